/*
 * Runs the SQL passed in the "sql_query" parameter, collects employee, swipe date and swipe time
 * as pipe-joined strings, then for each one looks up the matching "Ttimetemp" record for the
 * user's company and saves it when exactly one match exists. A list handed in through processList
 * is used instead of running the query.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.DataSet;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.CheckNull;
import com.daltafen.library.utilities.MyLog;

import java.util.Vector;

public class GenTimeAutoByQuery extends MyProcess {
	/**
	 * Created once by init and reused; its connection is closed in getProcessList's finally after
	 * each query.
	 */
	private DataSet ds = null;
	private InitialEnvironment ev = null;
	private CheckNull chkNull = new CheckNull();
	private DbRecord rec = null;
	
	public Vector getProcessList() {
		Vector vList = new Vector();
		try {
			
			if(vList == null || vList.size() == 0) {
				String first_sql = (chkNull.chkNullString(getParamData("sql_query")));
				if(ds==null){
					init();
				}
				ds.setSql(first_sql);
				ds.initConnection(getUProfile());
				while(ds.next()){
					vList.add(ds.getString("employeeid")+
							"|"+ds.getString("swipedate")+
							"|"+ds.getString("swipetime"));
				}
				
			}
		
		}catch(Exception e) {
			MyLog.error(this,getUProfile(),e);			
		}finally{
			if(ds !=null){
				ds.closeConnection();
			}
		}
		return vList;
	} // FUNC getProcessList

	// return the processList - if exist or call getProcessList then return
	private Vector getVlist() {
		if(processList == null) {
			MyLog.debug("!! This process is from CSC_QUQUE !!");
			return getProcessList();	
		}
		return processList;		
	}
	
	public void process() throws Exception {
		try {
			Vector vList = getVlist();
			for(int i=0;i<vList.size() && !isCancle();i++) {
				// Each item needs three pipe-separated parts; fewer throws inside the loop, and
				// the catch ends all remaining items.
				String[] str = (chkNull.chkNullString((String) vList.get(i))).split("\\|");
									
				// One record object is reused for every item; clearField wipes the previous item's
				// values before new keys are set.
				if(rec == null) {
					rec = (new InitialRecord(getUProfile())).getDbRecord("Ttimetemp");
					rec.setColumn("*");
				}
				rec.clearField();
				rec.set("employeeid", str[0]);
				rec.set("swipedate",str[1]);
				rec.set("swipetime",str[2]);
				rec.set("companyid",getUProfile().getCompanyid());
							
				// Saves only on exactly one match; zero or several matches are only logged.
				if (rec.search() == 1){
				  rec.save();
				  alive("Process Emp_id ::"+str[0]);
				}else{
					MyLog.debug(this,getUProfile(),"!!!!!!!!!! [TAWAT] : Can't find Ttimetemp record "
							+ "[empid : " + str[0] +"], [swipetime : " + str[1] + "], [swipetime : " + str[2]+"]");
					
				}
			}

		}catch(Exception e) {
			MyLog.error(this,getUProfile(),e);
			setMessage("Exception:" + e);
		}
	} // FUNC process
	
	private void init(){
		try{
			if( ev == null ){
				ev = new InitialEnvironment(getUProfile().getDbName());
			}
			if( ds == null ){
				ds = new DataSet();
				ds.setUPofile(getUProfile());
				ds.setDbName(getUProfile().getDbName());
				ds.setDbType(ev.getValue("datasource-dbtype"));
			}
		}catch(Exception ex){
			MyLog.error(this,getUProfile(),ex);
		}
	}
	private String getParamData(String key) {
		if(data.containsKey(key))  
			return (String)data.get(key);		
		return "";
	}
	
}
