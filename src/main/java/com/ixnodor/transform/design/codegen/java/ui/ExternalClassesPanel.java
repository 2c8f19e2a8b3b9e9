/*
 * Lets the user keep a list of external compiled class files in a one-column, read-only table.
 * Each row holds a ClassDef built from a file path and the class name that ClassFile reads from
 * that file. setClassList must be called before save or cancel: it stores the caller's list and
 * the cartridge directory, makes each entry's path absolute in place, and fills the table. Add and
 * Remove change only the table. save copies the table back into the caller's list, cancel leaves
 * the list's contents alone, and both then turn the paths back into paths relative to the
 * cartridge directory.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.mmsindia.java.classreader.ClassFile;
import com.ixnodor.transform.design.codegen.java.ClassDef;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class ExternalClassesPanel extends DialogPanel {

    /**
     * Used here only to record, at debug level, an exception thrown while the constructor builds
     * the panel.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");

    JScrollPane jScrollPane1 = new JScrollPane();
    JLabel jLabel1 = new JLabel();
    JButton jAddButton = new JButton();
    JButton jRemoveButton = new JButton();
    
    // TODO -- Make model separate class
    DefaultTableModel model = 
        new DefaultTableModel(new String [] {"Class Files"}, 0) {
            // Blocking edits keeps a ClassDef in every cell; an edited cell would hold a String,
            // and the (ClassDef) cast in saveClasses would then throw ClassCastException.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false; // return false as we do not need to set any cell editable
            }
        };
        
    /**
     * The table shares the model above, so rows added or removed through the model show in the
     * table at once.
     */
    JTable jClassList = new BaseTable(model);
    /**
     * Set to true by saveClasses and to false by cancelClasses.
     */
    boolean ok;
    /**
     * The caller's list of ClassDef, held by reference; makeAbsolutePath, makeRelativePath and
     * saveClasses change it in place.
     */
    List classes;
    /**
     * Base directory for converting paths; when it is null, both conversions leave the paths as
     * they are.
     */
    String cartDir;
    
    /**
     * Any exception during setup is logged and swallowed, which can leave a half-built panel on
     * screen.
     */
    public ExternalClassesPanel(Frame frame) {
        try {
            this.setHelpId("Code Generation Tab (Java/EJB)");
            jbInit();
            this.setPreferredSize(new Dimension(400,275));

            jClassList.setRowSelectionAllowed(true);
            jClassList.setColumnSelectionAllowed(false);

            TableSupport.initTable(jClassList, false);
        }
        catch(Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
        
    }

    public ExternalClassesPanel() {
        this(null);
    }
    
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this,readOnly);
    }

    /**
     * classes must be non-null and hold only ClassDef. The paths become absolute before the rows
     * are added, and the rows share those same objects. The model is never cleared here, so a
     * second call appends every entry again.
     */
    void setClassList(List classes, String cartDir) {
        this.classes = classes;
        this.cartDir = cartDir;
        makeAbsolutePath();
        for (int i = 0; i < classes.size(); i++) {
            ClassDef def = (ClassDef)classes.get(i);
            model.addRow(new Object[] {def});
        }
    }

    void jbInit() throws Exception {
        // The table spans columns 1 to 3 of row 3, and the button panel sits in column 5 of the
        // same row; the 12 and 10 entries are fixed pixel gaps.
        double cols[][] = {
            { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 10,
              TableLayout.PREFERRED, 12 },
            { 12, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, 
              TableLayout.PREFERRED, 12 }
        };

        this.setLayout(new TableLayout(cols));
        // With auto-resize off, the column keeps its 350 px width, so long paths make the scroll
        // pane scroll sideways instead of being squeezed.
        jClassList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jClassList.getColumnModel().getColumn(0).setPreferredWidth(350);
        jLabel1.setText("External Classes");
        jAddButton.setText("Add");
        jAddButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jAddButton_actionPerformed(e);
            }
        });
        jRemoveButton.setText("Remove");
        jRemoveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jRemoveButton_actionPerformed(e);
            }
        });
        this.add(jLabel1, "1,1");
        this.add(jScrollPane1, "1,3,3,3");
        jScrollPane1.getViewport().add(jClassList, null);

        JPanel addRemoveButtonsPanel = new JPanel();      
        double rowCols[][] = {
            { 12, TableLayout.PREFERRED, 12 },
            { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
        };

        addRemoveButtonsPanel.setLayout(new TableLayout(rowCols));
        addRemoveButtonsPanel.add(jAddButton, "1,1");
        addRemoveButtonsPanel.add(jRemoveButton, "1,3");
        this.add(addRemoveButtonsPanel, "5,3");
    }

    void jAddButton_actionPerformed(ActionEvent e) {

        // Get the paths of the class files selected by the user
        String[] clsFileNames = getFilePaths();

        // getFilePaths returns null when the dialog is not approved, so nothing is added.
        if (clsFileNames != null) {
            // Do necessary computation for each fileName as a class file
            // and add into the model
            int i = 0;
            for (i = 0; i < clsFileNames.length; i++) {
                // Each file is handled on its own. An IOException shows an error with details and
                // the loop goes on to the next file. No check for duplicates is made, so choosing
                // the same file twice gives two rows.
                try {
                    FileInputStream fis = 
                        new FileInputStream(clsFileNames[i]);
                    try {
                        ClassFile clsFile = new ClassFile(fis);
                        String clsName = clsFile.readClassName();
                        // A null class name adds no row and shows the corrupted-file message
                        // instead.
                        if (clsName != null) {
                            ClassDef clsDef = 
                                new ClassDef(clsFileNames[i], clsName);
                            model.addRow(new Object[] {clsDef});
                        } else {
                            // Show proper error message
                            DetailMessagePane.showMessageDialog(this,
                      "Unable to add the selected class. Check whether the class file is corrupted.", "Error adding Class", JOptionPane.ERROR_MESSAGE);
                        }
                    } finally {
                        // The finally block closes the stream whether reading succeeds, returns
                        // null or throws.
                        fis.close();
                    }
                }
                catch (IOException ie) {
                    DetailMessagePane.showDetailErrorMessage(this,
                    "Unable to add the selected class. Error Message " +ie.getMessage(), "Error adding Class", ie);
                }
            }
        }
    }

    void jRemoveButton_actionPerformed(ActionEvent e) {
        // Get the selected Rows from table and remove from model
        int[] rows = jClassList.getSelectedRows();
        // getSelectedRows is in ascending order, so removing from the end keeps the lower indices
        // valid. For selected rows 1 and 3, removing 3 and then 1 is correct; removing 1 first
        // would shift the old row 3 to index 2.
        for (int i = rows.length - 1; i >= 0 ; i--) {
                model.removeRow(rows[i]);
        }

    }

    /**
     * Rebuilds the caller's list from the table in row order, so removed rows vanish and added
     * rows appear. The relative conversion then also covers the newly added absolute paths.
     */
    void saveClasses() {
        classes.clear();
        for (int i = 0; i < model.getRowCount(); i++) {
            ClassDef def = (ClassDef)model.getValueAt(i, 0);
            classes.add(def);
        }
        makeRelativePath();
        this.ok = true;
    }
    
    /**
     * The ClassDef objects in the list were made absolute in place by setClassList, so cancel
     * still has to convert them back even though it keeps their contents.
     */
    void cancelClasses() {
        this.makeRelativePath(); // this should be done when the panel is closed 
        ok = false;
    }

    void makeRelativePath() {
        // this should be done when the panel is closed 
        if (cartDir == null) {
            return;
        }
        
        // ClassDef.getRelativePath is given each stored name and cartDir, and the result replaces
        // the name on the same object.
        for (int i = 0; i < classes.size(); i++) {
            ClassDef def = (ClassDef)classes.get(i);
            def.setFileName(
                ClassDef.getRelativePath(def.getFileName(), cartDir));
        }
    }

    void makeAbsolutePath() {
        // this should be done when the panel is opened 
        if (cartDir == null) {
            return;
        }
        
        // The reverse of makeRelativePath, using ClassDef.getAbsolutePath with the same cartDir.
        for (int i = 0; i < classes.size(); i++) {
            ClassDef def = (ClassDef)classes.get(i);
            def.setFileName(
                ClassDef.getAbsolutePath(def.getFileName(), cartDir));
        }
    }

    /**
     * Allows several files at once and starts in the process working directory. Returns their
     * absolute paths, or null if the dialog was not approved.
     */
    String[] getFilePaths() {
        String[] filePaths = null;
        FileSelector chooser = FileSelector.getFileSelector();
        chooser.setDialogTitle("Select Classes");
        chooser.setCurrentDirectory(System.getProperty("user.dir"));
        chooser.setHelpId("Code Generation Tab (Java/EJB)");
        chooser.setMultiSelectionEnabled(true);
        
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = chooser.getSelectedFiles();
            filePaths = new String[selectedFiles.length];
            for (int i = 0; i < selectedFiles.length; i++) {
                filePaths[i] = selectedFiles[i].getAbsolutePath();
            }
        } 
        return filePaths;
    }
    
    public boolean cancel()
    {
        this.cancelClasses();
        return true;
    }

    public boolean save() {
        saveClasses();
        return true;
    }

    /**
     * No validation: any list of classes is accepted.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
}
