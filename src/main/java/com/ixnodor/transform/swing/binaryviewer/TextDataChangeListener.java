/*
 * Change callbacks from a model; BinaryViewer refreshes its whole table on either one.
 */
package com.ixnodor.transform.swing.binaryviewer;

public interface TextDataChangeListener {
    
    public void textDataChanged(TextDataChangeEvent e);
    
    public void textLinesChanged(TextDataChangeEvent e);
    
}
