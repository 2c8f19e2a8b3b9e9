/*
 * Callback contract, invoked with no arguments when a node selection changes.
 */
package com.ixnodor.transform.design.ui.conductor;

public interface NodeSelectionChangeListener {
    
    public void onNodeSelectionChanged();

}
