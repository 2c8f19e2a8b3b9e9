/*
 * Label and combo box for picking a justification; the value exchanged with callers is the
 * position of the chosen entry in the array given to the constructor.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JustificationOptionPanel extends JPanel {

    DefaultComboBoxModel justificationOptionsComboBoxModel;

    JComboBox justificationOptionsComboBox = new JComboBox();

    JLabel justificationLabel = new JLabel("Justification");

    public JustificationOptionPanel(String[] justificationOptions) {
        // init adds the combo with its default empty model, and the model built from
        // justificationOptions replaces it right after.
        init();
        justificationOptionsComboBoxModel = new DefaultComboBoxModel(
                justificationOptions);
        justificationOptionsComboBox
                .setModel(justificationOptionsComboBoxModel);
    }

    public void init() {
        final double[][] tableLayoutInfo = {
                { // columns
                        12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
                        12 },
                { // rows
                        12, TableLayout.PREFERRED, 12 } };
        setLayout(new TableLayout(tableLayoutInfo));
        add(justificationLabel, "1,1");
        add(justificationOptionsComboBox, "3,1");

    }

    /**
     * The int is an index into justificationOptions: 0 selects the first entry and 2 the third;
     * JComboBox throws IllegalArgumentException outside -1 to size-1, and -1 clears the selection.
     */
    public void setValues(int justification) {
        justificationOptionsComboBox.setSelectedIndex(justification);

    }

    /**
     * Returns -1 when nothing is selected.
     */
    public int getJustification() {
        return justificationOptionsComboBox.getSelectedIndex();
    }
}
