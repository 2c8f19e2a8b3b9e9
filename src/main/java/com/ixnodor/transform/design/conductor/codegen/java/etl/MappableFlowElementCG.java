/*
 * Shared helpers for generating Java source for ETL flow elements that map data. They turn lists
 * of field names, parameter names and designer types into Java array literals, and produce the
 * inline code for a user-defined many-to-many mapping. The join generator combines these pieces
 * into the arguments it passes to runtime functions in FUNCTION_PACKAGE_NAME.
 * getMessageMappingName is the switch between a named message mapping service and user-defined
 * mapping rules.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.java.ManyToManyMappingRulesCG;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.MappableFlowElement;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.util.List;

public class MappableFlowElementCG extends AbstractFlowElementCG {
    /**
     * Package of the runtime ETL classes that the generated code references by qualified name.
     */
    public static final String FUNCTION_PACKAGE_NAME = "com.ixnodor.transform.runtime.etl";


    /**
     * Names of the local variables that hold a mapping's output and input data objects;
     * generateMappingCall's output assumes both are already declared in the enclosing generated
     * scope.
     */
    public static final String OBJ_OUT = "objOut";
    public static final String OBJ_IN = "objIn";

    /**
     * Unlike asStringArray, each field may be a formula. toLiteral can append helper code to
     * invokeCode using fieldType plus the index as its name, for example fieldType inputField1
     * with two fields gives inputField10 and inputField11. An empty list gives new String[] {}.
     */
    public static String asFieldNameArraySupportFormula(List input1Fields, FlowElement elm, StringBuffer invokeCode, String fieldType, FlowElementCGContext cxt) throws CGException {
        StringBuffer toRet = new StringBuffer();
        toRet.append("new String[] {");
        for (int i = 0; i < input1Fields.size(); i++) {
            String s = (String) input1Fields.get(i);
            if(i > 0) {
                toRet.append(", ");
            }
            toRet.append(AbstractServiceElementFlowElementCG.toLiteral(s, invokeCode, cxt, elm, fieldType+i));
        }
        toRet.append("}");
        return toRet.toString();
    }
    public static String asStringArray(List input1Fields) {
        StringBuffer toRet = new StringBuffer();
        toRet.append("new String[] {");
        for (int i = 0; i < input1Fields.size(); i++) {
            String s = (String) input1Fields.get(i);
            if(i > 0) {
                toRet.append(", ");
            }
            toRet.append(getQuotedString(s));
        }
        toRet.append("}");
        return toRet.toString();
    }

    /**
     * Quotes each ParamInfo's name in list order, so for the same list it lines up position by
     * position with createTypesArray.
     */
    static String createArgumentNamesArray(List input1Fields) {
        StringBuffer toRet = new StringBuffer();
        toRet.append("new String[] {");
        for (int i = 0; i < input1Fields.size(); i++) {
            MappableFlowElement.ParamInfo s = (MappableFlowElement.ParamInfo)input1Fields.get(i);
            if(i > 0) {
                toRet.append(", ");
            }
            toRet.append(getQuotedString(s.getName()));
        }
        toRet.append("}");
        return toRet.toString();
    }


    /**
     * Each entry is the runtime field constant that the DesignSpace gives for that parameter's
     * designer type. The result is returned as a StringBuffer so callers can append it directly.
     */
    public static StringBuffer createTypesArray(List /*<ParamInfo>*/ inputs, DesignSpace ds) {
        StringBuffer types = new StringBuffer();
        types.append("new DesignerType[] {");
        for (int i = 0; i < inputs.size(); i++) {
            MappableFlowElement.ParamInfo s = (MappableFlowElement.ParamInfo) inputs.get(i);
            DesignerType type = s.getDesignerType();
            String fieldTypeStr = ds.getRuntimeFieldConstName(type);

            if(i != 0) {
                types.append(", ");
            }
            types.append(fieldTypeStr);
        }
        types.append("}");
        return types;
    }

    static String getMessageMappingVariableName(FlowElement elm, FlowElementCGContext cxt) {
        return AbstractServiceElementFlowElementCG.getServiceObjectVariableName(elm, getMessageMappingName(elm), cxt);
    }

    /**
     * Returns null when the element uses a user-defined mapping, so callers treat a non-null
     * result as the name of a message mapping service; generateMappingCode still checks the name
     * for emptiness.
     */
    static String getMessageMappingName(FlowElement elm) {
        MappableFlowElement transformElm = (MappableFlowElement)elm;
        if (! transformElm.isUseDefinedMapping()) {
            return transformElm.getMappingName();
        }
        return null;
    }


    /**
     * Emits code for a user-defined mapping that must sit where objIn and objOut already exist. It
     * aliases them to the variable names that the mapping rules use for the source and destination
     * formats, creates the destination fields, and then appends the rules' mapping code.
     */
    static String generateMappingCall(MappableFlowElement joinFlowElement, ManyToManyMappingRules mappingRules,  DataFormatCGContext cxt, GeneratedClass generatedClass, DesignSpace ds) throws CGException {
        ManyToManyMappingRulesCG manyToManyMappingRulesCG = new  ManyToManyMappingRulesCG();

        DataFormat nfSrc = mappingRules.getSourceNormalizedFormat();
        MessageNormalizedFormat nfDest = mappingRules.getDestinationNormalizedFormat();
        LocalVariables instanceVariables = new LocalVariables();
        StringBuffer toRet = new StringBuffer();
        String inStr = ds.getDataFormatObjectName(nfSrc);
        toRet.append ("final DataObject ").append(inStr).append("=").append("objIn").append(";").append(lineSeparator);
        String outStr = ds.getDataFormatObjectName(nfDest);

        toRet.append("final DataObject ").append(outStr).append("=").append("objOut").append(";").append(lineSeparator);

        manyToManyMappingRulesCG.createDestinationFields(nfDest, outStr, toRet, ds);

        String mapOperationInfoVarName = null;
        // With debug info enabled, the mapping code is wrapped in a try block that starts with
        // onFunctionEnter for an operation registered under the element's instance name.
        if(ds.isGenerateDebugInfo()) {
            mapOperationInfoVarName = generatedClass.addOperation(joinFlowElement.getInstanceName());
            toRet.append("try {").append(lineSeparator);
            toRet.append("onFunctionEnter(").append(mapOperationInfoVarName).append(", ").append(getQuotedString("Source")).append(", ").append(inStr).append(", ").append(getQuotedString("Destination")).append(", ").append(outStr).append(");").append(lineSeparator);
        }

        StringBuffer mappingBuffer = manyToManyMappingRulesCG.generateMappingCode(mappingRules, nfDest, nfSrc, instanceVariables, generatedClass, ds, null);
        toRet.append(mappingBuffer);
        if(ds.isGenerateDebugInfo()) {
            toRet.append("}").append(lineSeparator);
            toRet.append("finally {").append(lineSeparator);
            toRet.append("}").append(lineSeparator);
        }
        return toRet.toString();
    }
}
