/*
 * Checks that FormatParser.parseFormat turns SWIFT format strings into a spec tree, which
 * FieldFormat flattens into subfields, separators and optional branches. Each test parses one
 * string, wraps the result in a FieldFormat, and asserts either on the flattened list or on the
 * root CompoundFormatSpec. Merging and splitting change the field count in place on the same
 * FieldFormat. Text outside the grammar yields null rather than an exception.
 */
package com.ixnodor.transform.design.swift.fieldformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * SWIFT field formats are parsed by the generated lexer and parser tables of the format grammar.
 */
public class FormatParserTest {

    @Test
    public void parsesFormatIntoSubfieldsAndSeparators() {
        FormatSpec spec = FormatParser.parseFormat(":4!c//8!n6!n");
        FieldFormat format = new FieldFormat(spec);
        // ":4!c//8!n6!n" flattens to three subfields (4!c, 8!n, 6!n). The ":" and "//" are kept as
        // separators, not as entries of this list.
        List formats = format.getFormats();
        assertEquals(3, formats.size());
        SimpleFormatSpec qualifier = (SimpleFormatSpec) formats.get(0);
        assertEquals('c', qualifier.getType());
        assertEquals(4, qualifier.getLength());
        // The "!" makes the length exact, so 4!c means exactly four characters of type c rather
        // than up to four.
        assertTrue(qualifier.isExact());
        CompoundFormatSpec root = format.getCompoundFormatSpec();
        // The single leading separator is the ":" in front of the qualifier.
        assertEquals(1, root.getLeadingSeparators().length);
        // getNextSeparators is keyed by the subfield spec itself and gives the separators that
        // follow it; after the qualifier that is "//".
        List separators = root.getNextSeparators(qualifier);
        assertEquals("//", ((SeparatorFormatSpec) separators.get(0)).getSeparator());
        assertEquals(":4!c//8!n6!n", format.getFormatString());
    }

    @Test
    public void optionalPartsAndMergingIntoOneSubfield() {
        FieldFormat format = new FieldFormat(FormatParser.parseFormat("4!a2!a2!c[3!c]"));
        List formats = format.getFormats();
        // The bracketed [3!c] counts as its own entry, so the list has four entries, with the
        // optional branch at index 3.
        assertEquals(4, formats.size());
        FormatSpec branch = (FormatSpec) formats.get(3);
        assertTrue(format.getCompoundFormatSpec().isOptionalSpec(branch));
        // Asking for one preferred field merges all four entries into one group. The mapped string
        // then wraps the whole format in one pair of parentheses, and splitting that group at
        // index 0 gives the four fields back.
        format.setPreferredFields(1);
        assertEquals(1, format.getFieldCount());
        assertEquals("(4!a2!a2!c[3!c])", format.getMappedFormatString());
        format.splitFormat((CompoundFormatSpec) format.getFormats().get(0));
        assertEquals(4, format.getFieldCount());
    }

    @Test
    public void fewerNamesMergeASubfieldInsideAnOptionalPart() {
        // The merge here spans both an optional part and the CRLF line break.
        FieldFormat format = new FieldFormat(FormatParser.parseFormat("[/34x]CRLF4*35x"));
        format.setPreferredFields(1);
        assertEquals(1, format.getFieldCount());
        assertEquals("([/34x]CRLF4*35x)", format.getMappedFormatString());
    }

    @Test
    public void multiLineAndRangeFormats() {
        FieldFormat format = new FieldFormat(FormatParser.parseFormat("[/34x]CRLF4*35x"));
        List formats = format.getFormats();
        assertEquals(2, formats.size());
        SimpleFormatSpec lines = (SimpleFormatSpec) formats.get(1);
        // "4*35x" reads as up to 4 lines of up to 35 characters each: getLines gives the 4 and
        // getLength gives the 35.
        assertEquals(4, lines.getLines());
        assertEquals(35, lines.getLength());
        // A length range such as "1-15n" stays a single subfield.
        assertEquals(1, new FieldFormat(FormatParser.parseFormat("1-15n")).getFieldCount());
    }

    @Test
    public void textOutsideTheGrammarGivesNoFormat() {
        // The "%" is outside the grammar, so parseFormat returns null rather than throwing.
        assertNull(FormatParser.parseFormat("4!a%"));
    }
}
