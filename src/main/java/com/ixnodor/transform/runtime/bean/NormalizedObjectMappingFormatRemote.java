/*
 * Remote view that extends both EJBObject and NormalizedObjectMappingFormat, so a container stub
 * can be passed wherever the plain interface is expected. All four methods are redeclared with
 * RemoteException, as every EJB remote method must declare it.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.NormalizedObjectMappingFormat;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface  for Enterprise Bean: NormalizedObjectMappingFormat
 */
public interface NormalizedObjectMappingFormatRemote extends javax.ejb.EJBObject, NormalizedObjectMappingFormat
{

	public NormalizedObject map(NormalizedObject source,TransformContext transformContext) throws TransformException, RemoteException ;
public NormalizedObject[] map(NormalizedObject[] sourceObjects,TransformContext transformContext) throws TransformException, RemoteException ;
public String getDestinationMessageName() throws RemoteException ;
public String getSourceMessageName() throws RemoteException ;
}
