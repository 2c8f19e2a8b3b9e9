package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.test.TestExecutor;

import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Interface for the Transform RMIServer;
 * Interface methods available to the remote user of the Transform server.
 *
 */
public interface TransformRMIClient extends java.rmi.Remote {

    /** Transform the input data using the given format type as input type.
     *
     * @param transformName Name of the transform to use.
     * @param formatType The format type to use as the input.
     * @param deviceNames The output devices to use for the transform
     * @param data native Java counterpart for the given format type.
     * @param properties Properties that can be used within the transformation.
     * @return Map that holds from device names to the outputs.
     * @throws RemoteException
     * @throws NamingException
     * @throws TransformException
     */
    public Map process(String transformName, String formatType, String[] deviceNames, Object data, Map properties) throws RemoteException, NamingException, TransformException;

    /**
     * Runs the specified flow with the given inputs.
     */
    public Map processFlow(String flowName, String[] inputNames, Object[] inputs, Map properties, boolean supportsNestedElements, boolean produceFlatBindings) throws RemoteException, NamingException, TransformException;

     /**
     * Parse the message using the given format name
     */
    public Map parseMessage(String formatName, boolean trim, boolean multiNamespace, Object message, Map properties, boolean supportsNestedElements, boolean produceFlatBinding) throws RemoteException, NamingException, TransformException;

    /**
     * Parse the message using the given format name
     *
     * @param deviceNames The output devices to use for the transform
     */
    public Map parseMessage(String formatName, String[] deviceNames, String[] inputNames, boolean trim, boolean multiNamespace, Object message, Map properties, boolean supportsNestedElements, boolean produceFlatBinding) throws RemoteException, NamingException, TransformException;

    /** 
     * Map the data using Java native data types
     * 
     */
    public Map mapData(String map, Object data, Map properties, boolean supportsNestedElements, boolean produceFlatBinding) throws RemoteException, NamingException, TransformException;

    /** 
     * Map the data using Java native data types
     * supports multiple inputs
     */
    public Map mapDataMultiple(String map, Object[] data, String[] inputNames, String[] outputNames, Map properties, boolean supportsNestedElements, boolean produceFlatBinding) throws RemoteException, NamingException, TransformException;

    /** Returns a debugger. */
    public Debugger createDebugger() throws RemoteException;

    /**
     * Takes no arguments and returns nothing; it may throw RemoteException.
     */
    public void detachDebugger() throws RemoteException;


    /**
     * Execute the script with the given arguments.
     *
     * @param script The name of the script.
     * @param args The arguments for the script.
     * @param out The stream where the outputs of the script go.
     * @return A Task corresponding to the run script.
     */
    public Task runScript(String script, String[] args, OutputStream out) throws Exception;

    /**
     * Execute with the given arguments, parsed as command line options.
     *
     * @param args The arguments to execute.
     * @param out The stream where the outputs go.
     * @return true if execution is successful; false otherwise.
     */
    public boolean run(String[] args, OutputStream out) throws Exception;
    
    /**
     * Declares Exception, like runScript and run, so callers must handle any checked failure.
     */
    public TestExecutor createTestExecutor() throws Exception;
    
}
