/*
 * Runs a generated message flow: each public run and run2 entry point wraps the subclass's run0
 * between a start step and an end step that install a transform context and exception handler,
 * load and save variable state, track the current activity, and report the run operation's entry
 * and exit. run lets failures propagate, while run2 installs a cascading handler and returns
 * collected exceptions inside a Result. The send and batch helpers resolve named output ports to
 * protocols through a lazily built lookup cache, and they keep open batch writers in batchedData,
 * keyed by activity name. The inner state manager keeps CACHED variables in the instance and
 * STATEFUL variables in a context property. Entity and operation info is built once per concrete
 * class and shared by all of its instances.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.DeviceOutputMessage;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.metrics.MetricItem;
import com.ixnodor.transform.runtime.metrics.MetricType;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.LocationManager;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public abstract class AbstractMessageFlow extends AbstractServiceElement implements MessageFlow, LifeCycle {

	/**
	 * The order here matters: instanceLocationManager must be assigned before prepareEntityInfo,
	 * because that method reads the locations from it when it builds the class's run operation
	 * info.
	 */
	protected AbstractMessageFlow(String messageFlowName) {
		super( messageFlowName, "Message Flow");
		this.messageFlowName = messageFlowName;
		setLogger(createLog());
		this.instanceLocationManager = getLocationManager();
		this.prepareEntityInfo();
	}

	/**
	 * Returns the flow set through setThisObject, or this instance when none was set.
	 */
	protected MessageFlow getMessageFlow( ) {
		return thisObject;
	}

	public void setThisObject(MessageFlow messageFlow) {
		this.thisObject = messageFlow;
	}

	/**
	 * Called from the constructor, so an override runs before the subclass's own field
	 * initializers and must not depend on them. The default result is LocationManager.EMPTY.
	 */
	protected LocationManager getLocationManager() {
		return LocationManager.EMPTY;
	}

	/**
	 * Ports are kept in insertion order, and getOutputPort returns the first one whose name
	 * matches, so with duplicate names the earliest port wins.
	 */
	protected void addOutputPort(String name, String protocol, String outputDevice) {
		outputPorts.add(new OutputPortDef(name, protocol, outputDevice));
	}

	/**
	 * Throws only when there are fewer outputs than expected. For example, expectedCount 2 passes
	 * with 3 outputs and throws with 1.
	 */
	protected void assertOutputCount( Object[] outputObject, int expectedCount) throws TransformException {
		if ( outputObject.length != expectedCount && outputObject.length < expectedCount ) {
			throw TransformRuntimeException.createFormatted("SRT528", new Object[]{ getEntityName(), String.valueOf(expectedCount), String.valueOf(outputObject.length) });
		}
	}

	/**
	 * Returns a read-only view of the live list, so ports added later through addOutputPort show
	 * up in it.
	 */
	public List getOutputPorts() {
		return Collections.unmodifiableList(outputPorts);
	}

	/**
	 * Initialize the flow
	 * @throws TransformException
	 */
	public void init() throws TransformException {
		try {
			// A generated runFlow enters here without the setup of run, so the flow is given an
			// empty context of its own.
			if (transformContext == null) {
				setup(createEmptyContext());
			}
			// hook here for any init logic.
			getLookupContext();
			// Scopes are computed only on the first call for each instance; later init calls leave
			// the field lists unchanged.
			messageFlowStateManager.computeVariableScopes(getVariables());
			onFlow();
		}
		catch ( NamingException ne) {
			// The NamingException raised while the lookup context is obtained surfaces to the
			// caller as a TransformException with code SRT626.
			throw TransformException.createFormatted("SRT626");
		}
	}

	/**
	 * Only the first flow to see a context without the property marks it and counts one flow
	 * metric. Nested flows that share that context see the mark and do not count again.
	 * onEndMessageFlow clears the mark.
	 */
	private void onFlow() {
		Object isTopLevelFlow = transformContext.getProperty(TOPLEVEL_FLOW_PROPERTY);
		if ( isTopLevelFlow == null ) {
			transformContext.setProperty( TOPLEVEL_FLOW_PROPERTY, "true" );
			FLOW_METRIC_ITEM.notifyMetricEvent();
		}
	}

	/**
	 * Resets the activity state, installs the transform context and exception handler
	 * and signals the start of the run operation.
	 */
	private void onStartMessageFlow(TransformContext transformContext, ExceptionHandler exceptionHandler) {
		// Clearing the activity fields makes getActiveElementName return null until the first
		// activity, and keeps finishActivity from ending an activity left over from a previous
		// run.
		currentActivityLabel = null;
		currentActivityName = null;
		exceptionalExit = false;
		onStartOperation();
	    if ( isTraceEnabled() ) {
		    trace("Message Flow " + messageFlowName + " started");
	    }
		// This checks the parameter, not the field. When the caller passes null, a fresh
		// TransformContextImpl is installed instead.
		if ( transformContext == null ) {
			transformContext = new TransformContextImpl();
		}
		// setup installs the context and loads stateful and cached values into the variables
		// before run0 starts.
		setup(transformContext);
	    setExceptionHandler(exceptionHandler);
		onOperationEnter(runOperationInfo, "Compound", getVariables(), transformContext);
	}

	/**
	 * The steps run in order. The last activity is ended while the context is still installed;
	 * teardown saves state before it drops the context; and the handler goes back to the draconian
	 * default so that code running outside a run never uses a run2 handler.
	 */
	private void onEndMessageFlow( boolean exceptionOccurred ) {
		finishActivity();
		transformContext.setProperty(TOPLEVEL_FLOW_PROPERTY, null);
		teardown();
	    setExceptionHandler( ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER );
	    if ( isTraceEnabled() ) {
		    trace("Message Flow " + messageFlowName + " completed" + ( exceptionOccurred ? " with exception" : ""));
	    }
		onOperationExit(runOperationInfo );
	}

	protected abstract Object[] run0(Object[] args, TransformContext cxt) throws TransformException, RemoteException;
	protected abstract DataObject run0(DataObject args, TransformContext cxt) throws TransformException, RemoteException;
	protected abstract DataObject getVariables();

	public Object call(Callable callable) throws RemoteException, Exception {
		return callable.call();
	}

	/**
	 * The finally block makes the end step run on every exit path. Transform exceptions of both
	 * kinds get the flow trace added before they are rethrown, and any other Throwable propagates
	 * unchanged.
	 */
	public final Object[] run(Object[] args, TransformContext cxt) throws TransformException, RemoteException {
		boolean exceptionOccurred = false;
		onStartMessageFlow(cxt, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER);
		try {
			return run0(args, cxt);
		}
		catch ( TransformException te ) {
			exceptionOccurred = true;
			addTraceToException(te);
			throw te;
		}
		catch ( TransformRuntimeException te ) {
			exceptionOccurred = true;
			addTraceToException(te);
			throw te;
		}
		catch ( Throwable t ) {
			exceptionOccurred = true;
			throw t;
		}
		finally {
			onEndMessageFlow(exceptionOccurred);
		}
	}

	/**
	 * Wraps the input source as a one-element argument array and uses the Object[] run.
	 */
	public final Object[] run(InputSource input, TransformContext cxt) throws TransformException, RemoteException {
		return run( new Object[] { input }, cxt);
	}

	/**
	 * The cascading handler installed here collects exceptions that handleException passes to it
	 * during run0, instead of stopping the run. On success, the output comes back together with
	 * that collected list.
	 */
	public final Result<Object[]> run2(Object[] args, TransformContext cxt) throws RemoteException {
		boolean exceptionOccurred = false;
		ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
		onStartMessageFlow(cxt, cascadingExceptionHandler);
		try {
			Object[] output = run0(args, cxt);
			return new Result<Object[]>(output, updateExceptionTrace(cascadingExceptionHandler.getExceptions()));
		}
		catch (TransformException te) {
			exceptionOccurred = true;
			// The collected exceptions come first, followed by those carried by the thrown
			// exception. For example, two collected plus one thrown give a list of three, and the
			// output is null.
			List allExceptions = new ArrayList(cascadingExceptionHandler.getExceptions());
			allExceptions.addAll(te.getExceptionsAsList());
			return new Result<Object[]>( null, updateExceptionTrace(allExceptions));
		}
		catch ( TransformRuntimeException te ) {
			exceptionOccurred = true;
			addTraceToException(te);
			throw te;
		}
		catch ( Throwable t ) {
			exceptionOccurred = true;
			throw t;
		}
		finally {
			onEndMessageFlow(exceptionOccurred);
		}
	}

	protected TransformContext getTransformContext() {
	    return transformContext;
	}

	protected TransformContext createEmptyContext() {
		return new TransformContextImpl();
	}

	/**
	 * Context and variables are replaced together, so every run starts from the state saved in the
	 * given context and from the instance's cached values.
	 */
	protected void setup(TransformContext cxt) {
	    transformContext = cxt;
	    messageFlowStateManager.loadState(cxt);
	}

	/**
	 * saveState has to run first, because it reads transformContext and the variables. Both are
	 * then cleared, along with the disposables and any batch objects still held.
	 */
	protected void teardown() {
	    messageFlowStateManager.saveState(transformContext);
	    transformContext = null;
	    $disposableCache.disposeAll();
	    clearVariables();
	    batchedData.clear();
	}

	/**
	 * Registered objects are disposed at the next teardown, which happens at the end of every run.
	 */
	protected void addToCache(IDisposable disposable) {
		$disposableCache.add(disposable);
	}

	/**
	 * The result has the form name(label), for example "parse(Step 1)". It is null before the
	 * first activity of a run.
	 */
	public String getActiveElementName() {
		return getActivityTraceName(currentActivityName, currentActivityLabel);
	}

	/**
	 * Runs Message Flow with given DataObject as input.
	 */
	public final DataObject run(DataObject args, TransformContext cxt) throws TransformException, RemoteException {
		boolean exceptionOccurred = false;
		onStartMessageFlow(cxt, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER );
			try {
				return run0(args, cxt);
			}
			catch ( Throwable t ) {
				exceptionOccurred = true;
				handleTransformException(t);
				return null;
			}
		finally {
			onEndMessageFlow(exceptionOccurred);
		}
	}

	/**
	 * When run0 throws a TransformException, the Result carries that exception's own list with the
	 * trace added, and the output is null.
	 */
	public final Result<DataObject> run2(DataObject args, TransformContext cxt) throws RemoteException {
		boolean exceptionOccurred = false;
		ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
		onStartMessageFlow(cxt, cascadingExceptionHandler );
		try {
			DataObject output = run0(args, cxt);
			return new Result<DataObject>( output, updateExceptionTrace(cascadingExceptionHandler.getExceptions()));
		}
		catch (TransformException transformException) {
			exceptionOccurred = true;
			addTraceToException(transformException);
			return new Result<DataObject>( null, updateExceptionTrace(transformException.getExceptionsAsList()));
		}
		catch ( TransformRuntimeException toException ) {
			exceptionOccurred = true;
			addTraceToException(toException);
			throw toException;
		}
		catch ( Throwable t ) {
			exceptionOccurred = true;
			throw t;
		}
		finally {
			onEndMessageFlow(exceptionOccurred);
		}
	}

	/**
	 * The index is a position in the variables data object, and the message names the variable's
	 * qualified name.
	 */
	protected void ensureVariableNotNull(int index) throws TransformException {
	    DataObject variables = getVariables();
	    if ( variables.isNull(index)) {
			throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT500", variables.getQualifiedName(index));
		}
	}

	protected void ensureInputVariableNotNull(int index) throws TransformException {
	    DataObject variables = getVariables();
	    if ( variables.isNull(index) ) {
	    	throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT502", new Object[] { variables.getQualifiedName(index), messageFlowName} );
	    }
	}

	/**
	 * The check is skipped once handleException has marked an exceptional exit, so outputs left
	 * unset after a handled failure raise no second error. The mark is reset at the start of each
	 * run.
	 */
	protected void ensureOutputVariableNotNull(int index) throws TransformException {
		if ( !exceptionalExit ) {
		    DataObject variables = getVariables();
		    if ( variables.isNull(index) ) {
		    	throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT503", new Object[] { variables.getQualifiedName(index), messageFlowName} );
		    }
		}
	}

	/**
	 * Turns a Result from a nested run2 call back into a thrown exception when it carries any.
	 */
	protected void handleExceptionResult( Result<DataObject> result) throws TransformException {
		if ( result.hasException()) {
			List list = result.getExceptions();
			handleExceptionList(list);
		}
	}

	/**
	 * A single TransformException is rethrown as it is, so its type is kept. Any other content,
	 * such as one TransformRuntimeException or several exceptions, is wrapped in a new
	 * TransformException built from the list. The callers here check for exceptions before
	 * calling.
	 */
	private void handleExceptionList(List list) throws TransformException {
		if (list.size() == 1){
			Object thrownEx = list.get(0);
			if(thrownEx instanceof TransformException){
				throw (TransformException)thrownEx;
			}
		}
		throw new TransformException(list);
	}

	/**
	 * TransformExceptions go to the installed handler, so the outcome depends on which handler the
	 * current run installed. NamingExceptions and other non-runtime exceptions are wrapped in a
	 * TransformRuntimeException whose detail is the original exception.
	 */
	protected void handleException(Exception e) throws TransformException, RemoteException {
		exceptionalExit = true;
		if ( e instanceof TransformException) {
			onException((TransformException) e);
			return;
		}
		else if ( e instanceof NamingException) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT111", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
		else if ( e instanceof TransformRuntimeException) {
			throw (TransformRuntimeException) e;
		}
		TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT625", e.getMessage());
		tre.setDetail(e);
		throw tre;
	}

	private void onException(TransformException e) throws TransformException {
		getExceptionHandler().onException(e);
	}

	/**
	 * Both branches build a fatal TransformException of type "TransformRuntimeException" with the
	 * original as its cause. Only a runtime transform exception with a non-null error code passes
	 * that code on.
	 */
	public static TransformException toTransformException(Exception e) {
		if ( e instanceof TransformRuntimeException ) {
			final TransformRuntimeException te = (TransformRuntimeException) e;
			final TransformException transformException = new TransformException(te.getMessage(), e);
			transformException.setType("TransformRuntimeException");
			String errorCode = ((TransformRuntimeException)e).getErrorCode();
			if(errorCode != null) {
				transformException.setErrorCode(errorCode);
			}
			transformException.setSeverity("fatal");
			return transformException;
		}
		else {
			final TransformException transformException = new TransformException(e.getMessage(), e);
			transformException.setType("TransformRuntimeException");
			transformException.setSeverity("fatal");
			return transformException;
		}
	}

	public ExceptionHandler getExceptionHandler() {
	    return exceptionHandler;
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
	    this.exceptionHandler = exceptionHandler;
	}

	/**
	 * The lookup methods delegate to the lookup cache, which is created on first use.
	 */
	public Message lookupMessage( String name) throws NamingException {
		return getLookupCache().lookupMessage(name);
	}

	public Object createServiceObject( String name, String type) throws NamingException, RemoteException {
		return getLookupCache().createServiceObject(name, type);
	}

	public ExternalMessage lookupExternalMessage( String name) throws NamingException {
		return getLookupCache().lookupExternalMessage(name);
	}

	public BatchMessage lookupBatchMessage( String name) throws NamingException {
		return getLookupCache().lookupBatchMessage(name);
	}

	public InternalMessage lookupInternalMessage( String name) throws NamingException {
		return getLookupCache().lookupInternalMessage( name);
	}

	public Object lookupReport(String name) throws NamingException {
		return getLookupCache().lookupInternalMessage(name);
	}

	public MessageMapping lookupMessageMapping( String name) throws NamingException {
		return getLookupCache().lookupMessageMapping( name);
	}

	public MessageFlow lookupMessageFlow( String name) throws NamingException {
			return getLookupCache().lookupMessageFlow( name);
	}

	public PersistenceManager lookupPersistenceManager( String name) throws NamingException {
			return getLookupCache().lookupPersistenceManager( name);
	}

	public OutputProtocol lookupOutputProtocol( String name, TransformContext cxt) throws NamingException {
			return getLookupCache().lookupOutputProtocol( name);
	}

	protected void trace( String str) {
		getLogger().trace(str);
	}

	/**
	 * The previous activity is ended before the new one is recorded, so every start hook is
	 * matched by an end hook. The last one is ended by onEndMessageFlow.
	 */
	protected void activityEnteredTrace( String activityName, String label) {
	    finishActivity();
		this.currentActivityName = activityName;
		this.currentActivityLabel = label;
		if ( isTraceEnabled() ) {
			getLogger().trace("Executing activity " + messageFlowName + "." + getActivityTraceName(activityName, label));
		}
	    onActivityCallStart(this.currentActivityName, this.currentActivityLabel);
	}

	private void finishActivity() {
	    if ( currentActivityName != null ) {
	        onActivityCallEnd(this.currentActivityName, this.currentActivityLabel);
	    }
    }

    /**
     * Empty hook for subclasses; it is called when an activity begins.
     */
    protected void onActivityCallStart( String activityName, String label) {

    }

    /**
     * Empty hook for subclasses; it is called when an activity ends, including the final one at
     * the end of a run.
     */
    protected void onActivityCallEnd( String activityName, String label) {

    }

	    /**
	     * The location callbacks pass a location index and this flow to the instance's location
	     * manager.
	     */
	    protected void onLocation( int index) {
			instanceLocationManager.onLocation(index, this);
	    }

	    protected void onLocation2( int index, String[] varNames, Object[] varValues) {
			instanceLocationManager.onLocation2( index, varNames, varValues, this);
	    }

	    /**
	     * Uses the shared empty name and value arrays when no variables go with the location.
	     */
	    protected void onLocation2( int index) {
			instanceLocationManager.onLocation2( index, OperationNode.EMPTY_NAMES, OperationNode.EMPTY_OBJECTS, this);
	    }

	    protected void onLocationDelta( int index) {
			instanceLocationManager.onLocationDelta(index, this);
	    }

	    protected void onLocationDelta( int index, String[] varNames, Object[] varValues) {
			instanceLocationManager.onLocationDelta( index, varNames, varValues, this);
	    }

	private Log createLog() {
	    return LogFactory.getMessageFlowLog( this, messageFlowName);
	}


	/**
	 * A null label still produces text; for example, name "map" with label null gives "map(null)".
	 * A null name gives null.
	 */
	private String getActivityTraceName(String activityName, String label) {
		if ( activityName != null ) {
			return activityName + "(" + label + ")";
		}
		return null;
	}



	/**
	 * The wrapper is built around whichever context is installed at the time of the call.
	 */
	protected TransformContext createNewContext() {
	    return new TransformContextWrapper(transformContext);
	}


	/**
	 * The input source comes from the context property "input.source", and the third DeviceInfo
	 * argument is always null here.
	 */
	public static DeviceInfo createDeviceInfo(String deviceName, String encoding, TransformContext cxt ) {
		String inputSource = (String) cxt.getProperty("input.source");
		return new DeviceInfo(deviceName, inputSource, null, encoding);
	}

	protected void sendToDevice(String protocolName, String deviceName, byte[] rawOut, TransformContext cxt)
			throws RemoteException, TransformException, NamingException {
		sendImpl(protocolName, deviceName, rawOut, cxt);
	}

	protected void sendToDevice(String protocolName, String deviceName, String rawOut, TransformContext cxt)
			throws RemoteException, TransformException, NamingException {
		sendImpl(protocolName, deviceName, rawOut, cxt);
	}

	protected void sendToDevice(String protocolName, String deviceName, RawMessage rawOut, TransformContext cxt)
			throws RemoteException, TransformException, NamingException {
		sendImpl(protocolName, deviceName, rawOut, cxt);
	}

	/**
	 * Encoding precedence: the RawMessage's own encoding first, then the context's "encoding"
	 * property. byte[] and String payloads therefore always use the context property.
	 */
	private void sendImpl(String protocolName, String deviceName, Object rawOut, TransformContext cxt)
			throws NamingException, RemoteException, TransformException {
		OutputProtocol protocol = lookupOutputProtocol(protocolName, cxt );
		String encoding = null;
		if ( rawOut instanceof RawMessage ) {
			encoding = ((RawMessage) rawOut).getEncoding();
		}
		if ( encoding == null ) {
			encoding = (String) cxt.getProperty("encoding");
		}
		DeviceInfo deviceInfo = createDeviceInfo(deviceName, encoding, cxt );
		protocol.send(rawOut, deviceInfo, cxt);
	}

	protected void sendToPort(String portName, byte[] rawOut, TransformContext cxt)
			throws RemoteException, TransformException, NamingException {
		sendImpl(portName, rawOut, cxt);
	}

	protected void sendToPort(String portName, String rawOut, TransformContext cxt)
			throws RemoteException, TransformException, NamingException {
		sendImpl(portName, rawOut, cxt);
	}

	protected void sendToPort(String portName, RawMessage rawOut, TransformContext cxt)
			throws RemoteException, TransformException, NamingException {
		sendImpl(portName, rawOut, cxt);
	}

	/**
	 * Resolves the port to its protocol and device names, then sends through the protocol
	 * overload. An unknown port name throws a TransformException.
	 */
	private void sendImpl(String portName, Object rawOut, TransformContext cxt)
			throws NamingException, RemoteException, TransformException {
		OutputPortDef port = getOutputPort(portName);
		if ( port == null ) {
			throw new TransformException("Undefined port '" + portName + "' in Send Activity" );
		}
		sendImpl( port.getProtocol(), port.getOutputDevice(), rawOut, cxt);
	}

	/**
	 * Linear scan over the ports in insertion order.
	 */
	private OutputPortDef getOutputPort(String portName) {
		for (Object outputPort : outputPorts) {
			OutputPortDef outputPortDef = (OutputPortDef) outputPort;
			if ( outputPortDef.getName().equals(portName)) {
				return outputPortDef;
			}
		}
		return null;
	}


	/**
	 * Maps an activity name to the open batch object for it: a DeviceOutputMessage, a BatchWriter
	 * or a PhasedWriter. The values are cast on retrieval, so one activity name must not be used
	 * with two kinds. The map is emptied at teardown.
	 */
	Map batchedData = new HashMap();

	/**
	 * A second call for the same activity replaces the earlier entry in batchedData.
	 */
	protected DeviceOutputMessage createBatchedMessage(String activity, String portName, TransformContext cxt) throws NamingException, RemoteException, TransformException {
		OutputPortDef port = getOutputPort(portName);
		if ( port == null ) {
			throw new TransformException("Undefined port '" + portName + "' in Batch Send Activity" );
		}
		OutputProtocol protocol = lookupOutputProtocol(port.getProtocol(), cxt );
		DeviceOutputMessage outputMessage = new DeviceOutputMessage(protocol, port.getOutputDevice(), cxt );
		batchedData.put(activity, outputMessage);
		return outputMessage;
	}

	/**
	 * Closes and removes the message registered for the activity. A missing entry is only printed
	 * to standard output, not thrown.
	 */
	protected void closeBatchSend(String activity, String portName, TransformContext cxt) throws NamingException, RemoteException, TransformException {
		OutputPortDef port = getOutputPort(portName);
		if ( port == null ) {
			throw new TransformException("Undefined port '" + portName + "' in Batch Send Activity" );
		}
		DeviceOutputMessage device = (DeviceOutputMessage) batchedData.get(activity);
		if ( device != null ) {
			device.close();
			batchedData.remove(activity);
		}
		else {
			System.out.println("Missing batch for activity " + activity);
		}
	}

	/**
	 * The first call for an activity starts the batch on the output and caches the writer; later
	 * calls reuse it until finishBatch runs. Each call sets a fresh handler. With cascade on,
	 * exceptions the writer reports are rethrown afterwards through handleExceptionList; for
	 * example, two reported errors end up wrapped in one TransformException.
	 */
	protected void writeBatchMessage( String activityName, BatchMessage message, DataObject obj, RawMessage out, boolean cascade, TransformContext cxt) throws RemoteException, TransformException {
		BatchWriter writer = (BatchWriter) batchedData.get(activityName);
		if ( writer == null ) {
			writer = message.getBatchWriter();
			writer.startBatch(toDevice(out), cxt );
			batchedData.put(activityName, writer);
		}
		ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
		if ( cascade ) {
			exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
		}
		writer.setExceptionHandler(exceptionHandler);
		writer.writeMessage((ExternalObject) obj, toDevice(out), cxt );
		if ( cascade ) {
			ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = (ExceptionHandler.CascadingExceptionHandler) exceptionHandler;
			if ( cascadingExceptionHandler.hasExceptions()) {
				List list = cascadingExceptionHandler.getExceptions();
				handleExceptionList(list);
			}
		}
	}

	/**
	 * Works like writeBatchMessage, but without a start step. The writer stays in batchedData
	 * until teardown, because nothing here removes it.
	 */
	protected void writePhasedMessage( String activityName, Message message, DataObject obj, RawMessage out, boolean cascade, TransformContext cxt) throws RemoteException, TransformException {
		PhasedWriter writer = (PhasedWriter) batchedData.get(activityName);
		if ( writer == null ) {
			writer = message.getPhasedWriter();
			batchedData.put(activityName, writer);
		}
		ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
		if ( cascade ) {
			exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
		}
		writer.setExceptionHandler(exceptionHandler);
		writer.writePhased( obj, "", toDevice(out), cxt );
		if ( cascade ) {
			ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = (ExceptionHandler.CascadingExceptionHandler) exceptionHandler;
			if ( cascadingExceptionHandler.hasExceptions()) {
				List list = cascadingExceptionHandler.getExceptions();
				handleExceptionList(list);
			}
		}
	}

	/**
	 * Adapts a RawMessage to an OutputDevice that appends written data to it.
	 */
	private OutputDevice toDevice(final RawMessage out) {
		if ( out instanceof OutputDevice) {
			return (OutputDevice) out;
		}
		else {
			return new OutputDevice() {

				public DeviceInfo getDeviceInfo() throws RemoteException {
					return null;
				}

				public void write(Object toSend) throws RemoteException, TransformException {
					if ( toSend instanceof byte[] ) {
						out.append((byte[]) toSend);
					}
					else if ( toSend instanceof String) {
						out.append((String) toSend);
					}
					else if ( toSend instanceof StringBuffer) {
						out.append(toSend.toString());
					}
					else if ( toSend instanceof RawMessage ) {
						out.append((RawMessage) toSend );
					}
				}

				public void close() throws RemoteException, TransformException {
					out.dispose();
				}};
		}
	}

	/**
	 * Ends the batch and removes the writer. When no batch was started for the activity, nothing
	 * happens.
	 */
	protected void finishBatch(String activityName, BatchMessage message, RawMessage out, TransformContext cxt) throws RemoteException, TransformException {
		BatchWriter writer = (BatchWriter) batchedData.get(activityName);
		if ( writer != null ) {
			writer.endBatch(toDevice(out), cxt );
			batchedData.remove(activityName);
		}
	}


	/**
	 * Created on first use with the flow class's class loader and then reused for the life of the
	 * instance.
	 */
	protected Object invokeCustomExternalClass(String className, Object[] args, TransformContext cxt) throws TransformException {
		if ( customExternalClassSupport == null ) {
			customExternalClassSupport = new CustomExternalClassSupport(getClass().getClassLoader());
		}
		return customExternalClassSupport.invoke(className, args, cxt);
	}

	/**
	 * Unlike assertOutputCount, this requires an exact match and throws an unchecked exception;
	 * for example, count 2 with 3 values throws.
	 */
	protected void ensureVariableCount(Object[] values, int count) {
		if ( count != values.length ) {
			throw TransformRuntimeException.createFormatted("SRT526", new Object[]{ getEntityName(), String.valueOf(count), String.valueOf(values.length) });
		}
	}

	private void clearVariablesImpl() {
		AbstractNormalizedObject variables = (AbstractNormalizedObject) getVariables();
		variables.resetToNull();
	}

	/**
	 * Requires the variables object to be an AbstractNormalizedObject, since the cast fails for
	 * any other DataObject.
	 */
	protected void clearVariables() {
		AbstractNormalizedObject variables = (AbstractNormalizedObject) getVariables();
		variables.reset();
	}


	/**
	 * These static helpers delegate to AbstractMessageMapping.
	 */
	protected static DataObjectMetaInfo prepareDataObjectMetaInfo(
			DesignerType[] types) throws NamingException, RemoteException, TransformException {
		return AbstractMessageMapping.prepareDataObjectMetaInfo(types);
	}

	protected static DataObjectMetaInfo prepareDataObjectMetaInfo( String[] names, DesignerType[] types) throws NamingException, RemoteException, TransformException {
		return AbstractMessageMapping.prepareDataObjectMetaInfo(names, types);
	}

	protected static DataObject createDataObject(DataObjectMetaInfo metaInfo, Object[] fieldValues) {
		return AbstractMessageMapping.createDataObject( metaInfo, fieldValues);
	}

	/**
	 * Looks up the named message and creates a new data object from it.
	 */
	protected DataObject createMessageObject(String messageName) throws NamingException, RemoteException {
		return lookupMessage( messageName ).createObject();
	}

	/**
	 * Created once for each instance, on first use, with this flow and its lookup context.
	 */
	LookupCache getLookupCache() throws NamingException {
		if ( this.lookupCache == null ) {
			this.lookupCache = new LookupCache( this, getLookupContext() );
		}
		return this.lookupCache;
	}

	public void cleanup() {
		if ( lookupCache != null ) {
			lookupCache.cleanup();
		}
	}

	/**
	 * Starting needs no work; stopping releases the lookup cache through cleanup.
	 */
	public void start() throws TransformException {
	}

	public void stop() throws TransformException {
		cleanup();
	}


	/**
	 * Adds NormalizedObject and InvocationObject to SimpleGenericDataObject and declares no
	 * members of its own.
	 */
	static class SimpleGenericDataObject2 extends SimpleGenericDataObject implements NormalizedObject, InvocationObject {

		public SimpleGenericDataObject2(DataObjectMetaInfo metaInfo) {
			super(metaInfo);
		}
	}

	/**
	 * Keeps the values of CACHED variables across runs and stores STATEFUL variables in the transform context.
	 */
	 class MessageFlowStateManager {

		/**
		 * Each list holds the FieldMetaInfo of matching variables and stays null until a field of
		 * that scope is found. cachedValues runs parallel to cachedFields, position by position.
		 */
		List statefulFields;
		List cachedFields;
		List cachedValues;
		private boolean initialized;

		MessageFlowStateManager() {
		}

		/**
		 * Runs only once per instance. Every field must carry a scope property, because its value
		 * is compared without a null check. For example, scopes [IN, CACHED, STATEFUL, CACHED]
		 * give cachedFields for fields 1 and 3, statefulFields for field 2, and cachedValues
		 * [null, null].
		 */
		void computeVariableScopes( DataObject dataObject) {
			if ( initialized == false ) {
				DataObjectMetaInfo metaInfo = dataObject.getMetaInfo();
				for ( int i=0; i < dataObject.getFieldCount(); ++i ) {
					FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
					String scope = fieldMetaInfo.getStringProperty(SCOPE_PROPERTY);
					if ( scope.equals(CACHED_SCOPE)) {
						if ( cachedFields == null ) {
							cachedFields = new ArrayList();
						}
						cachedFields.add( fieldMetaInfo);
					}
					if ( scope.equals(STATEFUL_SCOPE) ) {
						if ( statefulFields == null ) {
							statefulFields = new ArrayList();
						}
						statefulFields.add( fieldMetaInfo );
					}
				}
				// initialize the cache.
				if ( cachedFields != null && cachedFields.size() > 0 ) {
					cachedValues = new ArrayList();
					for ( int i=0; i < cachedFields.size(); ++i ) {
						cachedValues.add( null );
					}
				}
				initialized = true;
			}
		}

		/**
		 * Stateful values are read by position from the context list, and missing entries become
		 * null; for example, a saved list [a] with two stateful fields sets a and null. With no
		 * saved list, the variables are left as they are. Null cached values are skipped, so the
		 * variable keeps its current value.
		 */
		void loadState( TransformContext cxt ) {
			String stateProperty;
			if ( statefulFields != null ) {
				DataObject variables = getVariables();
				stateProperty = getStatePropertyName( );
				List state = (List) cxt.getProperty( stateProperty );
				if ( state != null ) {
					for ( int i=0; i < statefulFields.size(); ++i ) {
						FieldMetaInfo fieldMetaInfo = (FieldMetaInfo) statefulFields.get(i);
						Object value = state.size() > i ? state.get(i) : null;
						variables.setField(fieldMetaInfo.getIndex(), value );
					}
				}
			}
			if ( cachedFields != null ) {
				DataObject variables = getVariables();
				for ( int i=0; i < cachedFields.size(); ++i ) {
					FieldMetaInfo fieldMetaInfo = (FieldMetaInfo) cachedFields.get(i);
					Object cachedValue = cachedValues.get(i);
					if ( cachedValue != null ) {
						variables.setField(fieldMetaInfo.getIndex(), cachedValue );
					}
				}
			}
		}

		/**
		 * An existing state list is cleared and refilled in place, so the object stored in the
		 * context stays the same. Cached values are rebuilt in cachedFields order.
		 */
		void saveState( TransformContext cxt ) {
			String stateProperty;
			if ( statefulFields != null ) {
				DataObject variables = getVariables();
				stateProperty = getStatePropertyName( );
				List state = (List) cxt.getProperty( stateProperty );
				if ( state == null ) {
					state = new ArrayList();
					cxt.setProperty(stateProperty, state);
				}
				else {
					state.clear();
				}
				for (Object statefulField : statefulFields) {
					FieldMetaInfo fieldMetaInfo = (FieldMetaInfo) statefulField;
					state.add(variables.getField(fieldMetaInfo.getIndex()));
				}
			}
			if ( cachedFields != null ) {
				DataObject variables = getVariables();
				cachedValues.clear();
				for (Object cachedField : cachedFields) {
					FieldMetaInfo fieldMetaInfo = (FieldMetaInfo) cachedField;
					cachedValues.add(variables.getField(fieldMetaInfo.getIndex()));
				}
			}
		}

		/**
		 * The key contains the flow name, so differently named flows can share one context without
		 * mixing their state.
		 */
		private String getStatePropertyName() {
			return "__messageflow." + messageFlowName + ".state";
		}

		private boolean isStateful( FieldMetaInfo fieldInfo) {
			String scope = fieldInfo.getStringProperty(SCOPE_PROPERTY);
			return Boolean.TRUE.equals(fieldInfo.getProperty(SCOPE_PROPERTY));
		}


	}
	/**
	 * Synchronized on the class, so the first instance of each concrete class builds its
	 * EntityInfo, run operation and locations. Later instances reuse that info, including the
	 * locations from the first instance's location manager.
	 */
	EntityInfo prepareEntityInfo() {
		synchronized (getClass()) {
			EntityInfo entityInfo = (EntityInfo) staticEntityInfo.get(getClass());
			if ( entityInfo == null ) {
				entityInfo = new EntityInfo(getEntityName(), getEntityType(), getClass());
				OperationInfo runOperationInfo = new OperationInfo(entityInfo, RUN_OPERATION);
				entityInfo.addOperation(runOperationInfo);
				List locations = instanceLocationManager.getLocations();
				runOperationInfo.addLocations(locations);
				staticEntityInfo.put(getClass(), entityInfo);
			}
			instanceEntityInfo = entityInfo;
			this.runOperationInfo = entityInfo.getOperationInfo(RUN_OPERATION);
			return entityInfo;
		}
	}


	/**
	 * Values of the "scope" field property; only CACHED and STATEFUL change how the state manager
	 * treats a variable.
	 */
	static public final String SCOPE_PROPERTY = "scope";
	static public final String IN_SCOPE = "IN";
	static public final String OUT_SCOPE = "OUT";
	static public final String IN_OUT_SCOPE = "IN/OUT";
	static public final String LOCAL_SCOPE = "LOCAL";
	static public final String CACHED_SCOPE = "CACHED";
	static public final String STATEFUL_SCOPE = "STATEFUL";
	/**
	 * Shared by all flows; it is notified once for each top-level flow in onFlow.
	 */
	static public final MetricItem FLOW_METRIC_ITEM = new MetricItem("Flow", MetricType.FLOW);
	private static final String RUN_OPERATION = "run";
	private static final String ACTIVITY_STATEMENT = "activity";

	static public final void setCurrentDestinationField( DataObject currentObject, int currentFieldIndex ) {
	}

	/**
	 * Holds the disposables registered during a run; they are released at teardown.
	 */
	protected final DisposableCache $disposableCache = new DisposableCache();
	protected List outputPorts = new ArrayList();
	/**
	 * Replaced at the start of each run and restored to the draconian handler at the end.
	 */
	ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
	private String messageFlowName;
	/**
	 * Set by setup and nulled by teardown.
	 */
	TransformContext transformContext;
	private String currentActivityName;
	private String currentActivityLabel;
	boolean poolActivities = false;
	/**
	 * Set by handleException and cleared at the start of each run; it suppresses the output null
	 * checks.
	 */
	private boolean exceptionalExit;
	MessageFlowStateManager messageFlowStateManager = new MessageFlowStateManager();
	protected CustomExternalClassSupport customExternalClassSupport;
	private LocationManager instanceLocationManager;
	/**
	 * Shared by all instances of the class, since it comes from the class-wide EntityInfo.
	 */
	OperationInfo runOperationInfo;
	/**
	 * Context property key that marks the context as owned by a top-level flow.
	 */
	private static final String TOPLEVEL_FLOW_PROPERTY = "volante.toplevelflow";
	MessageFlow thisObject = this;
	/**
	 * Static store of EntityInfo keyed by flow class, written under the class lock in
	 * prepareEntityInfo.
	 */
	static WeakClassLocal staticEntityInfo = new WeakClassLocal();
	private LookupCache lookupCache;
}
