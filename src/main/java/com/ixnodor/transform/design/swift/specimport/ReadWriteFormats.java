/*
 * Reads every .xml message format file in an input folder and writes a normalized copy, under the
 * same file name, to an output folder. main lists the files and calls readWrite for each one;
 * readWrite fills a new message format from the file, normalizes its fields format and writes the
 * result out.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageFormatImpl;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.lang.SystemUtil;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class ReadWriteFormats {
	protected static Log log = LogFactory.getLog(ReadWriteFormats.class);
	public static void main(String[] args) throws SerialException {
		String inputDir = args[0];
		String outputDir = args[1];
		List list = IOUtil.getAllFiles(inputDir, false, new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".xml");
			}
		});
		for (int i = 0; i < list.size(); i++) {
			String file = (String) list.get(i);
			// The output keeps only the input's file name, so input files with the same name from
			// different folders would map to one output path.
			String outputFile = new File(outputDir, new File(file).getName()).getAbsolutePath();
			try {
				readWrite(file, outputFile);
			} catch (Exception e) {
				// Only the file name is logged, and the loop continues with the next file.
				log.error("Error in " + file);
			}
		}
	}

	private static void readWrite(String file, String outputFile) throws SerialException {
		SwiftMessageFormatXML swiftMessageFormatXML = new SwiftMessageFormatXML();
		SwiftMessageFormatImpl messageFormat = new SwiftMessageFormatImpl();
		// Both the output and the error messages of this context go to SystemUtil.out.
		SerializationContextImpl serializationContext = new SerializationContextImpl(null, SystemUtil.out, SystemUtil.out);
		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) messageFormat.getFieldsFormat();
		// The read fills the message format created above, so the fields format fetched before the
		// read is normalized after it and then written.
		swiftMessageFormatXML.read(messageFormat, file, serializationContext);
		fieldsFormat.normalize();
		swiftMessageFormatXML.write(messageFormat, outputFile, serializationContext);
	}

}
