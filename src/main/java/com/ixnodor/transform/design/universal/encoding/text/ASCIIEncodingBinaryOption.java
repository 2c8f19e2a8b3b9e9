/*
 * Text option that records how binary data is written as text: hex, Base64 or the default. The
 * choice is held as one of three shared BinaryEnumObject constants, and the is*Format checks
 * compare by reference. That works because the private constructors are called only for those
 * three constants in this class. merge replaces a default format with the other option's format
 * after the superclass merge.
 */
package com.ixnodor.transform.design.universal.encoding.text;

import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.util.EnumObject;

import java.io.Serializable;

public class ASCIIEncodingBinaryOption extends ASCIIEncodingOption implements Cloneable, Serializable {

    public final static String HEX = "Hex";
    public final static String BASE64 = "Base64";
    public final static String DEFAULT = "Default";
    public final static BinaryEnumObject HEX_FORMAT = new BinaryEnumObject(HEX);
    public final static BinaryEnumObject BASE64_FORMAT = new BinaryEnumObject(BASE64);
    public final static BinaryEnumObject DEFAULT_FORMAT = new BinaryEnumObject(DEFAULT);

    /**
     * Starts as DEFAULT_FORMAT, which merge treats as unset.
     */
    private BinaryEnumObject format = DEFAULT_FORMAT;

    public void setFormat(BinaryEnumObject format) {
        this.format = format;
    }

    public BinaryEnumObject getFormat() {
        return format;
    }

    public boolean isDefaultFormat() {
        if (format == DEFAULT_FORMAT) {
            return true;
        }
        return false;
    }

    public boolean isHexFormat() {
        if (format == HEX_FORMAT) {
            return true;
        }
        return false;
    }

    public boolean isBase64Format() {
        if (format == BASE64_FORMAT) {
            return true;
        }
        return false;
    }

    /**
     * The format of the superclass merge result is replaced only while it is still DEFAULT_FORMAT,
     * so an explicit hex or Base64 choice is kept. toMerge must be an ASCIIEncodingBinaryOption,
     * or the cast throws.
     */
    public EncodingOption merge(EncodingOption toMerge) {
        ASCIIEncodingBinaryOption toMergeWith = (ASCIIEncodingBinaryOption) toMerge;
        ASCIIEncodingBinaryOption toRet = (ASCIIEncodingBinaryOption) super.merge(toMergeWith);
        if (toRet.format == DEFAULT_FORMAT) {
            toRet.format = toMergeWith.getFormat();
        }
        return toRet;
    }

    private static final long serialVersionUID = -5931507714828568460L;

    /**
     * Enum-like type whose static lookups all go through objInfo, the EnumClassObjectInfo built
     * for BinaryEnumObject.class.
     */
    public static class BinaryEnumObject extends EnumObject {
        private BinaryEnumObject(String name, int ordinal) {
            super(name, ordinal);
        }

        private BinaryEnumObject(String name) {
            super(name);
        }

        public static BinaryEnumObject[] values() {
            return (BinaryEnumObject[]) objInfo.values();
        }

        public static String[] names() {
            return objInfo.names();
        }

        public static BinaryEnumObject valueOf(String name) {
            return (BinaryEnumObject) objInfo.valueOf(name);
        }

        public static BinaryEnumObject valueOf(int ordinal) {
            return (BinaryEnumObject) objInfo.valueOf(ordinal);
        }

        protected EnumClassObjectInfo getEnumClassObjectInfo() {
            return objInfo;
        }

        private final static EnumClassObjectInfo objInfo = new EnumClassObjectInfo(BinaryEnumObject.class);
    }
}
