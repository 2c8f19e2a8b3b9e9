/*
 * Forwards each BusinessTransactionRemote call to a BusinessTransaction instance borrowed from the
 * pool inherited from AbstractStaticProxy, and returns that instance once the call ends. A static
 * array of reflected Method objects is resolved once, when the class loads. Each delegating method
 * passes the same array entry as the key both when it borrows and when it releases. Every wrapper
 * follows the same order: borrow, invoke the same-named method with the same arguments, then
 * release in a finally block. The delegate's return value and exceptions reach the caller
 * unchanged.
 */
package com.ixnodor.transform.runtime.proxy;

import com.ixnodor.transform.lang.AbstractStaticProxy;
import com.ixnodor.transform.runtime.BusinessTransaction;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.PhasedParser;
import com.ixnodor.transform.runtime.PhasedWriter;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Holds no instance fields of its own, so any state between calls lives in the superclass pool or
 * in the pooled BusinessTransaction objects.
 */
public class BusinessTransactionProxy extends AbstractStaticProxy implements BusinessTransactionRemote
{
  /**
   * Does nothing beyond the implicit super() call. RemoteException is declared so the
   * constructor's throws clause covers whatever the superclass constructor declares.
   */
  public BusinessTransactionProxy()
    throws RemoteException
  {
  }


  // Each delegating method below refers to its entry in this array by index
  static Method[] methods;
  /**
   * Runs once per class load, before any delegating method can read the array, so every wrapper
   * sees a fully built array.
   */
  static
  {
    try
    {
      // Entry order is a contract with the wrappers below: indices 0-5 are looked up on
      // BusinessTransaction, 6-14 on InternalMessage and 15-34 on Message, 35 entries in all.
      // Overloads such as parse, validate and serialize each take their own slot chosen by
      // parameter list. Inserting or reordering an entry shifts the keys used by every later
      // wrapper unless each hard-coded index is renumbered to match.
      methods = new Method[] {
        BusinessTransaction.class.getMethod("processNormalizedObject2", 
                                            new Class[] { NormalizedObject.class, TransformContext.class }),
        BusinessTransaction.class.getMethod("handleNormalizedObject", 
                                            new Class[] { NormalizedObject.class, TransformContext.class }),
        BusinessTransaction.class.getMethod("processNormalizedObject", 
                                            new Class[] { NormalizedObject.class, TransformContext.class }),
        BusinessTransaction.class.getMethod("onBatchEnd", 
                                            new Class[] { TransformContext.class }),
        BusinessTransaction.class.getMethod("invokeTrigger", 
                                            new Class[] { Properties.class }),
        BusinessTransaction.class.getMethod("onBatchStart", 
                                            new Class[] { TransformContext.class }),
        InternalMessage.class.getMethod("createNormalizedObject", 
                                            new Class[] {  }),
        InternalMessage.class.getMethod("getPersistenceManager", 
                                            new Class[] {  }),
        InternalMessage.class.getMethod("process", 
                                            new Class[] { String.class, DataObject.class, TransformContext.class }),
        InternalMessage.class.getMethod("postprocess", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        InternalMessage.class.getMethod("getMetaInfo", 
                                            new Class[] {  }),
        InternalMessage.class.getMethod("preprocess", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        InternalMessage.class.getMethod("postprocess2", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        InternalMessage.class.getMethod("process2", 
                                            new Class[] { String.class, DataObject.class, TransformContext.class }),
        InternalMessage.class.getMethod("preprocess2", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("getResource", 
                                            new Class[] { String.class }),
        Message.class.getMethod("parse", 
                                            new Class[] { byte[].class, TransformContext.class }),
        Message.class.getMethod("parse", 
                                            new Class[] { InputSource.class, TransformContext.class }),
        Message.class.getMethod("createObject", 
                                            new Class[] {  }),
        Message.class.getMethod("getPhasedWriter", 
                                            new Class[] {  }),
        Message.class.getMethod("validate2", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("validate2", 
                                            new Class[] { String.class, DataObject.class, TransformContext.class }),
        Message.class.getMethod("validate", 
                                            new Class[] { String.class, DataObject.class, TransformContext.class }),
        Message.class.getMethod("validate", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("parse2", 
                                            new Class[] { InputSource.class, TransformContext.class }),
        Message.class.getMethod("parse2", 
                                            new Class[] { byte[].class, TransformContext.class }),
        Message.class.getMethod("serializeMessage", 
                                            new Class[] { DataObject.class, RawMessage.class, TransformContext.class }),
        Message.class.getMethod("serializeMessage", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("serialize2", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("serialize", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("serialize", 
                                            new Class[] { DataObject.class, OutputDevice.class, TransformContext.class }),
        Message.class.getMethod("getMessageInfo", 
                                            new Class[] {  }),
        Message.class.getMethod("getPhasedParser", 
                                            new Class[] {  }),
        Message.class.getMethod("serializeMessage2", 
                                            new Class[] { DataObject.class, TransformContext.class }),
        Message.class.getMethod("serializeMessage2", 
                                            new Class[] { DataObject.class, RawMessage.class, TransformContext.class })
      };
    }
    catch (Exception ex)
    {
      // Any lookup failure, such as a renamed method or a changed parameter list, becomes an Error
      // thrown from the static initializer. Because it is already an Error, the JVM does not wrap
      // it, and the class is left unusable, so later uses fail with NoClassDefFoundError. Only the
      // message is kept; the original exception is not attached as the cause.
      throw new IncompatibleClassChangeError(ex.getMessage());
    }
  }
  /**
   * Passes the Method key to the superclass unchanged and casts the result. If the pool hands back
   * anything that is not a BusinessTransaction, the cast throws ClassCastException before the try
   * block starts, so no release is attempted.
   */
  private BusinessTransaction getPooledObject(Method method)
  {
    return (BusinessTransaction)super.getObjectFromPool(method);
  }

  public Result processNormalizedObject2(NormalizedObject obj, TransformContext context)
    throws TransformException, RemoteException
  {
    // Borrowing happens outside the try block, so a failure to obtain an instance skips the
    // finally block and never releases an object that was not borrowed.
    BusinessTransaction actualObject = getPooledObject(methods[0]);
    try
    {
      return actualObject.processNormalizedObject2(obj, context);
    }
    finally
    {
      // Runs on a normal return and on any exception from the delegate. It must use the same index
      // as the borrow above so the object goes back under the key it was taken with.
      releaseObjectToPool(actualObject, methods[0]);
    }
  }

  public void handleNormalizedObject(NormalizedObject obj, TransformContext context)
    throws TransformException, RemoteException
  {
    // Has no return value, so the only outcome the caller sees is a normal return or an exception
    // thrown by the delegate.
    BusinessTransaction actualObject = getPooledObject(methods[1]);
    try
    {
      actualObject.handleNormalizedObject(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[1]);
    }
  }

  public NormalizedObject processNormalizedObject(NormalizedObject obj, TransformContext context)
    throws TransformException, RemoteException
  {
    // Index 2 is the single-result processNormalizedObject. Index 0 is the Result-returning
    // processNormalizedObject2, which takes the same parameter types.
    BusinessTransaction actualObject = getPooledObject(methods[2]);
    try
    {
      return actualObject.processNormalizedObject(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[2]);
    }
  }

  public void onBatchEnd(TransformContext context)
    throws TransformException, RemoteException
  {
    // Each call borrows its own instance. Nothing in this class ties the instance used here to the
    // one that served onBatchStart or the per-object calls in between.
    BusinessTransaction actualObject = getPooledObject(methods[3]);
    try
    {
      actualObject.onBatchEnd(context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[3]);
    }
  }

  public Object invokeTrigger(Properties prop)
    throws TransformException, RemoteException
  {
    // The Properties argument is passed through as is. The Object result is returned after the
    // instance has already gone back to the pool.
    BusinessTransaction actualObject = getPooledObject(methods[4]);
    try
    {
      return actualObject.invokeTrigger(prop);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[4]);
    }
  }

  public void onBatchStart(TransformContext context)
    throws TransformException, RemoteException
  {
    // Borrowed and released within this call alone, so any per-batch state must be held somewhere
    // other than on a specific pooled instance for onBatchEnd to see it.
    BusinessTransaction actualObject = getPooledObject(methods[5]);
    try
    {
      actualObject.onBatchStart(context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[5]);
    }
  }

  public NormalizedObject createNormalizedObject()
    throws RemoteException
  {
    // The first entry taken from InternalMessage. The call still compiles through the
    // BusinessTransaction reference, so BusinessTransaction must expose this method.
    BusinessTransaction actualObject = getPooledObject(methods[6]);
    try
    {
      return actualObject.createNormalizedObject();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[6]);
    }
  }

  public PersistenceManager getPersistenceManager()
    throws RemoteException, TransformException
  {
    // The returned PersistenceManager reaches the caller after its source instance has been
    // released. The caller keeps using the returned object with no link to that instance.
    BusinessTransaction actualObject = getPooledObject(methods[7]);
    try
    {
      return actualObject.getPersistenceManager();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[7]);
    }
  }

  public DataObject process(String name, DataObject obj, TransformContext context)
    throws RemoteException, TransformException
  {
    // Forwards all three arguments in their original order. The name string is not checked or
    // changed here.
    BusinessTransaction actualObject = getPooledObject(methods[8]);
    try
    {
      return actualObject.process(name, obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[8]);
    }
  }

  public DataObject postprocess(DataObject obj, TransformContext context)
    throws RemoteException, TransformException
  {
    // Index 9 is postprocess, which returns a DataObject. Its Result-returning counterpart
    // postprocess2 uses index 12.
    BusinessTransaction actualObject = getPooledObject(methods[9]);
    try
    {
      return actualObject.postprocess(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[9]);
    }
  }

  public DataObjectMetaInfo getMetaInfo()
    throws RemoteException
  {
    // Declares only RemoteException. This compiles only if the delegate's getMetaInfo declares no
    // checked exception beyond it.
    BusinessTransaction actualObject = getPooledObject(methods[10]);
    try
    {
      return actualObject.getMetaInfo();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[10]);
    }
  }

  public DataObject preprocess(DataObject obj, TransformContext context)
    throws RemoteException, TransformException
  {
    // Paired with preprocess2 at index 14. Both take the same parameter types but return different
    // types.
    BusinessTransaction actualObject = getPooledObject(methods[11]);
    try
    {
      return actualObject.preprocess(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[11]);
    }
  }

  public Result postprocess2(DataObject obj, TransformContext context)
    throws RemoteException, TransformException
  {
    // Result-returning variant of postprocess, keyed by the InternalMessage entry at index 12.
    BusinessTransaction actualObject = getPooledObject(methods[12]);
    try
    {
      return actualObject.postprocess2(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[12]);
    }
  }

  public Result process2(String name, DataObject obj, TransformContext context)
    throws RemoteException, TransformException
  {
    // Uses index 13, not 8, so the pool key matches process2 rather than process, even though both
    // take the same parameter types.
    BusinessTransaction actualObject = getPooledObject(methods[13]);
    try
    {
      return actualObject.process2(name, obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[13]);
    }
  }

  public Result preprocess2(DataObject obj, TransformContext context)
    throws RemoteException, TransformException
  {
    // The last InternalMessage entry. Index 15 onward comes from Message.
    BusinessTransaction actualObject = getPooledObject(methods[14]);
    try
    {
      return actualObject.preprocess2(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[14]);
    }
  }

  public byte[] getResource(String name)
    throws TransformException, RemoteException
  {
    // The resource name is forwarded unchanged. The returned byte array comes straight from the
    // delegate.
    BusinessTransaction actualObject = getPooledObject(methods[15]);
    try
    {
      return actualObject.getResource(name);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[15]);
    }
  }

  public DataObject parse(byte[] data, TransformContext context)
    throws TransformException, RemoteException
  {
    // byte[] overload of parse at index 16. The InputSource overload takes index 17, the opposite
    // order from parse2 at indices 24 and 25.
    BusinessTransaction actualObject = getPooledObject(methods[16]);
    try
    {
      return actualObject.parse(data, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[16]);
    }
  }

  public DataObject parse(InputSource doc, TransformContext context)
    throws TransformException, RemoteException
  {
    // InputSource overload, keyed by the entry whose parameter list starts with InputSource.class.
    BusinessTransaction actualObject = getPooledObject(methods[17]);
    try
    {
      return actualObject.parse(doc, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[17]);
    }
  }

  public DataObject createObject()
    throws RemoteException
  {
    // Returns whatever new or existing object the delegate supplies. This class makes no copy.
    BusinessTransaction actualObject = getPooledObject(methods[18]);
    try
    {
      return actualObject.createObject();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[18]);
    }
  }

  public PhasedWriter getPhasedWriter()
    throws RemoteException
  {
    // The PhasedWriter is handed to the caller after the instance that produced it has gone back
    // to the pool.
    BusinessTransaction actualObject = getPooledObject(methods[19]);
    try
    {
      return actualObject.getPhasedWriter();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[19]);
    }
  }

  public Result validate2(DataObject obj, TransformContext context)
    throws RemoteException
  {
    // Declares only RemoteException. This compiles only if the delegate's validate2 throws no
    // checked TransformException.
    BusinessTransaction actualObject = getPooledObject(methods[20]);
    try
    {
      return actualObject.validate2(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[20]);
    }
  }

  public Result validate2(String name, DataObject obj, TransformContext context)
    throws RemoteException
  {
    // Three-argument overload at index 21. The two-argument form uses index 20.
    BusinessTransaction actualObject = getPooledObject(methods[21]);
    try
    {
      return actualObject.validate2(name, obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[21]);
    }
  }

  public void validate(String name, DataObject obj, TransformContext context)
    throws TransformException, RemoteException
  {
    // The named validate is index 22, listed before the unnamed form at index 23. This is the
    // reverse of the validate2 order.
    BusinessTransaction actualObject = getPooledObject(methods[22]);
    try
    {
      actualObject.validate(name, obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[22]);
    }
  }

  public void validate(DataObject obj, TransformContext context)
    throws TransformException, RemoteException
  {
    // Two-argument validate at index 23. It signals failure only by throwing, since it returns
    // nothing.
    BusinessTransaction actualObject = getPooledObject(methods[23]);
    try
    {
      actualObject.validate(obj, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[23]);
    }
  }

  public Result parse2(InputSource document, TransformContext context)
    throws RemoteException
  {
    // InputSource comes first among the parse2 entries, so it takes index 24, while parse's
    // InputSource overload takes 17.
    BusinessTransaction actualObject = getPooledObject(methods[24]);
    try
    {
      return actualObject.parse2(document, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[24]);
    }
  }

  public Result parse2(byte[] data, TransformContext context)
    throws RemoteException
  {
    // byte[] overload of parse2 at index 25. Like the other Result-returning wrappers, it declares
    // only RemoteException.
    BusinessTransaction actualObject = getPooledObject(methods[25]);
    try
    {
      return actualObject.parse2(data, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[25]);
    }
  }

  public void serializeMessage(DataObject inputData, RawMessage outputMessage, TransformContext context)
    throws TransformException, RemoteException
  {
    // Writes into the caller-supplied RawMessage and returns nothing. The array lists this
    // three-argument overload first, at index 26.
    BusinessTransaction actualObject = getPooledObject(methods[26]);
    try
    {
      actualObject.serializeMessage(inputData, outputMessage, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[26]);
    }
  }

  public RawMessage serializeMessage(DataObject inputData, TransformContext context)
    throws TransformException, RemoteException
  {
    // Two-argument serializeMessage at index 27. It returns the RawMessage built by the delegate.
    BusinessTransaction actualObject = getPooledObject(methods[27]);
    try
    {
      return actualObject.serializeMessage(inputData, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[27]);
    }
  }

  public Result serialize2(DataObject data, TransformContext context)
    throws RemoteException
  {
    // Index 28 sits between serializeMessage and serialize in the array, so shifting any entry
    // around it changes this key.
    BusinessTransaction actualObject = getPooledObject(methods[28]);
    try
    {
      return actualObject.serialize2(data, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[28]);
    }
  }

  public byte[] serialize(DataObject data, TransformContext context)
    throws TransformException, RemoteException
  {
    // byte[]-returning serialize at index 29. The OutputDevice overload follows at 30.
    BusinessTransaction actualObject = getPooledObject(methods[29]);
    try
    {
      return actualObject.serialize(data, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[29]);
    }
  }

  public void serialize(DataObject data, OutputDevice device, TransformContext context)
    throws TransformException, RemoteException
  {
    // Output goes to the caller's OutputDevice. This wrapper neither flushes nor closes the
    // device.
    BusinessTransaction actualObject = getPooledObject(methods[30]);
    try
    {
      actualObject.serialize(data, device, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[30]);
    }
  }

  public MessageInfo getMessageInfo()
    throws RemoteException
  {
    // Parameterless getter. It still borrows and releases a full pooled instance for the single
    // call.
    BusinessTransaction actualObject = getPooledObject(methods[31]);
    try
    {
      return actualObject.getMessageInfo();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[31]);
    }
  }

  public PhasedParser getPhasedParser()
    throws RemoteException
  {
    // As with getPhasedWriter, the returned parser is handed over after its instance has been
    // released.
    BusinessTransaction actualObject = getPooledObject(methods[32]);
    try
    {
      return actualObject.getPhasedParser();
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[32]);
    }
  }

  public Result serializeMessage2(DataObject inputData, TransformContext context)
    throws RemoteException
  {
    // Index 33 is the two-argument serializeMessage2. This is the reverse of serializeMessage,
    // whose three-argument form comes first.
    BusinessTransaction actualObject = getPooledObject(methods[33]);
    try
    {
      return actualObject.serializeMessage2(inputData, context);
    }
    finally
    {
      releaseObjectToPool(actualObject, methods[33]);
    }
  }

  public Result serializeMessage2(DataObject inputData, RawMessage outputMessage, TransformContext context)
    throws RemoteException
  {
    // The last array entry, index 34. Adding a method means appending an entry here and using
    // index 35 in its wrapper.
    BusinessTransaction actualObject = getPooledObject(methods[34]);
    try
    {
      return actualObject.serializeMessage2(inputData, outputMessage, context);
    }
    finally
    {
      // Releases under methods[34], matching the borrow above. A mismatched index would return the
      // object under a different method's key.
      releaseObjectToPool(actualObject, methods[34]);
    }
  }

}
