/*
 * Dialog panel that edits a cartridge entity's list of additional modules in a table. setCartridge
 * must be called first: it records the entity, its directory and its property map, and it loads
 * clones of the stored modules into the table. Edits made in the table therefore stay off the
 * entity until save copies the table's list back. The toolbar add action opens a multi-select file
 * chooser and guesses each module's type from its extension. The remove action drops the selected
 * rows, and both actions refresh the table afterwards.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.bean.Module;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;

public class AdditionalModulesPanel extends DialogPanel {

    /**
     * Starting folder for the chooser and the base passed to Module.create and
     * getSpecifiedFileName; it is null until setCartridge runs.
     */
    String cartDir;
    TopLevelEntity cart;
    ActionToolBar actionToolBar = new ActionToolBar();
    private ExtendedAction addAction;
    private ExtendedAction removeAction;

    /**
     * Indexes into ModulesModel.columnNames; column 0 is the unnamed marker column.
     */
    private static final int NAME_COLUMN            = 1;
    private static final int TYPE_COLUMN            = 2;
    private static final int PROPERTY_COLUMN        = 3;

    ExtensionFileFilter filter1 = new ExtensionFileFilter("war","WAR Files"); //NOI18n
    ExtensionFileFilter filter2 = new ExtensionFileFilter("jar","EJB Jar Files"); //NOI18n

    ModulesListPanel modulesListPanel = new ModulesListPanel();
    /**
     * Never changed in this class, so every chosen path goes through property substitution.
     */
    private boolean replacePath = true;
    /**
     * Prepared from the cartridge in setCartridge and used by getFilePaths when rewriting chosen
     * paths.
     */
    private Map props;


    public AdditionalModulesPanel() {
        setPreferredSize(new Dimension(670, 500));
        addAction = new ExtendedAction( "Add Modules",    "/images/addfaded.gif", "/images/adddisabled.gif",   "/images/add.gif") { //NOI18n
            public void actionPerformed(ActionEvent e) {
                jAddButton_actionPerformed(e);
            }
        };
        removeAction = new ExtendedAction( "Remove Selected Modules",    "/images/removefaded.gif",  "/images/removedisabled.gif",    "/images/remove.gif") { //NOI18n
            public void actionPerformed(ActionEvent e) {
                jRemoveButton_actionPerformed(e);
            }
        };
        actionToolBar.addToolBarAction(addAction);
        actionToolBar.addToolBarAction(removeAction);
        actionToolBar.initTableToolBarBorder();
        
        setLayout(new BorderLayout());
        add(actionToolBar, BorderLayout.NORTH);
        add(modulesListPanel, BorderLayout.CENTER);
        setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    /**
     * Clears the list JavaCGHelper returns for the cart and refills it in place with the table's
     * modules. This needs setCartridge to have run, and it always returns true.
     */
    public boolean save() {
        List additionalModules = JavaCGHelper.getAdditionalModules(cart);
        List modifiedList = modulesListPanel.getDisplayList();
        additionalModules.clear();
        additionalModules.addAll(modifiedList);
        return true;
    }

    /**
     * No validation is done; any table state is accepted.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    public void setCartridge(TopLevelEntity cartridge) {
        cart = cartridge;
        props = ComposerCoreUtils.prepareProperties(cartridge);
        cartDir = cart.getDirectory();
        List additionalModules = JavaCGHelper.getAdditionalModules(cartridge);
        //prepare modulesListPanel
        List additionalModulesClone = new ArrayList();
        // Each module is cloned so that table edits do not touch the stored modules until save
        // copies the list back.
        for (int i = 0; i < additionalModules.size(); i++) {
            Module module = (Module) additionalModules.get(i);
            additionalModulesClone.add(module.clone());
        }
        modulesListPanel.setDisplayList(additionalModulesClone, null);
    }

    /**
     * Does nothing if the chooser is cancelled. Each path becomes a Module resolved against
     * cartDir, and a WAR module's property defaults to the file's base name. The table is
     * refreshed once, after all files are added.
     */
    void jAddButton_actionPerformed(ActionEvent e) {
        String [] srcFileNames = getFilePaths();
        if (srcFileNames != null) {
            for(int i =0; i < srcFileNames.length; i++) {
                String srcFileName = srcFileNames[i];
                Module clsDef = Module.create(cartDir, srcFileName, guessModuleType(srcFileName));
                if (clsDef.getType() == Module.ModuleType.WAR) {
                    clsDef.setProperty(IOUtil.getBaseName(srcFileName));
                }
                modulesListPanel.getDisplayList().add(clsDef);
            }
            modulesListPanel.displayListChanged();
        }
    }

    /**
     * Guess type of component based on file name. If it ends with ".jar" treat it as EJB and if it ends with ".war" treat it as WAR module.
     * @param srcFileName file name of the module
     * @return guessed module type. If name doesn't provide any info then assume it to be EJB.
     */
    private String guessModuleType(String srcFileName) {
        // Example: orders.war gives WAR, while orders.jar or orders.ear gives EJB. The test is
        // case-sensitive, so ORDERS.WAR gives EJB.
        Module.ModuleType moduleType = Module.ModuleType.EJB;
        if (srcFileName.endsWith(".war")) { //NOI18N
            moduleType = Module.ModuleType.WAR;
        }
        return moduleType.getName();
    }

    /**
     * List.removeAll drops every element equal to a selected row, then the table is refreshed.
     */
    void jRemoveButton_actionPerformed(ActionEvent e) {
        List rows = modulesListPanel.getSelectedElements();
        modulesListPanel.getDisplayList().removeAll(rows);
        modulesListPanel.displayListChanged();
    }

    /**
     * Returns null when the dialog is cancelled. Each selected file's absolute path is
     * canonicalized and then rewritten with the cartridge properties. The WAR filter is
     * preselected, and the jar filter is also offered.
     */
    String[] getFilePaths() {
        FileSelector chooser = FileSelector.getFileSelector();
        chooser.setCurrentDirectory(cartDir);
        chooser.setHelpId("Target Platform Tab (Java/EJB)"); //NOI18n
        chooser.setDialogTitle("Add Modules Files");
        chooser.setMultiSelectionEnabled(true);
        chooser.addChoosableFileFilter(filter1);
        chooser.addChoosableFileFilter(filter2);
        chooser.setFileFilter(filter1);

        if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
            File [] selectedFiles = chooser.getSelectedFiles();
            String [] filePaths = new String[selectedFiles.length];
            for (int i = 0; i < selectedFiles.length; i++) {
                filePaths[i] = selectedFiles[i].getAbsolutePath();
                filePaths[i] = IOUtil.canonicalize(filePaths[i]);
                if(replacePath) {
                    filePaths[i] = StringUtils.replaceStringWithProperty(filePaths[i], props);
                }

            }
            return filePaths;
        } else {
            return null;
        }

    }



    class ModulesListPanel extends AbstractDisplayListPanel {

        public ModulesListPanel() {
            initTable();
        }

        protected AbstractDisplayListModel createModel() {
            return new ModulesModel();
        }

        protected void initTable() {
            // Type cells are edited through a combo box of ModuleType values, so setValueAt
            // receives a ModuleType for this column.
            JComboBox combo = new JComboBox(Module.ModuleType.values());
            displayListTable.getColumnModel().getColumn(TYPE_COLUMN   ).setCellEditor(new DefaultCellEditor(combo));

            TableSupport.initTable(displayListTable, false);


            // Column 0 is the marker column, held to a fixed narrow width.
            TableColumn emptyCol = displayListTable.getColumnModel().getColumn(0);
            emptyCol.setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            emptyCol.setPreferredWidth(BaseTable.EMPTY_COLUMN_WIDTH);

        }

        class ModulesModel extends AbstractDisplayListModel {

            String [] columnNames = {BaseTable.NO_COLUMN_NAME, "Name", "Type", "Property"}; //NOI18n

            protected int getDefaultColumn() {
                return 0;
            }

            public int getColumnCount() {
                return columnNames.length;
            }

            /**
             * Name, Type and Property are editable; only column 0 is read-only.
             */
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                if(    (columnIndex == TYPE_COLUMN)
                    || (columnIndex == PROPERTY_COLUMN)
                ){
                    return true;
                }else if(columnIndex == NAME_COLUMN) {
                    return true;
                }
                return false;
            }

            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            public Class getColumnClass(int columnIndex) {
                return String.class;
            }

            /**
             * Name is resolved against cartDir; column 0, or any other index, shows an empty
             * string.
             */
            public Object getValueAt(Object toDisplay, int columnIndex) {
                Module module  = (Module) toDisplay;
                switch(columnIndex) {
                    case TYPE_COLUMN    : return module.getType();
                    case PROPERTY_COLUMN: return module.getProperty();
                    case NAME_COLUMN	: return module.getSpecifiedFileName(cartDir);
                }
                return "";
            }


            /**
             * The value is cast according to the column: ModuleType for Type, as supplied by the
             * combo editor, and String for Property and Name. Column 0 is ignored.
             */
            public void setValueAt(Object toDisplay, Object value, int columnIndex) {
                Module module = (Module) toDisplay;
                if (columnIndex == TYPE_COLUMN) {
                    module.setType((Module.ModuleType) value);
                }
                if (columnIndex == PROPERTY_COLUMN) {
                    module.setProperty((String) value);
                }
                if (columnIndex == NAME_COLUMN) {
                    module.setSpecifiedFileName((String) value);
                }
            }


        }

    }
}
