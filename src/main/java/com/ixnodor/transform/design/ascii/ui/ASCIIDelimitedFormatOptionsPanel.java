/*
 * A Swing options panel for delimited ASCII formats that collects a delimiter and two independent
 * choices: multiple versus single record mode, and whether each record or the whole input/output
 * forms one message. The constructor builds the layout, installs item listeners, then applies the
 * initial delimiter and message choice. The listeners disable both message choices whenever single
 * record mode is selected, and setReadOnly re-derives that state when editing is re-enabled.
 * Callers read the result through getDelimiter, isMultiRecordMode and isRecordGroup, since save
 * stores nothing.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ASCIIDelimitedFormatOptionsPanel extends DialogPanel {

    JRadioButton multiRecordModeRadioButton = new JRadioButton("Multiple Records Mode", true);
    JRadioButton recordIsMessageRadio = new JRadioButton("Treat each record as a separate message (batched)", true);
    JRadioButton fileIsMessageRadio = new JRadioButton("Treat entire input/output as a single message");
    JRadioButton singleRecordModeRadioButton = new JRadioButton("Single Record Mode");
    JTextField delimiterTextField = new JTextField(",", 5);
    JLabel delimiterLabel = new JLabel("Delimiter");

    public ASCIIDelimitedFormatOptionsPanel(String delimiter, boolean fileIsMessage) {
        init();
        setHelpId("ASCII Delimited Format Options");
        setValues(delimiter, fileIsMessage);
    }

    void init() {

        // Column sizes come first, then row sizes; the zero-width edges and 10-pixel spacers leave
        // cells 1, 3 and 5 for content, and column 5 takes any spare width.
        double[][] ds = {{0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 0.0},
                {0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 20.0, TableLayout.PREFERRED, 0.0}};
        setLayout(new TableLayout(ds));
        JPanel panel = createMessageInfoPanel();
        add(delimiterLabel, "1,1");
        add(delimiterTextField, "3,1");
        // The "1,3, 5,3" constraint spans the titled panel from column 1 to column 5 on row 3,
        // below the delimiter row.
        add(panel, "1,3, 5,3");
        setBorder(new EmptyBorder(10, 10, 10, 10));
        initHooks();
    }

    public String getDisplayName() {
        return "Message";
    }

    private JPanel createMessageInfoPanel() {
        // The mode buttons span columns 1 to 3, while the message radios sit only in column 3, so
        // they are indented 20 pixels beneath the mode buttons.
        double[][] ds = {{12.0, 10.0, 10.0, TableLayout.PREFERRED, 12.0},
                {6.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 6.0}};
        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(ds));
        panel.add(multiRecordModeRadioButton, "1,1,3,1");
        panel.add(recordIsMessageRadio, "3,3");
        panel.add(fileIsMessageRadio, "3,5");
        panel.add(singleRecordModeRadioButton, "1,7,3,7");
        // Two separate groups keep each pair mutually exclusive on its own, so the mode choice and
        // the message choice never clear each other.
        ButtonGroup group = new ButtonGroup();
        group.add(recordIsMessageRadio);
        group.add(fileIsMessageRadio);
        ButtonGroup group1 = new ButtonGroup();
        group1.add(multiRecordModeRadioButton);
        group1.add(singleRecordModeRadioButton);
        panel.setBorder(new TitledBorder("Message Options"));
        return panel;
    }

    /**
     * This is true only for multi-record mode with the whole input as one message; in single
     * record mode it is false even if fileIsMessageRadio is still selected.
     */
    public boolean isRecordGroup() {
        if (multiRecordModeRadioButton.isSelected() && fileIsMessageRadio.isSelected()) {
            return true;
        }
        return false;
    }

    public boolean isMultiRecordMode() {
        return multiRecordModeRadioButton.isSelected();
    }

    public String getDelimiter() {
        return delimiterTextField.getText();
    }

    @Override
    public void setReadOnly(boolean flag) {
        super.setReadOnly(flag);
        SwingUtils.setReadOnly(this, flag);
        // When editing is turned back on, the enabled state of the two message choices is
        // recomputed from the mode selection rather than left to the generic toggle.
        if (!flag) {
            enableDisableBatchModeOptions(!singleRecordModeRadioButton.isSelected());
        }
    }

    /**
     * This leaves the record mode untouched, so it keeps its default of multiple records unless
     * setMultiRecordMode is called.
     */
    void setValues(String delimiter, boolean fileIsMessage) {
        delimiterTextField.setText(delimiter);
        fileIsMessageRadio.setSelected(fileIsMessage);
        recordIsMessageRadio.setSelected(!fileIsMessage);
    }

    /**
     * The listeners are already installed by now, so this selection change also updates the
     * enabled state of the message choices.
     */
    public void setMultiRecordMode(boolean flag) {
        multiRecordModeRadioButton.setSelected(flag);
        singleRecordModeRadioButton.setSelected(!flag);
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * Switching modes fires an event on both buttons; each handler computes the same flag from its
     * own button, so the result does not depend on which fires first.
     */
    private void initHooks() {
        multiRecordModeRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                enableDisableBatchModeOptions(multiRecordModeRadioButton.isSelected());
            }
        });
        singleRecordModeRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                enableDisableBatchModeOptions(!singleRecordModeRadioButton.isSelected());
            }
        });
    }

    private void enableDisableBatchModeOptions(boolean flag) {
        fileIsMessageRadio.setEnabled(flag);
        recordIsMessageRadio.setEnabled(flag);
    }
}
