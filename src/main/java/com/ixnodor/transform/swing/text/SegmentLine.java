/*
 * Adapts a Swing text Segment to the Line interface, reading its array, offset and count on each
 * call without copying them, so later changes to the segment show through.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.text.token.Line;

import javax.swing.text.Segment;

public class SegmentLine implements Line
{
    private Segment segment;

    public SegmentLine(Segment segment)
    {
        this.segment = segment;
    }

    public char[] getArray()
    {
        return segment.array;
    }

    public int getOffset()
    {
        return segment.offset;
    }

    public int getCount()
    {
        return segment.count;
    }

    public static Line create(Segment lineSegment)
    {
        return new SegmentLine(lineSegment);
    }
}
