package com.ixnodor.transform.swing.text;

import java.awt.Dimension;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

/**
 * Text pane whose preferred width is capped at maxWidth; the extra width is traded for height, up
 * to maxHeight.
 */
public class JTextPaneExt extends JTextPane
{
    public JTextPaneExt(StyledDocument doc)
    {
        super(doc);
    }

    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();
        //When too wide, size the pane to the max width and query the preferred
        //size again to see how much the text overflows at that width.

        if (dim.getWidth() > maxWidth)
        {
            // This resizes the pane itself as a side effect of the size query, so the next
            // preferred size reflects wrapping at maxWidth.
            setSize(maxWidth, maxHeight);
            dim = super.getPreferredSize();
            // Overflow of up to 25 pixels is tolerated without growing the height.
            if (dim.getWidth() > maxWidth + 25)
            {
                //grow the height in proportion to the width overflow, with a 1.2 factor
                int height = (int)Math.ceil(dim.getHeight() * (1.2 * dim.getWidth() / maxWidth));
                // Example: height 100, width 500, maxWidth 250 gives ceil(100 * 1.2 * 2) = 240,
                // then capped at maxHeight.
                height = Math.min(height, maxHeight);
                dim = new Dimension(maxWidth, height);
            }
        }
        else if (dim.getHeight() > maxHeight)
        {
            dim = new Dimension((int)dim.getWidth(), maxHeight);
        }
        return dim;
    }

    public int getMaxWidth()
    {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth)
    {
        this.maxWidth = maxWidth;
    }

    public int getMaxHeight()
    {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight)
    {
        this.maxHeight = maxHeight;
    }

    /**
     * Both limits start at 0, so they must be set before layout.
     */
    int maxWidth;
    int maxHeight;

}
