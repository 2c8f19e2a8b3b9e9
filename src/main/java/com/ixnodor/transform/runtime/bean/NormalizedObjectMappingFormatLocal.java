/*
 * Local view of the mapping-format bean: single and array map overloads plus the two message-name
 * getters. None declares RemoteException, because local EJB calls stay within the same JVM.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

/**
 * Local interface  for Enterprise Bean: NormalizedObjectMappingFormat
 */
public interface NormalizedObjectMappingFormatLocal extends javax.ejb.EJBLocalObject
{
public NormalizedObject map(NormalizedObject source,TransformContext transformContext) throws TransformException ;
public NormalizedObject[] map(NormalizedObject[] sourceObjects,TransformContext transformContext) throws TransformException ;
public String getDestinationMessageName() ;
public String getSourceMessageName() ;
}
