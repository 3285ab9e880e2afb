/*
 * Runs the nightly ControlSchedule task once and checks both of its results. The test writes a
 * shift, two swipes for yesterday, the schedule condition and the export layouts into the TestDb
 * directories. It then runs the task from ScheduleTimer directly and checks yesterday's
 * transferred day in ttime_current1 and ttime_current. It also checks the "|"-delimited text file
 * exported under TA/REPORT.
 */
package com.daltafen.library.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.process.TimeFixture;
import com.daltafen.library.service.ScheduleTimer;
import com.daltafen.library.utilities.CscCalendar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The nightly task transfers yesterday's swipes and exports them. */
class ControlScheduleTest {

	/**
	 * Creates the parent directories first, because the TestDb directories start without these
	 * subfolders; Files.write then replaces any existing file with the UTF-8 text.
	 */
	static void write(String file, String text) throws Exception {
		new File(file).getParentFile().mkdirs();
		Files.write(new File(file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void nightlyTaskTransfersAndExportsYesterday() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);
			db.exec("update mtime1 set stopday = 0"); // yesterday may be any day of the week
			String yesterday = new CscCalendar().decDate().getYYYYMMDD();
			TimeFixture.swipe(db, yesterday, 8.05, "0");
			TimeFixture.swipe(db, yesterday, 17.10, "1");
			// The PROCESS condition selects employees with status 'A'; the EXPORT condition is
			// left empty.
			write(db.dir("import") + "XML/SCHEDULE_CONDITION.xml",
					"<SCHEDULE><PROCESS>status = 'A'</PROCESS><EXPORT></EXPORT></SCHEDULE>");
			// The export screen reads only employeeid and swipetime from ttimetemp, ordered by
			// swipetime, so the in swipe comes before the out swipe.
			write(db.dir("xml") + "EXPORTSWIPECARD", "<SCREEN><TABLE name=\"ttimetemp\" central=\"true\"><FIELD>employeeid</FIELD>"
					+ "<FIELD>swipetime</FIELD><ORDER><FIELD>swipetime</FIELD></ORDER></TABLE></SCREEN>");
			// The txt layout with "|" as delimiter produces lines such as "E1|8.05".
			write(db.dir("export") + "REPORT/EXPORT/XML/EXPORTSWIPECARD",
					"<EXPORT filetype=\"txt\" delimiter=\"|\"><FIELD>employeeid</FIELD><FIELD>swipetime</FIELD></EXPORT>");

			// run() is called on the task itself, so the whole nightly job finishes before the
			// assertions.
			new ScheduleTimer(TestDb.DBNAME).createTask("ControlSchedule").run();

			assertEquals(8.05, ((Number) db.value("select m_tm_bg from ttime_current1 where dateid = ?", yesterday)).doubleValue(), 1e-9);
			assertEquals(17.10, ((Number) db.value("select m_tm_en from ttime_current1 where dateid = ?", yesterday)).doubleValue(), 1e-9);
			assertEquals(0.05, ((Number) db.value("select lt from ttime_current1 where dateid = ?", yesterday)).doubleValue(), 1e-9);
			assertEquals(7.55, ((Number) db.value("select hour_d from ttime_current where dateid = ?", yesterday)).doubleValue(), 1e-9);
			assertEquals("1", db.value("select iswork from ttime_current where dateid = ?", yesterday));
			assertEquals("0.05", db.value("select warn02 from ttime_current1 where dateid = ?", yesterday)); // the late warning of the OT step
			// The export file takes its name from yesterday's date and holds both swipes in time
			// order.
			assertEquals(Arrays.asList("E1|8.05", "E1|17.10"),
					Files.readAllLines(new File(db.dir("export") + "TA/REPORT/" + yesterday + ".txt").toPath()));
		}
	}
}
