/*
 * Runs GasolineAllowanceProcess for May 2024 over one workflow document and checks both of its
 * effects: distances summed per type into mempl_amt, and the document's transfer flag set to 1.
 */
package com.daltafen.library.process;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltafen.library.TestDb;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Approved gasoline documents (wf 9004) of a month summed into the payroll amounts MA101..MA103. */
class GasolineAllowanceJobTest {

	@Test
	void distancesOfTheMonthAreSummedPerTypeAndTheDocumentMarkedTransferred() throws Exception {
		try (TestDb db = new TestDb()) {
			// screen_value holds '#'-separated name,value pairs. Rows _1 and _2 are dated May and
			// count; row _3 is dated June and must stay out of the sums.
			db.exec("insert into workflow_data(wf_id,wf_ver,doc_no,companyid,completion_time,wf_status,transfer,screen_value)"
					+ " values('9004',1,'G1','100','1','4','0',?)", "__wf__employeeid,E0001#__wf__monthselect,5#__wf__year,2024"
					+ "#__wf__dateid_1,2024-05-03#__wf__type_1,1#__wf__distance_1,10"
					+ "#__wf__dateid_2,2024-05-04#__wf__type_2,2#__wf__distance_2,5.5"
					+ "#__wf__dateid_3,2024-06-01#__wf__type_3,1#__wf__distance_3,100");
			// last month's amount is cleared before this month's is written
			db.exec("insert into mempl_amt(companyid,employeeid,amounttabid,emp_data) values('100','E0001','MA101','999')");
			HashMap data = new HashMap();
			data.put("month", "5");
			data.put("year", "2024");
			ProcessRunner.run("GasolineAllowanceProcess", db.up, data);

			// Type 1 gives 10, with June's 100 left out, and type 2 gives 5.5. Type 3 has no rows
			// but is still written as 0, and the stale 999 is replaced.
			assertEquals("MA101=10;MA102=5.5;MA103=0", db.query("select amounttabid,emp_data from mempl_amt where employeeid='E0001'"
					+ " order by amounttabid").stream().map(m -> m.get("amounttabid") + "=" + m.get("emp_data"))
					.collect(java.util.stream.Collectors.joining(";")));
			assertEquals("1", db.value("select transfer from workflow_data where doc_no='G1'"));
		}
	}
}
