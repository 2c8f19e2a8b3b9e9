/*
 * Edits how a field's extent is found, offering three modes that exclude each other: fixed length,
 * length preceded by another field, or delimited. setLengthOption copies a FieldTypeOption and its
 * DataFormat into the controls and keeps a reference to the option. updateLengthOption later
 * writes the selected mode and its values back into that same object, so it must run after
 * setLengthOption. Radio button selection drives enableDisableOptions, which leaves only the
 * selected mode's inputs enabled, and setFeatures hides modes the format does not support.
 * Delimiter details are handled by an embedded FieldDelimiterOptionPanel.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.ui.DataFormatCombo;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class FieldTypeOptionPanel extends JPanel {

    JRadioButton fixedLengthRadioButton = new JRadioButton("Fixed Length");

    JRadioButton variableLengthRadioButton = new JRadioButton("Length Preceded");

    JRadioButton delimitedRadioButton = new JRadioButton("Delimited");

    JLabel fixedLengthLabel = new JLabel("Length");

    /**
     * Fixed length accepts 0 up to Integer.MAX_VALUE and starts at 0; the two length-preceded
     * fields use the no-argument constructor.
     */
    JIntegerTextField fixedLengthTextField = new JIntegerTextField(0, Integer.MAX_VALUE, 0);

    JLabel lengthFieldNameLabel = new JLabel("Length Field");

    JLabel minLengthPrecededLabel = new JLabel("Min Length");

    JIntegerTextField minLengthPrecededTextField = new JIntegerTextField();

    JLabel maxLengthPrecededLabel = new JLabel("Max Length");

    JIntegerTextField maxLengthPrecededTextField = new JIntegerTextField();

    DataFormatCombo dataFormatCombo = new DataFormatCombo() {
        
        // The length field is chosen or typed here, and its formula context gets an extra local
        // variable $record of type Object, so formulas entered in this combo can refer to it.
        @Override
        public FormulaDesignContext getFormulaDesignContext() {
            FormulaDesignContext context = super.getFormulaDesignContext();
            context.addLocalVariable("$record", Object.class);
            return context;
        }
    };

    FieldDelimiterOptionPanel fieldDelimiterOptionPanel;

    /**
     * Model object being edited; it is null until setLengthOption assigns it, and
     * updateLengthOption writes straight into it.
     */
    FieldTypeOption fieldTypeOption;

    private JPanel delimiterPanel;

    private JPanel variableLengthPanel;

    private JPanel fixedLengthPanel;

    private UniversalFieldsFormatUI universalFieldsFormatUI;

    public FieldTypeOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
        this.universalFieldsFormatUI = universalFieldsFormatUI;
        setOpaque(false);
        // Created before init because init places it inside delimiterPanel.
        fieldDelimiterOptionPanel = new FieldDelimiterOptionPanel(universalFieldsFormatUI, true);
        init();
        initHooks();

        // Measures the laid-out preferred size after init and initHooks, then fixes it 16 pixels
        // shorter: a computed 240x200 becomes a fixed 240x184, which is what getPreferredSize then
        // returns.
        Dimension d = super.getPreferredSize();
        d.height = d.height - 16;
        setPreferredSize(d);

        // Each editable control is passed to the owning UI's addModificationListener; a control
        // added to this panel needs the same call to be registered there.
        universalFieldsFormatUI.addModificationListener(fixedLengthRadioButton);
        universalFieldsFormatUI.addModificationListener(variableLengthRadioButton);
        universalFieldsFormatUI.addModificationListener(delimitedRadioButton);
        universalFieldsFormatUI.addModificationListener(fixedLengthTextField);
        universalFieldsFormatUI.addModificationListener(minLengthPrecededTextField);
        universalFieldsFormatUI.addModificationListener(maxLengthPrecededTextField);
        universalFieldsFormatUI.addModificationListener(dataFormatCombo);
        
    }

    public Dimension getPreferredSize() {
        Dimension superPS = super.getPreferredSize();
        Dimension ourPS = superPS;
        return ourPS;
    }

    /**
     * Builds the three mode panels, puts the Delimited radio button above the delimiter options,
     * lays them out and joins the radio buttons in one ButtonGroup so selecting one deselects the
     * others.
     */
    protected void init() {
        fixedLengthPanel = createFixedLengthPanel();
        variableLengthPanel = createVariableLengthPanel();
        // Replaces the plain left line set in createVariableLengthPanel with a left line plus a
        // 10-pixel inner gap, which separates this column from the fixed-length column.
        variableLengthPanel.setBorder(
                new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager
                        .getColor("Line.color")), new EmptyBorder(0, 10, 0, 0)));
        delimiterPanel = new JPanel();
        delimiterPanel.setLayout(new BorderLayout(0, 5));
        delimiterPanel.add(delimitedRadioButton, BorderLayout.NORTH);
        delimiterPanel.add(fieldDelimiterOptionPanel, BorderLayout.CENTER);
        delimiterPanel.setBorder(
                new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager
                        .getColor("Line.color")), new EmptyBorder(0, 10, 0, 0)));
        // Non-opaque panels and buttons let the background behind this non-opaque panel show
        // through.
        fixedLengthPanel.setOpaque(false);
        variableLengthPanel.setOpaque(false);
        delimiterPanel.setOpaque(false);
        fixedLengthRadioButton.setOpaque(false);
        variableLengthRadioButton.setOpaque(false);
        delimitedRadioButton.setOpaque(false);
        addComponents();
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fixedLengthRadioButton);
        buttonGroup.add(variableLengthRadioButton);
        buttonGroup.add(delimitedRadioButton);

    }

    private void addComponents() {
        // hidemode 3 makes invisible panels take no space, so columns hidden by setFeatures
        // collapse; filly stretches rows to the panel height and aligny top keeps each column's
        // content at the top.
        MigLayout migLayout = new MigLayout("hidemode 3, filly");
        setLayout(migLayout);
        add(fixedLengthPanel, "aligny top, wmin 100");
        add(variableLengthPanel, "aligny top, wmin 100");
        add(delimiterPanel, "aligny top, wmin 100");
    }

    private JPanel createVariableLengthPanel() {
        // Odd indices hold components and even indices are 0 to 10 pixel spacers. "1,1,3,1"
        // spans the radio button across columns 1 to 3.
        final double tableLayoutInfo[][] = {
                {// Columns
                        0, TableLayout.PREFERRED, 10, TableLayout.FILL, 0 },
                {// Rows
                        0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
                        10, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED }
                };
        JPanel variableLengthPanel = new JPanel();
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        variableLengthPanel.setLayout(tableLayout);
        variableLengthPanel.add(variableLengthRadioButton, "1,1,3,1");
        // Editable so a length field name not in the list can be typed; updateLengthOption reads
        // it through JComboBoxExt.getSelectedText.
        dataFormatCombo.setEditable(true);
        variableLengthPanel.add(lengthFieldNameLabel, "1,3");
        variableLengthPanel.add(dataFormatCombo, "3,3");
        FormulaComboBox.initFormulaSupport(dataFormatCombo,dataFormatCombo, false);
        variableLengthPanel.add(minLengthPrecededLabel, "1,5");
        variableLengthPanel.add(minLengthPrecededTextField, "3,5");
        variableLengthPanel.add(maxLengthPrecededLabel, "1,7");
        variableLengthPanel.add(maxLengthPrecededTextField, "3,7");
        variableLengthPanel.setBorder(
                new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager.getColor("Line.color")));
        return variableLengthPanel;
    }

    private JPanel createFixedLengthPanel() {
        // Same grid as the length-preceded panel so both columns line up; here only rows 1 and 3
        // hold components.
        final double tableLayoutInfo[][] = {
                {
                        // Columns
                        0, TableLayout.PREFERRED, 10, TableLayout.FILL, 0 }, {
                        // Rows
                        0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10, TableLayout.PREFERRED } };
        JPanel fixedLengthPanel = new JPanel();
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        fixedLengthPanel.setLayout(tableLayout);
        fixedLengthPanel.add(fixedLengthRadioButton, "1,1,3,1");
        fixedLengthPanel.add(fixedLengthLabel, "1,3");
        fixedLengthPanel.add(fixedLengthTextField, "3,3");
        return fixedLengthPanel;
    }

    /**
     * Writes the selected mode back into fieldTypeOption. Fixed length stores the typed length, or
     * 0 when blank; length preceded stores the length field text plus min and max, each -1 when
     * blank; otherwise the option becomes delimited and the delimiter panel saves its own
     * settings. Non-numeric text makes Integer.parseInt throw NumberFormatException.
     */
    public void updateLengthOption() {
        boolean fixedLength = fixedLengthRadioButton.isSelected();
        boolean lengthPreceeded = variableLengthRadioButton.isSelected();
        delimitedRadioButton.isSelected();
        if (fixedLength) {
            fieldTypeOption.setFixedLength();
            String lengthStr = fixedLengthTextField.getText();

            // The fixed length text is not trimmed, unlike min and max below, so surrounding
            // spaces reach parseInt.
            if (!lengthStr.equals(""))
                fieldTypeOption.setLength(Integer.parseInt(lengthStr));
            else
                fieldTypeOption.setLength(0);
        } else if (lengthPreceeded) {
            fieldTypeOption.setLengthPreceded();
            fieldTypeOption.setLengthFieldName(
                    JComboBoxExt.getSelectedText(dataFormatCombo));
            String minLengthValue = minLengthPrecededTextField.getText()
                    .trim();
            String maxLengthValue = maxLengthPrecededTextField.getText()
                    .trim();
            // Blank min or max maps to -1, and setLengthOption shows only values of 1 or more, so
            // a stored min of 0 displays blank and, saved unchanged, becomes -1.
            if (!minLengthValue.equals(""))
                fieldTypeOption
                        .setMinLength(Integer.parseInt(minLengthValue));
            else
                fieldTypeOption.setMinLength(-1);
            if (!maxLengthValue.equals(""))
                fieldTypeOption
                        .setMaxLength(Integer.parseInt(maxLengthValue));
            else
                fieldTypeOption.setMaxLength(-1);
        } else {
            // Any state other than fixed or length preceded, including no button selected, is
            // saved as delimited.
            fieldTypeOption.setDelimited();
            fieldDelimiterOptionPanel.updateFieldDelimiterOption();
        }
    }

    /**
     * Loads an option into the controls and keeps it for updateLengthOption. The radio buttons are
     * set from the three flags, then only the chosen mode's fields are filled and the other length
     * mode's fields cleared; in delimited mode the text fields keep whatever they held. The
     * delimiter panel is loaded whatever the mode.
     */
    public void setLengthOption(FieldTypeOption fieldTypeOption,
            DataFormat dataFormat) {
        this.fieldTypeOption = fieldTypeOption;
        // Set the fixedLengthRadioButton or variableLengthRadioButton or
        // delimitedRadioButton selected
        boolean fixedLength = fieldTypeOption.isFixedLength();
        boolean lengthPreceeded = fieldTypeOption.isLengthPreceded();
        boolean delimited = fieldTypeOption.isDelimited();

        // if fixed length
        fixedLengthRadioButton.setSelected(fixedLength);

        // if length preceded
        variableLengthRadioButton.setSelected(lengthPreceeded);

        // if delimited
        delimitedRadioButton.setSelected(delimited);

        // The combo gets the format before any item is selected in it below.
        dataFormatCombo.setDataFormat(dataFormat);

        if (fixedLength) {
            // if fixed length
            fixedLengthTextField.setText(
                    String.valueOf(fieldTypeOption.getLength()));

            minLengthPrecededTextField.setText("");
            maxLengthPrecededTextField.setText("");
            dataFormatCombo.setSelectedItem("");
        } else if (lengthPreceeded) {
            // if length preceded

            fixedLengthTextField.setText("");
            int minLength = fieldTypeOption.getMinLength();
            int maxLength = fieldTypeOption.getMaxLength();
            dataFormatCombo.setSelectedItem(fieldTypeOption.getLengthFieldName());

            String minLengthStr = "";
            String maxLengthStr = "";
            // Values below 1, such as the -1 written for a blank entry, show as an empty field; a
            // min of 4 shows as 4.
            if (minLength >= 1)
                minLengthStr = String.valueOf(minLength);

            if (maxLength >= 1)
                maxLengthStr = String.valueOf(maxLength);

            maxLengthPrecededTextField.setText(maxLengthStr);
            minLengthPrecededTextField.setText(minLengthStr);
        }
        // Update the Field delimiter options
        String[] strings = getNamedDelimiterStrings(dataFormat, true);
        fieldDelimiterOptionPanel.setFieldDelimiterOption(fieldTypeOption,
                fieldTypeOption.getDelimiterOption(), strings,
                FieldDelimiterOption.quoteOptions,
                FieldDelimiterOption.releaseOptions);

        // Called directly because the item listeners react only to a change to SELECTED; if the
        // mode's button was already selected, setSelected raises no event and the enabled state
        // would stay as it was.
        enableDisableOptions();
        // Lays the panel out again after the content changes above.
        validate();
    }

    /**
     * Returns the named delimiter names of the format that owns dataFormat; with addDefaultDelimis
     * true, FieldDelimiterOption.delimiterOptions are combined into the same array through
     * ArrayUtils.add.
     */
    public static String[] getNamedDelimiterStrings(DataFormat dataFormat,
            boolean addDefaultDelimis) {
        String strings[] = null;
        UniversalFieldsFormat universalFieldsFormat = getFieldsFormat(
                dataFormat);
        NamedDelimiters namedDelimiters = universalFieldsFormat
                .getNamedDelimiters();
        if (addDefaultDelimis) {
            strings = (String[]) ArrayUtils.add(namedDelimiters.getNames(),
                    FieldDelimiterOption.delimiterOptions);
        } else
            strings = namedDelimiters.getNames();
        return strings;
    }

    /**
     * The owning UniversalFieldsFormat is the parent of dataFormat's root format; a parent of any
     * other type makes the cast throw ClassCastException.
     */
    public static UniversalFieldsFormat getFieldsFormat(DataFormat dataFormat) {
        UniversalFieldsFormat universalFieldsFormat = (UniversalFieldsFormat) dataFormat
                .getRootFormat().getParent();
        return universalFieldsFormat;
    }

    /**
     * Each radio button recomputes the enabled controls only when it becomes selected; the
     * deselect event of the previously chosen button is ignored, so each switch runs
     * enableDisableOptions once.
     */
    private void initHooks() {

        fixedLengthRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    enableDisableOptions();
                }
            }
        });

        variableLengthRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    enableDisableOptions();
                }
            }
        });

        delimitedRadioButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    enableDisableOptions();
                }
            }
        });
    }

    /**
     * Disables every mode's inputs first, then enables those of the selected mode, so only that
     * mode's controls are editable; with no button selected all stay disabled.
     */
    private void enableDisableOptions() {
        fixedLengthTextField.setEnabled(false);
        dataFormatCombo.setEnabled(false);
        minLengthPrecededTextField.setEnabled(false);
        maxLengthPrecededTextField.setEnabled(false);
        fieldDelimiterOptionPanel.setPanelEnabled(false);
        if (fixedLengthRadioButton.isSelected())
            fixedLengthTextField.setEnabled(true);
        if (delimitedRadioButton.isSelected())
            fieldDelimiterOptionPanel.setPanelEnabled(true);
        if (variableLengthRadioButton.isSelected()) {
            dataFormatCombo.setEnabled(true);
            minLengthPrecededTextField.setEnabled(true);
            maxLengthPrecededTextField.setEnabled(true);
        }
    }

    /**
     * Shows only the mode panels whose UniversalFeature is in the set. Removing and re-adding the
     * panels rebuilds the MigLayout constraints so hidden columns collapse under hidemode 3.
     */
    public void setFeatures(FeatureSet universalFeatures) {
        boolean delimited = universalFeatures
                .contains(UniversalFeature.Delimited);
        delimiterPanel.setVisible(delimited);
        variableLengthPanel.setVisible(
                universalFeatures.contains(UniversalFeature.LengthPreceded));
        fixedLengthPanel.setVisible(
                universalFeatures.contains(UniversalFeature.Fixed));
        delimiterPanel.invalidate();
        removeAll();
        addComponents();
    }

}
