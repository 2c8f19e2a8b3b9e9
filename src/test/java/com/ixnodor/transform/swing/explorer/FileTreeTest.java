/*
 * Builds a FileTree over a real temporary folder through LocalFileSystem and checks its child
 * order, path selection, extension filter and navigation. The second test checks the two
 * key-driven searches, which jump to a node whose name starts with the typed text.
 */
package com.ixnodor.transform.swing.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.io.fs.LocalFileSystem;

import com.ixnodor.transform.swing.tree.TreeSearcher;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.tree.TreeNode;

import org.junit.Test;

public class FileTreeTest {

	@Test
	public void folderIsExploredFoldersFirstAndThroughTheFilter() throws Exception {
		File root = Files.createTempDirectory("explore").toFile();
		new File(root, "b.txt").createNewFile();
		new File(root, "a.class").createNewFile();
		File sub = new File(root, "zdir");
		sub.mkdir();
		new File(sub, "inner.txt").createNewFile();

		FileTree tree = new FileTree(null, new LocalFileSystem(), root.getAbsolutePath());
		TreeNode top = (TreeNode) tree.getModel().getRoot();
		// Three children: zdir comes first even though it would sort last by name, then the files
		// in name order, so a.class comes before b.txt.
		assertEquals(3, top.getChildCount());
		assertEquals("zdir", top.getChildAt(0).toString());
		assertEquals("a.class", top.getChildAt(1).toString());

		// selectPath must reach inner.txt inside zdir, a node that is not yet expanded.
		assertTrue(tree.selectPath(new File(sub, "inner.txt").getPath()));
		assertEquals("inner.txt", tree.getSelectedFiles()[0].getName());

		// Ignored extensions take effect only after refresh rebuilds the tree. a.class drops out,
		// leaving zdir and b.txt at indexes 0 and 1.
		tree.getFilter().setIgnoredExtensions("*.class");
		tree.refresh();
		top = (TreeNode) tree.getModel().getRoot();
		assertEquals(2, top.getChildCount());
		assertEquals("b.txt", top.getChildAt(1).toString());

		// Navigating to a folder that does not exist returns false and leaves the root path as it
		// was.
		assertFalse(tree.navigateTo(new File(root, "missing").getPath()));
		assertEquals(root.getAbsolutePath(), tree.getRootPath());
	}

	@Test
	public void typingAFoldersInitialFromInsideItSelectsTheFolder() throws Exception {
		File root = Files.createTempDirectory("explore").toFile();
		new File(root, "b.txt").createNewFile();
		File sub = new File(root, "zdir");
		sub.mkdir();
		new File(sub, "inner.txt").createNewFile();
		FileTree tree = new FileTree(null, new LocalFileSystem(), root.getAbsolutePath());

		// the file explorer's key search
		assertTrue(tree.selectPath(new File(sub, "inner.txt").getPath()));
		// With inner.txt selected inside zdir, typing z must find the folder itself, which lies
		// above the selection rather than after it.
		new TreeSearchHandler(tree).keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Z, 'z'));
		assertEquals("zdir", tree.getSelectionPath().getLastPathComponent().toString());

		// the Designer explorer's key search
		assertTrue(tree.selectPath(new File(sub, "inner.txt").getPath()));
		assertTrue(new TreeSearcher(tree, "zd", false, false).selectNode());
		assertEquals("zdir", tree.getSelectionPath().getLastPathComponent().toString());
	}
}
