/*
 * Implements the AbstractWriter callbacks for JSON, appending to whatever StringBuilder the caller
 * passes in. The only state is the inherited indent depth. Every open call indents its line and
 * then raises the depth, and every close call lowers it before indenting its bracket. Starts and
 * ends must therefore pair up in order, or later lines shift. Names and string values all go
 * through toJSONString.
 */
package com.ixnodor.transform.util.writer.json;

import com.ixnodor.transform.util.writer.AbstractWriter;

/**
 * Writes indented JSON text into a caller's StringBuilder. Every entry ends with ",\n"; each
 * closing call first removes the comma that the last entry left, and fixTrailingEnd removes the
 * one after the outermost block, so the text is valid JSON once every block and array is closed.
 */
public class JSONWriter extends AbstractWriter {

    /**
     * The string in double quotes, with quotes, backslashes and control characters escaped; "</"
     * becomes "<\/". Null gives "".
     */
    public static String toJSONString(String string) {
        if (string == null) {
            return "\"\"";
        }
        int len = string.length();
        StringBuilder sb = new StringBuilder(len + 4);
        sb.append('"');
        // c carries the previous character into the next iteration as b, which the '/' case needs.
        // It starts at 0, so a leading '/' is never escaped.
        char c = 0;
        for (int i = 0; i < len; i++) {
            char b = c;
            c = string.charAt(i);
            switch (c) {
            case '\\':
            case '"':
                sb.append('\\').append(c);
                break;
            case '/':
                // For example, "</script>" is written as "<\/script>", which reads back as the
                // same text.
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
                if (c < ' ' || (c >= '\u0080' && c < '\u00a0') || (c >= '\u2000' && c < '\u2100')) {
                    String t = "000" + Integer.toHexString(c);
                    sb.append("\\u").append(t.substring(t.length() - 4));
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
        return sb.toString();
    }

    @Override
    public void write(String name, StringBuilder toRet) {
        toRet.append(toJSONString(name));
    }

    @Override
    public void writeFieldTerminator(StringBuilder toRet) {
        toRet.append(',').append(LF);
    }

    private void startEntry(String name, StringBuilder toRet) {
        insertIndent(toRet);
        write(name, toRet);
        toRet.append(": ");
    }

    @Override
    public void writeField(String name, boolean value, StringBuilder toRet) {
        startEntry(name, toRet);
        toRet.append(value);
        writeFieldTerminator(toRet);
    }

    @Override
    public void writeField(String name, int value, StringBuilder toRet) {
        startEntry(name, toRet);
        toRet.append(value);
        writeFieldTerminator(toRet);
    }

    @Override
    public void writeField(String name, String value, StringBuilder toRet) {
        startEntry(name, toRet);
        write(value, toRet);
        writeFieldTerminator(toRet);
    }

    /**
     * JSON has one kind of string, so the value is quoted either way.
     */
    @Override
    public void writeField(String name, String value, StringBuilder toRet, boolean toQuote) {
        writeField(name, value, toRet);
    }

    /**
     * Null and empty both give [].
     */
    @Override
    public void writeField(String name, String[] values, StringBuilder toRet) {
        startEntry(name, toRet);
        toRet.append('[');
        // Elements stay on one line, separated by ", ". Each element goes through toJSONString, so
        // a null element is written as an empty string.
        for (int i = 0; values != null && i < values.length; i++) {
            if (i > 0) {
                toRet.append(", ");
            }
            write(values[i], toRet);
        }
        toRet.append(']');
        writeFieldTerminator(toRet);
    }

    @Override
    public void startField(String name, StringBuilder toRet) {
        startEntry(name, toRet);
    }

    @Override
    public void endField(String name, StringBuilder toRet) {
        // Pairs with startField: whatever the caller wrote after the name loses its trailing comma
        // and whitespace, and then one terminator is added.
        fixTrailingEnd(toRet);
        writeFieldTerminator(toRet);
    }

    @Override
    public void insertIndent(StringBuilder toRet) {
        for (int i = 0; i < indent; i++) {
            toRet.append(INDENT_SPACE);
        }
    }

    @Override
    public void incrementIndent() {
        indent++;
    }

    @Override
    public void decrementIndent() {
        // The depth never drops below zero, so an extra close call still writes its bracket at the
        // left margin.
        if (indent > 0) {
            indent--;
        }
    }

    /**
     * With a name, this writes "name": followed by the bracket. Without a name it writes only the
     * indent and the bracket, as for an array element or the outermost object.
     */
    private void open(String name, char bracket, StringBuilder toRet) {
        if (name == null) {
            insertIndent(toRet);
        } else {
            startEntry(name, toRet);
        }
        toRet.append(bracket).append(LF);
        incrementIndent();
    }

    private void close(char bracket, StringBuilder toRet) {
        // Trimming first removes the last child's ",\n". On an empty block it removes only the
        // line feed that open wrote, so an empty block comes out as '{', a line feed and the
        // indented '}'.
        fixTrailingEnd(toRet);
        toRet.append(LF);
        decrementIndent();
        insertIndent(toRet);
        toRet.append(bracket);
        // The closing bracket gets its own terminator. An enclosing close, or fixTrailingEnd,
        // later removes it if this was the last entry.
        writeFieldTerminator(toRet);
    }

    @Override
    public void startBlock(StringBuilder toRet) {
        open(null, '{', toRet);
    }

    @Override
    public void endBlock(StringBuilder toRet) {
        close('}', toRet);
    }

    @Override
    public void startBlock(String name, StringBuilder toRet) {
        open(name, '{', toRet);
    }

    @Override
    public void endBlock(String name, StringBuilder toRet) {
        close('}', toRet);
    }

    @Override
    public void startArray(StringBuilder toRet) {
        open(null, '[', toRet);
    }

    @Override
    public void endArray(StringBuilder toRet) {
        close(']', toRet);
    }

    @Override
    public void startArray(String name, StringBuilder toRet) {
        open(name, '[', toRet);
    }

    @Override
    public void endArray(String name, StringBuilder toRet) {
        close(']', toRet);
    }

    /**
     * Opens an object as an element of an array, with its first field.
     */
    @Override
    public void startBlockInArray(String name, String value, StringBuilder toRet) {
        open(null, '{', toRet);
        // The first field is written one level deeper than the brace, because open has already
        // raised the indent.
        writeField(name, value, toRet);
    }

    @Override
    public void endBlockInArray(StringBuilder toRet) {
        close('}', toRet);
    }

    /**
     * Removes the white space and the one comma at the end of the text.
     */
    @Override
    public void fixTrailingEnd(StringBuilder toRet) {
        int end = toRet.length();
        // Whitespace is removed first so that the comma before a terminator's line feed can be
        // found: "a,\n  " trims to "a". Only one comma is removed, and the text never shrinks past
        // its start.
        while (end > 0 && Character.isWhitespace(toRet.charAt(end - 1))) {
            end--;
        }
        if (end > 0 && toRet.charAt(end - 1) == ',') {
            end--;
        }
        toRet.setLength(end);
    }
}
