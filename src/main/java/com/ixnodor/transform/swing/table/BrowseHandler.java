/*
 * Callback run when a JCombinedField's browse action is used.
 */
package com.ixnodor.transform.swing.table;

public interface BrowseHandler {
    public void onBrowse(JCombinedField jtf);
}
