package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class JTextFieldExt extends JTextField implements TextEditComponent
{
    /**
     * Set by initUndo only after the superclass constructor returns, so a setText made from that
     * constructor sees null.
     */
    private UndoManager undoManager;
    TextComponentUtils.KeyGrabListener keyGrabListener;

    public JTextFieldExt()
    {
        initUndo();
    }

    public JTextFieldExt(int columns)
    {
        super(columns);
        initUndo();
    }

    public JTextFieldExt(Document doc, String text, int columns)
    {
        super(doc, text, columns);
        initUndo();
    }

    public JTextFieldExt(String text)
    {
        super(text);
        initUndo();
    }

    public JTextFieldExt(String text, int columns)
    {
        super(text, columns);
        initUndo();
    }

    /**
     * Same wiring as the text area: the manager listens to the document and the two keystrokes
     * resolve to actions that call undo and redo.
     */
    private void initUndo()
    {
        undoManager = new UndoManager();
        getDocument().addUndoableEditListener(undoManager);

        getActionMap().put("undo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JTextFieldExt.this.undo();
            }
        });

        getActionMap().put("redo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JTextFieldExt.this.redo();
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                SwingUtils.CTRL_MASK), "undo");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                SwingUtils.CTRL_MASK), "redo");
    }

    public void undo()
    {
        if (undoManager != null)
        {
            try
            {
                undoManager.undo();
            }
            catch (CannotUndoException e)
            {
                getToolkit().beep();
            }
        }
    }

    public void setText(String text)
    {
        // Setting text records edits; discarding them afterwards means Ctrl+Z cannot bring back
        // the previous value. The caret stays where the superclass leaves it.
        super.setText(text);
        if (undoManager != null)
        {
            undoManager.discardAllEdits();
        }
    }

    public void redo()
    {
        if (undoManager != null)
        {
            try
            {
                undoManager.redo();
            }
            catch (CannotRedoException e)
            {
                getToolkit().beep();
            }
        }
    }

    public JComponent getJComponent()
    {
        return this;
    }

    public int getLineOfOffset(int caretOffset) throws BadLocationException
    {
        return 0;
    }

    public int getLineStartOffset(int lineNo) throws BadLocationException
    {
        return 0;
    }

    /**
     * The only line ends at the document length whatever lineNo is passed; for "abc" this gives 3.
     */
    public int getLineEndOffset(int lineNo) throws BadLocationException
    {
        return getDocument().getLength();
    }

    public int getLineCount()
    {
        return 1;
    }

    /**
     * The index is ignored; the whole field text is the one line.
     */
    public String getLineText(int line)
    {
        return getText();
    }

    public String getWordLeft(int offset)
    {
        return TextComponentUtils.getWordLeft(this, offset);
    }

    public int getCaretLine()
    {
        return 0;
    }

    /**
     * With one line starting at offset 0, column and caret offset coincide: a caret after "ab"
     * gives column 2.
     */
    public int getCaretColumn()
    {
        return super.getCaretPosition();
    }

    public int offsetToX(int line, int offset)
    {
        return TextComponentUtils.offsetToX(this, line, offset);
    }

    public int lineToY(int line)
    {
        return TextComponentUtils.lineToY(this, line);
    }

    /**
     * Adds one grab listener on the first call; later calls only hand it a new KeyListener.
     */
    public void grabNextKeyStroke(KeyListener grabListener)
    {
        if (keyGrabListener == null)
        {
            keyGrabListener = new TextComponentUtils.KeyGrabListener();
            addKeyListener(keyGrabListener);
        }
        keyGrabListener.setGrabListener(grabListener);
    }

    public int getMarkPosition()
    {
        return getCaret().getMark();
    }

    /**
     * No null check, unlike undo; the manager exists once a constructor has finished.
     */
    public void discardAllEdits()
    {
        undoManager.discardAllEdits();
    }

    public boolean hasUndoableEdits()
    {
        return undoManager.canUndo();
    }
}
