/*
 * Parse error for SWIFT input that stores a line, a column and the line that failed. Its message
 * starts with the line and column, followed by any sequence, field and subfield already set.
 * setLine and setFieldLine also record their values as context properties.
 */
package com.ixnodor.transform.runtime.swift;

public class SwiftParseException extends SwiftException {
        
    int line;
    int offset;    
    String fieldLine;
    
    public SwiftParseException(String message) {
        super(message);
        setErrorType("Parsing");
    }
    
    public SwiftParseException(String message, String errorCode) {
        super(message, errorCode);
        setErrorType("Parsing");
    }
    
    public SwiftParseException(String message, String errorCode, Exception ex) {
        super(message, errorCode, ex);
        setErrorType("Parsing");
    }
        
    public String getMessage() {
        String message = super.getMessage();
        String toAdd = (sequenceName != null ? "sequence = " + sequenceName : "");
        if (fieldTag != null) {
            if (toAdd.length() > 0)
                toAdd += ", ";
            toAdd += "field = " + fieldTag;
            if (formatOption != null)
                toAdd += formatOption;
        }
        if ( getSubfieldName() != null ) {
            if ( toAdd.length() > 0 )
                toAdd += ",";
            toAdd += "subfield=" + getSubfieldName();
        }
        if ( toAdd.length() > 0 )
            toAdd = "," + toAdd;
        message = "[line=" + line + ",column=" + offset + toAdd + "]:" + message;
        return message;
    }    
    
    /**
     * The values are always stored, but context properties are set only when line is above 0, and
     * the column property only when offset is not -1.
     */
    public void setLine(int line, int offset) {
        this.line = line;
        this.offset = offset;
        if (line > 0) {
            setContextProperty("line", line + "");
            if (offset != -1) {
                setContextProperty("column", offset + "");
            }
        }
    }
    
    public int getLine() {
        return line;
    }
    
    public int getColumn() {
        return offset;
    }
    
    /**
     * Returns the line which is erroneous in the parsing process. 
     *
     * @return String
     */
    public String getFieldLine() {
        return fieldLine;
    }
    
    /**
     * Sets the erroneous line.
     *
     * @param fieldLine
     */
    public void setFieldLine(String fieldLine) {
        this.fieldLine = fieldLine;
        setContextProperty("Error-Line", fieldLine);
    }    
}
