/*
 * Runs ImportFromZeeMe against a local MyHrCheckinService that serves two mobile swipes of E1,
 * first with maplocation set so each swipe is matched to a workplace as it is imported, then
 * without it so the gate text stays, and finally runs MapLocationTtimetempTKC over the stored
 * swipes. Each step works on the same ttimetemp rows, so the assertions after each run depend on
 * the order of the three runs.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.standin.myhr.MyHrCheckinService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Mobile check-ins and their workplaces: ImportFromZeeMe with maplocation, then MapLocationTtimetempTKC. */
class MapLocationTtimetempTKCTest {

	@Test
	void checkinsGetTheirNearestWorkplace() throws Exception {
		// The token "t" given here is the same one the job receives through data below.
		MyHrCheckinService service = new MyHrCheckinService(0, "t");
		// The first swipe lies about a thousandth of a degree from W1; the second is half a degree
		// of latitude from W2 (18.3 against 18.80).
		service.add("[{\"employeeId\":\"E1\",\"swipeDate\":\"2024-05-02\",\"swipeTime\":\"8.05\",\"swipeType\":\"1\","
				+ "\"machineNo\":\"MOBILE\",\"location\":\"Gate 1\",\"lat\":\"13.751\",\"lng\":\"100.501\"},"
				+ "{\"employeeId\":\"E1\",\"swipeDate\":\"2024-05-02\",\"swipeTime\":\"17.40\",\"swipeType\":\"2\","
				+ "\"machineNo\":\"MOBILE\",\"location\":\"Gate 3\",\"lat\":\"18.3\",\"lng\":\"98.9\"}]");
		// The service is started before any run and stopped in the finally block, so it is stopped
		// even when an assertion fails.
		service.start();
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid,employeeid,status,startdate) values('100','E1','A','2020-01-01')");
			db.exec("insert into mworkplace(workplaceid,latitude,longitude) values('W1','13.75','100.50'),('W2','18.80','98.98')");
			HashMap data = new HashMap();
			data.put("url", service.getUrl());
			data.put("token", "t");
			data.put("maplocation", "true");
			ProcessRunner.run("ImportFromZeeMe", db.up, data);
			String sql = "select machinno, location from ttimetemp order by swipetime";
			List<Map<String, Object>> rows = db.query(sql);
			assertEquals("W1", rows.get(0).get("machinno"));
			// With maplocation the location column holds a number instead of the gate text,
			// expected here to be under 200 for the nearby W1.
			assertTrue(Double.parseDouble((String) rows.get(0).get("location")) < 200, rows.toString());
			assertEquals("", rows.get(1).get("machinno"), "no workplace within 0.25 degrees");

			// Without maplocation the re-import leaves the second swipe's location as its gate
			// text.
			data.remove("maplocation");
			ProcessRunner.run("ImportFromZeeMe", db.up, data);
			assertEquals("Gate 3", db.query(sql).get(1).get("location"));

			// With scope 1 the later mapping reaches W2, which the import-time match left blank,
			// and its location number is over 50000.
			data.put("scope", "1");
			ProcessRunner.run("MapLocationTtimetempTKC", db.up, data);
			rows = db.query(sql);
			assertEquals("W1", rows.get(0).get("machinno"));
			assertEquals("W2", rows.get(1).get("machinno"));
			assertTrue(Double.parseDouble((String) rows.get(1).get("location")) > 50000, rows.toString());
		} finally {
			service.stop();
		}
	}
}
