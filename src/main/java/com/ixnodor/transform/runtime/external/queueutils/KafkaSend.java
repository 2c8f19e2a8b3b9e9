/*
 * Sends one file's text to Kafka from the command line. The first argument names a properties file
 * that is loaded as producer settings, and the second names the input file. The file is read as a
 * string and passed with those properties to the adapter from KafkaUtilities. Failures are printed
 * to stderr and are not rethrown, so main always returns normally.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaAdapter;
import com.ixnodor.transform.runtime.external.queueutils.kafka.KafkaUtilities;
import com.ixnodor.transform.util.IOUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class KafkaSend {
	
	public static void main(String[] args) {
		
		Properties prop = new Properties(); // Kafka Producer Properties
		
		KafkaAdapter kafkaAdapter = KafkaUtilities.getKafkaAdapter();
	        
		try  {
			// if proper parameters are not supplied
			if (args.length != 2)  {
				// Exactly two arguments are needed; for example, a single argument prints usage
				// and sends nothing.
				showOptions();
				return;
			}
		
			// Only the input path is trimmed; the properties path at index 0 is used exactly as
			// given.
			String inputFileName = args[1].trim();
	        FileInputStream file = new FileInputStream(args[0]);
	        
	        // The properties must be loaded before sendMessage, which receives them as its
	        // producer configuration.
	        prop.load(file);
	        
	        System.out.println("Connected..");
	        
			// Get the input data
			Object inputData = readMessage(inputFileName);
			
			// send input file
	        kafkaAdapter.sendMessage(prop, inputData);
	        System.out.println("SENT");
			
		} catch (ArrayIndexOutOfBoundsException e)  {
			// An index error is reported and is followed by the usage text, the same help shown
			// for a wrong argument count.
			System.err.println("ArrayIndexOutOfBoundsException : " + e.getMessage() + '\n');
			showOptions();
		} catch (IOException e)  {
			System.err.println("IOException : " + e.getMessage());
		} catch (TransformException te)  {
			System.err.println("TransformException : " + te.getMessage());
		}
	}
	
	/********************************************************************
	 * Get the input data in String format; returns null if the file
	 * cannot be read.
	 */
	static Object readMessage(String inputFile)  {	
		Object content = null;
		
		try  {
			// The text is returned as an Object so it matches the message parameter of
			// sendMessage.
			content = IOUtil.readFileAsString(inputFile);
		} catch (IOException e)  {
			System.err.println("Error reading file : " + e.getMessage());
		}
	
		return content;
	}
	
	static void showOptions()  {
		System.out.println("Syntax :");
		System.out.println("  send {property_file} {input_file}");
		System.out.println();
		
		System.out.println("where ");
		System.out.println("   property_file - properties for Kafka Producer to send the input ");
		System.out.println("   input_file - input file for the Volante message flow ");
		System.out.println();
		
		System.out.println("Example :");
		System.out.println("  send send.properties input.txt ");
	}
}
