/*
 * Presses Enter at the end of the text in the encoding text area, on the event thread. A line
 * starting ":20:" gets CRLF and XML-like text gets LF.
 */
package com.ixnodor.transform.design.ui.diff;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class JEncodingTextAreaTest {

    /**
     * Moves the caret to the end, runs the painter's "jedit-enter" action as a key press would,
     * and returns the resulting text.
     */
    private static String pressEnterAtEnd(JEncodingTextArea area) {
        area.setCaretPosition(area.getDocumentLength());
        area.getPainter().getActionMap().get("jedit-enter")
                .actionPerformed(new ActionEvent(area.getPainter(), ActionEvent.ACTION_PERFORMED, "enter"));
        return area.getText();
    }

    @Test
    public void enterEndsASwiftLineWithCRLFAndOtherTextWithLF() throws Exception {
        // On the event thread, as typing is: only there does the caret follow the inserted text.
        SwingUtilities.invokeAndWait(() -> {
            JEncodingTextArea area = new JEncodingTextArea();
            area.setText(":20:REF");
            assertEquals(":20:REF\r\n", pressEnterAtEnd(area));

            area.setText("<doc/>");
            assertEquals("<doc/>\n", pressEnterAtEnd(area));
        });
    }
}
