/*
 * Runs the generated validation of an internal message's DataObject. validate installs the
 * exception handler, calls setup, runs the subclass's validate0 and always calls teardown.
 * Subclasses report field problems through helpers such as assertNotNull, which pass each error to
 * that handler.
 */
package com.ixnodor.transform.runtime;

/**
 * The base of the generated validation rules of an internal message: validate0 runs the rules
 * on the normalized object, with the context and exception handler of the validation.
 */
public abstract class InternalMessageValidationRules extends AbstractValidationRules {

    private static final long serialVersionUID = 1L;

    protected InternalMessageValidationRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    protected abstract void validate0(DataObject obj) throws TransformException;

    public void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        // Installed first, so every report from validate0 and its helpers reaches the handler of
        // this call.
        setExceptionHandler(exceptionHandler);
        setup(cxt);
        try {
            validate0(obj);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }

    /**
     * Reports a FieldNullException (SRT600) to the exception handler when the field of obj is
     * null.
     */
    protected void assertNotNull(DataObject obj, int index) throws TransformException {
        if (obj.isNull(index)) {
            FieldNullException e = FieldNullException.createFieldNullExceptionFormatted("SRT600", obj.getQualifiedName(index));
            e.setField(obj, index, null);
            e.setFieldID(obj.getFieldID(index));
            e.setErrorType("Validation");
            getExceptionHandler().onException(e);
        }
    }
}
