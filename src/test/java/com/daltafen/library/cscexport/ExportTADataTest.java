/*
 * Runs ExportTAData the way a scheduled export would. It takes a screen definition, an export
 * layout, an empty FIXFILTER and a FILTER built by GenCondition, and writes the selected rows to
 * export/TA/REPORT under the name passed to process. The first test checks the rows, their order
 * and the columns the layout keeps. The second test leaves the layout out and expects process to
 * throw and to write no file.
 */
package com.daltafen.library.cscexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltafen.library.TestDb;
import com.daltafen.library.report.GenCondition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ExportTADataTest {

	/** the nightly export as ControlSchedule starts it: screen definition, layout and '*' filter */
	@Test
	void writesTheFilteredRowsAsTheLayoutSays() throws Exception {
		try (TestDb db = new TestDb()) {
			// Each swipe has its own machine number, so the layout's machinno column can be
			// checked line by line.
			String swipe = "insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype, machinno) values('100',?,?,?,?,?)";
			db.exec(swipe, "E1", "2024-01-10", 8.0, "0", "M1");
			db.exec(swipe, "E2", "2024-01-10", 9.0, "0", "M2");
			db.exec(swipe, "E1", "2024-01-11", 8.0, "0", "M1");
			new File(db.dir("xml")).mkdirs();
			Files.write(new File(db.dir("xml") + "EXPORTSWIPECARD").toPath(), ("<SCREEN><TABLE name=\"ttimetemp\" central=\"true\">"
					+ "<FIELD>employeeid</FIELD><FIELD>swipedate</FIELD><FIELD>machinno</FIELD>"
					+ "<ORDER><FIELD>employeeid</FIELD></ORDER></TABLE></SCREEN>").getBytes(StandardCharsets.UTF_8));
			new File(db.dir("export") + "REPORT/EXPORT/XML").mkdirs();
			Files.write(new File(db.dir("export") + "REPORT/EXPORT/XML/EXPORTSWIPECARD").toPath(),
					("<EXPORT filetype=\"txt\" delimiter=\"|\"><FIELD>employeeid</FIELD><FIELD>machinno</FIELD></EXPORT>")
							.getBytes(StandardCharsets.UTF_8));
			HashMap con = new HashMap();
			con.put("SCREEN", "EXPORTSWIPECARD");
			con.put("UPROFILE", db.up);
			con.put("FIXFILTER", "");
			// GenCondition is given two clauses joined by "*AND *". No row here has machine M9, so
			// only the date clause drops E1's row of the 11th.
			con.put("FILTER", new GenCondition("ttimetemp.machinno <> 'M9'*AND *ttimetemp.swipedate = '2024-01-10'").getCondition());
			ExportTAData ex = new ExportTAData();
			ex.setCondition(con);

			assertEquals(true, ex.process("2024-01-10"));
			// The screen selects swipedate too, but only the layout's two fields appear, joined by
			// "|". The txt type and the date passed to process make up the file name.
			assertEquals(Arrays.asList("E1|M1", "E2|M2"),
					Files.readAllLines(new File(db.dir("export") + "/TA/REPORT/2024-01-10.txt").toPath()));
		}
	}

	/** without its export layout the export fails and writes no file of empty lines */
	@Test
	void aMissingLayoutWritesNoFile() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype) values('100','E1','2024-01-10',8.0,'0')");
			new File(db.dir("xml")).mkdirs();
			// Only the screen definition is written; the REPORT/EXPORT/XML layout folder and file
			// are never created.
			Files.write(new File(db.dir("xml") + "EXPORTSWIPECARD").toPath(), ("<SCREEN><TABLE name=\"ttimetemp\" central=\"true\">"
					+ "<FIELD>employeeid</FIELD></TABLE></SCREEN>").getBytes(StandardCharsets.UTF_8));
			HashMap con = new HashMap();
			con.put("SCREEN", "EXPORTSWIPECARD");
			con.put("UPROFILE", db.up);
			con.put("FIXFILTER", "");
			con.put("FILTER", new GenCondition("ttimetemp.swipedate = '2024-01-10'").getCondition());
			ExportTAData ex = new ExportTAData();
			ex.setCondition(con);

			// With no layout, process throws a RuntimeException and does not return false.
			assertThrows(RuntimeException.class, () -> ex.process("2024-01-10"));
			// The path is the one the first test writes to, so this shows that no partial file was
			// left behind.
			assertFalse(new File(db.dir("export") + "/TA/REPORT/2024-01-10.txt").exists());
		}
	}
}
