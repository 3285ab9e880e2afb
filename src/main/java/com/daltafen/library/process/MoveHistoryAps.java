/*
 * Moves appraisal rows for one grade year from transaction tables into matching history tables and
 * deletes each moved source row. process walks every apsid in processList, builds an ordered map
 * of transaction table to history table, and for each matching row copies it into a new history
 * record through moveHistory; TAPSTRAN rows also move that employee's MEMPL_APSGRADE rows to
 * MGRADEHISTORY via tranferGrade. Counts of moved and failed rows become the full message, which
 * is also set, with the apsid and counts so far, when an exception aborts the run.
 */
package com.daltafen.library.process;

import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialInquiry;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class MoveHistoryAps extends MyProcess {
	
	/**
	 * Builds a one-element list from the apsid request value; process itself iterates processList.
	 */
	public Vector getProcessList() {
		Vector apsid = new Vector();
		apsid.add(data.get("apsid").toString());
		return apsid;
	}
	
	@Override
	public void process() throws Exception {
		StringBuilder fullMessage = new StringBuilder();
		Vector list_apsid = this.processList;
		String apsyear  = data.get("gradeyear").toString();
		String apsid = "";
		
		DbInquiry inq = null;
		DbRecord rec_tran = null;
		DbRecord rec_his = null;
		int total = 0, complete = 0, error = 0;
		try {
			for(int index_apsid = 0; index_apsid < list_apsid.size();index_apsid++) {
				apsid = list_apsid.get(index_apsid).toString();
				// LinkedHashMap keeps insertion order, so TAPSTRAN, TASTRAN and TAPSTRAN_SIGNATURE
				// are moved before the six MBO tables added only for apsid MBO.
				Map<String,String> linkedHashMap_table = new LinkedHashMap<String,String>();
				linkedHashMap_table.put("TAPSTRAN", "HAPSTRAN");
				linkedHashMap_table.put("TASTRAN", "HASTRAN");
				linkedHashMap_table.put("TAPSTRAN_SIGNATURE", "HAPSTRAN_SIGNATURE");
				if(apsid.equalsIgnoreCase("MBO")) {  
					linkedHashMap_table.put("MBO", "HMBO");
					linkedHashMap_table.put("MBO_CAREERGOALS", "HMBO_CAREERGOALS");
					linkedHashMap_table.put("MBO_DEVPLAN_CK", "HMBO_DEVPLAN_CK");
					linkedHashMap_table.put("MBO_DEVPLAN_EXPERTISE_AREA", "HMBO_DEVPLAN_EXPERTISE_AREA");
					linkedHashMap_table.put("MBO_DEVPLAN_OTHER", "HMBO_DEVPLAN_OTHER");
					linkedHashMap_table.put("MBO_LANGUAGE", "HMBO_LANGUAGE");
				}
				for(String tranferTable : linkedHashMap_table.keySet()) {
					String historyTable = linkedHashMap_table.get(tranferTable);
					alive(new StringBuilder("Movement APS Tranfer Process : [").append(tranferTable)
							  .append("] To [").append(historyTable).append("]").toString());
					inq = new InitialInquiry(this.getUProfile()).getDbInquiry(tranferTable);
					inq.setColumn("*");
					inq.setFilter(new StringBuilder("apsid = '").append(apsid.replace("'", "''")).append("' and apsyear = '").append(apsyear.replace("'", "''")).append("'").toString());
					inq.refresh();
					while(inq.next()) { 
						if(tranferTable.equalsIgnoreCase("TAPSTRAN")) {
							// Grade rows are moved per TAPSTRAN row, keyed by its apsassessy value
							// and the year; their outcomes do not enter total, complete or error.
							tranferGrade(inq.getString("apsassessy"),apsyear);
						}
						rec_tran = inq.getCurrentDbRecord().cloneRecord(true);
						rec_his = new InitialRecord(this.getUProfile()).getDbRecord(historyTable);
						rec_his.setColumn("*");
						rec_his.setReferOn(true);						
						// Every row read lands in exactly one of complete or error, so total
						// equals their sum.
						if(moveHistory(rec_tran,rec_his)) {
							complete++;
						}else {
							error++;
						}
						total++;
					}
				}
			}
			fullMessage.append("\n========================================\n");
			fullMessage.append("=========================================\n");
			fullMessage.append("     Complete Move History APS\n");
			fullMessage.append(new StringBuilder("     Total    : ").append(total).append(" Record(s)\n").toString());
			fullMessage.append(new StringBuilder("     Complate : ").append(complete).append(" Record(s)\n").toString());
			fullMessage.append(new StringBuilder("     Error    : ").append(error).append(" Record(s)\n").toString());
			fullMessage.append("=========================================\n");
			fullMessage.append("=========================================\n");
		}catch(Exception e) {
			fullMessage.append("Uncomplete Move History Aps");
			fullMessage.append(new StringBuilder(" at apsid [").append(apsid).append("], moved ").append(complete)
					.append(" of ").append(total).append(" Record(s) : ").append(e).toString());
			MyLog.debug(fullMessage.toString());
			this.setFullMessage(fullMessage.toString());
			throw e;
		}
		MyLog.debug(fullMessage.toString());
		this.setFullMessage(fullMessage.toString());		
	}
	private void tranferGrade(String employeeid,String year) throws Exception {
		DbInquiry inq = new InitialInquiry(this.getUProfile()).getDbInquiry("MEMPL_APSGRADE");
		inq.setColumn("*");
		inq.setFilter(new StringBuilder("employeeid = '").append(String.valueOf(employeeid).replace("'", "''")).append("' and year = '").append(String.valueOf(year).replace("'", "''")).append("'").toString());
		inq.refresh();
		while(inq.next()) { 
			DbRecord rec_tran = inq.getCurrentDbRecord().cloneRecord(true);
			DbRecord rec_his = new InitialRecord(this.getUProfile()).getDbRecord("MGRADEHISTORY");
			rec_his.setColumn("*");
			rec_his.setReferOn(true);						
			moveHistory(rec_tran,rec_his);
		}
	}
	protected boolean moveHistory(DbRecord transRec, DbRecord histRec)
			throws Exception {
		
		histRec.setTransferRecord(transRec);
		int sucess = histRec.save();
		// Save results 1 and 2 count as success and only then is the transaction row deleted; any
		// other result leaves it in place and returns false.
		if (sucess == 1 || sucess == 2) {			
			transRec.delete();
			return true;			
		}
		MyLog.warn(this, this.getUProfile(), "Could not delete Transaction record.");
		return false;
	}

}
