/*
 * Each method returns a text fragment instead of writing to a stream, and the caller joins the
 * fragments in call order. The fragments share three pieces of state: the depth in indent, the
 * includeXSI switch and the rootWritten flag. Every element opening goes through open, which adds
 * the tabs and, for the root, the xsi declaration. Values are escaped through toValueString, and
 * attribute values through fixAttrib, both of which pass to XMLUtils.
 */
package com.ixnodor.transform.util.xml;

/**
 * Builds XML text as strings, one element per line, indented with tabs by the current nesting
 * depth. startTag and startTagWithAttr raise the depth and endTag lowers it, so these calls must
 * be balanced. The "IgnoreEmpty" forms write nothing for a null or empty value.
 */
public class XMLWriterUtil {

    /**
     * open adds this after the root element's name when includeXSI is set.
     */
    public static final String XSI_NAMESPACE_DECL = "xmlns:xsi=\"" + XMLConstants.XSI_NAMESPACE + "\"";

    /**
     * Every returned line ends with this.
     */
    protected String lineseparator = System.getProperty("line.separator");
    /**
     * indentStr takes a prefix of this, so a negative depth makes substring throw, as does a depth
     * longer than this string; an endTag without its start gives a negative depth.
     */
    protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    /**
     * startTag and startTagWithAttr raise this by one after their own line, and endTag lowers it
     * before its line.
     */
    private int indent = 0;

    /**
     * When set, the first start tag written at depth 0 (the root element) declares the xsi
     * namespace.
     */
    private boolean includeXSI = true;
    /**
     * Set by the first open at depth 0 and cleared by getXMLDecl, so each document begun with
     * getXMLDecl declares xsi on its own root.
     */
    private boolean rootWritten = false;

    /**
     * For example, indentStr(2) gives two tabs.
     */
    public String indentStr(int val) {
        return fullindent.substring(0, val);
    }

    public int getIndent() {
        return indent;
    }

    /**
     * The root check in open applies only while the depth is 0.
     */
    public void setIndent(int newIndent) {
        indent = newIndent;
    }

    public void incrementIndent() {
        indent++;
    }

    public void decrementIndent() {
        indent--;
    }

    public void setLineSeparator(String lineseparator) {
        this.lineseparator = lineseparator;
    }

    public void setIncludeXSI(boolean includeXSI) {
        this.includeXSI = includeXSI;
    }

    public String getXMLDecl() {
        rootWritten = false;
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + lineseparator;
    }

    /**
     * The regex puts a space after each hyphen that another hyphen follows, since "--" may not
     * stand inside an XML comment: "a--b" becomes "a- -b" and "---" becomes "- - -". A null value
     * gives "<!--  -->".
     */
    public String comment(String value) {
        return indentStr(indent) + "<!-- " + (value == null ? "" : value.replaceAll("-(?=-)", "- ")) + " -->" + lineseparator;
    }

    /** The opening tag, with " xmlns:xsi=..." for the root element when includeXSI is set. */
    private String open(String tagName) {
        // Leaves the tag unclosed and the depth unchanged, so callers append attributes and then
        // '>' or "/>".
        String toRet = indentStr(indent) + '<' + tagName;
        // Only the first depth-0 element gets the declaration, so later elements at depth 0 do not
        // repeat it.
        if (indent == 0 && !rootWritten) {
            rootWritten = true;
            if (includeXSI) {
                toRet += ' ' + XSI_NAMESPACE_DECL;
            }
        }
        return toRet;
    }

    public String startTag(String tagName) {
        // Built before the increment, so the tag sits at the outer depth and its children one
        // deeper: at depth 1, startTag("a") gives "\t<a>" and leaves depth 2.
        String toRet = open(tagName) + '>' + lineseparator;
        indent++;
        return toRet;
    }

    /**
     * A start tag left open on its line, so that the value and endTagCont follow on the same line.
     */
    public String startTagCont(String tagName) {
        // Leaves the depth unchanged, so endTagCont must not lower it.
        return open(tagName) + '>';
    }

    public String endTag(String tagName) {
        // Lowered first so that the closing tag lines up with its start tag.
        indent--;
        return indentStr(indent) + "</" + tagName + '>' + lineseparator;
    }

    /**
     * Closes a tag opened by startTagCont.
     */
    public String endTagCont(String tagName) {
        // Adds no tabs, since it continues the line that startTagCont began.
        return "</" + tagName + '>' + lineseparator;
    }

    public String tagValue(String tagName, String value) {
        // A null value writes nothing, but an empty one writes "<tag></tag>".
        if (value != null) {
            return open(tagName) + '>' + toValueString(value) + "</" + tagName + '>' + lineseparator;
        }
        return "";
    }

    public String tagValue(String tagName, boolean value) {
        // String.valueOf never gives null here, so the element is always written.
        return tagValue(tagName, String.valueOf(value));
    }

    public String tagValue(String tagName, int value) {
        return tagValue(tagName, String.valueOf(value));
    }

    public String tagValueIgnoreEmpty(String tagName, String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return tagValue(tagName, value);
    }

    public String tagValueWithAttrib(String tagName, String value, String attrName, String attrVal) {
        return tagValueWithAttrib(tagName, value, new String[] { attrName, attrVal });
    }

    public String tagValueWithAttrib(String tagName, String value, String attrName, String attrVal,
            String attr2Name, String attr2Val) {
        return tagValueWithAttrib(tagName, value, new String[] { attrName, attrVal, attr2Name, attr2Val });
    }

    /**
     * attribs holds name, value, name, value and so on. Unlike tagValue, a null value still writes
     * the element, with empty content.
     */
    public String tagValueWithAttrib(String tagName, String value, String[] attribs) {
        // Attributes are not filtered, so a null attribute value is written as name="".
        return open(tagName) + attributes(attribs, false) + '>' + toValueString(value) + "</" + tagName + '>'
                + lineseparator;
    }

    /**
     * As tagValueWithAttrib, with the value written as a CDATA section.
     */
    public String tagValueWithAttribCData(String tagName, String value, String[] attribs) {
        // CDATA content is not escaped; only "]]>" is split by CDATAValue.
        return open(tagName) + attributes(attribs, false) + '>' + (value == null ? "" : CDATAValue(value))
                + "</" + tagName + '>' + lineseparator;
    }

    public String tagCDATAValue(String tagName, String value) {
        if (value != null) {
            // Null writes nothing, and the null check is needed because CDATAValue would fail on
            // null.
            return open(tagName) + '>' + CDATAValue(value) + "</" + tagName + '>' + lineseparator;
        }
        return "";
    }

    public String tagCDATAValueIgnoreEmpty(String tagName, String value) {
        if (value == null || value.length() == 0) {
            return "";
        }
        return tagCDATAValue(tagName, value);
    }

    public String tagWithAttr(String tagName, String attrName, String attrVal) {
        return tagWithAttr(tagName, new String[] { attrName, attrVal });
    }

    public String tagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name, String attr2Val) {
        return tagWithAttr(tagName, new String[] { attr1Name, attr1Val, attr2Name, attr2Val });
    }

    public String tagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name, String attr2Val,
            String attr3Name, String attr3Val) {
        return tagWithAttr(tagName, new String[] { attr1Name, attr1Val, attr2Name, attr2Val, attr3Name, attr3Val });
    }

    public String tagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name, String attr2Val,
            String attr3Name, String attr3Val, String attr4Name, String attr4Val) {
        return tagWithAttr(tagName, new String[] { attr1Name, attr1Val, attr2Name, attr2Val, attr3Name, attr3Val,
                attr4Name, attr4Val });
    }

    /**
     * An empty element: <tag a="1" b="2"/>.
     */
    public String tagWithAttr(String tagName, String[] attrNameVal) {
        return open(tagName) + attributes(attrNameVal, false) + "/>" + lineseparator;
    }

    public String tagWithAttrIgnoreEmpty(String tagName, String[] attrNameVal) {
        // If every value is null or empty, the element is written as a bare "<tag/>".
        return open(tagName) + attributes(attrNameVal, true) + "/>" + lineseparator;
    }

    public String startTagWithAttr(String tagName, String attrName, String attrVal) {
        return startTagWithAttr(tagName, new String[] { attrName, attrVal });
    }

    public String startTagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name,
            String attr2Val) {
        return startTagWithAttr(tagName, new String[] { attr1Name, attr1Val, attr2Name, attr2Val });
    }

    public String startTagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name,
            boolean attr2Val) {
        return startTagWithAttr(tagName, attr1Name, attr1Val, attr2Name, attr2Val ? "true" : "false");
    }

    public String startTagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name,
            String attr2Val, String attr3Name, String attr3Val) {
        return startTagWithAttr(tagName, new String[] { attr1Name, attr1Val, attr2Name, attr2Val, attr3Name, attr3Val });
    }

    public String startTagWithAttr(String tagName, String attr1Name, String attr1Val, String attr2Name,
            String attr2Val, String attr3Name, String attr3Val, String attr4Name, String attr4Val) {
        return startTagWithAttr(tagName, new String[] { attr1Name, attr1Val, attr2Name, attr2Val, attr3Name,
                attr3Val, attr4Name, attr4Val });
    }

    public String startTagWithAttr(String tagName, String[] attrNameVal) {
        // The tag is built at the current depth before the increment, as in startTag.
        String toRet = open(tagName) + attributes(attrNameVal, false) + '>' + lineseparator;
        indent++;
        return toRet;
    }

    public String startTagWithAttrIgnoreEmpty(String tagName, String[] attrNameVal) {
        // Unlike tagWithAttrIgnoreEmpty this leaves the element open, so it needs a matching
        // endTag.
        String toRet = open(tagName) + attributes(attrNameVal, true) + '>' + lineseparator;
        indent++;
        return toRet;
    }

    /**
     * The pairs of attrNameVal as ' name="value"'; with ignoreEmpty, pairs with a null or empty
     * value are left out.
     */
    private static String attributes(String[] attrNameVal, boolean ignoreEmpty) {
        StringBuilder toRet = new StringBuilder();
        // A null array gives no attributes, and an odd length drops the final name: {"a","1","b"}
        // gives ' a="1"'.
        for (int i = 0; attrNameVal != null && i + 1 < attrNameVal.length; i += 2) {
            String value = attrNameVal[i + 1];
            // With ignoreEmpty off, a null value still reaches fixAttrib, which turns it into "".
            if (ignoreEmpty && (value == null || value.length() == 0)) {
                continue;
            }
            // Only the value is escaped; the name is written as given.
            toRet.append(' ').append(attrNameVal[i]).append("=\"").append(fixAttrib(value)).append('"');
        }
        return toRet.toString();
    }

    public static String toValueString(String value) {
        if (value == null) {
            return "";
        }
        // Escaping is done by XMLUtils.fixXMLCharData.
        return fixXMLCharData(value);
    }

    /**
     * Must not be given null, because replace would throw. For example, "a]]>b" becomes
     * "<![CDATA[a]]]]><![CDATA[>b]]>".
     */
    public static String CDATAValue(String toWrite) {
        // "]]>" cannot stand inside a CDATA section: it is split over two sections.
        return "<![CDATA[" + toWrite.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    public static String fixXMLAttribute(String str) {
        return XMLUtils.fixXMLAttribute(str);
    }

    public static String fixXMLCharData(String str) {
        return XMLUtils.fixXMLCharData(str);
    }

    public static String fixNullValue(String tagValue) {
        return tagValue == null ? "" : tagValue;
    }

    /**
     * A null value becomes "", so the attribute is written as name="".
     */
    public static String fixAttrib(String str) {
        if (str == null) {
            return "";
        }
        return fixXMLAttribute(str);
    }
}
