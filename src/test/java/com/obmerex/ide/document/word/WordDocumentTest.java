/*
 * Tests drive WordDocument through the whole export sequence for a three-node flow, save it, then
 * read the saved file back both as plain text through Swing's RTFEditorKit and as raw RTF. The
 * plain text is checked for filled-in values and for the order of headings and table rows, while
 * the raw RTF is checked by counting heading, table-row and picture control words. A second test
 * runs TestWordDocument.main in a child JVM whose working directory is the temporary folder, then
 * checks the generated document the same way. Both tests share rtfText and count.
 */
package com.obmerex.ide.document.word;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Word export on the stand-in library IDEWordDocument (stubs/native, loaded through
 * java.library.path): the WordDocument calls that MenuAndTool.exportGraphAsWord makes for a small
 * flow, and TestWordDocument.main in a working directory of its own.
 */
class WordDocumentTest {

	/**
	 * JUnit supplies a fresh directory per test, so output files and the child process's working
	 * directory never collide between runs.
	 */
	@TempDir
	Path tmp;

	/** the template the server hands the Studio (its studio folder) */
	private static File studioTemplate() {
		// Relative path, resolved against the test JVM's working directory, so the tests expect to
		// run from the project root.
		return new File("src/main/webapp/echain/studio/eChainTemplete.dot");
	}

	/**
	 * Table structure, styles and picture data are dropped, so adjacent cells run together in the
	 * returned text; the three cells of the version row read "流程版本wfver1.0".
	 */
	private static String rtfText(File file) throws Exception {
		RTFEditorKit kit = new RTFEditorKit();
		Document doc = kit.createDefaultDocument();
		// The stream is closed in finally, so a parse failure still releases the file.
		InputStream in = new FileInputStream(file);
		try {
			kit.read(in, doc, 0);
		} finally {
			in.close();
		}
		return doc.getText(0, doc.getLength());
	}

	/**
	 * Counts non-overlapping matches, because the next search starts after the end of the last
	 * one: count("aaaa", "aa") finds index 0, then 2, and returns 2.
	 */
	private static int count(String s, String part) {
		int n = 0;
		for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + part.length()))
			n++;
		return n;
	}

	@Test
	void exportOfASmallFlowHoldsItsNodes() throws Exception {
		// the flow: its properties, the property lists of the Studio and three nodes
		Map<String, String> flow = new HashMap<String, String>();
		flow.put("wfid", "leave_01");
		flow.put("wfsign", "LEAVE");
		flow.put("wfname", "请假流程");
		flow.put("wfver", "1.0");
		Properties props = new Properties();
		// Entry count read back with Integer.parseInt for the table loop; the numbered keys start
		// at 1, so three properties are Flow.name1 to Flow.name3.
		props.put("Flow.properties", "3");
		String[][] flowDefs = { { "流程编号", "wfid", "" }, { "流程名称", "wfname", "显示名" }, { "流程版本", "wfver", "" } };
		for (int i = 0; i < flowDefs.length; i++) {
			props.put("Flow.name" + (i + 1), flowDefs[i][0]);
			props.put("Flow.key" + (i + 1), flowDefs[i][1]);
			props.put("Flow.list" + (i + 1), flowDefs[i][2]);
		}
		props.put("Node.properties", "3");
		String[][] nodeDefs = { { "节点编号", "nodeid", "" }, { "节点名称", "nodename", "" }, { "办理人", "nodeuser", "办理的用户" } };
		for (int i = 0; i < nodeDefs.length; i++) {
			props.put("Node.name" + (i + 1), nodeDefs[i][0]);
			props.put("Node.key" + (i + 1), nodeDefs[i][1]);
			props.put("Node.list" + (i + 1), nodeDefs[i][2]);
		}
		List<Map<String, String>> nodes = new ArrayList<Map<String, String>>();
		// Empty nodeuser values for n1 and n3 are typed as "-" in their node tables.
		String[][] nodeValues = { { "n1", "开始", "" }, { "n2", "部门审批", "manager" }, { "n3", "结束", "" } };
		for (String[] v : nodeValues) {
			Map<String, String> node = new HashMap<String, String>();
			node.put("nodeid", v[0]);
			node.put("nodename", v[1]);
			node.put("nodeuser", v[2]);
			nodes.add(node);
		}
		File image = tmp.resolve("echainstudio.png").toFile();
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.BLUE);
		g.drawRect(20, 30, 40, 30);
		g.dispose();
		// A 200 by 100 image, so the embedded picture is expected to carry picw200 and pich100 in
		// the RTF.
		ImageIO.write(img, "PNG", image);
		// saved under the name typed, without an extension: Word adds ".doc", as MenuAndTool reports
		File out = tmp.resolve("leave.doc").toFile();

		// the calls of MenuAndTool.exportGraphAsWord, in its order
		MSWord msWord = new MSWord();
		// The later assertions expect each marker to be gone, so find followed by typeText must
		// replace the found marker text.
		WordDocument document = msWord.createWordDocumentFromTemplet(studioTemplate().getPath());
		document.find("<wfid>");
		document.typeText(flow.get("wfid"));
		document.find("<wfsign>");
		document.typeText(flow.get("wfsign"));
		document.find("<wfname>");
		document.typeText(flow.get("wfname"));
		document.find("<wfstatus>");
		document.typeText("编辑中");
		document.find("<ver>");
		document.typeText(flow.get("wfver"));
		document.find("<author>");
		document.typeText("admin");
		document.find("<currentdate>");
		// A fixed timestamp lets the assertion match it exactly.
		document.typeText("2024-05-06 07:08:09");
		document.find("<流程说明>");
		document.setStyle("标题 2");
		document.typeText("一、流程说明\r\n");
		document.setStyle("正文");
		document.typeText("员工请假的审批。\n三天以上由经理审批。");
		document.find("<流程图>");
		document.setStyle("标题 2");
		document.typeText("二、流程图\r\n");
		document.setStyle("正文");
		document.addPicture(image.getPath());
		document.find("<流程全局属性>");
		document.setStyle("标题 2");
		document.typeText("三、流程全局属性\r\n");
		document.setStyle("正文");
		String[] titles = { "属性名称", "属性ID", "属性值", "备注", "" };
		int num = Integer.parseInt(props.getProperty("Flow.properties"));
		// Starts with two rows; each of the three property rows inserts one more below, giving 5
		// rows per table and 20 rows across the four tables.
		document.addTable(2, 4, titles);
		for (int i = 0; i < num; i++) {
			document.typeText(props.getProperty("Flow.name" + (i + 1)));
			document.moveRight(1, 1);
			String sCode = props.getProperty("Flow.key" + (i + 1));
			document.typeText(sCode);
			document.moveRight(1, 1);
			String sValue = flow.get(sCode);
			// Flow values are looked up by the property key, so a key with no value in the flow
			// map becomes "-".
			document.typeText(sValue == null || sValue.equals("") ? "-" : sValue);
			document.moveRight(1, 1);
			String sMemo = props.getProperty("Flow.list" + (i + 1));
			document.typeText(sMemo.equals("") ? "-" : sMemo);
			document.insertRowsBelow(1);
			document.moveDown(5, 1);
			document.moveUp(5, 1);
		}
		document.moveDown(5, 2);
		document.find("<节点属性>");
		document.setStyle("标题 2");
		document.typeText("四、节点属性\r\n");
		num = Integer.parseInt(props.getProperty("Node.properties"));
		for (int k = 0; k < nodes.size(); k++) {
			Map<String, String> uo = nodes.get(k);
			document.setStyle("标题 3");
			document.typeText((k + 1) + "、" + uo.get("nodename") + "\r\n");
			document.setStyle("正文");
			document.addTable(2, 4, titles);
			for (int i = 0; i < num; i++) {
				document.typeText(props.getProperty("Node.name" + (i + 1)));
				document.moveRight(1, 1);
				String sCode = props.getProperty("Node.key" + (i + 1));
				document.typeText(sCode);
				document.moveRight(1, 1);
				String sValue = uo.get(sCode);
				document.typeText(sValue == null || sValue.equals("") ? "-" : sValue);
				document.moveRight(1, 1);
				// Unlike the flow table, an empty list entry is typed as is, not replaced by "-".
				document.typeText(props.getProperty("Node.list" + (i + 1)));
				document.insertRowsBelow(1);
				document.moveDown(5, 1);
				document.moveUp(5, 1);
			}
			document.moveDown(5, 2);
		}
		document.moveToHome();
		// Saved under a name without an extension; the assertions that follow expect only
		// "leave.doc" to exist.
		document.saveAs(tmp.resolve("leave").toString());
		document.close();
		msWord.close();

		assertTrue(out.isFile());
		assertFalse(tmp.resolve("leave").toFile().exists());
		// Decoding as US-ASCII is enough here, because the counted control words are ASCII.
		String rtf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII);
		String text = rtfText(out);
		for (String marker : new String[] { "<wfid>", "<wfname>", "<流程说明>", "<流程图>", "<流程全局属性>", "<节点属性>" })
			assertFalse(text.contains(marker), marker);
		for (String s : new String[] { "流程编号：leave_01", "流程标识：LEAVE", "流程名称：请假流程", "流程状态：编辑中",
				"流程版本：1.0", "admin", "2024-05-06 07:08:09", "三天以上由经理审批。", "流程版本wfver1.0" })
			assertTrue(text.contains(s), s);
		// the headings, then each node's heading followed by its table
		int at = text.indexOf("一、流程说明");
		// Each string must be found after the previous match, so node tables are checked to follow
		// their own headings in flow order.
		for (String s : new String[] { "二、流程图", "三、流程全局属性", "四、节点属性", "1、开始", "节点编号nodeidn1",
				"2、部门审批", "节点名称nodename部门审批", "办理人nodeusermanager办理的用户", "3、结束", "节点编号nodeidn3" }) {
			int next = text.indexOf(s, at);
			assertTrue(next > at, s + " after position " + at);
			at = next;
		}
		// One outline-level paragraph is expected per node heading, three in all.
		assertEquals(3, count(rtf, "\\outlinelevel2\\sb160\\sa80\\b\\fs24 "), "node headings (标题 3)");
		// four tables, each of the title row, three property rows and the empty row inserted last
		assertEquals(20, count(rtf, "\\row"));
		assertEquals(1, count(rtf, "{\\pict\\pngblip\\picw200\\pich100"));
	}

	@Test
	void testWordDocumentMainRunsOnTheStandIn() throws Exception {
		// its Windows paths name files "c:\..." in the working directory
		Files.copy(new File("src/test/resources/word/templete.dot").toPath(), tmp.resolve("c:\\templete.dot"));
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "jpg", tmp.resolve("c:\\echainstudio.jpg").toFile());
		// The child JVM gets the same compiled classes as this one, and the inherited
		// java.library.path lets it load the same native library.
		String classes = new File(TestWordDocument.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", classes,
				TestWordDocument.class.getName());
		// stderr is merged into stdout, so one stream holds everything the child prints, and that
		// output appears in failure messages.
		pb.directory(tmp.toFile()).redirectErrorStream(true);
		Process p = pb.start();
		// Draining output before waiting keeps the child from blocking on a full pipe;
		// readAllBytes returns only when the child closes its output.
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false if the child is still running after 60 seconds.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), output);
		File doc = tmp.resolve("c:\\genDocument.doc").toFile();
		assertTrue(doc.isFile(), output);
		String text = rtfText(doc);
		int at = -1;
		for (String s : new String[] { "数据字典", "数据字典定义", "数据名称中文名称备注", "123456789用户甲示例省示例市示例路1号",
				"000111222用户乙样例省样例市样例街2号", "数据类型定义", "row=0XXXXXXXXX", "row=24XXXXXXXXX", "流程定义", "流程图" }) {
			// With at starting at -1 the first search begins at offset 0; every later string must
			// start after the previous match.
			int next = text.indexOf(s, at + 1);
			assertTrue(next > at, s + " after position " + at);
			at = next;
		}
		String rtf = new String(Files.readAllBytes(doc.toPath()), StandardCharsets.US_ASCII);
		// The 64 by 48 JPEG written above must appear exactly once, with those dimensions.
		assertEquals(1, count(rtf, "{\\pict\\jpegblip\\picw64\\pich48"));
	}
}
