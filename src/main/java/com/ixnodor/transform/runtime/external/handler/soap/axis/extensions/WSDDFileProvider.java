package com.ixnodor.transform.runtime.external.handler.soap.axis.extensions;

import javax.xml.namespace.QName;

import org.apache.axis.ConfigurationException;
import org.apache.axis.configuration.FileProvider;
import org.apache.axis.handlers.soap.SOAPService;

/**
 * A file-based WSDD configuration that also lets callers fetch a deployed service by name.
 */
public class WSDDFileProvider extends FileProvider {

	/**
	 * @param filename
	 */
	public WSDDFileProvider(String filename) {
		super(filename);
	}

	/**
	 * @param basepath
	 * @param filename
	 * @throws ConfigurationException
	 */
	public WSDDFileProvider(String basepath, String filename)
			throws ConfigurationException {
		super(basepath, filename);
	}

	/** Locate a registered stateful SOAPService 
	 * 
	 * @param qname  	Name of the SOAPService to locate
	 * 
	 * @return SOAPService	instance used to handle request
	 * 
	 * @throws ConfigurationException
	 */
	public SOAPService getService(QName qname) throws ConfigurationException{
		// Returns the instance held by the loaded deployment for this name.
		return getDeployment().getService(qname);
	}


}
