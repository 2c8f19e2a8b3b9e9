/*
 * Models a flow step whose behaviour is a single code formula, with one input port, one output
 * port and an exception output port, all built in the constructor. The formula is the only state
 * beyond the ports: setters, copies, diff, validation, find and dependency lookup all read or
 * replace it, and a null formula is treated as having no code throughout.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;

import java.util.List;

public class CustomFlowElement extends DirectedFlowElement{
    /**
     * Property name under which the code formula is reported to diff, find, dependency and
     * validation listeners.
     */
    public static final String CODE = "Code";

    DefaultPort input;
    DefaultPort output;

    ExceptionPort exception;

    Formula codeFormula;

    public CustomFlowElement(){
        super("Custom");

        // Clears the formula before the ports are created; output ports are added in the order
        // output, then exception.
        init();
        exception = new ExceptionPort(this,"EXCEPTION");
        output = new DefaultPort(this,"OUTPUT");
        output.addPortData("OUTPUT",Object.class.getName());

        input = new DefaultPort(this,"INPUT");
        input.addPortData("INPUT",Object.class.getName());

        addInputPort(input);
        addOutputPort(output);
        addOutputPort(exception);
    }

    public CustomFlowElement(CustomFlowElement toCopy){
        this();
        // Shares the same Formula instance as the source rather than parsing the code again.
        this.codeFormula = toCopy.codeFormula;
    }

    private void init(){
        codeFormula = null;
    }

    /**
     * Adds one FindMessage when the formula references the given field; nothing is added when no
     * code is set.
     */
    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
        if(codeFormula != null && codeFormula.uses(shadowField)){
            dependencies.add(new FindMessage(elm,codeFormula.getAsString(),null, this, CODE));
        }
    }

    public Formula getCode(){
        return codeFormula;
    }

    public String getCodeString(){
        if(codeFormula != null){
            return codeFormula.getAsString();
        }
        return null;
    }

    public void setCode(Formula code){
        this.codeFormula = code;
    }

    public Port getInputPort() {
        return input;
    }

    public Port getOutputPort() {
        return output;
    }

    public Port getExceptionPort(){
        return exception;
    }

    public FlowElement makeCopy() {
        CustomFlowElement elm = (CustomFlowElement)super.makeCopy();
        // The formula reference is carried over by hand after the superclass copy.
        elm.codeFormula = this.codeFormula;
        return elm;
    }

    public void diff(FlowElement otherElm, DiffMessageListener listener){
        super.diff(otherElm, listener);
        CustomFlowElement other = (CustomFlowElement)otherElm;
        // Compares the two formulas under the Code property; the cast requires the other element
        // to be a CustomFlowElement as well.
        DiffHelper.diffObject(codeFormula, other.codeFormula, this, other, CODE, listener, false);
    }

    public ElementContent getLocationContent(){
        return new ElementContent(codeFormula != null ? codeFormula.toString() : "");
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener){
        String code = getCodeString();
        // Null and empty code both lead to MFL122; non-empty code must pass the void-type formula
        // check against the flow's model, otherwise MFL121 carries the check's message and the
        // instance name. Superclass validation runs in every case.
        if(code != null && code.length() > 0){
            try{
                MessageFlowFormulaHelper.checkFormulaVoidType(code,messageFlow.getModel());
            }catch(FormulaException e){
                listener.validationErrorFormatted("MFL121",new Object[]{e.getMessage(), getInstanceName()},this,CODE);
            }
        }else{
            listener.validationErrorFormatted("MFL122",this, CODE);
        }
        super.validate(messageFlow, listener);
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model){
        return getReferencedFieldNames(codeFormula);
    }

    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel){
        // Rebuilds the formula from its own text through the model and stores the result in place
        // of the current one.
        setCode(processMessageFlowModel.toFormula(getCodeString()));
    }

    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener){
        super.find(designElementFindHelper, listener);

        // The code is searched only when formula search is enabled; the superclass search has
        // already run regardless.
        if(designElementFindHelper.isShouldSearchFormula()){
            String code = getCodeString();
            if(designElementFindHelper.isMatch(code)){
                listener.matchFound(code,this,CODE);
            }
        }
    }
}
