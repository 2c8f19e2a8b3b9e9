/*
 * Static, stateless checks on euro-related information. applyERIValidation reads a value date and
 * a currency from data objects and asks ERICutoff about them. The code checks share one scan,
 * applyERICodeValidationUnstructured, which finds each /OCMT/ or /CHGS/ and checks the currency,
 * amount and slash after it. The structured check runs that scan after a whole-text pattern, and
 * applyERICodeValidation runs it after joining lines.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The euro-related information (ERI) rules: a payment in a currency that the euro replaced may not
 * be valued after that currency's cutoff (see ERICutoff), and the ERI codes of a narrative, /OCMT/
 * for the original amount and /CHGS/ for the charges, are each followed by a currency code, an
 * amount and a closing slash.
 */
public class ERIValidation {

    /** An ERI code where it starts: a slash, the code, a slash. */
    private static final Pattern ERI_CODE = Pattern.compile("/(OCMT|CHGS)/");

    /** What must follow the code: 3!a15d, then '/'. */
    private static final Pattern ERI_VALUE = Pattern.compile("[A-Z]{3}([0-9,]{1,15})/");

    /** A narrative made of ERI codes only. */
    private static final Pattern ERI_STRUCTURED = Pattern.compile("/(OCMT|CHGS)/[A-Z]{3}[0-9,]{1,15}/(/?(OCMT|CHGS)/[A-Z]{3}[0-9,]{1,15}/)*");

    private ERIValidation() {
    }

    /**
     * False when the currency has a cutoff and the value date lies after it; true otherwise,
     * and when either value is missing.
     */
    public static boolean applyERIValidation(DataObject valueDateObject, String dateField, DataObject currencyObject,
                                             String currencyField) {
        // toDate accepts a Date or a six- or eight-digit string; an unparsable value counts as
        // missing, and the rule then passes.
        Date valueDate = toDate(valueDateObject.getField(dateField));
        Object currency = currencyObject.getField(currencyField);
        if (valueDate == null || currency == null) {
            return true;
        }
        // The currency is passed as text; ERICutoff.isAfterCutoff decides, and a true result from
        // it makes this check fail.
        return !ERICutoff.isAfterCutoff(currency.toString(), valueDate);
    }

    /**
     * The earlier form of applyERIValidation; it applies the same rule.
     */
    @Deprecated
    public static boolean applyERIValidation2(DataObject valueDateObject, String dateField, DataObject currencyObject,
                                              String currencyField) {
        return applyERIValidation(valueDateObject, dateField, currencyObject, currencyField);
    }

    /**
     * True when the text holds nothing but well-formed ERI codes.
     */
    public static boolean applyERICodeValidationStructured(String text) {
        // The pattern checks the shape of the whole text and lets one code start right at the
        // previous closing slash; the unstructured pass then adds the single-decimal-comma check
        // that the pattern lacks.
        return ERI_STRUCTURED.matcher(text).matches() && applyERICodeValidationUnstructured(text);
    }

    /**
     * True when every ERI code in the text, whatever stands around it, is well formed.
     */
    public static boolean applyERICodeValidationUnstructured(String text) {
        Matcher code = ERI_CODE.matcher(text);
        int from = 0;
        while (from < text.length() && code.find(from)) {
            Matcher value = ERI_VALUE.matcher(text);
            value.region(code.end(), text.length());
            // lookingAt anchors the value right after the code. Example: "/OCMT/EUR1000,/" gives
            // amount "1000,", which passes; "/OCMT/EUR1000/" fails because it has no comma.
            if (!value.lookingAt() || !isAmount(value.group(1))) {
                return false;
            }
            // The closing slash may open the next code.
            from = value.end() - 1;
        }
        return true;
    }

    /**
     * The text as it stands in a field: its lines may be joined, and each continuation line
     * begins with "//".
     */
    public static boolean applyERICodeValidation(String text) {
        return applyERICodeValidation(text, true, true);
    }

    /**
     * With linebreaks the CRLFs between lines are dropped before the check; with continuation the
     * "//" that begins a continuation line is dropped too.
     */
    public static boolean applyERICodeValidation(String text, boolean linebreaks, boolean continuation) {
        // Null text has no codes and passes.
        if (text == null) {
            return true;
        }
        if (linebreaks) {
            // Example: "/OCMT/EUR1\r\n//000,/" becomes "/OCMT/EUR1000,/"; without continuation
            // only the CRLF goes, and the "//" stays in the text.
            text = text.replace("\r\n" + (continuation ? "//" : ""), "").replace("\r\n", "");
        }
        return applyERICodeValidationUnstructured(text);
    }

    /** An amount of the d format: digits with one decimal comma, at least one digit before it. */
    private static boolean isAmount(String amount) {
        int comma = amount.indexOf(',');
        // comma > 0 rejects ",5", and the lastIndexOf check rejects "1,2,3".
        return comma > 0 && comma == amount.lastIndexOf(',');
    }

    private static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        String str = value.toString();
        try {
            // A six-character string is read as yyMMdd and any other as yyyyMMdd; a value that is
            // not a Date is parsed through its toString.
            return new SimpleDateFormat(str.length() == 6 ? "yyMMdd" : "yyyyMMdd").parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
