/*
 * Builds a boss tree, asks two DWR classes for subordinates, then asks DWRFile to delete files
 * named relative to the import-dir folder.
 */
package com.daltafen.library.dwr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** A boss's subordinates at every level, and a file removed from a configured folder (not outside it). */
class SubordinateAndFileDwrTest {

	@Test
	void subordinatesOfEveryLevelAndAFileOfTheImportFolder() throws Exception {
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			// E1 leads E2 and E4, E2 leads E3, and E5 has nobody.
			for (String[] e : new String[][] { { "E1", "" }, { "E2", "E1" }, { "E3", "E2" }, { "E4", "E1" }, { "E5", "" } }) {
				db.exec("insert into memployee(companyid,employeeid,bossid,status) values('100',?,?,'A')", e[0], e[1]);
			}
			web.signIn("E1");
			// Direct reports come first, then E3 one level down.
			assertEquals("E2,E4,E3", LeaveRequestDwrTest.text(web.call("DWR_base", "getDWRSubordinate", "E1")));
			assertEquals("", LeaveRequestDwrTest.text(web.call("Tabsent_nstda_dwr", "getDWRSubordinate", "E5")));

			// import-dir resolves to db.dir("import"), where this file is written.
			File file = new File(db.dir("import"), "swipes.txt");
			Files.write(file.toPath(), "x".getBytes());
			// A name that climbs out of the folder with .. is refused, and the file outside stays.
			assertEquals("false", LeaveRequestDwrTest.text(web.callArray("DWRFile", "deleteFile", "import-dir", "../environment.xml")));
			assertTrue(new File(db.dir, "environment.xml").exists());
			// A plain name inside import-dir is removed.
			assertEquals("true", LeaveRequestDwrTest.text(web.callArray("DWRFile", "deleteFile", "import-dir", "swipes.txt")));
			assertFalse(file.exists());
		}
	}
}
