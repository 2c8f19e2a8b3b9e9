/*
 * Remote client contract for running transformations: processing input with a named transform or
 * flow, parsing messages, mapping data, and creating or detaching a debugger. Every data operation
 * returns a Map and may fail with RemoteException, NamingException or TransformException.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;

import java.rmi.RemoteException;
import java.util.Map;

import javax.naming.NamingException;

public interface TransformRMIClient {

    public Map process(String transformName,
                       String inputFormat,
                       String[] outputFormats,
                       Object inputData) throws RemoteException, NamingException, TransformException;

    public Map processFlow(String flowName,
                           String[] inputDevices, Object[] input, boolean useXML, boolean isUTF8)
                           throws RemoteException, NamingException, TransformException;

    public Map parseMessage(String formatName,
            boolean lazyEvaluate,
            boolean useXSI,
            Object input,
            boolean isStrict,
            boolean useMixedContent)
            throws RemoteException, NamingException, TransformException;

    /**
     * Same as the shorter parseMessage, but also takes arrays of aliases and encodings.
     */
    public Map parseMessage(String formatName,
            String[] aliases,
            String[] encodings,
            boolean lazyEvaluate,
            boolean useXSI,
            Object input,
            boolean isStrict,
            boolean useMixedContent)
            throws RemoteException, NamingException, TransformException;

    public Map mapData(String mappingName, Object data, boolean useXSI,
            boolean allFiltersReserved) throws RemoteException, NamingException, TransformException;

    /**
     * Multiple-input variant of mapData. It takes an array of data together with arrays of input
     * devices and input formats, and names a flow instead of a mapping.
     */
    public Map mapDataMultiple(String flowName,
            Object[] data,
            String[] dataInputDevices,
            String[] dataInputFormats,
            boolean useXSI,
            boolean allFiltersReserved) throws RemoteException, NamingException, TransformException;

    public Debugger createDebugger() throws RemoteException;

    public void detachDebugger() throws RemoteException;

}
