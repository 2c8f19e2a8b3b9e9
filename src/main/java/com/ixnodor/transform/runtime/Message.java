/*
 * Groups what a caller does with one message type: create an object, parse input into it, validate
 * it and write it back out. Most operations have overloads for byte arrays, an InputSource, an
 * OutputDevice or a RawMessage, and every method may raise RemoteException. The forms ending in 2
 * declare no TransformException, so their Result has to be checked for errors.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

/**
 * A message type of a cartridge: it parses raw input into its data object, validates the object
 * and serializes it back. The "2" forms return a Result that carries the errors instead of
 * throwing them.
 */
public interface Message {

    MessageInfo getMessageInfo() throws RemoteException;

    /** A new, empty data object of this message. */
    DataObject createObject() throws RemoteException;

    DataObject parse(InputSource source, TransformContext cxt) throws TransformException, RemoteException;

    DataObject parse(byte[] source, TransformContext cxt) throws TransformException, RemoteException;

    Result parse2(InputSource source, TransformContext cxt) throws RemoteException;

    Result parse2(byte[] source, TransformContext cxt) throws RemoteException;

    /** Runs the default validation. */
    void validate(DataObject obj, TransformContext cxt) throws TransformException, RemoteException;

    /** Runs the validation registered under name. */
    void validate(String name, DataObject obj, TransformContext cxt) throws TransformException, RemoteException;

    Result validate2(DataObject obj, TransformContext cxt) throws RemoteException;

    Result validate2(String name, DataObject obj, TransformContext cxt) throws RemoteException;

    /**
     * Returns the serialized bytes, whereas the next overload writes them to a device that the
     * caller supplies.
     */
    byte[] serialize(DataObject obj, TransformContext cxt) throws TransformException, RemoteException;

    void serialize(DataObject obj, OutputDevice device, TransformContext cxt) throws TransformException, RemoteException;

    Result serialize2(DataObject obj, TransformContext cxt) throws RemoteException;

    RawMessage serializeMessage(DataObject obj, TransformContext cxt) throws TransformException, RemoteException;

    /**
     * Writes into a RawMessage that the caller supplies instead of returning one.
     */
    void serializeMessage(DataObject obj, RawMessage output, TransformContext cxt) throws TransformException, RemoteException;

    Result serializeMessage2(DataObject obj, TransformContext cxt) throws RemoteException;

    Result serializeMessage2(DataObject obj, RawMessage output, TransformContext cxt) throws RemoteException;

    /** A resource shipped with the message's cartridge. */
    byte[] getResource(String name) throws TransformException, RemoteException;

    /**
     * The phased parser and writer work section by section, which the whole-message methods above
     * do not.
     */
    PhasedParser getPhasedParser() throws RemoteException;

    PhasedWriter getPhasedWriter() throws RemoteException;
}
