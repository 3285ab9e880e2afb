/*
 * Tests the two timer tasks that fill ttimetemp with swipes. ImportSwipeCardAuto reads a text file
 * named after today's date, using the layout named in the task profile's formatfile.
 * ImportSwipeCard copies access-control events that are flagged as time records. The helper task
 * inserts active employee E1 and creates the named task with company and user set in its profile.
 */
package com.daltafen.library.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.service.ScheduleTimer;
import com.daltafen.library.utilities.CscCalendar;
import com.daltafen.library.utilities.MyTimerTask;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The swipe imports the timer runs (schedule.ImportSwipeCardAuto, schedule.ImportSwipeCard). */
class ImportSwipeCardScheduleTest {

	/**
	 * The helper also inserts employee E1, so each test calls it once.
	 */
	private static MyTimerTask task(TestDb db, String name) throws Exception {
		db.exec("insert into memployee(companyid,employeeid,status,startdate) values('100','E1','A','2020-01-01')");
		MyTimerTask t = new ScheduleTimer(TestDb.DBNAME).createTask(name);
		t.getUProfile().set("companyid", TestDb.COMPANY);
		t.getUProfile().set("employeeid", "SYSTEM");
		return t;
	}

	/** today's YYYYMMDD.txt in dirimport-dir, read with the layout the settings name and ship */
	@Test
	void timerImportsTodaysFile() throws Exception {
		try (TestDb db = new TestDb()) {
			MyTimerTask t = task(db, "ImportSwipeCardAuto");
			// formatfile names the layout XML, which must also be present in the import XML
			// directory.
			t.getUProfile().set("formatfile", "SWIPECARD.xml");
			new File(db.dir("import") + "XML").mkdirs();
			Files.copy(Paths.get("src/main/resources/import/XML/SWIPECARD.xml"), Paths.get(db.dir("import") + "XML/SWIPECARD.xml"));
			// The file name is today's date without dashes, but its lines carry their own date,
			// 2024-01-10, and that date is the one stored.
			Files.write(new File(db.dir("dirimport") + new CscCalendar().getYYYYMMDD().replace("-", "") + ".txt").toPath(),
					"E1,2024-01-10,7.45,0\nE1,2024-01-10,17.05,1\n".getBytes(StandardCharsets.UTF_8));
			t.run();
			// Both lines of the file are imported, tagged with source '1'.
			assertEquals(2, ((Number) db.value("select count(*) from ttimetemp where employeeid='E1' and swipedate='2024-01-10' and source='1'")).intValue());
		}
	}

	/** access-control events marked as time records become swipes of their employee */
	@Test
	void timerCopiesTimeRecordEventsIntoSwipes() throws Exception {
		try (TestDb db = new TestDb()) {
			MyTimerTask t = task(db, "ImportSwipeCard");
			// Only G1's event has is_time_record '1'; G2's event, with '0', must not become a
			// swipe.
			String ev = "insert into taccess_control(companyid,employeeid,gateid,is_time_record,time_record) values('100','E1',?,?,?)";
			db.exec(ev, "G1", "1", "2024-03-04 8.15");
			db.exec(ev, "G2", "0", "2024-03-04 9.00");
			t.run();
			List<Map<String, Object>> rows = db.query("select * from ttimetemp");
			assertEquals(1, rows.size());
			assertEquals("E1", rows.get(0).get("employeeid"));
			assertEquals("2024-03-04", rows.get(0).get("swipedate"));
			// compareTo is used because BigDecimal.equals also compares scale, and the stored
			// scale may differ from "8.15".
			assertEquals(0, new BigDecimal("8.15").compareTo((BigDecimal) rows.get(0).get("swipetime")));
			// The gate of the event is stored as the machine number of the swipe.
			assertEquals("G1", rows.get(0).get("machinno"));
		}
	}
}
