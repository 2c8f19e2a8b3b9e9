/*
 * Three read-only queries that elements and their listing metadata share: name, type and
 * entry-point flag.
 */
package com.ixnodor.transform.design;

/**
 * What a service element (message, mapping, validation, function ...) and the metadata that
 * stands for it in a cartridge listing have in common: its service name and type.
 */
public interface IServiceElement {
    String getServiceName();

    ServiceElementType getServiceType();

    boolean isEntryPoint();
}
