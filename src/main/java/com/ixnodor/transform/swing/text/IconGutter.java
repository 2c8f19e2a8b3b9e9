/*
 * Draws one icon per visible line of a JEditTextArea in a narrow strip beside it, and shows a
 * tooltip for the icon under the mouse. Icons come from the LineGutterModel. Each icon is placed
 * using the text area's first visible line and line height, so the strip scrolls with the text
 * without keeping any state of its own. A view-change listener on the text area triggers a repaint
 * whenever the view is resized.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.icon.ToolTipIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

public class IconGutter extends JComponent {

    private JEditTextArea editTextArea;

    LineGutterModel lineGutterModel;

    public IconGutter(JEditTextArea editTextArea, LineGutterModel lineGutterModel) {
        this.lineGutterModel = lineGutterModel;
        this.editTextArea = editTextArea;
        // Width is the model's widest icon plus 6 pixels of padding, so a 16-pixel icon gives a
        // 22-pixel gutter; the height of 10 is only a nominal value.
        this.setPreferredSize(new Dimension(lineGutterModel.getMaxWidth() + 6, 10));
        // The gutter reads its layout from the text area, so it must redraw whenever the view
        // changes size.
        editTextArea.addViewChangeListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                repaint();
            }
        });
        this.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, Color.lightGray));
        this.setBackground(UIManager.getColor("Panel.background"));
        this.setOpaque(true);
    }

    public String getToolTipText(MouseEvent event) {
        Point point = event.getPoint();
        int firstLine = editTextArea.getFirstLine();
        int height = editTextArea.getLineHeight();
        // Integer division maps the mouse y to a visible row. With y=35 and a line height of 16
        // this gives row 2, which is then offset by the first visible line.
        int lineFromTop = point.y / height;
        int line = lineFromTop + firstLine;
        // A point below the last document line falls through to the default tooltip.
        if (line < editTextArea.getLineCount()) {
            Icon icon = lineGutterModel.getIcon(line);
            if (icon instanceof ToolTipIcon) {
                ToolTipIcon toolTipIcon = (ToolTipIcon) icon;
                return toolTipIcon.getDescription();
            }
        }
        return super.getToolTipText(event);
    }

    public void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        int width = getWidth();
        Insets insets = getInsets();
        width -= (insets.left + insets.right);
        int left = insets.left;
        int firstLine = editTextArea.getFirstLine();
        int height = editTextArea.getLineHeight();
        int visibleLines = editTextArea.getVisibleLines();
        int totalLines = editTextArea.getLineCount();
        int maxLines = Math.min(totalLines, firstLine + visibleLines);

        g.setColor(Color.black);
        for (int line = firstLine; line < maxLines; line++) {
            Icon icon = lineGutterModel.getIcon(line);
            if (icon != null) {
                int lineFromTop = line - firstLine;
                int y = lineFromTop * height;
                // Centres the icon horizontally inside the border insets. With an inner width of
                // 22 and a 16-pixel icon, iconX is 3 plus the left inset.
                int iconX = (width - icon.getIconWidth()) / 2 + left;
                int icony = y + (height - icon.getIconHeight()) / 2;
                icon.paintIcon(this, g, iconX, icony);
            }
        }
    }
}
