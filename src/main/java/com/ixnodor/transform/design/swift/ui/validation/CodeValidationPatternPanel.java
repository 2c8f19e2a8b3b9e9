/*
 * Edits the list of codes in a CodeValidationPattern, each with a code, a detail name and a
 * description, through a table and a toolbar. The nested table model writes every cell edit, add,
 * remove, reorder and clipboard paste into the pattern, then fires a full data-changed event so
 * the table re-reads every row. Each toolbar action goes to a handler that first ends any open
 * cell edit, then calls the model, then resets the selection. A selection listener enables or
 * disables the remove and move buttons from the selected rows. setValidationPattern must be called
 * before any rows show, and getValidationPattern returns the object the model has been editing.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class CodeValidationPatternPanel extends ValidationPatternPanel
{

    /**
     * One row per code detail. Edits go through setters on the CodeDetail that getCode returns for
     * that row.
     */
    static class CodeValidationPatternTableModel extends AbstractTableModel {
        /**
         * The index constants below must match the order of this array. Column 0 has no header
         * name, cannot be edited and always shows an empty string.
         */
        String[] columnNames = {BaseTable.NO_COLUMN_NAME, "Code", "Detail Name", "Description"};
        static final int EMPTY_COLUMN = 0;
        static final int CODE_COLUMN = 1;
        static final int DETAIL_NAME_COLUMN = 2;
        static final int DESCRIPTION_COLUMN = 3;

        /**
         * Stays null until setValidationPattern runs, and getRowCount treats null as zero rows.
         * The other row methods need it to be set.
         */
        CodeValidationPattern codeValidationPattern;

        private void setValidationPattern(ValidationPattern validationPattern)
        {
            // The cast throws ClassCastException for any other ValidationPattern subtype.
            this.codeValidationPattern = (CodeValidationPattern) validationPattern;
            fireTableDataChanged();
        }

        private ValidationPattern getValidationPattern()
        {
            return codeValidationPattern;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * Every column reports String, so the table's default text renderer and editor handle each
         * cell.
         */
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public int getRowCount() {
            if (codeValidationPattern == null)
                return 0;
            return codeValidationPattern.getCodeCount();
        }

        /**
         * Only the leading unnamed column is locked. Code, detail name and description can all be
         * edited in place.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if( columnIndex == 0 ) {
                return false;
            }
            return true;
        }

        /**
         * The String casts rely on getColumnClass giving String, so the default editor hands back
         * text. Values for column 0 fall to the default case and are dropped.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            CodeValidationPattern.CodeDetail codeDetail = codeValidationPattern.getCode(rowIndex);
            switch (columnIndex) {
                case CODE_COLUMN:
                    codeDetail.setCode((String)aValue);
                    break;
                case DETAIL_NAME_COLUMN:
                    codeDetail.setDetailedName((String)aValue);
                    break;
                case DESCRIPTION_COLUMN:
                    codeDetail.setDescription((String)aValue);
                    break;
                default:
                    break;
            }
        }

        /**
         * Column 0, and any index not listed, reads as an empty string.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            CodeValidationPattern.CodeDetail codeDetail = codeValidationPattern.getCode(rowIndex);
            switch(columnIndex) {
                case CODE_COLUMN:
                    return codeDetail.getCode();
                case DETAIL_NAME_COLUMN:
                    return codeDetail.getDetailedName();
                case DESCRIPTION_COLUMN:
                    return codeDetail.getDescription();
                default:
                    return "";
            }
        }

        /**
         * Appends a blank entry and returns its index, which is the count minus one. For example,
         * with 3 codes the new row is 2, and onAddCode then opens that row's Code cell for
         * editing.
         */
        public int addNewCodeValidationPattern() {
            codeValidationPattern.addCode("","","");
            fireTableDataChanged();
            return codeValidationPattern.getCodeCount()-1;
        }

        /**
         * Removing from the highest index first keeps the lower indices valid, as long as rows is
         * ascending, which is how JTable.getSelectedRows returns them. For example, with {1,3},
         * row 3 goes first and then row 1. Top-down, the second removal would hit the row that was
         * originally 4. Returns true only when at least one row was given.
         */
        public boolean removeCodes(int[] rows) {

            //remove in order from bottom up.
            for (int i = rows.length-1; i >= 0; i--) {
                codeValidationPattern.removeCode(rows[i]);
            }
            fireTableDataChanged();
            if( rows.length > 0 ) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Walks top-down and swaps each row with the one above it. With {2,3}, row 2 swaps with 1
         * and then row 3 swaps with 2, so the block moves up one place with its order kept.
         * Callers keep the first index above 0, because updateCodeToolbarState disables this
         * action when row 0 is selected.
         */
        public boolean moveCodeUp(int[] rows) {
            for (int i = 0; i < rows.length; i++) {
                codeValidationPattern.swapCodes(rows[i], rows[i] - 1);
            }
            fireTableDataChanged();
            if (rows.length > 0) return true;
            return false;
        }

        /**
         * For example, with {2,3}, row 3 swaps with 4 first and then row 2 swaps with 3. The
         * toolbar disables this action when the last row is selected, which keeps rows[i]+1 in
         * range.
         */
        public boolean moveCodeDown(int[] rows) {
            //move in order from bottom up so adjacent selected rows keep their order.
            for (int i = rows.length - 1; i >= 0; i--) {
                codeValidationPattern.swapCodes(rows[i], rows[i] + 1);
            }
            fireTableDataChanged();
            if (rows.length > 0) return true;
            return false;
        }

        /**
         * Reads the system clipboard as plain text and hands it, together with the pattern, to
         * SwiftFieldValidationsHelper.pasteCodes. Any exception, including content that is not
         * text, shows an error dialog instead of propagating. Returns the index of the last row
         * after the paste.
         */
        public int pasteCodes() {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Transferable content = clipboard.getContents(null);
            if (content != null) {
                try {
                    String codes = (String) content.getTransferData(DataFlavor.stringFlavor);
                    SwiftFieldValidationsHelper swiftFieldValidationsHelper = new SwiftFieldValidationsHelper();
                    swiftFieldValidationsHelper.pasteCodes(codes,codeValidationPattern);
                } catch (Exception e) {
                    DetailMessagePane.showDetailErrorMessage(null, "Error reading clipboard", e);
                }
                // The table is refreshed whether or not the paste succeeded, so it always matches
                // the pattern's current contents.
                fireTableDataChanged();
            }
            return codeValidationPattern.getCodeCount() - 1;
        }
    }

    //--------------------------------------------------------------------------
    //FIELDS
    //--------------------------------------------------------------------------

    CodeValidationPatternTableModel codeValidationPatternTableModel = new CodeValidationPatternTableModel();

    JScrollPane codeValidationPatternScrollPane = new JScrollPane();

    /**
     * Its selection decides which toolbar actions are enabled, through initHooks and
     * updateCodeToolbarState.
     */
    BaseTable codeValidationPatternTable = new BaseTable();

    ActionToolBar codeValidationPatternToolbar = new ActionToolBar();
    /**
     * These fields are assigned in createActions and placed on the toolbar in addActions. They
     * stay null until the constructor reaches that point.
     */
    ExtendedAction removeCodeValidationPatternButton;
    ExtendedAction addCodeValidationPatternButton;
    ExtendedAction moveUpCodeValidationPatternButton;
    ExtendedAction moveDownCodeValidationPatternButton;
    ExtendedAction pasteCodeValidationPatternButton;

    /**
     * Mirrors the last setReadOnly call. While it is true, the selection listener skips toolbar
     * updates, so the disabled buttons stay disabled.
     */
    boolean readOnly = false;


    //--------------------------------------------------------------------------
    //CONSTRUCTORS
    //--------------------------------------------------------------------------

    CodeValidationPatternPanel()
    {
        // The toolbar takes its preferred height in row 1, and the table's scroll pane fills row 3
        // below it. The margin and gap sizes are all zero.
        double codeValidationPatternTableLayoutInfo [] [] =
            {
                {0.0,TableLayout.FILL,0.0}, // Columns: (margin, fill, margin)
                {0.0,TableLayout.PREFERRED, 0.0, TableLayout.FILL,0.0} // Rows:    (margin, preferred, inbetween, fill, margin)
            };

        setLayout(new TableLayout(codeValidationPatternTableLayoutInfo));
        setBorder (new TitledBorder("Code Validation Pattern"));

        codeValidationPatternTable.setModel(codeValidationPatternTableModel);

        codeValidationPatternScrollPane.getViewport().add(codeValidationPatternTable, null);

        // The leading column is capped at BaseTable.EMPTY_COLUMN_WIDTH. The other three get
        // preferred widths of 30, 120 and 200, so Description takes the most room.
        codeValidationPatternTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        codeValidationPatternTable.getColumnModel().getColumn(1).setPreferredWidth(30);
        codeValidationPatternTable.getColumnModel().getColumn(2).setPreferredWidth(120);
        codeValidationPatternTable.getColumnModel().getColumn(3).setPreferredWidth(200);

        // createActions must come before addActions, initHooks and the setEnabled calls below,
        // because all of them use the action fields.
        createActions();
        addActions();

        initHooks();

        // Nothing is selected yet, so only add and paste start out enabled.
        removeCodeValidationPatternButton.setEnabled(false);
        moveUpCodeValidationPatternButton.setEnabled(false);
        moveDownCodeValidationPatternButton.setEnabled(false);

        TableHelper.initTable(codeValidationPatternTable, true);

        add(codeValidationPatternToolbar,"1,1");
        add(codeValidationPatternScrollPane,"1,3");
        // This border replaces the titled border set above, so only the top-line border titled "
        // Codes " is shown.
        setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), " Codes ", TitledBorder.CENTER, TitledBorder.TOP));
    }



    //--------------------------------------------------------------------------
    //METHODS
    //--------------------------------------------------------------------------


    public void setValidationPattern(ValidationPattern validationPattern) {
        codeValidationPatternTableModel.setValidationPattern(validationPattern);
        codeValidationPatternTable.setModel(codeValidationPatternTableModel);
        // Works out button enablement again for the new row count and the current selection.
        updateCodeToolbarState();
    }

    public ValidationPattern getValidationPattern() {
        // Ends any open cell edit first, so text still in the editor reaches the pattern before it
        // is returned.
        codeValidationPatternTable.stopEditing();
        return codeValidationPatternTableModel.getValidationPattern();
    }

    /**
     * Read-only disables every toolbar action. Leaving read-only first enables all of them, then
     * narrows remove and the move buttons to what the selection allows.
     */
    public void setReadOnly( boolean readOnly ) {
        super.setReadOnly( readOnly );
        this.readOnly = readOnly;
        codeValidationPatternToolbar.enableAllActions( ! readOnly );
        if( ! readOnly ) updateCodeToolbarState();
    }

    private void initHooks() {
        ListSelectionListener codeValidationSelListener =
            new ListSelectionListener () {
                public void valueChanged(ListSelectionEvent le) {
                    // Intermediate events during a drag are ignored. In read-only mode the
                    // listener does nothing.
                    if( le.getValueIsAdjusting()) return;
                    if( readOnly ) return;
                    updateCodeToolbarState();
                }
            };
        codeValidationPatternTable.getSelectionModel().addListSelectionListener(codeValidationSelListener);
    }

    private void createActions() {
        addCodeValidationPatternButton = new ExtendedAction("Add Code", "/images/addcode.gif", null, "/images/addcode.gif") {
            public void actionPerformed(ActionEvent e) {
                onAddCode();
            }
        };
        removeCodeValidationPatternButton = new ExtendedAction("Remove Code", "/images/removecode.gif", null, "/images/removecode.gif") {
            public void actionPerformed(ActionEvent e) {
                onRemoveCode();
            }
        };
        moveUpCodeValidationPatternButton = new ExtendedAction("Move Code(s) Up", "/images/upcode.gif", null, "/images/upcode.gif") {
            public void actionPerformed(ActionEvent e) {
                onMoveCodeUp();
            }
        };
        moveDownCodeValidationPatternButton = new ExtendedAction("Move Code(s) Down", "/images/downcode.gif", null, "/images/downcode.gif") {
            public void actionPerformed(ActionEvent e) {
                onMoveCodeDown();
            }
        };
        pasteCodeValidationPatternButton = new ExtendedAction("Paste From Clipboard", "/images/pastecode.gif", null, "/images/pastecode.gif") {
            public void actionPerformed(ActionEvent e) {
                onPasteCode();
            }
        };
    }

    private void addActions() {
        codeValidationPatternToolbar.addToolBarAction(addCodeValidationPatternButton);
        codeValidationPatternToolbar.addToolBarAction(removeCodeValidationPatternButton);
        codeValidationPatternToolbar.addToolBarAction(pasteCodeValidationPatternButton);
        codeValidationPatternToolbar.addToolBarAction(moveUpCodeValidationPatternButton);
        codeValidationPatternToolbar.addToolBarAction(moveDownCodeValidationPatternButton);
        codeValidationPatternToolbar.setBackground(getBackground());
        codeValidationPatternToolbar.initToolbar();
        codeValidationPatternToolbar.initTableToolBarBorder();

    }

    /**
     * Move up needs a selection whose first row is not 0, and move down needs one whose last row
     * is not the final row. For example, with 5 rows and {3,4} selected, up is enabled and down is
     * disabled, because 4 equals 5-1. Remove only needs some selection.
     */
    private void updateCodeToolbarState() {
        int rows[] = codeValidationPatternTable.getSelectedRows();
        int rowCount = codeValidationPatternTable.getRowCount();

        moveUpCodeValidationPatternButton.setEnabled(rows.length > 0
                && rows[0] != 0);
        moveDownCodeValidationPatternButton.setEnabled(rows.length > 0
                && rows[rows.length-1] != (rowCount-1));
        removeCodeValidationPatternButton.setEnabled(rows.length > 0 );
    }

    private void onPasteCode() {
        // The open cell edit is committed before the rows change, so the pending text is stored in
        // the row it was typed into.
        if (codeValidationPatternTable.isEditing()) {
            codeValidationPatternTable.getCellEditor().stopCellEditing();
        }
        codeValidationPatternTableModel.pasteCodes();
    }

    private void onAddCode() {
        int row = codeValidationPatternTableModel.addNewCodeValidationPattern();
        // Column 1 is Code, so the user can start typing the new code straight away.
        codeValidationPatternTable.startEditing(row,1);
    }

    private void onRemoveCode() {
        if( codeValidationPatternTable.isEditing() ) {
            codeValidationPatternTable.getCellEditor().stopCellEditing();
        }
        int rows[] = codeValidationPatternTable.getSelectedRows();
        // Commits pending text before removal, then removes all selected rows in one call to the
        // model.
        codeValidationPatternTableModel.removeCodes(rows);
        //when removing, set selected row to be the first row.
        if (codeValidationPatternTable.getRowCount() > 0) {
            // After a removal the selection goes to the first row, or stays empty if no rows
            // remain.
            codeValidationPatternTable.getSelectionModel().setSelectionInterval(0,0);
        }
    }

    private void onMoveCodeUp() {
        if (codeValidationPatternTable.isEditing())
            codeValidationPatternTable.getCellEditor().stopCellEditing();
        int rows[] = codeValidationPatternTable.getSelectedRows();
        codeValidationPatternTableModel.moveCodeUp(rows);
        // The selection follows only the first moved row. For example, moving {2,3} up leaves just
        // row 1 selected, not rows 1 and 2.
        codeValidationPatternTable.getSelectionModel().setSelectionInterval(rows[0] - 1, rows[0] - 1);
    }

    private void onMoveCodeDown() {
        if (codeValidationPatternTable.isEditing())
            codeValidationPatternTable.getCellEditor().stopCellEditing();
        int rows[] = codeValidationPatternTable.getSelectedRows();
        if( rows.length > 0 ) {
            codeValidationPatternTableModel.moveCodeDown(rows);
            // As with move up, only the first moved row is selected afterwards. The length check
            // makes an empty selection do nothing.
            codeValidationPatternTable.getSelectionModel().setSelectionInterval(rows[0] + 1, rows[0] + 1);
        }
    }

    /**
     * Only commits an open cell edit. Every other change has already been written into the pattern
     * by the model.
     */
    void save()
    {
        if (codeValidationPatternTable.isEditing()) {
            codeValidationPatternTable.getCellEditor().stopCellEditing();
        }
    }
}
