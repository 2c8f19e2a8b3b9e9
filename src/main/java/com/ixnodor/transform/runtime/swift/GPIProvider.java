/*
 * Declares a lookup source, with an availability check, returning data sections by participant ID
 * or BDP record key.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObjectSection;

public interface GPIProvider {
    public boolean isAvailable();
    public DataObjectSection getGPIFromParticipantID(String partId);
    public DataObjectSection getGPIFromBDPRecordKey(String bdpRecordKey);
}
