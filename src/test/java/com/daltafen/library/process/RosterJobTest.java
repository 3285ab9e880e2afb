/*
 * Each test seeds the same masters, runs one roster job through ProcessRunner and reads back
 * mtime2, mempl_time0trans or mtime0. In mtime2 the day columns run time011, time021, time031 for
 * days 1, 2 and 3 of the month. Import jobs take their input from a file written into dirimport
 * and named in fileName, while the pattern jobs take their range and shifts straight from data.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Rosters: ImportMtime2, ImportTime0Trans, GenerateShiftPattern, CopyShiftPattern. */
class RosterJobTest {

	/** roster model R1 (status 1), day shifts D1 and N1 (status 0), employee E1 */
	private static void masters(TestDb db) {
		// R1 has status 1, the roster model, and the day shifts D1, N1 and S1 have status 0, all
		// on holiday calendar H1.
		db.exec("insert into mtime0(companyid,time0id,status,holidaycode) values('100','R1','1','H1'),('100','D1','0','H1'),('100','N1','0','H1'),('100','S1','0','H1')");
		db.exec("insert into memployee(companyid,employeeid,status,startdate,time0) values('100','E1','A','2020-01-01','D1')");
	}

	/**
	 * Always 31 comma-led fields with blanks past the given codes, so days("D1","N1","D1") gives
	 * ",D1,N1,D1" followed by 28 more commas.
	 */
	private static String days(String... codes) {
		StringBuilder sb = new StringBuilder();
		for (int d = 0; d < 31; d++) {
			sb.append(',').append(d < codes.length ? codes[d] : "");
		}
		return sb.toString();
	}

	private static HashMap file(TestDb db, String name, String text, boolean fullPath) throws Exception {
		// fileName is either the full path or the bare name; the mtime2 imports pass the full path
		// and ImportTime0Trans the bare name.
		Files.write(new File(db.dir("dirimport") + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
		HashMap data = new HashMap();
		data.put("fileName", fullPath ? db.dir("dirimport") + name : name);
		return data;
	}

	private static Map<String, Object> mtime2(TestDb db, String time0, int month) {
		// get(0) throws when the model has no row for that month.
		return db.query("select * from mtime2 where time0id=? and yearid=2024 and monthid=?", time0, month).get(0);
	}

	/** the month's shifts of the model, and the employee's model; a re-import keeps the days it leaves blank */
	@Test
	void importMtime2WritesTheMonthAndKeepsBlankDays() throws Exception {
		try (TestDb db = new TestDb()) {
			masters(db);
			// After the month, year, employee, two skipped fields, the model and a fixed "1" come
			// the 31 days; the import also sets E1's time0 to R1.
			ProcessRunner.run("ImportMtime2", db.up, file(db, "m1.csv", "3,2024,E1,x,x,R1,1" + days("D1", "N1", "D1") + "\n", true));
			assertEquals("R1", db.value("select time0 from memployee where employeeid='E1'"));
			ProcessRunner.run("ImportMtime2", db.up, file(db, "m2.csv", "3,2024,E1,x,x,R1,1" + days("N1", "", "N1") + "\n", true));
			Map<String, Object> m = mtime2(db, "R1", 3);
			// Days 1 and 3 take the new N1, while day 2, blank in the second file, keeps the N1
			// from the first import.
			assertEquals("N1|N1|N1", m.get("time011") + "|" + m.get("time021") + "|" + m.get("time031"));
		}
	}

	/** one plan row per day given; a blank day keeps its code, a blank over a day off clears it */
	@Test
	void importTime0TransWritesADayPlanPerDay() throws Exception {
		try (TestDb db = new TestDb()) {
			masters(db);
			// An existing O code on 2024-03-02, which the blank day in the file is expected to
			// clear.
			db.exec("insert into mempl_time0trans(companyid,employeeid,start_date,end_date,time0id) values('100','E1','2024-03-02','2024-03-02','O')");
			ProcessRunner.run("ImportTime0Trans", db.up,
					file(db, "t.csv", "month,year,employee,x,d1,d2\n3,2024,E1,x" + days("N1", "", "D1") + "\n", false));
			assertEquals("2024-03-01=N1, 2024-03-02=, 2024-03-03=D1", String.join(", ", db.query(
					"select start_date, time0id from mempl_time0trans where employeeid='E1' order by start_date").stream()
					.map(r -> r.get("start_date") + "=" + r.get("time0id")).toArray(String[]::new)));
		}
	}

	/** the pattern repeats from start to end; stored days outside the range stay */
	@Test
	void generateShiftPatternRepeatsThePattern() throws Exception {
		try (TestDb db = new TestDb()) {
			masters(db);
			db.exec("insert into mtime2(companyid,time0id,yearid,monthid,time011) values('100','R1',2024,3,'S1')");
			HashMap data = new HashMap();
			data.put("cmdValue", "genshift");
			data.put("time0id", "R1");
			data.put("start_date", "2024-03-02");
			data.put("end_date", "2024-04-02");
			data.put("check", "0");
			for (int i = 1; i <= 10; i++) {
				// Counts 2 and 2 with shifts D1 then N1 make the cycle D1, D1, N1, N1; the later
				// entries are blank and take no part.
				data.put("count" + i, i <= 2 ? "2" : "");
				for (int j = 1; j <= 3; j++) {
					data.put("shift" + i + j, j > 1 ? "" : i == 1 ? "D1" : "N1");
				}
			}
			ProcessRunner.run("GenerateShiftPattern", db.up, data);
			Map<String, Object> m = mtime2(db, "R1", 3);
			// From 03-02 the cycle gives D1 on the 2nd and 3rd, N1 on the 4th and 5th and D1 on
			// the 6th, while S1 on the 1st lies before the range and stays.
			assertEquals("S1|D1|D1|N1|N1|D1", m.get("time011") + "|" + m.get("time021") + "|" + m.get("time031") + "|"
					+ m.get("time041") + "|" + m.get("time051") + "|" + m.get("time061"));
			// 04-02 is day 31 counting from 0 at 03-02, and 31 mod 4 is 3, the second N1 of the
			// cycle.
			assertEquals("N1", mtime2(db, "R1", 4).get("time021"));
		}
	}

	/** the model (if new) and its days in the range are copied to each target model */
	@Test
	void copyShiftPatternCopiesTheRange() throws Exception {
		try (TestDb db = new TestDb()) {
			masters(db);
			db.exec("insert into mtime2(companyid,time0id,yearid,monthid,time011,time021,time031) values('100','R1',2024,3,'D1','N1','D1')");
			db.exec("insert into mtime2(companyid,time0id,yearid,monthid,time011,time021) values('100','R2',2024,3,'S1','S1')");
			HashMap data = new HashMap();
			data.put("time0id", "R1");
			data.put("timelist", "R2,R3");
			data.put("start_date", "2024-03-02");
			data.put("end_date", "2024-03-03");
			ProcessRunner.run("CopyShiftPattern", db.up, data);
			// R3 did not exist, so it is created as a roster model with status 1.
			assertEquals("1", db.value("select status from mtime0 where time0id='R3'"));
			Map<String, Object> r2 = mtime2(db, "R2", 3);
			// R2 keeps S1 on day 1, outside the range, and takes N1 and D1 for days 2 and 3.
			assertEquals("S1|N1|D1", r2.get("time011") + "|" + r2.get("time021") + "|" + r2.get("time031"));
			Map<String, Object> r3 = mtime2(db, "R3", 3);
			// The leading "|" shows R3's day 1 is an empty string and not null, which would print
			// as "null".
			assertEquals("|N1|D1", r3.get("time011") + "|" + r3.get("time021") + "|" + r3.get("time031"));
		}
	}
}
