/*
 * Edits the fields of a DataFormat in a table with a toolbar and a context menu, and turns table
 * edits and toolbar commands into changes on the format. Column objects are kept in allColumns,
 * and a column's position in that list is its model column index. DataTableModel answers every
 * cell query by handing the row's TableViewDataField to the matching column object. Add, remove,
 * move and paste go through the model to the IDataFormatTableView and then raise
 * fireDataFormatChanged or fireDesignElementModified. Per-field permissions come from the
 * FieldSelectionListener, and each selection change re-enables the toolbar actions;
 * setDesignElement must install a DataFormat before the model has rows to work on.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.AbstractDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.list.GroupModel;
import com.ixnodor.transform.swing.list.GroupRenderer;
import com.ixnodor.transform.swing.list.HeadingBorder;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class DataFormatUIPanel extends DesignElementUI {
    public static final String UI_STATE_INDEX = "Creation";
    /**
     * EMPTY_COLUMN and NAME_COLUMN are model indices, and they match the order in which addColumns
     * appends the status column and the name column.
     */
    public static final int EMPTY_COLUMN = 0;
    public static final int NAME_COLUMN = 1;
    public static final int ALIAS_NAME_COLUMN = 2;
    /**
     * The move, add and remove actions are built in createActions and placed on the toolbar there;
     * selectionChanged and disableAllButtons switch them on and off.
     */
    protected ExtendedAction upAction;
    protected ExtendedAction downAction;
    protected ExtendedAction leftAction;
    protected ExtendedAction rightAction;
    protected ExtendedAction addAction;
    protected ExtendedAction addSectionAction;
    protected ExtendedAction removeAction;
    protected ExtendedAction toggleViewAction;
    /**
     * Consulted by canEdit, canDelete, the canMove methods and the notification methods; the
     * constructor installs an AbstractFieldSelectionListener.
     */
    FieldSelectionListener fieldSelectionListener;
    BorderLayout borderLayout1 = new BorderLayout();
    protected ActionToolBar toolBar = new ActionToolBar();
    /**
     * Holds DataFormatColumn objects in model order, so an index into this list is also the table
     * model's column index.
     */
    private List allColumns = new ArrayList();
    boolean readOnly = false;
    /**
     * Set once the table has its model, after which addColumn also creates a TableColumn instead
     * of only extending the list.
     */
    private boolean tableConstructed;
    private DataFormatPanel dataFormatPanel;
    KeyListener keyListener;
    /**
     * Final and built by createModel after createColumns, because the model reads its column count
     * from allColumns.
     */
    private final DataTableModel dataFormatModel;
    protected DataFormatColumn emptyColumn;
    protected DataFormatColumn nameColumn;
    protected DataFormatColumn aliasColumn;
    protected DataTypeColumn dataTypeColumn;
    protected DataFormatColumn hiddenColumn;
    protected DataFormatColumn enabledColumn;
    protected DataFormatColumn descriptionColumn;
    protected DataFormatColumn detailedNameColumn;

    /**
     * Base for the columns whose cells may be editable only when two checks pass: the column-level
     * editable flag and the panel's canEdit for the row's field.
     */
    public abstract class BasicDataFormatColumn extends AbstractDataFormatColumn {
        protected BasicDataFormatColumn(String name) {
            super(name);
        }

        protected BasicDataFormatColumn(String name, Class columnClass) {
            super(name, columnClass);
        }

        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (super.isEditable() && canEdit(nfld)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * The default ignores the value; columns that store data override it.
         */
        public void setValue(TableViewDataField fld, Object value) {
        }
    }

    protected class NameColumn extends BasicDataFormatColumn {
        public NameColumn() {
            super("Field Name");
            super.setPreferredWidth(150);
        }

        /**
         * Returns the row wrapper itself rather than a string, so the cell renderer for
         * TableViewDataField can draw the name, for example with indentation.
         */
        public Object getValue(TableViewDataField fld) {
            return fld;
        }

        /**
         * Surrounding whitespace is trimmed before the name is stored, so typing " id " stores
         * "id"; a null value is passed through unchanged.
         */
        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            String name = (String)value;
            if (name != null) {
                name = name.trim();
            }
            nfld.setName(name);
        }

        /**
         * Reporting TableViewDataField as the class is what lets setDefaultNameRenderer, which
         * registers a renderer for that class, take over the name cells.
         */
        public Class getColumnClass() {
            return TableViewDataField.class;
        }
    }

    /**
     * Static and derived straight from AbstractDataFormatColumn, so its editability skips the
     * panel's canEdit check. The constructor hides it with hideColumn.
     */
    protected static class AliasNameColumn extends AbstractDataFormatColumn {
        public AliasNameColumn() {
            super("Alias");
            super.setPreferredWidth(80);
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return nfld.getAliasName();
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setAliasName((String)value);
        }
    }

    /**
     * Edits a field's DesignerType through a shared combo box editor whose items are grouped under
     * headings by TypeGroupModel.
     */
    public class DataTypeColumn extends BasicDataFormatColumn {
        protected JComboBox typeCombo = new JComboBoxExt(
            DataTypeConstants.getBasicFieldDataTypes());
        DefaultCellEditor typeCellEditor;

        public DataTypeColumn() {
            super("Type");
            typeCellEditor = new DefaultCellEditor(typeCombo);
            super.setPreferredWidth(70);
            GroupRenderer renderer = DataFormatUIPanel.prepareTypeComboRenderer();
            typeCombo.setRenderer(renderer);
        }

        public JComboBox getTypeCombo() {
            return typeCombo;
        }

        /**
         * A section reports its display type instead of its type, because canEditType never lets a
         * section's type be edited.
         */
        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof DataFieldSection) {
                return nfld.getDisplayType();
            }
            return nfld.getType();
        }

        public final void setValue(TableViewDataField fld, Object value) {
            setValue(fld.getDataField(), value);
        }

        /**
         * After the type is stored, typeChanged tells the listener, which may react to the new
         * type for this field.
         */
        public void setValue(DataField nfld, Object value) {
            nfld.setType((DesignerType)value);
            typeChanged(nfld);
        }

        /**
         * Editable only when the column flag is set and canEditType allows it, so a
         * DataFieldSection row is never editable here.
         */
        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (super.isEditable() && canEditType(nfld)) {
                return true;
            } else {
                return false;
            }
        }

        public TableCellEditor getCellEditor() {
            return typeCellEditor;
        }

        /**
         * Replaces the combo items with the new format's own types, sorted by category.
         * TypeGroupModel only places a category heading where the category differs from the item
         * before it, so each category needs to form one run.
         */
        public void setDataFormat(DataFormat df) {
            super.setDataFormat(df);
            DesignerType[] designerTypes = df.getTypes();
            // Sort according to categories.
            designerTypes = DesignerTypeCategory.sortTypesByCategory(designerTypes);
            typeCombo.setModel(new DefaultComboBoxModel(designerTypes));
        }
    }

    /**
     * Uses a multi-line editor and renderer from TableHelper so long descriptions can wrap inside
     * the cell.
     */
    protected class DescriptionColumn extends BasicDataFormatColumn {
        TableCellEditor multiLineEditor;
        TableCellRenderer multiLineRenderer;

        public DescriptionColumn() {
            super("Description");
            multiLineEditor = TableHelper.createMultiLineEditor();
            multiLineRenderer = TableHelper.createMultiLineRenderer();
            super.setPreferredWidth(200);
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return nfld.getDescription();
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setDescription((String)value);
        }

        public TableCellEditor getCellEditor() {
            return multiLineEditor;
        }

        public TableCellRenderer getCellRenderer() {
            return multiLineRenderer;
        }
    }

    protected class DetailedNameColumn extends BasicDataFormatColumn {
        public DetailedNameColumn() {
            super("Detailed Name");
            super.setPreferredWidth(200);
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return nfld.getDetailedName();
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setDetailedName((String)value);
        }
    }

    /**
     * A Boolean column shown as a checkbox that maps to the field's hidden flag.
     */
    protected class HiddenColumn extends BasicDataFormatColumn {
        public HiddenColumn() {
            super("Hidden", Boolean.class);
            super.setPreferredWidth(43);
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return nfld.isHidden() ? Boolean.TRUE : Boolean.FALSE;
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setHidden(((Boolean)value).booleanValue());
        }

        /**
         * Overrides the base check, so neither the column flag nor the listener's canEdit is
         * consulted for this column.
         */
        public boolean isEditable(TableViewDataField fld) {
            return true;
        }
    }

    /**
     * A narrow status column with the same preferred and maximum width of 20, which shows an icon
     * for a designer message at the row's field.
     */
    protected class EmptyColumn extends BasicDataFormatColumn {
        public EmptyColumn() {
            super(BaseTable.NO_COLUMN_NAME, Icon.class);
            super.setPreferredWidth(20);
            super.setMaximumWidth(20);
        }

        /**
         * getTaskAtLocation finds a message for the field; the icon carries the message text as
         * its tooltip, and null leaves the cell blank.
         */
        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            DesignerMessage task = getTaskAtLocation(nfld);
            if (task != null) {
                return new ToolTipIcon(getTaskIcon(task),
                    task.getMessage());
            }
            return null;
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setHidden(((Boolean)value).booleanValue());
        }

        /**
         * The status cell is for display only and never opens an editor.
         */
        public boolean isEditable(TableViewDataField fld) {
            return false;
        }
    }

    /**
     * A checkbox for the field's enabled flag. Its editability depends only on canEnableDisable
     * and not on the column flag or canEdit.
     */
    public class EnabledColumn extends BasicDataFormatColumn {
        public EnabledColumn() {
            super("Enabled", Boolean.class);
            super.setPreferredWidth(43);
        }

        /** For subclasses of the panel; the panel given is this column's enclosing panel. */
        public EnabledColumn(DataFormatUIPanel panel) {
            this();
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return nfld.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setEnabled(((Boolean)value).booleanValue());
        }

        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return canEnableDisable(nfld);
        }
    }

    public class RequiredColumn extends BasicDataFormatColumn {
        public RequiredColumn() {
            super("Required", Boolean.class);
            super.setPreferredWidth(43);
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return nfld.isRequired() ? Boolean.TRUE : Boolean.FALSE;
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            nfld.setRequired(((Boolean)value).booleanValue());
        }

        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return super.isEditable(fld);
        }
    }

    /**
     * Only sections have a repeating flag, so this column fills and edits cells only for
     * DataFieldSection rows.
     */
    public class RepeatingColumn extends BasicDataFormatColumn {
        public RepeatingColumn() {
            super("Repeating", Boolean.class);
            super.setPreferredWidth(43);
        }

        /**
         * Returns null, which leaves the cell empty, for plain fields and for sections that fail
         * the base editability check; otherwise it maps isRepeating to a Boolean.
         */
        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof DataFieldSection) {
                if (!super.isEditable(fld)) {
                    return null;
                }
                return nfld.isRepeating() ? Boolean.TRUE : Boolean.FALSE;
            }
            return null;
        }

        /**
         * A value given for a plain field is ignored, because only a section can store the flag.
         */
        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof DataFieldSection) {
                DataFieldSection dataFieldSection = (DataFieldSection)nfld;
                dataFieldSection.setRepeating(((Boolean)value).booleanValue());
            }
        }

        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            if (nfld instanceof DataFieldSection) {
                if (super.isEditable(fld)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A read-only String column built with a header name and script text given by the caller; both
     * are kept in fields and the column cannot be edited.
     */
    public class UserDefinedColumn extends BasicDataFormatColumn {
        private String name;
        private String bsfCode;

        public UserDefinedColumn(String name, String bsfCode) {
            super(name, String.class);
            this.name = name;
            this.bsfCode = bsfCode;
        }

        public Object getValue(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            Object value = computeValue(nfld);
            return value;
        }

        private Object computeValue(DataField nfld) {
            // The script is not evaluated; no value is computed.
            return null;
        }

        public void setValue(TableViewDataField fld, Object value) {
            DataField nfld = fld.getDataField();
        }

        public boolean isEditable(TableViewDataField fld) {
            DataField nfld = fld.getDataField();
            return false;
        }
    }

    /**
     * Shows the hidden-flag column as requested and leaves the enabled column out of the view.
     */
    public DataFormatUIPanel(boolean showHiddenColumn) {
        this(showHiddenColumn, false);
    }

    /**
     * Construction order matters: the columns must exist before the model counts them, the model
     * must be set before the table is set up, and the actions must exist before the toolbar and
     * the hooks use them. A failure in the setup block is only logged at debug level, and
     * construction continues. Columns that are removed or hidden stay in allColumns, so model
     * indices do not shift.
     */
    public DataFormatUIPanel(boolean showHiddenColumn, boolean showEnabledColumn) {
        createColumns();
        setOpaque(false);
        if (showHiddenColumn) {
            // Only the column object is renamed; this works because the model reads header names
            // from the column objects and the table is not yet built.
            nameColumn.setName("Enterprise Element");
        }
        setFieldSelectionListener(new AbstractFieldSelectionListener());
        dataFormatModel = createModel();
        DataFormatTable dataFormatTable = createTable();
        dataFormatPanel = new DataFormatPanel(this, dataFormatTable, dataFormatModel);
        dataFormatPanel.getDataFormatTable().getSelectionModel().setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        dataFormatTable.setModel(dataFormatModel);
        tableConstructed = true;
        try {
            TableHelper.initTable(dataFormatTable, true);
            toolBar.setOrientation(SwingConstants.HORIZONTAL);
            initUI();
            toolBar.setOpaque(false);
            createActions();
            createListListener();
            createToolbar();
            setPreferredWidths(dataFormatTable);
            setColumnsEditors(dataFormatTable);
            TableHelper.initKeySearchSupport(dataFormatTable, NAME_COLUMN);
            initHooks();
            initAddItemSupport(dataFormatTable);
            dataFormatTable.enableContextMenuSupport();
            if (!showHiddenColumn) {
                removeColumn(hiddenColumn);
            }
            if (!showEnabledColumn) {
                removeColumn(enabledColumn);
            }
            hideColumn(aliasColumn);
            hideColumn(detailedNameColumn);
        } catch (Exception ex) {
            // Swallowing the exception lets the panel be created even when part of the setup
            // failed, though the failed part is then left undone.
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
        // The move and remove actions start disabled until a selection gives selectionChanged
        // something to check.
        disableAllButtons();
    }

    /**
     * Passes 8 to the toolbar's SimpleLineBorder when the toolbar is vertical and 4 otherwise;
     * because the constructor makes the toolbar horizontal, that is 4 unless the orientation is
     * changed later.
     */
    public void clearBorder() {
        dataFormatPanel.clearBorder();
        int side = toolBar.getOrientation() == SwingConstants.VERTICAL ? 8
            : 4;
        toolBar.setBorder(new SimpleLineBorder(side, SwingUtils.getBorderLineColor()));
    }

    /**
     * An overridable factory. The table it returns asks the row's column object to prepare its
     * editor before handing that editor out.
     */
    protected DataFormatTable createTable() {
        return new DataFormatTable(1) {
            public TableCellEditor getCellEditor(int row, int column) {
                // The view column index is turned into a model index first, because a moved or
                // removed column makes the two differ.
                int modelColumnIndex = this.convertColumnIndexToModel(column);
                DataFormatColumn col = DataFormatUIPanel.this.getDataFormatColumn(modelColumnIndex);
                TableViewDataField fld = getTableViewField(row);
                // prepareEditor sees the row's field each time, so one shared editor, such as the
                // type combo, can be set up for the row about to be edited.
                col.prepareEditor(fld);
                return super.getCellEditor(row, column);
            }
        };
    }

    protected DataTableModel createModel() {
        return new DataTableModel();
    }

    /**
     * The loop index is the model index, because allColumns is in model order.
     */
    private void setPreferredWidths(DataFormatTable dataFormatTable) {
        for (int i = 0; i < allColumns.size(); i++) {
            DataFormatColumn column = (DataFormatColumn)allColumns.get(i);
            setPreferredWidth(column, i, dataFormatTable);
        }
    }

    /**
     * Looks each TableColumn up by its model index and installs that column's own editor and
     * renderer on it.
     */
    private void setColumnsEditors(DataFormatTable dataFormatTable) {
        for (int i = 0; i < allColumns.size(); i++) {
            DataFormatColumn column = (DataFormatColumn)allColumns.get(i);
            TableColumn modelColumn = dataFormatTable.getModelColumn(i);
            setColumnRenderer(modelColumn, column);
        }
    }

    /**
     * Called from the constructor before the model exists. The factories can be overridden, but an
     * override in a subclass runs before that subclass's own field initializers.
     */
    void createColumns() {
        emptyColumn = createEmptyColumn();
        nameColumn = createNameColumn();
        aliasColumn = createAliasNameColumn();
        dataTypeColumn = createDataTypeColumn();
        hiddenColumn = createHiddenColumn();
        enabledColumn = createEnabledColumn();
        descriptionColumn = createDescriptionColumn();
        detailedNameColumn = createDetailedNameColumn();
        addColumns();
    }

    /**
     * The order here fixes the model indices: 0 status, 1 name, 2 alias, 3 type, 4 hidden, 5
     * enabled, 6 description, 7 detailed name.
     */
    void addColumns() {
        allColumns.add(emptyColumn);
        allColumns.add(nameColumn); // NAME_COLUMN must always be the 2nd column, passed to initKeySearchSupport().
        allColumns.add(aliasColumn);
        allColumns.add(dataTypeColumn);
        allColumns.add(hiddenColumn);

        allColumns.add(enabledColumn);

        allColumns.add(descriptionColumn);
        allColumns.add(detailedNameColumn);
    }

    /**
     * Adds the column to the end of allColumns. Before the table exists that is enough, because
     * setModel picks up the column count. Afterwards a TableColumn is made for the new model
     * index, so the first extra column after the eight built-in ones gets index 8.
     */
    public void addColumn(DataFormatColumn col) {
        allColumns.add(col);
        if (tableConstructed) {
            // Update UI
            int modelIndex = allColumns.size() - 1;
            TableColumn newColumn = new TableColumn(modelIndex);
            DataFormatTable dataFormatTable = getDataFormatTable();
            dataFormatTable.addColumn(newColumn);
            setPreferredWidth(col, modelIndex, dataFormatTable);
            setColumnRenderer(newColumn, col);
        }
    }

    /**
     * Null editors and renderers are skipped, so the table's default for the column class stays in
     * force.
     */
    private void setColumnRenderer(TableColumn newColumn, DataFormatColumn col) {
        TableCellEditor editor = col.getCellEditor();
        if (editor != null) {
            newColumn.setCellEditor(editor);
        }
        TableCellRenderer renderer = col.getCellRenderer();
        if (renderer != null) {
            newColumn.setCellRenderer(renderer);
        }
    }

    /**
     * A maximum width of 0 means none is set; the status column's 20 caps it at 20 pixels.
     */
    private void setPreferredWidth(DataFormatColumn col, int modelIndex, DataFormatTable dataFormatTable) {
        dataFormatTable.setColumnPreferredWidth(modelIndex, col.getPreferredWidth());
        int max = col.getMaximumWidth();
        if (max != 0) {
            dataFormatTable.getModelColumn(modelIndex).setMaxWidth(max);
        }
    }

    /**
     * indexOf gives -1 for a column not in allColumns, and removeColumn(int) then does nothing.
     */
    public void removeColumn(DataFormatColumn col) {
        int modelIndex = getDataFormatColumnIndex(col);
        removeColumn(modelIndex);
    }

    /**
     * Only the view column goes away; the model column and its index remain, so setShow...Column
     * can add it back by the same index.
     */
    public void removeColumn(int modelIndex) {
        // Update UI
        if (modelIndex != -1) {
            DataFormatTable dataFormatTable = getDataFormatTable();
            dataFormatTable.removeColumn(modelIndex);
        }
    }

    public void hideColumn(DataFormatColumn col) {
        int modelIndex = getDataFormatColumnIndex(col);
        if (modelIndex != -1) {
            DataFormatTable dataFormatTable = getDataFormatTable();
            dataFormatTable.hideColumn(modelIndex);
        }
    }

    /**
     * index is the target view position. A column not shown in the view converts to view index -1
     * and is left where it is.
     */
    public void moveColumn(DataFormatColumn col, int index) {
        // Update UI
        int modelIndex = getDataFormatColumnIndex(col);
        if (modelIndex != -1) {
            DataFormatTable dataFormatTable = getDataFormatTable();
            int viewIndex = dataFormatTable.convertColumnIndexToView(modelIndex);
            if (viewIndex != -1) {
                dataFormatTable.moveColumn(viewIndex, index);
            }
        }
    }

    private EmptyColumn createEmptyColumn() {
        return new EmptyColumn();
    }

    protected DataTypeColumn createDataTypeColumn() {
        return new DataTypeColumn();
    }

    public DataTypeColumn getDataTypeColumn() {
        return dataTypeColumn;
    }

    protected EnabledColumn createEnabledColumn() {
        return new EnabledColumn();
    }

    protected HiddenColumn createHiddenColumn() {
        return new HiddenColumn();
    }

    protected AliasNameColumn createAliasNameColumn() {
        return new AliasNameColumn();
    }

    protected NameColumn createNameColumn() {
        return new NameColumn();
    }

    protected DescriptionColumn createDescriptionColumn() {
        return new DescriptionColumn();
    }

    protected DetailedNameColumn createDetailedNameColumn() {
        return new DetailedNameColumn();
    }

    /**
     * DataFormatTable's addColumn and removeColumn here take model indices looked up from
     * allColumns.
     */
    public void setShowHiddenColumn(boolean showHiddenColumn) {
        DataFormatTable dataFormatTable = getDataFormatTable();
        if (showHiddenColumn) {
            dataFormatTable.addColumn(getDataFormatColumnIndex(hiddenColumn));
        } else {
            dataFormatTable.removeColumn(getDataFormatColumnIndex(hiddenColumn));
        }
    }

    /**
     * Shows or removes the type column in the view depending on the flag, using its model index.
     */
    public void setShowTypeColumn(boolean showHiddenColumn) {
        DataFormatTable dataFormatTable = getDataFormatTable();
        if (showHiddenColumn) {
            dataFormatTable.addColumn(getDataFormatColumnIndex(dataTypeColumn));
        } else {
            dataFormatTable.removeColumn(getDataFormatColumnIndex(dataTypeColumn));
        }
    }

    public void setShowEnabledColumn(boolean showEnabledColumn) {
        DataFormatTable dataFormatTable = getDataFormatTable();
        if (showEnabledColumn) {
            dataFormatTable.addColumn(getDataFormatColumnIndex(enabledColumn));
        } else {
            dataFormatTable.removeColumn(getDataFormatColumnIndex(enabledColumn));
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside allColumns.
     */
    public DataFormatColumn getDataFormatColumn(int columnIndex) {
        return (DataFormatColumn)allColumns.get(columnIndex);
    }

    public int getDataFormatColumnIndex(DataFormatColumn column) {
        return allColumns.indexOf(column);
    }

    /**
     * Gives -1 when the column has been removed from the view.
     */
    public int getDataFormatColumnViewIndex(DataFormatColumn column) {
        DataFormatTable dataFormatTable = getDataFormatTable();
        return dataFormatTable.convertColumnIndexToView(allColumns.indexOf(column));
    }

    /**
     * Both places are updated: the column object, which the model's getColumnName reads, and the
     * header of the TableColumn, so the visible header changes at once.
     */
    void setColumnName(DataFormatColumn column, String name) {
        DataFormatTable dataFormatTable = dataFormatPanel.getDataFormatTable();
        int modelIndex = getDataFormatColumnIndex(column);
        column.setName(name);
        dataFormatTable.getModelColumn(modelIndex).setHeaderValue(name);
    }

    /**
     * Setting the current width as well as the preferred width makes the change show at once
     * instead of only on the next layout.
     */
    void setColumnWidth(DataFormatColumn column, int width) {
        DataFormatTable dataFormatTable = getDataFormatTable();
        int modelIndex = getDataFormatColumnIndex(column);
        dataFormatTable.getModelColumn(modelIndex).setPreferredWidth(width);
        dataFormatTable.getModelColumn(modelIndex).setWidth(width);
    }

    public void setFieldColumnName(String name) {
        setColumnName(nameColumn, name);
    }

    public void setTypeColumnName(String name) {
        setColumnName(dataTypeColumn, name);
    }

    public void setDescriptionColumnName(String name) {
        setColumnName(descriptionColumn, name);
    }

    public void setFieldNameWidth(int val) {
        setColumnWidth(nameColumn, val);
    }

    public void setFieldTypeWidth(int val) {
        setColumnWidth(dataTypeColumn, val);
    }

    public void removeDescriptionColumn() {
        removeColumn(descriptionColumn);
    }

    /**
     * Start edit mode on a cell.
     * @param rowIndex the row to start edit mode
     */
    protected void startEditing(int rowIndex) {
        // Editing always starts in the name column of the given row.
        getDataFormatTable().startEditing(rowIndex, NAME_COLUMN);
    }

    public DataTableModel getDataTableModel() {
        return dataFormatModel;
    }

    public void refreshTable() {
        dataFormatPanel.refreshTable();
    }

    /**
     * Because name cells report TableViewDataField as their class, this renderer draws them
     * wherever no column renderer is set.
     */
    protected void setDefaultNameRenderer(IndentCellRenderer indentCellRenderer) {
        getDataFormatTable().setDefaultRenderer(TableViewDataField.class, indentCellRenderer);
    }

    /**
     * A vertical toolbar is placed on the west side and a horizontal one on the north; the table
     * panel fills the center.
     */
    private void initUI() throws Exception {
        this.setLayout(borderLayout1);
        if (toolBar.getOrientation() == SwingConstants.VERTICAL) {
            this.add(toolBar, BorderLayout.WEST);
        } else {
            this.add(toolBar, BorderLayout.NORTH);
        }
        this.add(dataFormatPanel, BorderLayout.CENTER);
    }

    public void removeToolbar() {
        this.remove(toolBar);
    }

    protected boolean isEditing() {
        return dataFormatPanel.isEditing();
    }

    public boolean selectLocation(Object location, String property) {
        return dataFormatPanel.selectLocation(location, property);
    }

    public Object getCurrentLocation() {
        return dataFormatPanel.getSelectedField();
    }

    public void fireFieldUpdated(DataField fld) {
        dataFormatPanel.fireFieldUpdated(fld);
    }

    /**
     * The table is refreshed because a structural change can alter the rows. The field is then
     * selected again so the selection follows it to its new row.
     */
    public void fireFieldStructureChanged(DataField fld) {
        dataFormatPanel.fireFieldUpdated(fld);
        refreshTable();
        selectField(fld);
    }

    public void selectRow(int row) {
        dataFormatPanel.selectRow(row);
    }

    public boolean selectField(DataField fld) {
        return dataFormatPanel.selectField(fld);
    }

    public int[] getSelectedRows() {
        return dataFormatPanel.getSelectedRows();
    }

    public DataField getDataField(int index) {
        return dataFormatPanel.getDataField(index);
    }

    public IDataFormatTableView getDataFormatTableView() {
        return dataFormatPanel.getDataFormatTableView();
    }

    public void stopEditing() {
        dataFormatPanel.stopEditing();
    }

    public DataFormatTable getDataFormatTable() {
        DataFormatTable dataFormatTable = dataFormatPanel.getDataFormatTable();
        return dataFormatTable;
    }

    public void selectedFieldPropertiesChanged() {
        dataFormatPanel.selectedFieldPropertiesChanged();
    }

    /**
     * Enter-style add requests from the table become field additions. With Ctrl held the new field
     * is appended (insert false); otherwise it goes after the single selected row.
     */
    void initAddItemSupport(JTable table) {
        TableHelper.enableAddItemSupport(table, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean ctrlPressed = ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);

                if (!readOnly && canAddNewItems()) {
                    onAddField(!ctrlPressed);
                }
            }
        });
    }

    /**
     * Tied to addAction's enabled state, so disabling that action also stops adds started from the
     * table.
     */
    protected boolean canAddNewItems() {
        return addAction.isEnabled();
    }

    public DataField getSelectedField() {
        return dataFormatPanel.getSelectedField();
    }

    public int getSelectedRow() {
        return dataFormatPanel.getSelectedRow();
    }

    public DataField[] getSelectedFields() {
        return dataFormatPanel.getSelectedFields();
    }

    /**
     * Action states are refreshed first, and then the listener is told about the new field
     * together with the current format.
     */
    public void selectionChanged(DataField fld) {
        selectionChanged();
        if (fieldSelectionListener != null) {
            fieldSelectionListener.fieldSelectionChanged(fld, getDataFormat());
        }
    }

    public void fieldDoubleClicked(DataField fld) {
        if (fieldSelectionListener != null) {
            fieldSelectionListener.fieldDoubleClicked(fld, getDataFormat());
        }
    }

    /**
     * With no listener every field is editable.
     */
    boolean canEdit(DataField fld) {
        if (fieldSelectionListener != null) {
            return fieldSelectionListener.canEdit(fld);
        }
        return true;
    }

    /**
     * A section's type can never be changed, whatever the listener says.
     */
    protected boolean canEditType(DataField fld) {
        if (fld instanceof DataFieldSection) {
            return false;
        }
        if (fieldSelectionListener != null) {
            return fieldSelectionListener.canEditType(fld);
        }
        return true;
    }

    /**
     * readOnly is only consulted when a listener is set; with no listener the result is true.
     */
    protected boolean canDelete(DataField fld) {
        if (fieldSelectionListener != null) {
            if (readOnly || !fieldSelectionListener.canDelete(fld)) {
                return false;
            }
        }
        return true;
    }

    boolean canEnableDisable(DataField fld) {
        if (fieldSelectionListener != null) {
            return fieldSelectionListener.canEnableDisable(fld);
        }
        return true;
    }

    /**
     * An empty array gives true. Rows are checked from last to first, and the first refused field
     * makes the whole selection undeletable.
     */
    boolean canDelete(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            if (!canDelete(dataFormatModel.getDataField(rows[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike canEdit, these four checks call the listener without a null check, so the listener
     * must stay non-null while moves are possible.
     */
    boolean canMoveUp(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            if (!fieldSelectionListener.canMoveUp(dataFormatModel.getDataField(rows[i]))) {
                return false;
            }
        }
        return true;
    }

    boolean canMoveDown(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            if (!fieldSelectionListener.canMoveDown(dataFormatModel.getDataField(rows[i]))) {
                return false;
            }
        }
        return true;
    }

    boolean canMoveLeft(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            if (!fieldSelectionListener.canMoveLeft(dataFormatModel.getDataField(rows[i]))) {
                return false;
            }
        }
        return true;
    }

    boolean canMoveRight(int[] rows) {
        for (int i = rows.length - 1; i >= 0; i--) {
            if (!fieldSelectionListener.canMoveRight(dataFormatModel.getDataField(rows[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Raised by DataTypeColumn after a new type is stored, so the listener sees the field with its
     * new type.
     */
    protected void typeChanged(DataField selectedField) {
        if (fieldSelectionListener != null) {
            fieldSelectionListener.fieldTypeChanged(selectedField, getDataFormat());
        }
    }

    /**
     * Connects the inner panel's selection and double-click events to this panel, adds copy
     * support and installs the keyboard shortcuts for remove and move.
     */
    void initHooks() {
        dataFormatPanel.addSelectionListener(new DataFieldSelectionListener() {
            public void selectionChanged(DataField fld) {
                DataFormatUIPanel.this.selectionChanged(fld);
            }
        });
        dataFormatPanel.addFieldDoubleClickListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DataFormatUIPanel.this.fieldDoubleClicked(getSelectedField());
            }
        });

        initCopySupport();
        keyListener = new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Delete without Ctrl removes the selection, still subject to canDelete and
                    // the confirmation dialog inside onRemoveSelectedItem.
                    if (!e.isControlDown()
                        && e.getKeyCode() == KeyEvent.VK_DELETE) {
                        // do remove action
                        DataFormatUIPanel.this.onRemoveSelectedItem();
                        e.consume();
                    }
                    // Ctrl+Shift+arrow moves are ignored in read-only mode; each move also
                    // re-checks its canMove rule before changing anything.
                    if (!readOnly && e.isControlDown() && e.isShiftDown()) {
                        if (e.getKeyCode() == KeyEvent.VK_UP) {
                            DataFormatUIPanel.this.onUpSelectedItem();
                            e.consume();
                        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                            DataFormatUIPanel.this.onDownSelectedItem();
                            e.consume();
                        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                            DataFormatUIPanel.this.onLeftSelectedItem();
                            e.consume();
                        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                            DataFormatUIPanel.this.onRightSelectedItem();
                            e.consume();
                        }
                    }
                }
            };
        dataFormatPanel.addUIKeyListener(keyListener);
    }

    public void setFieldSelectionListener(FieldSelectionListener fieldSelectionListener) {
        this.fieldSelectionListener = fieldSelectionListener;
    }

    void createListListener() {
    }

    /**
     * addRemoveActions is a hook that runs before the toolbar is initialised. The actions
     * themselves were added earlier, in createActions.
     */
    void createToolbar() {
        addRemoveActions();
        toolBar.initToolbar();
        toolBar.initTableToolBarBorder();
        toolBar.setOpaque(false);

        populateContextMenu();
    }

    public void addToolBarSeparator() {
        toolBar.add(SwingUtils.createToolBarSeparator(toolBar));
    }

    /**
     * Add action to the toolbar.
     * @param action the action to add
     */
    public void addToolBarAction(Action action) {
        toolBar.addToolBarAction(action);
    }

    /**
     * Add action to the toolbar after the specified action.
     * @param action the action to add
     * @param after the value of the action after which to insert
     */
    public void addToolBarAction(Action action, Action after) {
        toolBar.addToolBarAction(action, after);
    }

    /**
     * Add action to the toolbar at the specified index.
     * @param action the action to add
     * @param index the index of the actions on the toolbar
     */
    public void addToolBarAction(Action action, int index) {
        toolBar.addToolBarAction(action, index);
    }

    /**
     * Remove all actions from the toolbar.
     */
    public void removeAllToolBarActions() {
        toolBar.removeAllToolBarActions();
    }

    /**
     * Remove the action from the toolbar.
     * @param action the action to remove
     */
    public void removeToolBarAction(Action action) {
        toolBar.removeToolBarAction(action);
    }

    /**
     * Each action only forwards to its handler. The handler re-checks its own rules, so a stale
     * enabled state cannot move or delete a protected field.
     */
    void createActions() {
        upAction = new ExtendedAction("movefieldup") {
            public void actionPerformed(ActionEvent e) {
                onUpSelectedItem();
            }
        };
        downAction = new ExtendedAction("movefielddown") {
            public void actionPerformed(ActionEvent e) {
                onDownSelectedItem();
            }
        };
        leftAction = new ExtendedAction("movefieldleft") {
            public void actionPerformed(ActionEvent e) {
                onLeftSelectedItem();
            }
        };
        rightAction = new ExtendedAction("movefieldright") {
            public void actionPerformed(ActionEvent e) {
                onRightSelectedItem();
            }
        };
        addAction = new ExtendedAction("addnewfield") {
            public void actionPerformed(ActionEvent e) {
                // Ctrl held means append rather than insert after the selection; see
                // getInsertAfterRow.
                boolean ctrlPressed = ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);

                onAddField(!ctrlPressed);
            }
        };
        addSectionAction = new ExtendedAction("addnewsection") {
            public void actionPerformed(ActionEvent e) {
                boolean ctrlPressed = ((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);

                onAddSection(!ctrlPressed);
            }
        };
        removeAction = new ExtendedAction("removefield") {
            public void actionPerformed(ActionEvent e) {
                onRemoveSelectedItem();
            }
        };

        toggleViewAction = new ExtendedAction("toggleview") {
            public void actionPerformed(ActionEvent e) {
                toggleView();
            }
        };

        // The toolbar order is add, add section, remove, separator, up, down, left, right,
        // separator, toggle view.
        toggleViewAction.setChecked(true);
        toolBar.addToolBarAction(addAction);
        toolBar.addToolBarAction(addSectionAction);
        toolBar.addToolBarAction(removeAction);
        toolBar.add(SwingUtils.createToolBarSeparator(toolBar));
        toolBar.addToolBarAction(upAction);
        toolBar.addToolBarAction(downAction);
        toolBar.addToolBarAction(leftAction);
        toolBar.addToolBarAction(rightAction);
        toolBar.add(SwingUtils.createToolBarSeparator(toolBar));
        toolBar.addToolBarAction(toggleViewAction);
    }

    /**
     * After toggling, the action's selected state is set from the panel's actual mode, so the
     * toggle button matches whether the tree view is showing.
     */
    private void toggleView() {
        dataFormatPanel.toggleView();
        toggleViewAction.setSelected(dataFormatPanel.isTreeView());
    }

    public void addContextMenuAction(Action action) {
        dataFormatPanel.addContextMenuAction(action);
    }

    public void addContextPopupMenuActions(String popupName, Icon icon, List toAdd, String helpId) {
        dataFormatPanel.addContextPopupMenuActions(popupName, icon, toAdd, helpId);
    }

    /**
     * Same as the four-argument form but with no help id.
     */
    public void addContextPopupMenuActions(String popupName, Icon icon, List toAdd) {
        dataFormatPanel.addContextPopupMenuActions(popupName, icon, toAdd, null);
    }

    /**
     * Gathers the move actions that are present on the toolbar, in the order left, right, up,
     * down.
     */
    void populateContextMenu() {
        List actions = new ArrayList();
        if (toolBar.containsAction(leftAction)) {
            actions.add(leftAction);
        }
        if (toolBar.containsAction(rightAction)) {
            actions.add(rightAction);
        }
        if (toolBar.containsAction(upAction)) {
            actions.add(upAction);
        }
        if (toolBar.containsAction(downAction)) {
            actions.add(downAction);
        }
    }

    protected final boolean canAddToToolbar(int itemIndex) {
        return true;
    }

    protected void addRemoveActions() {
    }

    protected final void populateAddRemoveButtons() {
    }

    protected final void populateDirectionButtons() {
    }

    /**
     * Does nothing in read-only mode and before a table view exists. Each move action needs both
     * the view's structural check and the listener's per-field check. Remove also needs at least
     * one selected row.
     */
    protected void selectionChanged() {
        if (readOnly) {
            return;
        }
        int[] rows = dataFormatPanel.getSelectedRows();

        IDataFormatTableView tableView = dataFormatModel.getDataFormatTableView();
        if (tableView != null) {
            leftAction.setEnabled(tableView.canMoveLeft(rows) && canMoveLeft(rows));
            rightAction.setEnabled(tableView.canMoveRight(rows) && canMoveRight(rows));
            upAction.setEnabled(tableView.canMoveUp(rows) && canMoveUp(rows));
            downAction.setEnabled(tableView.canMoveDown(rows) && canMoveDown(rows));
            removeAction.setEnabled(rows.length > 0 && canDelete(rows));
        }
    }

    /**
     * Add, add section and toggle view are left as they are; only the actions that need a
     * selection are disabled.
     */
    void disableAllButtons() {
        leftAction.setEnabled(false);
        rightAction.setEnabled(false);
        upAction.setEnabled(false);
        downAction.setEnabled(false);
        removeAction.setEnabled(false);
    }

    /**
     * Editing is stopped first so an open cell editor is closed before the rows shift. The model
     * returns the moved rows' new indices, or null when nothing moved, in which case the selection
     * is left alone.
     */
    void onLeftSelectedItem() {
        dataFormatPanel.stopEditing();
        int[] rows = dataFormatPanel.getSelectedRows();
        if (canMoveLeft(rows)) {
            rows = dataFormatModel.moveLeft(rows);
            fireDataFormatChanged();
            if (rows != null) {
                selectRows(rows);
            }
        }
    }

    void onRightSelectedItem() {
        dataFormatPanel.stopEditing();
        int[] rows = dataFormatPanel.getSelectedRows();
        if (canMoveRight(rows)) {
            rows = dataFormatModel.moveRight(rows);
            fireDataFormatChanged();
            if (rows != null) {
                selectRows(rows);
            }
        }
    }

    /**
     * Turns each field into its row index in the current view, so the same fields stay selected
     * after the rows have been rebuilt.
     */
    public void selectRows(DataField[] fields) {
        int[] rows = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            rows[i] = dataFormatModel.getDataFieldIndex(fields[i]);
        }
        selectRows(rows);
    }

    public void selectRows(int[] rows) {
        dataFormatPanel.selectRows(rows);
    }

    /**
     * Follows the same steps as onLeftSelectedItem: stop editing, check, move, notify, then
     * reselect the moved rows at their new indices.
     */
    void onUpSelectedItem() {
        dataFormatPanel.stopEditing();
        int[] rows = dataFormatPanel.getSelectedRows();
        if (canMoveUp(rows)) {
            rows = dataFormatModel.moveUp(rows);
            fireDataFormatChanged();
            if (rows != null) {
                selectRows(rows);
            }
        }
    }

    void onDownSelectedItem() {
        dataFormatPanel.stopEditing();
        int[] rows = dataFormatPanel.getSelectedRows();
        if (canMoveDown(rows)) {
            rows = dataFormatModel.moveDown(rows);
            fireDataFormatChanged();
            if (rows != null) {
                selectRows(rows);
            }
        }
    }

    void onAddField(boolean insert) {
        onAddItem(insert, false);
    }

    /**
     * Worked cases: insert with row 3 selected gives 3; insert with rows 2 and 5 selected gives
     * -1; insert with nothing selected gives -1; insert false gives -1. The -1 is passed on
     * unchanged to the view's addFieldAfter or addSectionAfter.
     */
    protected int getInsertAfterRow(boolean insert) {
        int insertAfter = -1;
        int[] selrows = dataFormatPanel.getSelectedRows();
        if (insert) {
            if (selrows.length > 1) {
                return -1;
            } else if (selrows.length > 0) {
                insertAfter = selrows[selrows.length - 1];
            }
        }
        return insertAfter;
    }

    /**
     * The listener hears about the new field before any edit starts. An unnamed item opens its
     * name cell for typing when canEdit allows; otherwise the new row is only selected.
     */
    protected void onAddItem(boolean insert, boolean section) {
        dataFormatPanel.stopEditing();

        int insertAfter = getInsertAfterRow(insert);
        NewFieldInfo newFieldInfo = onAddItemImpl(insertAfter, section);
        if (newFieldInfo != null) {
            int row = newFieldInfo.row;
            DataField dataField = dataFormatPanel.getDataField(row);
            onFieldAdded(dataField);
            if (newFieldInfo.unnamed) {

                if (canEdit(dataField)) {
                    dataFormatPanel.startEditing(row, NAME_COLUMN);
                }
            } else {
                dataFormatPanel.selectRow(row);
            }
        }
    }

    /**
     * Reports the row index of a newly added item and whether the user still has to type its name.
     */
    public static class NewFieldInfo {
        public boolean unnamed;
        public int row;

        public NewFieldInfo(boolean unnamed, int row) {
            this.unnamed = unnamed;
            this.row = row;
        }
    }

    /**
     * The format-changed notice is sent even when no row was added. A -1 row gives null, so
     * onAddItem does nothing more; the base implementation always marks the item as unnamed.
     */
    protected NewFieldInfo onAddItemImpl(int insertAfter, boolean section) {
        int row = -1;
        if (section) {
            row = dataFormatModel.addNewSection(insertAfter);
        } else {
            row = dataFormatModel.addNewField(insertAfter);
        }
        fireDataFormatChanged();
        if (row != -1) {
            return new NewFieldInfo(true, row);
        }
        return null;
    }

    /**
     * The inner panel is notified first, and then the design element is marked modified.
     */
    public void fireDataFormatChanged() {
        dataFormatPanel.fireDataFormatChanged();
        fireDesignElementModified();
    }

    // Called when new field is added. Before it goes into edit mode. Allows
    // the implementors to change field type.
    public void onFieldAdded(DataField fld) {
        if (fieldSelectionListener != null) {
            fieldSelectionListener.fieldAdded(fld, getDataFormat());
        }
    }

    protected void onAddSection(boolean insert) {
        onAddItem(insert, true);
    }

    /**
     * The dialog is shown only when rows are selected. After deletion the row at the last deleted
     * index is selected. For example, deleting rows 2 and 3 of 6 leaves 4 rows, and row 3,
     * formerly row 5, gets the selection.
     */
    protected void onRemoveSelectedItem() {
        dataFormatPanel.stopEditing();
        int[] rows = dataFormatPanel.getSelectedRows();
        if (!canDelete(rows)) {
            return;
        }

        if (
                (rows.length > 0)
                    && (JOptionPane.showConfirmDialog(this,
                        "Do you want to delete the selected element(s)?",
                        "Delete Selection?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
            return;
        }

        dataFormatModel.deleteRows(rows);
        fireDataFormatChanged();
        if (rows.length > 0) {
            int lastRow = rows[rows.length - 1];
            if (dataFormatModel.getRowCount() > lastRow) {
                dataFormatPanel.selectRow(lastRow);
            }
        }
    }

    /**
     * Toggle view is enabled again after enableAllActions because switching views does not change
     * the format.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        dataFormatPanel.setEditable(!readOnly);
        toolBar.enableAllActions(!readOnly);
        toggleViewAction.setEnabled(true);
    }

    public void focusComponent() {
        dataFormatPanel.focusComponent();
    }

    /**
     * The argument is cast to DataFormat, so any other design element type throws
     * ClassCastException. Columns get the format first so the type combo holds its types before
     * rows appear. The saved selection is then restored. If nothing ends up selected, the listener
     * is still told, with a null field.
     */
    protected void setDesignElement(IDesignElement designElement) {
        dataFormatPanel.stopEditing();
        DataFormat df = ((DataFormat)designElement);
        for (int i = 0; i < allColumns.size(); i++) {
            DataFormatColumn column = (DataFormatColumn)allColumns.get(i);
            column.setDataFormat(df);
        }
        if (!readOnly) {
            // Sections can be added only when the format supports them; in read-only mode the
            // action is left as setReadOnly set it.
            addSectionAction.setEnabled(df.isSectionSupported());
        }
        IDataFormatTableView tableView = createTableView(df);
        dataFormatPanel.setDataFormat(tableView, true);
        restoreSelection();
        if (dataFormatPanel.getSelectedField() == null) {
            selectionChanged(dataFormatPanel.getSelectedField());
        }
        selectionChanged();
    }

    public void restoreSelection() {
        dataFormatPanel.restoreSelection();
    }

    public void saveSelection() {
        dataFormatPanel.saveSelection();
    }

    protected IDataFormatTableView createTableView(DataFormat df) {
        return new IDataFormatTableView(df, "UIState", getUIStateManager());
    }

    public DesignUIContext getContext() {
        return super.getContext();
    }

    /**
     * Stops editing and saves the selection so that restoreSelection in setDesignElement can bring
     * it back. Nothing else is written here, so the result is true.
     */
    public boolean updateDesignElement() {
        super.updateDesignElement();
        dataFormatPanel.stopEditing();
        saveSelection();
        // nothing to change here.
        return true;
    }

    public DataFormatPanel getDataFormatPanel() {
        return dataFormatPanel;
    }

    public DataTableModel getModel() {
        return dataFormatModel;
    }

    public DataFormat getDataFormat() {
        return dataFormatModel.getDataFormat();
    }

    /**
     * Wraps the search properties in the view's default matcher and runs the general find.
     */
    public boolean find(FindProperties properties) {
        return find(new IDataFormatTableView.DefaultDataFieldMatcher(properties));
    }

    public void filter(FindProperties properties) {
        dataFormatPanel.filter(properties);
    }

    public boolean find(IDataFormatTableView.DataFieldMatcher matcher) {
        return dataFormatPanel.find(matcher);
    }

    /**
     * Inner table model that reads the columns from the enclosing panel's allColumns. tableView
     * stays null until setDataFormat runs, and the cell methods need it.
     */
    public class DataTableModel extends AbstractDataFormatTableModel {
        private IDataFormatTableView tableView;

        public DataTableModel() {
        }

        /** For subclasses of the panel; the panel given is this model's enclosing panel. */
        public DataTableModel(DataFormatUIPanel panel) {
        }

        void setDataFormat(IDataFormatTableView tableView) {
            this.tableView = tableView;
            fireTableDataChanged();
        }

        public IDataFormatTableView getDataFormatTableView() {
            return tableView;
        }

        int getDataFieldIndex(DataField fld) {
            return tableView.getDataFieldIndex(fld);
        }

        /**
         * Counts every column in allColumns, including those removed from or hidden in the view.
         */
        public int getColumnCount() {
            return allColumns.size();
        }

        public DataFormatColumn getDataFormatColumn(int columnIndex) {
            return (DataFormatColumn)allColumns.get(columnIndex);
        }

        public String getColumnName(int columnIndex) {
            return getDataFormatColumn(columnIndex).getName();
        }

        public Class getColumnClass(int columnIndex) {
            return getDataFormatColumn(columnIndex).getColumnClass();
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            TableViewDataField fld = tableView.getField(rowIndex);
            return getDataFormatColumn(columnIndex).isEditable(fld);
        }

        /**
         * A row without a field is ignored. Otherwise the column stores the value, the row is
         * repainted, and both the design element and the format's node are marked modified.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            TableViewDataField fld = tableView.getField(rowIndex);
            if (fld == null) {
                return;
            }
            getDataFormatColumn(columnIndex).setColumnValue(fld, aValue);
            dataFormatPanel.fireTableRowChanged(rowIndex);
            fireDesignElementModified();
            tableView.getDataFormat().setNodeModified(true);

        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            TableViewDataField fld = tableView.getField(rowIndex);
            if (fld == null) {
                return null;
            }
            return getDataFormatColumn(columnIndex).getValue(fld);
        }

        /**
         * The new field takes the format's default name and type. Its row is looked up again
         * afterwards because the view decides where the field lands.
         */
        protected int addNewField(int index) {
            TableViewDataField newField = tableView.addFieldAfter(
                    index,
                    super.getDataFormat().getDefaultFieldName(),
                    super.getDataFormat().getDefaultFieldType());
            fireTableDataChanged();
            fireDesignElementModified();
            return tableView.getFieldIndex(newField);
        }

        /**
         * Adds a new Section dataField to the DataFormat and then returns the index of the newly added Section dataField in the dataformat.
         *
         * @param index the index of the row to insert the new field after.
         * @return the row index of the newly added section.
         */
        public int addNewSection(int index) {
            TableViewDataField newField = tableView.addSectionAfter(
                    index, super.getDataFormat().getDefaultSectionName());

            fireTableDataChanged();
            fireDesignElementModified();
            return tableView.getFieldIndex(newField);
        }

        /**
         * A section is set to expanded before insertion. The result is the row index that
         * addFieldAfter2 reports.
         */
        public int addField(int index, DataField fld) {
            if (fld instanceof DataFieldSection) {
                tableView.setCollapsedState((DataFieldSection)fld, false);
            }
            int newIndex = tableView.addFieldAfter2(index, fld);
            fireTableDataChanged();
            fireDesignElementModified();
            return newIndex;
        }

        /**
         * Rows are removed from last to first so that removing one does not shift the indices of
         * rows still to be removed; for rows {1,4}, row 4 goes first. Rows refused by canDelete
         * are skipped silently, and the result is true for any non-empty array, even if nothing
         * was removed.
         */
        public boolean deleteRows(int[] rows) {
            for (int i = rows.length - 1; i >= 0; i--) {
                if (canDelete(getDataField(rows[i]))) {
                    tableView.removeField(rows[i]);
                }
            }
            fireTableDataChanged();
            fireDesignElementModified();
            if (rows.length > 0) {
                return true;
            }
            return false;
        }

        /**
         * Notifications are sent only when the view reports a move by returning new indices; a
         * null result passes through to the caller.
         */
        int[] moveLeft(int[] rows) {
            int[] newRows = tableView.moveLeft(rows);
            if (newRows != null) {
                fireTableDataChanged();
                fireDesignElementModified();
            }
            return newRows;
        }

        int[] moveRight(int[] rows) {
            int[] newRows = tableView.moveRight(rows);
            if (newRows != null) {
                fireTableDataChanged();
                fireDesignElementModified();
            }
            return newRows;
        }

        int[] moveUp(int[] rows) {
            int[] newRows = tableView.moveUp(rows);
            if (newRows != null) {
                fireTableDataChanged();
                fireDesignElementModified();
            }
            return newRows;
        }

        int[] moveDown(int[] rows) {
            int[] newRows = tableView.moveDown(rows);
            if (newRows != null) {
                fireTableDataChanged();
                fireDesignElementModified();
            }
            return newRows;
        }
    }
    // Copy Paste support
    ExtendedAction copyAction = new ExtendedAction("Copy", "/images/copy.gif",
            null, null) {
            {
                // Runs in the anonymous subclass's instance initializer, setting the tooltip text
                // and help id once at creation.
                setDescription("Copy selected fields to clipboard");
                setHelpId("Copy/Paste");
            }

            public void actionPerformed(ActionEvent e) {
                copySelectedRows();
            }
        };

    /**
     * Paste works only while the inner panel is editable, and isEnabled reflects that as well.
     */
    ExtendedAction pasteAction = new ExtendedAction("Paste", "/images/paste.gif",
            null, null) {
            {
                setDescription("Paste fields from clipboard");
                setHelpId("Copy/Paste");
            }

            public void actionPerformed(ActionEvent e) {
                if (DataFormatUIPanel.this.dataFormatPanel.isEditable()) {
                    pasteAfterSelection();
                }
            }

            public boolean isEnabled() {
                // dataFormatPanel is null until the constructor assigns it, so before then the
                // action's own enabled flag is returned.
                if (dataFormatPanel != null) {
                    if (DataFormatUIPanel.this.dataFormatPanel.isEditable() && super.isEnabled()) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return super.isEnabled();
            }
        };

    void clearSelection() {
        dataFormatPanel.clearSelection();
    }

    /**
     * Applies one set of dialog values to all selected fields; a null map means the dialog was
     * dismissed and nothing changes. The fields are taken before the dialog opens. The selection
     * is cleared while the values are applied and then set back to the previously selected field.
     */
    public void onMultiSelectOptionsImpl() {
        DataField previousField = getSelectedField();
        DataFormatUIPanel normalizedFormatUI = this;
        DataFormat dataFormat = getDataFormat();

        DataField[] fields = normalizedFormatUI.getSelectedFields();
        Map props = MultiSelectionOptionsPanel.showDialog(getFrame(),
            dataFormat.getTypes(),
            dataFormat instanceof NormalizedFormat);
        if (props != null) {
            this.fireDesignElementModified();
            clearSelection();

            // A key missing from the map reads as null, and the matching property is then left
            // unchanged on every field.
            DesignerType typeValue = (DesignerType)props.get("Type");
            Boolean nullable = (Boolean)props.get("Nullable");
            Boolean hidden = (Boolean)props.get("Hidden");
            String defValue = (String)props.get("Default Value");
            String lengthValue = (String)props.get("Length");
            if (lengthValue != null) {
                try {
                    Integer.parseInt(lengthValue);
                } catch (IllegalArgumentException ie) {
                    // Ignore
                }
            }
            Integer minOccurs = (Integer)props.get("minOccurs");
            Integer maxOccurs = (Integer)props.get("maxOccurs");

            // Sections receive only minOccurs and maxOccurs. Plain fields receive type, default
            // value, nullable and hidden.
            for (int i = 0; i < fields.length; i++) {
                DataField fld = fields[i];
                if (fld instanceof DataFieldSection) {
                    DataFieldSection sec = (DataFieldSection)fld;
                    if (minOccurs != null) {
                        sec.setMinOccurs(minOccurs.intValue());
                    }
                    if (maxOccurs != null) {
                        sec.setMaxOccurs(maxOccurs.intValue());
                    }
                } else {
                    if (typeValue != null) {
                        fld.setType(typeValue);
                    }
                    if (lengthValue != null) {
                        if (fld.getType().equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
                            // The length value is not applied to the field.
                        }
                    }
                    if (defValue != null) {
                        fld.setDefaultValue(defValue);
                    }
                    if (nullable != null) {
                        fld.setNullable(nullable.booleanValue());
                    }
                    if (hidden != null) {
                        fld.setHidden(hidden.booleanValue());
                    }
                }
            }
            selectField(previousField);
        }
    }

    /**
     * Builds the renderer for the type combo, which wraps the default list renderer and draws
     * TypeGroupModel's headings with a HeadingBorder.
     */
    public static GroupRenderer prepareTypeComboRenderer() {
        DefaultListCellRenderer listRenderer = new DefaultListCellRenderer();
        HeadingBorder groupBorder = new HeadingBorder();
        groupBorder.setGradientStart(new Color(0x5ba2ed));
        groupBorder.setGradientEnd(new Color(0xa6caf0));

        groupBorder.setGradientStart(new Color(0xeda774));
        groupBorder.setGradientEnd(new Color(0xf0c5a6));
        return new GroupRenderer(listRenderer, new TypeGroupModel(),
            groupBorder);
    }

    /**
     * Decides which combo items start a heading. Item 0 opens "Common Types", and later headings
     * name the category of the first item in each category run after the common block.
     */
    static class TypeGroupModel implements GroupModel {
        public String getGroupHeading(JList list, Object value, int index) {
            if (index == 0) {
                return "Common Types";
            }
            int commonEndIndex = getCommonTypeEndIndex(list);
            // Worked example: with items A and B common, C and D in category X and E in category
            // Y, the common block ends at 2. Index 2 gets heading X, index 3 none, and index 4 Y.
            if (index >= commonEndIndex) {
                Object prevItem = list.getModel().getElementAt(index - 1);
                if (value instanceof DesignerType
                    && prevItem instanceof DesignerType) {
                    DesignerType current = (DesignerType)value;
                    DesignerType prev = (DesignerType)prevItem;

                    if (current.getTypeCategory() != prev.getTypeCategory()
                        || index == commonEndIndex) {
                        return current.getTypeCategory().getName();
                    }
                }
            }
            return null;
        }

        /**
         * Scans indices 0 to 6 and stops at the first item that is not a DesignerType, is a type
         * already seen, or is not a common type, returning that index. If all seven pass, it
         * returns 6. Three common types followed by a non-common one give 3.
         */
        private int getCommonTypeEndIndex(JList list) {
            Set allItems = new HashSet();
            for (int i = 0; i <= 6; i++) {
                Object item = list.getModel().getElementAt(i);
                if (!(item instanceof DesignerType)) {
                    return i;
                }
                DesignerType designerType = (DesignerType)item;

                if (allItems.contains(designerType)) {
                    return i;
                }
                if (!DesignerTypeCategory.isCommonType(designerType)) {
                    return i;
                }
                allItems.add(designerType);
            }
            return 6;
        }
    }

    /**
     * Adds copy and paste to the context menu and registers them under the "copy" and "paste"
     * action keys. A key listener on this panel handles Ctrl+C and Ctrl+V as well.
     */
    public void initCopySupport() {
        dataFormatPanel.addContextMenuAction(null);
        dataFormatPanel.addContextMenuAction(copyAction);
        dataFormatPanel.addContextMenuAction(pasteAction);
        copyEnabled = true;
        dataFormatPanel.putAction("copy", copyAction);
        dataFormatPanel.putAction("paste", pasteAction);

        KeyListener keyListener = new KeyListener() {
                public void keyTyped(KeyEvent e) {
                }

                public void keyReleased(KeyEvent e) {
                }

                public void keyPressed(KeyEvent e) {
                    if (e.isControlDown()) {
                        if (e.getKeyCode() == KeyEvent.VK_C) {
                            copySelectedRows();
                            e.consume();
                        }
                        if (e.getKeyCode() == KeyEvent.VK_V) {
                            pasteAfterSelection();
                            e.consume();
                        }
                    }
                }
            };
        this.addKeyListener(keyListener);
    }

    boolean copyEnabled;

    /**
     * Does nothing before a table view exists; otherwise the view copies the selected rows.
     */
    public void copySelectedRows() {
        IDataFormatTableView dataFormatTableView = dataFormatPanel.getDataFormatTableView();
        if (dataFormatTableView != null) {
            int[] rows = dataFormatPanel.getSelectedRows();
            int length = rows.length;
            dataFormatTableView.copyRows(rows);
        }
    }

    /**
     * Pastes after the selected row using the design context. The change notice is sent even when
     * nothing was pasted, and the pasted fields are then selected. An IllegalArgumentException is
     * shown in an error dialog; other exceptions propagate.
     */
    public void pasteAfterSelection() {
        if (!dataFormatPanel.isEditable()) {
            return;
        }
        IDataFormatTableView dataFormatTableView = dataFormatPanel.getDataFormatTableView();
        if (dataFormatTableView != null) {
            try {
                DataField[] newFields = dataFormatTableView.pasteAfter(dataFormatPanel.getSelectedRow(),
                        getContext());
                fireDataFormatChanged();
                if (newFields.length > 0) {
                    int[] rows = dataFormatTableView.getFieldIndices(newFields);
                    selectRows(rows);
                }
            } catch (IllegalArgumentException e) {
                DetailMessagePane.showDetailErrorMessage(this,
                    "Error pasting from clipboard",
                    e);
            }
        }
    }
}
