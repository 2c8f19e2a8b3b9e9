/*
 * Maps each DesignerType to the Swagger type, optional format and optional vendor extension used
 * to describe it, and back again. getSwaggerType goes forward by matching the DesignerType, while
 * getDesignerType goes back by matching the Swagger triple plus a list flag. Both scan values() in
 * declaration order and return the first match or null, so the order of the constants decides
 * which one wins when several fit.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger.json;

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
    
    CHARACTER(DesignerType.DESIGNER_CHAR_TYPE, "string", null, "char"),
    RAW(DesignerType.DESIGNER_RAW_MESSAGE_TYPE, "string", null, "raw"),
    STRING(DesignerType.DESIGNER_STRING_TYPE, "string", null, null),
    
    OBJECT(DesignerType.DESIGNER_DATAOBJECT_TYPE, "object", null, null),
    
    /**
     * ARRAY and STRINGLIST share DESIGNER_STRING_LIST_TYPE; getSwaggerType reaches ARRAY first, so
     * that DesignerType is described as "array", and STRINGLIST is found only by getDesignerType
     * with the list flag set.
     */
    ARRAY(DesignerType.DESIGNER_STRING_LIST_TYPE, "array", null, null),
    
    STRINGLIST(DesignerType.DESIGNER_STRING_LIST_TYPE, STRING);  
    
    DesignerType designerType;
    String type;
    String format;
    String vendorExt;
    boolean isListType;
    
    /**
     * List constants copy type, format and vendorExt from their element constant and set
     * isListType, so STRINGLIST reads as "string" with no format or extension.
     */
    SwaggerDataTypeMapper(DesignerType dt, SwaggerDataTypeMapper baseType) {
        this.designerType = dt;
        this.type = baseType.type;
        this.format = baseType.format;
        this.vendorExt = baseType.vendorExt;
        this.isListType = true;
    }
    
    SwaggerDataTypeMapper(DesignerType dt, String type, String format, String vendorExt) {
        this.designerType = dt;
        this.type = type;
        this.format = format;
        this.vendorExt = vendorExt;
        this.isListType = false;
    }
    
    public static SwaggerDataTypeMapper getSwaggerType(DesignerType dType) {
        for (SwaggerDataTypeMapper dm : SwaggerDataTypeMapper.values()) {
            if (dm.isDesignerType(dType)) {
                return dm;
            }
        }
        
        return null;
    }
    
    public static DesignerType getDesignerType(String type, String format, String vendorExt) {
        return getDesignerType(type, format, vendorExt, false);
    }
    
    /*
     * A list and a non-list DesignerType can share the same swagger type, so the
     * list flag has to match as well as the swagger type.
     */
    public static DesignerType getDesignerType(String type, String format, String vendorExt, boolean isListType) {
        for (SwaggerDataTypeMapper dm : SwaggerDataTypeMapper.values()) {
            // The XOR is false only when both flags agree, so list lookups see only list constants
            // and the others see none of them. Because a null format or vendorExt acts as a
            // wildcard, order decides: ("integer", null, null) skips INTEGER and LONG and matches
            // BIGINTEGER, ("string", "date", null) skips DATEONLY, whose "partial" extension
            // fails, and matches ISODATEONLY, and a list lookup for any "string" triple matches
            // STRINGLIST.
            if (!(isListType ^ dm.isListType()) && dm.isSwaggerType(type,  format,  vendorExt)) { // can't use the list designer type if you're not inside a list
                return dm.getDesignerType();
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
    
    public boolean isDesignerType(DesignerType dType) {
        return designerType.equals(dType);
    }
    
    /*
     * Compare each value (type, format, vendorExt) in enum to those passed in.
     * The format and vendorExt are optional: when null here they are ignored
     * (treated as "*"), otherwise they must match exactly.
     */
    public boolean isSwaggerType(String type, String format, String vendorExt) {
        boolean isFormatMatching = true;
        boolean isVendorExtMatching = true;
                
        if (hasFormat()) {
            // A format set on this constant must equal the argument, so a null argument fails
            // here, as with ("integer", null, null) against INTEGER.
            isFormatMatching = this.format.equals(format);
        }
        
        if (hasVendorExt()) {
            isVendorExtMatching = this.vendorExt.equals(vendorExt);
        }
        
        // type is non-null in every constant, so a null type argument never matches.
        if (this.type.equals(type) && isFormatMatching && isVendorExtMatching) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean hasFormat() {
        if (this.format != null) {
            return true;
        } else {
            return false;
        }
    }
    
    public boolean hasVendorExt() {
        if (this.vendorExt != null) {
            return true;
        } else {
            return false;
        }
    }
}
