/*
 * Sends each message to Kafka through a newly created adapter, using the factory's properties;
 * start and stop do nothing.
 */
package com.ixnodor.transform.runtime.external.handler.kafka;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceFactory;
import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaAdapter;

public class KafkaOutputDeviceFactory extends AbstractOutputDeviceFactory {

   KafkaAdapter kafkaAdapter;

   @Override
   public void send(RawMessage message) throws TransformException {
      try {
         kafkaAdapter = new KafkaAdapter();
         kafkaAdapter.sendMessage(this.getProperties(), message);
      } catch (TransformException e) {
         // Communication failures are reported through onCommunicationError and then rethrown to
         // the caller.
         onCommunicationError(e);
         throw e;
      }
   }

   public void start() {

   }

   public void stop() {
   }


}
