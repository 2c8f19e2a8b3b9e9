package org.lobobrowser.html;

import java.awt.event.MouseEvent;

import org.w3c.dom.html2.HTMLElement;

/*
 * Stand-in for the Cobra HTML renderer (not served by any registry here; a renderer is not
 * rebuilt): what a rendered page tells the program of mouse actions on its elements. Each method
 * answers whether the page should go on with its own handling.
 */
public interface HtmlRendererContext {

    boolean onMouseClick(HTMLElement element, MouseEvent event);

    boolean onDoubleClick(HTMLElement element, MouseEvent event);

    boolean onContextMenu(HTMLElement element, MouseEvent event);
}
