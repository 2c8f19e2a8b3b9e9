/*
 * Opens the References page as the read-only flow's page, with one reference row. It then checks
 * on the event thread that no cell can be edited and that the remove action is disabled.
 */
package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.conductor.MessageFlowReferences;
import com.ixnodor.transform.design.conductor.MessageFlowReferences.MessageFlowReference;

/**
 * The References page of a read-only message flow's properties: its table opens no cell for
 * editing, and its tool bar removes no reference.
 */
public class MessageFlowReferenceListPanelTest {

    @Test
    public void aReadOnlyFlowsReferencesCannotBeEdited() throws Exception {
        MessageFlowReferences references = new MessageFlowReferences();
        // Any element type will do; the reference only needs to produce one row.
        references.addReference(new MessageFlowReference("Orders", ServiceElementType.values()[0]));
        // Results are carried out of the lambda and asserted after invokeAndWait returns.
        boolean[] edited = new boolean[3];
        SwingUtilities.invokeAndWait(() -> {
            MessageFlowReferencesPanel page = new MessageFlowReferencesPanel(true);
            page.setMessageFlowReferences(references);
            JTable table = tableIn(page);
            edited[0] = table.editCellAt(0, 1);
            edited[1] = table.isCellEditable(0, 2);
            edited[2] = page.removeAction.isEnabled();
        });
        assertFalse(edited[0]);
        assertFalse(edited[1]);
        assertFalse(edited[2]);
    }

    /**
     * Searches depth first and returns the first JTable found, or null if there is none. The
     * JTable check comes first because a JTable is itself a Container.
     */
    private static JTable tableIn(Container c) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JTable) {
                return (JTable) children[i];
            }
            if (children[i] instanceof Container) {
                JTable found = tableIn((Container) children[i]);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
