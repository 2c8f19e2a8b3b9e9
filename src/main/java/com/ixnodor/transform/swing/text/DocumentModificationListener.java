/*
 * Counts document insertions and removals; resetModified stores the current count as the baseline
 * and isModified compares against it. Attribute changes are not counted, and an insert followed by
 * a remove still reads as modified.
 */
package com.ixnodor.transform.swing.text;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DocumentModificationListener implements DocumentListener {
    int modificationCount;
    private int lastModificationCount;
    public DocumentModificationListener() {
    }


    public void insertUpdate(DocumentEvent e) {
        modificationCount++;
    }
    public void removeUpdate(DocumentEvent e) {
        modificationCount++;
    }
    public void changedUpdate(DocumentEvent e) {
    }
    public void resetModified() {
        lastModificationCount = modificationCount;
    }
    
    public boolean isModified() {
        return lastModificationCount != modificationCount;
    }


}
