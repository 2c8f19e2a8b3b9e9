/*
 * Loads the field format for a SWIFT message type from a classpath XML resource named after the
 * key, and caches it per caller class and direction through FormatManager, so later calls with the
 * same key and direction reuse that instance.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageXML;
import com.ixnodor.transform.runtime.TransformException;

import java.io.InputStream;

public class SwiftFormatLoader {

	public static FieldsFormat load( Class callerClass, String key, boolean isInput) throws TransformException {

		// input and output variants are cached separately
		String qualifiedKey = key + isInput;
		
		// The cache key is key plus direction, e.g. "MT564" and true give "MT564true", so each
		// direction gets its own instance even though both read "/MT564.xml" and differ only in
		// header/trailer type.
		SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) FormatManager.getCachedFormat(callerClass, qualifiedKey);
		if (swiftFieldsFormat == null) {						
			
			SwiftMessageXML messageXML = new SwiftMessageXML();
			
			swiftFieldsFormat = new SwiftFieldsFormat("Swift");
			swiftFieldsFormat.setHeaderAndTrailerType(isInput ? SwiftHeaderTrailerType.SWIFT_INPUT_HEADER : SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);
			
			FormatManager.SimpleSerializationContext serializationContext = new FormatManager.SimpleSerializationContext();
			callerClass.getResource("/" + key + ".xml");
			InputStream is = callerClass.getResourceAsStream("/" + key + ".xml");
			if (is ==null ){				
				throw new TransformException("Unable to locate format " + key);
			}						
			// The format is cached only after reading and header/trailer initialisation succeed,
			// so a failed load is retried on the next call; a SerialException is rethrown as a
			// TransformException.
			try {
				messageXML.read(swiftFieldsFormat, is, serializationContext);
				swiftFieldsFormat.initializeHeaderTrailer();
				FormatManager.putCachedFormat(callerClass, qualifiedKey, swiftFieldsFormat);
			} catch (SerialException e) {
				throw new TransformException("Error loading format " + key + " from XML", e);
			}
		}
				
		return swiftFieldsFormat;		
	}
}
