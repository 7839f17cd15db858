package com.obmerex.echain.jci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfEngine;
import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

/**
 * Route conditions and node scripts are compiled in memory by JCIEval (through JCIFactory and
 * JCIClass) and run against the EVO, as WfEngine does.
 */
class JCIEvalTest {

	@Test
	void routeConditionCompilesAndRuns() throws Exception {
		String condition = "String s=(String)obj.paramMap.get(\"amount\"); return Integer.parseInt(s)>1000;";
		EVO vo = new EVO();
		vo.paramMap.put("amount", "5000");
		assertTrue(WfEngine.ISMatchCondition(condition, vo));
		vo.paramMap.put("amount", "10");
		assertFalse(WfEngine.ISMatchCondition(condition, vo));
	}

	@Test
	void nodeScriptRunsAgainstEvo() throws Exception {
		EVO vo = new EVO();
		vo.paramMap.put("days", "3");
		String script = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
				+ "List l=new ArrayList(); l.add(obj.paramMap.get(\"days\")); obj.paramMap.put(\"checked\", l.get(0)+\"!\");}";
		JCIEval.getInstance().invoke(script, vo);
		assertEquals("3!", vo.paramMap.get("checked"));
	}

	@Test
	void scriptThatDoesNotCompileFails() {
		EVO vo = new EVO();
		assertThrows(WFException.class, () -> WfEngine.ISMatchCondition("return undefinedVar>1;", vo));
		assertThrows(Exception.class, () -> JCIEval.getInstance().invoke(
				"public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{ int x = ; }", vo));
	}

	@Test
	void scriptHelpReportsSuccessfulUpdates() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:derby:memory:scripthelp;create=true")) {
			con.createStatement().execute("create table t_sh(instanceID varchar(32), f varchar(10))");
			con.createStatement().execute("insert into t_sh values('i1','a')");
			EVO vo = new EVO();
			vo.setInstanceID("i1");
			vo.setConnection(con);
			assertTrue(new ScriptHelp(vo).updateField("t_sh", "f", "b"));
			assertTrue(new ScriptHelp(vo).performSql("update t_sh set f='c' where instanceID='i1'"));
		}
	}
}
