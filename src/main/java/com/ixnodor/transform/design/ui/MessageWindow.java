/*
 * Shows transformation messages in a scrollable output text area and exposes it through the
 * output-tab and window interfaces. Every write, writer and focus request is forwarded to the
 * single OutputTextArea built in the constructor, so callers never hold the text area itself.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.Icon;
import javax.swing.JScrollPane;

/**
 * The window which shows messages from the transformation classes.
 *
 */

public class MessageWindow extends AbstractWindow implements IOutputTab, IWindow {
    public static final String MESSAGE = "Message";

    private OutputTextArea outputTextArea;

    public MessageWindow(DesignerUIComponent component) {
        setLayout(new BorderLayout());
        outputTextArea = new OutputTextArea(component);
        JScrollPane jScrollPane = new JScrollPane(outputTextArea);
        // With the border removed the scroll pane sits flush inside its container, and the centre
        // region lets the text area take all free space.
        jScrollPane.setBorder(null);
        add(jScrollPane, BorderLayout.CENTER);
        HelpManager.setHelpIdString(this, "Message Window");
    }

    public String getWindowName() {
        return MESSAGE;
    }

    public Icon getIcon() {
        return ImageUtils.getImage("/images/messagepane.gif", this);
    }

    /**
     * Focus moves to the text area only when the window is being shown, and only after the
     * superclass has changed its visibility.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            outputTextArea.requestFocus();
        }
    }

    public void writeLine(String toWrite) {
        outputTextArea.writeLine(toWrite);
    }

    public void write(String toWrite) {
        outputTextArea.write(toWrite);
    }

    public void clear() {
        // Emptying the text is handed to invokeInDispatchThread rather than done directly, so the
        // Swing text change goes through the event dispatch thread.
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                outputTextArea.setText("");
            }
        });
    }

    public PrintWriter getAsWriter() {
        return outputTextArea.getAsWriter();
    }

    public PrintWriter getInfoWriter() {
        return outputTextArea.getInfoWriter();
    }

    public PrintWriter getOutputWriter() {
        return outputTextArea.getOutputWriter();
    }

    public PrintWriter getErrorWriter() {
        return outputTextArea.getErrorWriter();
    }

    public Component getPrimaryComponent() {
        return outputTextArea;
    }
}
