/*
 * A styled text pane that acts as a one-line SQL editor: a grey prefix is written first, and the
 * user may edit only the red text after it. Two offsets bound the editable region: userLimit marks
 * where the prefix ends and typingLocation where the typed text ends. The key and mouse handlers
 * keep the caret, inserts and removals between these offsets. setSQLPrefixText must run first,
 * since it rebuilds the document and resets both offsets, and getSQLWhereText strips the prefix by
 * its length.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class SQLTextPaneOld extends JTextPane {
    /**
     * End offset of the user's text; grows with each add and shrinks with each removal.
     */
    int typingLocation = 0;
    /**
     * Offset where the prefix ends; text before it is never edited through this class.
     */
    int userLimit = 0;
    String prefix = "";
    /**
     * Document that all inserts and removals go through; re-read after each setText.
     */
    private Document outputDocument = getDocument();

    SQLTextPaneOld() {
        addKeyListener(new ConsoleKeyAdapter());

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                evt.consume();
                // The clamp is deferred so it runs after the default press handling has placed the
                // caret.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int pos = getCaretPosition();
                        if (pos < userLimit) {
                            setCaretPosition(userLimit);
                        }
                    }
                });
            }
        });
        setPreferredSize(new Dimension(200, 100));
    }

    public void setSQLPrefixText(String prefix) {
        this.prefix = prefix;
        // Clears everything, then puts both offsets at the end of the prefix, e.g. a 22-character
        // prefix gives userLimit = typingLocation = 22.
        setText("");
        append(prefix, new Color(64, 64, 64), false, false);
        outputDocument = getDocument();
        typingLocation = userLimit = outputDocument.getLength();
    }

    public void setSQLWhereText(String text) {
        // Rebuilding from the prefix drops any earlier where text, and only typingLocation moves
        // past the new text.
        setSQLPrefixText(prefix);
        append(text, new Color(255, 64, 64), false, false);
        outputDocument = getDocument();
        typingLocation = outputDocument.getLength();
        setCaretPosition(outputDocument.getLength());
    }

    public String getSQLWhereText() {
        String text = getText();
        // Assumes the document still starts with the prefix at its full length.
        String where = text.substring(prefix.length());
        return where;
    }

    public String getSQLText() {
        return getText();
    }

    public void deleteChar() {
        try {
            int pos = getCaretPosition();
            if (pos == outputDocument.getLength()) {
                return;
            }
            // Forward delete removes the character at the caret, so the caret must lie from
            // userLimit up to one before typingLocation.
            if (pos < typingLocation && pos >= userLimit) {
                outputDocument.remove(pos, 1);
                typingLocation--;
            }
        } catch (BadLocationException ex) {
        }
    }

    public void removeChar() {
        try {
            int pos = getCaretPosition();
            // Backspace removes the character before the caret, so the caret must be past
            // userLimit; with userLimit 22 and caret 22 nothing happens.
            if (pos <= typingLocation && pos > userLimit) {
                outputDocument.remove(pos - 1, 1);
                typingLocation--;
            }
        } catch (BadLocationException ex) {
        }
    }

    public void add(String add) {
        try {
            int pos = getCaretPosition();
            // New text is styled red like the where text set by setSQLWhereText.
            if (pos <= typingLocation && pos >= userLimit) {
                outputDocument.insertString(pos, add, createStyleSet(new Color(255, 64, 64), false, false));
            }

            typingLocation += add.length();
        } catch (BadLocationException ex) {
        }
    }

    class ConsoleKeyAdapter extends KeyAdapter {
        public void keyPressed(KeyEvent evt) {
            int key = evt.getKeyCode();
            // With Ctrl as the only modifier, Ctrl+C returns here for default handling, while
            // every other Ctrl key is consumed.
            if (evt.getModifiers() == SwingUtils.CTRL_MASK) {
                if (key == KeyEvent.VK_C) {
                    return;
                } else {
                    evt.consume();
                }
            }

            if (key == KeyEvent.VK_DELETE) {
                deleteChar();
                evt.consume();
            } else if (key == KeyEvent.VK_BACK_SPACE) {
                removeChar();
                evt.consume();
            } else if (key == KeyEvent.VK_ENTER) {
                String command = getText();

                // Enter is consumed in both branches, so it never inserts a newline.
                if (command.equals("")) {
                    evt.consume();
                    return;
                } else {
                    evt.consume();
                }
            } else if (key == KeyEvent.VK_LEFT) {
                // Left arrow stops at userLimit so the caret cannot enter the prefix.
                if (getCaretPosition() > getUserLimit()) {
                    setCaretPosition(getCaretPosition() - 1);
                }
                evt.consume();
            } else if (key == KeyEvent.VK_TAB) {
                evt.consume();
            } else if (key == KeyEvent.VK_HOME) {
                setCaretPosition(getUserLimit());
                evt.consume();
            } else if (key == KeyEvent.VK_END) {
                // End goes to typingLocation, the end of the user's text.
                setCaretPosition(getTypingLocation());
                evt.consume();
            } else if (key == KeyEvent.VK_ESCAPE) {
                evt.consume();
            }
        }

        public void keyTyped(KeyEvent evt) {
            // Typing is refused while the document extends beyond typingLocation.
            if (getTypingLocation() < getDocument().getLength()) {
                evt.consume();
                return;
            } else if (getCaretPosition() < getUserLimit()) {
                setCaretPosition(getUserLimit());
            }
            int modifiers = evt.getModifiers();
            char c = evt.getKeyChar();

            // Accepts only printable characters: defined, no Alt, not below 32 and not 127.
            if (c != KeyEvent.CHAR_UNDEFINED && (modifiers & KeyEvent.ALT_MASK) == 0 && c >= 32 && c != 127) {
                add(String.valueOf(c));
            }
            // Always consumed so the default insertion never runs and add is the only path for
            // typed text.
            evt.consume();
        }
    }

    /**
     * @return the userLimit
     */
    public int getUserLimit() {
        return userLimit;
    }

    /**
     * @return the typingLocation
     */
    public int getTypingLocation() {
        return typingLocation;
    }

    private void append(String text, Color color, boolean italic, boolean bold) {
        try {
            outputDocument.insertString(outputDocument.getLength(), text, createStyleSet(color, italic, bold));
        } catch (BadLocationException ex) {
        }

        // Caret ends at the document end after each append.
        setCaretPosition(outputDocument.getLength());
    }

    /**
     * Creates a SimpleAttributeSet with the specified color, italics and boldness.
     */
    SimpleAttributeSet createStyleSet(Color color, boolean italic, boolean bold) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        if (color != null) {
            style.addAttribute(StyleConstants.Foreground, color);
        }
        // Every style uses the logical monospaced font family.
        StyleConstants.setFontFamily(style, "MonoSpaced");
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        return style;
    }
}
