/*
 * Parses XML text into an XMLTreePanel and reads its tree table. Once the root row is expanded,
 * the id attribute and both item elements appear as rows with their values in column 1.
 */
package com.ixnodor.transform.swing.xmlviewer;

import static org.junit.Assert.assertEquals;

import javax.swing.table.TableModel;

import org.junit.Test;

public class XMLTreePanelTest {

	@Test
	public void xmlTextIsShownAsATreeWithValues() {
		XMLTreePanel panel = new XMLTreePanel();
		panel.setText("<order id=\"7\"><item>pen</item><item>ink</item></order>");
		assertEquals("order", panel.getRoot().getNodeName());

		panel.table.getTree().expandRow(0);
		TableModel model = panel.table.getModel();
		assertEquals(4, model.getRowCount());
		assertEquals("7", model.getValueAt(1, 1));
		assertEquals("pen", model.getValueAt(2, 1));
		assertEquals("ink", model.getValueAt(3, 1));
	}
}
