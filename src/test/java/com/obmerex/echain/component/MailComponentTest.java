/*
 * Sends mail through MailComponent and MsgFactory to a GreenMail server started once for the
 * class, then checks what arrived and reads it back over POP3. startServer starts the server,
 * creates two mailboxes and points the shared WfPropertyManager at them. stopServer puts the saved
 * settings back and stops the server. Each test starts with empty mailboxes, so the first received
 * message is the one that test sent.
 */
package com.obmerex.echain.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.WfPropertyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Mail through MailComponent and MsgFactory, against a GreenMail server on this machine. The code
 * connects to the protocols' own ports (SMTP 25, POP3 110) of the host it is given, so the server
 * listens there on 127.0.0.1, and the settings (smtp, fromaddr, username, password) point at it.
 */
class MailComponentTest {

	private static GreenMail greenMail;

	/**
	 * The five WfPropertyManager values as they were before startServer, in the order smtp,
	 * fromaddr, username, password, msgclass; stopServer restores them by index.
	 */
	private static String[] saved;

	@BeforeAll
	static void startServer() {
		greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(110, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		greenMail.start();
		// Each user is given as mail address, login and password. The workflow account matches the
		// username and password set below, and zhangsan's login and password are the ones passed
		// to receiveMail.
		greenMail.setUser("workflow@localhost", "workflow", "wfpass");
		greenMail.setUser("zhangsan@localhost", "zhangsan", "zspass");
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		// WfPropertyManager is a singleton shared with every other test in the JVM, so its fields
		// are saved before being overwritten.
		saved = new String[] { wpm.smtp, wpm.fromaddr, wpm.username, wpm.password, wpm.msgclass };
		wpm.smtp = "127.0.0.1";
		wpm.fromaddr = "workflow@localhost";
		wpm.username = "workflow";
		wpm.password = "wfpass";
		wpm.msgclass = "com.obmerex.echain.message.MsgClass";
	}

	@AfterAll
	static void stopServer() {
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		wpm.smtp = saved[0];
		wpm.fromaddr = saved[1];
		wpm.username = saved[2];
		wpm.password = saved[3];
		wpm.msgclass = saved[4];
		greenMail.stop();
	}

	@BeforeEach
	void emptyMailboxes() throws Exception {
		// Without this, later tests would find earlier messages, and index 0 or the counts of 1
		// would point at the wrong mail.
		greenMail.purgeEmailFromAllMailboxes();
	}

	@Test
	void sentMailArrivesAtTheServer() throws Exception {
		MailComponent mc = new MailComponent();
		assertTrue(mc.sendMail("流程管理员", "zhangsan@localhost", "待办提醒", "请办理请假流程。"));
		// Sending may return before the server has stored the message, so the test waits up to
		// five seconds for one message.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("待办提醒", m.getSubject());
		InternetAddress from = (InternetAddress) m.getFrom()[0];
		assertEquals("workflow@localhost", from.getAddress());
		assertEquals("流程管理员", from.getPersonal());
		assertEquals("zhangsan@localhost", ((InternetAddress) m.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		String body = (String) m.getContent();
		// The body must begin with the given text plus a newline and also contain the "请勿直接回复该邮件"
		// line, so sendMail adds text after the body.
		assertTrue(body.startsWith("请办理请假流程。\n"), body);
		assertTrue(body.contains("请勿直接回复该邮件"), body);
	}

	@Test
	void receiveReadsAndDeletesTheMailbox() throws Exception {
		MailComponent mc = new MailComponent();
		assertTrue(mc.sendMail("流程管理员", "zhangsan@localhost", "待办提醒", "请办理请假流程。"));
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		// With true, the mailbox is emptied as it is read. The map holds one entry, keyed by "1:"
		// followed by the subject, with the sender's address as its value.
		Map hm = mc.receiveMail("127.0.0.1", "zhangsan", "zspass", true);
		assertEquals(1, hm.size());
		assertEquals("workflow@localhost", hm.get("1:待办提醒"));
		// A second read finds nothing, which shows the first read removed the message.
		assertEquals(0, mc.receiveMail("127.0.0.1", "zhangsan", "zspass", false).size());
	}

	@Test
	void receiveWithAWrongPasswordFails() throws Exception {
		MailComponent mc = new MailComponent();
		assertTrue(mc.sendMail("流程管理员", "zhangsan@localhost", "待办提醒", "请办理请假流程。"));
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		final List<String> logged = new ArrayList<String>();
		// Collects every message logged while attached, since receiveMail reports this failure
		// only through the log.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger("eChain");
		logger.addHandler(handler);
		Map hm;
		try {
			hm = mc.receiveMail("127.0.0.1", "zhangsan", "wrong", true);
		} finally {
			// Removed in finally so the handler never stays on the shared logger after this test.
			logger.removeHandler(handler);
		}
		// the failure is logged and an empty map comes back; the mailbox is left as it was
		assertEquals(0, hm.size());
		assertTrue(logged.contains("====接收邮件失败===="), logged.toString());
		assertEquals(1, mc.receiveMail("127.0.0.1", "zhangsan", "zspass", false).size());
	}

	@Test
	void mailThroughMsgFactoryArrivesAtTheServer() throws Exception {
		Map paramMap = new HashMap();
		paramMap.put("addressee", "zhangsan@localhost");
		MsgFactory mf = new MsgFactory("2", "流程管理员", "zhangsan", "流程<请假流程>现正在办理[部门审批]环节。", "", paramMap);
		mf.start();
		// The message is sent on a separate thread; join waits up to ten seconds before the server
		// is asked for the mail.
		mf.join(10000);
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("zhangsan@localhost", ((InternetAddress) m.getRecipients(Message.RecipientType.TO)[0]).getAddress());
		assertEquals("workflow@localhost", ((InternetAddress) m.getFrom()[0]).getAddress());
		assertTrue(((String) m.getContent()).contains("流程<请假流程>现正在办理[部门审批]环节。"));
	}
}
