package com.ixnodor.transform.runtime;

/**
 * A raw message that is written and then read back.
 */
public interface RawInputOutputMessage extends RawInputMessage, RawOutputMessage {
}
