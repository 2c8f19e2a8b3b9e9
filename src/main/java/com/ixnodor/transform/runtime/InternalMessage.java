package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A message of the cartridge's own model, whose object is a NormalizedObject; besides parsing,
 * validating and serializing it runs the processing rules defined on it.
 */
public interface InternalMessage extends Message {

    NormalizedObject createNormalizedObject() throws RemoteException;

    DataObjectMetaInfo getMetaInfo() throws RemoteException;

    PersistenceManager getPersistenceManager() throws RemoteException, TransformException;

    /** Runs the processing rules registered under name. */
    DataObject process(String name, DataObject obj, TransformContext cxt) throws RemoteException, TransformException;

    Result process2(String name, DataObject obj, TransformContext cxt) throws RemoteException, TransformException;

    DataObject preprocess(DataObject obj, TransformContext cxt) throws RemoteException, TransformException;

    Result preprocess2(DataObject obj, TransformContext cxt) throws RemoteException, TransformException;

    DataObject postprocess(DataObject obj, TransformContext cxt) throws RemoteException, TransformException;

    Result postprocess2(DataObject obj, TransformContext cxt) throws RemoteException, TransformException;
}
