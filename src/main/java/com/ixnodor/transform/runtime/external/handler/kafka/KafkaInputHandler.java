/*
 * Feeds messages from a Kafka adapter into the handler's message flow on a background thread.
 * start() installs a fresh adapter and launches a loop. The loop receives a payload, wraps it as a
 * RawMessage in the shared rawMessage field and hands it to onMessage. stop() stops whichever
 * adapter start() installed. init must run before start so that the receive loop has its
 * properties.
 */
package com.ixnodor.transform.runtime.external.handler.kafka;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaAdapter;
import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaUtilities;

import java.util.Properties;

public class KafkaInputHandler extends InputHandler {

   /**
    * Each instance holds its own message and adapter; start() replaces the adapter.
    */
   private RawMessage rawMessage;
   private KafkaAdapter kafkaAdapter;
   Properties properties;

   public KafkaInputHandler() {
      // The adapter from KafkaUtilities is used only until start() replaces it.
      kafkaAdapter = KafkaUtilities.getKafkaAdapter();
   }

   @Override
   public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
      super.init(props, cxt);
      this.properties = props;
   }

   public void start() {
      // Also held in a local variable, so the thread keeps receiving from this adapter even if the
      // field is replaced later.
      KafkaAdapter kafkaAdapter = new KafkaAdapter();
      this.kafkaAdapter = kafkaAdapter;
      try {
         // receives messages until the adapter returns null or fails
         new Thread() {
            @Override
            public void run() {
               try {
                  while (true) {
                     Object input = kafkaAdapter.receiveMessage(properties);
                     if (input != null) {
                        if (input instanceof byte[]) {
                           // A byte[] payload stays binary; any other object is turned into text
                           // with toString().
                           rawMessage = new ByteArrayInputSource((byte[]) input);
                        } else {
                           rawMessage = new StringInputSource(input.toString());
                        }
                     } else {
                        // A null payload ends the loop without calling closeResources, so the
                        // handler status is left unchanged.
                        break;
                     }
                     // rawMessage is overwritten for each message and read back by
                     // executeMessageFlow on this same thread.
                     executeMessageFlow();
                  }
               } catch (Exception e) {
                  // Any failure while receiving or handling a message stops the adapter and ends
                  // the thread.
                  closeResources();
                  log.error(" Error " + e.getMessage() + " " + getDisplayString());
                  return;
               }
            }
         }.start();
         // Logged as soon as the thread is launched, before any message has been received.
         log.info(getDisplayString() + " started.");
      } catch (Exception e) {
         closeResources();
         log.error(" Error " + e.getMessage() + " " + getDisplayString());
      }

   }

   public void stop() throws TransformException {

      try {
         kafkaAdapter.stop();
         // If the adapter throws, the error is logged and the status is not set to STOPPED.
         setStatus(HandlerStatus.STOPPED);
         log.info(getDisplayString() + " stopped");
      } catch (Exception e) {
         log.error("Error Closing " + getDisplayString());
      }
   }

   public void closeResources() {
      try {
         stop();
      } catch (TransformException e) {
         log.error(e);
      }
   }

   @Override
   public String getDisplayString() {
      return "Kafka Input Handler [" + getName() + "]";
   }

   void executeMessageFlow() {
      onMessage(rawMessage);
   }
}
