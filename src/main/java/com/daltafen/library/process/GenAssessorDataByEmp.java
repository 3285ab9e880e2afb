/*
 * Rebuilds mempl_assessor rows for a range of employees, once for each of the fixed assessment
 * types AP10 and AP30. getProcessList must run first, as process does, because it sets startdate
 * from the request data and gates the work on astid and startdate being present. For each type,
 * getDataList opens the boss-chain query limited to employeeid between star_empid and to_empid,
 * then genDaraForAP removes that type's existing rows in the same range and inserts one row per
 * query result. AP10 is completed, including closing its connections, before AP30 starts.
 */
package com.daltafen.library.process;

import com.daltafen.library.database.CscConnection;
import com.daltafen.library.database.DataSet;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.session.InitialEnvironment;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MySqlUtil;

import java.util.Vector;

public class GenAssessorDataByEmp extends MyProcess {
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
			// The astype written to each row comes from this array, not from the astid request
			// value.
			for(String apid : new String[]{ "AP10", "AP30"}) {
				DataSet ds = getDataList(apid);
				genDaraForAP(ds,apid);
			}
		}	
	}
	
	private void genDaraForAP(DataSet ds,String astype) {
		String sql ="";
		InitialEnvironment inv = new InitialEnvironment();
		inv.setDbName(this.getUProfile().get("dbname"));
		DataSet chk_data = null;
		try {
			if (ds != null) {
				// The bounds are inclusive at both ends and restrict only rows of the current
				// astype. A missing star_empid or to_empid makes String.valueOf yield the text
				// null, which then serves as the bound.
				String where_sql =new StringBuilder(" and employeeid>='").append(String.valueOf(data.get("star_empid")).replace("'", "''")).append("'")
										.append(" and employeeid<='").append(String.valueOf(data.get("to_empid")).replace("'", "''")).append("'").toString(); 
				chk_data = new DataSet();
				chk_data.setInfo(new StringBuilder("select * from mempl_assessor where astype = '")
						.append(astype).append("'").append(where_sql).toString(),
						this.getUProfile().get("dbname"), "mempl_assessor");
				chk_data.initConnection(this.getUProfile());
				MySqlUtil sqlutil = new MySqlUtil();
				// Only the first matching row is examined: the delete runs when that row exists
				// and its employeeid is not empty; with no existing rows in range nothing is
				// deleted before the inserts.
				if (chk_data.next()) {
					if (inv.getValue("datasource-dbtype").equalsIgnoreCase("PGSQL")
							|| inv.getValue("datasource-dbtype").equalsIgnoreCase("ORACLE")) {
						sql = new StringBuilder("delete from mempl_assessor where astype = '").append(astype).append("'")
																	.append(where_sql).toString();
					} else {
						sql = new StringBuilder("delete mempl_assessor where astype = '").append(astype).append("'")
																	.append(where_sql).toString();
					}
					if(!chk_data.getString("employeeid").equals("")){
						sqlutil.executeUpdate(this.getUProfile(), sql);
					}
				}
				String[] fieldList = { "employeeid", "astype", "companyid", "assessor1", "assessor2", "assessor3",
									"assessor4", "assessor5" };
				int total = 0;
				while (ds.next()) {
					alive(new StringBuilder("gen data employeeid : ").append(ds.getString("employeeid")).toString());
					// Each insert takes the eight columns from the current ds row, whose aliases
					// match fieldList.
					sqlutil.excuteInsert(this.getUProfile(), "mempl_assessor", fieldList, ds);
					total++;
				}
				this.setFullMessage(new StringBuilder("success gen total : ").append(total).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is wrapped as unchecked and leaves process, so AP30 is not generated
			// when AP10 fails.
			throw new RuntimeException(e);
		} finally {
			// Both connections are closed whether the inserts finished or failed; chk_data can
			// still be null when the failure came before it was created.
			ds.closeConnection();
			if (chk_data != null) {
				chk_data.closeConnection();
			}
		}
		System.out.print("------------------------- success gen assessor data -------------------------");
	}
	private DataSet getDataList(String astype){
		DataSet ds = new DataSet();
		CscCalendar date = new CscCalendar(startdate);
		try {
			String dbtype = ((CscConnection)StaticProperties.myConnection.getConnection(this.getUProfile().get("dbname"), this.getUProfile())).getVendor();
			String isnull = dbtype.equalsIgnoreCase("ORACLE") ? "nvl" : dbtype.equalsIgnoreCase("PGSQL") ? "coalesce" : "isnull";
			// Same five-level boss-chain select as the whole-table generator plus the employeeid
			// range on self; bosses outside the range are still resolved because the joined
			// subqueries read all of memployee.
			ds.setInfo(new StringBuilder(" select self.employeeid \t, '").append(astype).append("' astype")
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
							.append("and self.employeeid>='").append(String.valueOf(data.get("star_empid")).replace("'", "''")).append("'")
							.append(" and self.employeeid<='").append(String.valueOf(data.get("to_empid")).replace("'", "''")).append("'")
							.append("	and self.startdate <= '").append(date.decMonth(6).getYYYYMMDD()).append("'").toString(),this.getUProfile().get("dbname"), "memployee");
			ds.initConnection(this.getUProfile());
		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return ds;
	}
}
