/*
 * Runs the ImportFromZeeMe process against a local MyHrCheckinService loaded with JSON check-ins,
 * passing the service address and token as process data, and checks what lands in TTIMETEMP. The
 * service is started before the database is opened and stopped in finally, so it does not outlive
 * a failing test.
 */
package com.daltafen.library.interfacemyhr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.daltafen.library.TestDb;
import com.daltafen.library.process.ProcessRunner;
import com.daltafen.standin.myhr.MyHrCheckinService;

/** ImportFromZeeMe writes the check-ins of the MyHR service (its stand-in) into TTIMETEMP. */
class ImportFromZeeMeTest {

	@Test
	void writesTheServiceCheckinsIntoTtimetemp() throws Exception {
		// The token given here is the same one passed to the process below.
		MyHrCheckinService service = new MyHrCheckinService(0, "secret");
		service.add("[{\"employeeId\":\"E0001\",\"swipeDate\":\"2024-05-02\",\"swipeTime\":\"8.05\",\"swipeType\":\"1\","
				+ "\"machineNo\":\"MOBILE\",\"location\":\"0\",\"lat\":\"13.75\",\"lng\":\"100.50\"},"
				+ "{\"employeeId\":\"E0001\",\"swipeDate\":\"2024-05-02\",\"swipeTime\":\"17.40\",\"swipeType\":\"2\","
				+ "\"machineNo\":\"MOBILE\",\"location\":\"0\",\"lat\":\"13.76\",\"lng\":\"100.51\"}]");
		service.start();
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid,employeeid,status,startdate,time0) values(?,?,?,?,?)",
					TestDb.COMPANY, "E0001", "A", "2020-01-01", "D1");
			HashMap data = new HashMap();
			data.put("url", service.getUrl());
			data.put("token", "secret");
			ProcessRunner.run("ImportFromZeeMe", db.up, data);

			// Ordered by swipetime, the 8.05 check-in comes before the 17.40 one.
			List<Map<String, Object>> rows = db.query("select * from ttimetemp order by swipetime");
			assertEquals(2, rows.size());
			Map<String, Object> in = rows.get(0);
			assertEquals("E0001", in.get("employeeid"));
			assertEquals("2024-05-02", in.get("swipedate"));
			// compareTo ignores scale, so the stored time matches 8.05 however many decimals the
			// column keeps.
			assertEquals(0, new BigDecimal("8.05").compareTo((BigDecimal) in.get("swipetime")));
			// The service's swipeType 1 is stored as 0, and 2 is stored as 1 below.
			assertEquals("0", in.get("swipetype"));
			// machineNo goes to machinno, lat to latitude and lng to longtitude, all kept as text.
			assertEquals("MOBILE", in.get("machinno"));
			assertEquals("13.75", in.get("latitude"));
			assertEquals("100.50", in.get("longtitude"));
			// Each imported row is marked with docid ZEEME.
			assertEquals("ZEEME", in.get("docid"));
			assertEquals("1", rows.get(1).get("swipetype"));
		} finally {
			service.stop();
		}
	}

	/** with workplaces matched, a check-in without coordinates stops the import and fails the process */
	@Test
	void aCheckinThatCannotBeImportedFailsTheProcess() throws Exception {
		MyHrCheckinService service = new MyHrCheckinService(0, "secret");
		service.add("[{\"employeeId\":\"E0001\",\"swipeDate\":\"2024-05-02\",\"swipeTime\":\"8.05\",\"swipeType\":\"1\","
				+ "\"machineNo\":\"MOBILE\",\"location\":\"0\",\"lat\":\"\",\"lng\":\"\"}]");
		service.start();
		try (TestDb db = new TestDb()) {
			HashMap data = new HashMap();
			data.put("url", service.getUrl());
			data.put("token", "secret");
			// maplocation turns on workplace matching, which needs coordinates; with empty lat and
			// lng the process must throw.
			data.put("maplocation", "true");
			assertThrows(RuntimeException.class, () -> ProcessRunner.run("ImportFromZeeMe", db.up, data));
		} finally {
			service.stop();
		}
	}
}
