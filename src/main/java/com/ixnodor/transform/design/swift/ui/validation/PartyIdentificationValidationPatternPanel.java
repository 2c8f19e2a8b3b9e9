/*
 * Shows a party identification validation pattern as an editable table of codes, with a toolbar to
 * remove selected codes and move them up or down. The inner table model reads and writes the
 * pattern's code details directly, so the table and the pattern always describe the same list. A
 * selection listener and updateCodeToolbarState keep the three actions enabled only when they make
 * sense for the current selection. A shared readOnly flag stops selection changes from enabling
 * the actions again while the panel is read-only.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class PartyIdentificationValidationPatternPanel extends ValidationPatternPanel {
  /**
   * The single model instance lives for the panel's whole life; setValidationPattern only swaps
   * the pattern inside it.
   */
  PartyIdentificationValidationPatternTableModel  partyIdentificationValidationPatternTableModel  = new PartyIdentificationValidationPatternTableModel();
  JScrollPane partyIdentificationValidationPatternScrollPane = new JScrollPane();
  BaseTable  partyIdentificationValidationPatternTable  = new BaseTable();
  ActionToolBar partyIdentificationValidationPatternToolbar  = new ActionToolBar();
  ExtendedAction  removePartyIdentificationCodeButton;
  ExtendedAction  moveUpCodeButton;
  ExtendedAction  moveDownCodeButton;

  /**
   * Checked by the selection listener, so changing the selection cannot enable toolbar actions
   * while setReadOnly(true) is in force.
   */
  boolean readOnly = false;
  
  
  /**
   * Construction order matters: the model must be set before the column widths are configured, and
   * createActions must run before addActions, initHooks and the setEnabled calls, all of which use
   * the action fields.
   */
  PartyIdentificationValidationPatternPanel() {
    // layout stuff.
    double[][] tableLayoutInfo = 
      {
        {0, TableLayout.FILL,  0}, 
        {0, TableLayout.PREFERRED, 0, TableLayout.FILL, 0} 
      };    
    // Columns are zero-width margin, filling content, zero-width margin; rows put the toolbar at
    // row 1 (preferred height) and the table at row 3 (fills), matching the "1,1" and "1,3"
    // constraints below.
    setLayout(new TableLayout(tableLayoutInfo));
    setBorder(new TitledBorder("Party Identification Validation Pattern"));
    partyIdentificationValidationPatternTable.setModel(partyIdentificationValidationPatternTableModel);
    partyIdentificationValidationPatternScrollPane.getViewport().add(partyIdentificationValidationPatternTable, null);
    // Column indexes 0–5 follow the model's column constants; the unnamed column 0 is capped at
    // the table's empty-column width.
    partyIdentificationValidationPatternTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
    partyIdentificationValidationPatternTable.getColumnModel().getColumn(1).setPreferredWidth(50) ;
    partyIdentificationValidationPatternTable.getColumnModel().getColumn(2).setPreferredWidth(30) ;
    partyIdentificationValidationPatternTable.getColumnModel().getColumn(3).setPreferredWidth(50) ;
    partyIdentificationValidationPatternTable.getColumnModel().getColumn(4).setPreferredWidth(100) ;
    partyIdentificationValidationPatternTable.getColumnModel().getColumn(5).setPreferredWidth(150) ;
    createActions();
    addActions();    
    initHooks();
    // No row is selected at start, so every action begins disabled until the selection listener
    // runs.
    removePartyIdentificationCodeButton.setEnabled(false);
    moveUpCodeButton.setEnabled(false);
    moveDownCodeButton.setEnabled(false);
    TableHelper.initTable(partyIdentificationValidationPatternTable, true);
    // add the contents
    add(partyIdentificationValidationPatternToolbar, "1,1");
    add(partyIdentificationValidationPatternScrollPane, "1,3");
    // This replaces the titled border set near the top of the constructor, so " Party
    // Identification Codes " is the title that is shown.
    setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), " Party Identification Codes ", TitledBorder.CENTER, TitledBorder.TOP));   
  }
  
  /**
   * Loads the pattern into the model, which fires a data change, then recomputes the toolbar state
   * for the new rows and selection.
   */
  public void setValidationPattern(ValidationPattern validationPattern) {
    partyIdentificationValidationPatternTableModel.setValidationPattern(validationPattern);
    partyIdentificationValidationPatternTable.setModel(partyIdentificationValidationPatternTableModel);
    updateCodeToolbarState();
    
  }
  
  /**
   * Editing is stopped first so a check box change still in the editor reaches the pattern before
   * it is returned.
   */
  public ValidationPattern getValidationPattern(){
    partyIdentificationValidationPatternTable.stopEditing();
    return partyIdentificationValidationPatternTableModel.getValidationPattern();
  }

  
  /**
   * When read-only is turned off, updateCodeToolbarState runs after enableAllActions(true), so the
   * actions end up matching the current selection.
   */
  public void setReadOnly(boolean readOnly) {
    super.setReadOnly(readOnly);
    this.readOnly = readOnly;
    partyIdentificationValidationPatternToolbar.enableAllActions(!readOnly);
    if (!readOnly) updateCodeToolbarState();
  }
  
  
  
  private void initHooks() {
    ListSelectionListener codeValidationSelListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent le) {
        // Skipping adjusting events means the state is recomputed once per finished selection
        // change, not on every drag step.
        if (le.getValueIsAdjusting()) {
          return;
        }
        if (readOnly) {
          return;
        }
        updateCodeToolbarState();
      }
    };
    partyIdentificationValidationPatternTable.getSelectionModel().addListSelectionListener(codeValidationSelListener);
  }
  
  private void createActions() {
    removePartyIdentificationCodeButton = new ExtendedAction("Remove Code",   "/images/removecode.gif",   
                                       null, "/images/removecode.gif") {
      public void actionPerformed(ActionEvent e) {
        onRemoveCode();
      }
    };
    
    moveUpCodeButton = new ExtendedAction("Move Code(s) Up",   "/images/upcode.gif",   
                                             null, "/images/upcode.gif") {
      public void actionPerformed(ActionEvent e) {
        onMoveCodeUp();
      }
    };
    
    moveDownCodeButton = new ExtendedAction("Move Code(s) Down",   "/images/downcode.gif",   
                                               null, "/images/downcode.gif") {
      public void actionPerformed(ActionEvent e) {
        onMoveCodeDown();
      }
    };
  }
  
  private void addActions() {
    partyIdentificationValidationPatternToolbar.addToolBarAction(removePartyIdentificationCodeButton);
    partyIdentificationValidationPatternToolbar.addToolBarAction(moveUpCodeButton);
    partyIdentificationValidationPatternToolbar.addToolBarAction(moveDownCodeButton);
    partyIdentificationValidationPatternToolbar.setBackground(getBackground());
    partyIdentificationValidationPatternToolbar.initToolbar();
    partyIdentificationValidationPatternToolbar.initTableToolBarBorder();
  }
  /**
   * Relies on getSelectedRows being in ascending order. Example: 5 rows with rows 1 and 2 selected
   * gives up enabled (first is 1) and down enabled (last is 2, not 4); selecting row 0 disables
   * up, and selecting row 4 disables down.
   */
  private void updateCodeToolbarState() {
    int[] rows = partyIdentificationValidationPatternTable.getSelectedRows();
    int rowCount = partyIdentificationValidationPatternTable.getRowCount();
    moveUpCodeButton.setEnabled((rows.length > 0) && (rows[0] != 0)); // disable move up if first row is selected.
    moveDownCodeButton.setEnabled((rows.length > 0) && (rows[rows.length-1] != (rowCount-1))); // disable move down if last selected row is last row of the table.
    removePartyIdentificationCodeButton.setEnabled(rows.length > 0);
  }

  private void onRemoveCode() {
    // Ending the edit before rows change keeps the editor from writing its value into a row that
    // has been removed or moved.
    if (partyIdentificationValidationPatternTable.isEditing()) {
      partyIdentificationValidationPatternTable.getCellEditor().stopCellEditing();
    }
    int[] rows = partyIdentificationValidationPatternTable.getSelectedRows();
    partyIdentificationValidationPatternTableModel.removeCodes(rows);
    // After removal the first row is selected if any remain; if the table is empty, no row is
    // selected and the listener disables the actions.
    if (partyIdentificationValidationPatternTable.getRowCount() > 0) {
      partyIdentificationValidationPatternTable.getSelectionModel().setSelectionInterval(0, 0);
    }
    
  }

  private void onMoveCodeUp() {
    if (partyIdentificationValidationPatternTable.isEditing()) {
      partyIdentificationValidationPatternTable.getCellEditor().stopCellEditing();
    }
    int[] rows = partyIdentificationValidationPatternTable.getSelectedRows();
    if (rows.length > 0) {
      partyIdentificationValidationPatternTableModel.moveCodeUp(rows);
      // Only the row above the first moved row is selected afterwards, so a block selection
      // becomes one row. Example: rows {2,3} move to 1–2 and only row 1 stays selected. The action
      // is disabled when row 0 is selected, so the index never falls below 0.
      partyIdentificationValidationPatternTable.getSelectionModel().setSelectionInterval(rows[0]-1, rows[0]-1);
    }
    
  }

  private void onMoveCodeDown() {
    if (partyIdentificationValidationPatternTable.isEditing()) {
      partyIdentificationValidationPatternTable.getCellEditor().stopCellEditing();
    }
    int[] rows = partyIdentificationValidationPatternTable.getSelectedRows();
    if (rows.length > 0) {
      partyIdentificationValidationPatternTableModel.moveCodeDown(rows);
      // Mirrors onMoveCodeUp: rows {1,2} move to 2–3 and only row 2 is selected.
      partyIdentificationValidationPatternTable.getSelectionModel().setSelectionInterval(rows[0]+1, rows[0]+1);
    }
  }
  
  /**
   * Commits any active cell edit into the pattern; it changes nothing else.
   */
  void save(){
    if (partyIdentificationValidationPatternTable.isEditing()) {
      partyIdentificationValidationPatternTable.getCellEditor().stopCellEditing();
    }
    
  }
  /**
   * Maps each code detail of the pattern to one row; only the New Group and Mandatory columns are
   * editable.
   */
  static class PartyIdentificationValidationPatternTableModel extends AbstractTableModel {
    String[] columnNames =  {
                               BaseTable.NO_COLUMN_NAME,
                               "New Group",
                               "Code",
                               "Mandatory",
                               "Format",
                               "Description"};
    /**
     * The indexes must stay in step with the order of columnNames and with the width settings in
     * the panel constructor.
     */
    static final int EMPTY_COLUMN = 0;
    static final int NEWGROUP_COLUMN = 1;
    static final int CODE_COLUMN = 2;
    static final int PRESENCE_COLUMN = 3;
    static final int FORMAT_COLUMN = 4;
    static final int DESCRIPTION_COLUMN = 5;

    
    
    
    PartyIdentificationValidationPattern partyIdentificationValidationPattern;
    
    
    /**
     * The cast requires a PartyIdentificationValidationPattern; any other pattern type throws
     * ClassCastException.
     */
    private void setValidationPattern(ValidationPattern validationPattern){
      partyIdentificationValidationPattern = (PartyIdentificationValidationPattern) validationPattern;
      fireTableDataChanged();
    }
    
    private ValidationPattern getValidationPattern(){
      return partyIdentificationValidationPattern;
    }
    
    public int getColumnCount() {
      return columnNames.length;
    }
    public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
    }
    /**
     * Reporting Boolean for the two flag columns lets the table show them as check boxes, which is
     * what setValueAt expects to receive.
     */
    public Class getColumnClass(int columnIndex) {
      if (columnIndex == NEWGROUP_COLUMN) {
       return Boolean.class;
      }
      else if(columnIndex == PRESENCE_COLUMN){
        return Boolean.class;
      }else{
        return String.class;
      }
    }
    /**
     * Zero rows until a pattern is set, so getValueAt and setValueAt are not called for rows while
     * the pattern is null.
     */
    public int getRowCount() {
      if (partyIdentificationValidationPattern == null) {
        return 0;
      }
      return partyIdentificationValidationPattern.getCodeCount();
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      if (columnIndex == NEWGROUP_COLUMN) {
        return true;
      }
      else if(columnIndex == PRESENCE_COLUMN){
        return true;
      }else{
        return false;  
      }
      
    }
    
    

    /**
     * Changes are written straight into the code detail returned by getCode; columns that are not
     * editable are ignored.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      PartyIdentificationValidationPattern.PartyIdentificationCodeDetail codeDetail = partyIdentificationValidationPattern.getCode(rowIndex);
      switch (columnIndex) {
      case   NEWGROUP_COLUMN:
        codeDetail.setNewGroup(((Boolean)aValue).booleanValue());
        break;
      case   PRESENCE_COLUMN:
        codeDetail.setMandatory(((Boolean)aValue).booleanValue());
        break;
      default:
          break;
       } 
    }
    
  
    
    public Object getValueAt(int rowIndex, int columnIndex) {
      PartyIdentificationValidationPattern.PartyIdentificationCodeDetail codeDetail = partyIdentificationValidationPattern.getCode(rowIndex);

      switch (columnIndex) {
        case NEWGROUP_COLUMN:
          return codeDetail.isNewGroup() ? Boolean.TRUE:Boolean.FALSE;
        case CODE_COLUMN:
          return codeDetail.getCode();
        case FORMAT_COLUMN:
          return codeDetail.getFormat();
        case PRESENCE_COLUMN:
          return codeDetail.isMandatory() ? Boolean.TRUE:Boolean.FALSE;
      case DESCRIPTION_COLUMN:
          return codeDetail.getDescription();
      }
      // Reached for the unnamed column 0 and any index without a case, so those cells show an
      // empty string.
      return "";
      
    }
    public boolean removeCodes(int[] rows){
      // Removes from the last index down so earlier removals don't shift indexes still to come.
      // Example: rows {1,3} removes 3 then 1; going upward would remove 1 and then hit the row
      // that was originally at 4.
      for(int i = rows.length - 1; i >= 0; i--){
        partyIdentificationValidationPattern.removeCode(rows[i]);
      }
      fireTableDataChanged();
      if(rows.length > 0) 
        return true;
      return false;
    }
    
    public boolean moveCodeUp(int[] rows){
      // Swaps in ascending order so a selected block moves as a unit. Example: A B C D with rows
      // {2,3}: swap(2,1) gives A C B D, then swap(3,2) gives A C D B.
      for(int i = 0; i < rows.length; i++){
        partyIdentificationValidationPattern.swapCodes(rows[i],rows[i]-1);
      }
      fireTableDataChanged();
      if(rows.length > 0) 
        return true;
      return false;
    }
    
    public boolean moveCodeDown(int[] rows){
      // Swaps in descending order for the same reason: A B C D with rows {0,1}: swap(1,2) gives A
      // C B D, then swap(0,1) gives C A B D.
      for(int i = rows.length - 1; i >= 0; i--){
        partyIdentificationValidationPattern.swapCodes(rows[i],rows[i]+1);
      }
      fireTableDataChanged();
      if(rows.length > 0) 
        return true;
      return false;
    }

    
  }
  
}
