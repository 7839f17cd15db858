/*
 * Compiles and runs scripts through JCIEval and WfEngine.ISMatchCondition against an EVO,
 * including code produced by the Studio's WebService and Java library wizards. Each wizard helper
 * builds a dialog without showing it, fills the fields its OK handler reads, fires OK and returns
 * the inserted text. That text is then wrapped in an invoke(EVO) method and compiled. Adder's
 * static sum lets a test see that generated code really called it. The last test checks
 * ScriptHelp's updates against an in-memory Derby table.
 */
package com.obmerex.echain.jci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.obmerex.echain.workflow.engine.EngineTestSupport.blank;
import static com.obmerex.echain.workflow.engine.EngineTestSupport.set;

import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfEngine;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.studio.Studio;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteJavaLibDlg;
import com.obmerex.echain.workflow.studio.dialog.os.QuoteWSDlg;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;

/**
 * Route conditions and node scripts are compiled in memory by JCIEval (through JCIFactory and
 * JCIClass) and run against the EVO, as WfEngine does.
 */
class JCIEvalTest {

	@Test
	void routeConditionCompilesAndRuns() throws Exception {
		// The condition is a method body: obj is the EVO passed to ISMatchCondition, and the body
		// must return a boolean.
		String condition = "String s=(String)obj.paramMap.get(\"amount\"); return Integer.parseInt(s)>1000;";
		EVO vo = new EVO();
		vo.paramMap.put("amount", "5000");
		// 5000 > 1000, so the route matches.
		assertTrue(WfEngine.ISMatchCondition(condition, vo));
		vo.paramMap.put("amount", "10");
		// The same condition text with the new value: 10 > 1000 is false.
		assertFalse(WfEngine.ISMatchCondition(condition, vo));
	}

	@Test
	void nodeScriptRunsAgainstEvo() throws Exception {
		EVO vo = new EVO();
		vo.paramMap.put("days", "3");
		// The script uses List and ArrayList without package names, so it compiles only if those
		// names are visible to the generated class.
		String script = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
				+ "List l=new ArrayList(); l.add(obj.paramMap.get(\"days\")); obj.paramMap.put(\"checked\", l.get(0)+\"!\");}";
		JCIEval.getInstance().invoke(script, vo);
		// The EVO is changed in place: "3" plus "!" gives "3!".
		assertEquals("3!", vo.paramMap.get("checked"));
	}

	@Test
	void scriptThatDoesNotCompileFails() {
		EVO vo = new EVO();
		// A condition that does not compile surfaces as WFException; for invoke the test asks only
		// for some exception.
		assertThrows(WFException.class, () -> WfEngine.ISMatchCondition("return undefinedVar>1;", vo));
		assertThrows(Exception.class, () -> JCIEval.getInstance().invoke(
				"public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{ int x = ; }", vo));
	}

	/** A WSDL of ordinary schema types: add(xsd:int, xsd:long) gives xsd:long, greet(soapenc:string, xsd:boolean) xsd:string. */
	private static final String CALC_WSDL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<wsdl:definitions targetNamespace=\"urn:Calc\" xmlns:impl=\"urn:Calc\" xmlns:tns1=\"urn:Calc\""
			+ " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\""
			+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<wsdl:message name=\"addRequest\"><wsdl:part name=\"a\" type=\"xsd:int\"/><wsdl:part name=\"b\" type=\"xsd:long\"/></wsdl:message>"
			+ "<wsdl:message name=\"addResponse\"><wsdl:part name=\"addReturn\" type=\"xsd:long\"/></wsdl:message>"
			+ "<wsdl:message name=\"greetRequest\"><wsdl:part name=\"who\" type=\"soapenc:string\"/><wsdl:part name=\"loud\" type=\"xsd:boolean\"/></wsdl:message>"
			+ "<wsdl:message name=\"greetResponse\"><wsdl:part name=\"greetReturn\" type=\"xsd:string\"/></wsdl:message>"
			+ "<wsdl:portType name=\"Calc\">"
			+ "<wsdl:operation name=\"add\"><wsdl:input message=\"impl:addRequest\"/><wsdl:output message=\"impl:addResponse\"/></wsdl:operation>"
			+ "<wsdl:operation name=\"greet\"><wsdl:input message=\"impl:greetRequest\"/><wsdl:output message=\"impl:greetResponse\"/></wsdl:operation>"
			+ "</wsdl:portType></wsdl:definitions>";

	@Test
	void webServiceWizardCodeOfOrdinaryTypesCompiles() throws Exception {
		// Files.write does not create parent directories, so target must already exist when the
		// test runs.
		File wsdl = new File("target/jcievaltest-calc.wsdl");
		Files.write(wsdl.toPath(), CALC_WSDL.getBytes("UTF-8"));
		for (String operation : new String[] { "add", "greet" }) {
			String code = webServiceWizard(wsdl.toURI().toString(), operation);
			// compiled as a node script (the call itself fails: no service behind the file)
			JCIEval.getInstance().invoke("public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + code + "}", new EVO());
			// schema types are Axis's own: no bean mapping is registered for them
			assertFalse(code.contains("registerTypeMapping"), code);
		}
	}

	@Test
	void webServiceWizardMapsABeanUnderItsTypesNamespace() throws Exception {
		// as the server's Axis services describe the engine: the EVO bean in the service's namespace,
		// "tns1" bound to another one
		File wsdl = new File("target/jcievaltest-wfclient.wsdl");
		// EVO is typed impl:EVO in urn:WfClient, while tns1 is bound to a different namespace. A
		// wizard that used tns1 would therefore produce the wrong QName.
		Files.write(wsdl.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<wsdl:definitions targetNamespace=\"urn:WfClient\" xmlns:impl=\"urn:WfClient\" xmlns:tns1=\"http://sql.java\""
				+ " xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\">"
				+ "<wsdl:message name=\"getInstanceInfoRequest\"><wsdl:part name=\"evo\" type=\"impl:EVO\"/></wsdl:message>"
				+ "<wsdl:message name=\"getInstanceInfoResponse\"><wsdl:part name=\"getInstanceInfoReturn\" type=\"impl:EVO\"/></wsdl:message>"
				+ "<wsdl:portType name=\"WfClient4DirectClass\"><wsdl:operation name=\"getInstanceInfo\">"
				+ "<wsdl:input message=\"impl:getInstanceInfoRequest\"/><wsdl:output message=\"impl:getInstanceInfoResponse\"/>"
				+ "</wsdl:operation></wsdl:portType></wsdl:definitions>").getBytes("UTF-8"));
		String code = webServiceWizard(wsdl.toURI().toString(), "getInstanceInfo");
		JCIEval.getInstance().invoke("public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + code + "}", new EVO());
		// The bean mapping must use the namespace of the EVO type's own prefix.
		assertTrue(code.contains("new javax.xml.namespace.QName(\"urn:WfClient\", \"EVO\")"), code);
	}

	/** The code the Studio's WebService wizard (QuoteWSDlg) inserts for an operation of the WSDL. */
	private static String webServiceWizard(String wsdlUrl, String operation) throws Exception {
		ClosingQuoteWSDlg dlg = blank(ClosingQuoteWSDlg.class);
		JTextPane script = new JTextPane();
		JButton ok = new JButton();
		// Index 0 of each combo is the "请选择" placeholder and index 1 is selected. wsurlList is
		// aligned with the combo, so its entry 1 is the WSDL URL.
		JComboBox wsdls = new JComboBox(new Object[] { "请选择", "calc" });
		wsdls.setSelectedIndex(1);
		JComboBox operations = new JComboBox(new Object[] { "请选择", operation });
		operations.setSelectedIndex(1);
		set(dlg, QuoteWSDlg.class, "jta", script);
		set(dlg, QuoteWSDlg.class, "btnOK", ok);
		set(dlg, QuoteWSDlg.class, "jcb1", wsdls);
		set(dlg, QuoteWSDlg.class, "jcb2", operations);
		set(dlg, QuoteWSDlg.class, "wsurlList", new ArrayList(Arrays.asList("", wsdlUrl)));
		// Fires OK as if btnOK had been clicked; the handler writes the code into jta and then
		// disposes the dialog.
		dlg.actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		// Only dispose sets closed, so this shows the handler ran through to its end.
		assertTrue(dlg.closed);
		return script.getText();
	}

	/** The dialog, telling whether it closed (a dialog that was never shown cannot be disposed). */
	static class ClosingQuoteWSDlg extends QuoteWSDlg {
		boolean closed;

		ClosingQuoteWSDlg() {
			// No owner or second argument is given; the dialog is never displayed.
			super(null, null);
		}

		/**
		 * Records the call instead of disposing a window that was never shown.
		 */
		public void dispose() {
			closed = true;
		}
	}

	/** A library class with a method of primitive parameters and result. */
	public static class Adder {
		/**
		 * Static, so a value written by the Adder instance that the compiled code creates can be
		 * read here.
		 */
		static long sum;

		public long add(long a, int b) {
			// With a = 40 and b = 2, sum becomes 42.
			sum = a + b;
			return sum;
		}

		public int[] first(int[] values) {
			// For {7}, sum becomes 7; the array is returned unchanged.
			sum = values[0];
			return values;
		}
	}

	@Test
	void javaLibraryWizardCallsAMethodOfPrimitiveParameters() throws Exception {
		// The method is listed as "add(long,int)", with parameter types long and int and result
		// type long.
		String code = javaLibraryWizard("add", "add(long,int)", Arrays.asList("long", "int"), "long");
		// the user fills in the arguments, as the inserted comments ask
		code = code.replace("arglist[0]=null;", "arglist[0]=new Long(40);").replace("arglist[1]=null;", "arglist[1]=new Integer(2);");
		// Reset so that 42 can only come from this run.
		Adder.sum = 0;
		JCIEval.getInstance().invoke("public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + code + "}", new EVO());
		assertEquals(42, Adder.sum, code);

		// an array, as the wizard lists it: its binary name for the parameter, its source name for the result
		code = javaLibraryWizard("first", "first([I)", Arrays.asList("[I"), "int[]").replace("arglist[0]=null;", "arglist[0]=new int[]{7};");
		// The user's array {7} is passed in, and its first element lands in sum.
		JCIEval.getInstance().invoke("public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + code + "}", new EVO());
		assertEquals(7, Adder.sum, code);
	}

	/** The code the Studio's Java library wizard (QuoteJavaLibDlg) inserts for a method of Adder. */
	private static String javaLibraryWizard(String method, String shown, List parameters, String result) throws Exception {
		QuoteJavaLibDlgClosing dlg = blank(QuoteJavaLibDlgClosing.class);
		JTextPane script = new JTextPane();
		JButton ok = new JButton();
		// getName gives Adder's binary name, with a $ before Adder because it is nested in
		// JCIEvalTest.
		JComboBox classes = new JComboBox(new Object[] { "请选择", Adder.class.getName() });
		classes.setSelectedIndex(1);
		JComboBox methods = new JComboBox(new Object[] { "请选择", shown });
		methods.setSelectedIndex(1);
		// as the wizard lists them when the class is chosen (index 0: the "请选择" entry)
		set(dlg, QuoteJavaLibDlg.class, "jta", script);
		set(dlg, QuoteJavaLibDlg.class, "btnOK", ok);
		set(dlg, QuoteJavaLibDlg.class, "jcb1", new JComboBox(new Object[] { "请选择", "adder" }));
		set(dlg, QuoteJavaLibDlg.class, "jcb2", classes);
		set(dlg, QuoteJavaLibDlg.class, "jcb3", methods);
		set(dlg, QuoteJavaLibDlg.class, "jarFileList", new ArrayList(Arrays.asList("", "adder.jar")));
		set(dlg, QuoteJavaLibDlg.class, "paramList", new ArrayList(Arrays.asList(null, parameters)));
		set(dlg, QuoteJavaLibDlg.class, "methodList", new ArrayList(Arrays.asList(null, method)));
		set(dlg, QuoteJavaLibDlg.class, "retTypeList", new ArrayList(Arrays.asList(null, result)));
		// A Studio with an ejburl is installed as Studio.mainFrame for the duration of the OK
		// call.
		Studio studio = blank(Studio.class);
		studio.ejburl = "http://localhost/echain/definitionservlet";
		// The previous frame is kept and put back in finally, because mainFrame is static and seen
		// by all other code in the JVM.
		Studio before = Studio.mainFrame;
		Studio.mainFrame = studio;
		try {
			dlg.actionPerformed(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, "OK"));
		} finally {
			Studio.mainFrame = before;
		}
		// As with the WebService dialog, closed shows the handler reached dispose.
		assertTrue(dlg.closed);
		return script.getText();
	}

	/** The dialog, telling whether it closed (a dialog that was never shown cannot be disposed). */
	static class QuoteJavaLibDlgClosing extends QuoteJavaLibDlg {
		boolean closed;

		QuoteJavaLibDlgClosing() {
			super(null, null);
		}

		public void dispose() {
			closed = true;
		}
	}

	@Test
	void scriptHelpReportsSuccessfulUpdates() throws Exception {
		// An in-memory Derby database is created on first connect, and the try block closes the
		// connection at its end.
		try (Connection con = DriverManager.getConnection("jdbc:derby:memory:scripthelp;create=true")) {
			// The instanceID column ties the row to the EVO's instance ID i1, set below.
			con.createStatement().execute("create table t_sh(instanceID varchar(32), f varchar(10))");
			con.createStatement().execute("insert into t_sh values('i1','a')");
			EVO vo = new EVO();
			vo.setInstanceID("i1");
			vo.setConnection(con);
			// Each call builds a fresh ScriptHelp over the same EVO and connection. Both updates
			// touch the one row and must report true.
			assertTrue(new ScriptHelp(vo).updateField("t_sh", "f", "b"));
			assertTrue(new ScriptHelp(vo).performSql("update t_sh set f='c' where instanceID='i1'"));
		}
	}
}
