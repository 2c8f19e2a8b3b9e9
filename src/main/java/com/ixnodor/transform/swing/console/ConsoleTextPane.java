/*
 * A black console text pane that sends keyboard, mouse, paste and drop input to the owning
 * AbstractConsole instead of editing its own document. The constructor builds a tree of styles,
 * installs the key adapter, and registers the drop target and the popup listeners. In that tree
 * four named styles inherit font and background from NORMAL_STYLE. Typed characters, clipboard
 * text, dropped text and dropped file paths all reach parent.add, while Enter, arrows, Home, End,
 * Tab, Escape, Delete and Backspace call other parent methods. The actions list feeds the
 * right-click menu and can be changed through addContextAction and removeContextAction.
 */
package com.ixnodor.transform.swing.console;

import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

public class ConsoleTextPane extends JTextPane {
    /**
     * These names are passed to styled appends such as append(s, OUTPUT_STYLE), and the
     * constructor registers each one in styleContext.
     */
    public static final String NORMAL_STYLE = "normal-style";
    public static final String ERROR_STYLE = "error-style";
    public static final String OUTPUT_STYLE = "output-style";
    public static final String INFO_STYLE = "info-style";
    public static final String PROMPT_STYLE = "prompt-style";
    private AbstractConsole parent;
    StyleContext styleContext = new StyleContext();
    /**
     * Context menu entries in display order. The constructor fills it with copy, null, paste, and
     * later entries are appended or inserted by position.
     */
    List actions = new ArrayList();
    ExtendedAction copyAction = new ExtendedAction("Copy", "/images/copy.gif") {
        {
            setHelpId("Edit Operations");
        }

        public void actionPerformed(ActionEvent actionEvent) {
            ConsoleTextPane.this.copy();
        }
    };

    /**
     * Paste goes through the overridden paste() below, so the pasted data feeds the console input
     * rather than the document.
     */
    ExtendedAction pasteAction = new ExtendedAction("Paste", "/images/paste.gif") {
        public void actionPerformed(ActionEvent actionEvent) {
            ConsoleTextPane.this.paste();
        }
    };

    public ConsoleTextPane(AbstractConsole parent) {
        this.parent = parent;
        setBackground(Color.black);
        setForeground(Color.white);
        setCaretColor(Color.white);

        // The document shares styleContext, so the styles added below resolve by name inside this
        // document.
        DefaultStyledDocument doc = new DefaultStyledDocument(styleContext);
        Style defaultStyle = styleContext.getStyle(StyleContext.DEFAULT_STYLE);

        // Attributes set on the default style are inherited by every style below unless
        // overridden. For example, the cyan foreground applies to NORMAL_STYLE text because that
        // style sets only font, background and size.
        StyleConstants.setBackground(defaultStyle, Color.black);
        StyleConstants.setForeground(defaultStyle, new Color(0, 255, 255));
        StyleConstants.setSpaceAbove(defaultStyle, 1.0f);
        StyleConstants.setSpaceBelow(defaultStyle, 1.0f);

        Style mainStyle = styleContext.addStyle(NORMAL_STYLE, defaultStyle);
        StyleConstants.setFontFamily(mainStyle, "Lucida Console");
        StyleConstants.setBackground(mainStyle, Color.black);
        StyleConstants.setFontSize(mainStyle, 11);

        // Each child of mainStyle inherits Lucida Console at size 11 and changes only the colour.
        // INFO_STYLE is the same yellow as OUTPUT_STYLE plus bold.
        Style errorStyle = styleContext.addStyle(ERROR_STYLE, mainStyle);
        errorStyle.addAttribute(StyleConstants.Foreground, Color.magenta);

        Style outputStyle = styleContext.addStyle(OUTPUT_STYLE, mainStyle);
        outputStyle.addAttribute(StyleConstants.Foreground, Color.yellow);

        Style infoStyle = styleContext.addStyle(INFO_STYLE, mainStyle);
        infoStyle.addAttribute(StyleConstants.Foreground, Color.yellow);
        StyleConstants.setBold(infoStyle, true);

        Style promptStyle = styleContext.addStyle(PROMPT_STYLE, mainStyle);
        promptStyle.addAttribute(StyleConstants.Foreground, Color.white);

        // Paragraph 0 gets NORMAL_STYLE as its logical style, so plain text falls back to it.
        doc.setLogicalStyle(0, mainStyle);
        setDocument(doc);
        addKeyListener(new ConsoleKeyAdapter());

        // Every mouse press is consumed here. The popup listener added later still receives the
        // event and checks isPopupTrigger itself.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                evt.consume();
            }
        });

        setDropTarget(new DropTarget() {

            public synchronized void drop(DropTargetDropEvent evt) {
                try {
                    // A drop carrying neither text nor a file list returns without acceptDrop
                    // being called.
                    boolean fileListFlavor = evt.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
                    boolean stringFlavor = evt.isDataFlavorSupported(DataFlavor.stringFlavor);
                    if (!stringFlavor && !fileListFlavor) {
                        return;
                    }
                    evt.acceptDrop(DnDConstants.ACTION_COPY);
                    Transferable transferable = evt.getTransferable();
                    // When both flavors are present, text wins, because pasteTransferable checks
                    // the string flavor first.
                    boolean result = pasteTransferable(transferable);
                    if (!result) {
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The trigger is tested on both press and release because platforms differ in which of the
        // two reports isPopupTrigger.
        addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    e.consume();
                    showPopup(e);
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    e.consume();
                    showPopup(e);
                }
            }
        });
        actions.add(copyAction);
        actions.add(null);
        actions.add(pasteAction);
    }


    /**
     * A string is passed whole to parent.add and the method returns true. Otherwise each file's
     * absolute path is added in list order, wrapped in double quotes when it contains a space, and
     * false is returned; false is also returned when neither flavor is present. For example,
     * /tmp/my file.txt arrives quoted, while /tmp/a.txt arrives unchanged. Data-access errors
     * propagate to the caller.
     */
    public boolean pasteTransferable(Transferable transferable) throws UnsupportedFlavorException, IOException {
        boolean fileListFlavor = transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
        boolean stringFlavor = transferable.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (stringFlavor) {
            String str = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            parent.add(str);
            return true;
        }
        if (fileListFlavor) {
            List droppedFiles = (List) transferable.getTransferData(DataFlavor.javaFileListFlavor);
            for (int i = 0; i < droppedFiles.size(); i++) {
                File file = (File) droppedFiles.get(i);
                String absolutePath = file.getAbsolutePath();
                if (absolutePath.contains(" ")) {
                    absolutePath = "\"" + absolutePath + "\"";
                }
                parent.add(absolutePath);
            }
        }
        return false;
    }

    /**
     * Overrides the text component's paste, so the Paste menu action and any other caller of
     * paste() feed the console input.
     */
    public void paste() {
        pasteFromClipboard();
    }

    /**
     * Beeps when the clipboard has no content or reading it throws. Content with neither flavor is
     * ignored without a beep, because pasteTransferable just returns false.
     */
    public void pasteFromClipboard() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // (== null IS possible here!)
        Transferable content = clipboard.getContents(this);
        if (content != null) {
            try {
                pasteTransferable(content);
            } catch (Exception e) {
                getToolkit().beep();
            }
        } else {
            getToolkit().beep();
        }
    }

    public void addContextAction(Action action) {
        actions.add(action);
    }

    /**
     * Inserts and shifts later entries. An index below 0 or above the current size throws
     * IndexOutOfBoundsException.
     */
    public void addContextAction(int index, Action action) {
        actions.add(index, action);
    }

    /**
     * Removes the first equal entry and leaves the list unchanged if there is none.
     */
    public void removeContextAction(Action action) {
        actions.remove(action);
    }

    /**
     * Builds a fresh menu from actions on every trigger, so entries added or removed later appear
     * on the next right click. The menu is shown at the click point in this pane's coordinates.
     */
    void showPopup(final MouseEvent evt) {
        enableDisableActions();

        if (actions.size() > 0) {
            JPopupMenu popup = ExtendedAction.createPopupMenu(actions);
            SwingUtils.cleanupMenu(popup);
            popup.show(this, evt.getX(), evt.getY());
        }

        evt.consume();
    }

    private void enableDisableActions() {

    }

    /**
     * keyPressed handles navigation and editing keys, and keyTyped handles printable characters.
     * Consumed events skip the pane's own key bindings, so the console's text changes through
     * parent.
     */
    class ConsoleKeyAdapter extends KeyAdapter {
        public void keyPressed(KeyEvent evt) {
            int key = evt.getKeyCode();
            // The comparison is exact, so Ctrl combined with Shift or Alt fails it. Ctrl+C is left
            // unconsumed so the pane's copy binding still runs. Ctrl+D stops the running command,
            // pauses one second on the thread delivering the key event, then shows the prompt.
            // Every other Ctrl key is consumed, skipping its default binding.
            if (evt.getModifiers() == KeyEvent.CTRL_MASK) {
                switch (key) {
                    case KeyEvent.VK_C:
                        break;
                    case KeyEvent.VK_D:
                        ConsoleTextPane.this.parent.stop();
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                        }
                        ConsoleTextPane.this.parent.displayPrompt();
                        break;
                    case KeyEvent.VK_V:
                        pasteFromClipboard();
                        evt.consume();
                        break;
                    default:
                        evt.consume();
                }
            }
            // These checks also run after the Ctrl block, so Ctrl+Enter, for instance, still
            // executes the input.
            if (key == KeyEvent.VK_DELETE) {
                ConsoleTextPane.this.parent.deleteChar();
                evt.consume();
            } else if (key == KeyEvent.VK_BACK_SPACE) {
                ConsoleTextPane.this.parent.removeChar();
                evt.consume();
            } else if (key == KeyEvent.VK_ENTER) {
                // The input line is put into history before it runs.
                String command = ConsoleTextPane.this.parent.getText();
                ConsoleTextPane.this.parent.addHistory(command);
                ConsoleTextPane.this.parent.execute(command);
                evt.consume();
            } else if (key == KeyEvent.VK_UP) {
                ConsoleTextPane.this.parent.historyPrevious();
                evt.consume();
            } else if (key == KeyEvent.VK_DOWN) {
                ConsoleTextPane.this.parent.historyNext();
                evt.consume();
            } else if (key == KeyEvent.VK_LEFT) {
                // The caret moves left only while it is after userLimit, so Left never takes it
                // into the prompt or earlier text. Right has no branch and keeps the pane's
                // default behaviour.
                if (getCaretPosition() > ConsoleTextPane.this.parent.getUserLimit()) {
                    setCaretPosition(getCaretPosition() - 1);
                }
                evt.consume();
            } else if (key == KeyEvent.VK_TAB) {
                ConsoleTextPane.this.parent.doBackwardSearch();
                evt.consume();
            } else if (key == KeyEvent.VK_HOME) {
                // Home jumps to the start of editable input and End to the typing location, not to
                // the start or end of the document.
                setCaretPosition(ConsoleTextPane.this.parent.getUserLimit());
                evt.consume();
            } else if (key == KeyEvent.VK_END) {
                setCaretPosition(ConsoleTextPane.this.parent.getTypingLocation());
                evt.consume();
            } else if (key == KeyEvent.VK_ESCAPE) {
                ConsoleTextPane.this.parent.setText("");
                evt.consume();
            }
        }

        public void keyTyped(KeyEvent evt) {
            // Typing is refused while typingLocation lies before the document end, that is, while
            // some text follows the typing point.
            int length = getDocument().getLength();
            if (ConsoleTextPane.this.parent.getTypingLocation() < length) {
                evt.consume();
                return;
            }
            // A caret before userLimit is first moved there, clamped to the document length. With
            // userLimit 12 and length 10, the caret goes to 10.
            if (getCaretPosition() < ConsoleTextPane.this.parent.getUserLimit()) {
                int userLimit = ConsoleTextPane.this.parent.getUserLimit();
                userLimit = Math.min(userLimit, length);
                setCaretPosition(userLimit);
            }
            int modifiers = evt.getModifiers();
            char c = evt.getKeyChar();
            // Only characters typed without Alt reach parent.add. Enter, Backspace, Tab and the
            // other codes below 32, plus DEL, are dropped here; keyPressed handles the ones the
            // console uses.
            if (c != KeyEvent.CHAR_UNDEFINED && (modifiers & ActionEvent.ALT_MASK) == 0) {
                // control characters and DEL are ignored
                if (c < 32 || c == 127) {
                } else {
                    ConsoleTextPane.this.parent.add(String.valueOf(c));
                }
            }
            // The event is always consumed, so the pane never inserts the character itself.
            evt.consume();
        }
    }
}
