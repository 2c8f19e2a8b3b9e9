/*
 * Wraps one object for a transfer inside this JVM. Its only flavor is the JVM-local object type,
 * and the type's class name is a parameter of that flavor. Only a request in that same flavor
 * returns the object itself.
 */
package com.ixnodor.transform.swing.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * An object dragged or copied within this program, offered in the local-object flavor of its
 * class.
 */
public class LocalObjectTransferable implements Transferable {

	private final Object object;
	private final DataFlavor flavor;

	public LocalObjectTransferable(Object object, Class type) {
		this.object = object;
		this.flavor = createLocalObjectFlavor(type);
	}

	/** @return the flavor of objects of the class passed within this program. */
	public static DataFlavor createLocalObjectFlavor(Class type) {
		try {
			// For type String the MIME type ends in ";class=\"java.lang.String\"". The type's own
			// class loader is passed so the flavor can resolve classes that the default loader
			// cannot see.
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + type.getName() + "\"", null,
					type.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot make a flavor of " + type.getName() + ": " + e);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { flavor };
	}

	public boolean isDataFlavorSupported(DataFlavor other) {
		return flavor.equals(other);
	}

	public Object getTransferData(DataFlavor other) throws UnsupportedFlavorException {
		// Any flavor other than the one built from the constructor's type is refused with the
		// standard exception.
		if (!flavor.equals(other)) {
			throw new UnsupportedFlavorException(other);
		}
		return object;
	}
}
