/*
 * Turns an XML Schema or XPath regular expression into java.util.regex syntax by handing it to
 * Saxon's translator. Every way that translation can fail comes out as the one checked
 * RegexSyntaxException declared here.
 */
package com.ixnodor.transform.util.regex;

import net.sf.saxon.java.JDK15RegexTranslator;

/**
 * Translates a regular expression of XML Schema (or, with xpath set, of XPath 2.0, which adds
 * anchors, reluctant quantifiers and back-references) into an expression for java.util.regex.
 */
public class RegexTranslator {

    /**
     * The regular expressions of XML 1.0 names.
     */
    private static final int XML_VERSION = 10;

    /**
     * Thrown for an expression that is not valid in the XML Schema syntax.
     */
    public static class RegexSyntaxException extends Exception {

        private static final long serialVersionUID = 1L;

        public RegexSyntaxException(String message) {
            super(message);
        }
    }

    /**
     * Both kinds of failure leave as this class's exception and carry only a message, so callers
     * catch a single type whatever went wrong inside Saxon.
     */
    public static String translate(String regex, boolean xpath) throws RegexSyntaxException {
        try {
            return JDK15RegexTranslator.translate(regex, XML_VERSION, xpath, false, false);
        } catch (net.sf.saxon.regex.RegexSyntaxException e) {
            throw new RegexSyntaxException(e.getMessage());
        } catch (StringIndexOutOfBoundsException e) {
            // the translator reads past the end of an expression that stops too early, such as "[a-"
            throw new RegexSyntaxException("Unexpected end of regular expression: " + regex);
        }
    }
}
