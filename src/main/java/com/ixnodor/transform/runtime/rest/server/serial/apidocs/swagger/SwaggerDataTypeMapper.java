/*
 * Translates between designer types and Swagger type, format and vendor-extension triples in both
 * directions. Both lookups walk values() in declaration order and return the first constant that
 * matches, so constant order settles ties. As a result, getSwaggerType returns RAW for the raw
 * message type and ARRAY for the string list type, never FILE or STRINGLIST. The reverse lookup
 * also filters on the list flag, so STRINGLIST is reached only for repeating fields.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.swagger;

import com.ixnodor.transform.runtime.DesignerType;

public enum SwaggerDataTypeMapper {
    BOOLEAN(DesignerType.DESIGNER_BOOLEAN_TYPE, "boolean", null, null),
    BINARY(DesignerType.DESIGNER_BINARY_TYPE, "string", "binary", null),
    INTEGER(DesignerType.DESIGNER_INT_TYPE, "integer", "int32", null),
    LONG(DesignerType.DESIGNER_LONG_TYPE, "integer", "int64", null),
    BIGINTEGER(DesignerType.DESIGNER_BIG_INT_TYPE, "integer", null, null),
    FLOAT(DesignerType.DESIGNER_FLOAT_TYPE, "number", "float", null),
    DOUBLE(DesignerType.DESIGNER_DOUBLE_TYPE, "number", "double", null),
    SCALEDDECIMAL(DesignerType.DESIGNER_SCALED_DECIMAL_TYPE, "number", null, "scaled"),
    BIGDECIMAL(DesignerType.DESIGNER_BIG_DECIMAL_TYPE, "number", null, null),
    DATEONLY(DesignerType.DESIGNER_DATE_ONLY_TYPE, "string", "date", "partial"),
    TIMEONLY(DesignerType.DESIGNER_TIME_ONLY_TYPE, "string", "time", "partial"),
    DATETIME(DesignerType.DESIGNER_DATE_TIME_TYPE, "string", "date-time", "partial"),
    ISODATEONLY(DesignerType.DESIGNER_ISO_DATE_TYPE, "string", "date", null),
    ISOTIMEONLY(DesignerType.DESIGNER_ISO_TIME_TYPE, "string", "time", null),
    ISODATETIME(DesignerType.DESIGNER_ISO_DATE_TIME_TYPE, "string", "date-time", null),
    /**
     * CHARACTER and RAW differ from STRING only by their vendor extension, so a plain ("string",
     * null, null) falls past them to STRING.
     */
    CHARACTER(DesignerType.DESIGNER_CHAR_TYPE, "string", null, "char"),
    RAW(DesignerType.DESIGNER_RAW_MESSAGE_TYPE, "string", null, "raw"),
    FILE(DesignerType.DESIGNER_RAW_MESSAGE_TYPE, "file", null, null),
    STRING(DesignerType.DESIGNER_STRING_TYPE, "string", null, null),
    OBJECT(DesignerType.DESIGNER_DATAOBJECT_TYPE, "object", null, null),
    ARRAY(DesignerType.DESIGNER_STRING_LIST_TYPE, "array", null, null),
    /**
     * The only list constant: it reuses STRING's triple, so a repeating "string" with any format
     * or extension maps to the string list type, while a repeating lookup of any other type yields
     * null.
     */
    STRINGLIST(DesignerType.DESIGNER_STRING_LIST_TYPE, STRING);

    DesignerType designerType;
    String type;
    String format;
    String vendorExt;
    boolean isListType;

    /**
     * Copies the given constant's triple and sets the list flag; that constant must be declared
     * earlier, or its fields would be read before they are set.
     */
    SwaggerDataTypeMapper(DesignerType designerType, SwaggerDataTypeMapper swaggerDataTypeMapper) {
        this.designerType = designerType;
        this.type = swaggerDataTypeMapper.type;
        this.format = swaggerDataTypeMapper.format;
        this.vendorExt = swaggerDataTypeMapper.vendorExt;
        this.isListType = true;
    }

    SwaggerDataTypeMapper(DesignerType designerType, String type, String format, String vendorExt) {
        this.designerType = designerType;
        this.type = type;
        this.format = format;
        this.vendorExt = vendorExt;
        this.isListType = false;
    }

    public static SwaggerDataTypeMapper getSwaggerType(DesignerType designerType) {

        SwaggerDataTypeMapper[] swaggerDataTypeMappers = values();

        // The first match in declaration order wins, which is why RAW shadows FILE and ARRAY
        // shadows STRINGLIST here.
        for (SwaggerDataTypeMapper s : swaggerDataTypeMappers) {
            if (s.isDesignerType(designerType)) {
                return s;
            }
        }

        // Reached only for a designer type that no constant carries.
        return null;
    }

    public static DesignerType getDesignerType(String type, String format, String volanteExt) {
        return getDesignerType(type, format, volanteExt, false);
    }

    public static DesignerType getDesignerType(String type, String format, String volanteExt, boolean isRepeating) {
        SwaggerDataTypeMapper[] swaggerDataTypeMappers = values();

        for (SwaggerDataTypeMapper s : swaggerDataTypeMappers) {
            // Skips constants whose list flag differs from isRepeating, so non-repeating lookups
            // see every constant except STRINGLIST, and repeating lookups see only STRINGLIST.
            if (s.isListType() ^ isRepeating) {
                continue;
            }
            if (s.isSwaggerType(type, format, volanteExt)) {
                return s.getDesignerType();
            }
        }
        return null;
    }

    public DesignerType getDesignerType() {
        return designerType;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }

    public String getVendorExt() {
        return vendorExt;
    }

    public boolean isListType() {
        return isListType;
    }

    public boolean isDesignerType(DesignerType designerType) {
        if (this.designerType.equals(designerType)) {
            return true;
        }
        return false;
    }

    public boolean isSwaggerType(String type, String format, String vendorExt) {

        // A constant with no format or vendor extension accepts any value, null included, for that
        // part. For example, ("integer", null, null) fails INTEGER and LONG because
        // "int32".equals(null) is false, then matches BIGINTEGER.
        boolean isFormatMatched = true;
        boolean isVendorExtMatched = true;

        if (hasFormat()) {
            isFormatMatched = this.format.equals(format);
        }

        if (hasVendorExt()) {
            isVendorExtMatched = this.vendorExt.equals(vendorExt);
        }

        // The type must match exactly and case-sensitively, and a null type never matches.
        if (this.type.equals(type) && isFormatMatched && isVendorExtMatched) {
            return true;
        }

        return false;
    }

    public boolean hasFormat() {
        if (this.format != null) {
            return true;
        }
        return false;
    }

    public boolean hasVendorExt() {
        if (this.vendorExt != null) {
            return true;
        }
        return false;
    }
}
