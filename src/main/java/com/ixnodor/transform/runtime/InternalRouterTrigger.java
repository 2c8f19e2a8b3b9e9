/*
 * Routes each incoming NormalizedObject through a mapping format, which is looked up by the
 * "internalmapping.format" context property, and hands the mapped object to the destination
 * business transaction named by that mapping. setContext performs the lookups. Batch start, each
 * message and batch end are then forwarded to that transaction using the context from
 * getTransformContext. A RemoteException during forwarding becomes a TransformRuntimeException
 * with code SRT450, and any failure in setContext becomes SRT452.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.TriggerContext;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public class InternalRouterTrigger extends AbstractTrigger {
	NormalizedObjectMappingFormat internaMessageMappingFormat = null;
	BusinessTransaction destinationInternalMessageFormat;
	String internalMsgMappingName;
 
	@Override
	public void setContext(TriggerContext cxt) {
		super.setContext(cxt);
		// Any exception, including a failed naming lookup, is wrapped, so setContext only throws
		// unchecked exceptions.
		try {
			internalMsgMappingName = (String) cxt
					.getProperty("internalmapping.format");
			initNormalizedObjectMappingFormat();
		} catch (Exception e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT452");
			tre.setDetail(e);
			throw tre;
		}
	}
	
	@Override
	public void onBatchStart(TransformContext tcxt) throws TransformException {
		try {
			tcxt = this.getTransformContext(tcxt);
			destinationInternalMessageFormat.onBatchStart(tcxt);
		} catch (RemoteException e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT450", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	@Override
	public void onNewMessage(NormalizedObject obj, TransformContext tcxt)
			throws TransformException {
		try {
			tcxt = this.getTransformContext(tcxt);
			// Requires a successful setContext first, because both fields stay null until the
			// lookups have run.
			NormalizedObject destinationNo = internaMessageMappingFormat.map(
					obj, tcxt);
			destinationInternalMessageFormat
					.handleNormalizedObject(destinationNo, tcxt);
		} catch (RemoteException e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT450", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	@Override
	public void onBatchEnd(TransformContext tcxt) throws TransformException {
		try {
			tcxt = this.getTransformContext(tcxt);
			destinationInternalMessageFormat.onBatchEnd(tcxt);
		} catch (RemoteException e) {
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT450", e.getMessage());
			tre.setDetail(e);
			throw tre;
		}
	}

	void initNormalizedObjectMappingFormat() throws NamingException,
			RemoteException {
		// Lookups run only on the first call, so a later setContext with a different mapping name
		// keeps the first mapping and destination.
		if (internaMessageMappingFormat == null) {
			internaMessageMappingFormat = getTriggerContext()
					.lookupNormalizedObjectMappingFormat(internalMsgMappingName);
			destinationInternalMessageFormat = getTriggerContext()
					.lookupBusinessTransaction(internaMessageMappingFormat.getDestinationMessageName());
		}
	}

}
