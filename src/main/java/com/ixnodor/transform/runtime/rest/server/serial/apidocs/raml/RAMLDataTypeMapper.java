/*
 * Each constant pairs one DesignerType with a RAML type name, an optional format and an optional
 * vendor extension value. getRAMLType finds the constant for a designer type, and the writer reads
 * type, format and extension from it, using hasFormat and hasVendorExt to skip absent parts.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import com.ixnodor.transform.runtime.DesignerType;

/**
 * Maps designer types to RAML 1.0 types, with a format where RAML has one and an "(x-format)"
 * annotation for what RAML can't say. The lookup scans in declaration order and returns the
 * first match.
 */
public enum RAMLDataTypeMapper {
    BOOLEAN(DesignerType.DESIGNER_BOOLEAN_TYPE, "boolean", null, null),
    /**
     * Binary data has no RAML type of its own, so it is a string marked with the binary extension.
     */
    BINARY(DesignerType.DESIGNER_BINARY_TYPE, "string", null, "binary"),
    INTEGER(DesignerType.DESIGNER_INT_TYPE, "integer", "int32", null),
    /**
     * Differs from INTEGER only in its format, int64 versus int32.
     */
    LONG(DesignerType.DESIGNER_LONG_TYPE, "integer", "int64", null),
    BIGINTEGER(DesignerType.DESIGNER_BIG_INT_TYPE, "integer", null, null),
    FLOAT(DesignerType.DESIGNER_FLOAT_TYPE, "number", "float", null),
    DOUBLE(DesignerType.DESIGNER_DOUBLE_TYPE, "number", "double", null),
    SCALEDDECIMAL(DesignerType.DESIGNER_SCALED_DECIMAL_TYPE, "number", null, "scaled"),
    BIGDECIMAL(DesignerType.DESIGNER_BIG_DECIMAL_TYPE, "number", null, null),
    /**
     * The three non-ISO date and time types use RAML's local types and are marked partial, while
     * the ISO types below carry no extension; ISODATETIME alone maps to datetime.
     */
    DATEONLY(DesignerType.DESIGNER_DATE_ONLY_TYPE, "date-only", null, "partial"),
    TIMEONLY(DesignerType.DESIGNER_TIME_ONLY_TYPE, "time-only", null, "partial"),
    DATETIME(DesignerType.DESIGNER_DATE_TIME_TYPE, "datetime-only", null, "partial"),
    ISODATEONLY(DesignerType.DESIGNER_ISO_DATE_TYPE, "date-only", null, null),
    ISOTIMEONLY(DesignerType.DESIGNER_ISO_TIME_TYPE, "time-only", null, null),
    ISODATETIME(DesignerType.DESIGNER_ISO_DATE_TIME_TYPE, "datetime", null, null),
    CHARACTER(DesignerType.DESIGNER_CHAR_TYPE, "string", null, "char"),
    /**
     * Declared before FILE with the same designer type, so the first-match lookup always stops
     * here.
     */
    RAW(DesignerType.DESIGNER_RAW_MESSAGE_TYPE, "string", null, "raw"),
    /** A raw message sent as a form part; getRAMLType never returns it. */
    FILE(DesignerType.DESIGNER_RAW_MESSAGE_TYPE, "file", null, null),
    STRING(DesignerType.DESIGNER_STRING_TYPE, "string", null, null),
    OBJECT(DesignerType.DESIGNER_DATAOBJECT_TYPE, "object", null, null),
    ARRAY(DesignerType.DESIGNER_STRING_LIST_TYPE, "array", null, null);

    private final DesignerType designerType;
    private final String type;
    private final String format;
    private final String vendorExt;

    RAMLDataTypeMapper(DesignerType designerType, String type, String format, String vendorExt) {
        this.designerType = designerType;
        this.type = type;
        this.format = format;
        this.vendorExt = vendorExt;
    }

    public static RAMLDataTypeMapper getRAMLType(DesignerType designerType) {
        for (RAMLDataTypeMapper m : values()) {
            // A null argument equals no constant and so gives null, as does a type that is not
            // listed.
            if (m.designerType.equals(designerType)) {
                return m;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }

    public boolean hasFormat() {
        return format != null;
    }

    public String getFormat() {
        return format;
    }

    public boolean hasVendorExt() {
        return vendorExt != null;
    }

    public String getVendorExt() {
        return vendorExt;
    }
}
