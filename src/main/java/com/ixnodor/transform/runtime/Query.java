/*
 * A named query together with a map of parameter values, plus lists of expressions and orderings
 * that subclasses fill.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to a persistence manager: the name of a query defined in the cartridge and the
 * values of its named parameters. Subclasses add query conditions of their own.
 */
public class Query implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final Map parameters = new HashMap();

    /** The expressions and orderings of a query built on the fly. */
    protected List expressions = new ArrayList();
    protected List orderings = new ArrayList();

    public Query(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParameter(String parameterName, Object value) {
        // Adding the same parameter name twice keeps only the later value, because HashMap.put
        // replaces the earlier one.
        parameters.put(parameterName, value);
    }

    /** The parameter values by parameter name. */
    public Map getParameters() {
        // Returns the internal map itself, so changes made through it alter the parameters of this
        // query.
        return parameters;
    }
}
