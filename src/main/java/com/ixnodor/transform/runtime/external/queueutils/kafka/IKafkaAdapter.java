/*
 * Declares the Kafka operations the runtime uses: building producers and consumers from
 * Properties, sending or receiving one message per call, and closing open clients with stop.
 */
package com.ixnodor.transform.runtime.external.queueutils.kafka;

import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;

public interface IKafkaAdapter {
	KafkaProducer createProducer(Properties props);
	KafkaConsumer createConsumer(Properties props);
	void sendMessage(Properties prop, Object message) throws TransformException;
	Object receiveMessage(Properties prop);
	void stop();
}
