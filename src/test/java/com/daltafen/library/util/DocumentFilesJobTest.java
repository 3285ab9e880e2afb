/*
 * Checks that opening a draft's attachment panel moves the draft's files into a temporary folder
 * named by attach_time and links each one for download. It also checks that Downloadfile lists
 * sizes in kilobytes and deletes only a plain file name, and that SendMailService delivers a mail
 * when run as a thread. The mail test uses a local SMTP test server.
 */
package com.daltafen.library.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.util.download.Downloadfile;
import com.daltafen.library.util.mail.SendMailService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

/** A draft's attachments moved to the editing folder and listed with links, file removal, and the document mail. */
class DocumentFilesJobTest {

	@Test
	void draftAttachmentsAreMovedToTheEditingFolderListedAndCanBeRemoved() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into workflow_data_draft(companyid,wf_id,wf_ver,draft_no,screen_value) values('100','8001','1','DR1','__wf__employeeid,E0001')");
			db.exec("insert into attached_file_draft1(companyid,wf_id,wf_ver,draft_no,file_name) values('100','8001','1','DR1','a.pdf')");
			File draft = new File(db.dir("dirnoteattachtfile") + "draft/100/8001/1/DR1");
			draft.mkdirs();
			// 1536 zero bytes is 1.5 KB, which the listing below shows as "1.50".
			Files.write(new File(draft, "a.pdf").toPath(), new byte[1536]);

			ManageDocument page = new ManageDocument();
			page.setUProfile(db.up);
			// The request comes from WorkflowDocumentJobTest.request and answers only
			// getParameter. attach_time 12345 names the temporary subfolder that the files are
			// moved into.
			page.setChannel(WorkflowDocumentJobTest.request(Map.of("isDraft", "true", "wf_id", "8001", "wf_ver", "1",
					"draft_no", "DR1", "attach_time", "12345")), null);
			page.setScreen(new UIManager(db.up, new InitialRecord(db.up).getDbRecord("workflow_data")));
			// The draft's screen_value is written back into the page as a hidden field.
			assertTrue(page.getStepDocument("8001", "1").contains("__screen_value\" VALUE=\"__wf__employeeid,E0001\""));
			// Building the attachment panel is the step that moves the files, so the folder checks
			// must come after it.
			String panel = page.getAttachFileDocument();

			File temp = new File(db.dir("dirnoteattachtemp") + "12345");
			assertTrue(new File(temp, "a.pdf").isFile() && !draft.exists());
			assertTrue(panel.contains("uploadfield=attached_file_temp.file_name&subfolder=12345&filename=a.pdf\">a.pdf</A>"), panel);
			Downloadfile files = new Downloadfile(temp.getPath());
			// 1536 / 1024 = 1.5, written with two decimals.
			assertEquals(List.of("1.50"), files.listFile().get("file_size"));
			// A name with path parts that leave the folder and come back into it leaves the file
			// in place; only the plain name below deletes it.
			files.delFile("../12345/a.pdf/..");
			assertTrue(new File(temp, "a.pdf").exists());
			files.delFile("a.pdf");
			assertFalse(new File(temp, "a.pdf").exists());
		}
	}

	@Test
	void documentMailIsSentOnItsOwnThread() throws Exception {
		// The SMTP server starts before the database and is stopped in finally, so it stops even
		// when an assertion fails.
		GreenMail smtp = TestDb.startSmtp();
		try (TestDb db = new TestDb()) {
			SendMailService mail = new SendMailService();
			mail.setFrom("ta@localhost");
			mail.setTo("boss@localhost");
			mail.setSubject("Document DOC1");
			mail.setMessage("Please approve DOC1");
			mail.start();
			// The service runs as a thread, and join waits for the send to finish before the inbox
			// is read.
			mail.join();
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("boss@localhost", got[0].getAllRecipients()[0].toString());
			assertEquals("Document DOC1", got[0].getSubject());
			assertTrue(GreenMailUtil.getBody(got[0]).contains("Please approve DOC1"));
		} finally {
			smtp.stop();
		}
	}
}
