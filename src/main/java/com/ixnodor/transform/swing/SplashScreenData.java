/*
 * Holds one splash overlay item: text drawn with its baseline at the rectangle's x and y in the
 * given font and color, or, when the text is null, the rectangle filled with backcolor. A null
 * font or color keeps the default of bold Monospaced 12 or yellow, and backcolor starts as black.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

public class SplashScreenData
{
    String text;
    Rectangle rect;
    Font font = new Font("Monospaced", Font.BOLD, 12);
    Color color = Color.yellow;
    Color backcolor = Color.black;

    public SplashScreenData(String text, Rectangle rect, Font font, Color color)
    {
        this.text = text;
        this.rect = rect;
        if ( font != null )
        {
            this.font = font;
        }
        if ( color != null )
        {
            this.color = color;
        }
    }

    public SplashScreenData(String text, Rectangle rect)
    {
        this.text = text;
        this.rect = rect;
    }
    public void setBackColor(Color backColor)
    {
        this.backcolor = backColor;
    }
}
