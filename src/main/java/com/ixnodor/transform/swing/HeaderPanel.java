/*
 * Dialog header with a bold title and one or two indented description lines on the left, an icon
 * on the right and a separator below. paintComponent overlays a horizontal gradient from white to
 * the control color. The constructor raises the preferred height so the icon fits with 24 pixels
 * of room.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Heading panel for dialogs.
 * This panel has a horizontal background gradient (white to control)
 * starting at the icon width and ending at the right edge.
 */

public class HeaderPanel extends JPanel {

    private Icon icon;

    public HeaderPanel(Icon image, String title, String desc1, String desc2) {
        super(new BorderLayout(0, 0));

        icon = image;

        // One grid row for the title, one for desc1, and a third only when desc2 is given.
        int count = 2 + (desc2 != null ? 1 : 0);
        JPanel titlePanel = new JPanel(new GridLayout(count, 1, 0, 5));
        titlePanel.setOpaque(false);
        titlePanel.setBorder(new EmptyBorder(12, 0, 12, 0));

        JLabel titleLabel = new JLabel(title);
        Font police = titleLabel.getFont().deriveFont(Font.BOLD);
        Font plainFont = titleLabel.getFont().deriveFont(Font.PLAIN);
        titleLabel.setFont(police);
        titleLabel.setBorder(new EmptyBorder(0, 12, 0, 0));
        titlePanel.add(titleLabel);
        
        JLabel descLabel1 = new JLabel(desc1);
        descLabel1.setBorder(new EmptyBorder(0, 24, 0, 0));
        descLabel1.setFont(plainFont);
        titlePanel.add(descLabel1);

        if (desc2 != null) {
            JLabel descLabel2 = new JLabel(desc2);
            descLabel2.setFont(plainFont);
            descLabel2.setBorder(new EmptyBorder(0, 24, 0, 0));
            titlePanel.add(descLabel2);
        }
        
        //Icon and borders
        JLabel iconLabel = new JLabel(icon);
        iconLabel.setBorder(new EmptyBorder(0, 64, 0, 12));
        add("West", titlePanel);
        add("East", iconLabel);
        add("South", new JSeparator());

        Dimension pref = getPreferredSize();
        // Height is the larger of the icon height plus 24 and the layout height; e.g. a 48-pixel
        // icon needs at least 72.
        int prefHt = Math.max(icon == null? 0 : icon.getIconHeight() + 24, (int)pref.getHeight());
        setPreferredSize(new Dimension((int)getPreferredSize().getWidth(), prefHt));
    }

    /**
     * Background gradient painting.
     */
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        // A non-opaque header keeps only the default painting and shows no gradient.
        if(!isOpaque())
            return;

        Color control = UIManager.getColor("control");

        int width = getWidth();
        int height = getHeight();
        Graphics2D g2 = (Graphics2D)g;
        Paint storedPaint = g2.getPaint();
        
        int iconWidth = (icon == null ? 0 : icon.getIconWidth());
        // The gradient runs along x from the icon width to the right edge; e.g. icon width 48 and
        // panel width 400 give pure white up to x 48, blending to the control color at 400.
        g2.setPaint(new GradientPaint(iconWidth, 0, Color.white, width, 0, control));
        g2.fillRect(0, 0, width, height);
        // Restores the caller's paint so later painting on this Graphics is unaffected.
        g2.setPaint(storedPaint);
    }
}
