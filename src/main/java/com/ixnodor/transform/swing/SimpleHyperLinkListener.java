/*
 * Handles hyperlink events from a JEditorPane. An activated link inside an HTML frame is given to
 * the document so it loads in its target frame. Any other activated link goes to the listener as
 * an ActionEvent with id 100 and the link description as its command. Entering a link shows a hand
 * cursor and a tooltip; leaving it restores the default cursor and clears the tooltip.
 */
package com.ixnodor.transform.swing;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class SimpleHyperLinkListener implements HyperlinkListener {
    ActionListener listener;

    public SimpleHyperLinkListener(ActionListener listener)
    {
        this.listener = listener;
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if ( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // The event source is cast to JEditorPane, so any other source type throws
            // ClassCastException.
            JEditorPane pane = (JEditorPane) e.getSource();
            if (e instanceof HTMLFrameHyperlinkEvent) {
                HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                HTMLDocument doc = (HTMLDocument)pane.getDocument();
                doc.processHTMLFrameHyperlinkEvent(evt);
            } else {
                e.getURL();
                // The description holds the link text as written, so a link that could not be
                // resolved to a URL still reaches the listener.
                ActionEvent actionEvent = new ActionEvent(e.getSource(), 100, e.getDescription());
                listener.actionPerformed(actionEvent);
            }
        }
        if ( e.getEventType() == HyperlinkEvent .EventType.ENTERED)
        {
            JEditorPane pane = (JEditorPane) e.getSource();
            pane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Shows the resolved URL when there is one, and otherwise the raw description.
            pane.setToolTipText(e.getURL() != null ? e.getURL().toString() : e.getDescription());
        }
        if ( e.getEventType() == HyperlinkEvent .EventType.EXITED)
        {
            JEditorPane pane = (JEditorPane) e.getSource();
            pane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            pane.setToolTipText(null);
        }
    }
}
