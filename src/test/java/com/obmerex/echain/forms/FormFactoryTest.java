/*
 * Writes a forms file and a forms directory into the working directory and loads them through
 * FormIPM. It then checks forms, fields, actions, the application tree and Java serialization of
 * the result, and deletes the files. The second test writes files that do not parse and expects
 * loadFormCache to throw. Its finally block reloads once the files are gone, so later tests see
 * the classpath forms again.
 */
package com.obmerex.echain.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.obmerex.echain.forms.model.FormActionModel;
import com.obmerex.echain.forms.model.FormFieldModel;
import com.obmerex.echain.forms.model.FormModel;
import com.obmerex.echain.forms.model.ResourceModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * FormIPM reads eChainForms.xml and eChainForms/*.xml from the working directory first; the test
 * writes both there, loads them through FormFactory as the engine does, and removes them again.
 */
class FormFactoryTest {

	@Test
	void readsFormsFieldsAndAppsFromWorkingDirectory() throws Exception {
		File main = new File("eChainForms.xml");
		File dir = new File("eChainForms");
		// The test is skipped rather than run when either name already exists, because the finally
		// blocks delete both.
		assumeFalse(main.exists() || dir.exists(), "eChainForms already in the working directory");
		try {
			Files.write(main.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><forms>"
					+ "<app id=\"t_app\" name=\"测试应用\" supid=\"\"><form id=\"t_leave\"/><form id=\"t_dir\"/></app>"
					+ "<app id=\"t_sub\" name=\"子应用\" supid=\"t_app\"><form id=\"t_leave\"/></app>"
					+ "<form id=\"t_leave\" name=\"请假单\" url=\"leave.jsp\" action=\"save.do\" bz=\"LeaveBiz\">"
					+ "<field id=\"days\" name=\"天数\" length=\"4\"/>"
					+ "<field id=\"type\" name=\"类型\" length=\"\"><property key=\"1\" value=\"事假\"/><property key=\"2\" value=\"病假\"/></field>"
					+ "<action id=\"submit\" name=\"提交\" url=\"submit.do\" action=\"submit\"/></form>"
					+ "</forms>").getBytes(StandardCharsets.UTF_8));
			dir.mkdir();
			Files.write(new File(dir, "t_dir.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<form id=\"t_dir\" name=\"目录表单\" url=\"dir.jsp\"><field id=\"amount\" name=\"金额\"/></form>")
					.getBytes(StandardCharsets.UTF_8));

			FormIF form = FormFactory.getInstance().getFormClass("com.obmerex.echain.forms.FormIPM");
			assertNotNull(form);
			form.loadFormCache(); // the factory keeps its first instance; reload reads the files written here

			FormModel fm = form.getFormModel("t_leave");
			assertEquals("请假单", fm.getName());
			assertEquals("leave.jsp", fm.getUrl());
			assertEquals("LeaveBiz", fm.getBiz());
			ArrayList fields = (ArrayList) form.getFormWithField("t_leave");
			// Fields come back in document order: days first, then type.
			assertEquals(2, fields.size());
			assertEquals("days", ((FormFieldModel) fields.get(0)).getId());
			FormFieldModel type = form.getFormFieldModel("t_leave", "type");
			assertEquals("类型", type.getName());
			// Each property element becomes a key and value in valueMap, so key 2 gives the second
			// property's value.
			assertEquals("病假", type.valueMap.get("2"));
			assertEquals("submit", ((FormActionModel) form.getFormWithAction("t_leave").get(0)).getId());
			// t_dir is defined only in eChainForms/t_dir.xml, so this shows the directory is read
			// as well.
			assertEquals("金额", ((FormFieldModel) form.getFormWithField("t_dir").get(0)).getName());

			Map top = form.getTopResourceModel("org");
			// Only t_app is top level: its supid is empty, while t_sub names t_app as its parent.
			assertEquals(1, top.size());
			ResourceModel app = (ResourceModel) top.get("t_app");
			// These are the two form references of t_app, t_leave and t_dir.
			assertEquals(2, app.getFormModel().size());
			assertEquals("t_sub", ((ResourceModel) form.getSubResourceModel("org", "t_app").get("t_sub")).getId());

			// the Studio gets these lists by Java serialization (DefinitionServlet getResourceForm)
			List res = new ArrayList(form.getAllResourceModel("org").values());
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			new ObjectOutputStream(bos).writeObject(res);
			List back = (List) new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
			// back.get(0) may be either application, since both list t_leave as their first form.
			// Its field at index 1 is type, whose key 1 holds the first property value.
			FormModel fm2 = (FormModel) ((ResourceModel) back.get(0)).getFormModel().get(0);
			assertEquals("事假", ((FormFieldModel) fm2.getFromField().get(1)).valueMap.get("1"));
		} finally {
			// The file is deleted first because File.delete does not remove a directory that still
			// has entries.
			new File(dir, "t_dir.xml").delete();
			dir.delete();
			main.delete();
		}
	}

	@Test
	void aFormFileThatDoesNotParseFailsTheLoad() throws Exception {
		File main = new File("eChainForms.xml");
		File dir = new File("eChainForms");
		assumeFalse(main.exists() || dir.exists(), "eChainForms already in the working directory");
		try {
			Files.write(main.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><forms>"
					+ "<app id=\"t_app\" name=\"测试应用\" supid=\"\"><form id=\"t_dir\"/></app>"
					+ "</forms>").getBytes(StandardCharsets.UTF_8));
			dir.mkdir();
			// The field element is never closed, so this form file is not well-formed XML.
			Files.write(new File(dir, "t_dir.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<form id=\"t_dir\" name=\"目录表单\"><field id=\"amount\" name=\"金额\"></form>")
					.getBytes(StandardCharsets.UTF_8));
			// A single form file in the directory that does not parse makes the whole load throw.
			assertThrows(RuntimeException.class, () -> new FormIPM().loadFormCache());

			new File(dir, "t_dir.xml").delete();
			// Second case: the directory is now empty, and the main file itself has an unclosed
			// form element.
			Files.write(main.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><forms>"
					+ "<form id=\"t_leave\" name=\"请假单\"></forms>").getBytes(StandardCharsets.UTF_8));
			assertThrows(RuntimeException.class, () -> new FormIPM().loadFormCache());
		} finally {
			new File(dir, "t_dir.xml").delete();
			dir.delete();
			main.delete();
			// Runs after the deletes above, so nothing is left in the working directory to be
			// read.
			new FormIPM().loadFormCache(); // back to the classpath's eChainForms.xml
		}
	}
}
