/*
 * Drives the port data panel directly: a selected row is removed and a row added before the panel
 * writes back to the port, and a cancelled cell edit leaves the port's name unchanged.
 */
package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.ixnodor.transform.design.conductor.AbstractPort;

/**
 * The port data table of a user activity: rows removed and added with the tool bar's buttons are
 * written back to the port.
 */
public class PortDataPanelTest {

    @Test
    public void aRowAddedAfterARemovedOneIsSavedAsANewEntry() throws Exception {
        // A port with no owning activity, given three string entries.
        AbstractPort port = new AbstractPort(null, "Out");
        port.addPortData("Data1", "java.lang.String");
        port.addPortData("Data2", "java.lang.String");
        port.addPortData("Data3", "java.lang.String");
        SwingUtilities.invokeAndWait(() -> {
            PortDataPanel panel = new PortDataPanel("User INPUT Data");
            panel.setFlowElementPort(port);
            // Selects the first row, removes it, adds a row, then writes the table back to the
            // port.
            panel.jPortDataTable.setRowSelectionInterval(0, 0);
            panel.onRemoveSelectedItem();
            panel.onAddItem();
            panel.updateFlowElementPort();
        });
        List names = new ArrayList();
        for (int i = 0; i < port.getPortDataCount(); i++) {
            names.add(port.getPortData(i).getName());
        }
        // The remaining rows keep their order, and the added row is saved as Data4, a name
        // distinct from every old one, including the removed Data1.
        assertEquals("[Data2, Data3, Data4]", names.toString());
    }

    @Test
    public void aCancelledEditLeavesTheNameAsItWas() throws Exception {
        AbstractPort port = new AbstractPort(null, "Out");
        port.addPortData("Data1", "java.lang.String");
        SwingUtilities.invokeAndWait(() -> {
            PortDataPanel panel = new PortDataPanel("User INPUT Data");
            panel.setFlowElementPort(port);
            // Starts editing the name cell and types into the editor component, which is not yet
            // committed.
            panel.jPortDataTable.editCellAt(0, panel.NAME_COLUMN);
            ((JTextComponent) panel.jPortDataTable.getEditorComponent()).setText("Renamed");
            panel.jPortDataTable.getCellEditor().cancelCellEditing();
            // Writing back after the cancel must keep the original name.
            panel.updateFlowElementPort();
        });
        assertEquals("Data1", port.getPortData(0).getName());
    }
}
