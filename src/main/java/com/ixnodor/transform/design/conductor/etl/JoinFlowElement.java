/*
 * Defines a designer flow element that joins several named inputs into one output, plus the two
 * value types it keeps: JoinCondition, which pairs two inputs by matching field lists or by a free
 * formula, and InputInfo, which names an input and its source. validate resolves each input's
 * section type into a name-to-type map, then checks the join conditions in list order against it,
 * so each later condition must reuse exactly one earlier input. The mapping checks expect a
 * many-to-many mapping whose source fields line up by position with the inputs and whose
 * destination has exactly one field. Variable-name queries collect formulas from input values,
 * join conditions and unused sections and hand them to shared helpers.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JoinFlowElement extends AbstractMappableFlowElement
{
	/**
	 * Single input port; it is created and registered in the constructor together with the output
	 * and exception ports.
	 */
	DefaultPort input;
	DefaultPort output;
	ExceptionPort exception;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	String outputMessageType;
	
	/**
	 * Both the fields and the clone below are reached through the enclosing element's joins list,
	 * whose order matters to validate.
	 */
	public static class JoinCondition implements Cloneable2
	{
        public enum JoinType { Inner, LeftOuter, RightOuter, FullOuter }
        
		/**
		 * Starts as Inner until a caller sets another type.
		 */
		JoinType joinType = JoinType.Inner;
		String input1;
        String input2;
        /**
         * Parallel to input2Fields: entry j of each list forms one equality pair.
         */
        java.util.ArrayList input1Fields = new ArrayList();
        java.util.ArrayList input2Fields = new ArrayList();
        /**
         * Free-form alternative to the field pairs; validate reports an error when both are given.
         */
        Formula joinCondition;

		public JoinType getJoinType() {
			return joinType;
		}

		public void setJoinType(JoinType joinType) {
			this.joinType = joinType;
		}

		public String getInput1() {
			return input1;
		}

		public void setInput1(String input1) {
			this.input1 = input1;
		}

		public String getInput2() {
			return input2;
		}

		public void setInput2(String input2) {			
			this.input2 = input2;
		}

		/**
		 * Reads the first slot and yields null when the list is shorter, so it never throws for an
		 * unset pair.
		 */
		public String getInput1Field1() {
			return getAtIndex(input1Fields, 0/*index*/);
		}

		public void setInput1Field1(String input1Field1) {
			setAtIndex(input1Fields, 0/*index*/, input1Field1);
		}

		public String getInput2Field1() {
			return getAtIndex(input2Fields, 0/*index*/);
		}

		public void setInput2Field1(String input2Field1) {
			setAtIndex(input2Fields, 0/*index*/, input2Field1);
		}

		public String getInput1Field2() {
			return getAtIndex(input1Fields, 1/*index*/);
		}

		public void setInput1Field2(String input1Field2) {
			setAtIndex(input1Fields, 1/*index*/, input1Field2);
		}

		public String getInput2Field2() {
			return getAtIndex(input2Fields, 1/*index*/);
		}

		public void setInput2Field2(String input2Field2) {
			setAtIndex(input2Fields, 1/*index*/, input2Field2);
		}

		/**
		 * Trims trailing entries from both lists, then pads input1Fields with nulls to the longer
		 * length; for example input1 ["id"] and input2 ["id", "code"] become ["id", null].
		 */
		public List getInput1Fields() {
			trim();
			resize(input1Fields, fieldSize());
			return input1Fields;
		}

		public List getInput2Fields() {
			trim();
			resize(input2Fields, fieldSize());
			return input2Fields;
		}

		/**
		 * Length of the longer of the two field lists, read after trimming by the getters.
		 */
		private int fieldSize()
		{
			return Math.max(input1Fields.size(), input2Fields.size());
		}
		private void trim()
		{
			trim(input1Fields);
			trim(input2Fields);
		}

		private void resize(ArrayList list, int newSize)
		{
			while ( input1Fields.size() < newSize )
			{
				input1Fields.add(null);
			}
		}
		
		// Removes trailing empty entries
		private void trim(ArrayList fields)
		{
			int newSize = fields.size();
			for (int i=fields.size()-1; i>=0; i--)
			{
				if ( StringUtils.isNotEmpty((String) fields.get(i)) )
				{
					break;
				}
				newSize = i;
			}
			while ( fields.size() > newSize )
			{
				fields.remove( fields.size() - 1 );
			}
		}
		
		private String getAtIndex(List strings, int index)
		{
			return strings.size() > index ? (String) strings.get(index) : null;
		}
		
		/**
		 * Pads with nulls up to the index before setting it; on an empty list, index 1 adds two
		 * nulls and then sets slot 1.
		 */
		private void setAtIndex(List strings, int index, String value)
		{
			if (strings.size() <= index )
			{
				int size = strings.size();
				for (int i=size; i <= index; i++)
				{
					strings.add(i, null);
				}
			}
			strings.set(index, value);
		}
		
		public Formula getJoinCondition() {
			return joinCondition;
		}

		/**
		 * Null when no formula is set, which toString and validate treat as having no generic
		 * condition.
		 */
		public String getJoinConditionString() {
			if ( joinCondition != null )
			{
				return joinCondition.toString();
			}
			return null;
		}
		
		public void setJoinCondition(Formula joinCondition) {
			this.joinCondition = joinCondition;
		}

		/**
		 * A set formula wins over the field pairs; otherwise an unset name prints as "?", so
		 * input1 "A", field "id", input2 "B" with no field gives "A.id == B.?".
		 */
		public String toString()
		{
			if ( (input1 == null) && (input2 == null))
			{
				return "Undefined";
			}
			if ( StringUtils.isNotEmpty(getJoinConditionString()) )
			{
				return getJoinConditionString();
			}
			
			String string = "" + fixNull(input1) + "." + fixNull(getInput1Field1()) + 
			" == " + fixNull(input2) + "." + fixNull(getInput2Field1());
			// The second pair appears only when either of its fields is set.
			if ( StringUtils.isNotEmpty(getInput1Field2()) || StringUtils.isNotEmpty(getInput2Field2()) )
			{
				string += " AND " + fixNull(input1) + "." + fixNull(getInput1Field2()) + 
				" == " + fixNull(input2) + "." + fixNull(getInput2Field2());
			}
			return string;
		}

		private String fixNull(String name)
		{
			if ( StringUtils.isEmpty(name) )
			{
				return "?";
			}
			return name;
		}
		
		/**
		 * Copies both field lists so edits to a clone's slots leave the original alone; the
		 * Formula and the strings stay shared.
		 */
		public Object clone()
		{
			try {
				JoinCondition cloned = (JoinCondition) super.clone();
				cloned.input1Fields = (ArrayList) input1Fields.clone();
				cloned.input2Fields = (ArrayList) input2Fields.clone();
				return cloned;
			} catch (CloneNotSupportedException e) {
				throw new InternalError();
			}
		}
	}
	
    /**
     * InputInfo entries in list order; source field i of the mapping is checked against entry i.
     */
    List inputs = new ArrayList();
    /**
     * JoinCondition entries; validate relies on this order when checking how joins connect.
     */
    List joins = new ArrayList();
    /**
     * On by default, so every input must appear in at least one join condition unless it is
     * switched off.
     */
    boolean checkAllInputsInJoin = true;
    
	/**
	 * The output port is added before the exception port, so they are registered in that order.
	 */
	public JoinFlowElement()
	{
		super("Join");
		exception = new ExceptionPort(this, "EXCEPTION");
		output = new DefaultPort(this, "OUTPUT");
		output.addPortData("OUTPUT", Object.class.getName());
		input = new DefaultPort(this, "INPUT");
		input.addPortData("INPUT", Object.class.getName());
		addInputPort(input);
		addOutputPort(output);
		addOutputPort(exception);
	}
	
	public Port getInputPort()
	{
		return input;
	}
	
	public Port getOutputPort()
	{
		return output;
	}
	
	public Port getExceptionPort()
	{
		return exception;
	}
	/**
	 * @return the checkAllInputsInJoin
	 */
	public boolean isCheckAllInputsInJoin() {
		return checkAllInputsInJoin;
	}

	/**
	 * @param checkAllInputsInJoin the checkAllInputsInJoin to set
	 */
	public void setCheckAllInputsInJoin(boolean checkAllInputsInJoin) {
		this.checkAllInputsInJoin = checkAllInputsInJoin;
	}
     
	/**
	 * @return the outputMessageType
	 */
	public String getOutputMessageType() {
		return outputMessageType;
	}

	/**
	 * @param outputMessageType the outputMessageType to set
	 */
	public void setOutputMessageType(String outputMessageType) {
		this.outputMessageType = outputMessageType;
	}

    public FlowElement makeCopy()
    {
    	JoinFlowElement elm = (JoinFlowElement) super.makeCopy();
    	return elm;
    }


    /**
     * Adds no checks of its own beyond the superclass diff.
     */
    public void diff(FlowElement o, DiffMessageListener listener)
    {
    	super.diff(o, listener);
    	JoinFlowElement element = (JoinFlowElement) o;
    }

    /**
     * The map check runs first, then inputs, output, join coverage and each join condition; every
     * failure goes to the listener, so validation keeps going after errors.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
    {
    	super.validateMap(messageFlow, listener, true);
    	
    	// Input name to the section type checkSectionType returned; join conditions look up their
    	// inputs here.
    	Map inputTypes = new HashMap();
    	
    	//Inputs
    	for (int i=0; i < inputs.size(); i++)
    	{
    		InputInfo inputInfo = (InputInfo) inputs.get(i);
    		String value = inputInfo.getValue();
			Object inputType = checkSectionType(value, this, messageFlow, "Input", listener);
			inputTypes.put(inputInfo.getName(), inputType);
    		
    		// An optional unused section must also be compatible with its input's section type.
    		String reject = inputInfo.getUnused();
    		if ( StringUtils.isNotEmpty(reject) )
    		{
    			Object rejectType = checkSectionType(reject, this, messageFlow, "Unused", listener);
    			checkCompatibleSection(inputType, rejectType, this, "Unused", listener);
    		}
    	}
    	
    	//Output
   		checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
    	
    	if ( checkAllInputsInJoin )
    	{
    		ensureAllInputsInJoin(messageFlow, listener);
    	}
    	
    	//Joins
    	Set joinInputs = new SequencedHashSet(); //track inputs that have been used in joins. input1 and input2 at least
        // joinInputs holds the inputs of earlier conditions; the set is sequenced, so it keeps the
        // order they were first met.
        for (int i=0; i < joins.size(); i++)
        {
        	JoinCondition joinCondition = (JoinCondition) joins.get(i);
        	String input1 = joinCondition.getInput1();
        	String input2 = joinCondition.getInput2();
        	final String prefix = "[Join condition " + (i + 1) + "]";
     	   	try {

        		// A missing or undefined input skips the rest of this condition, but the finally
        		// block below still runs on continue.
        		if ( (StringUtils.isEmpty(input1)) || (StringUtils.isEmpty(input2)) )
        		{
        			listener.validationError("MFL108", 
        					"Input not specified for join condition  " + (i + 1), 
        					this, "Join Field");
        			continue;
        		}
        		//Validate inputs
        		Object input1Type = inputTypes.get(input1);
        		if ( input1Type == null )
        		{
        			listener.validationError("MFL108", 
        					"Undefined input '" + input1 + "' for join condition  " + (i + 1), 
        					this, "Join Field");
        			continue;
        		}
        		Object input2Type = inputTypes.get(input2);
        		if ( input2Type == null )
        		{
        			listener.validationError("MFL108", 
        					"Undefined input '" + input2 + "' for join condition  " + (i + 1), 
        					this, "Join Field");
        			continue;
        		}
	    		
        		// Joins must connect like a chain: with join 1 A-B, a join 2 of B-C passes, C-D
        		// fails because neither was used, and A-B fails because both were.
        		if ( i > 0 )
        		{
        			boolean first = joinInputs.contains(input1);
        			boolean second = joinInputs.contains(input2);
        			if ( ! (first || second) )
        			{
        				listener.validationError("MFL108", 
        						"Invalid input for join " + (i+1) + ". At least one of the joins inputs '" +
        						input1 + "' nor '" + input2 + "' must be part of a previously defined join condition", 
        						this, "Join Field");
        			}
        			if ( first && second )
        			{
        				listener.validationError("MFL108", 
        						"Invalid  input for join " + (i+1) + ". The join condition involving '" + input1 + "' and '" + input2 +
        						"' is already defined", 
        						this, "Join Field");
        			}
        		}
        	}
	    	finally {
	    		// Runs even after continue, so the pair counts for later conditions when this one
	    		// was rejected.
	    		joinInputs.add(input1);
	    		joinInputs.add(input2);
	    	}
    		
    		// Looked up again because the values above are local to the try block.
    		Object input1Type = inputTypes.get(input1);
    		Object input2Type = inputTypes.get(input2);
    		
    		//Validate Condition
    		String joinConditionString = joinCondition.getJoinConditionString();
    		// The formula is type-checked only when both inputs resolved to field sections, with
    		// input1 and input2 bound as variables over their section formats.
    		if ( StringUtils.isNotEmpty(joinConditionString) && 
    				(input1Type instanceof DataFieldSection)  && (input2Type instanceof DataFieldSection) )
        	{
    			try {
	    			DataFormat sectionFormat1 = ((DataFieldSection) input1Type).getSectionFormat();
	    			DataFormat sectionFormat2 = ((DataFieldSection) input2Type).getSectionFormat();
        			Object type = MessageFlowFormulaHelper.getFormulaType(
        					joinConditionString, new String[] { input1, input2}, new Object[] { sectionFormat1, sectionFormat2},
        					messageFlow.getModel());
        			DesignerType designerType = DataTypeConstants.toDesignerType(type);
        			// Any result type other than the designer boolean type is reported.
        			if ( designerType != DataTypeConstants.DESIGNER_BOOLEAN_TYPE)
        			{
        				listener.validationError("MFL108", 
        						prefix + "Data type of condition should be of boolean type", 
        						this, "Condition");
        			}
		       	} catch (FormulaException e) {
		    		listener.validationError("MFL108", 
		    				prefix + e.getMessage(), 
		    				this, "Condition");
		       	} catch (DataTypeException e) {
		    		listener.validationError("MFL108", 
		    				prefix + "Data type of Join condition should be of boolean type", 
		    				this, "Condition");
		    	}
        	}
    		
        	//Validate join
    		List input1Fields = joinCondition.getInput1Fields();
    		List input2Fields = joinCondition.getInput2Fields();
    		// Field pairs and a generic condition are mutually exclusive.
    		if ( (input1Fields.size() > 0 || input2Fields.size() > 0 ) && 
    				StringUtils.isNotEmpty(joinConditionString) )
    		{
    			listener.validationError("MFL108", 
    					prefix + "Cannot specify generic condition as well fields for join", 
    					this, "Condition");
    		}
    		// Lists of different lengths cannot pair up, so the field loop is skipped for this
    		// condition.
    		if (input1Fields.size() != input2Fields.size())
    		{
    			listener.validationError("MFL108", 
    					prefix + "Field do not match for join condition  " + (i + 1), 
    					this, "Join Field");
    			continue;
    		}
    		if ( input1Fields.size() > 0 )
    		{
	    		for (int j=0; j < input1Fields.size(); j++)
	    		{
	    			String field1 = (String) input1Fields.get(j);
	    			String field2 = (String) input2Fields.get(j);
	    			if ( (StringUtils.isEmpty(field1)) || (StringUtils.isEmpty(field2)) )
	    			{
	    				listener.validationError("MFL108", 
	    						"Field not specified for join condition  " + (i + 1), 
	    						this, "Join Field");
	    			}
	    			
	    			DesignerType field1Type = null;
	    			DesignerType field2Type = null;
	    			// A field's type is known only when its input is a field section; otherwise it
	    			// stays null.
	    			if ( input1Type instanceof DataFieldSection )
	    			{
		    			DataFormat sectionFormat1 = ((DataFieldSection) input1Type).getSectionFormat();
		    			DataFormat input1Format = sectionFormat1.getReferenceFormat();
		    			
		    			String suffix = "[Join condition " + (i + 1) + ", input " + input1 + "]";
		    			AggregateFlowElement.validateField(this, input1Type, field1, suffix, messageFlow, listener);
		    			field1Type = getFieldType(input1Format, field1);
	    			}
	    			if ( input2Type instanceof DataFieldSection )
	    			{
		    			DataFormat input2Format = ((DataFieldSection) input2Type).getSectionFormat().getReferenceFormat();
		    			
		    			String suffix = "Join condition " + (i + 1) + ", input " + input2;
		    			AggregateFlowElement.validateField(this, input2Type, field2, suffix, messageFlow, listener);
		    			field2Type = getFieldType(input2Format, field2);
	    			}
	    			// Types are compared only when both are known, and compared by identity.
	    			if ( (field2Type != null) && (field1Type != null) )
	    			{
	    				if (field1Type != field2Type)
	    				{
	    					listener.validationError("MFL108", 
	    							"Incompatible field types for fields '" + 
	    							field1 + "' and '" + field2 + "' in join condition  " + (i + 1), 
	    							this, "Join Field");
	    				}
	    			}
	    		}
    		}
    	}
    }

    /**
     * Mapping source fields line up by position with the inputs list, and the single destination
     * field holds the output variable.
     */
    protected void validateMappingInputOutput(MessageFlow messageFlow, MessageMapping messageMapping, 
    		ValidationMessageListener listener)
    {
    	if ( !messageMapping.isMany2ManyMapping() )
    	{
    		invalidMapping(listener, "Many to Many mapping expected");
    		return;
    	}
    	
    	try {
	    	MessageNormalizedFormat sourceFormat = messageMapping.getSourceFormat();
	    	MessageNormalizedFormat destinationFormat = messageMapping.getDestinationFormat();
	    	
    		// The count check uses getJoinInputs, which returns the same list as inputs.
    		if ( sourceFormat.getFieldCount() != getJoinInputs().size() )
    		{
    			invalidMapping(listener, "Number of source parameters in the mapping should match the inputs defined - " + inputs.size());
    		}
    		else
    		{
    			//Check input
    			for (int i=0; i < inputs.size(); i++)
    			{
    				InputInfo inputInfo = (InputInfo) inputs.get(i);
    				validateMappingParam(inputInfo.getValue(), sourceFormat.getField(i), false, messageFlow, listener);
    			}
    		}
    		
    		//Validate output parameters
    		if ( destinationFormat.getFieldCount() != 1 )
    		{
    			invalidMapping(listener, "Number of destination parameters in the mapping should be one");
    		}
    		else
    		{
    			//Check output
    			validateMappingParam(getOutputVariableName(), destinationFormat.getField(0), false, messageFlow, listener);
    		}
    		
    	} catch (FormulaException e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * Null when the format has no such field, which makes validate skip the type comparison.
	 */
	private DesignerType getFieldType(DataFormat format, String fieldName)
	{
		DataField field = format.getField(fieldName);
		if ( field != null )
		{
			return field.getType();
		}
		return null;
	}

	private boolean isUndefinedFormat(DataFormat format)
	{
		if ( format == UndefinedMessage.getUndefinedFormat() )
		{
			return true;
		}
		return false;
	}

	/**
	 * Set difference of input names and names used in joins: inputs A, B and C with one join A-B
	 * report [C].
	 */
	private void ensureAllInputsInJoin(MessageFlow messageFlow, ValidationMessageListener listener)
	{
		Set inputsInJoin = new HashSet();
        for (int i=0; i < joins.size(); i++)
        {
        	JoinCondition joinCondition = (JoinCondition) joins.get(i);
        	String input1 = joinCondition.getInput1();
        	String input2 = joinCondition.getInput2();
        	if ( StringUtils.isNotEmpty(input1) )
        	{
        		inputsInJoin.add(input1);
        	}
        	if ( StringUtils.isNotEmpty(input2) )
        	{
        		inputsInJoin.add(input2);
        	}
        }

        Set allInputs = new HashSet();
        
        for (int i=0; i < inputs.size(); i++)
    	{
    		InputInfo inputInfo = (InputInfo) inputs.get(i);
    		allInputs.add(inputInfo.getName());
    	}
        
        allInputs.removeAll(inputsInJoin);
        if ( allInputs.size() > 0 )
        {
    		listener.validationError("MFL108", 
    				"Not all input specified participate in the join. The following inputs are not part of any join condition " 
    				+ allInputs, 
    				this, "Join Field");
        }
	}
    
    /**
     * Appends to the end, so the call order fixes both the position in the mapping and the order
     * of validation.
     */
    public InputInfo addInput(String name, String value)
    {
    	InputInfo inputInfo = new InputInfo(name, value);
    	inputs.add(inputInfo);
    	return inputInfo;
    }
    
	/**
	 * Returns the live list itself, so changes by callers show up directly in this element.
	 */
	public List getJoinInputs()
	{
		return inputs;
	}
	
	public List getJoins()
	{
		return joins;
	}

	public void addJoinCondition(JoinCondition joinCondition)
	{
		joins.add(joinCondition);
	}

	/**
	 * One ParamInfo per input in list order, each with its name, section type and the designer
	 * data-object type.
	 */
	public List getMapInputTypes(ProcessMessageFlowModel model)
	{
		List inputTypes = new ArrayList();
		List inputs = getJoinInputs();
		for (int i=0; i < inputs.size(); i++)
		{
			InputInfo inputInfo = (InputInfo) inputs.get(i);
			DataFieldSection inputType = getSectionType(inputInfo.getValue(), model, "Input");
			inputTypes.add(new MappableFlowElement.ParamInfo(inputInfo.getName(), inputType, DataTypeConstants.DESIGNER_DATAOBJECT_TYPE));
		}
		return inputTypes;
	}

    /**
     * Input values with text and any join formulas go in as formulas; field names from all join
     * conditions go in as plain strings.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model)
    {
    	List stringFormula = new ArrayList();
    	List formula = new ArrayList();

    	for (int i=0; i < inputs.size(); i++)
    	{
    		InputInfo inputInfo = (InputInfo) inputs.get(i);
    		String value = inputInfo.getValue();
    		if ( StringUtils.isNotEmpty(value))
    		{
        		formula.add(model.toFormula(value));
    		}
    	}

        for (int i=0; i < joins.size(); i++)
        {
        	JoinCondition joinCondition = (JoinCondition) joins.get(i);
        	Formula condition = joinCondition.getJoinCondition();
        	if ( condition != null )
        	{
        		formula.add(condition);
        	}
        	stringFormula.addAll(joinCondition.getInput1Fields());
        	stringFormula.addAll(joinCondition.getInput2Fields());
        }
        Formula[] formulas = (Formula[]) formula.toArray(new Formula[formula.size()]);
        String[] equalFormulas = (String[]) stringFormula.toArray(new String[stringFormula.size()]);
        String[] inputVariableNames = AbstractFlowElement.getInputVariableNames(this, formulas, equalFormulas, model);
        return inputVariableNames;
    }

    /**
     * The output formula comes first, followed by the formula of each input's unused section when
     * it is set.
     */
    public String[] getOutputVariableNames(ProcessMessageFlowModel model)
    {
    	List formula = new ArrayList();
    	formula.add(getOutput());
        for (int i=0; i < inputs.size(); i++)
    	{
    		InputInfo inputInfo = (InputInfo) inputs.get(i);
    		String unused = inputInfo.getUnused();
    		if ( StringUtils.isNotEmpty(unused) )
    		{
    			formula.add(model.toFormula(unused));
    		}
    	}
    	Formula[] objects = (Formula[]) formula.toArray(new Formula[formula.size()]);
        return getOutputVariableNames(this, objects, model);
    }
    
	/**
	 * Name is the key join conditions refer to; value is the section read as the input; unused is
	 * optional.
	 */
	public static class InputInfo implements Cloneable2
	{
		String name;
		String value;
		String unused;
		
		public InputInfo()
		{			
		}
		
		public InputInfo(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
		
		public String getUnused() {
			return unused;
		}

		public void setUnused(String unused) {
			this.unused = unused;
		}

		/**
		 * A shallow copy is enough because every field is a String.
		 */
		public Object clone()
		{
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				throw new InternalError();
			}
		}
	}
}
