/*
 * A callback that turns a referred element or serialized reference data into Reference objects,
 * and that builds a message about a file during cartridge serialization from a default text.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

public interface ReferenceResolver {
	
	Reference onNewReference(IDesignElement refered) throws DesignerException;
	
	Reference createReference(ReferenceInfo refInfo,SerializationContext context) throws SerialException;
	
	String resolveMessage(CartridgeSerializationContext context, String file, String defaultErrorMessage);
}
