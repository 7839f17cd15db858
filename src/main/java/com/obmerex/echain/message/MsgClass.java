/*
 * Sends a message by type code. Notices are only logged, mail goes through javax.mail using
 * settings from WfPropertyManager, and SMS goes to the gateway one number at a time. Addresses
 * come from paramMap, or else from user records looked up on a pooled connection. A missing
 * address or smtp setting is logged and returns false, while exceptions from the lookup, the mail
 * transport or the gateway reach the caller.
 */
package com.obmerex.echain.message;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import smsgateway.SmsGateway;

/**
 * 默认的消息发送实现（msgclass）：
 * "1" 消息通知，记入流程日志；
 * "2" 邮件，经javax.mail发往配置项smtp指定的邮件服务器（可写作 主机:端口），发件人fromaddr，
 * 标题取mailtitle（%sender%替换为发送人），配置了username时以username/password认证；
 * "3" 短信，交短信网关发送；
 * "4" 邮件及短信。
 * 邮件地址、手机号取paramMap中的addressee、mobile，未给出时按sendto中的用户ID查询机构用户。
 */
public class MsgClass implements MsgIF {

	public boolean sendMsg(String type, String sender, String sendto,
			String content, String orgid, Map paramMap) throws Exception {
		if ("1".equals(type)) {
			WfLog.log(2, "消息通知，发送人：" + sender + "，接收人：" + sendto + "，内容：" + content);
			return true;
		} else if ("2".equals(type)) {
			return sendMail(sender, getAddress("addressee", sendto, orgid, paramMap), content);
		} else if ("3".equals(type)) {
			return sendSMS(getAddress("mobile", sendto, orgid, paramMap), content);
		} else if ("4".equals(type)) {
			// Mail is tried before SMS, and the result is true if either step reports true; an
			// exception from sendMail ends the call before the SMS step.
			boolean mailed = sendMail(sender, getAddress("addressee", sendto, orgid, paramMap), content);
			boolean texted = sendSMS(getAddress("mobile", sendto, orgid, paramMap), content);
			return mailed || texted;
		}
		// Any unknown code, null included, is logged as an error and returns false.
		WfLog.log(4, "不可识别的消息类型：" + type + "，接收人：" + sendto);
		return false;
	}

	/**
	 * 取邮件地址或手机号：paramMap中有则用之，否则按sendto中的各用户ID查询，多个以,分隔
	 */
	private String getAddress(String key, String sendto, String orgid, Map paramMap) throws Exception {
		// A non-empty paramMap value is returned as given, with no lookup.
		if (paramMap != null && paramMap.get(key) != null && ((String) paramMap.get(key)).length() > 0) {
			return (String) paramMap.get(key);
		}
		if (sendto == null || sendto.equals("")) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// User ids are split on ';' and the values found are joined with ','; for example,
			// sendto "u1;u2" with emails a@x and b@x gives "a@x,b@x".
			StringTokenizer st = new StringTokenizer(sendto, ";");
			while (st.hasMoreElements()) {
				String userid = (String) st.nextElement();
				UserModel um = (orgid == null || orgid.equals(""))
						? OrgFactory.getInstance().getOrgClass().getUserModel(userid, cn)
						: OrgFactory.getInstance().getOrgClass().getUserModel(orgid, userid, cn);
				// Unknown users, and users without the requested value, are skipped, so one bad id
				// does not stop the lookup for the rest.
				if (um == null) {
					continue;
				}
				String value = key.equals("mobile") ? um.getMobile() : um.getEmail();
				if (value != null && value.length() > 0) {
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(value);
				}
			}
		} finally {
			// The connection goes back to the pool even when a lookup throws.
			if (cn != null) {
				db.freeConnection(cn);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private boolean sendMail(String sender, String addressee, String content) throws Exception {
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		if (addressee == null || addressee.equals("")) {
			WfLog.log(4, "未找到收件人邮件地址，邮件未发送");
			return false;
		}
		if (wpm.smtp == null || wpm.smtp.equals("")) {
			WfLog.log(4, "未配置邮件服务器smtp，邮件未发送");
			return false;
		}
		Properties props = new Properties();
		String host = wpm.smtp;
		// Only a colon after position 0 splits off a port: "mail.host:25" gives host "mail.host"
		// and port "25".
		int p = host.lastIndexOf(':');
		if (p > 0) {
			props.put("mail.smtp.port", host.substring(p + 1));
			host = host.substring(0, p);
		}
		props.put("mail.smtp.host", host);
		Authenticator auth = null;
		if (wpm.username != null && wpm.username.length() > 0) {
			props.put("mail.smtp.auth", "true");
			final String user = wpm.username;
			final String pwd = wpm.password;
			auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, pwd);
				}
			};
		}
		Session session = Session.getInstance(props, auth);
		MimeMessage msg = new MimeMessage(session);
		// Without fromaddr, setFrom() uses the session's default address, and the sender name is
		// not shown.
		if (wpm.fromaddr != null && wpm.fromaddr.length() > 0) {
			msg.setFrom(new InternetAddress(wpm.fromaddr, sender, wpm.charset));
		} else {
			msg.setFrom();
		}
		// Semicolons are turned into commas so that several addresses parse as one list.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(addressee.replace(';', ',')));
		msg.setSentDate(new Date());
		msg.setSubject(wpm.mailtitle.replace("%sender%", sender == null ? "" : sender), wpm.charset);
		msg.setText(content, wpm.charset);
		Transport.send(msg);
		WfLog.log(2, "邮件已发送，收件人：" + addressee);
		return true;
	}

	private boolean sendSMS(String mobile, String content) throws Exception {
		if (mobile == null || mobile.equals("")) {
			WfLog.log(4, "未找到接收人手机号，短信未发送");
			return false;
		}
		// Both separators are split, so a comma list from getAddress and a semicolon list from
		// paramMap are handled alike.
		StringTokenizer st = new StringTokenizer(mobile, ",;");
		while (st.hasMoreElements()) {
			SmsGateway.getInstance().send((String) st.nextElement(), content);
		}
		WfLog.log(2, "短信已发送，手机号：" + mobile);
		return true;
	}
}
