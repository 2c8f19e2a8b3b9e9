/*
 * Exposes the handler-package queue writer factory under this package unchanged.
 */
package com.ixnodor.transform.runtime.external.output.mq;

public class QueueOutputDeviceWriterFactory extends com.ixnodor.transform.runtime.external.handler.mq.QueueOutputDeviceWriterFactory {


}
