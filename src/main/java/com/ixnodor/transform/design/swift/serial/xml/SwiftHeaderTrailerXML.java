/*
 * Maps a header-trailer type, together with the message type, to the reader that supplies header
 * and trailer fields. createReader is a static factory, and the class adds no state of its own to
 * HeaderTrailerReader.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageType;

/**
 * Header and trailer serialization of a SWIFT fields format. The header and trailer fields come
 * from the reader that the header-trailer type selects.
 */
public class SwiftHeaderTrailerXML extends HeaderTrailerReader {

    /**
     * NO_HEADER gives empty formats, CUSTOM_HEADER the custom file, SECOM and the GCC RTGS types
     * their own files; every other type reads the SWIFT header file for the message type.
     */
    public static HeaderTrailerReader createReader(SwiftMessageType swiftMessageType,
            SwiftHeaderTrailerType headerTrailerType) {
        // The checks run in order and the first match wins, so a type named in any branch never
        // reaches the general SWIFT reader at the end.
        if (headerTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
            return new EmptyHeaderTrailerReader();
        } else if (headerTrailerType == SwiftHeaderTrailerType.CUSTOM_HEADER) {
            return new CustomHeaderTrailerReader();
        } else if (headerTrailerType == SwiftHeaderTrailerType.SECOM_HEADER) {
            return new SECOMHeaderTrailerReader();
        } else if (headerTrailerType == SwiftHeaderTrailerType.GCC_RTGS_PAYMENT_MESSAGE_HEADER
                || headerTrailerType == SwiftHeaderTrailerType.GCC_RTGS_REPORTS_HEADER
                || headerTrailerType == SwiftHeaderTrailerType.GCC_RTGS_STATUS_STATEMENT_HEADER) {
            // All three GCC RTGS types share one reader class, which receives both the message
            // type and the exact header-trailer type.
            return new GCCRTGSHeaderTrailerReader(swiftMessageType, headerTrailerType);
        }
        // Fallback for every type not named above, built with the same two arguments as the GCC
        // RTGS reader.
        return new SwiftHeaderTrailerReader(swiftMessageType, headerTrailerType);
    }
}
