/*
 * Each test gets its own non-persistent ActiveMQ broker without JMX on a free TCP port, and its
 * publishable connect string becomes uri. The first test starts a command processor whose queue
 * input uses the ActiveMQ adapter on queue orders. It then writes one message with the queue
 * output writer factory and waits for the recording handler's entry. The second test gives the
 * writer a backup directory that does not exist and expects send to throw. The third builds
 * QueueUtilities from JNDI settings alone and checks the queue it resolves.
 */
package com.ixnodor.transform.runtime.external.handler.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.InputStreamRawMessage;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.RawMessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessor;
import com.ixnodor.transform.runtime.external.LogErrorHandler;
import com.ixnodor.transform.runtime.external.queueutils.QueueUtilities;
import com.ixnodor.transform.runtime.external.queueutils.activemq.ActiveMQAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.naming.Context;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JMS through an embedded ActiveMQ broker on this machine: the queue output handler puts a
 * message on a queue, and the command processor's queue input handler takes it off and hands it
 * to the configured message handler.
 */
public class QueueHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Static, so the handler instance created by the command processor from its class name and the
     * test thread share it.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    /** The message handler the configuration names: it keeps what it is given. */
    public static class RecordingHandler implements RawMessageHandler {
        public Object processMessage(RawMessage message, TransformContext cxt) throws TransformException {
            received.add(message.getAsString());
            return new Object[0];
        }
    }

    private BrokerService broker;
    private String uri;

    @Before
    public void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system choose; the chosen address is read back from the connector once
        // the broker has started.
        broker.addConnector("tcp://localhost:0");
        broker.start();
        // Both the input definition and the writer connect with this string, so they reach the
        // same broker.
        uri = broker.getTransportConnectors().get(0).getPublishableConnectString();
    }

    @After
    public void stopBroker() throws Exception {
        // Runs after each test, even a failing one.
        broker.stop();
    }

    @Test
    public void aMessageWrittenToTheQueueReachesTheInputHandler() throws Exception {
        File config = folder.newFile("jms.xml");
        Files.write(config.toPath(), ("<commandprocessor>"
                + "<InputHandlers><InputHandler name=\"jms\"><Class>" + QueueInputHandler.class.getName() + "</Class></InputHandler></InputHandlers>"
                + "<MessageHandlers><MessageHandler name=\"rec\" Class=\"" + RecordingHandler.class.getName() + "\"/></MessageHandlers>"
                + "<InputDefs><InputDef name=\"in\" type=\"jms\">"
                + "<property name=\"queue.adapter\" value=\"" + ActiveMQAdapter.class.getName() + "\"/>"
                + "<property name=\"queue.activemq.uri\" value=\"" + uri + "\"/>"
                + "<property name=\"queue.name\" value=\"orders\"/>"
                + "<property name=\"message.handler\" value=\"rec\"/>"
                + "</InputDef></InputDefs></commandprocessor>").getBytes(StandardCharsets.UTF_8));
        CommandProcessor cp = new CommandProcessor(config.getPath(), folder.getRoot().getPath());
        // The input side is set up first; the message written next stays on the queue until a
        // consumer takes it.
        cp.init();
        try {
            Properties props = new Properties();
            // Same adapter, broker and queue name as the input definition, so writer and reader
            // meet on one queue.
            props.setProperty("queue.adapter", ActiveMQAdapter.class.getName());
            props.setProperty("queue.activemq.uri", uri);
            props.setProperty("queue.name", "orders");
            QueueOutputDeviceWriterFactory writer = new QueueOutputDeviceWriterFactory();
            writer.init(props, null);
            writer.start();
            writer.send(new InputStreamRawMessage(new ByteArrayInputStream("order-1".getBytes(StandardCharsets.UTF_8)), true));
            writer.stop();

            // poll returns null after 20 seconds without a message, which fails the comparison.
            assertEquals("order-1", received.poll(20, TimeUnit.SECONDS));
        } finally {
            // Exit runs before the @After method stops the broker.
            CommandProcessor.exit();
        }
    }

    @Test
    public void aMessageWhoseBackupFailsIsNotTakenAsSent() throws Exception {
        Properties props = new Properties();
        props.setProperty("queue.adapter", ActiveMQAdapter.class.getName());
        props.setProperty("queue.activemq.uri", uri);
        props.setProperty("queue.name", "orders");
        // A directory under the temporary folder that is never created.
        props.setProperty("backup.directory", new File(folder.getRoot(), "missing").getPath());
        QueueOutputDeviceWriterFactory writer = new QueueOutputDeviceWriterFactory();
        writer.init(props, null);
        writer.setErrorHandler(new LogErrorHandler());
        writer.start();
        try {
            writer.send(new InputStreamRawMessage(new ByteArrayInputStream("order-2".getBytes(StandardCharsets.UTF_8)), true));
            // Reached only if send returns normally.
            fail("a message that was neither backed up nor sent must not pass as sent");
        } catch (TransformException expected) {
        } finally {
            // The writer is stopped whether send threw or not.
            writer.stop();
        }
    }

    @Test
    public void aJndiFactoryWithoutProviderUrlAndAnAdapterClassGivesTheJndiQueue() throws Exception {
        Properties props = new Properties();
        // ActiveMQ's JNDI context factory, with no provider URL set.
        props.setProperty(Context.INITIAL_CONTEXT_FACTORY, ActiveMQInitialContextFactory.class.getName());
        // JNDI name under which the connection factory is looked up.
        props.setProperty(QueueUtilities.QUEUE_CONNECTION_FACTORY_JNDI, "ConnectionFactory");
        props.setProperty(QueueUtilities.QUEUE_ADAPTER, ActiveMQAdapter.class.getName());
        // The dynamicQueues/ prefix makes ActiveMQ's JNDI context create a queue named by what
        // follows it.
        props.setProperty(QueueUtilities.QUEUE_NAME, "dynamicQueues/orders");
        QueueUtilities utilities = new QueueUtilities(props);
        assertNotNull(utilities.getQueueConnectionFactory());
        // A separate connection to the running broker supplies the session that getQueue needs.
        QueueConnection connection = new ActiveMQConnectionFactory(uri).createQueueConnection();
        try {
            // The resolved queue is expected under its plain name, without the JNDI prefix.
            assertEquals("orders", utilities.getQueue(connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE)).getQueueName());
        } finally {
            connection.close();
        }
    }
}
