/*
 * Builds a header strip: a bold title with an indented plain description on the left, an optional
 * icon on the right and a separator underneath. When opaque, it is painted over a horizontal
 * gradient.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

public class BannerPanel extends JPanel {
  private Icon icon;

  public BannerPanel(Icon image, String title, String desc1) {
    super(new BorderLayout(0, 0));
    this.icon = image;
    JPanel titlePanel = new JPanel(new BorderLayout(0, 0));
    titlePanel.setOpaque(false);
    titlePanel.setBorder(new EmptyBorder(8, 0, 8, 0));

    JLabel titleLabel = new JLabel(title);
    Font font = titleLabel.getFont();
    // The bold and plain fonts are both taken from the label's default font, so the title and
    // description keep the look-and-feel size.
    Font boldFont = new Font(font.getFontName(), Font.BOLD, font.getSize());
    Font plainFont = titleLabel.getFont().deriveFont(Font.PLAIN);
    titleLabel.setFont(boldFont);
    titleLabel.setBorder(new EmptyBorder(0, 12, 0, 0));
    titlePanel.add(titleLabel, BorderLayout.NORTH);

    JTextLabel descLabel1 = new JTextLabel(desc1);
    descLabel1.setBorder(new EmptyBorder(4, 24, 0, 0));
    descLabel1.setFont(plainFont);
    descLabel1.setForeground(titleLabel.getForeground());

    titlePanel.add(descLabel1, BorderLayout.CENTER);

    JLabel iconLabel = new JLabel(icon);
    iconLabel.setBorder(new EmptyBorder(0, 12, 0, 12));
    add(BorderLayout.CENTER, titlePanel);
    add(BorderLayout.EAST, iconLabel);
    add(BorderLayout.SOUTH, new JSeparator());

    Dimension pref = getPreferredSize();

    double prefHt;
    prefHt = Math.max(icon == null ? 0 : icon.getIconHeight() + 24, (int) pref.getHeight());
    prefHt = Math.max(pref.getHeight(), prefHt);
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // A panel that is not opaque gets only the standard painting and no gradient.
    if (!isOpaque()) {
      return;
    }
    // draw gradient background
    Color background = getBackground();
    if (!SwingUtils.isNativeLookAndFeel()) {
    }
    Color end = background;
    if (!SwingUtils.isNativeLookAndFeel()) {
    }
    Color start = Color.white;

    int width = getWidth();
    int height = getHeight();
    Graphics2D g2 = (Graphics2D) g;
    // The current paint is saved and put back at the end, so later painting with this Graphics is
    // unaffected.
    Paint storedPaint = g2.getPaint();
    int iconWidth = icon == null ? 0 : icon.getIconWidth();
    // The gradient runs from white at the icon's width to the background colour at the right edge.
    // GradientPaint is acyclic, so pixels left of the start are plain white. For example, width
    // 400 and a 32-pixel icon fade from x 32 to 400; with no icon the fade starts at 0.
    g2.setPaint(new GradientPaint(iconWidth, 0, start, width, 0, end));
    g2.fillRect(0, 0, width, height);
    g2.setPaint(storedPaint);
  }
}
