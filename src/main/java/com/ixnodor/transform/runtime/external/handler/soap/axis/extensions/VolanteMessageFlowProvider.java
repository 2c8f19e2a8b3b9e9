/*
 * Abstract Axis provider that derives a single operation description from the message flow's input
 * and output metadata, and handles requests by preparing a response envelope and delegating to the
 * subclass's processMessage. initServiceDesc builds the OperationDesc once per provider instance,
 * taking the flow from the handler; invoke turns every failure into an AxisFault. Style decides
 * the shape: RPC uses unqualified names, while message style declares no IN parameters and an
 * anyType return.
 */
package com.ixnodor.transform.runtime.external.handler.soap.axis.extensions;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.soap.axis.AxisInputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

import javax.naming.NamingException;
import javax.wsdl.OperationType;
import javax.xml.namespace.QName;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.constants.Style;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.ServiceDesc;
import org.apache.axis.encoding.TypeMapping;
import org.apache.axis.handlers.soap.SOAPService;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.providers.BasicProvider;
import org.apache.axis.utils.XMLUtils;
import org.xml.sax.SAXException;

/**
 * Base class for Volante Message Flow providers
 */

public abstract class VolanteMessageFlowProvider extends BasicProvider {

    /**
     * Option key that invoke reads only for its debug log line.
     */
    private static final String MESSAGE_FLOW = "message.flow";
    protected AxisInputHandler handler;
        
	/**
	 * Set only after a description is built, so a call that failed leaves it false and the next
	 * call tries again.
	 */
	boolean initialized;
    
    protected static Log log = LogFactory.getLog(VolanteMessageFlowProvider.class);

	public VolanteMessageFlowProvider(AxisInputHandler handler) {
		this.handler = handler;
	}

	/**
	 * Initialize the service description
	 */
	public void initServiceDesc(SOAPService service, MessageContext msgContext) throws AxisFault {
		if (initialized) {
			return;
		}
		try {
		    ServiceDesc serviceDesc = service.getServiceDescription();
		    System.out.println("initServiceDesc");
		    String messageFlowName = handler.getMessageFlowName();
		    MessageFlow messageFlow = handler.getMessageFlow(messageFlowName);

		    DataObject inObj = messageFlow.createInputDataObject();
		    OperationDesc operationDesc = new OperationDesc();
		    // RPC uses an unqualified element name; other styles qualify it with the default
		    // namespace, e.g. "urn:x" and flow "Pay" give {urn:x}Pay, which is the name
		    // VolanteMsgProvider matches against the first body element.
		    if (serviceDesc.getStyle() == Style.RPC) {
		    	operationDesc.setElementQName(new QName("", messageFlowName));
		    }
		    else {
			    operationDesc.setElementQName(new QName(serviceDesc.getDefaultNamespace(), messageFlowName));
		    }
		    operationDesc.setName(messageFlowName);

		    DataObjectMetaInfo inInfo = inObj.getMetaInfo();
		    // Message style declares no IN parameters; its body elements are parsed in
		    // processMessage instead.
		    if (serviceDesc.getStyle() != Style.MESSAGE) {
			    for (int i=0;i<inInfo.getFieldCount(); i++) {
			        FieldMetaInfo fieldMetaInfo = inInfo.getFieldMetaInfo(i);
			        ParameterDesc paramDesc = createParamDesc(fieldMetaInfo, serviceDesc, operationDesc);
			        paramDesc.setMode(ParameterDesc.IN);
			        operationDesc.addParameter(paramDesc);
			    }
		    }
		    DataObject outputDataObject = messageFlow.createOutputDataObject();
		    DataObjectMetaInfo outInfo = outputDataObject.getMetaInfo();
		    
		    // The first output field provides the return; the rest become OUT parameters
		    for (int i=0;i<outInfo.getFieldCount();i++) {
		        FieldMetaInfo fieldMetaInfo = outInfo.getFieldMetaInfo(i);
        
		        ParameterDesc paramDesc = createParamDesc(fieldMetaInfo, serviceDesc, operationDesc);
    
		        // For output fields "total" and "status", "total" becomes the return value and
		        // "status" an OUT parameter; under message style the return is typed only as
		        // anyType and Object.
		        if (i == 0) {
		        	if (serviceDesc.getStyle() == Style.MESSAGE) {
		            	operationDesc.setReturnClass(Object.class);
		                operationDesc.setReturnType(Constants.XSD_ANYTYPE);
		        	}
		        	else {
			            operationDesc.setReturnQName(paramDesc.getQName());
			            operationDesc.setReturnType(paramDesc.getTypeQName());
			            operationDesc.setReturnClass(paramDesc.getJavaType());
		        	}
		        } else {
		            // Add to parameter list
		            paramDesc.setMode(ParameterDesc.OUT);
		            // Add to operations
		            operationDesc.addParameter(paramDesc);
		        }
		    }
		    serviceDesc.addOperationDesc(operationDesc);
		} catch (NamingException e) {
			// Lookup failures while fetching the flow leave initialized false and reach Axis as
			// faults.
			throw AxisFault.makeFault(e);
		} catch (RemoteException e) {
			throw AxisFault.makeFault(e);
		}

		initialized = true;
	}


    

  /**
   * Create a ParameterDesc given a FieldMetaInfo
   */
    private ParameterDesc createParamDesc(FieldMetaInfo fieldMetaInfo,
    		ServiceDesc serviceDesc, OperationDesc operationDesc) {
        // TODO - need to add array support (pass field index)
        ParameterDesc paramDesc = new ParameterDesc();
        // Only styles other than RPC set a Java type and take the namespace from the operation's
        // element QName; RPC parameters stay unqualified.
        DesignerType type = fieldMetaInfo.getDesignerType();
        String paramNamespace = "";
        if (serviceDesc.getStyle() != Style.RPC) {
        	Class aClass = getJavaClass(type);
        	paramDesc.setJavaType(aClass);
            QName elementQName = operationDesc.getElementQName();
            if (elementQName != null) {
	            paramNamespace = elementQName.getNamespaceURI();
            }
        }
        paramDesc.setQName(new QName(paramNamespace, fieldMetaInfo.getName()));
        paramDesc.setTypeQName(getTypeQName(serviceDesc, type));
        // Optional fields are declared nillable.
        paramDesc.setNillable(fieldMetaInfo.isOptional());
        return paramDesc;
    }

    /**
     * Return the Java mapping for 'type'.
     * Volante raw messages are treated as String.
     */
    private Class getJavaClass(DesignerType type) {
    	// Raw message fields are mapped to the String value class.
    	if (type == DesignerTypes.RAW_MESSAGE_TYPE) {
    		type = DesignerTypes.STRING_TYPE;
    	}
    	return type.getValueClass();
    }

    /**
     * Return the QName for 'type'.
     * Volante raw messages are treated as String.
     */
    private QName getTypeQName(ServiceDesc serviceDesc, DesignerType type) {
    	if (type == DesignerTypes.RAW_MESSAGE_TYPE) {
    		type = DesignerTypes.STRING_TYPE;
    	}
    	Class javaClass = type.getValueClass();
    	TypeMapping tm = serviceDesc.getTypeMapping();
        QName typeQName;
        // RPC asks the type mapping directly. For other styles an array with no exact mapping
        // takes its component type's QName, and every other case takes getTypeQName(javaClass),
        // replacing the exact lookup's result.
        if (serviceDesc.getStyle() == Style.RPC) {
            typeQName = tm.getTypeQName(javaClass);
        }
        else {
	        typeQName = tm.getTypeQNameExact(javaClass);
	        if ((typeQName == null) && (javaClass.isArray())) {
	            typeQName = tm.getTypeQName(javaClass.getComponentType());
	        } else {
	        	typeQName = tm.getTypeQName(javaClass);
	        }
        }
        
        return typeQName;
    }

    
    /**
     * Prepare the response envelope and hand the request to processMessage,
     * converting failures into Axis faults.
     */
    public void invoke(MessageContext msgContext) throws AxisFault {
        try {
            SOAPService service = msgContext.getService();
            OperationDesc operation = msgContext.getOperation();

            String messageFlow = (String)service.getOption(MESSAGE_FLOW);

            if (log.isDebugEnabled()) {
                log.debug("Enter: VolanteProvider.processMessage(" +
                          messageFlow + ")");
            }

            SOAPEnvelope resEnv = null;

            // One-way operations get no response message, so resEnv reaches processMessage as
            // null.
            if (operation != null &&
                    OperationType.ONE_WAY.equals(operation.getMep())) {
                msgContext.setResponseMessage(null);
            } else {
                Message resMsg = msgContext.getResponseMessage();
                // A response message that already exists is reused; otherwise one is built with
                // the request's SOAP version and schema version and the context's character
                // encoding.
                if (resMsg == null) {
                    // Create the stream ordered in the specified SOAPConstants.
                    resEnv = new SOAPEnvelope(msgContext.getSOAPConstants(),
                                              msgContext.getSchemaVersion());

                    resMsg = new Message(resEnv);
                    String encoding = XMLUtils.getEncoding(msgContext);
                    resMsg.setProperty(SOAPMessage.CHARACTER_SET_ENCODING,
                                       encoding);

                    msgContext.setResponseMessage(resMsg);
                } else {
                    resEnv = resMsg.getSOAPEnvelope();
                }
            }
            Message reqMsg = msgContext.getRequestMessage();
            SOAPEnvelope reqEnv = reqMsg.getSOAPEnvelope();

            processMessage(msgContext, reqEnv, resEnv);
        } catch (SAXException exp) {
            // The exception wrapped by the SAXException is what gets reported, when there is one.
            Exception real = exp.getException();

            if (real == null) {
                real = exp;
            }

            throw AxisFault.makeFault(real);
        } catch (TransformException exp) {
        	Exception faultEx = exp;
            // The TransformException's detail, when it is an Exception, becomes the fault cause
            // instead of the wrapper.
            Throwable real = exp.getDetail();

            if (real instanceof Exception) {
            	faultEx = (Exception) real;
            }

            AxisFault fault = AxisFault.makeFault(faultEx);

            throw fault;
        } catch (Exception exp) {
            AxisFault fault = AxisFault.makeFault(exp);

            // Runtime exceptions are marked in the fault detail so clients can tell them from
            // checked failures.
            if (exp instanceof RuntimeException) {
                fault.addFaultDetail(Constants.QNAME_FAULTDETAIL_RUNTIMEEXCEPTION, "true");
            }

            throw fault;
        }
    }

    /**
     * Process the message
     */
    public abstract void processMessage(MessageContext msgContext, SOAPEnvelope reqEnv, SOAPEnvelope resEnv) throws Exception;

}
