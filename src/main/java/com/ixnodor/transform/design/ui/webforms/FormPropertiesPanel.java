/*
 * Edits the title and title style of a WebFormOptions together with its table options, which a
 * nested TableOptionsPanel handles. The constructor builds the layout and then loads values from
 * the options. getValues writes the title fields back into the same options object and asks the
 * nested panel to do the same. Validation and save are passed on to the nested panel, so the title
 * fields reach the options only through getValues. A separate helper opens a modal dialog for
 * editing a CustomLookUp.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.CustomLookUp;
import com.ixnodor.transform.design.webforms.UITableInfo;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class FormPropertiesPanel extends DialogPanel {
    JLabel formTitleLabel = new JLabel("Form Title");
    JTextField formTitleTextField = new JTextField(10);
    /**
     * Holds the style choices; setValues replaces its model with the known styles plus an "Auto"
     * entry, which getFormTitleStyle turns into null.
     */
    JComboBox formTitleStyleTextField = new JComboBox();
    /**
     * Kept so that getValues and showCustomLookupDialog act on the same options object the panel
     * was built from.
     */
    private WebFormOptions webFormOptions;
    TableOptionsPanel tableOptionsPanel = new TableOptionsPanel();

    public FormPropertiesPanel(WebFormOptions webFormOptions) {
        this.webFormOptions = webFormOptions;
        // The layout is built first, and then the fields are filled from the options.
        init();
        setValues(webFormOptions);
    }

    void init() {

        JPanel titlePanel = new JPanel();
        //title panel        
        double[][] panelTableLayoutInfo =
            {
                {
                    5.0, TableLayout.PREFERRED, 12.0, TableLayout.FILL, 5.0
                },
                {
                    0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
                    12.0
                }
            };
        // The first array gives column sizes and the second gives row sizes. The fixed entries are
        // gaps, so labels go in column 1, fields in column 3, and the two rows in rows 1 and 3, as
        // the "col,row" constraints below address them.
        titlePanel.setLayout(new TableLayout(panelTableLayoutInfo));
        TitledBorder border = new TitledBorder("Title");
        titlePanel.setBorder(border);
        titlePanel.add(formTitleLabel, "1,1");
        titlePanel.add(formTitleTextField, "3,1");
        titlePanel.add(new JLabel("Form Title Style"), "1,3");
        titlePanel.add(formTitleStyleTextField, "3,3");
        double[][] tableLayoutInfo =
            {
                {
                    12.0, TableLayout.FILL, 12.0
                },
                {
                    12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0,
                    12.0
                }
            };

        // The outer grid puts the titled panel in row 1 above the table options in row 3, and both
        // fill the width.
        setLayout(new TableLayout(tableLayoutInfo));
        add(titlePanel, "1,1");
        add(tableOptionsPanel, "1,3");

    }

    /**
     * Opens a modal dialog around a CustomLookUpPropertiesPanel for the given lookup. Returns the
     * panel's updated lookup when showDialog reports confirmation, or null when the dialog is
     * dismissed.
     */
    CustomLookUp showCustomLookupDialog(CustomLookUp selectedCustomLookUp) {
        CustomLookUpPropertiesPanel customLookUpPropertiesPanel = new CustomLookUpPropertiesPanel(selectedCustomLookUp, true, webFormOptions);
        JVDialog dialog = new JVDialog(this, "Custom Lookup", true, customLookUpPropertiesPanel);
        dialog.setHelpId("Defining a Custom Lookup");
        if (dialog.showDialog())
            return customLookUpPropertiesPanel.getUpdatedCustomLookUp();
        else
            return null;

    }

    void setValues(WebFormOptions webFormOptions) {
        UITableInfo tableInfo = webFormOptions.getTableInfo();
        String formTitle = webFormOptions.getFormTitle();
        // A null or empty title leaves the text field unchanged.
        if (formTitle != null && !formTitle.equals(""))
            formTitleTextField.setText(formTitle);
        // The combo model is rebuilt on each call from the styles known to the options, with an
        // Auto entry meaning no explicit style.
        Object[] withAuto = StylePropertiesPanel.getAllStylesWithAuto(webFormOptions);
        formTitleStyleTextField.setModel(new DefaultComboBoxModel(withAuto));
        String formTitleStyle = webFormOptions.getFormTitleStyle();
        // When no style is stored, the combo keeps the model's initial selection, which is its
        // first item.
        if (!StringUtils.isEmpty(formTitleStyle)) {
            formTitleStyleTextField.setSelectedItem(formTitleStyle);
        }
        tableOptionsPanel.setValues(tableInfo, webFormOptions);
    }

    /**
     * Copies the trimmed title and the chosen style into the options object, then has the table
     * panel write its own values.
     */
    void getValues() {
        webFormOptions.setFormTitle(getFormTitle());
        webFormOptions.setFormTitleStyle(getFormTitleStyle());
        tableOptionsPanel.getValues();
    }

    public String getFormTitle() {
        return formTitleTextField.getText().trim();
    }

    /**
     * Turns the Auto entry into null so that no explicit title style is stored; any other entry is
     * returned as its name.
     */
    public String getFormTitleStyle() {
        String selectedLabelStyleItem = (String)formTitleStyleTextField.getSelectedItem();
        if (selectedLabelStyleItem.equals("Auto")) {
            return null;
        }
        return selectedLabelStyleItem;
    }


    @Override
    public boolean checkValid() {
        // Only the nested panel is checked, and its result is reported as this panel's result.
        return tableOptionsPanel.checkValid();
    }

    /**
     * Only the table options are saved here; the title fields reach the options through getValues.
     */
    @Override
    public boolean save() {
        tableOptionsPanel.save();
        return true;
    }

}
