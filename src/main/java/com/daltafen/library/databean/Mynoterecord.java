/*
 * Builds a record whose columns come from the comma-separated "fieldList" parameter, each typed as
 * a 100-wide String, and fills it from a map of values. getDbRecord runs setRecord, which sets the
 * database and profile and then setProperties, which registers the columns through setAllField.
 * setColumn builds a FieldManager for each active column and wires in profile, parent record and
 * security. assignField copies one row of values into the active fields.
 */
package com.daltafen.library.databean;

import com.daltafen.entity.DataBMPBean;
import com.daltafen.library.database.FieldManager;
import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.database.PropertyRec;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.RecordCmp0;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Mynoterecord extends RecordCmp0 {
	/**
	 * Maps each listed field name to its property map; setAllField gives every name the same map
	 * object, so all columns share type String and width 100.
	 */
	private HashMap normalField = null;
	private FieldManager searchInfo;
	private transient Logger logger = Logger.getLogger(Mynoterecord.class);

	/**
	 * Constructor
	 *
	 */
	public Mynoterecord(UProfile user, HashMap param) {
		if (param != null) {
			// HashMap.clone is shallow: the key set is copied but the values stay shared with the
			// caller's map.
			this.param = (HashMap) param.clone();
		}
		this.userPro = user;
	}

	/**
	 * This create Field manager according to fieldname & property
	 * @param fName String of  name of field
	 * @param pField HashMap of property of field
	 * @return FieldManager
	 */
	private FieldManager createField(String fName, HashMap pField) {
		String desc = fName;
		FieldManager f = null;
		// A missing or empty WIDTH or DECIMAL stays 0; any other value must parse as an int or
		// parseInt throws.
		int width = 0,decimal=0;
		if(pField.get("WIDTH")!=null&&!pField.get("WIDTH").equals("")){
			width = Integer.parseInt((String)pField.get("WIDTH"));
		}
		if(pField.get("DECIMAL")!=null&&!pField.get("DECIMAL").equals("")){
			decimal = Integer.parseInt((String)pField.get("DECIMAL"));
		}
		f = initField((String) pField.get("TYPE"), fName.toLowerCase(), width , decimal, desc);
		Iterator itPro = pField.keySet().iterator();
		String key =null,tmp=null,field=null,table=null;
		while(itPro.hasNext()){
			key = (String)itPro.next();
			f.setProperty(key,(String)pField.get(key));
			// A REFER_DATA value of the form table.column registers this field under the
			// lowercased table in referField, comma-joining several; e.g. field "cust" with
			// "Customer.Name" adds "cust$name" under "customer". The value must contain a dot.
			if(key.equalsIgnoreCase("REFER_DATA")){
				tmp = (String)pField.get(key);
				table = tmp.substring(0,tmp.indexOf(".")).toLowerCase();
				field = f.getName()+"$"+
						tmp.substring(tmp.indexOf(".")+1,tmp.length()).toLowerCase();
				if(referField.containsKey(table)){
					String fList = (String)referField.get(table);
					referField.put(table,fList+","+field);
				}else{
					referField.put(table,field);
				}
			}
		}
		// Encrypted fields are exempted from verification.
		if(f.getProperty("encrypt").equalsIgnoreCase("true")){
			f.setProperty("verify","false");
		}
		f.setDefault();
		return f;
	}

	/**
	 * This set Allfield & system field according to field list
	 * @param fieldList String of field list
	 *
	 */
	private void setAllField(String fieldList){
		String[] fields = fieldList.split(",");
		key = new PropertyRec();
		key.setUProfile(this.getUProfile());
		AllFieldName = new Vector();
		SystemField = new Vector();
		normalField = new HashMap();
		FieldManager f = null;
		HashMap field_prop = new HashMap();
		field_prop.put("TYPE","String");
		field_prop.put("WIDTH","100");
		for(int i=0; i < fields.length; i++){
			AllFieldName.add(fields[i]);
			normalField.put(fields[i],field_prop);
		}
		setColumn("*");
	}
	/**
	 *set initial data for manage field
	 *
	 */
	private void setRecord(String tableName) throws Exception {
		this.tableName = tableName;
		UProfile uf = this.userPro;
		setDatabaseName(uf.getDbName());
		setUProfile(uf);
		setProperties();
	}
	private void setUProfileField() {
		FieldManager m = null;
		for (int i = 0; i < aField.size(); i++) {
			m = (FieldManager) mf.get(aField.get(i));
			m.setUProfile(userPro);
		}
	}
	private void setParentField() {
		FieldManager m = null;
		for (int i = 0; i < aField.size(); i++) {
			m = (FieldManager) mf.get(aField.get(i));
			m.setRecord(this);
		}
	}
	private void setSecuritfield() {
		FieldManager m = null;
		for (int i = 0; i < aField.size(); i++) {
			m = (FieldManager) mf.get(aField.get(i));
			m.loadSecurity();
		}
	}
	/**
	 * Assign from Hashmap
	 * only normal column
	 */
	public int assignField(HashMap hm) {
		int ok = 0;

		String tmpField = null;
		String value = null;
		String type = null;
		FieldManager m = null;
		for (int i = 0; i < fieldCount; i++) {
	            tmpField = aField.get(i).toString();
	            // The lookup uses the exact name held in aField, so a key that differs only in
	            // case counts as missing.
	            value = (String)hm.get(tmpField); //check case sensitive
	            type = getField(tmpField).getType();
	            if (value == null) {
					if(!SystemField.contains(tmpField))
		                logger.debug("Null Value in Table >> " + tableName +
		                                   " Field >> " + tmpField);
					// A missing value becomes "0" for numeric types and "" for the rest, so every
					// active field receives a value.
					if (type.equalsIgnoreCase("integer") ||
                            type.equalsIgnoreCase("double") ||
                            type.equalsIgnoreCase("bigdecimal") ||
                            type.equalsIgnoreCase("long") ||
                            type.equalsIgnoreCase("float")) {
						value = "0";
                    }else {
                        value = "";
                    }
            	}
				value = this.charCode("point4",value);
		        m = (FieldManager) mf.get(tmpField);
		        // ok becomes 1 once any active field has a FieldManager; with no active fields the
		        // method returns 0 even though foundData is still set to true.
		        if (m != null) {
					ok = 1;
					m.setOriginal(value);
		        }
		}
		this.foundData = true;
		return ok;
	}

	/**
	 * set column for auto table
	 * @param fieldList Vector
	 * @return boolean
	 */
	public boolean setColumn(Vector fieldList) {

	    String fieldName = null;
	    PropertyRec newFM = new PropertyRec();
		newFM.setUProfile(this.getUProfile());
	    MyHashMap systemField = StaticProperties.systemField;
		fieldCount = 0;
		aField = new Vector();
		FieldManager m = null;
	    for (int i = 0; i < fieldList.size(); i++) {
			fieldName = fieldList.get(i).toString();
			// Only names registered in normalField are taken, each once; an existing FieldManager
			// in mf is reused so its state carries over, otherwise a new one is built.
			if ( !aField.contains(fieldName)&&normalField.containsKey(fieldName)){
				if (mf.containsKey(fieldName)) {
					m = ((FieldManager) mf.get(fieldName));
					newFM.put(fieldName, m);
				} else {
					m = this.createField(fieldName, (HashMap) normalField.get(fieldName));
					newFM.put(fieldName, m);
				}
				m.setWorking(true);
				// Only fields whose usedFor is '1' become active and are counted in fieldCount,
				// which bounds the loop in assignField.
				if(m.getUsedFor()=='1'){
	                aField.add(fieldName);
					addFieldList(this.charCase(fieldName));
	                fieldCount++;
				}
			}
	    }
	    // Replacing mf drops any field not in the new list; it must happen before the three
	    // helpers below, as they look fields up in mf by the names in aField.
	    mf = newFM;
	    setUProfileField();
	    setParentField();
	    setSecuritfield();

		// search_info is kept outside mf, so neither the helpers nor assignField touch it.
		searchInfo = initField("String", "search_info", 100, 100, "Search info");
		searchInfo.setWorking(true);
		searchInfo.set("");

	    return true;
	}


	/**
	 * Assign properties to field
	 * set field pattern
	 */
	public void setProperties() {
		this.setAllField(param.get("fieldList").toString());
		pRemote  = new DataBMPBean();
	}

	public DbRecord getDbRecord(String tableName) {
			try {
				this.setRecord(tableName);
				// Exceptions here are printed and the record is still returned, possibly only
				// partly set up.
				this.setPKObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this;
	}

}
