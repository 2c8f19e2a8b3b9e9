/*
 * Starts the diff window through its main, finds the visible frame titled Diff, loads two texts
 * and compares them. It then polls the status label until the differences are counted. The test is
 * skipped when no display is available.
 */
package com.ixnodor.transform.design.ui.diff;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The diff window as its main opens it; needs a display: run under Xvfb (xvfb-run).
 */
public class TextDiffPanelTest {

    /**
     * Searches depth first for a label whose text contains "insertions". String.valueOf turns a
     * null label text into "null" instead of failing.
     */
    private static String statusOf(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JLabel && String.valueOf(((JLabel) child).getText()).contains("insertions")) {
                return ((JLabel) child).getText();
            }
            if (child instanceof Container) {
                String text = statusOf((Container) child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Test
    public void mainOpensTheDiffWindowWhichCountsTheChangesOfTwoTexts() throws Exception {
        // Skipped on a headless JVM, where no window can open.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        TextDiffPanel.main(new String[0]);
        final TextDiffPanel[] panel = new TextDiffPanel[1];
        final JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            // main opens the frame, so it is found among all frames by title and visibility, and
            // the panel is the first child of its content pane.
            for (Frame f : Frame.getFrames()) {
                if ("Diff".equals(f.getTitle()) && f.isVisible()) {
                    frame[0] = (JFrame) f;
                    panel[0] = (TextDiffPanel) frame[0].getContentPane().getComponent(0);
                }
            }
            // b becomes B and d is added at the end, so the expected result is one change and one
            // insertion.
            panel[0].setText1("a\nb\nc\n", "one");
            panel[0].setText2("a\nB\nc\nd\n", "two");
            panel[0].compareNow();
        });
        try {
            String status = null;
            // Polls up to 100 times at 100 ms, about ten seconds, until the status label exists
            // and the panel reports differences.
            for (int i = 0; i < 100 && (status == null || !panel[0].hasDiffs()); i++) {
                Thread.sleep(100);
                status = statusOf(panel[0]);
            }
            assertTrue(panel[0].hasDiffs());
            assertNotNull(status);
            assertTrue(status, status.contains("1 insertions") && status.contains("1 changes"));
        } finally {
            // The frame is disposed even when an assertion fails.
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
