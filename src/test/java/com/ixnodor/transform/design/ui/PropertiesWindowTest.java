package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The properties window, shown in a frame, as the Designer shows it. Needs a display (xvfb-run).
 */
public class PropertiesWindowTest {

    @Test
    public void paneSetWhileTheWindowIsShownIsLaidOut() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        PropertiesWindow window = new PropertiesWindow(null);
        JLabel pane = new JLabel("Amount");
        JFrame frame = new JFrame();
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.add(window);
                frame.setSize(300, 200);
                frame.setVisible(true);
            });
            SwingUtilities.invokeAndWait(() -> window.setPropertyPane(pane, "Amount"));
            // Layout that the window asks for runs on the event thread after the call.
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue("pane width " + pane.getWidth(), pane.getWidth() > 0);
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }
}
