/*
 * Runs one RPC call through the handler's message flow. processMessage takes the first RPC element
 * of the request and converts its parameters, by position, to the value classes of the flow's
 * input fields. It passes them to handler.onMessage and, unless the call is one-way, builds the
 * response element from the returned output values. Parameter descriptions of the deployed
 * operation are attached where the message context has one.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis.extensions;

import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.external.handler.soap.axis.AxisInputHandler;

import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.message.RPCElement;
import org.apache.axis.message.RPCParam;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis provider for the runtime's RPC-style web services: the parameters of the call are the
 * message flow's inputs, its first output is the return value and the others are OUT parameters.
 */
public class VolanteRPCProvider extends VolanteMessageFlowProvider {

	public VolanteRPCProvider(AxisInputHandler handler) {
		super(handler);
	}

	public void processMessage(MessageContext msgContext, SOAPEnvelope reqEnv, SOAPEnvelope resEnv)
			throws Exception {
		RPCElement body = null;
		Vector bodies = reqEnv.getBodyElements();
		// The loop stops at the first RPC element; any other body elements are ignored.
		for (int i = 0; i < bodies.size() && body == null; i++) {
			if (bodies.get(i) instanceof RPCElement) {
				body = (RPCElement) bodies.get(i);
			}
		}
		if (body == null) {
			throw new AxisFault("No RPC call in the request body");
		}
		// The flow is looked up by the handler's configured name on every call.
		MessageFlow messageFlow = handler.getMessageFlow(handler.getMessageFlowName());
		DataObjectMetaInfo inInfo = messageFlow.createInputDataObject().getMetaInfo();
		Vector params = body.getParams();
		// Parameters bind by position, not by name: three parameters for a flow with two input
		// fields raise a fault before the flow runs.
		if (params.size() != inInfo.getFieldCount()) {
			throw new AxisFault("Incorrect number of parameters");
		}
		Object[] args = new Object[params.size()];
		for (int i = 0; i < args.length; i++) {
			Object value = ((RPCParam) params.get(i)).getObjectValue();
			// Each value is converted to the class of the matching input field, so the flow
			// receives values of its own field types.
			args[i] = JavaUtils.convert(value, inInfo.getFieldDesignerType(i).getValueClass());
		}

		// The result is cast to an array holding the output field values in field order.
		Object[] ret = (Object[]) handler.onMessage(args);
		// With no response envelope the flow has already run, and nothing is written.
		if (resEnv == null) {
			return;
		}
		OperationDesc operation = msgContext.getOperation();
		DataObjectMetaInfo outInfo = messageFlow.createOutputDataObject().getMetaInfo();
		// The response element takes the request's namespace, and a call of method getQuote gives
		// getQuoteResponse.
		RPCElement resBody = new RPCElement(body.getNamespaceURI(), body.getMethodName() + "Response", null);
		for (int i = 0; i < ret.length; i++) {
			// Output value i is named after output field i, with an empty namespace.
			RPCParam param = new RPCParam(new QName("", outInfo.getFieldMetaInfo(i).getName()), ret[i]);
			if (operation != null) {
				// Index 0 takes the operation's return description; the others are looked up by
				// the QName built just above.
				ParameterDesc desc = i == 0 ? operation.getReturnParamDesc()
						: operation.getParamByQName(param.getQName());
				param.setParamDesc(desc);
			}
			resBody.addParam(param);
		}
		resEnv.addBodyElement(resBody);
	}
}
