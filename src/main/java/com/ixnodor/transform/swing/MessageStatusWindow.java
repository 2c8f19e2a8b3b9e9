/*
 * Contract for a status-message window that can be given text, shown and disposed.
 */
package com.ixnodor.transform.swing;

public interface MessageStatusWindow {
	void setMessageText(String value);
	void display();
	void dispose();
}
