/*
 * Captures what GenericMachInfo.main prints on two runs and checks the machine id's form and that
 * it stays the same.
 */
package com.ixnodor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GenericMachInfoTest {

    /**
     * System.out is restored in finally so that a failing main cannot leave later tests printing
     * into the buffer. The trim strips the line end so the id compares bare.
     */
    private static String runMain() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            GenericMachInfo.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8").trim();
    }

    /**
     * main prints the software machine id, made once and kept in the user's preferences, in the
     * grouped form without the look-alike characters 0 and O.
     */
    @Test
    public void mainPrintsTheSameMachineIdOnEveryRun() throws Exception {
        String id = runMain();
        // "VOLA" followed by four hyphen-led groups of four characters, taken from 1-9 and A-Z
        // without O.
        assertTrue(id, id.matches("VOLA(-[1-9A-NP-Z]{4}){4}"));
        // A second run must print exactly the same id.
        assertEquals(id, runMain());
    }
}
