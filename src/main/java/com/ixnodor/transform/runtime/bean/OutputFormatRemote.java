package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.OutputFormat;

import javax.ejb.EJBObject;

/**
 * Remote interface of the output format session bean: the runtime's OutputFormat as an EJB object.
 */
public interface OutputFormatRemote extends EJBObject, OutputFormat
{
}
