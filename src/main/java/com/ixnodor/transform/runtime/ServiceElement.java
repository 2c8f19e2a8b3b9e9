package com.ixnodor.transform.runtime;

/**
 * An element of a cartridge that the runtime runs: a message, a mapping, a flow, a rule set.
 */
public interface ServiceElement extends OperationContext {
}
