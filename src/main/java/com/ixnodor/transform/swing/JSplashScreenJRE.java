/*
 * Draws onto the JVM's native splash screen (java.awt.SplashScreen) instead of its own window.
 * Status text and position are kept in fields, and each setSplashText adds a SplashScreenData
 * entry to a list. Every repaint draws the status line and then all entries in insertion order on
 * a new graphics context, then calls update to show the result. IllegalStateException from a
 * closed splash is swallowed, and once the splash is gone, getSplashScreen returns null and
 * repaint does nothing.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.SplashScreen;
import java.util.Iterator;
import java.util.Vector;

public class JSplashScreenJRE implements JSplashScreen {

  /**
   * Entries are only ever added, so each repaint redraws everything recorded so far.
   */
  private Vector splashData = new Vector();
  private Color statusColor = Color.white;
  private Font statusFont = new Font(SwingUtils.getLabelFontName(), Font.BOLD, 9);
  private String text;
  /**
   * statusY counts upward from the bottom edge of the splash, not down from the top.
   */
  int statusX = 5;
  int statusY = 5;

  public JSplashScreenJRE() {
  }
  
  public void setStatusLocation(int x, int y) {
    statusX = x;
    statusY = y;
  }

  public void setStatusText(String txt) {
    text = txt;
    repaint();
  }

  private void repaint() {
    try {
      SplashScreen splashScreen = getSplashScreen();
      if (splashScreen != null) {
        Graphics2D g2d = splashScreen.createGraphics();
        paint(g2d);
      }
    } catch (IllegalStateException e) {
    }
  }

  private SplashScreen getSplashScreen() {
    return getSplashScreenGlobal();
  }

  public void paint(Graphics g) {
    try {
      Graphics2D g2 = ((Graphics2D) g);
      Rectangle rect = getSplashScreen().getBounds();
      // Example: splash height 300 and statusY 5 put the status baseline at y = 295.
      int y = rect.height-statusY;
      g.setColor(Color.WHITE);
      g.setColor(statusColor);
      g.setFont(statusFont);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_ON);
      if (text != null) {
        g.drawString(text,statusX, y);
      }
      synchronized(splashData) {
        for(Iterator i = splashData.iterator(); i.hasNext();) {
          SplashScreenData data = (SplashScreenData)i.next();
          // Text entries use rect.x and rect.y as the text baseline; entries without text but with
          // a back colour fill their whole rectangle instead.
          if (data.text != null) {
            g.setColor(data.color);
            g.setFont(data.font);
            final int Yposition = data.rect.y;
            g.drawString(data.text,data.rect.x,Yposition);
          }
          else if (data.backcolor != null) {
            Color back = g2.getColor();
            g2.setColor(data.backcolor);
            g2.fill(data.rect);
            g2.setColor(back);
          }
        }
      }
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                          RenderingHints.VALUE_ANTIALIAS_OFF);
      getSplashScreen().update();
    } catch (IllegalStateException e) {
    }
  }

  public void setSplashText(SplashScreenData data) {
    synchronized (splashData) {
      splashData.add(data);
    }
    repaint();
  }

  public void setSplashText(String msg, Rectangle licRect, Font font, Color fontClr) {
    setSplashText(new SplashScreenData(msg,licRect,font,fontClr));
  }

  public void stop() {
    SplashScreen splashScreen = getSplashScreen();
    if (splashScreen != null) {
      try {
        splashScreen.close();
      } catch (IllegalStateException e) {
      }
    }
  }

  public void refresh() {
  }

  /**
   * Only records the fill; it appears on the next repaint, which setStatusText or setSplashText
   * triggers, since refresh here is empty.
   */
  public void fill(Rectangle rect, Color clr) {
    SplashScreenData data = new SplashScreenData(null, rect, null, clr);
    data.setBackColor(clr);
    splashData.add(data);
  }

  static private SplashScreen getSplashScreenGlobal() {
    SplashScreen splashScreen = SplashScreen.getSplashScreen();
    return splashScreen;
  }

  /**
   * True only while the JVM has a splash screen that has not been closed.
   */
  public static boolean hasSplash() {
    return getSplashScreenGlobal() != null;
  }

}
