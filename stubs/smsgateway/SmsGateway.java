/*
 * Stand-in for an outside SMS gateway (the operator's short-message service that the workflow
 * engine hands text messages to), which can't be had here. It sends nothing: each message is
 * appended as one line "time<TAB>mobile<TAB>content" to an outbox file, named by the system
 * property sms.outbox (default: sms-outbox.txt in java.io.tmpdir).
 */
package smsgateway;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmsGateway {

	private static SmsGateway instance = null;

	private SmsGateway() {
	}

	public static synchronized SmsGateway getInstance() {
		if (instance == null) {
			instance = new SmsGateway();
		}
		return instance;
	}

	/**
	 * Hands one message to the gateway.
	 *
	 * @param mobile
	 *            receiving mobile number
	 * @param content
	 *            message text; line breaks are written as \n
	 * @throws IOException
	 *             when the outbox cannot be written
	 */
	public synchronized void send(String mobile, String content) throws IOException {
		String outbox = System.getProperty("sms.outbox",
				System.getProperty("java.io.tmpdir") + java.io.File.separator + "sms-outbox.txt");
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + mobile
				+ "\t" + String.valueOf(content).replace("\r", "").replace("\n", "\\n") + "\n";
		try (Writer w = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
			w.write(line);
		}
	}
}
