/*
 * Folder node in the design tree that holds an ordered list of child elements and a description.
 * It allows any child type and any move. Adding, inserting, swapping or deleting a child marks the
 * folder modified. Adding or inserting a single child also makes this folder that child's parent.
 * find matches only the folder's own name and description, and its excluded state comes from its
 * stand-alone properties.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FolderDesignElement extends DesignElement implements GroupDesignElement,StandAloneElement {

	protected static Log log = LogFactory.getLog( "com.ixnodor.transform.design" );

	public FolderDesignElement() {
		this( "Folder" );
	}

	public FolderDesignElement( String folderName_ ) {
		super( folderName_ );
	}
	
	public void validate( ValidationMessageListener listener ) {
		if( getFolderName() == null || getFolderName().trim().length() == 0 )
			listener.validationError( "DN1003", "Folder name not specified. It cannot be empty", null, "Name" );
	}
	
	public String getFolderName() {
		return getName();
	}

	public void setFolderName( String name ) {
		super.setName( name );
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription( String description_ ) {
		this.description = description_;
	}
	
	public int getChildCount() {
		return elements.size();
	}
	
	public IDesignElement getChild( int index ) {
		return (IDesignElement)elements.get(index);
	}

	public boolean shouldExpandOnDemand() {
		return false;
	}
	
	/**
	 * Appends the child, marks the folder modified and then sets this folder as the child's
	 * parent.
	 */
	public void addElement( IDesignElement elm ) {
		elements.add(elm);
		setNodeModified( true );
		assignParent( elm );
	}
	
	/**
	 * Out-of-range indexes are clamped instead of rejected. With three children, -1 or 7 both
	 * become 3 and the element is appended, while -5 becomes 0 and the element goes first.
	 */
	public void addElement( int index, IDesignElement elm ) {
		if( index == -1 )
			index = elements.size();
		if( index > elements.size() )
			index = elements.size();
		if( index < 0 ) 
			index = 0;
		
		elements.add( index,elm );
		setNodeModified( true );
		assignParent( elm );
	}

	public int getElementIndex( IDesignElement elm ) {
		return elements.indexOf( elm );
	}

	/**
	 * The folder is marked modified even when ListUtil.swapItems reports that no swap took place.
	 */
	public boolean swapElements( int index, int newIndex ) {
		setNodeModified( true );
		return ListUtil.swapItems( elements, index, newIndex );
	}
	
	public boolean canMoveLeft( IDesignElement elm ) {
		return true;
	}
	
	public boolean canMoveRight( IDesignElement elm ) {
		return true;
	}

	public boolean canMoveUp( IDesignElement elm ) {
		return true;
	}
	
	public boolean canMoveDown( IDesignElement elm ) {
		return true;
	}

	public boolean canParent( IDesignElement elm ) {
		return true;
	}

	public boolean canParent( Class designElementClass ) {
		return true;
	}
	
	/**
	 * A child can be deleted only if it is currently in this folder's list.
	 */
	public boolean canDelete( IDesignElement elm ) {
		return elements.contains(elm);
	}
	
	public boolean delete( IDesignElement elm ) {
		setNodeModified( true );
		return elements.remove( elm );
	}
	
	/**
	 * Returns the live backing list. Changes made through it skip the modified flag and parent
	 * assignment.
	 */
	public List getElements() {
		return elements;
	}
	
	/**
	 * Adds all elements, then calls assignParent without an argument. This call does not set the
	 * modified flag.
	 */
	public void addElements( List toAdd ) {
		elements.addAll( toAdd );
		assignParent();
	}
	
	public void removeAll() {
		elements.clear();
	}
	
	public boolean isRoot() {
		return root;
	}

	public void setRoot( boolean root_ ) {
		root = root_;
	}

	public void find(DesignElementFindProperties findProperties,
			FindMessageListener listener) {
		
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper( findProperties );
		designElementFindHelper.matchName( this.getFolderName(), null, listener );
		designElementFindHelper.matchDescription(this.getDescription() , null, listener);
	}
	
	public StandAloneElementProperties getStandAloneElementProperties() {
		return standAloneElement;
	}

	public boolean isExcluded() {
		return standAloneElement.isExcluded();
	}	

	/**
	 * Sorts the children in place by name, ignoring case.
	 */
	public void sortByName() {
		Collections.sort( elements, new Comparator() {
			public int compare(Object o1, Object o2) {
				IDesignElement elm1 = (IDesignElement)o1;
				IDesignElement elm2 = (IDesignElement)o2;
				return elm1.getName().compareToIgnoreCase( elm2.getName() );
			}
		} );
	}
	
	protected final StandAloneElementProperties standAloneElement = new StandAloneElementProperties();
	private String description;
	boolean root;
	/**
	 * Package-visible, so the list can be used without the modified-flag bookkeeping of the add
	 * and delete methods.
	 */
	List elements = new ArrayList();
	private static final long serialVersionUID = -7752524792442204213L;
}
