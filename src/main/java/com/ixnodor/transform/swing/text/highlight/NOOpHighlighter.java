/*
 * Highlighter whose paint and repaint do nothing; mapping a type to it keeps such highlights
 * listed, still giving tooltips, without drawing them.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.JEditTextArea;

import java.awt.Graphics;

public class NOOpHighlighter implements Highlighter {

    @Override
    public void paintHighlight(final HighlightInfo highLightInfo, final JEditTextArea textArea, final Graphics gfx, final int line, final int y) {
    }

    @Override
    public void repaint(final HighlightInfo highLightInfo, final JEditTextArea textArea) {
    }

}
