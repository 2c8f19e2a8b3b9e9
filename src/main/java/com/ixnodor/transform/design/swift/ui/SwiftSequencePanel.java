/*
 * Builds a Swing dialog panel for entering a SWIFT sequence's name, description, mandatory and
 * repeating flags and delimiter mode, and turns the entries into a SwiftSequenceDef. The
 * constructor lays out the form through jbInit. It then either loads an existing definition with
 * setSequenceDetails or resets the delimiter fields to their defaults. The three radio buttons
 * share one listener that calls updateBlockFieldsState, which enables, clears and refills the
 * delimiter fields for the chosen mode. save checks the entries for that mode and calls
 * updateSequenceDetails only on success, so getSequenceDef returns the passed-in definition,
 * possibly null, until a save succeeds.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog panel to add or edit a SWIFT sequence.
 */

public class SwiftSequencePanel extends DialogPanel {
    /**
     * Logger shared by all instances; here it only records exceptions thrown while the panel is
     * being built.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.swift");

    JLabel jSequenceNameLabel = new JLabel("Sequence Name");
    /**
     * updateBlockFieldsState never clears this field, so a new sequence starts with the name A
     * unless the user changes it.
     */
    JTextField jSeqFld = new JTextField("A", 10);
    JLabel jDescLabel = new JLabel("Description");
    JTextField jDescFld = new JTextField();
    JRadioButton jNoneRadio = new JRadioButton("None");
    JRadioButton jIsDelimitedRadio = new JRadioButton("Block Delimited");
    JRadioButton jNewSequenceRadio = new JRadioButton("New Sequence Indicator");
    JLabel jBlockStartLabel = new JLabel("Start Of Block");
    /**
     * The initial texts of the delimiter fields are wiped by clearAllFields as soon as
     * updateBlockFieldsState runs with None selected, so they never show for a new sequence.
     */
    JTextField jStartDelimFld = new JTextField("16R", 10);
    JLabel jEndOfBlockLabel = new JLabel("End Of Block");
    JTextField jEndDelimFld = new JTextField("16S", 10);
    JLabel jStartBlockFormatLabel = new JLabel("Format");
    JTextField jStartDelimFormatFld = new JTextField("16c", 10);
    JLabel jEndBlockFormatLabel = new JLabel("Format");
    JTextField jEndDelimFormatFld = new JTextField("16c", 10);
    JLabel jCodeLbl = new JLabel("Code");
    JTextField jCodeFld = new JTextField(10);
    JCheckBox jMandatoryChkBox = new JCheckBox("Mandatory");
    JCheckBox jRepeatingChkBox = new JCheckBox("Repeating");
    /**
     * Holds the constructor argument, possibly null, until save succeeds and updateSequenceDetails
     * replaces it with a newly built object.
     */
    SwiftSequenceDef swiftSequenceDef;

    /**
     * The components must exist and be laid out before setSequenceDetails or
     * updateBlockFieldsState touch them. Any exception is logged at debug level and not rethrown,
     * so the caller still receives the panel.
     */
    public SwiftSequencePanel(SwiftSequenceDef swiftSequenceDef) {
        try {
            this.swiftSequenceDef = swiftSequenceDef;
            jbInit();
            setHelpId("Adding a SWIFT Sequence");
            // An existing definition keeps its stored texts. A null one gets the defaults of the
            // initially selected None mode, which means all delimiter fields are empty and
            // disabled.
            if (swiftSequenceDef != null) {
                setSequenceDetails(swiftSequenceDef);
            } else {
                updateBlockFieldsState();
            }
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }

    }

    /**
     * Builds the Sequence Delimiter box with the three delimiter modes. The ButtonGroup lets only
     * one be selected at a time, and every button fires the same listener, so any mode change goes
     * through updateBlockFieldsState.
     */
    JPanel prepareRadioGroupPanel() {
        JPanel radioGroupPanel = new JPanel();
        // Fixed pixel gaps alternate with PREFERRED cells, so the three buttons sit in rows 1, 3
        // and 5 of column 1.
        double[][] tableLayoutInfoRadioGroupPanel = {
                //Columns
                {5, TableLayout.PREFERRED, 5},
                {5, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 5}};

        //-----------------------------------------------------------
        //                     Action Listeners
        //-----------------------------------------------------------

        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Picking a mode resets the delimiter fields to that mode's defaults and discards
                // any texts typed or loaded before.
                jDelimiterStateChanged();
            }
        };

        ButtonGroup radioGroup = new ButtonGroup();
        radioGroupPanel.setLayout(new TableLayout(tableLayoutInfoRadioGroupPanel));

        radioGroupPanel.add(jNoneRadio, "1,1,l, c");
        radioGroupPanel.add(jIsDelimitedRadio, "1,3, l, c");
        radioGroupPanel.add(jNewSequenceRadio, "1,5, l, c");

        radioGroup.add(jNoneRadio);
        radioGroup.add(jIsDelimitedRadio);
        radioGroup.add(jNewSequenceRadio);

        jNoneRadio.addActionListener(actionListener);
        jIsDelimitedRadio.addActionListener(actionListener);
        jNewSequenceRadio.addActionListener(actionListener);

        //initial State
        jNoneRadio.setSelected(true);

        radioGroupPanel.setBorder(new TitledBorder("Sequence Delimiter"));
        return radioGroupPanel;

    }

    /**
     * Builds the Sequence Properties box. Its two check boxes map straight onto the definition's
     * mandatory and repeating flags in setSequenceDetails and updateSequenceDetails.
     */
    JPanel prepareMadatoryRepeatingGroupPanel() {
        JPanel optionsGroupPanel = new JPanel();
        double[][] tableLayoutInfoOptionsGroupPanel = {
                //Columns
                {5, TableLayout.PREFERRED, 5},
                {5, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, 5}};

        optionsGroupPanel.setLayout(new TableLayout(tableLayoutInfoOptionsGroupPanel));
        optionsGroupPanel.add(jMandatoryChkBox, "1,1,l, c");
        optionsGroupPanel.add(jRepeatingChkBox, "1,3, l, c");
        optionsGroupPanel.setBorder(new TitledBorder("Sequence Properties"));
        return optionsGroupPanel;
    }

    /**
     * Builds the Delimiter Properties grid, with the code in the first row and then the start and
     * end block fields, each followed by its format. Which of these are enabled depends on the
     * delimiter mode.
     */
    JPanel prepareDelimiterPanel() {
        JPanel delimiterPanel = new JPanel();
        double[][] tableLayoutDelimiterPanel = {
                //Columns
                {5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5},
                {10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 5}};
        delimiterPanel.setLayout(new TableLayout(tableLayoutDelimiterPanel));

        delimiterPanel.add(jCodeLbl, "1,1");
        delimiterPanel.add(jCodeFld, "3,1");

        delimiterPanel.add(jBlockStartLabel, "1,3");
        delimiterPanel.add(jStartDelimFld, "3,3");
        delimiterPanel.add(jStartBlockFormatLabel, "5,3");
        delimiterPanel.add(jStartDelimFormatFld, "7,3");

        delimiterPanel.add(jEndOfBlockLabel, "1,5");
        delimiterPanel.add(jEndDelimFld, "3,5");
        delimiterPanel.add(jEndBlockFormatLabel, "5,5");
        delimiterPanel.add(jEndDelimFormatFld, "7,5");

        delimiterPanel.setBorder(new TitledBorder("Delimiter Properties"));

        return delimiterPanel;
    }

    /**
     * Lays out the name and description rows, then the two option boxes side by side in a one-row
     * GridLayout, then the delimiter grid below. It ends by applying the current mode, which is
     * None because prepareRadioGroupPanel selects it.
     */
    void jbInit() throws Exception {
        double[][] tableLayoutInfo = {
                //Columns
                {12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
                //Rows
                {12, TableLayout.PREFERRED,
                        10, TableLayout.PREFERRED,
                        10, TableLayout.PREFERRED,
                        15, TableLayout.PREFERRED,
                        15, TableLayout.PREFERRED,
                        12}};
        this.setLayout(new TableLayout(tableLayoutInfo));

        this.add(jSequenceNameLabel, "1,1");
        this.add(jSeqFld, "3,1, l, c");
        this.add(jDescLabel, "1,3");
        this.add(jDescFld, "3,3");

        JPanel groupsPanel = new JPanel(new GridLayout(1, 2, 20, 0));
        groupsPanel.add(prepareRadioGroupPanel());
        groupsPanel.add(prepareMadatoryRepeatingGroupPanel());

        this.add(groupsPanel, "1,5, 3, 5");
        this.add(prepareDelimiterPanel(), "1,7, 3, 7");

        updateBlockFieldsState();
    }

    /**
     * Listener entry point for the radio buttons; unlike enableDisableFields, it always resets the
     * field texts.
     */
    void jDelimiterStateChanged() {
        updateBlockFieldsState();
    }

    /**
     * Blanks the code and all four delimiter texts; the name and description are left alone.
     */
    void clearAllFields() {
        jCodeFld.setText("");
        jStartDelimFld.setText("");
        jEndDelimFld.setText("");
        jStartDelimFormatFld.setText("");
        jEndDelimFormatFld.setText("");
    }

    /**
     * Both enableDisableFields and updateBlockFieldsState start from this all-disabled state and
     * re-enable only what the selected mode uses.
     */
    void disableAllFields() {
        jCodeLbl.setEnabled(false);
        jBlockStartLabel.setEnabled(false);
        jStartBlockFormatLabel.setEnabled(false);
        jEndOfBlockLabel.setEnabled(false);
        jEndBlockFormatLabel.setEnabled(false);

        jCodeFld.setEnabled(false);
        jStartDelimFld.setEnabled(false);
        jEndDelimFld.setEnabled(false);
        jStartDelimFormatFld.setEnabled(false);
        jEndDelimFormatFld.setEnabled(false);
    }

    /**
     * Enables the fields for the selected mode without touching their texts, so values loaded by
     * setSequenceDetails survive. Block Delimited enables all five fields and their labels. New
     * Sequence Indicator enables only the start block field and its label. None leaves everything
     * disabled.
     */
    void enableDisableFields() {
        disableAllFields();
        boolean selected = jIsDelimitedRadio.isSelected();

        if (selected) {
            jCodeLbl.setEnabled(true);
            jBlockStartLabel.setEnabled(true);
            jStartBlockFormatLabel.setEnabled(true);
            jEndOfBlockLabel.setEnabled(true);
            jEndBlockFormatLabel.setEnabled(true);

            jCodeFld.setEnabled(true);
            jStartDelimFld.setEnabled(true);
            jEndDelimFld.setEnabled(true);
            jStartDelimFormatFld.setEnabled(true);
            jEndDelimFormatFld.setEnabled(true);
        }

        selected = jNewSequenceRadio.isSelected();

        if (selected) {
            jBlockStartLabel.setEnabled(true);
            jStartDelimFld.setEnabled(true);
        }
    }

    /**
     * Applies the same enabling rules as enableDisableFields, but first clears all delimiter texts
     * and then fills in the mode's defaults. Block Delimited gets 16R, 16S and format 16c for both
     * ends, with an empty code. New Sequence Indicator gets 15A as the start field. None leaves
     * every field empty.
     */
    void updateBlockFieldsState() {

        disableAllFields();
        clearAllFields();
        boolean selected = jIsDelimitedRadio.isSelected();

        if (selected) {
            jCodeLbl.setEnabled(true);
            jBlockStartLabel.setEnabled(true);
            jStartBlockFormatLabel.setEnabled(true);
            jEndOfBlockLabel.setEnabled(true);
            jEndBlockFormatLabel.setEnabled(true);

            jCodeFld.setEnabled(true);
            jStartDelimFld.setEnabled(true);
            jEndDelimFld.setEnabled(true);
            jStartDelimFormatFld.setEnabled(true);
            jEndDelimFormatFld.setEnabled(true);

            jCodeFld.setText("");
            jStartDelimFld.setText("16R");
            jEndDelimFld.setText("16S");
            jStartDelimFormatFld.setText("16c");
            jEndDelimFormatFld.setText("16c");
        }

        selected = jNewSequenceRadio.isSelected();

        if (selected) {
            jBlockStartLabel.setEnabled(selected);
            jStartDelimFld.setEnabled(selected);
            jStartDelimFld.setText("15A");
        }
    }

    /**
     * Copies an existing definition into the form. In a ButtonGroup, setting one button true
     * deselects the others: if both flags are false, None stays selected from initialization, and
     * if both are true the later call wins and New Sequence Indicator is selected.
     * enableDisableFields is used so the copied texts are not replaced by defaults.
     */
    void setSequenceDetails(SwiftSequenceDef swiftSequenceDef) {
        jStartDelimFld.setText(swiftSequenceDef.getStartBlockField());
        jEndDelimFld.setText(swiftSequenceDef.getEndBlockField());
        jStartDelimFormatFld.setText(swiftSequenceDef.getStartFieldFormat());
        jEndDelimFormatFld.setText(swiftSequenceDef.getEndFieldFormat());

        jSeqFld.setText(swiftSequenceDef.getName());
        jDescFld.setText(swiftSequenceDef.getDescription());
        jCodeFld.setText(swiftSequenceDef.getCode());

        jRepeatingChkBox.setSelected(swiftSequenceDef.isRepeating());
        jMandatoryChkBox.setSelected(swiftSequenceDef.isMandatory());

        jIsDelimitedRadio.setSelected(swiftSequenceDef.isBlockDelimited());
        jNewSequenceRadio.setSelected(swiftSequenceDef.isNewSequenceStart());
        enableDisableFields();
    }

    /**
     * Builds a fresh SwiftSequenceDef instead of changing the one passed to the constructor. Only
     * the fields the chosen mode uses are copied, and the rest are stored as empty strings, so
     * leftover text in disabled fields never reaches the definition. For example, New Sequence
     * Indicator mode with start field 15A gives start block field 15A, with an empty code, empty
     * formats and an empty end field.
     */
    void updateSequenceDetails() {
        swiftSequenceDef = new SwiftSequenceDef();
        swiftSequenceDef.setName(jSeqFld.getText());
        swiftSequenceDef.setDescription(jDescFld.getText());
        swiftSequenceDef.setRepeating(jRepeatingChkBox.isSelected());
        swiftSequenceDef.setMandatory(jMandatoryChkBox.isSelected());
        swiftSequenceDef.setBlockDelimited(jIsDelimitedRadio.isSelected());
        swiftSequenceDef.setNewSequenceStart(jNewSequenceRadio.isSelected());

        if (jIsDelimitedRadio.isSelected()) {
            swiftSequenceDef.setCode(jCodeFld.getText());
            swiftSequenceDef.setStartBlockField(jStartDelimFld.getText());
            swiftSequenceDef.setStartFieldFormat(jStartDelimFormatFld.getText());
            swiftSequenceDef.setEndBlockField(jEndDelimFld.getText());
            swiftSequenceDef.setEndFieldFormat(jEndDelimFormatFld.getText());
        } else if (jNewSequenceRadio.isSelected()) {
            swiftSequenceDef.setCode("");
            swiftSequenceDef.setStartBlockField(jStartDelimFld.getText());
            swiftSequenceDef.setStartFieldFormat("");
            swiftSequenceDef.setEndBlockField("");
            swiftSequenceDef.setEndFieldFormat("");
        } else {
            swiftSequenceDef.setCode("");
            swiftSequenceDef.setStartBlockField("");
            swiftSequenceDef.setStartFieldFormat("");
            swiftSequenceDef.setEndBlockField("");
            swiftSequenceDef.setEndFieldFormat("");
        }
    }

    /**
     * Returns the constructor argument until save succeeds, then the newly built definition.
     */
    public SwiftSequenceDef getSequenceDef() {
        return swiftSequenceDef;
    }

    /**
     * Validate the data on the Dialog and store the info in the Object.
     *
     * @return true if the values of the sequence are valid and accepted. false otherwise.
     */

    public boolean save() {
        // Name and description are required in every mode; only an exactly empty text fails, so
        // whitespace passes.
        if (jSeqFld.getText().equals("") || jDescFld.getText().equals("")) {
            DetailMessagePane.showMessageDialog(this, "One of the following is not specified SequenceName / SequenceDescription ", "Sequence Error ", JOptionPane.ERROR_MESSAGE);
            return false;
        }


        // A block-delimited sequence needs the code, both block fields and both formats.
        if (jIsDelimitedRadio.isSelected() &&
                (jCodeFld.getText().equals("") ||
                        jStartDelimFld.getText().equals("") ||
                        jEndDelimFld.getText().equals("") ||
                        jStartDelimFormatFld.getText().equals("") ||
                        jEndDelimFormatFld.getText().equals(""))
        ) {
            DetailMessagePane.showMessageDialog(this, "You need to enter the delimiters and sequence code for block delimited sequences", "Sequence Error ", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // New Sequence Indicator mode needs only the start field; None needs nothing beyond name
        // and description.
        if (jNewSequenceRadio.isSelected() && jStartDelimFld.getText().equals("")) {
            DetailMessagePane.showMessageDialog(this, "You need to enter the sequence start field.", "Sequence Error ", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The definition is rebuilt only after every check has passed, so a failed save leaves
        // getSequenceDef unchanged.
        updateSequenceDetails();
        return true;
    }

    /**
     * Always reports valid; all checks live in save.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
}
