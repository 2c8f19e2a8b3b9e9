package com.ixnodor.transform.design;

/**
 * A named cartridge with info, a backing file and references to other cartridges.
 */
public interface ICartridge {
    String getName();

    CartridgeInfo getCartridgeInfo();

    /**
     * @return file/URL where the cartridge's backing file can be found.
     */
    String getFileName();

    /**
     * @return directory where the cartridge's backing file can be found.
     *
     * @see #getFileName
     */
    String getDirectory();

    /**
     * Returns the <code>ICartridge</code> objects referenced by this <code>ICartridge</code> object. Path of the
     * references is ignored in a <code>ICartridge</code> object.
     * @return An array of all <code>ICartridge</code> objects referenced by this <code>ICartridge</code> object.
     */
    ICartridge[] getDirectReferencedICartridges();

    /**
     * Returns the <code>ICartridge</code> objects referenced by this <code>ICartridge</code> object. Path of the
     * references is ignored in a <code>ICartridge</code> object.
     * @return An array of all <code>ICartridge</code> objects referenced by this <code>ICartridge</code> object.
     * It also returns nested cartridge objects referenced.
     */
    ICartridge[] getReferencedICartridges();
}
