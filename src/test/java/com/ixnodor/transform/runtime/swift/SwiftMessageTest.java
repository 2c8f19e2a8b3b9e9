/*
 * Drives the SWIFT runtime over one MT103. The parser splits it into header blocks and text, the
 * header is read into a generic header object and written back, and the text is walked field by
 * field, with each field cut into subfields by a tokenizer or checked against a format string.
 * Faults are identified by the error codes read from SwiftException and its tokenize and write
 * subclasses. Further tests cover the field writer and the static helpers for copied fields, IBANs
 * and the /OCMT/ and /CHGS/ codes.
 */
package com.ixnodor.transform.runtime.swift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.swift.chapsmt.CHAPSMTHeaderParser;
import com.ixnodor.transform.runtime.swift.gccrtgs.GCCRTGSHeaderParser;
import com.ixnodor.transform.runtime.swift.target2mt.TARGET2MTHeaderParser;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

/**
 * An MT103 split into its blocks, its header read, its fields tokenized and checked against
 * their formats, and fields written back out.
 */
public class SwiftMessageTest {

    /**
     * Lines in block 4 end in CRLF, the text block closes with -}, and block 3 carries the user
     * reference under tag 108; several tests build variants by cutting or replacing parts of this
     * string.
     */
    static final String MT103 = "{1:F01TESTDEFFAXXX0000000000}{2:I103TESTDEFFXXXXN}{3:{108:MUR123}}{4:\r\n"
            + ":20:REF123\r\n"
            + ":23B:CRED\r\n"
            + ":32A:070701USD1000,00\r\n"
            + ":50K:JOHN DOE\r\nSOME STREET 1\r\n"
            + ":59:/12345678\r\nJANE DOE\r\n"
            + ":71A:SHA\r\n"
            + "-}";

    @Test
    public void parsesAnMT103AndTokenizesItsFields() throws Exception {
        SwiftParser parser = new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER, SwiftMessageType.User);
        // Every text test here keeps the same order: parseMessage, then initTextContent, then
        // getTextContent.
        parser.parseMessage(new SwiftInputImpl(MT103), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        parser.initTextContent();
        TextContent text = parser.getTextContent();

        // getNextFieldTagStr looks at the next field without consuming it, while each nextField
        // consumes one; after :20: and :23B: are consumed, the next field is :32A:, reported as
        // tag 32 and option A.
        assertEquals("20", text.getNextFieldTagStr());
        text.nextField();
        text.nextField();
        assertEquals("32", text.getNextFieldTagStr());
        assertEquals("A", text.getNextFieldOptionStr());

        // The tokenizer consumes the content from left to right: 070701USD1000,00 yields six
        // digits, three letters and then the amount of up to 15 characters, and assertEmpty
        // confirms nothing is left over.
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        tokenizer.setContent(text.nextField(), true);
        assertEquals("070701", tokenizer.parseSubField(CharSet.charSetN, 6, true, false, null, "Date"));
        assertEquals("USD", tokenizer.parseSubField(CharSet.charSetA, 3, true, false, null, "Currency"));
        assertEquals("1000,00", tokenizer.parseSubField(CharSet.charSetD, 15, false, true, null, "Amount"));
        tokenizer.assertEmpty(null);

        tokenizer.setContent(text.nextField(), true);
        // The call allows 4 lines of 35 characters and returns the lines still joined by their
        // CRLF.
        assertEquals("JOHN DOE\r\nSOME STREET 1",
                     tokenizer.parseMultiLineSubField(CharSet.charSetX, 4, 35, true, null, "Name_and_Address"));

        // The optional /34x account yields value 0 without its slash, and the first 35x line after
        // the CRLF yields value 1.
        StringList party = SwiftFormatVerifier.parseFormat(text.nextField().getContentString(), "[/34x]CRLF4*35x");
        assertEquals("12345678", party.getValue(0));
        assertEquals("JANE DOE", party.getValue(1));
    }

    private static DataObjectMetaInfoImpl block(String name, String[] fields) {
        DataObjectMetaInfoImpl meta = new DataObjectMetaInfoImpl(name);
        FieldMetaInfo[] infos = new FieldMetaInfo[fields.length];
        for (int i = 0; i < fields.length; i++) {
            infos[i] = new FieldMetaInfoImpl(fields[i]);
        }
        meta.initFields(infos);
        return meta;
    }

    /** A header of an input message as the Designer lays it out: blocks 1, 2 and 3. */
    private static SimpleGenericDataObject inputHeader() {
        DataObjectMetaInfoImpl header = new DataObjectMetaInfoImpl("Header");
        header.initFields(new FieldMetaInfo[]{
            new SectionMetaInfoImpl(block("Basic", new String[]{"Application Identifier", "Service Identifier",
                "LT Address", "Session Number", "Sequence Number"}), "Basic"),
            new SectionMetaInfoImpl(block("Application", new String[]{"Input/Output Identifier", "Message Type",
                "Destination Address", "Message Priority", "Delivery Monitoring", "Obsolescence Period"}), "Application"),
            new SectionMetaInfoImpl(block("User", new String[]{"Service Identifier", "Banking Priority",
                "Message User Reference", "Validation Flag"}), "User")});
        return new SimpleGenericDataObject(header);
    }

    @Test
    public void writesTheHeaderItReadBackOut() throws Exception {
        SwiftParser parser = new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER, SwiftMessageType.User);
        parser.parseMessage(new SwiftInputImpl(MT103), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        SimpleGenericDataObject header = inputHeader();
        // parseHeader fills section 2, the User block, from block 3, where Message User Reference
        // takes the 108 value.
        parser.parseHeader(header);
        assertEquals("MUR123", header.getSection(2).getElement(0).getField("Message User Reference"));

        SwiftMessageWriterImpl writer = new SwiftMessageWriterImpl(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER,
                                                                   SwiftMessageType.User);
        // The header followed by startText reproduces the message up to its first field, which
        // covers blocks 1 to 3 plus {4: and its CRLF.
        String written = writer.writeHeader(header, new TransformContextImpl()) + writer.startText();
        assertEquals(MT103.substring(0, MT103.indexOf(":20:")), written);
        // Writing leaves the header as it was: the same header is written again alike.
        assertEquals(written, writer.writeHeader(header, new TransformContextImpl()) + writer.startText());

        // Index 1 of the Application block is Message Type; with 10A stored there, writing fails
        // with SWT257.
        header.getSection(1).getElement(0).setField(1, "10A");
        try {
            writer.writeHeader(header, new TransformContextImpl());
            fail();
        } catch (SwiftException e) {
            assertEquals("SWT257", e.getErrorCode());
        }
    }

    @Test
    public void aReusedParserKeepsNoUserHeaderOfTheMessageBefore() throws Exception {
        SwiftParser parser = new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER, SwiftMessageType.User);
        // The second message has no block 3, and both assertions show that nothing of the first
        // message's User header survives in the parser.
        parser.parseMessage(new SwiftInputImpl(MT103), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        parser.parseMessage(new SwiftInputImpl(MT103.replace("{3:{108:MUR123}}", "")),
                            ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        assertNull(parser.getHeaderContent()[2]);
        assertEquals(0, parser.parseHeader(inputHeader()).getSection(2).getElementCount());
    }

    @Test
    public void headerParsersReportAMissingBasicHeader() {
        // All three slots are null, so block 1 is missing for every parser.
        HeaderContent[] noBlocks = new HeaderContent[3];
        ThrowingRunnable[] parses = {() -> new SwiftHeaderParser().parseHeader(noBlocks),
            () -> new CHAPSMTHeaderParser().parseHeader(noBlocks), () -> new GCCRTGSHeaderParser().parseHeader(noBlocks),
            () -> new TARGET2MTHeaderParser().parseHeader(noBlocks)};
        for (int i = 0; i < parses.length; i++) {
            // Each of the four header parsers fails in the same way, with SWT201A.
            assertEquals("SWT201A", assertThrows(SwiftException.class, parses[i]).getErrorCode());
        }
    }

    @Test
    public void identifiesTheMessageByItsHeader() {
        // The identifier reads the header straight from the raw text; the 12-character LT
        // identifier comes from block 1, between F01 and the session and sequence digits.
        SwiftHeader header = (SwiftHeader) new SwiftMessageIdentifier().identifyMessage(new StringInputSource(MT103));
        assertEquals("103", header.getMessage_Type());
        assertEquals("TESTDEFFAXXX", header.getLT_Identifier());
        assertEquals("MUR123", header.getMessage_User_Reference());
    }

    @Test
    public void aMessageWithoutItsTextBlockEndFails() {
        // Dropping the last two characters removes the -} that ends block 4; the test only fixes
        // that the code starts with SWT2.
        String cut = MT103.substring(0, MT103.length() - 2);
        try {
            new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER, SwiftMessageType.User)
                    .parseMessage(new SwiftInputImpl(cut), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
            fail();
        } catch (SwiftException e) {
            assertTrue(e.getErrorCode().startsWith("SWT2"));
        }
    }

    @Test
    public void reportsAFieldThatBreaksItsFormat() throws Exception {
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        // The letter A among the date's digits breaks the numeric set and gives SWT304, naming
        // subfield Date; a second comma in the amount gives SWT305; three letters cannot be read
        // as a BIC and give T27.
        tokenizer.setContent("07A701USD1000,00");
        try {
            tokenizer.parseSubField(CharSet.charSetN, 6, true, false, null, "Date");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("SWT304", e.getErrorCode());
            assertEquals("Date", e.getSubfieldName());
        }
        tokenizer.setContent("1000,00,5");
        try {
            tokenizer.parseSubField(CharSet.charSetD, 15, false, true, null, "Amount");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("SWT305", e.getErrorCode());
        }
        tokenizer.setContent("USD");
        try {
            tokenizer.parseBICField(true, null, "BIC");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("T27", e.getErrorCode());
        }
    }

    @Test
    public void endsASubFieldWhereItsFormatEnds() throws Exception {
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        tokenizer.setContent("BANKDEFFXXX1234");
        // The BIC read takes 11 characters, its 8 plus a 3-character branch, which leaves 1234 for
        // the next subfield.
        assertEquals("BANKDEFFXXX", tokenizer.parseBICField(false, null, "BIC"));
        assertEquals("1234", tokenizer.parseSubField(CharSet.charSetN, 4, true, true, null, "Number"));
        tokenizer.setContent("ABC\r\nDEF");
        // A z-set subfield stops at the CRLF, and skipCRLF must consume that CRLF before the
        // second line can be read.
        assertEquals("ABC", tokenizer.parseSubField(CharSet.charSetZ, 35, false, false, null, "Line1"));
        tokenizer.skipCRLF(null);
        assertEquals("DEF", tokenizer.parseSubField(CharSet.charSetZ, 35, false, true, null, "Line2"));
    }

    @Test
    public void readsTheRestOfTheFieldsOnce() throws Exception {
        SwiftParser parser = new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER, SwiftMessageType.User);
        parser.parseMessage(new SwiftInputImpl(MT103), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        parser.initTextContent();
        UserTextContent text = (UserTextContent) parser.getTextContent();
        text.nextField();
        // getRestOfFields returns the unread text from :23B: onward and consumes it, so no further
        // field follows.
        assertTrue(text.getRestOfFields().startsWith(":23B:CRED\r\n:32A:"));
        assertNull(text.nextField());
        assertFalse(text.hasNextField());
    }

    @Test
    public void checksTheLinesOfAMultiLineValue() throws Exception {
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        // Three lines where two are allowed give SWT302, a continuation line starting with a colon
        // gives SWT308, and a six-character line where five are allowed gives SWT306.
        tokenizer.setContent("A\r\nB\r\nC");
        try {
            tokenizer.parseMultiLineSubField(CharSet.charSetX, 2, 35, true, null, "Narrative");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("SWT302", e.getErrorCode());
        }
        tokenizer.setContent("A\r\n:B");
        try {
            tokenizer.parseMultiLineSubField(CharSet.charSetX, 4, 35, true, null, "Narrative");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("SWT308", e.getErrorCode());
        }
        tokenizer.setContent("ABCDEF\r\nG");
        try {
            tokenizer.parseMultiLineSubField(CharSet.charSetX, 4, 5, true, null, "Narrative");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("SWT306", e.getErrorCode());
        }
    }

    @Test
    public void verifiesValuesAgainstFormats() {
        // In these formats 4!c means exactly four, brackets mark an optional part, and 2*10x means
        // up to two lines of up to ten. BANKDEF fails because its 2!c part has only one character,
        // 12345 is one digit too many for 4!n, and a third line breaks 2*10x.
        assertTrue(SwiftFormatVerifier.verifyFormat("DEFA//AAA", "4!c//3a"));
        assertTrue(SwiftFormatVerifier.verifyFormat("BANKDEFF", "4!a2!a2!c[3!c]"));
        assertTrue(SwiftFormatVerifier.verifyFormat("BANKDEFFXXX", "4!a2!a2!c[3!c]"));
        assertFalse(SwiftFormatVerifier.verifyFormat("BANKDEF", "4!a2!a2!c[3!c]"));
        assertFalse(SwiftFormatVerifier.verifyFormat("12345", "4!n"));
        assertTrue(SwiftFormatVerifier.verifyFormat("TESTUS33XXXX", "4!a2!a2!c4!c"));
        assertTrue(SwiftFormatVerifier.verifyFormat("ABCD\r\n1234", "2*10x"));
        assertFalse(SwiftFormatVerifier.verifyFormat("ABCD\r\n1234\r\na", "2*10x"));
    }

    @Test
    public void validatesField59FLines() throws Exception {
        assertTrue(Field59FValidation.Verify59FNmandAdrDtlFormat("1/JANE DOE\r\n2/SOME STREET 1"));
        assertFalse(Field59FValidation.Verify59FNmandAdrDtlFormat("1/JANE DOE\r\nSOME STREET 1"));
    }

    @Test
    public void writesFieldsBackOutAndReportsBadValues() throws Exception {
        SwiftOutputWriter.SwiftWriteContext context = new SwiftOutputWriter.SwiftWriteContext();
        // The write context is reset with the exception handler before the writer uses it.
        context.reset(ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
        SwiftFieldWriter writer = new SwiftFieldWriter(context);
        // startField writes the :32A: tag, each subfield is appended without a separator, and
        // clear empties the text before the next field.
        writer.startField(32, 'A');
        writer.writeSubField(CharSet.charSetN, "070701", 6, true, null, "Date");
        writer.writeSubField(CharSet.charSetA, "USD", 3, true, null, "Currency");
        writer.writeSubField(CharSet.charSetD, "1000,00", 15, false, null, "Amount");
        assertEquals(":32A:070701USD1000,00", writer.getText());

        writer.clear();
        writer.startField(50, 'K');
        writer.writeMultiLineSubField(CharSet.charSetX, "JOHN DOE\r\nSOME STREET 1", 4, 35, null, "Name");
        assertEquals(":50K:JOHN DOE\r\nSOME STREET 1", writer.getText());

        try {
            // Two letters where exactly three are required, and a digit among the BIC's letters,
            // both fail with SWT304.
            writer.writeSubField(CharSet.charSetA, "US", 3, true, null, "Currency");
            fail();
        } catch (SwiftWriteException e) {
            assertEquals("SWT304", e.getErrorCode());
        }
        try {
            writer.writeBICValue("BANK1EFF", null, "BIC");
            fail();
        } catch (SwiftWriteException e) {
            assertEquals("SWT304", e.getErrorCode());
        }
    }

    @Test
    public void checksCopiedFields() throws Exception {
        // Copied fields must begin with a field tag; text without one fails, and so does a tag
        // with a one-digit number such as :7:.
        assertTrue(SwiftFunctions.verifyCopyOfFieldsSyntax(":20:REF\r\n:79:LINE1\r\nLINE2"));
        assertFalse(SwiftFunctions.verifyCopyOfFieldsSyntax("REF\r\n:79:LINE1"));
        assertFalse(SwiftFunctions.verifyCopyOfFieldsSyntax(":20:REF\r\n:7:X"));
    }

    @Test
    public void constructsAndChecksIBANs() {
        // constructIBAN and getIBAN compute the two check digits after the country code, 15 and 46
        // here; isISOIBAN rejects the same IBAN when 47 replaces those digits.
        assertEquals("GB15LIKI40522012345678", SwiftFunctions.constructIBAN("GB", "LIKI405220", "12345678"));
        assertEquals("DE46533800424510002321", SwiftFunctions.getIBAN("DE", "533800424510002321"));
        assertTrue(SwiftFunctions.isISOIBAN("DE46533800424510002321"));
        assertFalse(SwiftFunctions.isISOIBAN("DE47533800424510002321"));
    }

    @Test
    public void appliesTheEuroRules() {
        // Amounts after /OCMT/ and /CHGS/ need a three-letter currency and a single decimal comma,
        // so USD1,1,1 and US1,1 fail. The structured variant also fails when text comes before the
        // first code. With both flags set, an amount broken by a CRLF and continued after // is
        // accepted.
        assertTrue(SwiftFunctions.applyERICodeValidation("/ACCT/XXXXXX/OCMT/USD1,1//CHGS/USD1,1/"));
        assertFalse(SwiftFunctions.applyERICodeValidation("/OCMT/USD1,1,1/"));
        assertFalse(SwiftFunctions.applyERICodeValidation("/CHGS/US1,1/"));
        assertTrue(SwiftFunctions.applyERICodeValidationStructured("/OCMT/USD1,1/"));
        assertFalse(SwiftFunctions.applyERICodeValidationStructured("TEXT/OCMT/USD1,1/"));
        assertTrue(SwiftFunctions.applyERICodeValidation("/OCMT/USD1\r\n//,1/", true, true));
    }
}
