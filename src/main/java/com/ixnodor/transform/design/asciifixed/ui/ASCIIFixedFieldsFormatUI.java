/*
 * Builds the designer screen for a fixed-width ASCII record format. It has a field table, which
 * the base class supplies as inputFieldsFormatPanel, and a properties area that swaps in an
 * options panel matching the selected field's data type. Selecting a field in the table calls
 * setSelectedField, which first writes the previous field's edits back through
 * ASCIIParserPanel.saveRule and then loads the new field with modification tracking switched off.
 * Changing a field's type rebuilds its FieldOption and carries over justification, plus decimal
 * point option and format when both options are decimal ones. Format-wide options are edited in a
 * dialog whose result replaces the held format object and refreshes its parent node in the
 * explorer.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedDataField;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldRulePanel;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Ties the shared FieldsFormatUI base to the fixed-width model. The panel passed to super becomes
 * the field table, and parsingRulesPanel is installed as the properties side for the selected
 * field.
 */
public class ASCIIFixedFieldsFormatUI extends FieldsFormatUI {
    
    /**
     * Created as a field initializer, so it already exists when the constructor body passes it to
     * setPropertiesPanel.
     */
    ASCIIParserPanel parsingRulesPanel = new ASCIIParserPanel();
    /**
     * Model being edited; it stays null until setDesignElement runs, and onFormatOptions does
     * nothing while it is null.
     */
    ASCIIFixedFieldsFormat asciiFixedFieldsFormat;
    
    /**
     * Read-only flag handed to the options dialog and applied to each field's panels as that field
     * is selected.
     */
    boolean readOnly = false;
    ExtendedAction formatPropertiesAction;
    
    public ASCIIFixedFieldsFormatUI() {
        super(new ASCIIFixedFieldsFormatPanel());

        setPropertiesPanel(parsingRulesPanel);
        // Toolbar button that opens the format-wide options dialog through onFormatOptions.
        formatPropertiesAction = new ExtendedAction("Format Options", "/images/properties.gif") {
            public void actionPerformed(ActionEvent e) {
                onFormatOptions();
            }
        };
        formatPropertiesAction.setRolloverIcon(getImageIcon("/images/properties.gif"));
        inputFieldsFormatPanel.addToolBarAction(formatPropertiesAction);
        // Besides routing selection and type changes, this listener limits table edits: sections
        // cannot be modified, and no field can be moved left or right.
        inputFieldsFormatPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
            @Override
            public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
                setSelectedField(fld);
            }
            @Override
            public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
                onFieldTypeChanged(fld);
            }
            @Override
            public boolean canModify(DataField fld) {
                if (fld instanceof DataFieldSection) {
                    return false;
                }
                return true;
            }
            @Override
            public boolean canMoveLeft(DataField fld) {
                return false;
            }
            @Override
            public boolean canMoveRight(DataField fld) {
                return false;
            }
        });
        // Starts with the empty placeholder showing, since no field is chosen yet.
        parsingRulesPanel.setSelectedField(null);
    }
    /**
     * Loading a field into the panels goes through the same widgets user edits do, so modification
     * tracking is switched off while loading and restored in finally, even if loading throws.
     */
    private void setSelectedField(DataField fld) {
        boolean prevState = enableModifications(false);
        try {
            parsingRulesPanel.setSelectedField(fld);
        } finally {
            enableModifications(prevState);
        }
    }

    public IndentCellRenderer createNameCellRenderer(DataFormat df) {
        return new IndentCellRenderer();
    }

    protected boolean supportsChangeDetection() {
        return true;
    }
    /**
     * The cast throws ClassCastException for any other element type. The read-only flag is pushed
     * to the child panels before they load, and the parser panel is reset to no field before the
     * table is filled.
     */
    protected void setDesignElement(IDesignElement designElement) {
        super.setDesignElement(designElement);
        asciiFixedFieldsFormat = (ASCIIFixedFieldsFormat)designElement;
        setReadOnly(isReadOnly());
        parsingRulesPanel.setDesignElement(designElement);
        inputFieldsFormatPanel.setDesignElement(designElement, getContext());
        formatPropertiesAction.setEnabled(true);
    }

    /**
     * Table edits are flushed first, then the selected field's properties; the result is only the
     * parser panel's, which always returns true.
     */
    public boolean updateDesignElement() {
        super.updateDesignElement();
        inputFieldsFormatPanel.updateDesignElement();
        return parsingRulesPanel.updateDesignElement();
    }
    
    /**
     * parsingRulesPanel.setReadOnly does nothing, so a new value reaches the field panels only
     * when a field is next selected.
     */
    public void setReadOnly(boolean readOnlyValue) {
        readOnly = readOnlyValue;
        inputFieldsFormatPanel.setReadOnly(readOnly);
        parsingRulesPanel.setReadOnly(readOnly);
    }

    public Insets getInsets() {
        return DEFAULT_INSETS;
    }

    /**
     * Resolved relative to this class's package by Class.getResourceAsStream, which returns null
     * when the resource is absent.
     */
    public static final String SEARCH_XML = "ASCIIFixedSearch.xml";
    
    public InputStream getFindXML() {
        return ASCIIFixedFieldsFormatUI.class.getResourceAsStream(SEARCH_XML);
    }
    
    /**
     * Searching is delegated to whichever data format panel the table panel currently has
     * selected.
     */
    public boolean find(FindProperties findProperties) {
        DataFormatUIPanel selectedPanel = inputFieldsFormatPanel.getSelectedDataFormatUIPanel();
        return selectedPanel.find(findProperties);
    }
    /**
     * Returns true when the dialog was confirmed, even in read-only mode where nothing is applied,
     * and false when no format is loaded or the dialog was not confirmed.
     */
    public boolean onFormatOptions() {
        if (asciiFixedFieldsFormat != null) {
            final ASCIIFixedFormatOptionsDialog asciiFormatOptionsDialog = new ASCIIFixedFormatOptionsDialog(getFrame(), "ASCII Fixed Format Options", asciiFixedFieldsFormat);
            asciiFormatOptionsDialog.setSize(425, 350);
            asciiFormatOptionsDialog.setReadOnly(readOnly);
            asciiFormatOptionsDialog.setLocationRelativeTo(getFrame());
            if (readOnly) {
                // With OK hidden, a read-only user can view the options but has no confirm button.
                asciiFormatOptionsDialog.setOKButtonVisible(false);
            }
            asciiFormatOptionsDialog.setVisible(true);
            if (asciiFormatOptionsDialog.isOK()) {
                if (!readOnly) {
                    // The dialog hands back a format object that replaces the held reference
                    // inside changeProperty, and the explorer then redraws the format's parent
                    // node; the modified event is fired only after that replacement.
                    changeProperty(new Runnable() {
                        public void run() {
                            asciiFixedFieldsFormat = asciiFormatOptionsDialog
                                            .getUpdatedASCIIFixedFieldsFormat();
                            getExplorer().updateNode(
                                            asciiFixedFieldsFormat
                                                            .getParent(), false);
                        }
                    });
                    fireDesignElementModified();
                }
                return true;
            }
        }
        return false;
    }
    /**
     * The cast assumes every field reported by the table is an ASCIIFixedDataField. The old option
     * is read before initializeFieldOption builds one for the new type, so its settings can be
     * copied across.
     */
    private void onFieldTypeChanged(DataField fld) {
        ASCIIFixedDataField asciiFixedDataField = (ASCIIFixedDataField) fld;
        
        FieldOption oldFieldOption = asciiFixedDataField.getFieldOption();
        asciiFixedDataField.initializeFieldOption();
        FieldOption newFieldOption = asciiFixedDataField.getFieldOption();
        
        // Decimal point option and format survive only when both old and new options are
        // DecimalFieldOption; a change from such a type to one with another option class keeps
        // justification alone.
        if (oldFieldOption instanceof DecimalFieldOption && newFieldOption instanceof DecimalFieldOption) {
            DecimalFieldOption oldDecimalFieldOption = (DecimalFieldOption) oldFieldOption;
            DecimalFieldOption newDecimalFieldOption = (DecimalFieldOption) newFieldOption;
            newDecimalFieldOption.setDecimalPointOption(oldDecimalFieldOption.getDecimalPointOption());
            newDecimalFieldOption.setFormat(oldDecimalFieldOption.getFormat());
        }
        
        // Justification is copied on every type change, which relies on both the old and new
        // options being non-null.
        newFieldOption.setJustification(oldFieldOption.getJustification());
        // The new type's panel must be installed and loaded with the new option before
        // setSelectedField, because that call saves first and the save goes through
        // currentFieldOptionsPanel.
        parsingRulesPanel.setFieldOptionsPanel();
        setSelectedField(fld);
    }
    
    /**
     * General tab for one field: width is editable, and start location is display-only.
     */
    class ASCIIFixedFieldPropertiesPanel extends FieldRulePanel {
        
        JIntegerTextField fieldWidthTextField;
        JIntegerTextField fieldStartTextField;
        private ASCIIFixedDataField fld;
        
        ASCIIFixedFieldPropertiesPanel(ASCIIFixedFieldsFormatUI asciiFixedFieldsFormatUI) {
            setFieldsFormatUI(asciiFixedFieldsFormatUI);
        }

        protected void initUI() throws Exception {
            super.initUI();
            fieldWidthTextField = new JIntegerTextField(0, 10000, 10);
            add(new JLabel("Field Width"), "5, 1");
            add(fieldWidthTextField, "7, 1, l,c ");

            fieldStartTextField = new JIntegerTextField(0, 10000, 10);
            add(new JLabel("Start Location"), "5, 3");
            add(fieldStartTextField, "7, 3, l, c");
            // Start location is never editable: it is disabled here and again on every field load,
            // and updateFieldRule writes back only the width.
            fieldStartTextField.setEnabled(false);

            // Both boxes are registered, so typing in them reports a modification.
            addModificationListener(fieldWidthTextField);
            addModificationListener(fieldStartTextField);
        }

        /**
         * Labels sit in column 5 and text boxes in column 7, on rows 1 and 3; the numeric entries
         * are fixed gaps and the PREFERRED entries size to their contents.
         */
        protected void setTableLayout() {
            double[][] tableLayoutInfo = { { 12.0, TableLayout.PREFERRED,
                            10.0, TableLayout.PREFERRED, 40.0,
                            TableLayout.PREFERRED, 10.0,
                            TableLayout.PREFERRED, 12.0 },
                            { 12.0, TableLayout.PREFERRED, 10.0,
                                            TableLayout.PREFERRED,
                                            10.0,
                                            TableLayout.PREFERRED, 12.0 } };
            setLayout(new TableLayout(tableLayoutInfo));
        }

        /**
         * The base class loads its shared properties first. A null field leaves both boxes showing
         * the previous field's numbers.
         */
        public void setDataField0(DataField fldset) {
            fld = (ASCIIFixedDataField) fldset;
            super.setDataField0(fld);
            fieldStartTextField.setEnabled(false);

            if (fld != null) {
                fieldWidthTextField.setIntegerValue(fld.getWidth());
                int startLocation = fld.getStartLocation();
                fieldStartTextField.setIntegerValue(startLocation);
            }
        }
        /**
         * Only the width is written back, and only when a field is loaded.
         */
        public void updateFieldRule() {
            super.updateFieldRule();
            if (fld != null) {
                fld.setWidth(fieldWidthTextField.getIntegerValue());
            }
        }
        /**
         * Routes field update notices to the outer UI's selectedFieldUpdated.
         */
        protected void fireFieldUpdated(DataField fld) {
            selectedFieldUpdated(fld);
        }
    }
    /**
     * Properties area. With no field or a section selected it shows only the placeholder;
     * otherwise it shows a General tab and a Miscellaneous tab holding the one options panel
     * picked by the field's type.
     */
    class ASCIIParserPanel extends JPanel {
        ASCIIFixedFieldPropertiesPanel fieldRulesPanel;
        JTabbedPane jTabbedPane;
        StringFieldOptionsPanel stringFieldOptionsPanel;
        BinaryFieldOptionsPanel binaryFieldOptionsPanel;
        FloatFieldOptionsPanel floatFieldOptionsPanel;
        DoubleFieldOptionsPanel doubleFieldOptionsPanel;
        BigDecimalFieldOptionsPanel bigDecimalFieldOptionsPanel;
        ScaledDecimalFieldOptionsPanel scaledDecimalFieldOptionsPanel;
        BooleanFieldOptionsPanel booleanFieldOptionsPanel;
        IntegerFieldOptionsPanel integerFieldOptionsPanel;
        BigIntegerFieldOptionsPanel bigIntegerFieldOptionsPanel;
        LongFieldOptionsPanel longFieldOptionsPanel;
        DateFieldOptionsPanel dateTimeFieldOptionsPanel;
        DateFieldOptionsPanel dateFieldOptionsPanel;
        DateFieldOptionsPanel timeFieldOptionsPanel;
        DateFieldOptionsPanel isodateTimeFieldOptionsPanel;
        DateFieldOptionsPanel isodateFieldOptionsPanel;
        DateFieldOptionsPanel isotimeFieldOptionsPanel;

        /**
         * Raw map keyed by DesignerType constants. A type with no entry, such as
         * DESIGNER_CHAR_TYPE, yields null and leaves the Miscellaneous tab empty.
         */
        Map fieldOptionsPanelMap;
        /**
         * Starts as the string panel so the container has content before any field is chosen; it
         * may become null when an unmapped type is selected.
         */
        FieldOptionPanel currentFieldOptionsPanel;
        JPanel fieldOptionPanelContainer;

        ASCIIFixedEmptyPanel asciiFixedEmptyPanel;
        
        private ASCIIFixedDataField fld;

        ASCIIParserPanel() {
            fieldRulesPanel = new ASCIIFixedFieldPropertiesPanel(ASCIIFixedFieldsFormatUI.this);
            jTabbedPane = SmartTabbedPane.createSmall(JTabbedPane.TOP, false);
            stringFieldOptionsPanel = new StringFieldOptionsPanel(FieldOptionHelper.trimOptionsForField, FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            binaryFieldOptionsPanel = new BinaryFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            floatFieldOptionsPanel = new FloatFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField, true, ASCIIFixedFieldsFormatUI.this);
            doubleFieldOptionsPanel = new DoubleFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField, true, ASCIIFixedFieldsFormatUI.this);
            bigDecimalFieldOptionsPanel = new BigDecimalFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField, true, ASCIIFixedFieldsFormatUI.this);            
            scaledDecimalFieldOptionsPanel = new ScaledDecimalFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField, true, ASCIIFixedFieldsFormatUI.this);            
            booleanFieldOptionsPanel = new BooleanFieldOptionsPanel(ASCIIFixedFieldsFormatUI.this);
            integerFieldOptionsPanel = new IntegerFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            bigIntegerFieldOptionsPanel = new BigIntegerFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            longFieldOptionsPanel = new LongFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            // Each of the six date and time types gets its own DateFieldOptionsPanel instance
            // rather than sharing one.
            dateTimeFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            dateFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            timeFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            isodateTimeFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            isodateFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            isotimeFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptionsForField, ASCIIFixedFieldsFormatUI.this);
            
            fieldOptionsPanelMap = new HashMap();
            currentFieldOptionsPanel = stringFieldOptionsPanel;
            fieldOptionPanelContainer = new JPanel();

            asciiFixedEmptyPanel = new ASCIIFixedEmptyPanel();
            setLayout(new BorderLayout(8, 5));
            setOpaque(false);
            jTabbedPane.setOpaque(false);

            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, stringFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, binaryFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_INT_TYPE, integerFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, longFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, doubleFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, bigDecimalFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, scaledDecimalFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, bigIntegerFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, floatFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, dateTimeFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, dateFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, timeFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, isodateTimeFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_ISO_DATE_TYPE, isodateFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_ISO_TIME_TYPE, isotimeFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, booleanFieldOptionsPanel);
            
            fieldOptionPanelContainer.setLayout(new BoxLayout(fieldOptionPanelContainer, BoxLayout.X_AXIS));
            fieldOptionPanelContainer.setOpaque(false);
            fieldOptionPanelContainer.add(currentFieldOptionsPanel);
            // The tabbed pane is added here, but the first setSelectedField(null) from the outer
            // constructor replaces it with the placeholder.
            jTabbedPane.add("General", fieldRulesPanel);
            jTabbedPane.add("Miscellaneous", fieldOptionPanelContainer);
            add(jTabbedPane, BorderLayout.CENTER);
        }
        
        /**
         * Every newly loaded element starts with no field selected; the save inside
         * setSelectedField still writes the previous field's edits to that field first.
         */
        void setDesignElement(IDesignElement designElement) {
            setSelectedField(null);
        }
        
        /**
         * saveRule runs before anything else, so the outgoing field's edits are kept even when the
         * new selection is null or a section.
         */
        void setSelectedField(DataField fldset) {
            saveRule();
            if (fldset != null) {
                // A section swaps in the placeholder but keeps fld, so the next save still targets
                // the last real field shown.
                if (fldset instanceof DataFieldSection) {
                    removeAll();
                    add(asciiFixedEmptyPanel, BorderLayout.CENTER);
                } else {
                    // Reverses the placeholder swap; the tabbed pane is re-added below after the
                    // field has been loaded into it.
                    remove(asciiFixedEmptyPanel);
                    fld = (ASCIIFixedDataField)fldset;
                    // The General panel receives the read-only flag with the field, while the
                    // options panel gets it separately just below.
                    fieldRulesPanel.setDataField(fld, readOnly);
                    setFieldOptionsPanel();
                    if (currentFieldOptionsPanel != null) {
                        currentFieldOptionsPanel.setReadOnly(readOnly);
                    }
                    add(jTabbedPane, BorderLayout.CENTER);
                }
                // Child components were swapped, so layout is redone and the area repainted.
                revalidate();
                invalidate();
                repaint();
            } else {
                removeAll();
                // Clearing fld stops the next saveRule from writing panel contents into a field
                // that is no longer shown.
                fld = (ASCIIFixedDataField)fldset;
                add(asciiFixedEmptyPanel, BorderLayout.CENTER);
                revalidate();
                invalidate();
                repaint();
            }
        }
        /**
         * Rebuilds the Miscellaneous tab for fld's current type. Example: a boolean field installs
         * booleanFieldOptionsPanel loaded from its option; an unmapped type sets
         * currentFieldOptionsPanel to null and leaves the container empty.
         */
        private void setFieldOptionsPanel() {
            if (fld != null) {
                fieldOptionPanelContainer.removeAll();
                DesignerType type = fld.getType();
                FieldOption fieldOption = fld.getFieldOption();
                currentFieldOptionsPanel = (FieldOptionPanel) fieldOptionsPanelMap.get(type);
                if (currentFieldOptionsPanel != null) {
                    currentFieldOptionsPanel.setValues(fieldOption, false);
                    fieldOptionPanelContainer.add(currentFieldOptionsPanel);
                }
            }
        }
        /**
         * Flushes both tabs into the current field, General first, then the type options; nothing
         * happens when no real field is loaded.
         */
        void saveRule() {
            if (fld != null) {
                fieldRulesPanel.updateDataField();
                updateFieldOptions();
            }
        }
        /**
         * Always returns true after saving.
         */
        public boolean updateDesignElement() {
            saveRule();
            return true;
        }
        /**
         * Loads null into the General panel only; the selection and the options panel are left as
         * they are.
         */
        public void clearDesignElement() {
            fieldRulesPanel.setDataField(null, readOnly);
        }
        /**
         * The char type is returned early, before currentFieldOptionsPanel is used.
         */
        private void updateFieldOptions() {
            DesignerType type = fld.getType();
            if (type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
                return;
            }
            currentFieldOptionsPanel.update();
        }
        public void setReadOnly(boolean readOnly) {
            // read-only state is applied per field in setSelectedField
        }
    }
    /**
     * Placeholder shown when no field or a section is selected; it only holds the field it is
     * given and hands it back unchanged.
     */
    class ASCIIFixedEmptyPanel extends RulePanel {
        protected DataField fld;
        
        ASCIIFixedEmptyPanel() {
            // The fixed preferred size of 200 by 125 gives the placeholder a size even though it
            // shows nothing.
            setPreferredSize(new Dimension(200, 125));
            setOpaque(false);
        }
    
        public void setDataField0(DataField fldset) {
            fld = fldset;
        }
    
        public DataField updateDataField0() {
            return fld;
        }
    }
}
