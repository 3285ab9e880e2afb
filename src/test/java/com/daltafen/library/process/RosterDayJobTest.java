package com.daltafen.library.process;

import static com.daltafen.library.process.TimeFixture.params;
import static com.daltafen.library.process.TimeFixture.swipe;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.databean.Memployee_worktime;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.timeattendance.DayShift;
import com.daltafen.library.timeattendance.Shift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Roster days (MTIME2): every code of a day gives its shift, in the transfer and in a single day's grid. */
class RosterDayJobTest {

	/** E1 on the weekday shift D1; E2 on roster R1 (no weekday lines) whose 2024-01-10 has D1 then N1 (18.00-22.00), 2024-02-10 N1. */
	private static void roster(TestDb db) {
		TimeFixture.shift(db);
		TimeFixture.time0(db, "N1", 18, 20, 20, 22, 4, false);
		TimeFixture.time0(db, "R1", 8, 12, 13, 17, 8, false);
		db.exec("delete from mtime1 where time0id = 'R1'");
		db.exec("update mtime0 set status = '1' where time0id = 'R1'");
		TimeFixture.employee(db, "E2", "R1");
		db.exec("insert into mtime2(companyid, time0id, yearid, monthid, time101, time102) values('100','R1',2024,1,'D1','N1')");
		db.exec("insert into mtime2(companyid, time0id, yearid, monthid, time101) values('100','R1',2024,2,'N1')");
	}

	/** the shift codes of each day of the employee's grid for one day (no __endDate), as the screens read it */
	private static List<String> grid(TestDb db, String emp) throws Exception {
		Memployee_worktime rec = (Memployee_worktime) new InitialRecord(db.up).getDbRecord("Memployee_worktime");
		HashMap p = new HashMap();
		p.put("__beginDate", "2024-01-10");
		rec.setParam(p);
		rec.set("companyid", "100");
		rec.set("employeeid", emp);
		rec.search();
		List<String> codes = new ArrayList<>();
		for (Object day : rec.getWorkingShift().values()) {
			for (Object sh : ((DayShift) day).values()) {
				codes.add(((Shift) sh).getTimeCode());
			}
		}
		return codes;
	}

	@Test
	void bothCodesOfARosterDayAreTransferredAndShown() throws Exception {
		try (TestDb db = new TestDb()) {
			roster(db);
			swipe(db, "E2", "2024-01-10", 7.55, "0");
			swipe(db, "E2", "2024-01-10", 17.05, "1");
			swipe(db, "E2", "2024-01-10", 17.55, "0");
			swipe(db, "E2", "2024-01-10", 22.05, "1");
			HashMap p = params("transfer", "2024-01-10", "2024-01-10");
			p.put("employeeSelect", "E2");
			ProcessRunner.run("TransferTimeProcess", db.up, p);
			assertEquals("[D1 7.55-17.05, N1 17.55-22.05]", db.query("select time0id || ' ' || m_tm_bg || '-' || m_tm_en s from ttime_current1"
					+ " where employeeid = 'E2' and dateid = '2024-01-10' order by sequence").stream().map(r -> r.get("s")).toList().toString());
			assertEquals("[D1]", grid(db, "E1").toString());
			assertEquals("[D1, N1]", grid(db, "E2").toString());
		}
	}
}
