/*
 * Captures what StringUtils.main prints and checks replace and replaceEnvVariableInString on small
 * inputs.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class StringUtilsTest {

    /**
     * main turns the backslashes of a download path into slashes; replace substitutes every
     * occurrence through the unsynchronized buffer.
     */
    @Test
    public void mainAndReplace() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer and restored in finally, so a failure
        // in main cannot leave later tests writing into the buffer.
        System.setOut(new PrintStream(buffer, true));
        try {
            StringUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("ftp://downloads.vendor.example/Releases/R400B1100/Bloomberg/Bloomberg-20130408.jaz",
                buffer.toString().trim());
        // Inserted text is not searched again, so each - becomes -- exactly once. When nothing
        // matches, the input comes back unchanged.
        assertEquals("a--b--c", StringUtils.replace("a-b-c", "-", "--"));
        assertEquals("xyz", StringUtils.replace("xyz", "q", "r"));
    }

    /**
     * A reference right after one whose value is empty or one character long is expanded too.
     */
    @Test
    public void replaceEnvVariableInStringExpandsAdjacentReferences() {
        Map props = new HashMap();
        props.put("e", "");
        props.put("x", "X");
        props.put("b", "B");
        // Traced: ${e} expands to nothing, then the references give B, X and B. References
        // directly after an empty or one-character value must still be found.
        assertEquals("BXB", StringUtils.replaceEnvVariableInString("${e}${b}${x}${b}", props, false));
    }
}
