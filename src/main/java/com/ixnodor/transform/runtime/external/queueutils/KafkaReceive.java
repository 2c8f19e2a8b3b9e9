/*
 * Command-line consumer that loads Kafka settings from a properties file and prints each message
 * received until the adapter returns null.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class KafkaReceive {
  public static void main(String[] args) {
    Properties props = new Properties();
	KafkaAdapter kafkaAdapter = new KafkaAdapter();
    try {
      // Exactly one argument, the properties file path, is accepted; any other count prints usage
      // and returns.
      if (args.length != 1) {
    	  showOptions();
    	  return;
      }
      String propFile = args[0];
      FileInputStream propsStream = new FileInputStream(propFile);
      props.load(propsStream);

      Object output;
      System.out.println("Connected : waiting for message..\n");
	  // The same properties are passed on every call, and the loop ends only when receiveMessage
	  // returns null.
	  while ((output = kafkaAdapter.receiveMessage(props)) != null ) {
		 
		if (output instanceof byte[]) {
			// Byte payloads are decoded with the platform default charset; other payloads are
			// printed through toString.
			output = new String((byte[]) output);
		} else {
			output = output.toString();
		}
		System.out.println(output);
	  }
    }  
	catch (FileNotFoundException e) {
      System.err.println("FileNotFoundException : " + e.getMessage());
    }	
	catch (IOException e) {
      System.err.println("IOException : " + e.getMessage());
    }
	catch (ArrayIndexOutOfBoundsException ex) {
		System.err.println("ArrayIndexOutOfBoundsException : " + ex.getMessage());
	  }     
  }

  static void showOptions() {
    System.out.println("Syntax :");
    System.out.println("  receive {property_file}");
    System.out.println();
    System.out.println("where ");
    System.out.println("   property_file - properties for Kafka Consumer to receive the output ");
    System.out.println();
    System.out.println("Example :");
    System.out.println("  receive receive.properties ");
  }
}
