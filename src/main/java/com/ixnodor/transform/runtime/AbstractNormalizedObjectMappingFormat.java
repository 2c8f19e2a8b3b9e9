/*
 * Provides the base for mappings from one normalized object to another, keeping only the source
 * and destination internal message names; the superclass gets empty name and type strings.
 * Subclasses implement the single-object map, and the array form applies it to each element in
 * order with the same context.
 */
package com.ixnodor.transform.runtime;

import java.rmi.RemoteException;

public abstract class AbstractNormalizedObjectMappingFormat extends
		AbstractServiceElement implements NormalizedObjectMappingFormat {

	private LookupContext lcxt;

	protected AbstractNormalizedObjectMappingFormat(
			String sourceInternalMessageName,
			String destinationInternalMessageName) {
		super("", "");
		this.sourceInternalMessageName = sourceInternalMessageName;
		this.destinationInternalMessageName = destinationInternalMessageName;
	}

	protected String sourceInternalMessageName;

	protected String destinationInternalMessageName;

	public String getDestinationMessageName() throws RemoteException {
		return destinationInternalMessageName;
	}

	public String getSourceMessageName() throws RemoteException {
		return sourceInternalMessageName;
	}

	abstract public NormalizedObject map(NormalizedObject sourceNormalizedObject,
			TransformContext tcxt) throws TransformException, RemoteException;

	public NormalizedObject[] map(NormalizedObject[] sourceNormalizedObject,
			TransformContext tcxt) throws TransformException, RemoteException {
		// The result has the same length as the input, and slot i holds the mapping of element i;
		// an empty array gives an empty result.
		NormalizedObject[] destinationNormalizedObject = new NormalizedObject[sourceNormalizedObject.length];
		for (int i = 0; i < sourceNormalizedObject.length; i++) {
			destinationNormalizedObject[i] = map(sourceNormalizedObject[i],
					tcxt);
		}
		return destinationNormalizedObject;
	}

}
