/*
 * The base for generated runtime code bound to an optional service element. getLocations and
 * onLocation delegate to the LocationManager from getLocationManager, which is empty unless a
 * subclass overrides it. Location reports go to the service element and are dropped when it is
 * null. The logger is fetched lazily from LogFactory unless setLogger installed one.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.vm.LocationManager;
import com.ixnodor.transform.util.log.Log;

import java.io.Serializable;
import java.util.List;

/**
 * A part of a service element that runs generated code: a parser, a writer, a set of rules.
 * It reports the locations it passes to the service element's VM through its LocationManager,
 * which generated classes override, and logs to its own logger.
 */
public abstract class OperationNode implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared zero-length arrays, to return anywhere in place of allocating new empty ones.
     */
    public static final String[] EMPTY_NAMES = new String[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /** The message, mapping or flow this node belongs to; may be null. */
    protected AbstractServiceElement serviceElement;

    private transient Log logger;
    /**
     * Both fields are transient, so after deserialization the logger is fetched again on demand
     * and traceEnabled is false.
     */
    private transient boolean traceEnabled;

    protected OperationNode(AbstractServiceElement serviceElement) {
        this.serviceElement = serviceElement;
    }

    public Log getLogger() {
        if (logger == null) {
            logger = LogFactory.getRuntimeLog();
        }
        return logger;
    }

    protected void setLogger(Log logger) {
        this.logger = logger;
        // Only setLogger updates traceEnabled; a logger that getLogger fetched lazily leaves it
        // false.
        this.traceEnabled = logger != null && logger.isTraceEnabled();
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    /** The name of the service element, or null. */
    public String getEntityName() {
        return serviceElement != null ? serviceElement.getEntityName() : null;
    }

    /** The locations of the generated code; generated classes override this. */
    protected LocationManager getLocationManager() {
        return LocationManager.EMPTY;
    }

    /** The vm Locations this node can report. */
    public List getLocations() {
        return getLocationManager().getLocations();
    }

    /** Reports that the generated code reached the location at index. */
    protected void onLocation(int index) {
        if (serviceElement != null) {
            getLocationManager().onLocation(index, serviceElement);
        }
    }

    /** Reports a location that concerns the field fieldIndex of obj. */
    protected void onLocation(int index, DataObject obj, int fieldIndex) {
        // The object and field are ignored here; a subclass can override this method to use them.
        onLocation(index);
    }
}
