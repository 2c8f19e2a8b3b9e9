/*
 * Describes a SWIFT message format for the catalog, either read from an existing
 * SwiftMessageFormat or built from name, version, category and description under the standard name
 * SWIFT.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.MessageFormatInfo;

public class SwiftFormatInfo extends MessageFormatInfo {

    public static final String STANDARD = "SWIFT";

    public SwiftFormatInfo(SwiftMessageFormat messageFormat) {
        super(messageFormat);
    }

    public SwiftFormatInfo(String formatName, String standardVersion, String detailedName, String categoryName,
            String description) {
        super(STANDARD, formatName, standardVersion, detailedName, categoryName, description);
    }
}
