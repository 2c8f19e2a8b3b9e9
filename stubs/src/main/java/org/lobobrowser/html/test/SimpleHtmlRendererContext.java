package org.lobobrowser.html.test;

import java.awt.event.MouseEvent;

import org.lobobrowser.html.HtmlRendererContext;
import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.gui.HtmlPanel;
import org.w3c.dom.html2.HTMLElement;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): the renderer context of one panel. Subclasses override the mouse handlers; by default
 * each lets the page go on.
 */
public class SimpleHtmlRendererContext implements HtmlRendererContext {

    private final HtmlPanel htmlPanel;
    private final UserAgentContext userAgentContext;

    public SimpleHtmlRendererContext(HtmlPanel htmlPanel, UserAgentContext userAgentContext) {
        this.htmlPanel = htmlPanel;
        this.userAgentContext = userAgentContext;
    }

    public HtmlPanel getHtmlPanel() {
        return htmlPanel;
    }

    public UserAgentContext getUserAgentContext() {
        return userAgentContext;
    }

    public boolean onMouseClick(HTMLElement element, MouseEvent event) {
        return true;
    }

    public boolean onDoubleClick(HTMLElement element, MouseEvent event) {
        return true;
    }

    public boolean onContextMenu(HTMLElement element, MouseEvent event) {
        return true;
    }
}
