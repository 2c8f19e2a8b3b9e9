package com.ixnodor.transform.design;

/**
 * DesignerMessageListener is the listener interface, used to listen to the messages and call IDesignElement to validate
 * the page. It can also be used by the clients, to track the elements being validated.
 * 
 */
public interface DesignerMessageListener extends DesignContext {
    /**
     * Element at which the current traversal started, unlike getCurrentElement.
     */
    IDesignElement getRootElement();

    IDesignElement getCurrentElement();

    void setCurrentElement(IDesignElement element);

    /**
     * Receives the element being left, the counterpart of setCurrentElement.
     */
    void unsetCurrentElement(IDesignElement element);

    /**
     * Retrieve the first ancestor of the specified element which is assignable to the specified class.
     */
    IDesignElement getAncestorElement(IDesignElement element, Class clazz);

    /**
     * Retrieve the parent of this specified element.
     */
    @Override
    IDesignElement getParentElement(IDesignElement node);
}
