/*
 * Implements MessageStatusWindow with empty methods, so calls have no visible effect.
 */
package com.ixnodor.transform.swing;

public class MessageStatusWindowNoOp implements MessageStatusWindow
{
    public void setMessageText(String value)
	{
	}

	public void display()
	{
	}

	public void dispose()
	{
	}
}
