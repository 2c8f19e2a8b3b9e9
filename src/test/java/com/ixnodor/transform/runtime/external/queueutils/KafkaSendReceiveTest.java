/*
 * Starts ZooKeeper and a Kafka broker inside the test JVM on free ports. It writes send and
 * receive properties files that point at that broker. It then checks that two records sent through
 * KafkaSend.main come out, in send order, of a KafkaReceive run as its own process. A second test
 * points KafkaAdapter at a port where nothing listens and expects the send to fail with
 * TransformException rather than return normally.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServer;

import org.apache.kafka.common.network.ListenerName;
import org.apache.kafka.common.utils.Time;
import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * KafkaSend, started as its main starts it, sends two files' texts to a topic of a Kafka broker
 * run in this JVM; KafkaReceive, run as its own program afterwards, prints both in order.
 */
public class KafkaSendReceiveTest {

    /**
     * Every file and folder the tests create lives here and is removed after each test, so broker
     * logs and properties files never carry over between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the alternating key/value arguments into a new properties file under the temporary
     * folder, so properties("a", "k", "v") gives a file holding k=v. An odd number of arguments
     * makes pairs[i + 1] throw ArrayIndexOutOfBoundsException. Names must differ within one test
     * because newFile refuses an existing file.
     */
    private File properties(String name, String... pairs) throws Exception {
        Properties p = new Properties();
        for (int i = 0; i < pairs.length; i += 2) {
            p.setProperty(pairs[i], pairs[i + 1]);
        }
        File file = folder.newFile(name);
        try (FileWriter w = new FileWriter(file)) {
            p.store(w, null);
        }
        return file;
    }

    @Test(timeout = 120000)
    public void twoFilesSentWithKafkaSendArePrintedByKafkaReceive() throws Exception {
        // The tick time of 500 ms keeps ZooKeeper's session timing short for a test.
        ZooKeeperServer zk = new ZooKeeperServer(folder.newFolder("zk"), folder.newFolder("zklog"), 500);
        NIOServerCnxnFactory zkFactory = new NIOServerCnxnFactory();
        // Port 0 lets the OS choose a free port; the chosen one is read back with getLocalPort for
        // the broker's zookeeper.connect.
        zkFactory.configure(new InetSocketAddress("localhost", 0), 10);
        zkFactory.startup(zk);
        Properties config = new Properties();
        config.setProperty("broker.id", "0");
        config.setProperty("zookeeper.connect", "localhost:" + zkFactory.getLocalPort());
        config.setProperty("listeners", "PLAINTEXT://localhost:0");
        config.setProperty("log.dirs", folder.newFolder("kafka").getPath());
        // A single broker cannot hold the offsets topic with a higher replication factor, so it is
        // set to 1. A rebalance delay of 0 lets KafkaReceive's consumer group get its partition
        // without waiting.
        config.setProperty("offsets.topic.replication.factor", "1");
        config.setProperty("group.initial.rebalance.delay.ms", "0");
        KafkaServer broker = new KafkaServer(KafkaConfig.fromProps(config), Time.SYSTEM, scala.Option.apply(null), false);
        broker.startup();
        Process receive = null;
        try {
            // The listener asked for port 0, so the real port is known only after startup and must
            // be read from the bound listener.
            String servers = "localhost:" + broker.boundPort(ListenerName.normalised("PLAINTEXT"));
            // The receiver starts reading at the earliest offset because both records are sent
            // before it subscribes; reading from the latest offset would find nothing.
            File receiveProps = properties("receive.properties", "bootstrap.servers", servers, "topic.name", "orders",
                "auto.offset.reset", "earliest",
                "key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer",
                "value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
            File sendProps = properties("send.properties", "bootstrap.servers", servers, "topic.name", "orders",
                "key.serializer", "org.apache.kafka.common.serialization.StringSerializer",
                "value.serializer", "org.apache.kafka.common.serialization.ByteArraySerializer");
            File input = folder.newFile("order.csv");
            try (FileWriter w = new FileWriter(input)) {
                w.write("A1,BUY,IBM,100.5,10,20240102");
            }
            File second = folder.newFile("order2.csv");
            try (FileWriter w = new FileWriter(second)) {
                w.write("A2,SELL,IBM,101.0,5,20240103");
            }
            // The two sends run one after the other, which fixes the order the receiver must
            // print. The receiver starts only after both have returned and relies on the earliest
            // offset to find them.
            KafkaSend.main(new String[] {sendProps.getPath(), input.getPath()});
            KafkaSend.main(new String[] {sendProps.getPath(), second.getPath()});

            // KafkaReceive runs in its own JVM, using the running JRE's java binary and the same
            // class path, so that its standard output can be read line by line.
            receive = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), KafkaReceive.class.getName(), receiveProps.getPath()).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(receive.getInputStream(), StandardCharsets.UTF_8));
            // The expected output is a greeting line, an empty line, and then each record's text
            // on its own line in send order. readLine blocks, so only the test timeout ends a
            // hang.
            assertEquals("Connected : waiting for message..", out.readLine());
            assertEquals("", out.readLine());
            assertEquals("A1,BUY,IBM,100.5,10,20240102", out.readLine());
            assertEquals("A2,SELL,IBM,101.0,5,20240103", out.readLine());
        } finally {
            if (receive != null) {
                receive.destroy();
            }
            broker.shutdown();
            zkFactory.shutdown();
        }
    }

    @Test(timeout = 60000)
    public void aRecordTheBrokerNeverGetsIsReportedAsAnError() throws Exception {
        // Binding port 0 and closing the socket at once yields a port with, very likely, no
        // listener, so the producer never reaches a broker.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties send = new Properties();
        send.setProperty("bootstrap.servers", "localhost:" + port);
        send.setProperty("topic.name", "orders");
        // Limits how long the producer blocks waiting for metadata, so the failure shows within
        // about a second instead of after the longer default.
        send.setProperty("max.block.ms", "1000");
        send.setProperty("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        send.setProperty("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        try {
            // sendMessage must report the undelivered record as a TransformException; returning
            // normally fails the test.
            new KafkaAdapter().sendMessage(send, "A1,BUY,IBM,100.5,10,20240102");
            fail("the send was taken as done");
        } catch (TransformException expected) {
        }
    }
}
