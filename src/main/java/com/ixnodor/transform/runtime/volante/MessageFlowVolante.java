/*
 * Wraps a message flow so that each run executes inside transaction handling of a fixed type. Each
 * run variant builds a fresh executor with a lazily looked-up transaction manager. It passes the
 * executor a task that calls the wrapped flow and casts the task's return value back. The run2
 * variants also mark the transaction rollback-only when the wrapped flow reports errors in its
 * Result, and they turn a thrown TransformException into a Result carrying its exceptions.
 * Data-object creation, output ports and call go straight to the wrapped flow without any
 * transaction.
 */
package com.ixnodor.transform.runtime.volante;

import com.ixnodor.transform.runtime.Callable;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.List;

import javax.naming.NamingException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * Wraps a {@link MessageFlow} and delegates calls to it, running each
 * invocation within the transaction handling given by the transaction type.
 */
public class MessageFlowVolante implements MessageFlow {
    
    protected MessageFlow messageFlow;
    private int transactionType;
    /**
     * Looked up on first use and cached. Because it is transient, it is null after deserialization
     * and is looked up again.
     */
    private transient TransactionManager tm;
    
    /**
     * Creates a new MessageFlowVolante for the specified MessageFlow.
     * @param messageFlow the MessageFlow to wrap.
     * @param transactionType the transaction type used by {@link DeclarativeTransactionalExecutor}.
     */
    public MessageFlowVolante(MessageFlow messageFlow, int transactionType) {
        this.messageFlow = messageFlow;
        this.transactionType = transactionType;
    }

    private TransactionManager getTransactionManager() throws RemoteException {
        if (tm == null) {
            try {
                tm = (TransactionManager) LookupContextFactory.getLookupContext(this.getClass()).getTransactionManager();
            } catch (NamingException e) {
                // A failed lookup reaches run callers as a RemoteException before any transaction
                // is begun.
                throw new RemoteException("Error looking up transaction manager", e);
            }
        }
        return tm;
    }
    
    private int getTransactionType() {
        return transactionType;
    }

    TransactionalExecutor getTransactionExecutor(TransformContext cxt) throws RemoteException {
        // A new executor is built per call because the executor keeps per-run suspend and begin
        // state, which concurrent runs sharing one instance would mix.
        TransactionalExecutor transactionalExecutor = new DeclarativeTransactionalExecutor(getTransactionManager(), getTransactionType());
        return transactionalExecutor;
    }
    
    
    public Object[] run(final Object[] processArgs, final TransformContext cxt) throws TransformException, RemoteException {
    	Object toRet = getTransactionExecutor(cxt).start(new Task() {
			public Object run() throws RemoteException, TransformException {
				return messageFlow.run(processArgs, cxt);
			}
		});
		// A TransformException from the wrapped flow marks the transaction rollback-only and is
		// rethrown here after finish has ended the transaction.
		return (Object[]) toRet;
    }
    
   public Result<Object[]> run2(final Object[] processArgs, final TransformContext cxt) throws RemoteException {
    	final TransactionalExecutor transactionExecutor = getTransactionExecutor(cxt);
        try {
	        Object toRet = transactionExecutor.start(new Task() {
				public Object run() throws RemoteException, TransformException, SystemException {
					Result<Object[]> result = messageFlow.run2(processArgs, cxt);
					if (result.hasException()) {
						// The Result reports the failure instead of throwing, so without this mark
						// the executor would commit. Marking rollback-only makes finish roll back
						// while the Result is still returned to the caller.
						transactionExecutor.setRollbackOnly();
					}
					return result;
				}
			});
			return (Result<Object[]>) toRet;
        } catch (TransformException e) {
	        	// A TransformException from the flow or the executor comes back as a Result with a
	        	// null value and the exception list. RemoteException and unchecked exceptions
	        	// still propagate.
	        	return new Result<Object[]>(null, e.getExceptionsAsList());
		} 
    }

    public Result<DataObject> run2(final DataObject input, final TransformContext cxt) throws RemoteException {
    	final TransactionalExecutor transactionExecutor = getTransactionExecutor(cxt);
        try {
	        Object toRet = transactionExecutor.start(new Task() {
				public Object run() throws RemoteException, SystemException {
					Result<DataObject> result = messageFlow.run2(input, cxt);
					// As in the array form, errors carried in the Result make finish roll back
					// instead of commit.
					if (result.hasException()) {
						transactionExecutor.setRollbackOnly();
					}
					return result;
				}
			});
			return (Result<DataObject>) toRet;
        } catch (TransformException e) {
	        	return new Result<DataObject>(null, e.getExceptionsAsList());
		} 
    }
    
    public Object[] run(final InputSource input, final TransformContext cxt) throws TransformException, RemoteException {
		Object toRet = getTransactionExecutor(cxt).start(new Task() {
			public Object run() throws RemoteException, TransformException {
				return messageFlow.run(input, cxt);
			}
		});
		return (Object[]) toRet;
    }

    public DataObject run(final DataObject input, final TransformContext cxt) throws TransformException, RemoteException {
        Object toRet = getTransactionExecutor(cxt).start(new Task() {
			public Object run() throws RemoteException, TransformException {
				return messageFlow.run(input, cxt);
			}
		});
		// Runs under the same transaction handling as the other run forms. The task's value is
		// cast to DataObject.
		return (DataObject) toRet;
    }

    /**
     * Creates a DataObject for this Message Flow's input message.
     * @return a DataObject representing this Message Flow's input.
     * @throws RemoteException when any remote error occurs.
     */
    public DataObject createInputDataObject() throws RemoteException {
    	
        try {
            // Created by the wrapped flow directly, outside any executor-managed transaction.
            return messageFlow.createInputDataObject();
        }
        catch (RemoteException remEx) {
            throw remEx;
        }
    }
    
    /**
     * Creates a DataObject for this Message Flow's output message.
     * @return a DataObject representing this Message Flow's output.
     * @throws RemoteException when any remote error occurs.
     */

    public DataObject createOutputDataObject() throws RemoteException {    	
        try {
        	return messageFlow.createOutputDataObject();
        }
        catch (RemoteException remEx) {
            throw remEx;
        }

    }
    
    public List getOutputPorts() throws RemoteException {
        return messageFlow.getOutputPorts();
    }
    
    /**
     * @see com.ixnodor.transform.runtime.MessageFlow#call(com.ixnodor.transform.runtime.Callable) 
     */
    public Object call(Callable callable) throws RemoteException, Exception {
        // Delegated without an executor, so the callable runs within whatever transaction the
        // thread already has.
        return messageFlow.call(callable);
    }
}
