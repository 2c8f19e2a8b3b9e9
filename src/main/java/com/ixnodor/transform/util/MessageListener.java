package com.ixnodor.transform.util;

import java.io.PrintWriter;

/**
 * Notified of errors, information and status messages.
 */
public interface MessageListener {
    /**
     * An error was encountered during parsing or saving
     *
     * @param message Free form message describing the error
     */
    void onError(String message);

    /**
     * Additional information about non critical information
     */
    void onInfo(String message);


    /**
     * These carry free-form text like the other callbacks. The interface sets no rule on how they
     * differ from onInfo.
     */
    void onDisplay(String string);

    void onMessage(String string);

    /**
     * A status was encountered
     *
     * @param message Free form message describing the status
     */
    void onStatus(String message);

    /**
     * A status was encountered
     *
     * @param message Free form message describing the status
     * @param percent Percent complete
     */
    void onStatus(String message, Object percent);

    PrintWriter getErrorWriter();

    PrintWriter getOutputWriter();

    PrintWriter getInfoWriter();

}
