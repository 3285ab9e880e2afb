/*
 * Runs the daily swipe-file imports, ImportSwipeCardAuto and its _CKT, _Nagase and _Daisin
 * variants, in turn over files in the test's dirimport directory. ttimetemp is emptied before each
 * run, so the one row left shows which file was taken. The data map is reused and only grows, so
 * each later variant also receives the keys set for earlier ones. layout writes the shared
 * SWIPE.xml, and file writes one swipe line per file.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The daily swipe-file imports (ImportSwipeCardAuto and its customer variants). */
class ImportSwipeCardAutoTest {

	/** writes the layout SWIPE.xml (employee,date,time per line) into import-dir/XML */
	static void layout(TestDb db) throws Exception {
		new File(db.dir("import") + "XML").mkdirs();
		// Each field is cut from the comma-split line, and companyid is the constant "100".
		Files.write(new File(db.dir("import") + "XML/SWIPE.xml").toPath(), ("<IMPORT type=\"linelist\" process=\"freespace\" delimiter=\",\">"
				+ "<FIELD source='fs.getData().split(\",\")[0]'>ttimetemp.employeeid</FIELD>"
				+ "<FIELD source='fs.getData().split(\",\")[1]'>ttimetemp.swipedate</FIELD>"
				+ "<FIELD source='fs.getData().split(\",\")[2]'>ttimetemp.swipetime</FIELD>"
				+ "<FIELD source='\"100\"'>ttimetemp.companyid</FIELD></IMPORT>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the single line employee,day,8.30, creating any missing parent folders first.
	 */
	static void file(String path, String emp, String day) throws Exception {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), (emp + "," + day + ",8.30\n").getBytes(StandardCharsets.UTF_8));
	}

	/** each variant finds its file by the day pattern (or folder) and imports it */
	@Test
	void eachVariantImportsTheFileOfTheDay() throws Exception {
		try (TestDb db = new TestDb()) {
			layout(db);
			for (String e : new String[] { "E1", "E2", "E3" }) {
				db.exec("insert into memployee(companyid,employeeid,status,startdate) values('100',?,'A','2020-01-01')", e);
			}
			CscCalendar c = new CscCalendar();
			String today = c.getYYYYMMDD();
			String ymd = today.replace("-", "");
			String yesterday = new CscCalendar().decDate(1).getYYYYMMDD();
			// Three files: today's, named by the pattern, for E1; yesterday's for E2; and one with
			// an unrelated name in folder daisin for E3.
			file(db.dir("dirimport") + "SW" + ymd + "_A.txt", "E1", today);
			file(db.dir("dirimport") + "SW" + yesterday.replace("-", "") + "_A.txt", "E2", yesterday);
			file(db.dir("dirimport") + "daisin/any.txt", "E3", today);
			HashMap data = new HashMap();
			// #YYYYMMDD# stands for the date without dashes, so today's file is SW<yyyymmdd>_A.txt
			// with filetype txt.
			data.put("filenameformat", "SW#YYYYMMDD#_A");
			data.put("filetype", "txt");
			data.put("xmlname", "SWIPE.xml");
			data.put("tablename", "ttimetemp");

			ProcessRunner.run("ImportSwipeCardAuto", db.up, data);
			assertEquals(1, ((Number) db.value("select count(*) from ttimetemp where employeeid='E1' and swipedate=?", today)).intValue());

			data.put("parthnumber", "");
			db.exec("delete from ttimetemp");
			ProcessRunner.run("ImportSwipeCardAuto_CKT", db.up, data);
			assertEquals("E1", db.value("select employeeid from ttimetemp"));

			// With beforeday 1, Nagase takes yesterday's file (E2). The run is cut off after 30
			// seconds, so a run that never returns fails the test instead of blocking it.
			data.put("beforeday", "1");
			data.put("isinmount", "0");
			db.exec("delete from ttimetemp");
			assertTimeoutPreemptively(Duration.ofSeconds(30), () -> ProcessRunner.run("ImportSwipeCardAuto_Nagase", db.up, data));
			assertEquals("E2", db.value("select employeeid from ttimetemp"));

			// Daisin reads the file in dirimport/daisin and then moves it to backuppath, as the
			// two existence checks show.
			data.put("path", "daisin");
			data.put("backuppath", db.dir("backup"));
			db.exec("delete from ttimetemp");
			ProcessRunner.run("ImportSwipeCardAuto_Daisin", db.up, data);
			assertEquals("E3", db.value("select employeeid from ttimetemp"));
			assertFalse(new File(db.dir("dirimport") + "daisin/any.txt").exists());
			assertTrue(new File(db.dir("backup") + "any.txt").exists());
		}
	}
}
