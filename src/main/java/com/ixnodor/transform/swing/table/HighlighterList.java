/*
 * Applies a list of highlighters to a cell component in list order, so a later highlighter can
 * override an earlier one. Highlighters added by class are created through a no-argument
 * constructor. Creation failures are ignored silently, and a class that is not a Highlighter
 * throws ClassCastException. Removal and lookup by class match the exact runtime class, not
 * subclasses, and removal by class drops every match.
 */
package com.ixnodor.transform.swing.table;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;

public class HighlighterList implements Highlighter {

    public void highlight(Component cmp, JTable table, int row, int column) {
        for (int i = 0; i < highlighters.size(); i++) {
            Highlighter highlighter = (Highlighter) highlighters.get(i);
            highlighter.highlight(cmp, table, row, column);
        }
    }


    public void addHighlighter(Class highlighterClass) {
        try {
            highlighters.add((Highlighter) highlighterClass.newInstance());
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void addHighlighter(int index, Class highlighterClass) {
        try {
            highlighters.add(index, (Highlighter) highlighterClass.newInstance());
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void addHighlighter(Highlighter highlighter) {
        highlighters.add(highlighter);
    }

    public void removeHighlighter(Highlighter highlighter) {
        highlighters.remove(highlighter);
    }

    public void removeHighlighter(Class highlighterClass) {
        for (Iterator iterator = highlighters.iterator(); iterator.hasNext();) {
            Highlighter highlighter = (Highlighter) iterator.next();
            if (highlighter.getClass() == highlighterClass) {
                iterator.remove();
            }
        }
    }

    public boolean hasHighlighter(Class highlighterClass) {
        for (Iterator iterator = highlighters.iterator(); iterator.hasNext();) {
            Highlighter highlighter = (Highlighter) iterator.next();
            if (highlighter.getClass() == highlighterClass) {
                return true;
            }
        }
        return false;
    }

    /**
     * The field is declared last but is initialized when the object is constructed, before any
     * method can run.
     */
    List highlighters = new ArrayList();
}
