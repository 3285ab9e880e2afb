/*
 * Creates each next-approver resolver reflectively from its simple name in the definition package.
 * It calls getListActorDef with the user profile and the requesting employee, as the workflow
 * engine does. The first test builds a three-box chain and collects every resolver's answer in one
 * map, so a single assertion shows all results when one differs. The second builds a two-box chain
 * whose top box has no upper box, and expects three resolvers to return an empty string within a
 * time limit.
 */
package com.daltafen.library.databean.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.daltafen.library.TestDb;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Each next-approver resolver, created by class name and called as the workflow engine calls it. */
class NextApproverJobTest {

	@Test
	@Timeout(60)
	void resolversWalkTheApprovalBoxesUpToTheirApprover() throws Exception {
		try (TestDb db = new TestDb()) {
			// boxes 1 < 2 < 3 (upper_boxid0), one employee each; E0001 (the user) is in box 1
			String[][] chain = { { "1", "2", "E0001", "P00001", "J1", "C" }, { "2", "3", "E0002", "P00002", "J2", "B" },
					{ "3", "", "E0003", "P00009", "J3", "A" } };
			// Each row holds box id, upper box, employee, position, job and job level. box_level
			// is the row index plus one, so boxes 1 to 3 have levels 1 to 3, and the top box's
			// empty upper id ends the chain.
			for (int i = 0; i < chain.length; i++) {
				String[] b = chain[i];
				db.exec("insert into mapprove_box(boxid,box_level,approve_status,upper_boxid0) values(?,?,'1',?)", b[0], i + 1, b[1]);
				db.exec("insert into mempl_box(boxid,employeeid,box_type) values(?,?,'0')", b[0], b[2]);
				db.exec("insert into memployee(companyid,employeeid,status,emp_position,job) values('100',?,'A',?,?)", b[2], b[3], b[4]);
				db.exec("insert into mjobcode(companyid,jobcodeid,jobcode_level) values('100',?,?)", b[4], b[5]);
			}
			Map<String, String> expected = new LinkedHashMap<>();
			expected.put("ActorByBoxLevel", "E0002:P00002");
			expected.put("ActorByBoxLevelGPF", "E0002:P00002");
			expected.put("RootBoxJobA1_A4", "E0002:P00002");
			expected.put("RootBoxJobA5Up", "E0003:P00009");
			expected.put("RootingBoxCheckLevel", "E0003:P00009");
			expected.put("RootingBoxCheckLevel2", "E0002:P00002");
			expected.put("RootingBoxWorkgroup", "E0002:P00002");
			expected.put("RootingBox_GPF", "E0002:P00002");
			// This resolver returns two more colon-separated fields after the employee and the
			// position.
			expected.put("RoutingBoxWithBoxDetail", "E0002:P00002:2:2");
			Map<String, String> got = new LinkedHashMap<>();
			for (String name : expected.keySet()) {
				HashMap params = new HashMap();
				params.put("UProfile", db.up);
				params.put("__wf__employeeid", "E0001");
				MyWFActor resolver = (MyWFActor) Class.forName("com.daltafen.library.databean.definition." + name)
						.getDeclaredConstructor().newInstance();
				// Resolvers whose name contains CheckLevel are asked for level 3 and the rest for
				// level 2. At level 3, RootingBoxCheckLevel reaches E0003 while
				// RootingBoxCheckLevel2 stops at E0002.
				got.put(name, resolver.getListActorDef(params, name.contains("CheckLevel") ? "3" : "2", "self", ""));
			}
			assertEquals(expected, got);
		}
	}

	/** no approver they take up to the top box: they give up there instead of asking for the top box again and again */
	@Test
	void resolversGiveUpAtTheTopBox() throws Exception {
		try (TestDb db = new TestDb()) {
			// Box 2 has level 4 and no upper box, so a resolver still searching above it has
			// nowhere to go.
			db.exec("insert into mapprove_box(boxid,box_level,approve_status,upper_boxid0) values('1',1,'1','2'),('2',4,'1','')");
			db.exec("insert into mempl_box(boxid,employeeid,box_type) values('1','E0001','0'),('2','E0002','0')");
			db.exec("insert into memployee(companyid,employeeid,status,emp_position,job) values('100','E0001','A','P00001','J1'),"
					+ "('100','E0002','A','P00009','J1')");
			db.exec("insert into mjobcode(companyid,jobcodeid,jobcode_level) values('100','J1','C')");
			for (String name : new String[] { "RootBoxJobA1_A4", "RootBoxJobA5Up", "RootingBoxCheckLevel2" }) {
				HashMap params = new HashMap();
				params.put("UProfile", db.up);
				params.put("__wf__employeeid", "E0001");
				MyWFActor resolver = (MyWFActor) Class.forName("com.daltafen.library.databean.definition." + name)
						.getDeclaredConstructor().newInstance();
				// assertTimeoutPreemptively runs the call on another thread and fails it after 20
				// seconds, so a resolver that keeps asking for the top box fails here instead of
				// hanging the run.
				assertEquals("", assertTimeoutPreemptively(Duration.ofSeconds(20), () -> resolver.getListActorDef(params, "3", "self", "")), name);
			}
		}
	}
}
