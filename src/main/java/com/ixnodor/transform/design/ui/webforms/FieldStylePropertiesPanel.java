/*
 * Dialog panel that picks named styles for a field's label, label column, renderer and renderer
 * column, plus a label position. setValues fills each style combo with "Auto" followed by the
 * given style names and selects the field's explicitly specified styles. The getters turn "Auto"
 * back into null, so null means that no style is specified. Label position is stored and read as
 * an index into WebFormHelper.labelPositions.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.WebFormDataField;
import com.ixnodor.transform.design.webforms.WebFormHelper;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FieldStylePropertiesPanel extends DialogPanel {
    JLabel labelStyleLabel = new JLabel("Label Style");

    JComboBox labelStyleComboBox = new JComboBox();

    JComboBox labelColumnStyleComboBox = new JComboBox();

    JLabel rendererStyleLabel = new JLabel("Renderer Style");

    JComboBox rendererStyleComboBox = new JComboBox();

    JComboBox rendererColumnStyleComboBox = new JComboBox();
    
    JLabel    labelPositionLabel         = new JLabel("Label Position");
    /**
     * The position model is built once from WebFormHelper.labelPositions, and its selected index
     * is the value stored on the field.
     */
    DefaultComboBoxModel labelPositionComboBoxModel = 
        new DefaultComboBoxModel(WebFormHelper.labelPositions);
    JComboBox labelPositionComboBox      = new JComboBox (labelPositionComboBoxModel);
    
    private WebFormsTableFormatUI webFormsTableFormatUI;

    public FieldStylePropertiesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        this.webFormsTableFormatUI = webFormsTableFormatUI;
        this.setOpaque(false);
        init();
    }

    void init() {
        // Label-side pairs sit in columns 1 and 3 and renderer-side pairs in columns 5 and 7, with
        // a 20-pixel gap between the two groups; the last row is 0, so there is no bottom margin.
        double[][] tableLayoutInfo = {
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20, TableLayout.PREFERRED,
                    10, TableLayout.PREFERRED, 12}, 
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 
                    TableLayout.PREFERRED, 0}};
        setLayout(new TableLayout(tableLayoutInfo));

        add(labelStyleLabel, "1,1");
        add(labelStyleComboBox, "3,1");

        add(new JLabel("Label Column Style"), "1,3");
        add(labelColumnStyleComboBox, "3,3");
        
        add(labelPositionLabel,"1,5");
        add(labelPositionComboBox,"3,5");

        add(rendererStyleLabel, "5,1");
        add(rendererStyleComboBox, "7,1");

        add(new JLabel("Renderer Column Style"), "5,3");
        add(rendererColumnStyleComboBox, "7,3");
        
        webFormsTableFormatUI.addModificationListener(labelStyleComboBox);
        webFormsTableFormatUI.addModificationListener(labelColumnStyleComboBox);
        webFormsTableFormatUI.addModificationListener(labelPositionComboBox);
        webFormsTableFormatUI.addModificationListener(rendererStyleComboBox);
        webFormsTableFormatUI.addModificationListener(rendererColumnStyleComboBox);
    }

    public void setValues(WebFormDataField webFormDataField, List styles) {
        // "Auto" comes first and means no explicitly specified style
        Object[] styleNames = new Object[styles.size() + 1];
        styleNames[0] = "Auto";
        // Shifts each style one slot right. Example: styles [header, body] give Auto, header,
        // body.
        for (int i = 0; i < styles.size(); i++) {
            styleNames[i + 1] = styles.get(i);
        }
        // Each combo gets its own model over the same names so that the four selections stay
        // independent; a new model starts on its first item, "Auto".
        labelStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
        labelColumnStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
        rendererStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));
        rendererColumnStyleComboBox.setModel(new DefaultComboBoxModel(styleNames));

        // Only a UIDataField carries specified styles; for other field types all four style combos
        // stay on Auto and the position combo keeps its current selection.
        if (webFormDataField instanceof UIDataField) {
            UIDataField uiDataField = (UIDataField) webFormDataField;
            String labelStyle = uiDataField.getSpecifiedLabelStyle();
            // An empty style leaves Auto selected, and so does a name not in the list, because the
            // combos are not editable.
            if (!StringUtils.isEmpty(labelStyle)) {
                labelStyleComboBox.setSelectedItem(labelStyle);
            }
            String labelColumnStyle = uiDataField.getSpecifiedLabelColumnStyle();
            if ( !StringUtils.isEmpty(labelColumnStyle)){
                labelColumnStyleComboBox.setSelectedItem(labelColumnStyle);
            }
            String rendererStyle = uiDataField.getSpecifiedRendererStyle();
            if (!StringUtils.isEmpty(rendererStyle)) {
                rendererStyleComboBox.setSelectedItem(rendererStyle);
            }
            String rendererColumnStyle = uiDataField.getSpecifiedRendererColumnStyle();
            if ( !StringUtils.isEmpty(rendererColumnStyle)){
                rendererColumnStyleComboBox.setSelectedItem(rendererColumnStyle);
            }
            // The stored position is used as a combo index, so it must lie between -1 and the
            // number of positions minus one; -1 clears the selection.
            labelPositionComboBox.setSelectedIndex(uiDataField.getSpecifiedLabelPosition());
        }
    }

    /**
     * Maps "Auto" to null and returns any other style name unchanged; the other three style
     * getters follow the same rule.
     */
    public String getLabelStyle() {
        String selectedLabelStyleItem = (String) labelStyleComboBox
                .getSelectedItem();
        if (selectedLabelStyleItem.equals("Auto")){
            return null;
        }
        return selectedLabelStyleItem ;
    }
    
    public String getLabelColumnStyle(){
        String selectedLabelStyleItem = (String) labelColumnStyleComboBox.getSelectedItem();
        if (selectedLabelStyleItem.equals("Auto")){
            return null;
        }
        return selectedLabelStyleItem;
    }

    public String getRendererStyle() {
        String selectedRendererStyleItem = (String) rendererStyleComboBox
                .getSelectedItem();
        if (selectedRendererStyleItem.equals("Auto")) {
            return null;
        }
        return selectedRendererStyleItem;
    }
    
    public String getRendererColumnStyle(){
        String selectedRendererStyleItem = (String) rendererColumnStyleComboBox
        .getSelectedItem();
        if (selectedRendererStyleItem.equals("Auto")) {
            return null;
        }
        return selectedRendererStyleItem;
    }
    
    /**
     * Returns the index into labelPositions, or -1 when nothing is selected.
     */
    public int getLabelPosition(){
        return labelPositionComboBox.getSelectedIndex();
    }

    /**
     * save and checkValid do no checking; both always return true.
     */
    public boolean save() {
        return true;
    }

    public boolean checkValid() {
        return true;
    }

}
