/*
 * An immutable value that says where and how output is written: the device factory, the message
 * being answered, the output format and the encoding. All four fields are final and set only by
 * the constructor, so an instance can be shared and serialized as is.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;

/**
 * Says where output goes: the name of the device factory (output device) to create it with, the
 * identifier of the message it answers, the output format, and the encoding.
 */
public class DeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String deviceFactoryName;
    private final String messageIdentifier;
    private final String outputFormatName;
    private final String encoding;

    public DeviceInfo(String deviceFactoryName, String messageIdentifier, String outputFormatName, String encoding) {
        this.deviceFactoryName = deviceFactoryName;
        this.messageIdentifier = messageIdentifier;
        this.outputFormatName = outputFormatName;
        this.encoding = encoding;
    }

    public String getDeviceFactoryName() {
        return deviceFactoryName;
    }

    public String getMessageIdentifier() {
        return messageIdentifier;
    }

    public String getOutputFormatName() {
        return outputFormatName;
    }

    public String getEncoding() {
        return encoding;
    }

    /**
     * Example: factory out, message m1, format xml and encoding UTF-8 give "out(m1, xml, UTF-8)";
     * a null field prints as null.
     */
    public String toString() {
        return deviceFactoryName + "(" + messageIdentifier + ", " + outputFormatName + ", " + encoding + ")";
    }
}
