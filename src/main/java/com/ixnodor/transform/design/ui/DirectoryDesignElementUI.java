/*
 * Shows one directory design element as a panel: a bold header with a folder icon and the path,
 * above a table of the element's child file elements with name, size and modification date. Size
 * and date are read from disk each time a cell is asked for. Clicking a name selects that file in
 * the explorer window. The context menu creates a folder, an empty file or a file from a template
 * in currentPath, refreshes, or opens the folder on the desktop; new items are reported to the
 * directory element and then selected through selectChildFile. setDesignElement must run first,
 * since those actions use directoryDesignElement and currentPath.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DirectoryDesignElement;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class DirectoryDesignElementUI extends DesignElementUI {
     JLabel label;
     protected DirectoryDesignElement directoryDesignElement;
     /**
      * Set by open, and used as the parent of new folders and files and by Open Folder; it stays
      * null until open has run, and Open Folder does nothing while it is null.
      */
     String currentPath;

    ContentsPanel directoryContentsPanel = new ContentsPanel();

    /**
     * Column indexes shared by the widths, the renderers and the model; index 0 is a narrow
     * leading column whose cells hold an empty string.
     */
    private static final int EMPTY_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int SIZE_COLUMN = 2;
    private static final int MODIFIED_COLUMN = 3;
    

    public DirectoryDesignElementUI() {
        SwingUtils.setViewPanelProperties(this);
        label = new JLabel((String)null, SwingConstants.LEFT);
        label.setIcon(ImageUtils.getImage("/images/folder.gif", this));
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setBorder(new EmptyBorder(10, 5, 2, 10));
        setLayout(new BorderLayout());
        add(label, BorderLayout.NORTH);
        add(directoryContentsPanel, BorderLayout.CENTER);
        directoryContentsPanel.setOpaque(false);
    }
    
    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * The cast is unchecked, so any other element type fails with ClassCastException; the header
     * shows the element's file name and the table is handed its child element list.
     */
    protected void setDesignElement(IDesignElement designElement) {
        directoryDesignElement = (DirectoryDesignElement)designElement;
        open(directoryDesignElement.getFileName());
        List files = directoryDesignElement.getChildElements();
        directoryContentsPanel.setDisplayList(files, null);
    }

    /**
     * Runs the base expansion first and then calls populate, the same call Refresh makes before
     * updating the explorer node.
     */
    public void expandDesignElement(IDesignElement elm, DesignUIContext cxt) {
        super.expandDesignElement(elm, cxt);
        DirectoryDesignElement directoryDesignElement = (DirectoryDesignElement)elm;
        directoryDesignElement.populate();
    }

    class ContentsPanel extends AbstractDisplayListPanel {
        public ContentsPanel() {
            initTable();
        }       
        
        protected AbstractDisplayListModel createModel() {
            return new ContentsListModel();
        }
        
        protected void initTable() {
            // Min, max and preferred widths all get the same value, so the leading column cannot
            // be resized.
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setPreferredWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMinWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(100);
            displayListTable.getColumnModel().getColumn(SIZE_COLUMN).setPreferredWidth(50);
            displayListTable.getColumnModel().getColumn(MODIFIED_COLUMN).setPreferredWidth(250);
            
    
            // The model gives this column a Long from File.length; 0, which File.length also
            // returns for a missing file, renders as a blank cell, and any other count, such as
            // 2048, is formatted by IOUtil.byteCountToDisplaySize.
            displayListTable.getColumnModel().getColumn(SIZE_COLUMN).setCellRenderer(new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    Number bytes = (Number)value;
                    long size = bytes.longValue();
                    if ( size == 0 ) {
                        setText("");
                    }
                    else {
                        setText(IOUtil.byteCountToDisplaySize(size));
                    }
                    return this;
                }
            });
            
            // Clicks on this column are handled by onHyperLinkClicked below, which expects the row
            // element to be a FileElement.
            enableHyperLink(NAME_COLUMN);
    
            // replace the standard border.
            displayListTable.getScrollPane().setBorder(new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));
        }
        
        protected void onHyperLinkClicked(Object elm, int column) {
            FileElement fileDesignElement = (FileElement)elm;
            IExplorerWindow explorer = DirectoryDesignElementUI.this.getContext().getApplication().getMainWindow().getExplorerWindow();
            explorer.expand(directoryDesignElement);
            explorer.select(fileDesignElement);
        }

        /**
         * Looks the row element up by row index rather than using the cell value, and shows the
         * file's icon beside its name.
         */
        protected HyperLinkCellRenderer createHyperLinkRenderer() {
            return new HyperLinkCellRenderer(displayListTable) {
                protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
                    Object obj = ContentsPanel.this.getTableRowElement(row);
                    FileElement fileDesignElement = (FileElement)obj;
                    TextFileDesignElementUI.getFileType(fileDesignElement);
                    return getIcon(new File(fileDesignElement.getFileName()));
                }
                
                // Any exception while getting the icon gives null, so the row is drawn without an
                // icon instead of the paint failing.
                public Icon getIcon(File file) {
                    try {
                        return FileDesignElementUI.getIcon(file);
                    }
                    catch (Exception ex) {
                        return null;
                    }
                }
            };
            
        }
    }
    
    /**
     * The order of the columns array must match the index constants above; getColumnCount follows
     * its length.
     */
    class ContentsListModel extends AbstractDisplayListModel {
        String[] columns = new String[] {BaseTable.NO_COLUMN_NAME,
                                         "Name",
                                         "Size",
                                         "Date Modified"
                                        };
        public String getColumnName(int column) {
            return columns[column];
        }

        protected int getDefaultColumn() {
            return EMPTY_COLUMN;
        }

        /**
         * A missing file gives size 0 and a date at the epoch, since File.length and
         * File.lastModified both return 0 for it.
         */
        public Object getValueAt(Object toDisplay, int columnIndex) {
            FileElement fileElement = (FileElement)toDisplay;
            
            if (columnIndex == NAME_COLUMN) {
                return fileElement.getName();
            }
            else if (columnIndex == SIZE_COLUMN) {
                return new Long(new File(fileElement.getFileName()).length());
            }
            else if (columnIndex == MODIFIED_COLUMN) {
                return new Date(new File(fileElement.getFileName()).lastModified());
            }
            else {
                return "";
            }
        }

        public int getColumnCount() {
            return columns.length;
        }
    }
    
    /**
     * Records the path shown in the header; on any exception the path is cleared and false
     * returned, and setDesignElement does not look at the result.
     */
    boolean open(String path) {
        try { 
            label.setText(path);
            currentPath = path;
            return true;
        }
        catch(Exception ex) {
            currentPath = null;
            return false;
        }
    }

    /**
     * Builds the menu afresh on every call, so the template folder is reread and the read-only
     * state rechecked each time.
     */
    public Action[] getContextMenuActions() {
        Action[] actions = super.getContextMenuActions();
        ExtendedAction newFolderAction = new ExtendedAction("Folder", EmptyIcon.DEFAULT, (char)0) {
            {
                setHelpId("Creating a Directory");
            }
            public void actionPerformed(ActionEvent e) {
                String name = JOptionPaneExt.showInputDialog(DirectoryDesignElementUI.this, "Enter Folder Name ", "New Folder", "New Folder", JOptionPane.QUESTION_MESSAGE);
                if ( name != null ) {
                    File newDir = new File(new File(currentPath), name);
                    String path = newDir.getPath();
                    // The element is told about the folder only when FileUtil.mkdir reports
                    // success, but selectChildFile runs either way, so an existing folder of that
                    // name is still selected if the element holds it.
                    if ( FileUtil.mkdir(newDir) ) {
                        directoryDesignElement.directoryAdded(path);
                    }
                    selectChildFile(path);
                }
            }
        };
        ExtendedAction newFileAction = new ExtendedAction("File", EmptyIcon.DEFAULT, (char)0) {
            {
                setHelpId("Creating a File");
            }

            public void actionPerformed(ActionEvent e) {
                String name = JOptionPaneExt.showInputDialog(DirectoryDesignElementUI.this, "Enter File Name ", "New File", "New File", JOptionPane.QUESTION_MESSAGE);
                if ( name != null ) {
                    File newFile = new File(new File(currentPath), name);
                    String path = newFile.getPath();
                    // Any answer other than Yes, including closing the dialog, returns without
                    // touching the existing file.
                    if ( newFile.exists() && JOptionPane.showConfirmDialog(DirectoryDesignElementUI.this, "The file " + path
                            + " already exists. Would you like to overwrite it?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION ) {
                        return;
                    }
                    try {
                        // Opening and closing the stream leaves an empty file. An existing file of
                        // that name is emptied only once the user agrees above. Failures are only
                        // printed, and nothing is added or selected.
                        FileOutputStream fileOutputStream = new FileOutputStream(newFile);
                        fileOutputStream.close();
                        directoryDesignElement.fileAdded(path);
                        selectChildFile(path);
                    }
                    catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
        };
        ExtendedAction openDirAction = new ExtendedAction("Open Folder", null, (char)0) {
            {
                setHelpId("Open Folder");
            }

            public void actionPerformed(ActionEvent event) {
                if (currentPath != null) {
                    DesktopUtil.openFolder( new File(currentPath).getAbsolutePath());
                }
            }
        };
        PopupMenuAction newFileFromTemplateAction = new PopupMenuAction("File from Template", EmptyIcon.DEFAULT);
        newFileFromTemplateAction.setHelpId("New File from Template");
        // Fills the template submenu from the filetemplates folder of the designer config; an
        // absent folder leaves it empty.
        prepareTemplateActions(newFileFromTemplateAction);
        PopupMenuAction newAction = new PopupMenuAction("New ", EmptyIcon.DEFAULT);
        newAction.add(newFolderAction);
        newAction.add(null);
        newAction.add(newFileAction);
        newAction.add(newFileFromTemplateAction);

        // Read-only directories keep Refresh and Open Folder but disable the three creating
        // actions.
        newFolderAction.setEnabled(!directoryDesignElement.isReadOnly());
        newFileAction.setEnabled(!directoryDesignElement.isReadOnly());
        newFileFromTemplateAction.setEnabled(!directoryDesignElement.isReadOnly());

        // The new entries are merged with the inherited actions from the base class by
        // ArrayUtils.add; the null entries sit between groups.
        actions = (Action[])ArrayUtils.add(new Action[] {
            null,
            newAction,
            new ExtendedAction("Refresh", "/images/empty.gif") {
                {
                    setDescription("Refresh");
                    setHelpId("Refresh Directory");
                }
                public void actionPerformed(ActionEvent e) {
                    directoryDesignElement.populate();
                    getContext().getExplorer().updateNode(directoryDesignElement, true);
                }
            },
            null, 
            openDirAction
        }, actions);
        return actions;
    }

    /**
     * Deletes on disk only when the parent is itself a directory element; File.delete removes a
     * directory only when it is empty. The parent's explorer node is updated in every case.
     */
    public static void onDelete(DirectoryDesignElement directoryDesignElement, DesignUIContext context) {
        IDesignElement parent = directoryDesignElement.getParent();
        if (parent instanceof DirectoryDesignElement) {
            String fileName = directoryDesignElement.getFileName();
            File file = new File(fileName);
            file.delete();
        }
        context.getExplorer().updateNode(parent, false);
    }

    void prepareTemplateActions(PopupMenuAction popupMenuAction) {
        File dir = new File(HomeUtils.getConfig("designer"), "filetemplates");
        prepareTemplateActions(popupMenuAction, dir);
    }
    
    /**
     * Recurses through the folder: listFiles gives null for a missing or unreadable folder, which
     * ends this level. Entries are ordered by DirectoryDesignElement.sortFiles; each subfolder
     * becomes a nested submenu and each file an action, so a folder java holding Class.tmpl yields
     * a submenu java with one entry named by TemplateGenerator.getTemplateName.
     */
    void prepareTemplateActions(PopupMenuAction parent, File dir) {
        File[] files = dir.listFiles();
        if ( files == null ) return;
        ArrayList fileList = new ArrayList(Arrays.asList(files));
        DirectoryDesignElement.sortFiles(fileList);
        for ( int i = 0, n = fileList.size(); i < n; i++ ) {
            File file = (File)fileList.get(i);
            if ( file.isDirectory() ) {
                PopupMenuAction popupAction = new PopupMenuAction(file.getName(), EmptyIcon.DEFAULT);
                popupAction.setHelpId("New File from Template");
                prepareTemplateActions(popupAction, file);
                parent.add(popupAction);
            }
            else {
                // Captured as final for the anonymous action; the generator runs only when the
                // entry is chosen, and a null output path means nothing is added or selected.
                final String fileName = file.getAbsolutePath();
                String name = TemplateGenerator.getTemplateName(fileName);
                ExtendedAction extAction = new ExtendedAction(name, EmptyIcon.DEFAULT, (char) 0) {
                    public void actionPerformed(ActionEvent e) {
                        TemplateGenerator templateGenerator = new TemplateFileGenerator(directoryDesignElement, DirectoryDesignElementUI.this);
                        String outputPath = templateGenerator.generateBasedOnTemplateFile(fileName);
                        if ( outputPath != null ) {
                            directoryDesignElement.fileAdded(outputPath);
                            selectChildFile(outputPath);
                        }
                    }
                };
                extAction.setHelpId("Creating a New File from Template");
                parent.add(extAction);
            }
        }
    }
    
    /**
     * Does nothing unless the directory element already holds a child at this path; otherwise it
     * updates the directory node, selects the child and expands the directory in the explorer.
     */
    private void selectChildFile(String path) {
        FileElement fileElement = directoryDesignElement.getChildWithPath(path);
        if (fileElement != null) {
            IExplorerWindow explorer = getContext().getApplication().getMainWindow().getExplorerWindow();
            explorer.updateNode(directoryDesignElement, false);
            explorer.select(fileElement);
            explorer.expand(directoryDesignElement);
        }        
    }

}
