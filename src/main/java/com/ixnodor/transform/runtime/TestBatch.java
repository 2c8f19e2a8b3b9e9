/*
 * Helpers that look up a batch message by name and run it in both directions. parse collects each
 * object that the batch parser hands to the handler and returns them as an array. serializeBatch
 * writes objects through the batch writer into an in-memory output device: startBatch, then one
 * writeMessage per object, then endBatch, and finally close before the message is read.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.OutputMessageDevice;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

class TestBatch {

  public static BatchMessage lookupBatchMessage(String messageName) throws NamingException {
    // Each call fetches the lookup context from the factory again.
    LookupContext lcxt = LookupContextFactory.getLookupContext();
    return lcxt.lookupBatchMessage(messageName);
  }

  public static DataObject[] parse(BatchMessage batchMessage, InputSource source, TransformContext cxt) throws TransformException, RemoteException {
    final List allObjects = new ArrayList();
    batchMessage.getBatchParser().parseBatch(source, new MessageHandler() {
      @Override
      public boolean handleMessage(DataObject obj, TransformContext cxt) {
        // Parsed objects are kept in the order the parser delivers them.
        allObjects.add(obj);
        return true;
      }
    }, cxt
    );
    return (DataObject[])allObjects.toArray(new DataObject[allObjects.size()]);
  }

  public static RawMessage serializeBatch(BatchMessage batchMessage, DataObject[] messageObjects, TransformContext cxt) throws TransformException, RemoteException {
    OutputMessageDevice device = new OutputMessageDevice();
    BatchWriter writer = batchMessage.getBatchWriter();
    writer.startBatch(device, cxt);
    for (DataObject dataObject : messageObjects) {
      // Each object must be an ExternalObject, or the cast fails.
      writer.writeMessage((ExternalObject)dataObject, device, cxt);
    }
    writer.endBatch(device, cxt);
    device.close();
    return device.getMessage();
  }

}
