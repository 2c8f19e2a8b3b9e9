/*
 * Paints a splash image label with a status line near its bottom edge, then draws text items and
 * filled rectangles on top in the order they were added. Items are kept in a Vector and the paint
 * loop synchronizes on it, so other threads can add items while painting runs. Every setter except
 * setStatusLocation and fill calls repaint; those two take effect on the next paint.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class SplashPanel extends JLabel
{
    private Vector splashData;
    private String text;
    private ImageIcon image;
    private Color statusColor = Color.white;
    private Font statusFont = new Font(SwingUtils.getLabelFontName(), Font.BOLD, 10);
    int statusX = 5;
    /**
     * statusY is measured up from the bottom edge; on a 300-pixel-high panel the status baseline
     * sits at 293.
     */
    int statusY = 7;

    public SplashPanel(ImageIcon icon)
    {
        super(icon);
        splashData = new Vector();
        setDoubleBuffered(true);
    }
    public void setStatusText(String text)
    {
        this.text = text;
        repaint();
    }

    public void setStatusText(String text, Color color, Font font)
    {
        this.text = text;
        if ( color != null )
        {
            statusColor = color;
        }
        if ( font != null )
        {
            statusFont = font;
        }
        repaint();
    }

    public void setStatusLocation(int x, int y)
    {
        statusX = x;
        statusY = y;
    }
    
    public void setSplashText(SplashScreenData data)
    {
        synchronized(splashData)
        {
            splashData.add(data);
        }

        repaint();
    }
    public void setSplashText(String message, Rectangle rect, Font font, Color clr)
    {
        SplashScreenData data = new SplashScreenData(message, rect, font, clr);
        setSplashText(data);
    }
    public void update(Graphics g)
    {
        paint(g);
    }
    public void paint(Graphics g)
    {
        super.paint(g);

        Graphics2D g2 = (Graphics2D)g;
        
        g.setColor(statusColor);
        g.setFont(statusFont);
        // This baseline is used for the status text and also as the lower limit for overlay text.
        int yPos = getBounds().height - statusY;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);


        if ( text != null )
        {
           g.drawString(text, statusX, yPos);
        }

        synchronized(splashData)
        {
            SplashScreenData data;
            int Yposition;
            Iterator i = splashData.iterator();

            while(i.hasNext())
            {
                data = (SplashScreenData) i.next();
                // An item with text is drawn only as text. An item without text fills its
                // rectangle with backcolor when that is not null.
                if ( data.text != null )
                {
                    g.setColor(data.color);
                    g.setFont(data.font);
                    Yposition = data.rect.y;
                    // Overlay text that would fall within 5 pixels of the status baseline, or
                    // below it, is moved up to 10 pixels above it. For example, with yPos 293 and
                    // rect.y 295, the text is drawn at 283.
                    if (Yposition > (yPos-5) ) Yposition = yPos-10;
                    g.drawString(data.text, data.rect.x, Yposition);
                }
                else if ( data.backcolor != null )
                {
                    Color back = g2.getColor();
                    g2.setColor(data.backcolor);
                    g2.fill(data.rect);
                    g2.setColor(back);
                }
            }
        }

        // Antialiasing is switched off afterwards instead of being restored to its previous
        // setting.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                     RenderingHints.VALUE_ANTIALIAS_OFF);

    }
    public void fill(Rectangle rect, Color clr)
    {
        SplashScreenData data = new SplashScreenData(null, rect, null, clr);
        data.setBackColor(clr);
        // Vector.add locks the same monitor the paint loop uses. No repaint is requested here.
        splashData.add(data);
    }
}
