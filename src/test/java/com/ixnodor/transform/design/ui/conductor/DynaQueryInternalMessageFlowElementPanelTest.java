/*
 * Checks the Dynamic Query activity's properties panel against its model element. The panel is
 * built and bound on the event thread, its SQL text is edited, and updateFlowElement commits the
 * edit. The element's SQL is read after each step, so binding must leave it unchanged and
 * committing must copy the text field into it.
 */
package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;

/**
 * The Dynamic Query activity's properties: opening them keeps the activity's SQL, and confirming
 * them stores the edited SQL.
 */
public class DynaQueryInternalMessageFlowElementPanelTest {

    @Test
    public void openingTheQueryKeepsItsSQLAndConfirmingStoresTheEdit() throws Exception {
        // Both folders resolve against the working directory, so the test must run from the
        // project root, and they are set before any designer object is made.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        MessageFlow flow = new MessageFlow("Orders");
        new Cartridge("Shop").addElement(flow);
        DynamicQueryInternalMessageFlowElement query = new DynamicQueryInternalMessageFlowElement();
        flow.getModel().addFlowElement(query);
        query.setSQL("SELECT * FROM ORDERS");
        DynaQueryInternalMessageFlowElementPanel[] panel = new DynaQueryInternalMessageFlowElementPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new DynaQueryInternalMessageFlowElementPanel(flow.getModel(), null);
            panel[0].setFlowElement(query);
        });
        // Binding the panel must not write an empty or altered text back into the element.
        assertEquals("SELECT * FROM ORDERS", query.getSQL());
        SwingUtilities.invokeAndWait(() -> {
            panel[0].sqlText.setText("SELECT * FROM ORDERS WHERE QTY > 1");
            // Setting the text alone changes nothing; only updateFlowElement carries the field's
            // text into the element.
            panel[0].updateFlowElement();
        });
        assertEquals("SELECT * FROM ORDERS WHERE QTY > 1", query.getSQL());
    }
}
