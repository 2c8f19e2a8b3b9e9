package com.ixnodor.transform.design;

/** 
 * Marker interface for External Messages that process batches.
 */
public interface BatchExternalMessage extends ExternalMessage {
}
