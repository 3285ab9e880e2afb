package com.daltafen.library.databean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;
import com.daltafen.library.session.DbInquiry;
import com.daltafen.library.session.InitialInquiry;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class Vw_meventgrp_staticsJobTest {

	/** the leave hours of the report's column go into its COL cell in days:hours:minutes (4.30 + 5.45 = 10.15 = 1 day 2.15) */
	@Test
	void reportsTheLeaveHoursOfEachColumn() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into vw_meventgrp_statics(employeeid) values('E1')");
			db.exec("insert into mleave_report(codeid, col01) values('R1','01')");
			db.exec("insert into meventgrp(companyid, eventgrpid, tdesc) values('100','01','Sick')");
			db.exec("insert into ttime_current1(companyid, employeeid, dateid, sequence, lv_ty, hour_s, m_lv)"
					+ " values('100','E1','2024-01-10','1','01',8,4.30),('100','E1','2024-01-11','1','01',8,5.45)");
			HashMap param = new HashMap();
			param.put("STARTDATE", "2024-01-01");
			param.put("ENDDATE", "2024-01-31");
			param.put("LEAVECOLUMN", "R1");

			DbInquiry inq = new InitialInquiry(db.up, param).getDbInquiry("Vw_meventgrp_statics");
			inq.refresh();
			inq.next();
			assertEquals("E1|Sick|01:02:15", inq.getString("employeeid") + "|" + inq.getString("HEADCOL01") + "|" + inq.getString("COL01"));
		}
	}
}
