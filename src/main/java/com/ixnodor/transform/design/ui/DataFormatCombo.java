/*
 * Combo box listing a DataFormat's fields, with DataFormatComboBoxModel supplying qualified names
 * and DataFormatComboBoxRenderer drawing indented rows with icons. setDataFormat replaces the
 * whole model, so the previous selection is lost.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.swing.JComboBoxExt;

public class DataFormatCombo extends JComboBoxExt implements FormulaDesignContextProvider {

    public DataFormatCombo() {
       this(null);
    }
    
    public FormulaDesignContext getFormulaDesignContext() {
		return new FormulaDesignContext(getDataFormat(), getDataFormat());
	}

    public DataFormatCombo(DataFormat df) {
        super(new DataFormatComboBoxModel(df));
        setRenderer(new DataFormatComboBoxRenderer());
        this.setAlignmentX(LEFT_ALIGNMENT);
        this.setAlignmentY(CENTER_ALIGNMENT);
    }
    public void setDataFormat(DataFormat df) {
        setModel(new DataFormatComboBoxModel(df));
    }
    /**
     * The model resolves the selected qualified name back to a field and returns its position, or
     * -1 when nothing matches, instead of Swing searching the items.
     */
    public int getSelectedIndex() {
        DataFormatComboBoxModel model = (DataFormatComboBoxModel) this.getModel();
        return model.getSelectedItemIndex();
    }
    public DataFormat getDataFormat() {
        return ((DataFormatComboBoxModel)getModel()).getDataFormat();
    }
}
