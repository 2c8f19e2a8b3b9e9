/*
 * Validates copied field text line by line. verifyCopyOfFields skips null input and asks
 * findSyntaxError for the first bad line; if there is one, it reports a SWT336 SwiftParseException
 * to the handler instead of throwing it.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Checks the fields of another message that a message carries as a copy at the end of its text
 * block: each line is a field start ":tag[option]:" or, inside a field, a continuation line that
 * does not itself begin with ':' or '-'.
 */
public class CopyOfFieldsVerifier {

    /**
     * Reports the first line that breaks the syntax to the handler, with its line number in the
     * message counted from startLine.
     */
    public void verifyCopyOfFields(String messageType, String version, String copiedFields, int startLine,
                                   ExceptionHandler exceptionHandler) throws TransformException {
        if (copiedFields == null) {
            return;
        }
        int badLine = findSyntaxError(copiedFields);
        if (badLine != -1) {
            SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT336",
                    new Object[]{messageType, new Integer(startLine + badLine)});
            e.setLine(startLine + badLine, 1);
            exceptionHandler.onException(e);
        }
    }

    /**
     * The index of the first line that is neither a field start nor a continuation of a field,
     * or -1 when all lines are.
     */
    static int findSyntaxError(String copiedFields) {
        // The -1 limit keeps trailing empty lines, so text ending in CRLF gives an empty last
        // line, which is reported.
        String[] lines = copiedFields.split("\r\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (isFieldStart(line)) {
                continue;
            }
            // The first line has no field to continue, so it must be a field start.
            if (i == 0 || line.length() == 0 || line.charAt(0) == ':' || line.charAt(0) == '-') {
                return i;
            }
        }
        return -1;
    }

    /** ":" two digits, an optional letter, ":". */
    private static boolean isFieldStart(String line) {
        int n = line.length();
        if (n < 4 || line.charAt(0) != ':' || !Character.isDigit(line.charAt(1)) || !Character.isDigit(line.charAt(2))) {
            return false;
        }
        // The letter is optional and may be any letter Character.isLetter accepts: ":20:" and
        // ":32A:" both pass, while ":2A:" and ":20" do not.
        int colon = Character.isLetter(line.charAt(3)) ? 4 : 3;
        return colon < n && line.charAt(colon) == ':';
    }
}
