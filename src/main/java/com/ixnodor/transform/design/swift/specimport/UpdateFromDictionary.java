/*
 * Batch tool: for each file ending in ".xml" that IOUtil.getAllFiles returns from the input
 * directory, the SWIFT message format is read, its fields are updated from the dictionary, and the
 * result is written under the same file name in the output directory. A failure is logged per
 * file, and processing moves on to the next file.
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

public class UpdateFromDictionary {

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
			// Only the base name is kept, so input files with the same name overwrite each other's
			// output.
			String outputFile = new File(outputDir, new File(file).getName()).getAbsolutePath();
			try {
				updateFromDictionary(file, outputFile);
			} catch (Exception e) {
				// The exception is swallowed after logging only the path, so one bad file does not
				// stop the batch; the cause is not logged.
				log.error("Error in " + file);
			}

		}
	}

	private static void updateFromDictionary(String file, String outputFile) throws Exception {
		SwiftMessageFormatXML swiftMessageFormatXML = new SwiftMessageFormatXML();

		SwiftMessageFormatImpl messageFormat = new SwiftMessageFormatImpl();
		// Both output arguments of the serialization context point at SystemUtil.out.
		SerializationContextImpl serializationContext = new SerializationContextImpl(null, SystemUtil.out,
				SystemUtil.out);

		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) messageFormat.getFieldsFormat();

		swiftMessageFormatXML.read(messageFormat, file, serializationContext);

		fieldsFormat.updateFromDictionary();

		swiftMessageFormatXML.write(messageFormat, outputFile, serializationContext);

	}
}
