/*
 * When a TOT1 child table is attached, fills it with one row per subordinate of the current actor,
 * each row carrying this record's otid and the subordinate's employeeid.
 */
package com.daltafen.library.databean;

import com.daltafen.library.approve.Organization;
import com.daltafen.library.database.ChildManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utilities.MyLog;

import java.util.Enumeration;
import java.util.Vector;

public class Simtot0 extends Tot0 {

	public int putChild(ChildManager oChild) {
		int point = super.putChild(oChild);

		try {
			if (oChild instanceof DbTable && (oChild.getTableName()).equalsIgnoreCase("TOT1")) {
				DbTable dbTable = (DbTable) oChild;
				String empid = getUProfile().get("actor");
 
				// The Organization record reads Torgani's bossid, employeeid, companyid and runno
				// columns and is asked for the actor's subordinates through employeeid and bossid.
				// Any failure is logged, and the parent's putChild result is still returned.
				Organization org = (Organization) (new InitialRecord(userPro, param).getDbRecord("Masfactor"));
				org.setDaTaResult("Torgani", "bossid,employeeid,companyid,runno");
				org.setSub("1", "employeeid", "bossid", empid);

				Vector subOrdi = new Vector();
				subOrdi = org.getSub();
				Enumeration e = subOrdi.elements();
				while (e.hasMoreElements()) {
					
					DbRecord rec = dbTable.getNewRecord();
					DbRecord subBean = (DbRecord) e.nextElement();
					rec.set("otid", getString("otid"));
					rec.set("employeeid", subBean.getString("employeeid"));
					dbTable.putNewRecord(rec);
				}
				return point;
			}
		}  

		catch (Exception ex) {
			MyLog.error(this, ex);
		}

		return point;
	}

}
