/*
 * Collects one set of property changes to apply to several selected fields and sections at once.
 * showDialog builds the panel and shows it in a JVDialog. When the dialog reports OK,
 * getPropertries turns the control states into a map; a cancelled dialog yields null. Every combo
 * starts on the placeholder at index 0 and the text boxes start empty, which both mean leave
 * unchanged. So only touched controls add keys, except minOccurs and maxOccurs, which are always
 * present and hold null when untouched.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * A panel that gets invoked when more than one DataField
 * or DataFieldSection are selected.
 * 
 **/
public class MultiSelectionOptionsPanel extends DialogPanel {
    JPanel basePanel = new JPanel();
    /**
     * Index 1 maps to Boolean.TRUE and index 2 to Boolean.FALSE in populateProperty;
     * fieldHiddenCombo uses the same scheme.
     */
    JComboBox fieldNullableCombo = new JComboBox(new String [] {
            "Select New Value", "Nullable", "Non-Nullable"});
    JComboBox fieldHiddenCombo = new JComboBox(new String [] {
            "Select New Value", "Hidden", "Not Hidden"});
    /**
     * Editable, so other counts can be typed; typed text that matches no list item gives index -1,
     * which getOccursInt treats as a choice and parses.
     */
    JComboBox sectionMinOccursCombo = new JComboBox(new String [] {
            "Select New Value", "0", "1"});
    JComboBox sectionMaxOccursCombo = new JComboBox(new String [] {
            "Select New Value", "1", "Unbounded"});
    JComboBox typeCombo;
    JTextField defaultValue = new JTextField(10);
    JTextField lengthValue = new JTextField(10);
    /**
     * When false, the Hidden and Length rows are never added, so those controls keep index 0 and
     * empty text and add no keys.
     */
    boolean internal;

    MultiSelectionOptionsPanel(DesignerType[] types, boolean internal) {
        this.internal = internal;
        // Puts "None" at index 0 ahead of the designer types, so index 0 still means no change;
        // with three types the array has four entries and the types sit at 1 to 3.
        Object[] newTypes = new Object[ types.length + 1 ];
        System.arraycopy(types, 0, newTypes, 1, types.length);
        newTypes[0] = "None";
        this.typeCombo = new JComboBox(newTypes);
        sectionMinOccursCombo.setEditable(true);
        sectionMaxOccursCombo.setEditable(true);
        initUI();
    }

    void initUI() {
        this.setLayout(new GridLayout(1,1));
        this.add(basePanel);
        // Columns are margin, label, gap, control, gap, a zero-width column, gap, description and
        // margin; odd rows 1 to 15 hold content and even rows are 10-pixel gaps.
        double[][] tableLayoutInfo = new double[][]{ {24, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10, 0, 10, TableLayout.FILL, 24},
                {24, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10,
                24}};
        basePanel.setLayout(new TableLayout(tableLayoutInfo));

        basePanel.add(new JLabel("Type"), "1, 1");
        basePanel.add(typeCombo, "3, 1, l, c");
        basePanel.add(new JTextLabel(2, 25, "Set the data type of selected fields."), "7, 1");
        
        basePanel.add(new JLabel("Field Nullable"), "1, 3");
        basePanel.add(fieldNullableCombo, "3, 3 c, c");
        basePanel.add(new JTextLabel(2,25,"Set all selected fields as nullable / non-nullable."), "7, 3");
        if (internal) {
            basePanel.add(new JLabel("Field Hidden"), "1, 5");
            basePanel.add(fieldHiddenCombo, "3, 5, c, c");
            basePanel.add(new JTextLabel(2,25,"Set all selected fields as hidden / not-hidden."), "7, 5");
        }
        basePanel.add(new JLabel("Default Value"), "1, 7");
        basePanel.add(defaultValue, "3, 7, l, c");
        basePanel.add(new JTextLabel(2, 25, "Set the default value for all selected fields."), "7, 7");
        if (internal) {
            basePanel.add(new JLabel("Length"), "1, 9");
            basePanel.add(lengthValue, "3, 9, l, c");
            basePanel.add(new JTextLabel(2, 25, "Set the maximum length for all selected fields(only for String types)."), "7, 9");
        }
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), SwingConstants.HORIZONTAL), "1 11, 7,11");
        
        basePanel.add(new JLabel("Min Occurs"), "1, 13");
        basePanel.add(sectionMinOccursCombo, "3, 13, l, c");
        basePanel.add(new JTextLabel(2,25,"Set the minimum occurences of the all selected sections."), "7, 13");
        
        basePanel.add(new JLabel("Max occurs"), "1, 15");
        basePanel.add(sectionMaxOccursCombo, "3, 15, l, c");
        basePanel.add(new JTextLabel(2,25,"Set the maximum occurences of the all selected sections."), "7, 15");
        JPanel colorPanel = new JPanel();
        Color oldback = colorPanel.getBackground();
        double FACTOR = 0.98;
        // Darkens the default background by 2 percent per channel, truncating; a channel of 238
        // becomes 233.
        Color newback = new Color(Math.max((int)(oldback.getRed()*FACTOR), 0), 
                Math.max((int)(oldback.getGreen()*FACTOR), 0),
                Math.max((int)(oldback.getBlue()*FACTOR), 0));
        colorPanel.setBackground(newback);
        // Spans the zero-width and description columns over all content rows; added last, it has
        // the highest child index, so Swing paints it beneath the description labels.
        basePanel.add(colorPanel, "5, 1, 7, 15");
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }
    
    Map getPropertries() {
        Map props = new HashMap();
        // No Type key is added while "None" is selected; otherwise the value is the DesignerType
        // object itself.
        if (typeCombo.getSelectedIndex() != 0) {
            props.put("Type", typeCombo.getSelectedItem());
        }
        populateProperty(props, "Nullable", fieldNullableCombo);
        populateProperty(props, "Hidden", fieldHiddenCombo);
        // 0 and UNBOUNDED are the fallbacks handed to DataFieldSection.getOccursInt when min and
        // max are parsed.
        props.put("minOccurs", getOccursInt(sectionMinOccursCombo, 0));
        props.put("maxOccurs", getOccursInt(sectionMaxOccursCombo, DataFieldSection.UNBOUNDED)); 
        // Blank text means leave unchanged; non-blank text, including Length, is passed on as an
        // unparsed String.
        String defVal = defaultValue.getText();
        if (defVal != null && defVal.length() > 0)
            props.put("Default Value", defVal);
        String lengthVal = lengthValue.getText();
        if (lengthVal != null && lengthVal.length() > 0)
            props.put("Length", lengthVal);
        return props;
    }

    /**
     * Returns null for index 0 so an untouched combo can be told from a chosen value; otherwise
     * the text goes to DataFieldSection.getOccursInt.
     */
    Integer getOccursInt(JComboBox combo, int defValue) {
        Integer value = null;
        if (combo.getSelectedIndex() != 0) {
            value = new Integer(DataFieldSection.getOccursInt(getComboText(combo), defValue));
        }
        return value;
    }
    
    public String getComboText(JComboBox combo) {
        return JComboBoxExt.getSelectedText(combo);
    }
    
    /**
     * Index 0 adds nothing, so the key is absent rather than false when the combo was left alone.
     */
    void populateProperty(Map props, String name, JComboBox combo) {
        int index = combo.getSelectedIndex();
        if (index == 1) {
            props.put(name, Boolean.TRUE);
        }
        if (index == 2) {
            props.put(name, Boolean.FALSE);
        }
    }
    
    public static Map showDialog(Frame frame, DesignerType[] types, boolean internal) {
        MultiSelectionOptionsPanel panel = new MultiSelectionOptionsPanel(types, internal);
        JVDialog dlg = new JVDialog(frame, "Multi Selection Options", true, panel);
        dlg.setHelpId("Specifying Properties for Multiple Fields/Sections");
        dlg.setLocationRelativeTo(frame);
        dlg.setVisible(true);
        // Callers must tell null, meaning cancelled, from an empty map, meaning OK with nothing
        // changed.
        if (dlg.isOK()) {
            return panel.getPropertries();
        }
        return null;
    }
    
    public static void cmtmain(String[] args) {
        showDialog(null, DataTypeConstants.getFieldDataTypes(), true);
    }
}
