/*
 * Carries the descriptive info for a universal message format. Its default standard name is
 * "Universal", and a different standard may be given explicitly.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.MessageFormatInfo;

public class UniversalFormatInfo extends MessageFormatInfo {

    public static final String STANDARD = "Universal";

    /**
     * Builds the info from an existing message format rather than from separate values.
     */
    public UniversalFormatInfo(UniversalMessageFormat messageFormat) {
        super(messageFormat);
    }

    public UniversalFormatInfo(String formatName, String version,
            String detailedName, String categoryName, String description) {
        super(STANDARD, formatName, version, detailedName, categoryName, description);
    }

    public UniversalFormatInfo(String standard, String formatName, String version,
            String detailedName, String categoryName, String description) {
        super(standard, formatName, version, detailedName, categoryName, description);
    }

}
