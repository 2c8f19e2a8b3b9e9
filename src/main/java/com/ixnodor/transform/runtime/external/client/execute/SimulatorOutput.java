/*
 * Collects tester results into a map keyed by channel name instead of printing them: default
 * output, errors, performance lines, named output parameters and device outputs each go under
 * their own key and are read back through getResult. Sample events, info messages and separators
 * are ignored. An error from onError(String) is stored as a String, while onError(Exception)
 * stores bytes.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformExceptionHelper;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.vm.StopError;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimulatorOutput implements Output {
    static final String ERROR_CHANNEL = "error";
    static final String DEFAULT_CHANNEL = "Default";
    public static final String PERFORMANCE_CHANNEL = "performance";
    
    /**
     * A later value under a key replaces the earlier one. Only performance results and added
     * default output accumulate.
     */
    Map result = new HashMap();
    /**
     * Passed to CommandLineOutput.convertOutput; nothing in this class sets it, so it stays false.
     */
    private boolean dumpTrace;
    
    /**
     * Value i is converted according to field i's designer type and stored under field i's name; a
     * null array stores nothing.
     */
    public void printOutput(Object[] output, DataObject outputParameters) throws IOException {
        if (output != null) {
            outputParameters.getMetaInfo();
            for (int i = 0; i < output.length; i++) {
                Object outputAt = output[i];
                DesignerType type = outputParameters.getFieldDesignerType(i);
                outputAt = CommandLineOutput.convertOutput(outputAt, type, isDumpTrace());
                result.put(outputParameters.getFieldName(i), outputAt);
            }
        }
    }
    
    /**
     * Returns the live map rather than a copy, so later calls keep changing what the caller sees.
     */
    public Map getResult() {
        return result;
    }

    @Override
    public void printDeviceOutputs(Map result) throws IOException {
        Iterator it = result.keySet().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            byte[] output = (byte[]) result.get(name);
            this.result.put(name, output);
        }
    }

    public void onError(Exception e) {
        handleException(e, result);
    }

    public void onError(String error) {
        // A null error is stored as a null value, replacing any earlier error.
        result.put(ERROR_CHANNEL, error);
    }

    public void info(String str) {
    }

    public void info(byte[] output) {
    }

    public void defaultOutput(Object str) {
        result.put(DEFAULT_CHANNEL, str);
    }

    /**
     * Unlike defaultOutput, appends: values are joined with newlines, so "a" and then "b" give
     * "a\nb".
     */
    public void addDefaultOutput(Object str) {
        Object existing = result.get(DEFAULT_CHANNEL);
        result.put(DEFAULT_CHANNEL, existing == null ? str : existing + "\n" + str);
    }

    public OutputStream getAsStream() {
        return null;
    }

    public void writeFullOutput(byte[] firstOutput) throws IOException {
        // ignore
    }

    public boolean supportsCapture() {
        return false;
    }

    public void onPerformanceResult(String string) {
        // Example: "10 ms" then "12 ms" gives "10 ms\n12 ms".
        String existing = (String) result.get(PERFORMANCE_CHANNEL);
        if (existing == null) {
            existing = string;
        } else {
            existing += "\n" + string;
        }
        result.put(PERFORMANCE_CHANNEL, existing);
    }

    public void onSampleStart(int sampleNo, String name, String testCaseName
            , String testSuiteName, String moduleName) {
    }

    public void onSampleEnd() {
    }

    public PrintStream getDisplayStream() {
        return System.out;
    }

    public boolean isDumpTrace() {       
        return dumpTrace;
    }

    public void printOutputSeparator() {
    }

    /**
     * StopError is tested first and gets a fixed message; every stored error is turned into bytes
     * with the platform default charset, and a Throwable that is neither an Exception nor an Error
     * stores nothing.
     */
    void handleException(Throwable e, Map result) {
        if (e instanceof StopError) {
             String str = "Simulator Stopped";
             byte[] bytes = str.getBytes();
             result.put(ERROR_CHANNEL, bytes);
        } else if (e instanceof TransformException) {
             TransformException transformException = (TransformException) e;
             result.put(ERROR_CHANNEL, transformException.toXMLString(true, true).getBytes());                 
        } else if (e instanceof TransformRuntimeException) {
             TransformRuntimeException tre = (TransformRuntimeException) e;
             String str = TransformExceptionHelper.toXMLString(tre, false, true);
             byte[] bytes = str.getBytes();
             result.put(ERROR_CHANNEL, bytes);
        } else if (e instanceof Exception) {
            // Exceptions outside the transform types are reported as their full stack trace text.
            String str = TransformExceptionHelper.getStackTrace(e);
            byte[] bytes = str.getBytes();
            result.put(ERROR_CHANNEL, bytes);
        } else if (e instanceof java.lang.Error) {
            String str = TransformExceptionHelper.getStackTrace(e);
            byte[] bytes = str.getBytes();
            result.put(ERROR_CHANNEL, bytes);            
        }
   }
}
