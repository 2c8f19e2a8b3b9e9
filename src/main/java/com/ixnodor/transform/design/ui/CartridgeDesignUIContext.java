/*
 * Wraps another DesignUIContext and adds cartridge behaviour taken from a CartridgePerspective:
 * the designer, extra tasks and serialization contexts for the current element.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

public class CartridgeDesignUIContext extends DesignUIContextDelegate {

    CartridgePerspective cartridgePerspective;

    public CartridgeDesignUIContext(DesignUIContext cxt,
            CartridgePerspective cartridgePerspective) {
        super(cxt);
        this.cartridgePerspective = cartridgePerspective;
    }

    public CartridgeDesigner getCartridgeDesigner() {
        return cartridgePerspective.getCartridgeDesigner();
    }

    /**
     * The perspective appends its tasks to the list returned by the wrapped context.
     */
    public List getTasks(IDesignElement elm) {
        List list = cxt.getTasks(elm);
        cartridgePerspective.getAdditionalTasks(list, elm);
        return list;
    }
    
    public SerializationContext createSerializationContext() {
        return cartridgePerspective.createSerializationContext(getCurrentElement());
    }
}
