/*
 * Read-only styled text pane that collects output, info and error text, each in its own color
 * style, and appends it to its document. Writes from any thread go into a shared locked buffer.
 * The first write into an empty buffer schedules a flush through SwingUtils.invokeInDispatchThread
 * and later writes only append; a change of style, or a buffer over MAX_BUFFER_SIZE, flushes right
 * away through SwingUtils.invokeAndWait, so buffered text is written in the style it was buffered
 * with. The document is trimmed from the front whenever an append leaves it over MAX_DOC_SIZE
 * characters. The PrintWriters from getOutputWriter, getInfoWriter and getErrorWriter feed the
 * same buffer.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.text.NoWrapTextPane;
import com.ixnodor.transform.swing.text.TextComponentFindAction;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class MessageTextArea extends NoWrapTextPane
{
    /**
     * Character cap: the buffer keeps only its last MAX_DOC_SIZE characters, a write of this
     * length or more replaces the whole document, and a document over it loses its first quarter
     * (250000 characters).
     */
    private static final int MAX_DOC_SIZE = 1000000;
    /**
     * Past this many buffered characters, a writer flushes at once and then yields until the
     * buffer is back at or under it.
     */
    private static final int MAX_BUFFER_SIZE = 200000;
    private static final String ERROR_STYLE = "error-style";
    private static final String OUTPUT_STYLE = "output-style";
    private static final String INFO_STYLE = "info-style";

    /**
     * Given to each PrintWriter so println flushes to the buffer, and checked by forceWriteLater
     * before scheduling a flush.
     */
    public static final boolean AUTO_FLUSH = true;
    /**
     * Created on first use by getOutputWriter and reused afterwards.
     */
    PrintWriter outputWriter;

    private PrintWriter errorWriter;
    private PrintWriter infoWriter;

    private static final int MAX_LINE_SIZE = 1000;

    /**
     * Holds the context-menu actions, filled by initContextActions and shown by
     * prepareContextMenu.
     */
    ActionList actionList = new ActionList();
    /**
     * Text waiting to be written to the document; checking, appending and draining it are done
     * while holding its lock.
     */
    final StringBuffer pendingWrite = new StringBuffer();
    /**
     * Style of the buffered text; a write in another style flushes the buffer first, so one buffer
     * never mixes styles.
     */
    private String pendingStyle;

    /**
     * When true, every write flushes through forceWriteNow instead of being batched.
     */
    boolean flushImmediately;

    public boolean isFlushImmediately() {
        return flushImmediately;
    }

    public void setFlushImmediately(boolean flushImmediately) {
        this.flushImmediately = flushImmediately;
    }

    private static final String DEFAULT_CODE_FONT = "Monospaced";

    /**
     * Uses the look-and-feel's "code.font" if set, otherwise plain Monospaced at
     * SwingUtils.getTextFontSize() + 2, so a text size of 12 gives 14.
     */
    public static synchronized Font getDefaultCodeFont()
    {
        Font font = UIManager.getFont("code.font");
        if (font == null)
        {
            int size = SwingUtils.getTextFontSize() + 2;
            font = new Font(DEFAULT_CODE_FONT, Font.PLAIN, size);
        }

        return font;
    }

    /**
     * With "code.font" set, keeps its family and style but takes the size of "TextArea.font" plus
     * one (12 becomes 13); without it, same result as getDefaultCodeFont.
     */
    public static synchronized Font getTextFont()
    {
        Font font = UIManager.getFont("code.font");
        if (font == null)
        {
            int size = SwingUtils.getTextFontSize() + 2;
            font = new Font(DEFAULT_CODE_FONT, Font.PLAIN, size);
        }
        else
        {
            Font textFont = UIManager.getFont("TextArea.font");
            font = font.deriveFont(font.getStyle(), textFont.getSize()+1);
        }
        return font;
    }

    /**
     * Installs a find action on this pane.
     */
    void initFinder()
    {
        new TextComponentFindAction().install(this);
    }

    /**
     * r and col are not used; this behaves like the no-argument constructor.
     */
    public MessageTextArea(int r, int col)
    {
        super();

        super.setEditable(false);
        setTabSize(2);
        init();
    }

    public MessageTextArea()
    {
        super();

        super.setEditable(false);
        setTabSize(2);
        init();
    }

    /**
     * Does nothing; tab positions come from the TabSet built in init.
     */
    public void setTabSize(int i)
    {
    }

    /**
     * Creates a new StyleContext and document with a style chain: default (tab stops, black on
     * white), then normal-style (font family and size from getTextFont), then error (red), output
     * (black) and info (blue). appendText0 looks styles up by name, so these names must match the
     * constants.
     */
    void init()
    {
        initFinder();
        setMargin(new Insets(2, 2, 2, 2));
        String fontName = "Dialog";
        Font fnt = getTextFont();
        int size = 10;
        if (fnt != null)
        {
            setFont(fnt);
            fontName = fnt.getName();
            size = fnt.getSize();
        }

        StyleContext sc = new StyleContext();

        setBackground(Color.white);
        setForeground(Color.black);
        setCaretColor(Color.black);

        DefaultStyledDocument doc = new DefaultStyledDocument(sc);

        Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        TabSet tabs = createTabSet();
        StyleConstants.setTabSet(defaultStyle, tabs);
        StyleConstants.setBackground(defaultStyle, Color.white);
        StyleConstants.setForeground(defaultStyle, Color.black);

        Style mainStyle = sc.addStyle("normal-style", defaultStyle);
        StyleConstants.setFontFamily(mainStyle, fontName);
        StyleConstants.setBackground(mainStyle, Color.white);
        StyleConstants.setFontSize(mainStyle, size);

        Style errorStyle = sc.addStyle(ERROR_STYLE, mainStyle);
        errorStyle.addAttribute(StyleConstants.Foreground, Color.red);

        Style outputStyle = sc.addStyle(OUTPUT_STYLE, mainStyle);
        outputStyle.addAttribute(StyleConstants.Foreground, Color.black);

        Style infoStyle = sc.addStyle(INFO_STYLE, mainStyle);
        infoStyle.addAttribute(StyleConstants.Foreground, Color.blue);

        // Gives the paragraph at offset 0 normal-style as its logical style.
        doc.setLogicalStyle(0, mainStyle);
        this.setDocument(doc);

        initContextActions();
    }

    /**
     * Zero-based index of the paragraph holding the selection start, or -1 when that offset cannot
     * be resolved.
     */
    public int getCurrentLine()
    {
        try
        {
            int location = getSelectionStart();
            int line = getLineOfOffset(location);
            return line;
        }
        catch (BadLocationException ex)
        {
            return -1;
        }
    }

    public String getCurrentLineText()
    {
        int line = getCurrentLine();
        return getLineText(line);
    }

    /**
     * Takes the span from the line element's start to end offset, so a line's text includes its
     * newline; returns null on BadLocationException.
     */
    public String getLineText(int line)
    {
        try
        {
            Element root = this.getDocument().getDefaultRootElement();
            Element element = root.getElement(line);
            String text = element.getDocument().getText(
                element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
            return text;
        }
        catch (BadLocationException e)
        {
            return null;
        }

    }

    /**
     * Lines here are the paragraph elements of the document's root element.
     */
    public int getLineOfOffset(int location) throws BadLocationException
    {
        Element root = getDocument().getDefaultRootElement();
        int index = root.getElementIndex(location);
        return index;
    }

    /**
     * Converts the line number to the offset of the end of that line
     */
    public int getLineEndOffset(int line) throws BadLocationException
    {
        Element root = getDocument().getDefaultRootElement();
        Element elm = root.getElement(line);
        return elm.getEndOffset();
    }

    /**
     * Converts the line number to the offset of the beginning of that line
     */
    public int getLineStartOffset(int line) throws BadLocationException
    {
        Element root = getDocument().getDefaultRootElement();
        Element elm = root.getElement(line);
        return elm.getStartOffset();
    }

    /**
     * Thirty tab stops, 24 points apart: 24, 48, up to 720.
     */
    private TabSet createTabSet()
    {
        TabStop[] tabStops = new TabStop[30];
        for (int i = 0; i < tabStops.length; i++)
        {
            tabStops[i] = new TabStop((i + 1) * 24);
        }
        TabSet tabs = new TabSet(tabStops);
        return tabs;
    }

    /**
     * Counts paragraph elements; an empty document still reports one line.
     */
    public int getLineCount()
    {
        Element map = getDocument().getDefaultRootElement();
        return map.getElementCount();
    }

    public void writeLine(String toWrite)
    {
        write(toWrite + "\n");
    }

    public void write(String toWrite)
    {
        write(toWrite, OUTPUT_STYLE);
    }

    /**
     * Example: writing "a" then "b" in the output style schedules one flush that writes "ab"; a
     * later write of "c" in the error style first writes "ab" in the output style, then buffers
     * "c" and schedules a new flush. Null text is ignored.
     */
    public void write(String toWrite, String style)
    {
        if (toWrite == null)
        {
            return;
        }

        // On the first write pendingStyle is null, so this calls forceWriteNow with an empty
        // buffer, which writes nothing.
        if (!style.equals(pendingStyle))
        {
            forceWriteNow();
        }

        boolean needDispatch = false;
        synchronized (pendingWrite)
        {
            pendingStyle = style;

            // Only a write into an empty buffer schedules a flush, because that flush drains
            // everything appended before it runs.
            if (pendingWrite.length() == 0)
            {
                needDispatch = true;
            }
            pendingWrite.append(toWrite);
        }
        processLater(style, needDispatch);
    }

    /**
     * Same path as write(String, String), appending a range of a char array.
     */
    public void write(char[] cbuf, int offset, int length, String style)
    {
        if (!style.equals(pendingStyle))
        {
            forceWriteNow();
        }

        boolean needDispatch = false;
        synchronized (pendingWrite)
        {
            pendingStyle = style;

            if (pendingWrite.length() == 0)
            {
                needDispatch = true;
            }
            pendingWrite.append(cbuf, offset, length);
        }
        processLater(style, needDispatch);
    }

    /**
     * Skips batching when flushImmediately is set; otherwise schedules a flush or, on a write that
     * found text already buffered, applies the size limits.
     */
    private void processLater(String style, boolean needDispatch)
    {
        if (flushImmediately)
        {
            forceWriteNow();
            return;
        }

        if (needDispatch)
        {
            forceWriteLater();
        }
        else
        {
            // throttle the writer while the buffer grows
            if (pendingWrite.length() > 2000)
            {
                Thread.yield();
            }
            // A flush here drains the buffer; the loop below then yields while other writers keep
            // it above the limit.
            if (pendingWrite.length() > MAX_BUFFER_SIZE)
            {
                forceWriteNow();
            }

            while (pendingWrite.length() > MAX_BUFFER_SIZE)
            {
                Thread.yield();
            }
        }
    }

    /**
     * The scheduled writeBuffer drains whatever has built up by the time it runs.
     */
    private void forceWriteLater()
    {
        if (AUTO_FLUSH)
        {
            SwingUtils.invokeInDispatchThread(new Runnable()
            {
                public void run()
                {
                    writeBuffer();
                }
            });
        }
    }

    /**
     * Takes the style and the buffered text on the calling thread before dispatching, so the
     * runnable writes exactly that text in that style even if later writes change pendingStyle.
     */
    private void forceWriteNow()
    {
        final String pendingStyle = this.pendingStyle;
        final String writeStr = getWriteString();
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                if (writeStr != null)
                {
                    write0(writeStr, pendingStyle);
                }
            }
        };

        SwingUtils.invokeAndWait(runnable);

        // Off the event dispatch thread, yields after the flush to let other threads run.
        if (!SwingUtilities.isEventDispatchThread())
        {
            Thread.yield();
        }
    }

    /**
     * Drains the buffer and writes it with pendingStyle as it stands when this runs.
     */
    private void writeBuffer()
    {
        String writeStr = getWriteString();

        if (writeStr != null)
        {
            write0(writeStr, pendingStyle);
        }
    }

    /**
     * Takes and clears the buffer under its lock and returns null when it was empty; a buffer of
     * 1,200,000 characters loses its first 200,000.
     */
    private String getWriteString()
    {
        String writeStr = null;
        synchronized (pendingWrite)
        {
            if (pendingWrite.length() > 0)
            {
                if (pendingWrite.length() > MAX_DOC_SIZE)
                {
                    pendingWrite.delete(0, pendingWrite.length() - MAX_DOC_SIZE);
                }

                writeStr = pendingWrite.toString();
                pendingWrite.setLength(0);
            }
        }
        return writeStr;
    }

    /**
     * Appends at the end of the document in the named style; a BadLocationException is ignored.
     */
    private void appendText0(String text, String styleName)
    {
        StyledDocument outputDocument = (StyledDocument) this.getDocument();
        Style style = outputDocument.getStyle(styleName);

        int oldPosition = getCaretPosition();
        // Example: with 100 characters and the caret at 96, the caret moves to the new end; at 90
        // it stays put.
        int oldLength = outputDocument.getLength();

        try
        {
            outputDocument.insertString(outputDocument.getLength(), text, style);
        }
        catch (BadLocationException bl)
        {
        }

        // keep following the output only if the caret was at the end
        if (oldPosition > oldLength - 5)
            setCaretPosition(outputDocument.getLength());
    }

    /**
     * Runs setText through SwingUtils.invokeInDispatchThread; text still in pendingWrite is not
     * discarded and is appended once it is flushed.
     */
    void setText0(final String text)
    {
        SwingUtils.invokeInDispatchThread(new Runnable()
        {
            public void run()
            {
                setText(text);
            }
        });
    }

    /**
     * Always returns true.
     */
    private boolean write0(String toWrite, String style)
    {
        boolean add = true;

        if (toWrite == null)
            return true;

        Document doc = getDocument();

        if (toWrite.length() > MAX_LINE_SIZE)
        {
        }

        try
        {
            // Text of MAX_DOC_SIZE characters or more empties the document and keeps only its
            // first MAX_DOC_SIZE characters.
            if (toWrite.length() >= MAX_DOC_SIZE)
            {
                doc.remove(0, doc.getLength());
                toWrite = toWrite.substring(0, MAX_DOC_SIZE);
            }

            appendText0(toWrite, style);

            int length = doc.getLength();
            // Example: 900,000 characters plus 150,000 gives 1,050,000, and removing 250,000
            // leaves 800,000.
            if (length > MAX_DOC_SIZE)
            {
                doc.remove(0, MAX_DOC_SIZE / 4);
            }
        }
        catch (BadLocationException e)
        {
        }

        return add;
    }

    private String breakLine(String toWrite)
    {
        StringBuffer toRet = new StringBuffer(toWrite);
        int lastLineStart = 0;
        for(int i = 0; i < toWrite.length(); i++)
        {
            if (toRet.charAt(i) == '\n')
            {
                lastLineStart = i;
            }
            else
            {
                if (i - lastLineStart > MAX_LINE_SIZE)
                {
                    toRet.insert(i, '\n');
                    i++;
                    lastLineStart = i;
                }
            }
        }

        return toRet.toString();
    }

    /**
     * Clearing goes through setText0; always returns true.
     */
    public boolean clear()
    {
        setText0("");
        return true;
    }

    /**
     * Writer adapter that sends all text, in a fixed style, through the outer pane's buffer; close
     * and flush do nothing because the buffer does the flushing.
     */
    class StyledTextAreaWriter extends Writer
    {
        private String style;

        String encoding = "UTF-8";

        StyledTextAreaWriter(String style)
        {
            this.style = style;
        }

        public void close() throws IOException
        {
        }

        public void flush() throws IOException
        {
        }

        /**
         * Only the low 16 bits of b are kept, as one char.
         */
        public void write(int b)
        {
            char[] arr = new char[1];
            arr[0] = (char) b;
            String s = new String(arr);
            MessageTextArea.this.write(s, style);
        }

        /**
         * Writes the characters from off up to off + len.
         */
        public void write(String str, int off, int len)
            throws IOException
        {
            MessageTextArea.this.write(str.substring(off, off + len), style);
        }

        public void write(char[] cbuf, int offset, int length) throws IOException
        {
            MessageTextArea.this.write(cbuf, offset, length, style);
        }
    }

    /**
     * Returns the same PrintWriter as getOutputWriter.
     */
    public PrintWriter getAsWriter()
    {
        return getOutputWriter();
    }

    /**
     * Created on first call, then reused; it writes in the output style.
     */
    public PrintWriter getOutputWriter()
    {
        if (outputWriter == null)
        {
            outputWriter = new PrintWriter(new StyledTextAreaWriter(OUTPUT_STYLE), AUTO_FLUSH);
        }
        return outputWriter;
    }

    public PrintWriter getInfoWriter()
    {
        if (infoWriter == null)
            infoWriter = new PrintWriter(new StyledTextAreaWriter(INFO_STYLE), AUTO_FLUSH);

        return infoWriter;
    }

    public PrintWriter getErrorWriter()
    {
        if (errorWriter == null)
            errorWriter = new PrintWriter(new StyledTextAreaWriter(ERROR_STYLE), AUTO_FLUSH);

        return errorWriter;
    }

    /**
     * Hook called before each popup is built; it gets the same list every time, so anything added
     * here stays in later menus.
     */
    protected void updateContextMenuActions(ActionList actionList)
    {
    }

    public ActionList getContextMenuActions()
    {
        return actionList;
    }

    /**
     * Menu order is Clear, a separator, then Copy; Clear empties the pane through setText0.
     */
    void initContextActions()
    {
        AbstractAction clearAction = new AbstractAction("Clear")
        {
            public void actionPerformed(ActionEvent e)
            {
                setText0("");
            }
        };

        AbstractAction copyAction = new AbstractAction("Copy")
        {
            public void actionPerformed(ActionEvent e)
            {
                MessageTextArea.this.copy();
            }
        };

        actionList.addAction(clearAction);
        actionList.addSeparator();

        actionList.addAction(copyAction);
    }

    /**
     * Context menus appear only after this is called; each call adds another mouse listener and
     * key listener.
     */
    public void enableContextMenus()
    {
        addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
                if (SwingUtils.isPopupTrigger(me))
                {
                    showContextMenu(me.getPoint());
                }
            }
        });

        addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e)
            {
            }

            public void keyReleased(KeyEvent e)
            {
                // The context-menu key opens the menu at (10,10) in the pane, not at the caret.
                if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU)
                {
                    showContextMenu(new Point(10,10));
                }
            }

            public void keyTyped(KeyEvent e)
            {
            }
        });
    }

    private void showContextMenu(Point pt)
    {
        JPopupMenu menu = prepareContextMenu();

        menu.show(this, pt.x, pt.y);
    }

    /**
     * Runs the update hook and then builds the popup from the shared action list.
     */
    JPopupMenu prepareContextMenu()
    {
        updateContextMenuActions(actionList);
        return actionList.createPopupMenu(null);
    }

    /**
     * Clears the pane, writes the text in the output style and moves the caret to the start; null
     * text only clears.
     */
    public void setOutputText(String error)
    {
        clear();

        appendOutputText(error);

        select(0, 0);
    }

    public void appendOutputText(String error)
    {
        write(error, OUTPUT_STYLE);
    }

    public void appendErrorText(String error)
    {
        write(error, ERROR_STYLE);
    }

    /**
     * Clears the pane, writes non-null text in the error style and moves the caret to the start.
     */
    public void setErrorText(String error)
    {
        clear();

        if (error != null)
            appendErrorText(error);

        select(0, 0);
    }

}
