/*
 * Callback given a cartridge after it opens; it may throw any exception.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;

public interface CartridgeOpenListener {
    public void onCartridgeOpen(Cartridge cartridge) throws Exception;
}
