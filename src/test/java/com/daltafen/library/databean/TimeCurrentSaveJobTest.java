/*
 * Saves one day's time record with its line table attached as a child, then checks that the day
 * and its line both take the cost centre and currency from the employee. ShiftFixture builds shift
 * D1 and employee E1, and the currency is set separately so the two columns hold different values.
 */
package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbRecord;
import com.daltafen.library.session.DbTable;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.session.InitialTable;

import org.junit.jupiter.api.Test;

/** The day's time screen (Ttime_current with its lines) saved through the ORM. */
class TimeCurrentSaveJobTest {

	/** the day and its line take the employee's cost centre and currency, each from its own column */
	@Test
	void aSavedDayTakesTheEmployeesCurrency() throws Exception {
		try (TestDb db = new TestDb()) {
			ShiftFixture.shift(db, "D1", 8, 17);
			ShiftFixture.employee(db, "E1", "D1");
			db.exec("update memployee set currency='THB' where employeeid='E1'");
			db.exec("insert into ttime_current(companyid,employeeid,dateid) values('100','E1','2024-01-10')");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,time0id,eventgrp,hour_d)"
					+ " values('100','E1','2024-01-10','1','D1','T',8)");
			DbRecord screen = new InitialRecord(db.up).getDbRecord("Ttime_current");
			DbTable lines = new InitialTable(db.up).getDbTable("Ttime_current1");
			// The lines are attached before search so the line row is loaded with the day and
			// saved with it; the second assertion depends on that.
			screen.putChild(lines);
			screen.set("employeeid", "E1");
			screen.set("dateid", "2024-01-10");
			assertEquals(1, screen.search());
			assertEquals(2, screen.save());
			assertEquals("CC1 THB", db.value("select costcenter || ' ' || currency from ttime_current"));
			assertEquals("CC1 THB", db.value("select costcenter || ' ' || currency from ttime_current1"));
		}
	}
}
