/*
 * Checks that the Masform record and its masform1 assessment lines change together or not at all.
 * Both a save that cannot write the new assessment list and a delete that the database refuses
 * return -2. In both cases the form's description and its Q1 and Q2 lines must stay exactly as
 * inserted.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

import org.junit.jupiter.api.Test;

class AssessmentFormJobTest {

	/** a form saved with an assessment list it cannot write in full keeps the assessments it had */
	@Test
	void failedSaveKeepsTheFormsAssessments() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into masform(companyid, asfid, asfdesc) values('100','F1','Form one')");
			db.exec("insert into masform1(companyid, asfid, asgid, asid) values('100','F1','G1','Q1'),('100','F1','G1','Q2')");

			DbRecord r = new InitialRecord(db.up).getDbRecord("Masform");
			r.set("companyid", "100");
			r.set("asfid", "F1");
			assertEquals(1, r.search());
			r.set("asfdesc", "Form one, second issue");
			// The list joins groups with "," and puts an assessment after "#"; the test expects
			// this list to fail to save.
			r.set("assesslist", "G1#Q3,G2");

			// A result of -2 means the save failed. Both the line table and the header description
			// are checked, so a partly applied save would show up here.
			assertEquals(-2, r.save());
			assertEquals("Q1,Q2", db.value("select group_concat(asid order by asid) from masform1 where asfid = 'F1'"));
			assertEquals("Form one", db.value("select asfdesc from masform where asfid = 'F1'"));
		}
	}

	/** a form that another table still uses cannot be deleted: the delete fails and keeps its assessments */
	@Test
	void failedDeleteKeepsTheFormsAssessments() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into masform(companyid, asfid, asfdesc) values('100','F1','Form one')");
			db.exec("insert into masform1(companyid, asfid, asgid, asid) values('100','F1','G1','Q1'),('100','F1','G1','Q2')");
			// This table's foreign key refers to the form, so deleting the masform row fails while
			// form_use still holds F1.
			db.exec("create table form_use(companyid varchar, asfid varchar, foreign key (companyid, asfid) references masform(companyid, asfid))");
			db.exec("insert into form_use values('100','F1')");

			DbRecord r = new InitialRecord(db.up).getDbRecord("Masform");
			r.set("companyid", "100");
			r.set("asfid", "F1");

			assertEquals(-2, r.delete());
			// The lines must still be there even though the header delete is what failed.
			assertEquals("Q1,Q2", db.value("select group_concat(asid order by asid) from masform1 where asfid = 'F1'"));
		}
	}
}
