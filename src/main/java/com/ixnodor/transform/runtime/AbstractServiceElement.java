/*
 * Base for runtime service elements that links an element's name and type to the shared VM's
 * debugging frames and to exception traces. Subclasses call an onOperationEnter overload at the
 * start of an operation, which records the operation as current and opens a VM frame. While that
 * frame exists, the statement and substatement callbacks pass locations and variable values to it,
 * and onOperationExit closes it. handleTransformException tags passing exceptions with the entity
 * type, entity name and current operation name. Logging uses the log given to setLogger, or the
 * runtime log if none was set, and caches the trace flag.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.Location;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.VolanteVM;
import com.ixnodor.transform.runtime.vm.VolanteVMImpl;
import com.ixnodor.transform.util.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.naming.NamingException;

public abstract class AbstractServiceElement implements ServiceElement {

    /**
     * Shared VM instance that receives frame enter and exit events, statement events and entity
     * registrations for every element.
     */
    transient VolanteVM vm = VolanteVMImpl.getInstance();
    String              entityName;
    String              entityType;
    private LookupContext lcxt;
    protected EntityInfo instanceEntityInfo;
    private Log            log;
    private boolean        traceEnabled;
    /**
     * Sentinel index that onSubstatementDelta(int, String[], Object[]) lets through even when it
     * has no location, so variable updates reach the frame with a null location.
     */
    private static final int VARIABLE_UPDATE_LOCATION_INDEX = -100;

    /**
     * Only one frame is held at a time: a non-null value means an operation is entered, and
     * another onOperationEnter replaces the reference without exiting the earlier frame.
     */
    StackFrame currentFrame;
    OperationInfo currentOperationInfo;
    
    protected AbstractServiceElement(String entityName, String entityType) {
        this.entityName = entityName;
        this.entityType = entityType;
    }

    public Log getLogger() {
        // The fallback log is not stored, so traceEnabled stays false and trace output stays off
        // until setLogger is called.
        if( log == null )
            return LogFactory.getRuntimeLog();

        return log;
    }

    protected void setLogger(Log log) {
        this.log       = log;
        // Caching the flag lets the trace methods skip a log query on every call; onStartOperation
        // refreshes it.
        this.traceEnabled = log.isTraceEnabled();
    }

    protected boolean isTraceEnabled() {
        return traceEnabled;
    }

    protected boolean isInfoEnabled() {
        return getLogger().isInfoEnabled();
    }

    protected boolean isDebugEnabled() {
        return getLogger().isDebugEnabled();
    }

    protected boolean isWarnEnabled() {
        return getLogger().isWarnEnabled();
    }

    protected boolean isLogEnabled() {
        return getLogger() != null;
    }

    protected boolean isFatalEnabled() {
        return getLogger().isFatalEnabled();
    }

    protected boolean isErrorEnabled() {
        return getLogger().isErrorEnabled();
    }
    
    protected void onStartOperation() {
    	// Reads the log field directly rather than getLogger, so setLogger must already have been
    	// called.
    	traceEnabled = log.isTraceEnabled();
    }

    protected void trace(String operation) {
        if (traceEnabled) log.trace(operation + " " + getEntityName());
    }

    protected void trace(String operation, String variant) {
        if (traceEnabled) log.trace(operation + variant + " " + getEntityName());
    }

    protected void trace(String operation, String variant, String suboperation) {
        // For example, trace("enter", "Sync", "x") on entity "Orders" logs "enterSync(x) Orders";
        // the log field is only read when traceEnabled is true, which only a set logger can make
        // it.
        if (traceEnabled) log.trace(operation + variant + "(" + suboperation + ") " + getEntityName());
    }
    
	protected void addTraceToException(ExceptionObject e) {
		e.addTrace(entityType, entityName, getActiveElementName());
	}

	protected void addTraceToException(TransformRuntimeException e) {
		e.addTrace(entityType, entityName, getActiveElementName());
	}

	protected List updateExceptionTrace(List exceptions) {
		return TransformException.updateExceptionTrace(exceptions, entityType, entityName, getActiveElementName());
	}

	/**
	 * Never returns normally; the Object return type only lets callers write "return
	 * handleTransformException(e)". Transform exceptions gain a trace entry and are rethrown as
	 * they are, Errors and other RuntimeExceptions pass through without a trace, and any remaining
	 * checked throwable is wrapped as SRT625 with the original kept as its detail.
	 */
	protected Object handleTransformException(Throwable e) throws TransformException {
		if (e instanceof TransformException) {
			final TransformException transformException = (TransformException)e;
			addTraceToException(transformException);
			throw transformException;
		} else if (e instanceof TransformRuntimeException) {
			final TransformRuntimeException transformException = (TransformRuntimeException)e;
			addTraceToException(transformException);
			throw transformException;
		} else if (e instanceof Error) {
			throw (Error) e;
		} else if (e instanceof RuntimeException) {
			throw (RuntimeException) e;
		} else {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT625", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	@Override
    public String getActiveElementName() {
    	// Null outside an operation, so trace entries added at that point carry a null element
    	// name.
    	if( currentOperationInfo != null ) {
    		return currentOperationInfo.getName();
    	}
        return null;
    }

	protected LookupContext getLookupContext() throws NamingException {
		// Built lazily with empty properties for the concrete subclass unless setLookupContext
		// supplied one, then reused on later calls.
		if (lcxt == null) {
			Hashtable props = new Hashtable();
			lcxt = LookupContextFactory.getLookupContext(getClass(),props);
		}
		return lcxt;
	}
	public void setLookupContext(LookupContext lcxt) {
		this.lcxt = lcxt;
	}

	@Override
    public String getEntityName() {
        return entityName;
    }

    protected void setEntityName(String entityName) {
    	this.entityName = entityName;
    }

    @Override
    public String getEntityType() {
        return entityType;
    }

    protected void setEntityType(String entityType) {
    	this.entityType = entityType;
    }

    protected void onOperationEnter(OperationInfo operationInfo, String variableName1, Object variable1, TransformContext cxt) {
    	// Variable infos are built only when the VM has listeners; otherwise an empty list skips
    	// that work, but the frame is still entered either way.
    	if( vm.hasListeners() ) {
    		List list = Collections.singletonList(vm.createVariableInfo(variableName1,variable1));
    		onOperationEnter(operationInfo, list);
    	}
    	else {
    		onOperationEnter(operationInfo, Collections.EMPTY_LIST);
    	}
    }
    
    protected void onOperationEnter(OperationInfo operationInfo, String[] variableNames, Object[] variables, TransformContext cxt) {
    	if( vm.hasListeners() ) {
    		List variableInfos = new ArrayList();
    		// Names and values are paired by index, so variables must have at least as many
    		// elements as variableNames.
    		for (int i = 0; i < variableNames.length; i++) {
				String variableName = variableNames[i];
				Object variableInfo = vm.createVariableInfo(variableName, variables[i]);
				variableInfos.add(variableInfo);
			}
    		onOperationEnter(operationInfo, variableInfos);
    	}
    	else {
    		onOperationEnter(operationInfo, Collections.EMPTY_LIST);
    	}
    }

    protected void onOperationEnter(OperationInfo operationInfo, TransformContext cxt) {
		// This overload passes no variables even when listeners are attached.
		List list = Collections.EMPTY_LIST;
		onOperationEnter(operationInfo, list);
    }

    protected void onOperationEnter(OperationInfo operationInfo, String variableName1, Object variable1, String variableName2, Object variable2, TransformContext cxt) {
    	if( vm.hasListeners() ) {
    		List variables = createNameValues(variableName1, variable1, variableName2, variable2);
    		onOperationEnter(operationInfo, variables);
    	}
    	else {
    		onOperationEnter(operationInfo, Collections.EMPTY_LIST);
    	}
    }
	private List createNameValues(String variableName1, Object variable1, String variableName2, Object variable2) {
		List list = new ArrayList(2);
		list.add(vm.createVariableInfo(variableName1, variable1));
		list.add(vm.createVariableInfo(variableName2, variable2));
		return list;
	}
    /**
     * Records the operation as current and enters a new VM frame for it.
     * @param operationInfo the operation being entered
     * @param list the variable infos passed to the VM
     */
	protected void onOperationEnter(OperationInfo operationInfo, List list) {
		currentOperationInfo = operationInfo;
	    currentFrame = vm.onEnter(operationInfo, null, list);
    }

    public boolean isEntered() {
    	// Controls all the Location-based callbacks: without an entered frame their events are
    	// dropped.
    	return currentFrame != null;
    }
    protected void onOperationExit(OperationInfo operationInfo) {
    	currentOperationInfo = null;
    	// Clearing the operation always happens, while vm.onExit runs only once per entered frame,
    	// so calling exit twice is harmless.
    	if( currentFrame != null ) {
	    	vm.onExit(currentFrame);
	    	currentFrame = null;
    	}
    }
    
    public void onStatement(Location location) {
    	if( isEntered() ) {
   			currentFrame.onStatement(location);
    	}
    }
    public void onStatement(Location location, String[] names, Object[] values) {
    	if( isEntered() ) {
   			currentFrame.onStatement(location,names,values);
    	}
    }
    public void onStatement(int index) {
    	if( isEntered() ) {
    		// The int overloads look the index up in the current frame's operation info, and an
    		// index with no location drops the event.
    		Location location = currentFrame.getOperationInfo().getLocation(index);
    		if( location != null ) {
    			currentFrame.onStatement(location);
    		}
    	}
    }
    public void onSubstatement(int index, String[] names, Object[] values) {
    	if( isEntered() ) {
    		Location location = currentFrame.getOperationInfo().getLocation(index);
    		if( location != null ) {
    			currentFrame.onSubstatement(location,names,values);
    		}
    	}
    }
    public void onSubstatementDelta(int index) {
    	if( isEntered() ) {
    		Location location = currentFrame.getOperationInfo().getLocation(index);
    		if( location != null ) {
    			currentFrame.onSubstatementDelta(location);
    		}
    	}
    }
    public void onSubstatementDelta(int index, String[] names, Object[] values) {
    	if( isEntered() ) {
    		Location location = currentFrame.getOperationInfo().getLocation(index);
			if (location != null || index == VARIABLE_UPDATE_LOCATION_INDEX) { // the variable update index passes a null location through
				currentFrame.onSubstatementDelta(location, names, values);
			}
    	}
    }
    public void onSubstatementDelta(Location location, String[] names, Object[] values) {
    	if( isEntered() ) {
   			currentFrame.onSubstatementDelta(location,names,values);
    	}
    }
    public void onSubstatement(Location location, String[] names, Object[] values) {
    	if( isEntered() ) {
    		currentFrame.onSubstatement(location,names,values);
    	}
    }
    public void onVariableUpdate(String varName, Object value) {
    	// Unlike the statement callbacks, this does not check isEntered, so the VM can receive a
    	// null frame here.
    	vm.onVariableUpdate(currentFrame, varName, value);
    }
	protected void registerEntity(EntityInfo entityInfo) {
    	// Each call passes entityInfo straight to the shared VM.
    	vm.registerEntity(entityInfo);
	}
}
