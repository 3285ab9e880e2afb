/*
 * Gathers overtime lines from posted form fields into a per-id map, then on insert or update
 * writes each gathered line as a Tot_m_date1 child record before the parent trigger runs. Field
 * names carry the line id as a suffix after a fixed prefix, and the map hm is the only state
 * shared between set and the triggers. A line exists only after its CHK field arrives with "1", so
 * the sets for its other fields must come after that and before the save.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;

public class Tot_m_date0_wf extends Tot_m_date0 {

	/**
	 * Maps each line id (the text after the prefix) to a MyHashMap of column name to posted value.
	 */
	private MyHashMap hm=new MyHashMap();
	
	// A checked "CHK<id>" field opens a line keyed by <id>; the other prefixed fields fill that line.
	public boolean set(String field, String data){
		boolean chk = false;
		
		// The prefix is matched anywhere in the upper-cased name but cut off by a fixed length, so
		// ids come out right only when the prefix starts the name, e.g. "CHK3" gives id "3". A
		// second checked CHK for the same id replaces its line with an empty map, and a CHK field
		// with any other value falls through the later tests to super.set.
		if ((field.toUpperCase().indexOf("CHK") > -1) && (data.equals("1")) ) {
			
			MyHashMap hmData= new MyHashMap();
			
			hm.put( field.substring(3,field.length()) ,hmData);
			
		}else if ((field.toUpperCase().indexOf("START_DATE") > -1) ){
			
			String id = field.substring(10,field.length());
			
			// Values for an id that has no checked line yet are dropped, and set returns false for
			// them.
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("START_DATE", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("START_TIME") > -1) ){
			
			String id = field.substring(10,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("START_TIME", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("END_DATE") > -1) ){
			
			String id = field.substring(8,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("END_DATE", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("END_TIME") > -1) ){
			
			String id = field.substring(8,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("END_TIME", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("OT_CAUSE") > -1) ){
			
			String id = field.substring(8,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("OT_CAUSE", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("OT_WORKAREA") > -1) ){
			
			String id = field.substring(11,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("OT_WORKAREA", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("OT_SALATYPE") > -1) ){
			
			String id = field.substring(11,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("OT_SALATYPE", data);
				
				hm.put(id, hmData);
				
			}
			
		}else if ((field.toUpperCase().indexOf("OT_TYPE") > -1) ){
			
			String id = field.substring(7,field.length());
			
			if( hm.containsKey(id) ){
			
				MyHashMap hmData= (MyHashMap) hm.get(id);
				
				hmData.put("OT_TYPE", data);
				
				hm.put(id, hmData);
				
			}
			
		}else{
			// Only fields outside the line prefixes reach the parent, so only they can make set
			// return true.
			chk = super.set(field,data);
		}
		
		return chk;
	}
	
	/**
	 * One Tot_m_date1 record per checked line; any failure is logged and rethrown so the trigger
	 * fails.
	 */
	private void setData() {
		
		try {
			DbTable db =  new InitialTable(getUProfile()).getDbTable("Tot_m_date1");
			DbRecord recChild;
			Iterator Keyit=null;
            Iterator fieldit=null;
			
			MyHashMap hmData; 
			
            String key="";
            String field="";
            
            int i=1;
			
			for(Keyit =	hm.keySet().iterator(); Keyit.hasNext();){
				key = (String) Keyit.next();
				hmData = (MyHashMap) hm.get(key);
				
				recChild = db.getNewRecord();
				
				recChild.set("OTID", "0");
				recChild.set("COMPANYID", userPro.get("companyid"));
				recChild.set("LINE_NO", i);
				
				for( fieldit = hmData.keySet().iterator(); fieldit.hasNext();){
					field = (String) fieldit.next();
					recChild.set(field, hmData.getString(field));
				}
				
				i++;
				
				db.putNewRecord(recChild);
			}
			
			putChild(db);
			setWFOff();
			
		}catch (Exception e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		}
		
	}

	protected boolean preInsertTrigger() throws Exception {
		
		setData();
		
		return super.preInsertTrigger();
		
	}
	
	protected boolean preUpdateTrigger() throws Exception {
		
		setData();
		
		return super.preUpdateTrigger();
		
	}
	
}
