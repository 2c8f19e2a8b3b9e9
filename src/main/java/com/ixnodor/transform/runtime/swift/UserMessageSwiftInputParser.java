package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.runtime.common.CommonSwiftWriter;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.LocationInfo;
import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.runtime.LocatorImpl;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * UserMessageSwiftParser handles messages with user defined fields. The fields of the message are read from a
 * <code>UserTextContent</code> and parsed into DataObjects.
 */
public abstract class UserMessageSwiftInputParser extends SwiftInputParser {

    /** The TextContent (fields) to parse */
    protected transient UserTextContent    textContent = null;

    /**
     * CRLF separates lines inside a field's content. Its two characters are why Text2 starts at
     * the current index + 2.
     */
    private static final String            SEPARATOR   = "\r\n";

    /**
     * Creates a parser for the given service element.
     * 
     * @param serviceElement Swift Serivce element.
     */
    protected UserMessageSwiftInputParser(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    /**
     * Parses the given text content into a DataObject.
     * 
     * @param textContent Text Content (Next field available in this instance of text content will be parsed)
     * @return Returns a DataObject which represents the parsed message.
     * @throws TransformException Throws a TransformException if swift message is not valid
     */
    public DataObject parseData(TextContent textContent) throws TransformException {
        // The content is kept in a field so that all helper methods read the same state. This
        // means one instance can parse only one message at a time. Content that is not a
        // UserTextContent fails with ClassCastException.
        this.textContent = (UserTextContent)textContent;
        DataObject data = parseTextBlock();
        return data;
    }

    /**
     * Clears the cached parsing state, including the text content.
     */
    protected void clearCachedData() {
        super.clearCachedData();
        textContent = null;
    }

    /** @see com.ixnodor.transform.runtime.swift.SwiftInputParser#getTextContext() */
    protected TextContent getTextContext() {
        return textContent;
    }

    /** Field validator whose exceptions carry the current field information and are reported through onException. */
    protected SwiftFieldValidation fieldValidator = new SwiftFieldValidation() {
        // Every validation exception is created carrying the current field and sequence.
        protected SwiftException createException(String messageId, Object[] args) {
            SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted(messageId, args);
            updateExceptionInfoWithCurrentField(e);
            return e;
        }

        // Errors go to onException instead of being thrown, so the exception handler decides
        // whether parsing continues.
        protected void throwException(SwiftException exception) throws SwiftException {
            onException(exception);
        }
    };

    /**
     * Sets the swift-field-name and swift-current-sequence attributes of swift parse exception of the current field.
     * 
     * @param e
     */
    protected void updateExceptionInfoWithCurrentField(SwiftParseException e) {
        super.updateExceptionInfoWithCurrentField(e);
        e.setSequenceName(getCurrentSequence());
    }

    /**
     * Sets the swift-field-name and swift-current-sequence attributes of swift parse exception of the next field. The
     * current-sequence name is set only when there is a next field.
     * 
     * @param e
     */
    protected void updateExceptionInfoWithNextField(SwiftParseException e) {
        super.updateExceptionInfoWithNextField(e);
        // When no field is left, the sequence name is not set here.
        if (textContent.hasNextField()) {
            e.setSequenceName(getCurrentSequence());
        }
    }

    /**
     * Checks if given code matches with the next open tagged block start tag or next tagged block end tag.
     * 
     * @param code
     * @param start
     * @return Returns true if if given code matches with the next open tagged block start tag or next tagged block end
     *         tag. false otherwise.
     */
    public boolean isBlock(String code, boolean start) {
        // This only looks at the next field and never consumes it. Field 16 with option R marks a
        // block start, and option S marks a block end.
        if (textContent.isNextFieldId(16)) {
            if (start ? textContent.isNextFieldOption('R') : textContent.isNextFieldOption('S')) {
                try {
                    tokenizer.setContent(textContent.getNextField(), true);
                    String value = tokenizer.parseSubField(CharSet.charSetC,
                                                           16,
                                                           false,
                                                           true,
                                                           null,
                                                           "Code");
                    // The code comparison is exact and case-sensitive.
                    if (!value.equals(code)) return false;
                    return true;
                } catch (SwiftException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reports a field that is still left. If the next field is a tagged block field, it is reported with its
     * content; any other field is reported as unexpected.
     */
    protected void checkAndReportFieldEndProblems() throws SwiftException {
        // Only the first leftover field is reported, and it is not consumed. A leftover field 16
        // is reported with its content (SWT171); any other field is reported by tag and option
        // (SWT150).
        if (textContent.hasNextField()) {
            if (textContent.isNextFieldId(16)) {
                tokenizer.setContent(textContent.getNextField(), true);
                String tokenContent = tokenizer.getContentString();
                SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT171", tokenContent);
                updateExceptionInfoWithNextField(e);
                onException(e);
            } else {
                SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT150",
                                                                                         textContent.getNextFieldTagOptionStr());
                updateExceptionInfoWithNextField(e);
                onException(e);
            }
        }
    }

    /**
     * Tells the parser that start of a sequence encountered.
     * 
     * @param sequenceName
     */
    protected void sequenceStarted(String sequenceName) {
        parsingContext.sequenceStarted(sequenceName);
    }

    /**
     * Tells the parser that end of a sequence encountered.
     * 
     * @param sequenceName
     */
    protected void sequenceEnded(String sequenceName) {
        parsingContext.sequenceEnded(sequenceName);
    }

    /**
     * Returns the current sequence name.
     * 
     * @return Returns the current sequence name.
     */
    public String getCurrentSequence() {
        return parsingContext.getCurrentSequence();
    }

    /**
     * Checks if given code matches with the next open tagged block start tag.
     * 
     * @param code Expected tagged block code.
     * @return <code>true</code> if given code matches with the next open tagged block start tag.
     *         <code>false</code> otherwise.
     */
    public boolean isBlockStart(String code) {
        return isBlock(code, true);
    }

    /**
     * Checks if given code matches with the next open tagged block end tag.
     * 
     * @param code Expected tagged block code.
     * @return <code>true</code> if given code matches with the next open tagged block end tag. <code>false</code>
     *         otherwise.
     */
    public boolean isBlockEnd(String code) {
        return isBlock(code, false);
    }

    /**
     * Consumes the next tagged block start or tagged block end field. If its code does not match, or the next field
     * is not the expected tagged block field, or there is no next field, a SwiftParseException is thrown.
     * 
     * @param code Expected tagged block code.
     * @param start if true then code is tagged block start code, otherwise it is tagged block close code.
     */
    public void assertBlock(String code, boolean start) throws SwiftException {
        // The field is consumed only when both the tag and the option match. After that it must
        // hold nothing beyond the code.
        if (textContent.isNextFieldId(16)) {
            if (start ? textContent.isNextFieldOption('R') : textContent.isNextFieldOption('S')) {
                tokenizer.setContent(textContent.nextField(), true);
                String value = tokenizer.parseSubField(CharSet.charSetC,
                                                       16,
                                                       false,
                                                       true,
                                                       null,
                                                       "Code");
                tokenizer.assertEmpty(null);
                if (value.equals(code)) return;
                // A wrong code is detected after the field has been consumed, so the error points
                // at the current (consumed) field.
                if (start) {
                    SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT151",
                                                                                             value,
                                                                                             code);
                    updateExceptionInfoWithCurrentField(e);
                    throw e;
                }
                SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT152", value, code);
                updateExceptionInfoWithCurrentField(e);
                throw e;
            }
        }
        // Variants A name the unexpected next field, and variants B cover content with no fields
        // left. These are thrown directly, so the exception handler cannot let parsing continue.
        SwiftParseException ex;
        if (textContent.hasNextField()) {
            if (start) {
                ex = SwiftResource.createSwiftParseExceptionFormatted("SWT153A", textContent.getNextFieldTagOptionStr(), code);
            } else {
                ex = SwiftResource.createSwiftParseExceptionFormatted("SWT154A", textContent.getNextFieldTagOptionStr(), code);
            }
        } else {
            if (start) {
                ex = SwiftResource.createSwiftParseExceptionFormatted("SWT153B", code);
            } else {
                ex = SwiftResource.createSwiftParseExceptionFormatted("SWT154B", code);
            }
        }
        // The error is located at the offending next field, or at the last consumed field when
        // none remain.
        if (textContent.hasNextField()) {
            updateExceptionInfoWithNextField(ex);
        } else {
            updateExceptionInfoWithCurrentField(ex);
        }
        throw ex;
    }

    /**
     * Checks if the next field is field 15 with the option given by the last character of the field string.
     * 
     * @param field Swift field identifier.
     * @return true if the next field is field 15 with the requested option.
     */
    public boolean isNewSequenceStart(String field) {
        // The option is the last character of the string, and the tag is always 15. "15B" checks
        // for field 15 with option B. An empty string throws StringIndexOutOfBoundsException.
        char fieldOption = field.charAt(field.length() - 1);
        if (textContent.isNextFieldId(15) && textContent.isNextFieldOption(fieldOption)) {
            return true;
        }
        return false;
    }

    /**
     * If the next field is the requested field tag-options , then the field is skipped. If the next field is a
     * different field or there is no next field, then an appropriate SwiftParseException is thrown.
     * 
     * @param field Swift field identifier.
     */
    public void assertNewSequence(String field) throws SwiftException {
        char fieldOption = field.charAt(field.length() - 1);
        if (textContent.isNextFieldId(15) && textContent.isNextFieldOption(fieldOption)) {
            // A new-sequence field 15 must be empty. It is consumed and any content is rejected.
            tokenizer.setContentNoCheckEmpty(textContent.nextField());
            tokenizer.assertEmpty(null);
            return;
        }
        String message = textContent.hasNextField()
            ? ("Unexpected field " + textContent.getNextFieldTagOptionStr() + ". ")
                    : "";
        // This is thrown directly rather than passed to onException, so it always stops parsing.
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT155", field);
        updateExceptionInfoWithNextField(e);
        throw e;
    }

    //==============================================================================================================
    //=========================================== Utility methods ==================================================
    //==============================================================================================================
    /**
     * Reads the SwiftFieldDef elements of the SwiftField.xml resource into a SwiftFieldManager.
     * 
     * @return the field manager
     */
    static SwiftFieldManager readXML() throws IOException, ParserConfigurationException, SAXException {
        SwiftFieldManager manager = new SwiftFieldManager("swift");
        System.out.println("Reading SwiftField.XML");
        // SwiftField.xml is loaded as a classpath resource through CommonSwiftWriter's class. The
        // stream is closed once the document has been built.
        InputStream resourceAsStream = CommonSwiftWriter.class.getResourceAsStream("/SwiftField.xml");
        SwiftFieldsFormatXML swiftFieldsFormatXML = new SwiftFieldsFormatXML();
        Document doc = SwiftFieldsFormatXML.createDocument(resourceAsStream);
        resourceAsStream.close();
        Element docElm = doc.getDocumentElement();
        NodeList childElements = DesignElementXML.getChildElementsByTagName(docElm, "SwiftFieldDef");
        for (int i = 0; i < childElements.getLength(); i++) {
            Element fieldDefElm = (Element)childElements.item(i);
            // Every SwiftFieldDef child is read with the default type options.
            SwiftFieldDef fieldDef = swiftFieldsFormatXML.readSwiftFieldDef(fieldDefElm, SwiftTypeOptions.DEFAULT);
            manager.addFieldDef(fieldDef);
        }
        // The loaded definitions are marked unmodified, so the loading itself does not count as a
        // change.
        manager.setModified(false);
        return manager;
    }

    /* Swift field data will be stored under dataObj77E DataObject. */
    protected void parseOption77E(DataObject dataObj77E, String field77EFormat) throws SwiftException {
        // The first two characters of the format give the Text1 length, passed where the other
        // overload passes a fixed 73. A format starting "73z" gives 73 with character set Z. A
        // non-numeric prefix throws NumberFormatException.
        int text1Format = Integer.parseInt(field77EFormat.substring(0, 2));
        CharSet field77ECharSet = getCharSetFrom77EFormat(field77EFormat);
        tokenizer.setContentNoCheckEmpty(textContent.nextField());
        tokenizer.setSaveLocators(saveLocationInfo);
        // value1 is reset so a value from an earlier field never remains. If Text1 is in neither
        // character set it stays empty, and a zero-width locator is saved at the current position.
        value1 = "";
        if (tokenizer.isCharSetValue(field77ECharSet)) {
            value1 = tokenizer.parseSubFieldWithSeparators(field77ECharSet,
                                                           text1Format,
                                                           false,
                                                           true,
                                                           SEPARATOR,
                                                           dataObj77E,
                                                           dataObj77E.getFieldName(0),
                                                           false);
        } else if (saveLocationInfo) {
            int currentIndex = tokenizer.getCurrentIndex();
            tokenizer.addLocator(dataObj77E.getFieldName(0), currentIndex, currentIndex);
        }
        value2 = null;
        // The + 2 skips the CRLF separator. It is computed before the separator is consumed, so it
        // marks where Text2 starts.
        int value2StartIndex = tokenizer.getCurrentIndex() + 2;
        // With only one field slot there is nowhere to store Text2. After the CRLF, the rest of
        // the field is put back into the text content so later parsing reads it as field content.
        if (dataObj77E.getFieldCount() == 1) {
            if (tokenizer.isSeparator(SEPARATOR)) {
                tokenizer.skipCRLF(dataObj77E);
                UserTextContent textContext = (UserTextContent)getTextContext();
                textContext.putBack(tokenizer.currentIndex); //make the remainder of the field active.
            }
        } else { //parse Text2 (rest of 77E)
            // Per-line locators are switched off while Text2 is gathered. One locator spanning all
            // of Text2 is added afterwards instead.
            tokenizer.setSaveLocators(false);
            if (tokenizer.isSeparator(SEPARATOR)) {
                tokenizer.skipCRLF(dataObj77E);
                value2 = tokenizer.getString(value2StartIndex, tokenizer.getEndIndex() - tokenizer.currentIndex);
            } else {
                tokenizer.assertEmpty(dataObj77E);
            }
            // Every field still left in the text content is folded into Text2, joined with CRLF.
            // Text2 "ABC" plus remaining "XYZ" gives "ABC\r\nXYZ", so nothing after 77E is parsed
            // as a separate field.
            String copyOfFields = textContent.getRestOfFields();
            if (copyOfFields != null) {
                if (value2 == null) {
                    value2 = copyOfFields;
                } else {
                    value2 = value2 + SEPARATOR + copyOfFields;
                }
            }
            if (value2 != null) {
                if (saveLocationInfo) {
                    tokenizer.setSaveLocators(true);
                    //use last field end location for Text2 end location.
                    tokenizer.addLocator(dataObj77E.getFieldName(1), value2StartIndex, textContent.getEndIndex());
                }
                // The tokenizer is moved back to the Text2 start so that Text2 validation
                // positions its errors from there.
                tokenizer.reset(value2StartIndex);
                check77ESecondSubFieldValue(tokenizer, value2, dataObj77E, field77EFormat);
            }
        }
    }

    private static CharSet getCharSetFrom77EFormat(String field77EFormat) {
        // Only a format starting with "73z" (case-sensitive) selects character set Z; every other
        // format uses X.
        return field77EFormat.startsWith("73z") ? new CharSet.CharSetZ() : CharSet.charSetX;
    }

    /** Parses field 77E whose Text1 may be in character set X or Z. */
    protected void parseOption77E(DataObject dataObj77E) throws SwiftException {
        tokenizer.setContentNoCheckEmpty(textContent.nextField());
        tokenizer.setSaveLocators(saveLocationInfo);
        value1 = "";
        CharSet charSetZ = new CharSet.CharSetZ();
        if (tokenizer.isCharSetValue(CharSet.charSetX)) {
            value1 = tokenizer.parseSubFieldWithSeparators(CharSet.charSetX,
                                                           73,
                                                           false,
                                                           true,
                                                           SEPARATOR,
                                                           dataObj77E,
                                                           dataObj77E.getFieldName(0),
                                                           false);
        } else if (tokenizer.isCharSetValue(charSetZ)) {
            value1 = tokenizer.parseSubFieldWithSeparators(charSetZ,
                                                           73,
                                                           false,
                                                           true,
                                                           SEPARATOR,
                                                           dataObj77E,
                                                           dataObj77E.getFieldName(0),
                                                           false);
        } else if (saveLocationInfo) {
            int currentIndex = tokenizer.getCurrentIndex();
            tokenizer.addLocator(dataObj77E.getFieldName(0), currentIndex, currentIndex);
        }
        value2 = null;
        int value2StartIndex = tokenizer.getCurrentIndex() + 2;
        if (dataObj77E.getFieldCount() == 1) {
            if (tokenizer.isSeparator(SEPARATOR)) {
                tokenizer.skipCRLF(dataObj77E);
                UserTextContent textContext = (UserTextContent)getTextContext();
                //make the remainder of the field active.
                textContext.putBack(tokenizer.currentIndex);
            }
        } else { //parse Text2
            tokenizer.setSaveLocators(false);
            if (tokenizer.isSeparator(SEPARATOR)) {
                tokenizer.skipCRLF(dataObj77E);
                value2 = tokenizer.getString(value2StartIndex, tokenizer.getEndIndex() - tokenizer.currentIndex);
            } else {
                tokenizer.assertEmpty(dataObj77E);
            }
            String copyOfFields = textContent.getRestOfFields();
            if (copyOfFields != null) {
                if (value2 == null) {
                    value2 = copyOfFields;
                } else {
                    value2 = value2 + SEPARATOR + copyOfFields;
                }
            }
            if (value2 != null) {
                if (saveLocationInfo) {
                    tokenizer.setSaveLocators(true);
                    tokenizer.addLocator(dataObj77E.getFieldName(1), value2StartIndex, textContent.getEndIndex());
                }
                tokenizer.reset(value2StartIndex);
            }
        }
    }

    private static void check77ESecondSubFieldValue(SwiftFieldProcessingContext pcxt,
            String subFieldValue,
            DataObject fieldObject,
            String field77EFormat) throws SwiftException {
        // Text2 limits come from the format from index 8 up to one character before the last ']',
        // written as lines*size. If that text is "35*50", Text2 may have 35 lines of at most 50
        // characters. A format without '*' in that range makes substring throw.
        String text2Format = field77EFormat.substring(8, field77EFormat.lastIndexOf(']') - 1);
        int indexOfStar = text2Format.indexOf("*");
        int lines = Integer.parseInt(text2Format.substring(0, indexOfStar));
        int maxSize = Integer.parseInt(text2Format.substring(indexOfStar + 1));
        // The multi-line variant of the character set is used because Text2 contains CRLF line
        // breaks.
        CharSet charSet = getCharSetFrom77EFormat(field77EFormat).getMultiLineCharSet();
        boolean charSetError = !charSet.isValid(subFieldValue);
        SwiftFieldValidationHelper.checkMultiLineFieldValue(pcxt,
                                                            charSet,
                                                            subFieldValue,
                                                            lines,
                                                            maxSize,
                                                            charSetError,
                                                            fieldObject,
                                                            "Text2",
                                                            true,
                                                            false);
    }

    /**
     * If the next field is the requested open tagged block, then the field is skipped. If the next field is a different
     * field or there is no next field, then an appropriate SwiftParseException is thrown.
     * 
     * @param code
     * @throws SwiftException
     */
    public void assertBlockStart(String code) throws SwiftException {
        assertBlock(code, true);
    }

    /**
     * If the next field is the requested closedtagged block, then the field is skipped. If the next field is a
     * different field or there is no next field, then an appropriate SwiftParseException is thrown.
     * 
     * @param code
     * @throws SwiftException
     */
    public void assertBlockEnd(String code) throws SwiftException {
        assertBlock(code, false);
    }

    /**
     * Compares the qualifier value with the qualifierName, ignoring case and characters beyond the fourth.
     * 
     * @param value
     * @param qualifierName
     * @return
     * @throws TransformException
     */
    protected boolean isQualifier(String value, String qualifierName) throws TransformException {
        // A value matches when it is equal, equal ignoring case, or longer than four characters
        // with its first four matching ignoring case. "abcdE" matches "ABCD". Null never matches.
        if (value == null) return false;
        if (value.equals(qualifierName)) return true; // the qualifier parsed correctly
        if (value.equalsIgnoreCase(qualifierName)) return true; // qualifier matched but case was not correct
        if (value.length() > 4) { // expected a 4-character qualifier maximum. There were more than 4 characters.
            String subValue = value.substring(0, 4);
            if (subValue.equalsIgnoreCase(qualifierName)) return true; // qualifer matched but case not correct and
            // expected 4 characters, but there were more
            // than 4 characters
        }
        return false;
    }

    /**
     * When <code>isQualifier(String, String)</code> returns true, checks for qualifier issues and reports them.
     * 
     * @param qualifierObject
     * @param value
     * @param qualifierName
     * @throws TransformException
     */
    protected void checkAndReportQualifier(DataObject qualifierObject, String value, String qualifierName) throws TransformException {
        checkAndReportQualifierIssues(value, qualifierName, qualifierObject);
        // If onException throws for a qualifier issue, the location is not updated.
        updateSwiftQualifierFieldLocation(qualifierObject, tokenizer);
    }

    private void checkAndReportQualifierIssues(String value, String qualifierName, DataObject qualifierObject)
            throws TransformException {
        // The value must not be null. Callers are expected to call this only after isQualifier
        // returned true.
        if (value.equals(qualifierName)) return; // the qualifier parsed correctly
        if (value.equalsIgnoreCase(qualifierName)) { // qualifier matched but case was not correct
            SwiftParseException ex = createSwiftParseException("SWT320", new Object[]{qualifierName, value});
            ex.setErrorObject(qualifierObject, qualifierName);
            onException(ex);
        } else if (value.length() > 4) { // expected a 4-character qualifier maximum. There were more than 4 characters.
            SwiftParseException ex = createSwiftParseException("SWT320", new Object[]{qualifierName, value});
            ex.setErrorObject(qualifierObject, qualifierName);
            onException(ex);
        }
    }

    /**
     * Reports inclusion of a qualifier which is not expected for the field.
     * 
     * @param swiftFieldSection <code>DataObjectSection</code> of the swiftField
     * @param qualifier Qualifier value
     * @param field Swift field tag
     * @throws SwiftException
     */
    protected void illegalQualifier(DataObjectSection swiftFieldSection, String qualifier, int field) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT156", qualifier, field);
        updateExceptionInfoWithCurrentField(e);
        e.setField(swiftFieldSection, null);
        onException(e);
    }

    /**
     * Reports illegal qualifier option for a swift field.
     * 
     * @param swiftQualifierSection <code>DataObjectSection</code> of the qualified swiftField
     * @param optionStr Swift field option string.
     * @param qualifier Qualifier value
     * @param field Swift field tag
     * @throws SwiftException Throws a SwiftParseException if exception is thrown by exception handler when validation
     *             errors occur.
     */
    protected void illegalQualifierOption(DataObjectSection swiftQualifierSection,
            String optionStr,
            String qualifier,
            int field) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT157",
                                                                                 new Object[]{optionStr,
                                                                                 qualifier,
                                                                                 new Integer(field)});
        updateExceptionInfoWithCurrentField(e);
        e.setField(swiftQualifierSection, null);
        onException(e);
    }

    /**
     * Reports illegal field option for a swift-field and skips the field.
     * 
     * @param swiftFieldSection <code>DataObjectSection</code> of the swiftField
     * @param optionStr Swift field option string.
     * @param fieldStr Swift field tag e.g. 23, 31D etc.
     * @throws SwiftException Throws a SwiftParseException if exception is thrown by exception handler.
     */
    protected void illegalFieldOption(DataObjectSection swiftFieldSection, String optionStr, String fieldStr)
            throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT158",
                                                                                 new Object[]{optionStr, fieldStr});
        // The exception takes its field information from the next field before it is skipped, so
        // it describes the skipped field.
        updateExceptionInfoWithNextField(e);
        e.setField(swiftFieldSection, null);
        // The field is consumed before the handler runs, so it stays skipped even if onException
        // throws.
        skipField(); // skip the field
        onException(e);
    }

    /**
     * Checks missing field error for swiftField object. If absent and not optional, an appropriate exception is
     * reported.
     * 
     * @param swiftFieldSection <code>DataObjectSection</code> of the swiftField
     * @param field Swift field tag e.g. 23, 31D etc.
     * @param optional if true then it is legal for the field to be absent, otherwise not.
     * @throws SwiftParseException Throws a SwiftParseException if missing field error is detected.
     */
    protected boolean checkAndReportMissingField(DataObjectSection swiftFieldSection, int field, boolean optional) throws SwiftException {
        // The result tells the caller whether the field is present. An optional field that is
        // absent also returns false, but without an error.
        if (swiftFieldSection.getElementCount() == 0) {
            if (!optional) {
                missingField(swiftFieldSection, field);
            }
            return false;
        }
        return true;
    }

    /** Checks if the field at fieldIndex is null. If null and not optional, a missing field error is reported.
     * 
     * @param parentDataObject
     * @param fieldIndex
     * @param optional
     * @throws SwiftException
     */
    protected boolean checkAndReportMissingCopyOfFields(DataObject parentDataObject, int fieldIndex, boolean optional)
            throws SwiftException {
        // The result tells the caller whether the field is present. An optional field that is
        // absent also returns false, but without an error.
        if (parentDataObject.isNull(fieldIndex)) {
            if (!optional) {
                missingField(parentDataObject, fieldIndex);
            }
            return false;
        }
        return true;
    }

    /** Missing field error. If field is optional this should not be called. */
    protected void missingField(DataObject parentDataObject, int fieldIndex) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT159",
                                                                                 parentDataObject.getFieldName(fieldIndex));
        updateExceptionInfoWithNextField(e);
        e.setField(parentDataObject, fieldIndex, null);
        onException(e);
    }

    /**
     * Missing field error. If field is optional this should not be called.
     */
    protected void missingField(DataObjectSection swiftFieldSection, int field) throws SwiftException {
        SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT159", new Integer(field));
        updateExceptionInfoWithNextField(e);
        e.setField(swiftFieldSection, null);
        onException(e);
    }

    /**
     * Checks and reports an error if the all the elements of the mandatory sequence is missing in the message.
     * 
     * @param sequenceSection Data object section for all records of mandatory sequence.
     */
    protected void checkMandatorySequence(DataObjectSection sequenceSection) throws SwiftException {
        if (sequenceSection.getElementCount() == 0) {
            SwiftParseException e = SwiftResource.createSwiftParseExceptionFormatted("SWT172",
                                                                                     sequenceSection.getName());
            updateExceptionInfoWithNextField(e);
            e.setField(sequenceSection, null);
            onException(e);
        }
    }

    /**
     * The next field is consumed without being parsed.
     */
    void skipField() {
        textContent.nextField(); // skip the field
    }

    /**
     * Checks if last element of the section is empty. If empty, removes the element.
     * 
     * @param swiftFieldSection Data object section contains all lines of same field.
     */
    protected void checkAndRemoveSwiftFieldElement(DataObjectSection swiftFieldSection) {
        // Only the last element is checked. It is removed when it was appended but received no
        // content.
        if (swiftFieldSection.getElementCount() > 0) {
            DataObject swiftFieldObject = swiftFieldSection.getElement(swiftFieldSection.getElementCount() - 1);
            if (swiftFieldObject.isEmpty()) {
                swiftFieldSection.removeLastElement();
            }
        }
    }

    /**
     * Merges a field line location into an existing location by setting the existing location's end line and column
     * to those of the field line. If there is no existing location, the field line location is used.
     * 
     * @param existingLocation Existing location, may be null.
     * @param fieldLineLocator Swift field line Locator.
     * @return The merged location.
     */
    private static Locator mergeLocations(Locator existingLocation, Locator fieldLineLocator) {
        // The existing locator keeps its start and is changed in place so that its end covers the
        // field line. It must be a LocatorImpl.
        if (existingLocation != null) {
            LocatorImpl loc = (LocatorImpl)existingLocation;
            loc.setEndLine(fieldLineLocator.getEndLine());
            loc.setEndColumn(fieldLineLocator.getEndColumn());
            return loc;
        }
        return fieldLineLocator;
    }

    /**
     * The object must have a parent section whose parent exists. The section's location is stored
     * on that parent under the section name.
     */
    private static void updateSectionLocation(DataObject swiftSequence, Locator locator) {
        DataObjectSection parentSection = swiftSequence.getParentSection();
        DataObject parentObj = parentSection.getParent();
        Locator existingLocation = parentObj.getLocationInfo().getFieldLocation(parentSection.getName());
        parentObj.getLocationInfo().setFieldLocation(parentSection.getName(),
                                                     mergeLocations(existingLocation, (Locator)locator.clone()));
    }

    protected void updateSequenceStartLocation(DataObject swiftSequence) {
        // The sequence's first field has not been consumed yet, so its start is taken from the
        // next field.
        if (saveLocationInfo && textContent.hasNextField()) {
            FieldContent fieldContent = textContent.getNextField();
            LocatorImpl locator = fieldContent.getLocation(fieldContent.getStartIndex());
            swiftSequence.getLocationInfo().setLocation(locator);
        }
    }

    protected void updateSequenceEndLocation(DataObject swiftSequence) {
        if (saveLocationInfo) {
            // The end comes from the last consumed field. The sequence's start location must
            // already be set, because it is extended here.
            FieldContent fieldContent = textContent.getCurrentField();
            if (fieldContent != null) {
                LocatorImpl locator = (LocatorImpl)swiftSequence.getLocationInfo().getLocation();
                LocatorImpl endLocation = fieldContent.getLocation(fieldContent.getEndIndex());
                locator.setEndLine(endLocation.getLine());
                locator.setEndColumn(endLocation.getColumn());
                updateSectionLocation(swiftSequence, locator);
            }
        }
    }

    /** Sets the location of fieldName from the start of the next field to the end of the text content. */
    protected void updateCopyOfFieldsLocation(DataObject parentObj, String fieldName) {
        if (saveLocationInfo) {
            // The span runs from the next field's start to the end of the whole text content. This
            // matches 77E, where all remaining fields are folded into Text2.
            FieldContent fieldContent = textContent.getNextField();
            if (fieldContent != null) {
                LocatorImpl locator = fieldContent.getLocation(fieldContent.getStartIndex());
                LocatorImpl endLocation = fieldContent.getLocation(textContent.getEndIndex());
                locator.setEndLine(endLocation.getLine());
                locator.setEndColumn(endLocation.getColumn());
                parentObj.getLocationInfo().setFieldLocation(fieldName, locator);
            }
        }
    }

    /**
     * Updates swift field location. The field line location is merged into the field's location and into the
     * location of its parent section.
     * 
     * @param swiftField DataObject field represents Swift field.
     * @param swiftTokenizer SwiftTokenizer which parsed the field.
     */
    protected void updateSwiftFieldLocation(DataObject swiftField, SwiftTokenizer swiftTokenizer) {
        if (saveLocationInfo) {
            LocationInfo locationInfo = swiftField.getLocationInfo();
            // Repeated lines of the same field widen one location rather than replacing it.
            Locator fieldLineLocator = swiftTokenizer.createFieldLineLocator();
            Locator locator = mergeLocations(locationInfo.getLocation(), fieldLineLocator);
            locationInfo.setLocation(locator);
            updateSectionLocation(swiftField, locator);
        }
    }

    /**
     * Updates Qualifier location. 
     *
     * @param swiftQualifierField Qualified Field of swiftField.
     * @param swiftTokenizer SwiftTokenizer which parsed the field.
     */
    protected void updateSwiftQualifierFieldLocation(DataObject swiftQualifierField, SwiftTokenizer swiftTokenizer) {
        // A qualifier's location is replaced by the current line, not merged.
        if (saveLocationInfo) {
            Locator fieldLineLocator = swiftTokenizer.createFieldLineLocator();
            swiftQualifierField.getLocationInfo().setLocation(fieldLineLocator);
            updateSectionLocation(swiftQualifierField, fieldLineLocator);
        }
    }

    /** Subclass can implement this to parse structurally down to field-sequence levels. */
    abstract class SwiftSequenceParser implements SwiftElementParser {

        /** Set of fields processed at this parser. */
        SwiftElementParser[] elementParsers;

        SwiftSequenceParser(SwiftElementParser[] elementParsers) {
            this.elementParsers = elementParsers;
        }

        /**
         * Element parsers run once each, in array order. The next field is read again on every
         * pass because parsing consumes fields.
         */
        public void handleChildren(DataObject seqObject) {
            for (int i = 0; i < elementParsers.length; i++) {
                int nextFieldId = textContent.getNextFieldId();
                char nextFieldOption = textContent.getNextFieldOption();
                SwiftElementParser elementParser = elementParsers[i];
                if (elementParser.isStart(nextFieldId, nextFieldOption)) {
                    // An element is parsed only when it recognises the next field.
                    elementParser.parse(seqObject);
                }
                // This runs even when the element did not start here, so a missing mandatory
                // element is still reported.
                elementParser.checkAndReport(seqObject);

            }
            int nextFieldId = textContent.getNextFieldId();
            char nextFieldOption = textContent.getNextFieldOption();
            if (isEnd(nextFieldId, nextFieldOption)) {
            }
        }

        /** Processed all swift fields of related to this sequence. */
        public abstract boolean isEnd(int fieldId, char fieldOption);
    }

    abstract class SwiftFieldParser implements SwiftElementParser {

    }

    interface SwiftElementParser {
        void parse(DataObject parent);

        /**
         * Checks whether the field with the given id and option starts this element.
         * 
         * @param fieldId Field Id
         * @param fieldOption Field option of swiftField
         * @return true if this field or sequence is the subject. false if it is next field/sequence.
         */
        boolean isStart(int fieldId, char fieldOption);

        /** If element is mandatory throws an error, else is ignored. */
        void checkAndReport(DataObject parent);
    }

}
