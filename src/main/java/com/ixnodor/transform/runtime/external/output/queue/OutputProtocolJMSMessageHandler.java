/*
 * Worker thread that receives JMS text and bytes messages from a queue. It writes each one through
 * a writer factory to the device named in the message's device property, or to a numbered default
 * file name. The constructor resolves the connection factory and queue through JNDI, and
 * createConnection must be called before the thread runs. stop() sets a flag and closes the
 * receiver and connection to end the loop.
 */
package com.ixnodor.transform.runtime.external.output.queue;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriterFactory;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class OutputProtocolJMSMessageHandler implements
        Runnable {

    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.output.queue");

    OutputDeviceWriterFactory outputDeviceWriterFactory;

    QueueConnectionFactory factory;

    protected QueueConnection connection;

    protected Queue queue;

    protected QueueSession session;

    QueueReceiver receiver;

    /**
     * Full JNDI name with the prefix included; simpleQueueName keeps the configured name for
     * default file names.
     */
    String queueName;

    private String simpleQueueName;

    String factoryName;

    /**
     * Numbers defaulted file names. It is shared by text and bytes messages and is reset only when
     * a new instance is created, as QueueOutputHandler does after stop.
     */
    int counter = 0;

    /**
     * Environment-naming prefix added to both names; for example, factory
     * TransformQueueConnectionFactory is looked up as
     * java:comp/env/jms/TransformQueueConnectionFactory.
     */
    static final String lookupPrefix = "java:comp/env/jms/";

    private boolean stopFlag;

    public OutputProtocolJMSMessageHandler(String factoryName, String queueName,
            OutputDeviceWriterFactory outputDeviceWriterFactory)
            throws NamingException {
        super();
        this.outputDeviceWriterFactory = outputDeviceWriterFactory;
        this.factoryName = lookupPrefix + factoryName;
        this.simpleQueueName = queueName;
        this.queueName = lookupPrefix + queueName;

        // Lookups happen here, so a missing JNDI entry fails construction with NamingException
        // before any connection exists.
        InitialContext cxt = new InitialContext();
        this.factory = (QueueConnectionFactory) cxt.lookup(this.factoryName);
        this.queue = (Queue) cxt.lookup(this.queueName);
    }

    public void createConnection() throws JMSException {
        this.connection = this.factory.createQueueConnection();
        // Non-transacted, auto-acknowledged session: a message counts as consumed once receive()
        // returns it, whether or not writing it later succeeds.
        this.session = this.connection.createQueueSession(false,
                Session.AUTO_ACKNOWLEDGE);
    }

    public void run() {
        try {
            connection.start();
            receiver = this.session.createReceiver(queue);
            while (true) {
                // Checked only between messages. A receive() that is already blocking is ended by
                // stop() closing the receiver and connection, after which this check or a
                // JMSException ends the loop.
                if (stopFlag) {
                    // We are stopped
                    receiver.close();
                    receiver = null;
                    connection.close();

                    return;
                }
                try {
                    Message mes = receiver.receive();
                    if (mes instanceof TextMessage) {
                        log.info("Received text message");
                        TextMessage tmes = (TextMessage) mes;
                        String deviceInfo = mes.getStringProperty("device");
                        String text = tmes.getText();

                        if (deviceInfo == null || deviceInfo.equals("default")) {
                            // Example: with queue name orders and counter at 2, the next defaulted
                            // message goes to orders3.out.
                            deviceInfo = simpleQueueName + (++counter) + ".out";
                        }

                        DeviceInfo devInfo = new DeviceInfo("", deviceInfo, "",
                                null);

                        outputDeviceWriterFactory.send(text, devInfo,
                                new TransformContextImpl());
                    } else if (mes instanceof BytesMessage) {
                        log.info("Received bytes message");
                        BytesMessage bmes = (BytesMessage) mes;
                        String deviceInfo = mes.getStringProperty("device");
                        byte[] bytes = readBytes(bmes);
                        if (deviceInfo == null || deviceInfo.equals("default")) {
                            deviceInfo = simpleQueueName + (++counter) + ".out";
                        }

                        DeviceInfo devInfo = new DeviceInfo("", deviceInfo, "",
                                null);

                        outputDeviceWriterFactory.send(bytes, devInfo,
                                new TransformContextImpl());
                    } else {
                        log
                                .error("Unexpected non-text message received "
                                        + mes);
                    }
                } catch (TransformException te) {
                    // A write failure is printed and skipped; the loop continues with the next
                    // message.
                    System.err.println("Error writing output : "
                            + te.getMessage());
                }
            }

        } catch (JMSException e) {
            // Any JMS failure, including one caused by stop() closing the connection, leaves the
            // loop and ends the thread.
            System.err.println("Handler Communication error: "+e.getMessage());
            try {
                connection.close();
            } catch (JMSException ce) {
            }
            // The queue output handler reports its writer factory's status, so the factory is
            // stopped unless stop() ended the thread; a start opens a new connection and thread.
            if (!stopFlag) {
                outputDeviceWriterFactory.stop();
            }
        }
    }

    public void stop() {
        stopFlag = true;

        if (receiver != null) {
            try {
                receiver.close();
                connection.close();
            } catch (JMSException e) {
            }
        }
        log.info("Queue input handler for queue '" + queueName + "' stopped.");
    }

    /**
     * Reads the body in 2048-byte chunks, growing the result by copying after each read. Example:
     * a 5000-byte body reads 2048, 2048 and 904 bytes, and the short read ends the loop with 5000
     * bytes.
     */
    private byte[] readBytes(BytesMessage bytesMes) throws JMSException {
        byte[] bytes = null;
        byte[] bytesBuf = new byte[2048];
        int i;
        do {
            i = bytesMes.readBytes(bytesBuf);
            // -1 signals the end of the message body
            if (i < 0) {
                // Treating end of body as a zero-length read keeps the array sizes valid; an empty
                // body returns a zero-length array.
                i = 0;
            }
            int startFill = 0;
            if (bytes == null) {
                bytes = new byte[i];
            } else {
                byte[] newbytes = new byte[bytes.length + i];
                System.arraycopy(bytes, 0, newbytes, 0, bytes.length);
                startFill = bytes.length;
                bytes = newbytes;
            }
            System.arraycopy(bytesBuf, 0, bytes, startFill, i);
        } while (i >= bytesBuf.length);
        return bytes;
    }
}
