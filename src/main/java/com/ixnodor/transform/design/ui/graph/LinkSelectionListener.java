/*
 * Callback that receives an event carrying the selected mapping link.
 */
package com.ixnodor.transform.design.ui.graph;

public interface LinkSelectionListener {

  void onLinkSelected(LinkSelectionEvent e);
  
}
