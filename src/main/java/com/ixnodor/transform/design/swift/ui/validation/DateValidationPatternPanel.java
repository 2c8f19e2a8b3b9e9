/*
 * Edits a date validation pattern with an editable combo box of formats taken from
 * DateValidationPattern.DATE_FORMATS and a "Value Date" checkbox. setValidationPattern copies the
 * pattern's format and flag into the controls. getValidationPattern builds a new
 * DateValidationPattern from the current control values and leaves the object passed in unchanged.
 * Because the combo box is editable, a typed format that is not in the list is kept and returned
 * as it stands.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.DateValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class DateValidationPatternPanel extends ValidationPatternPanel
{

    //--------------------------------------------------------------------------
    //FIELDS
    //--------------------------------------------------------------------------

    JComboBox dateValidationPatternComboBox = new JComboBox(new DefaultComboBoxModel(DateValidationPattern.DATE_FORMATS));

    JCheckBox valueDateCheckbox = new JCheckBox("Value Date");


    //--------------------------------------------------------------------------
    //CONSTRUCTORS
    //--------------------------------------------------------------------------

    DateValidationPatternPanel()
    {
        initUI();
    }



    //--------------------------------------------------------------------------
    //METHODS
    //--------------------------------------------------------------------------


    public void setValidationPattern(ValidationPattern validationPattern) {
        // The cast throws ClassCastException if given any other pattern subtype.
        DateValidationPattern pattern = (DateValidationPattern) validationPattern;
        // An editable JComboBox accepts a selected item that is not in its list, so a custom
        // stored format is still shown.
        dateValidationPatternComboBox.setSelectedItem(pattern.getFormat());
        valueDateCheckbox.setSelected(pattern.isValueDate());
    }

    public ValidationPattern getValidationPattern() {
        Object format = dateValidationPatternComboBox.getSelectedItem();
        // The selected item is either a listed format or the typed text, and both are Strings, so
        // the cast holds. A combo box with nothing selected gives null.
        DateValidationPattern validationPattern = new DateValidationPattern((String)format);
        validationPattern.setValueDate(valueDateCheckbox.isSelected());
        return validationPattern;
    }

    private void initUI()
    {
        // One column of preferred width. The rows hold the label, a 2-pixel gap, the combo box, a
        // 10-pixel gap and the checkbox.
        double datePatternTableLayoutInfo [] [] =
            {
                {0.0,TableLayout.PREFERRED,0.0}, // Columns: (margin, preferred, margin)
                {0.0,TableLayout.PREFERRED, 2,TableLayout.PREFERRED,10,TableLayout.PREFERRED,0.0} // Rows:    (margin, preferred, inbetween, preferred, inbetween, preferred, margin)
            };

        setLayout(new TableLayout(datePatternTableLayoutInfo));

        dateValidationPatternComboBox.setEditable(true);

        add(new JLabel("Format"),"1,1");
        add(dateValidationPatternComboBox,"1,3");
        add(valueDateCheckbox, "1,5");
        setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), " Date Validation Pattern ", TitledBorder.CENTER, TitledBorder.TOP));
    }
}
