package com.ixnodor.transform.runtime.xml;

/**
 * The escape handler that the runtime's XML writers take: the same contract as the utility one,
 * under the runtime's package, so that handlers named in a transform context can be loaded by
 * class name and cast to it.
 */
public interface CharacterEscapeHandler extends com.ixnodor.transform.util.xml.CharacterEscapeHandler {
}
