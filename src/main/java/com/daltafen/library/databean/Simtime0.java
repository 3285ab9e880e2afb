/*
 * Fills a newly attached MTIME1 child table with one default row per weekday for this time0
 * record.
 */
package com.daltafen.library.databean;

import com.daltafen.library.database.ChildManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.utilities.MyLog;

public class Simtime0 extends Mtime0 {

	public Simtime0() {
		setActualName("Simtime0"); 

	}
 
	public int putChild(ChildManager oChild) {
		int point = super.putChild(oChild);
		int lineno = 1;
 
		try {
			// For an MTIME1 child only, adds seven rows with DAYWEEKID 1 to 7, a zero stop day and
			// zero hours and times, numbering the table's minor key 1 to 7. Any other child gets
			// only the parent's handling; errors are logged, and the parent's result is returned
			// either way.
			if (oChild instanceof DbTable && (oChild.getTableName()).equalsIgnoreCase("MTIME1")) {

				DbTable dbTable = (DbTable) oChild;
				 
				for (int i = 0; i < 7; i++) {
					int j = i + 1;
					DbRecord rec = dbTable.getNewRecord();
					rec.set("TIME0ID", getString("TIME0ID"));
					rec.set("DAYWEEKID", j);
					rec.set("COMPANYID", getUProfile().get("companyid"));
					rec.set("STOPDAY", 0);
					rec.set("HOUR_D", "0.00");
					rec.set("TIMEIN1", "0.00");
					rec.set("TIMEIN2", "0.00");
					rec.set("TIMEOUT1", "0.00");
					rec.set("TIMEOUT2", "0.00");
					rec.set(dbTable.getMinorKey(), lineno++);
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
