package com.ixnodor.transform.design;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Designer elements are the individual elements that make up models. The designer
 * will generally work with generic IDesignElement references and operate on those
 * references. This allows the designer to work with models of any type supported 
 * by the designer.
 * 
 * @see com.ixnodor.transform.design
 */
public interface IDesignElement extends Serializable, ContainerPropertyManager {

    /**
     * Name of the design element. The name is the same as that shown as a label in
     * the tree representation of the object or in the open dialog. The name should
     * be considered immutable for a design element. To rename a design element you
     * should remove it and add a new one with the new name.
     * 
     * @return Name of object.
     */
    public String getName();

    /**
     * ID of the design element. The ID of an element can be changed
     * dynamically but that should almost never be done. Use it only when it is 
     * obvious that it will not cause a problem.
     * 
     * @return ID of the element.
     */
    public UUID getDesignElementID();

    /**
     * Finds an element with a given ID. This method only looks at the children of 
     * this element. Subclasses that contain other elements must override this 
     * method and provide the details of the lookup.
     * 
     * @return Element with the given ID.
     */
    public IDesignElement findByID(UUID id, boolean includeLinkedElements);

    /**
     * Name of the designer element suitable for display to the user. The display
     * name is the same as that shown as a label in the tree representation of the
     * object or in the open dialog. It may also include other information about the
     * object. By default, the implementation of this method should be same as the
     * implementation of getName() but subclasses may override it to return other
     * information.
     */
    public String getDisplayName();

    /**
     * FieldsFormat, for example, returns its parent external message's name followed by "Format",
     * or just "Format".
     */
    public String getContentName();

    /**
     * Sets the name of the object.
     * 
     * @param name Name to set.
     */
    public void setName(String name);

    /**
     * The children of this object.
     * 
     * @return Collection containing instances implementing IDesignElement or an
     * empty collection if there are no children.
     */
    public List children();

    /**
     * The number of children of this object.
     * 
     * @return Number of children.
     */
    public int getChildCount();

    /**
     * Child at given index.
     * 
     * @param index Index of child to return.
     * @return Child at the given index.
     *  
     * @see #children()
     */
    public IDesignElement getChild(int index);

    /**
     * Determines if children of this node should be created only when they are
     * requested. This is done in order to eliminate the need to create a large
     * number of objects in many cases.
     * 
     * @return If true, then representation of children is created only when required.
     */
    public boolean shouldExpandOnDemand();

    /**
     * Whether or not the node, (data field, section, and so on) or any of its ancestors have been modified
     */
    public boolean isNodeModified();

	/**
	 * Whether or not the node, (data field, section, and so on) has been
	 * modified, ignoring its children.
	 */
    public boolean isNodeModifiedIgnoreChild();

	/**
	 * Whether or not the particular object is modified.
	 */
    public boolean isModified();

    /**
     * Sets the flag for the node to indicate if it has been modified.
     * 
     * @param modified
     */
    public void setNodeModified(boolean modified);

    /**
     * Clears all "modified" flags for a node and optionally, all its descendent
     * nodes.
     * 
     * @param includeChildren
     */
    public void clearModified(boolean includeChildren);

    /**
     * @return an enumeration that indicates whether this node can read and/or write
     * the design element's properties or is read only.
     */
    public ReadWriteEnum getReadWriteState();

    /**
     * @return true if this object is non-modifiable or otherwise means that the 
     * designer user cannot modify it. 
     */
    public boolean isReadOnly();

    /**
     * Differences are reported to the listener, not returned. FieldsFormat casts the argument to
     * its own class, so callers pass an element of the same kind.
     */
    public void diff(IDesignElement with, DiffMessageListener listener);

    public void diffAll(IDesignElement with, DiffMessageListener listener);

    /**
     * Assigns the parent for this IDesignElement. This method must
     * be implemented to properly assign the parent even when the parent is 
     * set in some other method.
     */
    public void assignParent();

    public boolean delete(IDesignElement child);

    public boolean canDelete(IDesignElement child);

    /**
     * @return a Map of the properties of this object.
     */
    public Map getProperties();
    
    public Object getProperty(String propName);

    public void setProperty(String propName, Object value);
    
    public Map getTransientProperties();
    public Object getTransientProperty(String propName);
    public void setTransientProperty(String propName, Object value);
    
    public void fireDesignElementChanged(DesignElementEvent event);

    public void addDesignElementChangeListener(DesignElementChangeListener listener);

    public void removeDesignElementChangeListener(DesignElementChangeListener listener);

    /**
     * Validates a Design Element.  The error messages derived from the validation are 
     * passed to the <code>ValidationMessageListener</code> provided.
     * 
     * @param listener - a <code>ValidationMessageListener</code> that collects the error
     * messages
     */
    public void validate(ValidationMessageListener listener);

    /**
     * Validates a Design Element and its sub-elements.  The error messages derived from the
     * validation are passed to the <code>ValidationMessageListener</code> provided.
     * 
     * @param listener - a <code>ValidationMessageListener</code> that collects the error
     * messages
     */
    public void validateAll(ValidationMessageListener listener);

    public void visitAll(IDesignElementVisitor visitor);

    public IDesignElement getRootElement();

    /**
     * The root ancestor of this element. This method differs from <code>getRootElement()</code> in 
     * that it considers composite elements including those that are <code>ILinkedElement</code>.
     */
    public IDesignElement getRootAncestor();

    /**
     * Returns the parent element of the given type that is the ancestor of this element.
     * 
     * @param ancestorClass
     */
    public IDesignElement getAncestorElement(Class ancestorClass);

    public boolean isChild(IDesignElement element);

    public String getPath();

    /**
     * FieldsFormat returns a DataField, or null when nothing matches. getStringFromLocation
     * produces the string that maps back to that location.
     */
    public Object getLocationFromString(String locationString);

    public Object getLocationFromString(String locationString, String format);

	/**
	 * Returns a string related to the location parameter so that it is possible
	 * to then get the location from the string.
	 * 
	 * In many cases, this method can be used to convert the location to a String
	 * that can be persisted and later used to determine the location without
	 * having a direct reference to the location object. Of course, this requires
	 * having the IDesignElement from which the location came.
	 * 
	 * @param location - A location that is part of this IDesignElement
	 */
    public String getStringFromLocation(Object location);

    /**
     * This method returns a String that can be used to uniquely identify this element.
     * The String returned is not fixed throughout the lifetime of the element.
     * 
     * @return String The value of the name and naming information is implementation dependent.
     */
    public String getUniqueIdentifierString();

    /**
     * Every design element must have a name that can be used for unique identification
     * within its namespace.
     *   
     * @return String The value of the name is implementation dependent.
     */
    public String getPathName();

    /**
     * Checks whether the given name is the path name of this element.
     * 
     * @param pathName
     */
    public boolean isPathName(String pathName);

    /**
     * Finds child element with the given name.
     * 
     * @param name
     * @param recursive
     */
    public IDesignElement findChildElement(String name, boolean recursive);

    public IDesignElement findChildElement(String name, Class elementClass, String value, boolean recursive);

    public boolean canImport(String fileName);
    public boolean canExport(String fileName);

    public boolean isExcluded();    

    /**
     * Returns true if the object has been marked as deprecated.
     * 
     * @return true if the object is deprecated.
     */
    public boolean isDeprecated();

    /**
     * Checks if the given element references elements that have been marked as deprecated.
     * 
     * @param element - The element whose usages are checked.
     * @return messages describing the deprecated usages
     */
    public List<DesignerMessage> findDeprecatedUsages(IDesignElement element);

    /**
     * The parent of this element.
     */
	public IDesignElement getParent();

	/**
	 * Sets the parent of this element.
	 * 
	 * Note that this method should never be called to set a parent on which this element is not a child.
	 * 
	 * @param parent
	 */
	public void setParent(IDesignElement parent);

	/**
	 * Finds all instances of the given search text in the element and recursively in its children.
	 * @param findProperties
	 * @param listener
	 */
    public void findAll(DesignElementFindProperties findProperties, FindMessageListener listener);

	/**
	 * Finds all instances of the given search text in the element but not necessarily in 
	 * its children.
	 * 
	 * @param findProperties
	 * @param listener
	 */
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener);

    public boolean isRoot();

    /**
     * Visitor interface for internal use by IDesignElement.
     */
    public static interface IDesignElementVisitor {
        /**
         * The return value of a wrapping UniqueElementVisitor is false for an element it has
         * already seen.
         */
        public boolean notify(IDesignElement elm);
    }

    /**
     * IDesignElementVisitor implementation that wraps another IDesignElementVisitor and ensures that the given
     * visitor is notified only once for each element.
     */
    public static class UniqueElementVisitor implements IDesignElementVisitor {
        /**
         * Each element is passed to the delegate at most once. Repeats are detected with the
         * elements' equals and hashCode, and the set grows for the life of this visitor. Use a new
         * instance for each traversal that should visit elements again.
         */
        IDesignElementVisitor delegate;

        Set visitedElements = new HashSet();

        public UniqueElementVisitor(IDesignElementVisitor delegate) {
            this.delegate = delegate;
        }

        public boolean notify(IDesignElement elm) {
            // A repeat returns false without calling the delegate.
            if (visitedElements.contains(elm)) {
                return false;
            }
            // The element is recorded before the delegate runs. If the delegate reaches the same
            // element again, or throws, that element still counts as visited.
            visitedElements.add(elm);
            return delegate.notify(elm);
        }
    }

}
