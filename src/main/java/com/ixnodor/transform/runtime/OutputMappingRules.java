/*
 * Wraps each generated mapping step, for the header, the data and the trailer, in the same order:
 * setup, the matching abstract method whose name ends in 0, then teardown in a finally block. Each
 * section is mapped by its own public call, so setup and teardown run once per section. The
 * context passed to setup and teardown is the one given to that call.
 */
package com.ixnodor.transform.runtime;

/**
 * The base of the generated output mapping rules of an external message: they fill the header,
 * the data and the trailer of the output from a normalized object, each with the context of the
 * run.
 */
public abstract class OutputMappingRules extends MappingRules {

    private static final long serialVersionUID = 1L;

    /** The class of the custom mapping designed for the output, when there is one. */
    protected String customMappingClassName;

    public OutputMappingRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    public abstract void mapHeaderFields0(NormalizedObject obj, DataObject header, ExternalObject externalObject, TransformContext cxt) throws TransformException;

    public abstract void mapDataFields0(NormalizedObject obj, DataObject data, ExternalObject externalObject, TransformContext cxt) throws TransformException;

    public abstract void mapTrailerFields0(NormalizedObject obj, DataObject trailer, ExternalObject externalObject, TransformContext cxt) throws TransformException;

    public void mapHeaderFields(NormalizedObject obj, DataObject header, ExternalObject externalObject, TransformContext cxt) throws TransformException {
        try {
            // setup sits inside the try here, so teardown runs even when setup itself throws.
            setup(cxt);
            mapHeaderFields0(obj, header, externalObject, cxt);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }

    public void mapDataFields(NormalizedObject obj, DataObject data, ExternalObject externalObject, TransformContext cxt) throws TransformException {
        // Follows the same try, setup and teardown order as mapHeaderFields.
        try {
            setup(cxt);
            mapDataFields0(obj, data, externalObject, cxt);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }

    /** Maps the trailer; the generated trailer mapping takes no data record. */
    public void mapTrailerFields(NormalizedObject obj, DataObject data, DataObject trailer, ExternalObject externalObject, TransformContext cxt) throws TransformException {
        try {
            setup(cxt);
            mapTrailerFields0(obj, trailer, externalObject, cxt);
        } catch (RuntimeException e) {
            handleUnexpectedException(e);
        } finally {
            teardown(cxt);
        }
    }
}
