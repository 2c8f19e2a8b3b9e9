/*
 * Sends one file to a configured queue, optionally several times. Options are read in a fixed
 * order: -config, -count, -bytes, then -properties. The first argument left after them is the data
 * file, which defaults to message.txt. The message is built once, sent repeatCount times through
 * the adapter from QueueUtilities, and the adapter is then stopped and the JVM exits.
 */
package com.ixnodor.transform.runtime.external.queueutils;

import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.util.IOUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.jms.JMSException;

public class MQSendFile  {
	
	public static void main(String[] args) throws Exception  {
		int fileIndex = 0;
		boolean bytesMessage = false;
		String mqFileName = "mq.properties";
		String propertiesFile = null;
		String fileName = null;
		int repeatCount = 1;
		
		// A lone "-help" argument only prints usage; every other form is parsed.
		if (args.length == 1 && args[0].equals("-help")) {
			showOptions();
			return;
		}

		// Each option is checked only at the index left by the one before it. For example, "-count
		// 3 -bytes data.bin" sets repeatCount to 3, moves fileIndex to 2, sets bytes mode, moves
		// to 3, and data.bin becomes the file.
		if (args.length > 0) {
			if (args[fileIndex].equals("-config")) {
				mqFileName = args[fileIndex+1];
				fileIndex += 2;
			}
			if (args[fileIndex].equals("-count")) {
				repeatCount = Integer.parseInt(args[fileIndex+1]);
				fileIndex += 2;
			}
			if (args[fileIndex].equals("-bytes")) {
				fileIndex += 1;
				bytesMessage = true;
			}
			if (args[fileIndex].equals("-properties")) {
				propertiesFile = args[fileIndex+1];
				fileIndex += 2;
			}
		}
		fileName = "message.txt";
		// Any argument remaining at fileIndex overrides the default name; arguments after it are
		// ignored.
		if (args.length > fileIndex) {
			fileName = args[fileIndex];
		}

		
		// Loading happens outside the try, so a missing queue properties file propagates out of
		// main.
		Properties props = loadProperties(mqFileName);
		
		try  {
			QueueUtilities queueUtils = new QueueUtilities(props);
			NativeQueueAdapter nativeQueueAdapter = queueUtils.getNativeQueueAdapter();
			nativeQueueAdapter.start();
			// One RawMessage object is reused for every send in the loop below.
			RawMessage message = readMessage(fileName,propertiesFile,bytesMessage);
			// A count of zero or less sends nothing, but "Sent" is still printed.
			for (int i=0; i<repeatCount; i++) {
				nativeQueueAdapter.send(message);
			}
			System.out.println("Sent ");
		        
			Thread.sleep(1000L);
			nativeQueueAdapter.stop();
			System.out.println("Closed connection");
			// Exit is reached only on the success path; the catch blocks print the error and let
			// main return.
			System.exit(0);
		} catch (JMSException e)  {
			System.err.println("Communication error: " + e.getMessage());
		} catch (IOException e) {
			System.err.println("IO error: " + e.getMessage());
		}
	}
	
	private static Properties loadProperties(String mqFileName) throws IOException
	{
		Properties props = new Properties();
		FileInputStream propsStream = new FileInputStream(mqFileName);
		try {
			props.load(propsStream);
		}
		finally
		{
			propsStream.close();
		}		
		return props;
	}

	
	/******************************************************************************
	 * Reads the file as a text or a bytes message and, if a property file is
	 * given, sets its properties on the message.
	 */
	private static RawMessage readMessage(String fileName, String propFileName,boolean bytesMessage) throws JMSException, IOException  {
		RawMessage mes;
		// The choice sets the contentType property, "binary" for raw bytes and "text" for the file
		// read as a string.
		if (bytesMessage)  {
				byte[] bytes = IOUtil.readFile(fileName);
				mes = new ByteArrayInputSource(bytes);
				mes.setProperty("contentType", "binary");
		} else  {
				String text = IOUtil.readFileAsString(fileName);
				mes = new StringInputSource(text);
				mes.setProperty("contentType", "text");
		}
		// Extra properties are applied only when -properties was given, after contentType has been
		// set.
		if (propFileName != null) {
			Properties properties = new Properties();
			FileInputStream stream = new FileInputStream(propFileName);
			properties.load(stream);
			stream.close();
			((AbstractRawMessage)mes).setProperties(properties);
		}
		
		return mes;
	}
	
	static void showOptions()  {
		System.out.println("Syntax :");
		System.out.println("  send [options] {datafile}");
		System.out.println();
		
		System.out.println("where ");
		System.out.println("Options :");
		System.out.println("   -bytes  Writes the data to queue in bytes format.");
		System.out.println("   -properties propertyfile   Writes the properties specified in the property" +
				"\n    file to the message before sending it to the queue");
		System.out.println("   -count countvalue Sends the data file specified, to the queue as many times" +
				"\n    as specified by the count value. If the count value specified is 10" +
				"\n    the data file will be sent to the queue 10 times.");
		System.out.println();
		
		System.out.println("datafile  is the name of the file whose content is to be sent to the queue.");
		System.out.println();
		

		System.out.println("Examples :");
		System.out.println("  send data1.txt ");
		System.out.println("  send -bytes data1.txt ");
		System.out.println("  send -properties message.properties data1.txt ");
		System.out.println("  send -count 10 data1.txt ");
	}
}
