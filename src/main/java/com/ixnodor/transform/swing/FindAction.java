/*
 * Incremental search action: once bound to a component, it shows a search field in a popup above
 * the component's visible area and hands every search to the abstract changed method, which does
 * the matching for that kind of component. Typing searches again from the current match, the arrow
 * keys step through matches, and closing the field returns the focus to the component. The
 * component last searched, the popup and the Ctrl state are shared between the key handlers and
 * the search.
 */
package com.ixnodor.transform.swing;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Position;

/**
 * Incremental search in a component: Ctrl+I opens a small search field over the component, and
 * each change of its text selects the next match from the current one. Up and Down go to the
 * previous and next match (with Ctrl held, the match is added to the selection); Enter and
 * Escape close the field. The subclass finds and selects the matches.
 */
public abstract class FindAction extends AbstractAction implements DocumentListener {

	/** Whether case is ignored; the subclass reads it. */
	protected boolean ignoreCase = true;

	/** Whether Ctrl was held with the key that moves to a match. */
	protected boolean controlDown;

	private JComponent comp;
	private final JTextField searchField = new JTextField(15);
	private final JPanel searchPanel = new JPanel(new java.awt.BorderLayout(4, 0));
	private Popup popup;

	public FindAction() {
		super("Incremental Search");
		searchPanel.add(new JLabel("Search:"), java.awt.BorderLayout.WEST);
		searchPanel.add(searchField, java.awt.BorderLayout.CENTER);
		searchPanel.setBorder(new CompoundBorder(new ShadowedBorder(), new EmptyBorder(2, 4, 2, 4)));
		searchField.getDocument().addDocumentListener(this);
		searchField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Recorded on each key so changed can tell a stepping key from an extending one;
				// text changes reset it.
				controlDown = (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0;
				switch (e.getKeyCode()) {
				case KeyEvent.VK_UP:
					find(Position.Bias.Backward);
					// Consumed so the field does not act on the key itself.
					e.consume();
					break;
				case KeyEvent.VK_DOWN:
					find(Position.Bias.Forward);
					e.consume();
					break;
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_ESCAPE:
					hidePopup();
					e.consume();
					break;
				default:
					break;
				}
			}
		});
		searchField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				hidePopup();
			}
		});
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	/** Binds Ctrl+I of the component to this search. */
	public void install(JComponent comp) {
		comp.getInputMap(JComponent.WHEN_FOCUSED).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK), "incr-search");
		comp.getActionMap().put("incr-search", this);
	}

	public void actionPerformed(ActionEvent e) {
		// The source must be the component whose key binding fired, as install arranges.
		if (!(e.getSource() instanceof JComponent)) {
			return;
		}
		comp = (JComponent) e.getSource();
		// Closes a popup still open from an earlier search before placing a new one.
		hidePopup();
		// Placed one panel height above the visible top; e.g. at visible.y 0 with a 24-pixel
		// panel, p.y would be -24, so it is moved to 0 and the field covers the top of the view
		// instead.
		Point p = new Point(0, -searchPanel.getPreferredSize().height);
		java.awt.Rectangle visible = comp.getVisibleRect();
		p.translate(visible.x, visible.y);
		if (visible.y + p.y < 0) {
			p.y = visible.y;
		}
		SwingUtilities.convertPointToScreen(p, comp);
		popup = PopupFactory.getSharedInstance().getPopup(comp, searchPanel, p.x, p.y);
		// Cleared before showing so the previous search string is not reused; with comp already
		// set, the resulting find only resets the colour.
		searchField.setText("");
		popup.show();
		searchField.requestFocus();
	}

	private void hidePopup() {
		if (popup != null) {
			popup.hide();
			// Cleared so the focusLost that follows an Enter or Escape does not hide and refocus a
			// second time.
			popup = null;
			if (comp != null) {
				comp.requestFocus();
			}
		}
	}

	private void find(Position.Bias bias) {
		if (comp == null) {
			return;
		}
		String text = searchField.getText();
		// Empty text never reaches changed and stays black, as it is no failed search.
		boolean found = text.length() > 0 && changed(comp, text, bias);
		searchField.setForeground(found || text.length() == 0 ? java.awt.Color.black : java.awt.Color.red);
	}

	public void insertUpdate(DocumentEvent e) {
		// Text changes look from the current match and never extend the selection.
		controlDown = false;
		find(null);
	}

	public void removeUpdate(DocumentEvent e) {
		controlDown = false;
		find(null);
	}

	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * Selects the match of the search string in the component.
	 * @param bias Forward or Backward to move on from the current match, null to look from it
	 * @return true if there was a match.
	 */
	protected abstract boolean changed(JComponent comp, String searchString, Position.Bias bias);
}
