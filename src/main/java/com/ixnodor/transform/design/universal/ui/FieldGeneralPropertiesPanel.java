/*
 * Edits a universal data field's general properties by adding an encoding combo box and a Facets
 * button to the base rule panel's table layout. initUI creates the controls. setDataField0 refills
 * the combo with the encodings allowed for the field and selects the field's encoding.
 * showFacetsDialog edits the facets of the same field. setFeatures must be called before a
 * non-filler field is shown, because the encoding filter reads that feature set.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.ui.FieldRulePanel;
import com.ixnodor.transform.design.ui.validation.FacetDialog;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingListCellRenderer;
import com.ixnodor.transform.design.validation.FacetForDesignerType;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class FieldGeneralPropertiesPanel extends FieldRulePanel {
    private DefaultComboBoxModel encodingOptionsComboBoxModel;
    private JComboBoxExt encodingOptionsComboBox;
    private UniversalDataField fld;
    private FeatureSet universalFeatures;

    JButton facetsButton;

    /**
     * Starts black and is replaced in initUI; it is the colour updateFacetButtonColor uses when
     * the field has no facets, which is why it is not final.
     */
    private Color VALIDATIONS_NORMAL_COLOR = Color.black;
    final static Color VALIDATIONS_HIGHLIGHT_COLOR = Color.red;

    private UniversalFieldsFormatUI universalFieldsFormatUI;
    
    FieldGeneralPropertiesPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
        setOpaque(false);
        super.setFieldsFormatUI(universalFieldsFormatUI);
        this.universalFieldsFormatUI = universalFieldsFormatUI;
    }

    protected void initUI() throws Exception {
        super.initUI();

        facetsButton = new JButton("Facets");
        encodingOptionsComboBox = new JComboBoxExt();
        encodingOptionsComboBox.setMinimumWidth(75);

        // Read here, before updateFacetButtonColor can recolour the button, so the saved value is
        // the look-and-feel default and not the highlight.
        VALIDATIONS_NORMAL_COLOR = facetsButton.getForeground();

        // Constraints are "column, row" in setTableLayout's grid: the encoding controls share row
        // 1 with the name, and the button sits in the fill column on row 5.
        add(new JLabel("Encoding"), "5, 1");
        add(encodingOptionsComboBox, "7, 1");
        encodingOptionsComboBox.setPrototypeDisplayValue(EncodingType.Packed_Decimal);
        add(SwingUtils.createAlignedComponent(facetsButton, 4), "9, 5");

        facetsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                showFacetsDialog();
            }
        });
        addModificationListener(encodingOptionsComboBox);
    }

    private void showFacetsDialog() {
        if (fld == null) {
            return;
        }
        Facets facets = fld.getFacets();
        FacetDialog dialog = new FacetDialog(this, "Facets - " + fld.getName(),
                facets, new FacetForDesignerType(), fld.getType(), isReadOnly());
        // The dialog gets the field's own Facets object and writes edits into it only on confirm,
        // so the field has already changed when the modification event fires; cancelling still
        // refreshes the colour.
        if (dialog.showDialog()) {
            dialog.updateFacets(facets);
            fireDesignElementModified();
        }
        updateFacetButtonColor();
    }

    /**
     * Column 3 is fixed at 100 pixels for the name text field and column 9 takes all remaining
     * width, so widening the panel only gives space to the Facets column.
     */
    protected void setTableLayout() {
        //Column 0: space
        //Column 1: field name label
        //Column 2: 10 space
        //Column 3: field name textfield
        //Column 4: 10 space
        //Column 5: encoding label
        //Column 6: 10 space;
        //Column 7: encoding combo
        //Column 8: 10 space
        //Column 9: facets button
        //Column 10: Space
        //
        //Row 0: space
        //Row 1: label and textfields and combobox
        //Row 2: 10 space
        //Row 3: Field position Panel
        //Row 4: 10 Space
        //Row 5: Facet button
        //Row 6: Space
        double tableLayoutInfo[][] = {{12, TableLayout.PREFERRED, 10, 100, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
                {8, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}};

        setLayout(new TableLayout(tableLayoutInfo));
    }

    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        return preferredSize;
    }

    /**
     * The cast makes any other DataField kind throw ClassCastException; null leaves the combo
     * model as it is but still resets the button colour.
     */
    public void setDataField0(DataField dataField) {
        this.fld = (UniversalDataField) dataField;

        super.setDataField0(fld);
        
        if (fld != null) {
            if (dataField instanceof UniversalFillerField) {
                encodingOptionsComboBoxModel = new DefaultComboBoxModel(new Object[] {EncodingType.ASCII });
            }
            else {
                EncodingType[] encodingOptions = EncodingOption.getEncodingOptions(fld.getType());
                // When the type has any encodings, this reads universalFeatures, which stays null
                // until setFeatures is called.
                encodingOptions = getSupportedEncodings(encodingOptions, universalFeatures);
                encodingOptionsComboBoxModel = new DefaultComboBoxModel(encodingOptions);
            }
            encodingOptionsComboBox.setModel(encodingOptionsComboBoxModel);
            encodingOptionsComboBox.setRenderer(new EncodingListCellRenderer());
            encodingOptionsComboBox.setSelectedItem(fld.getEncoding());
        }
        updateFacetButtonColor();
    }

    private void updateFacetButtonColor() {
        boolean hasFacets = fld != null && fld.getFacets().hasFacets();
        Color facetButtonColor = hasFacets ? VALIDATIONS_HIGHLIGHT_COLOR : VALIDATIONS_NORMAL_COLOR;
        facetsButton.setForeground(facetButtonColor);
    }

    public void enableFacetsButton() {
        facetsButton.setEnabled(true);
    }
    
    /**
     * Keeps each option whose display name, looked up as a UniversalFeature, is in the feature
     * set, and preserves input order: options {A, B, C} with only B's feature enabled give {B},
     * and empty input gives an empty array.
     */
    public static EncodingType[] getSupportedEncodings(EncodingType [] encodingOptions, FeatureSet universalFeatures) {
        List toRet = new ArrayList();
        for (int i = 0; i < encodingOptions.length; i++) {
            EncodingType encodingOption = encodingOptions[i];
            if (universalFeatures.contains(UniversalFeature.valueOf(encodingOption.getDisplayName()))) {
                toRet.add(encodingOption);
            }
        }
        return (EncodingType[]) toRet.toArray(new EncodingType[toRet.size()]);
    }

    public void updateFieldRule() {
        super.updateFieldRule();
    }

    /**
     * Adds rather than replaces, so each call stacks another listener; it needs the combo that
     * initUI creates.
     */
    public void setItemListener(ItemListener itemListener) {
        encodingOptionsComboBox.addItemListener(itemListener);
    }

    public void setFeatures(FeatureSet universalFeatures) {
        this.universalFeatures = universalFeatures;
    }
    
    /**
     * After installing the model, clears the inherited selectedItemReminder, which JComboBox
     * compares against when it fires item events.
     */
    static class BugFixedComboBox extends JComboBox {
        public void setModel(ComboBoxModel aModel) {
            super.setModel(aModel);
            selectedItemReminder = null;
        }
    }


}
