/*
 * Describes a format of the "Message Flow" standard, passing null for the third base-class
 * argument and the given names, category and description through.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.MessageFormatInfo;

public class MessageTemplateInfo extends MessageFormatInfo {

    public static final String STANDARD = "Message Flow";

    public MessageTemplateInfo(String formatName, String detailedName, String categoryName,
                               String description) {
        super(STANDARD, formatName, null, detailedName, categoryName, description);
    }
}
