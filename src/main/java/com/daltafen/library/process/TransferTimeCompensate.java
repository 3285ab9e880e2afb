/*
 * Re-runs time transfer for employees whose ot_type '2' records in Tot1 or Tot_m_date1 were edited
 * recently. getProcessList gathers those rows. process runs a separate TransferTimeProcess for
 * each row, one employee at a time, until the list ends or isCancle reports true.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyLog;

import java.util.HashMap;
import java.util.Vector;

public class TransferTimeCompensate extends TransferTimeProcess {

	@Override
	public void process() throws Exception {
		Vector vt = this.getProcessList();		
		// Each pass overwrites startDate, endDate, cmdValue and delStatus in data and hands the
		// child the same map object, so anything the child writes there is seen by later passes.
		for(int i=0; i<vt.size() && !isCancle(); i++){
			HashMap hm = (HashMap) vt.elementAt(i);
			data.put("startDate", (String) hm.get("start_date"));
			data.put("endDate", (String) hm.get("end_date"));
			data.put("cmdValue", "transfer");
			data.put("delStatus", "true");
			TransferTimeProcess t = new TransferTimeProcess();
			t.data = data;
			t.upf = upf;
			t.processList.add((String) hm.get("employeeid"));			
			t.process();
		}
		
	}	

	@Override
	public Vector getProcessList() {
		data.put("maxlist", "50");
		Vector v = new Vector();
		HashMap hm = null;
		CscCalendar c1 = new CscCalendar();
		CscCalendar c2 = new CscCalendar();
		// c1 is moved back by decDate() while c2 stays at the current date; together they bound
		// edit_date for both tables.
		c1.decDate();
		try {

			DbInquiry inq = (new InitialInquiry(upf)).getDbInquiry("Tot1");
			inq.setColumn("*");
			inq.setFilter("ot_type='2' and edit_date between '" + c1.getYYYYMMDD() + "' and '" + c2.getYYYYMMDD() + "' ");
			inq.refresh();
			while (inq.next()) {
				hm = new HashMap();
				hm.put("employeeid", inq.getString("employeeid"));
				hm.put("start_date", inq.getString("start_date"));
				hm.put("end_date", inq.getString("end_date"));
				v.addElement(hm);
			}
			inq = (new InitialInquiry(upf)).getDbInquiry("Tot_m_date1");
			inq.setColumn("*");
			inq.setFilter("ot_type='2' and edit_date between '" + c1.getYYYYMMDD() + "' and '" + c2.getYYYYMMDD() + "' ");
			inq.refresh();
			// Rows are appended without merging, so an employee and range found in both tables
			// appears twice and is transferred twice.
			while (inq.next()) {
				hm = new HashMap();
				hm.put("employeeid", inq.getString("employeeid"));
				hm.put("start_date", inq.getString("start_date"));
				hm.put("end_date", inq.getString("end_date"));
				v.addElement(hm);
			}
		} catch (Exception e) {
			// On error, the failure is logged and raised so that no partial list is processed.
			MyLog.error("!! Error in TransferTimeProcess.getProcessList() !! " + e);
			throw new RuntimeException(e);
		}

		return v;
	}
	
}
