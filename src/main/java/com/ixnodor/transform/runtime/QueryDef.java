/*
 * Describes a named query of a persistence manager and its parameters' names and types.
 */
package com.ixnodor.transform.runtime;

/**
 * The definition of a query of a persistence manager: its name and its parameters.
 */
public interface QueryDef {

    String getName();

    int getParameterCount();

    String[] getParameters();

    String[] getParameterTypes();
}
