package com.ixnodor.transform.design;

/**
 * Implementations will filter the Object on the tree.
 */
public interface ElementFilter {
    /**
     * Returns true if elm should be shown otherwise
     * returns false
     * @param elm IDesignElement;
     * @param target IDesignElement. Container element or element that would be added.
     */
    public boolean accept(IDesignElement elm, IDesignElement target);
    
}
