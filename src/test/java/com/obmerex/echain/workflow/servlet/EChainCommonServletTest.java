/*
 * Renders the EChainCommonServlet's demo and management screens through their JSPs in the
 * container and checks the HTML they return. Each page call passes a one-element session array and
 * a flat list of form names and values; demo puts method=echainflowdemo in front of the form.
 * submitLeave starts a leave flow as zhangsan and submits it to node 1_3, so later steps can act
 * on it as lisi. The tests cover the to-do list, the read-only form, saving, transfer, joint
 * approval, task pools and claims, workflow variables, and deleting instances, which takes a flow
 * admin.
 */
package com.obmerex.echain.workflow.servlet;

import static com.obmerex.echain.workflow.servlet.ServletTestSupport.login;
import static com.obmerex.echain.workflow.servlet.ServletTestSupport.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmerex.echain.ext.taskpool.TaskPool;
import com.obmerex.echain.util.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The demo, management and common screens of the EChainCommonServlet, rendered by their JSPs in the container. */
class EChainCommonServletTest {

	@BeforeAll
	static void start() throws Exception {
		ServletTestSupport.start();
	}

	@AfterAll
	static void stop() throws Exception {
		ServletTestSupport.stop();
	}

	private static String demo(String[] session, String... form) throws Exception {
		String[] f = new String[form.length + 2];
		f[0] = "method";
		f[1] = "echainflowdemo";
		System.arraycopy(form, 0, f, 2, form.length);
		return page(session, f);
	}

	/** Starts a leave as zhangsan with the title and submits it to the manager; returns the instance id. */
	private static String submitLeave(String title) throws Exception {
		String[] zs = login("zhangsan");
		String form = demo(zs, "actionType", "initflow", "wfid", "1");
		// at 请假申请 the applicant fills in every field
		assertTrue(form.contains("<select name=\"leavetype\">") && !form.contains("readonly"), form);
		// The instance id is read from the hidden field of the new form; \w+ stops at the closing
		// quote.
		Matcher m = Pattern.compile("name=\"instanceid\" value=\"(\\w+)\"").matcher(form);
		assertTrue(m.find());
		String id = m.group(1);
		// The submit from node 1_2 posts every field of the form along with the title and an
		// opinion, and its page must report success.
		assertTrue(demo(zs, "actionType", "submit", "instanceid", id, "nodeid", "1_2", "applicant", "张三", "leavetype", "3", "days", "5",
				"reason", "探亲", "wfjobname", title, "suggestContent_wf", "请批准").contains("节点提交成功"));
		return id;
	}

	@Test
	void demoLoginListsFormAndActions() throws Exception {
		String loginPage = page(new String[1], "method", "echainflowdemo", "actionType", "login", "orgid", "1000", "userid", "zhangsan",
				"password", "bad", "sysid", "echain");
		// A wrong password keeps the user on the login page, which shows the error message.
		assertTrue(loginPage.contains("用户名密码不正确"));
		// the 系统 field comes filled with the flows' sysid, under which the start list holds the leave flow
		assertTrue(loginPage.contains("<input name=\"sysid\" value=\"echain\"/>"), loginPage);
		assertTrue(demo(login("zhangsan"), "actionType", "start").contains("请假审批"));
		String id = submitLeave("张三探亲请假");
		String[] ls = login("lisi");
		String todo = demo(ls, "actionType", "todo");
		assertTrue(todo.contains(id) && todo.contains("张三探亲请假"), todo);
		// at 经理审批 the stored leave shows read-only, on the 业务信息 and the 流程审批 tab alike
		String[] stored = { "applicant\" value=\"张三\"", "leavetype\" value=\"3\"", "days\" value=\"5\"", "reason\" value=\"探亲\"" };
		// Node 1_3 is opened on the lcsp tab; every stored field must come back as an input
		// carrying readonly="readonly".
		String lcsp = demo(ls, "actionType", "openform", "instanceid", id, "nodeid", "1_3", "tab", "lcsp");
		for (String s : stored) {
			assertTrue(lcsp.contains("<input name=\"" + s + " readonly=\"readonly\"/>"), lcsp);
		}
		// a save from the 流程审批 tab posts the fields it shows and keeps the stored values
		List<String> save = new ArrayList<>(Arrays.asList("actionType", "save", "instanceid", id, "nodeid", "1_3"));
		// Only the inputs before </form> are collected, and each name and value pair is appended
		// to the save form.
		Matcher in = Pattern.compile("<input name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(lcsp.substring(0, lcsp.indexOf("</form>")));
		while (in.find()) {
			save.add(in.group(1));
			save.add(in.group(2));
		}
		// The six fixed entries are actionType, instanceid and nodeid with their values, so a size
		// above six proves that at least one field was found.
		assertTrue(save.size() > 6);
		assertTrue(demo(ls, save.toArray(new String[0])).contains("保存实例成功"));
		String ywxx = demo(ls, "actionType", "openform", "instanceid", id, "nodeid", "1_3", "tab", "ywxx");
		for (String s : stored) {
			assertTrue(ywxx.contains("<input name=\"" + s + " readonly=\"readonly\"/>"), ywxx);
		}
		assertTrue(demo(ls, "actionType", "openform", "instanceid", id, "nodeid", "1_3", "tab", "lcyj").contains("请批准"));
		// wangwu is not the one handling node 1_3, so his submit is refused.
		assertTrue(demo(login("wangwu"), "actionType", "submit", "instanceid", id, "nodeid", "1_3").contains("您不是当前办理人"));
		// Transferring to U.wangwu puts the instance into wangwu's to-do list.
		assertTrue(demo(ls, "actionType", "change", "instanceid", id, "nodeid", "1_3", "nextnodeuser", "U.wangwu").contains("执行转办操作成功"));
		assertTrue(demo(login("wangwu"), "actionType", "todo").contains(id));
	}

	@Test
	void jointApproval() throws Exception {
		String id = submitLeave("会办");
		String[] ls = login("lisi");
		String tip = demo(ls, "actionType", "startGather", "mainInstanceID", id, "mainNodeID", "1_3", "mainNodeName", "经理审批",
				"gatherStartUserID", "lisi", "gatherEndUserID", "lisi", "currentGatherUserListID", "wangwu;zhangsan;",
				"gatherTitle", "请会签S", "gatherDesc", "看一下");
		assertTrue(tip.contains("发起会办成功"), tip);
		// Group 1 is the 32-character id of the new joint approval; group 2 is the cell after the
		// title and the next cell, just before a four-digit year.
		Matcher m = Pattern.compile("(\\w{32})</td><td>请会签S.*?</td><td>([^<]*)</td><td>\\d{4}-", Pattern.DOTALL)
				.matcher(demo(ls, "actionType", "newGagther"));
		assertTrue(m.find());
		String gid = m.group(1);
		// the current approvers, one per virtual team
		assertTrue(m.group(2).equals("0A_wangwu;0B_zhangsan;"), m.group(2));
		// Resetting the processor without a user list is refused with an error.
		assertTrue(demo(ls, "actionType", "resetProcessor", "instanceID", gid).contains("不能为空"));
		assertTrue(demo(ls, "actionType", "resetProcessor", "instanceID", gid, "currentGatherUserListID", "zhaoliu").contains("赵六"));
		// zhaoliu, named as processor just above, can submit his opinion; it then shows on the
		// hbls tab for lisi.
		assertTrue(demo(login("zhaoliu"), "actionType", "gatherSubmit", "instanceID", gid, "suggest", "同意").contains("提交会办给汇总人"));
		assertTrue(demo(ls, "actionType", "openformgather", "instanceid", gid, "tab", "hbls").contains("同意"));
		assertTrue(demo(ls, "actionType", "endGather", "instanceID", gid, "suggest", "办结").contains("办结会办成功"));
	}

	@Test
	void taskPoolAndManagement() throws Exception {
		String[] lisi = new String[1];
		// lisi is no flow admin, so the management login is refused.
		assertTrue(page(lisi, "method", "echainflowmanage", "actionType", "login", "orgid", "1000", "userid", "lisi", "password", "1",
				"sysid", "echain").contains("非流程管理员"));
		String[] admin = new String[1];
		page(admin, "method", "echainflowmanage", "actionType", "login", "orgid", "1000", "userid", "admin", "password", "admin", "sysid", "echain");
		// a pool without a policy: TaskPool falls back to its default one
		String pools = page(admin, "method", "echainflowmanage", "actionType", "taskpool", "subType", "add", "tpid", "TPS1", "tpname", "报销池",
				"tpdepth", "10", "tppolicy", "", "tptimelimit", "24", "tpoverduetreat", "0", "tpdsc", "测试", "sysid", "echain");
		assertTrue(pools.contains("TPS1") && pools.contains("报销池"), pools);
		// The pool's users are given by role R02, which is how lisi comes to see pool TPS1.
		page(admin, "method", "echainflowmanage", "actionType", "taskpool", "subType", "setUser", "tpid", "TPS1", "userlist", "R02");
		String id = submitLeave("报销");
		assertTrue(new TaskPool().createTask("TPS1", "1", "报销单待认领", id, "1_3", "zhangsan", null, null, new HashMap(), "echain"));

		String[] ls = login("lisi");
		assertTrue(demo(ls, "actionType", "mytaskpool").contains("TPS1"));
		// The 32-character task id is taken from lisi's list of unclaimed tasks (mytask0).
		Matcher m = Pattern.compile("taskid=(\\w{32})").matcher(demo(ls, "actionType", "mytask0", "tpid", "TPS1"));
		assertTrue(m.find());
		String task = m.group(1);
		String[] signIn = { "actionType", "tasksignin", "tpid", "TPS1", "taskseq", "1", "taskid", task, "tasksign", "x" };
		String[] complete = { "actionType", "submittask", "tpid", "TPS1", "taskseq", "1", "taskid", task, "instanceid", id, "nodeid", "1_3" };
		assertTrue(demo(ls, signIn).contains("认领成功"));
		assertTrue(demo(ls, "actionType", "mytask1", "tpid", "TPS1").contains(task));
		assertFalse(demo(ls, "actionType", "mytask0", "tpid", "TPS1").contains(task));
		// Releasing the claim moves the task back from mytask1 to mytask0.
		demo(ls, "actionType", "tasksignoff", "tpid", "TPS1", "taskid", task);
		assertTrue(demo(ls, "actionType", "mytask0", "tpid", "TPS1").contains(task));
		// Submitting a task that is not claimed is refused, so the task must be claimed again
		// first.
		assertTrue(demo(ls, complete).contains("尚未认领"));
		demo(ls, signIn);
		assertTrue(demo(ls, complete).contains("提交任务处理成功"));
		assertFalse(demo(ls, "actionType", "mytask1", "tpid", "TPS1").contains(task));
		// Once the task is submitted, the instance leaves lisi's to-do list too.
		assertFalse(demo(ls, "actionType", "todo").contains(id));

		// After the pool is deleted, the page listing the pools no longer shows TPS1.
		assertFalse(page(admin, "method", "echainflowmanage", "actionType", "taskpool", "subType", "del", "tpid", "TPS1").contains("TPS1"));
		String vars = page(admin, "method", "echainflowmanage", "actionType", "wfvar", "subType", "add", "varid", "maxdays",
				"varname", "最大天数", "vardesc", "上限", "varvalue", "15", "sysid", "echain");
		assertTrue(vars.contains("最大天数"));
	}

	@Test
	void claimedTaskStaysWithItsClaimer() throws Exception {
		TaskPool tp = new TaskPool();
		Vector<Field> pool = new Vector<>(Arrays.asList(new Field("tpid", "TPS2"), new Field("tpname", "认领池"), new Field("sysid", "echain")));
		tp.add(pool);
		assertTrue(tp.createTask("TPS2", "1", "待认领", "i2", "1_3", "zhangsan", "2099-01-01 00:00:00", "0", new HashMap(), "echain"));
		// Status "0" lists unclaimed tasks and "1" claimed ones, as the lookup at the end shows.
		String task = tp.getMyTasks("TPS2", "lisi", null, "0", null).get(0).get("taskid");
		assertTrue(tp.taskSignIn("TPS2", "1", task, "x", "lisi", null));
		// a later claim by another user, and his release, leave lisi's claim as it is
		assertFalse(tp.taskSignIn("TPS2", "1", task, "x", "wangwu", null));
		tp.taskSignOff("TPS2", "wangwu", task, null);
		assertEquals(task, tp.getMyTasks("TPS2", "lisi", null, "1", null).get(0).get("taskid"));
		// The pool is removed so that TPS2 can be created again in a later run.
		tp.del("TPS2");
	}

	@Test
	void deletingInstancesTakesAFlowAdmin() throws Exception {
		String id = submitLeave("管理删除");
		String[] ls = login("lisi");
		// lisi can neither delete one instance nor clear all of them, and the instance stays in
		// his to-do list.
		assertTrue(page(ls, "method", "echainflowmanage", "actionType", "del", "instanceid", id).contains("非流程管理员"));
		assertTrue(page(ls, "method", "echainflowmanage", "actionType", "clearallinstance").contains("非流程管理员"));
		assertTrue(demo(ls, "actionType", "todo").contains(id));
		String[] admin = new String[1];
		page(admin, "method", "echainflowmanage", "actionType", "login", "orgid", "1000", "userid", "admin", "password", "admin", "sysid", "echain");
		// admin, logged in to management, deletes it, and it leaves lisi's to-do list.
		assertTrue(page(admin, "method", "echainflowmanage", "actionType", "del", "instanceid", id).contains("删除实例成功"));
		assertFalse(demo(ls, "actionType", "todo").contains(id));
	}
}
