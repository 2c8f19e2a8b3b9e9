/*
 * Builds a message format with two single-field sections and loads it into the default field
 * table. It selects the Header section's row and fires the table's collapse action as the key
 * binding would, with a null event. It then checks that only Header is folded while Body stays
 * open.
 */
package com.ixnodor.transform.design.ui.table;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ui.UIStateManager;

/**
 * The field table of a format editor: sections fold and unfold from the keyboard.
 */
public class DataFormatTableTest {

    /**
     * Each section is given one string field F before it is added to the parent format.
     */
    private static DataFieldSection section(DataFormat format, String name) {
        DataFieldSection section = format.createSection(name);
        section.getSectionFormat().addField(section.getSectionFormat().createField("F", DataTypeConstants.DESIGNER_STRING_TYPE));
        format.addField(section);
        return section;
    }

    @Test
    public void theCollapseKeyFoldsOnlyTheSelectedSection() {
        DataFormat format = new DataFormat("Message");
        DataFieldSection header = section(format, "Header");
        DataFieldSection body = section(format, "Body");
        DefaultDataFormatTable table = new DefaultDataFormatTable();
        table.model.setDataFormat(format, "Test", UIStateManager.getUIStateManager());
        IDataFormatTableView view = table.getDataFormatTableView();
        view.collapse(null, 0, false);
        // Fills the table rows after the model and view are set, so the row index of Header exists
        // to be selected.
        table.populateFields();

        table.getSelectionModel().setSelectionInterval(view.getDataFieldIndex(header), view.getDataFieldIndex(header));
        table.getActionMap().get("collapse").actionPerformed(null);

        assertTrue(view.isCollapsedState(header));
        assertFalse(view.isCollapsedState(body));
    }
}
