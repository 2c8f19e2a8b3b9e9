package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.util.EscapedStringLiteral;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public abstract class AbstractDesignElementCG implements IDesignElementCG {

    /**
     * This logs and carries on; it never throws. The new Exception is there only to put a stack
     * trace in the log.
     */
    protected static void logassert(boolean condition, String message) {
        if(!condition) {
            log.error("Assertion failed. " + message, new Exception());
        }
    }

    protected abstract String getCGPropertyName();
    protected abstract String getDesignElementCodeGenPropertyName();

    /**
     * @throws CGException If errors occurred while updating properties
     *
     * @see IDesignElementCG#updateProperties(IDesignElement, DesignSpace)
     */
    public void updateProperties(IDesignElement elm, DesignSpace ds) throws CGException {

    }

    /**
     * Returns a Quoted String Literal, or the text <code>null</code>
     * if the given text is null.
     * <BR>Eg: "\"test\""
     */
    public static String getQuotedStringWithNull (String text, boolean useUnicodeEscape) {
        if(text == null) {
            // A null text becomes the bare word null, so generated code gets a null literal rather
            // than the quoted string "null".
            return "null";
        } else {
            return getQuotedString(text, true, useUnicodeEscape);
        }
    }

    /**
     * Returns the given String as a quoted string literal,
     * introducing the escape characters wherever necessary.
     *
     * @param text The Java String representation.
     */
    public static String getQuotedStringLiteral(String text, boolean useUnicodeEscape) {
        // convert the Java string to string literal

        String strValue = EscapedStringLiteral.toStringLiteral(text, useUnicodeEscape) ;
        return new StringBuilder("\"").append(strValue).append("\"").toString();
    }


    /**
     * Given a String generate a Quoted String literal with the
     * escape characters already in place.
     *
     * @param text the Java String
     * @return  the quoted string literal
     */
    public static String getQuotedString(String text, boolean useUnicodeEscape) {
        return getQuotedString(text, true, useUnicodeEscape);
    }

    /**
     * When escape is false the text is only wrapped in quotes, so the caller must pass text that
     * is already escaped.
     */
    public static String getQuotedString(String text, boolean escape, boolean useUnicodeEscape) {
        String strValue = text;
        if(escape)
            strValue = EscapedStringLiteral.javaStringtoStringLiteral(text, useUnicodeEscape);

        return new StringBuilder("\"").append(strValue).append("\"").toString();
    }

    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException {}

    public abstract boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException;

    public void preprocessObjects(IDesignElement elm, DesignSpace ds) throws CGException {
    }

    public StringBuffer generateInitializer(IDesignElement elm, DesignSpace ds) {
        return new StringBuffer();
    }

    /**
     * A property counts as user-modified only when its value is non-null and differs from its
     * description.
     */
    protected static boolean isPropertyModifiedByUser(PropertiesDef props, String name) {
        PropertyDef def = props.getProperty(name);
        if(def == null)
            return false;

        String value = def.getValue();
        String des = def.getDescription();

        if(value == null)
            return false;
        if(value.equals(des))
            return false;

        return true;
    }

    protected static PropertyDef putProperty(PropertiesDef props, String name, String value) {
        // Setting the description equal to the value marks this as a default, so
        // isPropertyModifiedByUser reports false until the value changes.
        PropertyDef def = props.putProperty(name, value);
        def.setDescription(value);
        return def;
    }

    protected static PropertyDef putUserProperty(PropertiesDef props, String name, String value) {
        // The description is left as it was, so the value counts as user-modified unless it
        // happens to equal that description.
        PropertyDef def = props.putProperty(name, value);
        return def;
    }


    public String getPropertyValue(IDesignElement elm, String name) {
        // Get the property value
        PropertiesDef props = (PropertiesDef) elm.getProperty(this.getDesignElementCodeGenPropertyName());
        if(props == null)
            throw new IllegalArgumentException("Not a valid design element - " + elm);

        String value = props.getProperty(name).getValue();
        return value;
    }

    /**
     * @return
     *  Returns a not-null string buffer representing the copyright,
     *  read once from /resources/copyright.txt.
     */
    protected synchronized StringBuffer getCopyrightNotice() {
        // The text is read once and cached in a static field shared by every generator.
        if(copyRight == null) {
            copyRight = new StringBuffer();

            InputStream is =
                AbstractDesignElementCG.class.getResourceAsStream("/resources/copyright.txt");

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Each line is re-terminated with lineSeparator, whatever the resource file
                    // used.
                    copyRight.append(line).append(lineSeparator);
                }
            } catch (IOException e) {
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return copyRight;
    }

    protected void insertCopyright(PrintWriter  writer) {
        writer.print(getCopyrightNotice());
    }

    /**
     * Shared by all instances and filled lazily by getCopyrightNotice.
     */
    static StringBuffer copyRight = null;
}
