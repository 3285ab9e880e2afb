/*
 * Tests WelfareImportData: it writes an XML layout mapping each comma-separated field to a column
 * of mempl_fhealth, then writes a CSV with a blank line and an empty field. The test runs the
 * process and checks the imported rows, the cleaned copy of the file and the process's result
 * file.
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

import org.junit.jupiter.api.Test;

/** An uploaded CSV is cleaned (blank lines, empty fields) and imported as its XML layout says. */
class WelfareImportDataTest {

	@Test
	void uploadedFileIsImportedIntoTheTable() throws Exception {
		try (TestDb db = new TestDb()) {
			File xml = new File(db.dir("import") + "XML/HEALTH.xml");
			xml.getParentFile().mkdirs();
			StringBuilder layout = new StringBuilder("<IMPORT type=\"linelist\" process=\"freespace\" delimiter=\",\">\n");
			String[] cols = { "employeeid", "years", "line_no", "familyid", "cost" };
			for (int i = 0; i < cols.length; i++) {
				// Each source expression splits the line on commas, takes field i and trims it;
				// the element text names table.column.
				layout.append(" <FIELD source='fs.getData().split(\",\")[").append(i).append("].trim()'>mempl_fhealth.")
						.append(cols[i]).append("</FIELD>\n");
			}
			Files.write(xml.toPath(), (layout + "</IMPORT>\n").getBytes(StandardCharsets.UTF_8));
			File csv = new File(db.dir("welfare_upload") + "IMPORTDATA/health.csv");
			csv.getParentFile().mkdirs();
			// The blank middle line and E2's empty familyid are the cases the cleaning must
			// handle.
			Files.write(csv.toPath(), "E1,2024,1,F01,1500\n\nE2,2024,1,,800\n".getBytes(StandardCharsets.UTF_8));
			HashMap data = new HashMap();
			data.put("fileName", "health.csv");
			data.put("xmlName", "HEALTH.xml");
			data.put("tableImport", "Mempl_fhealth");

			MyProcess p = ProcessRunner.run("WelfareImportData", db.up, data);

			assertEquals("1500", db.value("select cost from mempl_fhealth where employeeid='E1' and familyid='F01'"));
			assertEquals("800", db.value("select cost from mempl_fhealth where employeeid='E2' and years='2024'"));
			// The cleaned copy drops the blank line, so E2 is line index 1, and the empty field
			// becomes a single space.
			assertEquals("E2,2024,1, ,800", Files.readAllLines(new File(csv.getParentFile(), "new_health.csv").toPath()).get(1));
			// The result file is found by the process id returned from run.
			String result = new String(Files.readAllBytes(StaticProperties.serverManager.getResultFile(p.processId).toPath()),
					StandardCharsets.UTF_8);
			assertTrue(result.contains("IMPORT SUCCESS : 2 ROWS"), result);
		}
	}
}
