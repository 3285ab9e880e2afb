/*
 * Drives ExportSwipeCard against a TestDb. The test writes swipe rows, a screen definition in the
 * xml folder that names the table, fields and sort order, and an export layout under
 * export/REPORT/EXPORT/XML that gives the file type and delimiter. The condition map passes the
 * screen name, the profile and the filter. process then writes the rows to the exportglfile
 * folder, under the id it was given plus the layout's file type.
 */
package com.daltafen.library.cscexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.report.GenCondition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ExportSwipeCardTest {

	/** the day's swipes as the screen definition and export layout say, into exportglfile-dir/<id>.<type> */
	@Test
	void writesTheDaysSwipesIntoTheGlFolder() throws Exception {
		try (TestDb db = new TestDb()) {
			String swipe = "insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype) values('100',?,?,?,'0')";
			// E2 is inserted before E1, and one swipe falls on the 11th, so the expected file
			// shows both the ORDER by employeeid and the date filter at work.
			db.exec(swipe, "E2", "2024-01-10", 9.0);
			db.exec(swipe, "E1", "2024-01-10", 8.0);
			db.exec(swipe, "E1", "2024-01-11", 8.0);
			new File(db.dir("xml")).mkdirs();
			Files.write(new File(db.dir("xml") + "SWIPES").toPath(), ("<SCREEN><TABLE name=\"ttimetemp\" central=\"true\">"
					+ "<FIELD>employeeid</FIELD><FIELD>swipetime</FIELD><ORDER><FIELD>employeeid</FIELD></ORDER></TABLE></SCREEN>")
							.getBytes(StandardCharsets.UTF_8));
			new File(db.dir("export") + "REPORT/EXPORT/XML").mkdirs();
			Files.write(new File(db.dir("export") + "REPORT/EXPORT/XML/SWIPES").toPath(),
					"<EXPORT filetype=\"csv\" delimiter=\",\"><FIELD>employeeid</FIELD><FIELD>swipetime</FIELD></EXPORT>"
							.getBytes(StandardCharsets.UTF_8));
			HashMap con = new HashMap();
			con.put("SCREEN", "SWIPES");
			con.put("UPROFILE", db.up);
			con.put("FILTER", new GenCondition("ttimetemp.swipedate = '2024-01-10'").getCondition());
			ExportSwipeCard ex = new ExportSwipeCard();
			ex.setCondition(con);

			assertEquals(true, ex.process("S1"));
			// The swipetime 8.0 is expected as "8.00", and the file is S1.csv, built from the id
			// and the layout's filetype.
			assertEquals(Arrays.asList("E1,8.00", "E2,9.00"), Files.readAllLines(new File(db.dir("exportglfile") + "S1.csv").toPath()));
		}
	}
}
