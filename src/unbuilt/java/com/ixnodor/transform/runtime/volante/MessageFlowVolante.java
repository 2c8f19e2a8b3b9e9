/*
 * Decorates another MessageFlow so each run or run2 call executes inside a
 * DeclarativeTransactionalExecutor built with the transaction type given at construction. The
 * TransactionManager is looked up lazily and cached in a transient field. run2 calls turn a result
 * carrying exceptions into a rollback-only mark and turn a TransformException into a Result, while
 * run calls let exceptions propagate to the caller.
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

public class MessageFlowVolante implements MessageFlow {
	protected MessageFlow messageFlow;
	private int transactionType;
	private transient TransactionManager tm;

	public MessageFlowVolante(MessageFlow messageFlow, int transactionType) {
		this.messageFlow = messageFlow;
		this.transactionType = transactionType;
	}

	private TransactionManager getTransactionManager() throws RemoteException {
		// A null cache, also after deserialization, triggers the lookup; a failed lookup becomes a
		// RemoteException and leaves the field null, so the next call tries again.
		if (this.tm == null) {
			try {
				tm = (TransactionManager) LookupContextFactory.getLookupContext().getTransactionManager();
			} catch (NamingException e) {
				throw new RemoteException("Error looking up transaction manager", e);
			}
		}
		return tm;
	}

	private int getTransactionType() {
		return this.transactionType;
	}

	TransactionalExecutor getTransactionExecutor() throws RemoteException {
		// A new executor per call, so one call's begin and finish state is never shared with
		// another's.
		return new DeclarativeTransactionalExecutor(getTransactionManager(), getTransactionType());
	}

	@Override
	public Object[] run(final Object[] processArgs, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (Object[]) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return messageFlow.run(processArgs, cxt);
			}
		});
	}

	@Override
	public Result run2(final Object[] processArgs, final TransformContext cxt) throws RemoteException {
		final TransactionalExecutor transactionExecutor = getTransactionExecutor();
		try {
			return (Result) transactionExecutor.start(new Task() {
				@Override
				public Object run() throws RemoteException, TransformException, SystemException {
					Result result = messageFlow.run2(processArgs, cxt);
					// A result carrying exceptions is returned, not thrown, so without this mark
					// finish would commit the work.
					if (result.hasException()) {
						transactionExecutor.setRollbackOnly();
					}
					return result;
				}
			});
		} catch (TransformException e) {
			// A TransformException, which the executor rethrows after marking rollback-only, comes
			// back as a Result with a null value and its exception list.
			return new Result(null, e.getExceptionsAsList());
		}
	}

	@Override
	public Result run2(final DataObject input, final TransformContext cxt) throws RemoteException {
		final TransactionalExecutor transactionExecutor = getTransactionExecutor();
		try {
			return (Result) transactionExecutor.start(new Task() {
				@Override
				public Object run() throws RemoteException, SystemException {
					Result result = messageFlow.run2(input, cxt);
					// setRollbackOnly may throw SystemException, which handleException wraps in a
					// RemoteException without marking the transaction.
					if (result.hasException()) {
						transactionExecutor.setRollbackOnly();
					}
					return result;
				}
			});
		} catch (TransformException e) {
			return new Result(null, e.getExceptionsAsList());
		}
	}

	@Override
	public Object[] run(final InputSource input, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (Object[]) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return messageFlow.run(input, cxt);
			}
		});
	}

	@Override
	public DataObject run(final DataObject input, final TransformContext cxt)
			throws TransformException, RemoteException {
		return (DataObject) getTransactionExecutor().start(new Task() {
			@Override
			public Object run() throws RemoteException, TransformException {
				return messageFlow.run(input, cxt);
			}
		});
	}

	@Override
	public DataObject createInputDataObject() throws RemoteException {
		// Creation, output ports and call delegate directly and start no transaction.
		try {
			return messageFlow.createInputDataObject();
		} catch (RemoteException e) {
			throw e;
		}
	}

	@Override
	public DataObject createOutputDataObject() throws RemoteException {
		try {
			return messageFlow.createOutputDataObject();
		} catch (RemoteException e) {
			throw e;
		}
	}

	@Override
	public List getOutputPorts() throws RemoteException {
		return messageFlow.getOutputPorts();
	}

	@Override
	public Object call(Callable callable) throws RemoteException, Exception {
		return messageFlow.call(callable);
	}
}
