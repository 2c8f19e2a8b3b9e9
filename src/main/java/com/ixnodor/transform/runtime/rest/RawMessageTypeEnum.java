/*
 * Names the three ways a raw REST body can be kept, with no behaviour of its own.
 */
package com.ixnodor.transform.runtime.rest;

/**
 * How the raw body of a REST message is held: read into memory, cached so that it can be read
 * more than once, or handed on as a stream.
 */
public enum RawMessageTypeEnum {
    INMEMORY,
    CACHED,
    STREAMED
}
