/*
 * Holds the property keys shared by the Kafka classes, a single static KafkaAdapter, and the
 * conversion of an outgoing payload into the Java type the producer's value serializer expects.
 * getFormattedMessage chooses the type by matching substrings of the value.serializer class name
 * and falls back to a String.
 */
package com.ixnodor.transform.runtime.external.queueutils.kafka;

import java.nio.ByteBuffer;
import java.util.Properties;

import org.apache.kafka.common.utils.Bytes;

public class KafkaUtilities {

	public static final String TOPIC_NAME = "topic.name";
	public static final String GROUP_ID = "group.id";

	/**
	 * Created once when the class loads and handed by getKafkaAdapter to every caller, so its
	 * producer, consumer and iterator state is shared.
	 */
	static KafkaAdapter kafkaAdapter = new KafkaAdapter();

	public static KafkaAdapter getKafkaAdapter()
	{
		return kafkaAdapter;
	}

	/* For producer, format is as follows
	value.serializer = org.apache.kafka.common.serialization.ByteArraySerializer
	 */

	public Object getFormattedMessage(Properties prop, Object message)
	{
		// value.serializer must be set. Each branch starts from message.toString(): byte
		// serializers get the platform-default-charset bytes, raw or wrapped, and numeric ones
		// parse the text. With IntegerSerializer, "12" gives 12 and "1.5" throws
		// NumberFormatException.
		if(prop.getProperty("value.serializer").contains("ByteArraySerializer")) {			
			return message.toString().getBytes();
		}
		else if(prop.getProperty("value.serializer").contains("ByteBufferSerializer")) {			
			message = message.toString().getBytes();
			return ByteBuffer.wrap((byte[])message);
		}
		else if(prop.getProperty("value.serializer").contains("BytesSerializer")) {			
			message = message.toString().getBytes();
			return Bytes.wrap((byte[])message);
		}
		else if(prop.getProperty("value.serializer").contains("DoubleSerializer")) {
			return Double.parseDouble(message.toString());
		}
		else if(prop.getProperty("value.serializer").contains("IntegerSerializer")) {
			return Integer.parseInt(message.toString());
		}
		else if(prop.getProperty("value.serializer").contains("LongSerializer")) {
			return Long.parseLong(message.toString());
		}
		// for StringSerializer
		return message.toString();
	}
}
