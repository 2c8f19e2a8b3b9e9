/*
 * Shows an HTML design element's page read-only in a scrolling editor pane. setDesignElement casts
 * the element and passes its URL string to open, which treats it as a local file path. open skips
 * reloading when the path equals the last one shown, and records the path only after setPage
 * succeeds. The inner Hyperactive listener lets frame links update frames inside the current
 * document and sends other activated links to navigateTo, while hover events switch the cursor and
 * tooltip.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.HTMLDesignElement;
import com.ixnodor.transform.design.IDesignElement;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.io.File;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HTMLDesignElementUI extends FileDesignElementUI {

	/**
	 * Read-only pane that renders the page; its hyperlink listener is attached in the constructor.
	 */
	JEditorPane					edit		= new JEditorPane();

	HTMLDesignElement		htmlDesignElement;

	/**
	 * Path last loaded by open; null until the first successful load, and not changed by
	 * navigateTo.
	 */
	String						currentPath;

	public HTMLDesignElementUI() {
		setLayout(new BorderLayout());
		JScrollPane sp = new JScrollPane(edit);
		edit.setEditable(false);
		edit.addHyperlinkListener(new Hyperactive());
		add(sp, BorderLayout.CENTER);
	}

	protected void setDesignElement(IDesignElement designElement) {
		// Throws ClassCastException if given any other element type.
		htmlDesignElement = (HTMLDesignElement) designElement;
		open(htmlDesignElement.getURL());
	}

	public Insets getInsets() {
		return new Insets(8, 10, 8, 10);
	}

	/**
	 * Returns true when the page loaded or was already showing; any exception, such as a null path
	 * or a failed load, yields false and leaves currentPath unchanged.
	 */
	boolean open(String path) {
		try {
			if (path.equals(currentPath)) {
				return true;
			}

			File file = new File(path);
			URL url = file.toURL();
			url.toString();
			edit.setPage(url);
			currentPath = path;
			return true;
		}
		catch (Exception e) {
		}
		return false;
	}

	class Hyperactive implements HyperlinkListener {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				JEditorPane pane = (JEditorPane) e.getSource();
				// Links inside framed pages are handled by the document itself, so only the target
				// frame changes instead of the whole pane.
				if (e instanceof HTMLFrameHyperlinkEvent) {
					HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
					HTMLDocument doc = (HTMLDocument) pane.getDocument();
					doc.processHTMLFrameHyperlinkEvent(evt);
				}
				else {
					URL url = e.getURL();
					navigateTo(url);
				}
			}
			if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
				JEditorPane pane = (JEditorPane) e.getSource();
				pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				// The tooltip shows the link's full URL while the pointer is over it.
				pane.setToolTipText(e.getURL().toString());
			}
			if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
				JEditorPane pane = (JEditorPane) e.getSource();
				pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				pane.setToolTipText(null);
			}
		}
	}

	/**
	 * Returns false on any throwable from setPage and true otherwise; currentPath is left as it
	 * was either way.
	 */
	boolean navigateTo(URL url) {

		try {
			edit.setPage(url);
		}
		catch (Throwable e) {
			return false;
		}
		return true;
	}

}
