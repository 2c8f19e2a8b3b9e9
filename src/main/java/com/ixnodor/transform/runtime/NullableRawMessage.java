/*
 * Pairs an isNull test with a toRawMessage reader for the value.
 */
package com.ixnodor.transform.runtime;

/**
 * A value that may be null, read as a raw message.
 */
public interface NullableRawMessage {

    boolean isNull();

    RawMessage toRawMessage();
}
