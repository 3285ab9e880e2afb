/*
 * Clears stored working-time data per employee: TTIME_CURRENT head rows first, then TTIME_CURRENT1
 * detail rows. Only rows whose dateid lies between startDate and endDate are removed.
 * getProcessList returns the employee ids matched by filterProcess, and process runs the clearing
 * only when cmdValue is "clear". The head and detail inquiries are created once and reused, with
 * only their filter changed. A RemoteException in either step is rethrown unchecked, which stops
 * the loop and skips the success message.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.rmi.RemoteException;
import java.util.Vector;

public class ClearTimeWorkingAll extends ProcessTimeBase{
	
	/**
	 * Created on first use inside clearHeadData and clearDetailData and kept for the whole run.
	 */
	private DbInquiry inqHead = null;
	private DbInquiry inqDetail = null;

	/* (non-Javadoc)
	 * @see com.daltafen.library.process.MyProcess#getProcessList()
	 */
	@Override
	public Vector getProcessList() {
		Vector v = new Vector();				
		try{
			setParamData();
			// An empty filterProcess gives an empty list, so process deletes nothing.
			if(!getParamValue("filterProcess").equals("")){
				DbInquiry inq = new InitialInquiry(upf).getDbInquiry();
				inq.setParam(data);
				inq.setSchemaName(upf.getSchemaName());
				inq.initMyTable(
					"Memployee", 
					getParamValue("filterProcess"), 
					"employeeid" // ให้ใส่ชื่อ key เท่านั้น
				);
				inq.setColumn(
					"employeeid, time0, runno, bossid, bu1, bu2, bu3, bu4, bu5, companyid, status, startdate, resigndate"
				);
				inq.setFatchAll(true);
				inq.refresh();
				while (inq.next()) {
					v.addElement(inq.getCurrentDbRecord().getString("employeeid"));
				}
			}
		}catch(Exception e){
			MyLog.error(this,e);	
		}
		return v;
	}
	
	
	/* (non-Javadoc)
	 * @see com.daltafen.library.process.MyProcess#process()
	 * ทำงานตรงนี้
	 */
	@Override
	public void process() throws Exception {		
		setParamData();
		// ตรวจสอบ cmdValue ให้ตรงกับ Function Name ที่ทำงาน
		if (getParamValue("cmdValue").toString().equalsIgnoreCase("clear")) {
			CscCalendar startDate = new CscCalendar(getParamValue("startDate"));			
			CscCalendar endDate = new CscCalendar(getParamValue("endDate"));			
			Vector vt = processList;
			for (int i = 0; i < vt.size() && !isCancle(); i++) {				
				String empID = (String) vt.elementAt(i);
				startDate = new CscCalendar(getParamValue("startDate"));
				endDate = new CscCalendar(getParamValue("endDate"));
				// For employee E1 this builds "employeeid='E1' and (dateid between 'S' and 'E')",
				// where S and E are the start and end dates in YYYYMMDD form.
				String filter = "employeeid='" + empID + "' and (dateid between '" + startDate.getYYYYMMDD() + "' and '" + endDate.getYYYYMMDD() + "')";
				// The same filter is applied to both tables, with head rows deleted before detail
				// rows.
				clearHeadData(filter);
				clearDetailData(filter);
				alive("Process Record : " + empID + " [" + i + " of " + vt.size() + "]");
			}			
			setMessage("Successful of ClearTimeWorkingAll : " + vt.size());
			setFullMessage("Successful of ClearTimeWorkingAll : " + vt.size() + "\n");
		}
	}
	
	private void clearHeadData(String filter){
		try {
			if(inqHead == null){
				inqHead = new InitialInquiry(upf).getDbInquiry();
				inqHead.setParam(data);
				inqHead.setSchemaName(upf.getSchemaName());
				// The head query reads only the columns listed below. The detail query reads every
				// column.
				inqHead.initMyTable("TTIME_CURRENT", "", "employeeid");
				inqHead.setColumn("employeeid, dateid, time0id, runno, companyid");
			}
			inqHead.setFilter(filter);
			inqHead.refresh();
			while(inqHead.next()){			
				// Each row is cloned and the clone is deleted, rather than the inquiry's own
				// current record.
				DbRecord rec = inqHead.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		}
	}
	
	private void clearDetailData(String filter){
		try {
			if(inqDetail == null){
				inqDetail = new InitialInquiry(upf).getDbInquiry();
				inqDetail.setParam(data);
				inqDetail.setSchemaName(upf.getSchemaName());
				inqDetail.initMyTable("TTIME_CURRENT1", "", "employeeid");
				inqDetail.setColumn("*");
			}
			inqDetail.setFilter(filter);
			inqDetail.refresh();
			while(inqDetail.next()){
				DbRecord rec = inqDetail.getCurrentDbRecord().cloneRecord(true);
				rec.delete();
			}
		} catch (RemoteException e) {
			MyLog.error(this, e);
			throw new RuntimeException(e);
		}
	}
	
}
