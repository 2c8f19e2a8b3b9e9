/*
 * Edits, inside a banner dialog, the list of external source files and directories that a
 * cartridge stores under a caller-chosen property. setCartridge reads that property as a list of
 * maps, turns each into an ExternalFileDef with a resolved path and shows them in a two-column
 * table. The toolbar adds files picked in a file selector and removes selected rows, and save()
 * converts paths back to relative form and writes the list to the cartridge. The table model reads
 * fileDefList directly, so each change to the list is followed by fireTableDataChanged.
 * setCartridge must run before adding or saving, since both use cart and cartDir.
 */
package com.ixnodor.transform.design.codegen.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.codegen.ExternalFileDef;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class ExternalSourcesPanel extends BannerDialogPanel {

    /**
     * Any exception while building the layout is only logged at debug level, so the panel can
     * appear partly built. These widths run after jbInit and override its 350 for the Main column,
     * capping that column at 50 pixels.
     */
    public ExternalSourcesPanel() {
        try {
            jbInit();
            setPreferredSize(new Dimension(450, 300));
            fileListTable.setRowSelectionAllowed(true);
            fileListTable.setColumnSelectionAllowed(false);
            fileListTable.setRowHeight(fileListTable.getRowHeight() + 2);
            fileListTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            fileListTable.getColumnModel().getColumn(0).setMaxWidth(50);
            fileListTable.getColumnModel().getColumn(1).setPreferredWidth(350);
            TableSupport.initTable(fileListTable, true);
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    public String getDisplayName() {
        return "External Sources";
    }
    public void setLabelText(String labelText){
        setBanner(null, "External Sources", labelText);
    }
    public void setFilter(ExtensionFileFilter filter) {
        this.filter = filter;
    }

    /**
     * A missing property is treated as an empty list, so the table starts empty instead of
     * failing.
     */
    public void setCartridge(Cartridge cart, String externalClassPropertyName){
        this.cart = cart;
        this.externalClassPropertyName = externalClassPropertyName;

        String cartridgeDir = cart.getCartridgeDirectory();
        List classes = (List)cart.getProperty(externalClassPropertyName);
        if (classes == null) {
            classes = new ArrayList();
        }

        setFileList(classes, cart, cartridgeDir);

        TableHelper.resizeColumnsToFit(fileListTable);

    }

    @Override
    public void setReadOnly(boolean readOnly){
        super.setReadOnly(readOnly);

        SwingUtils.setReadOnly(this, readOnly);
    }

    private void setFileList(List files, Cartridge cart, String cartDir) {
        this.cartDir = cartDir;
        this.fileDefList = new ArrayList();
        for(int i=0; i<files.size(); i++){
            Map map = (Map)files.get(i);
            ExternalFileDef def = new ExternalFileDef(map);
            // Each path is resolved against the cartridge directory with an empty extra-property
            // map, so the table shows resolved paths, which onOK turns back into relative ones.
            def.setFileName(ExternalFileDef.getAbsolutePath(cartDir, def.getFileName(), new HashMap()));
            fileDefList.add(def);
        }
        this.model.fireTableDataChanged();
    }

    void jbInit() throws Exception {
        fileListTable.enableContextMenuSupport();

        // Column index 3 and row index 3 are FILL sizes, so the table placed in row 3 takes the
        // spare space while the toolbar in row 1 keeps its preferred height. Both components span
        // columns 1 to 3.
        double[][] tableLayoutInfo = {{12,TableLayout.PREFERRED,10,TableLayout.FILL,    10,  TableLayout.PREFERRED,12},
                                      {12,TableLayout.PREFERRED,0,TableLayout.FILL,     10,  TableLayout.PREFERRED,6}};
        setLayout(new TableLayout(tableLayoutInfo));
        fileListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fileListTable.getColumnModel().getColumn(0).setPreferredWidth(350);

        addAction = new ExtendedAction("Add Files", "/images/addfaded.gif", "/images/adddisabled.gif", "/images/add.gif"){
            @Override
            public void actionPerformed(ActionEvent e){
                jAddButton_actionPerformed(e);
            }
        };
        removeAction = new ExtendedAction("Remove Selected Files", "/images/removefaded.gif", "/images/removedisabled.gif", "/images/remove.gif"){
            @Override
            public void actionPerformed(ActionEvent e){
                jRemoveButton_actionPerformed(e);
            }
        };
        actionToolBar.addToolBarAction(addAction);
        actionToolBar.addToolBarAction(removeAction);
        actionToolBar.initTableToolBarBorder();

        add(actionToolBar,             "1,1,3,1");
        add(fileListTable.getScrollPane(),  "1,3,3,3");
    }

    void jAddButton_actionPerformed(ActionEvent e) {
        String[] srcFileNames = getFilePaths();
        // A cancelled dialog returns null and leaves the list unchanged. Otherwise each chosen
        // path becomes a new ExternalFileDef appended at the end.
        if (srcFileNames != null) {
            for(int i=0; i<srcFileNames.length; i++){
                ExternalFileDef clsDef = new ExternalFileDef(srcFileNames[i]);
                fileDefList.add(clsDef);
            }
            model.fireTableDataChanged();
        }
    }

    void jRemoveButton_actionPerformed(ActionEvent e) {
        int[] rows = fileListTable.getSelectedRows();
        // Rows are removed from the highest index down, so each removal leaves the lower indices
        // valid. For selected rows 1 and 3, row 3 goes first, then row 1; in ascending order the
        // second removal would hit the wrong row after the first shift.
        for (int i=rows.length-1; i>=0; i--) {
            fileDefList.remove(rows[i]);
        }
        model.fireTableDataChanged();
    }

    /**
     * Rewrites each definition's file name in place to its path relative to cartDir and collects
     * each one's property form. An empty list is stored as null rather than as an empty list.
     */
    void onOK(){
        List toSet = new ArrayList();
        for (int i=0; i<fileDefList.size(); i++) {
            ExternalFileDef def = (ExternalFileDef) fileDefList.get(i);
            String relPath = ExternalFileDef.getRelativePath(cartDir, def.getFileName());
            def.setFileName(relPath);
            toSet.add(def.getAsProperties());
        }
        if(toSet.size() == 0){
            this.cart.setProperty(this.externalClassPropertyName, null);
        }
        else {
            this.cart.setProperty(this.externalClassPropertyName, toSet);
        }
    }

    /**
     * Get file path with properties in path replaced
     */
    String[] getFilePaths(){
        // Opens a multi-selection chooser for files and directories, starting in cartDir, and
        // returns null unless the user approves. Each selected path is made absolute before
        // ComposerCoreUtils rewrites it against the cartridge.
        FileSelector chooser = FileSelector.getFileSelector(
                FileSelector.OPEN_DIALOG, "Add Source Files/Directories", filter);
        chooser.setCurrentDirectory(this.cartDir);
        chooser.setHelpId("External Sources Tab (Java/EJB)");
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(FileSelector.FILES_AND_DIRECTORIES);
        int result = chooser.showOpenDialog(ExternalSourcesPanel.this);
        if (result == FileSelector.APPROVE_OPTION) {
            File[] selectedFiles = chooser.getSelectedFiles();
            String[] filePaths = new String[selectedFiles.length];
            for (int i=0; i<selectedFiles.length; i++) {
                filePaths[i] = selectedFiles[i].getAbsolutePath();
                filePaths[i] = ComposerCoreUtils.replacePropertiesInPath(filePaths[i], this.cart);
            }
            return filePaths;
        }
        return null;
    }

    /**
     * Always reports success after writing the list back; checkValid below likewise accepts every
     * state.
     */
    public boolean save(){
        onOK();
        return true;
    }

    public boolean checkValid() throws IllegalStateException{
        return true;
    }

    /**
     * Rows map one-to-one to fileDefList entries. Only the Main checkbox column is editable, and
     * its edits go straight to the definition.
     */
    class ExternalSourceModel extends AbstractTableModel {
        String[] columnNames = {
                "Main",
                "Path"
        };

        public Object getValueAt(int row, int col) {
            ExternalFileDef def = (ExternalFileDef)fileDefList.get(row);
            if(col == 0){
                // Boxed Boolean values, together with getColumnClass returning Boolean.class, let
                // the table draw column 0 as a checkbox.
                return (def.isMainFile() ? Boolean.TRUE : Boolean.FALSE);
            }
            else if(col == 1){
                return def.getFileName();
            }
            else {
                return "";
            }
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex){
            if(columnIndex == 0){
                ExternalFileDef def = (ExternalFileDef)fileDefList.get(rowIndex);
                // The cast relies on column 0 being typed Boolean, so the table's editor supplies
                // Boolean values.
                def.setMainFile( ((Boolean)aValue).booleanValue() );
            }
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Class getColumnClass(int columnIndex) {
                if(columnIndex == 0){
                    return Boolean.class;
                }
                else {
                    return String.class;
                }
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if(columnIndex == 0){
                return true;
            }
            return false;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return fileDefList.size();
        }
    }

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.ui");
    private List fileDefList = new ArrayList();
    /**
     * The model must be created before fileListTable, because field initializers run in order and
     * the table is constructed with it; swapping these two lines would hand the table null.
     */
    ExternalSourceModel model = new ExternalSourceModel();
    ActionToolBar actionToolBar = new ActionToolBar();
    BaseTable fileListTable = new BaseTable(model);

    String cartDir;
    Cartridge cart;
    ExtensionFileFilter filter = new ExtensionFileFilter("","Source Files");
    private String externalClassPropertyName;
    private ExtendedAction addAction;
    private ExtendedAction removeAction;
}
