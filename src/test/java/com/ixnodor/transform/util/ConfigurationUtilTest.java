/*
 * Creates a user configuration file in a JUnit temporary folder, fills its default section and a
 * named section, and saves it. It then reopens the file to check the values, the key order, the
 * typed getters and the defaults for missing keys.
 */
package com.ixnodor.transform.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A missing user config starts empty and is created by the first save; opened again, its
     * sections and keys come back in the order they were written.
     */
    @Test
    public void userConfigIsCreatedSavedAndReadBack() throws Exception {
        String path = new File(tmp.getRoot(), "designer.cfg").getPath();
        IConfiguration config = ConfigurationUtil.createUserConfig("Company", "designer", path);
        // findSection only looks a section up, so it must run before getSection("UI"), which
        // returns a section that is filled and saved.
        assertNull(config.findSection("UI"));
        config.getDefaultSection().addKeyValue("version", "7");
        ISection ui = config.getSection("UI");
        ui.addKeyValue("preferred-screen", "1");
        ui.addKeyBoolValue("maximized", true);
        ui.addKeyIntValue("width", 1024);
        assertTrue(config.save());

        IConfiguration reread = ConfigurationUtil.createUserConfig("Company", "designer", path);
        // The configuration returned by the latest createUserConfig call is the one getUserConfig
        // hands out afterwards.
        assertEquals(reread, ConfigurationUtil.getUserConfig());
        assertEquals("7", reread.getDefaultSection().getKeyValue("version", null));
        ISection section = reread.findSection("UI");
        // Keys come back in the order they were added. Values written with the typed adders read
        // back through the typed getters as true and 1024.
        assertArrayEquals(new String[] { "preferred-screen", "maximized", "width" }, section.getKeys());
        assertTrue(section.getKeyBoolValue("maximized", false));
        assertEquals(1024, section.getKeyIntValue("width", 0));
        // A key that was never written yields the supplied default, 5 here.
        assertEquals(5, section.getKeyIntValue("preferred-screen-x", 5));
    }
}
