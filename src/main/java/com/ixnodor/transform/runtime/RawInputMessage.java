package com.ixnodor.transform.runtime;

/**
 * A raw message that is read from.
 */
public interface RawInputMessage extends RawMessage {
}
