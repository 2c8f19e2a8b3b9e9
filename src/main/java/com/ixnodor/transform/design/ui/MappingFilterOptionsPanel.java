/*
 * Dialog panel that edits a MappingFilterOptions through five check boxes under an "Always
 * Include" border. The constructor lays out the boxes, stores the options object, and copies its
 * five flags into the boxes. save copies the box states back into the same object and always
 * succeeds; checkValid accepts every state. Until save runs, the options object is not changed.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.MappingFilterOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class MappingFilterOptionsPanel extends DialogPanel {

    JCheckBox showFieldsWithCommentCheckBox = new JCheckBox("Fields with comment");
    JCheckBox showFieldsWithSourceMappingCheckBox = new JCheckBox("Fields with source field mapping");
    JCheckBox showMandatoryFieldsCheckBox = new JCheckBox("Mandatory fields");
    JCheckBox showAllFieldsUnderSectionWithMappingCheckBox = new JCheckBox("All fields under a section with mapping");
    JCheckBox showSiblingsOfFieldsWithMappingCheckBox = new JCheckBox("Siblings of fields with mapping");
    /**
     * Held by reference: read once at construction and written in place by save.
     */
    MappingFilterOptions mappingFilterOptions;

    public MappingFilterOptionsPanel(MappingFilterOptions mappingFilterOptions) {
        // init does not use the options, but setFilterInfo does, so it must run after the field is
        // assigned or it would dereference null.
        init();
        setHelpId("Mapping Filter");
        this.mappingFilterOptions = mappingFilterOptions;
        setFilterInfo();
    }

    /**
     * Always returns true because there is no invalid combination of boxes.
     */
    public boolean save() {
        updateFilterInfo();
        return true;
    }

    /**
     * No validation is needed: any mix of checked boxes is accepted.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    private void init() {
        // One preferred-width column between fixed margins; the rows alternate preferred-height
        // rows with fixed gaps, so rows 1, 3, 5, 7 and 9 hold the boxes.
        double[][] tableLayoutInfo = {
                {4, TableLayout.PREFERRED, 4}, //Columns

                {4, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED,
                        2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 4} //Rows
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        // Placement strings name column then row, so "1,3" puts the second box in the second
        // preferred row.
        add(showFieldsWithCommentCheckBox, "1,1");
        add(showFieldsWithSourceMappingCheckBox, "1,3");
        add(showMandatoryFieldsCheckBox, "1,5");
        add(showAllFieldsUnderSectionWithMappingCheckBox, "1,7");
        add(showSiblingsOfFieldsWithMappingCheckBox, "1,9");
        // The outer empty border adds padding around the titled frame.
        setBorder(new CompoundBorder(new EmptyBorder(10, 10, 10, 10), new TitledBorder("Always Include")));
    }

    private void setFilterInfo() {
        // Each box is set from its own getter; the order differs from the layout but each pairing
        // is one to one.
        showMandatoryFieldsCheckBox.setSelected(mappingFilterOptions.isShowMandatoryFields());
        showAllFieldsUnderSectionWithMappingCheckBox.setSelected(mappingFilterOptions.isShowAllFieldsUnderSectionWithMapping());
        showSiblingsOfFieldsWithMappingCheckBox.setSelected(mappingFilterOptions.isIncludeSiblingsOfFieldsWithMapping());
        showFieldsWithCommentCheckBox.setSelected(mappingFilterOptions.isShowFieldsWithComment());
        showFieldsWithSourceMappingCheckBox.setSelected(mappingFilterOptions.isShowFieldsWithSourceFieldMapping());
    }

    private void updateFilterInfo() {
        // Mirrors setFilterInfo setter for getter, so a box left untouched writes back the value
        // it was loaded with.
        mappingFilterOptions.setShowMandatoryFields(showMandatoryFieldsCheckBox.isSelected());
        mappingFilterOptions.setShowAllFieldsUnderSectionWithMapping(showAllFieldsUnderSectionWithMappingCheckBox.isSelected());
        mappingFilterOptions.setIncludeSiblingsOfFieldsWithMapping(showSiblingsOfFieldsWithMappingCheckBox.isSelected());
        mappingFilterOptions.setShowFieldsWithComment(showFieldsWithCommentCheckBox.isSelected());
        mappingFilterOptions.setShowFieldsWithSourceFieldMapping(showFieldsWithSourceMappingCheckBox.isSelected());
    }
}
