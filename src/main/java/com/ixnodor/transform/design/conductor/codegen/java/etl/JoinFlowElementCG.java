/*
 * Generates Java source text for a join step of an ETL flow. The init code builds a named message
 * mapping service when there is one. The execute code emits a single statement that calls
 * JoinFunction.secJoin with an array of JoinSource objects, an array of JoinCondition objects and
 * a row mapper expression, then stores the resulting section into the element's output variable.
 * Every helper appends its supporting statements (formula getters, condition objects, metadata) to
 * the same buffer before that final statement, because the array and mapper expressions refer to
 * variables those statements declare. Input types resolved by prepareInputTypes decide which
 * generated classes a custom condition casts its two rows to.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.TransformContextPropertiesSupport;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.JoinFlowElement;
import com.ixnodor.transform.design.conductor.etl.MappableFlowElement;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Inherits FUNCTION_PACKAGE_NAME and the objIn/objOut variable names from MappableFlowElementCG,
 * and the generated mapper depends on both.
 */
public class JoinFlowElementCG extends MappableFlowElementCG {

    /**
     * Fully qualified runtime class whose static secJoin method the generated execute statement
     * calls.
     */
    public static final String FUNCTION_CLASS_NAME = "com.ixnodor.transform.runtime.etl.JoinFunction";
    /**
     * Name of the local variable the generated code declares for the joined section, which
     * generateFormulaSet then copies into the element's output variable.
     */
    public static final String JOIN_OUT = "joinOut";

    @Override
    public String generateInitFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        // Runs before the branch, so it happens even when no mapping init code is produced.
        AggregateFlowElementCG.addImportNamespace(cxt);
        JoinFlowElement element = (JoinFlowElement) elm;
        String serviceName = getMessageMappingName(elm);
        // getMessageMappingName returns null for user-defined mappings, so this branch only builds
        // a named MessageMapping service; otherwise the init code is empty.
        if(serviceName != null) {
            String varName = AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, serviceName, cxt);
            String mappingInit = AbstractServiceElementFlowElementCG.generateInitFlowElementCode(elm, serviceName, MessageMapping.class, varName, cxt);
            String destMessageInit = "";
            return String.valueOf(mappingInit) + destMessageInit;
        }
        return "";
    }

    /**
     * Appends the construction code for the named message mapping service, using the same variable
     * name that getMessageMappingVariableName later gives the generated mapper, and does nothing
     * for user-defined mappings, whose rules generateMappingCall inlines instead.
     */
    void createMessageMappingCode(FlowElement elm, FlowElementCGContext cxt, StringBuffer code) throws CGException {
        String messageMappingName = getMessageMappingName(elm);
        if(messageMappingName != null) {
            JoinFlowElement element = (JoinFlowElement) elm;
            String varName = AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, messageMappingName, cxt);
            AbstractServiceElementFlowElementCG.createServiceElementCode(elm, messageMappingName, MessageMapping.class, varName, cxt, code);
        }
    }

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        JoinFlowElement joinFlowElement = (JoinFlowElement) elm;
        StringBuffer invokeCode = new StringBuffer();

        // Goes first so the mapping service variable is declared ahead of the mapper that calls
        // map on it.
        createMessageMappingCode(elm, cxt, invokeCode);

        List inputs = joinFlowElement.getJoinInputs();
        StringBuffer inputBuffer = new StringBuffer();
        // Builds an array expression, for example inputs A and B without reject targets give new
        // ...JoinSource[] { then, on separate lines, new ...JoinSource("A", <get A>, null), and
        // new ...JoinSource("B", <get B>, null), then a closing brace.
        inputBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".").append("JoinSource[] {");
        for (int i = 0; i < inputs.size(); i++) {
            JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo) inputs.get(i);
            String name = inputInfo.getName();
            String value = inputInfo.getValue();
            String reject = inputInfo.getUnused();
            if(i > 0) {
                inputBuffer.append(", ");
            }
            inputBuffer.append("\n");
            // generateFormulaGetNoNull may append helper statements to invokeCode and returns the
            // expression that reads the input; the input is resolved in the INPUT direction while
            // the reject target below is resolved in the OUTPUT direction.
            String getInputMessage = cxt.generateFormulaGetNoNull(value, invokeCode, elm, ParseFlowElement.INPUT);
            // Stays the literal null when the input has no reject target, so that JoinSource gets
            // null as its third argument.
            String rejectParam = "null";
            if(StringUtils.isNotEmpty(reject)) {
                rejectParam = cxt.generateFormulaGetNoNull(reject, invokeCode, elm, ParseFlowElement.OUTPUT);
            }

            inputBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".").append("JoinSource").append("(").append(getQuotedString(name)).append(", ").append(getInputMessage).append(", ").append(rejectParam).append(")");
        }
        inputBuffer.append("}");

        // Maps each input name to its formula type, which the condition code below needs to choose
        // the classes it casts obj1 and obj2 to.
        Map inputTypes = prepareInputTypes(inputs, cxt);

        List joins = joinFlowElement.getJoins();
        StringBuffer joinsBuffer = new StringBuffer();
        joinsBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".").append("JoinCondition[] {");
        for (int i = 0; i < joins.size(); i++) {
            JoinFlowElement.JoinCondition joinCondition = (JoinFlowElement.JoinCondition) joins.get(i);
            String input1 = joinCondition.getInput1();
            String input2 = joinCondition.getInput2();
            if(i > 0) {
                joinsBuffer.append(", ");
            }
            Object input1Type = inputTypes.get(input1);
            Object input2Type = inputTypes.get(input2);

            String joinConditionString = joinCondition.getJoinConditionString();
            // Index-based names (genericCondition0, genericCondition1, ...) keep each condition
            // variable distinct within this block, and declaring it null first lets the
            // JoinCondition constructor below always reference it, even when no condition string
            // is set.
            String conditionName = "genericCondition" + i;
            invokeCode.append(FUNCTION_PACKAGE_NAME).append((".DataObjectJoinCondition " + conditionName + " = null;")).append(lineSeparator);
            if(StringUtils.isNotEmpty(joinConditionString)) {
                // Requires both input names to have been resolved by prepareInputTypes to
                // DataFieldSection types.
                DataFormat sectionFormat1 = ((DataFieldSection)input1Type).getSectionFormat();
                DataFormat sectionFormat2 = ((DataFieldSection)input2Type).getSectionFormat();
                invokeCode.append(conditionName).append(" = ").append("new com.ixnodor.transform.runtime.etl.DataObjectJoinCondition() {").append(lineSeparator);
                invokeCode.append("public boolean accept(DataObject obj1, DataObject obj2) throws TransformException {").append(lineSeparator);
                DesignSpace ds = cxt.getDesignSpace();
                String clsName1 = ds.getPackageQualifiedClassName(sectionFormat1);
                String clsName2 = ds.getPackageQualifiedClassName(sectionFormat2);
                // The input names become final local variable names inside the generated accept
                // method, so the condition formula can refer to each row by its input name; the
                // names must therefore be valid Java identifiers.
                invokeCode.append("final ").append(clsName1).append(" ").append(input1).append(" = ").append("(").append(clsName1).append(")").append("obj1").append(";").append(lineSeparator);
                invokeCode.append("final ").append(clsName2).append(" ").append(input2).append(" = ").append("(").append(clsName2).append(")").append("obj2").append(";").append(lineSeparator);
                // evaluateFormula returns zero or more statement strings followed by the condition
                // expression as its last element; the statements are emitted as they are and the
                // last element becomes the boolean that accept returns.
                String[] conditionCode = cxt.evaluateFormula(joinConditionString,true,new String[]{input1, input2},new Object[] {sectionFormat1, sectionFormat2},new String[]{input1, input2},elm,"Condition" );
                for(int k = 0; k < conditionCode.length - 1; k++) {
                    String s = conditionCode[k];
                    invokeCode.append(s);
                }
                invokeCode.append("return ").append(conditionCode[conditionCode.length - 1]).append(";").append(lineSeparator);
                invokeCode.append("}").append(lineSeparator);
                invokeCode.append("}").append(";").append(lineSeparator);
            }

            joinsBuffer.append("\n");
            // Emits, for example, new JoinCondition(JoinCondition.JoinType.<type>, "A", new
            // String[] {...}, "B", new String[] {...}, genericCondition0); each field list can add
            // helper statements named inputField1<j> or inputField2<j> to invokeCode.
            joinsBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".").append("JoinCondition").append("(").append(FUNCTION_PACKAGE_NAME).append(".").append("JoinCondition").append(".").append("JoinType").append(".").append(joinCondition.getJoinType().name()).append(", ").append(getQuotedString(input1)).append(",").append(asFieldNameArraySupportFormula(joinCondition.getInput1Fields(), elm, invokeCode, "inputField1", cxt)).append(", ").append(getQuotedString(input2)).append(",").append(asFieldNameArraySupportFormula(joinCondition.getInput2Fields(), elm, invokeCode, "inputField2", cxt)).append(", ").append(conditionName).append(")");
        }
        joinsBuffer.append("}");
        // Called after the conditions, so its metadata declarations land in invokeCode before the
        // final secJoin statement; the returned mapper expression, or the literal null, becomes
        // secJoin's third argument.
        StringBuffer mapBuffer = generateMappingCode(joinFlowElement, invokeCode, cxt);
        invokeCode.append("DataObjectSection ").append(JOIN_OUT).append(" = ");
        invokeCode.append(JoinFlowElementCG.FUNCTION_CLASS_NAME).append(".").append("secJoin").append("(").append(inputBuffer).append(", ").append(lineSeparator).append(joinsBuffer).append(", ").append(lineSeparator).append(mapBuffer).append(");").append(lineSeparator);
        cxt.generateFormulaSet(joinFlowElement.getOutputVariableName(), JOIN_OUT, invokeCode, joinFlowElement, ParseFlowElement.OUTPUT);
        return invokeCode.toString();
    }

    /**
     * An input whose type cannot be resolved has its stack trace printed and is left out of the
     * map, so a later lookup of its name gives null; when two inputs share a name, the later one's
     * type wins.
     */
    private Map prepareInputTypes(List inputs, FlowElementCGContext cxt) {
        Map inputTypes = new HashMap();
        for (int i = 0; i < inputs.size(); i++) {
            JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo) inputs.get(i);
            String value = inputInfo.getValue();
            try {
                Object inputType = MessageFlowFormulaHelper.getFormulaType(value, cxt.getMessageFlow().getModel());
                inputTypes.put(inputInfo.getName(), inputType);
            } catch (FormulaException e) {
                e.printStackTrace();
            }
        }
        return inputTypes;
    }

    /**
     * Produces a Java expression for the row mapper. When the element uses a user-defined mapping
     * or names a message mapping, it is an anonymous DataObjectJoin; otherwise it is the literal
     * null. The declarations that the mapper needs are appended to preBuffer, so preBuffer must be
     * emitted before the returned expression.
     */
    public static StringBuffer generateMappingCode(MappableFlowElement joinFlowElement, StringBuffer preBuffer, FlowElementCGContext cxt) throws CGException {
        StringBuffer mapBuffer;
            {
            mapBuffer = new StringBuffer();
            String mappingName = joinFlowElement.getMappingName();
            if(joinFlowElement.isUseDefinedMapping() || StringUtils.isNotEmpty(mappingName))
            {
                DesignSpace ds = cxt.getDesignSpace();
                List inputs = joinFlowElement.getMapInputTypes(cxt.getModel());
                StringBuffer types = createTypesArray(inputs, ds);
                String names = createArgumentNamesArray(inputs);

                // Declared final because the anonymous class below reads them, and Java lets an
                // inner class read a local variable only if it is final or effectively final.
                preBuffer.append("final DataObjectMetaInfo inputMultiSourceMeta = prepareDataObjectMetaInfo(").append(names).append(", ").append(types).append(");").append(lineSeparator);
                // The output side always has exactly one field, named output, of the designer
                // data-object type, which is why the mapper returns field 0 of objOut.
                MappableFlowElement.ParamInfo outputParam = new MappableFlowElement.ParamInfo("Output", UndefinedMessage.getUndefinedMessageSection(), DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
                preBuffer.append("final DataObjectMetaInfo outputMultiSourceMeta = prepareDataObjectMetaInfo(").append(asStringArray(Collections.singletonList("output"))).append(", ").append(createTypesArray(Collections.singletonList(outputParam), ds)).append(");").append(lineSeparator);

                mapBuffer.append("new ").append(FUNCTION_PACKAGE_NAME).append(".").append("DataObjectJoin() {").append(lineSeparator);
                mapBuffer.append("public DataObject join(DataObject[] objects) throws TransformException {").append(lineSeparator);
                String argStr = "objects";
                mapBuffer.append("try {").append(lineSeparator);
                // objIn pairs the joined row array with the input metadata, and objOut starts with
                // its single output field set to null.
                mapBuffer.append("DataObject ").append(OBJ_IN).append(" = ").append("createDataObject(inputMultiSourceMeta,").append(argStr).append(");").append(lineSeparator);
                mapBuffer.append("DataObject ").append(OBJ_OUT).append(" = ").append("createDataObject(outputMultiSourceMeta,new Object[] {null});").append(lineSeparator);
                String cxtName = AbstractServiceElementFlowElementCG.generateNewContextCode((TransformContextPropertiesSupport)joinFlowElement, mapBuffer, cxt);
                // A named mapping replaces objOut with the result of the service's map call, while
                // a user-defined mapping writes into objOut through the generated rules.
                if (!joinFlowElement.isUseDefinedMapping()) {
                    if(StringUtils.isNotEmpty(joinFlowElement.getMappingName())) {
                        String messageMappingVariableName = getMessageMappingVariableName(joinFlowElement, cxt);
                        mapBuffer.append("objOut").append(" = ").append(messageMappingVariableName).append(cxt.getObjectFieldSeparator()).append("map(objIn, objOut, " + cxtName + ");").append(lineSeparator);
                    }
                }
                else // user defined mapping
                {
                    String mapCode = generateMappingCall(joinFlowElement, joinFlowElement.getMappingRules(), cxt.getDataFormatCGContext(), cxt.getGeneratedClass(), cxt.getDesignSpace());
                    mapBuffer.append(mapCode);
                }
                mapBuffer.append("return (").append("DataObject").append(")objOut.getField(0);").append(lineSeparator);
                mapBuffer.append("}").append(lineSeparator);
                // Any exception from the mapping is rethrown as a TransformException, and a
                // TransformException passes through unwrapped, which matches the throws clause of
                // join.
                mapBuffer.append("catch(Exception e) { if(e instanceof TransformException) throw (TransformException)e; throw new TransformException(e.getMessage(), e);}").append(lineSeparator);
                mapBuffer.append("}").append(lineSeparator);
                mapBuffer.append("}").append(lineSeparator);
            }
            else
            {
                // secJoin then receives null as its mapper argument.
                mapBuffer.append("null");
            }

        }
        return mapBuffer;
    }
}
