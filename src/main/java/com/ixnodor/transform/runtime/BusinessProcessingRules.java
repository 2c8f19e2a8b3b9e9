/*
 * Connects generated processing code to the rules framework: the two-argument process0 runs the
 * one-argument generated form and routes runtime exceptions to handleUnexpectedException, and
 * validate runs through process.
 */
package com.ixnodor.transform.runtime;

/**
 * The base of the generated business processing rules of an internal message: process runs the
 * generated process0 on the normalized object, with the context and exception handler of the run.
 */
public abstract class BusinessProcessingRules extends ProcessingRules {

    private static final long serialVersionUID = 1L;

    protected BusinessProcessingRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    /** The generated processing code. */
    protected abstract void process0(NormalizedObject nObj) throws TransformException;

    protected void process0(NormalizedObject inputObj, TransformContext cxt) throws TransformException {
        try {
            // Only RuntimeExceptions are caught below; a TransformException from the generated
            // code reaches the caller unchanged.
            process0(inputObj);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        }
    }

    /** Runs the processing as a validation of the object. */
    public void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        // Because of the cast, validate accepts only normalized objects; any other DataObject
        // gives a ClassCastException.
        process((NormalizedObject) obj, exceptionHandler, cxt);
    }
}
