/*
 * Client-side RMI stub that forwards each PersistenceManagerRemote call to a remote object through
 * the RemoteRef inherited from RemoteStub. A static initializer resolves one reflective Method per
 * remote operation and checks that RemoteRef has the four-argument invoke. If every lookup
 * succeeds, each call hands its arguments as an Object array to that invoke. Otherwise it falls
 * back to the RemoteCall protocol: open a call by index into the operations table, write the
 * arguments in parameter order, invoke, read the typed result and release the call with done. The
 * operations table, the $method fields and the index each method passes must stay aligned. Every
 * method narrows failures to the exceptions its interface declares.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectCollection;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.QueryDef;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Has no state of its own beyond static lookup results; all per-instance state is the inherited
 * ref, so one stub instance can be shared by many callers as far as this class is concerned.
 */
public final class PersistenceManagerProxy_Stub
    extends RemoteStub
    implements PersistenceManagerRemote
{
    /**
     * Table for the RemoteCall path: each method passes its own position here to newCall, from 0
     * for count to 32 for the two-argument update. Inserting, removing or reordering an entry
     * shifts those positions, so every index literal and the matching $method suffix would have to
     * change with it.
     */
    private static final Operation[] operations = {
	new Operation("int count(java.lang.String, java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("int countSQL(java.lang.String, java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection find(com.ixnodor.transform.runtime.Query)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection find(com.ixnodor.transform.runtime.Query, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String, java.lang.Object[])"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String, java.lang.Object[], int, int, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("void find(java.lang.String, java.lang.Object[], com.ixnodor.transform.runtime.MessageHandler)"),
	new Operation("void find(java.lang.String, java.lang.Object[], com.ixnodor.transform.runtime.MessageHandler, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection find(java.lang.String, java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection findAll()"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection findAll(com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String, int, int, java.lang.Object[])"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String, int, int, java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String, java.lang.Object[])"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObjectCollection findSQL(java.lang.String, java.lang.Object[], com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("int getNextInt(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo)"),
	new Operation("long getNextLong(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo)"),
	new Operation("java.lang.String getNextString(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo)"),
	new Operation("com.ixnodor.transform.runtime.QueryDef getQueries()[]"),
	new Operation("com.ixnodor.transform.runtime.QueryDef getQuery(java.lang.String)"),
	new Operation("boolean hasFreeKeys(com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo)"),
	new Operation("com.ixnodor.transform.runtime.DataObjectSection persist(com.ixnodor.transform.runtime.DataObjectSection)"),
	new Operation("com.ixnodor.transform.runtime.DataObjectSection persist(com.ixnodor.transform.runtime.DataObjectSection, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObject persist(com.ixnodor.transform.runtime.NormalizedObject)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObject persist(com.ixnodor.transform.runtime.NormalizedObject, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObject persistOrUpdate(com.ixnodor.transform.runtime.NormalizedObject)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObject persistOrUpdate(com.ixnodor.transform.runtime.NormalizedObject, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("void removeMessage(com.ixnodor.transform.runtime.NormalizedObject)"),
	new Operation("void removeMessage(com.ixnodor.transform.runtime.NormalizedObject, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("int removeMessages(com.ixnodor.transform.runtime.Query)"),
	new Operation("int removeMessages(com.ixnodor.transform.runtime.Query, com.ixnodor.transform.runtime.TransformContext)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObject update(com.ixnodor.transform.runtime.NormalizedObject)"),
	new Operation("com.ixnodor.transform.runtime.NormalizedObject update(com.ixnodor.transform.runtime.NormalizedObject, com.ixnodor.transform.runtime.TransformContext)")
    };
    
    /**
     * Passed unchanged as the last argument of every newCall on the fallback path; it identifies
     * the interface as a whole, whereas the per-method long literals identify single methods on
     * the reflective path.
     */
    private static final long interfaceHash = -7204719758275524406L;
    
    /**
     * Fixed stream version for this Serializable stub (RemoteObject implements Serializable), so
     * serialized instances keep a stable class identifier as long as the value is not changed.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Chosen once in the static initializer and then only read; it is true only when the RemoteRef
     * probe and every Method lookup below succeeded, and it selects the branch in all 33 remote
     * methods.
     */
    private static boolean useNewInvoke;
    /**
     * Each $method field is resolved once at class initialization, and its numeric suffix equals
     * the operations index of the same signature, for example $method_find_5 and operations[5]
     * both describe find(String, Object[], int, int, TransformContext).
     */
    private static java.lang.reflect.Method $method_count_0;
    private static java.lang.reflect.Method $method_countSQL_1;
    private static java.lang.reflect.Method $method_find_2;
    private static java.lang.reflect.Method $method_find_3;
    private static java.lang.reflect.Method $method_find_4;
    private static java.lang.reflect.Method $method_find_5;
    private static java.lang.reflect.Method $method_find_6;
    private static java.lang.reflect.Method $method_find_7;
    private static java.lang.reflect.Method $method_find_8;
    private static java.lang.reflect.Method $method_findAll_9;
    private static java.lang.reflect.Method $method_findAll_10;
    private static java.lang.reflect.Method $method_findSQL_11;
    private static java.lang.reflect.Method $method_findSQL_12;
    private static java.lang.reflect.Method $method_findSQL_13;
    private static java.lang.reflect.Method $method_findSQL_14;
    private static java.lang.reflect.Method $method_getNextInt_15;
    private static java.lang.reflect.Method $method_getNextLong_16;
    private static java.lang.reflect.Method $method_getNextString_17;
    private static java.lang.reflect.Method $method_getQueries_18;
    private static java.lang.reflect.Method $method_getQuery_19;
    private static java.lang.reflect.Method $method_hasFreeKeys_20;
    private static java.lang.reflect.Method $method_persist_21;
    private static java.lang.reflect.Method $method_persist_22;
    private static java.lang.reflect.Method $method_persist_23;
    private static java.lang.reflect.Method $method_persist_24;
    private static java.lang.reflect.Method $method_persistOrUpdate_25;
    private static java.lang.reflect.Method $method_persistOrUpdate_26;
    private static java.lang.reflect.Method $method_removeMessage_27;
    private static java.lang.reflect.Method $method_removeMessage_28;
    private static java.lang.reflect.Method $method_removeMessages_29;
    private static java.lang.reflect.Method $method_removeMessages_30;
    private static java.lang.reflect.Method $method_update_31;
    private static java.lang.reflect.Method $method_update_32;
    /**
     * The class$ and array$ fields cache Class objects loaded by name; each starts null and is
     * filled by the first ternary that needs it in the static initializer, so class$ runs at most
     * once per name there.
     */
    static Class class$java$rmi$server$RemoteRef;
    static Class class$java$rmi$Remote;
    static Class class$java$lang$reflect$Method;
    static Class array$Ljava$lang$Object;
    /**
     * Holds the class loaded by the name com.ixnodor.transform.runtime.PersistenceManager, the
     * type from which all Method objects except the four key-generator ones are taken.
     */
    static Class class$com$tplus$transform$runtime$PersistenceManager;
    static Class class$java$lang$String;
    static Class class$com$tplus$transform$runtime$TransformContext;
    static Class class$com$tplus$transform$runtime$Query;
    static Class class$com$tplus$transform$runtime$MessageHandler;
    /**
     * Holds the class loaded by the name com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote;
     * getNextInt, getNextLong, getNextString and hasFreeKeys are looked up on it rather than on
     * PersistenceManager.
     */
    static Class class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote;
    static Class class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo;
    static Class class$com$tplus$transform$runtime$DataObjectSection;
    static Class class$com$tplus$transform$runtime$NormalizedObject;
    
    static {
	// A single try spans the probe and all 33 lookups, so a NoSuchMethodException from any of them
	// lands in the one catch and leaves useNewInvoke false, even after it was set to true partway
	// through.
	try {
	    // Same lazy pattern used throughout: reuse the cached Class if non-null, otherwise load it
	    // through class$ and store it in the field in the same expression.
	    Class cl = (class$java$rmi$server$RemoteRef != null
			? class$java$rmi$server$RemoteRef
			: (class$java$rmi$server$RemoteRef
			   = class$("java.rmi.server.RemoteRef")));
	    // Probes RemoteRef for invoke(Remote, Method, Object[], long); the returned Method is
	    // discarded because only whether the lookup throws matters.
	    cl.getMethod("invoke",
			 new Class[] { (class$java$rmi$Remote != null
					? class$java$rmi$Remote
					: (class$java$rmi$Remote
					   = class$("java.rmi.Remote"))),
				       (class$java$lang$reflect$Method != null
					? class$java$lang$reflect$Method
					: (class$java$lang$reflect$Method
					   = class$("java.lang.reflect.Method"))),
				       (array$Ljava$lang$Object != null
					? array$Ljava$lang$Object
					: (array$Ljava$lang$Object
					   = class$("[Ljava.lang.Object;"))),
				       Long.TYPE });
	    // Set before the interface lookups, so the flag stays true only if none of them throws; a
	    // later failure resets it in the catch.
	    useNewInvoke = true;
	    // Parameter types String, Object[], TransformContext must match operations[0] and the
	    // count method below; getMethod matches exact declared parameter types, so a change in the
	    // interface signature makes this lookup throw and switches the stub to the fallback path.
	    $method_count_0
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("count", new Class[] { (class$java$lang$String != null
																  ? class$java$lang$String
																  : (class$java$lang$String
																     = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																				      ? array$Ljava$lang$Object
																				      : (array$Ljava$lang$Object
																					 = class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$TransformContext != null
																													     ? class$com$tplus$transform$runtime$TransformContext
																													     : (class$com$tplus$transform$runtime$TransformContext
																														= class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // Same parameter list as count but a different name; it pairs with operations[1] and the
	    // countSQL method.
	    $method_countSQL_1
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("countSQL", new Class[] { (class$java$lang$String != null
																		   ? class$java$lang$String
																		   : (class$java$lang$String
																		      = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																										   ? array$Ljava$lang$Object
																										   : (array$Ljava$lang$Object
																										      = class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$TransformContext != null
																																							  ? class$com$tplus$transform$runtime$TransformContext
																																							  : (class$com$tplus$transform$runtime$TransformContext
																																							     = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // Single Query parameter, pairing with operations[2]; the several find overloads are told
	    // apart only by their Class arrays.
	    $method_find_2
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$com$tplus$transform$runtime$Query != null
																	 ? class$com$tplus$transform$runtime$Query
																	 : (class$com$tplus$transform$runtime$Query
																	    = class$("com.ixnodor.transform.runtime.Query"))) });
	    // Query then TransformContext, in that order; reversing the array would name a different,
	    // non-existent overload and throw NoSuchMethodException.
	    $method_find_3
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$com$tplus$transform$runtime$Query != null
																	 ? class$com$tplus$transform$runtime$Query
																	 : (class$com$tplus$transform$runtime$Query
																	    = class$("com.ixnodor.transform.runtime.Query"))), (class$com$tplus$transform$runtime$TransformContext != null
																											      ? class$com$tplus$transform$runtime$TransformContext
																											      : (class$com$tplus$transform$runtime$TransformContext
																												 = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // String and Object[] only, pairing with operations[4] and the two-argument find.
	    $method_find_4
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$java$lang$String != null
																		   ? class$java$lang$String
																		   : (class$java$lang$String
																		      = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																										   ? array$Ljava$lang$Object
																										   : (array$Ljava$lang$Object
																										      = class$("[Ljava.lang.Object;"))) });
	    // int parameters are described by Integer.TYPE, the primitive int class, not
	    // Integer.class; with the boxed type getMethod would not match the int-taking overload.
	    $method_find_5
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$java$lang$String != null
																		   ? class$java$lang$String
																		   : (class$java$lang$String
																		      = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																										   ? array$Ljava$lang$Object
																										   : (array$Ljava$lang$Object
																										      = class$("[Ljava.lang.Object;"))), Integer.TYPE, Integer.TYPE, (class$com$tplus$transform$runtime$TransformContext != null
																																								      ? class$com$tplus$transform$runtime$TransformContext
																																								      : (class$com$tplus$transform$runtime$TransformContext
																																									 = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // Third parameter is MessageHandler, which separates this void overload from the find at
	    // index 8 that takes a TransformContext in the same position.
	    $method_find_6
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$java$lang$String != null
																		   ? class$java$lang$String
																		   : (class$java$lang$String
																		      = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																										   ? array$Ljava$lang$Object
																										   : (array$Ljava$lang$Object
																										      = class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$MessageHandler != null
																																							      ? class$com$tplus$transform$runtime$MessageHandler
																																							      : (class$com$tplus$transform$runtime$MessageHandler
																																								 = class$("com.ixnodor.transform.runtime.MessageHandler"))) });
	    // Four parameters ending in MessageHandler then TransformContext, pairing with
	    // operations[7].
	    $method_find_7
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$java$lang$String != null
																		   ? class$java$lang$String
																		   : (class$java$lang$String
																		      = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																										   ? array$Ljava$lang$Object
																										   : (array$Ljava$lang$Object
																										      = class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$MessageHandler != null
																																							      ? class$com$tplus$transform$runtime$MessageHandler
																																							      : (class$com$tplus$transform$runtime$MessageHandler
																																								 = class$("com.ixnodor.transform.runtime.MessageHandler"))), (class$com$tplus$transform$runtime$TransformContext != null
																																																			     ? class$com$tplus$transform$runtime$TransformContext
																																																			     : (class$com$tplus$transform$runtime$TransformContext
																																																				= class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // String, Object[], TransformContext; identical in shape to count's lookup but on find,
	    // pairing with operations[8].
	    $method_find_8
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("find", new Class[] { (class$java$lang$String != null
																		   ? class$java$lang$String
																		   : (class$java$lang$String
																		      = class$("java.lang.String"))), (array$Ljava$lang$Object != null
																										   ? array$Ljava$lang$Object
																										   : (array$Ljava$lang$Object
																										      = class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$TransformContext != null
																																							      ? class$com$tplus$transform$runtime$TransformContext
																																							      : (class$com$tplus$transform$runtime$TransformContext
																																								 = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // Empty Class array selects the no-argument findAll; the matching invoke call passes null
	    // for its arguments.
	    $method_findAll_9
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("findAll", new Class[] {  });
	    // findAll taking only a TransformContext, pairing with operations[10].
	    $method_findAll_10
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("findAll", new Class[] { (class$com$tplus$transform$runtime$TransformContext != null
																		   ? class$com$tplus$transform$runtime$TransformContext
																		   : (class$com$tplus$transform$runtime$TransformContext
																		      = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // findSQL places the two ints between the String and the Object[], unlike find at index 5
	    // where they follow the Object[]; the order here must match operations[11].
	    $method_findSQL_11
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("findSQL", new Class[] { (class$java$lang$String != null
																		     ? class$java$lang$String
																		     : (class$java$lang$String
																			= class$("java.lang.String"))), Integer.TYPE, Integer.TYPE, (array$Ljava$lang$Object != null
																														     ? array$Ljava$lang$Object
																														     : (array$Ljava$lang$Object
																															= class$("[Ljava.lang.Object;"))) });
	    // Same as the previous lookup with a trailing TransformContext, pairing with
	    // operations[12].
	    $method_findSQL_12
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("findSQL", new Class[] { (class$java$lang$String != null
																		     ? class$java$lang$String
																		     : (class$java$lang$String
																			= class$("java.lang.String"))), Integer.TYPE, Integer.TYPE, (array$Ljava$lang$Object != null
																														     ? array$Ljava$lang$Object
																														     : (array$Ljava$lang$Object
																															= class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$TransformContext != null
																																								      ? class$com$tplus$transform$runtime$TransformContext
																																								      : (class$com$tplus$transform$runtime$TransformContext
																																									 = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // findSQL without paging ints, pairing with operations[13].
	    $method_findSQL_13
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("findSQL", new Class[] { (class$java$lang$String != null
																		     ? class$java$lang$String
																		     : (class$java$lang$String
																			= class$("java.lang.String"))), (array$Ljava$lang$Object != null
																														     ? array$Ljava$lang$Object
																														     : (array$Ljava$lang$Object
																															= class$("[Ljava.lang.Object;"))) });
	    // findSQL with String, Object[] and TransformContext, pairing with operations[14].
	    $method_findSQL_14
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("findSQL", new Class[] { (class$java$lang$String != null
																		     ? class$java$lang$String
																		     : (class$java$lang$String
																			= class$("java.lang.String"))), (array$Ljava$lang$Object != null
																														     ? array$Ljava$lang$Object
																														     : (array$Ljava$lang$Object
																															= class$("[Ljava.lang.Object;"))), (class$com$tplus$transform$runtime$TransformContext != null
																																								      ? class$com$tplus$transform$runtime$TransformContext
																																								      : (class$com$tplus$transform$runtime$TransformContext
																																									 = class$("com.ixnodor.transform.runtime.TransformContext")))
																						    });
	    // Looked up on KeyGeneratorRemote, not PersistenceManager; the Method object is only
	    // handed to ref.invoke, so the declaring type only needs to provide this exact signature.
	    $method_getNextInt_15
		= ((class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		    != null)
		   ? class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		   : (class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		      = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote"))).getMethod("getNextInt", new Class[] { (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo != null
																			       ? class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																			       : (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				  = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo"))) });
	    // getNextLong on KeyGeneratorRemote with a KeyGeneratorInfo argument, pairing with
	    // operations[16].
	    $method_getNextLong_16
		= ((class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		    != null)
		   ? class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		   : (class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		      = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote"))).getMethod("getNextLong", new Class[] { (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo != null
																				? class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				: (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				   = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo"))) });
	    // getNextString on KeyGeneratorRemote, pairing with operations[17].
	    $method_getNextString_17
		= ((class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		    != null)
		   ? class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		   : (class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		      = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote"))).getMethod("getNextString", new Class[] { (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo != null
																				  ? class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				  : (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				     = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo"))) });
	    // No-argument getQueries on PersistenceManager, pairing with operations[18], whose
	    // signature shows an array return.
	    $method_getQueries_18
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("getQueries", new Class[] {  });
	    // getQuery takes one String, pairing with operations[19].
	    $method_getQuery_19
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("getQuery", new Class[] { (class$java$lang$String != null
																					? class$java$lang$String
																					: (class$java$lang$String
																					   = class$("java.lang.String"))) });
	    // hasFreeKeys is the fourth lookup taken from KeyGeneratorRemote, pairing with
	    // operations[20].
	    $method_hasFreeKeys_20
		= ((class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		    != null)
		   ? class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		   : (class$com$tplus$transform$runtime$keygen$KeyGeneratorRemote
		      = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorRemote"))).getMethod("hasFreeKeys", new Class[] { (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo != null
																				   ? class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				   : (class$com$tplus$transform$runtime$keygen$KeyGeneratorInfo
																				      = class$("com.ixnodor.transform.runtime.keygen.KeyGeneratorInfo"))) });
	    // The persist overloads differ by argument type: this one takes a DataObjectSection and
	    // pairs with operations[21].
	    $method_persist_21
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("persist", new Class[] { (class$com$tplus$transform$runtime$DataObjectSection != null
																			    ? class$com$tplus$transform$runtime$DataObjectSection
																			    : (class$com$tplus$transform$runtime$DataObjectSection
																			       = class$("com.ixnodor.transform.runtime.DataObjectSection"))) });
	    // DataObjectSection plus TransformContext, pairing with operations[22].
	    $method_persist_22
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("persist", new Class[] { (class$com$tplus$transform$runtime$DataObjectSection != null
																			    ? class$com$tplus$transform$runtime$DataObjectSection
																			    : (class$com$tplus$transform$runtime$DataObjectSection
																			       = class$("com.ixnodor.transform.runtime.DataObjectSection"))), (class$com$tplus$transform$runtime$TransformContext != null
																															   ? class$com$tplus$transform$runtime$TransformContext
																															   : (class$com$tplus$transform$runtime$TransformContext
																															      = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // persist taking a NormalizedObject, pairing with operations[23].
	    $method_persist_23
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("persist", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					? class$com$tplus$transform$runtime$NormalizedObject
																					: (class$com$tplus$transform$runtime$NormalizedObject
																					   = class$("com.ixnodor.transform.runtime.NormalizedObject"))) });
	    // NormalizedObject plus TransformContext, pairing with operations[24].
	    $method_persist_24
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("persist", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					? class$com$tplus$transform$runtime$NormalizedObject
																					: (class$com$tplus$transform$runtime$NormalizedObject
																					   = class$("com.ixnodor.transform.runtime.NormalizedObject"))), (class$com$tplus$transform$runtime$TransformContext != null
																																   ? class$com$tplus$transform$runtime$TransformContext
																																   : (class$com$tplus$transform$runtime$TransformContext
																																      = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // persistOrUpdate with one NormalizedObject, pairing with operations[25].
	    $method_persistOrUpdate_25
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("persistOrUpdate", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					    ? class$com$tplus$transform$runtime$NormalizedObject
																					    : (class$com$tplus$transform$runtime$NormalizedObject
																					       = class$("com.ixnodor.transform.runtime.NormalizedObject"))) });
	    // persistOrUpdate with NormalizedObject and TransformContext, pairing with operations[26].
	    $method_persistOrUpdate_26
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("persistOrUpdate", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					    ? class$com$tplus$transform$runtime$NormalizedObject
																					    : (class$com$tplus$transform$runtime$NormalizedObject
																					       = class$("com.ixnodor.transform.runtime.NormalizedObject"))), (class$com$tplus$transform$runtime$TransformContext != null
																																					       ? class$com$tplus$transform$runtime$TransformContext
																																					       : (class$com$tplus$transform$runtime$TransformContext
																																						  = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // removeMessage with one NormalizedObject, pairing with operations[27].
	    $method_removeMessage_27
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("removeMessage", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					  ? class$com$tplus$transform$runtime$NormalizedObject
																					  : (class$com$tplus$transform$runtime$NormalizedObject
																					     = class$("com.ixnodor.transform.runtime.NormalizedObject"))) });
	    // removeMessage with NormalizedObject and TransformContext, pairing with operations[28].
	    $method_removeMessage_28
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("removeMessage", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					  ? class$com$tplus$transform$runtime$NormalizedObject
																					  : (class$com$tplus$transform$runtime$NormalizedObject
																					     = class$("com.ixnodor.transform.runtime.NormalizedObject"))), (class$com$tplus$transform$runtime$TransformContext != null
																																								     ? class$com$tplus$transform$runtime$TransformContext
																																								     : (class$com$tplus$transform$runtime$TransformContext
																																									= class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // removeMessages takes a Query, not a NormalizedObject, pairing with operations[29].
	    $method_removeMessages_29
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("removeMessages", new Class[] { (class$com$tplus$transform$runtime$Query != null
																					 ? class$com$tplus$transform$runtime$Query
																					 : (class$com$tplus$transform$runtime$Query
																					    = class$("com.ixnodor.transform.runtime.Query"))) });
	    // removeMessages with Query and TransformContext, pairing with operations[30].
	    $method_removeMessages_30
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("removeMessages", new Class[] { (class$com$tplus$transform$runtime$Query != null
																					 ? class$com$tplus$transform$runtime$Query
																					 : (class$com$tplus$transform$runtime$Query
																					    = class$("com.ixnodor.transform.runtime.Query"))), (class$com$tplus$transform$runtime$TransformContext != null
																																			       ? class$com$tplus$transform$runtime$TransformContext
																																			       : (class$com$tplus$transform$runtime$TransformContext
																																				  = class$("com.ixnodor.transform.runtime.TransformContext"))) });
	    // update with one NormalizedObject, pairing with operations[31].
	    $method_update_31
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("update", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					 ? class$com$tplus$transform$runtime$NormalizedObject
																					 : (class$com$tplus$transform$runtime$NormalizedObject
																					    = class$("com.ixnodor.transform.runtime.NormalizedObject"))) });
	    // Last lookup, pairing with operations[32], the final table entry.
	    $method_update_32
		= ((class$com$tplus$transform$runtime$PersistenceManager
		    != null)
		   ? class$com$tplus$transform$runtime$PersistenceManager
		   : (class$com$tplus$transform$runtime$PersistenceManager
		      = class$("com.ixnodor.transform.runtime.PersistenceManager"))).getMethod("update", new Class[] { (class$com$tplus$transform$runtime$NormalizedObject != null
																					 ? class$com$tplus$transform$runtime$NormalizedObject
																					 : (class$com$tplus$transform$runtime$NormalizedObject
																					    = class$("com.ixnodor.transform.runtime.NormalizedObject"))), (class$com$tplus$transform$runtime$TransformContext != null
																																			     ? class$com$tplus$transform$runtime$TransformContext
																																			     : (class$com$tplus$transform$runtime$TransformContext
																																				= class$("com.ixnodor.transform.runtime.TransformContext"))) });
	} catch (java.lang.NoSuchMethodException e) {
	    // Fallback for any missing method: every call then uses newCall with operations and
	    // interfaceHash. A ClassNotFoundException does not reach this catch, because class$ turns
	    // it into NoClassDefFoundError and class initialization fails instead.
	    useNewInvoke = false;
	}
    }
    
    /**
     * Leaves the inherited ref null as RemoteObject's no-argument constructor does; every method
     * dereferences ref, so a stub built this way cannot make calls until a reference is supplied,
     * for example by deserialization.
     */
    public PersistenceManagerProxy_Stub() {
	super();
    }
    
    /**
     * Normal construction path: the given RemoteRef carries all calls this stub makes.
     */
    public PersistenceManagerProxy_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Loads a class by name and converts the checked ClassNotFoundException into
     * NoClassDefFoundError. Being an Error, it is not caught by the static initializer's
     * NoSuchMethodException handler.
     */
    static Class class$(String s) {
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException classnotfoundexception) {
	    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
	}
    }
    
    /**
     * Remote count for a query string with positional params and a context; returns the int the
     * remote side computes. Uses slot 0: $method_count_0 on the reflective path and operations[0]
     * on the fallback path.
     */
    public int count(String query, Object[] params, TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // The branch depends only on the static flag, so for a given loaded class all calls
	    // through every instance take the same path.
	    if (useNewInvoke) {
		// The long literal is the method identifier that RemoteRef.invoke takes alongside the
		// Method; it belongs to $method_count_0 and must change together with it.
		Object object
		    = ref.invoke(this, $method_count_0,
				 (new Object[] { query, params, context }),
				 7788486245929459085L);
		// The reflective invoke returns the int boxed; casting to Integer and unboxing yields it,
		// and a null or wrongly typed reply would raise a RuntimeException that the first catch
		// rethrows unchanged.
		return ((Integer) object).intValue();
	    }
	    // Fallback path: call number 0 selects operations[0], the count signature, and
	    // interfaceHash tags the call; both must agree with this method.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 0,
			      interfaceHash);
	    try {
		// Arguments go out in the order of the operations[0] signature: query, params, context.
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		// MarshalException is a RemoteException, so it leaves through the RemoteException catch
		// below rather than being wrapped as unexpected.
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    // RemoteRef.invoke(RemoteCall) is declared to throw Exception, which is why each method
	    // ends with a catch-all that wraps unlisted checked exceptions.
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// The result is read with readInt, matching the primitive int return of operations[0], not
		// as a boxed object.
		int i = objectinput.readInt();
		return i;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		// In finally, so the call is released whether reading the result succeeds or fails with
		// UnmarshalException.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    // RuntimeException is caught first so it passes through as-is instead of being wrapped by
	    // the final catch.
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    // TransformException is declared by count, so it is rethrown unchanged.
	    throw transformexception;
	} catch (Exception exception) {
	    // Anything else checked is wrapped in UnexpectedException, itself a RemoteException, so
	    // the caller only ever sees declared exception types.
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote countSQL with the same arguments as count, returning an int; slot 1 in both the
     * Method fields and the operations table.
     */
    public int countSQL(String query, Object[] params,
			TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Reflective path: the three arguments are packed in parameter order into the Object array
	    // handed to invoke.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_countSQL_1,
				 new Object[] { query, params, context },
				 2225392478633132939L);
		// Unboxes the Integer reply; a null reply would throw NullPointerException during
		// unboxing.
		return ((Integer) object).intValue();
	    }
	    // Index 1 selects the countSQL entry of operations.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 1,
			      interfaceHash);
	    try {
		// Writes query, params and context as objects in signature order.
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Primitive int read back with readInt, as the operation returns int.
		int i = objectinput.readInt();
		return i;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		// Releases the call in every outcome of reading the result.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    // Wraps any checked exception other than RemoteException and TransformException.
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote find for a Query object; returns the NormalizedObjectCollection produced remotely,
     * using slot 2.
     */
    public NormalizedObjectCollection find(Query query)
	throws TransformException, RemoteException {
	try {
	    // Single-argument array on the reflective path; the reply is cast to the collection type.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_find_2, new Object[] { query },
				 3535177360185803801L);
		// A reply of another type would throw ClassCastException here, which passes through the
		// RuntimeException catch unchanged.
		return (NormalizedObjectCollection) object;
	    }
	    // Index 2 selects find(Query) in operations.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 2,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The Query is serialized as one object; it must be Serializable or writeObject throws an
		// IOException that becomes MarshalException.
		objectoutput.writeObject(query);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Object results are read with readObject, which can also fail with ClassNotFoundException
		// when the reply's class cannot be resolved.
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		// Both read failures, IOException and ClassNotFoundException, become UnmarshalException so
		// the caller sees one RemoteException type for a bad reply.
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		// done runs after the read attempt whatever its outcome, returning the call to the
		// reference.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote find for a Query with a TransformContext; slot 3.
     */
    public NormalizedObjectCollection find(Query query,
					   TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Arguments go in as query then context, matching $method_find_3's parameter order.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_find_3,
				 new Object[] { query, context },
				 263215249231466276L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 3 selects find(Query, TransformContext).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 3,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// Written in the same order as the reflective array: query first, then context.
		objectoutput.writeObject(query);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Reads and casts the collection exactly as the one-argument find does.
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote find for a query string with positional params and no context; slot 4.
     */
    public NormalizedObjectCollection find(String query, Object[] params)
	throws TransformException, RemoteException {
	try {
	    // Two-element array for the reflective invoke, query then params.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_find_4,
				 new Object[] { query, params },
				 -8948607463416424281L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 4 selects find(String, Object[]).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 4,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The params array is written as one object, so its elements travel serialized inside it.
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Reply read as an object and cast to NormalizedObjectCollection.
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Paged remote find: query, params, a first-result position, a maximum count and a context;
     * slot 5. The stub forwards firstResult and maxResults unchecked, so any range rules are
     * applied remotely if at all.
     */
    public NormalizedObjectCollection find(String query, Object[] params,
					   int firstResult, int maxResults,
					   TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Reflective path boxes the two ints as Integer because the argument array holds only
	    // objects; for example firstResult 20 and maxResults 10 travel as Integer(20) and
	    // Integer(10) in positions 2 and 3.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_find_5,
				 new Object[] { query, params,
						new Integer(firstResult),
						new Integer(maxResults),
						context },
				 3138053302225820842L);
		// Cast of the collection reply, as in the other find overloads.
		return (NormalizedObjectCollection) object;
	    }
	    // Index 5 selects the five-parameter find entry.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 5,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
		// Fallback writes the ints as raw primitives with writeInt between the object arguments,
		// keeping the exact signature order query, params, firstResult, maxResults, context.
		objectoutput.writeInt(firstResult);
		objectoutput.writeInt(maxResults);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Reply read and cast as a NormalizedObjectCollection.
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote find that returns nothing to the caller: the MessageHandler is sent along as an
     * argument; slot 6.
     */
    public void find(String query, Object[] params, MessageHandler handler)
	throws TransformException, RemoteException {
	try {
	    // No result is used on the reflective path; the invoke reply is discarded because the
	    // method is void.
	    if (useNewInvoke)
		ref.invoke(this, $method_find_6,
			   new Object[] { query, params, handler },
			   8449897455468000517L);
	    else {
		// Index 6 selects find(String, Object[], MessageHandler).
		RemoteCall remotecall
		    = ref.newCall(this, operations, 6,
				  interfaceHash);
		try {
		    ObjectOutput objectoutput
			= remotecall.getOutputStream();
		    objectoutput.writeObject(query);
		    objectoutput.writeObject(params);
		    // The handler is written with writeObject like any other argument, so what the remote
		    // side receives depends on how MessageHandler serializes.
		    objectoutput.writeObject(handler);
		} catch (IOException ioexception) {
		    throw new MarshalException
			      ("error marshalling arguments", ioexception);
		}
		// Sends the call; with a void operation there is nothing to read back.
		ref.invoke(remotecall);
		// Releases the call once invoke returns; here done is not wrapped in finally.
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Void remote find with MessageHandler and TransformContext; slot 7.
     */
    public void find(String query, Object[] params, MessageHandler handler,
		     TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Four arguments packed in signature order: query, params, handler, context.
	    if (useNewInvoke)
		ref.invoke(this, $method_find_7,
			   new Object[] { query, params, handler, context },
			   2329544622642910684L);
	    else {
		// Index 7 selects the four-parameter void find.
		RemoteCall remotecall
		    = ref.newCall(this, operations, 7,
				  interfaceHash);
		try {
		    ObjectOutput objectoutput
			= remotecall.getOutputStream();
		    objectoutput.writeObject(query);
		    objectoutput.writeObject(params);
		    // Handler then context, the order operations[7] lists.
		    objectoutput.writeObject(handler);
		    objectoutput.writeObject(context);
		} catch (IOException ioexception) {
		    throw new MarshalException
			      ("error marshalling arguments", ioexception);
		}
		// No reply to read, so done follows directly after invoke.
		ref.invoke(remotecall);
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote find for query string, params and context returning a collection; slot 8.
     */
    public NormalizedObjectCollection find(String query, Object[] params,
					   TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Reflective path with three arguments, reply cast to NormalizedObjectCollection.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_find_8,
				 new Object[] { query, params, context },
				 -5834297922453482969L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 8 selects find(String, Object[], TransformContext), distinct from the void index 6
	    // overload by the third parameter's type.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 8,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// Writes query, params and context in signature order.
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote findAll without arguments; slot 9.
     */
    public NormalizedObjectCollection findAll()
	throws TransformException, RemoteException {
	try {
	    // For a no-argument method the reflective invoke receives null instead of an empty Object
	    // array.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_findAll_9, null,
				 2521791339147103230L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 9 selects findAll().
	    RemoteCall remotecall
		= ref.newCall(this, operations, 9,
			      interfaceHash);
	    // No arguments to marshal, so the call is sent straight away without touching its output
	    // stream.
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Reply read and cast as a NormalizedObjectCollection.
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote findAll with only a TransformContext; slot 10.
     */
    public NormalizedObjectCollection findAll(TransformContext context)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		// One-element argument array holding the context.
		Object object
		    = ref.invoke(this, $method_findAll_10,
				 new Object[] { context },
				 2135118795414976969L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 10 selects findAll(TransformContext).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 10,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The context is the only argument written.
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Paged remote findSQL: query, firstResult, maxResults, params; slot 11. The ints come right
     * after the query here, unlike the paged find.
     */
    public NormalizedObjectCollection findSQL(String query, int firstResult,
					      int maxResults, Object[] params)
	throws TransformException, RemoteException {
	try {
	    // Reflective path boxes both ints and keeps them in positions 1 and 2, matching
	    // $method_findSQL_11's parameter order.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_findSQL_11,
				 new Object[] { query, new Integer(firstResult),
						new Integer(maxResults),
						params },
				 2089237795441775604L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 11 selects findSQL(String, int, int, Object[]).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 11,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		// Primitive ints written with writeInt directly after the query string, then params, the
		// order operations[11] lists.
		objectoutput.writeInt(firstResult);
		objectoutput.writeInt(maxResults);
		objectoutput.writeObject(params);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Reply read as an object and cast to the collection type.
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Paged remote findSQL with a trailing TransformContext; slot 12.
     */
    public NormalizedObjectCollection findSQL(String query, int firstResult,
					      int maxResults, Object[] params,
					      TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Five arguments in order query, boxed firstResult, boxed maxResults, params, context.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_findSQL_12,
				 new Object[] { query, new Integer(firstResult),
						new Integer(maxResults),
						params, context },
				 -2843574276746959405L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 12 selects the five-parameter findSQL.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 12,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		// Same write sequence as index 11, with the context appended last.
		objectoutput.writeInt(firstResult);
		objectoutput.writeInt(maxResults);
		objectoutput.writeObject(params);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote findSQL with query and params only; slot 13.
     */
    public NormalizedObjectCollection findSQL(String query, Object[] params)
	throws TransformException, RemoteException {
	try {
	    // Two-element argument array on the reflective path.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_findSQL_13,
				 new Object[] { query, params },
				 2024696194195004679L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 13 selects findSQL(String, Object[]).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 13,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote findSQL with query, params and context; slot 14.
     */
    public NormalizedObjectCollection findSQL(String query, Object[] params,
					      TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Three arguments in signature order; reply cast to NormalizedObjectCollection.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_findSQL_14,
				 new Object[] { query, params, context },
				 -6400673820706132543L);
		return (NormalizedObjectCollection) object;
	    }
	    // Index 14 selects findSQL(String, Object[], TransformContext).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 14,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		objectoutput.writeObject(params);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObjectCollection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Asks the remote side for the next int key for the given KeyGeneratorInfo; slot 15, whose
     * Method comes from KeyGeneratorRemote.
     */
    public int getNextInt(KeyGeneratorInfo keyInfo)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getNextInt_15,
				 new Object[] { keyInfo }, 5517868835503786989L);
		// Unboxes the Integer reply of the reflective invoke.
		return ((Integer) object).intValue();
	    }
	    // Index 15 selects getNextInt in operations.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 15,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(keyInfo);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// int result read raw with readInt, matching the primitive return.
		int i = objectinput.readInt();
		return i;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Next long key for the given KeyGeneratorInfo; slot 16.
     */
    public long getNextLong(KeyGeneratorInfo keyInfo)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getNextLong_16,
				 new Object[] { keyInfo }, 4340397075739043586L);
		// The reflective reply for a long return is a Long, unboxed here; the cast would fail for
		// an Integer.
		return ((Long) object).longValue();
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 16,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(keyInfo);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Fallback reads eight bytes with readLong, matching the long return of operations[16].
		long l = objectinput.readLong();
		return l;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Next String key for the given KeyGeneratorInfo; slot 17.
     */
    public String getNextString(KeyGeneratorInfo keyInfo)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getNextString_17,
				 new Object[] { keyInfo }, 2670610960508894726L);
		// String results need only a cast, no unboxing, and may be null.
		return (String) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 17,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(keyInfo);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		// A String travels as an object, so it is read with readObject rather than a primitive
		// read.
		return (String) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote getQueries returning the array of query definitions; slot 18. It declares only
     * RemoteException, so it has no TransformException catch.
     */
    public QueryDef[] getQueries() throws RemoteException {
	try {
	    if (useNewInvoke) {
		// No-argument method: null is passed as the argument array.
		Object object
		    = ref.invoke(this, $method_getQueries_18, null,
				 4942321293506273303L);
		// Reply cast to QueryDef[]; an array of another component type fails the cast.
		return (QueryDef[]) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 18,
			      interfaceHash);
	    // No arguments to write before sending index 18.
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (QueryDef[]) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    // With no TransformException declared, any checked exception other than RemoteException
	    // ends up wrapped in UnexpectedException below.
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Looks up one query definition by name remotely; slot 19.
     */
    public QueryDef getQuery(String queryName)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_getQuery_19,
				 new Object[] { queryName }, 8701215876718318193L);
		// Reply cast to a single QueryDef.
		return (QueryDef) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 19,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The name string is the only argument written.
		objectoutput.writeObject(queryName);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return (QueryDef) object;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Asks whether keys remain for the given KeyGeneratorInfo; slot 20. Like getQueries it
     * declares only RemoteException.
     */
    public boolean hasFreeKeys(KeyGeneratorInfo keyInfo)
	throws RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_hasFreeKeys_20,
				 new Object[] { keyInfo }, 6686628072260934790L);
		// The reflective reply is a Boolean, unboxed to the primitive result.
		return ((Boolean) object).booleanValue();
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 20,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(keyInfo);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Fallback reads a raw boolean with readBoolean, matching the primitive return of
		// operations[20].
		boolean bool = objectinput.readBoolean();
		return bool;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    // After RemoteException, the next catch is the catch-all, since no TransformException is
	    // declared here.
	    throw remoteexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends a DataObjectSection to be persisted and returns the section the remote side sends
     * back; slot 21.
     */
    public DataObjectSection persist(DataObjectSection section)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_persist_21,
				 new Object[] { section }, 7599132216590878696L);
		// The caller receives a deserialized object, not the instance it passed in, so changes
		// made remotely are visible only through the returned value.
		return (DataObjectSection) object;
	    }
	    // Index 21 selects persist(DataObjectSection).
	    RemoteCall remotecall
		= ref.newCall(this, operations, 21,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(section);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((DataObjectSection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * persist of a DataObjectSection with a TransformContext; slot 22.
     */
    public DataObjectSection persist(DataObjectSection section,
				     TransformContext context)
	throws TransformException, RemoteException {
	try {
	    // Section then context in the argument array, as $method_persist_22 declares.
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_persist_22,
				 new Object[] { section, context },
				 -8073132323394293135L);
		return (DataObjectSection) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 22,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(section);
		// Context written after the section, matching operations[22].
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((DataObjectSection) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Persists a NormalizedObject and returns the object sent back; slot 23.
     */
    public NormalizedObject persist(NormalizedObject nObject)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_persist_23,
				 new Object[] { nObject }, -4577744701259929014L);
		// Reply cast to NormalizedObject, which must match the type returned remotely.
		return (NormalizedObject) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 23,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The object argument is serialized whole with writeObject.
		objectoutput.writeObject(nObject);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObject) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * persist of a NormalizedObject with a TransformContext; slot 24.
     */
    public NormalizedObject persist(NormalizedObject nObject,
				    TransformContext context)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_persist_24,
				 new Object[] { nObject, context },
				 4129200271011384625L);
		// Reflective reply cast to NormalizedObject.
		return (NormalizedObject) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 24,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(nObject);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObject) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Remote persistOrUpdate for one NormalizedObject; slot 25. The choice between insert and
     * update is made remotely; the stub only forwards.
     */
    public NormalizedObject persistOrUpdate(NormalizedObject nObject)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_persistOrUpdate_25,
				 new Object[] { nObject }, -2331190558929150834L);
		// Returned object replaces, not updates, the caller's copy, since it arrives deserialized.
		return (NormalizedObject) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 25,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(nObject);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObject) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * persistOrUpdate with a TransformContext; slot 26.
     */
    public NormalizedObject persistOrUpdate(NormalizedObject nObject,
					    TransformContext context)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_persistOrUpdate_26,
				 new Object[] { nObject, context },
				 -5642958125212595150L);
		return (NormalizedObject) object;
	    }
	    // Index 26 selects the two-argument persistOrUpdate.
	    RemoteCall remotecall
		= ref.newCall(this, operations, 26,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(nObject);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObject) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Void remote removeMessage for one NormalizedObject; slot 27.
     */
    public void removeMessage(NormalizedObject nObject)
	throws TransformException, RemoteException {
	try {
	    // The reflective reply is ignored because the operation returns void.
	    if (useNewInvoke)
		ref.invoke(this, $method_removeMessage_27,
			   new Object[] { nObject }, -5693590042144398141L);
	    else {
		RemoteCall remotecall
		    = ref.newCall(this, operations, 27,
				  interfaceHash);
		try {
		    ObjectOutput objectoutput
			= remotecall.getOutputStream();
		    objectoutput.writeObject(nObject);
		} catch (IOException ioexception) {
		    throw new MarshalException
			      ("error marshalling arguments", ioexception);
		}
		// No reply to read, so done follows invoke directly.
		ref.invoke(remotecall);
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Void removeMessage with a TransformContext; slot 28.
     */
    public void removeMessage(NormalizedObject nObject,
			      TransformContext context)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke)
		ref.invoke(this, $method_removeMessage_28,
			   new Object[] { nObject, context },
			   2508878303991414751L);
	    else {
		RemoteCall remotecall
		    = ref.newCall(this, operations, 28,
				  interfaceHash);
		try {
		    ObjectOutput objectoutput
			= remotecall.getOutputStream();
		    // Object then context, the order operations[28] lists.
		    objectoutput.writeObject(nObject);
		    objectoutput.writeObject(context);
		} catch (IOException ioexception) {
		    throw new MarshalException
			      ("error marshalling arguments", ioexception);
		}
		ref.invoke(remotecall);
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Removes the messages matched by a Query and returns an int from the remote side; slot 29.
     */
    public int removeMessages(Query query)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_removeMessages_29,
				 new Object[] { query }, 5642997322034329500L);
		// Unboxes the Integer reply on the reflective path.
		return ((Integer) object).intValue();
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 29,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Fallback reads the int result with readInt.
		int i = objectinput.readInt();
		return i;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * removeMessages with a TransformContext; slot 30.
     */
    public int removeMessages(Query query, TransformContext context)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_removeMessages_30,
				 new Object[] { query, context },
				 3440437780571967287L);
		// Integer reply unboxed to the int result.
		return ((Integer) object).intValue();
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 30,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		objectoutput.writeObject(query);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		// Raw int read matching the int return of operations[30].
		int i = objectinput.readInt();
		return i;
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * Sends a NormalizedObject for update and returns the object sent back; slot 31.
     */
    public NormalizedObject update(NormalizedObject normalizedObject)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_update_31,
				 new Object[] { normalizedObject },
				 4687456264022268284L);
		// Reply cast to NormalizedObject.
		return (NormalizedObject) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 31,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// The single argument is written as an object.
		objectoutput.writeObject(normalizedObject);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObject) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    throw transformexception;
	} catch (Exception exception) {
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
    
    /**
     * update with a TransformContext, the last operation, slot 32.
     */
    public NormalizedObject update(NormalizedObject normalizedObject,
				   TransformContext context)
	throws TransformException, RemoteException {
	try {
	    if (useNewInvoke) {
		Object object
		    = ref.invoke(this, $method_update_32,
				 new Object[] { normalizedObject, context },
				 720601259697064829L);
		// Reflective reply cast to NormalizedObject.
		return (NormalizedObject) object;
	    }
	    RemoteCall remotecall
		= ref.newCall(this, operations, 32,
			      interfaceHash);
	    try {
		ObjectOutput objectoutput = remotecall.getOutputStream();
		// Object then context, matching operations[32], the final entry of the table.
		objectoutput.writeObject(normalizedObject);
		objectoutput.writeObject(context);
	    } catch (IOException ioexception) {
		throw new MarshalException("error marshalling arguments",
					   ioexception);
	    }
	    ref.invoke(remotecall);
	    try {
		ObjectInput objectinput = remotecall.getInputStream();
		Object object = objectinput.readObject();
		return ((NormalizedObject) object);
	    } catch (IOException ioexception) {
		throw new UnmarshalException("error unmarshalling return",
					     ioexception);
	    } catch (ClassNotFoundException classnotfoundexception) {
		throw new UnmarshalException("error unmarshalling return",
					     classnotfoundexception);
	    } finally {
		ref.done(remotecall);
	    }
	} catch (RuntimeException runtimeexception) {
	    throw runtimeexception;
	} catch (RemoteException remoteexception) {
	    throw remoteexception;
	} catch (TransformException transformexception) {
	    // TransformException is declared by update and passes through unchanged.
	    throw transformexception;
	} catch (Exception exception) {
	    // Remaining checked exceptions are wrapped so the method still throws only declared types.
	    throw new UnexpectedException("undeclared checked exception",
					  exception);
	}
    }
}
