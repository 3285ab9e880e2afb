package com.daltafen.library.formula;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import java.util.HashMap;

import com.daltafen.library.TestDb;
import com.daltafen.library.database.StaticProperties;
import com.daltafen.library.databean.Ttime_current;
import com.daltafen.library.databean.Ttime_current1;
import com.daltafen.library.process.CalOT;
import com.daltafen.library.process.TransferTimeLog;
import com.daltafen.library.session.InitialRecord;
import com.daltafen.library.utility.DiffTime;

/**
 * An OT formula (table OTFORMULA: policy, formula, temp variables) runs through
 * Ttime_current1.processOT and CalOT: the result goes into the day's OT field.
 */
class OtFormulaTest {

	@Test
	void otFormulaSetsTheOtOfTheDay() throws Exception {
		try (TestDb db = new TestDb()) {
			db.exec("insert into memployee(companyid,employeeid,status,startdate,time0) values(?,?,?,?,?)",
					TestDb.COMPANY, "E0001", "A", "2020-01-01", "D1");
			db.exec("insert into mtime0(companyid,time0id,hour_d,sticktm,holidaycode) values(?,?,?,?,?)",
					TestDb.COMPANY, "D1", 8.00, "Y", "H1");
			// when there is OT after the shift, that OT less a 30-minute break goes into ot2
			db.exec("insert into otformula(formulaid,policy,formula,tempvar01) values(?,?,?,?)", "OT15",
					"chk = time1.getDouble(\"ot_after\") > 0;",
					"result = Double.parseDouble(util.min2time(util.Tm_To_Min(time1.getDouble(\"ot_after\")) - 30));",
					"=_ot2");
			db.exec("insert into ttime_current1(companyid,employeeid,dateid,sequence,time0id,eventgrp,ot_after) values(?,?,?,?,?,?,?)",
					TestDb.COMPANY, "E0001", "2024-05-02", "1", "D1", "T", "3.15");

			Ttime_current1 t1 = (Ttime_current1) new InitialRecord(db.up).getDbRecord("ttime_current1");
			t1.setColumn("*");
			t1.set("companyid", TestDb.COMPANY);
			t1.set("employeeid", "E0001");
			t1.set("dateid", "2024-05-02");
			t1.set("sequence", "1");
			assertEquals(1, t1.search());
			// as the transfer process prepares a day before processOT: the day's header record,
			// the OT engine, the log
			Ttime_current head = (Ttime_current) new InitialRecord(db.up).getDbRecord("Ttime_current");
			head.setColumn("*");
			head.set("companyid", TestDb.COMPANY);
			head.set("employeeid", "E0001");
			head.set("dateid", "2024-05-02");
			t1.setParent(head);
			CalOT calOT = new CalOT(db.up);
			calOT.initValue(null, new Ttime_current1(), null, new HashMap(), new HashMap(), new Ttime_current(),
					new DiffTime(), StaticProperties.messagePools);
			TransferTimeLog log = new TransferTimeLog("E0001");
			t1.setProcLog(log);
			t1.setTimeHashMap(null);
			t1.setCalOTProcess(calOT);
			t1.processOT();

			assertEquals(2.45, t1.getDouble("ot2"), 1e-9);
			assertEquals("", log.getErrorOnDate());
		}
	}
}
