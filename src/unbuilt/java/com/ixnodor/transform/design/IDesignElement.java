package com.ixnodor.transform.design;

import com.ixnodor.transform.util.UUID;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Node that is displayed on Project tree.
 */
public interface IDesignElement extends Serializable
{
    /**
     * Name of element. Should be unique within parent.
     * @return String
     */
	public String getName();
    /**
     * Identity of the element; findByID searches by this value.
     */
    public UUID getDesignElementID();
    public IDesignElement findByID( UUID id, boolean recursive );
    
    /**
	 * The of the element that is shown on Project Tree and tab.
	 * @return name
	 */
	public String getDisplayName();
	
	/**
	 * returns displayName except that pathname characters (slashes) are replaced with encoded value
	 */
	public String getContentName();

	/**
	 * Sets the name of element. If name is null then it means no name. 
	 * @param name The name of element.
	 */
	public void setName( String name );
    
    /**
     * Returns the list of children of element which are IDesignElement.
     * @return List
     */
    public List children();

    /**
     * @return number of children.
     */
    public int getChildCount();
    
	/**
	 * Returns the child element in index.
	 * @param index Position of child to be returned.
	 * @return Child at position in index.
	 */
	public IDesignElement getChild( int index );
	
	/**
	 * This method is used by designer.
	 * @return Whether the element can be expanded on demand.
	 */
	public boolean shouldExpandOnDemand();
	
	/** 
	 * If ignors modified states of children.
	 * @return Returns whether this node is modified by itself.
	 */
	public boolean isNodeModified();
	
	/**
	 * If ignores modified states of children.
	 */
	public boolean isNodeModifiedIgnoreChild();

	/** 
	 * If considers modified states of children.
	 * @return Returns whether some element in children is modified.
	 */
	public boolean isModified();

	/**
	 * Sets the modified state of element without considering modified state of children.
	 * @param modified
	 */
	public void setNodeModified( boolean modified );

	/**
	 * Clears the modified state, optionally also on children.
	 */
	public void clearModified( boolean recursive );
	
    /**
     * Returns readwrite state of the element.
     * @return State of element.
     */
    public ReadWriteEnum getReadWriteState();
    
    /**
     * Returns whether ReadWrite state of element is Read.
     * @return Returns whether ReadWrite state of element is Read.
     */
    public boolean isReadOnly();
	
    /**
     * Reports the diff between this element and otherElement to the listener.
     * @param otherElement element to be compared with.
     */
    public void diff( IDesignElement otherElement, DiffMessageListener listener );
    
	/*
	 *  Returns the diff between this element and otherElement.
	 */
	public void diffAll( IDesignElement otherElement, DiffMessageListener listener );
    
	/**
	 * Internal method to perform post serialization operation such as 
	 * initialization after serialization. Should not be invoked
	 * by external clients. This method is used by serializer otherwise
	 * there is no use of invoking this method directly.
	 */
	public void assignParent();
	
	/**
	 * Deletes the child from node.
	 * @param child Child to be deleted.
	 * @return ReturnValue. If some problem then it returns false
	 */
	public boolean delete( IDesignElement child );
	
	/**
	 * @return whether the child can be deleted.
	 */
	public boolean canDelete( IDesignElement child );
	
    /**
     * An Map property holding properties of this element.
     * @return property map
     */
    public Map getProperties();
    
    /**
     * Get value of property keyed by the name parameter.
     * 
     * @param name Name of property.
     * @return null if name is not found in property's collection.
     */
    public Object getProperty( String name );
    
    /** Set property
     * @param name
     * @param value
     */
    public void setProperty( String name, Object value );
    
    /**
	 * @return properties which are not serialized.
	 */
	public Map getTransientProperties();
    
    /**
	 * This method will return values of property which is not serialized.
	 * @param name
	 */
	public Object getTransientProperty( String name );
	
	/**
	 * This method will set values of property which is not serialized.
	 * @param name
	 */
	public void setTransientProperty( String name, Object value );
	
	/**
	 * Notifies listeners of a change to this element.
	 * @param e
	 */
	public void fireDesignElementChanged( DesignElementEvent e );
	   
	/** Adds listener that listens to DesignElementEvents.
	 * @param listener
	 */
	public void addDesignElementChangeListener( DesignElementChangeListener listener );
	
	/**
	 * Removes DesignElementChangeListener
	 * @param listener
	 */
	public void removeDesignElementChangeListener( DesignElementChangeListener listener );
	
    /**
     * Validates this element.
     * @param listener
     */
    public void validate( ValidationMessageListener listener );
    /**
     * Counterpart of validate, which covers this element alone.
     */
    public void validateAll( ValidationMessageListener listener );
    
    /**
     * The visitor's notify returns a boolean. UniqueElementVisitor below returns false for an
     * element it has already seen.
     */
    public void visitAll( IDesignElementVisitor visitor  );
    
    /**
     * Absolute root of tree.
     * @return the root.
     */
    public IDesignElement getRootElement();
    
    /**
     * Looks up parent chain until it reaches top most element.
     * @return Top most parent.
     */
    public IDesignElement getRootAncestor();
    
    /**
     * Returns most immediate ancestor of given type.
     * @param type
     */
    public IDesignElement getAncestorElement( Class type );
    
	/**
	 * @return Returns whether element is a parent of elm.
	 */
	public boolean isChild( IDesignElement elm );

	/**
	 * Path relative to root.
	 */
	public String getPath();
    
    /**
     * Parses string to look for element in tree whose path matches "/" seperated path supplied
     * @param pathName path Name.
     */
    public IDesignElement findChildElement( String pathName, boolean isNotImportDrop );

    public boolean canImport( String sourceFileName );
    
    public boolean canExport( String exportFileName );

	public boolean isExcluded();
	
	/**
	 * reparent sets this to null after delete and before the new parent's addElement, so getParent
	 * can be null partway through a move.
	 */
	public void setParent( IDesignElement parent );
	/**
	 * GroupDesignElementHelper treats a parent that is null or not a MovebleDesignElement as
	 * fixed: nothing moves under it.
	 */
	public IDesignElement getParent();
	
	public String getPathName();
	public boolean isPathName( String pathName );
	
	/**
	 * Serializes specified location.
	 * @param location
	 * @return Serialized value.
	 */
	public String getStringFromLocation( Object location );
	
	/**
	 * Deserializes string location.
	 * @param location Serialized value.
	 * @return Object location.
	 */
	public Object getLocationFromString( String location );
	
	public void findAll( DesignElementFindProperties properties, FindMessageListener listener );
	public void find( DesignElementFindProperties properties, FindMessageListener listener );
	
	public boolean isRoot();
	
	public static interface IDesignElementVisitor
	{
		public boolean notify( IDesignElement elm );
	}
	
	/**
	 * Forwards each element to the delegate only the first time it is visited.
	 */
	static class UniqueElementVisitor implements IDesignElementVisitor
	{
		/**
		 * Elements are matched through the HashSet by equals and hashCode. The set is never
		 * cleared, so one instance reports each element at most once over its whole life.
		 */
		IDesignElementVisitor delegate;
		Set visitedElements = new HashSet();
		public UniqueElementVisitor( IDesignElementVisitor delegate )
		{
			this.delegate = delegate;
		}
		
		public boolean notify( IDesignElement elm )
		{
			// A repeat returns false without reaching the delegate.
			if ( visitedElements.contains( elm ) )
				return false;
			// The element is marked before the delegate runs, so if the delegate reaches the same
			// element again during its own call, that nested visit is cut off.
			visitedElements.add( elm );
			return delegate.notify( elm );
		}					
	}
}
