/*
 * Checks the My Note menu builder and list screen against a TestDb. The first test grants the test
 * user some menu codes and writes a menu XML file into the database's xml directory. It then reads
 * that file back through three MyNoteMenu renderings: sidebar HTML, a form radio list and a JSON
 * tree. Each rendering must leave out the entry that was not granted. The second test hands rows
 * to MynoteEntry through a parameter map and reads them back from its inquiry.
 */
package com.daltafen.library.entry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.util.MyNoteMenu;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;

/** The My Note menus (allowed entries only, in the user's language) and the My Note list screen. */
class MyNoteJobTest {

	/**
	 * Two top-level links and a form group nested two deep; WFMENU02 (Sent) gets no permission row
	 * below, so it is the entry every rendering must drop.
	 */
	private static final String MENU = "<MENUS>"
			+ "<MENU code='WFMENU01' group='WFMENU' link='../MYNOTE/INBOX.jsp' image='inbox.gif' width='20' height='20' tname='กล่องเข้า' ename='Inbox'/>"
			+ "<MENU code='WFMENU02' group='WFMENU' link='../MYNOTE/SENT.jsp' image='sent.gif' width='20' height='20' tname='ส่งแล้ว' ename='Sent'/>"
			+ "<MENU code='WFFORM' group='WFFORM' tname='แบบฟอร์มเอกสาร' ename='Work Flow Form'>"
			+ " <MENU code='WFFORM10' group='WFFORM_TA' tname='การลา' ename='Leave'>"
			+ "  <MENU code='WFFORM11' group='WFFORM_TA' link='../FORM/LEAVE.jsp' tname='ใบลา' ename='Leave form'/>"
			+ " </MENU></MENU></MENUS>";

	@Test
	void menusShowOnlyTheEntriesTheUserMayOpen() throws Exception {
		try (TestDb db = new TestDb()) {
			// Every level of the form chain (WFFORM, WFFORM10 and WFFORM11) is granted, together
			// with the inbox.
			for (String code : new String[] { "WFMENU01", "WFFORM", "WFFORM10", "WFFORM11" }) {
				db.exec("insert into mexe_permission(companyid,employeeid,menu_code) values('100','E0001',?)", code);
			}
			String dir = db.dir("xml");
			Files.createDirectories(Paths.get(dir));
			Files.write(Paths.get(dir, "MYNOTE.xml"), MENU.getBytes(StandardCharsets.UTF_8));

			String side = new MyNoteMenu().getMenu(dir, "MYNOTE.xml", db.up);
			assertTrue(side.contains("<A HREF=\"../MYNOTE/INBOX.jsp\"><IMG SRC=\"inbox.gif\""), side);
			assertFalse(side.contains("SENT.jsp"), side);
			String forms = new MyNoteMenu().getFormMenu(dir, "MYNOTE.xml", db.up);
			// The label carries the Thai tname, so the output follows the language of the test
			// profile.
			assertTrue(forms.contains("NAME=\"web_link\" VALUE=\"../FORM/LEAVE.jsp\" ID=\"form0\">&nbsp;<LABEL FOR=\"form0\">ใบลา</LABEL>"), forms);
			JSONArray tree = new MyNoteMenu().getJson(dir, "MYNOTE.xml", db.up);
			// The tree's first node is the WFFORM10 group, not WFFORM, so the JSON starts one
			// level below the top form group and nests its leaves under child.
			assertEquals("การลา", tree.getJSONObject(0).getString("name"));
			assertEquals("../FORM/LEAVE.jsp", tree.getJSONObject(0).getJSONArray("child").getJSONObject(0).getString("link"));
		}
	}

	@Test
	void listScreenShowsTheRowsGivenInTheParameters() throws Exception {
		try (TestDb db = new TestDb()) {
			// fieldList names the columns to show; each row sits under its index as a string key,
			// "0" then "1", in the order the rows come back.
			HashMap param = new HashMap();
			param.put("fieldList", "subject,sender");
			param.put("0", new HashMap(Map.of("subject", "Leave", "sender", "E0002")));
			param.put("1", new HashMap(Map.of("subject", "OT", "sender", "E0003")));
			MynoteEntry list = new MynoteEntry();
			list.setUProfile(db.up);
			list.dataManager("MYNOTE", param);
			// refresh loads the rows before next can walk them.
			list.inq.refresh();
			StringBuilder rows = new StringBuilder();
			while (list.inq.next()) {
				rows.append(list.inq.getString("subject")).append('/').append(list.inq.getString("sender")).append(';');
			}
			assertEquals("subject,sender", list.showList);
			assertEquals("Leave/E0002;OT/E0003;", rows.toString());
			assertEquals(2, list.inq.recCount());
		}
	}
}
