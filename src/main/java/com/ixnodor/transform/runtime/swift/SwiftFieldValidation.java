/*
 * Gives generated code one place to check field and qualifier occurrence and amount decimals,
 * while subclasses decide how an error is built and whether it stops processing. Every public
 * check funnels into either checkQualifiers or the six-argument validateCurrencyAmountDecimals,
 * and every failure goes out through throwException. If a subclass's handler returns normally, the
 * caller carries on past the fault. The qualifier checks differ only in the mandatory and
 * repeating flags they pass and in whether they take one qualifier index or a set of alternatives.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;

/**
 * The checks that a generated parser or writer runs on a field once it is read or before it is
 * written: how often a field or each qualifier of a generic field occurs, and whether an amount
 * has no more decimals than its currency allows. The parser or writer says how a fault is built
 * and where it goes.
 */
public abstract class SwiftFieldValidation {

    /** The error of messageId, with the context of the field at hand. */
    protected abstract SwiftException createException(String messageId, Object[] args);

    /** Reports the error; whether the work goes on is the handler's choice. */
    protected abstract void throwException(SwiftException exception) throws SwiftException;

    /** A non-generic field: present unless optional, once unless repeating. */
    public void checkNonGenericFieldExists(DataObjectSection fieldSection, boolean optional, boolean repeating)
    throws SwiftException {
        // Zero occurrences fail only when the field is mandatory, and more than one fails only
        // when it does not repeat. An optional non-repeating field therefore accepts counts 0 and
        // 1; count 2 with repeating false reports SWT351.
        int count = fieldSection.getElementCount();
        if (count == 0 && !optional) {
            report("SWT350", fieldSection.getName());
        } else if (count > 1 && !repeating) {
            report("SWT351", fieldSection.getName());
        }
    }

    /** A mandatory qualifier that occurs once in each occurrence of the field. */
    public void checkQualifierExists(DataObjectSection fieldSection, int qualifierIndex) throws SwiftException {
        // Wraps the single index in an array so the shared counting logic applies; with one
        // qualifier the "more than one used" case can never fire.
        checkQualifiers(fieldSection, new int[]{qualifierIndex}, true, false);
    }

    /** A mandatory qualifier that may repeat. */
    public void checkRepeatingQualifierExists(DataObjectSection fieldSection, int qualifierIndex) throws SwiftException {
        checkQualifiers(fieldSection, new int[]{qualifierIndex}, true, true);
    }

    /** An optional qualifier that occurs at most once. */
    public void checkZeroOrOneQualifierExists(DataObjectSection fieldSection, int qualifierIndex) throws SwiftException {
        checkQualifiers(fieldSection, new int[]{qualifierIndex}, false, false);
    }

    /** Exactly one of the qualifiers, once. */
    public void checkOneQualifierExists(DataObjectSection fieldSection, int[] qualifierIndexes) throws SwiftException {
        checkQualifiers(fieldSection, qualifierIndexes, true, false);
    }

    /** One of the qualifiers, which may repeat; the others are absent. */
    public void checkOneRepeatingQualifierExists(DataObjectSection fieldSection, int[] qualifierIndexes)
    throws SwiftException {
        checkQualifiers(fieldSection, qualifierIndexes, true, true);
    }

    /** At most one of the qualifiers, once. */
    public void checkZeroOrOneQualifierExists(DataObjectSection fieldSection, int[] qualifierIndexes)
    throws SwiftException {
        checkQualifiers(fieldSection, qualifierIndexes, false, false);
    }

    /** At most one of the qualifiers, which may repeat. */
    public void checkZeroOrOneRepeatingQualifierExists(DataObjectSection fieldSection, int[] qualifierIndexes)
    throws SwiftException {
        checkQualifiers(fieldSection, qualifierIndexes, false, true);
    }

    /**
     * In each occurrence of the field, counts how many of the qualifiers are used and how often.
     * Only one of them may be used; it must be when mandatory, and only once unless repeating.
     */
    private void checkQualifiers(DataObjectSection fieldSection, int[] qualifierIndexes, boolean mandatory,
                                 boolean repeating) throws SwiftException {
        // Each occurrence of the field is checked on its own, so a fault found in several
        // occurrences is reported once per occurrence. An empty section runs no checks, which is
        // why field presence needs a separate check.
        for (int e = 0; e < fieldSection.getElementCount(); e++) {
            DataObject fieldObject = fieldSection.getElement(e);
            int used = 0;
            int occurrences = 0;
            for (int i = 0; i < qualifierIndexes.length; i++) {
                // A qualifier section with any elements counts once toward used and with all its
                // elements toward occurrences.
                int count = fieldObject.getSection(qualifierIndexes[i]).getElementCount();
                if (count > 0) {
                    used++;
                    occurrences += count;
                }
            }
            // The names are built for every occurrence, even when no error follows, and they list
            // all the alternative qualifiers, not just those found.
            String names = getQualifierNames(fieldObject, qualifierIndexes);
            // The checks are exclusive and ordered: absent, then more than one alternative used,
            // then repetition. Example: with indexes {3,4}, section 3 holding 2 elements and
            // section 4 holding 1 gives used 2 and reports SWT353 even when repeating is true.
            // Section 3 with 2 and section 4 with 0 gives used 1 and occurrences 2, which reports
            // SWT354 only when repeating is false.
            if (used == 0 && mandatory) {
                report("SWT352", names);
            } else if (used > 1) {
                report("SWT353", names);
            } else if (occurrences > 1 && !repeating) {
                report("SWT354", names);
            }
        }
    }

    /**
     * Joins the field names at the given indexes in array order; names A and B become "A, B", and
     * an empty array gives an empty string.
     */
    private static String getQualifierNames(DataObject fieldObject, int[] qualifierIndexes) {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < qualifierIndexes.length; i++) {
            if (i > 0) {
                names.append(", ");
            }
            names.append(fieldObject.getFieldName(qualifierIndexes[i]));
        }
        return names.toString();
    }

    public String validateCurrencyAmountDecimals(String currency, String amount, DataObject fieldObject,
                                                 String subFieldName) throws SwiftException {
        // Each overload fills a missing qualifier with null and a missing writing flag with false,
        // then delegates to the full form.
        return validateCurrencyAmountDecimals(currency, amount, fieldObject, subFieldName, null, false);
    }

    public String validateCurrencyAmountDecimals(String currency, String amount, DataObject fieldObject,
                                                 String subFieldName, String qualifier) throws SwiftException {
        return validateCurrencyAmountDecimals(currency, amount, fieldObject, subFieldName, qualifier, false);
    }

    public String validateCurrencyAmountDecimals(String currency, String amount, DataObject fieldObject,
                                                 String subFieldName, boolean writing) throws SwiftException {
        return validateCurrencyAmountDecimals(currency, amount, fieldObject, subFieldName, null, writing);
    }

    /**
     * The amount may have no more decimals than the currency allows; an unknown currency or a
     * missing value passes. The amount is returned as it is.
     */
    public String validateCurrencyAmountDecimals(String currency, String amount, DataObject fieldObject,
                                                 String subFieldName, String qualifier, boolean writing)
    throws SwiftException {
        // The null checks come first in the short-circuit, so a missing currency or amount never
        // reaches SwiftFunctionsShared.
        if (currency == null || amount == null || SwiftFunctionsShared.isValidAmountDecimals(currency, amount)) {
            return amount;
        }
        // The message arguments are, in order, the subfield name, the amount and the currency. The
        // error gets code C03 and is tagged with the subfield and qualifier before any location is
        // attached.
        SwiftException e = createException("SWT355", new Object[]{subFieldName, amount, currency});
        e.setErrorCode("C03");
        e.setSubfieldName(subFieldName);
        e.setQualifier(qualifier);
        // A null field object skips the location, and a failed name lookup is swallowed, so the
        // error is reported either way.
        if (fieldObject != null) {
            try {
                e.setField(fieldObject, fieldObject.getFieldIndex(subFieldName), amount);
            } catch (FieldNotFoundException ex) {
                // the subfield is named in the message
            }
        }
        // If the handler returns instead of throwing, the amount still comes back unchanged, so
        // callers always receive their input.
        throwException(e);
        return amount;
    }

    /**
     * Every occurrence fault passes a single argument, the field or qualifier names, through the
     * subclass's createException and throwException.
     */
    private void report(String messageId, String name) throws SwiftException {
        throwException(createException(messageId, new Object[]{name}));
    }
}
