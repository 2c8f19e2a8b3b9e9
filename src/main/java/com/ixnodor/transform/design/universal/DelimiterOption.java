package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;

/**
 * A null or empty delimiter means the field is not delimited. "Default" means the delimiter is
 * taken from the parent through merge().
 */
public class DelimiterOption implements Serializable, Cloneable {

    public static final String DELIMITER = "Delimiter";
    public static final String QUOTE = "Quote";
    public static final String RELEASE = "Release";
    public static final String IGNORE_TRAILING_FIELDS = "Ignore Trailing Fields";

    private static final String LINE_FEED_DELIMITER = "\\n"; //NON-NLS-1$
    /** Default delimiter. */
    protected static final String DEFAULT_DELIMITER = "Default"; //NON-NLS-1$
    /**
     * Returned directly by getDelimiterOptions(), so callers must not modify the array.
     */
    private static final String[] delimiterOptions = new String[] {
        DEFAULT_DELIMITER, LINE_FEED_DELIMITER, "\\r\\n" }; //NON-NLS-1$
    private String delimiter;
    private boolean ignoreTrailingFields;
    private boolean retainDelimiterForNonNullFields;
    boolean excludeDelimiter;

    public static String[] getDelimiterOptions() {
        return delimiterOptions;
    }

    public boolean isDelimited() {
        return StringUtils.isNotEmpty(delimiter);
    }

    public boolean isExcludeDelimiter() {
        return excludeDelimiter;
    }

    public void setExcludeDelimiter(boolean excludeDelimiter) {
        this.excludeDelimiter = excludeDelimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public boolean isIgnoreTrailingFields() {
        return ignoreTrailingFields;
    }

    public void setIgnoreTrailingFields(boolean ignoreTrailingFields) {
        this.ignoreTrailingFields = ignoreTrailingFields;
    }

    public boolean isRetainDelimiterForNonNullFields() {
        return retainDelimiterForNonNullFields;
    }

    public void setRetainDelimiterForNonNullFields(
            boolean retainDelimiterForNonNullFields) {
        this.retainDelimiterForNonNullFields = retainDelimiterForNonNullFields;
    }

    /**
     * Merge this Delimiter options with specified delimiter options to produce a
     * new DelimeterOptions. This method gets delimiter option from parent and
     * merges it with this.
     *
     * @param toMerge the options to merge with
     *
     * @return a new DelimiterOptions object that contains information about
     *         what delimiters to use for the field.
     */
    public DelimiterOption merge(DelimiterOption toMerge) {
        // Only a "Default" delimiter takes the parent's delimiter and its ignore-trailing flag,
        // where true here wins. For example, {Default, false} merged with {",", true} gives {",",
        // true}. {";", false} comes back as an unchanged copy. Every other flag always comes from
        // this object.
        DelimiterOption toRet = (DelimiterOption) clone();

        if (DEFAULT_DELIMITER.equals(toRet.delimiter)) {
            toRet.delimiter = toMerge.delimiter;
            // XXX Not sure what we should do with 'Ignore trailing fields' for
            // free formed fixed-length fields Delimited fields always have a
            // boolean (but it may not be set explicitly by the user).
            if (!toRet.ignoreTrailingFields) {
                toRet.ignoreTrailingFields = toMerge.ignoreTrailingFields;
            }
        }
        return toRet;
    }

    /**
     * Return the delimiter as a Java string literal.
     *
     * @param useUnicodeEscape  escape non character characters
     *          with Unicode escape (\\uxxxx) sequences.
     *
     * @return The delimiter as a Java string literal.
     * 
     * @throws IllegalArgumentException if translating to a polyglot string fails
     */
    public String getDelimiterAsLiteral(boolean useUnicodeEscape) throws IllegalArgumentException {
        return EscapedStringLiteral.toStringLiteral(delimiter, useUnicodeEscape);
    }

    /**
     * A field-by-field copy is enough because every field is a String or a boolean.
     */
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public boolean isEscapeFields() {
        return this.escapeFields;
    }

    public void setEscapeFields(boolean escapeFields) {
        this.escapeFields = escapeFields;
    }

    /**
     * Only the delimiter and the ignore-trailing flag are compared. propertySuffix is appended to
     * both property labels.
     */
    public void diff(DelimiterOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        DiffHelper.diffString(this.getDelimiter(), other.getDelimiter(), location1, location2, DELIMITER+propertySuffix, listener, false);
        DiffHelper.diffBoolean(isIgnoreTrailingFields(), other.isIgnoreTrailingFields(), location1, location2, IGNORE_TRAILING_FIELDS+propertySuffix, listener);
    }
    /**
     * Guess the delimiter length from the string itself or it may be a delimiter name, from which we obtain the length.
     *
     * @param lengthInfo
     *            the length info, and gets updated with the delimiter string length
     * @param delimiterStr
     *            a delimiter, possibly a set of symbols, a polyglot escape string, or a delimiter type name
     */
    public static void getDelimiterLength(UniversalField universalField, FieldLengthInfo lengthInfo, String delimiterStr) {
    	// A named delimiter is replaced by its actual string before measuring. If unescaping
    	// fails, nothing is added to lengthInfo.
    	UniversalFieldsFormat fieldsFormat = UniversalFieldsFormat.getFieldsFormat((DataField) universalField);
        NamedDelimiters delimiters = fieldsFormat.getNamedDelimiters();
        if (delimiters.containsName(delimiterStr))  {
            NamedDelimiter delimiter = delimiters.getDelimiter(delimiterStr);
            delimiterStr = delimiter.getDelimiter();
        }
        try {
            lengthInfo.add(EscapedStringLiteral.toJavaString(delimiterStr).length());
        } catch (IllegalValueException e) {
            // should not happen
            e.printStackTrace();
        }
    }

    /**
     * Find out if specified delimiter string includes multipe delimiters.
     *
     * @param delimiter delimiter string
     * @return returns true if the delimiter string has different delimiters in it.
     */
    public static boolean isMultiDelimiter(String delimiter) {
        // Any space left after trimming marks several delimiters. ", ;" counts as multiple; " , "
        // does not.
        delimiter = delimiter.trim();
        if(delimiter.indexOf(' ') != -1) {
            return true;
        }
        return false;
    }
    /**
     * Split the multi delimited string into multple delimiters.
     *
     * @param delimiter delimiter string
     * @return returns multple delimiters.
     */
    public static String[] splitMultiDelimiter(String delimiter) {
        // Splits on spaces after trimming, so ", ;" gives "," and ";".
        delimiter = delimiter.trim();
        String[] split = StringUtils.split(delimiter, " ");
        return split;
    }
    /**
     * Checks whether the delimiter looks like a valid delimiter.
     *
     * @param field
     *            the data field for which the delimiter is being set.
     * @param listener
     *            messages will be send to this listener
     */
    public void validate(DataField field, ValidationMessageListener listener) {
        validate(field, FieldTypeOption.getUniversalFieldsFormat(field), listener);
    }

    public void validate(DataField field, UniversalFieldsFormat universalFieldsFormat, ValidationMessageListener listener) {
        validateDelimiter(delimiter, field, universalFieldsFormat, listener, DelimiterOption.DELIMITER);
    }

    public void validate(DataField field, UniversalFieldsFormat universalFieldsFormat, ValidationMessageListener listener, String name) {
        validateDelimiter(delimiter, field, universalFieldsFormat, listener, name);
    }
    /**
     * Checks whether the delimiter looks like a valid delimiter.
     *
     * @param delimiter
     *            the delimiter name
     * @param field
     *            the field that contains the delimiter
     * @param universalFieldsFormat
     *            the fields format containing the field
     * @param listener
     *            messages will be send to this listener
     */
    public static void validateDelimiter(String delimiter, DataField field,
            UniversalFieldsFormat universalFieldsFormat, ValidationMessageListener listener, String name) {
        // A null or empty delimiter is accepted without checks.
        if (StringUtils.isNotEmpty(delimiter)) {
            // Cannot check the reserved delimiter names if the delimiter string is too short.
            // In that case, symbolic names should not be allowed.
            if (delimiter.length() >= 3 && !looksLikeDelimiter(delimiter) && !isDefaultDelimiter(delimiter)) {
                NamedDelimiters delimiters = universalFieldsFormat.getNamedDelimiters();
                if (!delimiters.containsName(delimiter)) {
                    listener.validationWarning("UNV149", //NON-NLS-1$
                            "No delimiter by name "+delimiter, //NON-NLS-1$
                            getLocation(field, universalFieldsFormat), name); 
                }
            } else {
                // Short strings and strings containing symbols are instead checked for several
                // delimiters separated by spaces.
                checkMultiDelimiter(field, universalFieldsFormat, delimiter, listener, name);
            }
        }
    }

    /**
     * Messages attach to the field when one is given, otherwise to the fields format.
     */
    private static Object getLocation(DataField field, Object universalFieldsFormat) {
        Object location = field == null ? universalFieldsFormat: (Object)field;
        return location;
    }

    private static void checkMultiDelimiter(DataField field,
            UniversalFieldsFormat universalFieldsFormat, String delimiter,
            ValidationMessageListener listener, String name) {

        // "End of Record" contains spaces, so it must be excluded before the space test or it
        // would be warned about as several delimiters.
        if (!isEndOfRecordDelimiter(delimiter)) {
            delimiter = delimiter.trim();
            if (delimiter.indexOf(' ') != -1) {
                listener.validationWarning("UNV148", //NON-NLS-1$
                        "Multiple delimiters cannot be directly specified at this level; use named delimiters instead - "+delimiter, //NON-NLS-1$
                        getLocation(field, universalFieldsFormat), name); 
            }
        }
    }

    /**
     * True if any character is neither a letter, digit nor whitespace: "a,b" is true, "abc" is
     * false.
     */
    public static boolean looksLikeDelimiter(String delimiter) {
        for (int i = 0; i < delimiter.length(); i++) {
            char c = delimiter.charAt(i);

            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        // "End of Record" has only letters and spaces, so it needs this explicit check to count as
        // a delimiter.
        if (isEndOfRecordDelimiter(delimiter)) {
            return true;
        }
        return false;
    }

    /**
     * "Default" delimiter looks like a valid delimiter for the purpose of
     * validation.
     */
    public static boolean isDefaultDelimiter(String delimiter) {
        return DEFAULT_DELIMITER.equals(delimiter);
    }
    private static boolean isEndOfRecordDelimiter(String delimiter) {
        if (delimiter.equals("End of Record")) {
            return true;
        }
        return false;
    }


    boolean escapeFields = true; // default
}
