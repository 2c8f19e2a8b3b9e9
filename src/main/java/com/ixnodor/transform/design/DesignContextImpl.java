package com.ixnodor.transform.design;

/**
 * An implementation of DesignContext interface to
 * hold the root element of a given DesignElement
 */
public class DesignContextImpl implements DesignContext {
    /**
     * Fixed at construction; all parent lookups search from here.
     */
    IDesignElement rootElement;
    
    /** Creates a new instance of DesignContextImpl */
    public DesignContextImpl(IDesignElement rootElement) {
        this.rootElement = rootElement;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignContext#getRootElement()
     */
    public IDesignElement getRootElement() {
        return rootElement;
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignContext#getParentElement(com.ixnodor.transform.design.IDesignElement)
     */
    public IDesignElement getParentElement(IDesignElement elm) {
        return findParent(rootElement, elm);
    }
    
    /**
     * Depth-first search by identity (==). Returns null when elm is the root or is not in the
     * tree. The child count is read again on every loop pass.
     */
    IDesignElement findParent(IDesignElement start, IDesignElement elm) {
        for (int i = 0; i < start.getChildCount(); i++) {
            IDesignElement childElm = start.getChild(i);
            if (childElm == elm) {
                return start;
            }
            IDesignElement parent = findParent(childElm, elm);
            if (parent != null) {
                return parent;
            }
        }
        return null;
    }

}
