/*
 * Turns DataObjects into byte arrays and back, so subclasses only have to store and fetch raw
 * bytes by a long position. write serializes through DataObjectDataIO into an in-memory buffer and
 * passes the bytes to writeData. The position that writeData returns is what read later passes to
 * readData, and read then parses the bytes into an object the caller supplies. IOException from
 * storage is rethrown as TransformException.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.io.DataObjectDataIO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class AbstractDataObjectCache implements
		DataObjectCache {

	public abstract long writeData(byte[] data) throws IOException;
	public abstract byte[] readData(long position) throws IOException;
	
	public AbstractDataObjectCache(){
	}
	
	public long write(DataObject elm) throws TransformException {
		byte[] data = serialize(elm);
		try {
			return writeData(data);
		} catch (IOException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}
	
	public void read(long position, DataObject obj) throws TransformException {
		try {
			byte[] bytes = readData(position);
			deserialize(bytes, obj);
		} catch (IOException e){
			throw new TransformException(e.getMessage(), e);
		}
	}
	
	private byte[] serialize(DataObject elm) throws TransformException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(out);
		DataObjectDataIO.serialize(elm, dataOutput);
		return out.toByteArray();
	}
	
	/**
	 * Fills the object the caller passes in rather than creating one. Parse errors surface as the
	 * unchecked TransformRuntimeException, while storage errors stay checked.
	 */
	private void deserialize(byte[] bytes, DataObject obj) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			DataInputStream dataInput = new DataInputStream(bis);
			DataObjectDataIO.parse(obj, dataInput);
		} catch (TransformException e) {
			throw new TransformRuntimeException(e.getMessage(), e);
		}
	}
}
