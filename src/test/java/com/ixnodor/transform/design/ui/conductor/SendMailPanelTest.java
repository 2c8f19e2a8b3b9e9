/*
 * Fills the Send Mail panel's recipient and host fields for a new activity. It then checks that
 * save reports success and copies both values to the activity.
 */
package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ixnodor.transform.design.conductor.SendMailFlowElement;

/**
 * The Send Mail activity's properties: the typed settings reach the activity, and the properties
 * dialog, which closes on OK only when each of its panels saves, may close.
 */
public class SendMailPanelTest {

    @Test
    public void typedMailSettingsAreSaved() {
        SendMailFlowElement mail = new SendMailFlowElement();
        SendMailPanel panel = new SendMailPanel();
        panel.setFlowElement(mail);
        panel.toTextField.setText("orders@example.com");
        panel.hostTextField.setText("localhost");
        // save must return true, since the dialog closes on OK only when every panel saves.
        assertTrue(panel.save());
        assertEquals("orders@example.com", mail.getTo());
        assertEquals("localhost", mail.getHost());
    }
}
