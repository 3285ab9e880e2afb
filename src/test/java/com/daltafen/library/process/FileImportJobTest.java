/*
 * Tests the file import jobs. Each test writes an XML layout with layout and the input file with
 * files, runs the job through ProcessRunner, and checks the saved rows and the text of the result
 * file. The layout's FIELD elements map comma-separated columns to table columns, and the jobs
 * read the file named by fileName against the layout named by xmlName. The last test re-saves rows
 * chosen by an SQL query rather than reading a file.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.ShiftFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** File imports: ImportData, ImportAbsent, ImportTbossForgetCard, ImportTime0Trans, and GenTimeAutoByQuery. */
class FileImportJobTest {

	/** layout XML/name.xml with root attributes attrs and one FIELD per column (comma-separated input) */
	static void layout(TestDb db, String name, String attrs, String table, String... columns) throws Exception {
		// For columns workplaceid and edesc, column 0 becomes a FIELD whose source is
		// fs.getData().split(",")[0] and whose target is mworkplace.workplaceid, and column 1 does
		// the same with index 1.
		StringBuilder sb = new StringBuilder("<IMPORT type=\"linelist\" process=\"freespace\" " + attrs + ">");
		for (int i = 0; i < columns.length; i++) {
			sb.append("<FIELD source='fs.getData().split(\",\")[").append(i).append("]'>").append(table).append('.')
					.append(columns[i]).append("</FIELD>");
		}
		// The XML subfolder may not exist yet, and Files.write would fail without it.
		new File(db.dir("import") + "XML").mkdirs();
		Files.write(new File(db.dir("import") + "XML/" + name).toPath(), (sb + "</IMPORT>").getBytes(StandardCharsets.UTF_8));
	}

	static HashMap files(TestDb db, String xml, String file, String lines) throws Exception {
		// The input goes into dirimport under the given name, so a second call with the same name
		// overwrites the first file.
		Files.write(new File(db.dir("dirimport") + file).toPath(), lines.getBytes(StandardCharsets.UTF_8));
		HashMap data = new HashMap();
		data.put("fileName", file);
		data.put("xmlName", xml);
		return data;
	}

	static String result(MyProcess p) throws Exception {
		// Reads the process's result file through serverManager by process id.
		return new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(p.processId).toPath()), StandardCharsets.UTF_8);
	}

	/** the table named by the layout's root attribute gets the rows */
	@Test
	void importDataFillsTheLayoutsTable() throws Exception {
		try (TestDb db = new TestDb()) {
			layout(db, "WP.xml", "table=\"mworkplace\"", "mworkplace", "workplaceid", "edesc", "latitude", "longitude");
			MyProcess p = ProcessRunner.run("ImportData", db.up,
					files(db, "WP.xml", "wp.csv", "W1,Head office,13.75,100.50\nW2,Plant,14.00,100.60\n"));
			assertEquals("Plant", db.value("select edesc from mworkplace where workplaceid='W2'"));
			// The result is expected to report both lines as imported.
			assertTrue(result(p).contains("IMPORT SUCCESS : 2 ROWS"), result(p));
		}
	}

	/** leave lines go through the leave record's checks; a refused line is listed with its reason */
	@Test
	void importAbsentSavesLeavesAndListsRefusals() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			db.exec("insert into mconfig(companyid,configid,config_value) values('100','TA1001','2024-01-01'),"
					+ "('100','TA1002','2024-12-31'),('100','TA1003','2024-01-01'),('100','TA1004','2024-12-31')");
			// The SL event group must exist for the leave lines, and it has daytype '1'.
			db.exec("insert into meventgrp(companyid,eventgrpid,daytype) values('100','SL','1')");
			layout(db, "LV.xml", "", "tabsent_nstda", "absentid", "employeeid", "type_absent", "start_date", "start_time",
					"end_date", "end_time", "leave_format", "leave_day", "wf_status", "docdate");
			MyProcess p = ProcessRunner.run("ImportAbsent", db.up, files(db, "LV.xml", "lv.csv",
					"A1,E1,SL,2024-03-04,8.00,2024-03-04,17.00,0,1,4,2024-03-01\nA2,E1,SL,2024-03-04,8.00,2024-03-04,17.00,0,1,4,2024-03-01\n"));
			List<Map<String, Object>> rows = db.query("select absentid, type_absent, bu1 from tabsent_nstda");
			assertEquals(1, rows.size(), rows.toString());
			assertEquals("A1", rows.get(0).get("absentid"));
			// Only A1's leave is expected to reach the leave summary.
			assertEquals(1, db.query("select * from tleave_summary where employeeid='E1' and lv_type='SL'").size());
			assertTrue(result(p).contains("2 : A2,E1") && result(p).contains("Already took leave for today."), result(p));
		}
	}

	/** a boss's forget-card file: title line, then lines under one new document, each a swipe */
	@Test
	void importTbossForgetCardMakesOneDocumentAndItsSwipes() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "B1", "D1");
			layout(db, "FC.xml", "table=\"tbossforgetcard1\"", "tbossforgetcard1", "fscardid", "employeeid", "forget_date",
					"forget_time", "forget_type", "source", "docdate", "wf_status", "emp_request");
			MyProcess p = ProcessRunner.run("ImportTbossForgetCard", db.up, files(db, "FC.xml", "fc.csv",
					"fscardid,employeeid,date,time,type,source,docdate,status,boss\n"
							+ "0,E1,2024-03-04,8.00,0,IMP,2024-03-05,4,B1\n0,E1,2024-03-04,17.10,1,IMP,2024-03-05,4,B1\n"));
			// The header takes the boss as requester and IMPORT as its reference.
			assertEquals("B1", db.value("select emp_request from tbossforgetcard0 where wf_ref_doc='IMPORT'"));
			// The two swipe lines are saved with line_no 2 and 3, and the result text is shown if
			// the count fails.
			assertEquals(2, ((Number) db.value("select count(*) from tbossforgetcard1 where line_no in ('2','3')")).intValue(), result(p));
			// Each line also becomes a swipe with source 7.
			assertEquals(2, ((Number) db.value("select count(*) from ttimetemp where employeeid='E1' and source='7'")).intValue());
			// a second file, of another boss, makes a document of its own
			ShiftFixture.employee(db, "B2", "D1");
			ProcessRunner.run("ImportTbossForgetCard", db.up, files(db, "FC.xml", "fc.csv", "fscardid,employeeid,date,time,type,source,"
					+ "docdate,status,boss\n0,E1,2024-03-06,8.00,0,IMP,2024-03-07,4,B2\n0,E1,2024-03-06,17.10,1,IMP,2024-03-07,4,B2\n"));
			// Grouping lines by header shows two documents, one for each boss, each with 2 lines
			// and its own date.
			assertEquals("[{emp_request=B1, lines=2-2024-03-04}, {emp_request=B2, lines=2-2024-03-06}]", db.query("select h.emp_request,"
					+ " count(*) || '-' || max(l.forget_date) lines from tbossforgetcard0 h join tbossforgetcard1 l on l.fscardid = h.fscardid"
					+ " group by h.fscardid, h.emp_request order by h.fscardid").toString());
			// The second file adds two more swipes, making four in all.
			assertEquals(4, ((Number) db.value("select count(*) from ttimetemp where employeeid='E1' and source='7'")).intValue());
		}
	}

	/** a file without a title line: its first line, read before the document exists, is listed as an error */
	@Test
	void importTbossForgetCardListsAFirstLineItCouldNotSave() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			ShiftFixture.employee(db, "B1", "D1");
			layout(db, "FC.xml", "table=\"tbossforgetcard1\"", "tbossforgetcard1", "fscardid", "employeeid", "forget_date",
					"forget_time", "forget_type", "source", "docdate", "wf_status", "emp_request");
			MyProcess p = ProcessRunner.run("ImportTbossForgetCard", db.up, files(db, "FC.xml", "fc.csv",
					"0,E1,2024-03-04,8.00,0,IMP,2024-03-05,4,B1\n0,E1,2024-03-04,17.10,1,IMP,2024-03-05,4,B1\n"));
			// Only one line is saved because the first line is read before any document exists.
			assertEquals(1L, db.value("select count(*) from tbossforgetcard1"));
			assertTrue(result(p).contains("IMPORT SUCCESS : 1 ROWS") && result(p).contains("1 : 0,E1,2024-03-04,8.00"), result(p));
		}
	}

	/** an import directory set without a trailing separator still takes the file from that directory */
	@Test
	void importTime0TransReadsAFolderSetWithoutSeparator() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mtime0(companyid,time0id,status) values('100','D1','0')");
			db.exec("insert into memployee(companyid,employeeid,status,startdate,time0) values('100','E1','A','2020-01-01','D1')");
			File settings = new File(db.dir, "environment.xml");
			String xml = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
			// Drops the trailing slash from the dirimport path in the settings.
			Files.write(settings.toPath(), xml.replace("/dirimport/\"", "/dirimport\"").getBytes(StandardCharsets.UTF_8));
			// Moves the settings file's modified time 2000 ms later, so the rewritten settings
			// carry a newer timestamp.
			settings.setLastModified(settings.lastModified() + 2000);
			// The file has a title line, then month 3, year 2024, employee E1, an unused column
			// and shift D1.
			MyProcess p = ProcessRunner.run("ImportTime0Trans", db.up, files(db, "", "t.csv", "month,year,employee,x,d1\n3,2024,E1,x,D1\n"));
			assertEquals("Completed", p.message);
			// The month and year are expected to give a start date of the 1st of that month.
			assertEquals("D1", db.value("select time0id from mempl_time0trans where employeeid='E1' and start_date='2024-03-01'"));
		}
	}

	/** the rows the query selects are saved again, so their triggers fill the employee's details */
	@Test
	void genTimeAutoByQueryResavesTheSelectedSwipes() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			String swipe = "insert into ttimetemp(companyid,employeeid,swipedate,swipetime,swipetype) values('100','E1',?,?,'0')";
			db.exec(swipe, "2024-03-04", 8.0);
			db.exec(swipe, "2024-03-05", 8.0);
			HashMap data = new HashMap();
			// The query selects only the swipe of the 4th.
			data.put("sql_query", "select employeeid, swipedate, swipetime from ttimetemp where swipedate = '2024-03-04'");
			ProcessRunner.run("GenTimeAutoByQuery", db.up, data);
			assertEquals("B1", db.value("select bu1 from ttimetemp where swipedate='2024-03-04'"));
			// The swipe of the 5th was not selected, so it keeps a null bu1.
			assertEquals(null, db.value("select bu1 from ttimetemp where swipedate='2024-03-05'"));
		}
	}
}
