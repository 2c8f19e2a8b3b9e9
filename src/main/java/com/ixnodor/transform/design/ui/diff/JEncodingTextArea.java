/*
 * A plain text editor that picks its syntax highlighting and its Enter-key line separator from the
 * text it is given. Each setText, and each setSelectedText that replaces the whole document,
 * inspects the leading characters: FIX and XML text keep "\n", while SWIFT text switches to
 * "\r\n". The wrapped "jedit-enter" action then inserts the extra characters before delegating to
 * the original Enter behaviour.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.swing.text.JPlainTextArea;
import com.ixnodor.transform.swing.text.marker.FIXTokenMarker;
import com.ixnodor.transform.swing.text.marker.SwiftTokenMarker;
import com.ixnodor.transform.swing.text.marker.XMLTokenMarker2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class JEncodingTextArea extends JPlainTextArea
{
    /** What the Enter key inserts: "\n", or "\r\n" for SWIFT text. */
    private String lineSeparator = "\n";

    public JEncodingTextArea()
    {
        init();
    }

    /**
     * Creates a empty <code>TextArea</code> with the specified number of rows and columns.
     *
     * @param row
     *            the number of rows
     * @param cols
     *            the number of columns
     */
    JEncodingTextArea(int row, int cols)
    {
        super(row, cols);
        init();
    }

    private void init()
    {
        // Line endings are drawn visibly, so a "\r\n" line can be told apart from a "\n" line on
        // screen.
        getPainter().setShowCRLF(true);
        getPainter().setLineHighlightEnabled(false);

        getPainter().getSpecialCharPainter().setMaxPrintableChar( Integer.MAX_VALUE);

        // The text area's Enter action inserts "\n"; the rest of the separator goes in before it.
        final Action enter = getPainter().getActionMap().get("jedit-enter");
        getPainter().getActionMap().put("jedit-enter", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // With "\r\n" this inserts "\r" and the original action adds "\n"; with the
                // default "\n" nothing extra is inserted. Read-only areas skip the insert.
                if (isEditable() && lineSeparator.length() > 1) {
                    replaceSelection(lineSeparator.substring(0, lineSeparator.length() - 1));
                }
                enter.actionPerformed(e);
            }
        });
    }

    private void setLineSeparator(String lineSeparator)
    {
        this.lineSeparator = lineSeparator;
    }

    @Override
    public void setText(String text)
    {
        updateEditorType(text);
        super.setText(text);
    }

    private void updateEditorType(String text)
    {
        // Null or unrecognised text keeps the current token marker but resets the separator to
        // "\n".
        String ls = "\n";
        if (text != null) {
            if (text.startsWith("8=FIX")) {
                setTokenMarker(new FIXTokenMarker());
            } else if (text.startsWith("10001=")) {
                setTokenMarker(new FIXTokenMarker());
            } else if (text.startsWith("<")) {
                setTokenMarker(new XMLTokenMarker2());
            } else if (text.startsWith("{1") || text.startsWith(":")) {
                setTokenMarker(new SwiftTokenMarker());
                ls = "\r\n";
            }
        }
        setLineSeparator(ls);
    }

    @Override
    public void setSelectedText(String selectedText)
    {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Only a replacement covering the whole document, from 0 to its length, re-detects the
        // type; partial edits keep the current marker and separator.
        if (start == 0 && end == getDocumentLength()) {
            updateEditorType(selectedText);
        }
        super.setSelectedText(selectedText);
    }
}
