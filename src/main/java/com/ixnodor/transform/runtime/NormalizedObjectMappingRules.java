package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.INormalizedObjectMapping;

public abstract class NormalizedObjectMappingRules extends MappingRules {
    
    protected String customMappingClassName;
	private INormalizedObjectMapping customMapping;
    
    /**
     * @param serviceElement the elements which contains this rules.
     */
    public NormalizedObjectMappingRules(AbstractServiceElement serviceElement) { 
        super(serviceElement);
    }

    /**
     * Maps fields from the source object to the destination object.
     * @param sourceNormalizedObject is a {@link com.ixnodor.transform.runtime.NormalizedObject}
     * @param destinationNormalizedObject is a {@link com.ixnodor.transform.runtime.NormalizedObject}
     * @param cxt is a {@link com.ixnodor.transform.runtime.TransformContext}.
     * @throws TransformException.
     */
    public void mapFields(NormalizedObject sourceNormalizedObject,
            NormalizedObject destinationNormalizedObject, TransformContext cxt)
            throws TransformException {
    	try {
			setup(cxt);
        	// The generated mapping runs first and the custom mapping runs after it, so the custom
        	// class sees and can overwrite the generated values.
        	mapFields0(sourceNormalizedObject, destinationNormalizedObject, cxt);
        	
        	if (customMappingClassName != null) {
        		getCustomMappingClass().map(sourceNormalizedObject, destinationNormalizedObject, cxt);
        	}        	
    	} catch (RuntimeException e) {
    		// Runtime exceptions are converted by handleUnexpectedException, which always throws.
    		// Checked TransformExceptions pass through unchanged.
    		handleUnexpectedException(e);
    	} finally {
    		// Teardown runs on every path, so the current-field state never leaks into the next
    		// call.
    		teardown(cxt);
    	}
    }
    
    /**
     * Maps fields from the source object to the destination object.
     * @param sourceNormalizedObject is a {@link com.ixnodor.transform.runtime.NormalizedObject}
     * @param destinationNormalizedObject is a {@link com.ixnodor.transform.runtime.NormalizedObject}
     * @param cxt is a {@link com.ixnodor.transform.runtime.TransformContext}.
     * @throws TransformException.
     */
    protected abstract void mapFields0(NormalizedObject sourceNormalizedObject,
        NormalizedObject destinationNormalizedObject, TransformContext cxt)
        throws TransformException;

	private INormalizedObjectMapping getCustomMappingClass()
			throws TransformException {
		if (customMapping == null) {
			// Instantiated once per rules instance and reused afterwards. The class must implement
			// INormalizedObjectMapping.
			customMapping = (INormalizedObjectMapping) CustomClassSupport
					.createInstance(customMappingClassName, getClass()
							.getClassLoader(),
							INormalizedObjectMapping.class);
		}
		return customMapping;
	}    
    
}
