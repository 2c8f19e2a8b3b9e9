package com.ixnodor.transform.design;

/**
 * 
 * Each internal message consists of these entities
 * 
 */

public abstract class AbstractInternalMessageChild extends
    CompoundDesignElement implements InternalMessageChild {

    /**
     * Keep this value unchanged so that previously serialized instances stay readable.
     */
    private static final long serialVersionUID = 5681270722382298083L;

    /**
     * Constructor
     * 
     * @param name
     *            - The name of the internal message
     */
    public AbstractInternalMessageChild(String name) {
        super(name);
    }

    /**
     * Subclass-specific initialization, run before the parent is assigned.
     */
    protected abstract void init0();

    /**
     * Set the parent of the contained DataFields.
     * 
     * @param parent
     *            - The parent element
     */
    public void setParent(IDesignElement parent) {
        super.setParent(parent);
        init();
    }

    /**
     * Initialize the abstract class
     */
    public final void init() {
        // init is final, so this order is fixed: the subclass hook runs first, then the children
        // get their parent. Every setParent call runs both again.
        init0();

        assignParent();
    }

    /**
     * Get the referenced rule name.
     * 
     * @return the rule name.
     */
    @Override
    public abstract String getRuleName();
}
