/*
 * Turns raw input into normalized objects and hands them to a business transaction. Bytes or an
 * input source are parsed by the parser into external objects. Each object is checked by the
 * validation rules with a handler that throws on the first problem, then mapped by the mapping
 * rules onto an object from createNormalizedObject. The business transaction is looked up by
 * btLookupName in the naming context on first use and cached, so every processing and batch
 * callback calls initBusinessTransaction first. The array form of processInput gathers failures
 * from its mapping and execution phases into one chain of exceptions instead of stopping at the
 * first.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public abstract class AbstractInputFormat extends AbstractServiceElement implements InputFormat {

    /**
     * Null until initBusinessTransaction succeeds; after that the cached reference is reused by
     * every processing and batch call.
     */
    private BusinessTransaction businessTransaction;  // Associated business transaction.
    protected String btLookupName; // Name of the business transaction in the JNDI naming context.
    /**
     * When true, processInput(Object) wraps the whole run in a batch context with onBatchStart and
     * onBatchEnd callbacks.
     */
    protected boolean batchMode = false;
    protected InputParser  parser; // Parser for this format.
    protected InputMappingRules mappingRules; // Associated mapping rules.
    protected ExternalMessageValidationRules validator;  // Associated formatted validation rules.

    /**
     * parser, mappingRules, validator and btLookupName are not set here, so the methods that use
     * them need them assigned before they are called.
     */
    protected AbstractInputFormat() {
        super("", "");
    }

    // Parse the input and map it to a NormalizedObject.
    public NormalizedObject[] handleInput(InputSource is, TransformContext cxt)
            throws TransformException {

        // The source may hold several messages; the array overload then validates and maps each of
        // them.
        ExternalObject[] inputObjects = parser.parseBatch(is, cxt);
        return handleInput(inputObjects, cxt);
    }

    public NormalizedObject handleInput(ExternalObject externalObject, TransformContext cxt)
            throws TransformException {

        // The target is created before validation, so it is dropped if validation throws.
        NormalizedObject nobj = createNormalizedObject();
        // Entire message must be correct, throw exceptions as soon as a problem is detected
        validator.validateData(externalObject.getHeader(), externalObject.getData(), externalObject,
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, cxt);
        // Mapping runs only once validation has passed, because the draconian handler throws at
        // the first invalid field.
        mappingRules.mapFields(externalObject, nobj, cxt);
        return nobj;
    }

    /**
     * Supplies the target that a single record is mapped into; it is called once per record.
     */
    protected abstract NormalizedObject createNormalizedObject();

    /**
     * Used for the header and trailer checks in both array paths, so overriding it changes those
     * checks as well.
     */
    protected ExternalMessageValidationRules getFieldsValidationRules() {
        return validator;
    }

    private void initBusinessTransaction() throws TransformException {
        // A failed lookup leaves the field null, so the next call tries the lookup again.
        if (businessTransaction == null) {
            try {
                businessTransaction = getLookupContext().lookupBusinessTransaction(btLookupName);
            } catch (NamingException e) {
                // The naming failure is wrapped as a formatted transform exception carrying the
                // lookup name and the original message, with the naming exception kept as its
                // detail.
                TransformException ex = TransformException.createFormatted("SRT275",
                    new Object[]{btLookupName, e.getMessage()});
                ex.setDetail(e);
                throw ex;
            }
        }
    }

    public void processInput(ExternalObject input, TransformContext tcxt)
            throws TransformException, RemoteException {
        // The transaction is resolved before mapping, so a failed lookup throws before any record
        // is validated.
        initBusinessTransaction();
        NormalizedObject nobj = handleInput(input, tcxt);
        businessTransaction.handleNormalizedObject(nobj, tcxt);
    }

    public void processInput(ExternalObject[] input, TransformContext tcxt)
            throws TransformException, RemoteException {
        initBusinessTransaction();
        // rootException is the head of the chain thrown at the end, and currentException is the
        // tail that the next failure is linked to. For example, if records 1 and 3 fail, the root
        // is record 1's exception and its next exception is record 3's.
        TransformException rootException = null, currentException = null;
        NormalizedObject[] nobjects = new NormalizedObject[input.length];
        // Header and trailer are validated only for a single-record batch
        if (input.length == 1) {
            ExternalObject externalObject = input[0];
            getFieldsValidationRules().validateHeader(externalObject.getHeader(), externalObject,
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
            getFieldsValidationRules().validateTrailer(externalObject.getTrailer(), externalObject,
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
        }
        // Startup phase
        for (int i = 0; i < input.length; i++) {
            try {
                // if there is no data, then nobj would also be null, just skip over the next record.
                if (input[i] != null) {
                    // A failing or null record leaves its slot null, and the execution phase skips
                    // null slots, so only records that mapped successfully reach the business
                    // transaction.
                    nobjects[i] = handleInput(input[i], tcxt);
                }
            } catch (Exception ex) {
                TransformException e = null;
                if (ex instanceof TransformException) {
                    e = (TransformException) ex;
                    // A phase already set by the thrower is kept; only an unset phase is filled
                    // in.
                    if (e.getErrorPhase() == null) {
                        e.setErrorPhase("Input");
                    }
                } else {
                    // Any other exception is wrapped with the original as its detail. A
                    // TransformRuntimeException also passes on its error code and its
                    // Internal-Code property.
                    e = TransformException.createFormatted("SRT625", ex.getMessage());
                    e.setDetail(ex);
                    e.setErrorPhase("Input");
                    if (ex instanceof TransformRuntimeException) {
                        e.setErrorCode(((TransformRuntimeException) ex).getErrorCode());
                        e.setContextProperty("Internal-Code",
                            ((TransformRuntimeException) ex).getContextProperty("Internal-Code"));
                    }
                }

                // The failing record's data is attached so that each exception in the chain
                // identifies the record it came from.
                e.setContextProperty("Error-Record", input[i].getData());
                if (rootException == null) {
                    rootException = e;
                } else {
                    currentException.setNextException(e);
                }
                currentException = e;
            }
        }

        // Execution phase
        for (NormalizedObject nobject : nobjects) {
            // A failure here does not stop the loop; it is appended to the same chain as the
            // mapping failures, after them.
            try {
                if (nobject != null) {
                    businessTransaction.handleNormalizedObject(nobject, tcxt);
                }
            } catch (Exception ex) {
                TransformException e = null;

                if (ex instanceof TransformException) {
                    e = (TransformException) ex;
                    if (e.getErrorPhase() == null) {
                        e.setErrorPhase("Input");
                    }
                } else {
                    // Unlike the mapping phase, a wrapped failure here carries no copied error
                    // code, no Internal-Code and no Error-Record.
                    e = TransformException.createFormatted("SRT625", ex.getMessage());
                    e.setDetail(ex);
                    e.setErrorPhase("Input");
                }

                if (rootException == null) {
                    rootException = e;
                } else {
                    currentException.setNextException(e);
                }
                currentException = e;
            }
        }


        // The chain is thrown only after every record has been attempted in both phases.
        if (rootException != null) {
            throw rootException;
        }
    }

    // Parse the input, map it, and hand it over to a business transaction.
    public void processInput(Object input, TransformContext tcxt)
            throws TransformException, RemoteException {
        // Arrays of external objects take the collecting path above, which opens no batch context
        // and fires no batch callbacks.
        if (input instanceof ExternalObject[]) {
            processInput((ExternalObject[]) input, tcxt);
            return;
        }
        initBusinessTransaction();
        // All records are parsed, validated and mapped before any batch is started, so an input
        // failure throws before a batch context exists.
        NormalizedObject[] nobjects = handleInput(input, tcxt);

        // Batch context that may have been set while parsing the input message.
        BatchContext sourceBC = (BatchContext) tcxt.getProperty("input.batch.context");
        boolean startBatch = isBatchMode();
        try {
            if (startBatch) {
                try {
                    tcxt.createBatchContext();
                } catch (Exception e) {
                    TransformException te = TransformException.createFormatted("SRT277");
                    te.setDetail(e);
                    throw te;
                }
                // The finally block tests startBatch rather than whether the start succeeded, so
                // onBatchEnd also runs when creating the context or onBatchStart throws.
                onBatchStart(tcxt);
            }

            for (NormalizedObject nobject : nobjects) {
                // Records go over in input order; the first failure stops the loop and propagates
                // after the finally block has ended the batch.
                businessTransaction.handleNormalizedObject(nobject, tcxt);
            }
        } finally {
            if (startBatch) {
                onBatchEnd(tcxt);
            }
        }
    }

    public NormalizedObject[] handleInput(Object input, TransformContext tcxt)
            throws TransformException, RemoteException {
        // Bytes are wrapped in a source and parsed, sources are parsed directly, and arrays of
        // external objects are only validated and mapped. Any other value, including null, ends in
        // a formatted exception.
        if (input instanceof byte[]) {
            byte[] bytes = (byte[]) input;
            ByteArrayInputSource bis = new ByteArrayInputSource(bytes);
            return handleInput(bis, tcxt);
        }
        if (input instanceof InputSource) {
            InputSource source = (InputSource) input;
            return handleInput(source, tcxt);
        }

        if (input instanceof ExternalObject[]) {
            ExternalObject[] source = (ExternalObject[]) input;
            return handleInput(source, tcxt);
        }

        throw TransformException.createFormatted("SRT276");
    }

    public NormalizedObject[] handleInput(ExternalObject[] input, TransformContext tcxt)
            throws TransformException {
        // Header and trailer are validated only for a single-record batch
        if (input.length == 1) {
            ExternalObject externalObject = input[0];
            getFieldsValidationRules().validateHeader(externalObject.getHeader(), externalObject,
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
            getFieldsValidationRules().validateTrailer(externalObject.getTrailer(), externalObject,
                ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, tcxt);
        }
        // Unlike processInput's array form, the first failing record ends the loop with its own
        // exception.
        NormalizedObject[] nobjects = new NormalizedObject[input.length];
        for (int i = 0; i < input.length; i++) {
            nobjects[i] = handleInput(input[i], tcxt);
        }

        return nobjects;
    }

    public void onBatchStart(TransformContext tcxt)
            throws TransformException, RemoteException {
        // Batch callbacks can be called on their own, so they resolve the transaction themselves.
        initBusinessTransaction();
        businessTransaction.onBatchStart(tcxt);
    }

    public void onBatchEnd(TransformContext tcxt)
            throws TransformException, RemoteException {
        initBusinessTransaction();
        businessTransaction.onBatchEnd(tcxt);
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public InputParser getInputParser() {
        return parser;
    }
}
