package com.ixnodor.transform.design;

public interface GroupDesignElement extends MovebleDesignElement {
    
    /**
     * @param elm
     * @return whether this element can parent elm
     */
    public boolean canParent(IDesignElement elm);
    /**
     * Same question as the element form, asked of an element class.
     */
    public boolean canParent(Class elmClass);
    
    public void addElement(IDesignElement elm);
    public void addElement(int index, IDesignElement elm);
    
    

}
