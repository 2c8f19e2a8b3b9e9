package com.ixnodor.transform.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLUtilsTest {

    /**
     * A character outside the basic plane becomes one reference to its code point, and a control
     * character that XML 1.0 forbids becomes a space, in both escaping forms.
     */
    @Test
    public void replaceXMLEntitiesKeepsTheOutputWellFormed() {
        String text = "a\uD83D\uDE00\u000Bb";
        assertEquals("a&#128512; b", XMLUtils.replaceXMLEntities(text));
        assertEquals("a&#128512; b", XMLUtils.replaceXMLEntities(text, true));
    }
}
