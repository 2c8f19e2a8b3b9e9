/*
 * Full TransformContext: properties live in a PropertyMap, the batch context is stored as the
 * input.batch.context property and the output context is kept in a field. Both contexts are made
 * on demand through one LookupContext shared by the class, and creation synchronizes on it. The
 * create methods first clear an existing context and reuse it, making a new one only when none is
 * left. clear resets both contexts, and destroy hands them back to the lookup context and forgets
 * them. Copies share the output context but don't own it, so destroying a copy never releases it.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.log.LogFactory;

import java.io.Serializable;
import java.util.Date;

import javax.naming.NamingException;

public class TransformContextImpl implements TransformContext, Cloneable, Serializable {

	@Override
	public Object getProperty(String prop) {
		if (props != null && props.getPropertyCount() > 0)
			return props.getProperty(prop);
		return null;
	}

	@Override
	public Object getProperty(String prop, Object defaultValue) {
		Object value = null;
		if (props != null && props.getPropertyCount() > 0)
			value = props.getProperty(prop);
		if (value == null)
			value = defaultValue;
		return value;
	}

	/**
	 * The typed getters delegate to the PropertyMap's own conversion with the caller's default.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue){
	  return props.getBooleanProperty(name, defaultValue);
	}

	public int getIntProperty(String name, int defaultValue){
      return props.getIntProperty(name, defaultValue);
	}

	public long getLongProperty(String name, long defaultValue){
	  return props.getLongProperty(name, defaultValue);
	}

    public double getDoubleProperty(String name, double defaultValue) {
        return props.getDoubleProperty(name, defaultValue);
    }

	public Date getDateProperty(String name, Date defaultValue){
		return props.getDateProperty(name, defaultValue);
	}

    public String getStringProperty(String name, String defaultValue) {
        return props.getStringProperty(name, defaultValue);
    }

    public StringList getKeySet() {
	   return props.getPropertyNames();
    }

    /**
     * Returns the names in the sub-map that getProperties selects by prefix.
     */
    public StringList getKeySet(String prefix) {
	    return props.getProperties(prefix).getPropertyNames();
    }

	@Override
	public void setProperty(String prop, Object value) {
		// A null value removes the property instead of storing it.
		if (value == null)
			getOrCreateProperties().removeProperty(prop);
		else
			getOrCreateProperties().setProperty(prop, value);
	}

	private PropertyMap getOrCreateProperties() {
		if (props == null)
			props = new PropertyMapImpl();
		return props;
	}

	@Override
	public BatchContext createBatchContext() throws TransformException {
		// An existing batch context is cleared and reused; if clearing fails, clearBatch removes
		// it, so a new one is created below.
		clearBatch();
		BatchContext bc = (BatchContext) getProperty("input.batch.context");
		if (bc == null) {
		  bc = createBatch();
			setProperty("input.batch.context", bc);
		}
		return bc;
	}

	@Override
	public BatchContext getBatchContext() throws TransformException {
		return (BatchContext) getProperty("input.batch.context");
	}

	@Override
	public OutputContext createOutputContext() throws TransformException {
		// Same pattern as the batch context: clear and reuse, or create when clearing dropped it
		// or none exists yet.
		clearOutput();
		if (this.outputContext == null) {
		  createOutput();
		}
		return this.outputContext;
	}

	@Override
	public OutputContext getOutputContext() throws TransformException {
		// Unlike getBatchContext, which can return null, this requires a prior createOutputContext
		// and otherwise throws SRT107.
		if (this.outputContext == null)
			throw TransformException.createFormatted("SRT107");
		return this.outputContext;
	}

	@Override
	public TransformContext createCopy() {
		TransformContextImpl clonedObj = null;
		try {
			clonedObj = (TransformContextImpl) super.clone();
			// The copy gets its own PropertyMap, while the outputContext field still points at the
			// original's context.
			clonedObj.props = (PropertyMap) clonedObj.props.clone();
			// The copy doesn't own the shared output context, so its destroy leaves that context
			// alone.
			clonedObj.ownContext = false;
			// The batch context isn't carried over; the copy creates its own when asked.
			clonedObj.setProperty("input.batch.context", null);
		} catch (CloneNotSupportedException e) {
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
		clearOutput();
		clearBatch();
	}

	@Override
	public void destroy() throws TransformException {
		destroyOutput();
		destoryBatch();
	}

	private BatchContext createBatch() throws TransformException {
		try {
            LookupContext lookupContext = getLookupContext();
			// Creation on the shared LookupContext is serialized across all instances.
			synchronized  (lookupContext) {
			  return lookupContext.createBatchContext();
			}
		} catch (Exception e) {
			// Any failure, including the lookup of the context itself, becomes SRT104 with the
			// cause as detail.
			TransformException te = TransformException.createFormatted("SRT104");
			te.setDetail(e);
			throw te;
		}
	}

	private void createOutput() throws TransformException {
		try {
            LookupContext lookupContext = getLookupContext();
			synchronized  (lookupContext) {
				outputContext = lookupContext.createOutputContext();
			}
		} catch (Exception e) {
			TransformException te = TransformException.createFormatted("SRT106");
			te.setDetail(e);
			throw te;
		}
		// Only a context created here is marked as owned and later destroyed.
		ownContext = true;
	}

	private void clearOutput() {
		if (outputContext != null) {
			try {
				outputContext.clear();
			} catch (Exception e) {
			  //TODO: (LOG) Would be good to have some kind of base name.
				LogFactory.log.unexpectedError(e);
				// A context that fails to clear is dropped without being destroyed, so the next
				// createOutputContext makes a new one.
				outputContext = null;
			}
		}
	}

	private void clearBatch() {
		BatchContext bc = (BatchContext) getProperty("input.batch.context");
		if (bc != null) {
			try {
				bc.clear();
			} catch (Exception e) {
			  //TODO: (LOG) Would be good to have some kind of base name.
				LogFactory.log.unexpectedError(e);
				// A failed clear removes the property, so createBatchContext creates a new batch
				// context.
				setProperty("input.batch.context", null);
			}
		}
	}

	private void destoryBatch() {
		BatchContext bc = (BatchContext) getProperty("input.batch.context");
		if (bc != null) {
			try {
			    LookupContext lookupContext = getLookupContext();
				// Errors from the lookup context are ignored, and the property is removed either
				// way.
				lookupContext.destroyBatchContext(bc);
			} catch (Exception e) {
			}
			setProperty("input.batch.context", null);
		}
	}

	private void destroyOutput() {
		// Only the owner hands the context back; a copy leaves the field set.
		if (outputContext != null && ownContext) {
			try {
			    LookupContext lookupContext = getLookupContext();
				lookupContext.destroyOutputContext(outputContext);
			} catch (Exception e) {
			}
			outputContext = null;
		}
	}

	/**
	 * Fetched once and cached in a static field shared by every instance.
	 */
	private static LookupContext getLookupContext() throws NamingException {
		if (lcxt == null) {
			lcxt = LookupContextFactory.getLookupContext();
		}
		return lcxt;
	}

	@Override
	public String toString() {
		return "TransformContext{"+props.toString()+"}";
	}

	private PropertyMap props = new PropertyMapImpl();
	private OutputContext outputContext;
	private boolean ownContext;
	private static LookupContext lcxt;
	/**
	 * Shared default instance whose property map is visible to every user.
	 */
	public static TransformContext EMPTY = new TransformContextImpl();
	private static final long serialVersionUID = 1421076759512212392L;
}
