/*
 * Reports availability, lists a BIC's SEPA routing records as a raw list, and gives their
 * directory version as an int.
 */
package com.ixnodor.transform.runtime.swift;

import java.util.List;

/**
 * Source of SEPA routing records of a BIC, in the directory version given by getVersion.
 */
public interface SEPARoutingProvider {
    public boolean isAvailable();
    public List getSEPARoutingRecords(String bic);
    public int getVersion();
}
