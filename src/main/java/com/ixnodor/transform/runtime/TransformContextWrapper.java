/*
 * Puts a local property map in front of a wrapped TransformContext. Reads check the local map
 * first and fall back to the wrapped context. Writes stay local unless the name starts with the
 * root prefix. Output, batch and lifecycle calls go straight to the wrapped context. createCopy
 * copies both the wrapped context and the local map, so a copy never shares local properties with
 * its source.
 */
package com.ixnodor.transform.runtime;

import java.util.Map;

/**
 * Wraps a TransformContext instance. 
 * 
 *
 */
public class TransformContextWrapper implements TransformContext, Cloneable {
    
    /**
     * Names starting with this prefix skip the local map and are written to the wrapped context,
     * so every wrapper over that context sees them.
     */
    private static final String ROOT_PROPERTY_PREFIX = "__"; //2 underscores
	
	TransformContext cxt;
    /**
     * Stays null until initProps runs on the first local write, so the read methods and createCopy
     * must allow for null.
     */
    PropertyMap props;
    
    
    public TransformContextWrapper() {
        // With no context given, the wrapper delegates to TransformContextImpl.EMPTY.
        this(TransformContextImpl.EMPTY);
    }
    
    
    public TransformContextWrapper(TransformContext cxt) {
        this.cxt = cxt;
    }
    
    
    public void setTransformContext(TransformContext cxt) {
        this.cxt = cxt;
    }
    
    
    public TransformContext getTransformContext() {
        return cxt;
    }
    
    
    @Override
	public String toString() {
        // Prints "null" after the dash when no local property has been set yet.
        return cxt.toString()+"-"+props;
    }
    
    
    public void putAll(Map properties) {
        
        // Each key is cast to String, so a non-String key throws ClassCastException. Every entry
        // goes through setProperty, so prefixed keys still reach the wrapped context.
        for (Object o : properties.entrySet()) {
            Map.Entry entry = (Map.Entry)o;
            String key = (String)entry.getKey();
            Object value = entry.getValue();
            setProperty( key, value);
        }
    }
    
    
    private void initProps() {
        if (props== null) {
            props = new PropertyMapImpl();
        }
    }
    
    
    public Object getProperty(String prop) {
        // A name set locally shadows the wrapped context's value for the same name.
        if (props != null && props.getPropertyCount() > 0 && props.hasProperty(prop)) {
            return props.getProperty(prop);
        }
        else {
            return cxt.getProperty(prop);
        }
    }
    
    
    @SuppressWarnings("deprecation")
    public Object getProperty(String prop, Object defaultValue) {
        // The default only reaches the wrapped context; a local hit returns the local value and
        // ignores the default.
        if (props!= null && props.getPropertyCount() > 0 && props.hasProperty(prop)) {
            return props.getProperty(prop);
        }
        else {
            return cxt.getProperty(prop, defaultValue);
        }
    }
    
    
    /** Sets the property locally, or on the wrapped context for root-prefixed names. */
    public void setProperty(String prop, Object value) {
        
        // For example, "__batch" goes to the wrapped context and "batch" goes to the local map. A
        // null name throws NullPointerException here.
        if (prop.startsWith(ROOT_PROPERTY_PREFIX)) {
            cxt.setProperty(prop, value);                       // prefixed properties are set on the wrapped context
        }
        else {
            initProps();
            props.setProperty(prop, value);
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.TransformContext#createOutputContext()
     */
    public OutputContext createOutputContext() throws TransformException {
        return cxt.createOutputContext();
    }
    
    
    public OutputContext getOutputContext() throws TransformException {
        return cxt.getOutputContext();
    }
    
    
    public BatchContext createBatchContext() throws TransformException {
        return cxt.createBatchContext();
    }
    
    
    public BatchContext getBatchContext() throws TransformException {
        return cxt.getBatchContext();
    }
    
    
    public TransformContext createCopy() {
        
        try {
            TransformContextWrapper copy = (TransformContextWrapper)super.clone();
            copy.cxt = copy.cxt.createCopy();        //  get the copy of the internal context (but keep any existing property settins).
            // A wrapper that never had a local write keeps null here, and there is no map to
            // clone.
            if (copy.props != null) {
                copy.props = (PropertyMap)copy.props.clone();
            }
            return copy;
        }
        catch (CloneNotSupportedException e) {      // cannot happen, this class is Cloneable
            throw new InternalError();                  
        }
    }
    

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        return createCopy();
    }
    

    /**
     * Only the wrapped context is cleared; local properties set through this wrapper remain.
     */
    public void clear() throws TransformException {
        
        cxt.clear();
    }
    

    public void destroy() throws TransformException {
        
        cxt.destroy();
    }
}
