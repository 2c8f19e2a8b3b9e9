/*
 * Forwards each of its 29 public operations to an InternalMessage instance borrowed from the pool
 * that the inherited AbstractStaticProxy methods manage. A static table of reflected Method
 * objects is built once when the class initializes. Each forwarding method passes its own entry
 * from that table both when borrowing and when returning the instance. Every call follows the same
 * cycle: borrow, delegate with the unchanged arguments, then release in a finally block, so the
 * instance goes back even when the delegate throws. The table is the only state the class itself
 * declares, and all instances share it.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.Message;

/**
 * Implements InternalMessageRemote by plain delegation only; no operation adds logic of its own
 * before or after the pooled call.
 */
public class InternalMessageProxy extends com.ixnodor.transform.lang.AbstractStaticProxy implements InternalMessageRemote {

	/**
	 * Entry n is the Method that the forwarding method using index n passes to the pool, so
	 * entries 0 to 28 must keep the order that the index literals below assume. Overloads share a
	 * name and differ only by the Class[] given in the lookup. For example, entries 10 and 11 are
	 * both parse, one taking byte[] and the other InputSource.
	 */
	static java.lang.reflect.Method[] methods;

	static {
		// Runs once during class initialization, before any constructor or instance method can
		// run, so every forwarding method may index the table without a null check.
		try {
			// Entries 0 to 8 are looked up on InternalMessage and entries 9 to 28 on Message. Each
			// getMethod call succeeds only if that type has a public method with exactly the
			// listed parameter classes, and an empty Class[] selects the no-argument form.
			InternalMessageProxy.methods = new java.lang.reflect.Method[] {
			InternalMessage.class.getMethod("process", new Class[] {
					String.class,
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			InternalMessage.class.getMethod("getPersistenceManager", new Class[] {
				}
			),
			InternalMessage.class.getMethod("createNormalizedObject", new Class[] {
				}
			),
			InternalMessage.class.getMethod("postprocess", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			InternalMessage.class.getMethod("getMetaInfo", new Class[] {
				}
			),
			InternalMessage.class.getMethod("process2", new Class[] {
					String.class,
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			InternalMessage.class.getMethod("postprocess2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			InternalMessage.class.getMethod("preprocess", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			InternalMessage.class.getMethod("preprocess2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("getResource", new Class[] {
					String.class
				}
			),
			Message.class.getMethod("parse", new Class[] {
					byte[].class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("parse", new Class[] {
					com.ixnodor.transform.runtime.InputSource.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("createObject", new Class[] {
				}
			),
			Message.class.getMethod("serializeMessage2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("serializeMessage2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.RawMessage.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("getPhasedParser", new Class[] {
				}
			),
			Message.class.getMethod("getPhasedWriter", new Class[] {
				}
			),
			Message.class.getMethod("parse2", new Class[] {
					byte[].class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("parse2", new Class[] {
					com.ixnodor.transform.runtime.InputSource.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("validate", new Class[] {
					String.class,
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("validate", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("validate2", new Class[] {
					String.class,
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("validate2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("serializeMessage", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.RawMessage.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("serializeMessage", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("getMessageInfo", new Class[] {
				}
			),
			Message.class.getMethod("serialize", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.OutputDevice.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("serialize", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			),
			Message.class.getMethod("serialize2", new Class[] {
					com.ixnodor.transform.runtime.DataObject.class,
					com.ixnodor.transform.runtime.TransformContext.class
				}
			)
		};
		} catch(Exception e) {
			// A missing signature surfaces as NoSuchMethodException and is rethrown as an Error
			// that keeps only the message text, which aborts class initialization. Later attempts
			// to use the class then fail with NoClassDefFoundError rather than running with a
			// partially filled table.
			throw new IncompatibleClassChangeError(e.getMessage());
		}
	}

	/**
	 * Adds no per-instance state; construction is whatever the superclass constructor does, and
	 * any RemoteException raised there propagates to the caller.
	 */
	public InternalMessageProxy() throws java.rmi.RemoteException {
		super();
	}

	/**
	 * Casts the pooled object to InternalMessage; if the pool hands back another type, the cast
	 * throws ClassCastException before any delegate call. No release follows in that case, because
	 * each caller borrows before entering its try block.
	 */
	private InternalMessage getPooledObject(java.lang.reflect.Method method)
	{
		return (InternalMessage) getObjectFromPool(method);
	}

	/**
	 * Borrows with methods[0], the process(String, DataObject, TransformContext) entry, and
	 * releases with the same entry. The delegate's return value is fixed before the finally block
	 * runs, so the release cannot change what the caller receives.
	 */
	public com.ixnodor.transform.runtime.DataObject process(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2) throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[0]);
		// The try begins only after a successful borrow, so a failure inside getPooledObject
		// leaves nothing to release. Any RemoteException or TransformException from the delegate
		// still passes through the finally block on its way out.
		try {
			return remoteObject.process(a0, a1, a2);
		}
		finally {
			// The release must use the same entry as the borrow; indexing a different entry here
			// would hand the pool a signature unrelated to the one that obtained the instance.
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[0]);
		}
	}
	public com.ixnodor.transform.runtime.PersistenceManager getPersistenceManager() throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		// Even a plain no-argument getter goes through one full borrow and one release rather than
		// reading anything held by the proxy.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[1]);
		try {
			return remoteObject.getPersistenceManager();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[1]);
		}
	}
	public com.ixnodor.transform.runtime.NormalizedObject createNormalizedObject() throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[2]);
		try {
			return remoteObject.createNormalizedObject();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[2]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject postprocess(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[3]);
		try {
			return remoteObject.postprocess(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[3]);
		}
	}
	public com.ixnodor.transform.runtime.DataObjectMetaInfo getMetaInfo() throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[4]);
		try {
			return remoteObject.getMetaInfo();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[4]);
		}
	}
	public com.ixnodor.transform.runtime.Result process2(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2) throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		// Uses methods[5]. process at index 0 and process2 here take identical parameter types, so
		// only the name in the table tells these two entries apart.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[5]);
		try {
			return remoteObject.process2(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[5]);
		}
	}
	public com.ixnodor.transform.runtime.Result postprocess2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[6]);
		try {
			return remoteObject.postprocess2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[6]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject preprocess(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		// preprocess and preprocess2 sit at indices 7 and 8, after postprocess and postprocess2 at
		// 3 and 6, so the table order follows the lookup list rather than any processing sequence.
		// Appending a new entry at the end keeps every existing index valid.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[7]);
		try {
			return remoteObject.preprocess(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[7]);
		}
	}
	public com.ixnodor.transform.runtime.Result preprocess2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException, com.ixnodor.transform.runtime.TransformException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[8]);
		try {
			return remoteObject.preprocess2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[8]);
		}
	}
	public byte[] getResource(java.lang.String a0) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// From index 9 onward the table holds lookups on Message. The borrowed object is still
		// cast to InternalMessage and the call is resolved on it, while the pool receives the
		// Message-side Method.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[9]);
		try {
			return remoteObject.getResource(a0);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[9]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject parse(byte[] a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// Index 10 is the byte[] form of parse and 11 the InputSource form. Swapping the two
		// literals would still compile, since both are plain Method values, but would pass the
		// other overload's Method to the pool.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[10]);
		try {
			return remoteObject.parse(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[10]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject parse(com.ixnodor.transform.runtime.InputSource a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[11]);
		try {
			return remoteObject.parse(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[11]);
		}
	}
	public com.ixnodor.transform.runtime.DataObject createObject() throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[12]);
		try {
			return remoteObject.createObject();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[12]);
		}
	}
	public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		// This and the other Result-returning variants parse2, validate2 and serialize2 declare
		// only RemoteException. That compiles only because the matching delegate methods declare
		// no checked TransformException either.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[13]);
		try {
			return remoteObject.serializeMessage2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[13]);
		}
	}
	public com.ixnodor.transform.runtime.Result serializeMessage2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.RawMessage a1, com.ixnodor.transform.runtime.TransformContext a2) throws java.rmi.RemoteException {
		// The three-argument serializeMessage2 that adds a RawMessage is index 14, right after the
		// two-argument form at 13, mirroring the order of lookups in the table.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[14]);
		try {
			return remoteObject.serializeMessage2(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[14]);
		}
	}
	public com.ixnodor.transform.runtime.PhasedParser getPhasedParser() throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[15]);
		try {
			return remoteObject.getPhasedParser();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[15]);
		}
	}
	public com.ixnodor.transform.runtime.PhasedWriter getPhasedWriter() throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[16]);
		try {
			return remoteObject.getPhasedWriter();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[16]);
		}
	}
	public com.ixnodor.transform.runtime.Result parse2(byte[] a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[17]);
		try {
			return remoteObject.parse2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[17]);
		}
	}
	public com.ixnodor.transform.runtime.Result parse2(com.ixnodor.transform.runtime.InputSource a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		// The parse2 overloads at 17 and 18 mirror parse at 10 and 11: the byte[] form first, then
		// the InputSource form.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[18]);
		try {
			return remoteObject.parse2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[18]);
		}
	}
	public void validate(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// validate returns nothing, so its only outcome other than normal completion is an
		// exception. The finally block returns the instance in both cases.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[19]);
		try {
			remoteObject.validate(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[19]);
		}
	}
	public void validate(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[20]);
		try {
			remoteObject.validate(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[20]);
		}
	}
	public com.ixnodor.transform.runtime.Result validate2(java.lang.String a0, com.ixnodor.transform.runtime.DataObject a1, com.ixnodor.transform.runtime.TransformContext a2) throws java.rmi.RemoteException {
		// validate2 at 21 takes a String before the DataObject and the form at 22 does not;
		// validate at 19 and 20 is split the same way.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[21]);
		try {
			return remoteObject.validate2(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[21]);
		}
	}
	public com.ixnodor.transform.runtime.Result validate2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[22]);
		try {
			return remoteObject.validate2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[22]);
		}
	}
	public void serializeMessage(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.RawMessage a1, com.ixnodor.transform.runtime.TransformContext a2) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// The void three-argument serializeMessage taking a RawMessage is index 23, and the
		// two-argument form returning a RawMessage is 24. This is the reverse of
		// serializeMessage2, where the shorter form comes first.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[23]);
		try {
			remoteObject.serializeMessage(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[23]);
		}
	}
	public com.ixnodor.transform.runtime.RawMessage serializeMessage(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[24]);
		try {
			return remoteObject.serializeMessage(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[24]);
		}
	}
	public com.ixnodor.transform.runtime.MessageInfo getMessageInfo() throws java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[25]);
		try {
			return remoteObject.getMessageInfo();
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[25]);
		}
	}
	public void serialize(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.OutputDevice a1, com.ixnodor.transform.runtime.TransformContext a2) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		// The serialize form that writes to an OutputDevice is index 26 and returns nothing, while
		// the form at 27 returns a byte[]; both release the same way.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[26]);
		try {
			remoteObject.serialize(a0, a1, a2);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[26]);
		}
	}
	public byte[] serialize(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws com.ixnodor.transform.runtime.TransformException, java.rmi.RemoteException {
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[27]);
		try {
			return remoteObject.serialize(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[27]);
		}
	}
	public com.ixnodor.transform.runtime.Result serialize2(com.ixnodor.transform.runtime.DataObject a0, com.ixnodor.transform.runtime.TransformContext a1) throws java.rmi.RemoteException {
		// This is the last table entry, index 28. A new operation needs its Method appended as
		// entry 29 before a forwarding method refers to it; otherwise the first call throws
		// ArrayIndexOutOfBoundsException.
		InternalMessage remoteObject = getPooledObject(InternalMessageProxy.methods[28]);
		try {
			return remoteObject.serialize2(a0, a1);
		}
		finally {
			releaseObjectToPool(remoteObject, InternalMessageProxy.methods[28]);
		}
	}
}
