/*
 * Checks how CoverageConfig parses a -coverage option. The bare option gives the default agent, no
 * destination file and appending on, while key=value settings after a colon override each of
 * these, and an unrecognised key throws IllegalArgumentException.
 */
package com.ixnodor.transform.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoverageConfigTest {

    @Test
    public void coverageOptionSetsAgentFileAndAppend() {
        CoverageConfig plain = new CoverageConfig("-coverage");
        assertEquals(CoverageConfig.DEFAULT_AGENT, plain.getAgentLocation());
        assertNull(plain.getDestFile());
        assertTrue(plain.isAppend());

        // The space after the comma is part of the input, so the assertions below require the
        // parser to accept whitespace between settings.
        CoverageConfig config = new CoverageConfig("-coverage:agent=lib/agent.jar, destfile=run.exec,append=false");
        assertEquals("lib/agent.jar", config.getAgentLocation());
        assertEquals("run.exec", config.getDestFile());
        assertFalse(config.isAppend());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownSettingIsRefused() {
        // dest is not a recognised key, and the expected exception shows it is not accepted as a
        // short form of destfile.
        new CoverageConfig("-coverage:dest=run.exec");
    }
}
