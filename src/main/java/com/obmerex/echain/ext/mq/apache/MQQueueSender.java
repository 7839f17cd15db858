/*
 * Sends map and text messages over JMS, either to a point-to-point queue or to a publish/subscribe
 * topic, depending on which constructor built the object. After construction, the matching
 * create...Connection method must run before any send, because the send methods use the session
 * and producer or publisher it stores in fields. Passing true at creation makes the session
 * transacted, so sends are held until mqCommit and discarded by RollBack. close then releases
 * producers, sessions and connections, in that order.
 */
package com.obmerex.echain.ext.mq.apache;

import com.obmerex.echain.log.WfLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

import org.apache.activemq.ActiveMQConnectionFactory;

public class MQQueueSender {
	// 点对点队列模式参数
	private String queueName;
	/**
	 * Queue-mode state, filled only by the queue constructor and createPTPConnection; it stays
	 * null in topic mode.
	 */
	private QueueConnectionFactory queueConnFactory;
	private QueueConnection queueConn;
	private QueueSession queueSession;
	private Queue queue;
	private MessageProducer producer;

	// 队列经理主题订阅模式参数
	private String topicName;
	private TopicConnectionFactory topicConnFactory;
	private TopicConnection topicConn;
	private TopicSession topicSession;
	private TopicPublisher pub;
	/**
	 * Applied to the topic connection only when it is non-null and not blank.
	 */
	private String clientID; //发送方也需要ID的

	/**
	 * These record whether each session was created transacted, so mqCommit and RollBack touch
	 * only transacted sessions, since JMS rejects commit or rollback on a non-transacted one.
	 */
	private boolean queueSessionFlag = false;
	private boolean topicSessionFlag = false;

	/**
	 * Queue-mode constructor; every topic field is left null.
	 */
	public MQQueueSender(QueueConnectionFactory queueConnFactory, String queueName) {

		this.queueConnFactory = queueConnFactory;
		this.queueName = queueName;
	}

	/**
	 * Topic-mode constructor; every queue field is left null.
	 */
	public MQQueueSender(TopicConnectionFactory topicConnFactory,
			String topicName, String clientID) {
		this.topicConnFactory = topicConnFactory;
		this.topicName = topicName;
		this.clientID = clientID;
	}

	// 创建MQ连接
	public void createTopicConnection(boolean sessionFlag) throws Exception {
		// Start time for the elapsed milliseconds written to the success log.
		long currTime = System.currentTimeMillis();
		this.topicSessionFlag = sessionFlag;
		if (this.topicName == null) {
			throw new Exception("主题名topicName没有定义");
		}

		try {
			topicConn = topicConnFactory.createTopicConnection();
			// A null or whitespace-only ID is skipped, leaving the connection's client ID unset.
			if (clientID != null && !clientID.trim().equals("")) {
				topicConn.setClientID(clientID);
			}
			topicConn.start();
			// With sessionFlag true the session is transacted, and JMS then ignores the
			// AUTO_ACKNOWLEDGE mode.
			topicSession = topicConn.createTopicSession(sessionFlag,
					Session.AUTO_ACKNOWLEDGE);
			pub = topicSession.createPublisher(topicSession
					.createTopic(topicName));
		} catch (Exception ex) {
			// The error is logged and rethrown, so the caller still sees the failure.
			WfLog.log("eChain-MQ", 4,
					"创建Pub/Sub模式的MQ连接出错:" + ex.getMessage());
			WfLog.runtimeException(this, "createTopicConnection", ex);
			throw ex;
		}
		WfLog.log("eChain-MQ", 0,
				"创建Pub/Sub模式的MQ连接成功，耗时：" + (System.currentTimeMillis() - currTime));

	}

	// 创建MQ连接
	public void createPTPConnection(boolean sessionFlag) throws Exception {
		long currTime = System.currentTimeMillis();
		this.queueSessionFlag = sessionFlag;
		if (this.queueName == null) {
			throw new Exception("队列名没有定义");
		}
		// 创建MQ连接
		queueConn = queueConnFactory.createQueueConnection();
		queueConn.start();

		queueSession = queueConn.createQueueSession(sessionFlag,
				Session.AUTO_ACKNOWLEDGE);

		queue = queueSession.createQueue(queueName);

		try {
			producer = queueSession.createProducer(queue);
		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"创建PTP模式的MQ连接出错：" + ex.getMessage());
			WfLog.runtimeException(this, "createPTPConnection", ex);
			throw ex;
		}
		WfLog.log("eChain-MQ", 0,
				"创建PTP模式的MQ连接成功，耗时："
						+ (System.currentTimeMillis() - currTime));

	}

	@SuppressWarnings("unchecked")
	public boolean sendMapByPTP(Map sendMap) {
		long currTime = System.currentTimeMillis();
		try {
			MapMessage message = queueSession.createMapMessage();
			String key;
			Object value;
			for (Iterator iter = sendMap.keySet().iterator(); iter.hasNext();) {
				key = (String) iter.next();
				value = sendMap.get(key);
				message.setObject(key, value);
			}
			// On a transacted session this send only becomes visible to receivers after mqCommit.
			producer.send(message);

		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"发送PTP模式的MQ消息出错:" + ex.getMessage());
			WfLog.runtimeException(this, "sendMapByPTP", ex);
			return false;
		}
		WfLog.log("eChain-MQ", 0,
				"发送PTP模式的MQ消息成功队列名:" + queueName + ",耗时:"
						+ (System.currentTimeMillis() - currTime));
		return true;
	}

	@SuppressWarnings("unchecked")
	public boolean sendMapbyTopic(Map sendMap) {
		long currTime = System.currentTimeMillis();
		try {
			MapMessage message = topicSession.createMapMessage();
			String key;
			Object value;
			for (Iterator iter = sendMap.keySet().iterator(); iter.hasNext();) {
				key = (String) iter.next();
				value = sendMap.get(key);
				message.setObject(key, value);
			}
			pub.send(message);
		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"发送Pub/Sub模式的MQ消息出错:" + ex.getMessage());
			WfLog.runtimeException(this, "sendMapbyTopic", ex);
			return false;
		}
		WfLog.log("eChain-MQ", 0,
				"发送Pub/Sub模式的MQ消息成功,耗时:"
						+ (System.currentTimeMillis() - currTime));
		return true;
	}

	/**
	 * Only JMSException is caught, so a runtime exception such as an unopened session propagates
	 * instead of returning false.
	 */
	public boolean sendTextByPTP(String sendText) {
		long currTime = System.currentTimeMillis();
		try {
			Message msg = queueSession.createTextMessage(sendText);
			producer.send(msg);
		} catch (JMSException ex) {
			WfLog.log("eChain-MQ", 4,
					"发送PTP模式的MQ消息出错:" + ex.getMessage());
			WfLog.runtimeException(this, "sendTextByPTP", ex);
			return false;
		}
		WfLog.log("eChain-MQ", 0,
				"发送PTP模式的MQ消息成功,队列名:" + queueName + ",耗时:"
						+ (System.currentTimeMillis() - currTime));
		return true;

	}

	/**
	 * The same as sendTextByPTP but on the topic session and publisher, with the same narrow
	 * catch.
	 */
	public boolean sendTextByTopic(String sendText) {
		long currTime = System.currentTimeMillis();
		try {
			Message msg = topicSession.createTextMessage(sendText);
			pub.send(msg);
		} catch (JMSException ex) {
			WfLog.log("eChain-MQ", 4,
					"发送Pub/Sub模式的MQ消息出错:" + ex.getMessage());
			WfLog.runtimeException(this, "sendTextByTopic", ex);
			return false;
		}
		WfLog.log("eChain-MQ", 0,
				"发送Pub/Sub模式的MQ消息成功:"
						+ (System.currentTimeMillis() - currTime));
		return true;

	}

	// MQ 提交
	public void mqCommit() throws Exception {
		// The queue session commits before the topic session; if the queue commit throws, the
		// topic commit is skipped and the exception is rethrown.
		try {
			if (queueSessionFlag && queueSession != null) {
				queueSession.commit();
			}
			if (topicSessionFlag && topicSession != null) {
				topicSession.commit();
			}

		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"提交MQ事务出错:" + ex.getMessage());
			WfLog.runtimeException(this, "mqCommit", ex);
			throw ex;
		}
	}

	// MQ 回滚
	public void RollBack() throws Exception {
		// Rolls back in the same order as mqCommit, with the same skip-on-failure behaviour.
		try {
			if (queueSessionFlag && queueSession != null) {
				queueSession.rollback();
			}
			if (topicSessionFlag && topicSession != null) {
				topicSession.rollback();
			}

		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"回滚MQ事务出错:" + ex.getMessage());
			WfLog.runtimeException(this, "RollBack", ex);
			throw ex;
		}
	}

	/**
	 * Each of the three stages has its own try block, so a failure while closing producers still
	 * lets sessions and connections close. Inside a stage, a failure on the queue-side object
	 * skips the topic-side one. Errors are logged, never thrown.
	 */
	public void close() throws Exception {
		long currTime = System.currentTimeMillis();
		try {
			if (producer != null) {
				producer.close();
			}

			if (pub != null) {
				pub.close();
			}
		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"销毁MQ 消息生产者出错:" + ex);
			WfLog.log(4, "关闭MQ Producer出错...", ex);
		}

		try {
			if (queueSession != null) {
				queueSession.close();
			}

			if (topicSession != null) {
				topicSession.close();
			}
		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"销毁MQ Session出错:" + ex);
			WfLog.log(4, "关闭MQ连接 Session出错...", ex);
		}

		try {
			if (queueConn != null) {
				queueConn.close();
			}
			if (topicConn != null) {
				topicConn.close();
			}
		} catch (Exception ex) {
			WfLog.log("eChain-MQ", 4,
					"销毁MQ 连接出错:" + ex);
			WfLog.log(4, "关闭MQ连接 Connection出错...", ex);
		}
		WfLog.log("eChain-MQ", 0,
				"销毁MQ相关资源成功,耗时:" + (System.currentTimeMillis() - currTime));
	}

	/**
	 * MQ测试函数
	 */
	public static void main(String[] args) throws Exception {

		// Builds a topic-mode sender on an ActiveMQ factory, so only the topic fields are set.
		MQQueueSender queue = new MQQueueSender(new ActiveMQConnectionFactory(
				"tcp://localhost:61616"), "mq_topic_my", "mq_sj");

		// A transacted session is requested, so the commit below is what actually delivers the
		// message.
		queue.createTopicConnection(true);

		Map map = new HashMap();
		map.put("123", "DDD");
		map.put("456", "222");
		map.put("789", "333");

		boolean isTure = queue.sendMapbyTopic(map);
		// The session is committed directly through the private field, which is reachable because
		// main is inside the class.
		queue.topicSession.commit();
		queue.close();
		if (isTure) {
			System.out.println("发送成功...");
		}
	}

}
