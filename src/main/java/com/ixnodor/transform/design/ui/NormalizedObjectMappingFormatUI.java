/*
 * Edits a NormalizedObjectMappingFormat design element through a name field and a wrapping
 * description area, plus a button that opens a version information dialog for the element.
 * setDesignElement copies the element's rule name and description into the fields and then
 * reapplies the read-only state; updateDesignElement copies the edited text back. setDesignElement
 * has to run first, because both updateDesignElement and the version button use the stored
 * element.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.swing.text.JTextFieldExt;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class NormalizedObjectMappingFormatUI extends DesignElementUI {

    JLabel jLabel2 = new JLabel("Name");
    /**
     * Holds the element's rule name and sits beside the Name label.
     */
    JTextField jVersionTextField = new JTextFieldExt(25);
    JLabel jLabel3 = new JLabel("Description");
    JTextArea jDescriptionTextArea = new JTextAreaExt();
    JScrollPane jScrollPane1 = new JScrollPane();

    NormalizedObjectMappingFormat normalizedObjectMappingFormat;
    JButton jVersionButton = new JButton("Version Info ...");

    /**
     * Constructor
     */
    public NormalizedObjectMappingFormatUI() {
        try {
            jbInit();
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /**
     * Method used to build UI.
     * @throws Exception
     */
    private void jbInit() throws Exception {

        jVersionButton.setText("Version Info ...");

        JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 0));

        panelButton.add(jVersionButton);

        jVersionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jVersionButton_actionPerformed(e);
            }
        });

        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);
        jScrollPane1.getViewport().add(jDescriptionTextArea, null);

        // Columns are a 12 margin, the labels, a 10 gap, the text field, filling space and a 12
        // margin. Rows are a 12 margin, the name row, a 20 gap, the description label, a 2 gap,
        // the filling description area, a 10 gap, the button row and a 12 margin. The scroll pane
        // and the button panel span columns 1 to 4, so they stretch across the full width.
        double[][] tableLayoutInfo =
            {
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,  TableLayout.FILL, 12},
                {12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 2,  TableLayout.FILL, 10, TableLayout.PREFERRED, 12}
            };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        this.setLayout(tableLayout);

        add(jLabel2, "1, 1");
        add(jVersionTextField, "3, 1");
        add(jLabel3, "1, 3");
        add(jScrollPane1, "1, 5, 4, 5");
        add(panelButton, "1, 7, 4, 7");
    }

    /**
     * Call Back method used for setting the Design Element
     * @param designElement
     */
    protected void setDesignElement(IDesignElement designElement) {
        normalizedObjectMappingFormat = (NormalizedObjectMappingFormat)designElement;
        // The rule name is trimmed here and again when it is stored, so leading or trailing spaces
        // do not survive a load-and-save cycle.
        jVersionTextField.setText(normalizedObjectMappingFormat.getRuleName().trim());
        jDescriptionTextArea.setText(normalizedObjectMappingFormat.getDescription());

        // Reapplies the inherited read-only flag to the freshly filled fields.
        setReadOnly(isReadOnly());

    }

    /**
     * This method updates the associated Design Element
     * @return boolean
     */
    public boolean updateDesignElement() {
        normalizedObjectMappingFormat.setDescription(jDescriptionTextArea.getText());
        normalizedObjectMappingFormat.setRuleName(jVersionTextField.getText().trim());
        // Reports success without validating the text.
        return true;
    }

    /**
     *  This method makes a call to the Version Information Dialog.
     * @param e
     */
    void jVersionButton_actionPerformed(ActionEvent e) {
        // getContext must return a CartridgeDesignUIContext or the cast throws ClassCastException.
        // The dialog title appends the element's name: for example, an element named Orders gives
        // Version Info Orders.
        VersionInfoPanel versionInfoPanel = new VersionInfoPanel(normalizedObjectMappingFormat, ((CartridgeDesignUIContext) getContext()).getCartridgeDesigner());
        versionInfoPanel.showDialog(getFrame(), "Version Info " + normalizedObjectMappingFormat.getName());
    }

    /**
     * This method enables or disables components that correspond to updatable attributes
     * based on the readOnly property.
     * @param readOnly
     */
    public void setReadOnly(boolean readOnly) {
        // Only the name and description are toggled; the version button stays enabled.
        jVersionTextField.setEnabled(!readOnly);
        jDescriptionTextArea.setEnabled(!readOnly);
    }
}
