/*
 * Drives the DefinitionServlet over HTTP, in the container that ServletTestSupport starts, the way
 * the Studio does. It covers organisation lookups and login, failing calls, folders, flows,
 * versions, check-in and check-out, publishing, templates, files and external resources. Plain
 * calls go through call and post, which name the servlet and pass the query, and post also sends a
 * body object. studioCall instead goes through the Studio's own invokeServlet. Several tests
 * publish a map that publishMap builds from the leave flow's issue file under a new flow id, then
 * check the file, cache or answer the server gives back.
 */
package com.obmerex.echain.workflow.servlet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.obmerex.echain.workflow.engine.EngineTestSupport.blank;
import static com.obmerex.echain.workflow.engine.EngineTestSupport.set;

import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.studio.GraphEx;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.SaveAsModelDlg;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The DefinitionServlet jobs the Studio calls, over HTTP in the container. */
class DefinitionServletTest {

	@BeforeAll
	static void start() throws Exception {
		// One server serves every test of the class, so each test must leave the database usable
		// for the others, as organisationAndLogin does with the password it changes.
		ServletTestSupport.start();
	}

	@AfterAll
	static void stop() throws Exception {
		ServletTestSupport.stop();
	}

	private static Object call(String query) throws Exception {
		return ServletTestSupport.call("definitionservlet", query);
	}

	private static Object post(String query, Object body) throws Exception {
		// The false flag is the same one that UpLoadFile and getFile in templatesFilesAndResources
		// send as true, where raw bytes are exchanged.
		return ServletTestSupport.call("definitionservlet", query, body, false);
	}

	/** The Studio's own call (Studio.invokeServlet), on a Studio that draws no window. */
	static Object studioCall(String url, String form) throws Exception {
		return blank(Studio.class).invokeServlet(url, form);
	}

	/** Logs in as the Studio's login dialog does: organisation and user in the URL, the password posted. */
	private static Object login(String orgid, String userid, String password) throws Exception {
		// Only the password goes in the posted form, as param3, so it stays out of the URL; every
		// value is URL-encoded in UTF-8.
		return studioCall(ServletTestSupport.base + "/definitionservlet?method=isValidUser&param=" + URLEncoder.encode(orgid, "UTF-8")
				+ "&param2=" + URLEncoder.encode(userid, "UTF-8"), "param3=" + URLEncoder.encode(password, "UTF-8"));
	}

	@Test
	void organisationAndLogin() throws Exception {
		// Organisation 1000 holds six users and two of them have role R02; the first superior
		// listed for zhangsan is lisi.
		assertEquals(6, ((List) call("method=getAllUsersByOrg&param=1000")).size());
		assertEquals(2, ((List) call("method=getUsersByRole&param=1000&param2=R02")).size());
		assertEquals("lisi", ((UserModel) ((List) call("method=getSuperiorUsers&param=1000&param2=zhangsan")).get(0)).getUserid());
		assertEquals("admin", ((UserModel) login("1000", "admin", "admin")).getUserid());
		// A wrong password gives a null answer, not an exception; aStudioCallThatFailsThrows
		// relies on this null passing through invokeServlet.
		assertNull(login("1000", "admin", "wrong"));
		// the login dialog sends the values URL-encoded
		try (Connection cn = DriverManager.getConnection("jdbc:derby:echaindb"); Statement st = cn.createStatement()) {
			// The password mixes '@', '&', a space and a non-ASCII character, each of which would
			// break the query or form if it were sent unencoded.
			st.execute("update org_user set password='p@ss&1 中' where userid='boss'");
			try {
				assertNotNull(login("1000", "boss", "p@ss&1 中"));
			} finally {
				// Restored in finally so that later logins as boss still find the password '1',
				// even when the assertion fails.
				st.execute("update org_user set password='1' where userid='boss'");
			}
		}
	}

	@Test
	void aStudioCallThatFailsThrows() throws Exception {
		int port;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the later call is refused a connection.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// the server down: no connection
		assertThrows(RuntimeException.class,
				() -> studioCall("http://localhost:" + port + "/echain/definitionservlet?method=DelInstanceTest&param=1", null));
		// the server reporting an error: no object in its answer
		assertThrows(RuntimeException.class, () -> studioCall(ServletTestSupport.base + "/definitionservlet?method=noSuchMethod&", null));
		// an answer, even null (a refused login, in organisationAndLogin), comes back as it is
		assertNotNull(studioCall(ServletTestSupport.base + "/definitionservlet?method=getAllOrgs&", null));
	}

	@Test
	void aTemplateTheServerDoesNotSaveIsReported() throws Exception {
		Studio studio = blank(Studio.class);
		// The dialog's action reaches the server through Studio.mainFrame, so the blank Studio
		// needs a servlet URL and a graph before it is installed.
		studio.ejburl = ServletTestSupport.base + "/definitionservlet";
		studio.graph = new GraphEx();
		ClosingSaveAsModelDlg dlg = blank(ClosingSaveAsModelDlg.class);
		JButton ok = new JButton();
		JLabel msg = new JLabel();
		set(dlg, SaveAsModelDlg.class, "btnOK", ok);
		set(dlg, SaveAsModelDlg.class, "txtMsg", msg);
		// a name the server does not save (a file name holds no '/'): it answers false
		dlg.jTextName = new JTextField("请假/报销");
		// mainFrame is static and shared, so it is saved here and put back in finally so that
		// other tests see the value they had before.
		Studio before = Studio.mainFrame;
		Studio.mainFrame = studio;
		try {
			dlg.actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		} finally {
			Studio.mainFrame = before;
		}
		// A failed save must keep the dialog open, so dispose is never called and closed stays
		// false.
		assertFalse(dlg.closed);
		assertEquals("保存流程模板失败，请检查服务器的状态!", msg.getText());
	}

	/** The dialog, telling whether it closed (a dialog that was never shown cannot be disposed). */
	static class ClosingSaveAsModelDlg extends SaveAsModelDlg {
		boolean closed;

		ClosingSaveAsModelDlg() {
			// The dialog gets a null owner, so no window is needed to build it.
			super(null);
		}

		/**
		 * Overridden so that a close only records itself in closed instead of disposing a window
		 * that was never shown.
		 */
		public void dispose() {
			closed = true;
		}
	}

	@Test
	void designFoldersFlowsAndVersions() throws Exception {
		assertEquals(0, ((EVO) post("method=doNewFolder&", evo("sv_a", "甲", null))).getSign());
		assertEquals(0, ((EVO) post("method=doNewFolder&", evo("sv_b", "乙", null))).getSign());
		// The folder id sv_a is already taken, so the second doNewFolder answers sign 1 rather
		// than 0.
		assertEquals(1, ((EVO) post("method=doNewFolder&", evo("sv_a", "丙", null))).getSign());
		String one = ((EVO) post("method=doNewWF&", evo(null, "出差审批", "sv_a"))).getWFID();
		String two = ((EVO) post("method=doNewWF&", evo(null, "报销审批", "sv_a"))).getWFID();
		// A second flow with the same name in the same folder is refused with sign 1.
		assertEquals(1, ((EVO) post("method=doNewWF&", evo(null, "出差审批", "sv_a"))).getSign());
		List folders = (List) call("method=getWFFolderList&sysid=echain&param=1000&param2=admin&param3=${ALL}");
		assertTrue(folders.stream().anyMatch(f -> "sv_b".equals(((EVO) f).getAppID())));
		// Exactly one folder with the id default is listed, beside the folders made here.
		assertEquals(1, folders.stream().filter(f -> "default".equals(((EVO) f).getAppID())).count());

		assertEquals(Boolean.TRUE, post("method=saveStudio&param=" + one, "design of " + one));
		assertEquals("design of " + one, call("method=ReadStudio&param=" + one));
		assertNull(call("method=ReadStudio&param=999"));
		assertEquals(Boolean.TRUE, post("method=changeWFName&param=" + two, "费用报销"));
		assertEquals(Boolean.TRUE, call("method=doChangeFolder&param=" + two + "&param2=admin&param3=sv_b"));
		// After the rename and the move to sv_b, the first inner list of getWFNameList holds the
		// flow under its new name.
		List own = (List) ((List) call("method=getWFNameList&sysid=echain&param=1000&param2=admin&param3=${ALL}&param4=sv_b&param5=")).get(0);
		assertEquals("费用报销", ((EVO) own.get(0)).getWFName());

		// admin checks the flow in, after which lisi may check it out once; a second check-out by
		// the same user answers false.
		assertEquals(Boolean.TRUE, call("method=doCheckINWF&param=" + two + "&param2=admin"));
		assertEquals(Boolean.TRUE, call("method=doCheckOutWF&param=" + two + "&param2=lisi"));
		assertEquals(Boolean.FALSE, call("method=doCheckOutWF&param=" + two + "&param2=lisi"));

		// publish (the map the Studio sends, here from the leave flow renamed), then a new version
		assertEquals(Boolean.TRUE, post("method=issueFlow&param=" + one, publishMap(one)));
		assertEquals(Boolean.TRUE, post("method=doIssueWF&param=" + one, new byte[] { 1, 2 }));
		// Once published, the flow is the first entry of the third inner list for folder sv_a.
		List released = (List) ((List) call("method=getWFNameList&sysid=echain&param=1000&param2=admin&param3=${ALL}&param4=sv_a&param5=")).get(2);
		assertEquals(one, ((EVO) released.get(0)).getWFID());
		EVO test = new EVO();
		test.setWFID(one);
		test.setCurrentUserID("zhangsan");
		test.setOrgid("1000");
		// The simulation needs a days value to choose its routes, as the leave form would supply.
		test.paramMap.put("days", "5");
		test = (EVO) post("method=doWFTest&param=", test);
		assertTrue(test.getTip().startsWith("流程仿真结束"), test.getTip());
		// doEditWF answers the id of a new version of the published flow; that version is numbered
		// V0002.
		String next = (String) call("method=doEditWF&param=" + one + "&param2=admin&param3=0");
		assertEquals("V0002", call("method=getWFVer&param=" + next));
	}

	@Test
	void templatesFilesAndResources() throws Exception {
		assertEquals(Boolean.TRUE, post("method=saveAsModel&param=" + URLEncoder.encode("请假模板", "UTF-8"), "tpl"));
		assertTrue(((List) call("method=getWFModelList&")).contains("请假模板"));
		assertEquals("tpl", call("method=ReadModel&param=请假模板"));

		byte[] icon = { 7, 8, 9 };
		// The path uses a backslash as the folder separator, and the icon must then show up in the
		// node icon list under its bare name x.png.
		ServletTestSupport.call("definitionservlet", "method=UpLoadFile&param=nodeicon\\x.png", icon, true);
		assertTrue(((List) call("method=getNodeIconList&")).contains("x.png"));
		byte[] got = (byte[]) ServletTestSupport.call("definitionservlet", "method=getFile&param=nodeicon\\x.png", null, true);
		// The answer to getFile carries four bytes before the file's content, so the comparison
		// starts at index 4.
		assertArrayEquals(icon, java.util.Arrays.copyOfRange(got, 4, got.length));

		HashMap er = new HashMap();
		er.put("name", "lib1");
		er.put("type", "JCL");
		int before = ((List) call("method=getExternalResources&")).size();
		// The resource added by name lib1 must come back equal to the map posted, and its deletion
		// must bring the list back to its earlier size.
		assertEquals("ok", post("method=addExternalResources&param=name=lib1", er));
		assertTrue(((List) call("method=getExternalResources&")).contains(er));
		assertEquals("ok", post("method=delExternalResources&param=lib1", er));
		assertEquals(before, ((List) call("method=getExternalResources&")).size());
	}

	private static EVO evo(String folder, String wfname, String inFolder) {
		EVO vo = new EVO();
		vo.setAppID(folder);
		vo.setAppName(wfname);
		vo.setWFName(wfname);
		// The sign is "sv" plus the hex of the name's hashCode; a negative hash gives eight hex
		// digits, so a hash of -1 gives "svffffffff". A null name gives a null sign.
		vo.setWFSign(wfname == null ? null : "sv" + Integer.toHexString(wfname.hashCode()));
		// The tip carries the id of the folder that doNewWF puts the flow in, as in evo(null,
		// "出差审批", "sv_a").
		vo.setTip(inFolder);
		vo.setClientSign("${ALL}");
		vo.setOrgid("1000");
		vo.setSysid("echain");
		vo.setCurrentUserID("admin");
		return vo;
	}

	/** The map the Studio publishes: the leave flow's properties, nodes and routes under the new flow id. */
	private static HashMap publishMap(String wfid) throws Exception {
		Element wf = new SAXBuilder().build(new File("src/main/webapp/echain/studio/processes/issue/1.xml"))
				.getRootElement().getChild("wf");
		// The field map and the action map share the one empty map object, and each node gets its
		// own empty entry in it.
		HashMap tm = new HashMap(), flow = props(wf, ""), nodes = new HashMap(), routes = new HashMap(), empty = new HashMap();
		// The flow sign becomes "sv" plus the new id, so flow 9101 is published with the sign
		// sv9101.
		flow.put("wfsign", "sv" + wfid);
		flow.put("wfname", "出差审批");
		for (Object n : wf.getChildren("node")) {
			// Every "1_" in an id becomes the new id and an underscore, so node 1_3 becomes 9102_3
			// for flow 9102.
			String id = ((Element) n).getAttributeValue("id").replace("1_", wfid + "_");
			HashMap r = new HashMap();
			for (Object o : ((Element) n).getChildren("route")) {
				r.put(((Element) o).getAttributeValue("id").replace("1_", wfid + "_"), props((Element) o, wfid));
			}
			// Nodes and routes are both keyed by the renamed node id; each node's routes sit in a
			// map under it, keyed by the renamed route id.
			nodes.put(id, props((Element) n, wfid));
			routes.put(id, r);
			empty.put(id, new HashMap());
		}
		tm.put("flowMap", flow);
		tm.put("varList", new ArrayList());
		tm.put("flowExtMap", new HashMap());
		tm.put("nodeTatolMap", nodes);
		tm.put("routeTatolMap", routes);
		tm.put("fieldTatolMap", empty);
		tm.put("actionTatolMap", empty);
		return tm;
	}

	private static HashMap props(Element e, String wfid) {
		HashMap m = new HashMap();
		for (Object o : e.getChildren("property")) {
			String v = ((Element) o).getAttributeValue("value");
			// The flow's own properties are read with an empty wfid, so their values stay as the
			// file has them; node and route values get the same "1_" renaming as the ids.
			m.put(((Element) o).getAttributeValue("name"), wfid.isEmpty() ? v : v.replace("1_", wfid + "_"));
		}
		return m;
	}

	@Test
	void aFlowWithoutFormActionsIsPublished() throws Exception {
		// as WfManager.createEasyWF builds it: no actionTatolMap
		HashMap tm = publishMap("9101");
		((HashMap) tm.get("flowMap")).put("wfname", "外出登记");
		// Removing the action map must not stop the publish; the server then writes the issue file
		// and caches the flow.
		tm.remove("actionTatolMap");
		assertEquals(Boolean.TRUE, post("method=issueFlow&param=9101", tm));
		assertTrue(new File("target/studio-servlet-test/processes/issue/9101.xml").isFile());
		assertNotNull(WFCache.getInstance().getCacheWFObj("9101"));
	}

	@Test
	void anExternalNodeThatARouteReachesIsNoExceptionHandler() throws Exception {
		// the manager's approval hands over to the external node "hr" (sign and id differ)
		HashMap tm = publishMap("9102");
		((HashMap) tm.get("flowMap")).put("wfname", "转人事");
		// Node 9102_4 comes from 1_4 of the leave flow; it is turned into an external node whose
		// sign differs from its id and whose subwfid reads Exception.
		HashMap end = (HashMap) ((HashMap) tm.get("nodeTatolMap")).get("9102_4");
		end.put("nodetype", "X");
		end.put("nodesign", "hr");
		end.put("subwfid", "Exception");
		assertEquals(Boolean.TRUE, post("method=issueFlow&param=9102", tm));
		// Because a route reaches that node, the cached flow lists no exception-handler nodes at
		// all.
		assertEquals(new HashMap(), WFCache.getInstance().getCacheWFObj("9102").hmExNode);
	}

	@Test
	void aPostedClassTheStudioNeverSendsIsRefused() throws Exception {
		HashMap tm = publishMap("9103");
		((HashMap) tm.get("flowMap")).put("wfname", "加班登记");
		// The same map without foreign objects is published, which shows that only the Date added
		// below makes the later post fail.
		assertEquals(Boolean.TRUE, post("method=issueFlow&param=9103", tm));
		tm = publishMap("9104");
		((HashMap) tm.get("flowMap")).put("wfname", "调休登记");
		tm.put("created", new java.util.Date());
		// The server refuses a body that carries a java.util.Date and answers null instead of
		// TRUE.
		assertNull(post("method=issueFlow&param=9104", tm));
	}
}
