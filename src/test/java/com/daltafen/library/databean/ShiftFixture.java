package com.daltafen.library.databean;

import com.daltafen.library.TestDb;
import com.daltafen.library.service.GenProcessQuque;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/** Employees with a weekly shift (Monday..Friday working, Saturday and Sunday stop days) for the time jobs' tests. */
public class ShiftFixture {

	/** Shift time0: in..out with a one-hour break four hours after in, 8 hours a day. */
	public static void shift(TestDb db, String time0, float in, float out) {
		// swipes are looked for 2 hours before in .. 4 hours after out; OT counts from 30 minutes
		db.exec("insert into mtime0(companyid,time0id,tdesc,edesc,holidaycode,hour_d,status,maxtmin,maxtmlate,maxtmstop,"
				+ "max_ot,maxot_b,stp_ot,min_ot) values('100',?,?,?,'H1',8,'1',2,4,4,4,2,0,0.30)", time0, "Shift " + time0,
				"Shift " + time0);
		for (int d = 1; d <= 7; d++) {
			db.exec("insert into mtime1(companyid,time0id,dayweekid,line_no,amtperiod,timein1,timeout1,timein2,timeout2,hour_d,stopday)"
					+ " values('100',?,?,'1','1',?,?,?,?,8,?)", time0, String.valueOf(d), in, in + 4, in + 5, out, d >= 6 ? 1 : 0);
		}
	}

	/** Employee emp working shift time0 (which must exist) since 2020. */
	public static void employee(TestDb db, String emp, String time0) {
		db.exec("insert into memployee(companyid,employeeid,time0,eff_time0,status,startdate,resigndate,endworkdate,publicholiday,bu1,"
				+ "costcenter,workarea,fname,lname) values('100',?,?,'2020-01-01','A','2020-01-01','2099-12-31','2099-12-31','0','B1','CC1',"
				+ "'W1','Name','Of " + emp + "')", emp, time0);
	}

	/** The parameter maps of the queued processes, in queue order, with the process class under "class_name". */
	public static java.util.List<Map<String, Object>> queued(TestDb db) throws Exception {
		java.util.List<Map<String, Object>> maps = new java.util.ArrayList<>();
		for (Map<String, Object> row : db.query("select class_name, condition from csc_quque order by ququeid")) {
			try (ObjectInputStream in = new ObjectInputStream(
					new FileInputStream(GenProcessQuque.conditionFile((String) row.get("condition"))))) {
				@SuppressWarnings("unchecked")
				Map<String, Object> m = new HashMap<>((Map<String, Object>) in.readObject());
				m.put("class_name", row.get("class_name"));
				maps.add(m);
			}
		}
		return maps;
	}
}
