/*
 * Runs cascaded operations in two modes. execute gathers errors in a cascading handler and returns
 * them inside a Result, while execute0 uses the draconian handler and rethrows. In both modes,
 * errors are stamped with the entity type, entity name and active element name taken from the
 * OperationContext.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

public class OperationExecutor {
    public static <E>  Result<E> execute(OperationContext operationContext, CascadedOperation<E> cascadedOperation) throws RemoteException {
        E output;
        // A fresh handler per call keeps exceptions from one operation out of another's Result.
        ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
        try {
            output = cascadedOperation.run(cascadingExceptionHandler);
            List<ExceptionObject> exceptions = cascadingExceptionHandler.getExceptions();
            updateExceptionTrace(operationContext, exceptions);
            return new Result<>(output, exceptions);
        }catch(TransformException e){
            // The failure Result holds the exceptions gathered before the throw followed by those
            // the exception carries, with a null output.
            List<ExceptionObject> allExceptions = new ArrayList<>(cascadingExceptionHandler.getExceptions());
            allExceptions.addAll(e.getExceptionsAsList());
            return new Result<>(null, updateExceptionTrace(operationContext, allExceptions));
        }catch(TransformRuntimeException e1){
            addTraceToException(operationContext, e1);
            throw e1;
        }
    }

    public static Object execute0(OperationContext operationContext, CascadedOperation<DataObject> cascadedOperation) throws RemoteException, TransformException {
        // The operation runs with the draconian handler, and any TransformException it throws is
        // traced and rethrown.
        ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
        try {
            return cascadedOperation.run(exceptionHandler);
        } catch (TransformException e) {
            addTraceToException(operationContext, e);
            throw e;
        }catch(TransformRuntimeException e1){
            addTraceToException(operationContext, e1);
            throw e1;
        }
    }

    protected static void addTraceToException(OperationContext operationContext, TransformException e) {
        e.addTrace(operationContext.getEntityType(),
                   operationContext.getEntityName(),
                   operationContext.getActiveElementName());
    }

    protected static void addTraceToException(OperationContext operationContext,
                                              TransformRuntimeException e) {
        e.addTrace(operationContext.getEntityType(),
                   operationContext.getEntityName(),
                   operationContext.getActiveElementName());
    }

    protected static List updateExceptionTrace(OperationContext operationContext,
                                               List exceptions) {
        return TransformException.updateExceptionTrace(exceptions,
                                                       operationContext.getEntityType(),
                                                       operationContext.getEntityName(),
                                                       operationContext.getActiveElementName());
    }
}
