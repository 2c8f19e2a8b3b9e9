/*
 * Provides a Swing editor for a set of field validation rules, with a table of the rules' data
 * format fields on top and a rule list panel below. In list mode the table is hidden and the list
 * shows every rule; in field-wise mode the list shows the rules of the selected table row.
 * Selection changes, context-menu actions, the mode toggle and updates all push pending edits from
 * the list back into the rules through saveCurrentFieldValidation before the list changes. A
 * nested filter limits table rows to fields that carry rules, and a nested model adds
 * detailed-name and rule-summary columns. setDesignElement must run before most methods, since the
 * rules start out null.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldFilter;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldScanner;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MappingFilterOptions;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextTableCellProvider;
import com.ixnodor.transform.design.ui.GoToHelper;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.DefaultDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.PopupMenuAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.MultiLineTextCellRenderer;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * Also serves formula design contexts for rule cells, so the rule editor knows the target field,
 * code type and local variables of the rule being edited.
 */
public class ValidationRulesUI extends DesignElementUI implements FormulaDesignContextTableCellProvider {

    /**
     * Text colors getValidationColor gives to field names carrying a Mandatory, NotAllowed or
     * NotUsed rule.
     */
    public static final Color MANDATORY_COLOR = new Color(0, 72, 0);
    public static final Color NOTALLOWED_COLOR = new Color(72, 0, 0);
    public static final Color NOTUSED_COLOR = Color.darkGray;

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    /**
     * Stays null until setDesignElement; most methods dereference it without a check.
     */
    ValidationRules validationRules = null;

    DataFormatTable dataFieldsTable = new DataFormatTable(0);
    JScrollPane dataFieldsScrollPane = dataFieldsTable.getScrollPane();

    JPanel topPanel = null;
    /**
     * Table model for the fields table; the constructor's local column model of the same name
     * hides this field inside that constructor only.
     */
    ValidationModelImpl model;

    /**
     * Field whose rules the list last showed in field-wise mode, or null for none or for the root
     * section; used as the selected field of formula contexts.
     */
    private DataField currentField = null;
    /**
     * True once the list has been bound to a table row, so saveCurrentFieldValidation knows in
     * field-wise mode whether there are field edits to write back.
     */
    boolean hasSelection = false;
    private ValidationRuleListPanel ruleListPanel;
    /**
     * Starts false, so the panel opens in list mode with the table's top panel hidden by
     * setValidationRules.
     */
    boolean fieldWiseMode = false;
    TitledBorder validationBorder = new TitledBorder("Validation");

    JSplitPane horSplitPane = new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT, true);
    /**
     * Kept so field-wise mode can restore the divider after list mode shrinks it to zero.
     */
    int dividerSize;
    /**
     * The panel itself when no container was given; ValidationRuleListPanel gets it and getInsets
     * compares against it.
     */
    DesignElementUI containerUI;

    public static final int NAME_COLUMN = 0;
    public static final int ALIAS_COLUMN = 1;
    public static final int TYPE_COLUMN = 2;
    public static final int DESCRIPTION_COLUMN = 3;

    /**
     * One filter instance is reused; applyFilter and setDesignElement reset its cached field set
     * instead of replacing it.
     */
    ValidationFieldsFilter filter = new ValidationFieldsFilter();
    FilterAction filterAction = new FilterAction();
    private ActionToolBar destToolBar = new ActionToolBar();

    public ValidationRulesUI() {
        // Standalone use: with no container the element counts as enterprise, so the Format Type
        // column is removed rather than hidden.
        this(null, true);
    }

    public ValidationRulesUI(DesignElementUI containerUI) {
        this(containerUI, false);
    }

    /**
     * Builds the table, list, split pane, listeners and context menu. Any exception is only logged
     * at debug level, so a failure leaves a partly built panel.
     */
    public ValidationRulesUI(DesignElementUI containerUI, boolean enterpriseElement) {
        try {
            SwingUtils.setViewPanelProperties(this);
            HelpManager.getHelpManager().setHelpId(this, "Validation Rules UI");

            // A null container means this panel stands on its own; getInsets then returns
            // DEFAULT_INSETS.
            if (containerUI == null) {
                containerUI = this;
            }

            this.containerUI = containerUI;
            ruleListPanel = new ValidationRuleListPanel(containerUI, this);
            // The model is built with enterpriseElement false whatever the constructor argument;
            // the argument only decides below whether column 3 is removed or hidden.
            model = new ValidationModelImpl("val", false);

            horSplitPane.setResizeWeight(0.5);
            dividerSize = 3;
            horSplitPane.setDividerSize(dividerSize);

            dataFieldsTable.setModel(model);
            TableColumnModel model = dataFieldsTable.getColumnModel();

            model.getColumn(ValidationModelImpl.VALIDATION_COLUMN).setCellRenderer(new MultiLineTextCellRenderer());
            // Model column 4 is Description; like the Validation column it may span several lines.
            model.getColumn(4).setCellRenderer(new MultiLineTextCellRenderer());

            if (enterpriseElement) {
                dataFieldsTable.removeColumn(3);
            } else {
                dataFieldsTable.hideColumn(3);
            }
            dataFieldsTable.hideColumn(ALIAS_COLUMN);
            // Moves the Validation column (model index 6) to the view position now held by Type,
            // so rule summaries sit right after the name.
            dataFieldsTable.moveColumn(dataFieldsTable.convertColumnIndexToView(6), dataFieldsTable.convertColumnIndexToView(TYPE_COLUMN));
 
            dataFieldsTable.setFilter(filter);
            initUI();

            horSplitPane.setBorder(SwingUtils.EMPTY_BORDER);
            dataFieldsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            TableHelper.initTable(dataFieldsTable, false);
            dataFieldsTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(150);
            dataFieldsTable.getColumnModel().getColumn(ALIAS_COLUMN).setPreferredWidth(90);
            dataFieldsTable.getColumnModel().getColumn(TYPE_COLUMN).setPreferredWidth(70);
            dataFieldsTable.getColumnModel().getColumn(DESCRIPTION_COLUMN).setPreferredWidth(200);

            TableHelper.initKeySearchSupport(dataFieldsTable, NAME_COLUMN);
            TableHelper.initAutoResizeSupport(dataFieldsTable);

            // The toggle first writes back edits made under the current mode, then flips the mode
            // with sync on, so the selected rule carries across.
            ruleListPanel.setToggleModeListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveCurrentFieldValidation();
                    setFieldWiseMode(!fieldWiseMode, true);
                }
            });
            // Every row change goes through fieldSelectionChanged, which saves the previous
            // field's edits before the list is rebound.
            dataFieldsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent le) {
                    fieldSelectionChanged();
                }
            });

            dataFieldsTable.enableContextMenuSupport();
            // Null entries sit between groups: presence rules, BD and Guideline, then Enumeration.
            List validations = new ArrayList();
            validations.add(createValidationAction(ValidationType.Mandatory));
            validations.add(null);
            validations.add(createValidationAction(ValidationType.NotAllowed));
            validations.add(createValidationAction(ValidationType.NotUsed));
            validations.add(null);
            validations.add(createValidationAction(ValidationType.BD));
            validations.add(createValidationAction(ValidationType.Guideline));
            validations.add(null);
            validations.add(createValidationAction(ValidationType.Enumeration));

            PopupMenuAction validationsAction = new PopupMenuAction("Validations", ImageUtils.getImage(
                    "/images/validation.gif", this), validations);
            dataFieldsTable.addContextMenuAction(validationsAction);
            setMinimumSize(new Dimension(200, 100));
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /**
     * Each menu item saves pending list edits, adds the rule type to every selected field, and in
     * field-wise mode rebuilds the list so the new rule appears.
     */
    private ExtendedAction createValidationAction(final ValidationType validationType) {
        return new ExtendedAction(validationType.getDisplayName(), null) {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveCurrentFieldValidation();
                addValidation(validationType);
                if (fieldWiseMode) {
                    showSelectedFieldValidations();
                }
            }
        };
    }

    /**
     * For each selected field that lacks the type, conflicting presence rules are removed and the
     * new rule takes the first removed rule's name. Example: a field with Mandatory rule "V3"
     * given NotUsed loses V3 and gets a NotUsed rule named V3; with no conflict a fresh unique
     * name is used. A field already holding the type is left unchanged.
     */
    private void addValidation(ValidationType validationType) {
        DataField[] selectedFields = dataFieldsTable.getSelectedFields();
        if (selectedFields.length == 0) {
            return;
        }

        // Fired once before the loop whenever anything is selected, even if every field already
        // has the type.
        fireDesignElementModified();
        for (int i = 0; i < selectedFields.length; i++) {
            DataField selectedField = selectedFields[i];
            List selFieldValidations = getValidations(selectedField);
            if (!containsValidation(selFieldValidations, validationType)) {
                String name = null;
                List conflicts = getConflictingValidations(selFieldValidations, validationType);
                for (int j = 0; j < conflicts.size(); j++) {
                    FieldValidationRule fieldValidationRule = (FieldValidationRule) conflicts.get(j);
                    validationRules.remove(fieldValidationRule);
                    if (j == 0) {
                        name = fieldValidationRule.getName();
                    }
                }

                if (name == null) {
                    name = validationRules.getUniqueValidationName();
                }

                FieldValidationRule validationRule = validationRules.createValidationRule(name, null, validationType);
                validationRule.setAppliesTo(selectedField);
                validationRules.addValidationRule(validationRule);
            }
        }
    }

    /**
     * Returns the rules of one field that isConflicting rejects next to the new type, keeping
     * their list order so the first gives its name to the replacement.
     */
    private List getConflictingValidations(List selFieldValidations, ValidationType validationType) {
        List<FieldValidationRule> toRet = new ArrayList();
        for (int i = 0; i < selFieldValidations.size(); i++) {
            FieldValidationRule fieldValidationRule = (FieldValidationRule) selFieldValidations.get(i);
            if (isConflicting(fieldValidationRule.getRuleType(), validationType)) {
                toRet.add(fieldValidationRule);
            }
        }
        return toRet;
    }

    /**
     * Mandatory, NotAllowed and NotUsed exclude each other: any two different members of that trio
     * conflict, in either order. A type never conflicts with itself, and all other types conflict
     * with nothing.
     */
    private boolean isConflicting(ValidationType validationType1, ValidationType validationType2) {
        if (validationType1 == ValidationType.Mandatory) {
            if ((validationType2 == ValidationType.NotAllowed) || (validationType2 == ValidationType.NotUsed)) {
                return true;
            }
        }

        if (validationType1 == ValidationType.NotUsed) {
            if ((validationType2 == ValidationType.NotAllowed) || (validationType2 == ValidationType.Mandatory)) {
                return true;
            }
        }

        if (validationType1 == ValidationType.NotAllowed) {
            if ((validationType2 == ValidationType.NotUsed) || (validationType2 == ValidationType.Mandatory)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares by rule type only, so a field holds at most one rule per type when added through
     * addValidation.
     */
    private boolean containsValidation(List selFieldValidations, ValidationType validationType) {
        for (int i = 0; i < selFieldValidations.size(); i++) {
            FieldValidationRule fieldValidationRule = (FieldValidationRule) selFieldValidations.get(i);
            if (fieldValidationRule.getRuleType() == validationType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Wraps the table scroll pane with a header line whose right side holds the toolbar with the
     * filter toggle, and stores the result in topPanel for setFieldWiseMode to show or hide.
     */
    protected JPanel createTopPanel(JComponent topComponent) {
        topPanel = new JPanel();
        SwingUtils.setViewPanelProperties(topPanel);
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add(topComponent, BorderLayout.CENTER);

        JPanel topLinePanel = new JPanel(new BorderLayout());

        topLinePanel.setOpaque(false);
        topLinePanel.add(destToolBar, BorderLayout.EAST);
        topLinePanel.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));
        topPanel.add(topLinePanel, BorderLayout.NORTH);

        destToolBar.addSeparator();
        destToolBar.addToolBarAction(filterAction);

        destToolBar.initToolbar();
        destToolBar.initTableToolBarBorder();
        destToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));

        destToolBar.setButtonMargin(new Insets(0, 0, 0, 0));
        destToolBar.setOpaque(false);

        return topPanel;
    }

    /**
     * Flips the enabled flag on the rules' own filter options, so the state is stored with the
     * rules, then re-applies it.
     */
    void toggleFilter() {
        MappingFilterOptions mappingFilterOptions = validationRules.getFilterOptions();
        mappingFilterOptions.setFilterEnabled(!mappingFilterOptions.isFilterEnabled());
        applyFilter();
    }

    /**
     * Resetting the filter's cache alone does not redraw rows; setting the filter on the table
     * again makes it re-evaluate every field.
     */
    void applyFilter() {
        applyFilter(validationRules.getFilterOptions().isFilterEnabled());
        dataFieldsTable.setFilter(filter);
    }

    public void setValidationVisible(boolean visible) {
        ruleListPanel.setValidationVisible(visible);
    }

    /**
     * Toolbar toggle for the filter; it starts unchecked, and applyFilter later syncs its state
     * with the rules' options.
     */
    private class FilterAction extends ExtendedAction {

        public FilterAction() {
            super("Filter", ImageUtils.getImage("/images/filter.gif", ValidationRulesUI.this), '\0');
            setChecked(Boolean.FALSE);
            setHelpId("Validation Filter");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            toggleFilter();
        }
    }

    /**
     * Clears the filter's cached field set before writing the flag, so the next isMatch rebuilds
     * the set from the current rules.
     */
    void applyFilter(boolean applyFilter) {
        filter.validationsChanged(validationRules);
        validationRules.getFilterOptions().setFilterEnabled(applyFilter);
        filterAction.setSelected(applyFilter);
    }

    /**
     * Accepts every field while the options' filter is off. When on, it builds once a set of
     * fields named by rules plus their ancestor sections, and per the options their siblings, all
     * fields of a targeted section, and non-optional fields, then matches by set membership.
     */
    public static class ValidationFieldsFilter implements DataFieldFilter {

        private ValidationRules validationRules;
        /**
         * Cached set of matching fields; null means it must be rebuilt by markMappingFields.
         */
        Set validationFields = new HashSet();
        MappingFilterOptions mappingFilterOptions = new MappingFilterOptions();

        public ValidationFieldsFilter() {
        }

        public MappingFilterOptions getMappingFilterOptions() {
            return mappingFilterOptions;
        }

        public void setMappingFilterOptions(MappingFilterOptions mappingFilterOptions) {
            this.mappingFilterOptions = mappingFilterOptions;
        }

        /**
         * Takes the options object from the rules themselves, so toggling through the rules is
         * seen here without copying.
         */
        public void validationsChanged(ValidationRules validationRules) {
            this.validationRules = validationRules;
            validationFields = null;
            mappingFilterOptions = validationRules.getFilterOptions();
        }

        /**
         * Rebuilds only when the cache is null and filtering is on; with no rules the set stays
         * empty and nothing matches.
         */
        private void markMappingFields() {
            if ((validationFields == null) && mappingFilterOptions.isFilterEnabled()) {
                validationFields = new HashSet();
                if (validationRules != null) {
                    List allValidationRules = validationRules.getAllValidationRules();
                    for (int i = 0; i < allValidationRules.size(); i++) {
                        FieldValidationRule fieldValidationRule = (FieldValidationRule) allValidationRules.get(i);
                        DataField fld = fieldValidationRule.getAppliesTo();
                        addField(fld);

                        if ((fld != null) && mappingFilterOptions.isIncludeSiblingsOfFieldsWithMapping()) {
                            addSiblings(fld);
                        }

                        // Only direct fields of the section's format are added, but each is added
                        // with its ancestors.
                        if ((fld instanceof DataFieldSection) && mappingFilterOptions.isShowAllFieldsUnderSectionWithMapping()) {
                            DataFieldSection sec = (DataFieldSection) fld;
                            DataFormat sectionFormat = sec.getSectionFormat();
                            for (int j = 0; j < sectionFormat.getFieldCount(); j++) {
                                DataField secField = sectionFormat.getField(j);
                                addField(secField);
                            }
                        }
                    }

                    // Starts from the root format; nested mandatory fields are reached through
                    // addField0 when their sections are added.
                    if (mappingFilterOptions.isShowMandatoryFields()) {
                        DataFormat destinationFormat = validationRules.getDataFormat();
                        addMandatoryChildren(destinationFormat);
                    }
                }
            }
        }

        /**
         * Adds every field of the parent format, the rule's field included, without walking their
         * ancestors.
         */
        private void addSiblings(DataField fld) {
            DataFormat df = fld.getParentFormat();
            if (df != null) {
                for (int i = 0; i < df.getFieldCountAvailable(); i++) {
                    DataField field = df.getField(i);
                    addField(field, false);
                }
            }
        }

        private void addMandatoryChildren(DataFieldSection sec) {
            DataFormat df = sec.getSectionFormat();
            if (df != null) {
                addMandatoryChildren(df);
            }
        }

        /**
         * Non-optional fields are added without ancestors; a non-optional section in turn pulls in
         * its own non-optional fields through addField0, so the walk goes down section by section.
         */
        private void addMandatoryChildren(DataFormat df) {
            for (int i = 0; i < df.getFieldCountAvailable(); i++) {
                DataField field = df.getField(i);
                if (!field.isOptional()) {
                    addField(field, false);
                }
            }
        }

        private void addField(DataField fld) {
            addField(fld, true);
        }

        /**
         * Recursion climbs from a field to the section owning its format, and stops at a field
         * with no parent format or section, or at one already in the set.
         */
        private void addField(DataField fld, boolean addAnscestors) {
            if (fld != null && !isFieldAdded(fld)) {
                addField0(fld);

                if (addAnscestors) {
                    DataFormat parentFormat = fld.getParentFormat();
                    if (parentFormat != null) {
                        DataFieldSection parentSection = parentFormat.getParentSection();
                        if (parentSection != null) {
                            addField(parentSection, addAnscestors);
                        }
                    }
                }
            }
        }

        private boolean isFieldAdded(DataField fld) {
            return validationFields.contains(fld);
        }

        /**
         * When mandatory fields are shown, adding any section also adds its required children,
         * whichever path added the section.
         */
        private void addField0(DataField fld) {
            validationFields.add(fld);
            if (mappingFilterOptions.isShowMandatoryFields() && (fld instanceof DataFieldSection)) {
                addMandatoryChildren((DataFieldSection) fld);
            }
        }

        @Override
        public boolean isMatch(DataField fld) {
            if (!mappingFilterOptions.isFilterEnabled()) {
                return true;
            }

            // The set is built lazily on the first match after a reset, so a filter pass over many
            // rows scans the rules only once.
            markMappingFields();
            return isFieldAdded(fld);
        }
    }

    /**
     * Table model with seven columns: the five base ones plus Detailed Name (index 5) and
     * Validation (index 6), both filled here from the field and its rules.
     */
    public class ValidationModelImpl extends DefaultDataFormatTableModel {

        final String uiState;
        private boolean enterpriseElement;

        public static final int DETAILED_NAME = 5;
        public static final int VALIDATION_COLUMN = 6;

        protected ValidationModelImpl(String uiState, boolean enterpriseElement) {
            super(new String[]{
                "Field Name", "Alias", "Type", "Format Type", "Description",
                "Detailed Name", "Validation"
            });
            this.uiState = uiState;
            this.enterpriseElement = enterpriseElement;
        }

        /**
         * Binds a format under the "val" UI-state key with this panel's state manager.
         */
        public final void setDataFormat(DataFormat nf) {
            super.setDataFormat(nf, uiState, ValidationRulesUI.this.getUIStateManager());
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            TableViewDataField tableField = tableView.getField(rowIndex);
            DataField nfld = tableField.getDataField();
            if (columnIndex == 5) {
                return nfld.getDetailedName();
            } else if (columnIndex == VALIDATION_COLUMN) {
                // Joins the field's rule summaries with line breaks; a null summary leaves an
                // empty line. Example: summaries A, null and C give "A\n\nC". A field without
                // rules gives an empty buffer.
                List validations = getValidations(nfld);
                StringBuffer toRet = new StringBuffer();
                for (int i = 0; i < validations.size(); i++) {
                    FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
                    Object ruleSummary = fieldValidationRule.getRuleSummary();
                    if (i > 0) {
                        toRet.append("\n");
                    }
                    if (ruleSummary != null) {
                        toRet.append(ruleSummary);
                    }
                }
                return toRet;
            }
            return super.getValueAt(rowIndex, columnIndex);
        }
    }

    /**
     * Shared by the model, the name renderer and addValidation, so all read the rules straight
     * from validationRules with no cache.
     */
    private List getValidations(DataField dataField) {
        return validationRules.getFieldValidationRules(dataField);
    }

    @Override
    public Insets getInsets() {
        return containerUI == this ? DEFAULT_INSETS : super.getInsets();
    }

    public DataFormatTable getDataFormatTable() {
        return dataFieldsTable;
    }

    @Override
    public Object getCurrentLocation() {
        return ruleListPanel.getSelectedValidation();
    }

    /**
     * A string location is first resolved through the rules. A rule is selected in the list; a
     * field is selected in the table and switches to field-wise mode without sync. Returns false
     * for other objects or when the field is not in the table.
     */
    public boolean selectLocation(Object location, String property) {
        if (location instanceof String) {
            location = validationRules.getLocationFromString((String) location);
        }

        if (location instanceof FieldValidationRule) {
            FieldValidationRule fieldValidationRule = (FieldValidationRule) location;
            return ruleListPanel.selectLocation(fieldValidationRule);
        } else if (location instanceof DataField) {
            if (dataFieldsTable.selectField((DataField) location)) {
                setFieldWiseMode(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Saving before rebinding writes the previous field's edits back before the list switches to
     * the new field.
     */
    void fieldSelectionChanged() {
        saveCurrentFieldValidation();
        if (fieldWiseMode) {
            showSelectedFieldValidations();
        }
    }

    /**
     * With no row selected only the state is cleared and the list keeps its content. Selecting the
     * section that wraps the rules' own format passes a null field, the same value list mode uses.
     */
    private void showSelectedFieldValidations() {
        DataField selectedField;
        int row = dataFieldsTable.getSelectedRow();

        if (row == -1) {
            currentField = null;
            hasSelection = false;
            return;
        } else {
            selectedField = model.getDataField(row);
            if (selectedField instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) selectedField;
                if (section.getSectionFormat() == validationRules.getDataFormat()) {
                    selectedField = null;
                }
            }
        }

        ruleListPanel.setValidationRules(validationRules, selectedField, getContext());
        currentField = selectedField;
        hasSelection = true;
        repaint();
        validate();
    }

    private void setFieldWiseMode(boolean fieldWiseMode) {
        setFieldWiseMode(fieldWiseMode, false);
    }

    /**
     * Switches layout and the list's scope. With sync, field-wise mode first selects the rule's
     * target field, which rebinds the list through the selection listener, and only then reselects
     * the rule; reselecting earlier would be lost when the list is rebuilt.
     */
    private void setFieldWiseMode(boolean fieldWiseMode, boolean sync) {
        this.fieldWiseMode = fieldWiseMode;
        FieldValidationRule selectedValidationRule = ruleListPanel.getSelectedValidation();

        if (fieldWiseMode) {
            if (sync && (selectedValidationRule != null)) {
                DataField appliesTo = selectedValidationRule.getAppliesTo();
                if (appliesTo != null) {
                    dataFieldsTable.selectField(appliesTo);
                }
            }

            topPanel.setVisible(true);
            horSplitPane.setDividerSize(dividerSize);
            horSplitPane.setTopComponent(topPanel);
            dataFieldsScrollPane.setBorder(SwingUtils.EMPTY_BORDER);

            showSelectedFieldValidations();

            if (sync && (selectedValidationRule != null)) {
                ruleListPanel.setSelectedValidationRule(selectedValidationRule);
            }

            horSplitPane.invalidate();
        } else {
            topPanel.setVisible(false);
            horSplitPane.setDividerSize(0);
            horSplitPane.setTopComponent(null);
            ruleListPanel.setBorder(null);
            ruleListPanel.setValidationRules(validationRules, null, getContext());

            if (sync && (selectedValidationRule != null)) {
                ruleListPanel.setSelectedValidationRule(selectedValidationRule);
            }
        }

        validate();
    }

    /**
     * The column is ignored; the row indexes the list panel's rules. Custom-class rules get no
     * formula context and yield null.
     */
    public FormulaDesignContext getFormulaDesignContext(int row, int column) {
        FieldValidationRule fieldValidationRule = ruleListPanel.getValidationAt(row);

        if (fieldValidationRule.getRuleType() != ValidationType.CUSTOM_CLASS) {
            return updateCurrentFieldContext(createFormulaDesignContext(), fieldValidationRule);
        } else {
            return null;
        }
    }

    /*This can be used for currently edited validation*/
    public FormulaDesignContext getFormulaDesignContext() {
        FormulaDesignContext formulaDesignContext = createFormulaDesignContext();
        updateCurrentFieldContext(formulaDesignContext);
        return formulaDesignContext;
    }

    /**
     * Built from the root of the model's format, so formulas can reach fields beyond the rules'
     * own format, and uses the rules' namespaces.
     */
    private FormulaDesignContext createFormulaDesignContext() {
        FormulaDesignContext formulaDesignContext = new FormulaDesignContext(model.getDataFormat().getRootFormat(), model.getDataFormatTableView());

        formulaDesignContext.setNamespaceManager(validationRules.getNamespaceManager());

        return formulaDesignContext;
    }

    private FormulaDesignContext updateCurrentFieldContext(FormulaDesignContext formulaDesignContext) {
        FieldValidationRule fieldValidationRule = ruleListPanel.getEditingValidation();
        if (fieldValidationRule == null) {
            fieldValidationRule = ruleListPanel.getSelectedValidation();
        }

        return updateCurrentFieldContext(formulaDesignContext, fieldValidationRule);
    }

    /**
     * Resolves the rule's target field, falling back to a prototype found by name when only name
     * information is stored. XPath rules switch the code type. The title shortens the qualified
     * name using a limit of 60 and "...". $this gets the nearest message's structure, and $element
     * a section target's format.
     */
    private FormulaDesignContext updateCurrentFieldContext(FormulaDesignContext formulaDesignContext, FieldValidationRule fieldValidationRule) {
        DataField appliesTo = null;

        if (fieldValidationRule != null) {
            appliesTo = fieldValidationRule.getAppliesTo();
            if (appliesTo == null) {
                FieldValidationRule.AppliesToInfo toInfo = fieldValidationRule.getAppliesToInfo();
                if (!StringUtils.isEmpty(toInfo.getAppliesToFieldName())) {
                    DataField prototypeField = getOrComputeProtoTypeAppliesToField(toInfo);
                    appliesTo = prototypeField;
                }
            }

            if (fieldValidationRule.getRuleType() == ValidationType.XPATH) {
                formulaDesignContext.setCodeType(CodeType.XPATH);
            }
            formulaDesignContext.setDefaultField(appliesTo);
        }

        formulaDesignContext.setSelectedField(currentField);

        if (appliesTo != null) {
            formulaDesignContext.setSourceTitle("Validation - '" + IOUtil.getCompressedName(appliesTo.getQualifiedName(), ".", 60, "...") + "'");
        } else {
            formulaDesignContext.setSourceTitle("Validation");
        }

        IMessage message = getMessage();
        if (message != null) {
            formulaDesignContext.addMessageLocalVariable("$this", message.getMessageStructure());
        }

        if (appliesTo instanceof DataFieldSection) {
            DataFieldSection dataFieldSection = (DataFieldSection) appliesTo;
            formulaDesignContext.addLocalVariable("$element", dataFieldSection.getSectionFormat());
        }
        return formulaDesignContext;
    }

    /**
     * A cached prototype is reused only while it still matches the stored name information.
     * Otherwise a new one is computed and stored, even when the search finds nothing and stores
     * null.
     */
    private DataField getOrComputeProtoTypeAppliesToField(FieldValidationRule.AppliesToInfo toInfo) {
        if (toInfo.isProtoTypeAvailable()) {
            DataField prototypeField = toInfo.getProtoTypeAppliesTo();
            if (prototypeField == null) {
                // if proto type is missing
            } else {
                // validate if proto type is wrong
                if (toInfo.matches(prototypeField, prototypeField.getQualifiedName(true))) {
                    return prototypeField;
                }
            }
        }

        // if proto type is null or validation failed, we have to compute and set new value
        DataField prototypeField = computeProtoTypeField(toInfo);
        toInfo.setProtoTypeAppliesTo(prototypeField);
        return prototypeField;
    }

    /**
     * Scans references of the table's format and collects matches by qualified name.
     * shouldContinue returns false once a match exists, so scanning stops at the next format
     * boundary and the first match found wins; no match gives null.
     */
    private DataField computeProtoTypeField(final FieldValidationRule.AppliesToInfo toInfo) {
        DataField prototypeField = null;
        FieldScanner fieldScanner = new FieldScanner();
        final List<DataField> allMatches = new ArrayList<DataField>();
        fieldScanner.scanReferences(getDataFormatTable().getDataFormat(), new FieldScanner.FieldListener() {
            public void onField(DataField fld) {
                if (toInfo.matches(fld, fld.getQualifiedName(true))) {
                    allMatches.add(fld);
                }
            }

            public boolean shouldContinue(DataFormat src) {
                if (allMatches.size() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (allMatches.size() > 0) {
            prototypeField = allMatches.get(0);
        }
        return prototypeField;
    }

    /**
     * Walks up the parent chain from the rules' data format and returns the first element that is
     * a message, or null at the top.
     */
    private IMessage getMessage() {
        DataFormat dataFormat = validationRules.getDataFormat();
        for (IDesignElement elm = dataFormat; elm != null; elm = elm.getParent()) {
            if (elm instanceof IMessage) {
                return (IMessage) elm;
            }
        }
        return null;
    }

    /**
     * List mode always writes the list's edits back; field-wise mode does so only after the list
     * has been bound to a row. The result is true in every case.
     */
    private boolean saveCurrentFieldValidation() {
        if (validationRules != null) {
            if (fieldWiseMode) {
                if (hasSelection) {
                    ruleListPanel.updateValidationRules();
                    return true;
                }
            } else {
                ruleListPanel.updateValidationRules();
            }
        }

        return true;
    }

    /**
     * Places the table panel in the top half and the rule list in the bottom half; createTopPanel
     * also stores that panel in the topPanel field.
     */
    private void initUI() throws Exception {
        dataFieldsScrollPane.setPreferredSize(new Dimension(350, 200));
        setLayout(new BorderLayout(0, 10));
        add(horSplitPane);
        horSplitPane.setOpaque(false);
        JPanel topPanel = createTopPanel(dataFieldsScrollPane);
        horSplitPane.setTopComponent(topPanel);
        horSplitPane.setBottomComponent(ruleListPanel);
    }

    public void focusComponent() {
        if (fieldWiseMode) {
            dataFieldsTable.focusComponent();
        } else {
            ruleListPanel.focusComponent();
        }
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * Re-applying the current read-only flag pushes it to the list panel, which owns editing. The
     * element must be a ValidationRules, or the cast fails.
     */
    public void setDesignElement(IDesignElement elm) {
        setReadOnly(isReadOnly());
        ValidationRules validationRules = (ValidationRules) elm;
        setValidationRules(validationRules, getContext());
        filter.validationsChanged(validationRules);
    }

    /**
     * Installs a name renderer that colors fields by their rules, clears the selection and current
     * field before rebuilding the table, then re-applies the current mode's layout without sync.
     */
    private void setValidationRules(ValidationRules validationRules, DesignUIContext cxt) {
        this.validationRules = validationRules;
        setContext(cxt);
        IndentCellRenderer renderer = FieldsFormatUI.createNameCellRenderer(validationRules.getDataFormat(), cxt);
        renderer.setComponentRenderer(new IndentCellRenderer.ComponentRenderer() {
            public void updateRenderComponent(JTable table, JComponent label, DataField dataField, boolean isSelected, boolean hasFocus, int row, int column) {
                List validations = getValidations(dataField);

                boolean hasValidations = validations.size() > 0;
                if (hasValidations) {
                    label.setForeground(getValidationColor(validations));
                }
            }
        });
        dataFieldsTable.setDefaultRenderer(TableViewDataField.class, renderer);
        GoToHelper.enableGoToDefinitionLink(cxt, dataFieldsTable, renderer);
        dataFieldsTable.getSelectionModel().clearSelection();
        currentField = null;
        hasSelection = false;
        setDataFormat();
        setFieldWiseMode(fieldWiseMode, false);
    }

    /**
     * The first presence rule in list order decides the color. Example: [Enumeration, NotUsed]
     * gives NOTUSED_COLOR. Lists holding only other types give dark blue. Only called with a
     * non-empty list.
     */
    private Color getValidationColor(List validations) {
        for (int i = 0; i < validations.size(); i++) {
            FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
            if (fieldValidationRule.getRuleType() == ValidationType.Mandatory) {
                return MANDATORY_COLOR;
            } else if (fieldValidationRule.getRuleType() == ValidationType.NotAllowed) {
                return NOTALLOWED_COLOR;
            } else if (fieldValidationRule.getRuleType() == ValidationType.NotUsed) {
                return NOTUSED_COLOR;
            }
        }
        return new Color(0, 0, 72);
    }

    @Override
    public boolean updateDesignElement() {
        updateRules();
        return true;
    }

    /**
     * Saves both selections for later restore. Clearing a non-empty table selection notifies the
     * selection listener, which writes back pending edits through fieldSelectionChanged before the
     * state is reset here.
     */
    private void updateRules() {
        dataFieldsTable.saveSelection();
        ruleListPanel.saveSelection(getContext());

        if (validationRules != null) {
            DataFormat df = validationRules.getDataFormat();
            DataField field = getSelectedField();
            dataFieldsTable.getSelectionModel().clearSelection();
            saveCurrentFieldValidation();
            currentField = null;
            hasSelection = false;
        }
        FieldsFormatUI.removePropertiesPanel(this, ruleListPanel.validationFormulaPanel);
    }

    /**
     * Wraps the rules' format in a fresh table view keyed "UIState" and restores the selection
     * that updateRules saved.
     */
    private void setDataFormat() {
        DataFormat format = validationRules.getDataFormat();

        IDataFormatTableView tableView =
                new IDataFormatTableView(
                format,
                true,
                false,
                true,
                "UIState",
                getContext().getUIStateManager());
        model.setDataFormat(tableView);
        dataFieldsTable.restoreSelection();
    }

    private DataField getSelectedField() {
        int index = dataFieldsTable.getSelectedRow();
        return index == -1 ? null : model.getDataField(index);
    }
    public static final String VALIDATION_SEARCH_XML = "ValidationSearch.xml";

    /**
     * Loaded relative to this class's package; the stream is null if the resource is missing.
     */
    public InputStream getFindXML() {
        return ValidationRulesUI.class.getResourceAsStream(VALIDATION_SEARCH_XML);
    }

    /**
     * Wraps the search properties in the default field matcher and delegates to the matcher
     * overload.
     */
    public boolean find(FindProperties propertiesMap) {
        return find(new IDataFormatTableView.DefaultDataFieldMatcher(propertiesMap));
    }

    /**
     * Searches the rules the list shows: in field-wise mode the selected field's rules, for the
     * root section all rules, the same as in showSelectedFieldValidations.
     */
    public boolean find(IDataFormatTableView.DataFieldMatcher matcher) {
        return ruleListPanel.find(matcher);
    }

    /**
     * Reports the list panel's editing state, the only place rules are edited.
     */
    public boolean isEditing() {
        return ruleListPanel.isEditing();
    }

    public void setReadOnly(boolean readOnly) {
        ruleListPanel.setReadOnly(readOnly);
    }
}
