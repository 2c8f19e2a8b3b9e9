/*
 * Holds a single stateless escaping method. Each character is copied as it is unless it is one of
 * four markup characters, which become entity references.
 */
package com.ixnodor.transform.util.test.report.volante;

/**
 * The helper that AllTestHTML and TestSuiteHTML hand to the report templates (vm/*.html) under the
 * name "util".
 */
public class ReportUtil {

    /**
     * The text as HTML character data: names and messages may hold '<' or '&'. Null gives "".
     */
    public String escape(Object value) {
        if (value == null) {
            return "";
        }
        // Any object is escaped through its toString; for example, "a < b & c" becomes "a &lt; b
        // &amp; c".
        String text = value.toString();
        StringBuilder toRet = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                toRet.append("&lt;");
                break;
            case '>':
                toRet.append("&gt;");
                break;
            case '&':
                toRet.append("&amp;");
                break;
            case '"':
                toRet.append("&quot;");
                break;
            default:
                // Single quotes pass through unchanged, so the result suits text content and
                // double-quoted attributes.
                toRet.append(c);
            }
        }
        return toRet.toString();
    }
}
