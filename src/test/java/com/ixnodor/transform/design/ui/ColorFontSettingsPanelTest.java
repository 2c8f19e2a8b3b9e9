/*
 * Sets both font size combo boxes of ColorFontSettingsPanel to "12" so that checkValid passes. It
 * then changes only the code size to "12pt" and expects checkValid to fail.
 */
package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ColorFontSettingsPanelTest {

    @Test
    public void aCodeFontSizeThatIsNoNumberIsNotValid() {
        ColorFontSettingsPanel panel = new ColorFontSettingsPanel();
        panel.normalFontSizeComboBox.setSelectedItem("12");
        panel.codeFontSizeComboBox.setSelectedItem("12");
        assertTrue(panel.checkValid());

        panel.codeFontSizeComboBox.setSelectedItem("12pt");
        assertFalse(panel.checkValid());
    }
}
