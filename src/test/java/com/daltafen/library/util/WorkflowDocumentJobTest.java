/*
 * Drives ManageDocument the way the workflow page does, against a test database. The first test
 * opens step 2 of a document as its approver and checks the hidden inputs, the read mark, the next
 * step's recipients, the unread count, the comments, the CC look-up and the remark. The other two
 * tests set parameters directly and check how next-step recipients come from step_definition and
 * CC recipients from the user company's cc_definition. Both go through recipient_definition.
 */
package com.daltafen.library.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.entry.UIManager;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

/** The workflow document page (approve step), the unread count and the look-ups, as a page calls ManageDocument. */
class WorkflowDocumentJobTest {

	/** A request that answers getParameter from the map (the page's query string). */
	static HttpServletRequest request(Map<String, String> params) {
		// The dynamic proxy returns null for every method except getParameter. A call to a method
		// with a primitive return type would therefore fail on unboxing.
		return (HttpServletRequest) Proxy.newProxyInstance(WorkflowDocumentJobTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
	}

	/**
	 * The English name columns get an "E" prefix, so names found in the page come from fname and
	 * lname.
	 */
	private static void employee(TestDb db, String id, String fname, String lname) {
		db.exec("insert into memployee(companyid,employeeid,fname,lname,efname,elname,status) values('100',?,?,?,?,?,'A')",
				id, fname, lname, "E" + fname, "E" + lname);
	}

	@Test
	void approverOpensTheDocumentSeesTheNextApproverAndItIsMarkedRead() throws Exception {
		try (TestDb db = new TestDb()) {
			employee(db, "E0001", "Somchai", "Jaidee");
			employee(db, "E0002", "Suda", "Rakdee");
			employee(db, "E0003", "Somsri", "Dee");
			// The run number 7 is the wf_seq_no used in the page parameters below.
			db.exec("insert into workflow_data(wf_id,wf_ver,doc_no,runno,companyid,initiator,position_code,wf_status,start_time,screen_value)"
					+ " values('8001',1,'DOC1',7,'100','E0002','P1','1',1000,'__wf__employeeid,E0002#__wf__reason,sick')");
			String actor = "insert into actor_incident(companyid,wf_id,wf_ver,wf_seq_no,step_id,step_seq_no,actor_id,read_check,comments)"
					+ " values('100','8001','1','7',?,'1',?,?,?)";
			// Step 1 is already read and holds the comment the page lists; step 2 belongs to E0001
			// and is unread until the page opens it.
			db.exec(actor, "1", "E0002", "1", "please approve");
			db.exec(actor, "2", "E0001", "0", "");
			String incident = "insert into vw_incident(wf_id,actor_id,ai_status,step_seq_no,del_check,read_check) values('8001',?,?,?,'0',?)";
			// Each later row differs from this one in one column (status 13, already read, step
			// 1). getNewDocument counts 2 of the 4 rows, so those columns decide what is counted.
			db.exec(incident, "E0001", "1", 2, "0");
			db.exec(incident, "E0001", "13", 2, "0");
			db.exec(incident, "E0001", "1", 2, "1");
			db.exec(incident, "E0001", "1", 1, "0");
			// Step 3 follows the opened step 2, and its recipient definition HR resolves to E0003
			// through the row below.
			db.exec("insert into step_definition(companyid,wf_id,wf_ver,step_id,recipient_def) values('100','8001',1,3,'HR')");
			db.exec("insert into recipient_definition(companyid,def_name,actor_list) values('100','HR','E0003')");
			db.exec("insert into workflow_remark(companyid,wf_id,tremark,eremark) values('100','8001','ตรวจสอบวันลา','Check the leave')");

			// The record is searched on its key fields first, so the screen built from it carries
			// DOC1's stored values.
			DbRecord doc = new InitialRecord(db.up).getDbRecord("workflow_data");
			doc.set("wf_id", "8001");
			doc.set("wf_ver", "1");
			doc.set("doc_no", "DOC1");
			doc.search();
			Map<String, String> q = new HashMap<>(Map.of("wf_id", "8001", "wf_ver", "1", "wf_seq_no", "7", "step_id", "2",
					"step_seq_no", "1", "__singlereadonly", "true", "__readonly", "false"));
			ManageDocument page = new ManageDocument();
			page.setUProfile(db.up);
			page.setChannel(request(q), null);
			page.setScreen(new UIManager(db.up, doc));

			// getStepDocument also sets the isStep2 flag that the next line reads.
			String step = page.getStepDocument("8001", "1");
			assertTrue(page.isStep2);
			for (String input : new String[] { "__wfapprove\" VALUE=\"true\"", "__doc_no\" VALUE=\"DOC1\"", "__initiator\" VALUE=\"E0002\"",
					"__screen_value\" VALUE=\"__wf__employeeid,E0002#__wf__reason,sick\"", "__start_time\" VALUE=\"1000\"" }) {
				assertTrue(step.contains(input), input + " in " + step);
			}
			// Opening the step as E0001 sets E0001's read_check from 0 to 1.
			assertEquals("1", db.value("select read_check from actor_incident where actor_id='E0001'"));
			String sendTo = page.getSendToDocument();
			assertTrue(sendTo.contains("NAME=\"sendto\" SIZE=\"40\" VALUE=\"Somsri Dee\"") && sendTo.contains("wf_next_actor\" VALUE=\"E0003\""), sendTo);
			// With a next step defined, the command radio button defaults to send.
			assertTrue(page.getWorkflowCommandDocument().contains("NAME=\"wf_command\" VALUE=\"send\" CHECKED"));

			assertEquals(2, page.getNewDocument("E0001"));
			assertEquals("E0002", page.getInitiator());
			HashMap comments = page.getWorkflowComment();
			assertEquals(List.of("Suda Rakdee"), comments.get("name"));
			assertEquals(List.of("please approve"), comments.get("comment"));
			// The match is by the displayed name and returns id:name.
			assertEquals("E0003:Somsri Dee", page.checkCCActor("Somsri Dee"));
			assertTrue(page.getWF_Remark("8001", "100").contains("<span name=\"__remarks\">ตรวจสอบวันลา</span>"));
		}
	}

	/** a next step that shows the recipients by name (show_mode 3) gives the header all their names and ids */
	@Test
	void headerOfAStepShownByNameSendsToEveryRecipient() throws Exception {
		try (TestDb db = new TestDb()) {
			employee(db, "E0002", "Suda", "Rakdee");
			employee(db, "E0003", "Somsri", "Dee");
			db.exec("insert into step_definition(companyid,wf_id,wf_ver,step_id,recipient_def,show_mode) values('100','8001',1,3,'HR','3')");
			db.exec("insert into recipient_definition(companyid,def_name,actor_list) values('100','HR','E0003,E0002')");
			ManageDocument page = new ManageDocument();
			page.setUProfile(db.up);
			page.setParam(new HashMap<>(Map.of("wf_id", "8001", "wf_ver", "1", "wf_seq_no", "7", "step_id", "2", "step_seq_no", "1")));
			// getSendTo returns three forms in actor_list order: the names joined by commas, the
			// ids quoted for an SQL IN list, and the bare ids.
			assertEquals(List.of("Somsri Dee,Suda Rakdee", "'E0003,E0002'", "E0003,E0002"), Arrays.asList(page.getSendTo()));
			// The document output needs a channel, so an empty request is set.
			page.setChannel(request(Map.of()), null);
			String field = page.getSendToDocument();
			assertTrue(field.contains("VALUE=\"Somsri Dee,Suda Rakdee\"") && field.contains("wf_next_actor\" VALUE=\"E0003,E0002\""), field);
		}
	}

	/** a user of another company gets the CC recipients of the step's CC definition of that company */
	@Test
	void ccOfAStepComesFromTheUsersCompanyDefinition() throws Exception {
		try (TestDb db = new TestDb()) {
			// The profile's company changes to 200 before the page reads it, and cc_definition
			// rows exist only for company 200.
			db.up.set("companyid", "200");
			db.exec("insert into memployee(companyid,employeeid,fname,lname,efname,elname,status) values('200','E0003','Somsri','Dee','ESomsri','EDee','A')");
			db.exec("insert into cc_definition(companyid,wf_id,wf_ver,step_id,cc_name) values('200','8001','1','2','HRCC')");
			db.exec("insert into recipient_definition(companyid,def_name,actor_list) values('200','HRCC','E0003')");
			ManageDocument page = new ManageDocument();
			page.setUProfile(db.up);
			page.setParam(new HashMap<>(Map.of("wf_id", "8001", "wf_ver", "1", "wf_seq_no", "7", "step_id", "2", "step_seq_no", "1")));
			assertEquals(List.of("Somsri Dee", "'E0003'", "E0003"), Arrays.asList(page.getCC()));
		}
	}
}
