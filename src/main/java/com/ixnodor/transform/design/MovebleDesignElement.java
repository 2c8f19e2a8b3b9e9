package com.ixnodor.transform.design;

/**
 * Design element whose children can be moved.
 */
public interface MovebleDesignElement extends IDesignElement
{
   /**
    * Returns the index of elm in children.
    * @param elm Child to be looked for.
    * @return index of child.
    */
   public int getElementIndex( IDesignElement elm );

   /**
    * Swaps elements at src and dest.
    * @param src
    * @param dest
    * @return whether the elements were swapped.
    */
   public boolean swapElements( int src, int dest );
   
   /**
    * Per-child permission hooks. GroupDesignElementHelper asks these before checking index bounds,
    * and canMoveRight gates every reparent.
    */
   public boolean canMoveLeft( IDesignElement elm );
   public boolean canMoveRight( IDesignElement elm );
   
   public boolean canMoveUp( IDesignElement elm );
   public boolean canMoveDown( IDesignElement elm );
}
