/*
 * Provides the shared base for flow elements in a message-flow design: an identity (a lazily
 * generated random UID), a label, description, type and display name, two ordered lists of input
 * and output ports, and an input and an output Formula. Ports are addressed by one combined index
 * in which all input ports come before the output ports. Variable discovery reduces the formulas'
 * referenced fields to the names of their root fields. The static checkVariable* family validates
 * a variable name or formula text against a ProcessMessageFlowModel: each first runs
 * checkVariableExists, then resolves a type through checkAndGetFormulaType, and reports MFL-coded
 * errors to a ValidationMessageListener.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractFlowElement implements FlowElement 
{
    /**
     * Logs a failed condition as an error instead of throwing, so execution always continues past
     * a failed assertion.
     */
    protected static void logassert(boolean condition, String message)
    {
        if (!condition)
            log.error("Assertion failed. " + message);
    }
    
    
	public AbstractFlowElement(String label)
	{
		this.label = label;
	}
	
	public String getUID()
	{
		// The UID is created on first request, so setUID(null) makes the next call produce a fresh
		// one.
		if (uid == null)
			uid = generateUID(this);
		return uid;
	}
	
	public void setUID(String uid)
	{
		this.uid = uid;
	}
    
	public String getType()
	{
	    return type;
	}
    
    public String getBaseType()
    {
        return type;
    }
	
	public void setType(String type)
	{
		this.type = type;    
	}
    
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }
    
    public String getLabelVerb()
    {
        return displayName;
    }
	
	/**
	 * Unlike getUID, this always replaces the current UID, even one set through setUID.
	 */
	public void regenerateUID()
	{
		uid = generateUID(this);
	}
	
	/**
	 * The element argument plays no part in the result; each call returns the text of a new random
	 * UUID.
	 */
	private static String generateUID(FlowElement elm)
	{
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getLabelForDisplay()
	{
	    return getLabel();
	}
		
	public void setLabel(String label)
	{
	    this.label = label;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String toString()
	{
		return getLabelForDisplay();
	}
	
	protected void addInputPort(Port port)
	{
		inputPorts.add(port);
	}
	
	protected void addOutputPort(Port port)
	{
		outputPorts.add(port);
	}
	
	/**
	 * Links are cleared from the port before the port leaves the list, so the element's getLinks
	 * no longer reports them.
	 */
	protected void removeInputPort(Port port)
	{
		port.removeAllLinks();
		inputPorts.remove(port);
	}
	protected void removeOutputPort(Port port)
	{
		port.removeAllLinks();
		outputPorts.remove(port);
	}
    
	/**
	 * Returns the live list, so callers that add to it change this element's ports directly;
	 * getPorts returns a fresh copy instead.
	 */
	public List getInputPorts()
	{
		return inputPorts;
	}
	
	public List getOutputPorts()
	{
		return outputPorts;
	}
	
	public List getPorts()
	{
		ArrayList list = new ArrayList();
		list.addAll(inputPorts);
		list.addAll(outputPorts);
		return list;
	}
    
	/**
	 * Uses the combined index, inputs first. With 2 inputs and 3 outputs, index 1 gives
	 * inputPorts[1] and index 3 gives outputPorts[3 - 2] = outputPorts[1]; an index of 5 or more
	 * fails in the output list's get.
	 */
	public Port getPort(int index)
	{
		if (index < inputPorts.size())
			return (Port)inputPorts.get(index);
		else
			return (Port)outputPorts.get(index - inputPorts.size());
	}
    
	public Port getDefaultInputPort()
	{
		// Reads through getInputPorts, so an override of that getter decides which port counts as
		// the default.
		List inputPorts = getInputPorts();
		if (inputPorts.size() > 0)
	        return (Port) inputPorts.get(0);
	    else
			return null;
	}
    
	public Port getDefaultOutputPort()
	{
		List outputPorts = getOutputPorts();
		if (outputPorts.size() > 0)
			return (Port) outputPorts.get(0);
		else
			return null;
	}
    
	/**
	 * Inverse of getPort: an output port's index is shifted by the input count, and -1 means the
	 * port belongs to neither list.
	 */
	public int getPortIndex(Port port)
	{
		int portIndex = inputPorts.indexOf(port);
		if (portIndex == -1) {
			portIndex = outputPorts.indexOf(port);
			if (portIndex != -1)
				portIndex += inputPorts.size();
		}
			
		return portIndex;
	}
    
	public boolean isInputPort(Port port)
	{
	    return inputPorts.contains(port);
	}
    
	public boolean isOutputPort(Port port)
	{
	    return outputPorts.contains(port);
	}
    
	public boolean isPort(Port port)
	{
	    if (inputPorts.contains(port) || outputPorts.contains(port))
	        return true;
	    else
	        return false;
	}
	
	public List getLinks()
	{
	    // Links of input ports are gathered first, then links of output ports, in port order.
	    ArrayList links = new ArrayList();
	    getLinks(inputPorts, links);
	    getLinks(outputPorts, links);    		
	    return links;
	}
	
	/**
	 * Appends to toFill rather than replacing its contents, so one list can gather links from
	 * several port lists.
	 */
	public static void getLinks(List ports, List toFill)
	{
		for (int i = 0; i < ports.size(); i++) {
			Port port = (Port)ports.get(i);
			toFill.addAll(port.getLinks());
		}
	}
	
	/**
	 * Creates the copy through the concrete class's no-argument constructor, so each subclass
	 * needs one that is accessible. Only name, description, type, display name, label and the two
	 * formulas are carried over; the copy gets a new UID on its first getUID call, and the formula
	 * objects are shared with the original rather than duplicated.
	 */
	public FlowElement makeCopy()
	{
	    try{
			AbstractFlowElement elm = (AbstractFlowElement)getClass().newInstance();
			elm.name = this.name;
			elm.description = this.description;
			elm.type = this.type;
	        elm.displayName = this.displayName;
	        
			elm.setLabel(getLabel());
			
			elm.inputFormula = this.inputFormula;
			elm.outputFormula = this.outputFormula;
		
			return elm;
		}catch (Exception e){
			log.error("Error creating component: " + getClass().getName());
			log.debug("Stack Trace ", e);
			return null;
		}
	}
    
	/**
	 * The argument is cast to AbstractFlowElement, so comparing against any other FlowElement type
	 * raises ClassCastException.
	 */
	public void diff(FlowElement element, DiffMessageListener listener)
	{
		AbstractFlowElement other = (AbstractFlowElement)element;
		DiffHelper.diffString(name, other.name, this, other, "Name", listener, false);
		DiffHelper.diffString(label, other.label, this, other, "Name", listener, false);
		DiffHelper.diffString(description, other.description, this, other, "Description", listener, false);
	
		DiffHelper.diffObject(inputFormula, other.inputFormula, this, other, "Input", listener, false);
		DiffHelper.diffObject(outputFormula, other.outputFormula, this, other, "Output", listener, false);
	}
	
	public ElementContent getLocationContent()
	{
		return null;
	}
	
	public boolean isSynchronous()
	{
	    return true;
	}
	
	public String getInstanceName()
	{
	    return name;
	}
	
	public void setInstanceName(String name)
	{
		this.name = name;
	}
	
	public Formula getInput()
	{
		return inputFormula;
	}
	
	/**
	 * Gives the formula's text form, or null when no input formula is set; updateFormulaReferences
	 * relies on this round trip.
	 */
	public String getInputVariableName()
	{
	    if (inputFormula == null)
	        return null;
	    else
	        return inputFormula.getAsString();
	}
	
	public Formula getOutput()
	{
		return outputFormula;
	}
	
	public String getOutputVariableName()
	{
	    if (outputFormula == null)
	        return null;
	    else
	        return outputFormula.getAsString();
	}
	
	public void setInput(Formula name)
	{
		inputFormula = name; 
	}
	
	public void setOutput(Formula name)
	{
		outputFormula = name;
	}
	
    /**
     * Returns names of the variables read by this element. Default implementation
     * returns the root variables referenced by the input formula.
     * @return names of all input variables.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model)
    {
        return getReferencedFieldNames(inputFormula);
    }

    /**
     * Returns names of the variables written by this element. Default implementation
     * returns the root variables referenced by the output formula.
     * @return names of all output variables.
     */
    public String[] getOutputVariableNames(ProcessMessageFlowModel model)
    {
        return getReferencedFieldNames(outputFormula);
    }

    /**
     * Collects root variable names from three sources in order: the given formulas, the formula
     * strings parsed against the model, and the transform context properties when the element
     * carries a context. Either array may be null and is then skipped. Each formula's names are
     * deduplicated by getReferencedFieldNames, but the combined list is not, so a root used by two
     * formulas appears twice.
     */
    public static String[] getInputVariableNames(FlowElement elm, Formula[] formulas, String[] equalsFormulaStrings, ProcessMessageFlowModel model)
    {
        List allVars = new ArrayList();
        
        if (formulas != null)
        {
            for (int i = 0; i < formulas.length; i++) 
            {
                Formula formula = formulas[i];
                allVars.addAll(Arrays.asList(getReferencedFieldNames(formula)));
            }
        }
        if (equalsFormulaStrings != null)
        {
            for (int i = 0; i < equalsFormulaStrings.length; i++) 
            {
                String s = equalsFormulaStrings[i];
                getEmbeddedInputVariables(s, model, allVars);
            }
        }
        
        if ((elm instanceof AbstractFlowElementWithContext))
        {
            AbstractFlowElementWithContext aelm = (AbstractFlowElementWithContext)elm;
            AbstractFlowElementWithContext.getEmbeddedInputVariables(aelm.getTransformContextProperties(), model, allVars);
        }
        
        return (String[]) allVars.toArray(new String[allVars.size()]);
    }

	/**
	 * Unlike the input variant, the formulas array is read without a null check, so it must not be
	 * null; null entries inside it give no names.
	 */
	public static String[] getOutputVariableNames(FlowElement elm, Formula[] formulas, ProcessMessageFlowModel model)
	{
		List allVars = new ArrayList();
		
        for (int i = 0; i < formulas.length; i++)
        {
			Formula formula = formulas[i];
			allVars.addAll(Arrays.asList(getReferencedFieldNames(formula)));
		}
		return (String[]) allVars.toArray(new String[allVars.size()]);
	}

    /**
     * Adds nothing when the model or text is null or the text is not a service-element formula. A
     * leading '=' is stripped before parsing, so "=x.y" is parsed as "x.y", and the root names of
     * the parsed formula are appended to allVars.
     */
    public static void getEmbeddedInputVariables(String formulaText, ProcessMessageFlowModel model, List allVars)
    {
		if (model == null)
			return;

        if (formulaText == null)
            return;
        
        if (!ServiceFlowElementHelper.isFormulaServiceElement(formulaText))
            return;
        
        if (isFormula(formulaText))
        	formulaText = formulaText.substring(1);
        
        Formula formula = model.toFormula(formulaText);
        String [] strings = getReferencedFieldNames(formula);
        allVars.addAll(Arrays.asList(strings));
    }

	public static boolean isFormula(String formulaText)
	{
		if (formulaText != null && formulaText.startsWith("="))
			return true;
		else
			return false;
	}

	/**
	 * Maps each referenced field to its root field and keeps the root names in a HashSet, so two
	 * fields under the same root named "order" yield a single "order", and the order of the result
	 * is unspecified. A null formula yields the shared empty array.
	 */
	public static String[] getReferencedFieldNames(Formula codeFormula)
	{
		if (codeFormula == null)
			return EMPTY_STRING_ARRAY;
		DataField[] refFields = codeFormula.getReferencedFields();
		Set refFieldNames = new HashSet();
		for (int i = 0; i < refFields.length; i++)
		{
			DataField refField = refFields[i];
			DataField rootField = MessageFlowVariablesFormat.getRootField(refField);
			
			refFieldNames.add(rootField.getName());
		}
		
		return (String[]) refFieldNames.toArray(new String[refFieldNames.size()]);
	}


    public void getDependencies(IDesignElement target, DataField shadowField, List dependencies)
    {
    }
    
    
    /**
     * Turns each formula into text and back through the model's toFormula, so the stored formulas
     * are rebuilt against that model; a missing formula hands toFormula a null string.
     */
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel)
    {
        setInput(processMessageFlowModel.toFormula(getInputVariableName()));
        setOutput(processMessageFlowModel.toFormula(getOutputVariableName()));
    }
    
    protected boolean checkVariableType(String variableName, boolean allowFormula, Class requiredType, ProcessMessageFlowModel model, String property, ValidationMessageListener listener)
	{
		return checkVariableType(variableName, allowFormula, requiredType, model, this, property, listener);
	}
	
	protected boolean checkVariableType(String variableName, boolean allowFormula, DesignerType requiredType, ProcessMessageFlowModel model, String property, ValidationMessageListener listener)
	{
		return checkVariableType(variableName, allowFormula, requiredType, model, this, property, listener);
	}
	
	protected boolean checkVariableType(String variableName, boolean allowFormula, DesignerType []requiredType, ProcessMessageFlowModel model, String property, ValidationMessageListener listener)
	{
		return checkVariableType(variableName, allowFormula, requiredType, model, this, property, listener);
	}
	
	protected boolean checkVariableExists(String variableName, boolean allowFormula, ProcessMessageFlowModel model,  String property, ValidationMessageListener listener)
	{
		return checkVariableExists(variableName, allowFormula, model, this, property, listener);
	}
    
	/**
	 * After the existence check, a DataFormat that sits inside a MessageFlowDataSection is
	 * replaced by that section, so the comparison uses the section's original format. A plain
	 * DataFormat is tested with requiredType.isInstance, while a DesignerType or any other
	 * resolved type, including null, is reported with MFL100 and fails.
	 */
	protected static boolean checkVariableType(String variableName, boolean allowFormula, Class requiredType, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		// Check variable exists
		if (!checkVariableExists(variableName, allowFormula, model, location, property, listener))
			return false;

		// Check Type
		Object type = checkAndGetFormulaType(variableName, allowFormula, model, location, property, listener);
		if (type instanceof DataFormat)
		{
			DataFormat df = (DataFormat)type;
			if (df.getParentSection() instanceof MessageFlowDataSection)
				type = df.getParentSection();
		}
		if (type instanceof MessageFlowDataSection)
		{
			MessageFlowDataSection messageFlowDataSection = (MessageFlowDataSection) type;
			DataFormat fieldType = messageFlowDataSection.getOriginalFormat();
			if (!requiredType.isInstance(fieldType))
			{
				listener.validationErrorFormatted("MFL100", new Object[] {property, requiredType, fieldType}, location, property);
				return false;
			}
		} 
		else if (type instanceof DataFormat)
		{
			DataFormat fieldType = (DataFormat)type;
			if (!requiredType.isInstance(fieldType))
			{
				listener.validationErrorFormatted("MFL100", new Object[] {property, requiredType, fieldType, variableName}, location, property);
				return false;
			}
		}
		else if (type instanceof DesignerType)
		{
			DesignerType fieldType = (DesignerType)type;
			listener.validationErrorFormatted("MFL100", new Object[] {property, requiredType, fieldType, variableName}, location, property);
			return false;
		}
		else
		{
			listener.validationErrorFormatted("MFL100", new Object[] {property, requiredType, type, variableName}, location, property);
			return false;
		}
		return true;
	}

	/**
	 * @param collection if collection = true checks if section is repeating otherwise checks if it is non-repeating
	 */
	public boolean checkVariableType(String variableName, boolean allowFormula, DataFormat requiredType, boolean collection, ProcessMessageFlowModel model, String property, ValidationMessageListener listener)
	{
		return checkVariableType(variableName, allowFormula, requiredType, collection, model, this, property, listener);
	}
	
	/**
	 * Wraps the primitive flag as a Boolean, so this overload always enforces the repeating or
	 * non-repeating check; passing null to the Boolean overload skips it.
	 */
	public static boolean checkVariableType(String variableName, boolean allowFormula, DataFormat requiredType, boolean collection, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		return checkVariableType(variableName, allowFormula, requiredType, Boolean.valueOf(collection), model, location, property, listener);
	}
	
	/**
	 * @param collectionRequired if true checks if section is repeating, if false checks if it is non-repeating, if null the check is skipped
	 */
	public static boolean checkVariableType(String variableName, boolean allowFormula, DataFormat requiredType, Boolean collectionRequired, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		// Check variable exists
		if (!checkVariableExists(variableName, allowFormula, model, location, property, listener))
			return false;

		// Check Type
		Object type = checkAndGetFormulaType(variableName, allowFormula, model, location, property, listener);
		if (type instanceof DataFormat)
		{
			DataFormat df = (DataFormat)type;
			if (df.getParentSection() instanceof MessageFlowDataSection)
				type = df.getParentSection();
		}
		if (type instanceof MessageFlowDataSection)
		{
			MessageFlowDataSection messageFlowDataSection = (MessageFlowDataSection) type;
			DataFormat fieldType = messageFlowDataSection.getOriginalFormat();
			// Assignability is checked before repetition, so a variable of the wrong format
			// reports only the format error.
			if (!ServiceFlowElementHelper.canAssign(fieldType, requiredType))
			{
				listener.validationErrorFormatted("MFL100", new Object[] {property, getTypeName(requiredType), getTypeName(fieldType), variableName}, location, property);
				return false;
			}

			// A section counts as repeating unless it is marked as a non-repeating message. With
			// collectionRequired TRUE and a non-repeating section of message Order while Order is
			// also required, canAssign passes but false differs from true, and the error names
			// "collection of Order" against "Order".
			boolean isRepeatingSection = !messageFlowDataSection.isNonRepeatingMessage();
			if (collectionRequired != null && isRepeatingSection != collectionRequired.booleanValue())
			{
				listener.validationErrorFormatted("MFL100", new Object[] {property, getTypeName(requiredType, collectionRequired.booleanValue()), getTypeName(fieldType, isRepeatingSection), variableName}, location, property);
				return false;
			}
		} 
		else if (type instanceof DataFormat)
		{
			DataFormat fieldType = (DataFormat)type;
			if (!ServiceFlowElementHelper.canAssign(fieldType, requiredType))
            {
				listener.validationErrorFormatted("MFL100", new Object[] {property, requiredType, fieldType, variableName}, location, property);
				return false;
			}
			// FIXME: Check if collection or not?
		} 
		else if (type instanceof DesignerType)
		{
			DesignerType fieldType = (DesignerType)type;
			listener.validationErrorFormatted("MFL100", new Object[] {property, getTypeName(requiredType), getTypeName(fieldType), variableName}, location, property);
			return false;
		}
		else
		{
			listener.validationErrorFormatted("MFL100", new Object[] {property, getTypeName(requiredType), type, variableName}, location, property);
			return false;
		}
		return true;
	}

	/**
	 * Short form with no "collection of" prefix, used where repetition is not part of the message.
	 */
	static String getTypeName(Object type)
	{
		return getTypeName(type, false);
	}
		
	/**
	 * A MessageNormalizedFormat is named by its message name, a DesignerType by its toString, and
	 * anything else yields null, which then appears in the error arguments as is.
	 */
	static String getTypeName(Object type, boolean collection)
	{
		if (type instanceof MessageNormalizedFormat)
		{
			MessageNormalizedFormat nf = (MessageNormalizedFormat) type;
			String toRet = nf.getMessageName();
			if (collection)
				toRet = "collection of " + toRet;
			return toRet;
		}
		else if (type instanceof DesignerType)
			return type.toString();
		return null;
	}	
		
	
	/**
	 * The resolved designer type must be assignable to at least one of the listed types according
	 * to ServiceFlowElementHelper.canAssign; a mismatch is reported with MFL100 and the accepted
	 * types joined by toTypeNames.
	 */
	protected static boolean checkVariableType(String variableName, boolean allowFormula, DesignerType [] requiredTypes, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		// Check variable exists
		if (!checkVariableExists(variableName, allowFormula, model, location, property, listener))
			return false;

		// Check Type
		DesignerType fieldType = checkAndGetFormulaDesignerType(variableName, allowFormula, model, location, property, listener);
		if (!ServiceFlowElementHelper.canAssign(fieldType, requiredTypes))
		{
			listener.validationErrorFormatted("MFL100", new Object[] {property, toTypeNames(requiredTypes), fieldType, variableName}, location, property);
		}

		return true;
	}
    
	/**
	 * Joins the types with " or ": [A, B, C] gives "A or B or C", a single type gives just its
	 * name, and an empty array gives "".
	 */
	private static String toTypeNames(DesignerType[] requiredTypes)
	{
		StringBuffer toRet = new StringBuffer();
		for (int i = 0; i < requiredTypes.length; i++)
		{
			DesignerType requiredType = requiredTypes[i];
			if (i > 0)
				toRet.append(" or ");
			toRet.append(requiredType);
		}
		return toRet.toString();
	}

	protected static boolean checkVariableType(String variableName, boolean allowFormula, DesignerType requiredType, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		// Check variable exists
		if (!checkVariableExists(variableName, allowFormula, model, location, property, listener))
			return false;

		// Check Type
		DesignerType fieldType = checkAndGetFormulaDesignerType(variableName, allowFormula, model, location, property, listener);
		if (!ServiceFlowElementHelper.canAssign(fieldType, requiredType))
		{
			listener.validationErrorFormatted("MFL100", new Object[] {property, requiredType, fieldType, variableName}, location, property);
		}

		return true;
	}
	
	/**
	 * An empty or null name is reported with MFL101. Text that is neither a simple identifier nor
	 * a known variable passes when allowFormula is true, so formula text such as an expression is
	 * left to the later type check. Otherwise the name must resolve in the model: an unknown
	 * identifier like "count", or formula text with allowFormula false, is reported with MFL102.
	 */
	protected static boolean checkVariableExists(String variableName, boolean allowFormula, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		if (variableName == null || variableName.length() == 0)
		{
			listener.validationErrorFormatted("MFL101", property, location, property);
			return false;
		}
		else
		{
			DataField fld = model.getVariable(variableName);
            if (!isVariable(variableName, model))
            {
                if (allowFormula)
                    return true;
            }    

            if (fld == null)
            {
                listener.validationErrorFormatted("MFL102", new Object[] {property, variableName}, location, property);
                return false;
            }
			return true;
		}
	}
    
    /**
     * Accepts Java identifiers except the words true and false, so "count" counts as a variable
     * name and "true" does not.
     */
    public static boolean isSimpleVariable(String name)
    {
        if (ValidationHelper.isJavaIdentifier(name) && !isBooleanLiteral(name))
            return true;
        else
            return false;
    }

    public static boolean isBooleanLiteral(String name)
    {
        if ("true".equals(name) || "false".equals(name))
            return true;
        else
            return false;
    }
    
    /**
     * A name counts as a variable when it looks like one or the model knows it, so an identifier
     * missing from the model is still treated as a variable here and fails later in
     * checkVariableExists.
     */
    public static boolean isVariable(String name, ProcessMessageFlowModel model)
    {
        if (isSimpleVariable(name) || model.getVariable(name) != null)
            return true;
        else
            return false;
    }
    
	/**
	 * Any resolved type that is not a DesignerType, such as a section or a DataFormat, is returned
	 * as null.
	 */
	protected static DesignerType checkAndGetFormulaDesignerType(String variableName, boolean allowFormula, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		Object type = checkAndGetFormulaType(variableName, allowFormula, model, location, property, listener);
		if (type instanceof DesignerType)
			return (DesignerType)type;
		else
			return null;
	}	

	/**
	 * Variable names resolve through the model: a section field is returned itself, any other
	 * field yields its type, and an unknown name is reported with MFL102. Anything else is treated
	 * as formula text and typed by MessageFlowFormulaHelper, where a DataFormat or
	 * DataFieldSection is returned unchanged and other results are converted to a DesignerType.
	 * Errors are reported and return null.
	 */
	protected static Object checkAndGetFormulaType(String variableName, boolean allowFormula, ProcessMessageFlowModel model, Object location, String property, ValidationMessageListener listener)
	{
		if (variableName == null || variableName.length() == 0)
		{
			listener.validationErrorFormatted("MFL101", property, location, property);
			return null;
		}
		else if (!isVariable(variableName, model))
		{
	        try {
                Object formulaType = MessageFlowFormulaHelper.getFormulaType(variableName, model);
                if (formulaType instanceof DataFormat) 
                {
                    DataFormat dataFormatType = (DataFormat) formulaType;
                    return dataFormatType;
                } 
                else if (formulaType instanceof DataFieldSection) 
                {
                    DataFieldSection paramType = (DataFieldSection) formulaType;
                    return paramType;
                } 
                else 
                {
                    DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                    return designerType;
                }
            } 
            catch (FormulaException e) 
            {
				listener.validationErrorFormatted("MFL102", new Object[] {property, variableName}, location, property);
				return null;
			} 
            catch (DataTypeException e) 
            {
				listener.validationErrorFormatted("MFL102", new Object[] {property, variableName}, location, property);
				return null;
			}
		}
        else
        {
            DataField fld = model.getVariable(variableName);
            if (fld != null)
            {
                if (fld instanceof DataFieldSection){
                    return fld;
                }
                else{
                    return (Object) fld.getType();
                }
            }
            else
            {
                listener.validationErrorFormatted("MFL102", new Object[] {property, variableName}, location, property);
                return null;
            }
        }
    }
    

    /**
     * Only two sections are compared; any other pair of types passes silently. The reference
     * formats are compared by identity, and MFL108 is reported only when they differ and neither
     * is the undefined message format, so an input whose type is still undefined never triggers
     * the error.
     */
    public static void checkCompatibleSection(Object inputType, Object outputType, FlowElement elm, String property, ValidationMessageListener listener)
    {
        if (inputType instanceof DataFieldSection && outputType instanceof DataFieldSection)
        {
            DataFieldSection inputSection = (DataFieldSection)inputType;
            DataFieldSection outputSection = (DataFieldSection)outputType;
            
            DataFormat inputFormat = inputSection.getSectionFormat().getReferenceFormat();
            DataFormat outputFormat = outputSection.getSectionFormat().getReferenceFormat();
            
            if (inputFormat != outputFormat)
            if (inputFormat != UndefinedMessage.getUndefinedFormat() && outputFormat != UndefinedMessage.getUndefinedFormat())
                listener.validationError("MFL108", property+" should be of the same type as input", elm, property);
        }
    }

    /**
     * Returns null rather than reporting anything: for empty text, for a non-section type, or when
     * the formula cannot be typed.
     */
    public static DataFieldSection getSectionType(String inputVariableName, ProcessMessageFlowModel model, String paramName)
    {
        if (StringUtils.isEmpty(inputVariableName))
            return null;    

        try{
            Object formulaType = MessageFlowFormulaHelper.getFormulaType(inputVariableName, model);
            if (!(formulaType instanceof DataFieldSection))
                return null;
            else
                return (DataFieldSection)formulaType;
        }
        catch (FormulaException e) {
            return null;
        }
    }
    
    /**
     * A non-section type is reported with MFL135 but still returned, so a non-null result does not
     * by itself mean the check passed. The type is first passed through TypeFunctions.fixDynaType,
     * and its designer type is looked up only to name the found type in the message. Empty text
     * and formula errors return null.
     */
    public static Object checkSectionType(String inputVariableName, FlowElement elm, MessageFlow messageFlow, String paramName, ValidationMessageListener listener)
    {
        if (StringUtils.isEmpty(inputVariableName))
        {
            listener.validationErrorFormatted("MFL135", new Object[] {paramName, elm.getLabelForDisplay(), "Value not specified"}, elm, paramName);
            return null;
        }    
       
        try{
            Object formulaType = MessageFlowFormulaHelper.getFormulaType(inputVariableName, messageFlow.getModel());
            formulaType = TypeFunctions.fixDynaType(formulaType);
            DesignerType designerType = getDesignerTypeOrNull(formulaType);
            if (!(formulaType instanceof DataFieldSection))
            {
                listener.validationErrorFormatted("MFL135", new Object[] {paramName, elm.getLabelForDisplay(), inputVariableName+" - Expected section type (repeating), found "+designerType}, elm, paramName);
            }
            return formulaType;
        }
        catch (FormulaException e) {
            listener.validationErrorFormatted("MFL135", new Object[] {paramName, elm.getLabelForDisplay(), inputVariableName+" - "+ e.getMessage()}, elm, paramName);
            return null;
        }
    }
    
	/**
	 * Conversion failure is turned into null, so the found type prints as "null" in the MFL135
	 * text rather than stopping validation.
	 */
	private static DesignerType getDesignerTypeOrNull(Object formulaType)
	{
		try {
			return DataTypeConstants.toDesignerType(formulaType);
		} catch (DataTypeException e) {
			return null;
		}
	}

    public void validate(MessageFlow flow, ValidationMessageListener listener)
	{
	}
    
    /**
     * Builds three lines, label, inputs and outputs, each ending with the platform line separator;
     * variable lists come from the overridable instance methods and are written as comma-separated
     * values.
     */
    public String getDescriptiveInfo(ProcessMessageFlowModel processMessageFlowModel)
    {
        StringBuffer toRet = new StringBuffer();
        toRet.append("Label    : ").append(getLabelForDisplay()).append(lineSeparator);
        String[] input = getInputVariableNames(processMessageFlowModel);
        toRet.append("Input    : ").append(ListUtil.toCSV(Arrays.asList((Object[])input))).append(lineSeparator);
        String[] output = getOutputVariableNames(processMessageFlowModel);
        toRet.append("Output  : ").append(ListUtil.toCSV(Arrays.asList((Object[])output))).append(lineSeparator);

        return toRet.toString();
    }

    /**
     * Name and description are always searched; the label is checked only when the helper allows
     * searching other properties, first as stored and then in its display form, and a match on
     * either is reported under "Label".
     */
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener)
	{
    	designElementFindHelper.matchName(getInstanceName(), this, listener);
    	designElementFindHelper.matchDescription(getDescription(), this, listener);
    	
    	if (designElementFindHelper.isShouldSearchOthers())
    	{
        	if (designElementFindHelper.isMatch(label))
        		listener.matchFound(label, this, "Label");
        	else if (designElementFindHelper.isMatch(getLabelForDisplay()))
        		listener.matchFound(label, this, "Label");
    	}
	}
	
	public boolean canBeChildOf(StructuredFlowElement structuredFlowElement)
	{
		return true;
	}

	/**
	 * Both sides must agree: this element must accept the parent, and a non-null parent must
	 * accept this element; with no parent only canBeChildOf is consulted.
	 */
	public boolean checkParentChildConstraint(StructuredFlowElement structuredFlowElement)
	{
		if (!canBeChildOf(structuredFlowElement))
			return false;
		else if (structuredFlowElement != null && !structuredFlowElement.canBeParentOf(this))
			return false;
		else
			return true;
	}
	
	public boolean isCompoundNode()
	{
		return false;
	}
	
	/**
	 * Any output port makes this true, whether or not it has links.
	 */
	public boolean isActiveOutputLink()
	{
		if (this.getOutputPorts().size() > 0)
			return true;
		else
			return false;
	}
    
    protected static String toFormulaString(Formula f)
    {
        if (f != null)
            return f.getAsString();
        else
            return null;
    }
	
	public String getLocationName()
	{
		return getInstanceName();
	}

	public String getUniqueIdentifierString()
	{
		return getUID();
	}

	/**
	 * A flow element keeps no link to the model that holds it, so it names no parent.
	 */
	public Object getParent()
	{
		return null;
	}

	/**
	 * Sets a bean property of this element by name; false when it has no such writable property.
	 */
	public boolean set(String name, Object value)
	{
		try {
			org.apache.commons.beanutils.PropertyUtils.setProperty(this, name, value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads a bean property of this element by name; null when it has no such readable property.
	 */
	public Object get(String name)
	{
		try {
			return org.apache.commons.beanutils.PropertyUtils.getProperty(this, name);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Stays null until getUID or regenerateUID fills it.
	 */
	String uid;
	String name;
	String label;
	String description;
	String type;
    private String displayName;
	
	/**
	 * Public and mutable, so code outside the class can change the ports without going through
	 * addInputPort or removeInputPort and their link handling.
	 */
	public ArrayList inputPorts = new ArrayList();
	public ArrayList outputPorts = new ArrayList();
	
	Formula inputFormula;
	Formula outputFormula;
	
	/**
	 * Used by getDescriptiveInfo to end each line; it is a non-final static, so reassigning it
	 * changes the output of every element.
	 */
	public static String lineSeparator = IOUtil.LINE_SEPARATOR;
    public static String INPUT = "Input";
    public static String OUTPUT = "Output";
    /**
     * Shared by getReferencedFieldNames for null formulas; being zero-length it cannot be altered
     * through its callers.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
