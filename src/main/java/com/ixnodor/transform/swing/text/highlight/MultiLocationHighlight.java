/*
 * Keeps a list of highlighted offset ranges, each tagged with a type, and paints them by looking
 * up a Highlighter for that type in the map given to the constructor. init stores the text area
 * and the next highlight in the chain, and registers a document listener that shifts every range
 * on insert and remove. init must therefore run before adding, clearing or painting. Painting and
 * tooltip lookup both handle this list first and then hand over to the next highlight.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextAreaPainter;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MultiLocationHighlight implements TextAreaPainter.Highlight {

    private JEditTextArea textArea;
    private TextAreaPainter.Highlight next;

    /**
     * Holds HighlightInfo objects in insertion order; painting follows that order, and the first
     * entry containing an offset supplies its tooltip.
     */
    List          highLightInfos = new ArrayList();
    /**
     * Maps a highlight type to its Highlighter; an info whose type has no entry stays in the list
     * but is never painted.
     */
    private Map highLightResolver;

    public MultiLocationHighlight(final Map highLightResolver) {
        this.highLightResolver = highLightResolver;
    }


    /**
     * Must be called before any method that uses textArea; the listener is attached to the
     * document the text area holds at this moment.
     */
    @Override
    public void init(final JEditTextArea textArea, final TextAreaPainter.Highlight next) {
        this.textArea = textArea;
        this.next = next;

        // track text changes, so the highlighted locations follow the text
        // they belong to
        textArea.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(final DocumentEvent evt) {

                int changedAtOffset = evt.getOffset();
                int inserted = evt.getLength();

                // shift start and end of every highlight that lies behind the
                // insertion point
                for (int i = 0; i < highLightInfos.size(); i++) {
                    final HighlightInfo highlightInfo = (HighlightInfo)highLightInfos.get(i);
                    final int selectionStart = highlightInfo.getStartOffset();
                    final int selectionEnd = highlightInfo.getEndOffset();

                    // an empty highlight at the insertion point moves along
                    // with the inserted text
                    int start = selectionStart;
                    // Example for a range [5,10] with 3 characters inserted at 5: start is not
                    // behind the insertion point and stays 5, while end becomes 13. Text typed at
                    // either edge of a non-empty range therefore joins it. An empty range [5,5]
                    // instead becomes [8,8].
                    if (selectionStart > changedAtOffset || (selectionStart == selectionEnd && selectionStart == changedAtOffset)) {
                        start += inserted;
                    }

                    int end = selectionEnd;
                    if (selectionEnd >= changedAtOffset) {
                        end += inserted;
                    }

                    highlightInfo.setLocation(start, end);
                }
            }


            @Override
            public void removeUpdate(final DocumentEvent evt) {

                int changedAtOffset = evt.getOffset();
                int removed = evt.getLength();

                for (int i = 0; i < highLightInfos.size(); i++) {
                    final HighlightInfo highlightInfo = (HighlightInfo)highLightInfos.get(i);
                    final int selectionStart = highlightInfo.getStartOffset();
                    final int selectionEnd = highlightInfo.getEndOffset();

                    // offsets inside the removed part collapse to its start,
                    // offsets behind it move back by the removed length
                    int start = selectionStart;
                    // Example for [5,10] after removing 4 characters at 3 (offsets 3 to 7): start
                    // 5 lies inside the removed part and becomes 3, and end 10 lies behind it and
                    // becomes 6, giving [3,6]. A range wholly inside, such as [4,6], collapses to
                    // [3,3].
                    if (selectionStart > changedAtOffset) {
                        if (selectionStart > changedAtOffset + removed) {
                            start -= removed;
                        } else {
                            start = changedAtOffset;
                        }
                    }

                    int end = selectionEnd;
                    if (selectionEnd > changedAtOffset) {

                        if (selectionEnd > changedAtOffset + removed) {
                            end -= removed;
                        } else {
                            end = changedAtOffset;
                        }
                    }
                    highlightInfo.setLocation(start, end);
                }
            }


            // Attribute changes move no offsets, so nothing is updated here.
            @Override
            public void changedUpdate(final DocumentEvent e) {
            }
        });

    }


    /**
     * Paints each range that intersects the line's start and end offsets through the Highlighter
     * for its type, then the rest of the chain, which draws afterwards.
     */
    @Override
    public void paintHighlight(final Graphics gfx, final int line, final int y) {
        int fromOffset = textArea.getLineStartOffset(line);
        int toOffset = textArea.getLineEndOffset(line);

        for (int i = 0; i < highLightInfos.size(); i++) {
            HighlightInfo highlightInfo = (HighlightInfo)highLightInfos.get(i);
            if (highlightInfo.intersects(fromOffset, toOffset)) {
                Highlighter highlighter = getHighlighter(highlightInfo);
                if (highlighter != null) {
                    highlighter.paintHighlight(highlightInfo, textArea, gfx, line, y);
                }
            }
        }

        if (next != null) {
            next.paintHighlight(gfx, line, y);
        }
    }

    /**
     * Returns null when the map has no Highlighter for the info's type; paintHighlight then skips
     * that info.
     */
    private Highlighter getHighlighter(final HighlightInfo highlightInfo) {
        Highlighter highlighter = (Highlighter)highLightResolver.get(highlightInfo.getHighlightType());

        return highlighter;
    }

    /**
     * Repaints only when the list held something, so clearing an empty list never touches
     * textArea.
     */
    public void clear() {
        if (highLightInfos.size() > 0) {
            highLightInfos.clear();
            textArea.repaint();
        }
    }

    /**
     * Removes every info whose type is the same object as type (identity, not equals), and
     * repaints even when nothing matched.
     */
    public void clear(final Object type) {
        Iterator it = highLightInfos.iterator();
        while (it.hasNext()) {
            HighlightInfo highlightInfo = (HighlightInfo)it.next();
            if (highlightInfo.getHighlightType() == type) {
                it.remove();
            }
        }
        // repaint the whole area so removed highlights disappear from screen
        textArea.repaint();
    }


    /**
     * No duplicate check: adding the same info twice paints it twice and needs two removals.
     */
    public void addHighlight(final HighlightInfo highlightInfo) {
        highLightInfos.add(highlightInfo);
        textArea.repaint();
    }


    /**
     * Removes at most one entry, the first whose type is the same object as toRemove's and which
     * equals toRemove, then repaints in any case.
     */
    public void removeHighlight(final HighlightInfo toRemove) {
        Object type = toRemove.getHighlightType();

        Iterator it = highLightInfos.iterator();
        while (it.hasNext()) {
            HighlightInfo highlightInfo = (HighlightInfo)it.next();
            if (highlightInfo.getHighlightType() == type) {
                if (highlightInfo.equals(toRemove)) {
                    it.remove();
                    break;
                }
            }
        }

        textArea.repaint();
    }


    /**
     * Turns the mouse position into a document offset: yToLine gives the line, xToOffset gives an
     * offset within that line, and adding the line start makes it absolute. The first info in list
     * order containing that offset answers, even with a null tooltip. The next highlight is asked
     * only when no info contains the offset.
     */
    @Override
    public String getToolTipText(final MouseEvent evt) {

        int line = textArea.yToLine(evt.getY());
        int offset = textArea.xToOffset(line, evt.getX());
        offset = textArea.getLineStartOffset(line) + offset;

        // check for existing infos
        for (int i = 0; i < highLightInfos.size(); i++) {
            final HighlightInfo highlightInfo = (HighlightInfo)highLightInfos.get(i);
            if (highlightInfo.isOffsetInRange(offset)) {
                return highlightInfo.getToolTipText();
            }
        }

        // no information available, ask the next highlight
        if (next != null) {
            return next.getToolTipText(evt);
        }
        return null;
    }
}
