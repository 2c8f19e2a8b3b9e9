package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftException;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageType;

import java.io.InputStream;

/**
 * Utility class to get the header and trailer types from the serialized format.
 */
public class SwiftHeaderTrailerReader extends HeaderTrailerReader {

    private static String INPUT_HEADER_FILE = "swiftinput.xml";
    private static String INPUT_OUTPUT_HEADER_FILE = "swiftinputoutput.xml";
    private static String OUTPUT_HEADER_FILE = "swiftoutput.xml";

    private static String SYSTEM_INPUT_HEADER_FILE = "sysswiftinput.xml";
    private static String SYSTEM_OUTPUT_HEADER_FILE = "sysswiftoutput.xml";
    private static String SYSTEM_INPUT_OUTPUT_HEADER_FILE = "sysswiftinputoutput.xml";

    private static String SERVICE_HEADER_FILE = "serviceswift.xml";


    
    SwiftMessageType swiftMessageType;
    
    SwiftHeaderTrailerType headerTrailerType;


    public SwiftHeaderTrailerReader (SwiftMessageType swiftMessageType, SwiftHeaderTrailerType headerTrailerType) {
	this.swiftMessageType = swiftMessageType;
	this.headerTrailerType = headerTrailerType;
    }


    /**
     * Reads the header and trailer from the serialized file and populate them 
     * in the passed in dataformat objects.
     * 
     * @param header object to populate the header type.
     * @param trailer object to populate the trailer type.
     * @param cxt context object.
     * @throws SwiftException thrown in case of error.
     */
    public void readHeaderTrailer(DataFormat header, DataFormat trailer, 
	    SerializationContext cxt) throws SwiftException {
	// Uses the message type and header/trailer type given to the constructor.
	readHeaderTrailer(header, trailer, swiftMessageType, headerTrailerType, cxt);
    }


    /**
     * Reads the header and trailer from the serialized file and populate them 
     * in the passed in dataformat objects.
     * 
     * @param header object to populate the header type.
     * @param trailer object to populate the trailer type.
     * @param swiftMessageType type of swift message.
     * @param headerTrailerType header/trailer type.
     * @param cxt serialization context object.
     * @throws SwiftException thrown in case of error.
     */
    public void readHeaderTrailer(DataFormat header, DataFormat trailer, 
	    SwiftMessageType swiftMessageType, SwiftHeaderTrailerType headerTrailerType,
	    SerializationContext cxt) throws SwiftException {
	// The file name is null when the message type is not User, System or Service, and it is passed
	// to getConfigAsStream as is.
	String outputConfigFile = 
	    getConfigFileForSwiftMessageType(swiftMessageType, 
		    headerTrailerType);
	// Header and trailer each get their own stream from getConfigAsStream; the header's stream is
	// never reused for the trailer.
	InputStream configStream = getConfigAsStream (outputConfigFile);
	readHeader (configStream, header, cxt);

	configStream = getConfigAsStream (outputConfigFile);
	readTrailer (configStream, trailer, cxt);
    }

    
    /**
     * Maps a message type and header/trailer type to a config file name. For User and System,
     * SWIFT_INPUT_HEADER and SWIFT_OUTPUT_HEADER pick their own files, and any other header type,
     * null included, falls to the input-output file. Service always gives one file, whatever the
     * header type. Any other message type, null included, returns null.
     */
    static String getConfigFileForSwiftMessageType (
	    SwiftMessageType swiftMessageType, 
	    SwiftHeaderTrailerType swiftHeaderTrailerType) {

	if (swiftMessageType == SwiftMessageType.User) {
	    return swiftHeaderTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER ? INPUT_HEADER_FILE : 
		(swiftHeaderTrailerType == SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER ? OUTPUT_HEADER_FILE : 
		    INPUT_OUTPUT_HEADER_FILE);
	} else if (swiftMessageType == SwiftMessageType.System) {
	    return swiftHeaderTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER ? SYSTEM_INPUT_HEADER_FILE :
		(swiftHeaderTrailerType == SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER ? SYSTEM_OUTPUT_HEADER_FILE :
		    SYSTEM_INPUT_OUTPUT_HEADER_FILE);    
	} else if (swiftMessageType == SwiftMessageType.Service) {
	    return SERVICE_HEADER_FILE;
	    }

	return null;
    }

}
