/*
 * Generates code that creates a bean of a configured class, sets its input properties, runs it
 * with a new context and copies its results into flow variables. Each input value is either a
 * formula or a constant. For a formula, the setup lines are emitted and the last line becomes the
 * value. A constant string is parsed to the property's declared type, or to string when no type is
 * declared, and then boxed. After the run, the output named "return" takes the run's return value,
 * and other outputs are read back from the bean. A runtime jar named by the property set is
 * registered with the design space.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.generic.GenericFlowElement;
import com.ixnodor.transform.design.conductor.generic.GenericProperty;
import com.ixnodor.transform.design.conductor.generic.GenericPropertySet;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;
import java.util.Map;

public class GenericFlowElementCG extends AbstractFlowElementCG {

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        GenericFlowElement genericFlowElement = (GenericFlowElement) elm;
        StringBuffer customCode = new StringBuffer();

        GenericPropertySet genericPropertySet = genericFlowElement.getGenericPropertySet();
        Map inputProperties = genericFlowElement.getInputProperties();
        customCode.append("Object genericObject = GenericHelper.createBeanInstance(")
                .append(getQuotedString(genericPropertySet.getClassName())).append(");")
                .append(lineSeparator);
        List allProperties = genericPropertySet.getInputParameters().getAllProperties();
        for (int i = 0; i < allProperties.size(); i++) {
            GenericProperty genericProperty = (GenericProperty) allProperties.get(i);
            String name = genericProperty.getName();
            String type = genericProperty.getType();
            Object value = inputProperties.get(name);
            // An empty declared type falls back to the string type, so untyped constants are
            // emitted as string literals.
            DesignerType targetType = DataTypeConstants.DESIGNER_STRING_TYPE;
            if (StringUtils.isNotEmpty(type)) {
                targetType = DataTypeConstants.getDesignerType(type);
            }
            // Properties with no value or an empty string get no setter call, so the bean keeps
            // whatever value its own construction gives it.
            if (value != null && !GenericFlowElement.isEmptyString(value)) {
                String component = genericProperty.getComponent();
                if ("formula".equals(component)) {
                    // Every formula in this element uses the same index string, "Code".
                    GeneratedCode generatedCode = cxt.evaluateFormulaWithType((String) value, true, elm, "Code");
                    String[] code = generatedCode.getCode();
                    // The formula output is split the same way as in other generators: the leading
                    // lines are statements, and the last line is the value expression used in the
                    // setter.
                    for (int j = 0; j < (code.length - 1); j++) {
                        String s = code[j];
                        customCode.append(s).append(lineSeparator);
                    }
                    value = code[code.length - 1];
                } else {
                    // Convert the constant to the declared type.
                    if (value instanceof String) {
                        // Only String constants are converted. Any other value object is appended
                        // as it stands, through its string form.
                        String s = (String) value;
                        // The canonical format for the target type, or null, controls how the
                        // constant text is parsed.
                        String defaultFormat = DataTypeConstants.getCanonicalFormatOrNull(targetType);
                        DesignSpace designSpace = cxt.getDesignSpace();
                        // The conversion chain runs from designer type to formula type to language
                        // type. The constant is parsed into a literal of that language type and
                        // then boxed, so the setter always receives an object.
                        LanguageType languageType = designSpace.formulaTypeToLangType(DataTypeConstants.toFormulaType(targetType));
                        String parsedValue = designSpace.getParsedString(s, languageType, defaultFormat);
                        value = designSpace.primitiveToObject(parsedValue, languageType);
                    }
                }
                customCode.append("GenericHelper.setBeanProperty(genericObject, ")
                        .append(getQuotedString(name)).append(", ").append(value).append(");")
                        .append(lineSeparator);
            }
        }

        // This appends its own statements to customCode and returns the name of the new context
        // variable. It must come before the run line, which passes that name.
        String cxtName = AbstractServiceElementFlowElementCG.generateNewContextCode(genericFlowElement, customCode, cxt);
        customCode.append("Object out = GenericHelper.run(genericObject, ")
                .append(cxtName).append(");")
                .append(lineSeparator);

        GenericPropertySet.Parameters outputParameters = genericPropertySet.getOutputParameters();
        List outputPropertyDefs = outputParameters.getAllProperties();
        Map outputProperties = genericFlowElement.getOutputProperties();
        for (int i = 0; i < outputPropertyDefs.size(); i++) {
            GenericProperty genericProperty = (GenericProperty) outputPropertyDefs.get(i);
            String type = genericProperty.getType();
            String name = genericProperty.getName();
            // Output values are cast to String, and outputs without a variable mapping are
            // skipped.
            String value = (String) outputProperties.get(name);
            if (StringUtils.isNotEmpty(value)) {
                // The reserved name "return" binds to the object returned by GenericHelper.run
                // rather than to a bean property.
                if (name.equals("return")) {
                    GenericFlowElement.getDesignerType(type);
                    customCode.append(cxt.generateVariableSetAsObject(value, "out")).append(';').append(lineSeparator);
                } else {
                    // Other outputs are read from the bean by property name after the run, so they
                    // see any values the run set.
                    String str = "GenericHelper.getBeanProperty(genericObject, " + getQuotedString(name) + ")";
                    customCode.append(cxt.generateVariableSetAsObject(value, str)).append(';').append(lineSeparator);
                }
            }
        }

        String runtimeJar = genericPropertySet.getRuntimeJar();
        // When the property set names no runtime jar, no library is added.
        if (runtimeJar != null) {
            cxt.getDesignSpace().addRuntimeLibrary(runtimeJar);
        }

        return customCode.toString();
    }
}
