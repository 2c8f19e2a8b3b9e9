/*
 * Gives a directed flow element a list of named transform-context options, each name and value
 * either plain text or a formula, plus an exception-cascading switch. getEmbeddedInputVariables
 * compiles formula-valued names and values against the flow model and collects the field names
 * they reference. validateTransformContextProperties reports blank and duplicate names and
 * formulas that do not yield a String. find and diff extend the superclass results with these
 * options; diff pairs options across two elements by name through the inner comparator. Cascading
 * takes effect only while support for it is enabled.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractFlowElementWithContext extends DirectedFlowElement implements TransformContextPropertiesSupport
{
    public AbstractFlowElementWithContext(String label){
        super(label);
    }
    
    /**
     * Turning support off later does not clear a stored cascadeExceptions value, but
     * isCascadeExceptions still reports false while support is off.
     */
    public void setSupportsExceptionCascading(boolean supports){
        this.supportsExceptionCascading = supports;        
    }
    public boolean isSupportsExceptionCascading(){
        return supportsExceptionCascading;
    }
    /**
     * True only when both flags are set. For example, support false with cascadeExceptions true
     * gives false.
     */
    public boolean isCascadeExceptions() {
        if(supportsExceptionCascading && cascadeExceptions){
            return true;
        }
        return false;
    }
    /**
     * With support off, any request is stored as false. A true request made before support is
     * enabled therefore does not survive.
     */
    public void setCascadeExceptions(boolean cascadeExceptions) {
        if(supportsExceptionCascading){            
            this.cascadeExceptions = cascadeExceptions;
        }else{
            this.cascadeExceptions = false;
        }
    }
    public TransformContextProperties getTransformContextProperties(){
        return transformContextProperties;
    }    
    
    /**
     * Merges the superclass input variables with the fields referenced by formulas in the options.
     * The list is not deduplicated, so a field used in two formulas appears twice.
     */
    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel msgFlowModel){
        List allVars = new ArrayList();
        allVars.addAll(Arrays.asList(super.getInputVariableNames(msgFlowModel)));
        getEmbeddedInputVariables(transformContextProperties, msgFlowModel, allVars);
        return (String[])allVars.toArray(new String[allVars.size()]);
    }
    /**
     * Adds to allVars, in option order, the field names referenced by each formula name and then
     * each formula value. Plain-text names and values add nothing. A null model or null properties
     * leaves allVars unchanged. It is static so it can be called with another element's
     * properties.
     */
    public static void getEmbeddedInputVariables(TransformContextProperties transformContextProperties, ProcessMessageFlowModel msgFlowModel, List allVars){
        if(msgFlowModel == null) return;
        if(transformContextProperties!=null){
            List tarnsformContextPropertyList = transformContextProperties.getList();
            for(int index=0;index<tarnsformContextPropertyList.size();index++){
                TransformContextProperty transformContextProperty = (TransformContextProperty)tarnsformContextPropertyList.get(index);
                String transformContextPropertyName = transformContextProperty.getName();
                if(ServiceFlowElementHelper.isFormula(transformContextPropertyName)){
                    // substring(1) drops the leading character that isFormula recognised, leaving
                    // the formula text to compile.
                    String formula = transformContextPropertyName.substring(1);
                    Formula compiledFormula = msgFlowModel.toFormula(formula);
                    String[] referedFields = getReferencedFieldNames(compiledFormula);
                    allVars.addAll(Arrays.asList(referedFields));
                }
                String transformContextPropertyValue = transformContextProperty.getValue();
                if(ServiceFlowElementHelper.isFormula(transformContextPropertyValue)){
                    String formula = transformContextPropertyValue.substring(1);
                    Formula compiledFormula = msgFlowModel.toFormula(formula);
                    String[] referedFields = getReferencedFieldNames(compiledFormula);
                    allVars.addAll(Arrays.asList(referedFields));
                }
            }
        }
    }    
    
    /**
     * Reports problems through the listener and does not stop at the first one, so every option is
     * checked. Duplicate and missing-name errors carry an empty code, while formula errors use
     * MFL1014. A name repeated three times produces two duplicate errors, because every later
     * occurrence is compared against the set.
     */
    public void validateTransformContextProperties(MessageFlow messageFlow, ValidationMessageListener validationMessageListener){        
        List<TransformContextProperty> transformContextPropertyList = transformContextProperties.getList();
    
        Set propertyNames = new HashSet();
        for(int index=0;index<transformContextPropertyList.size();index++){
            TransformContextProperty transformContextProperty = transformContextPropertyList.get(index);            
            String name = transformContextProperty.getName();
            // A name that is only whitespace counts as missing, and it is not added to the set
            // used for duplicate checks.
            if(name!=null && name.trim().length()!=0){
                if(propertyNames.contains(name)){
                    String message = "Duplicate option "+name;
                    validationMessageListener.validationError("", message, this, "Option");                                                
                }
                propertyNames.add(name);
            }else{
                String message = "Invalid option. Option name missing.";
                validationMessageListener.validationError("", message, this, "Option");
            }
            // A formula used as a name must evaluate to something assignable to the designer
            // String type, because names are text keys.
            if(ServiceFlowElementHelper.isFormula(name)){
                try{
                    String formula = name.substring(1);
                    Object type = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
                    DesignerType designerType = DataTypeConstants.toDesignerType(type);
                    if(!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE, designerType)){
                        String message = "In option '"+name+"', type mismatch in formula. Expected String type, found "+designerType;
                        validationMessageListener.validationError("MFL1014", message, this, "Option");                                                
                    }        
                }catch(FormulaException formulaException){
                    String message = "In option  '"+name+"', "+"formula error in name."+formulaException.getMessage();
                    validationMessageListener.validationError("MFL1014", message, this, "Option");                                                
                }catch(DataTypeException dataTypeException){
                    String message = "In option '"+name+"', "+"type conversion error in option name."+dataTypeException.getMessage();
                    validationMessageListener.validationError("MFL1014", message, this, "Option");                                                
                }            
            }
            String value = transformContextProperty.getValue();
        
            // Values follow the same String-type rule as names, but the messages say "value" so
            // the two cases can be told apart.
            if(ServiceFlowElementHelper.isFormula(value)){
                try{
                    String formula = value.substring(1);
                    Object type = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
                    DesignerType designerType = DataTypeConstants.toDesignerType(type);
                    if(!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE, designerType)){
                        String message = "In option '"+name+"', type mismatch in formula. Expected String type, found "+designerType;
                        validationMessageListener.validationError("MFL1014", message, this, "Option");                                                                    
                    }        
                }catch(FormulaException formulaException){
                    String message = "In option  '"+name+"', "+"formula error in value."+formulaException.getMessage();
                    validationMessageListener.validationError("MFL1014", message, this, "Option");                                                                    
                }catch(DataTypeException dataTypeException){
                    String message = "In option '"+name+"', "+"type conversion error in option value."+dataTypeException.getMessage();
                    validationMessageListener.validationError("MFL1014", message, this, "Option");                                                
                }
            }            
        }    
    }

    @Override
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener){
        super.find(designElementFindHelper, listener);
        
        // Option names and values are searched only when formula searching is requested. The
        // superclass search above runs either way.
        if(!designElementFindHelper.isShouldSearchFormula())return;

        List list;
        
        if(transformContextProperties==null)return;
        list = transformContextProperties.getList();
        for (int i = 0; i < list.size(); i++) {
            TransformContextProperty property = (TransformContextProperty)list.get(i);
            String name = property.getName();
            String value = property.getValue();
            
            if(designElementFindHelper.isMatch(name)){
                listener.matchFound(name, this, "Other Options Property Name");            
            }
            if(designElementFindHelper.isMatch(value)){
                listener.matchFound(value, this, "Other Options Property Value");            
            }
        }            
        
    }        

    @Override
    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        AbstractFlowElementWithContext other = (AbstractFlowElementWithContext)o;
        DiffHelper.diffBoolean(cascadeExceptions, other.cascadeExceptions, this, other, "Cascade Exceptions", listener);
        // The list matcher pairs this element's options with the other element's options through
        // the comparator below. The comparator then reports changed, added and removed options.
        FlowElementPropertyComparator comparer = new FlowElementPropertyComparator(listener, this, other);
        ListMatcher matcher = new ListMatcher(comparer);
        matcher.match(transformContextProperties.getList(), other.transformContextProperties.getList());
    }

    /**
     * Matches transform context properties by name and reports the differences of matched,
     * added and removed properties.
     */ 
    protected class FlowElementPropertyComparator extends AbstractElementComparator {
        private DiffMessageListener listener;
        private TransformContextPropertiesSupport owner;
        private TransformContextPropertiesSupport other;
        
        public FlowElementPropertyComparator( DiffMessageListener listener,
                                                     TransformContextPropertiesSupport owner,
                                                     TransformContextPropertiesSupport other){
            this.listener = listener;
            this.owner = owner;
            this.other = other;
        }
    
        /**
         * Returns 0 when both names are equal and -1 otherwise. Name equality is the only
         * similarity the matcher gets, and values play no part in pairing.
         */
        public int getSimilarityIndex(Object obj1, Object obj2){
            TransformContextProperty fld1 = (TransformContextProperty)obj1;
            TransformContextProperty fld2 = (TransformContextProperty)obj2;        
            if(fld1.getName().equals(fld2.getName())){
                return 0;
            }
            return -1;
        }    
    
        public void applyMatch( ObjectMatch match){
            TransformContextProperty fld1 = (TransformContextProperty)match.getElement1();
            TransformContextProperty fld2 = (TransformContextProperty)match.getElement2();
            listener.matchLocations(fld1, fld2);        
            // A match with both sides present compares the two options in detail. A one-sided
            // match reports an addition or a removal.
            if((fld1 != null) && (fld2 != null)){
                fld1.diff(fld2, this.owner, this.other, listener);
            }else{
                // A missing first element means the option exists only on the other element, so it
                // is reported as NEW. A missing second element means it exists only here, so it is
                // reported as DELETED.
                if(fld1 == null){
                    listener.diffFound(DiffType.NEW, fld1, fld2, owner, other, "Option");
                }else{
                    listener.diffFound(DiffType.DELETED, fld1, fld2, owner, other, "Option");
                }
            }
        }
    }

    private boolean supportsExceptionCascading = false;
    private boolean cascadeExceptions;
    /**
     * Final and created with the object, so instance methods never see it as null.
     */
    protected final TransformContextProperties transformContextProperties = new TransformContextProperties();    
}
