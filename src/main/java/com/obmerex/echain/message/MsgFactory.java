/*
 * Sends one message on its own thread. The constructor stores the message, and run fetches the
 * shared MsgIF named by msgclass and calls sendMsg on it. Failures are logged and printed, never
 * thrown, so the thread that started the send is not affected.
 */
package com.obmerex.echain.message;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;

import java.util.Map;

/**
 * 消息发送线程：构造时给出消息，start()后在独立线程中交由msgclass配置的MsgIF实现类发送，
 * 发送失败只记日志，不影响流程处理。
 */
public class MsgFactory extends Thread {

	/**
	 * 创建的MsgIF实现类，所有消息共用
	 */
	private static MsgIF _if = null;

	private String type;

	private String sender;

	private String sendto;

	private String content;

	private String orgid;

	private Map paramMap;

	/**
	 * @param type
	 *            消息类型："1"消息通知，"2"邮件，"3"短信，"4"邮件及短信
	 * @param sender
	 *            发送人
	 * @param sendto
	 *            接收人
	 * @param content
	 *            内容
	 * @param orgid
	 *            机构号
	 * @param paramMap
	 *            附加参数（addressee、mobile），可为null
	 */
	public MsgFactory(String type, String sender, String sendto,
			String content, String orgid, Map paramMap) {
		this.type = type;
		this.sender = sender;
		this.sendto = sendto;
		this.content = content;
		this.orgid = orgid;
		this.paramMap = paramMap;
	}

	public void run() {
		// A null handler means the class could not be created, so this message is dropped.
		MsgIF msg = getIPMClass();
		if (msg == null) {
			return;
		}
		try {
			msg.sendMsg(type, sender, sendto, content, orgid, paramMap);
		} catch (Exception e) {
			WfLog.log(4, "发送消息失败，类型：" + type + "，接收人：" + sendto);
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent threads create at most one instance; if creation fails, _if
	 * stays null and the next call tries again.
	 */
	private static synchronized MsgIF getIPMClass() {
		if (_if != null) {
			return _if;
		}
		String classname = WfPropertyManager.getInstance().msgclass;
		try {
			_if = (MsgIF) Class.forName(classname).newInstance();
		} catch (Exception e) {
			WfLog.log(4, "无法创建MsgIF实现类：" + classname
					+ ",该类必须实现com.obmerex.echain.message.MsgIF接口，请检查您的设置是否正确！");
			e.printStackTrace();
		}
		return _if;
	}
}
