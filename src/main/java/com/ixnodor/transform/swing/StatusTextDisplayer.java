package com.ixnodor.transform.swing;

/**
 * This interface is used to display (text) status of the progress of a task to the user.
 *
 */
public interface StatusTextDisplayer
{
    /**
     * Shows the given status text.
     *   
     * @param text The description of the current status of the task that is being performed.
     */
    public void setStatusText(String text);

}
