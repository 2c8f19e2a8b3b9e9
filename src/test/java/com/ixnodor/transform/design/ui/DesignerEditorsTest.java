/*
 * Exercises three designer editors directly on their models, with no window shown: a validation
 * editor's save, the orphaned-map panel's delete action, and a property removal while a table cell
 * editor is still open. Each test builds the model, hands it to the editor, drives the editor as a
 * user would, then checks the model itself.
 */
package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.util.Version;

/**
 * Designer editors and their dialog panels, driven without showing a window.
 */
public class DesignerEditorsTest {

    @Test
    public void validationKeepsItsVersionWhenSavedUnchanged() {
        StandAloneMessageValidation validation = new StandAloneMessageValidation("Checks");
        // The version is set before the editor sees the element, so the assert below shows that
        // writing the editor's state back with updateDesignElement leaves "2.1" as it was.
        validation.setVersion(new Version("2.1"));
        StandAloneMessageValidationUI editor = new StandAloneMessageValidationUI();
        editor.setDesignElement((IDesignElement) validation);
        editor.updateDesignElement();
        assertEquals("2.1", validation.getVersion().toString());
    }

    @Test
    public void selectedOrphanedMapCanBeDeleted() {
        BaseMappingRules rules = new NormalizedObjectMappingRules("BillMapping", null, null);
        rules.addOrphanedMap("Bill.Total", "Purchase.Amount");
        List orphans = rules.getOrphanedMaps().getOrphans();
        OrphanedMapPanel panel = new OrphanedMapPanel(rules, new NormalizedFormat("Bill"), orphans);
        ((BaseTable) panel.orphanTable.getDisplayListTable()).setRowSelectionInterval(0, 0);
        // The delete action is expected to be enabled only once a row of the orphan table is
        // selected, so the selection of row 0 comes first.
        assertTrue(panel.deleteAction.isEnabled());
        // The event passed is null, so this call depends on the action not reading its event.
        panel.deleteAction.actionPerformed(null);
        // The assert looks at the very list fetched from the rules before the panel was built, so
        // it shows that the delete removes the map from that list, not from a copy.
        assertTrue(orphans.isEmpty());
    }

    @Test
    public void removingThePropertyBeingEditedLeavesTheNextOneAlone() {
        PropertiesDef props = new PropertiesDef();
        props.addProperty("host", "alpha");
        props.addProperty("port", "8080");
        PropertiesUI ui = new PropertiesUI();
        ui.setProperties(props);
        // This leaves a cell editor open on the first row's value, holding the unsaved text
        // "beta", so the removal happens mid-edit; afterwards "port" is the only row left at index
        // 0, and the assert checks that its value is still "8080".
        ui.propertiesTable.editCellAt(0, ui.VALUE_COLUMN);
        ((JTextComponent) ui.propertiesTable.getEditorComponent()).setText("beta");
        ui.onRemoveSelectedItem();
        ui.updateProperties();
        assertEquals("port=8080", props.getProperty(0).getName() + "=" + props.getProperty(0).getValue());
    }
}
