/*
 * Reads field content through GenericSwiftOptionParser with a SwiftFieldOptionDef made of an
 * option letter, a format string and a parenthesised list of subfield names. The values land in an
 * array in the order of those names. Content that breaks the format raises SwiftTokenizeException,
 * which carries either the failing subfield name or an error code.
 */
package com.ixnodor.transform.design.swift.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.runtime.swift.SwiftFieldTokenizer;
import com.ixnodor.transform.runtime.swift.SwiftTokenizeException;

import org.junit.Test;

/**
 * A field's content read with its option definition, as the generic parsers read it: the values
 * go to the slots of the option's subfield names, and content that breaks the format fails.
 */
public class GenericSwiftOptionParserTest {

    /**
     * Sets a tokenizer on the raw content and lets parseOption fill a fresh ten-slot array. The
     * assertions read values from slot 1 on, one slot per subfield name in the option's
     * specification, and ten slots is more than any option here needs.
     */
    private static String[] parse(SwiftFieldOptionDef option, String content) throws Exception {
        SwiftFieldTokenizer tokenizer = new SwiftFieldTokenizer(null);
        tokenizer.setContent(content);
        String[] value = new String[10];
        new GenericSwiftOptionParser().parseOption(null, option, tokenizer, value);
        return value;
    }

    @Test
    public void readsAnOptionIntoItsSubfields() throws Exception {
        SwiftFieldOptionDef option32A = new SwiftFieldOptionDef("A", "6!n3!a15d", "(Date)(Currency)(Amount)");
        // 6!n takes exactly "070701", 3!a takes exactly "USD", and 15d takes the remaining
        // "1000,00", which is within its 15 characters.
        String[] value = parse(option32A, "070701USD1000,00");
        assertEquals("070701", value[1]);
        assertEquals("USD", value[2]);
        assertEquals("1000,00", value[3]);

        SwiftFieldOptionDef option98A = new SwiftFieldOptionDef("A", ":4!c//8!n", "(Qualifier)(Date)");
        // The ":" and "//" separators are consumed and not stored, so the qualifier and the date
        // take slots 1 and 2.
        value = parse(option98A, ":SETT//20070701");
        assertEquals("SETT", value[1]);
        assertEquals("20070701", value[2]);

        SwiftFieldOptionDef option59 = new SwiftFieldOptionDef("", "[/34x]CRLF4*35x", "(Account)(Name_and_Address)");
        // The account loses its leading "/" and ends at the CRLF. The multi-line name keeps its
        // inner CRLF as a single value.
        value = parse(option59, "/12345678\r\nJANE DOE\r\nMAIN STREET");
        assertEquals("12345678", value[1]);
        assertEquals("JANE DOE\r\nMAIN STREET", value[2]);

        SwiftFieldOptionDef option50H = new SwiftFieldOptionDef("H", "[/34x]4*35x", "(Account)(Name_and_Address)");
        // With no leading "/", the optional account part is skipped, so its slot stays null and
        // the name moves into slot 2.
        value = parse(option50H, "JANE DOE");
        assertNull(value[1]);
        assertEquals("JANE DOE", value[2]);
    }

    @Test
    public void contentThatBreaksTheFormatFails() throws Exception {
        SwiftFieldOptionDef option32A = new SwiftFieldOptionDef("A", "6!n3!a15d", "(Date)(Currency)(Amount)");
        try {
            // "US" has two letters where 3!a needs exactly three, so the exception names the
            // Currency subfield.
            parse(option32A, "070701US1000,00");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("Currency", e.getSubfieldName());
        }
        try {
            // The trailing "X" is content left over after a complete amount, and that fails with
            // error code SWT303 rather than naming a subfield.
            parse(option32A, "070701USD1000,00X");
            fail();
        } catch (SwiftTokenizeException e) {
            assertEquals("SWT303", e.getErrorCode());
        }
    }
}
