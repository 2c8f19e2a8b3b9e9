/*
 * Collects everything a simulator run produces into one in-memory map keyed by channel name, so a
 * caller can fetch it afterwards through getResult. Output field values are stored under their
 * field names, device outputs under their device names, and errors, default output and performance
 * text under the fixed channel keys. All of these share one map, so a key used twice keeps only
 * the last value. Informational messages and stream output are discarded, and supportsCapture
 * returns false, so Tester.run calls simpleTesting with this object directly instead of capturing
 * bytes.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimulatorOutput implements Output {

    static final String ERROR_CHANNEL = "error";
    static final String DEFAULT_CHANNEL = "Default";
    public static final String PERFORMANCE_CHANNEL = "performance";

    /**
     * Raw map; values may be converted field objects, byte arrays or Strings depending on which
     * method stored them.
     */
    Map result = new HashMap();

    /**
     * Each value is converted by the designer type of the field at the same index, then stored
     * under that field's name. When data or outputParam is null, nothing is stored.
     */
    public void printOutput(Object data[], DataObject outputParam)
            throws IOException {
        if (data != null && outputParam != null) {
            outputParam.getMetaInfo();
            for (int i = 0; i < data.length; i++) {
                Object o = data[i];
                DesignerType type = outputParam.getFieldDesignerType(i);
                o = CommandLineOutput.convertOutput(o, type);
                result.put(outputParam.getFieldName(i), o);
            }

        }
    }
    
    /**
     * Returns the live map, not a copy, so later calls on this object keep changing what the
     * caller holds.
     */
    public Map getResult() {
        return result;
    }

    /**
     * Each device's byte array replaces any earlier entry with the same key, including a field
     * name stored by printOutput.
     */
    public void printDeviceOutputs(Map outputsToDevice) throws IOException {
        Iterator itr = outputsToDevice.keySet().iterator();
        while (itr.hasNext()) {
            String device = (String) itr.next();
            byte[] b = (byte[]) outputsToDevice.get(device);
            result.put(device, b);
        }
    }

    /**
     * Stores a byte array under the error channel, while the String overload below stores a
     * String, so readers must handle both types.
     */
    public void onError(Exception ex) {
        handleException(ex, result);
    }
    
    public void onError(String errorStr) {
        result.put(ERROR_CHANNEL, errorStr);
    }

    public void info(String str) {
    }

    public void info(byte[] b) {
    }

    public void defaultOutput(Object obj) {
        result.put(DEFAULT_CHANNEL, obj);
    }
    
    /**
     * Unlike defaultOutput, appends: values are joined with newlines, as performance results are.
     */
    public void addDefaultOutput(Object obj) {
        Object old = result.get(DEFAULT_CHANNEL);
        result.put(DEFAULT_CHANNEL, old == null ? obj : old + "\n" + obj);
    }

    public OutputStream getAsStream() {
        return null;
    }

    public void writeFullOutput(byte[] output) throws IOException {
    }

    public boolean supportsCapture() {
        return false;
    }

    /**
     * Appends with a newline separator, so results "a" then "b" are stored as "a\nb".
     */
    public void onPerformaceResult(String str) {
        String old = (String) result.get(PERFORMANCE_CHANNEL);
        if (old == null) {
            old = str;
        } else {
            old = old + "\n" + str;
        }
        result.put(PERFORMANCE_CHANNEL, old);
    }

    /**
     * Branches are tested in order and the first match wins; each stores the error text as bytes
     * in the platform default charset, replacing any earlier error.
     */
    void handleException(Throwable ex, Map result) {
        if (ex instanceof StopError) {
            String msg = "Simulator Stopped";
            byte[] b = msg.getBytes();
            result.put(ERROR_CHANNEL, b);
        } else if (ex instanceof TransformException) {
            TransformException tex = (TransformException) ex;
            result.put(ERROR_CHANNEL, tex.toXMLString(true, true).getBytes());
        } else if (ex instanceof TransformRuntimeException) {
            TransformRuntimeException tre = (TransformRuntimeException) ex;
            String msg = TransformExceptionHelper.toXMLString(
                    tre, false, true);
            byte[] b = msg.getBytes();
            result.put(ERROR_CHANNEL, b);
        } else if (ex instanceof Exception) {
            String msg = TransformExceptionHelper.getStackTrace(ex);
            byte[] b = msg.getBytes();
            result.put(ERROR_CHANNEL, b);
        } else if (ex instanceof Error) {
            String msg = TransformExceptionHelper.getStackTrace(ex);
            byte[] b = msg.getBytes();
            result.put(ERROR_CHANNEL, b);
        }
    }
}
