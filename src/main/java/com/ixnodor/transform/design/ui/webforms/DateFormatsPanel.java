/*
 * Dialog panel with a single combo listing RendererTypes.dateFormats: setValues preselects the
 * field's current format, and getDateFormat returns the chosen one.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.RendererTypes;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DateFormatsPanel extends DialogPanel {
    JComboBox columnsCombo = new JComboBox (RendererTypes.dateFormats);

    public DateFormatsPanel() {
        init();
    }

    void init(){
        // Label in cell 1,1 and combo in cell 3,1, separated by a 10-pixel gap inside 12-pixel
        // margins.
        double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                {12, TableLayout.PREFERRED, 12}
            };
            setLayout(new TableLayout(tableLayoutInfo));
            add   (new JLabel("Format"), "1, 1");
            add   (columnsCombo, "3, 1");
    }

    public void setValues(UIDataField uiDataField){
        // The combo is not editable, so a format that is not among its items leaves the previous
        // selection in place.
        columnsCombo.setSelectedItem(uiDataField.getFormat());
    }

    public String getDateFormat(){
        return (String)columnsCombo.getSelectedItem();
    }
    
    public boolean checkValid(){
        return true;
    }

    public boolean save  () {
        return true;
    }
}
