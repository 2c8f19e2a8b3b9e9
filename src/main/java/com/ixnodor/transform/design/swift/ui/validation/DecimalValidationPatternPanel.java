/*
 * Lets the user pick which subfield holds the currency for a decimal validation pattern.
 * setValidationPattern fills the combo box from the validation context's subfield list on every
 * call, then selects the stored field or a default name. getValidationPattern wraps whatever is
 * selected in a new DecimalValidationPattern. The combo box cannot be edited, so a name missing
 * from the list cannot be typed in.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.DecimalValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class DecimalValidationPatternPanel extends ValidationPatternPanel
{

    //--------------------------------------------------------------------------
    //FIELDS
    //--------------------------------------------------------------------------

    JComboBox currencyFieldComboBox = new JComboBox(new DefaultComboBoxModel());


    //--------------------------------------------------------------------------
    //CONSTRUCTORS
    //--------------------------------------------------------------------------

    DecimalValidationPatternPanel()
    {
        initUI();
    }



    //--------------------------------------------------------------------------
    //METHODS
    //--------------------------------------------------------------------------


    public void setValidationPattern(ValidationPattern validationPattern) {
        // getValidationContext must already return a context here, because its subfield list is
        // read on every call. The box is rebuilt from that list each time.
        List subFieldsList = getValidationContext().getSubFieldList();
        currencyFieldComboBox.setModel(new DefaultComboBoxModel(subFieldsList.toArray()));
        String currencyField = ((DecimalValidationPattern)validationPattern).getCurrencyField();
        // With no stored field, "Currency" is tried first and "Currency_Code" is used if
        // "Currency" is not listed. For example, with subfields {Amount, Currency_Code},
        // "Currency_Code" ends up selected.
        if( currencyField == null ) {
            currencyField = "Currency";
            if( subFieldsList.indexOf(currencyField) == -1 ) {
                currencyField="Currency_Code";
            }
        }
        // On a non-editable combo box, a name that is not in the list does not change the
        // selection. The first subfield, which DefaultComboBoxModel selects when built from an
        // array, stays selected.
        currencyFieldComboBox.setSelectedItem(currencyField);
    }

    public ValidationPattern getValidationPattern() {
        // If the subfield list was empty, nothing is selected, and null goes into the new pattern.
        Object format = currencyFieldComboBox.getSelectedItem();
        return new DecimalValidationPattern((String)format);
    }


    private void initUI()
    {
        double datePatternTableLayoutInfo [] [] =
            {
                {0.0,TableLayout.PREFERRED,0.0}, // Columns: (margin, preferred, margin)
                {0.0,TableLayout.PREFERRED, 2,TableLayout.PREFERRED,0.0} // Rows:    (margin, preferred, inbetween, preferred, margin)
            };

        setLayout(new TableLayout(datePatternTableLayoutInfo));

        currencyFieldComboBox.setEditable(false);

        add(new JLabel("Currency Field"),"1,1");
        add(currencyFieldComboBox,"1,3");
        setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), " Decimal Validation Pattern ", TitledBorder.CENTER, TitledBorder.TOP));
    }
}
