/*
 * Exercises PropertiesManager persistence and the PropertiesEditor table. One test writes plain,
 * colour and keystroke values to a temporary file and reads them back through a second manager.
 * Two tests drive the editor's table model and its text-cell editor, then read the map back with
 * getProperties. The last checks that a key set on a manager backed by a chain manager reads back
 * as the value just set.
 */
package com.ixnodor.transform.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.KeyStroke;

import org.junit.Test;

public class PropertiesManagerTest {

	@Test
	public void propertiesAreEditedSavedAndReadBack() throws Exception {
		// A temporary file gives each run a fresh, empty properties file, and deleteOnExit removes
		// it when the JVM ends.
		File file = File.createTempFile("props", ".properties");
		file.deleteOnExit();
		PropertiesManager manager = new PropertiesManager(file.getPath());
		manager.setProperty("file0", "/tmp/work");
		manager.setColor("menu_color", Color.red);
		manager.setKeyStroke("undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
		manager.save();

		// A second manager on the same path shows that save put the values on disk rather than
		// only in memory. The colour and the keystroke must come back as equal objects, not just
		// similar text.
		PropertiesManager reread = new PropertiesManager(file.getPath());
		assertEquals("/tmp/work", reread.getProperty("file0"));
		assertEquals(Color.red, reread.getColor("menu_color"));
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK), reread.getKeyStroke("undo"));
	}

	@Test
	public void editorTableEditsThePropertyMap() {
		PropertiesEditor editor = new PropertiesEditor();
		java.util.Map props = new java.util.TreeMap();
		props.put("host", "localhost");
		props.put("port", "80");
		editor.setProperties(props);
		// Column 2 holds the value and column 1 the key. The TreeMap passed to setProperties sorts
		// the keys, so "host" is row 0 and is renamed to "server", while row 1 is "port" and gets
		// 8080.
		editor.getModel().setValueAt("8080", 1, 2);
		editor.getModel().setValueAt("server", 0, 1);

		java.util.Map edited = new java.util.HashMap();
		editor.getProperties(edited);
		assertEquals(2, edited.size());
		assertEquals("localhost", edited.get("server"));
		assertEquals("8080", edited.get("port"));
	}

	@Test
	public void removingRowsKeepsTheOpenEditInItsRow() {
		PropertiesEditor editor = new PropertiesEditor();
		java.util.Map props = new java.util.TreeMap();
		props.put("host", "localhost");
		props.put("port", "80");
		props.put("user", "guest");
		editor.setProperties(props);
		// Row 2 ("user") is left with an open editor holding "admin". Removing row 0 shifts that
		// row up, and updateProperties must still commit the typed text to "user".
		editor.propertiesTable.editCellAt(2, 2);
		((javax.swing.text.JTextComponent) editor.propertiesTable.getEditorComponent()).setText("admin");
		editor.propertiesTable.getSelectionModel().setSelectionInterval(0, 0);
		editor.onRemoveSelectedItem();
		editor.updateProperties();

		java.util.Map edited = new java.util.HashMap();
		editor.getProperties(edited);
		assertEquals(2, edited.size());
		assertEquals("admin", edited.get("user"));
	}

	@Test
	public void keyHeldHereAndInTheChainIsSetHere() throws Exception {
		File chainFile = File.createTempFile("chain", ".properties");
		chainFile.deleteOnExit();
		File file = File.createTempFile("props", ".properties");
		file.deleteOnExit();
		PropertiesManager chain = new PropertiesManager(chainFile.getPath());
		chain.setProperty("file0", "/tmp/base");
		PropertiesManager own = new PropertiesManager(file.getPath());
		own.setProperty("file0", "/tmp/own");
		own.save();

		// The own file already holds /tmp/own and the chain holds /tmp/base. setProperty must take
		// effect on this manager, so getProperty returns /tmp/work and neither stored value.
		PropertiesManager manager = new PropertiesManager(file.getPath(), chain);
		manager.setProperty("file0", "/tmp/work");
		assertEquals("/tmp/work", manager.getProperty("file0"));
	}
}
