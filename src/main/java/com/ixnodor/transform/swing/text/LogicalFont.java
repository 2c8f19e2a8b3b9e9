/*
 * Treats a comma-separated list of font names as one font, with the first name as primary and
 * later names as fallbacks for characters the primary cannot show. Drawing and measuring both
 * split text into runs of consecutive characters that resolve to the same font and handle each run
 * in one call. Text the primary font can fully display takes a direct path with a single call.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.util.StringUtils;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

public class LogicalFont
{
    /**
     * Builds one Font and its toolkit FontMetrics per name, keeping the two lists index-aligned;
     * index 0 holds the primary font.
     */
    public LogicalFont(String family, int style, int size)
    {
        this.family = family;
        this.style = style;
        this.size = size;

        String[] names = StringUtils.split(family, ",");
        for (int i = 0; i < names.length; i++)
        {
            String name = names[i];
            Font font = new Font(name, style, size);
            FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            if (primaryFont == null)
            {
                primaryFont = font;
                primaryMetrics = metrics;
            }
            fonts.add(font);
            fontMetrics.add(metrics);
        }
    }

    public String getFamily()
    {
        return family;
    }

    public int getStyle()
    {
        return style;
    }

    public int getSize()
    {
        return size;
    }

    public Font getPrimaryFont()
    {
        return primaryFont;
    }

    /** return value is the x position after the drawn text */
    public int drawChars(Graphics g, char[] txt, int startIndex, int length, int x, int y)
    {

        int endIndex = startIndex + length;
        // -1 means the primary font can show every char in the range.
        int endDisplayIndex = primaryFont.canDisplayUpTo(txt, startIndex, endIndex);
        if (endDisplayIndex == -1)
        {
            x += draw(g, primaryFont, txt, startIndex, length, x, y);
            return x;
        }
        // Kept so the Graphics font can be restored after switching fonts between runs.
        Font oldFont = g.getFont();

        //draw contiguous runs of chars that share the same font in one call
        int lastBlockStart = startIndex;
        // -1 marks that no run has started yet.
        int lastFontIndex = -1;

        for (int i = startIndex; i < endIndex; i++)
        {
            char c = txt[i];
            int fontIndex = getMatchingFontIndex(c);
            // A font change closes the current run. For a, b, then a char only font 1 can show,
            // then c, the runs are "ab" with font 0, that one char with font 1, and "c" with font
            // 0, and x advances by each run's width.
            if (fontIndex != lastFontIndex)
            {
                if (lastFontIndex != -1)
                {
                    Font fnt = (Font)fonts.get(lastFontIndex);
                    x += draw(g, fnt, txt, lastBlockStart, i - lastBlockStart, x, y);
                }
                lastBlockStart = i;
                lastFontIndex = fontIndex;
            }
        }
        // Draws the last open run, which the loop never closes itself.
        if (lastFontIndex < endIndex && lastFontIndex != -1)
        {
            Font fnt = (Font)fonts.get(lastFontIndex);
            x += draw(g, fnt, txt, lastBlockStart, endIndex - lastBlockStart, x, y);
        }

        g.setFont(oldFont);
        return x;
    }

    /**
     * Returns the first font in list order that can show c; if none can, falls back to index 0,
     * the primary font.
     */
    int getMatchingFontIndex(char c)
    {
        for (int j = 0; j < fonts.size(); j++)
        {
            Font fnt = (Font)fonts.get(j);
            if (fnt.canDisplay(c))
            {
                return j;
            }
        }
        return 0;

    }

    /**
     * Returns the width of the drawn run, measured with the metrics of the font just set on g.
     */
    private int draw(Graphics g, Font fnt, char[] txt, int currentIndex, int length, int x, int y)
    {
        g.setFont(fnt);
        g.drawChars(txt, currentIndex, length, x, y);
        return g.getFontMetrics().charsWidth(txt, currentIndex, length);
    }

    /**
     * The primary font is tried first, so the fallback search runs only for chars it cannot show.
     */
    public int charWidth(char c)
    {
        if (primaryFont.canDisplay(c))
        {
            return primaryMetrics.charWidth(c);
        }
        int index = getMatchingFontIndex(c);
        FontMetrics metrics = (FontMetrics)fontMetrics.get(index);
        return metrics.charWidth(c);
    }

    /**
     * Uses the same run splitting as drawChars, but sums widths from the stored metrics instead of
     * drawing.
     */
    public int charsWidth(char[] txt, int startIndex, int length)
    {
        int endIndex = startIndex + length;
        int endDisplayIndex = primaryFont.canDisplayUpTo(txt, startIndex, endIndex);
        int width = 0;
        if (endDisplayIndex == -1)
        {
            width += charsWidthForFont(0, txt, startIndex, length);
            return width;
        }

        int lastBlockStart = startIndex;
        int lastFontIndex = -1;

        for (int i = startIndex; i < endIndex; i++)
        {
            char c = txt[i];
            int fontIndex = getMatchingFontIndex(c);
            if (fontIndex != lastFontIndex)
            {
                if (lastFontIndex != -1)
                {
                    width += charsWidthForFont(lastFontIndex, txt, lastBlockStart,
                            i - lastBlockStart);
                }
                lastBlockStart = i;
                lastFontIndex = fontIndex;
            }
        }
        if (lastFontIndex < endIndex && lastFontIndex != -1)
        {
            width += charsWidthForFont(lastFontIndex, txt, lastBlockStart,
                    endIndex - lastBlockStart);
        }

        return width;
    }

    /**
     * Copies the string into a char array so the run-based charsWidth can measure it.
     */
    public int stringWidth(String str)
    {
        int length = str.length();
        char[] cs = new char[length];
        str.getChars(0, length, cs, 0);
        return charsWidth(cs, 0, length);
    }

    private int charsWidthForFont(int fontIndex, char[] data, int off, int len)
    {
        FontMetrics metrics = (FontMetrics)fontMetrics.get(fontIndex);
        return metrics.charsWidth(data, off, len);
    }

    private int charWidthForFont(int fontIndex, char c)
    {
        FontMetrics metrics = (FontMetrics)fontMetrics.get(fontIndex);
        return metrics.charWidth(c);
    }

    String family;
    int style;
    int size;
    Font primaryFont;
    FontMetrics primaryMetrics;
    /**
     * Index-aligned with fontMetrics; entry i of each belongs to the i-th name in the family list.
     */
    List fonts = new ArrayList();
    List fontMetrics = new ArrayList();
}
