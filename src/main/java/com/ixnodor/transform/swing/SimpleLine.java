/*
 * Draws a thin line as an empty panel whose SimpleLineBorder paints only one side: the top for
 * horizontal lines and the left side otherwise. Horizontal is the default.
 */
package com.ixnodor.transform.swing;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SimpleLine extends JPanel
{
    int direction;
    SimpleLineBorder border;

    /**
     * A single FlowLayout with zero gaps, shared by every SimpleLine, so child components sit
     * flush.
     */
    private static final FlowLayout defaultLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);

    public SimpleLine(Color clr)
    {
        this(clr, SwingConstants.HORIZONTAL);
    }
    public SimpleLine(Color clr, int direction)
    {
        super(defaultLayout);

        this.direction = direction;

        border = new SimpleLineBorder(clr);
        setDirection(direction);
        setBorder(border);
    }

    public void setColor(Color clr)
    {
        border.setLineColor(clr);
    }

    /**
     * Any value other than HORIZONTAL, including VERTICAL, puts the line on the left side; only
     * the border changes.
     */
    public void setDirection(int dir)
    {
        this.direction = dir;
        if (dir == SwingConstants.HORIZONTAL)
        {
            this.border.setSide(SwingConstants.TOP);
        }
        else
        {
            this.border.setSide(SwingConstants.LEFT);
        }
    }
}
