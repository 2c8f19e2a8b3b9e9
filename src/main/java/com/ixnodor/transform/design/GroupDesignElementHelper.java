package com.ixnodor.transform.design;

/**
 * Static helpers that reorder and reparent design elements in the tree. Each move first asks the
 * parent's own rules, then checks the index bounds. The array forms stop at the first element that
 * fails and keep the moves already made.
 */
public class GroupDesignElementHelper 
{
	/**
	 * Move up defined group element
	 * @param elm
	 * @return true if defined element moved up.
	 */
	public static boolean moveUp( IDesignElement elm )
	{
		// elm must not be null here, unlike in canMoveUp(IDesignElement), which checks for it.
		IDesignElement parent = elm.getParent();
		if ( parent instanceof MovebleDesignElement )
		{
			MovebleDesignElement gde = (MovebleDesignElement) parent;
			if ( gde.isReadOnly() || ! gde.canMoveUp( elm ) )
				return false;
			int index = gde.getElementIndex( elm );
			// The first child, at index 0, has nothing above it and cannot move up.
			if ( index > 0 )
				return gde.swapElements( index, index - 1 );
		}
		return false;
	}
	
	/**
	 * Move up each of defined group elements
	 * @param elms
	 * @return true if all defined group elements moved up.
	 */
	public static boolean moveUp( IDesignElement[] elms )
	{
		// Going first to last keeps a selection in order: with children [x, a, b], moving a and
		// then b gives [a, b, x].
		for( int i = 0; i < elms.length; i++ )
		{
			IDesignElement elm = elms[i];
			if ( ! moveUp( elm ) )
				return false;
		}
		// An empty array counts as failure, not as nothing to do.
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/**
	 * Indicates the defined group elements can be moved up.
	 * @param elms
	 * @return true if all defined group elements can be moved up.
	 */
	public static boolean canMoveUp( IDesignElement[] elms )
	{
		for( int i = 0; i < elms.length; i++ )
		{
			IDesignElement elm = elms[i];
			if ( ! canMoveUp( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/** 
	 * Indicates the defined element can be moved up.
	 * @param elm
	 * @return true defined element can be moved up.
	 */
	public static boolean canMoveUp( IDesignElement elm )
	{
		if ( elm != null )
		{
			IDesignElement parent = elm.getParent();
			if ( parent instanceof MovebleDesignElement )
			{
				MovebleDesignElement gde = (MovebleDesignElement) parent;
				if ( gde.isReadOnly() || ! gde.canMoveUp( elm ) )
					return false;
				int index = gde.getElementIndex( elm );
				if ( index > 0 )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Move Down defined group element 
	 * @param elm
	 * @return true if select group element moved down.
	 */
	public static boolean moveDown( IDesignElement elm )
	{
		IDesignElement parent = elm.getParent();
		if ( parent instanceof MovebleDesignElement )
		{
			if ( parent.isReadOnly() )
				return false;
			MovebleDesignElement gde = (MovebleDesignElement) parent;
			if ( gde.isReadOnly() || ! gde.canMoveDown( elm ) )
				return false;
			int index = gde.getElementIndex( elm );
			// The last child, at index getChildCount() - 1, cannot move down.
			if ( index < gde.getChildCount() - 1 )
				return gde.swapElements( index, index + 1 );
		}
		return false;
	}
	
	/**
	 * Move Down each of defined group elements 
	 * @param elms
	 * @return true if all group elements moved down.
	 */
	public static boolean moveDown( IDesignElement[] elms )
	{
		// Going last to first keeps a selection in order: with [a, b, x], moving b and then a
		// gives [x, a, b].
		for( int i = elms.length - 1; i >= 0; i-- )
		{
			IDesignElement elm = elms[i];
			if ( ! moveDown( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	
	/**
	 * Indicates the defined group elements can be moved down .
	 * @param elms
	 * @return true the defined group elements can be moved down .
	 */
	public static boolean canMoveDown( IDesignElement[] elms )
	{
		for( int i = elms.length - 1; i >= 0; i-- )
		{
			IDesignElement elm = elms[i];
			if ( ! canMoveDown( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/**
	 * Indicates the group element can be moved down its position
	 * @param elm
	 * @return true the group element can be moved down its position
	 */
	public static boolean canMoveDown( IDesignElement elm )
	{
		if ( elm != null )
		{
			IDesignElement parent = elm.getParent();
			if ( parent instanceof MovebleDesignElement )
			{
				MovebleDesignElement gde = (MovebleDesignElement) parent;
				if ( gde.isReadOnly() || ! gde.canMoveDown( elm ) )
					return false;
				int index = gde.getElementIndex( elm );
				if ( index < gde.getChildCount() - 1 )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Move Left defined group element
	 * @param elm
	 * @return true if defined group element moved left.
	 */
	public static boolean moveLeft( IDesignElement elm )
	{
		// The element goes up to its grand-parent and lands just after its current parent.
		return reparent( elm, getParentParent( elm ), getParentIndex( elm ) );
	}
	
	/**
	 * Get index of Element that pointed to defined element's parent in 
	 * element's grand-parent. 
	 * @param elm
	 * @return the position just after the parent within the grand-parent,
	 * or -1 if the grand-parent is not movable or the parent is not found.
	 */
	private static int getParentIndex( IDesignElement elm )
	{
		if ( elm != null )
		{
			IDesignElement parent = elm.getParent();
			if ( parent != null )
			{
				IDesignElement parentParent = parent.getParent();
				if ( parentParent instanceof MovebleDesignElement )
				{
					MovebleDesignElement gde = (MovebleDesignElement) parentParent;
					int elmIndex = gde.getElementIndex( parent );
					// Example: a parent at index 2 in the grand-parent gives 3.
					if ( elmIndex != -1 )
						return elmIndex + 1;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Move left each of defined group elements
	 * @param elms
	 * @return true if all defined group elements moved left.
	 */
	public static boolean moveLeft( IDesignElement[] elms )
	{
		// Each element is inserted at the same slot just after its parent, so the last one is
		// handled first. Siblings [a, b] under P end up as [P, a, b].
		for( int i = elms.length - 1; i >= 0 ; i-- )
		{
			IDesignElement elm = elms[i];
			if ( ! moveLeft( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/**
	 * Indicates the defined group elements can be moved left.
	 * @param elms
	 * @return true the defined group elements can be moved left.
	 */
	public static boolean canMoveLeft( IDesignElement[] elms )
	{
		for( int i = 0; i < elms.length; i++ )
		{
			IDesignElement elm = elms[i];
			if ( ! canMoveLeft( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/**
	 * Indicates the group element can be moved left its position
	 * @param elm
	 * @return true the group element can be moved left its position
	 */
	public static boolean canMoveLeft( IDesignElement elm )
	{
		return canReparent( elm, getParentParent( elm ) );
	}
	
	/**
	 * Move right defined group element
	 * @param elm
	 * @return true if defined group element moved right.
	 */
	public static boolean moveRight( IDesignElement elm )
	{
		// The new parent is the sibling just before the element, and -1 is passed as the index.
		return reparent( elm, getPreviousSibling( elm ), -1 );
	}
	
	
	/**
	 * Removes the element from its parent and adds it to the new parent at index.
	 * @param elm
	 * @param newParent
	 * @param index
	 * @return true if the element was moved.
	 */
	public static boolean reparent( IDesignElement elm, IDesignElement newParent, int index )
	{
		if ( elm == null || newParent == null || newParent == elm )
			return false;
		
		IDesignElement parent = elm.getParent();
		if ( parent instanceof MovebleDesignElement )
		{
			MovebleDesignElement parentgde = (MovebleDesignElement) parent;
			// Every reparent is gated by the old parent's canMoveRight, left moves included.
			if ( parentgde.isReadOnly() || ! parentgde.canMoveRight( elm ) )
				return false;
			if ( newParent instanceof GroupDesignElement )
			{
				if ( newParent.isReadOnly() )
					return false;
				GroupDesignElement prevElmgde = (GroupDesignElement) newParent;
				if ( parentgde.canDelete( elm ) )
				{
					// This has to be read before delete and setParent(null) clear the link. If the
					// element already sits earlier in the target, removing it shifts the later
					// slots down by one, so an element at 1 with target 3 goes back in at 2.
					if ( elm.getParent() == prevElmgde &&
							prevElmgde.getElementIndex( elm ) < index )
						index--;
					// The element is deleted from the old parent and its link is cleared before it
					// is added to the new one. It is never listed under both at once.
					parentgde.delete( elm );
					elm.setParent( null );
					prevElmgde.addElement( index, elm );
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Move right each of defined group elements
	 * @param elms
	 * @return true if all defined group elements moved right.
	 */
	public static boolean moveRight( IDesignElement[] elms )
	{
		for( int i = 0; i < elms.length; i++ )
		{
			IDesignElement elm = elms[i];
			if ( ! moveRight( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/**
	 * Indicates the defined group elements can be moved Right.
	 * @param elms
	 * @return true the defined group elements can be moved Right.
	 */
	public static boolean canMoveRight( IDesignElement[] elms )
	{
		for( int i = 0; i < elms.length; i++ )
		{
			IDesignElement elm = elms[i];
			if ( ! canMoveRight( elm ) )
				return false;
		}
		if ( elms.length > 0 )
			return true;
		return false;
	}
	
	/**
	 * If the target element can be set as parent of the group element.
	 * @param elm
	 * @param targetParent
	 * @return true if elm can be moved under targetParent.
	 */
	public static boolean canReparent( IDesignElement elm, IDesignElement targetParent )
	{
		// These are reparent's checks plus canParent and the isAncestor test, which reparent does
		// not repeat.
		if ( elm == null || targetParent == null )
			return false;
		IDesignElement parent = elm.getParent();
		if ( parent instanceof MovebleDesignElement )
		{
			MovebleDesignElement gde = (MovebleDesignElement) parent;
			if ( gde.isReadOnly() || ! gde.canMoveRight( elm ) )
				return false;
			if ( targetParent instanceof GroupDesignElement )
			{
				GroupDesignElement prevElmgde = (GroupDesignElement) targetParent;
				if ( ! prevElmgde.canParent( elm ) )
					return false;
				// The group element coundn't be parent to themself.
				if ( DesignElement.isAncestor( prevElmgde, elm ) )
					return false;
				// The target parent is ReadOnly then we can't move the element to
				// parent element.
				if ( targetParent.isReadOnly() )
					return false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Indicates the group element can be moved right its position
	 * @param elm
	 * @return true the group element can be moved right its position
	 */
	public static boolean canMoveRight( IDesignElement elm )
	{
		return canReparent( elm, getPreviousSibling( elm ) );
	}
	
	/**
	 * Returns null when elm or its parent is null.
	 */
	private static IDesignElement getParentParent( IDesignElement elm )
	{
		if ( elm != null )
		{
			IDesignElement parent = elm.getParent();
			if ( parent != null )
			{
				return parent.getParent();
			}
		}
		return null;
	}
	
	/**
	 * Returns elm itself, not null, when there is no earlier sibling or the parent is not movable.
	 * Only a null elm gives null.
	 */
	private static IDesignElement getPreviousSibling( IDesignElement elm )
	{
		if ( elm != null )
		{
			IDesignElement parent = elm.getParent();
			if ( parent instanceof MovebleDesignElement )
			{
				MovebleDesignElement gde = (MovebleDesignElement) parent;
				int elmIndex = gde.getElementIndex( elm );
				if ( elmIndex > 0 )
				{
					IDesignElement targetParent = parent.getChild( elmIndex - 1 );
					return targetParent;
				}
			}
		}
		return elm;	
	}
}
