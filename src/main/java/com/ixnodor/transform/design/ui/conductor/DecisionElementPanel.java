/*
 * Shows the branches of a multi-decision flow element as an editable table of label and condition
 * rows, with a toolbar to add, remove and reorder rows. Edits go into a working list of case
 * definitions inside the table model, and each definition remembers the port it was loaded from,
 * or none for a new row. The element is left untouched until updateFlowElement commits any open
 * cell edit and then writes labels, converted conditions, inserts, reordering and removals back to
 * it. setFlowElement must load the element before editing, and every table change notifies
 * listeners through fireDesignElementModified.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.DecisionCasePort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MultiDecisionElement;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

public class DecisionElementPanel extends FlowElementPanel {
  static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
  final int DUMMY_COLUMN = 0;
  final int NAME_COLUMN = 1;
  final int CONDITION_COLUMN = 2;
  BaseTable jCaseTable;
  CaseTableModel model;
  JToolBar jToolbarPanel = new JToolBar();
  JButton upButton = new JButton();
  JButton downButton = new JButton();
  JButton addButton = new JButton();
  JButton removeButton = new JButton();
  String panelName;
  FlowEditor flowEditor;  // This is used to do the formula conversion.

  /**
   * Any exception during construction is caught and logged at debug level, so a failure can leave
   * the panel partly built. Auto-resize is turned off in init, so the preferred widths set here
   * are used as given: at most 20 for the marker column, 100 for labels and 225 for conditions.
   */
  public DecisionElementPanel(FlowEditor flowEditor, String panelName) {
    try {
      this.flowEditor = flowEditor;
      this.panelName = panelName;
      jToolbarPanel.setOpaque(false);
      model = new CaseTableModel();
      jCaseTable = new BaseTable(model);
      jCaseTable.setRowSelectionAllowed(true);
      jCaseTable.setColumnSelectionAllowed(false);
      jCaseTable.setRowHeight(jCaseTable.getRowHeight() + 2);
      init();
      jCaseTable.getColumnModel().getColumn(DUMMY_COLUMN).setMaxWidth(20);
      jCaseTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(100);
      jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setPreferredWidth(225);

      // Set the formula editors.
      FormulaDesignContextProvider contextProvider = flowEditor.getRootModel().getFormulaDesignContextProvider();
      jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setCellRenderer(
            TableFormulaHelper.createFormulaCellRenderer(contextProvider));
      jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setCellEditor(
            TableFormulaHelper.createFormulaCellEditor(contextProvider));
      TableHelper.initTable(jCaseTable, true);
    }
    catch (Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
  }

  void init() throws Exception {
    jCaseTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    setLayout(new BorderLayout(2, 2));
    add(jCaseTable.getScrollPane(), BorderLayout.CENTER);
    add(jToolbarPanel, BorderLayout.NORTH);
    addButtons();
    initAddItemSupport();
    setBorder(new EmptyBorder(10, 10, 10, 10));
  }

  void initAddItemSupport() {
    TableHelper.enableAddItemSupport(jCaseTable, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onAddItem();
      }
    });
  }

  public String getPanelName() {
    return panelName;
  }

  /**
   * Replaces the table's working list with the element's current cases and clears the modified
   * flag.
   */
  public void setFlowElement(FlowElement elm) {
    model.setDecisionFlowElement((MultiDecisionElement)elm);
  }

  /**
   * Stopping the cell editor first pushes a value that is still being typed through setValueAt, so
   * it is part of the commit. Always returns true.
   */
  public boolean updateFlowElement() {
    if (jCaseTable.isEditing()) {
      jCaseTable.getCellEditor().stopCellEditing();
    }
    model.updateDecisionFlowElement();
    return true;
  }

  void addButtons() {
    jToolbarPanel.setBackground(getBackground());
    upButton.setAction(new AbstractAction("", getImage("/images/up.gif")) {
      public void actionPerformed(ActionEvent e) {
        onUpSelectedItem();
      }
    });
    upButton.setToolTipText("Move Selection Up");
    downButton.setAction(new AbstractAction("", getImage("/images/down.gif")) {
      public void actionPerformed(ActionEvent e) {
        onDownSelectedItem();
      }
    });
    downButton.setToolTipText("Move Selection Down");
    addButton.setAction(new AbstractAction("", getImage("/images/add.gif")) {
      public void actionPerformed(ActionEvent e) {
        onAddItem();
      }
    });
    addButton.setToolTipText("Add New Branch");
    removeButton.setAction(new AbstractAction("", getImage("/images/remove.gif")) {
      public void actionPerformed(ActionEvent e) {
        onRemoveSelectedItem();
      }
    });
    removeButton.setToolTipText("Remove Selected Branch(es)");
    jToolbarPanel.add(addButton);
    jToolbarPanel.add(removeButton);
    jToolbarPanel.add(upButton);
    jToolbarPanel.add(downButton);
    jToolbarPanel.setFloatable(false);
  }

  /**
   * Returns null when the resource cannot be found, so that toolbar button shows no icon.
   */
  private ImageIcon getImage(String name) {
    URL curUrl = DecisionElementPanel.class.getResource(name);
    if (curUrl != null) {
      ImageIcon icon = new ImageIcon(curUrl);
      return icon;
    }
    return null;
  }

  void stopEditing() {
    if (jCaseTable.isEditing()) {
      jCaseTable.getCellEditor().stopCellEditing();
    }
  }

  /**
   * Moves every selected row up one place, unless row 0 is selected. Firing a full data change
   * resets the table's selection, so the moved rows are selected again one position higher, and
   * the topmost row is scrolled into view.
   */
  void onUpSelectedItem() {
    stopEditing();
    int[] rows = jCaseTable.getSelectedRows();
    if (model.moveRows(rows, true) == true) {
      for (int i = 0; i < rows.length; i++) {
        jCaseTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
      }
      if (rows.length > 0) {
        TableHelper.makeVisible(jCaseTable, rows[rows.length - 1]);
      }
      onModified();
    }
  }

  /**
   * Mirror of moving up: nothing moves if the last row is selected, the selection is reapplied one
   * row lower, and the lowest moved row is scrolled into view.
   */
  void onDownSelectedItem() {
    stopEditing();
    int[] rows = jCaseTable.getSelectedRows();
    if (model.moveRows(rows, false) == true) {
      for (int i = 0; i < rows.length; i++) {
        jCaseTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
      }
      if (rows.length > 0) {
        TableHelper.makeVisible(jCaseTable, rows[0]);
      }
      onModified();
    }
  }

  /**
   * Adds a row at the end, then opens its label cell for editing with the default text selected,
   * so typing replaces the generated label.
   */
  void onAddItem() {
    stopEditing();
    int row = model.addNewRow();
    TableHelper.makeVisible(jCaseTable, row);
    jCaseTable.getSelectionModel().setSelectionInterval(row, row);
    ListSelectionModel csm = jCaseTable.getColumnModel().getSelectionModel();
    csm.setAnchorSelectionIndex(NAME_COLUMN);
    jCaseTable.requestFocus();
    jCaseTable.editCellAt(row, NAME_COLUMN);
    Component cmp = jCaseTable.getEditorComponent();
    if (cmp instanceof JTextComponent) {
      ((JTextComponent)cmp).selectAll();
      ((JTextComponent)cmp).requestFocus();
    }
    onModified();
  }

  private void onModified() {
    fireDesignElementModified();
  }

  void onRemoveSelectedItem() {
    stopEditing();
    int[] rows = jCaseTable.getSelectedRows();
    model.deleteRows(rows);
    onModified();
  }

  /**
   * Setting the minimum and maximum widths to zero as well as the width keeps the user from
   * dragging the column open again.
   */
  public void hideConditionColumn() {
    jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setPreferredWidth(0);
    jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setMaxWidth(0);
    jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setMinWidth(0);
    jCaseTable.getColumnModel().getColumn(CONDITION_COLUMN).setWidth(0);
  }

  /**
   * modified becomes true after any cell edit and after any add, remove or move, because these all
   * go through fireTableDataChanged. It becomes false again only when an element is loaded.
   */
  class CaseTableModel extends AbstractTableModel {
    MultiDecisionElement elm;
    ArrayList cases = new ArrayList();
    boolean modified = false;
    String columnNames[] = new String[]{BaseTable.NO_COLUMN_NAME, "Label", "Condition"};
    class CaseDef {
      String label;
      String condition;
      DecisionCasePort port;
      CaseDef(DecisionCasePort port) {
        label = port.getLabel();
        condition = port.getCondition();
        this.port = port;
      }
      CaseDef(String label, String condition) {
        this.label = label;
        this.condition = condition;
        this.port = null;
      }
    }
    void setDecisionFlowElement(MultiDecisionElement elm) {
      this.elm = elm;
      cases.clear();
      for (int i = 0; i < elm.getCaseCount(); i++) {
        DecisionCasePort port = elm.getCase(i);
        cases.add(new CaseDef(port));
      }
      modified = false;
    }

    /**
     * Example: the element holds P0, P1, P2 and the table holds P2, a new row and P0. At i=0, P2
     * is swapped from index 2 to 0. At i=1, the new case is inserted. At i=2, P0 is swapped from
     * index 3 to 2. P1 is then left past the table length and is removed. Each pass puts row i's
     * case at position i, so the leftover cases at the end are the deleted rows. They are removed
     * from the end so that the lower indices stay valid.
     */
    void updateDecisionFlowElement() {
      if (modified == false) {
        // Do nothing.
        return;
      }
      for (int i = 0; i < cases.size(); i++) {
        CaseDef def = (CaseDef)cases.get(i);
        if (def.port == null) {
          // This is a new one.
          elm.insertCase(i, def.label, flowEditor.getRootModel().toFormula(def.condition));
        } else {
          def.port.setLabel(def.label);
          def.port.setCondition(flowEditor.getRootModel().toFormula(def.condition));
          int index = elm.getCaseIndex(def.port);
          if (index != i) {
            // We need to swap to keep the element's case order in line with the table.
            elm.swapCase(index, i);
          }
        }
      }
      for (int i = elm.getCaseCount() - 1; i >= cases.size(); i--) {
        elm.removeCase(i);
      }
    }

    public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
    }

    /**
     * Every column except the unlabeled marker column can be edited. getValueAt returns an empty
     * string for the marker column.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex != DUMMY_COLUMN) {
        return true;
      }
      return false;
    }

    public int getRowCount() {
      return cases.size();
    }

    public Class getColumnClass(int columnIndex) {
      return String.class;
    }

    public int getColumnCount() {
      return 3;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      CaseDef def = (CaseDef)cases.get(rowIndex);
      if (columnIndex == NAME_COLUMN) {
        def.label = (String)aValue;
        modified = true;
        DecisionElementPanel.this.onModified();
      }
      if (columnIndex == CONDITION_COLUMN) {
        def.condition = (String)aValue;
        modified = true;
        DecisionElementPanel.this.onModified();
      }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      CaseDef def = (CaseDef)cases.get(rowIndex);
      if (columnIndex == NAME_COLUMN) {
        return def.label;
      }
      if (columnIndex == CONDITION_COLUMN) {
        return def.condition;
      }
      return "";
    }

    public void fireTableDataChanged() {
      modified = true;
      super.fireTableDataChanged();
    }

    /**
     * The default label numbers rows from 1: with two rows present, the new row is labeled Label3,
     * with an empty condition and no port.
     */
    int addNewRow() {
      int count = cases.size();
      cases.add(new CaseDef("Label" + (count + 1), ""));
      fireTableDataChanged();
      return cases.size() - 1;
    }

    /**
     * Removes rows from the highest index down, so earlier removals do not shift the indices still
     * to be removed. This relies on the indices being in ascending order, as
     * JTable.getSelectedRows returns them. Returns true when at least one index was given.
     */
    boolean deleteRows(int[] rows) {
      for (int i = rows.length - 1; i >= 0; i--) {
        cases.remove(rows[i]);
      }
      fireTableDataChanged();
      if (rows.length > 0) {
        return true;
      }
      return false;
    }

    /**
     * The boundary check runs before any swap, so one selected row at the top or bottom blocks the
     * whole move. Moving up swaps from the first row onward, and moving down swaps from the last
     * row backward, so adjacent selected rows shift as a block. For example, with a, b, c, d and
     * rows {1,2} moved down, the swaps give a, b, d, c and then a, d, b, c. An empty selection
     * returns false.
     */
    boolean moveRows(int[] rows, boolean up) {
      int maxRow = cases.size();
      for (int i = 0; i < rows.length; i++) {
        if (up == true && rows[i] == 0) {
          return false;
        }
        if (up == false && rows[i] == maxRow - 1) {
          return false;
        }
      }
      if (up == true) {
        for (int i = 0; i < rows.length; i++) {
          int with = rows[i] - 1;
          swap(rows[i], with);
        }
      }
      else {
        for (int i = rows.length - 1; i >= 0; i--) {
          int with = rows[i] + 1;
          swap(rows[i], with);
        }
      }
      fireTableDataChanged();
      if (rows.length > 0) {
        return true;
      }
      return false;
    }

    private boolean swap(int index, int newIndex) {
      Object obj = cases.get(newIndex);
      cases.set(newIndex, cases.get(index));
      cases.set(index, obj);
      return true;
    }
  }
}
