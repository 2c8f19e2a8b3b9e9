/*
 * Shows read-only text in an editor pane that behaves like a label. init sets HTML content, turns
 * off editing and opacity, and applies an 11 pt label font. paint copies the parent's background
 * so the pane blends in. The string constructor falls back to plain text, and applyFont wraps a
 * fragment in an HTML body styled with the look-and-feel label font.
 */
package com.ixnodor.transform.swing;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

public class JHTMLTextLabel extends JEditorPane
{
  public JHTMLTextLabel()
  {
    super();
    init();
  }

  public JHTMLTextLabel(String html)
  {
    super();
    init();
    // The check is exact and case-sensitive, so "<HTML>" or leading spaces give plain text with
    // tags shown literally; a null argument throws NullPointerException here.
    if (!html.startsWith("<html>")) {
      setContentType("text/plain");
    }
    setText(html);
  }

  void init()
  {
    setContentType("text/html");
    setEditable(false);
    setOpaque(false);
    setFont(new Font(SwingUtils.getLabelFontName(), Font.PLAIN, 11));
    SwingUtils.htmlize(this);
  }

  public void paint(Graphics g)
  {
    // Needs a parent at paint time; re-reading its background on every paint keeps the colours
    // matched if the parent changes.
    setDisabledTextColor(getParent().getBackground());
    setBackground(getParent().getBackground());
    super.paint(g);
  }

  public static String applyFont(String html)
  {
    Font toolTipFont = (Font) UIManager.get("Label.font");
    String fontName = "Sans Serif";
    int fontSize = 10;

    // Without a "Label.font" entry the body falls back to "Sans Serif" at 10 pt.
    if (toolTipFont != null) {
      fontSize = toolTipFont.getSize();
      fontName = toolTipFont.getName();
    }

    StringBuffer toolTipBuffer = new StringBuffer();
    toolTipBuffer.append("<html>");
    toolTipBuffer.append("<body style=\"font-family: " + fontName + "; font-size: " + fontSize + "pt\">");
    toolTipBuffer.append(html);
    toolTipBuffer.append("</body");
    toolTipBuffer.append("</html>");
    return toolTipBuffer.toString();
  }
}
