/*
 * Drives generated validation of an external object in three passes: header, data and trailer.
 * Each pass is a separate public call that installs the exception handler, sets up with the
 * context, runs the generated rule and tears down. Subclasses supply only the three abstract rule
 * methods, and the public methods own the handler and context lifecycle around them.
 */
package com.ixnodor.transform.runtime;

/**
 * The base of the generated field validation rules of an external message: the rules of the
 * header, the data (which may look at the header) and the trailer, each run with the context
 * and exception handler of the validation.
 */
public abstract class ExternalMessageValidationRules extends AbstractValidationRules {

    private static final long serialVersionUID = 1L;

    protected ExternalMessageValidationRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    protected abstract void validateHeader0(DataObject header, ExternalObject externalObject) throws TransformException;

    protected abstract void validateData0(DataObject header, DataObject data, ExternalObject externalObject) throws TransformException;

    protected abstract void validateTrailer0(DataObject trailer, ExternalObject externalObject) throws TransformException;

    /** Validates the header, the data and the trailer of the external object, in that order. */
    public void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        // The cast is outside any try block, so an object that is not an ExternalObject raises
        // ClassCastException before any pass runs.
        ExternalObject externalObject = (ExternalObject) obj;
        // A TransformException from one pass propagates and skips the later passes; the header is
        // fetched again for the data pass so that data rules can consult it.
        validateHeader(externalObject.getHeader(), externalObject, exceptionHandler, cxt);
        validateData(externalObject.getHeader(), externalObject.getData(), externalObject, exceptionHandler, cxt);
        validateTrailer(externalObject.getTrailer(), externalObject, exceptionHandler, cxt);
    }

    public void validateHeader(DataObject header, ExternalObject externalObject, ExceptionHandler exceptionHandler,
            TransformContext cxt) throws TransformException {
        // Only RuntimeException is routed to handleUnexpectedException, and a TransformException
        // from the rule passes through unchanged. Teardown runs in the finally block once the try
        // is entered, but setup sits outside the try, so if setup throws, teardown is not called.
        setExceptionHandler(exceptionHandler);
        setup(cxt);
        try {
            validateHeader0(header, externalObject);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }

    public void validateData(DataObject header, DataObject data, ExternalObject externalObject,
            ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        setExceptionHandler(exceptionHandler);
        setup(cxt);
        try {
            validateData0(header, data, externalObject);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }

    public void validateTrailer(DataObject trailer, ExternalObject externalObject, ExceptionHandler exceptionHandler,
            TransformContext cxt) throws TransformException {
        setExceptionHandler(exceptionHandler);
        setup(cxt);
        try {
            validateTrailer0(trailer, externalObject);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }
}
