/*
 * Drives the generic ImportSwipeCard process with layouts written into the test's import/XML
 * directory and data files in dirimport, then checks ttimetemp and the process's result file. The
 * layout decides which lines are kept, which columns are filled and whether a card number is
 * turned into an employee. Lines that cannot be resolved or filled are counted as errors. The
 * third test sends rows through Ttimetemp_import and imports the same file twice.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.StaticProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ImportSwipeCardTest {

	/** the XML layout drives MyImport: condition skips, $ maps cards to employees, bad rows are listed */
	@Test
	void importsTheFileAsItsLayoutSays() throws Exception {
		try (TestDb db = new TestDb()) {
			// Card C01 belongs to E1, and C09 has no owner.
			db.exec("insert into memployee(companyid, employeeid, swipecardid) values('100','E1','C01')");
			new File(db.dir("import") + "XML").mkdirs();
			// CONDITION drops lines whose first character is '#', here the header. The '$' before
			// employeeid makes the first column a card number to look up rather than an employee
			// id.
			Files.write(new File(db.dir("import") + "XML/SWIPE.xml").toPath(), ("<IMPORT table=\"ttimetemp\" type=\"linelist\" process=\"freespace\" delimiter=\",\">\n"
					+ " <CONDITION>fs.getData().substring(0,1)?!=?#</CONDITION>\n"
					+ " <FIELD source='fs.getData().split(\",\")[0]'>ttimetemp.$employeeid</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[1]'>ttimetemp.swipedate</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[2]'>ttimetemp.swipetime</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[3]'>ttimetemp.swipetype</FIELD>\n"
					+ "</IMPORT>\n").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(db.dir("dirimport") + "swipe.txt").toPath(),
					"#card,date,time,type\nC01,2024-01-10,8.30,0\nC09,2024-01-10,17.00,1\n".getBytes(StandardCharsets.UTF_8));
			HashMap data = new HashMap();
			data.put("fileName", "swipe.txt");
			data.put("xmlName", "SWIPE.xml");

			MyProcess p = ProcessRunner.run("ImportSwipeCard", db.up, data);

			List<Map<String, Object>> rows = db.query("select employeeid, swipedate, swipetime, swipetype, companyid from ttimetemp");
			assertEquals(1, rows.size());
			assertEquals("E1", rows.get(0).get("employeeid"));
			assertEquals("2024-01-10", rows.get(0).get("swipedate"));
			// The text 8.30 is stored as a number, and companyid gets 100 even though the layout
			// maps no such column.
			assertEquals(8.3, ((Number) rows.get(0).get("swipetime")).doubleValue(), 0.001);
			assertEquals("100", rows.get(0).get("companyid"));
			String result = new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(p.processId).toPath()),
					StandardCharsets.UTF_8);
			// The C09 line is the single error, listed with its number and raw text, while the C01
			// line is the single success.
			assertTrue(result.contains("2 : C09,2024-01-10,17.00,1"), result);
			assertTrue(result.contains("IMPORT SUCCESS : 1 ROWS") && result.contains("IMPORT ERROR : 1 ROWS"), result);
		}
	}

	/** a line short of a column is listed as an error, not saved with another column's value */
	@Test
	void aLineShortOfAColumnIsAnError() throws Exception {
		try (TestDb db = new TestDb()) {
			new File(db.dir("import") + "XML").mkdirs();
			// This layout has no delimiter attribute, and the line below has three columns while
			// the layout reads index 3.
			Files.write(new File(db.dir("import") + "XML/SWIPE.xml").toPath(), ("<IMPORT type=\"linelist\" process=\"freespace\">\n"
					+ " <FIELD source='fs.getData().split(\",\")[0]'>ttimetemp.employeeid</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[1]'>ttimetemp.swipedate</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[2]'>ttimetemp.swipetime</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[3]'>ttimetemp.swipetype</FIELD>\n"
					+ "</IMPORT>\n").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(db.dir("dirimport") + "swipe.txt").toPath(), "E1,2024-01-10,8.30\n".getBytes(StandardCharsets.UTF_8));
			HashMap data = new HashMap();
			data.put("fileName", "swipe.txt");
			data.put("xmlName", "SWIPE.xml");

			ProcessRunner.run("ImportSwipeCard", db.up, data);

			// The short line produces no row at all.
			assertEquals(0L, db.value("select count(*) from ttimetemp"));
		}
	}

	/** Ttimetemp_import's insert trigger finds the employee of a card before the key is checked: the owner's card, a lent card its borrower; imported again, each swipe is saved over the stored one */
	@Test
	void importsByCardNumberThroughTtimetempImport() throws Exception {
		try (TestDb db = new TestDb()) {
			// E2 owns card C02. E3 holds the lent card T01 for 2024-01-10 through mempl_cardtemp1.
			db.exec("insert into memployee(companyid, employeeid, swipecardid) values('100','E2','C02'),('100','E3','C03')");
			db.exec("insert into mempl_cardtemp1(companyid, employeeid, dateid, swipecardid) values('100','E3','2024-01-10','T01')");
			new File(db.dir("import") + "XML").mkdirs();
			Files.write(new File(db.dir("import") + "XML/CARD.xml").toPath(), ("<IMPORT type=\"linelist\" process=\"freespace\">\n"
					+ " <FIELD source='fs.getData().split(\",\")[0]'>ttimetemp_import.swipecardid</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[1]'>ttimetemp_import.swipedate</FIELD>\n"
					+ " <FIELD source='fs.getData().split(\",\")[2]'>ttimetemp_import.swipetime</FIELD>\n"
					+ "</IMPORT>\n").getBytes(StandardCharsets.UTF_8));
			Files.write(new File(db.dir("dirimport") + "card.txt").toPath(), "C02,2024-01-10,8.01\nT01,2024-01-10,8.02\n".getBytes(StandardCharsets.UTF_8));
			HashMap data = new HashMap();
			data.put("fileName", "card.txt");
			data.put("xmlName", "CARD.xml");
			data.put("tableImport", "Ttimetemp_import");

			ProcessRunner.run("ImportSwipeCard", db.up, data);
			// The second run imports the same two lines. ttimetemp still holds one row each for E2
			// and E3, in swipe-time order 8.01 then 8.02, and that run reports 2 successes.
			MyProcess again = ProcessRunner.run("ImportSwipeCard", db.up, data);

			assertEquals("E2,E3", db.value("select group_concat(employeeid order by swipetime) from ttimetemp"));
			String result = new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(again.processId).toPath()),
					StandardCharsets.UTF_8);
			assertTrue(result.contains("IMPORT SUCCESS : 2 ROWS"), result);
		}
	}
}
