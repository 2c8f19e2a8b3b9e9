/*
 * Runs a subclass's validate0 on a normalized object between setup and teardown, passing any
 * RuntimeException to handleUnexpectedException; teardown runs even when validation throws.
 */
package com.ixnodor.transform.runtime;

public abstract class NormalizedObjectValidationRules extends AbstractValidationRules {
	
	protected NormalizedObjectValidationRules( AbstractServiceElement serviceElement) {
		super(serviceElement);
	}
	
	public final void validate( NormalizedObject nmdObject ) throws TransformException {
    	TransformContext  cxt=null;
    	try {
    		setup(cxt);
    		validate0(nmdObject);
    	} catch (RuntimeException e) {
    		handleUnexpectedException(e);
    	} finally {
    		teardown(cxt);
    	}
	}

	protected abstract void validate0(NormalizedObject nmdObject) throws TransformException;
}
