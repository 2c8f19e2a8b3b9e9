/*
 * Represents a flow step that invokes another message flow by name, holding one editable format of
 * input argument values and one of output targets. validate resolves the invoked flow and picks
 * one of two paths: a static check that compares each argument by position against the invoked
 * flow's declared input and output variables, or a dynamic check when the flow resolves to the
 * undefined sentinel, where no declaration exists. Arguments are InvokeField objects, either plain
 * fields or sections, that keep their value as a Formula. The same fields feed variable-name
 * reporting, dependency and text search, formula reference updates and a name-matched diff between
 * two steps.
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
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InvokeMessageFlowFlowElement extends AbstractServiceFlowElement {
    
    private static final String MESSAGE_FLOW_NAME = "Message Flow";
    private static final String MESSAGE_FLOW_PARAMETER = "Parameter";
    private static final String MESSAGE_FLOW_OUTPUT = "Output";

    public InvokeMessageFlowFlowElement() {
        // The step's label is "Invoke", and it is marked as able to cascade exceptions.
        super("Invoke");
        setSupportsExceptionCascading(true);
    }
    
    /**
     * Returns an empty verb when a service name is set and it is not a formula service element, so
     * only a fixed flow name is shown. With no name, or with a formula name, the superclass verb
     * is used.
     */
    public String getLabelVerb() {
        String name = getServiceName();
        if (!StringUtils.isEmpty(name) &&
                !ServiceFlowElementHelper.isFormulaServiceElement(name) ) {
            return "";
        }
        return super.getLabelVerb();
    }

    @Override
    public Class getServiceType() {
        return MessageFlow.class;
    }

    /**
     * The returned format is the live object, so changes to its fields change this step.
     */
    public InvokeDataFormat getInvokeInput() {
        return invokeInput;
    }
    
    public void setInvokeInput(InvokeDataFormat invokeInput) {
        this.invokeInput = invokeInput;
    }
    
    public InvokeDataFormat getInvokeOutput() {
        return invokeOutput;
    }
    
    public void setInvokeOutput(InvokeDataFormat invokeOutput) {
        this.invokeOutput = invokeOutput;
    }
    
    /**
     * The flow name is the inherited service name under another name; both accessors read and
     * write the same value.
     */
    public String getMessageFlowName() {
        return getServiceName();
    }
    
    public void setMessageFlowName(String messageFlowName) {
        this.setServiceName(messageFlowName);
    }
    

    /**
     * Builds the union of the superclass input names and every name referenced by each input
     * argument's value formula. The HashSet removes duplicates, so a variable used by two
     * arguments appears once, and the array order is not defined.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        Set names = new HashSet();
        names.addAll(Arrays.asList(super.getInputVariableNames(model)));
        InvokeDataFormat invokeInput = getInvokeInput();
        for (int i=0; i < invokeInput.getFieldCount(); i++) {
            InvokeField fld = (InvokeField)invokeInput.getField(i);
            names.addAll(
                Arrays.asList(
                    CustomFlowElement.getReferencedFieldNames(
                        fld.getValueFormula()
                    )
                )
            );
        }
        return (String[])names.toArray(new String[names.size()]);
    }
    

    /**
     * Collects the value text of each output field that has a value, in field order. Fields whose
     * value is null are skipped, and duplicates are kept.
     */
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        List outVars = new ArrayList();
        InvokeDataFormat invokeOutput = getInvokeOutput();
        for (int i=0; i < invokeOutput.getFieldCount(); i++) {
            InvokeField fld = (InvokeField)invokeOutput.getField(i);
            if (fld.getValue() != null) {
                outVars.add(fld.getValue());
            }
        }
        return (String[])outVars.toArray(new String[outVars.size()]);
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        // checkServiceElement resolves the named flow and reports its own problems to the
        // listener; the result is cast to MessageFlow.
        MessageFlow invokedMessageFlow = (MessageFlow)checkServiceElement(messageFlow,
                                                      getMessageFlowName(),
                                                      MessageFlow.class,
                                                      "Message Flow",
                                                      listener);
        // The undefined-flow sentinel is compared by identity and means the target cannot be known
        // at design time, so arguments are checked without a definition. A null result skips the
        // parameter checks entirely, but the superclass validation still runs.
        boolean dynamicFlow = 
                invokedMessageFlow == MessageFlow.getUndefinedMessageFlow(); 
        if (dynamicFlow) {
            validateDynamicFlowParameters(messageFlow, listener);
        } else if (invokedMessageFlow != null) {
            validateStaticFlowParameters(messageFlow, invokedMessageFlow, listener);
        }
        
        super.validate(messageFlow, listener);
    }

    /**
     * Compares the invocation's arguments with the invoked flow's declared variables by position,
     * not by name. A count mismatch reports MFL132 with the declared and supplied counts and
     * returns at once, so a bad input count also skips every output check.
     */
    protected void validateStaticFlowParameters(
        MessageFlow messageFlow,
        MessageFlow invokedMessageFlow, 
        ValidationMessageListener listener)
    {
        InvokeDataFormat inputParameters = getInvokeInput();
        DataFormat definedInputParameters = 
            invokedMessageFlow.getModel().getVariables().createInputDataFormat();
        if (definedInputParameters.getFieldCount() != inputParameters.getFieldCount()) {
            listener.validationErrorFormatted("MFL132",
                new Object[] {getMessageFlowName(),
                              String.valueOf(definedInputParameters.getFieldCount()) ,
                              String.valueOf(inputParameters.getFieldCount()) },
                this,MESSAGE_FLOW_PARAMETER);
            
            return;
        }
        for (int i=0; i < inputParameters.getFieldCount(); i++) {
            DataField definedParam = definedInputParameters.getField(i);
            InvokeField arg = (InvokeField)inputParameters.getField(i);
            // Example: declared inputs (a, b) and arguments (a, c) give MFL133 for the second
            // position only; the first is still validated.
            if (!definedParam.getName().equals(arg.getName())) {
                listener.validationErrorFormatted("MFL133",
                    getMessageFlowName(),
                    this,MESSAGE_FLOW_PARAMETER);
            } else if (!isSameType(definedParam, arg)) {
               listener.validationErrorFormatted("MFL133",
                        getMessageFlowName(),
                        this,MESSAGE_FLOW_PARAMETER);
            } else {
                // The optional flag is copied from the definition before the value check, because
                // validateInputValue reads isOptional to decide whether an empty value is an
                // error.
                arg.setOptional(definedParam.isOptional());
                validateInputValue(arg, definedParam, messageFlow, this, listener);
            }
        }
        InvokeDataFormat outputParameters = getInvokeOutput();
        DataFormat definedOutputParameters = 
                invokedMessageFlow.getModel().getVariables().createOutputDataFormat();
        if (definedOutputParameters.getFieldCount() != outputParameters.getFieldCount()) {
            listener.validationErrorFormatted("MFL132",
                new Object[] {getMessageFlowName(),
                              String.valueOf(definedOutputParameters.getFieldCount()) ,
                              String.valueOf(outputParameters.getFieldCount()) },
                this,MESSAGE_FLOW_PARAMETER);
            
            return;
        }
        for (int i=0; i < outputParameters.getFieldCount(); i++) {
            DataField definedParam = definedOutputParameters.getField(i);
            InvokeField arg = (InvokeField)outputParameters.getField(i);
            if (!definedParam.getName().equals(arg.getName())) {
               listener.validationErrorFormatted("MFL133",
                        getMessageFlowName(),
                        this,MESSAGE_FLOW_OUTPUT);
            } else if (!isSameType(definedParam, arg)) {
               listener.validationErrorFormatted("MFL133",
                        getMessageFlowName(),
                        this,MESSAGE_FLOW_OUTPUT);
            } else {
                validateOutputValue(arg, definedParam, messageFlow.getModel(), listener);
            }
        }
    }
    
    /**
     * With no definition, each argument is checked only against its own declared type. A null
     * definedParam tells validateInputValue to skip the missing-value error and to fall back to
     * the message-or-section test.
     */
    protected void validateDynamicFlowParameters(MessageFlow messageFlow, 
                            ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow.getModel();
        
        InvokeDataFormat inputParameters = getInvokeInput();
        for (int i=0; i < inputParameters.getFieldCount(); i++) {
            InvokeField param = (InvokeField)inputParameters.getField(i);
            validateInputValue(param, null, messageFlow, this, listener);
        }

        InvokeDataFormat outputParameters = getInvokeOutput();
        for (int i=0; i < outputParameters.getFieldCount(); i++) {
            InvokeField param = (InvokeField)outputParameters.getField(i);
            validateOutputValue(param, null, model, listener);

        }
    }

    /**
     * @param definedParam - refers to the parameter in the message flow definition
     * @param param - refers to the parameter value in the message flow invocation.
     */
    public static boolean isSameType(DataField definedParam, ValueField param) {
        DesignerType definedType = definedParam.getType();
        DesignerType srcType = param.getType();
        if (!definedType.equals(srcType)) {
            //two section types are not compared any further
            if (!definedType.isSectionType() || !srcType.isSectionType()) {
                return false;
            }
        }
        return true;
    }

    private void validateOutputValue(InvokeField param,
                                     DataField definedParam,
                                     ProcessMessageFlowModel model,
                                     ValidationMessageListener listener) {
        // Empty output targets are not checked at all. Section outputs are checked against a
        // format, and scalar outputs against their designer type.
        String valueCode = param.getValue();
        DesignerType type = param.getType();
        if (valueCode != null && valueCode.length() > 0) {
            if (type.isSectionType()) {
                // The cast is done even when definedParam is null, which casting allows. In that
                // case the format falls back to the undefined message's normalized format, and the
                // collection flag stays null, meaning not known.
                MessageFlowDataSection definedSection = 
                                (MessageFlowDataSection)definedParam;
                DataFormat formatType = null;
                if (definedSection != null) {
                    formatType = definedSection.getOriginalFormat();
                } else {
                    formatType = UndefinedMessage.getUndefinedMessage().getNormalizedFormat();
                }
                Boolean collection = definedParam != null ?
                                        isFieldCollection(definedParam) : null;

                checkVariableType(   valueCode,
                                     false,
                                     formatType,
                                     collection,
                                     model,
                                     this,
                                     MESSAGE_FLOW_OUTPUT,
                                     listener);
            } else {
                checkVariableType(
                                     valueCode, 
                                     false, 
                                     type, 
                                     model, 
                                     MESSAGE_FLOW_OUTPUT, 
                                     listener);
            }
        }
        
    }
    
    /**
     * True only for a MessageFlowDataSection that is not flagged as a non-repeating message. Plain
     * fields and non-repeating data objects give false.
     */
    private boolean isFieldCollection(DataField definedParam) {
        if (definedParam instanceof MessageFlowDataSection && 
            !((MessageFlowDataSection)definedParam).isNonRepeatingMessage()) {
                return true;
        }
        return false;
    }

    /**
     * Checks one input argument value against its declared parameter, or against the argument's
     * own type when definedParam is null (a dynamic call). The formula's type picks one of three
     * branches: a DataFormat is a single data object, a DataFieldSection is a collection, and
     * anything else is a scalar.
     */
    public static void validateInputValue(ValueField param,
                                    DataField definedParam,
                                    MessageFlow messageFlow,
                                    FlowElement elm,
                                    ValidationMessageListener listener) {
        boolean dynaCall = definedParam == null;
        String valueCode = param.getValue(); 
        try {
            // An empty value is reported only for a static call to a mandatory parameter. Optional
            // parameters and dynamic calls accept an empty value.
            if (StringUtils.isEmpty(valueCode)) {
                if (!dynaCall && !param.isOptional()) {
                    //parameter is specified but value is missing.
                    listener.validationError(
                        "MFL1014",
                        "Value not specified for mandatory input parameter '" +
                        param.getQualifiedName() + "'",
                        elm,
                        MESSAGE_FLOW_PARAMETER);
                }
            } else {
                Object formulaType = 
                    MessageFlowFormulaHelper.getFormulaType(valueCode,
                                                            messageFlow.getModel());
                // The formula type is normalized before the instanceof tests, so the branch is
                // chosen on the fixed type.
                formulaType = TypeFunctions.fixDynaType(formulaType);
                if (formulaType instanceof DataFormat) {
                    DataFormat argType = (DataFormat)formulaType;
                    if (definedParam != null) {
                        if (definedParam.isSection()) {
                            NestedDataSection definedSection = 
                                            (NestedDataSection)definedParam;
                            // A data object must go to a section parameter whose original format
                            // can accept the argument's original format, and that section must not
                            // be repeating. Both failures can be reported for the same argument.
                            if (!definedSection.getOriginalFormat().
                                    canAssignFrom(argType.getOriginalFormat())) {
                                listener.validationErrorFormatted(
                                        "MFL134", 
                                        param.getQualifiedName(),
                                        elm.getLabelForDisplay(), 
                                        elm, 
                                        MESSAGE_FLOW_PARAMETER);
                            }
                            if (definedSection.isRepeating()) {
                                //wrong type. we don't want to pass Data Objects
                                //where collections are expected
                                listener.validationError(
                                    "MFL1014",
                                    "Attempt to pass a DataObject where section is expected " +
                                    "for parameter '" +
                                    param.getQualifiedName() + "'",
                                    elm,
                                    MESSAGE_FLOW_PARAMETER);
                            }
                        } else {
                            listener.validationErrorFormatted(
                                    "MFL134", 
                                    param.getQualifiedName(),
                                    elm.getLabelForDisplay(), 
                                    elm, 
                                    MESSAGE_FLOW_PARAMETER);
                        }
                    } else {
                        // In a dynamic call only the argument's declared type can be checked, so a
                        // data object value needs a message or section type.
                        if (!isMessageOrSectionType(param.getType())) {
                            listener.validationErrorFormatted(
                                    "MFL134", 
                                    param.getQualifiedName(),
                                    elm.getLabelForDisplay(), 
                                    elm, 
                                    MESSAGE_FLOW_PARAMETER);
                        }
                    }
                } else if (formulaType instanceof DataFieldSection) {
                    DataFieldSection argType = (DataFieldSection)formulaType;
                    if (definedParam != null) {
                        if (definedParam.isSection()) {
                            NestedDataSection definedSection = 
                                            (NestedDataSection)definedParam;
                            // The collection branch compares the section's element format,
                            // getSectionFormat().getOriginalFormat(), and inverts the repeating
                            // rule: here the target must be repeating.
                            if (!definedSection.getOriginalFormat().
                                    canAssignFrom(argType.getSectionFormat().
                                    getOriginalFormat())) {
                                listener.validationErrorFormatted(
                                        "MFL134", 
                                        param.getQualifiedName(),
                                        elm.getLabelForDisplay(), 
                                        elm, 
                                        MESSAGE_FLOW_PARAMETER);
                            }
                            if (!definedSection.isRepeating()) {
                                //wrong type. we don't want to pass sections
                                //where Data Objects are expected
                                listener.validationError(
                                    "MFL1014",
                                    "Attempt to pass a section where DataObject is expected " +
                                    "for parameter '" + param.getQualifiedName() + "'",
                                    elm,
                                    MESSAGE_FLOW_PARAMETER);
                            }
                        } else {
                            listener.validationErrorFormatted(
                                    "MFL134", 
                                    param.getQualifiedName(),
                                    elm.getLabelForDisplay(), 
                                    elm, 
                                    MESSAGE_FLOW_PARAMETER);
                        }
                    } else {
                        if (!isMessageOrSectionType(param.getType())) {
                            listener.validationErrorFormatted(
                                    "MFL134", 
                                    param.getQualifiedName(),
                                    elm.getLabelForDisplay(), 
                                    elm, 
                                    MESSAGE_FLOW_PARAMETER);
                        }
                    }
                } else {
                    // A scalar result is mapped to a designer type and must be assignable to the
                    // argument's type. This branch applies to static and dynamic calls alike.
                    DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                    if (!DataTypeConstants.isAssignableType(param.getType(), designerType)) {
                        listener.validationErrorFormatted(
                            "MFL134", 
                            param.getQualifiedName(),
                            elm.getLabelForDisplay(), 
                            elm, 
                            MESSAGE_FLOW_PARAMETER);
                    }
                }
            }
        } catch (FormulaException e) {
            // A formula that cannot be typed gives MFL135, with the parser message as its third
            // argument.
            listener.validationErrorFormatted(
                            "MFL135",
                            new Object[] {param.getQualifiedName(), elm.getLabelForDisplay(), e.getMessage()},
                            elm, 
                            MESSAGE_FLOW_PARAMETER);
        } catch ( DataTypeException e ) {
            // Data type conversion failures are reported as MFL1016 with the exception text.
            listener.validationError(
                "MFL1016",
                e.getMessage(),
                elm,
                MESSAGE_FLOW_PARAMETER);
        }
    }
    
    private static boolean isMessageOrSectionType(DesignerType type) {
        if (!type.isMessageType() && !type.isSectionType()) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds each input argument's formula from its current text using the model. Only input
     * fields are visited.
     */
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        for (int i=0; i < invokeInput.getFieldCount(); i++) {
            InvokeField fld = (InvokeField)invokeInput.getField(i);
            fld.updateFormulaReferences(processMessageFlowModel);
        }
    }
    
    /**
     * Adds one FindMessage, carrying the formula text, for each input argument whose formula uses
     * shadowField. Arguments without a formula are skipped.
     */
    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
        InvokeDataFormat inputParameters = getInvokeInput();
        for (int i=0; i < inputParameters.getFieldCount(); i++) {
            InvokeField param = (InvokeField)inputParameters.getField(i);
            Formula valueFormula = param.getValueFormula();
            if (valueFormula == null) continue;
            if (valueFormula.uses(shadowField)) {
                dependencies.add(new FindMessage(elm,
                        valueFormula.getAsString(),
                        null, this,MESSAGE_FLOW_PARAMETER));
            }
        }
    }

    public void find(
        DesignElementFindHelper designElementFindHelper,
        FindMessageListener listener)
    {
        // The superclass search runs first; argument values are matched only when the helper asks
        // for formula searching.
        super.find(designElementFindHelper, listener);
        if (!designElementFindHelper.isShouldSearchFormula()) {
            return;
        }
        InvokeDataFormat inputParameters = getInvokeInput();
        for (int i=0; i < inputParameters.getFieldCount(); i++) {
            InvokeField param = (InvokeField)inputParameters.getField(i);
            String valueCode = param.getValue();
            if (designElementFindHelper.isMatch(valueCode)) {
                listener.matchFound(valueCode,this,MESSAGE_FLOW_PARAMETER);
            }
        }
    }

    /**
     * Common view of an invocation argument, implemented by both the plain field and the section
     * variant, so formats and validation can handle either one through a single cast.
     */
    public static interface InvokeField extends ValueField {
        public String getValue();
        public void setValue(Formula formula);
        public void setValue(String value);
        public Formula getValueFormula();
        public DataField getOriginalField();
        public String getDisplayType();
        public void updateFormulaReferences(
                                ProcessMessageFlowModel processMessageFlowModel);
        public DesignerType getType();
        public String getName();
        public String getQualifiedName();
        public boolean isOptional();
        public void setOptional(boolean optional);
    }
    
    /**
     * Section form of an argument. A linked definition field of the data-object type marks the
     * section as a non-repeating message. The definition's optional flag is copied once, at
     * construction time.
     */
    public static class InvokeDataFieldSection extends DataFieldSection implements InvokeField {
        public InvokeDataFieldSection(
                String name, MessageFlowField originalField) {
            super(name);
            this.originalField = originalField;
            if (originalField != null) {
                if (((DataField)originalField).getType() == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) {
                    this.setNonRepeatingMessage(true);
                }
                setOptional(originalField.isOptional());
            }
        }

        public Formula getValueFormula() {
            return value;
        }

        /**
         * Holds the argument value; null means no value was set.
         */
        Formula value;
        public String getValue() {
            if (value != null) {
                return value.getAsString();
            }
            return null;
        }

        /**
         * Stores the given Formula object itself, so two fields given the same Formula share one
         * instance.
         */
        public void setValue(Formula value) {
            this.value = value;
        }
        

        /**
         * Null or empty text clears the value, so getValue then returns null rather than "".
         */
        public void setValue(String value) {
            if (value != null && value.length() > 0) {
                this.value = new Formula(value);
            } else {
                this.value = null;
            }
        }

        /**
         * Link back to the invoked flow's field definition. It can be null, for example in copies
         * made by the InvokeDataFormat copy constructor.
         */
        private MessageFlowField originalField;
        
        public DataField getOriginalField() {
            return (DataField)originalField;
        }

        /**
         * Prefers the definition's display type when a definition is linked.
         */
        public String getDisplayType() {
            if (originalField != null) {
                return ((DataField)originalField).getDisplayType();
            }
            return super.getDisplayType();
        }

        /**
         * Converts the value to text and back through the model to rebuild its references.
         */
        public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
            setValue(processMessageFlowModel.toFormula(getValue()));
        }
        
    }
    
    /**
     * Scalar form of an argument. It keeps the same value, definition-link and optional-flag rules
     * as the section variant.
     */
    public static class InvokeDataField extends DataField implements InvokeField {
        public InvokeDataField(String name, DesignerType type, MessageFlowField originalField) {
            super(name,type);
            this.originalField = originalField;
            if (originalField != null) {
                setOptional(originalField.isOptional());
            }
        }

        public Formula getValueFormula() {
            return value;
        }

        Formula value;
        public String getValue() {
            if (value != null) {
                return value.getAsString();
            }
            return null;
        }
        public void setValue(Formula value) {
            this.value = value;
        }

        public void setValue(String value) {
            if (value != null && value.length() > 0) {
                this.value = new Formula(value);
            } else {
                this.value = null;
            }
        }

        private MessageFlowField originalField;
        
        public DataField getOriginalField() {
            return (DataField)originalField;
        }

        public String getDisplayType() {
            if (originalField != null) {
                return ((DataField)originalField).getDisplayType();
            }
            return super.getDisplayType();
        }

        public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
            setValue(processMessageFlowModel.toFormula(getValue()));
        }
    }

    /**
     * Read-write format of invocation arguments whose field factories always create InvokeField
     * implementations. Its fields can therefore be cast to InvokeField anywhere in this class.
     */
    public static class InvokeDataFormat extends DataFormat {

        /**
         * Mirrors each field of df, usually an invoked flow's declared variables, and every field
         * there must be a MessageFlowField or the cast fails. When basedOn is given, each value
         * formula is carried over by field name, so arguments for a renamed or removed parameter
         * are dropped and new parameters start empty.
         */
        public InvokeDataFormat  (DataFormat df, InvokeDataFormat basedOn) {
            super(df.getName());
            setReadWriteState(ReadWriteEnum.READ_WRITE);
            for (int i=0; i < df.getFieldCount(); i++) {
                DataField fld = df.getField(i);
                InvokeField paramField = 
                    (InvokeField)createFieldOrSection(fld.getName(),
                                                      fld.getType(),
                                                      (MessageFlowField)fld);
                if (basedOn != null) {
                    InvokeField existingField = 
                        (InvokeField)basedOn.getField(fld.getName());
                    if (existingField != null) {
                        // The Formula object is shared with the old field, not copied.
                        paramField.setValue(existingField.getValueFormula());
                    }
                }
                addField((DataField)paramField);
            }
        }
        
        public InvokeDataFormat(DataFormat df) {
            this(df, null);
        }

        /**
         * Empty format used as the starting value of both the input and output argument sets.
         */
        public InvokeDataFormat() {
            super("InvokeInput");
            setReadWriteState(ReadWriteEnum.READ_WRITE);
        }
        
        /**
         * Copies names, types and value formulas without definition links, so getOriginalField
         * returns null on the copy. The dataTypes array is shared with the source by reference.
         */
        public InvokeDataFormat(InvokeDataFormat basedOn) {
            super(basedOn.getName());
            this.dataTypes = basedOn.dataTypes;
            setReadWriteState(ReadWriteEnum.READ_WRITE);
            for (int i=0; i < basedOn.getFieldCount(); i++) {
                InvokeField existingField = (InvokeField)basedOn.getField(i);
                InvokeField paramField;
                if (existingField.getType().isSectionType()) {
                    paramField = (InvokeField)createSection(existingField.getName());
                    // The data-object type is compared by identity, as in the other checks on that
                    // constant.
                    if (existingField.getType() == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) {
                        DataFieldSection sec = (DataFieldSection)paramField;
                        sec.setNonRepeatingMessage(true);
                    }
                } else {
                    paramField = 
                         (InvokeField)createField(existingField.getName(),
                                        existingField.getType());
                }
                paramField.setValue(existingField.getValueFormula());
                addField((DataField)paramField);
            }
        }

        public DataField createField(String name, DesignerType type) {
            return createField(name, type, null);
        }    
        public DataField createField(String name, DesignerType type, MessageFlowField originalField) {
            return new InvokeDataField(name, type, originalField);
        }

        public DataFieldSection createSection(String name) {
            return createSection(name, (MessageFlowField) null);
        }   
        public DataFieldSection createSection(String name, MessageFlowField originalField) {
            return new InvokeDataFieldSection(name, originalField);
        }
        
        /**
         * With a definition, its class decides: a MessageFlowDataSection gives a section, anything
         * else gives a field. Without one, section and data-object types give a section, and a
         * data object becomes a single, non-repeating message.
         */
        public DataField createFieldOrSection(String name, 
                                              DesignerType type, 
                                              MessageFlowField originalField) {
            if (originalField != null) {
                if (originalField instanceof MessageFlowDataSection) {
                    return createSection(name, originalField);
                } else {
                    return createField(name, type, originalField);
                }
            } else if (type == DataTypeConstants.DESIGNER_SECTION_TYPE || 
                       type == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) {
                DataFieldSection section =  createSection(name, originalField);
                boolean dataObject = type == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE;   
                if (dataObject) {
                    section.setRepeating(false);
                    section.setNonRepeatingMessage(true);               
                }
                return section;
            } else {
                return createField(name, type, originalField);
            }
        }
        
        public DesignerType[] getTypes() {
            return dataTypes;
        }

        public void setDataTypes(DesignerType[] dataTypes) {
            this.dataTypes = dataTypes;
        }

        /**
         * Each format starts with the variable-format type list; setDataTypes can replace it.
         */
        DesignerType[] dataTypes = MessageFlowVariablesFormat.getDataTypes();
    }
    
    /**
     * Both argument sets start empty until they are replaced through the setters.
     */
    InvokeDataFormat invokeInput = new InvokeDataFormat();
    InvokeDataFormat invokeOutput = new InvokeDataFormat();
    public static final String PARAM_FORMULA = "Formula";
    
    /**
     * Pairs argument fields of two steps for ListMatcher and reports their differences to the diff
     * listener.
     */
    protected class ParamPropertyComparator extends AbstractElementComparator {
        private DiffMessageListener listener;
        private FlowElement _this;
        private FlowElement other;

        public ParamPropertyComparator(DiffMessageListener listener,
                FlowElement _this, FlowElement other) {
            this.listener = listener;
            this._this = _this;
            this.other = other;
        }

        /**
         * Only the name is compared: 0 for the same name, -1 for a different one.
         */
        public int getSimilarityIndex(Object obj1, Object obj2) {
            InvokeField fld1 = (InvokeField)obj1;
            InvokeField fld2 = (InvokeField)obj2;
            if (fld1.getName().equals(fld2.getName())) return 0;
            return -1;
        }

        public void applyMatch(ObjectMatch match) {
            InvokeField fld1 = (InvokeField)match.getElement1();
            InvokeField fld2 = (InvokeField)match.getElement2();

            // Locations are matched before the null checks, so an unpaired field also reaches the
            // listener here.
            listener.matchLocations(fld1, fld2);
            // A pair compares its value text. A missing first field means the argument is NEW, and
            // a missing second field means it was DELETED.
            if (fld1 != null && fld2 != null) {
                DiffHelper.diffString(
                    fld1.getValue(), fld2.getValue(), 
                    _this, other, MESSAGE_FLOW_PARAMETER, listener, false);
            } else if (fld1 == null) {
                listener.diffFound(
                    DiffType.NEW, fld1, fld2, _this, other, MESSAGE_FLOW_PARAMETER);
            } else {
                listener.diffFound(
                    DiffType.DELETED, fld1, fld2, _this, other, MESSAGE_FLOW_PARAMETER);
            }
        }
    }

    /**
     * Runs the superclass diff, then matches this step's input arguments against the other step's
     * by name. The other element must be an InvokeMessageFlowFlowElement, or the cast throws
     * ClassCastException.
     */
    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        InvokeMessageFlowFlowElement other = (InvokeMessageFlowFlowElement)o;

        new ListMatcher(new ParamPropertyComparator(listener, this, other)).
             match(invokeInput.getAllFields(), other.invokeInput.getAllFields());
    }

}
