/*
 * Checks, splits and matches SWIFT field values against SWIFT format strings such as "16x//3a".
 * The String-format entry points go through getParsedFormat, which rewrites CR LF, parses the
 * format, numbers its sub-formats fld1, fld2 and so on, and caches the result by format string.
 * The FieldFormat overloads then hand the work to GenericSwiftOptionParser. A format that cannot
 * be parsed surfaces as an exception, while a value that does not fit becomes false or 0, except
 * in parseFormat, which lets the parsing exceptions through. The test helpers print parse results
 * for the sample pairs in test.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatParser;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftOptionParser;
import com.ixnodor.transform.runtime.FieldParsingException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SwiftFormatVerifier {

    private final static String SWIFT_LINE_SEPARATOR = "\r\n";

    public static FormatSpec parseFormat(String format) {
        // Each CR LF pair becomes the four letters CRLF before FormatParser runs, so the parser
        // gets the line separator as text rather than as control characters.
        format = StringUtils.replace(format, SWIFT_LINE_SEPARATOR, "CRLF");
        return FormatParser.parseFormat(format);
    }

    /**
     * Maps a format string to its numbered FieldFormat. Weak keys let an entry be dropped once
     * nothing else holds the key string, so a later call may parse again. Each get and put is
     * synchronized on its own, so two threads missing at once may both parse, and the later put is
     * kept.
     */
    static Map formatCache = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Returns false when the value does not fit. An IllegalArgumentException from parsing or
     * verifying is rethrown unchecked with the same message, and a TransformRuntimeException from
     * getParsedFormat passes straight through.
     */
    public static boolean verifyFormat(String value, String format) throws TransformRuntimeException {
        FieldFormat parsedFormat;
        try {
            parsedFormat = getParsedFormat(format);
            return verifyFormat(value, parsedFormat);
        } catch (IllegalArgumentException e) {
            throw new TransformRuntimeException(e.getMessage());    // invalid fmt
        }
    }

    /**
     * Unlike the other String overloads, this one logs the IllegalArgumentException before turning
     * it into a checked TransformException.
     */
    public static StringList parseFormat(String value, String format) throws TransformException


    {
        FieldFormat parsedFormat;
        try {
            parsedFormat = getParsedFormat(format);
            return parseFormat(value, parsedFormat);
        } catch (IllegalArgumentException e) {
            com.ixnodor.transform.runtime.log.LogFactory.log.unexpectedError(e);
            throw new TransformException(e.getMessage());    // invalid fmt
        }
    }

    /**
     * The declared exception is checked, but an invalid format is thrown as the unchecked
     * TransformRuntimeException.
     */
    public static int matchFormat(String value, String format) throws TransformException


    {
        FieldFormat parsedFormat;
        try {
            parsedFormat = getParsedFormat(format);
            return matchFormat(value, parsedFormat);
        } catch (IllegalArgumentException e) {
            throw new TransformRuntimeException(e.getMessage());    // invalid fmt
        }
    }

    /**
     * Passes the spec, the value and the count of sub-formats to matchSpec and returns its result
     * unchanged. Either parsing exception yields 0.
     */
    public static int matchFormat(String value, FieldFormat spec) {
        try {
            List formats = spec.getFormats();
            return GenericSwiftOptionParser.matchSpec(spec, value, formats.size());
        } catch (SwiftException e) {
            return 0;

        } catch (FieldParsingException e) {
            return 0;
        }

    }

    /**
     * Parses and prepares a format on a cache miss. Numbering happens before the put, so each
     * cached FieldFormat is renumbered only once and is then shared by all callers.
     */
    private static FieldFormat getParsedFormat(String format) throws TransformRuntimeException {
        FieldFormat parsedFormat = (FieldFormat) formatCache.get(format);
        if (parsedFormat == null) {
            FormatSpec spec = parseFormat(format);
            // A null spec is the parser's signal that the format is unreadable.
            if (spec == null) {
                throw new TransformRuntimeException("Illegal SWIFT format '" + format + "'");
            }

            parsedFormat = new FieldFormat(spec);
            List formats = parsedFormat.getFormats();
            // Indexes are 1-based: three sub-formats become index 1 to 3 with names fld1, fld2 and
            // fld3.
            for (int i = 0; i < formats.size(); i++) {
                FormatSpec formatSpec = (FormatSpec) formats.get(i);
                formatSpec.setIndex(i+1);
                formatSpec.setFieldName("fld" + (i+1));
            }
            formatCache.put(format, parsedFormat);
        }
        return parsedFormat;
    }

    protected static Log log = LogFactory.getLog(SwiftFormatVerifier.class);
    /**
     * True only when verifySpec returns without throwing.
     */
    public static boolean verifyFormat(String value, FieldFormat spec) {
        try {
            GenericSwiftOptionParser.verifySpec(spec, value);
            return true;
        } catch (SwiftException e) {
            return false;

        } catch (FieldParsingException e) {
            return false;
        }
    }

    /**
     * Unlike verifyFormat and matchFormat, this lets FieldParsingException and SwiftException
     * reach the caller.
     */
    public static StringList parseFormat(String value, FieldFormat spec)
                                                  throws FieldParsingException,
                                                  SwiftException
    {
        List formats = spec.getFormats();
        return GenericSwiftOptionParser.parseSpec(spec, value, formats.size());
    }

    /**
     * Prints only when cmdLine is set.
     */
    static void infox(String msg) {
        if (cmdLine)
        System.out.println(msg);
    }

    /**
     * Prints the parsed list or the message of a TransformException.
     */
    private static void testverifyFormat(String value, String format) {
        try {
            StringList values = parseFormat(value, format);
            System.out.println(values + "------ [" + value + "] " + format);
        }
        catch (TransformException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Same behaviour as infox: output only when cmdLine is set.
     */
    static void info(String msg) {
        if (cmdLine)
        System.out.println(msg);
    }

    /**
     * Set only by cmtmain.
     */
    static boolean cmdLine = false;

    /**
     * Runs sample pairs, including one two-line and one three-line value against the same "2*10x"
     * format.
     */
    public static void test(String[] args) throws TransformException {
        testverifyFormat("ISIN IL0057600202", "ISIN1!e12!c");
        testverifyFormat("AA", "2!c");
        testverifyFormat("1234AF", "6h");
        testverifyFormat("123AF ", "6h1!e[2c]");
        testverifyFormat("AA", "3c");
        testverifyFormat("reference", "16x");
        testverifyFormat("DEFA//AAA", "4!c//3a");
        testverifyFormat("reference//AAA", "16x//3a");
        testverifyFormat("ABCD\r\n1234", "2*10x");
        testverifyFormat("ABCD\r\n1234\r\na", "2*10x");
        testverifyFormat(":TRAD//20061023123548,02", ":4!c//8!n6!n[(\',\')(2n[1!n])]([/[N]2!n[2!n]])");
    }

    public static void cmtmain(String[] args) throws TransformException {
        cmdLine = true;
        test(args);
    }

}
