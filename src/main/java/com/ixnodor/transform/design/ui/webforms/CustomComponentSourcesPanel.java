/*
 * Edits a list of external script entries, each a base directory plus an optional file name, shown
 * in a three-column table with Add and Remove toolbar actions. setExternalScripts supplies
 * cartDir, which is used both as the file chooser's starting folder and as the text rewritten to
 * the ${cartridge.home} token in added paths, and loads the clone() of each given entry into
 * fileDefList. The inner table model reads and writes fileDefList directly by row index, so every
 * change to that list is followed by fireTableDataChanged to keep the table in step. Callers read
 * the edited entries back through getFileDefList.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.webforms.ExternalScriptFile;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.JFileChooserExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class CustomComponentSourcesPanel extends BannerDialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.ui");
    /**
     * Rows of the table, one ExternalScriptFile each; setFileList assigns a new list, so a
     * reference taken from getFileDefList before setExternalScripts no longer reflects the table.
     */
    private List fileDefList = new ArrayList();
    ExternalSourceModel model = new ExternalSourceModel();
    ActionToolBar actionToolBar = new ActionToolBar();
    /**
     * The table is built on the inner model, so its rows come straight from fileDefList.
     */
    BaseTable fileListTable = new BaseTable(model);
    ExtensionFileFilter filter = new ExtensionFileFilter("", "Source Files");
    private ExtendedAction addAction;
    private ExtendedAction removeAction;
    private String cartDir;

    /**
     * init runs first because it creates the layout and toolbar; afterwards column 0, the
     * unlabeled marker column, is narrowed to 20 pixels and column 1, the folder, is widened to
     * 350, overriding the width init gave column 0.
     */
    public CustomComponentSourcesPanel() {
        try {
            init();
            setPreferredSize(new Dimension(550, 300));
            fileListTable.setRowSelectionAllowed(true);
            fileListTable.setColumnSelectionAllowed(false);
            fileListTable.setRowHeight(fileListTable.getRowHeight() + 2);
            fileListTable.getColumnModel().getColumn(0).setPreferredWidth(20);
            fileListTable.getColumnModel().getColumn(0).setMaxWidth(20);
            fileListTable.getColumnModel().getColumn(1).setPreferredWidth(350);

            TableSupport.initTable(fileListTable, true);
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    public List getFileDefList() {
        return fileDefList;
    }

    public String getDisplayName() {
        return "Scripts";
    }

    public void setLabelText(String labelText) {
        setBanner(null, "External Scripts", labelText);
    }

    public void setFilter(ExtensionFileFilter filter) {
        this.filter = filter;
    }

    /**
     * cartDir is stored before the entries load so later additions can rewrite it, and columns are
     * resized to fit only after the new rows are in the model.
     */
    public void setExternalScripts(List scripts, String cartDir) {
        this.cartDir = cartDir;
        setFileList(scripts);
        TableHelper.resizeColumnsToFit(fileListTable);
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
    }

    /**
     * The new list holds each entry's clone() rather than the caller's list, so removals here
     * leave the argument list unchanged; every element must be an ExternalScriptFile or the cast
     * throws ClassCastException.
     */
    private void setFileList(List files) {
        fileDefList = new ArrayList();
        for (int i = 0; i < files.size(); i++) {
            ExternalScriptFile def = (ExternalScriptFile) files.get(i);
            fileDefList.add(def.clone());
        }
        model.fireTableDataChanged();
    }

    void init() throws Exception {
        fileListTable.enableContextMenuSupport();
        // Seven columns (12px margin, preferred, 10 gap, fill, 10 gap, preferred, 12 margin) and
        // seven rows; the toolbar sits in row 1 and the table in the filling row 3, both spanning
        // columns 1 to 3.
        double tableLayoutInfo[][] = {{12.0D, TableLayout.PREFERRED, 10.0D, TableLayout.FILL, 10.0D, TableLayout.PREFERRED, 12.0D}, {12.0D, TableLayout.PREFERRED, 0.0D, TableLayout.FILL, 10.0D, TableLayout.PREFERRED, 6D}};
        setLayout(new TableLayout(tableLayoutInfo));
        // Columns keep their set widths and the table scrolls sideways when they are wider.
        fileListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fileListTable.getColumnModel().getColumn(0).setPreferredWidth(350);

        // Each action takes a label and three image paths, and only forwards its event to the
        // matching handler below.
        addAction = new ExtendedAction("Add Files", "/images/addfaded.gif", "/images/adddisabled.gif", "/images/add.gif") {
            public void actionPerformed(ActionEvent e) {
                jAddButton_actionPerformed(e);
            }

        };

        removeAction = new ExtendedAction("Remove Selected Files", "/images/removefaded.gif", "/images/removedisabled.gif", "/images/remove.gif") {
            public void actionPerformed(ActionEvent e) {
                jRemoveButton_actionPerformed(e);
            }

        };

        actionToolBar.addToolBarAction(addAction);
        actionToolBar.addToolBarAction(removeAction);
        actionToolBar.initTableToolBarBorder();

        add(actionToolBar, "1,1,3,1");
        add(new JScrollPane(fileListTable), "1,3,3,3");
    }

    /**
     * Each chosen path becomes one entry: a directory is kept whole as the base with a null file
     * name, a file is split into parent folder and name. For example, with cartDir /work/cart,
     * choosing /work/cart/js/a.js stores base ${cartridge.home}/js and name a.js. A cancelled
     * chooser returns null and nothing changes; the same path chosen twice is added twice.
     */
    void jAddButton_actionPerformed(ActionEvent e) {
        String srcFileNames[] = getFilePaths();
        if (srcFileNames != null) {
            for (int i = 0; i < srcFileNames.length; i++) {
                String srcFileName = srcFileNames[i];
                File file = new File(srcFileName);
                String fileName = null;
                String baseDirectory;
                if (file.isDirectory()) {
                    baseDirectory = srcFileName;
                } else {
                    fileName = file.getName();
                    baseDirectory = file.getParent();
                }
                baseDirectory = StringUtils.replace(baseDirectory, cartDir, "${cartridge.home}");
                ExternalScriptFile clsDef = new ExternalScriptFile(baseDirectory, fileName);
                fileDefList.add(clsDef);
            }
            model.fireTableDataChanged();
        }
    }

    /**
     * Rows are removed from the highest selected index down, because removing a lower row first
     * would shift the later ones; for selected rows {1,3}, index 3 goes first, then 1. With no
     * selection the loop is skipped and the table is still refreshed.
     */
    void jRemoveButton_actionPerformed(ActionEvent e) {
        int rows[] = fileListTable.getSelectedRows();
        for (int i = rows.length - 1; i >= 0; i--) {
            fileDefList.remove(rows[i]);
        }
        model.fireTableDataChanged();
    }

    void onOK() {
        new ArrayList();
        for (int i = 0; i < fileDefList.size(); i++) {
            ExternalScriptFile file = (ExternalScriptFile) fileDefList.get(i);
        }
    }

    /**
     * Returns absolute paths, or null on cancel.
     */
    String[] getFilePaths() {
        // Opens at cartDir and allows several files and directories in one pick, which
        // jAddButton_actionPerformed then tells apart with isDirectory.
        JFileChooserExt chooser = new JFileChooserExt(cartDir);
        chooser.setHelpId("External Scripts");
        chooser.setDialogType(JFileChooser.OPEN_DIALOG);
        chooser.setDialogTitle("Add Script Files/Directories");
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File selectedFiles[] = chooser.getSelectedFiles();
            String filePaths[] = new String[selectedFiles.length];
            for (int i = 0; i < selectedFiles.length; i++) {
                filePaths[i] = selectedFiles[i].getAbsolutePath();
            }
            return filePaths;
        } else {
            return null;
        }
    }

    public boolean save() {
        onOK();
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * Column 0 is the unnamed marker, 1 is Folder (base directory) and 2 is Name (file name);
     * every call looks up the enclosing fileDefList by row, so getRowCount tracks its size.
     */
    class ExternalSourceModel extends AbstractTableModel {
        String columnNames[] = {BaseTable.NO_COLUMN_NAME, "Folder", "Name"};

        /**
         * Column 0, or any other index besides 1 and 2, yields an empty string.
         */
        public Object getValueAt(int row, int col) {
            ExternalScriptFile def = (ExternalScriptFile) fileDefList.get(row);
            if (col == 1) {
                return def.getBaseDirectory();
            }
            if (col == 2) {
                return def.getFileName();
            } else {
                return "";
            }
        }

        /**
         * Edits write straight into the ExternalScriptFile held in fileDefList; column 0 is
         * ignored, matching isCellEditable, which allows columns 1 and 2 only.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                ExternalScriptFile def = (ExternalScriptFile) fileDefList.get(rowIndex);
                def.setBaseDirectory((String) aValue);
            }
            if (columnIndex == 2) {
                ExternalScriptFile def = (ExternalScriptFile) fileDefList.get(rowIndex);
                def.setFileName((String) aValue);
            }
        }

        public String getColumnName(int column) {
            return columnNames[column];
        }

        public Class getColumnClass(int columnIndex) {
            return java.lang.String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex != 0) {
                return true;
            } else {
                return false;
            }
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public int getRowCount() {
            return fileDefList.size();
        }

        ExternalSourceModel() {
            super();
        }
    }

}
