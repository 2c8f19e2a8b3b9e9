/*
 * Builds a variables tree directly: a watched section is added and then removed by its node, and a
 * string value containing markup is rendered with its characters escaped.
 */
package com.ixnodor.transform.design.ui.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JLabel;

import org.junit.Test;

import com.ixnodor.transform.runtime.DataObjectSectionImpl;

/**
 * The debugger's watches: variables added at top level, shown as name = value.
 */
public class VariablesTreeTest {

    @Test
    public void aWatchedSectionCanBeRemovedAgain() {
        VariablesTree tree = new VariablesTree();
        // The root must exist before variables can be added.
        tree.createRoot();
        VariablesTree.VariableNode node = tree.addVariable0("orders", new DataObjectSectionImpl());
        // Removing the node returns the name it was added under.
        assertEquals("orders", tree.removeTopLevelNode(node));
    }

    @Test
    public void aValueWithMarkupIsShownAsText() {
        VariablesTree tree = new VariablesTree();
        tree.createRoot();
        VariablesTree.VariableNode node = tree.addVariable0("xml", "<a>x & y</a>");
        // The renderer is an inner class, so it is created through the tree. The arguments mean
        // not selected, not expanded, leaf, row 0 and no focus.
        JLabel row = (JLabel) tree.new VariableNodeRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
        // Each of <, >, & in the value is escaped, so the label shows the raw text instead of
        // treating it as markup.
        assertTrue(row.getText(), row.getText().contains(" = &lt;a&gt;x &amp; y&lt;/a&gt;"));
    }
}
