/*
 * Configures IBM MQ JMS connection factories for queues and topics in client TCP/IP mode and
 * builds messages that carry MQ-specific extras. Each factory method also reads optional settings
 * into instance fields: reply-to names, a report bit mask, and pass-through JMS properties. Both
 * createMessage variants then apply those fields to every message they build. For this reason a
 * factory method must run before createMessage; otherwise messages get no reply-to, report or
 * extra properties. The queue and topic paths share these fields, so the factory method called
 * last decides the settings.
 */
package com.ixnodor.transform.runtime.external.queueutils.ibmmq;

import com.ibm.mq.jms.JMSC;
import com.ibm.mq.jms.MQDestination;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQTopicConnectionFactory;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.queueutils.QueueAdapter;
import com.ixnodor.transform.runtime.external.queueutils.TopicAdapter;
import com.ixnodor.transform.runtime.jms.JMSMessageTransformer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

public class IBMMQAdapter implements QueueAdapter, TopicAdapter {
    public static final String QMGR = "queue.ibmmq.manager";
    public static final String HOSTNAME = "queue.ibmmq.host";
    public static final String CHANNEL = "queue.ibmmq.channel";
    public static final String PORT = "queue.ibmmq.port";
    /**
     * The value is compared case-insensitively with MQ_HEADER in getQueue and getTopic. Any other
     * value, JMSHEADER included, leaves the destination's target client unchanged.
     */
    public static final String QUEUE_HEADER_TYPE = "queue.ibmmq.headertype";
    public static final String MQ_HEADER = "non-jms";
    public static final String JMSHEADER = "jms";
    String appData;
    private String replyToQueueName;
    private String replyToQueueMgrName;
    private Destination replyToQueue;
    /**
     * -1 means no report mask was configured, and createMessage then skips setReportProperties. A
     * configured value of -1 is treated the same way.
     */
    private int report = -1;

    /**
     * Holds JMS property names with the "queue.ibmmq." prefix stripped, mapped to their string
     * values. The factory methods add to it and never clear it, so entries from several calls
     * accumulate, and a later value for the same name replaces the earlier one.
     */
    Map jmsProperties = new HashMap();

    private static final String JMS_IBM_REPORT_EXCEPTION = "JMS_IBM_Report_Exception";
    private static final String JMS_IBM_REPORT_EXPIRATION = "JMS_IBM_Report_Expiration";
    private static final String JMS_IBM_REPORT_COA = "JMS_IBM_Report_COA";
    private static final String JMS_IBM_REPORT_COD = "JMS_IBM_Report_COD";
    private static final String JMS_IBM_REPORT_PAN = "JMS_IBM_Report_PAN";
    private static final String JMS_IBM_REPORT_NAN = "JMS_IBM_Report_NAN";
    private static final String JMS_IBM_REPORT_PASS_MSG_ID = "JMS_IBM_Report_Pass_Msg_ID";
    private static final String JMS_IBM_REPORT_PASS_CORREL_ID = "JMS_IBM_Report_Pass_Correl_ID";

    /**
     * The three required keys are checked before any factory object is created, so a missing one
     * throws InitializationException with nothing half-built. The port is optional and stays at
     * the library default when absent. A non-numeric port throws NumberFormatException, which is
     * not caught.
     */
    public QueueConnectionFactory createConnectionFactory(Properties props)
            throws InitializationException, JMSException {
        String queueManager = getPropertyNoNull(props, QMGR);
        String host = getPropertyNoNull(props, HOSTNAME);
        String channel = getPropertyNoNull(props, CHANNEL);

        MQQueueConnectionFactory queueConnectionFactory = new MQQueueConnectionFactory();
        queueConnectionFactory.setQueueManager(queueManager);
        queueConnectionFactory.setTransportType(JMSC.MQJMS_TP_CLIENT_MQ_TCPIP);
        queueConnectionFactory.setHostName(host);
        String portStr = props.getProperty(PORT);
        if (portStr != null) {
            queueConnectionFactory.setPort(Integer.parseInt(portStr));
        }
        queueConnectionFactory.setChannel(channel);
        // Each call overwrites these fields. A later call whose properties lack a key resets that
        // field to null, but an already cached replyToQueue stays in use.
        appData = props.getProperty("queue.ibmmq.applicationIdData");
        replyToQueueName = props.getProperty("queue.ibmmq.replyToQName");
        replyToQueueMgrName = props.getProperty("queue.ibmmq.replyToQMgrName");

        // Parsed as a decimal int. For example, "1792" gives 0x700, which setReportProperties
        // turns into JMS_IBM_Report_COA = 0x700.
        String reportStr = props.getProperty("queue.ibmmq.report");
        if (reportStr != null)
            report = Integer.parseInt(reportStr);

        Iterator iterator = props.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = (String) entry.getKey();
            // The substring drops the 12 characters of "queue.ibmmq.". For example,
            // "queue.ibmmq.JMSXUserID" is stored as "JMSXUserID" and later set on every message.
            if (name.startsWith("queue.ibmmq.JMS")) {
                String jmsName = name.substring(12);
                String value = (String) entry.getValue();
                jmsProperties.put(jmsName, value);
            }
        }
        return queueConnectionFactory;
    }

    public Queue getQueue(String name, QueueSession session, Properties props) throws JMSException {
        Queue queue = session.createQueue(name);
        // The cast needs the session to return an IBM MQ queue; with any other provider it fails
        // with a ClassCastException.
        String headerType = props.getProperty(QUEUE_HEADER_TYPE);
        if (headerType != null && headerType.equalsIgnoreCase(MQ_HEADER)) {
            ((MQQueue) queue).setTargetClient(JMSC.MQJMS_CLIENT_NONJMS_MQ);
        }
        return queue;
    }

    public Message createMessage(Object value, QueueSession session) throws TransformException,
            JMSException {
        Message message = JMSMessageTransformer.createJMSMessage(session, value);

        if (replyToQueueName != null) {
            // create reply to queue only if needed
            if (replyToQueue == null) {
                // Created from the first session that builds a message, then reused on later calls
                // even when a different session is passed.
                // A queue manager name is given in the queue URI form, queue://manager/queue.
                replyToQueue = session.createQueue(replyToQueueMgrName == null ? replyToQueueName
                        : "queue://" + replyToQueueMgrName + "/" + replyToQueueName);
            }
            message.setJMSReplyTo(replyToQueue);
        }
        // Pass-through properties go on every message. Report properties are added only when a
        // mask was configured.
        setJMSProperties(message);
        if (report != -1) {
            setReportProperties(message);
        }

        return message;
    }

    /**
     * Each stored entry becomes a string property, whatever type the JMS property would normally
     * have.
     */
    private void setJMSProperties(Message message) throws JMSException {
        if (jmsProperties.size() > 0) {
            Iterator iterator = jmsProperties.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String jmsName = (String) entry.getKey();
                String value = (String) entry.getValue();

                message.setStringProperty(jmsName, value);

            }
        }
    }

    /**
     * Within each group the constants run from fewest bits to most, and every match writes the
     * same property name again, so the last, widest match wins. For example, report 0x300 matches
     * COA (0x100) and COA_WITH_DATA (0x300) but not COA_WITH_FULL_DATA, because 0x300 & 0x700 =
     * 0x300, which differs from 0x700. JMS_IBM_Report_COA therefore ends at 0x300. PAN, NAN and
     * the two pass-through flags each have their own property.
     */
    private void setReportProperties(Message message) throws JMSException {
        setReportProperty(message, JMS_IBM_REPORT_EXCEPTION, report,
                IBMMQNativeAdapter.MQRO_EXCEPTION);
        setReportProperty(message, JMS_IBM_REPORT_EXCEPTION, report,
                IBMMQNativeAdapter.MQRO_EXCEPTION_WITH_DATA);
        setReportProperty(message, JMS_IBM_REPORT_EXCEPTION, report,
                IBMMQNativeAdapter.MQRO_EXCEPTION_WITH_FULL_DATA);
        setReportProperty(message, JMS_IBM_REPORT_EXPIRATION, report,
                IBMMQNativeAdapter.MQRO_EXPIRATION);
        setReportProperty(message, JMS_IBM_REPORT_EXPIRATION, report,
                IBMMQNativeAdapter.MQRO_EXPIRATION_WITH_DATA);
        setReportProperty(message, JMS_IBM_REPORT_EXPIRATION, report,
                IBMMQNativeAdapter.MQRO_EXPIRATION_WITH_FULL_DATA);
        setReportProperty(message, JMS_IBM_REPORT_COA, report, IBMMQNativeAdapter.MQRO_COA);
        setReportProperty(message, JMS_IBM_REPORT_COA, report,
                IBMMQNativeAdapter.MQRO_COA_WITH_DATA);
        setReportProperty(message, JMS_IBM_REPORT_COA, report,
                IBMMQNativeAdapter.MQRO_COA_WITH_FULL_DATA);
        setReportProperty(message, JMS_IBM_REPORT_COD, report, IBMMQNativeAdapter.MQRO_COD);
        setReportProperty(message, JMS_IBM_REPORT_COD, report,
                IBMMQNativeAdapter.MQRO_COD_WITH_DATA);
        setReportProperty(message, JMS_IBM_REPORT_COD, report,
                IBMMQNativeAdapter.MQRO_COD_WITH_FULL_DATA);
        setReportProperty(message, JMS_IBM_REPORT_PAN, report, IBMMQNativeAdapter.MQRO_PAN);
        setReportProperty(message, JMS_IBM_REPORT_NAN, report, IBMMQNativeAdapter.MQRO_NAN);
        setReportProperty(message, JMS_IBM_REPORT_PASS_MSG_ID, report,
                IBMMQNativeAdapter.MQRO_PASS_MSG_ID);
        setReportProperty(message, JMS_IBM_REPORT_PASS_CORREL_ID, report,
                IBMMQNativeAdapter.MQRO_PASS_CORREL_ID);
    }

    private static void setReportProperty(Message message, String jmsProperty, int report,
            int constant) throws JMSException {
        // Only a match of all the constant's bits counts.
        if ((report & constant) == constant) {
            message.setIntProperty(jmsProperty, constant);
        }
    }

    /**
     * Same lookup as in the native adapter: Hashtable.get, no chained defaults, and CLNT135 when
     * the key is absent.
     */
    protected static String getPropertyNoNull(Properties props, String name)
            throws InitializationException {
        String value = (String) props.get(name);
        if (value == null) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT135", name);
        }
        return value;
    }

    /**
     * Repeats the queue factory setup on an MQTopicConnectionFactory. It overwrites the same
     * reply-to, report and appData fields and adds to the same jmsProperties map.
     */
    public TopicConnectionFactory createTopicConnectionFactory(Properties props)
            throws InitializationException, JMSException {
        String queueManager = getPropertyNoNull(props, QMGR);
        String host = getPropertyNoNull(props, HOSTNAME);
        String channel = getPropertyNoNull(props, CHANNEL);

        MQTopicConnectionFactory queueConnectionFactory = new MQTopicConnectionFactory();
        queueConnectionFactory.setQueueManager(queueManager);
        queueConnectionFactory.setTransportType(JMSC.MQJMS_TP_CLIENT_MQ_TCPIP);
        queueConnectionFactory.setHostName(host);
        String portStr = props.getProperty(PORT);
        if (portStr != null) {
            queueConnectionFactory.setPort(Integer.parseInt(portStr));
        }
        queueConnectionFactory.setChannel(channel);
        appData = props.getProperty("queue.ibmmq.applicationIdData");
        replyToQueueName = props.getProperty("queue.ibmmq.replyToQName");
        replyToQueueMgrName = props.getProperty("queue.ibmmq.replyToQMgrName");

        String reportStr = props.getProperty("queue.ibmmq.report");
        if (reportStr != null)
            report = Integer.parseInt(reportStr);

        Iterator iterator = props.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String name = (String) entry.getKey();
            if (name.startsWith("queue.ibmmq.JMS")) {
                // Uses the same 12-character prefix stripping as the queue factory.
                String jmsName = name.substring(12);
                String value = (String) entry.getValue();
                jmsProperties.put(jmsName, value);
            }
        }
        return queueConnectionFactory;
    }

    /**
     * @see com.ixnodor.transform.runtime.external.queueutils.TopicAdapter#createMessage(java.lang.Object,
     *      javax.jms.TopicSession)
     */
    public Message createMessage(Object value, TopicSession session) throws TransformException,
            JMSException {
        Message message = JMSMessageTransformer.createJMSMessage(session, value);

        // For topics the reply-to is a topic named by replyToQueueName alone; replyToQueueMgrName
        // is not used. The cache is shared with the queue variant, so whichever createMessage runs
        // first decides whether replies go to a queue or a topic.
        if (replyToQueueName != null) {
            if (replyToQueue == null) {
                replyToQueue = session.createTopic(replyToQueueName);
            }
            message.setJMSReplyTo(replyToQueue);
        }
        setJMSProperties(message);

        if (report != -1) {
            setReportProperties(message);
        }
        return message;

    }

    /**
     * @see com.ixnodor.transform.runtime.external.queueutils.TopicAdapter#getTopic(java.lang.String,
     *      javax.jms.TopicSession, java.util.Properties)
     */
    public Topic getTopic(String name, TopicSession session, Properties props) throws JMSException {
        // The cast needs an IBM MQ destination; topics from another provider fail with a
        // ClassCastException.
        Topic queue = session.createTopic(name);
        String headerType = props.getProperty(QUEUE_HEADER_TYPE);
        if (headerType != null && headerType.equalsIgnoreCase(MQ_HEADER)) {
            ((MQDestination) queue).setTargetClient(JMSC.MQJMS_CLIENT_NONJMS_MQ);
        }
        return queue;
    }

}
