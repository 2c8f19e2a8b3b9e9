/*
 * Wraps any object as a raw message. The object is returned unchanged as an object, and its bytes
 * are its toString() text encoded with the platform default charset.
 */
package com.ixnodor.transform.runtime;

public class WrapperRawMessage extends AbstractRawMessage {
	
	protected Object object;
	
	public WrapperRawMessage(Object object){
		this.object = object;
	}
	
	@Override
	public Object getAsObject() throws TransformException {
		return object;
	}
	
	public Object getObject() throws TransformException {
		return object;
	}

	@Override
	public byte[] getAsBytes() throws TransformException {
		return convertToBytes(object);
	}

	@Override
	protected byte[] convertToBytes(Object object) throws TransformException {
		// A null wrapped object makes toString() throw NullPointerException here.
		return object.toString().getBytes();
	}

	@Override
	public boolean isBinary() {
		// Reports binary whatever the wrapped object's type.
		return true;
	}
	
	

}
