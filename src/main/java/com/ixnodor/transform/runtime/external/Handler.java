/*
 * Package-local alias for the handler.Handler interface that adds no members.
 */
package com.ixnodor.transform.runtime.external;

public interface Handler extends com.ixnodor.transform.runtime.external.handler.Handler {
}
