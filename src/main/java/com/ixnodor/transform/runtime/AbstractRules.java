/*
 * Holds per-run state for generated rules. setup stores the context and teardown drops it, so
 * getTransformContext returns it only between the two calls. The exception handler starts as the
 * draconian one and can be replaced.
 */
package com.ixnodor.transform.runtime;

/**
 * The base of generated rule sets (mapping, validation, processing, triggers): it holds the
 * context and the exception handler of the run in progress, between setup and teardown.
 */
public abstract class AbstractRules extends OperationNode {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized rule set has no context until setup runs again.
     */
    private transient TransformContext transformContext;
    /**
     * Field initializers do not run on deserialization, so after it this is null until
     * setExceptionHandler is called.
     */
    private transient ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

    protected AbstractRules() {
        this(null);
    }

    protected AbstractRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    /** Called before the rules run with the context of the run. */
    protected void setup(TransformContext cxt) {
        this.transformContext = cxt;
    }

    /** Called after the rules ran, also when they failed. */
    protected void teardown(TransformContext cxt) {
        this.transformContext = null;
    }

    public TransformContext getTransformContext() {
        return transformContext;
    }

    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }
}
