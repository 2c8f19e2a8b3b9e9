package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.util.MessageListener;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * MessageListener that writes messages to print writers and shows
 * status texts in the main window. Errors are counted.
 *
 */
public class MessageListenerImpl implements MessageListener{
    public MessageListenerImpl(PrintWriter out, PrintWriter err, IMainWindow mainWindow){
        // Info messages go to the output writer when no separate info writer is given.
        this(out, err, out, mainWindow);
    }
    public MessageListenerImpl(PrintWriter out, PrintWriter err, PrintWriter info, IMainWindow mainWindow){
        this.out = out;
        this.info = info;
        this.err = err;
        this.mainWindow = mainWindow;
    }

    /**
     * Only the info writer can be replaced after construction.
     */
    public void setInfoStream(PrintWriter info){
        this.info = info;
    }

    public PrintWriter getErrorWriter(){
        return err;
    }

    /**
     * Return the PrintWriter which sends a message to  output window.
     */
    public PrintWriter getOutputWriter() {
        return out;
    }

    /**
     * Return the PrintWriter which sends a message to Info writer
     */
    public PrintWriter getInfoWriter() {
        return info;
    }

    /**
     * Logs an error message. Typically these messages will presented to
     * the user in some UI.
     * @param error error message
     */
    public void onError(String error) {
        // Every call is counted, including repeated texts. The list is never cleared here, so
        // getErrorCount only grows.
        errors.add(error);
        err.println(error);
    }

    /**
     * Method is called to display a message. This is used by the transformation classes to indicate their progress. The message
     * is not a formatted message.
     * @param message message string
     */
    public void onMessage(String message){
        out.println(message);
    }

    /**
     * Reports informative messages. Description,progress messages etc.
     * @param message message string.
     */
    public void onInfo(String message){
        info.println(message);
    }


    /**
     * Goes to the same writer as onInfo.
     */
    public void onDisplay(String message) {
        info.println(message);
    }

    /**
     * Logs an status text.
     * Typically these messages will be presented in a status panel
     * somewhere in the UI and replace the last status message.
     * @param statusText status text
     */
    public void onStatus(String statusText) {
        mainWindow.setStatusText(statusText);
    }

    /**
     * Sets status text with an indicator.
     * Indicator shows the status of a process for e.g. an
     * icon showing that an operation is in progress.
     * @param statusText status text
     * @param indicator status indicator. An icon (javax.swing.Icon) for now
     */
    public void onStatus(String statusText, Object indicator) {
        // Any indicator that is not an Icon, including null, shows no icon.
        mainWindow.setStatusText(statusText,
            ((indicator instanceof Icon) ? (Icon)indicator : null ));
    }

    public int getErrorCount() {
        return errors.size();
    }

    List errors = new ArrayList();

    PrintWriter info;
    PrintWriter out;
    PrintWriter err;
    IMainWindow mainWindow;
}
