/*
 * Dialog panel that shows and edits the transaction type of a process message flow model, using a
 * combo box holding every TransactionType value. setProcessModel selects the model's current type,
 * and save or updateProcessModel writes the chosen type back, so setProcessModel must be called
 * before either. checkValid always returns true and getIcon always returns null.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.TransactionType;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class TransactionPanel extends DialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    JLabel transactionLabel = new JLabel("Transaction");
    JComboBox transactionTextField = new JComboBox(TransactionType.values());

    private ProcessMessageFlowModel model;

    /**
     * Failures in layout or help-id setup are logged at debug level and do not stop construction.
     */
    public TransactionPanel() {
        try {
            initUI();
            setHelpId("Transaction");
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void initUI() {
        // Thirteen rows are laid out, but only row 1 is used: the label goes in column 1 and the
        // combo box in column 3.
        double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, { 12,
                TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED,
                10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12 } };
        setLayout(new TableLayout(tableLayoutInfo));
        add(transactionLabel, "1, 1");
        add(transactionTextField, "3, 1");
    }

    public void setProcessModel(ProcessMessageFlowModel model) {
        this.model = model;
        transactionTextField.setSelectedItem(model.getTransactionType());
    }

    public boolean updateProcessModel() {
        // The combo box is filled only with TransactionType values, so the selected item casts to
        // that type.
        model.setTransactionType((TransactionType) transactionTextField.getSelectedItem());
        return true;
    }

    public Icon getIcon() {
        return null;
    }

    /**
     * Returns true regardless of what updateProcessModel reports.
     */
    public boolean save() {
        updateProcessModel();
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    public String getDisplayName() {
        return "Transaction";
    }
}
