/*
 * write returns nothing, while map returns an Object for the same NormalizedObject and context.
 * writeBatchStart and writeBatchEnd take only the context. Every method except getMappingInfo can
 * fail with TransformException.
 */
package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.MappingInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the output format session bean: the methods of OutputFormatBean, called in
 * the caller's JVM.
 */
public interface OutputFormatLocal extends EJBLocalObject
{
    public void write(NormalizedObject message, TransformContext context) throws TransformException;

    public void writeBatchStart(TransformContext context) throws TransformException;

    public void writeBatchEnd(TransformContext context) throws TransformException;

    public Object map(NormalizedObject message, TransformContext context) throws TransformException;

    public MappingInfo getMappingInfo();
}
