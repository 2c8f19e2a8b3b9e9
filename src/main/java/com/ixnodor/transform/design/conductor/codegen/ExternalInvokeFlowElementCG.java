/*
 * Generates source code that calls a configured external class for an external-invoke flow element
 * and stores the result in flow variables. generateExecuteFlowElementCode first asks
 * prepareArguments to build one argument expression per input field. prepareArguments writes any
 * formula setup statements into the same buffer, so they land before the call line. The call
 * passes the class's quoted language binding, the object list of arguments and the transform
 * context, and assigns the result to a local named messageFlowResult. Each output field mapped to
 * a variable is then assigned from that local, and getParameterType chooses how formula arguments
 * are boxed.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.ExternalInvokeFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InvokeMessageFlowFlowElement;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExternalInvokeFlowElementCG extends AbstractServiceElementFlowElementCG {

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        StringBuffer invokeCode = new StringBuffer();
        ExternalInvokeFlowElement invokeMessageFlowFlowElement = (ExternalInvokeFlowElement) elm;
        InvokeMessageFlowFlowElement.InvokeDataFormat inputFields = invokeMessageFlowFlowElement.getInvokeInput();
        DesignSpace designSpace = cxt.getDesignSpace();
        // This must run before the call line is appended, because it writes formula setup
        // statements into invokeCode and the call uses their results. Passing true makes argument
        // types follow each formula's return type rather than the field's declared type.
        String argsStr = prepareArguments(invokeMessageFlowFlowElement, inputFields, invokeCode, true, cxt);
        String objectClass = cxt.getObjectClass();
        // The external class reference is mapped through the design space's language binding and
        // cast to String, then emitted as a quoted literal, Unicode-escaped when the context asks
        // for it.
        String customClass = (String) cxt.getDesignSpace().getLanguageBinding(invokeMessageFlowFlowElement.getExternalClass());
        // Emits a line shaped like `<objectClass> messageFlowResult =
        // invokeCustomExternalClass("<class>", <argument list>, getTransformContext());`.
        invokeCode.append(objectClass).append(" messageFlowResult = ").append("invokeCustomExternalClass(").append(
                getQuotedString(customClass, cxt.useUnicodeEscape())).append(", ").append(argsStr).append(", ").append(
                "getTransformContext()").append(");").append(lineSeparator);
        // Now take care of the output for messages..
        InvokeMessageFlowFlowElement.InvokeDataFormat outputFields = invokeMessageFlowFlowElement.getInvokeOutput();
        // Output assignments are collected here and appended only after the call line, since they
        // all read messageFlowResult.
        StringBuffer resultsBuffer = new StringBuffer();

        for (int i = 0; i < outputFields.getFieldCount(); i++) {
            InvokeMessageFlowFlowElement.InvokeField fld = (InvokeMessageFlowFlowElement.InvokeField) outputFields.getField(i);
            String value = fld.getValue();
            designSpace.getLanguageType((DataField) fld);
            // Output fields with a null or empty value are skipped, so unmapped outputs produce no
            // code. Every mapped output is assigned the same whole result object.
            if (value != null && value.length() > 0) {
                String stmt = cxt.generateVariableSetAsObject(value, "messageFlowResult");
                resultsBuffer.append(stmt).append(";").append(lineSeparator);
            }
        }
        invokeCode.append(resultsBuffer.toString());
        return invokeCode.toString();
    }

    /**
     * Returns the code that builds an object list with one entry per input field, in field order.
     * Each entry is null for an empty value, a direct object read when the value names an existing
     * variable, or an evaluated formula otherwise. Formula setup lines are appended to invokeCode
     * as a side effect.
     */
    private String prepareArguments(InvokeMessageFlowFlowElement flowElm, InvokeMessageFlowFlowElement.InvokeDataFormat inputFields,
            StringBuffer invokeCode, boolean dynamicFlow, FlowElementCGContext cxt) throws CGException {
        {
            DesignSpace designSpace = cxt.getDesignSpace();
            List objectListArgs = new ArrayList();
            for (int i = 0; i < inputFields.getFieldCount(); i++) {
                InvokeMessageFlowFlowElement.InvokeField fld = (InvokeMessageFlowFlowElement.InvokeField) inputFields.getField(i);
                String value = fld.getValue();
                // A null entry keeps list positions aligned with field indexes, so the third field
                // is always the third argument.
                if (StringUtils.isEmpty(value)) {
                    objectListArgs.add(null);
                } else {
                    // A value counts as a plain variable only when the context resolves it as a
                    // variable name; anything else is treated as a formula.
                    boolean oneToOne = cxt.getVariable(value) != null;
                    if (!oneToOne) {
                        // The index string is "_arg" plus the field index, for example "_arg2" for
                        // the third field, which keeps each argument's formula evaluation
                        // distinct.
                        GeneratedCode gcode = cxt.evaluateFormulaWithType(value, true, flowElm, "_arg" + i);
                        String[] code = gcode.getCode();
                        // Every element except the last is a setup statement. The last element is
                        // the value expression itself, so this assumes the array has at least one
                        // entry.
                        for (int j = 0; j < (code.length - 1); j++) {
                            String s = code[j];
                            invokeCode.append(s);
                        }
                        Object formulaType = gcode.getReturnType();
                        try {
                            LanguageType langType = getParameterType(fld, formulaType, dynamicFlow, cxt);
                            // The final expression is boxed according to the chosen language type
                            // so that it can sit in an object list.
                            String argCode = designSpace.primitiveToObject(code[code.length - 1], langType);
                            objectListArgs.add(argCode);
                        } catch (DataTypeException e) {
                            // Type errors are rethrown with the argument index, which tells the
                            // user which input field failed.
                            throw new CGException("Cannot determine the type of input argument " + i, e);
                        }
                    } else {
                        String argCode = cxt.generateVariableGetAsObject(value);
                        objectListArgs.add(argCode);
                    }
                }
            }
            return cxt.createObjectList(objectListArgs);
        }
    }

    /**
     * When dynamicFlow is set, the type comes from the formula's return type: a DataFormat maps to
     * the data object type, a DataFieldSection to the section type, and anything else goes through
     * DataTypeConstants.toDesignerType. Otherwise the type comes from the field's own definition.
     */
    private LanguageType getParameterType(InvokeMessageFlowFlowElement.InvokeField fld, Object formulaType, boolean dynamicFlow,
            FlowElementCGContext cxt) throws DataTypeException {
        DesignSpace designSpace = cxt.getDesignSpace();
        LanguageType languageType;
        if (dynamicFlow) {
            DesignerType designerType;
            if (formulaType instanceof DataFormat) {
                designerType = DataTypeConstants.DESIGNER_DATAOBJECT_TYPE;

            } else if (formulaType instanceof DataFieldSection) {
                designerType = DataTypeConstants.DESIGNER_SECTION_TYPE;
            } else {
                designerType = DataTypeConstants.toDesignerType(formulaType);
            }
            languageType = designSpace.getLanguageType(designerType);

        } else {
            languageType = designSpace.getLanguageType((DataField) fld);
        }
        return languageType;
    }

    /**
     * Appends "_CUSTOM" to the element's instance name; for example, an instance named lookup
     * gives lookup_CUSTOM.
     */
    String getCustomClassVariableName(FlowElement elm, FlowElementCGContext cxt) {
        ExternalInvokeFlowElement invokeMessageFlowFlowElement = (ExternalInvokeFlowElement) elm;
        return invokeMessageFlowFlowElement.getInstanceName() + "_CUSTOM";
    }

}
