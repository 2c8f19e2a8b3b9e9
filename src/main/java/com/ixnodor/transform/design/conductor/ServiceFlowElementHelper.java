/*
 * Looks up messages, mappings and message flows in a project scope, and validates the names that
 * flow elements use to refer to them. Instance methods delegate to a ProjectScope that is either
 * given directly or taken from the Cartridge ancestor of a model's parent. The SupportFormula
 * variants treat a name starting with '=' as a formula and return a shared undefined placeholder
 * instead of looking the name up. The static checkServiceElement reports errors for null, formula,
 * unknown and wrongly typed names. canAssign and isEqual compare designer types, handling null on
 * either side.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.BatchExternalMessage;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Predicate;

import java.util.List;

public class ServiceFlowElementHelper {
	
    /**
     * Used with canAssign(src, dests), where a match on any one entry is enough; the serialize
     * output and the structured parse input are both checked against this list.
     */
    public static final DesignerType[] RAW_TYPES = new DesignerType[]{
        DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE, DataTypeConstants.DESIGNER_STRING_TYPE, DataTypeConstants.DESIGNER_BINARY_TYPE };
    public static final DesignerType[] ONLY_RAW_TYPE = new DesignerType[]{DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE};
    
    public static final String OPTION = "Option";
    
    private ProjectScope projectScope;
    
    
    public ServiceFlowElementHelper(ProjectScope projectScope) {
        this.projectScope = projectScope;
    }
    
    /**
     * The Cartridge ancestor is cast to ProjectScope, so this constructor fails with a
     * ClassCastException if that ancestor does not implement ProjectScope.
     */
    public ServiceFlowElementHelper(ProcessMessageFlowModel model) {
        this.projectScope = (ProjectScope) model.getParent().getAncestorElement(Cartridge.class);
    }    
    
    /**
     * Null name gives null. A formula name such as '=expr' yields the undefined message
     * placeholder, and that placeholder's format is returned. A plain name is looked up in the
     * scope, and if the scope returns null, the result is null.
     */
    public DesignerType getMessageVariableType(String messageName) {
        if (messageName != null) {
            IMessage message = getMessageSupportFormula(messageName);
            if (message != null) {                
                return message.getMessageStructure().getNormalizedFormat();
            } else if (messageName.startsWith("=")){
                return UndefinedMessage.getUndefinedMessage().getNormalizedFormat();
            }
        }
        return null;
    }
    
    /**
     * Formula names are never looked up in the scope, because their real target is only known when
     * the formula is evaluated.
     */
    public IMessage getMessageSupportFormula(String messageName) {
        if (isFormulaServiceElement(messageName))
            return (IMessage) getUndefinedServiceElement(IMessage.class);
        return getMessage(messageName);
    }
    
	public IMessage getMessage(String messageName) {
        return projectScope.getMessage(messageName);
	}   

    public final List getExternalMessages(){
        return projectScope.getExternalMessages();
    }

    public final ExternalMessage getExternalMessage(String messageName){
        return projectScope.getExternalMessage(messageName);
    }
    
    /**
     * Looks up the internal message registered under the fixed name TransformException.
     */
    public final InternalMessage getTransformExceptionMessage() {
        return projectScope.getInternalMessage("TransformException");        
    }
    
	public List getMessageFlows() {
        List messageFlows = projectScope.getMessageFlows();
        return messageFlows;
	}
    
	public MessageFlow getMessageFlow(String messageFlowName) {
        Object o = projectScope.getMessageFlow(messageFlowName);
        return (MessageFlow)o;
	}    

    public final List getInternalMessages() {
        List internalMessages = projectScope.getInternalMessages();
        return internalMessages;
    }
    
    public InternalMessage getInternalMessage(String internalMessageName) {
        return projectScope.getInternalMessage(internalMessageName);
    }
    
	public MessageMapping getMessageMappingSupportFormula(String messageMappingName) {
        if (isFormulaServiceElement(messageMappingName))
            return (MessageMapping) getUndefinedServiceElement(MessageMapping.class);
        return getMessageMapping(messageMappingName);
	}
    
	public MessageFlow getMessageFlowSupportFormula(String messageFlowName) {
        if (isFormulaServiceElement(messageFlowName))
            return (MessageFlow) getUndefinedServiceElement(MessageFlow.class);
        return getMessageFlow(messageFlowName);
	}
    
	public MessageMapping getMessageMapping(String messageMappingName) {
        return projectScope.getMessageMapping(messageMappingName);
	}    
    
    public List getMessageMappings()
    {
        List mappings = projectScope.getMessageMappings();
        return mappings;
    }
        
    /**
     * The predicate returns true for messages that are not batched, and those are the ones passed
     * to removeIf. The list that is returned is the same object obtained from the scope.
     */
    public List getAllBatchedMessages() {
        List messages = projectScope.getMessages();
        ListUtil.removeIf(messages, new Predicate() {
            public boolean evaluate(Object object) {
                IMessage mes = (IMessage) object;
                return !mes.isBatchedMessage();
            }
        });
        return messages;
    }

	/**
	 * Matches classes by identity, not by isAssignableFrom. The three message types and
	 * PersistenceManager give the undefined message, MessageMapping gives the undefined mapping,
	 * and MessageFlow gives the undefined flow. Any other class gives null, for example
	 * ExternalMessage.class, even though it is a message type.
	 */
	public static ServiceElement getUndefinedServiceElement(Class serviceType) {
		if (serviceType == IMessage.class || 
            serviceType == InternalMessage.class ||
            serviceType == BatchExternalMessage.class) {
			return UndefinedMessage.getUndefinedMessage();
		} else if (serviceType == PersistenceManager.class) {
            return UndefinedMessage.getUndefinedMessage();
        } else if (serviceType == MessageMapping.class) {
            return UndefinedMessage.getUndefinedMapping();
		} else if (serviceType == MessageFlow.class) {
			return MessageFlow.getUndefinedMessageFlow();
		} 
		return null;
	}	

    /**
     * Checks run in a fixed order. A null name reports MFL103. A formula name is checked as a
     * formula and then returns a placeholder. A name the flow cannot resolve reports MFL104. An
     * element that is not an instance of serviceType reports MFL105. Null is returned after
     * MFL103, MFL104 and MFL105, and the resolved element is returned otherwise.
     */
    public static IDesignElement checkServiceElement(MessageFlow elm,
                                                     String serviceName, 
                                                     Class serviceType, 
                                                     Object location, 
                                                     String property, 
                                                     ValidationMessageListener listener) {
        if (serviceName == null) {
            listener.validationErrorFormatted("MFL103", property, location, property);
            return null;
        }
        if (isFormulaServiceElement(serviceName)){            
            try{     
                // Drops only the leading '=', so '=Name' becomes 'Name' before its type is
                // computed in the flow's model.
                String formula = serviceName.substring(1);
                Object formulaType = MessageFlowFormulaHelper.getFormulaType(formula, elm.getModel());
                DesignerType type = DataTypeConstants.toDesignerType(formulaType);
                // The formula must produce something assignable to a string, since its value is
                // used as a service name at run time; any other result type reports MFL134.
                if (!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE, type))
                    listener.validationError("MFL134", property, location, property);                
            } catch(FormulaException e) {
                listener.validationErrorFormatted("MFL135", new Object[]{property, location.toString(), e.getMessage()}, location, property); 
            } catch(DataTypeException e) {
                listener.validationError("MFL1016", property, location, property); 
            }
            // Returned even when the formula check reported an error, so callers carry on
            // validating against the placeholder. For types that have no placeholder this is null.
            return getUndefinedServiceElement(serviceType);
        }
        IDesignElement serviceElm = elm.getServiceElement(serviceName);
        if (serviceElm == null) {
            listener.validationErrorFormatted("MFL104", new Object[]{property, serviceName}, location, property);
            return null;
        }
        if (!serviceType.isInstance(serviceElm)) {
            listener.validationErrorFormatted("MFL105", new Object[]{property, serviceName}, location, property);
            return null;
        }
        return serviceElm;
    }
    
    public static boolean isFormulaServiceElement(String serviceName) {
       	return isFormula(serviceName);
    }
    
    /**
     * Only a leading '=' counts: " =x" and null both give false.
     */
    public static boolean isFormula(String propertyName) {
    	if (propertyName != null && propertyName.startsWith("=")){
            return true;
        }
        return false;   	
    }
    
    /**
     * Identity comes first, so two nulls are assignable. If exactly one side is null the answer is
     * false. Otherwise dest decides whether it accepts src.
     */
    public static boolean canAssign(DesignerType src, DesignerType dest) {
        if (src == dest) {
            return true;
        }
        if (src == null || dest == null) {
            return false;
        }
        return dest.isAssignableFrom(src);
    }

    /**
     * Follows the same null rules as canAssign, but uses equals instead of assignability.
     */
    public static boolean isEqual(DesignerType src, DesignerType dest) {
        if (src == dest) {
            return true;
        }
        if (src == null || dest == null) {
            return false;
        }
        return ((Object)dest).equals(src);
    }
    
    /**
     * Returns true on the first destination that accepts src; an empty array gives false.
     */
    public static boolean canAssign(DesignerType src, DesignerType[] dests) {
        for (int i = 0; i < dests.length; i++) {
            DesignerType dest = dests[i];
            if (canAssign(src, dest)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A static form of the instance lookup. It reaches the scope through the given flow and casts
     * the TransformException internal message to ExceptionMessage.
     */
    public static ExceptionMessage getTransformExceptionMessage(MessageFlow messageFlow) {
        ProjectScope projectScope = messageFlow.getProjectScope();
        return (ExceptionMessage) projectScope.getInternalMessage("TransformException");
    }
    
}
