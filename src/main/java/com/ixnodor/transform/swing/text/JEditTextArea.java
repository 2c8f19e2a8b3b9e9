/*
 * Builds an editor panel around a TextAreaPainter inside a scroll pane, with an optional
 * line-number gutter and a side component. The constructor connects the painter's document to a
 * DocumentHandler and to an UndoManager. The DocumentHandler counts edits and keeps the
 * TokenMarker's line list and the markedLines watermark in step; the UndoManager records every
 * undoable edit. Syntax marking is lazy: markLinesBefore and lineMarked move markedLines down from
 * the top, and any edit pulls it back to the changed line. The bindings C+Z, C+Y, C+F and F3 run
 * undo, redo, the find dialog and repeat search, the last two using FindInfo's global instance.
 * Line and offset helpers clamp their arguments to the document instead of throwing.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.highlight.HighlightInfo;
import com.ixnodor.transform.swing.text.highlight.Highlighter;
import com.ixnodor.transform.swing.text.highlight.MultiLocationHighlight;
import com.ixnodor.transform.swing.text.marker.TokenMarker;
import com.ixnodor.transform.swing.text.token.StringLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * A text editor with syntax colouring: the text is split into tokens by a {@link TokenMarker}
 * and drawn by the {@link TextAreaPainter} in the marker's styles. It can show line numbers,
 * highlight ranges of text by type, undo edits, find text, and has a context menu. Lines and
 * columns count from 0.
 */
public class JEditTextArea extends JPanel implements TextEditComponent {

	private static final Font DEFAULT_CODE_FONT = new Font("Monospaced", Font.PLAIN, 12);

	protected final TextAreaPainter painter;
	private final JScrollPane scrollPane;
	private final InputHandler inputHandler;
	private final UndoManager undoManager = new UndoManager();
	/**
	 * Keyed by highlight type; this same map object is given to locationHighlight below, and
	 * addHighlighter later puts into it.
	 */
	private final Map highlighters = new HashMap();
	private final MultiLocationHighlight locationHighlight = new MultiLocationHighlight(highlighters);
	private final List contextActions = new ArrayList();
	private final List actionListeners = new ArrayList();
	/**
	 * Maps each caller's key to the modificationCount at its last resetModifiedSince, so several
	 * callers can track changes independently.
	 */
	private final Map modificationMarks = new HashMap();
	private final JPanel rightOfPane = new JPanel();
	private TokenMarker tokenMarker;
	private LineGutter lineGutter;
	private TextComponentUtils.KeyGrabListener keyGrabListener;
	/**
	 * Offset of the bracket that matches the one before the caret, or -1; recomputed on every
	 * caret move.
	 */
	private int bracketPosition = -1;

	/** Counts the changes of the text, for isModifiedSince. */
	private long modificationCount;

	public JEditTextArea() {
		this(TextAreaDefaults.getDefaults());
	}

	/**
	 * @param dragDrop true to let text be dragged out and dropped in
	 */
	public JEditTextArea(boolean dragDrop) {
		this(dragDefaults(dragDrop));
	}

	private static TextAreaDefaults dragDefaults(boolean dragDrop) {
		TextAreaDefaults defaults = TextAreaDefaults.getDefaults();
		defaults.dragDrop = dragDrop;
		return defaults;
	}

	public JEditTextArea(TextAreaDefaults defaults) {
		super(new BorderLayout());
		painter = new TextAreaPainter(this, defaults);
		painter.setFont(DEFAULT_CODE_FONT);
		painter.setMargin(new Insets(0, 3, 0, 0));
		scrollPane = new JScrollPane(painter);
		scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		add(scrollPane, BorderLayout.CENTER);
		rightOfPane.setLayout(new BorderLayout());
		rightOfPane.setOpaque(false);
		inputHandler = new InputHandler(painter);
		// The location highlight is registered with the painter only once, here; later highlights
		// are added to it rather than to the painter.
		painter.addCustomHighlight(locationHighlight);

		painter.getDocument().addDocumentListener(new DocumentHandler());
		// Every undoable edit of the document goes into the one UndoManager, so undo and redo step
		// through typing, pasting and setText alike.
		painter.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				undoManager.addEdit(e.getEdit());
			}
		});
		painter.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				// Recomputed before the repaint, so the painter reads the new bracket position
				// when it draws.
				updateBracketPosition();
				painter.repaint();
			}
		});
		painter.addMouseListener(new MouseAdapter() {
			// Both press and release are checked because platforms differ on which of the two is
			// the popup trigger.
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
		});
		inputHandler.addKeyBinding("C+Z", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				undo();
			}
		});
		inputHandler.addKeyBinding("C+Y", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				redo();
			}
		});
		inputHandler.addKeyBinding("C+F", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onFind(FindInfo.getGlobalFindInfo());
			}
		});
		inputHandler.addKeyBinding("F3", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				find(FindInfo.getGlobalFindInfo());
			}
		});
		// Enter gets its own action: it inserts a line feed only when the area is editable, but
		// calls the action listeners either way, so a read-only area still reports Enter.
		painter.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "jedit-enter");
		painter.getActionMap().put("jedit-enter", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (isEditable()) {
					painter.replaceSelection("\n");
				}
				fireActionPerformed();
			}
		});
		// The built-in context actions; their numeric codes choose cut, copy or paste in
		// createAction.
		contextActions.add(createAction("Cut", "/images/cut.gif", 0));
		contextActions.add(createAction("Copy", "/images/copy.gif", 1));
		contextActions.add(createAction("Paste", "/images/paste.gif", 2));
	}

	/** The font the code editors of the Designer use. */
	public static Font getDefaultCodeFont() {
		return DEFAULT_CODE_FONT;
	}

	private Action createAction(String name, String icon, final int what) {
		return new ExtendedAction(name, icon) {
			public void actionPerformed(ActionEvent e) {
				// 0 cuts, 1 copies and any other value pastes.
				switch (what) {
				case 0:
					painter.cut();
					break;
				case 1:
					painter.copy();
					break;
				default:
					painter.paste();
				}
			}
		};
	}

	public TextAreaPainter getPainter() {
		return painter;
	}

	public InputHandler getInputHandler() {
		return inputHandler;
	}

	public JComponent getJComponent() {
		return this;
	}

	// ---------------------------------------------------------------- syntax

	public TokenMarker getTokenMarker() {
		return tokenMarker;
	}

	/** Colours the text with the marker; null shows it plain. */
	public void setTokenMarker(TokenMarker tokenMarker) {
		this.tokenMarker = tokenMarker;
		// A new marker holds no line states yet, so marking restarts from the top after the marker
		// is given one entry per document line.
		markedLines = 0;
		if (tokenMarker != null) {
			tokenMarker.insertLines(0, getLineCount());
		}
		painter.repaint();
	}

	/** Marks the lines above the given one that are not marked yet, from the top. */
	void markLinesBefore(int line) {
		TokenMarker marker = tokenMarker;
		if (marker == null) {
			return;
		}
		// Pads the marker's line list at the end when it has fewer lines than the document, so
		// markTokens never works past the end of that list.
		if (marker.getLineCount() < getLineCount()) {
			marker.insertLines(marker.getLineCount(), getLineCount() - marker.getLineCount());
		}
		for (int i = markedLines; i < line && i < getLineCount(); i++) {
			marker.markTokens(new StringLine(getLineText(i)), i);
			markedLines = i + 1;
		}
	}

	/** The painter marked the line. */
	void lineMarked(int line) {
		// Only the next unmarked line advances the watermark; marking a line further down would
		// leave a gap, so markedLines stays where it is.
		if (line == markedLines) {
			markedLines = line + 1;
		}
	}

	/** The lines from 0 to markedLines - 1 hold the states the marker found at their ends. */
	private int markedLines;

	/** A line's end state changed: the lines below it must be drawn again. */
	void nextLineRequested(final int line) {
		// invokeLater defers the invalidation until the current event or painting has finished on
		// the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				painter.invalidateLineRange(line + 1, getLineCount() - 1);
			}
		});
	}

	// ---------------------------------------------------------------- text

	public Document getDocument() {
		return painter.getDocument();
	}

	public String getText() {
		return painter.getText();
	}

	public void setText(String text) {
		painter.setText(text);
		painter.setCaretPosition(0);
	}

	/** @return length characters from start, or null if that range is not in the text. */
	public String getText(int start, int length) {
		// A range outside the text gives null instead of an exception, so callers must check for
		// null.
		try {
			return getDocument().getText(start, length);
		} catch (BadLocationException e) {
			return null;
		}
	}

	public int getDocumentLength() {
		return getDocument().getLength();
	}

	public boolean isEditable() {
		return painter.isEditable();
	}

	public void setEditable(boolean editable) {
		painter.setEditable(editable);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		painter.setEnabled(enabled);
	}

	public void setFont(Font font) {
		super.setFont(font);
		// painter is still null while the JPanel constructor runs and installs its look-and-feel
		// font, so at that point the call only reaches the panel.
		if (painter != null) {
			painter.setFont(font);
		}
	}

	public Font getFont() {
		return painter != null ? painter.getFont() : super.getFont();
	}

	public void setTabSize(int size) {
		painter.setTabSize(size);
	}

	public void setMargin(Insets margin) {
		painter.setMargin(margin);
	}

	public void setRows(int rows) {
		painter.setRows(rows);
	}

	public void setColumns(int columns) {
		painter.setColumns(columns);
	}

	public void requestFocus() {
		painter.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return painter.requestFocusInWindow();
	}

	public void addKeyListener(KeyListener listener) {
		painter.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		painter.removeKeyListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		// As in setFont, listeners added before painter exists stay on the panel itself.
		if (painter != null) {
			painter.addFocusListener(listener);
		} else {
			super.addFocusListener(listener);
		}
	}

	public void addCaretListener(CaretListener listener) {
		painter.addCaretListener(listener);
	}

	public void removeCaretListener(CaretListener listener) {
		painter.removeCaretListener(listener);
	}

	/** The listeners are called when Enter is pressed. */
	public void addActionListener(ActionListener listener) {
		actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		actionListeners.remove(listener);
	}

	private void fireActionPerformed() {
		// The event's command is the whole text, so listeners can read what was entered without
		// holding a reference to the area.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
		for (int i = 0; i < actionListeners.size(); i++) {
			((ActionListener) actionListeners.get(i)).actionPerformed(event);
		}
	}

	// ---------------------------------------------------------------- lines

	private Element root() {
		return getDocument().getDefaultRootElement();
	}

	public int getLineCount() {
		return root().getElementCount();
	}

	/** @return the line of the offset; offsets past the end give the last line. */
	public int getLineOfOffset(int offset) {
		return root().getElementIndex(offset);
	}

	/** @return the offset of the line's first character, or -1 if there is no such line. */
	public int getLineStartOffset(int line) {
		if (line < 0 || line >= getLineCount()) {
			return -1;
		}
		return root().getElement(line).getStartOffset();
	}

	/**
	 * @return the offset after the line's line feed, or -1 if there is no such line.
	 */
	public int getLineEndOffset(int line) {
		if (line < 0 || line >= getLineCount()) {
			return -1;
		}
		return root().getElement(line).getEndOffset();
	}

	/** @return the length of the line without its line feed, or -1 if there is no such line. */
	public int getLineLength(int line) {
		if (line < 0 || line >= getLineCount()) {
			return -1;
		}
		Element element = root().getElement(line);
		return Math.min(element.getEndOffset(), getDocumentLength() + 1) - element.getStartOffset() - 1;
	}

	/** @return the text of the line without its line feed, or "" if there is no such line. */
	public String getLineText(int line) {
		int length = getLineLength(line);
		if (length < 0) {
			return "";
		}
		return getText(getLineStartOffset(line), length);
	}

	/** @return the offset of a line and column; the column is kept within the line. */
	public int getOffset(int line, int column) {
		line = Math.max(0, Math.min(line, getLineCount() - 1));
		return getLineStartOffset(line) + Math.max(0, Math.min(column, getLineLength(line)));
	}

	/** @see #getOffset(int, int) */
	public int getOffsetFromLocation(int line, int column) {
		return getOffset(line, column);
	}

	public String getWordLeft(int offset) {
		return TextComponentUtils.getWordLeft(painter, offset);
	}

	// ---------------------------------------------------------------- caret and selection

	public int getCaretPosition() {
		return painter.getCaretPosition();
	}

	public void setCaretPosition(int position) {
		// Clamped to 0..length, so an out-of-range position moves the caret to an end instead of
		// failing in the painter.
		painter.setCaretPosition(Math.max(0, Math.min(position, getDocumentLength())));
	}

	public int getMarkPosition() {
		return painter.getCaret().getMark();
	}

	public int getCaretLine() {
		return getLineOfOffset(getCaretPosition());
	}

	public int getCaretColumn() {
		return getCaretPosition() - getLineStartOffset(getCaretLine());
	}

	public int getSelectionStart() {
		return painter.getSelectionStart();
	}

	public int getSelectionEnd() {
		return painter.getSelectionEnd();
	}

	public int getSelectionStartLine() {
		return getLineOfOffset(getSelectionStart());
	}

	/** @return the column of the start of the selection. */
	public int getSelectionStartOffset() {
		return getSelectionStart() - getLineStartOffset(getSelectionStartLine());
	}

	public int getSelectionEndLine() {
		return getLineOfOffset(getSelectionEnd());
	}

	public String getSelectedText() {
		return painter.getSelectedText();
	}

	/** Selects from start to end and shows the selection. */
	public void select(int start, int end) {
		int length = getDocumentLength();
		// Setting the caret to start and then moving it to end leaves the mark at start and the
		// caret at end. end may therefore lie before start for a backward selection, and the view
		// scrolls to end.
		start = Math.max(0, Math.min(start, length));
		end = Math.max(0, Math.min(end, length));
		painter.setCaretPosition(start);
		painter.moveCaretPosition(end);
		scrollToOffset(end);
	}

	public void selectAll() {
		painter.selectAll();
	}

	public void replaceSelection(String text) {
		painter.replaceSelection(text);
	}

	/** @see #replaceSelection(String) */
	public void setSelectedText(String text) {
		replaceSelection(text);
	}

	public int getBracketPosition() {
		return bracketPosition;
	}

	/** Finds the bracket that matches the one before the caret. */
	private void updateBracketPosition() {
		// Reset first, so every early return leaves -1; only the character just before the caret
		// is considered.
		bracketPosition = -1;
		int caret = getCaretPosition();
		if (caret == 0) {
			return;
		}
		String text = getText();
		char c = text.charAt(caret - 1);
		String open = "([{";
		String close = ")]}";
		int kind = open.indexOf(c);
		boolean forward = kind >= 0;
		if (!forward) {
			kind = close.indexOf(c);
			if (kind < 0) {
				return;
			}
		}
		char same = c;
		char other = forward ? close.charAt(kind) : open.charAt(kind);
		int depth = 0;
		int step = forward ? 1 : -1;
		// The scan counts nesting of the same bracket. In "(a(b))" with the caret at 1, the '(' at
		// 0 scans forward: the inner '(' raises depth to 1, the first ')' lowers it to 0, and the
		// ')' at 5 is the match.
		for (int i = caret - 1 + step; i >= 0 && i < text.length(); i += step) {
			char ch = text.charAt(i);
			if (ch == same) {
				depth++;
			} else if (ch == other) {
				if (depth == 0) {
					bracketPosition = i;
					return;
				}
				depth--;
			}
		}
	}

	// ---------------------------------------------------------------- geometry and scrolling

	public int getLineHeight() {
		return painter.getLineHeight();
	}

	/** @return the first line shown. */
	public int getFirstLine() {
		return yToLine(scrollPane.getViewport().getViewPosition().y);
	}

	/** Scrolls so that the line is the first shown. */
	public void setFirstLine(int line) {
		int y = painter.lineTop(Math.max(0, Math.min(line, getLineCount() - 1)));
		Point p = scrollPane.getViewport().getViewPosition();
		// The largest view y is the painter height less the viewport height, so a line near the
		// end shows as far up as the text allows. With a 1000-pixel painter and a 300-pixel view,
		// y is capped at 700.
		int max = Math.max(0, painter.getHeight() - scrollPane.getViewport().getExtentSize().height);
		scrollPane.getViewport().setViewPosition(new Point(p.x, Math.max(0, Math.min(y, max))));
	}

	/** @return the number of lines the view has room for. */
	public int getVisibleLines() {
		// Math.max keeps the division from failing while the line height is still 0.
		return scrollPane.getViewport().getExtentSize().height / Math.max(1, getLineHeight());
	}

	/** @return the line at y in the painter; the last line below the text. */
	public int yToLine(int y) {
		// A negative y is treated as 0, and the resulting line is clamped to the existing lines.
		int offset = painter.viewToModel(new Point(0, Math.max(0, y)));
		return Math.max(0, Math.min(getLineOfOffset(Math.max(0, offset)), getLineCount() - 1));
	}

	/**
	 * @return the y in the painter from which highlights paint the line: the top of the line less
	 * the font's leading and descent.
	 */
	public int lineToY(int line) {
		FontMetrics2 fm = painter.getFontMetrics();
		return painter.lineTop(line) - (fm.getLeading() + fm.getMaxDescent());
	}

	/** @return the x in the painter of the column of the line. */
	public int offsetToX(int line, int offset) {
		int start = getLineStartOffset(line);
		if (start < 0) {
			return 0;
		}
		try {
			// The column is clamped to the line; a missing rectangle or a rejected offset gives x
			// 0.
			Rectangle r = painter.modelToView(start + Math.max(0, Math.min(offset, getLineLength(line))));
			return r == null ? 0 : r.x;
		} catch (BadLocationException e) {
			return 0;
		}
	}

	/** @return the column of the line nearest to x in the painter. */
	public int xToOffset(int line, int x) {
		int start = getLineStartOffset(line);
		if (start < 0) {
			return 0;
		}
		// Probes the vertical middle of the line, so viewToModel resolves within that line rather
		// than a neighbouring one.
		int y = painter.lineTop(line) + getLineHeight() / 2;
		int offset = painter.viewToModel(new Point(x, y));
		// Clamped, so an x past the end of the line gives its last column.
		return Math.max(0, Math.min(offset - start, getLineLength(line)));
	}

	/** Scrolls so that the column of the line is shown. */
	public boolean scrollTo(int line, int offset) {
		if (line < 0 || line >= getLineCount()) {
			return false;
		}
		return scrollToOffset(getLineStartOffset(line) + Math.max(0, Math.min(offset, getLineLength(line))));
	}

	private boolean scrollToOffset(int offset) {
		try {
			Rectangle r = painter.modelToView(offset);
			if (r != null) {
				painter.scrollRectToVisible(r);
				return true;
			}
		} catch (BadLocationException e) {
			// not shown
		}
		// False when modelToView gives null or rejects the offset.
		return false;
	}

	/**
	 * The listener's componentResized is called whenever the view scrolls or changes size.
	 */
	public void addViewChangeListener(final ComponentListener listener) {
		// Each call adds another viewport listener. Both scrolling and resizing change the
		// viewport, and the listener sees either one as a resize of this area.
		scrollPane.getViewport().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				listener.componentResized(new ComponentEvent(JEditTextArea.this, ComponentEvent.COMPONENT_RESIZED));
			}
		});
	}

	// ---------------------------------------------------------------- panes around the text

	public void showLineNumbers(boolean show) {
		if (show && lineGutter == null) {
			lineGutter = new LineGutter(this);
			// The gutter goes on the leading side: west for left-to-right orientation, east
			// otherwise.
			add(lineGutter, getComponentOrientation().isLeftToRight() ? BorderLayout.WEST : BorderLayout.EAST);
		} else if (!show && lineGutter != null) {
			remove(lineGutter);
			lineGutter = null;
		}
		revalidate();
		repaint();
	}

	/** Shows the component right of the text, beside the vertical scroll bar. */
	public void addRightOfPaneComponent(JComponent component) {
		rightOfPane.add(component, BorderLayout.CENTER);
		// The holder panel is added to this area only on the first call.
		if (rightOfPane.getParent() == null) {
			add(rightOfPane, BorderLayout.EAST);
		}
		revalidate();
	}

	/** Puts the vertical scroll bar left of the text. */
	public void setScrollBarOnLeft(boolean onLeft) {
		// A right-to-left scroll pane puts its vertical bar on the left; the painter is kept
		// left-to-right so the text itself does not flip.
		scrollPane.setComponentOrientation(onLeft ? ComponentOrientation.RIGHT_TO_LEFT : ComponentOrientation.LEFT_TO_RIGHT);
		painter.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		scrollPane.revalidate();
	}

	// ---------------------------------------------------------------- highlights

	/** Paints the highlights of the type with the highlighter. */
	public void addHighlighter(Object type, Highlighter highlighter) {
		// One highlighter per type; a second call with the same type replaces the first.
		highlighters.put(type, highlighter);
	}

	public void addHighlight(HighlightInfo highlightInfo) {
		locationHighlight.addHighlight(highlightInfo);
	}

	public void removeHighlight(HighlightInfo highlightInfo) {
		locationHighlight.removeHighlight(highlightInfo);
	}

	/** Removes the highlights of the type. */
	public void clearHighlight(Object type) {
		locationHighlight.clear(type);
	}

	public void clearHighlights() {
		locationHighlight.clear();
	}

	public MultiLocationHighlight getLocationHighlight() {
		return locationHighlight;
	}

	// ---------------------------------------------------------------- context menu

	/** Adds an action to the context menu; null adds a separator. */
	public void addContextAction(Action action) {
		contextActions.add(action);
	}

	public void addContextAction(int index, Action action) {
		contextActions.add(index, action);
	}

	public void removeContextAction(Action action) {
		contextActions.remove(action);
	}

	/** Called before the context menu shows, to bring its actions up to date. */
	protected void onContextMenu() {
	}

	private void maybeShowPopup(MouseEvent e) {
		if (!e.isPopupTrigger() || contextActions.isEmpty()) {
			return;
		}
		// Runs before the menu is built, so changes it makes to the actions show in this menu.
		onContextMenu();
		JPopupMenu popup = ExtendedAction.createPopupMenu(contextActions);
		SwingUtils.cleanupMenu(popup);
		popup.show(e.getComponent(), e.getX(), e.getY());
		e.consume();
	}

	// ---------------------------------------------------------------- edits

	public void undo() {
		try {
			undoManager.undo();
		} catch (CannotUndoException e) {
			// With nothing to undo, the user hears a beep instead of getting an exception.
			getToolkit().beep();
		}
	}

	public void redo() {
		try {
			undoManager.redo();
		} catch (CannotRedoException e) {
			getToolkit().beep();
		}
	}

	public boolean hasUndoableEdits() {
		return undoManager.canUndo();
	}

	public void discardAllEdits() {
		undoManager.discardAllEdits();
	}

	/** Remembers the text as unmodified under the key. */
	public void resetModifiedSince(String key) {
		// Stores the current count, which rises on every insert and remove. If the count is 4 at
		// reset and two edits follow, it is 6 and isModifiedSince is true. Undoing both edits
		// raises it to 8, so it stays true.
		modificationMarks.put(key, Long.valueOf(modificationCount));
	}

	/** @return true if the text changed since resetModifiedSince(key), or it was never called. */
	public boolean isModifiedSince(String key) {
		Long mark = (Long) modificationMarks.get(key);
		return mark == null || mark.longValue() != modificationCount;
	}

	public void grabNextKeyStroke(KeyListener grabListener) {
		// The grab listener is added to the painter only once and reused; later calls only swap
		// its callback.
		if (keyGrabListener == null) {
			keyGrabListener = new TextComponentUtils.KeyGrabListener();
			painter.addKeyListener(keyGrabListener);
		}
		keyGrabListener.setGrabListener(grabListener);
	}

	// ---------------------------------------------------------------- find

	/**
	 * Selects the next match after the caret, going on from the top at the end.
	 * @return false, with a beep, if there is none.
	 */
	public boolean find(FindInfo info) {
		String text = getText();
		// Starting at the later of selection end and caret skips the match the last find selected,
		// so F3 moves on to the next one.
		int from = Math.max(getSelectionEnd(), getCaretPosition());
		int index = info.find(text, from, true);
		// When nothing follows, the search starts again from the top; a search that began at 0 has
		// already covered the whole text, so it is not repeated.
		if (index < 0 && from > 0) {
			index = info.find(text, 0, true);
		}
		if (index < 0) {
			getToolkit().beep();
			return false;
		}
		// The selection spans the search text's length, and select scrolls it into view.
		select(index, index + info.getSearchText().length());
		return true;
	}

	/**
	 * Asks for the text to find, starting with the selected text or the info's, and finds it.
	 * The info keeps what was asked.
	 */
	public void onFind(FindInfo info) {
		String selected = getSelectedText();
		// Only a non-empty, one-line selection becomes the suggested text.
		if (selected != null && selected.length() > 0 && selected.indexOf('\n') < 0) {
			info.setSearchText(selected);
		}
		FindPanel panel = new FindPanel(info);
		if (panel.showDialog(this, "Find")) {
			// The panel's values are copied only when showDialog reports true. They go into info
			// and then into the global instance, so F3 repeats this search even when info is a
			// different object.
			info.setSearchText(panel.getSearchText());
			info.setMatchCase(panel.matchCase.isSelected());
			info.setMatchWord(panel.matchWord.isSelected());
			FindInfo.getGlobalFindInfo().setSearchText(info.getSearchText());
			FindInfo.getGlobalFindInfo().setMatchCase(info.isMatchCase());
			FindInfo.getGlobalFindInfo().setMatchWord(info.isMatchWord());
			find(info);
		}
	}

	/** The find dialog: the text, with the earlier ones to choose from, and how it matches. */
	static class FindPanel extends DialogPanel {
		final JComboBox searchText = new JComboBox();
		final JCheckBox matchCase = new JCheckBox("Match case");
		final JCheckBox matchWord = new JCheckBox("Whole word");

		FindPanel(FindInfo info) {
			setLayout(new TableLayout(new double[][] {
					{ TableLayout.PREFERRED, 5, TableLayout.FILL },
					{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.PREFERRED } }));
			setBorder(new EmptyBorder(12, 12, 0, 12));
			searchText.setEditable(true);
			// The earlier search texts are offered newest first, then the current text is put in
			// the editable field.
			for (int i = 0; i < info.getSearchList().size(); i++) {
				searchText.addItem(info.getSearchList().get(i));
			}
			searchText.setSelectedItem(info.getSearchText());
			searchText.setPreferredSize(new Dimension(250, searchText.getPreferredSize().height));
			matchCase.setSelected(info.isMatchCase());
			matchWord.setSelected(info.isMatchWord());
			add(new JLabel("Find:"), "0, 0");
			add(searchText, "2, 0");
			add(matchCase, "2, 2");
			add(matchWord, "2, 3");
		}

		String getSearchText() {
			// Reads the editor's item rather than the selected item, so text typed but not yet
			// committed to the combo box is used.
			Object item = searchText.getEditor().getItem();
			return item == null ? "" : item.toString();
		}

		public boolean checkValid() throws IllegalStateException {
			// An empty field raises IllegalStateException carrying a message for the dialog.
			if (getSearchText().length() == 0) {
				throw new IllegalStateException("Enter the text to find.");
			}
			return true;
		}

		public boolean save() {
			return true;
		}
	}

	/** Keeps the token marker's lines in step with the text. */
	class DocumentHandler implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			changed(e, true);
		}

		public void removeUpdate(DocumentEvent e) {
			changed(e, false);
		}

		public void changedUpdate(DocumentEvent e) {
		}

		private void changed(DocumentEvent e, boolean insert) {
			// Counts every insert and remove, including those made by undo and redo, for
			// isModifiedSince.
			modificationCount++;
			int line = getLineOfOffset(e.getOffset());
			// The root element's change exists only when line elements were added or removed. An
			// edit within one line leaves it null, and lines stays 0.
			DocumentEvent.ElementChange change = e.getChange(root());
			int lines = 0;
			if (change != null) {
				// Pasting "x\ny\nz" inside a line replaces 1 line element with 3, so 3 added minus
				// 1 removed gives 2 new lines.
				lines = insert ? change.getChildrenAdded().length - change.getChildrenRemoved().length
						: change.getChildrenRemoved().length - change.getChildrenAdded().length;
			}
			// The changed line's start state no longer holds, so marking restarts from that line.
			markedLines = Math.min(markedLines, line);
			if (tokenMarker != null && lines > 0) {
				if (insert) {
					// The marker's entries go in or out after the changed line, where the
					// document's line elements were added or removed.
					tokenMarker.insertLines(line + 1, lines);
				} else {
					tokenMarker.deleteLines(line + 1, lines);
				}
			}
			painter.repaint();
		}
	}
}
