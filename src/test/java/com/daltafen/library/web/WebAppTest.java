/*
 * Runs the web application end to end over HTTP. Checks that an anonymous call is refused and that
 * a signed-in employee gets the month's time data through a DWR call. It then submits
 * ClearTimeSwipeCard as a queued process and waits for it to finish. The checks on ttimetemp
 * afterwards show that only the swipe with source 1 was removed.
 */
package com.daltafen.library.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltafen.library.TestDb;
import com.daltafen.library.TestWeb;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WebAppTest {

	@Test
	void signedInUserCallsDwrAndRunsAQueuedProcess() throws Exception {
		// The web server closes before the database, in reverse order of opening.
		try (TestDb db = new TestDb(); TestWeb web = new TestWeb(db)) {
			db.exec("insert into memployee(companyid, employeeid, fname, lname, startdate, endworkdate, time0)"
					+ " values('100','E0001','Somchai','Jaidee','2020-01-01','2099-12-31','S1')");
			db.exec("insert into hadjposition(companyid, employeeid, adj_type, eff_date) values('100','E0001','10','2020-01-01')");
			db.exec("insert into mtime0(companyid, time0id, tdesc) values('100','S1','Day shift')");
			db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence, time0id, eventgrp, m_tm_bg, m_tm_en,"
					+ " lt, m_lv, ac_ot) values('100','E0001','2024-01-10','1','S1','T',8.05,17.30,0.05,0,1.30)");
			String swipe = "insert into ttimetemp(companyid, employeeid, swipedate, swipetime, swipetype, source) values('100','E0001','2024-01-10',?,?,?)";
			// Only this swipe has source 1, which the clear run below targets.
			db.exec(swipe, 8.05, "0", "1"); // cleared
			db.exec(swipe, 17.30, "1", "0"); // other source

			HttpResponse<String> anonymous = HttpClient.newHttpClient().send(
					HttpRequest.newBuilder(URI.create(web.base + "/process?id=1")).build(), HttpResponse.BodyHandlers.ofString());
			// An unauthenticated call to the process endpoint gets 401.
			assertEquals(401, anonymous.statusCode());
			assertEquals("signed in E0001 Somchai Jaidee", web.signIn("E0001"));

			String reply = web.callArray("Totapprove_nstda_dwr", "getDWRData", "E0001", "2024-01-01", "2024-01-31");
			// The reply is script that passes the result to handleCallback.
			assertTrue(reply.contains("handleCallback(\"0\",\"0\""), reply);
			// 8.05 and 1.30 are the day's m_tm_bg and ac_ot values from ttime_current1.
			assertTrue(reply.contains("Somchai Jaidee") && reply.contains("S1 : Day shift") && reply.contains(">8.05<")
					&& reply.contains(">1.30<"), reply);

			Map<String, String> params = new LinkedHashMap<>();
			params.put("startDate", "2024-01-01");
			params.put("endDate", "2024-01-31");
			params.put("employeeSelect", "E0001");
			params.put("cmdValue", "clear");
			params.put("temp1", "1");
			// waitForProcess polls the status of the submitted process until it ends and returns
			// its final status map.
			Map<String, String> status = web.waitForProcess(web.submitProcess("ClearTimeSwipeCard", params));
			// The count of 1 in the message matches the single swipe removed.
			assertEquals("Successful of ClearTimeSwipeCard : 1", status.get("message"), status.toString());
			assertEquals("0", db.value("select source from ttimetemp"));
			assertEquals(1L, ((Number) db.value("select count(*) from ttimetemp")).longValue());
		}
	}
}
