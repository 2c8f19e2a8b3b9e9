/*
 * Edits a dynamic-query flow element in a Swing panel with three parts: a message combo limited to
 * internal messages that have a persistence manager, a tabbed pane holding a parameter table and
 * an SQL editor, and an editable destination-variable combo. setFlowElement copies the element
 * into the widgets. It must run before updateFlowElement or updateVariableFields, because both
 * write into the element it stores. Picking a message gives the parameter name column that
 * message's database table field names, and the column takes a parameter's type from the matching
 * database field. updateFlowElement flushes the table into the shared parameters object, then
 * stores the message name, SQL and output.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.persistence.DatabaseField;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.CustomCellEditor;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.marker.TSQLTokenMarker;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Implements FormulaDesignContextProvider because the value columns cast this panel to it for
 * formula editing and rendering.
 */
class DynaQueryInternalMessageFlowElementPanel extends AbstractServiceFlowElementPanel implements FormulaDesignContextProvider
{
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    JLabel internalFormatLabel = new JLabel("Internal Message");
    MessageTextField internalFormatTextField = new MessageTextField(this);

    JLabel paramsLabel = new JLabel("Parameters");
    JLabel sourceLabel = new JLabel("Source Variable");
    JLabel destinationLabel = new JLabel("Destination Variable");
    JComboBoxExt destinationTextField = new JComboBoxExt();

    JLabel parameterDetailsLabel = new JLabel("Parameters");
    JTabbedPane tabbedPane = new JTabbedPane();
    QueryParametersPanel parametersPanel = new QueryParametersPanel();
    JEditTextArea sqlText = new JEditTextArea();

    DynamicQueryInternalMessageFlowElement queryInternalFormatFlowElement = null;
    DynamicQueryInternalMessageFlowElement.DynaQueryParameters parameters;

    private DesignUIContext cxt;
    public DynaQueryInternalMessageFlowElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt)
    {
        super(model);
        this.cxt = cxt;
        // Exceptions from building the layout are logged at debug level and not rethrown, so the
        // constructor returns a panel even when layout fails.
        try {
            initUI();
            // Parameters start editable, which also shows the table toolbar and unlocks the type
            // column.
            setParamsEditable(true);
        }
        catch (Exception ex) {
            log.debug("Stack Trace : "+ex.getMessage(), ex);
        }
        addModificationListener(internalFormatTextField);
        addModificationListener(destinationTextField);
    }

    void setParamsEditable(boolean undefinedQuery)
    {
        parametersPanel.setEditable(undefinedQuery);
    }

    /**
     * Parameter table: a flat DataFormatUIPanel without description, alias or arrange actions,
     * with concat, operation and two value columns appended after the name and type columns.
     * Deleting, moving and adding rows are allowed only while editable is true and the base class
     * also allows them.
     */
    class QueryParametersPanel extends DataFormatUIPanel
    {
        boolean editable = false;
        /**
         * Set by createNameColumn and null until then, which updateInternalMessage checks.
         */
        DynaQueryParamNameColumn paramNameColumn;
        QueryParametersPanel()
        {
            super(false);
            // The toolbar stays hidden until setEditable(true) shows it.
            toolBar.setVisible(false);
            removeToolBarAction(leftAction);
            removeToolBarAction(rightAction);
            removeToolBarAction(toggleViewAction);
            removeDescriptionColumn();
            removeColumn(aliasColumn);
            setFieldColumnName("Parameter Name");
            nameColumn.setEditable(true);
            dataTypeColumn.setEditable(false);
            DynaQueryConcatColumn queryConcatColumn = new DynaQueryConcatColumn();
            addColumn(queryConcatColumn);
            addColumn(new DynaQueryOperationColumn());
            // Both value columns edit the same parameter, one at value slot 0 and one at slot 1,
            // and take this outer panel as their formula context.
            addColumn(new DynaQueryParamValueDataFormatColumn(DynaQueryInternalMessageFlowElementPanel.this, 0));
            addColumn(new DynaQueryParamValueDataFormatColumn(DynaQueryInternalMessageFlowElementPanel.this, 1));
            setFieldSelectionListener(new AbstractFieldSelectionListener() {
                public boolean canDelete(DataField fld)
                {
                    if (editable && super.canDelete(fld)) {
                        return true;
                    }
                    return false;
                }

                public boolean canMove(DataField fld)
                {
                    if (editable && super.canMove(fld)) {
                        return true;
                    }
                    return false;
                }

            });
        }

        /**
         * Forwards to the outer panel, so an edit in the table marks the whole flow element as
         * modified.
         */
        public void fireDesignElementModified()
        {
            DynaQueryInternalMessageFlowElementPanel.this.fireDesignElementModified();
        }

        public void updateInternalMessage(InternalMessage message)
        {
           if (paramNameColumn != null) {
                paramNameColumn.updateParamNames(message);
           }
        }

        /**
         * Name column whose editor is an editable combo offering the field names of the selected
         * message's database table; free text is still accepted.
         */
        class DynaQueryParamNameColumn extends NameColumn
        {
            protected JComboBox operationCombo = new JComboBox();

            CustomCellEditor valueEditor;
            private InternalMessage internalMessage;
            public DynaQueryParamNameColumn()
            {
                operationCombo = new JComboBox();
                operationCombo.setEditable(true);
                valueEditor = new CustomCellEditor(operationCombo);
            }

            public Class getColumnClass()
            {
                return String.class;
            }

            public Object getValue(TableViewDataField fld)
            {
                DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
                return nfld.getName();
            }

            /**
             * The name is always stored. The type changes only when a message is known and
             * guessType finds a DatabaseField of that name: typing the name of a table column
             * copies that column's type, while an unknown name keeps the previous type.
             */
            public void setValue(TableViewDataField fld, Object value)
            {
                DynamicQueryInternalMessageFlowElement.ParamField nfld = (DynamicQueryInternalMessageFlowElement.ParamField) fld.getDataField();
                String name = (String) value;
                nfld.setName(name);
                if (internalMessage != null) {
                    DesignerType type = guessType(name);
                    if (type != null) {
                        nfld.setType(type);
                    }
                }
            }

            /**
             * Looks the name up in the table format of the message's persistence manager and
             * returns null when there is no manager or the lookup yields no DatabaseField. Relies
             * on internalMessage being non-null, which setValue checks.
             */
            private DesignerType guessType(String name)
            {
                PersistenceManager persistenceManager = internalMessage.getPersistenceManager();
                if (persistenceManager != null) {
                    DatabaseTableFormat tableFormat = persistenceManager.getDatabaseTableFormat();
                    DataField field = tableFormat.getField(name);
                    if (field instanceof DatabaseField) {
                        DatabaseField dataField = (DatabaseField) field;
                        return dataField.getType();
                    }
                }
                return null;
            }

            /**
             * Remembers the message for later guessType calls, then rebuilds the combo with the
             * table's field names in field order. A null message, or one without a persistence
             * manager, leaves an empty combo.
             */
            void updateParamNames(InternalMessage internalMessage)
            {
                this.internalMessage = internalMessage;
                if (internalMessage != null) {
                    PersistenceManager persistenceManager = internalMessage.getPersistenceManager();
                    if (persistenceManager != null) {
                        DatabaseTableFormat tableFormat = persistenceManager.getDatabaseTableFormat();
                        Vector names = new Vector();
                        for (int i=0; i<tableFormat.getFieldCount(); i++) {
                            DataField dataField = tableFormat.getField(i);
                            names.add(dataField.getName());
                        }
                        operationCombo.setModel(new DefaultComboBoxModel(names));
                        return;
                    }
                }
                operationCombo.setModel(new DefaultComboBoxModel(new String[0]));
            }

            public TableCellEditor getCellEditor()
            {
                return valueEditor;
            }
        }

        protected NameColumn createNameColumn()
        {
           paramNameColumn = new DynaQueryParamNameColumn();
           return paramNameColumn;
        }

        /**
         * Table view that refuses nesting and child rows, so parameters stay a flat list.
         */
        protected IDataFormatTableView createTableView(DataFormat df)
        {
            return new IDataFormatTableView(df, "UIState", getUIStateManager())
            {
                protected boolean canParent(DataField parent, DataField child)
                {
                    return false;
                }

                public boolean canAddChild(TableViewDataField beforeField)
                {
                    return false;
                }
            };
        }

        /**
         * Switches the editable gate, toolbar visibility and the editability of the name and type
         * columns together, then reruns the base selection handling so the current selection is
         * judged under the new setting.
         */
        void setEditable(boolean enabled)
        {
            editable = enabled;
            toolBar.setVisible(enabled);
            nameColumn.setEditable(enabled);
            dataTypeColumn.setEditable(enabled);
            super.selectionChanged();
        }

        void setTypeEditable(boolean enabled)
        {
            dataTypeColumn.setEditable(enabled);
        }

        protected boolean canAddNewItems()
        {
            if (editable) {
                if (super.canAddNewItems()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Grid columns are margin 12, label, gap 10, field, gap 10, fill, margin 12. The message sits
     * on row 1, the params label on row 3, the stretching tabbed pane on row 5 spanning columns 1
     * to 5, and the destination on row 7.
     */
    void initUI()
    {
        double[][] tableLayoutInfo = {
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
             10, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 10,TableLayout.PREFERRED,2, TableLayout.FILL,
             10, TableLayout.PREFERRED, 10,
             TableLayout.PREFERRED, 12}
        };
        setMessageTypeRenderer(internalFormatTextField);
        destinationTextField.setEditable(true);
        setLayout(new TableLayout(tableLayoutInfo));
        add(internalFormatLabel, "1, 1");
        add(internalFormatTextField, "3, 1");

        add(paramsLabel, "1, 3");
        tabbedPane.addTab("Parameters", parametersPanel);
        sqlText.setTokenMarker(new TSQLTokenMarker());
        tabbedPane.addTab("SQL", sqlText);
        add(tabbedPane, "1,5,5,5");

        add(destinationLabel, "1, 7");
        add(destinationTextField, "3, 7");
        initSQlTextArea(sqlText);
    }

    /**
     * Sizes the editor to 7 rows by 25 columns and borrows a JTextField border so it matches the
     * other fields. It also turns off current-line highlighting and sets an 8-pixel top margin, 4
     * on the other sides, and 3 of extra line spacing.
     */
    private void initSQlTextArea(JEditTextArea sqlStringTextArea)
    {
        sqlStringTextArea.setRows(7);
        sqlStringTextArea.setColumns(25);
        sqlStringTextArea.setTokenMarker(new TSQLTokenMarker());
        sqlStringTextArea.setBorder(new JTextField().getBorder());
        sqlStringTextArea.getPainter().setLineHighlightEnabled(false);
        Insets insets = new Insets(8,4,4,4);
        sqlStringTextArea.setMargin(insets);
        sqlStringTextArea.getPainter().setInterLineSpacing(3);
    }

    /**
     * A selection that is not an InternalMessage becomes null, which empties the parameter name
     * suggestions.
     */
    void updateQueries()
    {
        IMessage message = internalFormatTextField.getSelectedMessage();
        InternalMessage internalMessage = toInternalMessage(message);
        parametersPanel.updateInternalMessage(internalMessage);
    }

    private InternalMessage toInternalMessage(IMessage message)
    {
        if (message instanceof InternalMessage) {
            return (InternalMessage) message;
        }
        return null;
    }

    /**
     * Called from setFlowElement and on every message selection. Besides refreshing the name list
     * and destination combo, it copies the SQL text into the element, so it needs setFlowElement
     * to have stored the element.
     */
    void updateVariableFields()
    {
        updateQueries();
        updateVariableField(destinationTextField, getDestinationVariableNames());
        queryInternalFormatFlowElement.setSQL(sqlText.getText());
    }

    /**
     * No source variable: the query reads no input, matching getInputVariableType returning null.
     */
    protected Object[] getSourceVariableNames()
    {
        return new Object[0];
    }

    /**
     * Empty, so the destination combo offers no choices and the output name comes only from typing
     * into the editable combo.
     */
    protected Object[] getDestinationVariableNames()
    {
        return new Object[0];
    }

    public String getPanelName()
    {
        return "Query";
    }

    public void setFlowElement(FlowElement elm)
    {
        queryInternalFormatFlowElement = (DynamicQueryInternalMessageFlowElement) elm;
        // Shared parameters object: the table edits it after setDesignElement, and
        // updateFlowElement writes it back to the element.
        parameters = queryInternalFormatFlowElement.getDynaQueryParameters();
        // Only internal messages with a persistence manager are offered; see getAvailableFormats.
        internalFormatTextField.setModel(new DefaultComboBoxModel(getAvailableFormats().toArray()));
        destinationTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames()));
        internalFormatTextField.setSelectedMessageText(queryInternalFormatFlowElement.getInternalMessageName());
        destinationTextField.setSelectedItem(queryInternalFormatFlowElement.getOutputVariableName());
        // The SQL area is filled first, as updateVariableFields writes its text back.
        sqlText.setText(queryInternalFormatFlowElement.getSQL());
        updateVariableFields();
        // Runs after updateVariableFields has loaded the name suggestions for the selected
        // message.
        parametersPanel.setDesignElement(parameters, cxt);
        // Later message selections refresh the name list and push the current SQL text into the
        // element.
        internalFormatTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                updateVariableFields();
            }
        });
    }

    /**
     * Returns false to keep the editor open, either when the user declines the invalid-message
     * warning or when the output variable cannot be added. With no internal message only the typed
     * name and the SQL are stored, and parameters and output stay as they were.
     */
    public boolean updateFlowElement()
    {
        // Name and SQL are written before any check, so they stay on the element even when false
        // is returned.
        String format = internalFormatTextField.getSelectedMessageText();
        queryInternalFormatFlowElement.setInternalMessageName(format);
        queryInternalFormatFlowElement.setSQL(sqlText.getText());
        InternalMessage internalMessage = toInternalMessage(internalFormatTextField.getSelectedMessage());
        // The warning appears only when showPopupErrors allows it and the selection is not an
        // InternalMessage.
        if (showPopupErrors() && internalMessage == null) {
            if (JOptionPane.showConfirmDialog(this,
                    "Internal Message that you selected is not valid.\n" +
                    "Would you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION)  != JOptionPane.YES_OPTION) {
                internalFormatTextField.requestFocus();
                return false;
            }
        }
        if(internalMessage != null)  {
            // For the undefined-message placeholder, the typed text is kept as the name instead of
            // the placeholder's own name.
            if(internalMessage == UndefinedMessage.getUndefinedMessage())
            {
                queryInternalFormatFlowElement.setInternalMessageName(internalFormatTextField.getSelectedMessageText());
            }
            else
            {
                queryInternalFormatFlowElement.setInternalMessageName(internalMessage.getName());
            }
            // Flushes pending table edits into parameters before handing them to the element.
            parametersPanel.updateDesignElement();
            queryInternalFormatFlowElement.setQueryParameters(parameters);
            // The output is the typed destination text turned into a formula. addOutputVariable
            // then registers that name as a collection, since isOutputCollection returns true.
            queryInternalFormatFlowElement.setOutput(toFormula(destinationTextField.getSelectedText()));
            if (!addOutputVariable(queryInternalFormatFlowElement.getOutputVariableName(), isOutputCollection())) {
                return false;
            }
        }
        return true;
    }

    protected DesignerType getInputVariableType()
    {
        return null;
    }

    /**
     * The output type is the selected internal message's normalized format, or null when there is
     * no valid selection.
     */
    protected DesignerType getOutputVariableType()
    {
        InternalMessage internalMessage = toInternalMessage(internalFormatTextField.getSelectedMessage());
        if (internalMessage != null) {
            return internalMessage.getNormalizedFormat();
        }
        return null;
    }

    protected boolean isOutputCollection()
    {
        return true;
    }

    /**
     * Filters the list from getInternalMessages in place with iterator.remove and keeps only
     * messages whose persistence manager is non-null, because parameter names and types come from
     * its table format. For example, of three messages where one has no manager, two remain.
     */
    private List getAvailableFormats()
    {
        List internalMessages = getInternalMessages();
        Iterator iterator = internalMessages.iterator();
        while (iterator.hasNext()) {
            InternalMessage internalMessage = (InternalMessage) iterator.next();
            if (!(internalMessage.getPersistenceManager() != null)) {
                iterator.remove();
            }
        }
        return internalMessages;
    }
}
