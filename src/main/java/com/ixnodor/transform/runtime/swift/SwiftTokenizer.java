/*
 * Splits one SWIFT field's text into sub-fields by moving a cursor (currentIndex) through the
 * region [startIndex, endIndex) of a character buffer. The can/is methods only look at the
 * characters at the cursor, while the parse and skip methods consume them and report failures.
 * Sub-field parsers scan characters against a CharSet, pass the result to
 * SwiftFieldValidationHelper, optionally record a Locator, and then advance the cursor. Every
 * reported error goes through throwExceptionFormatted, which fills in codes and field identity
 * (using lastQualifier) and then calls the onException hook, which rethrows by default. setContent
 * must be called before parsing; mark and reset let callers try one alternative and backtrack.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.util.HashMap;
import java.util.Map;

public class SwiftTokenizer extends SwiftCharSets
    implements SwiftFieldProcessingContext {

    /**
     * Passed as the sub-field name by the qualifier parsers; throwExceptionFormatted maps it to
     * error code T89, and applyFieldId attaches qualifier errors to the parent section.
     */
    public static final String QUALIFIER_FIELD_NAME = "Qualifier";

    /**
     * Absolute index of the next unread character; consuming methods check isRemaining before
     * advancing, so it does not pass endIndex.
     */
    int currentIndex;
    int startIndex;
    /**
     * Exclusive end of the region being tokenized; it is also an absolute index into chars and
     * string.
     */
    int endIndex;
    /**
     * Character comparisons read this array, while returned values are cut from string, so both
     * must hold the same text at the same positions.
     */
    char[] chars;
    String string;
    /**
     * Forced back to true by setContent and set again by each successful parseLiteral.
     */
    boolean cascadeExceptions = true;

    /**
     * Value of the most recently parsed qualifier; applyFieldId uses it to find the qualifier
     * section that errors should point into, and setContent clears it.
     */
    String lastQualifier = null;

    /**
     * Maps a sub-field name to its Locator; a later parse under the same name replaces the earlier
     * entry.
     */
    Map locators = new HashMap();
    /**
     * Locators are recorded only while this is true and the sub-field name is non-null; setContent
     * turns it off, so setSaveLocators must be called after setContent.
     */
    boolean saveLocators;

    /**
     * Set by a successful parseLiteral and cleared by both setContent and reset.
     */
    private boolean positiveFormatMatch;
    /**
     * Gates the empty-line and line-start checks in multi-line parsing and the empty-field check
     * in the six-argument parseSubField; setContent leaves it unchanged, so it carries over
     * between contents.
     */
    private boolean strictFormatCheck = true;
    
    protected static Log log = LogFactory.getRuntimeLog("swift");

    /**
     * Covers the whole string; a null argument fails at toCharArray, and the error is logged, so
     * the previous content stays in place.
     */
    public void setContent(String string) {
        try {
            this.setContent(string.toCharArray(), string, 0, string.length());
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }
    }

    public boolean isStrictFormatCheck() {
        return strictFormatCheck;
    }

    public void setStrictFormatCheck(boolean strictFormatCheck) {
        this.strictFormatCheck = strictFormatCheck;
    }

    public boolean isCascadeExceptions() {
        return cascadeExceptions;
    }

    public void setCascadeExceptions(boolean cascadeExceptions) {
        this.cascadeExceptions = cascadeExceptions;
    }

    public boolean isSaveLocators() {
        return saveLocators;
    }

    public void setSaveLocators(boolean saveLocators) {
        this.saveLocators = saveLocators;
    }

    public String getLastQualifier() {
        return lastQualifier;
    }

    /**
     * Returns null when nothing was recorded under the name; in this class createLocator itself
     * returns null, so stored entries are null unless a subclass overrides it.
     */
    public Locator getLocator(String subFieldname) {
        return(Locator)locators.get(subFieldname);
    }

    /**
     * Resets all per-content state: the cursor goes to startIndex, the qualifier is cleared,
     * locators are emptied and saving is disabled, cascading is set on and the positive match is
     * cleared.
     */
    public void setContent(char[] chars, String string, int startIndex, int endIndex) {
        this.chars = chars;
        this.string = string;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.currentIndex = startIndex;

        this.cascadeExceptions = true;
        this.lastQualifier = null;

        saveLocators = false;
        locators.clear();

        positiveFormatMatch=false;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public String getContentString() {
        // Uses the region bounds, not the cursor; startIndex 2 and endIndex 7 give the 5
        // characters at positions 2 to 6.
        return getString(startIndex, endIndex - startIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Looks ahead without consuming and clamps to what is left; with 3 characters remaining and
     * size 10 it returns those 3.
     */
    public String getNextString(int size) throws SwiftException {
        return getString(currentIndex, min(endIndex - currentIndex, size));
    }

    /**
     * Requires the literal character for character at the cursor. Running short of input or a
     * mismatch reports SWT124 with the literal as argument, and if onException returns, the method
     * yields "" with the cursor unmoved.
     */
    public String parseLiteral(String literal, DataObject swiftFieldObject)
    throws SwiftException {

        String subFieldName = null;
        String subFieldValue = null;

        int size = literal.length();
        if (!isRemaining(size)) {
            throwExceptionFormatted(swiftFieldObject, subFieldName, subFieldValue, "SWT124", new Object[]{literal});
            return "";
        }

        int end = currentIndex + size;
        for (int i = currentIndex; i < end; i++) {
            if (chars[i] != literal.charAt(i - currentIndex)) {
                throwExceptionFormatted(swiftFieldObject, subFieldName, subFieldValue, "SWT124", new Object[]{literal});
                return "";
            }
        }

        String val = getString(currentIndex, size);
        // Reached only after every character matched, and this is the only place that marks a
        // positive format match.
        if (val.equals(literal)) {
            setPositiveFormatMatch(true);
            setCascadeExceptions(true);
        }
        currentIndex += size;
        return val;
    }

    /**
     * Same comparison as parseLiteral, with no error and no cursor movement.
     */
    public boolean isLiteral(String literal) {
        int size = literal.length();
        if (!isRemaining(size)) {
            return false;
        }

        int end = currentIndex + size;
        for (int i = currentIndex; i < end; i++) {
            if (chars[i] != literal.charAt(i - currentIndex)) {
                return false;
            }
        }
        return true;
    }

    public String parseSign(DataObject swiftFieldObject, String subFieldName)
    throws SwiftException {
        // Exactly one character from the sign set; tillEnd is false, so the scan is capped at that
        // one character.
        return parseSubField(CharSet.charSetSign, 1, true, false, swiftFieldObject, subFieldName);
    }

    public boolean isSign() {
        return isCharSetValue(CharSet.charSetSign);
    }

    public boolean isSpace() {
        return isCharSetValue(CharSet.charSetSpace);
    }

    public String parseSpaceExact(int size, DataObject swiftFieldObject)
    throws SwiftException {
        // exact true is passed to validation, so fewer than size spaces is judged against an exact
        // length.
        return parseSubField(CharSet.charSetSpace, size, true, false, swiftFieldObject, null);
    }

    public String parseSpaceMax(int size, DataObject swiftFieldObject)
    throws SwiftException {
        // The same scan as parseSpaceExact with exact false, so a shorter run of spaces is judged
        // as a maximum length.
        return parseSubField(CharSet.charSetSpace, size, false, false, swiftFieldObject, null);
    }

    /**
     * A colon followed by a 4-character charSetC value; because tillEnd is true, the scan is not
     * capped at 4 and runs until a separator character or the end. Size 4 and exact are handed to
     * validation.
     */
    public String parseQualifier(DataObject swiftFieldObject)
    throws SwiftException {
        skipColon(swiftFieldObject);
        String val = parseSubField(CharSet.charSetC, 4, true, true, swiftFieldObject, QUALIFIER_FIELD_NAME);
        // Stored only after parseSubField returns, so a failing qualifier parse leaves the
        // previous qualifier in effect for later error attribution.
        lastQualifier = val;
        return val;
    }

    /**
     * lastQualifier is updated before the slash is skipped, so a missing '/' is attributed to the
     * new qualifier; that error uses code SWT126A.
     */
    public String parseQualifierSlash(DataObject swiftFieldObject)
    throws SwiftException {
        skipColon(swiftFieldObject);
        String val = parseSubField(CharSet.charSetC, 4, true, true, swiftFieldObject, QUALIFIER_FIELD_NAME);
        lastQualifier = val;
        // skip('/') accepts a '/' even when another '/' follows it.
        skipSlashGeneric(swiftFieldObject);
        return val;
    }

    public String parseQualifierDoubleSlash(DataObject swiftFieldObject)
    throws SwiftException {
        // Like parseQualifierSlash, but the qualifier must be followed by two slashes.
        skipColon(swiftFieldObject);
        String val = parseSubField(CharSet.charSetC, 4, true, true, swiftFieldObject, QUALIFIER_FIELD_NAME);
        lastQualifier = val;
        skipDoubleSlashGeneric(swiftFieldObject);
        return val;
    }

    public boolean canSkipColon() {
        return canSkip(':');
    }

    /**
     * Both end of input and a wrong character report SWT131; the cursor moves only when a ':' is
     * found.
     */
    public void skipColon(DataObject swiftFieldObject)
    throws SwiftException {
        if (!isRemaining(1)) {
            throwExceptionFormatted(swiftFieldObject, null, null, "SWT131");
            return;
        }

        if (chars[currentIndex] == ':') {
            currentIndex++;
        } else {
            throwExceptionFormatted(swiftFieldObject, null, null, "SWT131");
        }
    }

    /**
     * True for either "/" or "//" at the cursor.
     */
    public boolean canSkipSlashAllowDoubleSlash() {
        return canSkip('/');
    }

    public boolean canSkipSlash() {
        // Returns false when "//" is at the cursor, so a double separator is not taken for a
        // single one.
        return canSkip('/') && (!canSkipDoubleSlash());
    }

    /**
     * Differs from skipSlash only in the error code reported (SWT126A rather than SWT126).
     */
    public void skipSlashGeneric(DataObject swiftFieldObject)
    throws SwiftException {
        skip('/', swiftFieldObject, "SWT126A");
    }

    public void skipSlash(DataObject swiftFieldObject)
    throws SwiftException {
        skip('/', swiftFieldObject);
    }

    public boolean canSkipDoubleSlash() {
        return canSkip('/', '/');
    }

    public void skipDoubleSlashGeneric(DataObject swiftFieldObject)
    throws SwiftException {
        // Differs from skipDoubleSlash only in reporting SWT126A.
        skip('/', '/', swiftFieldObject, "SWT126A");
    }

    public void skipDoubleSlash(DataObject swiftFieldObject)
    throws SwiftException {
        skip('/', '/', swiftFieldObject);
    }

    public boolean canSkipCRLF() {
        // Needs both characters of the pair ("\r\n") at the cursor.
        return canSkip('\r', '\n');
    }

    public void skipCRLF(DataObject swiftFieldObject)
    throws SwiftException {
        skip('\r', '\n', swiftFieldObject);
    }

    /**
     * A pure look-ahead that is false at end of input.
     */
    public boolean canSkip(char c) {
        if (!isRemaining(1)) {
            return false;
        }

        if (chars[currentIndex] != c) {
            return false;
        }

        return true;
    }

    public boolean canSkip(char c1, char c2) {
        // Needs at least two characters left; with endIndex 10 and the cursor at 9 it returns
        // false.
        if (!isRemaining(2)) {
            return false;
        }

        if (chars[currentIndex] == c1 && chars[currentIndex + 1] == c2) {
            return true;
        }

        return false;
    }

    /**
     * Consumes c1 first and tries c2 only if c1 matched, so at most one error is reported per
     * call; the expected text shown is the two characters joined.
     */
    public void skip(char c1, char c2, DataObject swiftFieldObject)
    throws SwiftException {
        if (skipOneOfTwo(true, c1, c2, swiftFieldObject, "SWT126")) {
            skipOneOfTwo(false, c1, c2, swiftFieldObject, "SWT126");
        }
    }

    public void skip(char c1, char c2, DataObject swiftFieldObject, String errorCode)
    throws SwiftException {
        if (skipOneOfTwo(true, c1, c2, swiftFieldObject, errorCode)) {
            skipOneOfTwo(false, c1, c2, swiftFieldObject, errorCode);
        }
    }

    public void skip(char c, DataObject swiftFieldObject)
    throws SwiftException {
        skip(c, swiftFieldObject, "SWT126");
    }

    /**
     * The error arguments are the expected character and the character found, or "" at end of
     * input.
     */
    private void skip(char c, DataObject swiftFieldObject, String errorCode)
    throws SwiftException {
        if (!isRemaining(1)) {
            throwExceptionFormatted(swiftFieldObject, null, null, errorCode, new Object[]{new Character(c), ""});
            return;
        }

        // If onException returns instead of throwing, the cursor still moves past the wrong
        // character, so parsing resumes after it; the end-of-input path returns without moving.
        if (chars[currentIndex] != c) {
            throwExceptionFormatted(swiftFieldObject, null, null, errorCode, new Object[]{new Character(c), new Character(chars[currentIndex])});
        }
        currentIndex++;
    }

    /**
     * first chooses whether c1 or c2 is expected. The method returns true only when that character
     * was consumed.
     */
    private boolean skipOneOfTwo(boolean first, char c1, char c2, DataObject swiftFieldObject, String errorCode)
    throws SwiftException {
        if (!isRemaining(1)) {
            throwExceptionFormatted(swiftFieldObject, null, null, errorCode, new Object[]{c1 + "" + c2, ""});
            return false;
        }

        if (chars[currentIndex] == (first ? c1 : c2)) {
            currentIndex++;
            return true;
        } else {
            throwExceptionFormatted(swiftFieldObject, null, null, errorCode, new Object[]{c1 + "" + c2, getTwoCharsFromBuffer(first, c1, c2)});
            return false;
        }
    }

    /**
     * For the first character up to two chars at the cursor are shown. For the second, c1 was
     * already consumed, so it is paired with the char found.
     */
    private String getTwoCharsFromBuffer(boolean first, char c1, char c2) {
        if (first) {
            // With only one character left, only that character is shown as found.
            if (currentIndex + 1 >= endIndex) {
                return String.valueOf(chars[currentIndex]);
            }
            return chars[currentIndex] + "" + chars[currentIndex + 1];
        } else {
            return c1 + "" + chars[currentIndex];
        }
    }

    /**
     * A marker is simply the cursor position; any value previously returned by mark can be passed
     * to reset.
     */
    public int mark() {
        return currentIndex;
    }

    /**
     * Clears the positive match so that a retried alternative must earn it again; locators and
     * lastQualifier are not rolled back.
     */
    public void reset(int marker) {
        positiveFormatMatch = false;
        currentIndex = marker;
    }
    
    public boolean isEmpty() {
        return currentIndex == endIndex;
    }

    /**
     * Reports SWT127 with the unread remainder as argument and does not consume it.
     */
    public void assertEmpty(DataObject swiftFieldObject)
    throws SwiftException {
        if (currentIndex != endIndex) {
            String remaining = getString(currentIndex, endIndex - currentIndex);
            throwExceptionFormatted(swiftFieldObject, null, null, "SWT127", new Object[]{remaining});
        }
    }

    /**
     * With endIndex 10 and currentIndex 8, a size of 2 gives true and 3 gives false.
     */
    private boolean isRemaining(int size) {
        return (endIndex - currentIndex) >= size;
    }

    private static int min(int a, int b) {
        return a < b ? a : b;
    }

    private static int max(int a, int b) {
        return a > b ? a : b;
    }

    void throwExceptionFormatted(DataObject fieldObject, String subFieldName, String subFieldValue, String messageId)
    throws SwiftException {
        throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, messageId, new Object[0]);
    }

    /**
     * Order matters: the message is built first, the createSwiftTokenizeException hook then sets
     * the sub-field name, the internal code records messageId, and name-based overrides set the
     * error code. Field identity is attached last, just before onException. Callers in this class
     * usually return right after this call, in case onException returns.
     */
    @Override
    public void throwExceptionFormatted(DataObject fieldObject, String subFieldName, String subFieldValue, String messageId, Object[] args)
    throws SwiftException {
        SwiftTokenizeException e = SwiftResource.createSwiftTokenizeExceptionFormatted(messageId, args);
        createSwiftTokenizeException(fieldObject, subFieldName, e);
        e.setInternalCode(messageId);
        // Names beginning with BIC, BEI or Identifier_Code get T27; "Qualifier" starts with none
        // of these, so at most one of the two overrides applies.
        if(subFieldName!=null && (subFieldName.startsWith("BIC") || subFieldName.startsWith("BEI") || subFieldName.startsWith("Identifier_Code"))) {
            e.setErrorCode("T27");
        }
        if(subFieldName!=null && (subFieldName.equalsIgnoreCase(SwiftTokenizer.QUALIFIER_FIELD_NAME))) {
            e.setErrorCode("T89");
        }
        applyFieldId(fieldObject, subFieldName, subFieldValue, lastQualifier, e);
        onException(e);
    }

    /**
     * Picks one of three ways to identify the failing field. A qualifier error points to the
     * parent section. If a section for lastQualifier exists, the error points to the element about
     * to be added to it. Otherwise the error points to the field object's own parent section or
     * sub-field index. Nothing is set for a null field object, and an unknown name is logged at
     * debug level, leaving the exception without field data.
     */
    private static void applyFieldId(DataObject fieldObject, String subFieldName, String subFieldValue, String lastQualifier, SwiftException e) {
        if (fieldObject != null) {
            if(QUALIFIER_FIELD_NAME.equals(subFieldName)) {
                e.setField(fieldObject.getParentSection(), subFieldValue);
            } else {
                DataObjectSection qualifierSection = getLastQualifierSection(fieldObject, lastQualifier);
                if(qualifierSection!=null) {
                    SectionMetaInfo qualifierMetaInfo = (SectionMetaInfo)fieldObject.getMetaInfo().getFieldMetaInfo(lastQualifier);
                    // The element count is the index of the element still being parsed; a section
                    // holding 2 elements gives index 2.
                    int nextElmIndex = qualifierSection.getElementCount();
                    DataObjectMetaInfo qualifierObjectMetaInfo = qualifierMetaInfo.getDataObjectMetaInfo();
                    String fieldId = DataObjectBase.getID(qualifierSection, nextElmIndex);

                    try {
                        if(subFieldName==null) {
                            e.setFieldID(fieldId);
                            e.setFieldName(qualifierSection.getQualifiedName());
                            e.setFieldValue(subFieldValue);
                        } else {
                            FieldMetaInfo subFieldInfo = qualifierObjectMetaInfo.getFieldMetaInfo(subFieldName);
                            // A sub-field gets an id of the element id plus "." plus its meta-info
                            // name, and its name is built the same way from the section's
                            // qualified name.
                            fieldId = fieldId+"."+subFieldInfo.getName();

                            e.setFieldID(fieldId);
                            e.setFieldName(qualifierSection.getQualifiedName()+"."+subFieldInfo.getName());
                            e.setFieldValue(subFieldValue);
                        }
                    }catch (FieldNotFoundException ex) {
                        log.debug(ex.getMessage());
                    }
                } else {
                    try {
                        if(subFieldName==null) {
                            DataObjectSection parentSection = fieldObject.getParentSection();
                            if (parentSection != null) {
                                e.setField(parentSection, subFieldValue);
                            }
                        } else {
                            FieldMetaInfo subFieldInfo = fieldObject.getMetaInfo().getFieldMetaInfo(subFieldName);
                            e.setField(fieldObject, subFieldInfo.getIndex(), subFieldValue);
                        }
                    }catch (FieldNotFoundException ex) {
                        log.debug(ex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Treats lastQualifier as a field name on the field object's meta info and returns the section
     * at that field's index; it returns null when no qualifier is set or no field of that name
     * exists.
     */
    private static DataObjectSection getLastQualifierSection(DataObject fieldObject, String lastQualifier) {
        if(lastQualifier!=null) {
            try {
                SectionMetaInfo qualifierMetaInfo = (SectionMetaInfo)fieldObject.getMetaInfo().getFieldMetaInfo(lastQualifier);
                DataObjectSection qualifierSection = fieldObject.getSection(qualifierMetaInfo.getIndex());
                return qualifierSection;
            }catch (FieldNotFoundException e) {
                log.debug(e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Default hook: rethrowing means the first reported error ends the parse. A subclass that
     * returns instead lets parsing go on from the recovery paths shown above.
     */
    public void onException(SwiftException e) throws SwiftException {
        throw e;
    }

    /**
     * Hook for subclasses to enrich the exception; here it only records the sub-field name.
     */
    SwiftTokenizeException createSwiftTokenizeException(DataObject fieldObject, String subFieldName, SwiftTokenizeException ex)
    throws SwiftTokenizeException {
        ex.setSubfieldName(subFieldName);
        return ex;
    }

    /**
     * Look-ahead test that the next size characters all satisfy isCharSetA; it is false when fewer
     * than size remain.
     */
    public boolean isAlphabetic(int size) {
        if (!isRemaining(size)) {
            return false;
        }

        int end = currentIndex + size;
        for (int i = currentIndex; i < end; i++) {
            if (!isCharSetA(chars[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty lines are forbidden only for the X and Z sets (with or without CRLF) and only under
     * strict checking; every other set allows them.
     */
    public String parseMultiLineSubField(CharSet charSet, int nLines, int maxSize, boolean tillEnd,
                                         DataObject fieldObject, String subFieldName) throws SwiftException {
        boolean disallowEmptyLines = false;
        if(charSet == CharSet.charSetX || charSet == CharSet.charSetXWithCRLF ||
           charSet == CharSet.charSetZ || charSet == CharSet.charSetZWithCRLF) {
            disallowEmptyLines = this.strictFormatCheck;
        }
        return this.parseMultiLineSubField(charSet, nLines, maxSize, tillEnd, fieldObject, subFieldName, disallowEmptyLines);
    }

    /**
     * Counts lines by CRLF pairs and stops before a CRLF that would begin a line past the limit,
     * leaving that CRLF unread. For example, nLines 2 on "AB\r\nCD\r\nEF" takes the first CRLF
     * (lines becomes 1), breaks at the second, returns "AB\r\nCD", and leaves the cursor on the
     * second CR. tillEnd lifts the limit to 10000 lines.
     */
    public String parseMultiLineSubField(CharSet charSet, int nLines, int maxSize, boolean tillEnd,
                                         DataObject fieldObject, String subFieldName,
                                         boolean disallowEmptyLines) throws SwiftException {
        int maxLines = tillEnd ? 10000 : nLines;
        int index = currentIndex;
        int lines = 0;
        boolean charSetError = false;

        outer:
        while (lines < maxLines) {
            while (index < endIndex) {
                if (chars[index] == '\r' && index + 1 < endIndex && chars[index + 1] == '\n') {
                    if (lines == maxLines - 1) {
                        break outer;
                    } else {
                        index += 2;
                        lines++;
                        continue outer;
                    }
                }

                // Without tillEnd the value ends at the bad character; with tillEnd it is only
                // flagged and scanning goes on.
                if (!charSet.isValid(chars[index])) {
                    charSetError = true;
                    // with tillEnd the error is reported after the whole value is read
                    if (!tillEnd) {
                        break outer;
                    }
                }

                index++;
            }

            // Reached when the buffer ends inside a line, which ends the outer loop as well.
            break;
        }
        // Counts the final line, so lines equals the number of lines in the value (2 in the
        // example above).
        lines++;

        int foundSize = index - currentIndex;
        String subFieldValue = this.getString(currentIndex, foundSize);

        boolean verifyLineStart = this.strictFormatCheck;
        SwiftFieldValidationHelper.checkMultiLineFieldValue(this, charSet, subFieldValue, nLines,
                                  maxSize, charSetError, fieldObject, subFieldName, disallowEmptyLines, verifyLineStart);

        // A maxSize of 0 always reports SWT302 after the helper's checks, with the line format as
        // argument.
        if (maxSize == 0) {
            throwExceptionFormatted(fieldObject, subFieldName, subFieldValue, "SWT302",
                                    new Object[]{subFieldName, charSet.getLinesFormat(lines, maxSize)});
        }

        if (saveLocators && subFieldName != null) {
            addLocator(subFieldName, currentIndex, currentIndex + foundSize);
        }

        // The cursor advances only after validation, so a thrown error leaves it at the start of
        // the sub-field.
        currentIndex += foundSize;
        return subFieldValue;
    }

    public String parseSubFieldWithSeparators(CharSet charSet, int size, boolean exact, boolean tillEnd, String separator,
                                              DataObject fieldObject, String subFieldName) throws SwiftException {
        // Whether an empty value is allowed is decided by the helper from the charset alone,
        // without regard to strict checking.
        return this.parseSubFieldWithSeparators(charSet, size, exact, tillEnd, separator, fieldObject,
                                          subFieldName, SwiftFieldValidationHelper.shouldDisallowEmptyField(charSet));
    }

    /**
     * The value ends at the earlier of the size cap (none with tillEnd) and the first separator
     * found. For example, with the cursor at 0, size 16 and "ABC//D" with separator "//", the
     * separator is at 3 and the value is "ABC".
     */
    public String parseSubFieldWithSeparators(CharSet charSet, int size, boolean exact, boolean tillEnd, String separator,
                                              DataObject fieldObject, String subFieldName, boolean disallowEmptyField)
    throws SwiftException {
        int separatorIndex = findSeparator(size, separator);
        int end = tillEnd ? endIndex : min(endIndex, currentIndex + size);
        if (separatorIndex != -1) {
            end = min(end, separatorIndex);
        }

        return parseSubField0(charSet, size, exact, tillEnd, end, fieldObject, subFieldName, disallowEmptyField);
    }

    /**
     * Uses the earliest match among all separators; in "AB\r\nC//", "\r\n" at index 2 wins over
     * "//" at index 5.
     */
    public String parseSubFieldWithSeparators(CharSet charSet, int size, boolean exact, boolean tillEnd, String [] separators,
                                              DataObject fieldObject, String subFieldName)
    throws SwiftException {
        int separatorIndex = -1;
        for(int i = 0; i < separators.length; i++) {
            int nextSep = findSeparator(size, separators[i]);
            if (nextSep != -1) {
                separatorIndex = separatorIndex == -1 ? nextSep : min(separatorIndex, nextSep);
            }
        }

        int end = tillEnd ? endIndex : min(endIndex, currentIndex + size);
        if (separatorIndex != -1) {
            end = min(end, separatorIndex);
        }

        return parseSubField0(charSet, size, exact, tillEnd, end, fieldObject,
                              subFieldName, SwiftFieldValidationHelper.shouldDisallowEmptyField(charSet));
    }

    /**
     * The caller's empty-field flag is used as given, whatever the strictFormatCheck setting.
     */
    public String parseSubField(CharSet charSet, int size, boolean exact, boolean tillEnd,
                                DataObject fieldObject, String subFieldName, boolean disallowEmptyField) throws SwiftException {
        int end = tillEnd ? endIndex : min(endIndex, currentIndex + size);
        return this.parseSubField0(charSet, size, exact, tillEnd, end, fieldObject,
                                        subFieldName, disallowEmptyField);
    }

    /**
     * An empty value is rejected only when strict checking is on and the helper disallows empties
     * for this charset.
     */
    public String parseSubField(CharSet charSet, int size, boolean exact, boolean tillEnd,
                                DataObject fieldObject, String subFieldName) throws SwiftException {
        int end = tillEnd ? endIndex : min(endIndex, currentIndex + size);
        return this.parseSubField0(charSet, size, exact, tillEnd, end, fieldObject, subFieldName,
                                   this.strictFormatCheck && SwiftFieldValidationHelper.shouldDisallowEmptyField(charSet));
    }

    /**
     * Without tillEnd, scanning stops at the first invalid character, so the value can be empty.
     * With tillEnd, a separator-set character ends the value, while any other invalid character is
     * flagged and skipped over, and firstCharError marks a bad first character. The value is then
     * validated, checked for double commas when the set is D, recorded as a locator, and consumed.
     */
    public String parseSubField0(CharSet charSet, int size, boolean exact, boolean tillEnd, int end,
                                 DataObject fieldObject, String subFieldName, boolean disallowEmptyField) throws SwiftException {
        boolean charSetError = false;
        boolean firstCharError = false;
        int i;
        for (i = currentIndex; i < end; i++) {
            if (!charSet.isValid(chars[i])) {
                if (!tillEnd) {
                    break;
                }
                if (CharSet.charSetSeparator.isValid(chars[i])) {
                    break;
                } else {
                    charSetError = true;
                    if(i == currentIndex) {
                        firstCharError = true;
                    }
                }
            }
        }

        int foundSize = i - currentIndex;
        String subFieldValue = this.getString(currentIndex, foundSize);

        // when field 77T is present, only non-empty values are checked and empty values are allowed
        if(isFieldPresent("77","T")) {
            if(subFieldValue.length() != 0) {
                SwiftFieldValidationHelper.checkFieldValue(this, charSet, size, exact,
                                 charSetError, firstCharError, fieldObject, subFieldName, subFieldValue, false);
            }
        } else {
            SwiftFieldValidationHelper.checkFieldValue(this, charSet, size, exact,
                             charSetError, firstCharError, fieldObject, subFieldName, subFieldValue,
                             disallowEmptyField);
        }

        // The double-comma check runs only for the D set.
        if(charSet == CharSet.charSetD) {
            SwiftFieldValidationHelper.checkDoubleComma(this, charSet, size, exact,
                                         fieldObject, subFieldName, subFieldValue);
        }

        if (saveLocators && subFieldName != null) {
            addLocator(subFieldName, currentIndex, currentIndex + foundSize);
        }

        currentIndex += foundSize;
        return subFieldValue;
    }

    /**
     * Hook that returns false here, so the stricter branch above applies unless a subclass reports
     * the field as present.
     */
    protected boolean isFieldPresent(String fieldTag, String option) {
        return false;
    }

    /**
     * Stores the locator under the sub-field name, replacing any earlier one.
     */
    public void addLocator(String subFieldName, int startIndex, int endIndex) {
        Locator locator = createLocator(startIndex, endIndex);
        locators.put(subFieldName, locator);
    }

    /**
     * Returns null in this class; subclasses supply real locators.
     */
    protected Locator createLocator(int currentIndex, int endIndex) {
        return null;
    }

    /**
     * Spans the whole content region rather than one sub-field.
     */
    public Locator createFieldLineLocator() {
        return createLocator(startIndex, endIndex);
    }

    /**
     * Reads 4 A, 2 A and 2 C characters, then 3 more C characters only when the next character is
     * in charSetC, giving 8 or 11 characters. tillEnd applies only to the optional last part.
     */
    public String parseBICField(boolean tillEnd, DataObject fieldObject, String subFieldName) throws SwiftException {
        String subFieldValue = this.parseSubField(CharSet.charSetA, 4, true, false, fieldObject, subFieldName);
        subFieldValue = safeAppend(subFieldValue, this.parseSubField(CharSet.charSetA, 2, true, false, fieldObject, subFieldName));
        subFieldValue = safeAppend(subFieldValue, this.parseSubField(CharSet.charSetC, 2, true, false, fieldObject, subFieldName));
        if(this.isCharSetValue(CharSet.charSetC)) {
            subFieldValue = safeAppend(subFieldValue, this.parseSubField(CharSet.charSetC, 3, true, tillEnd, fieldObject, subFieldName));
        }
        return subFieldValue;
    }

    /**
     * Rethrows when cascading was off; otherwise it keeps the first exception seen and returns it.
     */
    private TransformException handleBICException(boolean oldCascade, TransformException firstEx, SwiftException e) throws SwiftException {
        if(!oldCascade) {
            throw e;
        }
        if(firstEx==null) {
            firstEx = e;
        }
        return firstEx;
    }

    /********************************************************************************************
     * Helpers
     */
    // --------------------------------------------------------------------------------------

    public boolean isCharSetValue(CharSet charSet) {
        // Checks only the single character at the cursor and is false at end of input.
        return (isRemaining(1) && charSet.isValid(chars[currentIndex]));
    }

    /**
     * Returns false when the separator starts at the cursor, even if its first character belongs
     * to the set.
     */
    public boolean isCharSetValue(CharSet charSet, String separator) {
        if(isRemaining(1)) {
            if(isSeparator(separator)) {
                return false;
            }
            return charSet.isValid(chars[currentIndex]);
        }
        return false;
    }

    public boolean isCharSetValue(CharSet charSet, String [] separators) {
        if(isRemaining(1)) {
            for(int j=0;j<separators.length;j++) {
                if(isSeparator(separators[j])) {
                    return false;
                }
            }
            return charSet.isValid(chars[currentIndex]);
        }
        return false;
    }

    /**
     * Compares the whole separator against the characters from the cursor onward; it is false if
     * fewer characters remain than the separator has.
     */
    boolean isSeparator(String separator) {
        if(!isRemaining(separator.length())) {
            return false;
        }

        for (int j=0; j < separator.length(); j++) {
            if (separator.charAt(j) != chars[currentIndex+j]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the absolute index of the first full match at or after the cursor, or -1 when there
     * is none. The search runs to endIndex, and callers apply any size cap; a separator cut off by
     * endIndex does not count.
     */
    int findSeparator(int size, String separator) {
        char first = separator.charAt(0);
        int end = endIndex;
        outer:
        for (int i=currentIndex; i < end; i++) {
            if (chars[i] == first) {
                for (int j=1; j < separator.length(); j++) {
                    if (i+j >= end || separator.charAt(j) != chars[i+j]) {
                        continue outer;
                    }
                }
                return i;
            }
        }

        return -1;
    }

    /**
     * The arguments are an absolute start index and a length into string, matching the indices
     * used on chars.
     */
    String getString(int index, int length) {
        return string.substring(index, index+length);
    }

    /********************************************************************************************
     * Main
     */
    // --------------------------------------------------------------------------------------

    public static void main(String [] args) throws SwiftException {
        // With a null field object, applyFieldId attaches no field data, and any format failure
        // goes through onException.
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);

        String input = "2007071D";
        char [] chars = input.toCharArray();
        tokenizer.setContent(chars, new String(chars), 0, chars.length);
        tokenizer.parseSubField(CharSet.charSetN, 8, true, true, null, "Date");
    }

    public static void cmtmain(String [] args) throws SwiftException {
        test();
    }

    /**
     * Each parse starts where the previous one left the cursor; optional parts are guarded by
     * isCharSetValue probes, and the free text is bounded by separators.
     */
    static void test() throws SwiftException {
        String  input = "0001030101RC642,S202axxxxxxxxxxa//vxxxx";
        char [] chars = input.toCharArray();
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        new ExceptionHandler.CascadingExceptionHandler();
        tokenizer.setContent(chars, new String(chars), 0, chars.length);

        DataObject dataObjMT950$F61 = null;
        tokenizer.parseSubField(CharSet.charSetN, 6, true, false, dataObjMT950$F61, "Value_Date");
        if (tokenizer.isCharSetValue(CharSet.charSetN)) tokenizer.parseSubField(CharSet.charSetN, 4, true, false, dataObjMT950$F61, "Entry_Date");
        tokenizer.parseSubField(CharSet.charSetA, 2, false, false, dataObjMT950$F61, "Debit/Credit_Mark");
        if(tokenizer.isCharSetValue(CharSet.charSetA)) tokenizer.parseSubField(CharSet.charSetA, 1, true, false, dataObjMT950$F61, "Funds_Code");
        tokenizer.parseSubField(CharSet.charSetD, 15, false, false, dataObjMT950$F61, "Amount");
        String value6 = tokenizer.parseSubField(CharSet.charSetA, 1, true, false, dataObjMT950$F61, "Transaction_Type_Identification_Code");
               value6+= tokenizer.parseSubField(CharSet.charSetC, 3, true, false, dataObjMT950$F61, "Transaction_Type_Identification_Code");
        // The free text ends at whichever comes first, "//" or CRLF, and tillEnd lets it run past
        // the 16-character cap during scanning.
        tokenizer.parseSubFieldWithSeparators(CharSet.charSetX, 16, false, true, new String[]{"//", "\r\n"}, dataObjMT950$F61, "Reference_for_the_Account_Owner");

        // The text after "//" is optional and is read only when the double slash is actually
        // present.
        if(tokenizer.canSkipDoubleSlash()) {
            tokenizer.skipDoubleSlash(dataObjMT950$F61);
            tokenizer.parseSubFieldWithSeparators(CharSet.charSetX, 16, false, true, "\r\n", dataObjMT950$F61, "Account_Servicing_Institution's_Reference");
        }
    }

    public void setPositiveFormatMatch(boolean positiveFormatMatch) {
        this.positiveFormatMatch = positiveFormatMatch;
    }

    public boolean isPositiveFormatMatch() {
        return positiveFormatMatch;
    }

    /**
     * Returns val2 unchanged when val1 is null, so a BIC can be built starting from a null first
     * part.
     */
    protected static final String safeAppend(String val1, String val2) {
        if(val1==null) {
            return val2;
        } else {
            return val1 + val2;
        }
    }
    
}
