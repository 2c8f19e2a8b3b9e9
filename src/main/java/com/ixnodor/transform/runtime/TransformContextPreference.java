package com.ixnodor.transform.runtime;

/**
 * This is a TransformContext which looks up the root context first and if not found looks up the local context. 
 * Property updates and context creation go to the root context.
 *  
 */
public final class TransformContextPreference implements TransformContext {

	/**
	 * Reads check this context first, and it receives every write and every created context.
	 */
	private TransformContext rootContext;
	private TransformContext localContext;
	public TransformContextPreference(TransformContext rootContext, TransformContext context) {

		this.rootContext = rootContext;
		this.localContext = context;
	}


	public Object getProperty(String prop) {

		// A non-null root value always hides the local one; a null from the root falls through to
		// the local context.
		Object property = rootContext.getProperty(prop);

		if (property == null) {
			property = localContext.getProperty(prop);
		}

		return property;
	}



	@SuppressWarnings ("deprecation")
	public Object getProperty(String prop, Object defaultValue) {

		Object property = rootContext.getProperty(prop);

		if (property == null) {

			// The default is passed only to the local lookup, so it is returned only when the root
			// has no value and the local context has none either.
			property = localContext.getProperty(prop, defaultValue);
		}

		return property;
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#setProperty(java.lang.String, java.lang.Object)
	 */
	public void setProperty(String prop, Object value) {

		// Writes never touch the local context, so a later read returns this value from the root
		// unless it is null.
		rootContext.setProperty(prop,value);
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#createCopy()
	 */
	public TransformContext createCopy() {

		return rootContext.createCopy();
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#createOutputContext()
	 */
	public OutputContext createOutputContext() throws TransformException {

		return rootContext.createOutputContext();
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#getOutputContext()
	 */
	public OutputContext getOutputContext() throws TransformException {

		return rootContext.getOutputContext();
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#createBatchContext()
	 */
	public BatchContext createBatchContext() throws TransformException {

		return rootContext.createBatchContext();
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#getBatchContext()
	 */
	public BatchContext getBatchContext() throws TransformException {

		return rootContext.getBatchContext();
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#clear()
	 */
	public void clear() throws TransformException {

		// Root is cleared first; if that throws, the local context is left uncleared.
		rootContext.clear();
		localContext.clear();
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.TransformContext#destroy()
	 */
	public void destroy() throws TransformException {

		// Same order as clear(): a failure destroying the root leaves the local context
		// undestroyed.
		rootContext.destroy();
		localContext.destroy();
	}

}
