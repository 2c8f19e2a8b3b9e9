/*
 * Panel whose whole area is filled with a diagonal, cyclic two-colour gradient, dark blue to light
 * blue by default. The colours can be changed with the setters. The static painter can also be
 * called to fill any other component the same way.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * A simple panel with a gradient background.
 * 
 */
public class GradientBackgroundPanel extends JPanel
{
    Color gradientStart = new Color(10, 36, 106);
    Color gradientEnd = new Color(166, 202, 240);
    public GradientBackgroundPanel()
    {
        super();
    }
    public void setGradientStart(Color clr)
    {
        this.gradientStart = clr;
    }
    public void setGradientEnd(Color clr)
    {
        this.gradientEnd = clr;
    }

    public void paintComponent(Graphics g)
    {
        // Paints on a copy of the Graphics so the paint set below does not leak into later
        // painting; the copy is disposed afterwards.
        Graphics gc = g.create();
        gradientPaintComponent(this, gc, gradientStart, gradientEnd);
        gc.dispose();     
    }
    
    /**
     * Requires the Graphics to be a Graphics2D, because of the cast.
     */
    public static void gradientPaintComponent( Component cmp, Graphics g, Color gradientStart, Color gradientEnd )
    {           
        Dimension dim = cmp.getSize();
        Graphics2D g2 = (Graphics2D) g;
        
        int endx = (int)dim.getWidth(); 
        // The gradient runs from (0,0) to (80, height) and is cyclic, so the colours go back and
        // forth beyond that line; on a 300 by 100 panel, the band repeats across the width.
        GradientPaint gp =
            new GradientPaint(0,0, gradientStart,            
                80, (int)dim.getHeight(), gradientEnd, true); 
        g2.setPaint(gp);
        // Fills the full component area, so no default background is painted underneath.
        g2.fill(new Rectangle(0, 0, endx, (int)dim.getHeight()));
    }
}
