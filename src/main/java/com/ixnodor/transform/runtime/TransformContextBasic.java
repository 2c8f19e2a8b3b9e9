/*
 * Minimal TransformContext that keeps its properties in a HashMap created on first write. Batch
 * and output contexts are not supported, and every method for them throws. createCopy gives the
 * copy its own map without the input.batch.context entry, and clone delegates to it. EMPTY is one
 * shared instance.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TransformContextBasic implements TransformContext, Cloneable, Serializable {

	private Map props;


	@Override
	public Object getProperty(String prop) {
		// With no map yet, or an empty one, the lookup is skipped and null is returned.
		if (props != null && props.size() > 0)
			return props.get(prop);
		return null;
	}

	@Override
	public Object getProperty(String prop, Object defaultValue) {
		Object value = null;
		if(props != null && props.size() > 0)
			value = props.get(prop);
		// setProperty never stores null, so the default applies exactly when the key is absent.
		if(value==null)
			value = defaultValue;
		return value;
	}

	@Override
	public void setProperty(String prop, Object value) {
		// A null value removes the key instead of storing null.
		if (value == null)
			getOrCreateProperties().remove(prop);
		else
			getOrCreateProperties().put(prop, value);
	}

	private Map getOrCreateProperties() {
		if (props == null)
			props = new HashMap();
		return props;
	}

	@Override
	public BatchContext createBatchContext() throws TransformException {
		throw new TransformException("not implemented");
	}

	@Override
	public BatchContext getBatchContext() throws TransformException {
		throw new TransformException("not implemented");
	}

	@Override
	public OutputContext createOutputContext() throws TransformException {
		throw new TransformException("not implemented");
	}

	@Override
	public OutputContext getOutputContext() throws TransformException {
		throw new TransformException("not implemented");
	}

	@Override
	public TransformContext createCopy() {
		TransformContextBasic clonedObj = null;
		try {
			// A shallow clone followed by a HashMap copy, so keys added to or removed from the
			// copy don't touch the original; the values themselves are shared.
			clonedObj = (TransformContextBasic) super.clone();
			if (clonedObj.props != null)
				clonedObj.props = (HashMap) ((HashMap) clonedObj.props).clone();
			// A copy never carries the batch context over.
			clonedObj.setProperty("input.batch.context", null);
		} catch (CloneNotSupportedException e) {
			// Not reachable, because the class implements Cloneable.
			throw new InternalError();
		}
		return clonedObj;
	}

	@Override
	public Object clone() {
		return createCopy();
	}

	@Override
	public void clear() throws TransformException {
	}

	@Override
	public void destroy() throws TransformException {
	}

	private BatchContext createBatch() throws TransformException {
		throw new TransformException("not implemented");
	}

	/**
	 * Shared instance; properties set on it are visible to every user of EMPTY.
	 */
	public static TransformContext EMPTY = new TransformContextBasic();
	private static final long serialVersionUID = 1411076759512212392L;
}
