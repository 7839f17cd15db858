package com.obmerex.echain.message;

import java.util.Map;

/**
 * 消息发送接口，由配置项msgclass指定实现类，MsgFactory以反射创建，实现类需有公有无参构造函数。
 */
public interface MsgIF {

	/**
	 * 发送一条消息
	 * 
	 * @param type
	 *            消息类型："1"消息通知，"2"邮件，"3"短信，"4"邮件及短信
	 * @param sender
	 *            发送人
	 * @param sendto
	 *            接收人，多个用户ID以;分隔
	 * @param content
	 *            消息内容
	 * @param orgid
	 *            机构号
	 * @param paramMap
	 *            附加参数：addressee 邮件地址，mobile 手机号；未给出时按接收人用户ID查询
	 * @return 是否发送
	 * @throws Exception
	 */
	public boolean sendMsg(String type, String sender, String sendto,
			String content, String orgid, Map paramMap) throws Exception;
}
