/*
 * Runs a message through four rule phases in fixed order: preprocess, validate, postprocess, then
 * checkNotNull. process sets up the context, installs the exception handler and always tears down
 * at the end. Each phase wrapper again calls setup and teardown around a one-argument hook that
 * subclasses override and that does nothing by default, so setup and teardown run in nested pairs
 * and must cope with that.
 */
package com.ixnodor.transform.runtime;

public abstract class ProcessingRules extends AbstractValidationRules {
    protected CustomFieldProcessingSupport fieldProcessingSupport;

    protected ProcessingRules(AbstractServiceElement serviceElement) {
    	super(serviceElement);
    }

    /**
     * Trace helpers build the message only when tracing is enabled, appending the inherited
     * messageName.
     */
    private void trace(String operation) {
        if (isTraceEnabled()) {
            getLogger().trace(operation + " " + messageName);
        }
    }
    
    private void trace(String operation, String variant) {
        if (isTraceEnabled()) {
            getLogger().trace(operation + variant + " " + messageName);
        }
    }

    private void trace(String operation, String variant, String suboperation) {
        if (isTraceEnabled()) {
            getLogger().trace(operation + variant + "(" + suboperation + ") " + messageName);
        }
    }


    /**
     * Final, so subclasses change behaviour through process0 or the hooks, never through the setup
     * and teardown around them.
     */
    public final void process(NormalizedObject inputObj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        try {
        	setup(cxt);
        	setExceptionHandler(exceptionHandler);
        	process0(inputObj, cxt);
        } finally {
        	teardown(cxt);
        }
    }

    protected void process0(NormalizedObject inputObj, TransformContext cxt) throws TransformException {
        preprocess(inputObj, cxt);
        validate(inputObj, cxt);
        postprocess(inputObj, cxt);
        // Runs last, so fields filled in by postprocess are already set when nulls are checked.
        checkNotNull(inputObj, cxt);
    }
    
    protected void preprocess(NormalizedObject nObj, TransformContext cxt) throws TransformException {
    	setup(cxt);
        try {
        	preprocess(nObj);
        } finally {
        	teardown(cxt);
        }
    }

    protected void postprocess(NormalizedObject nObj, TransformContext cxt) throws TransformException {
    	setup(cxt);
        try {
        	postprocess(nObj);
        } finally {
        	teardown(cxt);
        }
    }

    protected void validate(NormalizedObject nObj, TransformContext cxt) throws TransformException {
    	setup(cxt);
        try {
        	validate(nObj);
        } catch (RuntimeException e) {
        	// Only runtime exceptions go to handleUnexpectedException; a TransformException from
        	// the hook propagates, and preprocess and postprocess have no such catch.
        	handleUnexpectedException(e);
        } finally {
        	teardown(cxt);
        }
    }
    
    protected void checkNotNull(NormalizedObject nObj, TransformContext cxt) throws TransformException {
    	setup(cxt);
        try {
        	checkNotNull(nObj);
        } catch (RuntimeException e) {
        	handleUnexpectedException(e);
        } finally {
        	teardown(cxt);
        }
    }

    
    protected void preprocess(NormalizedObject nObj) throws TransformException {
    	
    }

    protected void postprocess(NormalizedObject nObj) throws TransformException {
    	
    }

    protected void validate(NormalizedObject nObj) throws TransformException {
    	
    }
    
    protected void checkNotNull(NormalizedObject nObj) throws TransformException {
        
    }
    
    protected void assertNotNull(AbstractDataObjectBase obj, int index) throws TransformException {
        try {
            obj.assertNotNull(index);
        } catch (TransformException e) {
            // The handler decides whether the failure stops processing; if it returns, the caller
            // carries on with the next check.
            getExceptionHandler().onException(e);
        }
    }
    
    protected void assertConstraints(DataObjectSection sec) throws TransformException {
        try {
            sec.assertConstraints();
        } catch (TransformException e) {
            getExceptionHandler().onException(e);
        }
    }
    
    protected Object customFieldProcessing(String customClass, String fldName, DataObject obj) throws TransformException {
        // Created on first use with this class's loader and reused for later calls.
        if (fieldProcessingSupport == null) {
            fieldProcessingSupport = new CustomFieldProcessingSupport(getClass().getClassLoader());
        }

        return fieldProcessingSupport.customProcessing(customClass, fldName, obj);
    }
}
