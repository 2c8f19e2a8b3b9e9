package com.ixnodor.transform.swing;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 *  A JList where each item in the list is associated with a
 *  check state that is kept in a separate selection model,
 *  managed by a CheckListManager.
 */
public class JCheckList extends JList {

  /**
   * Holds the check state, which is kept apart from the list's own selection.
   */
  CheckListManager checkListManager;

  public JCheckList() {
    super();
    checkListManager = new CheckListManager(this);
  }

  public void setCellRenderer(ListCellRenderer renderer) {
    super.setCellRenderer(renderer);
    // This can run from inside the JList constructor, while the UI installs its default renderer
    // and before checkListManager is assigned.
    if (checkListManager != null) {
      checkListManager.updateCellRenderer();
    }
  }

  public void setModel(ListModel model) {
    super.setModel(model);
      
  }

  /**
   * Gets the selection model for the list that controls
   * which items are checked.
   */
  public ListSelectionModel getCheckSeclectionModel() {
    return checkListManager.getSelectionModel();
  }


}
