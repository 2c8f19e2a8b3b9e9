/*
 * Reference resolver for file-based references. Each of its three operations hands off to a
 * file-specific helper inherited from AbstractReferenceResolver: adding a new reference, preparing
 * a reference from serialized info, and loading it.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

public class FileReferenceResolver extends AbstractReferenceResolver {

	/**
	 * path is a fullName of a file. 
	 */
	public Reference addNewReference( Cartridge cat, String path, SerializationContext cxt ) {
		// Passes null as the third argument to addFileReference, with the path as the file's full
		// name.
		return addFileReference(cat, path, null, cxt);
	}
	
	public Reference prepareReference( ReferenceInfo referenceInfo, CartridgeSerializationContext cxt ) throws SerialException {
		return prepareReferenceFromFile(referenceInfo, cxt);
	}
	
	protected Reference loadReference( Reference reference, ReferenceInfo referenceInfo, CartridgeSerializationContext cartridgeSerializationContext ) throws SerialException {
		return loadReferenceFromFile( reference, referenceInfo, cartridgeSerializationContext );
	}
}
