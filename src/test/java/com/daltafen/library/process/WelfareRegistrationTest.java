/*
 * Tests welfare registration in two steps. WelCompareisonEmp checks each employee of the selected
 * bu1 against welfares whose budget is active and stages passing employee and welfare pairs in
 * tprocess_temp. The two transfer processes then write the staged pairs into twelfare_reg and
 * empty the staging table, so the comparison must run first.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.utilities.CscCalendar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Employees are compared with the active welfares (formula per employee), the passing pairs
 * staged in tprocess_temp and then registered in twelfare_reg by either transfer process.
 */
class WelfareRegistrationTest {

	@Test
	void eligibleWelfaresAreStagedThenRegistered() throws Exception {
		try (TestDb db = new TestDb()) {
			// E3 has status X and E4 is in B2; neither shows up in staging. E2 fails W1's emp_type
			// condition.
			db.exec("insert into memployee(companyid,employeeid,status,bu1,emp_type) values"
					+ "('100','E1','A','B1','1'),('100','E2','A','B1','2'),('100','E3','X','B1','1'),('100','E4','A','B2','1')");
			// B00 ended in 2000, so W3 is never staged.
			db.exec("insert into mbudget(companyid,budid,status,startdate,enddate) values"
					+ "('100','B24','1','2000-01-01','2099-12-31'),('100','B00','1','2000-01-01','2000-12-31')");
			String welfare = "insert into mwelfare(companyid,welid,budid,condition,welcost,quantity) values('100',?,?,?,'5000','5000')";
			db.exec(welfare, "W1", "B24", "emp.getString(\"emp_type\").equals(\"1\")");
			db.exec(welfare, "W2", "B24", "true");
			db.exec(welfare, "W3", "B00", "true"); // budget no longer active
			// E1's existing W2 registration shows up in staging with isselected 1.
			db.exec("insert into twelfare_reg(companyid,employeeid,welid,budid) values('100','E1','W2','B24')");
			HashMap data = new HashMap();
			data.put("bu1Select", "B1");
			ProcessRunner.run("WelCompareisonEmp", db.up, data);

			List<Map<String, Object>> staged = db.query("select employeeid, fieldvalue, fieldvalue2, isselected from tprocess_temp"
					+ " where tablenames='MWELFARE' and fieldnames='WELID' order by employeeid, fieldvalue");
			assertEquals("[E1 W1 B24 0, E1 W2 B24 1, E2 W2 B24 0]", staged.stream()
					.map(r -> r.get("employeeid") + " " + r.get("fieldvalue") + " " + r.get("fieldvalue2") + " " + r.get("isselected"))
					.collect(java.util.stream.Collectors.toList()).toString());

			data = new HashMap();
			data.put("employeeSelect", "E1");
			data.put("budget", "5000");
			data.put("request", "1200");
			ProcessRunner.run("TransferCompareisonEmp", db.up, data);
			// The map is reused, so the second process also gets budget 5000 and request 1200,
			// plus budid.
			data.put("employeeSelect", "E2");
			data.put("budid", "B24");
			ProcessRunner.run("TranferCompareisonEmp", db.up, data);

			String today = new CscCalendar().getYYYYMMDD();
			// Three registrations are dated today with request 1200, as many as the three staged
			// pairs.
			assertEquals(3L, db.value("select count(*) from twelfare_reg where transferdate=? and budid='B24' and request='1200'", today));
			assertEquals(1L, db.value("select count(*) from twelfare_reg where employeeid='E2' and welid='W2' and transferdate=?", today));
			// Both transfers together leave nothing staged.
			assertEquals(0L, db.value("select count(*) from tprocess_temp"));
		}
	}
}
