/*
 * Defines the Send flow element, which sends a raw message held in an input variable through a
 * named output port of the message flow model. Validation checks the input variable against the
 * raw types, then the port name, and then runs the inherited checks. updateFormulaReferences turns
 * a held OutputPort into a model port under the same name.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;

public class SendFlowElement extends AbstractServiceFlowElement {

    /** Creates a new instance of SendFlowElement */
    public SendFlowElement() {
        this("Send");
    }

    public SendFlowElement(String name) {
        super(name);
    }

    public String getPortName() {
        return outputPortName;
    }

    public void setPortName(String name) {
        this.outputPortName = name;
    }

    /**
     * The port name takes one of three paths. A null or empty name reports MFL119, a formula must
     * type to a string, and a plain name must match a port in the model's port list (otherwise
     * MFL120).
     */
    public void validate(MessageFlow messageFlow,
        ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();

        // The input variable may hold any of the raw types; the direction label used in errors
        // comes from getRawMessageInputOutput.
        DesignerType[] requiredTypes = ServiceFlowElementHelper.RAW_TYPES;
        checkVariableType(getInputVariableName(), true, requiredTypes, 
            model, getRawMessageInputOutput(), listener);
        
        if (outputPortName == null || outputPortName.length()==0) {
            listener.validationErrorFormatted("MFL119", this, OUTPUT_PORT_NAME);
        }
        else if (ServiceFlowElementHelper.isFormula(outputPortName)) {
            // Errors about the formula use the "Port Name" label rather than OUTPUT_PORT_NAME.
            String property = "Port Name";
            try {
                String formula = outputPortName.substring(1);
                Object formulaType = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
                DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                if(!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE,
                     designerType)) {
                    listener.validationError("MFL134", property, this, property);
                }
            } catch (com.ixnodor.transform.design.formula.FormulaException ex) {
                // MFL135 receives the property label, this element's string form and the formula
                // error text.
                listener.validationErrorFormatted("MFL135", new Object[] { property
                                , this.toString(), ex.getMessage()}, this, property);
            } catch (DataTypeException ex) {
                listener.validationError("MFL1016", property, this, property);
            }

        }
        else {
            MessageFlowPort port = model.getMessageFlowPorts()
                    .getPort(outputPortName);
            if(port == null) {
                listener.validationErrorFormatted("MFL120", outputPortName, this, OUTPUT_PORT_NAME);
            }            
        }
        // The inherited checks run last, after every port name outcome.
        super.validate(messageFlow, listener);
    }

    // direction of the raw message variable checked in validate
    protected String getRawMessageInputOutput() {
        return INPUT;
    }

    public void setOutputPort(OutputPort outputPort) {
        this.outputPort = outputPort;
    }

    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        // Registers the held port once and then clears it, so later calls add no further ports.
        if(outputPort != null) {
            processMessageFlowModel.getMessageFlowPorts()
                    .addPort(new MessageFlowOutputPort(outputPortName, outputPort.getProtocol(), outputPort.getDevice()));
            outputPort = null;
        }
    }
    
    public String[] getAccessedServiceElementNames(MessageFlow messageFlow) {
        return new String[0];
    }

    public Class getServiceType() {
        return null;  // this element does not assume any service object
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        SendFlowElement other = (SendFlowElement)o;

        DiffHelper.diffString(outputPortName, other.outputPortName
                 , this, other, "outputPortName", listener, false);

    }
    
    /**
     * Holds either a literal port name or a formula; validate, updateFormulaReferences and diff
     * all read it.
     */
    String outputPortName;
    OutputPort outputPort;
    /**
     * Property label for errors about a missing or unknown output port.
     */
    private final static String OUTPUT_PORT_NAME = "Output Port";
}
