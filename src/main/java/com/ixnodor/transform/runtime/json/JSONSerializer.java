/*
 * Builds JSON text in one StringBuilder by recursion. serialize starts writeObject or writeArray
 * at level 0, and these call each other for nested sections and data objects. member and newLine
 * place the commas, line breaks and indentation. The flag first, threaded through each object,
 * decides whether a comma precedes the next member. A RuntimeException while writing one field or
 * array element goes to the exception handler; if the handler returns, that item is dropped and
 * writing goes on.
 */
package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.BatchInfo;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedField;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes data objects as JSON: an object per data object, with a member per field that has a
 * value, an object or array per section (an array when it may repeat), and numbers and booleans
 * unquoted. With a line separator set, members go on their own lines, indented by two spaces a
 * level; without one the text is written on one line. When a discriminator field name is set, the
 * object's message name is written under it, so a reader can tell derived messages apart.
 */
public class JSONSerializer {
    private String lineSeparator;
    /**
     * Used until a non-null handler is set; setExceptionHandler ignores null, so this field is
     * never null.
     */
    private ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
    /**
     * OVERRIDE makes the root object's message name replace any data field that has the
     * discriminator's name.
     */
    private DiscriminatorFieldOption discriminatorOption = DiscriminatorFieldOption.OVERRIDE;
    private String discriminatorFieldName;
    private UnrecognizedFieldOption unrecognizedFieldOption;

    public void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        if (exceptionHandler != null) {
            this.exceptionHandler = exceptionHandler;
        }
    }

    void setDiscriminatorOption(DiscriminatorFieldOption discriminatorOption) {
        this.discriminatorOption = discriminatorOption;
    }

    public void setDiscriminatorFieldName(String discriminatorFieldName) {
        this.discriminatorFieldName = discriminatorFieldName;
    }

    public void setUnrecognizedFieldOption(UnrecognizedFieldOption unrecognizedFieldOption) {
        this.unrecognizedFieldOption = unrecognizedFieldOption;
    }

    public String serialize(DataObject obj, DataObjectMetaInfo metaInfo) throws JSONWriterException {
        StringBuilder sb = new StringBuilder();
        writeObject(obj, metaInfo, sb, 0, true);
        return sb.toString();
    }

    /**
     * The section as an array of its elements.
     */
    public String serialize(DataObjectSection section) throws JSONWriterException {
        StringBuilder sb = new StringBuilder();
        // Elements are written as roots, so each gets its own discriminator member when a name is
        // set.
        writeArray(section, sb, 0, true);
        return sb.toString();
    }

    /**
     * A batch is written whole in its first phase; later phases of the same batch add nothing.
     */
    public RawMessage phasedSerialize(DataObject obj, SectionWatcher sectionWatcher, BatchInfo batchInfo,
            ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        // A null handler leaves the current one in place; a non-null one stays set for later calls
        // too.
        setExceptionHandler(exceptionHandler);
        String text = "";
        if (!batchInfo.isBatchStarted()) {
            batchInfo.setBatchStarted(true);
            batchInfo.clear();
            text = serialize(obj, obj.getMetaInfo());
            // Finished is set only when serialize returns; if it throws, the batch is left started
            // but not finished.
            batchInfo.setBatchFinished(true);
        }
        return new StringInputSource(text);
    }

    private void writeObject(DataObject obj, DataObjectMetaInfo metaInfo, StringBuilder sb, int level, boolean root)
            throws JSONWriterException {
        sb.append('{');
        boolean first = true;
        // Looked up by name in this object's metadata; null when the type has no such field.
        FieldMetaInfo discriminator = discriminatorFieldName == null ? null
                : metaInfo.getFieldMetaInfoOrNull(discriminatorFieldName);
        // The discriminator member is written first and only on root objects: always when the type
        // has no field of that name, and with OVERRIDE also when it has one. With another option
        // and a matching field, the loop below writes the field's own value instead.
        if (root && discriminatorFieldName != null && (discriminator == null
                || discriminatorOption == DiscriminatorFieldOption.OVERRIDE)) {
            first = member(sb, discriminatorFieldName, level + 1, first);
            sb.append(quote(obj.getMessageName()));
        }
        int count = metaInfo.getFieldCount();
        for (int i = 0; i < count; i++) {
            // mark and wasFirst record the output length and comma state before this field, so a
            // failure can cut off a half-written member and leave the JSON well formed.
            int mark = sb.length();
            boolean wasFirst = first;
            try {
                FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
                // Skips the data field that the discriminator member already replaced, so the name
                // does not appear twice.
                if (root && fieldMetaInfo == discriminator && discriminatorOption == DiscriminatorFieldOption.OVERRIDE) {
                    continue;
                }
                Object value = obj.getField(i);
                String name = fieldMetaInfo.getName();
                if (value instanceof DataObjectSection) {
                    DataObjectSection section = (DataObjectSection) value;
                    // A section that holds at most one element and is not a repeating field is
                    // written as a plain object from its first element; any other section becomes
                    // an array. Empty sections are left out either way, never written as null or
                    // [].
                    if (section.getMaxOccurs() == 1 && !fieldMetaInfo.isRepeating()) {
                        if (section.getElementCount() > 0) {
                            first = member(sb, name, level + 1, first);
                            DataObject element = section.getElement(0);
                            writeObject(element, element.getMetaInfo(), sb, level + 1, false);
                        }
                    } else if (section.getElementCount() > 0) {
                        first = member(sb, name, level + 1, first);
                        writeArray(section, sb, level + 1, false);
                    }
                } else if (value instanceof DataObject) {
                    first = member(sb, name, level + 1, first);
                    DataObject element = (DataObject) value;
                    writeObject(element, element.getMetaInfo(), sb, level + 1, false);
                } else if (value instanceof List) {
                    first = member(sb, name, level + 1, first);
                    writeList((List) value, sb);
                } else if (value != null) {
                    first = member(sb, name, level + 1, first);
                    writeValue(value, fieldMetaInfo.getDesignerType(), sb);
                }
            } catch (RuntimeException e) {
                sb.setLength(mark);
                first = wasFirst;
                // If the handler returns instead of throwing, the field is dropped and the loop
                // moves on to the next one.
                onError(new JSONWriterException(e.getMessage(), e));
            }
        }
        // Unrecognized fields come after all known fields, and each value is quoted as a string
        // whatever its type.
        if (includeUnrecognizedFields(obj)) {
            Map unrecognized = obj.getUnrecognizedFields();
            if (unrecognized != null) {
                for (Iterator it = unrecognized.values().iterator(); it.hasNext();) {
                    UnrecognizedField field = (UnrecognizedField) it.next();
                    first = member(sb, field.getName(), level + 1, first);
                    Object value = field.getValue();
                    sb.append(value == null ? "null" : quote(String.valueOf(value)));
                }
            }
        }
        // An object with no members closes at once as {}; otherwise the brace goes on its own line
        // at the object's level. With separator \n and one field a=1 at level 0, the text is {\n
        // "a": 1\n}.
        if (!first) {
            newLine(sb, level);
        }
        sb.append('}');
    }

    private void writeArray(DataObjectSection section, StringBuilder sb, int level, boolean root)
            throws JSONWriterException {
        sb.append('[');
        int count = section.getElementCount();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Each element starts on a new line one level deeper than the bracket, and its members
            // go one level deeper still.
            newLine(sb, level + 1);
            try {
                DataObject element = section.getElement(i);
                writeObject(element, element.getMetaInfo(), sb, level + 1, root);
            } catch (RuntimeException e) {
                onError(new JSONWriterException(e.getMessage(), e));
            }
        }
        if (count > 0) {
            newLine(sb, level);
        }
        sb.append(']');
    }

    /**
     * List entries skip the designer type: numbers and booleans go through String.valueOf and the
     * literal check, null entries become null, and everything else is quoted.
     */
    private void writeList(List list, StringBuilder sb) {
        sb.append('[');
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object value = list.get(i);
            if (value == null) {
                sb.append("null");
            } else if (value instanceof Number || value instanceof Boolean) {
                appendLiteral(String.valueOf(value), sb);
            } else {
                sb.append(quote(String.valueOf(value)));
            }
        }
        sb.append(']');
    }

    /**
     * Numbers and booleans are written as JSON literals when their text is one, any other value as
     * a string in the field type's format.
     */
    private void writeValue(Object value, DesignerType type, StringBuilder sb) {
        String text = type != null ? type.format(value) : String.valueOf(value);
        if (value instanceof Number || value instanceof Boolean) {
            // The literal check runs on the formatted text, so a number formatted as 1,234.5 is
            // written quoted, while 1234.5 stays bare.
            appendLiteral(text, sb);
        } else {
            sb.append(quote(text));
        }
    }

    private static void appendLiteral(String text, StringBuilder sb) {
        // Only the exact words true and false count as booleans, so a Boolean formatted as Yes is
        // quoted.
        if (text.equals("true") || text.equals("false") || isNumber(text)) {
            sb.append(text);
        } else {
            sb.append(quote(text));
        }
    }

    private static boolean isNumber(String text) {
        // JSON number grammar: -0.5e3 and 12 match, while 007, .5, +1 and NaN do not and end up
        // quoted.
        return text.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");
    }

    private boolean includeUnrecognizedFields(DataObject obj) {
        // INCLUDE writes unrecognized fields for every object; null or DEFAULT leaves it to each
        // object's canAllowUnhandledFields; any other option leaves them out.
        if (unrecognizedFieldOption == UnrecognizedFieldOption.INCLUDE) {
            return true;
        }
        if (unrecognizedFieldOption == null || unrecognizedFieldOption == UnrecognizedFieldOption.DEFAULT) {
            return obj.canAllowUnhandledFields();
        }
        return false;
    }

    /**
     * Starts a member: the comma before it, its line and its quoted name. Returns false, the new
     * value of "first".
     */
    private boolean member(StringBuilder sb, String name, int level, boolean first) {
        if (!first) {
            sb.append(',');
        }
        newLine(sb, level);
        sb.append(quote(name)).append(':');
        // Pretty output gets a space after the colon ("a": 1), compact output none ("a":1).
        if (lineSeparator != null && lineSeparator.length() > 0) {
            sb.append(' ');
        }
        return false;
    }

    private void newLine(StringBuilder sb, int level) {
        if (lineSeparator != null && lineSeparator.length() > 0) {
            // An empty separator counts as none, so indentation is only ever written together with
            // a line break.
            sb.append(lineSeparator);
            for (int i = 0; i < level; i++) {
                sb.append("  ");
            }
        }
    }

    private void onError(TransformException e) throws JSONWriterException {
        JSONWriterException writerException = e instanceof JSONWriterException ? (JSONWriterException) e
                : new JSONWriterException(e.getMessage(), e);
        try {
            // Returning lets the caller carry on past the failed item; throwing aborts the whole
            // serialization.
            exceptionHandler.onException(writerException);
        } catch (JSONWriterException jwe) {
            // A JSONWriterException from the handler is rethrown as is; any other
            // TransformException is wrapped, so callers see only JSONWriterException.
            throw jwe;
        } catch (TransformException te) {
            throw new JSONWriterException(te.getMessage(), te);
        }
    }

    /**
     * The text as a JSON string literal, with quotes, backslashes and control characters escaped,
     * e.g. a"b becomes "a\"b". Null gives null.
     */
    public static String quote(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                if (c < ' ') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
        }
        return sb.append('"').toString();
    }
}
