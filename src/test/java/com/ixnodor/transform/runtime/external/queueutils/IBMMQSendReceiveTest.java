/*
 * Starts a non-persistent ActiveMQ broker in this JVM on a free TCP port and hands that port to
 * the IBM MQ adapters as queue.ibmmq.port. Each tool runs as a child JVM with this test's class
 * path and a properties file written by properties. The first test sends a file with MQSendFile
 * through the native adapter, then reads MQReceive's output, via the JMS adapter, until the sent
 * line appears. The second runs MQSendFile with only -bytes and a file name, in a folder holding
 * mq.properties, and checks the queue with a plain ActiveMQ consumer. The third checks the report
 * property on a built message against an in-VM broker.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.external.queueutils.ibmmq.IBMMQAdapter;
import com.ixnodor.transform.runtime.external.queueutils.ibmmq.IBMMQNativeAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MQSendFile puts a file's text on a queue through the IBM MQ base classes, and MQReceive, with
 * the IBM MQ JMS adapter, prints it; the queue manager is an ActiveMQ broker run in this JVM.
 */
public class IBMMQSendReceiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the settings both tools share to a new file in the temporary folder and returns it;
     * only the adapter class and port differ between calls, and each name must be new because
     * newFile refuses an existing file.
     */
    private File properties(String name, String adapter, int port) throws Exception {
        Properties p = new Properties();
        p.setProperty("queue.adapter", adapter);
        p.setProperty("queue.ibmmq.manager", "QM1");
        p.setProperty("queue.ibmmq.host", "localhost");
        p.setProperty("queue.ibmmq.port", String.valueOf(port));
        p.setProperty("queue.ibmmq.channel", "SVRCONN");
        p.setProperty("queue.name", "ORDERS");
        File file = folder.newFile(name);
        try (FileWriter w = new FileWriter(file)) {
            p.store(w, null);
        }
        return file;
    }

    private Process run(Class<?> main, String... args) throws Exception {
        // Four leading entries: the java launcher of the running JVM, -cp, this test's class path
        // and the main class; the tool's own arguments are copied in from index 4.
        String[] command = new String[args.length + 4];
        command[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = main.getName();
        System.arraycopy(args, 0, command, 4, args.length);
        // Error output is merged into standard output so one stream shows everything the tool
        // printed.
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * Two minutes at most, since the loop below keeps reading until MQReceive prints the line or
     * ends its output.
     */
    @Test(timeout = 120000)
    public void aFileSentWithMQSendFileIsPrintedByMQReceive() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:0");
        broker.start();
        Process receive = null;
        try {
            // Only the port is taken from the connect string; the host is fixed to localhost in
            // the properties.
            int port = new URI(broker.getTransportConnectors().get(0).getPublishableConnectString()).getPort();
            File input = folder.newFile("order.csv");
            try (FileWriter w = new FileWriter(input)) {
                w.write("A1,BUY,100.5,10");
            }
            Process send = run(MQSendFile.class, "-config",
                    properties("send.properties", IBMMQNativeAdapter.class.getName(), port).getPath(), input.getPath());
            // Reading to the end first means the child has closed its output, and the text becomes
            // the failure message if the exit code is not 0.
            String sent = new String(send.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(sent, 0, send.waitFor());

            // Started after the send has finished, so the message is already on the queue.
            receive = run(MQReceive.class, "-config",
                    properties("receive.properties", IBMMQAdapter.class.getName(), port).getPath());
            BufferedReader out = new BufferedReader(new InputStreamReader(receive.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder printed = new StringBuilder();
            String line;
            // Stops at the first line equal to the sent text or at end of stream, collecting
            // everything before it; if MQReceive ends without printing the line, line is null and
            // the check below fails with what was printed.
            while ((line = out.readLine()) != null && !line.equals("A1,BUY,100.5,10")) {
                printed.append(line).append('\n');
            }
            assertEquals(printed.toString(), "A1,BUY,100.5,10", line);
            // The receiver must also have printed its announcement before the message text.
            assertTrue(printed.toString(), printed.toString().contains("Received text message over queue"));
        } finally {
            if (receive != null) {
                // MQReceive is never waited for; destroy ends it if it is still running.
                receive.destroy();
            }
            broker.stop();
        }
    }

    @Test(timeout = 120000)
    public void aTwoArgumentSendWithTheDefaultConfigPutsTheFileOnTheQueue() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://localhost:0");
        broker.start();
        try {
            String uri = broker.getTransportConnectors().get(0).getPublishableConnectString();
            // Written as mq.properties in the temporary folder, which is the working directory of
            // the child process started below.
            properties("mq.properties", IBMMQNativeAdapter.class.getName(), new URI(uri).getPort());
            try (FileWriter w = new FileWriter(folder.newFile("order.csv"))) {
                w.write("A1,BUY,100.5,10");
            }
            // The working directory is the temporary folder, so the relative name order.csv
            // resolves to the file just written.
            Process send = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                    System.getProperty("java.class.path"), MQSendFile.class.getName(), "-bytes", "order.csv")
                    .directory(folder.getRoot()).redirectErrorStream(true).start();
            String sent = new String(send.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(sent, 0, send.waitFor());

            Connection connection = new ActiveMQConnectionFactory(uri).createConnection();
            try {
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // receive waits up to 10 seconds and returns null if nothing reached ORDERS; the
                // tool's output is the failure message.
                assertNotNull(sent, session.createConsumer(session.createQueue("ORDERS")).receive(10000));
            } finally {
                connection.close();
            }
        } finally {
            broker.stop();
        }
    }

    @Test
    public void theConfiguredPlainExceptionReportIsTheOneSent() throws Exception {
        Properties p = new Properties();
        p.setProperty("queue.ibmmq.manager", "QM1");
        p.setProperty("queue.ibmmq.host", "localhost");
        p.setProperty("queue.ibmmq.channel", "SVRCONN");
        // The report option is set to the adapter's exception value.
        p.setProperty("queue.ibmmq.report", String.valueOf(IBMMQNativeAdapter.MQRO_EXCEPTION));
        IBMMQAdapter adapter = new IBMMQAdapter();
        // The returned factory is not used; the session below comes from an in-VM ActiveMQ broker.
        adapter.createConnectionFactory(p);
        QueueConnection connection = new ActiveMQConnectionFactory("vm://report?broker.persistent=false&broker.useJmx=false")
                .createQueueConnection();
        try {
            QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            // The message built from the text must carry the configured report value in the
            // JMS_IBM_Report_Exception property.
            assertEquals(IBMMQNativeAdapter.MQRO_EXCEPTION,
                    adapter.createMessage("A1,BUY,100.5,10", session).getIntProperty("JMS_IBM_Report_Exception"));
        } finally {
            connection.close();
        }
    }
}
