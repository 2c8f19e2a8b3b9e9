/*
 * Stores one hint per line in a list indexed by line number, padding it with nulls up to the
 * highest line set. Unset or out-of-range lines read as null.
 */
package com.ixnodor.transform.swing.text;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>DefaultHintModel</code> is a default implementation of a {@link HintModel}.
 */
public class DefaultHintModel implements HintModel {
    List hints = new ArrayList();
    
    /**
     * Default constructor.
     */
    public DefaultHintModel() {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setLineHint(int line, Object hint) {
        // The list is grown to size line + 1 first so set has a slot to write.
        ensureSize(hints, line);
        hints.set(line, hint);
    }
    
    /**
     * {@inheritDoc}
     */
    public void setLineHint(int startLine, int endLine, Object hint) {
        ensureSize(hints, endLine - 1);
        for (int line = startLine; line < endLine; line++) {
            hints.set(line, hint);
        }     
    }
    private void ensureSize(List hints, int line) {
        for (int i = hints.size(); i < line + 1; i++) {
            hints.add(null);
        }
    }
    /**
     * {@inheritDoc}
     */
    public Object getLineHint(int line) {
        // Negative or too-large lines return null instead of throwing.
        return (hints.size() > line && line >= 0) ? hints.get(line) : null;
    }
    
    /**
     * Removes all hints.
     */
    public void clear() {
        hints.clear();
    }
}
