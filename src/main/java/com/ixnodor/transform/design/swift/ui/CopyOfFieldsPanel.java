package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.swift.CopyOfFieldsDef;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A form for naming a copy-of-fields definition with a name, description and mandatory flag. An
 * existing definition passed to the constructor fills the form; otherwise the default name is
 * shown and description is empty. save rejects an empty name or description with an error dialog
 * and otherwise builds a fresh CopyOfFieldsDef from the form, which getCopyOfFieldsDef then
 * returns.
 */
public class CopyOfFieldsPanel extends DialogPanel {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.swift");
    JLabel nameLabel = new JLabel("Name");
    JTextField nameTextField = new JTextField("Copy of fields",24);
    JLabel descLabel= new JLabel("Description");
    JTextField descTextFld= new JTextField();
    JLabel mandatoryLabel= new JLabel("Mandatory");
    JCheckBox mandatoryCheckBox= new JCheckBox("");

    CopyOfFieldsDef copyOfFieldsDef;
    public CopyOfFieldsPanel(CopyOfFieldsDef copyOfFieldsDef ) {
        // Any exception while building or filling the form is logged at debug level and not
        // rethrown, so the panel can end up partly built with no visible error.
        try {
            this.copyOfFieldsDef = copyOfFieldsDef;
            initUI();
            setHelpId("Adding Copy of Fields");
            // Null means a new definition; the form keeps its defaults and getCopyOfFieldsDef
            // returns null until a save succeeds.
            if(copyOfFieldsDef != null) {
                setCopyOfFieldsDetails(copyOfFieldsDef);
            }        
        }catch(Exception ex) {
            log.debug("Stack Trace : " +ex.getMessage() , ex );
        }
    }

    
    void initUI() throws Exception {
        double[][] tableLayoutInfo =
        { { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 }, // columns
          { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
                                        10, TableLayout.PREFERRED, 12}}; // rows

        setLayout(new TableLayout(tableLayoutInfo));
        add(nameLabel, "1, 1");
        add(nameTextField, "3, 1");
        add(descLabel, "1, 3");
        add(descTextFld, "3, 3");
        add(mandatoryLabel, "1, 5");
        add(mandatoryCheckBox, "3, 5");
    }

    void setCopyOfFieldsDetails(CopyOfFieldsDef copyOfFieldsDef) {
        nameTextField.setText(copyOfFieldsDef.getName());
        descTextFld.setText(copyOfFieldsDef.getDescription());
        nameTextField.setCaretPosition(0);
        descTextFld.setCaretPosition(0);        
        mandatoryCheckBox.setSelected(copyOfFieldsDef.isMandatory());
    }


    void updateCopyOfFieldsDetails() {
       // A new object is built each time rather than updating the one passed in, so the caller's
       // original is left unchanged and only name, description and mandatory are carried into the
       // result.
       copyOfFieldsDef  = new CopyOfFieldsDef () ;
       copyOfFieldsDef.setName(nameTextField.getText());
       copyOfFieldsDef.setDescription(descTextFld.getText());
       copyOfFieldsDef.setMandatory(mandatoryCheckBox.isSelected());
    }

    public CopyOfFieldsDef getCopyOfFieldsDef() {
        return copyOfFieldsDef;
    }

    public boolean checkValid(){
        return true;
    }


    public boolean save() {
        boolean retVal =true;

        // Only exact empty strings fail; a name of " " passes because it is not equal to "".
        if(nameTextField.getText().equals("") ||
              descTextFld.getText().equals("")) {

            DetailMessagePane.showMessageDialog(this,"One of the following is not specified Name/Description ",
                            "Copy of Fields Error ", JOptionPane.ERROR_MESSAGE);
            retVal = false;

        }else {
            // Runs only when both texts are present, so after a failed save getCopyOfFieldsDef
            // still returns the previous object.
            updateCopyOfFieldsDetails();
        }
        return retVal;

    }
}
