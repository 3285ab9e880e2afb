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
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The swipe imports the timer runs (schedule.ImportSwipeCardAuto, schedule.ImportSwipeCard). */
class ImportSwipeCardScheduleTest {

	private static MyTimerTask task(TestDb db, String name) throws Exception {
		db.exec("insert into memployee(companyid,employeeid,status,startdate) values('100','E1','A','2020-01-01')");
		MyTimerTask t = new ScheduleTimer(TestDb.DBNAME).createTask(name);
		t.getUProfile().set("companyid", TestDb.COMPANY);
		t.getUProfile().set("employeeid", "SYSTEM");
		return t;
	}

	/** today's YYYYMMDD.txt in dirimport-dir, read with the layout the settings name */
	@Test
	void timerImportsTodaysFile() throws Exception {
		try (TestDb db = new TestDb()) {
			MyTimerTask t = task(db, "ImportSwipeCardAuto");
			t.getUProfile().set("formatfile", "SWIPE.xml");
			new File(db.dir("import") + "XML").mkdirs();
			Files.write(new File(db.dir("import") + "XML/SWIPE.xml").toPath(), ("<IMPORT type=\"linelist\" process=\"freespace\">"
					+ "<FIELD source='fs.getData().split(\";\")[0]'>ttimetemp.employeeid</FIELD>"
					+ "<FIELD source='fs.getData().split(\";\")[1]'>ttimetemp.swipetime</FIELD>"
					+ "<FIELD source='\"" + new CscCalendar().getYYYYMMDD() + "\"'>ttimetemp.swipedate</FIELD>"
					+ "<FIELD source='\"100\"'>ttimetemp.companyid</FIELD></IMPORT>").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(db.dir("dirimport") + new CscCalendar().getYYYYMMDD().replace("-", "") + ".txt").toPath(),
					"E1;7.45\nE1;17.05\n".getBytes(StandardCharsets.UTF_8));
			t.run();
			assertEquals(2, ((Number) db.value("select count(*) from ttimetemp where employeeid='E1'")).intValue());
		}
	}

	/** access-control events marked as time records become swipes of their employee */
	@Test
	void timerCopiesTimeRecordEventsIntoSwipes() throws Exception {
		try (TestDb db = new TestDb()) {
			MyTimerTask t = task(db, "ImportSwipeCard");
			String ev = "insert into taccess_control(companyid,employeeid,gateid,is_time_record,time_record) values('100','E1',?,?,?)";
			db.exec(ev, "G1", "1", "2024-03-04 8.15");
			db.exec(ev, "G2", "0", "2024-03-04 9.00");
			t.run();
			List<Map<String, Object>> rows = db.query("select * from ttimetemp");
			assertEquals(1, rows.size());
			assertEquals("E1", rows.get(0).get("employeeid"));
			assertEquals("2024-03-04", rows.get(0).get("swipedate"));
			assertEquals(0, new BigDecimal("8.15").compareTo((BigDecimal) rows.get(0).get("swipetime")));
			assertEquals("G1", rows.get(0).get("machinno"));
		}
	}
}
