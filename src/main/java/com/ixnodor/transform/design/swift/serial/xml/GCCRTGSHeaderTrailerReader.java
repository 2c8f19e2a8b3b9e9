/*
 * Reads header and trailer definitions for GCC RTGS messages into the given DataFormat objects.
 * The values come from one of three bundled XML configuration files, chosen by message type and
 * header/trailer type. The constructor fixes both types, and readHeaderTrailer passes them on to
 * readGCCRTGSHeaderTrailer. That method resolves the file, loads its root element through
 * inherited helpers, and reads the "header" child and then the "trailer" child.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftException;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageType;

import java.io.InputStream;

import org.w3c.dom.Element;

public class GCCRTGSHeaderTrailerReader extends HeaderTrailerReader {

  private static String GCC_RTGS_PAYMENT_MESSAGE_HEADER_FILE = "gcc-rtgs-payment-message.xml";
  private static String GCC_RTGS_REPORTS_HEADER_FILE = "gcc-rtgs-reports.xml";
  private static String GCC_RTGS_STATUS_STATEMENT_HEADER_FILE = "gcc-rtgs-status-and-statement.xml";
  SwiftHeaderTrailerType headerTrailerType;
  SwiftMessageType swiftMessageType;
  
  /**
   * Both types are stored and used unchanged on every readHeaderTrailer call.
   */
  public GCCRTGSHeaderTrailerReader(SwiftMessageType swiftMessageType, SwiftHeaderTrailerType headerTrailerType) {
    this.swiftMessageType = swiftMessageType;
    this.headerTrailerType = headerTrailerType;
  }

  public void readHeaderTrailer(DataFormat header, DataFormat trailer, SerializationContext cxt) throws SwiftException {
    readGCCRTGSHeaderTrailer(header, trailer, swiftMessageType , headerTrailerType,  cxt);
  }

  public void readGCCRTGSHeaderTrailer(DataFormat header, DataFormat trailer, SwiftMessageType swiftMessageType,
                                SwiftHeaderTrailerType headerTrailerType, SerializationContext cxt)
      throws SwiftException {

    // The file name is null for System and Service message types.
    String configFile = getConfigFileForType(swiftMessageType, headerTrailerType);

    InputStream fullFilePath = getConfigAsStream(configFile);
    Element elm = getRootElement(fullFilePath);

    // The header and trailer come from the same root element. The header is read first.
    Element headerElement = getSingleChildElement(elm, "header");
    readHeader(headerElement, header, cxt);

    Element trailerElement = getSingleChildElement(elm, "trailer");
    readTrailer(trailerElement, trailer, cxt);

  }

  /**
   * For User messages, the payment header type maps to the payment file and the reports header
   * type maps to the reports file. Any other header/trailer type, including null, falls through to
   * the status-and-statement file. Every other message type reaches the final return and gets
   * null.
   */
  private String getConfigFileForType(SwiftMessageType swiftMessageType,
                                      SwiftHeaderTrailerType headerTrailerType) {
    if (SwiftMessageType.User == swiftMessageType) {
      return SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER == headerTrailerType ? GCC_RTGS_PAYMENT_MESSAGE_HEADER_FILE  :
          SwiftHeaderTrailerType.GCC_RTGS_REPORTS_HEADER == headerTrailerType ? GCC_RTGS_REPORTS_HEADER_FILE : GCC_RTGS_STATUS_STATEMENT_HEADER_FILE;
    }

    // There are no system/service messages....

    // Check for system messages
    if (SwiftMessageType.System == swiftMessageType) {

    }

    // Check for service messages
    if (SwiftMessageType.Service == swiftMessageType) {

    }

    return null;
  }
}
