/*
 * Writes one SWIFT message as text. startText opens a buffer and adds the message writer's leading
 * text. Each field is then built in a SwiftFieldWriter and appended on endField, and endText adds
 * the closing text and returns the whole string. Fields are joined by CRLF, with no delimiter
 * before the first one. A shared SwiftWriteContext records the open field, its qualifier and the
 * sequence stack, so each SwiftException passed through it carries that location before it reaches
 * the exception handler. writeData wraps the subclass's writeData0 and marks escaping SWIFT errors
 * fatal, and write checks the finished output against maxLength.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.lang.DoubleUtils;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractExternalMessage;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.AbstractSimpleOutputWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionConstraintException;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.MathFunctions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all SWIFT formatters. This class provides methods which help writing SWIFT messages.
 */
public abstract class SwiftOutputWriter extends AbstractSimpleOutputWriter {

    /**
     * Separates fields with CRLF.
     */
    public final static String FIELD_DELIMITER = "\r\n";

    /**
     * Initial capacity given to the text buffer that startText creates for each message.
     */
    private final static int SWIFT_MESSAGE_CAPACITY = 1000;

    /**
     * Holds the message text from startText to endText; endText sets it to null.
     */
    protected FastStringBuffer textBuffer;
    /**
     * Passed to the field writer built in startText, so faults from that writer and from this
     * class see the same open field, qualifier and sequence stack.
     */
    SwiftWriteContext currentContext = new SwiftWriteContext();
    
    /**
     * Scratch values read by the write methods. value1 is the qualifier for startGenericField and
     * copied fields and the Text1 of field 77E, and value2 is the Text2 of 77E, so they must be
     * set before those calls.
     */
    protected transient String value1 = null;
    protected transient String value2 = null;
    protected transient String value3 = null;
    protected transient String value4 = null;
    protected transient String value5 = null;
    protected transient String value6 = null;
    protected transient String value7 = null;
    protected transient String value8 = null;
    protected transient String value9 = null;
    protected String value[] = new String[100];
    
    /**
     * Shared by all instances and configured once at class load: a limit of 25 digits, a decimal
     * point that is always written and is a comma, and no forced decimal part.
     */
    static DoubleUtils.NumberFormatInfo numberFormatInfo = new DoubleUtils.NumberFormatInfo();

    static {
        numberFormatInfo.setMaxDigits(25);
        numberFormatInfo.setAlwaysUseDecimalComponent(false);
        numberFormatInfo.setAlwaysUseDecimalPoint(true);
        numberFormatInfo.setDecimalPoint(',');
    }

    /**
     * Rebuilt by startText and set to null by endText, so field methods only work between those
     * two calls.
     */
    protected SwiftFieldWriter fieldWriter;
    /**
     * Created lazily by writeHeader or writeTrailer. write, startText and endText use it without a
     * null check, so one of those two must run first.
     */
    SwiftMessageWriter swiftMessageWriter;

    /** Checks of the generated writers; their faults go through the write context. */
    protected SwiftFieldValidation fieldValidator = new SwiftFieldValidation() {
        // Validation faults become SwiftWriteExceptions built from the message id and its
        // arguments.
        protected SwiftException createException(String messageId, Object[] args) {
            return SwiftResource.createSwiftWriteExceptionFormatted(messageId, args);
        }

        // Goes through onException, so the fault gets the current field and sequence before the
        // handler decides whether writing stops.
        protected void throwException(SwiftException exception) throws SwiftException {
            onException(exception);
        }
    };
    /**
     * True from startText until the first field or field copy is written, so the CRLF delimiter
     * goes only between fields.
     */
    private boolean firstField;

    /**
     * Maximum allowed length of SWIFT message.
     */
    int maxLength = Integer.MAX_VALUE;

    /**
     * Passed to the message writer only when that writer is created, so changing it afterwards
     * does not reach a writer that already exists.
     */
    String messageType = "";
    String version;

    protected SwiftOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    protected SwiftOutputWriter() {
        super(null);
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds the message parts in the superclass and lets the message writer adjust them. Only
     * when maxLength was set below Integer.MAX_VALUE is the output converted to an ASCII raw
     * message and its length checked; the parts are returned either way.
     */
    public Object write(ExternalObject externalObject, TransformContext tcxt) throws TransformException {
        Object messageParts = super.write(externalObject, tcxt);
        swiftMessageWriter.fixOutputs(messageParts);
        if (maxLength != Integer.MAX_VALUE) {
            RawMessage rawMessage = AbstractExternalMessage.convertOutputToMessage(messageParts, tcxt, "ASCII");
            int length = rawMessage.getLength();
            SwiftInputParser.checkLength(length, maxLength, externalObject, getExceptionHandler(), false);
        }
        return messageParts;
    }

    /**
     * Must run before any field method. It gives the current handler to the message writer, clears
     * the context and starts a fresh buffer and field writer for this message.
     */
    public final void startText() {
        swiftMessageWriter.setExceptionHandler(getExceptionHandler());
        currentContext.reset(getExceptionHandler());
        textBuffer = new FastStringBuffer(SWIFT_MESSAGE_CAPACITY);
        fieldWriter = new SwiftFieldWriter(currentContext);
        fieldWriter.clear();
        firstField = true;
        // The message writer's leading text comes before any field, which is why firstField is
        // only cleared by field writes.
        textBuffer.append(swiftMessageWriter.startText());
    }

    public final String endText() throws TransformException {
        // After this the buffer and field writer are null, so another startText is needed before
        // anything more is written.
        textBuffer.append(swiftMessageWriter.endText());
        String toRet = textBuffer.toString();
        textBuffer = null;
        fieldWriter = null;
        return toRet;
    }

    // / 	Field Writing methods        ////////////////////////////////////////////////////

    private void startField(int fieldTag, char option) throws SwiftException {
        // A field cannot start while another is open. The context throws that error directly
        // instead of going through the handler.
        assertNotInField();
        if (!firstField) {
            // For example, once one field has been written, starting the next appends CRLF first,
            // so two fields come out as first text, CRLF, second text, with nothing after the
            // last.
            textBuffer.append(FIELD_DELIMITER);
        }
        fieldWriter.startField(fieldTag, option);
        currentContext.startField(fieldTag, option);
        firstField = false;
    }

    /**
     * Takes the qualifier from value1, which must already hold it. Exceptions raised while this
     * field is open carry that qualifier.
     */
    public void startGenericField(int fieldTag, char option) throws SwiftException {
        startField(fieldTag, option);
        currentContext.setQualifier(value1);
    }

    public void startNonGenericField(int fieldTag, char option) throws SwiftException {
        startField(fieldTag, option);
        // Clears any qualifier left over from an earlier generic field so it is not reported
        // against this one.
        currentContext.setQualifier(null);
    }

    /**
     * Called when a SWIFT field was just written. Appends the field's text to <code>textBuffer</code> and clears
     * the field writer.
     * 
     * @throws SwiftException
     */
    public void endField() throws SwiftException {
        // Fails with the context's error if no field is open. The text is appended only here, so a
        // field that is started but never ended adds nothing.
        assertInField();
        textBuffer.append(fieldWriter.getText());
        fieldWriter.clear();
        currentContext.endField();
    }

    /**
     * Writes a complete system field in one step: open it, write the single value, then append the
     * result.
     */
    protected void writeSystemField(String tag, String value) {
        startSystemField(tag);
        writeSystemSubField(value);
        endSystemField();
    }

    protected void startSystemGroup(String name) {
    }

    protected void endSystemGroup() {
    }

    protected void startSystemField(String tag) {
        // System fields bypass the context: there is no open-field check, no delimiter and no
        // change to firstField, and strict format checking is switched off on the field writer.
        fieldWriter.setStrictFormatCheck(false);
        fieldWriter.startSystemField(tag);
    }

    protected void endSystemField() {
        fieldWriter.endSystemField();
        textBuffer.append(fieldWriter.getText());
        fieldWriter.clear();
    }

    /**
     * Uses the same delimiter rule as startField but does not open a field in the context. It
     * copies fields from fieldObject with value1 as qualifier, so exceptions from this writer
     * carry no field tag.
     */
    public void writeCopyOfFields(DataObject fieldObject, String fieldName) throws SwiftException, SwiftException {
        assertNotInField();
        if (!firstField) {
            textBuffer.append(FIELD_DELIMITER);
        }
        fieldWriter.writeCopyOfFields(value1, fieldObject, fieldName);
        appendText(fieldWriter.getText().toString());
        fieldWriter.clear();

        firstField = false;
    }

    /**
     * Reads the 77E format string as follows. A "73z" prefix selects charset Z, otherwise X. The
     * first two characters are parsed as the Text1 length. The text from index 8 up to one
     * character before the last ']' is the Text2 part.
     */
    protected void writeOption77E(DataObject dataObj77E, String field77EFormat) throws SwiftException {
        CharSet field77ECharSet = getCharSetFrom77EFormat(field77EFormat);
        String text1Format;
        String text2Format = "";
        // get Text1 and Text2 format from field77E format value
        text1Format = field77EFormat.substring(0, 2);
        int t1 = Integer.parseInt(text1Format);
        startNonGenericField(77, 'E');
        // Blank Text1 (only whitespace) is written through writeString, so no charset or length
        // check applies to it.
        if (!value1.trim().equals(""))
            fieldWriter.writeSubField(field77ECharSet, value1, t1, false, dataObj77E, "Text1");
        else
            fieldWriter.writeString(value1, dataObj77E, "Text1");
        // Text2 is written only when the data object has more than one field and value2 is set,
        // and CRLF separates it from Text1.
        if (dataObj77E.getFieldCount() > 1 && value2 != null) {
            fieldWriter.writeCRLF();
            // Its mandatory in case of Two Text Fields
            boolean disallowEmptyLines = true;
            text2Format = field77EFormat.substring(8, field77EFormat.lastIndexOf(']') - 1);
            // get total number of lines and characters allowed
            int indexOfStar = text2Format.indexOf("*");
            int lines = Integer.parseInt(text2Format.substring(0, indexOfStar));
            int maxSize = Integer.parseInt(text2Format.substring(indexOfStar + 1));
            fieldWriter.writeMultiLineSubField(field77ECharSet, value2, lines, maxSize, disallowEmptyLines,
                    dataObj77E, "Text2", false);
        }
        endField();
    }

    /**
     * Returns <code>CharSet</code> according to the char set specified in 77E field format.
     * 
     * @param field77EFormat -
     *            field format specified for 77E
     * @return CharSet object.
     */
    private CharSet getCharSetFrom77EFormat(String field77EFormat) {
        if (field77EFormat.startsWith("73z"))
            return new CharSet.CharSetZ();
        return CharSet.charSetX;
    }

    /**
     * Fixed variant of 77E: Text1 in charset Z with length 73, and Text2 as up to 1000 lines with
     * size 78 and no empty lines.
     */
    protected void writeOption77E(DataObject dataObj77E) throws SwiftException {
        startNonGenericField(77, 'E');
        if (!value1.trim().equals(""))
            fieldWriter.writeSubField(CharSet.charSetZ, value1, 73, false, dataObj77E, "Text1");
        else
            fieldWriter.writeString(value1, dataObj77E, "Text1");
        if (dataObj77E.getFieldCount() > 1 && value2 != null) {
            fieldWriter.writeCRLF();
            // Its mandatory in case of Two Text Fields
            boolean disallowEmptyLines = true;
            fieldWriter.writeMultiLineSubField(CharSet.charSetZ, value2, 1000, 78, disallowEmptyLines, dataObj77E,
                    "Text2", false);
        }
        endField();
    }

    void appendText(String text) {
        textBuffer.append(text);
    }

    // / 	Field SubField methods     ///////////////////////////////////////////////////////

    protected void writeSystemSubField(String value) {
        fieldWriter.writeSystemSubField(value);
    }

    // / 	Assertion Methods      /////////////////////////////////////////////////////////
    
    private void assertInField() throws SwiftException {
        currentContext.assertInField();
    }

    private void assertNotInField() throws SwiftException {
        currentContext.assertNotInField();
    }

    public String toString(int value) {
        return Parsing.toString(value);
    }

    public String toString(double value) {
        return Parsing.toString(value);
    }

    /**
     * Sequence names form a stack, and exceptions report them joined with dots.
     */
    public final void startSequence(String sequenceName) {
        currentContext.startSequence(sequenceName);
    }

    /**
     * Removes the most recently started name whatever the argument is, so sequences must close in
     * reverse order of opening and never more often than they open.
     */
    public final void endSequence(String sequenceName) {
        currentContext.endSequence(sequenceName);
    }

    /**
     * Writes a field that holds only its tag and option, with no subfields.
     */
    public final void writeNewSequenceStart(DataObject fieldObject, int field, char option) throws SwiftException {
        startField(field, option);
        endField();
    }
    
    /**
     * Opens a block as field 16R, with the code checked against charset C and a length of 16;
     * writeBlockEnd does the same with 16S.
     */
    public final void writeBlockStart(DataObject fieldObject, String code) throws SwiftException {
        startField(16, 'R');        
        fieldWriter.writeSubField(CharSet.charSetC, code, 16, false, fieldObject, null);
        endField();
    }    

    public final void writeBlockEnd(DataObject fieldObject, String code) throws SwiftException {
        startField(16, 'S');
        fieldWriter.writeSubField(CharSet.charSetC, code, 16, false, fieldObject, null);
        endField();
    }

    protected abstract Object writeData0(DataObject obj, TransformContext cxt) throws TransformException;

    /**
     * Clears the context for each data object so a field or sequence left open by an earlier
     * failure does not appear in new errors.
     */
    public final Object writeData(DataObject obj, TransformContext cxt) throws TransformException {
        try {
                currentContext.reset(getExceptionHandler());
                Object dataOutput = writeData0(obj, cxt);
                currentContext.throwExceptions();
                return dataOutput;
        } catch (SwiftException e) {
                e.setErrorPhase("Output");
                e.setSeverity("fatal");
                e.setErrorType("Output Writing");
   
                throw e;
        }
    }

    protected abstract SwiftMessageWriter createSwiftMessageWriter();

    public Object writeHeader(DataObject header, TransformContext cxt) throws TransformException {
        // Created on the first header or trailer call; the exception handler is refreshed on every
        // call, not only at creation.
        if (swiftMessageWriter == null) {
            swiftMessageWriter = createSwiftMessageWriter();
            swiftMessageWriter.setMessageType(messageType);
        }
        swiftMessageWriter.setExceptionHandler(getExceptionHandler());
        return swiftMessageWriter.writeHeader(header, cxt);
    }

    public Object writeTrailer(DataObject trailer, TransformContext cxt) throws TransformException {
        if (swiftMessageWriter == null) {
            swiftMessageWriter = createSwiftMessageWriter();
            swiftMessageWriter.setMessageType(messageType);
        }
        swiftMessageWriter.setExceptionHandler(getExceptionHandler());
        return swiftMessageWriter.writeTrailer(trailer, cxt);
    }

    /**
     * Returns the string value of val. Numeric values longer than 15 characters are cut to 15 characters when
     * they have no exponent and the decimal comma lies within the first 13 characters. Unsupported types give an
     * empty string.
     */    
    protected final String toStringValue(Object val) {
        // A String is checked first and returned as it is; null gives null.
        if (val instanceof String)
            return ((String)val);
        if (val == null) {
            return null;
        }
        if (val instanceof Integer) {
            return toStringValue((Integer) val);
        } else if (val instanceof Double) {
            return toStringValue((Double) val);
        } else if (val instanceof BigDecimal) {
            return toStringValue((BigDecimal) val);
        }
        // Any type other than String, Integer, Double or BigDecimal gives an empty string, not its
        // toString.
        return "";
    }

    protected final String toStringValue(Integer val) {
        return val == null ? null : val.toString();
    }
    
    /**
     * A digits value of -1 skips rounding. Results longer than 15 characters are cut to 15 when
     * they contain no 'E' and the comma index is below 13. For example, "12345,678901234567" (18
     * characters, comma at index 5) becomes "12345,678901234". Without a comma indexOf gives -1,
     * which is also below 13, so the string is cut too.
     */
    protected static String toStringValue(double number, int digits) {
        if (digits != -1) {
            number = MathFunctions.round(number, digits);
        }
        String toRet = DoubleUtils.toString(number, numberFormatInfo);
        if (toRet.length() > 15) {
            int decimalIndex = toRet.indexOf(',');
            if (decimalIndex < 13 && toRet.indexOf('E') == -1 ) {
                toRet = toRet.substring(0,15);
            }
        }
        return toRet;
    }

    /**
     * Same 15-character rule as the double version, applied to the text that Wrapper.toString
     * gives for the BigDecimal.
     */
    protected static String toStringValue(BigDecimal number, int digits) {
        if (digits != -1) {
            number = MathFunctions.round(number, digits);
        }
        String toRet = Wrapper.toString(number, numberFormatInfo);
        if (toRet.length() > 15) {
            int decimalIndex = toRet.indexOf(',');
            if (decimalIndex < 13 && toRet.indexOf('E') == -1 ) {
                toRet = toRet.substring(0,15);
            }
        }
        return toRet;
    }
    public static void cmtmain(String[] args) {
        System.out.println(toStringValue(1.23456789012345e+15, 15));
    }
    /**
     * null passes through, and no rounding is done.
     */
    protected final String toStringValue(BigDecimal val) {
        if (val == null) {
            return null;
        }
        return toStringValue(val, -1);
    }

    protected final String toStringValue(Double val) {
        if (val == null) {
            return null;
        }
        double number = val.doubleValue();
        return toStringValue(number, -1);
    }
    
    /**
     * Reports an option not allowed for fieldTag; because it goes through onException, the handler
     * decides whether writing stops.
     */
    protected final void throwFormatOptionError(int fieldTag, char unrecognizedOption) throws SwiftException {
        onException(prepareFormatOptionException(fieldTag, unrecognizedOption, null));
    }

    protected final void throwFormatOptionError(int fieldTag, char unrecognizedOption, String qualifier) throws SwiftException {
        onException(prepareFormatOptionException(fieldTag, unrecognizedOption, qualifier));
    }

    private static SwiftException prepareFormatOptionException(int fieldTag, char unrecognizedOption, String qualifier) {
        // Message arguments are the option, then the tag, both as strings; the context later
        // overwrites tag, option and qualifier if a field is open.
        SwiftWriteException ex = SwiftResource.createSwiftWriteExceptionFormatted("SWT158", unrecognizedOption+ "", fieldTag+ "");
        ex.setFieldTag(fieldTag);
        ex.setFormatOption(unrecognizedOption);
        ex.setQualifier(qualifier);
        ex.setSeverity("error");
        return ex;
    }
    
    /**
     * All write faults of this class go through the context so they gain location data before
     * reaching the handler.
     */
    void onException(SwiftException e) throws SwiftException {
        currentContext.throwSwiftException(e);
    }

    /**
     * The given tag survives only when no field is open; otherwise prepareSwiftException replaces
     * it with the open field's tag.
     */
    void onException(SwiftException e,int fieldTag) throws SwiftException {
        e.setFieldTag(fieldTag);
        currentContext.throwSwiftException(e);
    }

    /**
     * Where the writer currently is: the open field, its option and qualifier, and the sequence
     * stack. It uses this to complete exceptions and to keep fields from nesting.
     */
    public static final class SwiftWriteContext {
        
        boolean inField = false;
        int currentFieldTag = -1;
        char currentFieldOption = ' ';
        String qualifier = null;
        /**
         * Used only until the first reset, which installs the writer's handler.
         */
        ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
        
        List currentSequences = new ArrayList();
        
        void reset(ExceptionHandler swiftMessageWriterExceptionHandler) {
            exceptionHandler = swiftMessageWriterExceptionHandler;
            inField = false;
            currentFieldTag = -1;
            currentFieldOption = ' ';
            qualifier = null;
            currentSequences.clear();
        }
        
        /**
         * Throws at once without calling the handler, so nesting errors always stop writing.
         */
        void throwFatalException(SwiftException e) throws SwiftException {
            e.setErrorPhase("Output");
            e.setSeverity("error");
            e.setErrorType("Output Writing");

            throw e;
        }
        
        void assertInField() throws SwiftException {
            if (!inField) {
                throwFatalException(SwiftResource.createSwiftWriteExceptionFormatted("SWT332"));
            }
        }

        void assertNotInField() throws SwiftException {
            if (inField) {
                throwFatalException(SwiftResource.createSwiftWriteExceptionFormatted("SWT332"));
            }
        }
            
        void startSequence(String sequenceName) {
            currentSequences.add(sequenceName);        
        }

        void endSequence(String sequenceName) {
            currentSequences.remove( currentSequences.size() - 1);
        }
        
        void startField(int fieldTag, char option) {
            currentFieldTag = fieldTag;            
            currentFieldOption = option;
            inField = true;
        }
        
        void endField() {
            inField = false;
        }
        
        void setQualifier(String qualifier) {
            this.qualifier = qualifier;
        }
                
        void throwExceptions() throws SwiftException {
        }
        
        void prepareException(TransformException e) {
            e.setErrorPhase("Output");
            e.setSeverity("error");
            e.setErrorType("Output Writing");
        }
        
        /**
         * Field data is added only while a field is open. Sequence names are joined with dots, so
         * ["A", "B"] gives "A.B". Phase, severity and type are always set, overwriting earlier
         * values.
         */
        void prepareSwiftException(SwiftException e) {
            if (inField) {
                e.setFieldTag(currentFieldTag);
                e.setFormatOption(currentFieldOption);
                e.setQualifier(qualifier);
            }
            if (currentSequences.size() > 0) {
                String sequenceName = "";
                for (int i = 0; i < currentSequences.size(); i++) {
                    if (i > 0)
                        sequenceName += ".";
                    sequenceName += currentSequences.get(i);
                }
                e.setSequenceName(sequenceName);
            }
            
            e.setErrorPhase("Output");
            e.setSeverity("error");
            e.setErrorType("Output Writing");
        }
        
        /**
         * The handler may throw or return; if it returns, writing continues.
         */
        public void throwException(TransformException e) throws TransformException {
            prepareException(e);
            exceptionHandler.onException(e);
        }        
        
        /**
         * Completes the exception, then hands it to the handler; if the handler throws, the thrown
         * exception reaches the caller.
         */
        void throwSwiftException(SwiftException e) throws SwiftException {
            prepareSwiftException(e);
            try {
                exceptionHandler.onException(e);
            } catch (Exception cause) {
                SwiftException ex = (SwiftException)cause;
                throw ex;
            }
        }
    }

    /**
     * Joins section names with ", "; sections named A and B give "A, B", and an empty array gives
     * "".
     */
    static String getQualifierCSV(DataObjectSection[] sections) {
        StringBuffer toRet = new StringBuffer();
        for (int i = 0; i < sections.length; i++) {
            DataObjectSection section = sections[i];
            if (i > 0) {
                toRet.append(", ");
            }
            toRet.append(section.getName());
        }
        return toRet.toString();
    }

    /**
     * A constraint failure reaches the handler with its own error code unchanged.
     */
    protected void assertConstraints(DataObjectSection sec) throws TransformException {
        try {
            sec.assertConstraints();
        } catch (SectionConstraintException e) {
            currentContext.throwException(e);
        }
    }
    
    /**
     * Sets code T11 when maxOccurs is set (not -1) and the element count exceeds it, otherwise
     * T10. For example, maxOccurs 2 with 3 elements gives T11, and any other failure gives T10.
     */
    protected void assertSequenceConstraints(DataObjectSection sec) throws TransformException {
        try {
            sec.assertConstraints();
        } catch (SectionConstraintException e) {
            int maxOccurs = sec.getMaxOccurs();
            if (maxOccurs != -1 && sec.getElementCount() > maxOccurs) {
                e.setErrorCode("T11");
            } else {
                e.setErrorCode("T10");
            }
            currentContext.throwException(e);
        }
    }

    /**
     * Every section constraint failure here is reported with code T13.
     */
    protected void assertFieldConstraints(DataObjectSection sec) throws TransformException {
        try {
            sec.assertConstraints();
        } catch (SectionConstraintException e) {
            e.setErrorCode("T13");
            currentContext.throwException(e);
        }
    }
    
    /**
     * Every section constraint failure here is reported with code T89.
     */
    protected void assertQualifierConstraints(DataObjectSection sec) throws TransformException {
        try {
            sec.assertConstraints();
        } catch (SectionConstraintException e) {
            e.setErrorCode("T89");
            currentContext.throwException(e);
        }
    }
    /**
     * The parent section name is null when obj has no parent section, and index selects which
     * qualified name is reported.
     */
    protected void missingSubField(DataObject obj, int index) throws SwiftException, FieldNotFoundException {
        String parentSectionName = (obj.getParentSection() != null ? obj.getParentSection().getName() : null);
        onException(SwiftResource.createSwiftWriteExceptionFormatted("SWT330", obj.getQualifiedName(index), parentSectionName));
    }

    protected void missingSystemField(String name, String fieldTag) throws SwiftException {
            onException(SwiftResource.createSwiftWriteExceptionFormatted("SWT331", name, fieldTag));
    }
    
    protected void missingFormatOptionError(DataObject obj) throws SwiftException {
        onException((SwiftException)SwiftResource.createSwiftWriteExceptionFormatted("SWT333", obj.getQualifiedName("FormatOption")));
    }
}
