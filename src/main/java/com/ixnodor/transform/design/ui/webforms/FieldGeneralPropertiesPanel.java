/*
 * Dialog panel for a field's general settings: label, icon, default value, format, and the visible
 * and enabled flags. The constructor lays out the controls and registers each input with the
 * format UI's modification listener. setValues copies a UIDataField into the controls and fills
 * the icon combo from a list of image names, and the getters read the edited values back. The icon
 * combo has no choices until setValues has run.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class FieldGeneralPropertiesPanel extends DialogPanel {
    JLabel fieldLabel = new JLabel("Label");

    JTextField fieldLabelTextField = new JTextField(20);

    JLabel fieldIconLabel = new JLabel("Icon");

    JComboBox fieldIconCombo = new JComboBox();

    JLabel defaultValueLabel = new JLabel("Default Value");

    JTextField defaultValueTextField = new JTextField(15);

    JLabel formatLabel = new JLabel("Format");

    JTextField formatLabelTextField = new JTextField(15);
    
    
    JCheckBox visibleCheckBox = new JCheckBox("");
    JLabel visibleCheckBoxLabel = new JLabel("Visible");
    
    JCheckBox enableCheckBox = new JCheckBox("");
    JLabel enableCheckBoxLabel = new JLabel("Enable");

    UIDataField uiDataField;

    List customLookupNames;
    
    private WebFormsTableFormatUI webFormsTableFormatUI;

    public FieldGeneralPropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        this.webFormsTableFormatUI = webFormsTableFormatUI;
        this.setOpaque(false);
        visibleCheckBox.setOpaque(false);
        enableCheckBoxLabel.setOpaque(false);
        init();
    }

    void init() {
        // Labels go in column 1 and inputs in column 3, a separator line in column 5 spans rows 0
        // to 4, and the visible and enable checkboxes go in column 9 with their labels in column
        // 7.
        double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
            };

        setLayout(new TableLayout(tableLayoutInfo));
        add(fieldLabel, "1,1");
        add(fieldLabelTextField, "3,1");
        add(fieldIconLabel, "1,3");
        add(fieldIconCombo, "3,3");
        add(defaultValueLabel, "1,5");
        add(defaultValueTextField, "3,5");
        add(formatLabel, "1,7");
        add(formatLabelTextField, "3,7");

        add(new SimpleLine(UIManager.getColor("Line.color"), 1), "5, 0, 5,4");
        add(visibleCheckBoxLabel, "7,1");
        add(visibleCheckBox     , "9,1");
        
        add(enableCheckBoxLabel , "7,3");
        add(enableCheckBox      , "9,3");
        
        // Each of the six inputs is registered with the format UI's modification listener.
        webFormsTableFormatUI.addModificationListener(fieldLabelTextField);
        webFormsTableFormatUI.addModificationListener(fieldIconCombo);
        webFormsTableFormatUI.addModificationListener(defaultValueTextField);
        webFormsTableFormatUI.addModificationListener(formatLabelTextField);
        webFormsTableFormatUI.addModificationListener(visibleCheckBox);
        webFormsTableFormatUI.addModificationListener(enableCheckBox);
    }

    public void setValues(UIDataField uiDataField, List customLookupNames, List images) {
        this.uiDataField = uiDataField;
        this.customLookupNames = customLookupNames;
        fieldLabelTextField.setText(uiDataField.getLabel());
        // The icon model must be replaced before the field's image name is selected; the combo is
        // not editable, so a name missing from the current list would be ignored.
        setImageModel(images);
        fieldIconCombo.setSelectedItem(uiDataField.getImageName());
        defaultValueTextField.setText(uiDataField.getDefaultValue());
        formatLabelTextField.setText(uiDataField.getFormat());
        visibleCheckBox.setSelected(uiDataField.isVisible());
        enableCheckBox.setSelected(uiDataField.isEnabled());
        // Moving the caret to 0 scrolls each text field back to its start, so the beginning of a
        // long value stays visible.
        fieldLabelTextField.setCaretPosition(0);
        defaultValueTextField.setCaretPosition(0);
        formatLabelTextField.setCaretPosition(0);
    }

    /**
     * Builds a fresh model with an empty string first so that a field without an icon has a blank
     * choice. Example: images [a.png, b.png] gives the choices "", a.png, b.png. The new model
     * starts on the blank entry, and an image name not in the list leaves it there.
     */
    private void setImageModel(List images) {
        Vector imageVector = new Vector();
        imageVector.add("");
        imageVector.addAll(images);
        fieldIconCombo.setModel(new DefaultComboBoxModel(imageVector));
    }

    public String getFieldLabel() {
        return fieldLabelTextField.getText().trim();
    }

    /**
     * Returns "" when the blank entry is chosen.
     */
    public String getImageName() {
        return (String) fieldIconCombo.getSelectedItem();
    }

    public String getDefaultValue() {
        return defaultValueTextField.getText().trim();
    }

    /**
     * Empty format text gives null rather than an empty string; any other text is returned
     * trimmed.
     */
    public String getFormat() {
        String s = formatLabelTextField.getText();
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        return s.trim();
    }
    
    public boolean isFieldVisible(){
		return visibleCheckBox.isSelected();
	}
    
    public boolean isFieldEnabled(){
    	return enableCheckBox.isSelected();
    }

    /**
     * Neither save nor checkValid does any checking; both always return true.
     */
    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }

}
