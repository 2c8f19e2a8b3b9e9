/*
 * Sends text payloads straight to one IBM MQ queue through the MQ base classes instead of JMS.
 * init keeps the properties, connects a queue manager in client mode using the same ibmmq keys as
 * IBMMQAdapter, and opens the named queue. send builds an MQMessage carrying the reply-to,
 * application data, user and report fields and puts it. When a put fails, send closes the
 * connection and rebuilds it from the kept properties. stop closes the queue and the manager. The
 * MQRO report masks declared here are also tested by IBMMQAdapter.
 */
package com.ixnodor.transform.runtime.external.queueutils.ibmmq;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.queueutils.NativeQueueAdapter;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

public class IBMMQNativeAdapter implements NativeQueueAdapter {
    protected static Log log = LogFactory
            .getLog(IBMMQNativeAdapter.class);

    public static final String APPLICATION_ID_DATA = "queue.ibmmq.applicationIdData";

    public static final String REPLY_TO_QMGR_NAME = "queue.ibmmq.replyToQMgrName";

    public static final String REPLY_TO_QUEUE_NAME = "queue.ibmmq.replyToQName";

    public static final String REPORT = "queue.ibmmq.report";

    /**
     * This is the total number of put attempts, not the number of extra tries after the first.
     */
    public static final int RETRIES = 3;

    MQQueueManager qMgr;

    /**
     * Becomes null after shutDownQueue; sendMessage takes a null queue as the signal to reconnect.
     */
    MQQueue queue;

    /**
     * Kept so that reconnect can rebuild the connection after a failed put or after stop.
     */
    Properties props;

    private int report = -1;

    String applicationIdData;

    String replyToQueueManagerName;

    String replyToQueueName;

    String userName;

    /**
     * Each WITH_DATA and WITH_FULL_DATA value contains all the bits of the plain option. For
     * example, 0x01000000, 0x03000000 and 0x07000000 nest in that order, and IBMMQAdapter's
     * full-match test relies on this.
     */
    public static final int MQRO_NAN = 0x00000002;

    public static final int MQRO_PAN = 0x00000001;

    public static final int MQRO_EXCEPTION = 0x01000000;

    public static final int MQRO_EXCEPTION_WITH_DATA = 0x03000000;

    public static final int MQRO_EXCEPTION_WITH_FULL_DATA = 0x07000000;

    public static final int MQRO_EXPIRATION = 0x00200000;

    public static final int MQRO_EXPIRATION_WITH_DATA = 0x00600000;

    public static final int MQRO_EXPIRATION_WITH_FULL_DATA = 0x00E00000;

    public static final int MQRO_COA = 0x00000100;

    public static final int MQRO_COA_WITH_DATA = 0x00000300;

    public static final int MQRO_COA_WITH_FULL_DATA = 0x00000700;

    public static final int MQRO_COD = 0x00000800;

    public static final int MQRO_COD_WITH_DATA = 0x00001800;

    public static final int MQRO_COD_WITH_FULL_DATA = 0x00003800;

    public static final int MQRO_PASS_CORREL_ID = 0x00000040;

    public static final int MQRO_PASS_MSG_ID = 0x00000080;

    /**
     * The properties are stored before connecting, so reconnect can later reuse them.
     */
    public void init(Properties props) throws InitializationException {
        this.props = props;
        initializeQueue(props);
    }

    /**
     * queue.name is required as well as the connection keys. MQException is wrapped in
     * InitializationException with the cause as detail. A NumberFormatException from the port or
     * report value is not caught here.
     */
    void initializeQueue(Properties props) throws InitializationException {

        try {
            String queueManager = getPropertyNoNull(props, IBMMQAdapter.QMGR);
            String host = getPropertyNoNull(props, IBMMQAdapter.HOSTNAME);
            String channel = getPropertyNoNull(props, IBMMQAdapter.CHANNEL);
            String queueName = getPropertyNoNull(props, "queue.name");
            userName = props.getProperty("user.name");
            String password = props.getProperty("user.password");

            applicationIdData = props.getProperty(APPLICATION_ID_DATA);
            replyToQueueManagerName = props.getProperty(REPLY_TO_QMGR_NAME);
            replyToQueueName = props.getProperty(REPLY_TO_QUEUE_NAME);
            String reportStr = props.getProperty(REPORT);
            if (reportStr != null)
                report = Integer.parseInt(reportStr);

            // User ID and password are added only when given. The port goes in as an Integer
            // object.
            Hashtable qm_properties = new Hashtable();
            qm_properties.put("channel", channel);
            if (userName != null) {
                qm_properties.put("userID", userName);
            }
            if (password != null) {
                qm_properties.put("password", password);
            }
            qm_properties.put("hostname", host);
            String portStr = props.getProperty(IBMMQAdapter.PORT);
            if (portStr != null) {
                qm_properties.put("port", new Integer(Integer.parseInt(portStr)));
            }
            qMgr = new MQQueueManager(queueManager, qm_properties);
            // output | set identity context
            int openOptions = 1040;
            queue = qMgr.accessQueue(queueName, openOptions, null, null, null);
        } catch (MQException e) {
            InitializationException te = new InitializationException("IBM MQ Error : " + e
                    .getMessage());
            te.setDetail(e);
            throw te;
        }
    }

    public void start() throws TransformException {
        // IBM MQ queues are ready to use as soon as we create them
    }

    /**
     * Both failure kinds come out as CLNT111 with the message text, and the original exception is
     * kept as detail.
     */
    public void send(Object message) throws TransformException {
        try {
            sendMessage(message);
        } catch (MQException e) {
            TransformException te = ClientResource.createFormatted(
                    TransformException.class, "CLNT111", e.getMessage());
            te.setDetail(e);
            throw te;
        } catch (IOException e) {
            TransformException te = ClientResource.createFormatted(
                    TransformException.class, "CLNT111", e.getMessage());
            te.setDetail(e);
            throw te;
        }

    }

    /**
     * Trace with three failing puts: attempts 0 and 1 each close the connection, and the next pass
     * reconnects because the queue is null; attempt 2 rethrows. A TransformException from
     * reconnect or createMessage is not caught, so it ends the loop at once with no further
     * attempt.
     */
    private void sendMessage(Object message) throws TransformException, MQException,
            IOException {
        for (int i = 0; i < RETRIES; i++) {
            if (queue == null) {
                reconnect();
            }
            try {
                MQMessage mqMessage = createMessage(message);
                MQPutMessageOptions pmo = new MQPutMessageOptions();
                // The whole configured mask is copied onto the message's report field.
                if (report != -1) {
                    mqMessage.report = report;
                }
                // set identity context
                pmo.options = 1024;
                queue.put(mqMessage, pmo);
                return;
            } catch (MQException e) {
                if (i == RETRIES - 1) {
                    throw e;
                }
                shutDownQueue();
            } catch (IOException e) {
                if (i == RETRIES - 1) {
                    throw e;
                }
                shutDownQueue();
            }
        }
    }

    /**
     * Releases whatever is left of the old connection before opening a new one. An initialization
     * failure is rethrown as TransformException with the same message and detail.
     */
    void reconnect() throws TransformException {
        shutDownQueue();
        try {
            initializeQueue(props);
        } catch (InitializationException e) {
            throw new TransformException(e.getMessage(), e.getDetail());
        }
    }

    /**
     * The reply-to and application-data fields are copied as they are and may be null when not
     * configured. The user ID is set only when one was given.
     */
    private MQMessage createMessage(Object value) throws TransformException, IOException {
        MQMessage message = new MQMessage();
        message.applicationIdData = applicationIdData;
        message.replyToQueueManagerName = replyToQueueManagerName;
        message.replyToQueueName = replyToQueueName;
        if (userName != null) {
            message.userId = userName;
        }
        // MQ format names are 8 characters, hence the padding with spaces.
        message.format = "MQSTR   ";

        String valueStr;

        if (value instanceof RawMessage) {
            valueStr = ((RawMessage) value).getAsString();
        } else if (value instanceof String) {
            valueStr = (String) value;
        } else if (value instanceof byte[]) {
            // Bytes are decoded with the platform default charset.
            valueStr = new String((byte[]) value);
        } else {
            // A null payload fails every instanceof test, and value.getClass() then throws
            // NullPointerException instead of CLNT102.
            throw ClientResource.createFormatted(TransformException.class, "CLNT102", value
                    .getClass().getName());
        }

        message.writeString(valueStr);

        return message;
    }

    public void stop() {
        shutDownQueue();
    }

    /**
     * Closing the queue and disconnecting are tried separately, so a failure in one is logged and
     * does not skip the other. Both fields are then set to null in every case.
     */
    void shutDownQueue() {
        try {
            if (queue != null) {
                queue.close();
            }
        } catch (MQException e) {
            log.error("Error closing queue", e);
        }
        try {
            if (qMgr != null) {
                qMgr.disconnect();
            }
        } catch (MQException e) {
            log.error("Error disconnecting from queue manager", e);
        }
        queue = null;
        qMgr = null;
    }

    /**
     * Uses Hashtable.get, so defaults chained into the Properties object are ignored. A missing
     * key fails with CLNT135.
     */
    protected static String getPropertyNoNull(Properties props, String name)
            throws InitializationException {
        String value = (String) props.get(name);
        if (value == null) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT135", name);
        }
        return value;
    }
}
