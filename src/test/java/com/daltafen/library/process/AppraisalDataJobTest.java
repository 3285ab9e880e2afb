/*
 * Checks the appraisal maintenance processes. It deletes appraisals by an employee filter and
 * refuses filter values that are not plain quoted lists. It imports appraisal rows from a text
 * file through an XML layout and moves a round to the history tables. The appraisal helper seeds
 * each header row together with its matching detail row, so each test can check both tables.
 * Results are read back with db.value and, for the import and the move, from the process's result
 * file or message.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.StaticProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class AppraisalDataJobTest {

	/**
	 * Inserts one appraisal of round D24, sequence 1, in which the employee both assesses and is
	 * assessed and E2 is approver 1. A table ending in _bu takes B1 in subdata instead of
	 * apsgrade. The detail table is found by replacing tapstran with tastran in the name, so
	 * tapstran_bu pairs with tastran_bu, and its asid is A followed by the year.
	 */
	private static void appraisal(TestDb db, String table, String employee, String year) {
		db.exec("insert into " + table + "(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, apsapprove1, "
				+ (table.endsWith("_bu") ? "subdata" : "apsgrade") + ") values('100','D24',?,'1',?,?,'E2','B1')", year, employee, employee);
		db.exec("insert into " + table.replace("tapstran", "tastran") + "(companyid, apsid, apsyear, sequence, apsassessor, apsassessy, asfid, asid"
				+ (table.endsWith("_bu") ? ", subdata" : "") + ") values('100','D24',?,'1',?,?,'F1',?" + (table.endsWith("_bu") ? ",'B1'" : "") + ")",
				year, employee, employee, "A" + year);
	}

	/** the screen's employee filter and the configured year choose the appraisals deleted, normal and 360 */
	@Test
	void deletesTheAppraisalsOfTheChosenEmployees() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, bu1) values('100','E1','B1'),('100','E2','B2')");
			// YEAR_UPPER sets the year for normal appraisals, and YEAR_360 with SEQUENCE_360 sets
			// it for the 360 ones; both years are 2024 here.
			db.exec("insert into mconfig(companyid, configid, config_value) values('100','YEAR_UPPER','2024'),('100','YEAR_360','2024'),('100','SEQUENCE_360','1')");
			// Each table gets E1 and E2 for 2024 and E1 for 2023; only E1 is in BU1 B1.
			for (String table : new String[] { "tapstran", "tapstran_bu" }) {
				appraisal(db, table, "E1", "2024");
				appraisal(db, table, "E2", "2024");
				appraisal(db, table, "E1", "2023");
			}
			HashMap data = new HashMap();
			// Only BU1 and aps carry list values: employees of B1 in round D24.
			data.put("empfilter", "{\"json\":{\"BU1\":\"'B1'\",\"BU2\":\"\",\"BU3\":\"\",\"BU4\":\"\",\"BRANCH\":\"\",\"WORKAREA\":\"\",\"EMPLIST\":\"\","
					+ "\"POSITION\":\"\",\"EMPBET\":\"(employeeid between '' and '')\",\"pl\":\"\",\"aps\":\"'D24'\"}}");

			ProcessRunner.run("DeleteApprisalData", db.up, data);
			ProcessRunner.run("Delete360DegreeApprisalData", db.up, data);

			for (String table : new String[] { "tapstran", "tastran", "tapstran_bu", "tastran_bu" }) {
				// In every table only E1's 2024 row is gone: E2 is outside B1, and E1's 2023 row
				// is outside the configured year.
				assertEquals("E1:2023,E2:2024", db.value("select group_concat(apsassessor+':'+apsyear order by apsassessor) from " + table), table);
			}
		}
	}

	@Test
	void anAppraisalIdThatIsNotAListDeletesNothing() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, bu1) values('100','E1','B1'),('100','E2','B2')");
			db.exec("insert into mconfig(companyid, configid, config_value) values('100','YEAR_UPPER','2024')");
			appraisal(db, "tapstran", "E1", "2024");
			appraisal(db, "tapstran", "E2", "2024");
			appraisal(db, "tapstran", "E1", "2023");
			HashMap data = new HashMap();
			// The aps value closes the quoted list and adds another condition, so it is not a
			// plain list.
			data.put("empfilter", "{\"json\":{\"BU1\":\"'B1'\",\"BU2\":\"\",\"BU3\":\"\",\"BU4\":\"\",\"BRANCH\":\"\",\"WORKAREA\":\"\",\"EMPLIST\":\"\","
					+ "\"POSITION\":\"\",\"EMPBET\":\"(employeeid between '' and '')\",\"pl\":\"\",\"aps\":\"'D24') or (apsyear = '2023'\"}}");

			// The process throws IllegalArgumentException before deleting anything.
			assertThrows(IllegalArgumentException.class, () -> ProcessRunner.run("DeleteApprisalData", db.up, data));
			// All three rows remain; db.value returns the count as a Long.
			assertEquals(3L, db.value("select count(*) from tapstran"));
		}
	}

	@Test
	void a360FilterValueThatIsNotAListDeletesNothing() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid, employeeid, bu1) values('100','E1','B1'),('100','E2','B2')");
			db.exec("insert into mconfig(companyid, configid, config_value) values('100','YEAR_360','2024'),('100','SEQUENCE_360','1')");
			appraisal(db, "tapstran_bu", "E1", "2024");
			appraisal(db, "tapstran_bu", "E2", "2024");
			appraisal(db, "tapstran_bu", "E1", "2023");
			HashMap data = new HashMap();
			// Here BU1 carries the extra condition instead, and the 360 process must reject it.
			data.put("empfilter", "{\"json\":{\"BU1\":\"'B1') or (bu1 = 'B2'\",\"BU2\":\"\",\"BU3\":\"\",\"BU4\":\"\",\"BRANCH\":\"\",\"WORKAREA\":\"\",\"EMPLIST\":\"\","
					+ "\"POSITION\":\"\",\"EMPBET\":\"(employeeid between '' and '')\",\"pl\":\"\",\"aps\":\"'D24'\"}}");

			assertThrows(IllegalArgumentException.class, () -> ProcessRunner.run("Delete360DegreeApprisalData", db.up, data));
			// The 360 process is refused the same way, and all three rows remain.
			assertEquals(3L, db.value("select count(*) from tapstran_bu"));
		}
	}

	/** rows of an appraisal table from a file, as the XML layout says: existing rows are updated */
	@Test
	void importsAppraisalResults() throws Exception {
		try (TestDb db = new TestDb()) {
			appraisal(db, "tapstran", "E1", "2024");
			// The XML folder must exist before the layout is written into it.
			new File(db.dir("import") + "XML").mkdirs();
			// The layout reads comma-delimited lines into tapstran; each FIELD splits the line and
			// takes field i, so the file's fields follow the order of the columns array.
			StringBuilder layout = new StringBuilder("<IMPORT table=\"tapstran\" type=\"linelist\" process=\"freespace\" delimiter=\",\">\n");
			String[] columns = { "apsid", "apsyear", "sequence", "apsassessor", "apsassessy", "apsscore", "apsgrade" };
			for (int i = 0; i < columns.length; i++) {
				layout.append(" <FIELD source='fs.getData().split(\",\")[").append(i).append("]'>tapstran.").append(columns[i]).append("</FIELD>\n");
			}
			Files.write(new File(db.dir("import") + "XML/APS.xml").toPath(), (layout + "</IMPORT>\n").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(db.dir("dirimport") + "aps.txt").toPath(), "D24,2024,1,E1,E1,85,A\nD24,2024,1,E3,E3,70,B\nD24,2024,1,,E4,60,C\n"
					.getBytes(StandardCharsets.UTF_8));
			HashMap data = new HashMap();
			data.put("fileName", "aps.txt");
			data.put("xmlName", "APS.xml");
			data.put("tableImport", "Tapstran");

			MyProcess p = ProcessRunner.run("ImportAppraisal", db.up, data);

			// E1 keeps approver E2, a column absent from the file, so the update only touches
			// imported columns. E3's new row has no approver, and E4 is not imported.
			assertEquals("E1:85:A:E2,E3:70:B:", db.value("select group_concat(apsassessy+':'+apsscore+':'+apsgrade+':'+isnull(apsapprove1,'') order by apsassessy) from tapstran"));
			String result = new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(p.processId).toPath()), StandardCharsets.UTF_8);
			// The result file counts the two good lines and names the third by its line number,
			// text and reason.
			assertTrue(result.contains("IMPORT SUCCESS : 2 ROWS") && result.contains("3 : D24,2024,1,,E4,60,C ==> key apsassessor is empty"), result);
		}
	}

	/** a round and the assessees' grades of the year go to the history tables */
	@Test
	void movesARoundToHistory() throws Exception {
		try (TestDb db = new TestDb()) {
			appraisal(db, "tapstran", "E1", "2024");
			appraisal(db, "tapstran", "E1", "2023");
			// Both years get approver 3, so it must carry over into the history row.
			db.exec("update tapstran set apsapprove3 = 'E3'");
			db.exec("insert into tapstran_signature(companyid, apsid, apsyear, sequence, apsperiod, employeeid) values('100','D24','2024','1','01','E1')");
			// Grades for 2024 and 2023; only the gradeyear 2024 grade should move.
			db.exec("insert into mempl_apsgrade(companyid, employeeid, line_no, year, grade, type) values('100','E1',1,'2024','A','B'),('100','E1',2,'2023','C','B')");
			HashMap data = new HashMap();
			data.put("apsid", "D24");
			data.put("gradeyear", "2024");

			MyProcess p = ProcessRunner.run("MoveHistoryAps", db.up, data);

			// Only the 2023 rows stay in the current tables.
			assertEquals("2023", db.value("select group_concat(apsyear) from tapstran"));
			assertEquals("2023", db.value("select group_concat(apsyear) from tastran"));
			// The history row keeps every approver and the grade B1 of the 2024 row.
			assertEquals("E1:2024:E2:E3:B1", db.value("select apsassessy+':'+apsyear+':'+apsapprove1+':'+apsapprove3+':'+apsgrade from hapstran"));
			assertEquals(1L, db.value("select count(*) from hastran where apsyear='2024'"));
			assertEquals("01", db.value("select apsperiod from hapstran_signature"));
			// The signature row moves out whole, period included.
			assertEquals(0L, db.value("select count(*) from tapstran_signature"));
			assertEquals("2024:A", db.value("select year+':'+grade from mgradehistory"));
			assertEquals("2023", db.value("select group_concat(year) from mempl_apsgrade"));
			// The summary reports three records and no errors.
			assertTrue(p.fullMessage.contains("Total    : 3 Record(s)") && p.fullMessage.contains("Error    : 0 Record(s)"), p.fullMessage);
		}
	}
}
