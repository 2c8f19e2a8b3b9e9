/*
 * Extends a multi-line text area with its own undo history, Ctrl+Z and Ctrl+Y bindings, a find
 * action, line and caret queries, key grabbing and clamped preferred sizes. Each constructor runs
 * the superclass setup first, then installs the finder, then undo, so the undo manager starts
 * recording only after the initial text is in place. setText and discardAllEdits clear that
 * history, and undo and redo beep when the manager has nothing to apply. getPreferredSize keeps
 * the superclass size within the four min and max fields.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class JTextAreaExt extends JTextArea implements TextEditComponent
{
    /**
     * Records edits from the document; set by every constructor, but still null while a superclass
     * constructor is running.
     */
    UndoManager undoManager;
    /**
     * Created on the first grabNextKeyStroke call and reused by every later call.
     */
    TextComponentUtils.KeyGrabListener keyGrabListener;

    public JTextAreaExt()
    {
        initFinder();
        initUndo();
    }

    public JTextAreaExt(Document doc)
    {
        super(doc);
        initFinder();
        initUndo();
    }

    public JTextAreaExt(Document doc, String text, int rows, int columns)
    {
        super(doc, text, rows, columns);
        initFinder();
        initUndo();
    }

    public JTextAreaExt(int rows, int columns)
    {
        super(rows, columns);
        initFinder();
        initUndo();
    }

    public JTextAreaExt(String text)
    {
        super(text);
        initFinder();
        initUndo();
    }

    public JTextAreaExt(String text, int rows, int columns)
    {
        super(text, rows, columns);
        initFinder();
        initUndo();
    }

    /**
     * Installs a TextComponentFindAction on this area; each constructor calls it once, before
     * initUndo.
     */
    void initFinder()
    {
        new TextComponentFindAction().install(this);
    }


    /**
     * Registers the manager on the document, then puts "undo" and "redo" actions in the action map
     * and binds Ctrl+Z and Ctrl+Y to those names in this component's own input map, whose entries
     * take precedence over its parent maps.
     */
    private void initUndo()
    {
        undoManager = new UndoManager();
        getDocument().addUndoableEditListener(undoManager);

        getActionMap().put("undo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JTextAreaExt.this.undo();
            }
        });

        getActionMap().put("redo", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                JTextAreaExt.this.redo();
            }
        });

        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                SwingUtils.CTRL_MASK), "undo");
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
                SwingUtils.CTRL_MASK), "redo");
    }

    public void undo()
    {
        // Covers a call made while a superclass constructor runs, before initUndo has set the
        // manager.
        if (undoManager != null)
        {
            try
            {
                undoManager.undo();
            }
            catch (CannotUndoException e)
            {
                // An empty or exhausted history gives an audible beep instead of an exception.
                getToolkit().beep();
            }
        }
    }

    public void setText(String text)
    {
        // Replacing the content records remove and insert edits; discarding them afterwards stops
        // Ctrl+Z from restoring the earlier text, and select(0, 0) leaves the caret at the start
        // with no selection.
        super.setText(text);
        super.select(0, 0);
        // If a superclass constructor sets the text, this override runs before initUndo, so the
        // manager can still be null here.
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

    public String getLineText(int lineIndex)
    {
        try
        {
            int start = getLineStartOffset(lineIndex);
            // Every line end except the last counts one newline past the text, which the -1
            // drops. For example, "ab\n" at offsets 0 to 3 gives getText(0, 2) = "ab". The last
            // line ends at the document length. A line index out of range gives "".
            int end = getLineEndOffset(lineIndex);
            if (lineIndex < getLineCount() - 1)
            {
                end--;
            }
            return getText(start, end - start);
        }
        catch (BadLocationException e)
        {
            return "";
        }
    }

    public String getWordLeft(int offset)
    {
        return TextComponentUtils.getWordLeft(this, offset);
    }

    /**
     * Maps the caret offset to a zero-based line index; -1 if the offset is rejected.
     */
    public int getCaretLine()
    {
        try
        {
            return getLineOfOffset(getCaretPosition());
        }
        catch (BadLocationException e)
        {
            return -1;
        }
    }

    public int getCaretColumn()
    {
        return TextComponentUtils.getCaretColumn(this);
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
     * The grab listener is added to the component only once; later calls just hand it a new
     * KeyListener, so repeated calls never add more listeners.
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

    /**
     * The mark is the anchor end of the selection and equals the caret position when nothing is
     * selected.
     */
    public int getMarkPosition()
    {
        return getCaret().getMark();
    }

    /**
     * Unlike undo, no null check: the manager exists once any constructor has finished.
     */
    public void discardAllEdits()
    {
        undoManager.discardAllEdits();
    }

    /**
     * True while at least one recorded edit can still be undone; false right after setText or
     * discardAllEdits.
     */
    public boolean hasUndoableEdits()
    {
        return undoManager.canUndo();
    }

    //This component does not currently support action listeners
    public void addActionListener(ActionListener l)
    {
    }

    public void removeActionListener(ActionListener l)
    {
    }

    public int getMaxWidth()
    {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight()
    {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    public int getMinWidth()
    {
        return minWidth;
    }

    public void setMinWidth(int minWidth)
    {
        this.minWidth = minWidth;
    }

    public int getMinHeight()
    {
        return minHeight;
    }

    public void setMinHeight(int minHeight)
    {
        this.minHeight = minHeight;
    }

    /**
     * Each dimension is first raised to the minimum, then lowered to the maximum, so the maximum
     * wins if the two cross. For example, a natural width of 500 with minWidth 0 and maxWidth 300
     * gives 300; with minWidth 400 and maxWidth 300 it also gives 300.
     */
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        int width = Math.min(Math.max(dim.width, minWidth), maxWidth);
        int height = Math.min(Math.max(dim.height, minHeight), maxHeight);
        return new Dimension(width, height);
    }

    /**
     * These defaults leave the preferred size unclamped: no upper limit and a floor of zero.
     */
    int maxWidth = Integer.MAX_VALUE;
    int maxHeight = Integer.MAX_VALUE;
    int minWidth = 0;
    int minHeight = 0;

}
