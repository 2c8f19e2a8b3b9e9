/*
 * Declares the ways to obtain a CartridgeHolder: a cache lookup by absolute path, opening a
 * cartridge file through a serialization context, or wrapping a Cartridge already built in memory.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;

public interface CartridgeLoader
{

    public abstract CartridgeHolder getCartridgeFromCache(String absolutePath) throws SerialException;

    public abstract CartridgeHolder openCartridge(String absolutePath, CartridgeSerializationContext cxt, boolean reloadIfNeeded) throws SerialException;

    public abstract CartridgeHolder openCartridge(Cartridge cartridge, String absolutePath, CartridgeSerializationContext cxt)
            throws SerialException;

    public abstract CartridgeHolder addCartridge(Cartridge cartridge);

}
