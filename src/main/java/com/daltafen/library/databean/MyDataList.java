/*
 * Loads the rows of a table described in an XML definition file into an ordered in-memory list,
 * and lets callers walk them like a cursor. setDbXmlName reads the definition into a tree of table
 * maps, merging in per-column properties from StaticProperties. initSql turns the root of that
 * tree into a SELECT with joined subqueries, and init then runs the query through DataSet. Each
 * row becomes a MyDataRec keyed by its key column, and each child table is loaded for every row as
 * its own filtered MyDataList. Callers must set the definition before init, then use goFirst and
 * next to move the current record that the getters read.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.report.ReportUDF;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.ReadXml;
import com.daltafen.library.utilities.UProfile;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class MyDataList implements Cloneable {
	private String filter = "";
	private String fix_filter = "";
	private String sql = "";
	private String order = "";
	protected String DbXmlName = "";
	protected String vname = "";
	/**
	 * Key of the record last returned by next; it is null until the first successful next.
	 */
	protected String key_cur = null;
	/**
	 * Iterator over the t_rec keys, created by goFirst, so it is null until init or goFirst has
	 * run.
	 */
	protected Iterator<String> key_list = null;
	/**
	 * Rows in query order, keyed by the value of the table's key column.
	 */
	protected LinkedHashMap<String,MyDataRec> t_rec = null;
	/**
	 * Definition map of the root table, built by readDbxml, holding vname, key, tablename, field,
	 * order, relation, join_table and child_table entries.
	 */
	protected LinkedHashMap<String,Object> table = null;
	/**
	 * Column properties (type, lang, validcode, refer_lang) keyed by the select alias vname_field,
	 * covering joined tables too.
	 */
	protected LinkedHashMap<String,LinkedHashMap> field =null;
	protected UProfile upf = null;
	/**
	 * Current row; goFirst sets it to an empty record, so reads before next find no values.
	 */
	protected MyDataRec c_rec = null;
	/**
	 * Upper-case first letter of the profile language, compared with each field's lang property.
	 */
	private String lang = "";
	private boolean lang_on;
	
	public MyDataList(UProfile upf){
		this.upf = upf;
		// substring(0,1) needs at least one character, so the profile language must not be empty.
		lang = upf.get("lang").toUpperCase().substring(0,1);
		// Language substitution is on by default.
		referLangOn();
	}

	public void setDbXmlName(String DbXmlName)
	{
		this.DbXmlName = DbXmlName;
		// readDbxml fills table, which initSql then reads, so these two calls must stay in this
		// order.
		readDbxml();
		initSql();
	}
	
	protected void setTable(LinkedHashMap table)
	{
		// Used for child lists, whose table map already holds resolved fields and joins, so no XML
		// is read.
		this.table = table;
		initSql();
	}
	
	public void setFilter(String filter){
		// Takes effect on the next init, where it is ANDed after the fixed filter.
		this.filter = filter;
	}
	
	public void init()
	{
		// A fresh map, so calling init again reloads the rows instead of appending to them.
		t_rec = new LinkedHashMap<String,MyDataRec>();
		readData();
	}
	
	private void readData(){
		DataSet ds=new DataSet();
		   try {
			   ds.setDbName(upf.get("dbname"));
			   // Example: fix_filter "a.x = 1" and filter "a.y = 2" give " where a.x = 1 and a.y =
			   // 2"; when both are empty, no WHERE is added.
			   String filter = fix_filter;
			   if (!this.filter.equals(""))
				   filter += (filter.equals("")?"":" and ") + this.filter;
			   if (!filter.equals(""))
				   filter = " where " + filter;
			   ds.setTableName(vname);
			   ds.setSql(sql + filter + (order.equals("")?"":(" order by " + order)));
			   ds.initConnection(upf);
			   DecimalFormat df = new DecimalFormat();
	           df.applyPattern("0.00");
			   // One template list per child table, built once here and cloned for each parent row
			   // below, so the definition is not rebuilt for every row.
			   LinkedHashMap<String,MyDataList> child_table = new LinkedHashMap<String,MyDataList>();
				if (!((LinkedHashMap) table.get("child_table")).isEmpty()) {
						Iterator<String> key = ((LinkedHashMap) table.get("child_table")).keySet().iterator();
						while (key.hasNext()) {
							String childName = key.next();
							MyDataList child = new MyDataList(upf);
							child.setTable((LinkedHashMap) ((LinkedHashMap) table.get("child_table")).get(childName));
							child_table.put(childName, child);
						}
				}
			   while(ds.next()) {
				   MyDataRec rec = new MyDataRec();
				   // Each column in field, joined ones included, is read by its alias.
				   Iterator<String> key_field = field.keySet().iterator();
				   while (key_field.hasNext()) {
					   String filename = key_field.next();
					   String type = field.get(filename).get("type").toString();
					   if (type.equals("String")) {
						   if (ds.getString(filename)!=null)
							   rec.setData(filename, ds.getString(filename));
						   else
							   rec.setData(filename, "");
					   } else if (type.equals("Double") || type.equals("Float")) {
						   try{
							   // Example: "1234.5" is stored as "1234.50"; a null or non-numeric
							   // value throws here and is stored as "0.00" instead.
							   rec.setData(filename, df.format(Double.parseDouble(ds.getString(filename))));
						   } catch (Exception e){
							   e.printStackTrace();
							   rec.setData(filename, "0.00");
						   }
					   } else if (type.equals("Integer")) {
						   try {
							 // A value such as "12.0" does not parse as an int, so it is stored as
							 // "0".
							 rec.setData(filename, Integer.parseInt( ds.getString(filename)));
						   } catch (Exception e) {
							  e.printStackTrace(); 
							  rec.setData(filename, "0");
						   }
					   } else if (type.equals("Date")) {
							String tmp = ds.getString(filename);
							// Reverses the three dash-separated parts, so a value a-b-c is stored
							// as c-b-a; a value with fewer than two dashes throws, which the outer
							// handler rethrows.
							if (tmp != null && !tmp.equals(""))
								rec.setData(filename, tmp.split("-")[2] + "-" + tmp.split("-")[1] + "-" + tmp.split("-")[0]);
							else
								rec.setData(filename, "");		   
					   }
				   } 
				   if (!child_table.isEmpty()) {
						Iterator<String> key_child = child_table.keySet().iterator();
						while (key_child.hasNext()) {
							String child_name = key_child.next();
							String child_filter = "";
							// The shallow clone shares the template's definition maps but gets its
							// own rows and its own filter.
							MyDataList child = child_table.get(child_name).clone();
							String vname = ((LinkedHashMap) ((LinkedHashMap) table.get("child_table")).get(child_name)).get("vname").toString();
							Vector r_parent = (Vector) ((LinkedHashMap) ((LinkedHashMap) table.get("child_table")).get(child_name)).get("r_parent");
							Vector r_child = (Vector) ((LinkedHashMap) ((LinkedHashMap) table.get("child_table")).get(child_name)).get("r_child");
							// Builds childcol = 'parent value' for each related column pair,
							// joined by and, reading the parent value from the parent alias
							// this.vname_col; only the part after the dot of each qualified name
							// is used.
							for (int i = 0; i<r_parent.size(); i++) {
							  child_filter = child_filter + (i!=0?" and ":"");
							  child_filter = child_filter + vname + "." + r_child.get(i).toString().split("\\.")[1];
							  child_filter = child_filter + " = " + quoteLiteral(ds.getString(this.vname + "_" + r_parent.get(i).toString().split("\\.")[1]));
							}
							child.setFilter(child_filter);
							// Runs a separate query for each parent row and each child table.
							child.init();
							rec.putChild(child_name, child);
						}
				   }  
				   System.out.println("put on Data List Employeeid : " + ds.getString("mempl_assessor_employeeid"));  
				   // A repeated key replaces the earlier row's record but keeps the earlier
				   // position in iteration order.
				   t_rec.put(rec.getString(table.get("key").toString()), rec);
	           } 
		   } catch (Exception e) {
			   e.printStackTrace();
			   throw new RuntimeException(e);
		   }
		   // This is reached when every row was read; a failed read throws to the caller instead
		   // of leaving a list that holds only the rows before it.
		   ds.closeConnection();
		   // Leaves the cursor before the first row.
		   goFirst();
	}

	
	/**
	 * Doubles any single quote and wraps the value in quotes, so it's becomes 'it''s'; a null
	 * value becomes the text null in quotes.
	 */
	private static String quoteLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	public void goFirst() {
		key_list = t_rec.keySet().iterator();
		c_rec = new MyDataRec();
	}
	
	/**
	 * Advances to the next key in insertion order and makes its row current; at the end it returns
	 * false and leaves the current row unchanged.
	 */
	public boolean next() {
		if (key_list.hasNext()) {
			key_cur = key_list.next();
			c_rec = t_rec.get(key_cur);
			return true;
		} else {
			return false;
		}
	}
	
	public int size()
	{
		return t_rec.size();
	}
	
	/**
	 * Reads column vname_field of the current row. With substitution on, a field whose lang is
	 * neither A nor the profile language is read from its refer_lang column instead, if that
	 * column is in field. An unknown field then fails the property lookup and yields ""; with
	 * substitution off it yields null.
	 */
	public String getString(String field) {
		try {
			field = field.toLowerCase();
			if (lang_on) {
				LinkedHashMap<String,String> cfield = this.field.get(vname + "_" + field);
				if (!cfield.get("lang").equals("A") && !cfield.get("lang").equals(lang) && this.field.containsKey(vname + "_" + cfield.get("refer_lang")))
					field = cfield.get("refer_lang");
			}
			return c_rec.getString(vname + "_" + field);
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Error get FIELD :" + vname + "." + field.toLowerCase());
			return "";
		}
	}
	
	/**
	 * Same as getString(field), but for a column of a named table alias such as a joined table.
	 */
	public String getString(String table, String field) {
		try {
			table = table.toLowerCase();
			field = field.toLowerCase();
			if (lang_on) {
				LinkedHashMap<String,String> cfield = this.field.get(table + "_" + field);
				if (!cfield.get("lang").equals("A") && !cfield.get("lang").equals(lang) && this.field.containsKey(table + "_" + cfield.get("refer_lang")))
					field = cfield.get("refer_lang");
			}
			return c_rec.getString(table + "_" + field);
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println("Error get FIELD :" + table +"."+field);
			return "";
		}
	}
	
	
	
	/**
	 * Truncates toward zero through getFloat, so "3.7" gives 3; empty or non-numeric values give
	 * 0.
	 */
	public int getInt(String field) {
		try {
			return ((int) getFloat(field));
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public int getInt(String table, String field) {
		try {
			return ((int) getFloat(table,field));
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Empty, null or non-numeric values give 0 after the stack trace is printed.
	 */
	public float getFloat(String field) {
		try{
			return Float.parseFloat(getString(field));
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	public float getFloat(String table, String field) {
		try{
			return Float.parseFloat(getString(table,field));
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * WHERE condition applied on every load, ahead of any filter set through setFilter.
	 */
	protected void setFixFilter(String fix_filter) {
		this.fix_filter = fix_filter;
	}
	
	/**
	 * Parses the definition file into mytable, one detail map per TABLE element keyed by vname,
	 * then links each non-root table into an ancestor's join_table or child_table. Exceptions are
	 * printed, not rethrown.
	 */
	private void readDbxml(){
		try {
		     LinkedHashMap<String,LinkedHashMap> mytable = new LinkedHashMap<String,LinkedHashMap>();
			 ReadXml read = new ReadXml();
			 read.setDataManager(new InitialEnvironment("GLOBAL").getValue("xmlpath-dbxml")+this.DbXmlName);
			 org.jdom.Element root = read.getRootElement();
	         java.util.List tablist = root.getChildren("TABLE");
	         for (int l=0;l<tablist.size();l++) 
	         { 
	        	 LinkedHashMap<String,LinkedHashMap> field = new LinkedHashMap<String,LinkedHashMap>();
	        	 Vector r_parent = new Vector();
	        	 Vector r_child = new Vector();
				 String fieldname = "";
				 String order = "";
				 String join = "";
				 String relation = "";
	        	 org.jdom.Element obj = (org.jdom.Element) tablist.get(l);
	        	 String tablename = obj.getAttributeValue("name").toLowerCase();
	        	 // central="true" marks the root table; any other value names the vname of the
	        	 // parent table.
	        	 String parent = obj.getAttributeValue("central").toLowerCase();
	        	 parent = parent.equals("true")?"":parent;
	        	 java.util.List fieldlist = obj.getChildren("FIELD");
	        	 String vname = obj.getAttributeValue("vname")!=null?obj.getAttributeValue("vname").toLowerCase():tablename;
	        	 // The key is stored as the select alias vname_key, which matches how readData
	        	 // keys its rows.
	        	 String key = obj.getAttributeValue("key")!=null?vname+"_"+obj.getAttributeValue("key").toLowerCase():"";
				 HashMap pro = (HashMap) StaticProperties.proTable.get(tablename);
				 if (!parent.equals("")) {
				     // The relation is looked up first from this table toward its parent, with
				     // CHILD and PARENT assigned crosswise; failing that, from the parent's table
				     // toward this vname. The fallback needs the parent TABLE element earlier in
				     // the file, since mytable holds only tables already read.
				     if (((HashMap) ((HashMap) pro.get("relation")).get(parent))!=null) {
					    r_parent = (Vector) ((HashMap) ((HashMap) pro.get("relation")).get(parent)).get("CHILD");
					    r_child = (Vector) ((HashMap) ((HashMap) pro.get("relation")).get(parent)).get("PARENT");
				     } else {
					    if (((HashMap) ((HashMap) StaticProperties.proTable.get(mytable.get(parent).get("tablename"))).get("relation")).get(vname)!=null) {
				    	  r_parent = (Vector) ((HashMap) ((HashMap) ((HashMap) StaticProperties.proTable.get(mytable.get(parent).get("tablename"))).get("relation")).get(vname)).get("PARENT");
				    	  r_child = (Vector) ((HashMap) ((HashMap) ((HashMap) StaticProperties.proTable.get(mytable.get(parent).get("tablename"))).get("relation")).get(vname)).get("CHILD");
					    } else {
					    	System.out.print("error relation table " + tablename + "["+vname+"]");
					    	// A table with no relation in either direction is skipped and never
					    	// added to mytable.
					    	continue;
				    	}
				    }
				    // Example: r_parent [a.id] and r_child [b.pid] give "a.id = b.pid"; several
				    // pairs are joined with and.
				    for (int i = 0; i<r_parent.size(); i++) {
						relation = relation + (i!=0?" and ":"");
						relation = relation + r_parent.get(i).toString() + " = " + r_child.get(i).toString();												   
					}
				    if (obj.getAttributeValue("join")!=null)
					   join = obj.getAttributeValue("join");
				 } 
				 for (int j=0;j<fieldlist.size();j++) {
	            	org.jdom.Element objchild = (org.jdom.Element) fieldlist.get(j);
					fieldname = objchild.getTextTrim().toLowerCase();
					HashMap pro_field = (HashMap) ((HashMap) pro.get("properties")).get(fieldname);
					LinkedHashMap<String,String> properties = new LinkedHashMap<String,String>();
					properties.put("type",pro_field.get("TYPE").toString());
					properties.put("lang",pro_field.get("LANG").toString());
					properties.put("validcode",pro_field.containsKey("VALIDCODE")?pro_field.get("VALIDCODE").toString():"");
					// refer_lang is read only for language-specific fields; fields with lang A get
					// an empty one.
					properties.put("refer_lang",!pro_field.get("LANG").toString().equals("A")?pro_field.get("REFER_LANG").toString().toLowerCase():"");
					field.put(fieldname,properties);
				 }
				 if (obj.getChild("ORDER")!=null) {
					 java.util.List orderlist = obj.getChild("ORDER").getChildren("FIELD");
					 for (int i = 0; i<orderlist.size(); i++) {
						// Example: ORDER fields x and y under vname t give "t.x,t.y".
						order = order + (i!=0?",":"");
						order = order + vname + "." + ((org.jdom.Element)orderlist.get(i)).getTextTrim().toLowerCase();
					 }
				 }
	        	 LinkedHashMap<String,Object> table_detail = new LinkedHashMap<String,Object>();
	        	 table_detail.put("vname",vname);
	        	 table_detail.put("key",key);
	        	 table_detail.put("parent",parent);
	        	 table_detail.put("tablename",tablename);
	        	 table_detail.put("relation",relation);
	        	 table_detail.put("r_parent",r_parent);
	        	 table_detail.put("r_child",r_child);
		         table_detail.put("field",field);
	        	 table_detail.put("order",order);
	        	 table_detail.put("join",join);
	        	 table_detail.put("join_table",new LinkedHashMap<String,Object>());
	        	 table_detail.put("child_table",new LinkedHashMap<String,Object>());
	        	 mytable.put(vname,table_detail);
	         }
	         if (!mytable.isEmpty()) {
	        	Iterator<String> key = mytable.keySet().iterator();
				while (key.hasNext()) {
					String vname = key.next();
					LinkedHashMap tmp = mytable.get(vname);
					// A root table becomes table; if there are several, the last one in file order
					// wins.
					if (tmp.get("parent").equals("")) {
						table = tmp;
					} else {
						LinkedHashMap parent = tmp;
						// walk up past joined ancestors to the table that holds this one
						while(true) {
						  parent = mytable.get(parent.get("parent"));
						  // Stops at the first ancestor that is the root or is not itself joined,
						  // so a table joined onto a joined table is attached to the owner of that
						  // join chain. A joined table goes into join_table and any other table
						  // into child_table.
						  if (parent.get("parent").equals("") || parent.get("join").equals(""))
						  {
							if (!tmp.get("join").equals("")) {
								LinkedHashMap join_table = (LinkedHashMap) parent.get("join_table");
								join_table.put(tmp.get("vname"), tmp);
								parent.put("join_table", join_table);
							} else {
							  LinkedHashMap child_table = (LinkedHashMap) parent.get("child_table");
							  child_table.put(tmp.get("vname"), tmp);
							  parent.put("child_table", child_table);
							}
							break;
						  }
						  // Stops the walk when an ancestor's parent vname is not in mytable.
						  if (!mytable.containsKey(parent.get("parent")))
							  break;
						} 
					}
				}
	         }
		}catch (Exception e) { 		
			e.printStackTrace();
		}
	}	
	
	/**
	 * Each column is selected as vname.field with the alias vname_field and registered in
	 * this.field under that alias. Example: tablename emp, vname e and fields id and name give
	 * "select e.id e_id, e.name e_name from emp e".
	 */
	private void initSql() {
		this.field = new LinkedHashMap<String,LinkedHashMap>();
		String sql = "";
		String form = "";
		String order = "";
		String vname = table.get("vname").toString();
		this.vname = vname;
		Iterator<String> field = ((LinkedHashMap) table.get("field")).keySet().iterator();
		while (field.hasNext()) {
			String fieldname =field.next();
			this.field.put(vname + "_" + fieldname,(LinkedHashMap) ((LinkedHashMap) table.get("field")).get(fieldname));
			sql = sql + (sql.equals("")?"":", ") + vname + "." + fieldname + " " + vname + "_" + fieldname;
		}
		form = form + table.get("tablename") + " " + table.get("vname");
		order = order + table.get("order").toString();
		// Each joined table is added as a subquery over its own columns, aliased by its vname and
		// joined with its join keyword, with its relation as the ON condition.
		if (!((LinkedHashMap) table.get("join_table")).isEmpty()){
			Iterator<String> join = ((LinkedHashMap) table.get("join_table")).keySet().iterator();
			while (join.hasNext()){
			   LinkedHashMap join_table = (LinkedHashMap) ((LinkedHashMap) table.get("join_table")).get(join.next());
	           vname = join_table.get("vname").toString();
	           String select_join = "";
	           field = ((LinkedHashMap) join_table.get("field")).keySet().iterator();
		       while (field.hasNext()) {
		    	   String fieldname = field.next();
				   this.field.put(vname + "_" + fieldname,(LinkedHashMap) ((LinkedHashMap) join_table.get("field")).get(fieldname));
			       sql = sql + ", " + vname + "." + fieldname + " " + vname + "_" + fieldname;	
			       select_join = select_join + ", " + vname + "." + fieldname;
		       }
		       // replaceFirst drops the leading comma of the column list.
		       select_join = " (select " + select_join.replaceFirst(",", "") + " from " + join_table.get("tablename") + ") ";
		       form = form + " " + join_table.get("join") + " " + select_join + " " + vname + " on ";
		       form = form + join_table.get("relation").toString();
			}
		}
		this.sql = "select "+ sql +" from "+ form;
		// Only the root table's order is used.
		this.order = order;
	}
	
	/**
	 * Child list loaded for the current row, or null if it has no child of that name.
	 */
	public MyDataList getChild(String child_name)
	{
		return c_rec.getChild(child_name);
	}
	
	@Override
	protected MyDataList clone() throws CloneNotSupportedException 
	{
		// Object.clone copies the fields shallowly, so the clone shares table, field and upf with
		// the original; row state is cleared, so the clone needs init before use.
		MyDataList obj =(MyDataList) super.clone();
		obj.key_list=null;
	    obj.t_rec=null;
	    obj.c_rec=null;
	    return obj;
	}
	
	public String getKeyID()
	{
		return key_cur;	
	}
	
	public String getSystemCode(String field){
		return getSystemCode(vname, field);
	}
	
	public String getSystemCode(String table, String field){
		// Passes the field's validcode, the profile language and the current value to ReportUDF; a
		// field that is not in field makes this throw.
		return new ReportUDF().getSystemCode(this.field.get(table + "_" + field).get("validcode").toString(), upf.get("lang"), getString(table, field));
	}
	
	public void setParam(HashMap param){
		String cmd = param.containsKey("__cmd")?param.get("__cmd").toString():"";
		// Only the DelChild command with a delList is acted on; anything else is ignored.
		if (cmd.equals("DelChild") && param.containsKey("delList")) {
			this.remove(param.get("delList").toString());
		}   
	}
	
	public void remove(String list){
		// Keys are comma-separated and matched exactly, without trimming; keys that are not
		// present are ignored.
		String[] key = list.split(",");
		for (int i=0;i < key.length;i++) {
			t_rec.remove(key[i]);
		}  	
	}
	
	/**
	 * Language substitution in getString applies only while this is on.
	 */
	public void referLangOn(){
		lang_on = true;
	}
	
	public void referLangOff(){
		lang_on = false;
	}
}
