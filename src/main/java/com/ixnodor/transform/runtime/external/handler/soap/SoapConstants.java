/*
 * Property keys and the endpoint prefix shared by the SOAP handlers.
 */
package com.ixnodor.transform.runtime.external.handler.soap;

public interface SoapConstants {
	public static final String SOAP_METHOD_PROPERTY = "method";
	public static final String WSDL_PROPERTY = "wsdl";
	public static final String LIST_PROPERTY = "list";
	public static final String SOAP_ENDPOINT_PREFIX = "soap:";
	public static final String METHOD_NAMESPACE_PROPERTY = "methodNamespace";
	public static final String SOAP_ACTION_PROPERTY = "soapAction";

}
