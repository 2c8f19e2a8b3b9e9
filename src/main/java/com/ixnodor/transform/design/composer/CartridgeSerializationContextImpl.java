/*
 * Serialization context for cartridges. On top of the base context it holds the cartridge
 * designer, a reference resolver, a project and two cartridges: the one being processed and the
 * root of the current load. setCartridge without a flag treats the cartridge as root. createCopy
 * returns a fresh context that shares the designer, resolver and streams but carries none of the
 * cartridge or project state.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.SerializationContextImpl;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;

import java.io.PrintWriter;

public class CartridgeSerializationContextImpl extends SerializationContextImpl
implements CartridgeSerializationContext {

    private CartridgeDesigner cartridgeDesigner;
    private Cartridge cartridge;
    private VolanteProject project;
    private Cartridge rootCartridge;
    private ReferenceResolver referenceResolver;

    

    public CartridgeSerializationContextImpl(CartridgeDesigner cartridgeDesigner,
                                             ReferenceResolver referenceResolver,
                                             PrintWriter out, PrintWriter err) {
        super(cartridgeDesigner.getDesigner(), out, err);
        this.cartridgeDesigner = cartridgeDesigner;
        this.referenceResolver = referenceResolver;
    }
    
    
    public CartridgeDesigner getCartridgeDesigner() {
        return cartridgeDesigner;
    }

    
    /**
     * Read from the base context's "cartridge.filename" property rather than from a field of this
     * class.
     */
    public String getCartridgeFileName() {
        return getProperty("cartridge.filename");
    }
    
    public VolanteProject getProject() {
        return project; 
    }
    
    public void setProject(VolanteProject prj) {
        this.project = prj; 
    }
    
    public CartridgeSerializationContext createCopy() {
        CartridgeSerializationContext copy = new CartridgeSerializationContextImpl(
                cartridgeDesigner, referenceResolver, 
                getOutputStream(), getErrorStream());
        return copy;
    }

    public Cartridge getCartridge() {
        return cartridge;
    }

    public Cartridge getRootCartridge() {
        return rootCartridge;
    }

    public void setCartridge(Cartridge cartridge) {
        setCartridge(cartridge, true);
    }

    /**
     * With root false, only the current cartridge changes, unless none is set yet. For example,
     * setCartridge(A) followed by setCartridge(B, false) leaves A as root and B as current.
     */
    public void setCartridge(Cartridge cartridge, boolean root) {
        if (root || this.cartridge == null) {
            this.rootCartridge = cartridge;
        }
        this.cartridge = cartridge;
    }

    public ReferenceResolver getReferenceResolver() {
        return referenceResolver;
    }

}
