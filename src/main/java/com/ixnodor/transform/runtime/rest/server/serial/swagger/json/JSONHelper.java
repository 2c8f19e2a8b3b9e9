/*
 * Builds indented JSON text in a caller's StringBuffer, one member per line. Each field, array or
 * block ends with ",\n", and every closing method first calls fixTrailingCommas so the last member
 * before "]" or "}" loses its comma. The indent counter is the only instance state: startArray and
 * startBlock raise it, and endArray and endBlock lower it, so calls must nest like the brackets
 * they write. Values pass through quote, which escapes them as JSON strings.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger.json;

import com.ixnodor.transform.runtime.DesignerType;

public class JSONHelper {
    private static final String LF = "\n";
    /**
     * Nesting depth, at two spaces per level; decrementIndent lets it drop to -1 at most, and
     * insertIndent writes nothing while it is negative.
     */
    int indent = 0;
    
    public void writeField(String name, boolean bool, StringBuffer sb) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");
        sb.append(bool);
        writeFieldTerminator(sb);
    }
    
    public void writeField(String name, String value, StringBuffer sb) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");
        write(value, sb);
        writeFieldTerminator(sb);
    }
    
    /**
     * With quoted false the value is appended as is, so it must already be valid JSON text such as
     * a number.
     */
    public void writeField(String name, String value, StringBuffer sb, boolean quoted) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");
        
        if (quoted) {
            write(value, sb);
        } else {
            sb.append(value);
        }
        
        writeFieldTerminator(sb);     
    }
    
    /**
     * Writes only the key; the caller appends the value, then endField trims a trailing comma left
     * by that value and writes the terminator.
     */
    public void startField(String name, StringBuffer sb) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");
    }
    
    public void endField(String name, StringBuffer sb) {
        fixTrailingCommas(sb);
        writeFieldTerminator(sb);
    }
    
    /**
     * The comma is removed later only where a closing bracket follows, so even the outermost
     * closing brace ends in ",\n".
     */
    public static void writeFieldTerminator(StringBuffer sb) {
        sb.append(",");
        sb.append(LF);
    }
    
    public void writeField(String name, String[] values, StringBuffer sb) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");

        sb.append("[");
        
        // For {"a", "b"} the loop leaves "\"b\", " at the end, and fixTrailingCommas trims that
        // last ", " to give ["a", "b"].
        for (int i = 0; i < values.length; i++) {
            write(values[i], sb);
            sb.append(", ");
        }
        
        fixTrailingCommas(sb);
        
        sb.append("]");
        
        writeFieldTerminator(sb);
    }
    
    public static void write(String aString, StringBuffer sb) {
        sb.append(quote(aString));
    }
    
    public static String quote(String string) {
        // Null and empty input both give "\"\"".
        if (string == null || string.length() == 0) {
            return "\"\"";
        }

        char b;
        char c = 0;
        int i;
        int len = string.length();
        StringBuffer sb = new StringBuffer(len + 4);
        String t;

        sb.append('"');
        for (i = 0; i < len; i += 1) {
            // b holds the previous character so that "/" is escaped only after "<", turning "</"
            // into "<\/".
            b = c;
            c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\');
                sb.append(c);
                break;
            case '/':
                if (b == '<') {
                    sb.append('\\');
                }
                sb.append(c);
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\t':
                sb.append("\\t");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\r':
                sb.append("\\r");
                break;
            default:
                if (c < ' ' || (c >= '\u0080' && c < '\u00a0')
                        || (c >= '\u2000' && c < '\u2100')) {
                    t = "000" + Integer.toHexString(c);
                    sb.append("\\u" + t.substring(t.length() - 4));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }
    
    public void startArray(String name, StringBuffer sb) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");
        sb.append("[").append(LF);
        incrementIndent();
    }
    
    public void endArray(String name, StringBuffer sb) {
        fixTrailingCommas(sb);
        decrementIndent();
        insertIndent(sb);
        sb.append("]");
        writeFieldTerminator(sb);
    }
    
    public void startBlock(String name, StringBuffer sb) {
        insertIndent(sb);
        write(name, sb);
        sb.append(": ");
        sb.append("{").append(LF);
        incrementIndent();
        
    }
    
    public void startBlock(StringBuffer sb) {
        insertIndent(sb);
        sb.append("{").append(LF);
        incrementIndent();
        
    }
    
    public void incrementIndent() {
        indent++;
    }
    
    public void insertIndent(StringBuffer sb) {
        if (indent < 0) {
            return;
        }
        
        for (int i = 0; i < indent; i++) {
            sb.append("  ");
        }
    }
    
    public void endBlock(StringBuffer sb) {
        fixTrailingCommas(sb);
        decrementIndent();
        insertIndent(sb);
        sb.append("}");
        writeFieldTerminator(sb);
    }    
    
    public void endBlock(String name, StringBuffer sb) {
        fixTrailingCommas(sb);
        decrementIndent();
        insertIndent(sb);
        sb.append("}");
        writeFieldTerminator(sb);
    }  
    
    
    public void decrementIndent() {
        if (indent >= 0) {
            indent--;
        }
    }
    
    /**
     * Walks back from the end over spaces and newlines, deleting each comma it finds, and stops at
     * any other character. end follows the latest newline seen, so delete(i, end) drops the comma
     * and the spaces after it but keeps the line break: "1,\n" becomes "1\n". An opening "[" or
     * "{" stops the scan, so empty arrays and blocks stay intact.
     */
    public static void fixTrailingCommas(StringBuffer sb) {
        int end = sb.length();
        
        for (int i = sb.length() - 1; i >= 0; i--) {
            char ch = sb.charAt(i);

            if (ch == ',') {
                sb.delete(i, end);
            } else if (ch == '\n') {
                end = i;
            } else if (ch == ' ') {
                // spaces are skipped
            } else {
                return;
            }
        }
    }
    
    public static String toJSONTypeName(String scalarTypeName) {
        // Any name not listed here, such as "Long", falls through to "string".
        if (scalarTypeName.equals("Integer")) {
            return "integer";
        } else if (scalarTypeName.equals("Boolean")) {
            return "boolean";
        } else if (scalarTypeName.equals("Double") || scalarTypeName.equals("Float") || scalarTypeName.equals("BigDecimal")) {
            return "number";
        } else {
            return "string";
        }
    }
    
    public static SwaggerDataTypeMapper getSwaggerType(DesignerType dType) {
        return SwaggerDataTypeMapper.getSwaggerType(dType);
    }
    
}
