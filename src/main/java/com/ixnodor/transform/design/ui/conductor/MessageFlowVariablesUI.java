/*
 * Provides the Swing editor for a message flow's variables: a table of variables with Scope,
 * Required and Repeating columns, toolbar and context-menu actions, and navigation from a message
 * variable back to the message it was copied from. The outer class hands every call to one
 * MessageFlowDataFormatUIPanel, which builds its columns, listeners and actions in its constructor
 * and then loads the flow's MessageFlowVariablesFormat whenever setDesignElement is called. Find
 * adds a match on the variable's scope text to the default field matching. VariablesParserPanel
 * switches between two rule panels with Required and Repeating checkboxes for the selected field,
 * and writes back the pending edits before each switch.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowDataField;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesFormat;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowVariablesXML;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatPanel;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DataFormatView;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.MesageVariablesIndentCellRenderer;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.SelectMessageVariablePanel;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;

public class MessageFlowVariablesUI extends DesignElementUI {

    /**
     * The one panel that does all the editing; the public methods of this class pass their calls
     * to it and return what it returns.
     */
    MessageFlowDataFormatUIPanel dataFormatUIPanel = new MessageFlowDataFormatUIPanel();
    /**
     * Find-property key that turns scope matching on or off; when the property is absent,
     * toBooleanValue falls back to true, so scope text is searched by default.
     */
    private static final String SHOULD_SEARCH_VARIABLE_SCOPE = "Search.Scope";

    public MessageFlowVariablesUI() {
        setLayout(new BorderLayout(0, 5));
        SwingUtils.setViewPanelProperties(this);
        add(dataFormatUIPanel, BorderLayout.CENTER);
        dataFormatUIPanel.clearBorder();
        HelpManager.setHelpIdString(dataFormatUIPanel, "Variables");
    }
    @Override
    protected boolean supportsChangeDetection() {
        return true;
    }


    /**
     * Message fields are synchronized before the variables format reaches the panel, so the table
     * is built from fields that are already up to date; the cast means any element other than a
     * MessageFlow fails with ClassCastException.
     */
    protected void setDesignElement(IDesignElement designElement) {
        MessageFlow messageFlow = (MessageFlow)designElement;
        dataFormatUIPanel.synchronizeMessageFields(messageFlow.getModel().getVariables());
        dataFormatUIPanel.setDesignElement(messageFlow.getModel().getVariables(), getContext());
    }

    public void focusComponent() {
        dataFormatUIPanel.focusComponent();
    }

    public void setReadOnly(boolean readOnly) {
        dataFormatUIPanel.setReadOnly(readOnly);
    }

    /**
     * Reports success no matter what the panel does while updating.
     */
    public boolean updateDesignElement() {
        dataFormatUIPanel.updateDesignElement();
        return true;
    }

    public boolean selectLocation(Object location, String property) {
        if (dataFormatUIPanel.selectLocation(location, property)) {
            return true;
        }
        return false;
    }

    /**
     * Wraps the default matcher so that a variable also counts as a hit when its scope's string
     * form matches the search text.
     */
    @Override
    public boolean find(FindProperties propertiesMap) {
        IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DefaultDataFieldMatcher(propertiesMap) {
            // Read once when the matcher is built, so one search uses a single setting for every
            // field.
            boolean shouldSearchScope = FindProperties.toBooleanValue(super.getProperty(SHOULD_SEARCH_VARIABLE_SCOPE), true);
            @Override
            protected boolean isCustomizedMatch(DataField fld) {
                // Only MessageFlowField carries a scope; other fields can never match through this
                // check.
                if (shouldSearchScope && fld instanceof MessageFlowField) {
                    MessageFlowField mfld = (MessageFlowField) fld;
                    if (isMatch(mfld.getFieldScope().toString(), getSearchText())) {
                        return true;
                    }
                }
                return false;
                
            }
        };
        return dataFormatUIPanel.find(matcher);
    }

    public DataField getSelectedVariable() {
        return dataFormatUIPanel.getSelectedField();
    }

    /**
     * Table panel for the variables format: it adds the Scope, Required and Repeating columns,
     * drops the alias column, keeps the list flat and adds navigation back to message definitions.
     */
    public class MessageFlowDataFormatUIPanel extends DataFormatUIPanel {

        /**
         * Set to true until the first design element is loaded, so the tree is collapsed only on
         * that first load.
         */
        private boolean first=true;
        GoToDefinitionAction goToDefAction;
        GoToUsagesAction goToUsagesAction;
          
        /**
         * Created in addRemoveActions and null until then, which is why updateToolbarState checks
         * for null.
         */
        private ExtendedAction modifyFieldAction;

        MessageFlowDataFormatUIPanel() {
            super(false,false);
            setDefaultNameRenderer(new MesageVariablesIndentCellRenderer());
            DataFormatPanel table = getDataFormatPanel();
            goToDefAction = new GoToDefinitionAction(table);
            goToUsagesAction = new GoToUsagesAction(getDataFormatTable());
            VariableScopeColumn variableScopeColumn = new VariableScopeColumn();
            addColumn(variableScopeColumn);
            // After the base column stores the value, a section also keeps the opposite flag; for
            // example, ticking Repeating calls setNonRepeatingMessage(false).
            RepeatingColumn repeatingColumn = new RepeatingColumn() {
                @Override
                public void setValue(TableViewDataField fld, Object value) {
                    super.setValue(fld, value);
                    DataField nfld = fld.getDataField();
                    if (nfld instanceof DataFieldSection) {
                        DataFieldSection dataFieldSection = (DataFieldSection) nfld;
                        boolean repeating = ((Boolean) value).booleanValue();
                        dataFieldSection.setNonRepeatingMessage(!repeating);
                    }
                }

            };
            RequiredColumn requiredColumn = new RequiredColumn();
            addColumn(requiredColumn);
            addColumn(repeatingColumn);
            // Variables have no alias, so the inherited alias column is taken out.
            removeColumn(aliasColumn);

            // A double-click goes through onEdit, so it follows the same enabled rule as the Edit
            // Field toolbar button.
            getDataFormatTable().addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent me) {
                    if (me.getClickCount() == 2) {
                        onEdit();
                    }
                }
            });

            // Only MessageFlowField rows can be modified, retyped or moved up or down; moves left
            // or right are always refused, which, together with canParent returning false, keeps
            // variables from being nested under one another.
            setFieldSelectionListener(new AbstractFieldSelectionListener() {
                public boolean canModify(DataField fld) {
                    if (fld instanceof MessageFlowField) {
                        return true;
                    }
                    return false;
                }

                public boolean canEditType(DataField fld) {
                    return canModify(fld);
                }

                public boolean canMoveLeft(DataField fld) {
                    return false;
                }

                public boolean canMoveRight(DataField fld) {
                    return false;
                }

                @Override
                public boolean canMoveUp(DataField fld) {
                    if (fld instanceof MessageFlowField) {
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean canMoveDown(DataField fld) {
                    if (fld instanceof MessageFlowField) {
                        return true;
                    }
                    return false;
                }

                @Override
                public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
                    revalidate();
                    repaint();
                    updateToolbarState();
                    fireLocationChanged(fld);
                }
            });
            enableGoToDef();

            // Columns are added at the end, so they are moved into place afterwards: Scope to
            // index 2, Required to 4 and Repeating to 5.
            moveColumn(variableScopeColumn, 2);
            moveColumn(requiredColumn, 4);
            moveColumn(repeatingColumn, 5);
            addContextMenuAction(goToDefAction);
            addContextMenuAction(goToUsagesAction);
        }

        /**
         * Editing is allowed only for a NestedDataSection, and only while the panel is not
         * read-only.
         */
        private void updateToolbarState() {
            if (modifyFieldAction != null) {
                modifyFieldAction.setEnabled(getSelectedField() instanceof NestedDataSection && !isReadOnly());
            }
        }

        /**
         * Does nothing unless the edit action is enabled. The element is marked modified only when
         * the section dialog reports a change, and the finally block selects the field again even
         * if the dialog throws.
         */
        private void onEdit() {
            if (!modifyFieldAction.isEnabled()) {
                return;
            }
            DataField selectedField = getSelectedField();
            if (selectedField instanceof NestedDataSection) {
                try {
                    if (SelectMessageVariablePanel.onEditSection(this, (NestedDataSection) selectedField, false)) {
                        fireDesignElementModified();
                    }
                } finally {
                    selectField(selectedField);
                }
            }
        }


        @Override
        protected void addRemoveActions() {
            // Relabels the inherited add and remove actions in variable terms.
            addSectionAction.setName("Add New Message/Type Variable");
            addAction.setName("Add New Variable");
            removeAction.setName("Remove Selected Variable(s)");
            
            // The toggle-view action is taken off this panel's toolbar.
            removeToolBarAction(toggleViewAction);

            modifyFieldAction = new ExtendedAction("Edit Field",
                "/images/modifyfield.gif",
                "/images/modifyfielddisabled.gif",
                "/images/modifyfield.gif") {

                    public void actionPerformed(ActionEvent e) {
                        onEdit();
                    }
                };

            // Puts the Edit Field action on the toolbar, placed relative to the add-section
            // action.
            addToolBarAction(modifyFieldAction, addSectionAction);

        }

        @Override
        protected NewFieldInfo onAddItemImpl(int insertAfter,boolean section) {
            if (section) {
                return SelectMessageVariablePanel.onAddSection(this,false,insertAfter);
            }
            DataFormat dataFormat = getDataFormat();
            MessageFlowDataField fld = (MessageFlowDataField) dataFormat.createField("New Variable", DataTypeConstants.DESIGNER_STRING_TYPE);
            return new NewFieldInfo(true, getDataTableModel().addField(insertAfter, fld));
        }

        /**
         * Turns the Name column into a hyperlink that opens the variable's source definition,
         * using the field found at the clicked row of the table that sent the event.
         */
        void enableGoToDef() {
            DataFormatPanel table = getDataFormatPanel();
            ActionListener gotoDefListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // The renderer sends a HyperLinkActionEvent, so the listener can get the
                    // source table and row from it; casting through Object gets past the
                    // compile-time type.
                    HyperLinkCellRenderer.HyperLinkActionEvent hyperLinkActionEvent = (HyperLinkCellRenderer.HyperLinkActionEvent)(Object)e;
                    DataFormatTable sourceTable = (DataFormatTable)hyperLinkActionEvent.getSourceTable();
                    int row = hyperLinkActionEvent.getRow();
                    DataField fld = sourceTable.getDataField(row);
                    goToDefAction.goToDefinition(fld);
                }
            };

            table.getNameColumnRenderer().addActionListener(gotoDefListener);
            table.getNameColumnRenderer().setHyperLinkMask(2);
        }
        
        @Override
        protected boolean supportsChangeDetection() {
            return true;
        }


        /**
         * On later loads the tree is not collapsed again, so sections the user expanded stay as
         * they were.
         */
        @Override
        public void setDesignElement(IDesignElement designElement) {
            super.setDesignElement(designElement);
            if (first) {
                getDataFormatTableView().collapseAll(true);
                refreshTable();
                first = false;
            }
        }
        
        public void synchronizeMessageFields(MessageFlowVariablesFormat variables) {
            variables.synchronizeMessageFields();
                
        }

        /**
         * Context-menu and hyperlink action that opens the message definition behind a message
         * variable and selects the matching field in it.
         */
        class GoToDefinitionAction extends ExtendedAction {

            DataFormatView table;

            GoToDefinitionAction(DataFormatView table) {
                super("Go To Field Definition", "/images/inputfields.gif");
                setHelpId("Navigating to Message Definition of a Message Variable");
                this.table = table;
            }

            public void actionPerformed(ActionEvent e) {
                DataField fld = table.getSelectedField();
                if (fld != null) {
                    goToDefinition(fld);
                }
            }

            /**
             * Only variables whose root is a MessageFlowDataSection come from a message; plain
             * variables return false without a dialog. The section's own name is the first segment
             * of the qualified name and is stripped: for "Order.Header.Id", "Header.Id" is looked
             * up in the original format. A root with no dot leaves orginalField null, so the
             * definition opens with no field selected. The owner comes from the root format, so an
             * inner section still resolves to its whole message; an IMessage is replaced by its
             * message structure. With no owner, an error dialog is shown and false is returned.
             */
            boolean goToDefinition(DataField fld) {
                DesignUIContext cxt = getContext();
                DataField rootField = MessageFlowVariablesFormat.getRootField(fld);
                IDesignElement elm = null;
                DataField orginalField = null;
                if (rootField instanceof MessageFlowDataSection) {
                    MessageFlowDataSection sec = (MessageFlowDataSection) rootField;
                    String messageName = sec.getOriginalMessageName();
                    DataFormat originalFormat = sec.getOriginalFormat();
                    DataFormat originalFormatRoot = originalFormat.getRootFormat(); // get the correct df in case we just go to inner section 
                    String qualifiedName = fld.getQualifiedName();
                    String originalMessageSectionName = sec.getOriginalMessageSectionName();
                    int index = qualifiedName.indexOf('.');
                    if (index != -1) {
                        qualifiedName = qualifiedName.substring(index + 1);
                        orginalField = originalFormat.getQualifiedField(qualifiedName, true);
                    }
                    elm = originalFormatRoot.getParent();
                    if (elm instanceof IMessage) {
                        elm = (IDesignElement) ((IMessage) elm).getMessageStructure();
                    }
                    if (elm != null) {
                        boolean success = cxt.getApplication().getMainWindow().openDesignElement(elm, orginalField, null);
                        return success;
                    }
                    DetailMessagePane.showMessageDialog(MessageFlowDataFormatUIPanel.this, "Unable to locate message definition for '" + messageName + "'.",
                        "Missing Definiton",
                        DetailMessagePane.ERROR_MESSAGE);
                }
                return false;
            }
        }
        class GoToUsagesAction extends ExtendedAction {

            DataFormatTable table;

            GoToUsagesAction(DataFormatTable table) {
                super("Find Usages", "/images/inputfields.gif");
                this.table = table;
            }

            public void actionPerformed(ActionEvent e) {
                DataField fld = table.getSelectedField();
                if (fld != null) {
                    goToUsage(fld);
                }
            }

            /**
             * Follows the same path as goToDefinition, except that the owner is taken from the
             * original format's own parent and not from its root format.
             */
            boolean goToUsage(DataField fld) {
                DesignUIContext cxt = getContext();
                DataField rootField = MessageFlowVariablesFormat.getRootField(fld);
                IDesignElement elm = null;
                DataField orginalField = null;
                if (rootField instanceof MessageFlowDataSection) {
                    MessageFlowDataSection sec = (MessageFlowDataSection) rootField;
                    DataFormat originalFormat = sec.getOriginalFormat();
                    String qualifiedName = fld.getQualifiedName();
                    int index = qualifiedName.indexOf('.');
                    if (index != -1) {
                        qualifiedName = qualifiedName.substring(index + 1);
                        orginalField = originalFormat.getQualifiedField(qualifiedName, true);
                    }

                    elm = originalFormat.getParent();
                    if (elm instanceof IMessage) {
                        elm = (IDesignElement) ((IMessage) elm).getMessageStructure();
                    }
                    if (elm != null) {
                        boolean success = cxt.getApplication().getMainWindow().openDesignElement(elm, orginalField, null);
                        return success;
                    }
                    DetailMessagePane.showMessageDialog(MessageFlowDataFormatUIPanel.this, "Unable to locate message definition for '" + sec.getOriginalMessageName() + "'.",
                        "Missing Definiton",
                        DetailMessagePane.ERROR_MESSAGE);
                }
                return false;
            }
        }

        /**
         * The view saves its UI state, such as which sections are expanded, under the "UIState"
         * key through the panel's state manager.
         */
        @Override
        protected IDataFormatTableView createTableView(DataFormat df) {
            return new MessageFlowDataFormatTableView(df, "UIState", getUIStateManager());
        }


        /**
         * Editable Scope column whose combo box offers every VariableScope value.
         */
        class VariableScopeColumn extends AbstractDataFormatColumn {
            JComboBox variableScopeCombo = new JComboBox(VariableScope.values());
            DefaultCellEditor variableScopeCellEditor  = new DefaultCellEditor(variableScopeCombo);

            public VariableScopeColumn() {
                super("Scope");
                super.setPreferredWidth(80);
            }

            @Override
            public Object getValue(TableViewDataField fld) {
                DataField nfld = fld.getDataField();
                if (nfld instanceof MessageFlowField) {
                    MessageFlowField mfld = (MessageFlowField) nfld;
                    return mfld.getFieldScope();
                }
                return null;
            }

            /**
             * Only a real change of scope has side effects. Moving into LOCAL or CACHED makes the
             * field optional; moving out of one of these into any other scope makes it required
             * again. Going from LOCAL to CACHED therefore leaves it optional, and the new scope is
             * stored last.
             */
            @Override
            public void setValue(TableViewDataField fld, Object value) {
                DataField nfld = fld.getDataField();
                if (nfld instanceof MessageFlowField) {
                    MessageFlowField mfld = (MessageFlowField) nfld;
                    VariableScope newScope = (VariableScope) value;
                    VariableScope oldScope = mfld.getFieldScope();
                    if (newScope != oldScope) {
                        if (isLocalLikeScope(newScope)) {
                            mfld.setOptional(true);
                        } else if (isLocalLikeScope(oldScope)){
                            mfld.setOptional(false);
                        }
                        mfld.setFieldScope(newScope);
                    }
                    
                }
            }

            /**
             * LOCAL and CACHED are handled the same way for optionality.
             */
            private boolean isLocalLikeScope(VariableScope newScope) {
                if (newScope == VariableScope.LOCAL || newScope == VariableScope.CACHED) {
                    return true;
                }
                return false;
            }

            /**
             * Rows that are not a MessageFlowField are never editable; for the others the base
             * column's answer stands.
             */
            @Override
            public boolean isEditable(TableViewDataField fld) {
                boolean editable = super.isEditable(fld);
                DataField nfld = fld.getDataField();
                if (nfld instanceof MessageFlowField) {
                    editable &= true;
                } else {
                    return false;
                }
                return editable;
            }
            
            @Override
            public TableCellEditor getCellEditor() {
                return variableScopeCellEditor;
            }

        }


        /**
         * Table view tied to the variables format: it creates a default format, blocks reparenting
         * and uses the variables XML serializer.
         */
        public class MessageFlowDataFormatTableView extends IDataFormatTableView {

            /**
             * 
             * @param df the data format
             * @param uiFieldsFormatState the id to save ui states like expanded sections
             */
            public MessageFlowDataFormatTableView(DataFormat df, String uiFieldsFormatState, UIStateManager uiStateManager) {
                super(df, uiFieldsFormatState, uiStateManager);
            }

            @Override
            protected DataFormat createDataFormat(DataFormat df) {
                // With no format given, an empty MessageFlowVariablesFormat named "Data" is
                // created.
                if (df == null) {
                    df = new MessageFlowVariablesFormat("Data");
                }
                return df;
            }

            /**
             * No field may be placed under another one, so the variable list stays flat.
             */
            @Override
            protected boolean canParent(DataField parent, DataField child) {
                return false;
            }

            /**
             * Only message-flow variables and message-flow sections count as stand-alone fields.
             */
            @Override
            protected boolean isStandAloneField(DataField fld) {
                if (!(fld instanceof MessageFlowDataField) &&
                    !(fld instanceof MessageFlowDataSection))
                {
                    return false;
                }
                return true;
            }


            @Override
            protected DataFormatXML createDataFormatXML() {
                return new MessageFlowVariablesXML();
            }
            
        }

    }

    /**
     * Holds whichever rule panel fits the selected field and writes that panel's edits back to the
     * field before the selection or panel changes.
     */
    class VariablesParserPanel extends JPanel {

        FieldVariableRulePanel fieldVariableRulePanel = new FieldVariableRulePanel();
        MessageVariableRulePanel messageVariableRulePanel = new MessageVariableRulePanel();
        RulePanel currentPanel;
        boolean readOnly = false;
        private DataField fld;

        VariablesParserPanel() {
            setLayout(new BorderLayout(0, 0));
            fieldVariableRulePanel.initUI();
            messageVariableRulePanel.initUI();
        }

        private void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            SwingUtils.setReadOnly(this, readOnly);
        }

        /**
         * Saving comes first so that edits in the outgoing panel are not lost; if the same panel
         * is requested again it is left in place and only saved.
         */
        void setCurrentPanel(RulePanel panel) {
            saveRule();
            if (panel != currentPanel) {
                if (currentPanel != null) {
                    remove(currentPanel);
                }
                panel.setBackground(getBackground());
                add(panel, BorderLayout.CENTER);
                currentPanel = panel;
                validate();
                repaint();
            }
        }

        /**
         * Saves into the previous field before fld is replaced. Sections get the message panel and
         * other fields get the field panel; null matches neither branch, so the current panel
         * stays visible while fld becomes null, and later saves do nothing.
         */
        void setSelectedField(DataField fld) {
            saveRule();
            this.fld = fld;
            if (fld instanceof DataFieldSection) {
                messageVariableRulePanel.setDataField(fld, readOnly);
                setCurrentPanel(messageVariableRulePanel);
            } else if (fld instanceof DataField) {
                fieldVariableRulePanel.setDataField(fld, readOnly);
                setCurrentPanel(fieldVariableRulePanel);
            }
        }

        /**
         * Loading a new element clears the selection after saving any pending edits.
         */
        void setDesignElement(IDesignElement designElement) {
            setSelectedField(null);
        }

        void updateDesignElement() {
            saveRule();
        }

        /**
         * Nothing is written while no panel is showing or no field is selected.
         */
        void saveRule() {
            if (currentPanel != null && fld != null) {
                currentPanel.updateDataField();
            }
        }
        /**
         * Passes a scope change on to whichever rule panel is showing.
         */
        private void enableDisableRequired(VariableScope newScope) {
            if ((currentPanel != null && currentPanel instanceof FieldVariableRulePanel)) {
                ((FieldVariableRulePanel) currentPanel).enableDisableRequired(newScope);
            }
            else if ((currentPanel != null && currentPanel instanceof MessageVariableRulePanel)){
                ((MessageVariableRulePanel) currentPanel).enableDisableRequired(newScope);
            }
        }
    }

    /**
     * Rule panel for a single variable with one Required checkbox; it shows the field's current
     * state and writes it back on save.
     */
    class FieldVariableRulePanel extends RulePanel {

        JLabel labelOptional = new JLabel("Required");
        JCheckBox jRequiredCheckBox = new JCheckBox();
        protected DataField fld;

        protected void initUI() {
            // TableLayout columns are a 12-pixel margin, label, 20-pixel gap, checkbox and margin,
            // and rows are a margin, the content row and a margin; "1, 1" and "3, 1" place the
            // label and checkbox in the content row.
            double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 12},
                {12, TableLayout.PREFERRED, 12}
            };
            jRequiredCheckBox.setOpaque(false);
            setLayout(new TableLayout(tableLayoutInfo));
            add(labelOptional, "1, 1");
            add(jRequiredCheckBox, "3, 1");
            setPreferredSize(new Dimension(200, 125));
            setVisible(true);

            addModificationListener(jRequiredCheckBox);
            setDesignElementUI(MessageFlowVariablesUI.this);
        }


        @Override
        public void setDataField0(DataField fldset) {
            fld = fldset;
            jRequiredCheckBox.setSelected(fld.isRequired());
            if (fldset instanceof MessageFlowDataField) {
                MessageFlowDataField mfld = (MessageFlowDataField) fld;
                VariableScope fieldScope = mfld.getFieldScope();
                if (!fieldScope.isInputOrOutput()) {
                    jRequiredCheckBox.setEnabled(false);
                }
            } else {
                jRequiredCheckBox.setEnabled(false);
            }
            boolean readOnly = isReadOnly();
            if (readOnly) {
                jRequiredCheckBox.setEnabled(false);
            }
            
        }



        @Override
        public DataField updateDataField0() {
            if (fld instanceof MessageFlowDataField) {
                MessageFlowDataField mfld = (MessageFlowDataField) fld;
                mfld.setRequired(jRequiredCheckBox.isSelected());
            }
            return fld;
        }

        /**
         * Scopes that are not input or output force Required off and lock it; input and output
         * scopes force it on and unlock it. For example, switching to an input scope ticks the box
         * even if it was clear before.
         */
        private void enableDisableRequired(VariableScope newScope) {
            if (fld instanceof MessageFlowDataField) {
                if (!newScope.isInputOrOutput()) {
                    jRequiredCheckBox.setSelected(false);
                    jRequiredCheckBox.setEnabled(false);
                } 
                else {
                    jRequiredCheckBox.setSelected(true);
                    jRequiredCheckBox.setEnabled(true);
                }
            }
            
        }
    }


    /**
     * Rule panel for a message or type section, with Required and Repeating checkboxes.
     */
    class MessageVariableRulePanel extends RulePanel {

        JLabel labelOptional = new JLabel("Required");
        JCheckBox jRequiredCheckBox = new JCheckBox();
        JLabel labelRepeating = new JLabel("Repeating");
        JCheckBox jRepeatingCheckBox = new JCheckBox();
        protected DataFieldSection fld;

        protected void initUI() {
            // Same column grid as the field panel, with two content rows, Required and then
            // Repeating, separated by a 10-pixel gap.
            double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 12},
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
            };
            setLayout(new TableLayout(tableLayoutInfo));

            add(labelOptional, "1, 1");
            add(jRequiredCheckBox, "3, 1");

            add(labelRepeating, "1, 3");
            add(jRepeatingCheckBox, "3, 3");
            setPreferredSize(new Dimension(200, 125));
            setVisible(true);

            addModificationListener(jRequiredCheckBox);
            addModificationListener(jRepeatingCheckBox);
        }

        @Override
        public void setDataField0(DataField fldset) {
            fld = (DataFieldSection) fldset;
            jRequiredCheckBox.setSelected(fld.isRequired());
            jRepeatingCheckBox.setSelected(fld.isRepeating());
            // A section that is not a MessageFlowDataSection gets both checkboxes locked; a
            // message-flow section locks only Required, and only when its scope is not input or
            // output.
            if (fld instanceof MessageFlowDataSection) {
                MessageFlowDataSection mfld = (MessageFlowDataSection) fld;
                VariableScope fieldScope = mfld.getFieldScope();
                if (!fieldScope.isInputOrOutput()) {
                    jRequiredCheckBox.setEnabled(false);
                }
            } else {
                jRequiredCheckBox.setEnabled(false);
                jRepeatingCheckBox.setEnabled(false);
            }
            // Read-only mode locks Required alone; Repeating is left as the checks above set it.
            boolean readOnly = isReadOnly();
            if (readOnly) {
                jRequiredCheckBox.setEnabled(false);
            }
        }

        @Override
        public DataField updateDataField0() {
            if (fld instanceof MessageFlowDataSection) {
                fld.setRequired(jRequiredCheckBox.isSelected());
                fld.setNonRepeatingMessage(!jRepeatingCheckBox.isSelected());
            }
            return fld;
        }

        /**
         * Same scope rule as the field panel: input and output scopes tick and unlock Required,
         * and any other scope clears and locks it.
         */
        private void enableDisableRequired(VariableScope newScope) {
            if (fld instanceof MessageFlowDataSection) {
                if(!newScope.isInputOrOutput()){
                    jRequiredCheckBox.setSelected(false);
                    jRequiredCheckBox.setEnabled(false);
                }
                else {
                    jRequiredCheckBox.setSelected(true);
                    jRequiredCheckBox.setEnabled(true);
                }
            }
            
        }
    }
}
