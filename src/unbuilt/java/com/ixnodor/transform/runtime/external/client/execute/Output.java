package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Receives the results and messages that testers produce.
 */
public interface Output {
    /**
     * Called when outputs of a message flow has been collected and ready for printing. This method is responsible to
     * print the content of the outputs from array of objects like Argument of a message flow. If outputObjects is null
     * then printer can either ignore printing or print nothing.
     */
    void printOutput(Object[] outputs, DataObject outputObjects) throws IOException;

    /**
     * Prints output stored in devices
     */
    void printDeviceOutputs(Map deviceOutputs) throws IOException;

    void onError(Exception e);

    /**
     * Testers pass null here when a sample had no errors.
     */
    void onError(String message);

    void info(String message);

    void info(byte[] message);

    /**
     * Testers pass "" when no output was produced.
     */
    void defaultOutput(Object output);

    void addDefaultOutput(Object output);

    public OutputStream getAsStream() ;

    void writeFullOutput(byte[] output) throws IOException;

    boolean supportsCapture();

    void onPerformaceResult(String message);
}
