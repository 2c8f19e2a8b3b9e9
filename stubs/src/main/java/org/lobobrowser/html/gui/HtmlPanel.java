package org.lobobrowser.html.gui;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.lobobrowser.html.HtmlRendererContext;
import org.lobobrowser.html.domimpl.HTMLDocumentImpl;
import org.w3c.dom.Document;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): a panel that shows an HTML DOM through Swing's own HTML view, shows it again when an
 * element's class changes, and hands mouse actions on elements to the renderer context.
 */
public class HtmlPanel extends JPanel {

    /** The view of the current document; null until a document is set. */
    protected HtmlBlockPanel htmlBlockPanel;

    private final JScrollPane scrollPane = new JScrollPane();

    public HtmlPanel() {
        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);
    }

    public void setDocument(Document document, HtmlRendererContext rendererContext) {
        final HtmlBlockPanel blockPanel = new HtmlBlockPanel(document, rendererContext);
        htmlBlockPanel = blockPanel;
        if (document instanceof HTMLDocumentImpl) {
            ((HTMLDocumentImpl) document).addChangeListener(new Runnable() {
                public void run() {
                    if (SwingUtilities.isEventDispatchThread()) {
                        blockPanel.render();
                    } else {
                        SwingUtilities.invokeLater(this);
                    }
                }
            });
        }
        scrollPane.setViewportView(blockPanel);
    }

    public void scrollTo(Rectangle bounds, boolean xIfNeeded, boolean yIfNeeded) {
        // Both flags are ignored, while in Cobra each one asks to scroll on its axis only when the
        // bounds are not in view; here Swing's scrollRectToVisible scrolls only as far as needed
        // on both axes.
        if (htmlBlockPanel != null) {
            htmlBlockPanel.scrollRectToVisible(bounds);
        }
    }
}
