package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.conductor.AbstractServiceFlowElementPanel;
import com.ixnodor.transform.swing.JComboBoxExt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Static helpers that fill combos from the format of a DataFieldSection.
 */
class ETLHelper {

    /**
     * Populates the combo with the field names of the object, if the object is a DataFieldSection.
     *
     * @param section Object that may be a DataFieldSection; otherwise the combo is cleared
     * @param combo   JComboBox which is populated with the field names
     */
    public static void populateFieldNames(Object section, JComboBox combo) {
        if (section instanceof DataFieldSection) {
            DataFormat format =
                    ((DataFieldSection) section).getSectionFormat();

            List fieldNames = getFieldNames(format);

            // Replacing the model drops the previous entries and the current selection.
            combo.setModel(new DefaultComboBoxModel(fieldNames.toArray()));

        } else {
            // Any value that is not a DataFieldSection, null included, leaves an empty list.
            combo.setModel(new DefaultComboBoxModel(new Object[]{}));
        }
    }

    /**
     * Get the field names of the specified DataFormat except sections.
     *
     * @param df DataFormat
     */
    public static List getFieldNames(DataFormat df) {

        // df must not be null. Only top-level fields are listed, and nested sections are skipped
        // without being searched. For example, fields A, B and section S give [A, B].
        List dataFields = df.getFields();
        List toRet = new ArrayList();
        for (int i = 0; i < dataFields.size(); i++) {
            DataField dataField = (DataField) dataFields.get(i);
            if (dataField instanceof DataFieldSection) {
                continue;
            }
            toRet.add(dataField.getName());
        }
        return toRet;
    }

    /**
     * Populates the combo with the section variable names for the object, if it is a DataFieldSection.
     *
     * @param basedOn Object that may be a DataFieldSection; otherwise nothing is done
     * @param combo   which combo should be populated with section names
     */
    public static void populateSectionNames(Object basedOn,
                                            JComboBoxExt combo,
                                            ProcessMessageFlowModel model) {
        if (basedOn instanceof DataFieldSection) {
            DataFormat format =
                    ((DataFieldSection) basedOn).getSectionFormat();
            // Offers only variables whose type matches the section's format.
            AbstractServiceFlowElementPanel.updateVariableField(combo,
                                                                getSectionVariableNames(format, model));
        }
    }

    public static Object[] getSectionVariableNames(DataFormat messageStructure,
                                                   ProcessMessageFlowModel model) {
        // With no format to match, every section variable name is offered.
        if (messageStructure != null) {
            return (MessageFlowVariablesHelper.getMessageVariableNames(
                    model, messageStructure));
        } else {
            return MessageFlowVariablesHelper.getSectionNames(model);

        }
    }
}
