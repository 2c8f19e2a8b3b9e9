package com.ixnodor.transform.design.conductor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * TransformContextProperties is an arbitrary properties associated with the Transform Context.
 * A Message can have arbitrary TransformContextProperties defined.
 */
public class TransformContextProperties implements Cloneable, Serializable {

    /**
     * Creates a new empty TransformContextProperties.
     */
    public TransformContextProperties() {
    }
    
    /**
     * Adds a TransformContextProperty. 
     * @param name name of the TransformContextProperty to be added.
     * @param value value of the TransformContextProperty to be added.
     */
	public void add(String name, String value) {
        // Names are not checked, so the same name can be added more than once.
        transformContextProperties.add(new TransformContextProperty(name, value));
	}
	
	/**
	 * Deep copy: the clone gets its own list of cloned entries, so editing either object leaves
	 * the other untouched. InternalError cannot occur because the class implements Cloneable.
	 */
	public Object clone() {
		try {
			TransformContextProperties cloned = (TransformContextProperties)super.clone();
			cloned.transformContextProperties = copyList(transformContextProperties);
			return cloned;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
	
    /**
     * Clones each entry. A null list throws NullPointerException, and every element must be a
     * TransformContextProperty.
     */
    private static List copyList(List transformContextProperties) {
        List toRet = new ArrayList();
        for (int i = 0; i < transformContextProperties.size(); i++) {
        	TransformContextProperty transformContextProperty = (TransformContextProperty) transformContextProperties.get(i);
            toRet.add(transformContextProperty.clone());
		}
        return toRet;
    }
	
    /**
     * Returns a copy, so changes to it do not reach this object; store them with setList.
     */
    public List getList() {
        return copyList(this.transformContextProperties);
    }
	
    public void setList(List list) {
        this.transformContextProperties = copyList(list);
    }
    
    public boolean hasProperties() {
        if(transformContextProperties.size() > 0) {
            return true;
        }
        return false;
    }
    
    public void clear() {
        this.transformContextProperties.clear();
    }
    
    List transformContextProperties = new ArrayList();
}
