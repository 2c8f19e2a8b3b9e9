package com.ixnodor.transform.swing.icon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Text icons leave out of their size the text or the icon that is set not to show.
 */
public class TextIconTest {

    @Test
    public void horizontalIconWithoutTextOrIconTakesNoWidthForThem() {
        HorizontalTextIcon icon = new HorizontalTextIcon("Start", new EmptyIcon(10, 10));
        icon.setShowText(false);
        assertEquals(10, icon.getIconWidth());
        icon.setShowIcon(false);
        assertEquals(0, icon.getIconWidth());
    }

    @Test
    public void verticalIconWithoutTextOrIconTakesNoLengthForThem() {
        VerticalTextIcon icon = new VerticalTextIcon("Output", new EmptyIcon(10, 10), true);
        icon.setShowText(false);
        assertEquals(10, icon.getIconHeight());
        icon.setShowIcon(false);
        assertEquals(0, icon.getIconHeight());
    }
}
