/*
 * Static entry points that each run one named order flow through VolanteFlowWrapper.invokeFlowXML
 * and return its string result. Each method passes the raw input and ACPrefix as a two-element
 * argument array, and the methods differ only in the flow name and the type of input.
 */
package com.evsano.cartridge.ordertest;

import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.VolanteFlowWrapper;

public class OrderTestFlows
{


	/**
	 * The array is positional, with the input first and ACPrefix second, so swapping the elements
	 * would hand the prefix to the flow as its input.
	 */
	public static String invokeXMLOrderFlowString( String RawIn, String ACPrefix) throws TransformException {
		return VolanteFlowWrapper.invokeFlowXML("OrderFlowString", new Object[] {RawIn, ACPrefix});
	}
	public static String invokeXMLOrderFlowRawMessage( RawMessage RawIn, String ACPrefix) throws TransformException {
		return VolanteFlowWrapper.invokeFlowXML("OrderFlowRawMessage", new Object[] {RawIn, ACPrefix});
	}
	public static String invokeXMLOrderFlowBinary( byte[] RawIn, String ACPrefix) throws TransformException {
		return VolanteFlowWrapper.invokeFlowXML("OrderFlowBinary", new Object[] {RawIn, ACPrefix});
	}
	public static String invokeXMLOrderFlowPOJO( RawMessage RawIn, String ACPrefix) throws TransformException {
		return VolanteFlowWrapper.invokeFlowXML("OrderFlowPOJO", new Object[] {RawIn, ACPrefix});
	}
}
