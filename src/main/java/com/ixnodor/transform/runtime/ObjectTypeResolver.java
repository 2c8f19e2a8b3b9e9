/*
 * Resolves a message name and type to a type name, and reports a format name.
 */
package com.ixnodor.transform.runtime;

public interface ObjectTypeResolver {
    String resolve(String messageName, String messageType) throws TransformException;
    String getFormatName();
}
