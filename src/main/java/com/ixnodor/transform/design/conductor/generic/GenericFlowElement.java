/*
 * Models a configurable flow step whose properties are defined by a GenericPropertySet. Its values
 * live in two maps: input property values keyed by property name, and output property values that
 * name variables. The definitions drive diff, validate and both variable-name lookups, which walk
 * the defined input and output parameters and look each name up in the maps, so map entries under
 * names absent from the definitions are ignored there. find, by contrast, walks the maps
 * themselves. Input values whose component is formula are type-checked as formulas and scanned for
 * referenced field names; other string values are checked as literals of the declared type.
 */
package com.ixnodor.transform.design.conductor.generic;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.AbstractFlowElementWithContext;
import com.ixnodor.transform.design.conductor.CustomFlowElement;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericFlowElement extends AbstractFlowElementWithContext {
    DefaultPort input;
    DefaultPort output;
    ExceptionPort exception;
    /**
     * Starts as a new, empty GenericPropertySet. validate reports MFL108 and checks nothing else
     * whenever the set in use reports itself undefined.
     */
    GenericPropertySet genericPropertySet = new GenericPropertySet();
    /**
     * Input values keyed by property name. Values may be Strings or other objects; only String
     * values are literal-checked in validate and matched in find.
     */
    HashMap inputProperties = new HashMap();
    /**
     * Output values keyed by property name, each read as a String variable name by diff, validate
     * and getOutputVariableNames.
     */
    HashMap outputProperties = new HashMap();

    public GenericFlowElement() {
        super("Generic");
        exception = new ExceptionPort(this, "EXCEPTION");
        output = new DefaultPort(this, "OUTPUT");
        output.addPortData("OUTPUT", Object.class.getName());
        input = new DefaultPort(this, "INPUT");
        input.addPortData("INPUT", Object.class.getName());
        addInputPort(input);
        addOutputPort(output);
        addOutputPort(exception);
    }

    /**
     * Builds fresh ports through this() and then clones only the property set, so the input and
     * output maps of the new element start empty rather than copied.
     */
    public GenericFlowElement(GenericFlowElement toCopy) {
        this();
        genericPropertySet = (GenericPropertySet) toCopy.genericPropertySet.clone();
    }

    public Map getInputProperties() {
        return inputProperties;
    }

    public Map getOutputProperties() {
        return outputProperties;
    }

    public GenericPropertySet getGenericPropertySet() {
        return genericPropertySet;
    }

    public void setGenericPropertySet(GenericPropertySet genericPropertySet) {
        this.genericPropertySet = genericPropertySet;
    }

    /**
     * Always reports Generic, whatever type was stored through setType.
     */
    @Override
    public String getBaseType() {
        return "Generic";
    }

    @Override
    public void setType( String type ){
        super.setType( type );
    }

    /**
     * Adds nothing to the dependencies list.
     */
    @Override
    public void getDependencies(IDesignElement elm, DataField shadowField, List dependencies) {
    }

    @Override
    public Port getInputPort() {
        return input;
    }

    @Override
    public Port getOutputPort() {
        return output;
    }

    @Override
    public Port getExceptionPort() {
        return exception;
    }

    @Override
    public FlowElement makeCopy() {
        GenericFlowElement elm = (GenericFlowElement) super.makeCopy();
        // The copy gets its own property set, input map and output map. HashMap.clone is shallow,
        // so the value objects themselves are shared.
        elm.genericPropertySet = ( GenericPropertySet ) genericPropertySet.clone();
        elm.inputProperties = (HashMap) inputProperties.clone();
        elm.outputProperties = (HashMap) outputProperties.clone();
        return elm;
    }

    @Override
    public void diff( FlowElement o , DiffMessageListener listener ) {
        super.diff( o , listener );
        GenericFlowElement other = (GenericFlowElement) o;

        Map inputProperties1 = getInputProperties();
        Map inputProperties2 = other.getInputProperties();

        // Only the property names defined in this element's own set are compared; the other
        // element's definitions are not read. A name stored in one map but absent from the other
        // reaches diffObject with null on that side.
        List inputPropertyDefs = genericPropertySet.getInputParameters().getAllProperties();
        for (int i = 0; i < inputPropertyDefs.size(); i++) {
            GenericProperty genericProperty = (GenericProperty) inputPropertyDefs.get(i);
            String name = genericProperty.getName();
            Object value1 = inputProperties1.get( name );
            Object value2 = inputProperties2.get( name );
            DiffHelper.diffObject( value1, value2 , this, other , name, listener, false );
        }


        // Output values are compared the same way, but read as Strings.
        List outputPropertyDefs = genericPropertySet.getOutputParameters().getAllProperties();
        Map outputProperties1 = getOutputProperties();
        Map outputProperties2 = other.getOutputProperties();
        for (int i = 0; i < outputPropertyDefs.size(); i++) {
            GenericProperty genericProperty = (GenericProperty) outputPropertyDefs.get(i);
            String name = genericProperty.getName();
            String value1 = (String) outputProperties1.get( name );
            String value2 = (String) outputProperties2.get( name );
            DiffHelper.diffObject( value1, value2 , this, other , name, listener, false );
        }
    }

    // structural and type checking //
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);

        // An undefined property set stops all property checks, so only the MFL108 error is
        // reported.
        if (genericPropertySet.isUndefined()) {
            listener.validationError("MFL108", "The definition for activity '" + getType() + "' is missing." , this, "" );
        } else {
            Map inputProperties = getInputProperties();

            List inputPropertyDefs = genericPropertySet.getInputParameters().getAllProperties();
            for (int i = 0; i < inputPropertyDefs.size(); i++) {
                GenericProperty genericProperty = (GenericProperty) inputPropertyDefs.get(i);
                String name = genericProperty.getName();
                String label = genericProperty.getLabel();
                String type = genericProperty.getType();
                boolean required = genericProperty.isRequired();

                Object value = inputProperties.get(name);
                // A missing entry and an empty String both count as empty. A non-String value is
                // never empty by this test, so it goes on to the checks below.
                boolean empty = value == null || isEmptyString(value);
                // A blank declared type falls back to the string designer type through
                // toDesignerType.
                DesignerType targetType = toDesignerType(type);
                if (!empty) {
                    String component = genericProperty.getComponent();
                    // A formula value is resolved to its result type against the flow model and
                    // must be assignable to the declared type. A FormulaException or
                    // DataTypeException is reported as MFL300 instead of a type mismatch.
                    if("formula".equals(component)) {
                        try {
                            DesignerType formulaType = DataTypeConstants.toDesignerType(MessageFlowFormulaHelper.getFormulaType((String) value, messageFlow.getModel()));
                            if( !DataTypeConstants.isAssignableType( targetType, formulaType ) ) {
                                listener.validationError("MFL108", "Type mismatch in formula specified for property '" + label + "'. The value specified " +
                                        "is not of type " + targetType, this, name);
                            }
                        } catch (FormulaException e) {
                            listener.validationError("MFL300", e.getMessage() + ". Formula error in evaluating property '" + label + "'", this, name);
                        } catch (DataTypeException e) {
                            listener.validationError("MFL300", e.getMessage() + ". Formula error in evaluating property '" + label + "'", this, name);
                        }
                    } else {
                        // Non-formula values are checked only when they are Strings. The check
                        // uses the target type's canonical format, which may be null, and a value
                        // that cannot be converted reports DF1005.
                        if (value instanceof String) {
                            String s = (String) value;
                            String defaultFormat = DataTypeConstants.getCanonicalFormatOrNull(targetType);
                            if (!DataTypeConstants.isValidValue(targetType, s, defaultFormat)) {
                                listener.validationError("DF1005", "The value specified for property '" + label + "' cannot be converted to type " + type, this, name);
                            }
                        }
                    }
                } else {
                    // An empty value is an error only for a required property; an optional empty
                    // property passes with no message.
                    if (required) {
                        listener.validationError("MFL300", "Missing value for mandatory property  " + name + " in '" + getInstanceName() + "'", this, name);
                    }
                }
            }

            List outputPropertyDefs = genericPropertySet.getOutputParameters().getAllProperties();
            Map outputProperties = getOutputProperties();
            for (int i = 0; i < outputPropertyDefs.size(); i++) {
                GenericProperty genericProperty = (GenericProperty) outputPropertyDefs.get(i);
                String type = genericProperty.getType();
                String name = genericProperty.getName();
                String value = (String) outputProperties.get( name);
                DesignerType targetType = toDesignerType(type);
                // Output properties are optional. Only a non-empty variable name is passed to
                // checkVariableType against the declared type, with the flow model and the
                // property name for the message.
                if (StringUtils.isNotEmpty(value)) {
                    checkVariableType(value, false, targetType, messageFlow.getModel(), name, listener);
                }
            }
        }
    }

    /**
     * Returns the string designer type for a null or empty type name; otherwise delegates to
     * getDesignerType.
     */
    private DesignerType toDesignerType(String type) {
        DesignerType targetType = DataTypeConstants.DESIGNER_STRING_TYPE;
        if (StringUtils.isNotEmpty(type)) {
            targetType = getDesignerType(type);
        }
        return targetType;
    }

    public static DesignerType getDesignerType(String type) {
        return DataTypeConstants.getDesignerType(type);
    }

    /**
     * True only for a String that StringUtils.isEmpty treats as empty. For null the instanceof
     * test fails and the result is false, which is why callers test null separately.
     */
    public static boolean isEmptyString(Object value) {
        return value instanceof String && StringUtils.isEmpty((String) value);
    }


    // Formula support methods
    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Names are collected in definition order. Duplicates across properties are kept, so a
        // field referenced by two formulas appears twice.
        List names = new ArrayList();

        Map inputProperties = getInputProperties();
        List inputPropertyDefs = genericPropertySet.getInputParameters().getAllProperties();
        for (int i = 0; i < inputPropertyDefs.size(); i++) {
            GenericProperty genericProperty = (GenericProperty) inputPropertyDefs.get(i);
            String name = genericProperty.getName();
            Object value = inputProperties.get(name);
            boolean empty = value == null || isEmptyString(value);
            // Only non-empty values of formula-component properties contribute: each is parsed
            // with model.toFormula and all of its referenced field names are appended.
            if (!empty) {
                String component = genericProperty.getComponent();
                if("formula".equals(component)) {
                    names.addAll(Arrays.asList(CustomFlowElement.getReferencedFieldNames(model.toFormula( (String) value))));
                }
            }
        }

        // Returns an empty array when no formula property has a value.
        return (String[]) names.toArray(new String[names.size()]);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        List outVars = new ArrayList();
        List outputPropertyDefs = genericPropertySet.getOutputParameters().getAllProperties();
        Map outputProperties = getOutputProperties();
        for (int i = 0; i < outputPropertyDefs.size(); i++) {
            GenericProperty genericProperty = (GenericProperty) outputPropertyDefs.get(i);
            String type = genericProperty.getType();
            String name = genericProperty.getName();
            String value = (String) outputProperties.get( name);

            DesignerType targetType = toDesignerType(type);
            // Each non-empty output value is returned as a variable name, in definition order;
            // missing or empty outputs are skipped.
            if (StringUtils.isNotEmpty(value)) {
                    outVars.add(value);
            }

        }
        return (String[]) outVars.toArray(new String[outVars.size()]);
    }

    /**
     * Does nothing, so the stored formula strings in the input map are left as they are.
     */
    @Override
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
    }

    @Override
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) {
        super.find(designElementFindHelper, listener);
        // Both maps are searched only when the helper asks for formula search. Keys come from the
        // maps rather than the definitions, so entries under undefined names can also match.
        // Matches come out in HashMap iteration order, which is unspecified.
        if (designElementFindHelper.isShouldSearchFormula()) {
            Map inputProperties = getInputProperties();

            Set entrySet = inputProperties.entrySet();
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String propName = (String) entry.getKey();
                Object propValue = entry.getValue();
                // Only String values are offered to isMatch; other value objects are skipped.
                if (propValue instanceof String) {
                    if (designElementFindHelper.isMatch(propValue)) {
                        listener.matchFound((String)propValue, this, propName);
                    }
                }
            }

            // search output properties
            Map outputProperties = getOutputProperties();

            entrySet = outputProperties.entrySet();
            for (Iterator iterator = entrySet.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String propName = (String) entry.getKey();
                Object propValue = entry.getValue();
                // Output values are filtered the same way, and each match is reported with its
                // property name.
                if (propValue instanceof String) {
                    if (designElementFindHelper.isMatch(propValue)) {
                        listener.matchFound((String)propValue, this, propName);
                    }
                }
            }

        }

    }
}
