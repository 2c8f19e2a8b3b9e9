/*
 * Builds a SWIFT message format in memory with a plain field, a block-delimited repeating
 * sequence, and a generic field with qualifiers and a code validation. It writes that format as
 * XML and reads it back through SwiftMessageXML the way the runtime loads it, then checks every
 * part. Further tests cover the naming rules of SwiftFieldInstance, qualifier order indexes and
 * the independence of copies. A last test saves a SwiftFieldManager dictionary to XML and reads it
 * back.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.loader.FormatManager;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * A SWIFT message format is saved as XML and read back the way the runtime loads it; field
 * definitions round-trip through the field dictionary file.
 */
public class SwiftFieldsFormatXMLTest {

    /**
     * The mandatory flag is passed as the third argument of addOption; with true, the field reads
     * back as not optional.
     */
    private static SwiftField nonGenericField(String tag, String option, String format, String spec, boolean mandatory) {
        SwiftFieldDef def = new SwiftFieldDef(tag);
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef(option, format, spec));
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        instance.addOption(option, false, mandatory);
        return new SwiftField(instance.getFieldName(), instance, SwiftTypeOptions.DEFAULT);
    }

    /**
     * MT599 carries field 20 and sequence A (code GENL). Sequence A holds generic field 98A with a
     * mandatory PREP qualifier and an optional repeating SETT qualifier, and its Qualifier
     * subfield gets a code validation that accepts PREP.
     */
    private static SwiftFieldsFormat sampleFormat() {
        SwiftFieldsFormat format = new SwiftFieldsFormat("MT599");
        format.setHeaderAndTrailerType(SwiftHeaderTrailerType.NO_HEADER);
        DataFormat data = format.getDataFormat();
        data.addField(nonGenericField("20", "", "16x", "(Reference)", true));

        SwiftSequenceDef seqDef = new SwiftSequenceDef();
        seqDef.setName("A");
        seqDef.setCode("GENL");
        // A block-delimited sequence reads back with "16R" as its start block field, although that
        // field is never set here.
        seqDef.setBlockDelimited(true);
        seqDef.setRepeating(true);
        SwiftSequence seq = new SwiftSequence(seqDef);
        data.addField(seq);

        SwiftFieldDef def98 = new SwiftFieldDef("98");
        def98.setGeneric(true);
        def98.addOption(new SwiftFieldOptionDef("A", ":4!c//8!n", "(Qualifier)(Date)"));
        SwiftSubFieldValidations dateValidations = new SwiftSubFieldValidations("Qualifier");
        SwiftSubFieldValidation code = dateValidations.addValidation(SubFieldValidationType.CODE);
        code.setErrorCode("T89");
        ((CodeValidationPattern) code.getValidationPattern()).addCode("PREP", "Preparation", "Date of preparation");
        // Validations are keyed by subfield name, and the same name is used to look them up after
        // reading.
        def98.getValidations().setSubFieldValidations("Qualifier", dateValidations);
        SwiftFieldInstance instance98 = new SwiftFieldInstance(def98);
        // addQualifier takes the status, the qualifier, the options allowed for it, a description
        // and a repeating flag. Only SETT passes true for repeating.
        instance98.addQualifier(SwiftFieldQualifierDef.MANDATORY, "PREP", Arrays.asList(new String[] { "A" }), "Preparation", false);
        instance98.addQualifier(SwiftFieldQualifierDef.OPTIONAL, "SETT", Arrays.asList(new String[] { "A" }), "Settlement", true);
        // 98A goes into the sequence's own section format, not into the top level of the message.
        seq.getSectionFormat().addField(new SwiftField(instance98.getFieldName(), instance98, SwiftTypeOptions.DEFAULT));
        return format;
    }

    @Test
    public void savedFormatReadsBackForTheRuntime() throws Exception {
        SwiftFieldsFormat saved = sampleFormat();
        String xml = "<SwiftMessageFormat>" + new SwiftFieldsFormatXML().writeNode(saved, null) + "</SwiftMessageFormat>";
        // The target format is named "Swift" and gets its header type before reading.
        // initializeHeaderTrailer runs only after read has filled the format.
        SwiftFieldsFormat loaded = new SwiftFieldsFormat("Swift");
        loaded.setHeaderAndTrailerType(SwiftHeaderTrailerType.NO_HEADER);
        new SwiftMessageXML().read(loaded, new ByteArrayInputStream(xml.getBytes("UTF-8")),
                new FormatManager.SimpleSerializationContext());
        loaded.initializeHeaderTrailer();
        DataFormat data = loaded.getDataFormat();
        // The top level has two fields, field 20 and the sequence; 98A is counted inside the
        // sequence.
        assertEquals(2, data.getFieldCount());
        SwiftField f20 = (SwiftField) data.getField(0);
        assertEquals("20", f20.getName());
        assertFalse(f20.isGeneric());
        assertFalse(f20.isOptional());
        assertEquals("16x", f20.getFirstOption().getFormat());

        SwiftSequence seq = (SwiftSequence) data.getField(1);
        assertTrue(seq.getSwiftSequenceDef().isBlockDelimited());
        assertEquals("GENL", seq.getSwiftSequenceDef().getCode());
        assertEquals("16R", seq.getSwiftSequenceDef().getStartBlockField());
        assertTrue(seq.isRepeating());

        SwiftField f98 = (SwiftField) seq.getSectionFormat().getField(0);
        SwiftFieldInstance instance = f98.getSwiftFieldInstance();
        assertEquals("98A", f98.getName());
        assertTrue(instance.isGeneric());
        assertEquals(Arrays.asList(new String[] { "PREP", "SETT" }), instance.getQualifierNames());
        // The repeating SETT qualifier makes the whole instance repeating. The mandatory PREP
        // makes it not optional.
        assertTrue(instance.getQualifier("SETT").isRepeating());
        assertTrue(instance.isRepeating());
        assertFalse(instance.isOptional());
        // The sections of a generic field are its qualifiers.
        assertEquals(2, f98.getSectionFormat().getFieldCount());
        SwiftSubFieldValidation code = (SwiftSubFieldValidation) instance.getSwiftFieldDef().getValidations()
                .getSubFieldValidations("Qualifier").getValidations().get(0);
        assertEquals("T89", code.getErrorCode());
        assertEquals("PREP", ((CodeValidationPattern) code.getValidationPattern()).getCode(0).getCode());
    }

    @Test
    public void fieldNamesQualifierOrderAndCopies() {
        // With no option selected the name is the bare tag "50". One option gives tag plus letter
        // ("50K"), two options give the lowercase "50a", and a preferred suffix replaces the "a".
        SwiftFieldDef def = new SwiftFieldDef("50");
        def.setGeneric(false);
        def.addOption(new SwiftFieldOptionDef("A", "[/34x]CRLF4!a2!a2!c[3!c]", "(Account)(BIC)"));
        def.addOption(new SwiftFieldOptionDef("K", "[/34x]CRLF4*35x", "(Account)(Name and Address)"));
        SwiftFieldInstance instance = new SwiftFieldInstance(def);
        assertEquals("50", instance.getFieldName());
        instance.addOption("K", false, true);
        assertEquals("50K", instance.getFieldName());
        instance.addOption("A", false, true);
        assertEquals("50a", instance.getFieldName());
        instance.setPreferredSuffix("b");
        assertEquals("50b", instance.getFieldName());
        // Options come back in the definition's order, whatever the selection order.
        assertEquals("A", instance.getSelectedOptions()[0].getOption());

        SwiftFieldDef def95 = new SwiftFieldDef("95");
        def95.setGeneric(true);
        SwiftFieldInstance generic = new SwiftFieldInstance(def95);
        SwiftFieldQualifierDef buyr = generic.addQualifier("M", "BUYR", Arrays.asList(new String[] { "P" }), null, false);
        SwiftFieldQualifierDef sell = generic.addQualifier("OR", "SELL", Arrays.asList(new String[] { "P" }), null, false);
        SwiftFieldQualifierDef deag = generic.addQualifier("O", "DEAG", Arrays.asList(new String[] { "P" }), null, false);
        // A qualifier with status "M" followed by one with "OR" both get order index 1. The "O"
        // qualifier after them gets 2.
        assertEquals(1, generic.getQualifierOrderIndex(buyr));
        assertEquals(1, generic.getQualifierOrderIndex(sell));
        assertEquals(2, generic.getQualifierOrderIndex(deag));

        // The copy is checked to be deep: adding an option and swapping qualifiers in the copy
        // leaves the original's first qualifier as BUYR with one option.
        SwiftFieldInstance copy = generic.newCopy();
        copy.getQualifier(0).addOption("Q");
        copy.swapQualifier(0, 2);
        assertEquals("BUYR", generic.getQualifier(0).getQualifier());
        assertEquals(1, generic.getQualifier(0).getOptionCount());
        assertEquals("DEAG", copy.getQualifier(0).getQualifier());
    }

    @Test
    public void fieldDictionarySavesAndReadsBack() throws Exception {
        // The dictionary is named "test" and starts empty, so field 32 is its only entry.
        SwiftFieldManager manager = new SwiftFieldManager("test");
        SwiftFieldDef def = new SwiftFieldDef("32");
        def.setGeneric(false);
        def.setDescription("Value Date/Currency/Interbank Settled Amount");
        def.addOption(new SwiftFieldOptionDef("A", "6!n3!a15d", "(Date)(Currency)(Amount)"));
        manager.addFieldDef(def);
        SwiftFieldDef other = new SwiftFieldDef("32");
        // intern returns the definition already registered for tag 32, the same object, instead of
        // the new one passed in.
        assertTrue(manager.intern(other) == def);

        File file = File.createTempFile("SwiftField", ".xml");
        try {
            manager.saveAsXML(file.getPath());
            SwiftFieldManager read = SwiftFieldManager.readXML(file.getPath());
            // A manager that has just been read reports no modification.
            assertFalse(read.isModified());
            SwiftFieldDef readDef = read.getFieldDef("32");
            assertFalse(readDef.isGeneric());
            assertEquals(def.getDescription(), readDef.getDescription());
            assertEquals("6!n3!a15d", readDef.getOption("A").getFormat());
            // The option names come back as a list with only "A", matching the single option that
            // was saved.
            assertEquals(Arrays.asList(new String[] { "A" }), readDef.getOptionNames());
        } finally {
            file.delete();
        }
    }
}
