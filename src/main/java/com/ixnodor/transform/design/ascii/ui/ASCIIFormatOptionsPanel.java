/*
 * A plain message options panel that pairs a delimiter field with one choice: treat each record as
 * a message or the whole input/output as one. It starts with the whole input as one message and
 * reports that choice through isRecordGroup.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class ASCIIFormatOptionsPanel extends DialogPanel {

    JRadioButton recordIsMessageRadio = new JRadioButton("Treat each record as a separate message", true);
    JRadioButton fileIsMessageRadio = new JRadioButton("Treat entire input/output as a single message");
    JTextField delimiterTextField = new JTextField(",", 5);
    JLabel delimiterLabel = new JLabel("Delimiter");

    public ASCIIFormatOptionsPanel() {
        init();
    }

    void init() {

        // Row 1 holds the delimiter label and field, and row 3 holds the titled message panel
        // spanning both content columns.
        double[][] ds = {{12.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0},
                {24.0, TableLayout.PREFERRED, 25.0, TableLayout.PREFERRED, 24.0}};
        setLayout(new TableLayout(ds));
        double[][] panelSize = {{12.0, TableLayout.FILL, 12.0}, {12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0}};
        JPanel panel = new JPanel();
        panel.setLayout(new TableLayout(panelSize));
        panel.add(recordIsMessageRadio, "1,1");
        panel.add(fileIsMessageRadio, "1,3");
        ButtonGroup group = new ButtonGroup();
        group.add(recordIsMessageRadio);
        group.add(fileIsMessageRadio);
        panel.setBorder(new TitledBorder("Message Options"));
        // This overrides the true passed to recordIsMessageRadio's constructor; the shared group
        // then deselects that button.
        fileIsMessageRadio.setSelected(true);
        add(new JLabel("Delimiter"), "1,1");
        add(delimiterTextField, "3,1");
        add(panel, "1,3, 3,3");
    }

    /**
     * The result is true when the whole input/output is treated as one message.
     */
    public boolean isRecordGroup() {
        return fileIsMessageRadio.isSelected();
    }

    public String getDelimiter() {
        return delimiterTextField.getText();
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }
}
