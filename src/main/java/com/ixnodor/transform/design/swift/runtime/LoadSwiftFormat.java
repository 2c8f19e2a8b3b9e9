/*
 * Round-trips SWIFT message files as a test driver. Each file's first line names the message type
 * and direction; parse turns the file into an ExternalObject using a format from
 * SwiftFormatLoader, and write serialises that object back to bytes. runTest writes both the XML
 * form and the regenerated message beside the input, then checkDiff compares the regenerated file
 * with the original. main runs runTest over one file or a directory and totals results in the
 * static failed counter, which every runTest call shares, so counts accumulate across the whole
 * run.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.AbstractOutputFormat;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.io.ByteArrayOutputDevice;
import com.ixnodor.transform.runtime.io.OutputMessageDevice;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftInputParser;
import com.ixnodor.transform.runtime.swift.SwiftOutputWriter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LoadSwiftFormat {

	private static final int LOOP_COUNT = 2000;

	protected static Log log = LogFactory.getRuntimeLog("swift");
	int count;
	/**
	 * Incremented by runTest when a diff fails, or when the output matched but the parse or write
	 * handler collected exceptions; main prints it at the end.
	 */
	static int failed = 0;
	private static int fatal = 0;

	/**
	 * Class whose classpath SwiftFormatLoader searches for the format XML, and which keys the
	 * format cache; reassigning it before calling parse or write changes where formats are found.
	 */
	public static Class callerClass = LoadSwiftFormat.class;

	static Map formatTable = new HashMap();

	/**
	 * Parses source as message type key (for example "MT564") in the given direction.
	 * TransformExceptions from the loader and the parser go to handler rather than being thrown,
	 * and in that case null is returned.
	 */
	public static ExternalObject parse(InputSource source, String key, boolean isInputMessage, ExceptionHandler handler) throws TransformException {
		ExternalObject parsedObject = null;
		
		try {
			SwiftHeaderTrailerType headerTrailerType = null;
			if ( isInputMessage) {
				headerTrailerType = SwiftHeaderTrailerType.SWIFT_INPUT_HEADER;
			} else {
				headerTrailerType = SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
			}
			
			SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) SwiftFormatLoader.load(callerClass,key, isInputMessage);
	
		
			SwiftInputParser parser;
			// User messages get the generic field parser; every other message type gets the
			// system-message parser, and both receive the header type chosen above.
			if ( swiftFieldsFormat.getSwiftMessageType() == SwiftMessageType.User) {
				System.out.println("Creating Generic parser for " + key);
				parser = new GenericSwiftParser(null,swiftFieldsFormat, headerTrailerType);
			} else {
				System.out.println("Creating Generic System parser for " + key);
				parser = new GenericSwiftSystemMessageParser(null, swiftFieldsFormat, headerTrailerType);
			}
			
			parsedObject = parser.parse(source, handler, new TransformContextImpl());
		} catch (TransformException e) {
			handler.onException(e);
		}
		
		return parsedObject;
	}
	
	/**
	 * Mirrors parse: same format, same header choice, and a writer picked by the same User test.
	 * Unlike parse, a failure to load the format propagates to the caller; only
	 * TransformExceptions from writing go to handler, after which null is returned.
	 */
	public static byte[] write(ExternalObject object, String key, boolean isInputMessage, ExceptionHandler handler) throws Exception {
		SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) SwiftFormatLoader.load(callerClass,key, isInputMessage);
		
		SwiftHeaderTrailerType headerTrailerType = null;
		if ( isInputMessage) {
			headerTrailerType = SwiftHeaderTrailerType.SWIFT_INPUT_HEADER;
		} else {
			headerTrailerType = SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
		}
		
		SwiftOutputWriter writer;
		
		if ( swiftFieldsFormat.getSwiftMessageType() == SwiftMessageType.User) {
			writer = new GenericSwiftWriter(swiftFieldsFormat, headerTrailerType);
		} else {
			writer = new GenericSwiftSystemMessageWriter(swiftFieldsFormat, headerTrailerType);
		}
			
		
		// The writer's result is rendered onto this in-memory device so the whole message can be
		// returned as one byte array.
		ByteArrayOutputDevice device = new OutputMessageDevice();
		try {
			Object writtenObject = writer.write(object, handler, new TransformContextImpl());
			OutputDevice outputDevice = (OutputDevice) device;
			AbstractOutputFormat.writeToDevice(writtenObject, outputDevice);
			return device.getAsBytes();
		} catch ( TransformException e) {
			handler.onException(e);
		}
		return null;
	}

	/**
	 * Compares two files line by line, skipping line one and any pair that matches under
	 * linientDiff, and throws with the first differing line number when real differences remain; a
	 * file that ends before the other throws at once.
	 */
	static void checkDiff(String fileName1, String fileName2) throws Exception {

		String err = null;
		int lineNo = 1;
		List diff1Lines = new ArrayList();
		List diff2Lines = new ArrayList();
		try ( FileReader f1 = new FileReader(fileName1)) {
			try ( FileReader f2 = new FileReader(fileName2)) {			
				try ( BufferedReader b1 = new BufferedReader(f1)) {
					try ( BufferedReader b2 = new BufferedReader(f2)) {
						while (true) {
							String line1 = b1.readLine();
							String line2 = b2.readLine();
							// the first line (header) is not compared
							if (lineNo != 1) {
								if (line1 == null && line2 == null) {
									break;
								}
								if (line1 == null) {
									throw new Exception("Premature EOF in file " + fileName1);
								}
								if (line2 == null) {
									throw new Exception("Premature EOF in file "+ fileName2);
								}
								if (!(line1.equals(line2) || linientDiff(line1, line2))) {
									diff1Lines.add(line1);
									diff2Lines.add(line2);
									if ( err == null) {
										err = "Difference at line " + lineNo;
									}
								}
							}
							lineNo++;
						}
					}
				}
			}
		}	
		// When both files yielded the same number of differing lines, each one from the first file
		// is paired off with any still-unused matching line from the second; e.g. "A","B" against
		// "B","A" all pair off, so no error. Any line left over is a real difference.
		if ( err != null) {			
			// differing lines that only moved position are not treated as differences
			if ( diff1Lines.size() == diff2Lines.size()) {
				Iterator diff1 = diff1Lines.iterator();
				while (diff1.hasNext()) {
					String line1 = (String) diff1.next();				
					Iterator diff2 = diff2Lines.iterator();
					while (diff2.hasNext()) {
						String line2 = (String) diff2.next();						
						if ( line1.equals(line2) || linientDiff(line1, line2)) {
							diff2.remove();
							diff1.remove();
							break;
						}
					}
				}
			}
			if ( diff1Lines.size() > 0) {
				throw new Exception(err);
			}
		}		
	}

	/**
	 * Lines count as equal when they match after every '0' is removed, e.g. "1,50" and "1,5" both
	 * become "1,5".
	 */
	private static boolean linientDiff(String line1,String line2) {
		line1 = StringUtils.replace(line1, "0","");
		line2 = StringUtils.replace(line2, "0","");
		boolean same = line1.equals(line2);
		return same;
	}
	/**
	 * Takes an optional file or directory argument; without one it falls back to a single bundled
	 * resource file.
	 */
	public static void main(String[] args) throws Exception {
					
		String testFileName;
		
		if ( args.length > 0) {
			testFileName = args[0];
		} else {
			String fileName = "/MT564-LOT_MT_MST2005-(13).dat";
			URL url = LoadSwiftFormat.class.getResource(fileName);
			testFileName = url.getPath();
		}
		
		List testCases = null;
		
		File file = new File(testFileName);
		// For a directory, every file found is a test case, except the .xml and .swift outputs
		// this program writes next to each input.
		if ( file.isDirectory()) {
			testCases = IOUtil.getAllFiles(testFileName, true);
			// skip the output files produced by earlier runs
			for (Iterator iter = testCases.iterator(); iter.hasNext();) {
				String caseName = (String) iter.next();
				if ( caseName.endsWith(".swift") || caseName.endsWith(".xml")) {
					iter.remove();
				}
			}
		} else {
			testCases = new ArrayList();
			testCases.add(testFileName);
		}
		
		boolean diff = true;

		System.out.println("Executing test case(s)...");
		for (int i = 0; i < testCases.size(); i++) {
			String testCase = (String) testCases.get(i);
			System.out.println(testCase);
			try {
				runTest(testCase, diff);
			} catch (Exception e) {	
				System.out.println("[Error]" + e.getClass().getName() + ":" + e.getMessage());
				log.error(e.getMessage(), e);
			}
		}

		int count = testCases.size();		
		System.out.println("\rCompleted " + count);
		System.out.println("Failed " + failed);
		System.out.println("Fatal " + fatal);
		if (fatal > 0) {
			System.err.println("Fatal " + fatal);
		}
	}

	/**
	 * Returns false when parsing yields nothing or the diff fails, true otherwise. Only the header
	 * line is read here; parse rereads the whole file through FileInputSource.
	 */
	static boolean runTest(String fileName, boolean doDiff) throws Exception {
		String headerLine;
		try ( InputStream is = new FileInputStream(fileName)) {
			try ( BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
				headerLine = reader.readLine();
			}
		}
		
		// Headers shorter than 40 characters are rejected before the fixed-position substrings
		// below are taken.
		if ( headerLine.length() < 40) {
			throw new TransformException("Not a valid swift file, corrupt header");
		}
		
		// Characters 33 to 35 give the message number and character 32 the direction: a header
		// with "I" at index 32 and "564" after it is handled as input message "MT564"; any other
		// letter selects output.
		String messageKey = headerLine.substring(33,36);
		
		boolean isInputForSwift = headerLine.substring(32,33).equals("I");
		
		FileInputSource source = new FileInputSource(fileName);				
				
		ExternalObject parsedObject = null;
		boolean isExceptionPresent = false;
				
		ExceptionHandler.CascadingExceptionHandler parseHandler = new ExceptionHandler.CascadingExceptionHandler();				
		parsedObject = parse(source, "MT" + messageKey, isInputForSwift, parseHandler);		
		
		List exceptions = parseHandler.getExceptions();
		dumpExceptions(exceptions);
		
		if ( exceptions.size() > 0) {
			isExceptionPresent = true;
		}
		
		byte[] toDump;
		// The XML dump is written before writing back, so it exists even if the round trip later
		// fails.
		if (parsedObject != null) {
			
			ExceptionHandler.CascadingExceptionHandler writeHandler = new ExceptionHandler.CascadingExceptionHandler();
			String xml = parsedObject.toXMLString();
			String path = fileName + ".xml";
			IOUtil.write(path, xml);
			
			byte[] writtenSwiftMessage = write(parsedObject, "MT" + messageKey, isInputForSwift, writeHandler);
			
			exceptions = writeHandler.getExceptions();
			if ( exceptions.size() > 0) {
				isExceptionPresent = true;
			}
			dumpExceptions(exceptions);
			
			toDump = writtenSwiftMessage;
			
			path = fileName + ".swift";
			IOUtil.write(new File(path),toDump);
			
			// A clean diff still counts as a failure when either handler collected exceptions; a
			// diff error counts once and ends the test with false.
			if (doDiff) {
				try { 
					checkDiff(fileName, path);
					System.out.println("No diffs");
					if ( isExceptionPresent) {
						failed++;
					}
				} catch (Exception e) {
					System.out.println("[Diff Error]" + fileName + ":" + e.getMessage());
					failed++;
					return false;
				}
			}			
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Prints each collected ExceptionObject as XML to standard error.
	 */
	private static void dumpExceptions(List exceptions) {
		for (int i = 0; i < exceptions.size(); i++) {
			ExceptionObject exception = (ExceptionObject) exceptions.get(i);
			System.err.println(exception.toXMLString());
		}
	}

}
