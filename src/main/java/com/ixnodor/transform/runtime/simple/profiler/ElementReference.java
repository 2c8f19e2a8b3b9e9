/*
 * Keyed by method through a linear scan that asks each CallReference isMethod. The list only
 * grows, and getCallReferences hands out the live list.
 */
package com.ixnodor.transform.runtime.simple.profiler;

import java.util.ArrayList;
import java.util.List;

/**
 * Profiling data for one profiled element (the reference a call listener was registered with),
 * holding one CallReference per method called on it, in the order they were first called.
 */
public class ElementReference {

    private Object element;

    /**
     * Package-visible and untyped; it holds only CallReference objects, which getMethodReference
     * adds.
     */
    List callReferences = new ArrayList();

    public ElementReference(Object element) {
        this.element = element;
    }

    public Object getElement() {
        return element;
    }

    /**
     * The element's own toString names it; a runtime element factory answers its bound name.
     */
    public String getName() {
        // String.valueOf gives "null" for a null element rather than throwing.
        return String.valueOf(element);
    }

    public List getCallReferences() {
        return callReferences;
    }

    /**
     * The CallReference is created on the first call of the method and reused afterwards.
     */
    public synchronized CallReference getMethodReference(Object method) {
        // Synchronized on this element, so two threads calling a new method at once still get a
        // single CallReference.
        for (int i = 0; i < callReferences.size(); i++) {
            CallReference callReference = (CallReference) callReferences.get(i);
            if (callReference.isMethod(method)) {
                return callReference;
            }
        }
        CallReference callReference = new CallReference(this, method);
        callReferences.add(callReference);
        return callReference;
    }
}
