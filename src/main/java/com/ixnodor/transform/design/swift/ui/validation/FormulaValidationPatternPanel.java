/*
 * Edits the formula of a FormulaValidationPattern in a single text field. setValidationPattern
 * copies the stored formula into the field, and getValidationPattern wraps the current text in a
 * new FormulaValidationPattern on each call, so edits never touch the object that was passed in.
 * FormulaEditorHelper adds formula editing support to the field once it has been laid out.
 */
package com.ixnodor.transform.design.swift.ui.validation;

import com.ixnodor.transform.design.swift.validation.FormulaValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class FormulaValidationPatternPanel extends ValidationPatternPanel
{

    //--------------------------------------------------------------------------
    //FIELDS
    //--------------------------------------------------------------------------

    JTextField formulaTextField = new JTextField(30);

    //--------------------------------------------------------------------------
    //CONSTRUCTORS
    //--------------------------------------------------------------------------

    FormulaValidationPatternPanel()
    {
        initUI();
    }



    //--------------------------------------------------------------------------
    //METHODS
    //--------------------------------------------------------------------------


    public void setValidationPattern(ValidationPattern validationPattern) {
        // The cast throws ClassCastException for any other pattern subtype.
        formulaTextField.setText(((FormulaValidationPattern)validationPattern).getFormula());
    }

    public ValidationPattern getValidationPattern() {
        // The text is passed on exactly as typed, including an empty field, with no check of its
        // content here.
        String formula = formulaTextField.getText();
        return new FormulaValidationPattern(formula);
    }


    private void initUI()
    {
        // One column of preferred width. The rows hold the label, a 2-pixel gap and the text
        // field, which is 30 columns wide.
        double formulaPatternTableLayoutInfo [] [] =
            {
                {0.0,TableLayout.PREFERRED,0.0}, // Columns: (margin, preferred, margin)
                {0.0,TableLayout.PREFERRED, 2,TableLayout.PREFERRED,0.0} // Rows:    (margin, preferred, inbetween, preferred, margin)
            };

        setLayout(new TableLayout(formulaPatternTableLayoutInfo));

        formulaTextField.setEditable(true);

        add(new JLabel("Formula"),"1,1");
        add(formulaTextField,"1,3");
        setBorder(new TitledBorder(new SimpleLineBorder(SimpleLineBorder.TOP, getLineColor()), " Formula Validation Pattern ", TitledBorder.CENTER, TitledBorder.TOP));

        // The second argument is given as null. The field is set up only once, during
        // construction.
        FormulaEditorHelper.enableFormulaSupport(formulaTextField, null);
    }

}
