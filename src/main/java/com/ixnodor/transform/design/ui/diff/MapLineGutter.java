/*
 * A narrow strip between two text areas that draws brackets and connector lines for the changed
 * regions of a LineReport. Each paint walks the visible lines of the first area and then of the
 * second, looking up each line's DiffResultSpan. A changed span gets a bracket on that pane's edge
 * of the gutter and a line from the bracket's middle to the matching block, or to a single
 * insertion point, on the opposite edge. Nothing is drawn until setLineReport supplies a report,
 * and view changes in either text area trigger a repaint.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.util.diff.DiffResultSpan;
import com.ixnodor.transform.util.diff.LineReport;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Draws connections between diffs if lines from our section are contiguous with other section.
 */
public class MapLineGutter extends JComponent
{
    /**
     * The source side: its brackets are drawn at the left edge of the gutter.
     */
    private JEditTextArea editTextArea1;
    private JEditTextArea editTextArea2;
    private LineReport lineReport;

    /**
     * The x span. Short to put the lines near the actual text.
     */
    private static final int X_PIX = 4;

    /**
     * The y inset. We draw the lines slightly inside the diff rectangle.
     */
    private static final int Y_IN = 1;

    public static final int GUTTER_WIDTH = 24;

    public MapLineGutter(JEditTextArea editTextArea1, JEditTextArea editTextArea2)
    {
        this.editTextArea1 = editTextArea1;
        this.editTextArea2 = editTextArea2;

        setPreferredSize(new Dimension(GUTTER_WIDTH, 100));

        // Both text areas share one adapter, so a view change in either one, reported through
        // componentResized, repaints the whole gutter.
        ComponentAdapter adapter = new ComponentAdapter() {
            public void componentResized(ComponentEvent e)
            {
                repaint();
            }
        };
        editTextArea1.addViewChangeListener(adapter);
        editTextArea2.addViewChangeListener(adapter);

        setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, Color.lightGray));
        setBackground(UIManager.getColor("Panel.background")); // same as options panels

        setOpaque(true);
    }

    /**
     * Replacing the report triggers validation and a repaint; a null report leaves only the
     * background.
     */
    void setLineReport(LineReport lineReport)
    {
        this.lineReport = lineReport;
        validate();
        repaint();
    }

    public void paintComponent(Graphics g)
    {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        int width = getWidth();

        // Drawn once with the first area as source and once with the roles swapped, so changes
        // visible only in the second area still get brackets.
        if (lineReport != null) {
            drawBlocks(g, editTextArea1, editTextArea2, lineReport, true);
            drawBlocks(g, editTextArea2, editTextArea1, lineReport, false);
        }
    }

    private void drawBlocks(Graphics g, JEditTextArea textArea, JEditTextArea otherTextArea,
        LineReport lineReport, boolean source)
    {
        Graphics2D g2 = (Graphics2D)g;
        int firstLine = textArea.getFirstLine();
        // lastLine is exclusive and clamped to the line count, so a short document stops the loop
        // early.
        int lastLine = Math.min(textArea.getLineCount(), firstLine + textArea.getVisibleLines());
        int height = textArea.getLineHeight();

        int otherFirstLine = otherTextArea.getFirstLine();
        int otherLastLine = Math.min(otherTextArea.getLineCount(), otherFirstLine + otherTextArea.getVisibleLines());
        int otherHeight = otherTextArea.getLineHeight();

        int width = getWidth();
        g.setColor(Color.GRAY);

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, SwingUtils.getAntiAlias());
        for (int line = firstLine; line < lastLine; line++) {
            // The source flag selects whether the line is looked up on the source side or the
            // destination side of the report.
            DiffResultSpan lineSpan = lineReport.getResult(line, source);
            // Unmapped and unchanged lines get no bracket.
            if (lineSpan == null || lineSpan.getStatus() == DiffResultSpan.NoChange) {
                continue;
            }
            int startLine = source ? lineSpan.getSourceIndex() : lineSpan.getDestIndex();

            if (startLine == -1) {
                continue; // line is not part of our pane so don't paint.
            }
            // Example: with firstLine 10, line height 16 and a span starting at 12 of length 3,
            // endLine is 15, y1 = 2*16+1 = 33 and y2 = 5*16-1 = 79; Y_IN keeps adjacent brackets
            // from touching.
            int endLine = startLine + lineSpan.getLength();
            int y1 = ((startLine - firstLine) * height) + Y_IN;
            int y2 = ((endLine - firstLine) * height) - Y_IN;

            int otherStartLine = source ? lineSpan.getDestIndex() : lineSpan.getSourceIndex();

            int otherEndLine;
            if (otherStartLine == -1) {
                // connect to the previous line on the other pane.
                int otherLine = lineReport.mapLine(startLine - 1, source);
                otherStartLine = otherLine + 1;
                otherEndLine = otherLine + 1;
            } else {
                otherEndLine = otherStartLine + lineSpan.getLength();
            }
            int othery1 = ((otherStartLine - otherFirstLine) * otherHeight) + Y_IN;
            int othery2 = ((otherEndLine - otherFirstLine) * otherHeight) - Y_IN;

            // Paint both panes at the same time. Be symmetric.
            int x1, x2; // our pane coordinates
            int otherx1, otherx2;
            // On the source pass, our bracket sits at x 0 to 4 and the other end at width-1 back 4
            // pixels; the second pass mirrors this.
            if (source) {
                x1 = 0;
                x2 = X_PIX;
                otherx1 = width - 1;
                otherx2 = otherx1 - X_PIX;
            } else {
                x1 = width - 1;
                x2 = x1 - X_PIX;
                otherx1 = 0;
                otherx2 = X_PIX;
            }
            // The bracket is a top tick, a vertical bar at x2 and a bottom tick.
            g.drawLine(x1, y1, x2, y1);
            g.drawLine(x2, y1, x2, y2);
            g.drawLine(x1, y2, x2, y2);

            // On the source pass the connector is drawn even if the other block is scrolled out of
            // view; the second pass draws it only when the block overlaps the other pane's visible
            // range.
            if (otherStartLine != -1 &&         // is mapped line on other pane
                (source || otherEndLine >= otherFirstLine && otherStartLine <= otherLastLine)) // does mapped line show in other pane
            {
                int otherEndY = othery1 + (((othery2 - othery1) / 2));
                // A zero-length target gets a horizontal tick at the edge so the connector has a
                // visible end point.
                if (otherStartLine == otherEndLine) {
                    g.drawLine(otherx1, otherEndY, otherx2, otherEndY);
                }
                g.drawLine(x2, y1 + (((y2 - y1) / 2)), otherx2, otherEndY);

            }
            line = endLine; // jump to next diff
        }
    }

}
