/*
 * Shows a borderless window centred on the screen and sized to the splash image, holding a
 * SplashPanel with a shadowed border. Status text, splash text and fill requests are queued onto
 * the Swing event thread and passed to the panel. When the constructor gets a null icon, the panel
 * stays null and every request is skipped. stop disposes the window.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class JSplashScreenImpl extends JWindow implements JSplashScreen {

  SplashPanel panel;

  public JSplashScreenImpl(ImageIcon imgIcon) {
    init(imgIcon);
  }

  private void init(ImageIcon imgIcon) {
    if (imgIcon != null) {
      int h = imgIcon.getIconHeight();
      int w = imgIcon.getIconWidth();
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      // Centring example: a 1920x1080 screen and a 400x300 image give x = 760, y = 390.
      int x = (size.width - w) / 2;
      int y = (size.height - h) / 2;
      setBounds(x, y, w, h);
      Dimension dim = new Dimension(w, h);
      setSize(dim);

      this.panel = new SplashPanel(imgIcon);
      getContentPane().add(panel);
      panel.setBorder(new ShadowedBorder());
      // The window becomes visible as soon as it is constructed, with no separate call.
      show();
    }
  }

  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Intentionally empty, and update routes here, so the window adds no drawing of its own.
   */
  public void paint(Graphics g) {
  }

  public void setStatusText(final String text) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (panel != null) {
          panel.setStatusText(text);
        }
      }
    });
  }

  public void setStatusText(final String text, final Color color, final Font font) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (panel != null) {
          panel.setStatusText(text, color, font);
        }
      }
    });
  }

  public void setSplashText(final SplashScreenData data) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (panel != null) {
          panel.setSplashText(data);
        }
      }
    });
  }

  public void setSplashText(String msg, Rectangle licRect, Font font, Color fontClr) {
    // Builds a text entry and sends it through the queued setSplashText above.
    setSplashText(new SplashScreenData(msg,licRect,font,fontClr));
  }

  public void stop() {
    dispose();
  }

  public void refresh() {
    toFront();
    repaint();
  }

  public void fill(final Rectangle rc, final Color clr) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (panel != null) {
          panel.fill(rc,clr);
        }
      }
    });
  }

  /**
   * Unlike the other setters, this runs on the caller's thread rather than through invokeLater.
   */
  public void setStatusLocation(int x, int y) {
    if (panel != null) {
      panel.setStatusLocation(x,y);
    }
  }
}
