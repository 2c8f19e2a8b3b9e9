/*
 * Dialog panel for where a field sits in the form grid: its column span, its row span and whether
 * it starts a new row. setValues rebuilds both span combos and selects the field's current values
 * as strings. The getters parse the combo text back to ints and fall back to 1 when the text is
 * not a number. Both combos are editable, so values outside the listed choices can be typed or
 * shown.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.WebFormDataField;
import com.ixnodor.transform.design.webforms.WebFormHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class FieldPositioningPropertiesPanel extends DialogPanel {
    /**
     * Initial row span choices; setValues replaces this model with a new one built from the same
     * WebFormHelper.SPAN_VALUES.
     */
    DefaultComboBoxModel rowSpanComboBoxModel = new DefaultComboBoxModel(
            WebFormHelper.SPAN_VALUES);

    JLabel rowSpanLabel = new JLabel("Row Span");

    JComboBoxExt rowSpanComboBox = new JComboBoxExt(rowSpanComboBoxModel);

    /**
     * Null until setValues builds it, so the column span combo starts with no choices.
     */
    DefaultComboBoxModel columnSpanComboBoxModel;

    JLabel columnSpanLabel = new JLabel("Column Span");

    JComboBoxExt columnSpanComboBox = new JComboBoxExt();

    JCheckBox startInNewRowCheckBox = new JCheckBox();

    JLabel startInNewRowLabel = new JLabel("Start in New Row");
    
    private WebFormsTableFormatUI webFormsTableFormatUI;

    public FieldPositioningPropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        this.webFormsTableFormatUI = webFormsTableFormatUI;
        this.setOpaque(false);
        startInNewRowCheckBox.setOpaque(false);
        init();
    }

    void init() {
        // Five columns and nine rows, with the last row at 0 so that there is no bottom margin
        // below the checkbox row.
        double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}};
        setLayout(new TableLayout(tableLayoutInfo));

        add(columnSpanLabel, "1,1");
        add(columnSpanComboBox, "3,1");

        add(rowSpanLabel, "1,3");
        add(rowSpanComboBox, "3,3");

        add(startInNewRowLabel, "1,5");
        add(startInNewRowCheckBox, "3,5");

        // Editable combos accept a selected item that is not in their list; for example, a stored
        // row span missing from SPAN_VALUES is still shown as text.
        columnSpanComboBox.setEditable(true);
        rowSpanComboBox.setEditable(true);
        
        webFormsTableFormatUI.addModificationListener(columnSpanComboBox);
        webFormsTableFormatUI.addModificationListener(rowSpanComboBox);
        webFormsTableFormatUI.addModificationListener(startInNewRowCheckBox);
    }

    public void setValues(WebFormDataField webFormDataField) {
        rowSpanComboBoxModel = new DefaultComboBoxModel(
                WebFormHelper.SPAN_VALUES);
        rowSpanComboBox.setModel(rowSpanComboBoxModel);
        String rowValueStr = String.valueOf(webFormDataField.getRowSpan());
        rowSpanComboBox.setSelectedItem(rowValueStr);
        // Column span choices are fixed to 1 through 5; the loop adds the strings "1" to "5".
        int nCols = 5;

        columnSpanComboBoxModel = new DefaultComboBoxModel();
        for (int i = 1; i <= nCols; i++) {
            columnSpanComboBoxModel.addElement(String.valueOf(i));
        }
        columnSpanComboBox.setModel(columnSpanComboBoxModel);
        // A column span above 5 still shows, because the combo is editable.
        columnSpanComboBox.setSelectedItem(String.valueOf(webFormDataField
                .getColumnSpan()));
        startInNewRowCheckBox.setSelected(webFormDataField.isStartInNewRow());
    }

    public int getRowSpan() {
        try {
            // Text that Integer.parseInt rejects, such as an empty entry or "2a", gives a span of
            // 1.
            return Integer.parseInt(rowSpanComboBox.getSelectedText());
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    public int getColumnSpan() {
        try {
            // Same fallback as getRowSpan: unparsable text gives 1.
            return Integer.parseInt(columnSpanComboBox
                    .getSelectedText());
        } catch (NumberFormatException ex) {
            return 1;
        }
    }

    public boolean isStartInNewRow() {
        return startInNewRowCheckBox.isSelected();
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }
}
