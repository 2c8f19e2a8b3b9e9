/*
 * Contract for running a message flow over an object array, an input source or a DataObject tree.
 * The run methods throw TransformException on failure, while the run2 methods declare only
 * RemoteException. The TX constants give the transaction modes 0, 1 and 2.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;
import java.util.List;

public interface MessageFlow extends Delegator {
    String MESSAGE_FLOW_TYPE = "Message Flow";

    int TX_REQUIRED = 1;
    int TX_REQUIRED_NEW = 2;
    int TX_NOT_REQUIRED = 0;

    Object[] run(Object[] objects, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * Does not declare TransformException and returns a Result typed over the object array.
     */
    Result<Object[]> run2(Object[] objects, TransformContext cxt) throws RemoteException;

    Object[] run(InputSource source,
                 com.ixnodor.transform.runtime.TransformContext cxt) throws TransformException, RemoteException;

    DataObject run(DataObject root, TransformContext cxt) throws TransformException, RemoteException;

    Result<DataObject> run2(DataObject root, TransformContext cxt) throws RemoteException;

    DataObject createInputDataObject() throws RemoteException;

    DataObject createOutputDataObject() throws RemoteException;

    List getOutputPorts() throws RemoteException;

    @Override
    Object call(Callable call) throws RemoteException, Exception;
}
