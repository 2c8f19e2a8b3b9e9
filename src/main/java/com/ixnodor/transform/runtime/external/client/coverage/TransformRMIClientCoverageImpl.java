/*
 * Exposes the transform client over Java RMI. Because the class extends UnicastRemoteObject,
 * constructing it exports it. Nearly every remote method passes its arguments unchanged to one
 * TransformRMIClientImpl and returns that object's result. Only quitClient and addResourceMappings
 * do their own work: the first ends the JVM, and the second applies resource references to the
 * server instance. The static main and exit forward to the static methods of
 * TransformRMIClientImpl.
 */
package com.ixnodor.transform.runtime.external.client.coverage;

import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.VolanteServerFactory;
import com.ixnodor.transform.runtime.external.client.TransformRMIClientImpl;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.simple.SimpleServer;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.util.Task;
import com.ixnodor.transform.util.test.TestExecutor;

import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.naming.NamingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Remote clients reach only the methods declared by TransformRMIRemoteClient and its parent
 * interfaces.
 */
public class TransformRMIClientCoverageImpl extends UnicastRemoteObject implements TransformRMIRemoteClient {
	/**
	 * The single delegate is created with this object and holds whatever state the forwarded calls
	 * share. RMI may dispatch remote calls on separate threads, so several calls can reach it at
	 * once.
	 */
	private TransformRMIClientImpl delegate = new TransformRMIClientImpl();
	
	/**
	 * Exporting happens in the UnicastRemoteObject constructor, which is why this constructor
	 * declares RemoteException.
	 */
	public TransformRMIClientCoverageImpl() throws RemoteException {}
	
	public TestExecutor createTestExecutor() throws SAXException, NamingException,
			ParserConfigurationException, TransformException, IOException {
		return delegate.createTestExecutor();
	}
	
	@Override
	public void quitClient() throws RemoteException {
		// Terminates the whole hosting JVM with status 0. This takes down the exported object and
		// any registry created in the same process.
		System.exit(0);
	}
	
	public void addResourceMappings(Map r) throws RemoteException, NamingException {
		//Add resource mappings to Volante Server context.
		((SimpleServer) VolanteServerFactory.getInstance()).applyResourceReferences(r);
				
		// The debug marker is written only after the mappings were applied. If the cast to
		// SimpleServer or applyResourceReferences throws, nothing is logged and the exception
		// reaches the caller.
		LogFactory.getRuntimeLog().debug("__VOLANTE__CODE_COVERAGE_RMI_OBJECT_REGISTERED__");			
	}	
	
	public Task runScript(String scriptPath, String[] args, OutputStream printStream) throws SAXException, NamingException, ParserConfigurationException, TransformException, IOException {
		return delegate.runScript(scriptPath, args, printStream);
	}
	
	public boolean run(String[] args, OutputStream printStream) throws SAXException, NamingException, ParserConfigurationException, TransformException, IOException {
		return delegate.run(args, printStream);
	}

	public Map parseMessage(String messageName, boolean validate, boolean write, Object inputToParse, Map outputs, boolean dumpTrace, boolean logToStdOut) throws NamingException {
		return delegate.parseMessage(messageName, validate, write, inputToParse, outputs, dumpTrace, logToStdOut);
	}
	
	/**
	 * This overload takes named validations and processings instead of a single validate flag, and
	 * forwards them as given.
	 */
	public Map parseMessage(String messageName, String[] validations, String[] processings, boolean includeAll, boolean write,
			Object inputToParse, Map outputs, boolean dumpTrace, boolean logToStdOut) throws NamingException {
		return delegate.parseMessage(messageName, validations, processings, includeAll, write, inputToParse, outputs, dumpTrace, logToStdOut);
	}

	public Map mapData(String mappingName, Object inputToMap, Map outputs, boolean dumpTrace, boolean logToStdOut) throws RemoteException, NamingException, TransformException {
		return delegate.mapData(mappingName, inputToMap, outputs, dumpTrace, logToStdOut);
	}

	public Map mapDataMultiple(String mappingName, Object[] inputsToMap, String[] inputParameterNames, String[] sourceTypeQNames,
			Map outputs, boolean dumpTrace, boolean logToStdOut) throws RemoteException, NamingException, TransformException {
		 return delegate.mapDataMultiple(mappingName, inputsToMap, inputParameterNames, sourceTypeQNames, outputs, dumpTrace, logToStdOut);
	}

	public Debugger createDebugger() throws RemoteException {
		return delegate.createDebugger();
	}

	public void detachDebugger() throws RemoteException {
		delegate.detachDebugger();
	}	
	
	public Map processFlow(String messageFlowPath, String[] devices, Object[] contexts, Map outputs, boolean dumpTrace, boolean logToStdOut) throws NamingException, TransformException, RemoteException {
		return delegate.processFlow(messageFlowPath, devices, contexts, outputs, dumpTrace, logToStdOut);
	}

	public Map process(String inputFormatName, String outputFormatName, String[] devices, Object input, Map contextProperties) throws RemoteException, NamingException, TransformException {
		return delegate.process(inputFormatName, outputFormatName, devices, input, contextProperties);
	}
	


	/**
	 * Runs TransformRMIClientImpl.main with the same arguments. It does not create or export a
	 * TransformRMIClientCoverageImpl.
	 */
	public static void main(String[] args) throws Exception {
    	TransformRMIClientImpl.main(args);
	}	

	/**
	 * Forwards to TransformRMIClientImpl.exit. It does not unexport this object.
	 */
	public static void exit() throws Exception {		
		TransformRMIClientImpl.exit();
	}
}
