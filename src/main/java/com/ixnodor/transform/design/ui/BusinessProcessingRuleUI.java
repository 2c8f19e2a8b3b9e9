/*
 * Shows and edits the per-field processing rules of a BusinessProcessingRule as a table, with a
 * text field for the rule-level processing class. setDesignElement passes the rule to
 * setBusinessProcessingRule, which fills the text field and hands the rule's data format to the
 * inner table model. The model reads and writes the FieldProcessing entry of each row's DataField,
 * creating one when a formula, custom class or comment is first set. updateDesignElement copies
 * the text field back into the rule and saves the table selection. Selecting a row reports that
 * row's FieldProcessing to the container UI, and find matches formula, custom class and comment
 * text; listeners, model and find all dereference processingRules, so they rely on
 * setBusinessProcessingRule having run first.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.FieldProcessing;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.AbstractDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableAnnotationModel;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Also acts as the provider for the formula column's cell editor and renderer, which ask it for a
 * FormulaDesignContext.
 */
public class BusinessProcessingRuleUI extends DesignElementUI implements
        FormulaDesignContextTableCellProvider {

    protected static Log log = LogFactory
            .getLog("com.ixnodor.transform.design.ui");

    JLabel clsLbl = new JLabel();

    /**
     * Holds the rule-level processing class; updateRules stores a blank entry as null.
     */
    JTextField processClassField = new JTextFieldExt(20);
    DataFormatTable jNormalizedFormatTable = new DataFormatTable(1);
    NormalizedProcessingTablemodel normalizedModel = new NormalizedProcessingTablemodel();

    /**
     * Null until setBusinessProcessingRule runs; most methods below use it without a null check.
     */
    BusinessProcessingRule processingRules = null;

    /**
     * Column indexes 0 to 5 must stay in the same order as the model's columnNames and the column
     * widths set in the constructor.
     */
    final static int EMPTY_COLUMN = 0;

    final static int NAME_COLUMN = 1;

    final static int ALIAS_COLUMN = 2;

    final static int TYPE_COLUMN = 3;

    final static int FORMULA_COLUMN = 4;

    final static int CLASS_COLUMN = 5;

    private static final String SHOULD_SEARCH_CUSTOM_CLASS = "Search.CustomClass";

    JButton commentButton = new JButton(ImageUtils.getImage(
            "/images/comment.png", BusinessProcessingRuleUI.class));

    /**
     * Kept so the comment dialog opened from commentButton gets the same read-only state as the
     * table.
     */
    boolean readOnly = false;

    /**
     * Receives fireLocationChanged when a row with a processing rule is selected; it is this panel
     * itself when no container is given.
     */
    DesignElementUI containerUI;

    public BusinessProcessingRuleUI() {
        this(null);
    }

    /**
     * All table setup runs inside one try block, so an exception is only logged at debug level and
     * the panel stays partly set up.
     */
    public BusinessProcessingRuleUI(DesignElementUI containerUI) {
        if (containerUI == null) {
            containerUI = this;
        }
        SwingUtils.setViewPanelProperties(this);
        this.containerUI = containerUI;
        try {
            jNormalizedFormatTable.setModel(normalizedModel);
            TableHelper.initTable(jNormalizedFormatTable, true);
            // Column 0 is the icon column (task or comment marker), so it is capped at 20 pixels.
            jNormalizedFormatTable.getColumnModel().getColumn(0).setMaxWidth(
                    20);
            jNormalizedFormatTable.getColumnModel().getColumn(1)
                    .setPreferredWidth(120);
            jNormalizedFormatTable.getColumnModel().getColumn(2)
                    .setPreferredWidth(90);
            jNormalizedFormatTable.getColumnModel().getColumn(3)
                    .setPreferredWidth(70);
            jNormalizedFormatTable.getColumnModel().getColumn(4)
                    .setPreferredWidth(120);
            // Passing this panel makes the formula editor and renderer call back into
            // getFormulaDesignContext for the row they work on.
            jNormalizedFormatTable
                    .getColumnModel()
                    .getColumn(4)
                    .setCellEditor(
                            TableFormulaHelper
                                    .createFormulaCellEditor(BusinessProcessingRuleUI.this));
            jNormalizedFormatTable.getColumnModel().getColumn(4)
                    .setCellRenderer(
                            TableFormulaHelper
                                    .createFormulaCellRenderer(BusinessProcessingRuleUI.this));
            jNormalizedFormatTable.getColumnModel().getColumn(5)
                    .setPreferredWidth(120);
            // Single selection keeps getSelectedField tied to exactly one row.
            jNormalizedFormatTable.getSelectionModel().setSelectionMode(
                    ListSelectionModel.SINGLE_SELECTION);
            jNormalizedFormatTable
                    .enableCommentSupport(0);
            // init runs after the model is set, so its selection listener and layout use the
            // configured table.
            init();
            jNormalizedFormatTable.enableContextMenuSupport();
            TableHelper.initAutoResizeSupport(jNormalizedFormatTable);
            // Edits in the class field count as changes to the design element, in line with
            // supportsChangeDetection returning true.
            addModificationListener(processClassField);
        } 
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnodor.transform.design.ui.DesignElementUI#focusComponent()
     */
    public void focusComponent() {
        jNormalizedFormatTable.requestFocus();
    }

    /**
     * The property argument is not used; the result is that of selectLocation(location).
     */
    public boolean selectLocation(Object location, String property) {
        if (selectLocation(location)) {
            return true;
        }
        return false;

    }

    /**
     * A String location is looked up as a qualified field name in the rule's data format; an
     * unknown name comes back unchanged and then matches none of the cases in selectLocation.
     */
    private Object fixLocation(Object location) {
        if (location instanceof String) {
            String locationStr = (String) location;
            DataField fld = processingRules.getDataFormat()
                    .getQualifiedField(locationStr);
            if (fld != null) {
                return fld;
            }
        }
        return location;
    }

    /**
     * The rule itself counts as found without moving the selection; a DataField selects its row,
     * and a FieldProcessing is mapped back to its field through getField first; anything else
     * returns false.
     */
    public boolean selectLocation(Object location) {
        location = fixLocation(location);
        if (location == processingRules) {
            return true;
        }
        if (location instanceof DataField) {
            return jNormalizedFormatTable.selectField((DataField) location);
        }
        if (location instanceof FieldProcessing) {
            FieldProcessing processingRule = (FieldProcessing) location;
            final DataField fld = processingRules.getField(processingRule);
            if (fld != null) {
                return jNormalizedFormatTable.selectField(fld);
            }
        }
        return false;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        processClassField.setEditable(!readOnly);
        jNormalizedFormatTable.setEditable(!readOnly);
    }

    /**
     * Returns null when no row is selected (index -1).
     */
    public DataField getSelectedField() {
        int index = jNormalizedFormatTable.getSelectedRow();
        return index == -1 ? null : normalizedModel.getDataField(index);
    }

    void init() throws Exception {
        // Gaps of 5 pixels horizontally and 15 vertically between the class panel and the table.
        final BorderLayout layout = new BorderLayout(5, 15);

        setLayout(layout);
        clsLbl.setText("Custom Processing");

        JPanel classPanel = new JPanel();
        classPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        classPanel.setOpaque(false);
        classPanel.add(clsLbl);
        classPanel.add(processClassField);
        classPanel.setBorder(new EmptyBorder(10, 5, 0, 0));

        commentButton.setPreferredSize(new Dimension(20, 20));
        commentButton.setBorder(null);
        commentButton.setBackground(classPanel.getBackground());
        commentButton.setToolTipText("Add Comment");
        classPanel.add(commentButton);
        // The button edits the comment of the whole rule, not of a single field row.
        commentButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                onCommentButtonClicked();
            }
        });

        add(classPanel, BorderLayout.NORTH);
        add(jNormalizedFormatTable.getScrollPane(), BorderLayout.CENTER);
        jNormalizedFormatTable.getScrollPane().setBorder(
                new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));

        // Ignores intermediate drag events and an empty selection; a selected row with no
        // FieldProcessing fires nothing, so the container keeps its previous location.
        ListSelectionListener locationListener = new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent le) {
                if (le.getValueIsAdjusting()) {
                    return;
                }
                DataField selectedField = getSelectedField();
                if (selectedField == null) {
                    return;
                }
                FieldProcessing selectedRule = processingRules
                        .getFieldProcessing(selectedField);
                if (selectedRule != null) {
                    containerUI.fireLocationChanged(selectedRule);
                }
            }
        };
        jNormalizedFormatTable.getSelectionModel().addListSelectionListener(
                locationListener);

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnodor.transform.design.ui.FormulaDesignContextTableCellProvider#getFormulaDesignContext()
     */
    public FormulaDesignContext getFormulaDesignContext() {
        // Uses the row being edited if any, otherwise the selected row, as the default field of
        // the context.
        FormulaDesignContext formulaDesignContext = createFormulaDesignContext();
        updateFieldContext(formulaDesignContext, getCurrentFieldRow());
        return formulaDesignContext;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnodor.transform.design.ui.FormulaDesignContextTableCellProvider#getFormulaDesignContext(int, int)
     */
    public FormulaDesignContext getFormulaDesignContext(int row, int column) {
        // The column argument is not used; only the row picks the default field.
        FormulaDesignContext formulaDesignContext = createFormulaDesignContext();
        updateFieldContext(formulaDesignContext, row);
        return formulaDesignContext;
    }

    private void updateFieldContext(FormulaDesignContext formulaDesignContext,
            int row) {
        DataField fld = jNormalizedFormatTable.getDataField(row);
        updateFieldContext(formulaDesignContext, fld);
    }

    private void updateFieldContext(FormulaDesignContext formulaDesignContext,
            DataField field) {
        formulaDesignContext.setDefaultField(field);
    }

    /**
     * The editing row is preferred so a formula editor open on one row gets that row's field even
     * if the selection is elsewhere.
     */
    private int getCurrentFieldRow() {
        int row = jNormalizedFormatTable.getEditingRow();
        if (row == -1) {
            row = jNormalizedFormatTable.getSelectedRow();
        }
        return row;
    }

    /**
     * A new context is built for each call, so the default field set on one context never carries
     * over to another.
     */
    private FormulaDesignContext createFormulaDesignContext() {
        FormulaDesignContext formulaDesignContext = new FormulaDesignContext(
                normalizedModel.getDataFormat(), normalizedModel
                        .getDataFormatTableView());
        return formulaDesignContext;
    }

    /**
     * The resource name is resolved relative to this class's package.
     */
    public InputStream getFindXML() {
        return BusinessProcessingRuleUI.class
                .getResourceAsStream(PROCESSING_RULES_SEARCH_XML);
    }

    /**
     * The three search flags are read once when the matcher is built and default to false. A field
     * matches on its formula first, then its custom class, then its comment text. The search
     * starts from the selected field, which may be null.
     */
    public boolean find(FindProperties properties) {
        IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DefaultDataFieldMatcher(
                properties) {

            boolean shouldSearchFormula = FindProperties.toBooleanValue(super
                    .getProperty("Search.Formula"), false);

            boolean shouldSearchComment = FindProperties.toBooleanValue(super
                    .getProperty("Search.Comment"), false);

            boolean shouldSearchCustomClass = FindProperties.toBooleanValue(
                    super.getProperty(SHOULD_SEARCH_CUSTOM_CLASS), false);

            protected boolean isCustomizedMatch(DataField fld) {
                // A field with no FieldProcessing never matches through these options.
                FieldProcessing processing = processingRules
                        .getFieldProcessing(fld);
                if (processing != null) {
                    if (shouldSearchFormula) {
                        if (isMatch(processing.getFormula(), getSearchText())) {
                            return true;
                        }
                    }

                    if (shouldSearchCustomClass) {
                        if (isMatch(processing.getCustomProcessingClass(),
                                getSearchText())) {
                            return true;
                        }
                    }
                    if (shouldSearchComment) {
                        CommentInfo commentInfo = processing.getComment();
                        if (commentInfo != null) {
                            if (isMatch(commentInfo.toString(), getSearchText())) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }

        };

        return jNormalizedFormatTable.find(getSelectedField(), matcher);
    }

    /**
     * The element is marked modified only when showDialog returns true.
     */
    private void onCommentButtonClicked() {
        ProcessingClassCommentPanel processingClassCommentPanel = new ProcessingClassCommentPanel(
                processingRules);
        processingClassCommentPanel.setReadOnly(readOnly);

        if (processingClassCommentPanel.showDialog(this, "Comment")) {
            fireDesignElementModified();
        }
    }

    /**
     * A null or whitespace-only class shows an empty field, e.g. "  " shows ""; any other value is
     * shown untrimmed.
     */
    void setProcessingClass() {
        String cls = processingRules.getProcessingClass();
        if (cls == null || cls.trim().equals("")) {
            processClassField.setText("");
        }
        else {
            processClassField.setText(cls);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnodor.transform.design.ui.DesignElementUI#updateDesignElement()
     */
    public boolean updateDesignElement() {
        updateRules();
        return true;
    }

    /**
     * A cell edit in progress is stopped first so its value reaches setValueAt before the rule is
     * saved. A blank class is stored as null, any other text as typed; saveSelection pairs with
     * restoreSelection in setBusinessProcessingRule.
     */
    void updateRules() {
        if (jNormalizedFormatTable.isEditing()) {
            jNormalizedFormatTable.getCellEditor().stopCellEditing();
        }
        String cls = processClassField.getText();
        if (cls == null || cls.trim().equals("")) {
            processingRules.setProcessingClass(null);
        }
        else {
            processingRules.setProcessingClass(cls);
        }
        jNormalizedFormatTable.saveSelection();
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * After the cast, the base class's read-only flag is applied again so the table and class
     * field follow it for the new element.
     */
    protected void setDesignElement(IDesignElement designElement) {
        setBusinessProcessingRule((BusinessProcessingRule) designElement);
        setReadOnly(isReadOnly());
    }

    /**
     * fixProcessingRules runs before anything reads the rule, and the model gets the data format
     * before the selection is restored so the restored rows exist.
     */
    void setBusinessProcessingRule(BusinessProcessingRule processingRules) {
        this.processingRules = processingRules;
        processingRules.fixProcessingRules();
        setProcessingClass();
        DataFormat nf = processingRules.getDataFormat();
        normalizedModel.setDataFormat(nf, processingRules);

        jNormalizedFormatTable.restoreSelection();
    }

    /**
     * A task recorded against the FieldProcessing wins over one recorded against the field itself;
     * a field without a FieldProcessing gets no task at all.
     */
    private DesignerMessage getTaskAtLocation(DataField fld) {
        FieldProcessing processing = processingRules.getFieldProcessing(fld);
        if (processing != null) {
            DesignerMessage taskAtLocation = getTaskLocator()
                    .getTaskAtLocation(processing);
            if (taskAtLocation == null) {
                taskAtLocation = getTaskLocator().getTaskAtLocation(fld);
            }
            return taskAtLocation;
        }
        return null;
    }

    /**
     * @see com.ixnodor.transform.design.ui.DesignElementUI#isEditing()
     */
    public boolean isEditing() {
        return jNormalizedFormatTable.isEditing();
    }

    /**
     * Table model over the rule's data format: one row per field of the table view, columns as
     * given by the column constants.
     */
    class NormalizedProcessingTablemodel extends AbstractDataFormatTableModel
            implements TableAnnotationModel {

        /**
         * Names line up with EMPTY_COLUMN through CLASS_COLUMN.
         */
        String[] columnNames = { BaseTable.NO_COLUMN_NAME,
                "Enterprise Element", "Alias", "Type", "Formula", "Custom" };

        private IDataFormatTableView tableView;

        private BusinessProcessingRule processingRules;

        /**
         * Builds a new table view over the format, backed by the UI state manager under "UIState",
         * then redraws the whole table.
         */
        void setDataFormat(DataFormat nf, BusinessProcessingRule processingRules) {
            this.tableView = new IDataFormatTableView(nf, "UIState",
                    getContext().getUIStateManager());
            this.processingRules = processingRules;
            fireTableDataChanged();
        }

        /**
         * @return Returns the table view.
         */
        public IDataFormatTableView getDataFormatTableView() {
            return tableView;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        public String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            // Column 0 holds icons, column 1 the TableViewDataField itself, and all other columns
            // strings.
            if (columnIndex == EMPTY_COLUMN) {
                return Icon.class;
            }
            if (columnIndex == NAME_COLUMN) {
                return TableViewDataField.class;
            }
            return String.class;
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the formula and custom class columns accept edits; read-only mode is applied
            // through the table's setEditable.
            if (columnIndex != FORMULA_COLUMN && columnIndex != CLASS_COLUMN) {
                return false;
            }
            return true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ixnodor.transform.swing.table.TableAnnotationModel#getCommentAt(int)
         */
        public Object getCommentAt(int rowIndex) {
            // Returns null for a field that has no FieldProcessing.
            DataField nfield = this.getDataField(rowIndex);
            FieldProcessing rule = processingRules.getFieldProcessing(nfield);
            if (rule != null) {
                return rule.getComment();
            }
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see com.ixnodor.transform.swing.table.TableAnnotationModel#setCommentAt(java.lang.Object,
         *      int)
         */
        public void setCommentAt(Object comment, int rowIndex) {
            // A field without a rule gets a new empty one, registered before the comment is set.
            // The row update refreshes the comment icon in column 0.
            DataField nfield = this.getDataField(rowIndex);
            FieldProcessing rule = processingRules.getFieldProcessing(nfield);
            if (rule == null) {
                rule = processingRules.createFieldProcessingRule(null, null);
                processingRules.setFieldProcessing(nfield, rule);
            }
            rule.setComment(CommentInfo.createComment(comment));
            fireTableRowsUpdated(rowIndex, rowIndex);
            fireDesignElementModified();
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int,
         *      int)
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // The value is trimmed and an empty result becomes null, e.g. "  x " gives "x" and "
            // " gives null. A formula goes through processingRules.setFormula, a custom class
            // straight onto the rule. The rule is then registered for the field, even when newly
            // created. Any exception, such as a null value failing at trim, ends the call before
            // the element is marked modified.
            try {
                String value = (String) aValue;
                value = value.trim();
                if (value.equals("")) {
                    value = null;
                }
                DataField nfield = this.getDataField(rowIndex);
                FieldProcessing rule = processingRules
                        .getFieldProcessing(nfield);
                if (rule == null) {
                    rule = processingRules.createFieldProcessingRule(null, null);
                }
                if (columnIndex == FORMULA_COLUMN) {
                    processingRules.setFormula(rule, value);
                }
                if (columnIndex == CLASS_COLUMN) {
                    rule.setCustomProcessingClass(value);
                }
                processingRules.setFieldProcessing(nfield, rule);
                fireDesignElementModified();
            } 
            catch (Exception e) {
            }
        }

        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Column 0 shows the task icon with its message as tooltip ahead of the comment icon,
            // and null when there is neither. The formula and custom class columns stay "" for a
            // field without a rule, and any null value is returned as "".
            Object value = "";
            
            TableViewDataField tableField = tableView.getField(rowIndex);
            DataField nfld = tableField.getDataField();
            if (columnIndex == EMPTY_COLUMN) {
                DesignerMessage task = getTaskAtLocation(nfld);
                if (task != null) {
                    return new ToolTipIcon(getTaskLocator().getTaskIcon(task),
                            task.getMessage());
                }
                return getCommentAt(rowIndex) == null ? null
                        : DataFormatTable.commentIcon;
            }
            if (columnIndex == NAME_COLUMN) {
                return tableField;
            }
            if (columnIndex == ALIAS_COLUMN) {
                value = nfld.getAliasName();
            }
            if (columnIndex == TYPE_COLUMN) {
                value = nfld.getType();
            }
            if (columnIndex == FORMULA_COLUMN) {
                FieldProcessing rule = processingRules
                        .getFieldProcessing(nfld);
                if (rule != null) {
                    value = rule.getFormula();
                }
            }
            if (columnIndex == CLASS_COLUMN) {
                FieldProcessing rule = processingRules
                        .getFieldProcessing(nfld);
                if (rule != null) {
                    value = rule.getCustomProcessingClass();
                }
            }
            return value == null ? "" : value;
        }
    }

    /**
     * Resource name loaded by getFindXML.
     */
    public static final String PROCESSING_RULES_SEARCH_XML = "ProcessingRulesSearch.xml";
}
