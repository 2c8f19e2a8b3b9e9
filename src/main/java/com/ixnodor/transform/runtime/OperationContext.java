/*
 * Three string getters name the entity type, the entity name and the active element, to place an
 * error within a run.
 */
package com.ixnodor.transform.runtime;

/**
 * What an operation runs in: the entity (message, mapping, flow...) and the element of it that is
 * active, named in the trace of the errors the operation raises.
 */
public interface OperationContext {

    String getEntityType();

    String getEntityName();

    /** The element of the entity that runs now, or null. */
    String getActiveElementName();
}
