/*
 * Starts an in-JVM, non-persistent ActiveMQ broker named sendreceive and maps two queue config
 * names onto its REQUESTS and REPLIES queues. It then runs SendReceive with ORDER.REPLIES as the
 * reply-to name. A plain JMS consumer takes the request off REQUESTS and checks that its
 * JMSReplyTo names ORDER.REPLIES. The broker is stopped in finally, so a failing assertion does
 * not leave it running.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixnodor.transform.runtime.external.queueutils.activemq.ActiveMQAdapter;

import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.Test;

/**
 * SendReceive puts a request on one queue, naming where the reply goes, and waits on another for
 * the reply; the queues are an ActiveMQ broker run in this JVM.
 */
public class SendReceiveTest {

    /**
     * Queue properties for the ActiveMQ adapter; create=false makes the vm URI join the broker the
     * test started instead of making a new one.
     */
    private static Properties queue(String name) {
        Properties p = new Properties();
        p.setProperty("queue.adapter", ActiveMQAdapter.class.getName());
        p.setProperty("queue.activemq.uri", "vm://sendreceive?create=false");
        p.setProperty("queue.name", name);
        return p;
    }

    @Test(timeout = 60000)
    public void theGivenReplyToQueueNameIsSentWithTheRequest() throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("sendreceive");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        try {
            // Puts entries straight into the manager's shared configs map, so SendReceive finds
            // these names without a configuration file.
            QueueConfigManager.getInstance().configs.put("requests", queue("REQUESTS"));
            QueueConfigManager.getInstance().configs.put("replies", queue("REPLIES"));
            // Nothing answers on REPLIES, so the test relies on run returning without a reply
            // before the timeout.
            new SendReceive().run(new Object[] {"requests", "A1,BUY,100.5,10", "replies", "100", "ORDER.REPLIES"}, null);

            Connection connection = new ActiveMQConnectionFactory("vm://sendreceive?create=false").createConnection();
            try {
                // The connection must be started before a consumer can receive messages.
                connection.start();
                Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                // Waits up to ten seconds for the request; null would mean none arrived.
                Message request = session.createConsumer(session.createQueue("REQUESTS")).receive(10000);
                assertNotNull(request);
                Queue replyTo = (Queue) request.getJMSReplyTo();
                assertNotNull("the request names no reply-to queue", replyTo);
                assertEquals("ORDER.REPLIES", replyTo.getQueueName());
            } finally {
                connection.close();
            }
        } finally {
            broker.stop();
        }
    }
}
