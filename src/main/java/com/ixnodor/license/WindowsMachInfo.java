package com.ixnodor.license;

/**
 * The machine fingerprint on Windows: as on other systems, the network derived id, else the id
 * stored in the user's preferences.
 */
public class WindowsMachInfo extends GenericMachInfo {
}
