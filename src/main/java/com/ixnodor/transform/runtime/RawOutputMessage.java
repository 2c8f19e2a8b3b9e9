package com.ixnodor.transform.runtime;

/**
 * A raw message that output is appended to.
 */
public interface RawOutputMessage extends RawMessage {
}
