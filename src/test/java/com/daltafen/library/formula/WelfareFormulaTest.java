/*
 * Checks two welfare records that rest on the BeanShell condition stored in MWELFARE. A
 * Simmcomplain claim is evaluated by checkFormula against the employee and welfare data, and a
 * refusal sets its message from the WELMESSAGE code. A Simmwelfare record is refused on save while
 * its condition does not parse.
 */
package com.daltafen.library.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;
import com.daltafen.library.databean.Simmcomplain;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.InitialRecord;

/**
 * A welfare formula (MWELFARE.condition, BeanShell over emp and welfare) decides whether a claim
 * passes Simmcomplain.checkFormula; a refused claim carries the WELMESSAGE system code's text.
 */
class WelfareFormulaTest {

	@Test
	void welfareConditionDecidesTheClaim() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid,employeeid,status,startdate,emp_type) values(?,?,?,?,?)",
					TestDb.COMPANY, "E0001", "A", "2020-01-01", "1");
			// The condition passes only for emp_type 1 and a cost of at most 3000.
			db.exec("insert into mwelfare(companyid,welid,budid,condition) values(?,?,?,?)", TestDb.COMPANY, "W01", "B2024",
					"emp.getString(\"emp_type\").equals(\"1\") && welfare.getDouble(\"cost\") <= 3000");
			db.exec("insert into msystemcode(codetype,codeid,tdesc,edesc,seq) values(?,?,?,?,?)", "WELMESSAGE", "0",
					"ไม่ผ่านเงื่อนไขสวัสดิการ", "The claim does not meet the welfare condition", 1);

			Simmcomplain claim = (Simmcomplain) new InitialRecord(db.up).getDbRecord("Simmcomplain");
			claim.setColumn("*");
			claim.set("companyid", TestDb.COMPANY);
			claim.set("complainid", "C0001");
			claim.set("caseid", "1");
			claim.set("employeeid", "E0001");
			claim.set("welid", "W01");
			claim.set("budid", "B2024");
			claim.set("cost", 2500.0);
			// 2500 is within 3000, so the claim passes.
			assertTrue(claim.checkFormula());

			claim.set("cost", 3500.0);
			// 3500 is over 3000; the same record is checked again with only the cost changed.
			assertFalse(claim.checkFormula());
			// The message is the Thai tdesc of WELMESSAGE code 0, not the edesc.
			assertEquals("ไม่ผ่านเงื่อนไขสวัสดิการ", claim.getMessage());
		}
	}

	/** Simmwelfare checks its condition when saved: once a refused condition is corrected, it saves */
	@Test
	void correctedWelfareConditionSaves() throws Exception {
		try (TestDb db = new TestDb()) {
			DbRecord welfare = new InitialRecord(db.up).getDbRecord("Simmwelfare");
			welfare.setColumn("*");
			welfare.set("companyid", TestDb.COMPANY);
			welfare.set("welid", "W01");
			welfare.set("condition", "result = ;");
			// "result = ;" has no expression, so save refuses it and returns -1; the corrected
			// condition saves one row.
			assertEquals(-1, welfare.save());
			welfare.set("condition", "result = 1;");
			assertEquals(1, welfare.save());
		}
	}
}
