/*
 * Adds two components to a dockable panel, removes the second by name, and checks that only the
 * first remains and stays selected.
 */
package com.ixnodor.transform.swing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A dockable panel: a window that is not the selected one is removed by name.
 */
public class DockablePanelTest {

    @Test
    public void removingAWindowThatIsNotSelectedUnregistersIt() throws Exception {
        List names = new ArrayList();
        // Builds and changes the panel on the event dispatch thread and waits, so names is filled
        // before the assertion.
        SwingUtilities.invokeAndWait(() -> {
            DockablePanel panel = new DockablePanel("Output", SwingConstants.HORIZONTAL);
            panel.addComponent("Messages", "alt 2", new JPanel());
            panel.addComponent("Tasks", "alt 3", new JPanel());
            panel.removeComponent("Tasks");
            names.add(panel.getComponentNames());
            names.add(panel.getSelectedComponent());
        });
        assertEquals("[[Messages], Messages]", names.toString());
    }
}
