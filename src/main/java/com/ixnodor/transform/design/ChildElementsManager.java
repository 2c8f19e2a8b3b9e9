package com.ixnodor.transform.design;

import com.ixnodor.transform.lang.ObjectReference;
import com.ixnodor.transform.lang.WeakReferenceExt;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a cartridge's child elements weakly so they can be collected and later reloaded through
 * the loader.
 */
class ChildElementsManager {
    Cartridge cartridge;
    private ObjectReference loader;
    private int elementCount;

    public ChildElementsManager(Cartridge cartridge) {
        this.cartridge = cartridge;
    }

    @SuppressWarnings("unchecked")
    public List getElements() {
        List list = (List) weakChildElements.get();
        if (list == null) {
            // The loader is set only by enableWeakReferences(), so a reload depends on that call
            // having happened.
            Cartridge car = (Cartridge) loader.get();
            List elements = car.getElements();
            weakChildElements = new WeakReferenceExt(elements); // We immediately set a weak
            // reference.
            cartridge.assignParent();
            // Its possible that this is being garbage collected and since we have not set
            // a strong reference, this can cause errors.
            list = elements;  // So we set a strong reference to the local variable.
            // Now its safe to set GC possibility since list will not be GC'd
            weakChildElements.unpin();
        }
        return list;
    }


    /**
     * Once the list has been collected, this reports the size cached in enableWeakReferences(),
     * which can differ from a later reload.
     */
    public int getElementCount() {
        List list = (List) weakChildElements.get();
        if (list != null) {
            return list.size();
        }
        return elementCount;
    }

    public void enableWeakReferences(ObjectReference loader) {
        this.loader = loader;
        elementCount = getElements().size();  // cache the size before it disappears.
        weakChildElements.unpin();
    }

    WeakReferenceExt weakChildElements;

    {
        // Starts with an empty list until real elements are loaded.
        weakChildElements = new WeakReferenceExt(new ArrayList());
    }
}
