/*
 * Holds independent on/off switches for five element kinds (cartridge, function, message, mapping
 * and message flow), plus one for including references, all false until set.
 */
package com.ixnodor.transform.design;

public class SymbolMatcherOptions implements Cloneable {

    boolean cartridge;
    boolean function;
    boolean message;
    boolean mapping;
    boolean messageFlow;
    boolean includeReferences;
    
    public boolean isCartridge() {
        return cartridge;
    }
    public void setCartridge(boolean cartridge) {
        this.cartridge = cartridge;
    }
    public boolean isFunction() {
        return function;
    }
    public void setFunction(boolean function) {
        this.function = function;
    }
    public boolean isMessage() {
        return message;
    }
    public void setMessage(boolean message) {
        this.message = message;
    }
    public boolean isMapping() {
        return mapping;
    }
    public void setMapping(boolean mapping) {
        this.mapping = mapping;
    }
    public boolean isMessageFlow() {
        return messageFlow;
    }
    public void setMessageFlow(boolean messageFlow) {
        this.messageFlow = messageFlow;
    }

    /**
     * Turns on all five kind switches but leaves includeReferences as it was.
     */
    public void selectAll() {
        cartridge = true;
        function = true;
        message = true;
        mapping = true;
        messageFlow = true;
    }
    public boolean isIncludeReferences() {
        return includeReferences;
    }
    public void setIncludeReferences(boolean includeReferences) {
        this.includeReferences = includeReferences;
    }

    @Override
    public Object clone() {
        try {
            // Every field is a primitive boolean, so the shallow copy from Object.clone is fully
            // independent of this object.
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            // The class implements Cloneable, so this branch cannot be reached; InternalError
            // marks that impossible case.
            throw new InternalError();
        }
    }
}
