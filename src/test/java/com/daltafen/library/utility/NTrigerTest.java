/*
 * Runs NTriger's previous-and-next-shift pass over three days of employee "0" and checks how it
 * handles the middle day, whose transaction type is empty.
 */
package com.daltafen.library.utility;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltafen.library.TestDb;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The previous and next shift of the days in TTIME_CURRENT1. */
class NTrigerTest {

	@Test
	void aDayWithoutTransactionTypeIsNotPassedOverInSilence() throws Exception {
		try (TestDb db = new TestDb()) {
			// triggerPreviousAndNextShift reads the days of employee id 0
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,time0id,tr_type) values"
					+ "('100','0','2024-01-10','1','D1','T0'),('100','0','2024-01-11','1','D1',''),('100','0','2024-01-12','1','D1','T0')");
			HashMap<String, String> range = new HashMap<>();
			range.put("startDate", "2024-01-10");
			range.put("endDate", "2024-01-12");
			// The empty tr_type makes the run fail with a StringIndexOutOfBoundsException wrapped
			// in a RuntimeException, instead of the day being skipped.
			RuntimeException e = assertThrows(RuntimeException.class, () -> new NTriger().triggerPreviousAndNextShift(range, db.up));
			assertInstanceOf(StringIndexOutOfBoundsException.class, e.getCause());
		}
	}
}
