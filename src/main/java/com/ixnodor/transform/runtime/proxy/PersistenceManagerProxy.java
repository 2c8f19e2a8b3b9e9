/*
 * Forwards each persistence and key-generator call to a PersistenceManager borrowed from the pool
 * that AbstractStaticProxy manages, then hands that object back. A static initializer looks up 42
 * reflective Method handles once, when the class is loaded. Each wrapper uses the handle at its
 * own fixed index both to borrow and to release the pooled object, so every borrow is paired with
 * a release under the same key. Control runs from the wrapper through getPooledObject and
 * getObjectFromPool to the delegate's method of the same signature, and then to
 * releaseObjectToPool in a finally block. The only state declared here is the shared static array;
 * pooling state lives in the superclass.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote;

import java.rmi.RemoteException;

/**
 * The getMethod lookups below pass arrays of the raw type Class, which would raise rawtypes
 * warnings; this annotation covers all of them.
 */
@SuppressWarnings({"rawtypes"})
public class PersistenceManagerProxy extends AbstractStaticProxy implements PersistenceManagerRemote, PersistenceManager {

	// Shared by every instance and filled once by the static initializer. Order matters: each
	// wrapper reads a hard-coded index, so inserting, removing or reordering an entry shifts every
	// later index. A wrapper would then borrow and release under a handle for a different method.
	// Indices 0 to 37 come from PersistenceManager and 38 to 41 from KeyGeneratorRemote.
	static java.lang.reflect.Method[] methods;

	// The body is empty and there are no instance field initializers, so a RemoteException can
	// only come from the implicit super() call.
	public PersistenceManagerProxy() throws RemoteException {
	}

	static {
		// getMethod needs the exact parameter types of a public method. Primitive parameters are
		// given as Boolean.TYPE and Integer.TYPE, because Boolean.class or Integer.class would not
		// match a boolean or int parameter and the lookup would throw NoSuchMethodException.
		// Example: entry 6 resolves find(String, Object[], StringList, boolean, int, int,
		// MessageHandler, TransformContext), which matches the eight-argument wrapper that reads
		// methods[6].
		try {
			//@formatter:off
			methods = new java.lang.reflect.Method[]
			       {
				PersistenceManager.class.getMethod("count", 
				new Class[] { 
					String.class,
					Object[].class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("update", 
				new Class[] { 
					NormalizedObject.class
				}),
				PersistenceManager.class.getMethod("update", 
				new Class[] { 
					NormalizedObject.class,
					StringList.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					StringList.class,
					Boolean.TYPE,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					StringList.class,
					Boolean.TYPE,
					MessageHandler.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					StringList.class,
					Boolean.TYPE,
					Integer.TYPE,
					Integer.TYPE,
					MessageHandler.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					MessageHandler.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					MessageHandler.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					Query.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					Query.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					Integer.TYPE,
					Integer.TYPE,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("find", 
				new Class[] { 
					String.class,
					Object[].class,
					StringList.class,
					Boolean.TYPE,
					Integer.TYPE,
					Integer.TYPE,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("getQuery", 
				new Class[] { 
					String.class
				}),
				PersistenceManager.class.getMethod("persist", 
				new Class[] { 
					NormalizedObject.class
				}),
				PersistenceManager.class.getMethod("persist", 
				new Class[] { 
					DataObjectSection.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("persist", 
				new Class[] { 
					NormalizedObject.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("persist", 
				new Class[] { 
					DataObjectSection.class
				}),
				PersistenceManager.class.getMethod("removeMessage", 
				new Class[] { 
					NormalizedObject.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("removeMessage", 
				new Class[] { 
					NormalizedObject.class
				}),
				PersistenceManager.class.getMethod("getQueries", 
				new Class[] { 
				}),
				PersistenceManager.class.getMethod("removeMessages", 
				new Class[] { 
					Query.class
				}),
				PersistenceManager.class.getMethod("removeMessages", 
				new Class[] { 
					Query.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("countSQL", 
				new Class[] { 
					String.class,
					Object[].class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("dbGetColumnName", 
				new Class[] { 
					String.class
				}),
				PersistenceManager.class.getMethod("persistOrUpdate", 
				new Class[] { 
					NormalizedObject.class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("persistOrUpdate", 
				new Class[] { 
					NormalizedObject.class
				}),
				PersistenceManager.class.getMethod("dbGetTableName", 
				new Class[] { 
				}),
				PersistenceManager.class.getMethod("dbGetTableName", 
				new Class[] { 
					String.class
				}),
				PersistenceManager.class.getMethod("findAll", 
				new Class[] { 
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("findAll", 
				new Class[] { 
				}),
				PersistenceManager.class.getMethod("dbGetPrimaryKeys", 
				new Class[] { 
					String.class
				}),
				PersistenceManager.class.getMethod("findSQL", 
				new Class[] { 
					String.class,
					Integer.TYPE,
					Integer.TYPE,
					Object[].class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("findSQL", 
				new Class[] { 
					String.class,
					Object[].class,
					TransformContext.class
				}),
				PersistenceManager.class.getMethod("findSQL", 
				new Class[] { 
					String.class,
					Object[].class
				}),
				PersistenceManager.class.getMethod("findSQL", 
				new Class[] { 
					String.class,
					Integer.TYPE,
					Integer.TYPE,
					Object[].class
				}),
				PersistenceManager.class.getMethod("dbGetForeignKeys", 
				new Class[] { 
					String.class
				}),
				KeyGeneratorRemote.class.getMethod("getNextLong", 
				new Class[] { 
					KeyGeneratorInfo.class
				}),
				KeyGeneratorRemote.class.getMethod("getNextString", 
				new Class[] { 
					KeyGeneratorInfo.class
				}),
				KeyGeneratorRemote.class.getMethod("getNextInt", 
				new Class[] { 
					KeyGeneratorInfo.class
				}),
				KeyGeneratorRemote.class.getMethod("hasFreeKeys", 
				new Class[] { 
					KeyGeneratorInfo.class
				})
			};
		} catch (Exception e) {
			// Any lookup failure ends up here, such as a signature that no longer matches the
			// interface or a SecurityException. Because an Error is thrown from a static
			// initializer, it propagates as is and the class is left unusable. Later attempts to
			// use the class fail with NoClassDefFoundError, so no wrapper can run with a partly
			// filled array.
			throw new IncompatibleClassChangeError(e.getMessage());
		}
	}

	// Single place where a pooled delegate is obtained. Callers pass the Method handle that
	// identifies their operation, and they must give the same handle back to releaseObjectToPool.
	private PersistenceManager getPooledObject(java.lang.reflect.Method method) {
		// The superclass returns the pooled object untyped; this cast assumes the pool only holds
		// PersistenceManager instances, and any other object fails here with ClassCastException
		// before any delegate call.
		return (PersistenceManager) super.getObjectFromPool(method);
	}
	
	// Borrows under methods[0], the count(String, Object[], TransformContext) handle, and returns
	// the delegate's int unchanged.
	public int count(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		// Borrowing happens before the try, so if getPooledObject itself throws, the finally block
		// does not run and there is nothing to release.
		PersistenceManager actualObject = getPooledObject(methods[0]);
		try {
			// The return value is evaluated before the finally block runs, so the result is fixed
			// even though the object goes back to the pool right after.
			return actualObject.count(p0, p1, p2);
		}
		finally {
			// Runs on normal return and when the delegate throws TransformException,
			// RemoteException or a runtime exception. Without it, each failed call would keep one
			// pooled object out of circulation.
			releaseObjectToPool(actualObject, methods[0]);
		}
	}
	// Uses index 1, the single-argument update. The three-argument overload below uses index 2, so
	// the two overloads hand different keys to the pool.
	public com.ixnodor.transform.runtime.NormalizedObject update(com.ixnodor.transform.runtime.NormalizedObject p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[1]);
		try {
			return actualObject.update(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[1]);
		}
	}
	// The StringList and TransformContext are passed through untouched; this wrapper adds only
	// borrow and release around the delegate call.
	public com.ixnodor.transform.runtime.NormalizedObject update(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.collection.StringList p1, com.ixnodor.transform.runtime.TransformContext p2)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[2]);
		try {
			return actualObject.update(p0, p1, p2);
		}
		finally {
			releaseObjectToPool(actualObject, methods[2]);
		}
	}
	// Index 3 was looked up with Boolean.TYPE, so it matches this primitive boolean p3; the result
	// collection is returned as the delegate produced it.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.collection.StringList p2, boolean p3, com.ixnodor.transform.runtime.TransformContext p4)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[3]);
		try {
			return actualObject.find(p0, p1, p2, p3, p4);
		}
		finally {
			releaseObjectToPool(actualObject, methods[3]);
		}
	}
	// Three-argument find under index 4. Like every wrapper here, it keeps the delegate's checked
	// exceptions in its throws clause, so callers see the same failures as a direct call.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[4]);
		try {
			return actualObject.find(p0, p1, p2);
		}
		finally {
			releaseObjectToPool(actualObject, methods[4]);
		}
	}
	// Void overload keyed by methods[5]; after the delegate returns or throws, the finally block
	// still releases under the same index.
	public void find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.collection.StringList p2, boolean p3, com.ixnodor.transform.runtime.MessageHandler p4, com.ixnodor.transform.runtime.TransformContext p5)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[5]);
		try {
			actualObject.find(p0, p1, p2, p3, p4, p5);
		}
		finally {
			releaseObjectToPool(actualObject, methods[5]);
		}
	}
	// Eight-argument void find under methods[6], the entry built with two Integer.TYPE parameters
	// for the int arguments p4 and p5.
	public void find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.collection.StringList p2, boolean p3, int p4, int p5, com.ixnodor.transform.runtime.MessageHandler p6, com.ixnodor.transform.runtime.TransformContext p7)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[6]);
		try {
			actualObject.find(p0, p1, p2, p3, p4, p5, p6, p7);
		}
		finally {
			releaseObjectToPool(actualObject, methods[6]);
		}
	}
	// Two-argument find under index 7. It shares a name with ten other find overloads, so only the
	// index ties it to its own Method handle.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[7]);
		try {
			return actualObject.find(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[7]);
		}
	}
	// Void find with MessageHandler and context, keyed by methods[8]; the delegate receives the
	// handler reference as given.
	public void find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.MessageHandler p2, com.ixnodor.transform.runtime.TransformContext p3)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[8]);
		try {
			actualObject.find(p0, p1, p2, p3);
		}
		finally {
			releaseObjectToPool(actualObject, methods[8]);
		}
	}
	// Same call as above without a TransformContext, keyed by methods[9] so that it does not share
	// a handle with the four-argument form.
	public void find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.MessageHandler p2)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[9]);
		try {
			actualObject.find(p0, p1, p2);
		}
		finally {
			releaseObjectToPool(actualObject, methods[9]);
		}
	}
	// Query-based find under index 10; the Query and context reach the delegate unchanged.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(com.ixnodor.transform.runtime.Query p0, com.ixnodor.transform.runtime.TransformContext p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[10]);
		try {
			return actualObject.find(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[10]);
		}
	}
	// Single-argument Query find under index 11; it differs from the previous wrapper only in the
	// missing context.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(com.ixnodor.transform.runtime.Query p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[11]);
		try {
			return actualObject.find(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[11]);
		}
	}
	// Two int arguments sit between the parameter array and the context here, matching entry 12,
	// which lists Integer.TYPE twice in that position.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1, int p2, int p3, com.ixnodor.transform.runtime.TransformContext p4)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[12]);
		try {
			return actualObject.find(p0, p1, p2, p3, p4);
		}
		finally {
			releaseObjectToPool(actualObject, methods[12]);
		}
	}
	// Seven-argument find under index 13: the entry 6 parameter list without the MessageHandler,
	// returning a collection instead of void.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.collection.StringList p2, boolean p3, int p4, int p5, com.ixnodor.transform.runtime.TransformContext p6)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[13]);
		try {
			return actualObject.find(p0, p1, p2, p3, p4, p5, p6);
		}
		finally {
			releaseObjectToPool(actualObject, methods[13]);
		}
	}
	// getQuery under index 14 returns whatever QueryDef the delegate produces, including null if
	// the delegate returns null.
	public com.ixnodor.transform.runtime.QueryDef getQuery(java.lang.String p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[14]);
		try {
			return actualObject.getQuery(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[14]);
		}
	}
	// The first of four persist overloads, indices 15 to 18; this one takes a NormalizedObject
	// without a context.
	public com.ixnodor.transform.runtime.NormalizedObject persist(com.ixnodor.transform.runtime.NormalizedObject p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[15]);
		try {
			return actualObject.persist(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[15]);
		}
	}
	// The DataObjectSection form with context uses index 16, even though it is declared between
	// the two NormalizedObject forms in the array.
	public com.ixnodor.transform.runtime.DataObjectSection persist(com.ixnodor.transform.runtime.DataObjectSection p0, com.ixnodor.transform.runtime.TransformContext p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[16]);
		try {
			return actualObject.persist(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[16]);
		}
	}
	// NormalizedObject with context uses index 17; the order follows the array, not parameter
	// similarity.
	public com.ixnodor.transform.runtime.NormalizedObject persist(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.TransformContext p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[17]);
		try {
			return actualObject.persist(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[17]);
		}
	}
	// DataObjectSection without context, index 18, the last persist entry.
	public com.ixnodor.transform.runtime.DataObjectSection persist(com.ixnodor.transform.runtime.DataObjectSection p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[18]);
		try {
			return actualObject.persist(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[18]);
		}
	}
	// Void removal keyed by methods[19]; a delegate exception propagates only after the object has
	// been released.
	public void removeMessage(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.TransformContext p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[19]);
		try {
			actualObject.removeMessage(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[19]);
		}
	}
	// Context-free removeMessage under index 20.
	public void removeMessage(com.ixnodor.transform.runtime.NormalizedObject p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[20]);
		try {
			actualObject.removeMessage(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[20]);
		}
	}
	// Its throws clause lists only RemoteException, matching entry 21, which was looked up with an
	// empty parameter array.
	public com.ixnodor.transform.runtime.QueryDef[] getQueries()
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[21]);
		try {
			return actualObject.getQueries();
		}
		finally {
			releaseObjectToPool(actualObject, methods[21]);
		}
	}
	// Returns the delegate's int count for the Query, keyed by methods[22].
	public int removeMessages(com.ixnodor.transform.runtime.Query p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[22]);
		try {
			return actualObject.removeMessages(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[22]);
		}
	}
	// Index 23; the same count-returning removal, with a TransformContext passed through.
	public int removeMessages(com.ixnodor.transform.runtime.Query p0, com.ixnodor.transform.runtime.TransformContext p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[23]);
		try {
			return actualObject.removeMessages(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[23]);
		}
	}
	// countSQL under index 24. Its parameters match count at index 0, but it uses a separate
	// handle and therefore a separate pool key.
	public int countSQL(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[24]);
		try {
			return actualObject.countSQL(p0, p1, p2);
		}
		finally {
			releaseObjectToPool(actualObject, methods[24]);
		}
	}
	// Index 25; like the other dbGet wrappers, it declares only RemoteException.
	public java.lang.String dbGetColumnName(java.lang.String p0)
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[25]);
		try {
			return actualObject.dbGetColumnName(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[25]);
		}
	}
	// persistOrUpdate with context under index 26. Deciding between insert and update is left
	// entirely to the delegate.
	public com.ixnodor.transform.runtime.NormalizedObject persistOrUpdate(com.ixnodor.transform.runtime.NormalizedObject p0, com.ixnodor.transform.runtime.TransformContext p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[26]);
		try {
			return actualObject.persistOrUpdate(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[26]);
		}
	}
	// Context-free persistOrUpdate under index 27.
	public com.ixnodor.transform.runtime.NormalizedObject persistOrUpdate(com.ixnodor.transform.runtime.NormalizedObject p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[27]);
		try {
			return actualObject.persistOrUpdate(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[27]);
		}
	}
	// The no-argument dbGetTableName uses index 28, matching the empty parameter array in the
	// initializer.
	public java.lang.String dbGetTableName()
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[28]);
		try {
			return actualObject.dbGetTableName();
		}
		finally {
			releaseObjectToPool(actualObject, methods[28]);
		}
	}
	// The String overload uses index 29; it is kept separate from the no-argument form above by
	// its index only.
	public java.lang.String dbGetTableName(java.lang.String p0)
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[29]);
		try {
			return actualObject.dbGetTableName(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[29]);
		}
	}
	// findAll with context, index 30.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection findAll(com.ixnodor.transform.runtime.TransformContext p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[30]);
		try {
			return actualObject.findAll(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[30]);
		}
	}
	// findAll without arguments, index 31, looked up with an empty parameter array.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection findAll()
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[31]);
		try {
			return actualObject.findAll();
		}
		finally {
			releaseObjectToPool(actualObject, methods[31]);
		}
	}
	// Index 32; the StringList the delegate returns is passed back without copying in this method.
	public com.ixnodor.transform.runtime.collection.StringList dbGetPrimaryKeys(java.lang.String p0)
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[32]);
		try {
			return actualObject.dbGetPrimaryKeys(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[32]);
		}
	}
	// In findSQL the two ints come right after the SQL string, unlike find at index 12, where they
	// follow the parameter array; entry 33 records that order.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, int p1, int p2, java.lang.Object[] p3, com.ixnodor.transform.runtime.TransformContext p4)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[33]);
		try {
			return actualObject.findSQL(p0, p1, p2, p3, p4);
		}
		finally {
			releaseObjectToPool(actualObject, methods[33]);
		}
	}
	// findSQL with parameters and context, index 34.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, java.lang.Object[] p1, com.ixnodor.transform.runtime.TransformContext p2)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[34]);
		try {
			return actualObject.findSQL(p0, p1, p2);
		}
		finally {
			releaseObjectToPool(actualObject, methods[34]);
		}
	}
	// Two-argument findSQL, index 35.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, java.lang.Object[] p1)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[35]);
		try {
			return actualObject.findSQL(p0, p1);
		}
		finally {
			releaseObjectToPool(actualObject, methods[35]);
		}
	}
	// Index 36: the ints-after-string form without a context.
	public com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String p0, int p1, int p2, java.lang.Object[] p3)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[36]);
		try {
			return actualObject.findSQL(p0, p1, p2, p3);
		}
		finally {
			releaseObjectToPool(actualObject, methods[36]);
		}
	}
	// Index 37, the last handle from PersistenceManager; entries after it come from
	// KeyGeneratorRemote.
	public com.ixnodor.transform.runtime.collection.StringList dbGetForeignKeys(java.lang.String p0)
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[37]);
		try {
			return actualObject.dbGetForeignKeys(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[37]);
		}
	}
	// The pool key here is the KeyGeneratorRemote handle at index 38, while the call itself goes
	// through the PersistenceManager reference returned by getPooledObject.
	public long getNextLong(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[38]);
		try {
			return actualObject.getNextLong(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[38]);
		}
	}
	// String-valued key request under index 39, using the same borrow, call and release pattern.
	public java.lang.String getNextString(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[39]);
		try {
			return actualObject.getNextString(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[39]);
		}
	}
	// int-valued key request under index 40; the delegate's int is returned before release.
	public int getNextInt(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
		throws com.ixnodor.transform.runtime.TransformException,java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[40]);
		try {
			return actualObject.getNextInt(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[40]);
		}
	}
	// Index 41, the last entry in the array. It declares only RemoteException, and its boolean
	// result is returned after the finally block releases the object.
	public boolean hasFreeKeys(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo p0)
		throws java.rmi.RemoteException {
		PersistenceManager actualObject = getPooledObject(methods[41]);
		try {
			return actualObject.hasFreeKeys(p0);
		}
		finally {
			releaseObjectToPool(actualObject, methods[41]);
		}
	}
	//@formatter:on
}
