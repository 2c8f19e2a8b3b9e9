/*
 * Checks that the HTML preview acts on one Ctrl+W exactly once after loading three documents. An
 * overridden selectParent counts the calls while the key event is handed to each key listener of
 * the HTML panel.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

/**
 * The document viewer's HTML preview (under Xvfb): its Ctrl+W key widens the selection to the
 * parent node.
 */
public class HTMLPreviewViewerImplTest {

    @Test
    public void ctrlWAfterSeveralLoadsSelectsTheParentOnce() throws Exception {
        final int[] parents = {0};
        HTMLPreviewViewerImpl viewer = new HTMLPreviewViewerImpl(null, new FieldManager()) {
            protected void selectParent() {
                parents[0]++;
            }
        };
        viewer.load("<html><body><p>first</p></body></html>", null);
        viewer.load("<html><body><p>second</p></body></html>", null);
        viewer.load("<html><body><p>third</p></body></html>", null);

        KeyEvent ctrlW = new KeyEvent(viewer.htmlPanel, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_DOWN_MASK,
                KeyEvent.VK_W, KeyEvent.CHAR_UNDEFINED);
        // Calling the listeners directly needs no focus or shown window. A listener added again on
        // each load would raise the count to three.
        for (KeyListener listener : viewer.htmlPanel.getKeyListeners()) {
            listener.keyReleased(ctrlW);
        }
        assertEquals(1, parents[0]);
    }
}
