/*
 * Rebuilds the mempl_assessor rows for one assessment type from the employee reporting chain.
 * process first calls getProcessList, which copies astid and startdate from the request data into
 * fields and returns a non-empty list only when both keys are present; getDataList depends on
 * those fields having been set by that call. It then opens the query of eligible employees with up
 * to five levels of bosses, deletes every existing row of that astype, and inserts one row per
 * query result, reporting the count through setFullMessage.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MySqlUtil;

import java.util.Vector;

public class GenAssessorData extends MyProcess {

	private String astid = "";
	private String startdate = "";
	public Vector getProcessList() {
		Vector v = new Vector();
		if (data.containsKey("astid") && data.containsKey("startdate")) {
			astid = data.get("astid").toString();
			startdate = data.get("startdate").toString();
			v.add("gen");
		}
		return v;
	}
	
	@Override
	public void process() throws Exception {
		if (this.getProcessList().size() > 0) {
			String sql = "";
			InitialEnvironment inv = new InitialEnvironment();
			inv.setDbName(this.getUProfile().get("dbname"));

			// The vendor here comes from the datasource-dbtype setting, while getDataList asks the
			// live connection's getVendor; PGSQL and ORACLE get the delete from form, any other
			// value the shorter delete form.
			if (inv.getValue("datasource-dbtype").equalsIgnoreCase("PGSQL")
					|| inv.getValue("datasource-dbtype").equalsIgnoreCase("ORACLE")) {
				sql = new StringBuilder("delete from mempl_assessor where astype = '").append(astid.replace("'", "''")).append("'").toString();
			} else {
				sql = new StringBuilder("delete mempl_assessor where astype = '").append(astid.replace("'", "''")).append("'").toString();
			}
			
			DataSet ds = getDataList();
			try {
				if (ds != null) {
					MySqlUtil sqlutil = new MySqlUtil();
					// The delete clears every row of this astype, not only those about to be
					// inserted, so an employee no longer returned by the query loses its row.
					sqlutil.executeUpdate(this.getUProfile(), sql);
					// Column names for excuteInsert to take from the current ds row; they match
					// the aliases selected in getDataList.
					String[] fieldList = { "employeeid", "astype", "companyid", "assessor1", "assessor2", "assessor3",
							"assessor4", "assessor5" };
					int total = 0;
					while (ds.next()) {
						alive(new StringBuilder("gen data employeeid : ").append(ds.getString("employeeid")).toString());
						sqlutil.excuteInsert(this.getUProfile(), "mempl_assessor", fieldList, ds);
						total++;
					}
					this.setFullMessage(new StringBuilder("success gen total : ").append(total).toString());
				}
			} catch (Exception e) {
				// Rethrown after logging so the caller sees the failure, while finally still
				// closes the data set connection.
				e.printStackTrace();
				throw e;
			} finally {
				// getDataList always returns a DataSet object, so ds is not null here.
				ds.closeConnection();
			}
			System.out.print("------------------------- success gen assessor data -------------------------"); 
		}
		
	}
	
	private DataSet getDataList(){
		DataSet ds = new DataSet();
		CscCalendar date = new CscCalendar(startdate);
		try {
		String dbtype = ((CscConnection)StaticProperties.myConnection.getConnection(this.getUProfile().get("dbname"), this.getUProfile())).getVendor();
		// Oracle takes nvl, PostgreSQL takes coalesce and every other vendor takes isnull. An employee with no boss at some
		// level gets '' in that column, not null.
		String isnull = dbtype.equalsIgnoreCase("ORACLE") ? "nvl" : dbtype.equalsIgnoreCase("PGSQL") ? "coalesce" : "isnull";
		// Each assessorN join climbs one level up the bossid chain: if E reports to B1 and B1 to
		// B2 with no boss above, the row holds assessor1 B1, assessor2 B2 and assessor3 to
		// assessor5 empty. Only employees with status A or V whose startdate is on or before the
		// date decMonth(6) derives from the startdate parameter, as YYYYMMDD text, are selected.
		ds.setInfo(new StringBuilder(" select self.employeeid \t, '").append(astid.replace("'", "''")).append("' astype")
				.append(" 	, ").append(isnull).append("(assessor1.employeeid,'') assessor1 ").append("	, ").append(isnull).append("(assessor2.employeeid,'') assessor2 ")
				.append(" 	, ").append(isnull).append("(assessor3.employeeid,'') assessor3 ").append(" 	, ").append(isnull).append("(assessor4.employeeid,'') assessor4 ")
				.append(" 	, ").append(isnull).append("(assessor5.employeeid,'') assessor5 ").append("	, self.companyid ")
				.append(" from memployee self ").append("	left outer join ( ").append(" select employeeid, bossid ")
				.append(" from memployee ").append(" ) assessor1 ").append("	on assessor1.employeeid = self.bossid ")
				.append(" 	left outer join ( ").append(" select employeeid, bossid ").append(" from memployee ")
				.append(" ) assessor2 ").append("	on assessor2.employeeid = assessor1.bossid ").append("	left outer join ( ")
				.append(" select employeeid, bossid ").append(" from memployee ").append(" ) assessor3 ")
				.append("	on assessor3.employeeid = assessor2.bossid ").append("	left outer join ( ").append(" select employeeid, bossid ")
				.append(" from memployee ").append(" ) assessor4 ").append("	on assessor4.employeeid = assessor3.bossid ")
				.append("	left outer join ( ").append(" select employeeid, bossid ").append(" from memployee ").append(" ) assessor5 ")
				.append("	on assessor5.employeeid = assessor4.bossid ").append(" where self.status in ('A','V') ")
				.append("	and self.startdate <= '").append(date.decMonth(6).getYYYYMMDD()).append("'").toString(),this.getUProfile().get("dbname"), "memployee");
		ds.initConnection(this.getUProfile());
		} catch(Exception e) {
			e.printStackTrace();
			// Wrapped as unchecked; because process calls this before its own try block, the
			// exception leaves process without that block's logging.
			throw new RuntimeException(e);
		}
		return ds;
	}
}
