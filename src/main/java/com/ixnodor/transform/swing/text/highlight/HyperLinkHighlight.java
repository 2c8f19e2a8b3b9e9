/*
 * Turns the word under the mouse into a clickable link while Ctrl is held. init stores the text
 * area and the next highlight in the painter's chain, and registers key and mouse listeners on the
 * text area and its painter. Moving the mouse with Ctrl finds the word at the pointer, asks the
 * subclass for a text reference, and makes that the current link; a key release or a move without
 * Ctrl clears it, and a Ctrl mouse release on the same word notifies registered click listeners.
 * Painting and tooltips serve the current link first and then go down the chain, and init must run
 * before setHighlightInfo, which uses textArea.
 */
package com.ixnodor.transform.swing.text.highlight;

import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextAreaPainter;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.EventListener;

import javax.swing.event.EventListenerList;

public abstract class HyperLinkHighlight implements TextAreaPainter.Highlight {
    /**
     * Set by init; null until init runs.
     */
    JEditTextArea textArea;
    /**
     * The link now shown, or null; it drives painting, the tooltip, the cursor and click matching.
     */
    HighlightInfo highlightInfo;
    Highlighter highlighter = new HyperLinkHighlighter();
    /**
     * Next highlight in the painter's chain, possibly null; paintHighlight and getToolTipText pass
     * through to it.
     */
    TextAreaPainter.Highlight next;
    private EventListenerList listenerList = new javax.swing.event.EventListenerList();

    public void init(final JEditTextArea textArea, TextAreaPainter.Highlight next) {
        this.textArea = textArea;
        this.next = next;

        // Moving the mouse with Ctrl held highlights the word under it;
        // a Ctrl-click on the highlighted word fires a text ref event.
        textArea.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
            }

            // Any key release clears the link, including the release of Ctrl itself.
            public void keyReleased(KeyEvent e) {
                setHighlightInfo(null);
            }
        });
        textArea.getPainter().addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // A click fires only while a link is showing, Ctrl is down, and the word under the
                // release point has the same offsets as the current link, so releasing over
                // another word sends nothing.
                if(highlightInfo != null) {
                    if(e.isControlDown()) {
                        HighlightInfo highlightInfo = getHighlightInfo(e, textArea);
                        if (isEquals(highlightInfo, HyperLinkHighlight.this.highlightInfo)) {
                            fireTextRefClicked(new TextRefEvent(textArea, highlightInfo.getTextRefInfo()));
                        }
                    }
                }

            }
        });
        textArea.getPainter().addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent evt) {
                if(evt.isControlDown()) {
                    final HighlightInfo highlightInfo = getHighlightInfo(evt, textArea);

                    // The link is replaced only when the word changes, so moving within one word
                    // causes no repaint.
                    if(!isEquals(highlightInfo, HyperLinkHighlight.this.highlightInfo)) {
                        setHighlightInfo(highlightInfo);
                    }
                }
                else {
                    // Without Ctrl the link is cleared on every move; this also resets the cursor
                    // to the text cursor.
                    setHighlightInfo(null);
                }
            }
        });
    }

    private HighlightInfo getHighlightInfo(MouseEvent evt, JEditTextArea textArea) {
        // The pointer is mapped to a line and then to a column within that line, which the word
        // lookup uses.
        int line = textArea.yToLine(evt.getY());
        int offset = textArea.xToOffset(line,evt.getX());
        int lineStartOffset = textArea.getLineStartOffset(line);
        int dot = lineStartOffset + offset;

        String lineText = textArea.getLineText(line);
        HighlightInfo highlightInfo = getHighlightInfo(textArea, lineText, line, lineStartOffset, offset);
        return highlightInfo;
    }

    public boolean isHighlight() {
        return highlightInfo != null;
    }

    /**
     * Null-aware comparison: two nulls are equal, a single null is not, and otherwise the
     * comparison uses HighlightInfo.equals, which looks only at offsets.
     */
    private boolean isEquals(HighlightInfo highlightInfo, HighlightInfo highlightInfo1) {
        if (highlightInfo == highlightInfo1) {
            return true;
        }
        if(highlightInfo != null && highlightInfo1 != null) {
            return highlightInfo.equals(highlightInfo1);
        }

        return false;
    }

    protected HighlightInfo getHighlightInfo(JEditTextArea jEditTextArea, String lineText, int line, int lineStartOffset, int offset) {
        // A column at or past the line's end means no link, and it keeps charAt within bounds in
        // the word scans.
        if(offset >= lineText.length()) {
            return null;
        }

        int startWord = getWordStart(lineText, offset);
        int endWord = getWordEnd(lineText, offset);

        // When the character at the column is not part of a word, both scans return the column
        // itself, the word is empty, and no link is made.
        if(startWord < endWord) {
            String word = lineText.substring(startWord, endWord);
            TextRefInfo textRefInfo = getTextRefInfo(word);
            if(textRefInfo != null) {
                // Line columns plus lineStartOffset give document offsets; the new highlight has
                // no type.
                return new HighlightInfo(lineStartOffset + startWord, lineStartOffset + startWord + word.length(), textRefInfo);
            }
        }


        return null;
    }

    /**
     * Scans right while characters are Java identifier parts and returns the index just past the
     * last one. In "foo.bar", offset 1 gives 3 and offset 3 also gives 3, an empty word; an offset
     * past the end gives the line length.
     */
    public static int getWordEnd(String lineText, int offset) {
        int endWord = lineText.length();
        for(int i= offset; i< lineText.length(); i++) {
            char c = lineText.charAt(i);
            if(!Character.isJavaIdentifierPart(c)) {
                endWord = i;
                break;
            }
            endWord = i + 1;
        }

        return endWord;
    }
    /**
     * Scans left while StringUtils.isPartOfWord accepts and returns the leftmost accepted index,
     * or offset itself if the character there is rejected or the offset is past the end. The two
     * ends use different character tests.
     */
    public static int getWordStart(String lineText, int offset) {
        int startWord = offset;
        for(int i= offset; i >= 0 && i < lineText.length(); i--) {
            char c = lineText.charAt(i);
            if(!StringUtils.isPartOfWord(c)) {
                break;
            }
            startWord = i;
        }
        return startWord;
    }

    
    /**
     * Maps a word to its reference; returning null means the word is not a link.
     */
    protected abstract TextRefInfo getTextRefInfo(String selectedText);

    /**
     * The own link is drawn first, then the call always goes on to the next highlight so that
     * chained highlights still paint.
     */
    public void paintHighlight(Graphics gfx, int line, int y) {
        if(highlightInfo != null) {
            highlighter.paintHighlight(highlightInfo, textArea, gfx, line, y);
        }
        if(next != null) {
            next.paintHighlight(gfx, line, y);
        }
    }
    /**
     * While a link is showing, its tooltip wins even if null, and the next highlight is not asked.
     */
    public String getToolTipText(MouseEvent evt) {
        if(highlightInfo != null) {
            return highlightInfo.getToolTipText();
        }
        
        if(next != null) {
            return next.getToolTipText(evt);
        }
        return null;
    }
    /**
     * The old link's lines are repainted to erase its underline and the new link's lines to draw
     * it; the cursor is a hand while a link shows and a text cursor otherwise.
     */
    public void setHighlightInfo(HighlightInfo highlightInfo) {
        HighlightInfo oldInfo = this.highlightInfo;
        this.highlightInfo = highlightInfo;
        if(oldInfo != null) {
            highlighter.repaint(oldInfo, textArea);
        }
        if(this.highlightInfo != null) {
            highlighter.repaint(this.highlightInfo, textArea);
            textArea.getPainter().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            textArea.getPainter().setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }

        this.highlightInfo = highlightInfo;
    }

    public void addTextRefClickListener(TextRefClickListener l) {
        listenerList.add(TextRefClickListener.class, l);
    }

    public void removeTextRefClickListener(TextRefClickListener l) {
        listenerList.remove(TextRefClickListener.class, l);
    }

    /** Removes all registered TextRefClickListeners.
     *
     */
    public void removeAllTextRefListeners() {
        // getListeners returns a separate array, so removing entries while looping over it does
        // not disturb the loop.
        if (listenerList.getListenerCount() > 0) {
            EventListener[] listeners = (EventListener[])listenerList.getListeners(TextRefClickListener.class);
            for (int i=0; i<listeners.length; i++) {
                EventListener listener = listeners[i];
                if (listener instanceof TextRefClickListener) {
                    listenerList.remove(TextRefClickListener.class, (TextRefClickListener)listener);
                }
            }
        }
    }

    protected void fireTextRefClicked(TextRefEvent e) {
        Object[] listeners = listenerList.getListenerList();

        // The list stores class and listener pairs side by side; stepping back by two from the end
        // notifies the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==TextRefClickListener.class) {
                ((TextRefClickListener)listeners[i+1]).textRefClicked(e);
            }
        }
    }

}
