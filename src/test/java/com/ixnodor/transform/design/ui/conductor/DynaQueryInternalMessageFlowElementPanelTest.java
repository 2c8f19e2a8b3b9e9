package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;

/**
 * The Dynamic Query activity's properties: opening them keeps the activity's SQL.
 */
public class DynaQueryInternalMessageFlowElementPanelTest {

    @Test
    public void openingTheQueryKeepsItsSQL() throws Exception {
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        MessageFlow flow = new MessageFlow("Orders");
        new Cartridge("Shop").addElement(flow);
        DynamicQueryInternalMessageFlowElement query = new DynamicQueryInternalMessageFlowElement();
        flow.getModel().addFlowElement(query);
        query.setSQL("SELECT * FROM ORDERS");
        SwingUtilities.invokeAndWait(() -> new DynaQueryInternalMessageFlowElementPanel(flow.getModel(), null).setFlowElement(query));
        assertEquals("SELECT * FROM ORDERS", query.getSQL());
    }

    @Test
    public void confirmingTheQueryStoresTheEditedSQL() throws Exception {
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        MessageFlow flow = new MessageFlow("Orders");
        new Cartridge("Shop").addElement(flow);
        DynamicQueryInternalMessageFlowElement query = new DynamicQueryInternalMessageFlowElement();
        flow.getModel().addFlowElement(query);
        query.setSQL("SELECT * FROM ORDERS");
        SwingUtilities.invokeAndWait(() -> {
            DynaQueryInternalMessageFlowElementPanel panel = new DynaQueryInternalMessageFlowElementPanel(flow.getModel(), null);
            panel.setFlowElement(query);
            panel.sqlText.setText("SELECT * FROM ORDERS WHERE QTY > 1");
            panel.updateFlowElement();
        });
        assertEquals("SELECT * FROM ORDERS WHERE QTY > 1", query.getSQL());
    }
}
