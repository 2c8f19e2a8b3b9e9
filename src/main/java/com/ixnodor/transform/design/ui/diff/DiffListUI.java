/*
 * Shows the differences between two sets of design elements as a table with grouped rows, per-type
 * icons and colours, HTML difference text, and jumps to each difference's location.
 * setDiffMessages hands the message list to the base panel. DiffListModel then answers each cell,
 * both for DiffMessage rows and for GroupEntry header rows whose model value is a DiffNode.
 * DiffNodeRenderer draws the node column. Double clicks, hyperlinks and context-menu actions all
 * go through selectMessage to the main window. The diffMessages field is shared state that must be
 * set before anything classifies elements, and filter switches the view between a grouped list and
 * one flat element pair, which the two statistics methods count differently.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.DiffMessage;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.DesignElementSelectionListener;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.CustomTableCellRenderer;
import com.ixnodor.transform.swing.table.HTMLCellRenderer;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;
import com.ixnodor.transform.swing.table.IconLabelRenderer;
import com.ixnodor.transform.swing.table.RowFilter;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.diff.StringDiff;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class DiffListUI extends AbstractDisplayListPanel {

    /**
     * Column indices shared by the table setup and DiffListModel, and they must match the order of
     * its columnNames array; that array has five entries, so only indices 0 to 4 appear as
     * columns, and 5 and 6 are answered only when getValueAt is asked for them directly.
     */
    private static final int EMPTY_COLUMN    = 0;
    private static final int NODE_COLUMN    = 1;
    private static final int DIFF_TYPE_COLUMN    = 2;
    private static final int PROPERTY_COLUMN = 3;
    private static final int DIFFERENCE_COLUMN = 4;
    private static final int MATCH_COLUMN1    = 5;
    private static final int MATCH_COLUMN2    = 6;

    /**
     * The type icons are loaded once per class and shared by every instance; each wraps its image
     * in a ToolTipIcon carrying the type's label.
     */
    private static final Icon modifiedIcon = 
        new ToolTipIcon(ImageUtils.getImage("/images/diffmodified.gif", 
                                            com.ixnodor.transform.design.ui.diff.DiffListUI.class), 
                        "Modified");
    private static final Icon deletedIcon = 
        new ToolTipIcon(ImageUtils.getImage("/images/diffdeleted.gif", 
                                            com.ixnodor.transform.design.ui.diff.DiffListUI.class), 
                        "Deleted");
    private static final Icon addedIcon = 
        new ToolTipIcon(ImageUtils.getImage("/images/diffadded.gif", 
                                            com.ixnodor.transform.design.ui.diff.DiffListUI.class), 
                        "Added");
    private static final Icon folderIcon = 
        new ToolTipIcon(ImageUtils.getImage("/images/folder.gif", 
                                            com.ixnodor.transform.design.ui.diff.DiffListUI.class), 
                        "Folder");
    /**
     * Package-visible so the nested renderer and model classes can reach the panel's state; the
     * renderers reach the designer and the table in the same way.
     */
    IMainWindow mainWindow;
    /**
     * Stays null until setDiffMessages runs, and the instance getDiffType passes it on unchecked,
     * so a group header rendered before then would fail.
     */
    DiffMessageManager diffMessages;
    /**
     * Optional; when it is null, group rows in the node column keep the generic item icon instead
     * of the element's own icon.
     */
    private DesignerUI designer;
    static Color darkGreen = new Color(0, 128, 0);

    /**
     * mainWindow is assigned before initTable because initTable registers a selection listener on
     * it.
     */
    public DiffListUI(IMainWindow mainWindow) {
        this.mainWindow = mainWindow;
        initTable();
    }

    protected AbstractDisplayListModel createModel() {
        return new DiffListModel(this);
    }

    public void setDesigner(DesignerUI designer) {
        this.designer = designer;
    }
    
    /**
     * Classifies a whole element rather than a single message: with no matching element it is
     * DELETED if it belongs to the first side and NEW otherwise; with a match it is MODIFIED only
     * when the manager reports diffs for it, and an unchanged matched element gives null, which
     * the icon, text and colour lookups below all map to null.
     */
    public static DiffType getDiffType(DiffMessageManager diffMessages, IDesignElement element) {
        IDesignElement matchElm = diffMessages.getMatchingElement(element);
        if (matchElm == null) {
            return diffMessages.isFirstElement(element) ? DiffType.DELETED : DiffType.NEW;
        }

        if (diffMessages.hasDiffs(element)) {
            return DiffType.MODIFIED;
        }

        return null;
    }

    public DiffType getDiffType(IDesignElement element) {
        return getDiffType(diffMessages, element);
    }

    /**
     * Replaces the whole table content; the null second argument is passed straight to the base
     * panel's setDisplayList.
     */
    public void setDiffMessages(DiffMessageManager diffMessages) {
        this.diffMessages = diffMessages;
        setDisplayList(diffMessages.getDiffs(), null);
    }

    private static String getDiffText(DiffMessage diffMessage) {
        return StringDiff.diff(diffMessage.getDiffValue1(), 
                                       diffMessage.getDiffValue2());
    }

    /**
     * Builds the message's tooltip and status text lazily and caches it on the message itself, so
     * later calls skip the work. The header shows the property, or the location when there is no
     * property, then the type word, for example "width modified", above the diff text. If
     * StringDiff returns null, null is stored and the work is retried on every call.
     */
    public static Icon getDiffMessageIcon(DiffMessage diffMessage, boolean detailedTip) {
        if (diffMessage.getMessage() == null) {
            String text = getDiffText(diffMessage);
            if (text != null) {
                String header = 
                    new StringBuffer("<span style='border-bottom: #0b198c 1px solid; width : 100%'><b>")
                    .append(diffMessage.getProperty() != null ? 
                            diffMessage.getProperty() : diffMessage.getLocation())
                        .append(" ")
                        .append(getDiffTypeText(diffMessage.getDiffType()))
                        .append("</b></span>")
                        .append("<br>")
                        .toString();
                text = new StringBuffer(header).append(text).toString();
            }

            diffMessage.setMessage(text);
        }
        return getDiffTypeIcon(diffMessage.getDiffType());
    }

    /**
     * Gives lower-case words for the three known types and null for anything else, including the
     * null that getDiffType returns for unchanged elements.
     */
    public static String getDiffTypeText(DiffType type) {
        String text = null;
        if (type == DiffType.DELETED) {
            text = "deleted";
        } else if (type == DiffType.NEW) {
            text = "added";
        } else if (type == DiffType.MODIFIED) {
            text = "modified";
        }
        
        return text;
    }
    
    /**
     * Returns one of the shared static icons, or null when the type is not one of the three.
     */
    public static Icon getDiffTypeIcon(DiffType type) {
        Icon icon = null;
        if (type == DiffType.DELETED) {
            icon = deletedIcon;
        } else if (type == DiffType.NEW) {
            icon = addedIcon;
        } else if (type == DiffType.MODIFIED) {
            icon = modifiedIcon;
        }
        
        return icon;
    }
    
    /**
     * Red for deleted, dark green for added and blue for modified; any other type gives null.
     */
    public static Color getDiffTypeColor(DiffType type) {
        Color color = null;
        if (type == DiffType.DELETED) {
            color = Color.red;
        } else if (type == DiffType.NEW) {
            color = darkGreen;
        } else if (type == DiffType.MODIFIED) {
            color = Color.blue;
        }
        
        return color;
    }

    /**
     * Lets the base panel use the node-aware renderer for the hyperlink column enabled in
     * initTable.
     */
    protected HyperLinkCellRenderer createHyperLinkRenderer() {
        return new DiffNodeRenderer(this);
    }

    
    /**
     * Only the first five columns are sized, since the model reports five; the node column gets
     * hyperlink rendering, and the difference column gets an HTML renderer so multi-line diff
     * markup displays.
     */
    protected void initTable() {
        //Set column widths
        displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(20);
        displayListTable.getColumnModel().getColumn(NODE_COLUMN).setPreferredWidth(275);
        displayListTable.getColumnModel().getColumn(DIFF_TYPE_COLUMN).setMaxWidth(25);
        displayListTable.getColumnModel().getColumn(PROPERTY_COLUMN).setPreferredWidth(120);
        displayListTable.getColumnModel().getColumn(DIFFERENCE_COLUMN).setPreferredWidth(350);

        displayListTable.getColumnModel().getColumn(DIFFERENCE_COLUMN).setCellRenderer(new HTMLTableCellRenderer(this));
        enableHyperLink(NODE_COLUMN);

        // Only double clicks navigate; a single click just changes the table selection.
        displayListTable.addMouseListener(new MouseAdapter() { 
            public void mouseClicked(MouseEvent e) { 
                if (e.getClickCount() == 2) {
                    onRowClicked();
                }
            } 
        });                                               

        // Every row is redrawn when the main window's selected element changes, so the rendered
        // cells are recomputed against the new selection.
        mainWindow.addDesignElementSelectionListener(new DesignElementSelectionListener() {
            public void selectionChanged(IDesignElement elm) {
                getModel().fireTableDataChanged();
            }
        });

        displayListTable.addContextMenuAction(new ExtendedAction("Jump to Location", null) {
            {
                setHelpId("Search Results");
            }
            public void actionPerformed(ActionEvent e) {
                onRowClicked();
            }
        });
        
        displayListTable.addContextMenuAction(new ExtendedAction("Show Text Differences", null) {
            public void actionPerformed(ActionEvent e) {
                showTextDiffs(displayListTable.getSelectedRow());
            }
        });
        
        // A null action is added between the navigation entries and the expand and collapse
        // entries.
        displayListTable.addContextMenuAction(null);
        
        
        // setCollapseExpandAll takes a collapse flag, so false expands all groups and true
        // collapses them.
        displayListTable.addContextMenuAction(new ExtendedAction("Expand All", null) {
            public void actionPerformed(ActionEvent e) {
                setCollapseExpandAll(false);
            }
        });
        
        displayListTable.addContextMenuAction(new ExtendedAction("Collapse All", null) {
            public void actionPerformed(ActionEvent e) {
                setCollapseExpandAll(true);
            }
        });
        
        // Auto-resize is turned off after the shared table setup so the preferred widths set above
        // are kept and wide diffs scroll horizontally.
        TableSupport.initTable(displayListTable, false);
        displayListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        displayListTable.setRowHeight(displayListTable.getRowHeight() - 1);
    }

    /**
     * getSelectedRow gives -1 when no row is selected, and the int overload of selectMessage
     * ignores that case.
     */
    final void onRowClicked() {
        selectMessage(displayListTable.getSelectedRow());
    }

    protected void onHyperLinkClicked(Object elm, int column) {
        selectMessage(elm);
    }

    void selectMessage(int row) {
        if (row != -1) {
            selectMessage(getTableRowElement(row));
        }
    }

    /**
     * Message rows open with the location flag set to true, and group header rows open the
     * DiffNode's message with false. Any other row object does nothing.
     */
    void selectMessage(Object rowElm) {
        if (rowElm instanceof DiffMessage) {
            selectMessage((DiffMessage)rowElm, true);
        }

        if (rowElm instanceof AbstractDisplayListModel.GroupEntry) {
            AbstractDisplayListModel.GroupEntry entry = (AbstractDisplayListModel.GroupEntry)rowElm;
            DiffNode node = (DiffNode)entry.getModelValue();
            selectMessage(node.getDiffMessage(), false);
        }
    }

    /**
     * The location flag is not read here, so both paths open the element, location and property in
     * the same way. The status text is whatever message getDiffMessageIcon has cached, which may
     * be null if that row's type cell has not been rendered yet.
     */
    protected void selectMessage(DiffMessage message, boolean location) {        
        mainWindow.openDesignElement(message.getDesignElement(), 
                                     message.getLocation(), 
                                     message.getProperty());
        mainWindow.setStatusText(message.getMessage());
    }
    
    /**
     * Opens a new, independent frame on each call, showing the two raw values side by side, each
     * labelled with its own location. Group rows are ignored, and null values or locations appear
     * as empty text.
     */
    final void showTextDiffs(int selectedRow) {
        Object rowElement = getTableRowElement(selectedRow);
        if (rowElement instanceof DiffMessage) {
            DiffMessage diffMessage = (DiffMessage)rowElement;
            Object value1 = diffMessage.getDiffValue1();
            Object value2 = diffMessage.getDiffValue2();
            String text1 = objectToString(value1);            
            String text2 = objectToString(value2);            
            
            JFrame frame = new JFrame("Diff");
            TextDiffPanel textDiffPanel = new TextDiffPanel();
            HelpManager.getHelpManager().setMainHelpId(frame.getRootPane(), "Compare Files");
            
            textDiffPanel.setText1(text1, objectToString(diffMessage.getLocation1()));
            textDiffPanel.setText2(text2, objectToString(diffMessage.getLocation2()));
            
            frame.getContentPane().add(textDiffPanel);
            frame.setSize(700, 600);
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setVisible(true);
        }
    }
    
    /**
     * Turns null into an empty string, so the text panel and its labels never receive null.
     */
    static String objectToString(Object value1) {
        return value1 != null ? value1.toString() : "";
    }

    /**
     * One renderer instance serves every row of the node column, so the group field holds per-call
     * state. It is recomputed from the row before each render, and getActualValue reads it to
     * choose between a node name and a location.
     */
    static class DiffNodeRenderer extends HyperLinkCellRenderer {
        Icon itemIcon;
        private boolean group;
        final DiffListUI listUI;

        DiffNodeRenderer(DiffListUI ui) {
            super(ui.displayListTable);
            listUI = ui;
            itemIcon = ImageUtils.getImage("/images/itemicon.gif", this);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            group = isGroup(row);
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
            return getDisplayIcon(value, row, column);
        }

        /**
         * Group rows use the designer's icon for the element when a designer is set, otherwise the
         * generic item icon. Message rows keep the item icon unless both locations are null, in
         * which case no icon is drawn.
         */
        protected Icon getDisplayIcon(Object value, int row, int column) {
            group = isGroup(row);
            Icon icon = itemIcon;
            if (group) {
                DiffNode node = (DiffNode)value;
                DiffMessage message = node.getDiffMessage();
                IDesignElement elm = message.getDesignElement();
                if (listUI.designer != null) {
                    icon = listUI.designer.getIcon(elm);
                }
            } else {
                DiffNode node = (DiffNode)value;
                DiffMessage message = node.getDiffMessage();
                message.getDesignElement();
                if (message.getLocation1() == null && message.getLocation2() == null) {
                    icon = null;
                }
            }

            return icon;
        }

        /**
         * Any row that is not a DiffMessage counts as a group header, which is what the GroupEntry
         * rows produced by grouping are.
         */
        private boolean isGroup(int row) {
            return !(listUI.getTableRowElement(row) instanceof DiffMessage);
        }

        /**
         * Produces HTML output that mirrors the on-screen cell, setting the group flag first so
         * the label matches the row kind.
         */
        public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
            group = isGroup(row);
            Icon icon = getDisplayIcon(value, row, column);
            
            return IconLabelRenderer.renderAsHTML(getActualValue(value), icon, false, resources, false);
        }

        /**
         * Unwraps the DiffNode that the model puts in the node column: group rows show the
         * element's display name and message rows show the location text. Values of any other kind
         * pass through unchanged.
         */
        Object getActualValue(Object value) {
            if (value instanceof DiffNode) {
                DiffNode node = (DiffNode)value;
                if (group) {
                    return getNodeName(node.getDiffMessage());
                } else {
                    return listUI.getNodeLocation(node.getDiffMessage());
                }
            }
            
            return value;
        }
        
        protected void setValue(Object value) {
            super.setValue(getActualValue(value));
        }
    }

    
    /**
     * Converts the location with toString and returns null when the message has no location.
     */
    Object getNodeLocation(DiffMessage diffMessage) {
        Object obj = diffMessage.getLocation();
        if (obj != null) {
            return obj.toString();
        }
        
        return null;
    }
    
    public static String getNodeName(DiffMessage diffMessage) {
        return getNodeName(diffMessage.getDesignElement1(), diffMessage.getDesignElement2());
    }

    /**
     * Prefers the first-side element and falls back to the second, so deleted and added elements
     * are both named. For example, an element named "Customer" whose compound parent has the
     * suffix "B" becomes "Customer - B". A null name still gives "null - B" through
     * String.valueOf, and two null elements give null.
     */
    public static String getNodeName(IDesignElement elm1, IDesignElement elm2) {
        IDesignElement elm = elm1;
        if (elm == null) {
            elm = elm2;
        }
        
        if (elm != null) {
            String name = elm.getName();
            String shortName = getNodeShortName(elm1, elm2);
            if (shortName != null){
                name = new StringBuffer(String.valueOf(name))
                    .append(" - ")
                    .append(shortName)
                    .toString();
            }
            return name;
        }
        return null;
    }
    
	/**
	 * A suffix is returned only for a non-compound element whose direct parent is a
	 * CompoundDesignElement with a non-null child suffix. Compound elements themselves and
	 * top-level elements get null.
	 */
	public static String getNodeShortName(IDesignElement elm1, IDesignElement elm2) {
	    IDesignElement elm = elm1;
        if (elm == null) {
            elm = elm2;
        }
        
        if (elm != null && ! (elm instanceof CompoundDesignElement)){
	        IDesignElement parentElement = elm.getParent();
			if (parentElement instanceof CompoundDesignElement){
				String suffix = (((CompoundDesignElement)parentElement).getChildElementSuffix());
				if (suffix != null){
					return suffix;
				}
			}
	    }
		return null;
	}


    /**
     * Column metadata and cell values for the diff table; the base model decides which row objects
     * are messages and which are group headers.
     */
    public static class DiffListModel extends AbstractDisplayListModel {
        String[] columnNames;
        final DiffListUI listUI;

        public DiffListModel(DiffListUI ui) {
            listUI = ui;

            columnNames = new String[5];
            columnNames[EMPTY_COLUMN] = BaseTable.NO_COLUMN_NAME;
            columnNames[NODE_COLUMN] = "Node/Location";
            columnNames[DIFF_TYPE_COLUMN] = "!";
            columnNames[PROPERTY_COLUMN] = "Property";
            columnNames[DIFFERENCE_COLUMN] = "Difference";
        }

        protected int getDefaultColumn() {
            return NODE_COLUMN;
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /**
         * Columns 0 and 2 are typed as Icon so the table uses an icon renderer for them; every
         * other column is treated as a String.
         */
        public Class getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Icon.class;
            }
            if (columnIndex == DIFF_TYPE_COLUMN) {
                return Icon.class;
            }
            return String.class;
        }

        /**
         * Only the type column of a header differs from the base model: it shows the whole
         * element's classification, not the type of the single message the DiffNode wraps.
         */
        public Object getGroupHeaderValueAt(GroupEntry toDisplay, int columnIndex) {
            DiffMessage diffMessage = ((DiffNode)toDisplay.getModelValue()).getDiffMessage();

            switch(columnIndex) {
            case DIFF_TYPE_COLUMN :
                return getDiffTypeIcon(listUI.getDiffType(diffMessage.getDesignElement()));
            }

            return super.getGroupHeaderValueAt(toDisplay, columnIndex);
        }

        /**
         * A new DiffNode is created on every call, and grouping by the node column works because
         * DiffNode equality depends only on the element pair. A missing property shows as "-".
         * Group headers and unknown columns fall through to an empty string.
         */
        public Object getValueAt(Object toDisplay, int columnIndex) {
            if (toDisplay instanceof DiffMessage) {
                DiffMessage diffMessage = (DiffMessage)toDisplay;
                switch(columnIndex) {
                case DIFF_TYPE_COLUMN :
                    return getDiffMessageIcon(diffMessage, false);
                case EMPTY_COLUMN :
                    return null;
                case NODE_COLUMN :
                    return new DiffNode(diffMessage);
                case PROPERTY_COLUMN :
                    String property = diffMessage.getProperty();
                    return property == null ? "-" : property;
                case DIFFERENCE_COLUMN :
                    String toRet = getDiffText(diffMessage);                    
                    return toRet;
                case MATCH_COLUMN1 :
                    return diffMessage.getDiffValue1();
                case MATCH_COLUMN2 :
                    return diffMessage.getDiffValue2();
                }
            }

            return "";
        }

        /**
         * Left empty because isCellEditable returns false for every cell.
         */
        public void setValueAt(Object val, int rowIndex, int columnIndex) {
        }
    }

    /**
     * Stands for the element pair a message belongs to, so that every message for the same pair
     * compares equal and falls into one group.
     */
    static class DiffNode {
        DiffMessage diffMessage;

        public DiffNode(DiffMessage diffMessage) {
            this.diffMessage = diffMessage;
        }
        
        public DiffMessage getDiffMessage() {
            return diffMessage;
        }
        
        /**
         * Elements are compared by identity (==), not equals, on both sides; two messages for the
         * same first element but different second elements form different nodes.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            
            if (!(o instanceof DiffNode)) {
                return false;
            }
            
            DiffNode diffNode = (DiffNode)o;
            if (diffMessage.getDesignElement1() == diffNode.diffMessage.getDesignElement1() && 
                diffMessage.getDesignElement2() == diffNode.diffMessage.getDesignElement2()) {
                return true;
            } else {
                return false;                
            }
        }
        
        /**
         * Consistent with equals: identical element pairs give the same sum, and a pair of two
         * nulls hashes to 0.
         */
        public int hashCode() {
            int hashCode = 0;
            if (diffMessage.getDesignElement1() != null) {
                hashCode += diffMessage.getDesignElement1().hashCode() * 61;
            }
            
            if (diffMessage.getDesignElement2() != null) {
                hashCode += diffMessage.getDesignElement2().hashCode() * 61;
            }
            
            return hashCode;
        }
        
        /**
         * Group labels and any other string use of the node show the element's display name.
         */
        public String toString() {
            return getNodeName(diffMessage);
        }        
    }
    
    /**
     * Renders the difference column as top-aligned HTML in the table's own font, so multi-line
     * diffs start at the top of tall rows.
     */
    static class HTMLTableCellRenderer extends CustomTableCellRenderer implements HTMLCellRenderer {
        final DiffListUI listUI;

        HTMLTableCellRenderer(DiffListUI ui) {
            listUI = ui;
        }

        /**
         * The border and alignment are reset on each call because the delegate label is reused for
         * every cell. Null values skip the HTML wrapper.
         */
        protected void setValue(Object value) {
            getDelegate().setBorder(new EmptyBorder(5, 1, 2, 1));
            getDelegate().setVerticalAlignment(JLabel.TOP);
            if (value != null) {
                String name = getDelegate().getFont().getName();
                int size = getDelegate().getFont().getSize();
                value = new StringBuffer()
                    .append("<html> <p style=\"font-family: ")
                    .append(name)
                    .append("; font-size: ")
                    .append(size)
                    .append("pt\">")
                    .append(value)
                    .append("</p></html>")
                    .toString();
            }
            super.setValue(value);
        }

        /**
         * Returns the raw diff text without the font wrapper added in setValue.
         */
        public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
            return value != null ? (String)value : "";
        }

    }

    /**
     * Passing two null elements restores the normal grouped view with no filter. Otherwise only
     * messages whose two elements are exactly these objects, compared by identity, stay visible,
     * and grouping is turned off so they appear as a flat list.
     */
    public void filter(final IDesignElement elm1, final IDesignElement elm2) {
        if (elm1 == null && elm2 == null) {
            setGroupBy(NODE_COLUMN);
            setFilter(null);
        } else {
            RowFilter filter = new RowFilter () {
                    public boolean accept(Object obj) {
                        DiffMessage message = (DiffMessage)obj;
                        if (message.getDesignElement1() == elm1 && 
                            message.getDesignElement2() == elm2) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };
            
            // -1: no grouping
            setGroupBy(-1);
            setFilter(filter);
        }
    }

    /**
     * Counts of added, deleted and modified items, fixed when the object is built.
     */
    static class ChangeStats {
        int additions;
        int deletions;
        int modifications;

        public ChangeStats(int additions, int deletions, int modifications) {
            this.additions = additions;
            this.deletions = deletions;
            this.modifications = modifications;
        }

        public int getAdditions() {
            return additions;
        }

        public int getDeletions() {
            return deletions;
        }

        public int getModifications() {
            return modifications;
        }        
    }
    
    /**
     * Counts only GroupEntry rows in the current view, classifying each element through
     * getDiffType. Unchanged elements are counted nowhere, and a view without group rows, such as
     * the flat filtered view, yields all zeros.
     */
    public ChangeStats getNodeChangeStats() {
        List list = getDisplayViewList();
        int nodeadditions = 0;
        int nodedeletions = 0;
        int nodemodifications = 0;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof AbstractDisplayListModel.GroupEntry) {
                AbstractDisplayListModel.GroupEntry groupEntry = (AbstractDisplayListModel.GroupEntry)o;
                DiffType diffType = getDiffType(((DiffNode)groupEntry.getModelValue()).getDiffMessage().getDesignElement());
                if (diffType == DiffType.NEW) {
                    nodeadditions++;
                } else if (diffType == DiffType.DELETED) {
                    nodedeletions++;
                } else if (diffType == DiffType.MODIFIED) {
                    nodemodifications++;
                }                
            }
        }

        return new ChangeStats(nodeadditions, nodedeletions, nodemodifications);
        
    }

    /**
     * Counts individual messages by their own type rather than by element classification, so one
     * modified element with three property changes adds three modifications. Group header rows are
     * skipped because they are not DiffMessage objects.
     */
    public ChangeStats getChangeStats() {
        List list = getDisplayViewList();
        // when grouped, count over the ungrouped list
        if (getGroupBy() != -1) {
            list = getDisplayList();
        }

        int additions = 0;
        int deletions = 0;
        int modifications = 0;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof DiffMessage) {
                DiffMessage diffMessage = (DiffMessage)o;
                DiffType diffType = diffMessage.getDiffType();
                if (diffType == DiffType.NEW) {
                    additions++;
                } else if (diffType == DiffType.DELETED) {
                    deletions++;
                } else if (diffType == DiffType.MODIFIED) {
                    modifications++;
                }
            }
        }

        return new ChangeStats(additions, deletions, modifications);       
    }

}
