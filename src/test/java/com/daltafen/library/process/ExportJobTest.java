/*
 * Tests three export jobs by reading back the files they write. Export2Sap turns data2sap rows
 * into OT, LEAVE and SWIPECARD text files named with today's date. ExportDataToIAAS2_TKS sums
 * daily work hours into a CSV download plus a JSON report. GenWorkTime writes a fixed-width roster
 * text file. The helper lines reads a written file back as a list of lines.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.ShiftFixture;
import com.daltafen.library.utilities.CscCalendar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Exports: Export2Sap, ExportDataToIAAS2_TKS, GenWorkTime. */
class ExportJobTest {

	private static List<String> lines(String path) throws Exception {
		// Splits on LF or CRLF. String.split drops trailing empty strings, so a final newline adds
		// no empty line.
		return Arrays.asList(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).split("\r?\n"));
	}

	/** OT wage types, leaves, and swipe periods merged over consecutive days, one file each */
	@Test
	void export2SapWritesTheThreeFiles() throws Exception {
		try (TestDb db = new TestDb()) {
			// Points the Export2Sap output at the test's sap directory.
			RetrieveSwipeTimeTest.setting(db, "<export2sap dir=\"" + db.dir("sap") + "\"/>");
			// One OT row fills wage slots 1 and 3 with 2.5 and 1 hours.
			db.exec("insert into data2sap(datatype,pernr,begda,lgart1,anzhl1,lgart3,anzhl3,zeinh) values('OT','12','2024-03-04','X',2.5,'X',1,'H')");
			db.exec("insert into data2sap(datatype,pernr,begda,endda,awart,beguz,enduz) values('LEAVE','12','2024-03-05','2024-03-05','SL',8.3,17)");
			String sw = "insert into data2sap(datatype,pernr,begda,endda,awart,beguz,enduz) values('SWIPECARD','12',?,?,'SW',?,17)";
			db.exec(sw, "2024-03-06", "2024-03-06", 8.0);
			db.exec(sw, "2024-03-07", "2024-03-07", 8.3);
			db.exec(sw, "2024-03-09", "2024-03-09", 8.0);
			ProcessRunner.run("Export2Sap", db.up, new HashMap());
			// The output file names end with today's date as ddmmyyyy with the dashes removed.
			String day = new CscCalendar().getDDMMYYYY().replace("-", "");
			// The personnel number is zero-padded to 8 digits and dates become ddmmyyyy. Slot 1 is
			// expected as 2010 and slot 3 as 2030, each with two decimals.
			assertEquals(Arrays.asList("PERNR,BEGDA,LGART,ANZHL,ZEINH", "00000012,04032024,2010,2.50,H", "00000012,04032024,2030,1.00,H"),
					lines(db.dir("sap") + "OT" + day + ".txt"));
			// Times are hours.minutes turned into hhmmss, so 8.3 becomes 083000 and 17 becomes
			// 170000.
			assertEquals("00000012,05032024,05032024,SL,083000,170000", lines(db.dir("sap") + "LEAVE" + day + ".txt").get(1));
			// The 6th and 7th are consecutive, so they merge into one line that keeps the first
			// day's 080000 start. The 9th stays a separate line because the 8th is missing.
			assertEquals(Arrays.asList("PERNR,BEGDA,ENDDA,AWART,BEGUZ,ENDUZ", "00000012,06032024,07032024,SW,080000,170000",
					"00000012,09032024,09032024,SW,080000,170000"), lines(db.dir("sap") + "SWIPECARD" + day + ".txt"));
		}
	}

	/** minutes per project and category summed by 21st-20th period into the job's CSV download */
	@Test
	void exportDataToIaas2GivesTheCsvOfThePeriod() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into mcostcenter0(companyid,costcenterid,edesc) values('100','CC1','Tokyo (JP)')");
			db.exec("insert into memployee(companyid,employeeid,status,costcenter) values('100','E1','A','CC1')");
			String day = "insert into tworkout_daily(employeeid,dateid,work_hour) values('E1',?,?)";
			db.exec(day, "2024-03-04", "[{\"workplaceid\":\"P1\",\"type\":\"hour_d\",\"hour\":8.00},{\"workplaceid\":\"P1\",\"type\":\"ot5\",\"hour\":2.30},"
					+ "{\"workplaceid\":\"PY\",\"type\":\"hour_d\",\"hour\":1.00}]");
			db.exec(day, "2024-03-05", "[{\"workplaceid\":\"P1\",\"type\":\"hour_d\",\"hour\":7.45}]");
			db.exec(day, "2024-03-25", "[{\"workplaceid\":\"P1\",\"type\":\"ot3\",\"hour\":3.00}]");
			HashMap data = new HashMap();
			// The filter spans two 21st-to-20th periods, March and April.
			data.put("mainfilter", "dateid between '2024-02-21' and '2024-04-20'");
			data.put("notcode_yz", "true");
			MyProcess p = ProcessRunner.run("ExportDataToIAAS2_TKS", db.up, data);
			// The CSV is expected in the server's result directory under processId_exportFileName.
			File csv = new File(StaticProperties.serverManager.getResultDir(), p.processId + "_" + p.exportFileName);
			// March's Normal row sums P1's 8.00 and 7.45 as hours.minutes into 15 hours 45
			// minutes, and PY's hour appears in no line. The 25th falls in the April period, so
			// its ot3 is listed under 202404.
			assertEquals(Arrays.asList("Period,Staff ID,Indirect Job,Project,Budget Code,Date Category,Working Hour,Working Minute",
					"202403,E1,I000100,P1,J0401,Normal,15,45", "202403,E1,I000100,P1,J0401,Normal OT,2,30",
					"202404,E1,I000100,P1,J0401,Restday OT,3,0"), lines(csv.getPath()));
			// The JSON report name carries today's date and the process id.
			String json = db.dir("export") + "REPORT/EXPORT_CSV_IAAS2_" + new CscCalendar().getYYYYMMDD() + "_" + p.processId + ".json";
			assertTrue(lines(json).get(0).startsWith("{\"E1\":{"), json);
		}
	}

	/** the planned shifts of the employees in the range, one fixed-width line a shift */
	@Test
	void genWorkTimeWritesTheRosterText() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8f, 17f);
			ShiftFixture.employee(db, "E1", "D1");
			HashMap data = new HashMap();
			data.put("__emp1", "E1");
			// With the second employee bound left empty, only E1's shifts are expected.
			data.put("__emp2", "");
			data.put("__txtname", "roster");
			data.put("__beginDate", "2024-03-04");
			data.put("__endDate", "2024-03-05");
			ProcessRunner.run("GenWorkTime", db.up, data);
			List<String> out = lines(db.dir("dirupload") + "roster.txt");
			// One line for each day of the 4th to the 5th.
			assertEquals(2, out.size(), out.toString());
			// The employee id is padded to 10 characters and followed with no separators by the
			// date, 08.00, 17.00, T, 00.00 and a trailing space.
			assertEquals("E1        2024-03-0408.0017.00T00.00 ", out.get(0));
		}
	}
}
