/*
 * Builds indented XML text one tag or element at a time, returning each piece as a string that
 * ends with the platform line separator, which the caller joins itself. All methods share one
 * mutable indent counter. startTag and every startTagWithAttr write at the current depth and then
 * raise it by one; endTag lowers it first and then writes, so each opening call needs exactly one
 * endTag to return to the starting depth. Element text is escaped through toValueString and
 * attribute values through fixAttrib, both of which delegate to XMLUtils. CDATA content is written
 * without escaping.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.util.xml.XMLUtils;

public class XMLWriterUtil {
    protected String lineseparator =  System.getProperty("line.separator");  // NOI18N
    /**
     * indentStr takes a prefix of this run of tabs, so indent must stay between zero and this
     * string's length; outside that range substring throws StringIndexOutOfBoundsException.
     */
    protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    private int indent = 0;

    /**
     * Returns val tab characters; a negative val or one longer than fullindent throws rather than
     * clamping.
     */
    public String indentStr(int val){
        return fullindent.substring(0, val);
    }

    public int getIndent(){
        return indent;
    }

    /**
     * There is no range check here, so a bad value only fails at the next indentStr call.
     */
    public void setIndent(int newIndent){
        indent = newIndent;
    }

    /**
     * Example: at indent 1, startTag("a") returns a tab, "<a>" and the separator, and leaves
     * indent at 2 for the children.
     */
    public String startTag(String tagName) {
        String toRet = indentStr(indent) + '<' + tagName + '>'+lineseparator;
        indent++;
        return toRet;
    }

    /**
     * The decrement comes before the write so the closing tag lines up with its opening tag; after
     * startTag("a") moved 1 to 2, endTag("a") goes back to 1 and emits one tab before "</a>".
     */
    public String endTag(String tagName) {
        indent--;
        return indentStr(indent) + "</" + tagName + '>'+lineseparator;
    }

    public String tagValue(String tagName, String value) {
        // A null value drops the element entirely and returns the empty string, so optional fields
        // produce no output; indent is not changed.
        if (value != null) {
            return indentStr(indent) + '<' + tagName + '>' +
                    toValueString(value)  + "</" + tagName + '>'+lineseparator;
        }
        return "";
    }

    public String tagValue(String tagName, boolean value){
        // The boolean is turned into "true" or "false" and then goes through the String overload,
        // so it gets the same escaping.
        return tagValue(tagName, Boolean.valueOf(value).toString()); 
    }

    public String tagValue(String tagName, int value){
        // Formats through Parsing.toString and then reuses the String overload's null check and
        // escaping.
        return tagValue(tagName, Parsing.toString(value)); 
    }

    public String tagValueWithAttrib(String tagName, String value, String attrName, String attrVal){
        // Unlike tagValue, a null value still writes the element, with empty content, and a null
        // attribute value becomes attr="".
        return indentStr(indent) + '<' + tagName + ' ' + attrName + "=\"" + fixAttrib(attrVal) +
                    "\">" +
                    toValueString(value)  + "</" + tagName + '>'+lineseparator;
    }

    String toValueString(String value) {
        // Null maps to the empty string so concatenation never prints "null"; anything else is
        // escaped as character data.
        if (value == null) {
            return "";
        }
        return fixXMLCharData(value);
    }


     public String tagCDATAValue(String tagName, String value) {
        // Follows the same null rule as tagValue, but the content goes into a CDATA section
        // instead of being escaped.
        if (value != null) {
            return indentStr(indent) + '<' + tagName + '>' +
                    CDATAValue(value)  + "</" + tagName + '>'+lineseparator;
        }
        return "";
    }

    public String CDATAValue(String toWrite) {
        // toWrite is inserted verbatim, with no escaping or splitting.
        return "<![CDATA[" + toWrite + "]]>";
    }

    public static final String fixXMLAttribute(String str)
    {
        // Static entry points that hand escaping to XMLUtils, so every writer method here shares
        // one set of escaping rules.
        return XMLUtils.fixXMLAttribute(str);
    }
    
    public static final String fixXMLCharData(String str)
    {
        return XMLUtils.fixXMLCharData(str);
    }

    /**
     *   <tag/>
     */
    public String tagWithAttr(String tagName, String attrName, String attrVal) {
        // Writes a self-closing element and leaves indent unchanged, so no endTag is needed.
        return indentStr(indent) + '<' + tagName + ' ' + attrName + "=\"" +
                    fixAttrib(attrVal) + "\"/>"+lineseparator;
    }

    public String tagWithAttr(String tagName,
            String attr1Name, String attr1Val,
            String attr2Name, String attr2Val)
    {
        return indentStr(indent) + '<' + tagName + ' ' + attr1Name + "=\"" +
                fixAttrib(attr1Val) + "\" " + attr2Name + "=\"" + fixAttrib(attr2Val) +
                    "\"/>"+lineseparator;
    }

    public String tagWithAttr(String tagName,
            String attr1Name, String attr1Val,
            String attr2Name, String attr2Val,
            String attr3Name, String attr3Val)
    {
        return indentStr(indent) + '<' + tagName + ' '
                + attr1Name + "=\"" +  fixAttrib(attr1Val) + "\" "
                + attr2Name + "=\"" + fixAttrib(attr2Val) + "\" "
                + attr3Name + "=\"" + fixAttrib(attr3Val) +
                    "\"/>"+lineseparator;
    }

   public String tagWithAttr(String tagName,
            String attr1Name, String attr1Val,
            String attr2Name, String attr2Val,
            String attr3Name, String attr3Val,
            String attr4Name, String attr4Val)
    {
        return indentStr(indent)
                + '<' + tagName + ' '
                + attr1Name + "=\"" +  fixAttrib(attr1Val) + "\" "
                + attr2Name + "=\"" + fixAttrib(attr2Val) + "\" "
                + attr3Name + "=\"" + fixAttrib(attr3Val) + "\" "
                + attr4Name + "=\"" + fixAttrib(attr4Val) +
                    "\"/>"+lineseparator;
    }

    public String tagWithAttr(String tagName, String[] attrNameVal) {
        // attrNameVal alternates names and values; for example {"a","1","b","2"} yields <t a="1"
        // b="2" /> with a space before "/>". An empty array gives <t />, and an odd length makes
        // attrNameVal[i+1] throw ArrayIndexOutOfBoundsException.
        StringBuilder toRet = new StringBuilder(indentStr(indent) + '<' + tagName + ' ');
        for (int i = 0; i < attrNameVal.length; i = i + 2) {
            toRet.append(attrNameVal[i]).append("=\"")
               .append(fixAttrib(attrNameVal[i+1])).append("\" ");
        }
        toRet.append("/>").append(lineseparator);
        return toRet.toString();
    }

    /**
     *   <tagName attrName1="attrVal1" ... attrNameN="attrValN">
     */
    public String startTagWithAttr(String tagName, String attrName, String attrVal) {
        // Opens an element with one attribute and raises indent, so a matching endTag must follow.
        String toRet= indentStr(indent) + '<' + tagName + ' '
                + attrName+ "=\"" +  fixAttrib(attrVal) + "\">"+lineseparator;
        indent++;
        return toRet;
    }

    /**
     * Maps null to the empty string and returns other values unchanged, with no escaping.
     */
    public static String fixNullValue(String tagValue) {
        if (tagValue == null) {
            return "";
        }

        return tagValue;
    }

    static String fixAttrib(String str) {
        // Every attribute writer here goes through this method, so a null value always becomes an
        // empty attribute rather than the text "null".
        if (str == null) {
            return "";
        }

        return fixXMLAttribute(str);
    }

   /**
     *   <tagName attr1="value1" attr2="val2">
     */
    public String startTagWithAttr(String tagName,
            String attr1Name, String attr1Val,
            String attr2Name, String attr2Val)
    {
        String toRet= indentStr(indent) + '<' + tagName + ' '
                + attr1Name+ "=\"" +  fixAttrib(attr1Val) + "\" "
                + attr2Name+ "=\"" +  fixAttrib(attr2Val) + "\">"+lineseparator;
        indent++;
        return toRet;
    }

    /**
     *   <tagName attr1="value1" attr2="val2">
     */
    public String startTagWithAttr(String tagName,
            String attr1Name, String attr1Val,
            String attr2Name, String attr2Val,
            String attr3Name, String attr3Val)
    {
        String toRet= indentStr(indent) + '<' + tagName + ' '
                + attr1Name+ "=\"" +  fixAttrib(attr1Val) + "\" "
                + attr2Name + "=\"" + fixAttrib(attr2Val) + "\" "
                + attr3Name + "=\"" + fixAttrib(attr3Val) + "\">"+lineseparator;
        indent++;
        return toRet;
    }

    /**
     *   <tagName attr1="value1" attr2="val2">
     */
    public String startTagWithAttr(String tagName,
            String attr1Name, String attr1Val,
            String attr2Name, String attr2Val,
            String attr3Name, String attr3Val,
            String attr4Name, String attr4Val)
    {
        String toRet= indentStr(indent) + '<' + tagName + ' '
                + attr1Name+ "=\"" +  fixAttrib(attr1Val) + "\" "
                + attr2Name + "=\"" + fixAttrib(attr2Val) + "\" "
                + attr3Name + "=\"" + fixAttrib(attr3Val) + "\" "
                + attr4Name + "=\"" + fixAttrib(attr4Val) + "\">"+lineseparator;
        indent++;
        return toRet;
    }
    public String startTagWithAttr(String tagName, String[] attrNameVal) {
        // Uses the same alternating name/value layout as the array form of tagWithAttr but leaves
        // the element open, for example <t a="1" > followed by a line break, and raises indent.
        StringBuilder toRet = new StringBuilder(indentStr(indent) + '<' + tagName + ' ');
        for (int i = 0; i < attrNameVal.length; i = i + 2) {
            toRet.append(attrNameVal[i]).append("=\"")
               .append(fixAttrib(attrNameVal[i + 1])).append("\" ");
        }
        toRet.append(">").append(lineseparator);
        indent++;
        return toRet.toString();
    }
    public String startTagWithAttr(String tagName, String attr1Name, String attr1Val,String attr2Name,boolean attr2Val) {
        // Turns the boolean into "true" or "false" and delegates to the two-attribute overload,
        // which also raises indent.
        return startTagWithAttr(tagName, attr1Name, attr1Val, attr2Name, attr2Val?"true":"false");
    }
}
