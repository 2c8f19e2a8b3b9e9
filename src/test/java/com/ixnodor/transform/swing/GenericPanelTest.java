/*
 * Builds GenericPanel forms over a Map and over a bean, fills text fields through their names, and
 * checks what save() writes back. The first test shows that a failing save leaves the backing
 * object untouched and that a later successful save writes every field. The second shows that an
 * empty combo box and a nested panel without an object do not stop the bean from being written.
 */
package com.ixnodor.transform.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.Test;

/**
 * The generic form panel (under Xvfb): its save writes the fields back into the panel's object.
 */
public class GenericPanelTest {

    @Test
    public void saveWithAnEmptyRequiredFieldFailsAndWritesNothing() {
        Map values = new HashMap();
        GenericPanel panel = new GenericPanel(values);
        // Host stays empty while only port gets text below, so the first save can fail only on
        // host.
        panel.createTextField("host", "Host", 20, true, "", null, true);
        panel.createTextField("port", "Port", 20, false, "", null, true);
        panel.finishFields();
        ((JTextField) panel.getComponentByName("port")).setText("8080");
        // Closes the "cannot be empty" message.
        Timer closer = new Timer(300, e -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
        // Swing timers repeat, so the closer keeps firing every 300 ms until it is stopped in the
        // finally block, even if the assertion throws.
        closer.start();
        try {
            assertFalse(panel.save());
        } finally {
            closer.stop();
        }
        // The failing save wrote nothing, not even the valid port value.
        assertFalse(values.containsKey("port"));

        ((JTextField) panel.getComponentByName("host")).setText("local");
        assertTrue(panel.save());
        assertEquals("local", values.get("host"));
        assertEquals("8080", values.get("port"));
    }

    public static class Connection {
        String mode = "old";
        String host;
        public String getMode() { return mode; }
        public void setMode(String mode) { this.mode = mode; }
        public String getHost() { return host; }
        public void setHost(String host) { this.host = host; }
    }

    @Test
    public void aBeanIsWrittenPastAnEmptyComboAndANestedPanelWithoutObject() {
        Connection connection = new Connection();
        GenericPanel panel = new GenericPanel(connection);
        panel.createComboBox("mode", "Mode", new Object[0], null);
        GenericPanel nested = new GenericPanel();
        nested.createTextField("note", "Note", 20, false, "", null, true);
        nested.finishFields();
        panel.createGenericPanel(nested, "extra", null);
        panel.createTextField("host", "Host", 20, false, "", null, true);
        panel.finishFields();
        ((JTextField) panel.getComponentByName("host")).setText("local");

        assertTrue(panel.save());
        // Mode started as "old", so null here shows the empty combo box wrote over it.
        assertEquals(null, connection.getMode());
        assertEquals("local", connection.getHost());
    }
}
