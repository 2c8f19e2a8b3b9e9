/*
 * Returns the given message type unchanged, ignoring the message name, and reports null as the
 * format name.
 */
package com.ixnodor.transform.runtime;

public class ObjectTypeResolverImpl implements ObjectTypeResolver {
     @Override
     public String resolve(String messageName, String messageType) throws TransformException {
         return messageType;
     }
     @Override
     public String getFormatName() {
         return null;
     }
}
