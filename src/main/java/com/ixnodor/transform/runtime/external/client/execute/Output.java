/*
 * Receives a tester's results instead of letting the tester print them: sample start and end
 * events, default output, error text or exceptions, performance lines, output parameters and
 * device outputs, plus display hooks. Testers call onSampleStart, then onError and defaultOutput,
 * then onSampleEnd for each sample.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Map;

public interface Output {
    public void printOutput(Object[] output, DataObject outputParameters)
            throws IOException;

    public void printDeviceOutputs(Map result) throws IOException;

    public void onError(Exception e);
    
    public void onError(String e);

    public void info(String str);

    public void info(byte[] output);

    public void defaultOutput(Object str);

    public void addDefaultOutput(Object str);

    public OutputStream getAsStream();

    public void writeFullOutput(byte[] firstOutput) throws IOException;

    public boolean supportsCapture();

    public void onPerformanceResult(String string);

    /**
     * sampleNo is the argument index; name is the argument text for file arguments and null
     * otherwise.
     */
    public void onSampleStart(int sampleNo, String name, String testCaseName
            , String testSuiteName, String moduleName);

    public void onSampleEnd();

    public PrintStream getDisplayStream();

    public boolean isDumpTrace();
    
    public void printOutputSeparator();    
}
