/*
 * Models a flow step that calls a named service. It has one input port, a normal output port and
 * an exception output port. A service name starting with a formula marker is treated as dynamic,
 * and its display text is derived from the formula. The display label replaces %a, %s and %n
 * placeholders with the verb, the service name and a spaced-out service name. Copy, diff, search
 * and input-variable collection each extend the inherited behaviour with the service name.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractServiceFlowElement extends AbstractFlowElementWithContext 
        implements ServiceFlowElement, ServiceElementUser {
        
    public AbstractServiceFlowElement() {
        this("External Message");
    }

    /**
     * Port labels are fixed: "In" for input, "1" for normal output and "2" for exceptions. The
     * input port starts with a single data entry named INPUT of type java.lang.Object.
     */
    public AbstractServiceFlowElement(String label) {
        super(label);
        
        addInputPort(input = new DefaultPort(this, "In"));
        addOutputPort(this.normalOutput = new DefaultPort(this, "1"));
        addOutputPort(this.exceptionalOutput = new ExceptionPort(this, "2"));
        try {
            input.addPortData("INPUT", Object.class.getName());
        }catch(Throwable th){
            th.printStackTrace();
        }
    }
    
    public String getLabelForDisplay(){
        return getLabelForDisplay(this);
    }
    /**
     * A label without "%" is returned unchanged. Otherwise "%a" becomes the verb, "%s" the display
     * service name, and "%n" the service name split into words joined by spaces. Other "%"
     * sequences are left as they are, and the label is trimmed only when "%n" was present.
     */
    public static String getLabelForDisplay(ServiceFlowElement element){
        String label = element.getLabel();
        String labelVerb = element.getLabelVerb();
        String serviceName = element.getServiceName();
        boolean isDynamic = ServiceFlowElementHelper.isFormulaServiceElement(serviceName);
        serviceName = getDisplayServiceName(serviceName, isDynamic);
        if(label.contains("%")==false){//Text "%" is not present
            return label;
        }
        if(label.contains("%a")){
            label = StringUtils.replace(label, "%a", labelVerb);
        }
        if(label.contains("%s")){
            label = StringUtils.replace(label, "%s", serviceName);
        }
        // %n works on the display name, not the raw one. For a dynamic name it is wrapped in angle
        // brackets, and a null name becomes whatever fixNull returns.
        if(label.contains("%n")){
            String serviceNameSpaceSeparated = StringUtils.fixNull(serviceName);
            if(StringUtils.isNotEmpty(serviceName)){
                List words = StringUtils.splitWords(serviceName);
                StringBuffer formattedName = new StringBuffer();
                for(int index=0;index<words.size();index++){
                    if(formattedName.length()>0){
                        formattedName.append(' ');
                    }                    
                    String word = (String)words.get(index);
                    // A word ending in "To" is split off that suffix. For example, "ConvertTo"
                    // becomes "Convert To".
                    if(word.endsWith("To")){
                        formattedName.append(word.substring(0, word.length()-2));
                        formattedName.append(' ');
                        formattedName.append("To");
                    }else{
                        formattedName.append(word);
                    }
                }
                serviceNameSpaceSeparated = formattedName.toString();
                if(isDynamic){
                    serviceNameSpaceSeparated = "<"+serviceNameSpaceSeparated+">";
                }
            }
            label = StringUtils.replace(label, "%n", serviceNameSpaceSeparated);
            label = label.trim();
        }
        return label;        
    }
    
    /**
     * For a dynamic name, the first character is dropped and the rest is trimmed. A quoted result
     * longer than two characters loses its quotes, so a marker followed by "Orders" in quotes
     * displays as Orders. Any other non-identifier, such as an expression, displays as "Dynamic".
     */
    static String getDisplayServiceName(String serviceName, boolean isDynamic){
        if(isDynamic){
            serviceName = serviceName.substring(1).trim();
            if(serviceName.length()>2 && serviceName.startsWith("\"") && serviceName.endsWith("\"")){
                serviceName = serviceName.substring(1, serviceName.length()-1);
            }else{
                if(StringUtils.isIdentifier(serviceName)==false){
                    serviceName = "Dynamic";
                }
            }
        }
        return serviceName;
    }
    
    /**
     * The inherited copy does not carry the service name, so it is set here on the new element.
     */
    public FlowElement makeCopy(){
        ServiceFlowElement newElement = (ServiceFlowElement)super.makeCopy();
        newElement.setServiceName(this.serviceName);
        return newElement;        
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        AbstractServiceFlowElement other = (AbstractServiceFlowElement)o;
        DiffHelper.diffString(this.serviceName, other.serviceName, this, other,"Service Name", listener, false);
                
    }
    
    public Port getInputPort() {
        return input;
    }
    
    public Port getOutputPort() {
        return normalOutput;
    }

    public Port getExceptionPort() {
        return exceptionalOutput;
    }

    protected IDesignElement checkServiceElement(MessageFlow msgFlowInContext, String serviceName, Class serviceType, String fldName, ValidationMessageListener validationMessageListener) {
        return ServiceFlowElementHelper.checkServiceElement(msgFlowInContext, serviceName, serviceType, this, fldName, validationMessageListener);
    }   


    public String[] getInputVariableNames(ProcessMessageFlowModel msgFlowModel){
        List allVars = new ArrayList();
        allVars.addAll(Arrays.asList(super.getInputVariableNames(msgFlowModel)));
        getEmbeddedInputVariables(serviceName, msgFlowModel, allVars);
        return (String[])allVars.toArray(new String[allVars.size()]);
    }
    /**
     * Returns one name, or an empty array when no service name is set. A dynamic name is returned
     * as its raw formula text.
     */
    public String[] getAccessedServiceElementNames(MessageFlow msgFlow){
        String name = getServiceName();
        if(name!=null){
            return new String[]{name};
        }
        return new String[0];
    }    
    final public String getServiceName(){
        return serviceName;
    }
    final public void setServiceName(String name){
        this.serviceName = name;
    }
    abstract public Class getServiceType();

    DefaultPort input;
    DefaultPort normalOutput;
    ExceptionPort exceptionalOutput;
    String serviceName;

    /**
     * After the inherited search, the service name is checked through matchName.
     */
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener){
        super.find(designElementFindHelper, listener);
        
        String serviceFlowElementName = getServiceName();
        designElementFindHelper.matchName(serviceFlowElementName, this, listener);
    }    
}
