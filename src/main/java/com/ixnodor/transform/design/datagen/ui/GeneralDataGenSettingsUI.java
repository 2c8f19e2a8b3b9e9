/*
 * Edits three top-level settings of a DataGenSpec: whether every field is generated, whether field
 * names are used as values, and a validations text. setDesignElement copies the spec into the
 * widgets, and updateDesignElement writes them back before deferring to the superclass. The save
 * methods both reduce to updateDesignElement, and validation always passes. A spec must be bound
 * before saving, because dataGenSpec is null until then.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.DataGenSpec;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class GeneralDataGenSettingsUI extends DataGenSpecUI {
    
    DataGenSpec dataGenSpec;
    
    JCheckBox generateAllFields = new JCheckBox("Generate All Fields");
    
    JTextField validations = new JTextField(40);
    
    JCheckBox useFieldNameAsValue = new JCheckBox("Use field name as value");
    public GeneralDataGenSettingsUI() {
        init();
    }
    void init() {
        setLayout(new MigLayout());
        // In MigLayout, "wrap" ends the row, and "split 2" places the label and the text box in
        // the same cell.
        add(generateAllFields, "wrap");
        
        add(useFieldNameAsValue, "wrap");
        
        add(new JLabel("Use Validations"), "split 2");
        add(validations, "wrap");
    }
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.DesignElementUI#setDesignElement(com.ixnodor.transform.design.IDesignElement)
     */
    public void setDesignElement(IDesignElement designElement) {
        // The cast requires a DataGenSpec, and the widgets are overwritten with its current
        // values.
        dataGenSpec = (DataGenSpec) designElement;
        generateAllFields.setSelected(dataGenSpec.isGenerateAllFields());
        useFieldNameAsValue.setSelected(dataGenSpec.isUseFieldNameAsValue());
        validations.setText(dataGenSpec.getValidations());
    }

    public boolean updateDesignElement() {
        dataGenSpec.setGenerateAllFields(generateAllFields.isSelected());
        dataGenSpec.setUseFieldNameAsValue(useFieldNameAsValue.isSelected());
        dataGenSpec.setValidations(validations.getText());
        // The result of the superclass update is passed on as this method's result.
        return super.updateDesignElement();
    }
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.datagen.ui.DataGenSpecUI#saveElementPattern()
     */
    public void saveElementPattern() {
        updateDesignElement();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.datagen.ui.DataGenSpecUI#saveElementPatternAndReset()
     */
    public void saveElementPatternAndReset() {
        // Nothing is cleared: unlike the table editor, the widgets keep their values after this
        // save.
        saveElementPattern();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.datagen.ui.DataGenSpecUI#validateDataPatterns()
     */
    public boolean validateDataPatterns() {
        // There is nothing to check here, so the combined validation in FieldsFormatDataGenSpecUI
        // leaves this editor out.
        return true;
    }

}
