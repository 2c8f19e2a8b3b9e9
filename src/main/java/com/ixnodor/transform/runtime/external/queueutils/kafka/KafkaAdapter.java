/*
 * Sends and receives single Kafka messages through producer and consumer clients that are created
 * lazily from the Properties passed to each call. sendMessage builds a producer if needed and
 * converts the payload with KafkaUtilities according to the configured value serializer. It then
 * waits for the send to finish and closes the producer, so each send uses a new producer.
 * receiveMessage keeps its consumer and a record iterator across calls, subscribes to the named
 * topics and blocks until a record is available. These clients and the last topic name are
 * instance fields shared by all calls on one instance, and stop closes both clients.
 */
package com.ixnodor.transform.runtime.external.queueutils.kafka;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.kafka.KafkaInputHandler;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.utils.Bytes;

public class KafkaAdapter implements IKafkaAdapter {
	KafkaProducer producer;
	KafkaConsumer consumer;
	/**
	 * Holds the rest of the last polled batch; later receiveMessage calls return these records
	 * before polling again.
	 */
	Iterator iterator;
	String topicName;
	KafkaInputHandler kafkaInputHandler = new KafkaInputHandler();
	KafkaUtilities kafkaUtilities = new KafkaUtilities();

	public KafkaProducer createProducer(Properties props) {
		return new KafkaProducer(props);
	}
	
	/**
	 * Sets a random UUID group.id when none is given; this changes the caller's Properties, so
	 * later calls with the same object reuse that group.
	 */
	public KafkaConsumer createConsumer(Properties props){				
		if(props.getProperty(KafkaUtilities.GROUP_ID) == null) {	
			props.put(KafkaUtilities.GROUP_ID,UUID.randomUUID().toString());		
		}
		return new KafkaConsumer(props);
	}

	public void sendMessage(Properties prop, Object message) throws TransformException {		
		if(producer==null) {
			producer = createProducer(prop);
		}	
		topicName = prop.getProperty(KafkaUtilities.TOPIC_NAME);	
		// The payload is converted before topic.name is checked, so conversion errors are raised
		// first.
		message = kafkaUtilities.getFormattedMessage(prop, message);

		if(topicName == null) {
			throw new TransformException(" Error : topic.name property is not set ");
		}
		ProducerRecord data = new ProducerRecord(topicName,message);
		try {
			// get() blocks until the send is acknowledged or fails, which makes the call
			// synchronous.
			producer.send(data).get();
		} catch (InterruptedException e) {
			// Restores the interrupt flag before the exception is translated, so callers can still
			// see the interruption.
			Thread.currentThread().interrupt();
			throw new TransformException(" Error : sending message to topic " + topicName + " was interrupted ");
		} catch (ExecutionException e) {
			throw new TransformException(" Error : sending message to topic " + topicName + " failed : " + e.getCause());
		} finally {
			// Runs after success and failure alike, so the next sendMessage builds a fresh
			// producer from its own Properties.
			stopProducer();
		}
	}

	public Object receiveMessage(Properties prop) {
		if(consumer == null) {
			consumer = createConsumer(prop);
		}
		topicName = prop.getProperty(KafkaUtilities.TOPIC_NAME);
		// "a,b" subscribes to topics a and b; split does not trim, so "a, b" yields the name " b".
		if(topicName.contains(",")) {
			String[] topicList = topicName.split(",");
			consumer.subscribe(Arrays.asList(topicList));
		}
		else {
			consumer.subscribe(Arrays.asList(topicName));
		}

		// Poll until a record arrives; offsets are not committed here
		while (true) {
			// Each poll waits up to 1000 ms; the loop ends only when a record arrives. The rest of
			// a polled batch is kept and handed out, in order, before the next poll.
			if(iterator == null || !iterator.hasNext()) {
				iterator = consumer.poll(1000).iterator();
			}
			if(iterator.hasNext()) {			
				Object record = iterator.next();
				ConsumerRecord rec = (ConsumerRecord)record;
				Object message = rec.value();			
				// ByteBuffer and Bytes values become byte arrays, where array() returns the
				// buffer's whole backing array; other value types are returned as the deserializer
				// produced them.
				if(message instanceof ByteBuffer) {
					message = ((ByteBuffer) message).array();
				}
				else if(message instanceof Bytes){
					message = ((Bytes) message).get();
				}
				return message;
			}			
		} 
	}
	
	@Override
	public void stop() {
		stopProducer();
		stopConsumer();
	}

	/**
	 * Setting the field to null lets sendMessage create a new producer on its next call.
	 */
	public void stopProducer() {
		if(producer != null) {
			producer.close();
			producer = null;
		}
	}

	public void stopConsumer() {
		if(consumer != null) {
			consumer.close();		
			consumer = null;
		}
	}
}
