/*
 * Generates a default conversion formula for mapping one field onto another based on their
 * designer types. getConversionFunctionName chooses a function name from the destination type and
 * then the source type, and may append extra arguments such as a date format to the shared buffer;
 * generateMappingFormula wraps the call in a null check. When no conversion exists for a pair of
 * types, null is returned.
 */
package com.ixnodor.transform.design;

public class MappingHelper {
    /**
     * Example: an integer source whose qualified alias name is In.amount, mapped to a string
     * destination, gives if(IsNotNull(In.amount)) followed by a newline, a tab and
     * Set(ToText(In.amount)); with a date source the call also gets a comma and the quoted
     * canonical format after the field name.
     */
    public static String generateMappingFormula(DataField srcField, DataField destField) {
        // Out parameter: filled by getConversionFunctionName with text placed after the source
        // argument, and empty for most conversions.
        StringBuffer additionalParams = new StringBuffer();
        String name = getConversionFunctionName(srcField, destField, additionalParams);
        if (name != null) {
            String qualifiedAliasName = srcField.getQualifiedAliasName();
            return new StringBuilder()
                .append("if(IsNotNull(").append(qualifiedAliasName).append("))\n")
                .append("\t").append("Set(").append(name).append("(").append(qualifiedAliasName).append(additionalParams.toString()).append(")")
                .append(");").toString();
        }
        return null;
    }
    /**
     * Types are compared by reference against the shared DataTypeConstants instances. A string
     * destination accepts any source, falling back to ToText; numeric destinations accept string
     * or numeric sources, so int to int still yields ToInt; char and boolean destinations accept
     * only strings.
     */
    private static String getConversionFunctionName(DataField srcField, DataField destField, StringBuffer additionalParams) {
        DesignerType destType = destField.getType();
        DesignerType srcType = srcField.getType();
        if (destType == DataTypeConstants.DESIGNER_STRING_TYPE) {
            if (DataTypeConstants.isDateOrTimeType(srcType)) {
                // The format comes from the source type here, whereas parsing into a date uses the
                // destination type's own canonical format.
                String defaultFormat = DataTypeConstants.getCanonicalDateFormat(srcType);
                additionalParams.append(", ").append("\"").append(defaultFormat).append("\"");
                if (DataTypeConstants.isISODateOrTimeType(srcType)) {
                    return "FormatISODate";
                }
                return "FormatDate";
            }
            else if (srcType == DataTypeConstants.DESIGNER_BINARY_TYPE) {
                return "BinaryToString";
            }
            // Fallback for every other source type, including string to string.
            return  "ToText";
        }
        else if (destType == DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE) {
            if (isStringOrNumeric(srcType)) {
                return "ToBigDecimal";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_BIG_INT_TYPE) {
            if (isStringOrNumeric(srcType)) {
                return "ToBigInteger";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_INT_TYPE) {
            if (isStringOrNumeric(srcType)) {
                return "ToInt";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_LONG_TYPE) {
            if (isStringOrNumeric(srcType)) {
                return "ToLong";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_DOUBLE_TYPE) {
            if (isStringOrNumeric(srcType)) {
                return "ToDouble";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_FLOAT_TYPE) {
            if (isStringOrNumeric(srcType)) {
                return "ToFloat";
            }
        }
        else if(destType == DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE){
            if (isStringOrNumeric(srcType)) {
                return "ToScaledDecimal";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_CHAR_TYPE) {
            if (srcType == DataTypeConstants.DESIGNER_STRING_TYPE) {
                return "ToChar";
            }
        }
        else if (destType == DataTypeConstants.DESIGNER_BOOLEAN_TYPE) {
            if (srcType == DataTypeConstants.DESIGNER_STRING_TYPE) {
                return "ToBoolean";
            }
        }
        else if(DataTypeConstants.isDateOrTimeType(destType)){
            if (srcType == DataTypeConstants.DESIGNER_STRING_TYPE) {
                String defaultFormat = destType.getCanonicalFormat();
                additionalParams.append(", ").append("\"").append(defaultFormat).append("\"");
                if (DataTypeConstants.isISODateOrTimeType(destType)) {
                    return "ParseISODate";
                }
                return "ParseDate";
            }
        }
        else if(destType == DataTypeConstants.DESIGNER_BINARY_TYPE){
            if(srcType == DataTypeConstants.DESIGNER_STRING_TYPE){
                return "StringToBinary";
            }
            else if(srcType == DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE){
                return "ToBinary";
            }
        }
        else if(destType == DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE){
            if(srcType == DataTypeConstants.DESIGNER_STRING_TYPE){
                return "ToRawMessage";
            }
            else if(srcType == DataTypeConstants.DESIGNER_BINARY_TYPE){
                return "ToRawMessage";
            }
        }
        
        return null;
    }

    /**
     * True for the string type or any type reporting itself numeric.
     */
    private static boolean isStringOrNumeric(DesignerType srcType) {
        if (srcType != DataTypeConstants.DESIGNER_STRING_TYPE && !srcType.isNumeric()) {
            return false;
        }
        return true;
    }

}
