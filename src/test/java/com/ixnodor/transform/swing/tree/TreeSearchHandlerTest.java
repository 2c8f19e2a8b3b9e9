/*
 * Drives TreeSearchHandler with synthetic key presses on a JTree and checks which node ends up
 * selected.
 */
package com.ixnodor.transform.swing.tree;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The Designer explorer's type-to-search: keys typed in a quick run search for the whole run.
 */
public class TreeSearchHandlerTest {

    @Test
    public void shiftWithinATypedRunKeepsTheRun() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode alpha = new DefaultMutableTreeNode("alpha");
        root.add(alpha);
        root.add(new DefaultMutableTreeNode("myName"));
        root.add(new DefaultMutableTreeNode("Name"));
        JTree tree = new JTree(root);
        // Selection starts on alpha, which matches none of the typed keys.
        tree.setSelectionPath(new TreePath(alpha.getPath()));
        TreeSearchHandler handler = new TreeSearchHandler(tree);

        // All presses share timestamp 0. The run "myNa" matches only "myName", while a run
        // restarted at N would select "Name". The result therefore shows that the lone Shift
        // press, which carries no character, did not break the run.
        handler.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_M, 'm'));
        handler.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Y, 'y'));
        handler.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT,
                KeyEvent.CHAR_UNDEFINED));
        handler.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_N, 'N'));
        handler.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));

        assertEquals("myName", tree.getSelectionPath().getLastPathComponent().toString());
    }
}
