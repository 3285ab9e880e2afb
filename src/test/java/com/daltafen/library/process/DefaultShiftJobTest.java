/*
 * Tests two jobs that run in sequence over the 12th and 13th. GenDefaultWorkingShift writes the
 * planned shift into ttime_current1 as working results. GenDefaultSwipeTime then writes default
 * swipes from those results into ttimetemp.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The planned time as working results, then default swipes from them. */
class DefaultShiftJobTest {

	@Test
	void plannedDaysBecomeResultsAndTheirSwipes() throws Exception {
		try (TestDb db = new TestDb()) {
			TimeFixture.shift(db);

			ProcessRunner.run("GenDefaultWorkingShift", db.up, TimeFixture.params("gendefault", "2024-01-12", "2024-01-13"));
			HashMap p = TimeFixture.params("genswipecard", "2024-01-12", "2024-01-13");
			// With both flags set to "1", the test expects both an in swipe (type 0) and an out
			// swipe (type 1).
			p.put("swipein", "1");
			p.put("swipeout", "1");
			ProcessRunner.run("GenDefaultSwipeTime", db.up, p);

			assertEquals(Arrays.asList("2024-01-12 T 8.00-17.00"), // Saturday is a stop day: no plan
					db.query("select * from ttime_current1 order by dateid").stream().map(r -> r.get("dateid") + " " + r.get("eventgrp")
							+ " " + r.get("m_tm_bg") + "-" + r.get("m_tm_en")).collect(Collectors.toList()));
			// Source '0' picks out only the generated swipes, one in at 8.00 and one out at 17.00
			// for the 12th.
			assertEquals(Arrays.asList("2024-01-12 8.00 0", "2024-01-12 17.00 1"),
					db.query("select * from ttimetemp where source = '0' order by swipetime").stream()
							.map(r -> r.get("swipedate") + " " + r.get("swipetime") + " " + r.get("swipetype")).collect(Collectors.toList()));
		}
	}
}
