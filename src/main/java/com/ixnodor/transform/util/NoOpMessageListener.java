/*
 * Supplies a MessageListener for code that must be given one but should produce no output.
 */
package com.ixnodor.transform.util;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A MessageListener that drops every message; its writers discard what is written to them.
 */
public class NoOpMessageListener implements MessageListener {

    /**
     * One discarding writer is shared by all three getters, so callers can write to any of them
     * and flush without null checks.
     */
    private final PrintWriter nullWriter = new PrintWriter(Writer.nullWriter());

    public void onError(String message) {
    }

    public void onInfo(String message) {
    }

    public void onDisplay(String string) {
    }

    public void onMessage(String string) {
    }

    public void onStatus(String message) {
    }

    public void onStatus(String message, Object percent) {
    }

    public PrintWriter getErrorWriter() {
        return nullWriter;
    }

    public PrintWriter getOutputWriter() {
        return nullWriter;
    }

    public PrintWriter getInfoWriter() {
        return nullWriter;
    }
}
