/*
 * Collects employee and date pairs and turns them into queued transfer jobs, one per date.
 * addToProcess groups employee ids under a date key. It flushes the groups through
 * createQuqueProcess when used heap passes a limit or memory runs out, and any remainder stays
 * buffered until createQuqueProcess is called. Every job shares one parameter map built from the
 * user profile and overlaid with entries set through putParam or putParamAll.
 */
package com.daltafen.library.service;

import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;
import com.daltafen.library.utilities.UProfile;

import java.util.HashMap;
import java.util.Iterator;

public class GenProcessTime extends TA_Service {
	/**
	 * Maps a YYYYMMDD date key to a StringBuffer of comma-terminated employee ids; for example,
	 * adding E1 and then E2 for the same day gives E1,E2,.
	 */
	private HashMap hmProcess = null;
	/**
	 * Job parameters are built once on the first flush and reused for every date, with the
	 * per-date keys overwritten each time.
	 */
	private HashMap conProcess = null;
	
	/**
	 * Class name handed to the queue with every job.
	 */
	private String ClassName = "TransferTimeProcess";
	
	private String tName = "";
	private String eName = "";
	private String owner = "";
	private String appName = "TA";
	private String remark = "";
	private String screenName = "";
	
	private int mb = 0;
	private Runtime myRunTime = null;
	private long maxMem = 0;
	private long maxLimit = 0;
	
	private GenProcessQuque gpq = null;
	private CscCalendar cAll = new CscCalendar();
	
	public GenProcessTime(UProfile up){
		this.up = up;
	}
	
	public GenProcessTime(UProfile up, String owner, String tName, String eName, String remark, String sName){
		setUProfile(up);
		setTName(tName);
		setEName(eName);
		setOwner(owner);
		setRemark(remark);
		setScreenName(sName);
		
		//-- Must initial param
		if(getParam()==null)
			setParam(new HashMap());
	}
	/**
	 * Set value TName
	 * @param tName
	 */
	public void setTName(String tName){
		this.tName = tName;
	}
	/**
	 * Set value EName
	 * @param eName
	 */
	public void setEName(String eName){
		this.eName = eName;
	}
	/**
	 * Set value Owner
	 * @param owner
	 */
	public void setOwner(String owner){
		this.owner = owner;
	}
	/**
	 * Set value Remark
	 * @param remark
	 */
	public void setRemark(String remark){
		this.remark = remark;
	}
	/**
	 * Set value screenName
	 * @param sName
	 */
	public void setScreenName(String sName){
		this.screenName = sName;
	}
	/**
	 * Set value UProfile
	 * @param up
	 */
	@Override
	public void setUProfile(UProfile up){
		this.up = up;
	}
	/**
	 * Get value UProfile
	 * @return up
	 */
	@Override
	public UProfile getUProfile(){
		return this.up;
	}
	
	public void addToProcess(String empid,String dateid){
		StringBuffer sb = null;
		try{
			// The grouping key is the calendar's YYYYMMDD form of dateid, not dateid as passed in.
			cAll.setCscCalendar(dateid);
			
			if(chkInListProcess(empid, cAll.getYYYYMMDD())){
				MyLog.debug(this, getUProfile(),"Is Found List in listprocess_roster ::" +
				" Empid[ "+empid+" ] Dateid[ "+dateid+" ]");
				return;
			}
			
			if(hmProcess==null)
				hmProcess = new HashMap();
			
			if(hmProcess.containsKey(cAll.getYYYYMMDD()))
				sb = (StringBuffer)hmProcess.get(cAll.getYYYYMMDD());
			else{
				sb = new StringBuffer();
				hmProcess.put(cAll.getYYYYMMDD(), sb);
			}
			
			// Ids are not de-duplicated, so adding the same employee twice for one date lists it
			// twice.
			sb.append(empid+",");
		 		
	 		// Checked after every append, so a flush happens as soon as used heap in MB exceeds
	 		// maxLimit.
	 		if(isOverLimitMem())
	 			createQuqueProcess();
		}catch(Exception e){
			MyLog.error(this, getUProfile(),"!!!! TongZuu Exception In GenProcessTime.addToProcess ::"+ 
					" empid [ "+empid+" ] , dateid [ "+dateid+" ]");
			MyLog.error(this, getUProfile(), e);
		}catch(OutOfMemoryError e){
			createQuqueProcess();
		}
	}
	
	public void createQuqueProcess(){
		try{
			String keyDate = null;
			String strEmp = null;
			
			if((up==null)||(hmProcess==null))
				return;
			
			if(conProcess==null){
				conProcess = new java.util.HashMap();
				
				conProcess.put("employeeid", getUProfile().get("employeeid").toString());
				conProcess.put("companyid", getUProfile().get("companyid").toString());
				conProcess.put("schemaname", getUProfile().getSchemaName());
				conProcess.put("lang", getUProfile().get("lang"));
				conProcess.put("appname", appName);
				conProcess.put("dbname", getUProfile().getDbName());
				conProcess.put("uprofile", getUProfile());
				conProcess.put("cmdValue", "transfer");
			}
			
			// Entries from param are merged after the profile defaults, so a param key such as
			// lang replaces the profile value. The per-date keys set below still win.
			conProcess.putAll(param);
			
			Iterator it = hmProcess.keySet().iterator();
			while(it.hasNext()){
				keyDate = it.next().toString();
				
				strEmp = ((StringBuffer)hmProcess.get(keyDate)).toString();

				conProcess.put("employeeSelect", strEmp);
				conProcess.put("startDate", keyDate);
				conProcess.put("endDate", keyDate);
				
				if(gpq==null)
					gpq = new GenProcessQuque();
				
				// Queues one job per date with the fixed value 9 and the same conProcess map,
				// using startDate equal to endDate so each job covers a single day.
				gpq.createQuque(getUProfile(), tName, eName, ClassName, screenName, remark, "9", conProcess);
			}
			
		}catch(Exception e){
			MyLog.error(this, getUProfile(), "!!!! TongZuu Exception In GenProcessTime.createQuqueProcess !!!");
			MyLog.error(this, getUProfile(), e);
		}
		finally{
			// Runs even after a failure, so pairs buffered so far are never handed to a later
			// flush.
			if(hmProcess!=null)
				hmProcess.clear();
		}
	}
	
	/**
	 * Returns false in this class, so addToProcess never skips a pair unless a subclass overrides
	 * this check.
	 */
	protected boolean chkInListProcess(String empid,String dateid){
		boolean isFound = false;

		return isFound;
	}
	
	public void putParam(String key, String value){
		try{
			if(param==null)
				param = new HashMap();
			
			param.put(key, value);
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);
		}
		
	}
	
	public void putParamAll(java.util.HashMap h){
		try{
			if(param==null)
				param = new HashMap();
			
			param.putAll(h);
		}catch(Exception e){
			MyLog.error(this, getUProfile(), e);
		}
	}
	
	/**
	 * Caches the runtime and derives the limit once, as maxLimit = maxMem*100/115 in whole MB. For
	 * example, a 1024 MB heap gives 102400/115 = 890 MB, about 87 percent.
	 */
	private void initRuntime(){
		if(myRunTime==null){
			myRunTime = Runtime.getRuntime();
			mb = 1024*1024;
			maxMem = myRunTime.maxMemory() / mb;
			maxLimit = (maxMem*100)/115; 
		}
	}
	
	private boolean isOverLimitMem(){
		initRuntime();
		
		if(getUsedMem()>maxLimit)
			return true;
		else
			return false;
	}
	
	private long getUsedMem(){
		long u = 0;
		
		initRuntime();
		
		// Used heap is the allocated total minus its free part, integer-divided into MB, so
		// anything under 1 MB reads as 0.
		u = ((myRunTime.totalMemory() - myRunTime.freeMemory()) / mb);
		
		return u;
	}
}
