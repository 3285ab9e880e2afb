/*
 * Collects per-line absence details from form fields and, before this Tabsentdate0 record is
 * inserted or updated, turns them into Tabsentdate1 child records. set routes CHK, TYPE_ABSENT,
 * START_TIME and END_TIME fields into hm, keyed by line id, and passes every other field to the
 * parent. setData then builds the children, hands them over through putChild and calls setWFOff
 * before the parent trigger runs.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.MyHashMap;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialTable;
import com.daltafen.library.utilities.MyLog;

import java.util.Iterator;

public class Tabsentdate0_wf extends Tabsentdate0 {
	/**
	 * Maps each checked line id to its own map of TYPE_ABSENT, START_TIME and END_TIME values.
	 */
	private MyHashMap hm = new MyHashMap();

	public boolean set(String field, String data) {
		boolean chk = false;
		// A name matches if the text appears anywhere in it, ignoring case, but the id is cut
		// after a fixed prefix length. For example, chk7 with value 1 gives id 7, and TYPE_ABSENT7
		// gives 7. Details for an id are kept only if its CHK field came first. A CHK field with
		// any other value falls through to the parent set. Intercepted fields return false.
		if(field.toUpperCase().indexOf("CHK") > -1 && data.equals("1")){
			MyHashMap hmData = new MyHashMap();
			hm.put(field.substring(3, field.length()), hmData);
		} else if(field.toUpperCase().indexOf("TYPE_ABSENT") > -1){
			String id = field.substring(11, field.length());
			if(hm.containsKey(id)){
				MyHashMap hmData = (MyHashMap) hm.get(id);
				hmData.put("TYPE_ABSENT", data);
				hm.put(id, hmData);
			}
		} else if(field.toUpperCase().indexOf("START_TIME") > -1){
			String id = field.substring(10, field.length());
			if(hm.containsKey(id)){
				MyHashMap hmData = (MyHashMap) hm.get(id);
				hmData.put("START_TIME", data);
				hm.put(id, hmData);
			}
		} else if(field.toUpperCase().indexOf("END_TIME") > -1){
			String id = field.substring(8, field.length());
			if(hm.containsKey(id)){
				MyHashMap hmData = (MyHashMap) hm.get(id);
				hmData.put("END_TIME", data);
				hm.put(id, hmData);
			}
		} else {
			chk = super.set(field, data);
		}
		return chk;
	}

	
	private void setData(){
		try {
			DbRecord recChild;
			DbTable db = new InitialTable(getUProfile()).getDbTable("Tabsentdate1");
			Iterator it = hm.keySet().iterator();
			// LINE_NO numbers the children from 1 in the order hm yields its keys, and every child
			// gets ABSENTID 0.
			int i=1;
			while(it.hasNext()){
				String key = (String)it.next();
				MyHashMap hmData = (MyHashMap)hm.get(key);

				recChild = db.getNewRecord();
				recChild.set("ABSENTID","0");
				recChild.set("COMPANYID",userPro.get("companyid"));
				recChild.set("LINE_NO",i);
				Iterator itChild = hmData.keySet().iterator();
				while(itChild.hasNext()){
					String keyChild = (String)itChild.next();
					recChild.set(keyChild, hmData.getString(keyChild));
				}
				i++;
				
				db.putNewRecord(recChild);
			}
			putChild(db);
			setWFOff();
		} catch (Exception e){
			MyLog.error(this, e);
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
