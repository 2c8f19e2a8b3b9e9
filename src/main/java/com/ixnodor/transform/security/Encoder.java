package com.ixnodor.transform.security;

/**
 * An encoder that HeaderValidationRule loads by class name (servlet property "...encoder") to
 * bring a header value to its canonical form before it is validated a second time.
 */
public interface Encoder {

    /**
     * Returns the canonical (fully decoded) form of the input.
     */
    String canonicalize(String input);
}
