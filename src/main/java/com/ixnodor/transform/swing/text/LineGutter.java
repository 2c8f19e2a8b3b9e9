/*
 * Paints line numbers beside a JEditTextArea, one per visible line, centered both across the
 * gutter and within each line's height. It repaints whenever the text area reports a view resize,
 * and on every paint it reads the first visible line, line height, visible row count and line
 * count from the area.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.UIManager;

public class LineGutter extends JComponent
{

    public LineGutter(JEditTextArea editTextArea)
    {
        this.editTextArea = editTextArea;
        // 24 pixels wide; the height of 100 is only an initial hint.
        setPreferredSize(new Dimension(24, 100));
        editTextArea.addViewChangeListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                repaint();
            }
        });
        setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, Color.lightGray));
        setBackground(UIManager.getColor("Panel.background"));
        setOpaque(true);
    }

    public void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        int width = getWidth();
        //todo: does this handle word wrap?
        int firstLine = editTextArea.getFirstLine();
        int height = editTextArea.getLineHeight();
        int visibleLines = editTextArea.getVisibleLines();
        int totalLines = editTextArea.getLineCount();
        int maxLines = Math.min(totalLines, firstLine + visibleLines);
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                SwingUtils.getTextAntiAlias());
        g.setColor(Color.black);

        for (int line = firstLine; line < maxLines; line++)
        {
            int lineFromTop = line - firstLine;
            int y = lineFromTop * height;

            FontMetrics metrics = g.getFontMetrics();
            int fntHt = metrics.getHeight();
            int ascent = metrics.getAscent();
            String str = Integer.toString(line + 1);
            Rectangle2D stringBounds = metrics.getStringBounds(str, g);

            // x centers the label: a 24-pixel gutter and a 14-pixel string give x = 5. y centers
            // the font box in the row: row height 16, font height 14 and ascent 11 put the
            // baseline at row top + 12.
            g.drawString(str, (width - (int)stringBounds.getWidth()) / 2,
                    y + (height - fntHt) / 2 + ascent);
        }
    }

    private JEditTextArea editTextArea;
}
