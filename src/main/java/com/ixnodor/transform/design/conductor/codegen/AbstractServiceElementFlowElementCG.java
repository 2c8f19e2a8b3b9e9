/*
 * Emits Java source text that declares, looks up and configures the runtime service objects a flow
 * element uses. A service name resolves to a design element, and getServiceElementIdentity turns
 * that element into a runtime identity such as "ExternalMessage". That identity is both the
 * declared variable type and the suffix of the "lookup" method that is called. Names that
 * ServiceFlowElementHelper reports as formulas skip the design lookup; the context evaluates the
 * rest of such a name into setup statements followed by one final expression. All generated text
 * is appended to caller-supplied StringBuffers, so callers decide where declarations, setup
 * statements and assignments land.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.BatchExternalMessage;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.TransformContextProperties;
import com.ixnodor.transform.design.conductor.TransformContextPropertiesSupport;
import com.ixnodor.transform.design.conductor.TransformContextProperty;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.persistence.PersistenceManager;

import java.util.List;

public abstract class AbstractServiceElementFlowElementCG extends
        AbstractFlowElementCG {

    public static final String LOOKUP_CONTEXT_VAR_NAME = "lcxt";
    /**
     * Execution-context label passed to formula evaluation when a formula service name is turned
     * into lookup code.
     */
    public static final String CREATE = "Create";
    /**
     * Fixed at true, so every lookup made through createLookupCode is wrapped in a null check and
     * is skipped while the variable already holds an object.
     */
    public static final boolean ENABLE_ENTITY_CACHING = true;

    /**
     * Returns the variable name for the message format to which this service
     * object belongs to.
     */
    protected String getMessageFormatVariableName(FlowElement elm,
            FlowElementCGContext cxt) {
        // The name comes from the element's service name: a non-formula service "Response" yields
        // the design space's field name for "Response" followed by "_SO".
        return getServiceObjectVariableName(elm, getMessageFormatName(elm), cxt);
    }

    protected static String getMessageFormatName(FlowElement elm) {
        // Callers must pass a ServiceFlowElement, otherwise this cast throws ClassCastException.
        ServiceFlowElement abstractServiceFlowElement = (ServiceFlowElement) elm;
        return abstractServiceFlowElement.getServiceName();
    }

    protected static void createLookupCode(String varName, String lookupMethod,
            String lookupName, FlowElementCGContext cxt, StringBuffer code) throws CGException {
        // The lookup argument is the service name as a quoted string literal, escaped according to
        // the context's Unicode setting.
        createLookupCodeFromLookupCode(varName, lookupMethod, getQuotedString(
                lookupName, cxt.useUnicodeEscape()), ENABLE_ENTITY_CACHING, cxt, code);
    }

    /**
     * Takes lookupCode as an already-built expression, so it serves both quoted names and formula
     * results. For varName "x_SO", method "lookupInternalMessage" and a quoted name, it emits
     * "x_SO = lookupInternalMessage(...);", inside an if block when cached is true.
     */
    public static void createLookupCodeFromLookupCode(String varName,
            String lookupMethod, String lookupCode, boolean cached,
            FlowElementCGContext cxt, StringBuffer code) throws CGException {
        if (cached) {
            // Add lookup code only if the service object is not already
            // initialized.
            String isNullCode = cxt.checkServiceVariableNull(varName);
            code.append("if(").append(isNullCode).append(") {").append(
                    lineSeparator);
        }

        code.append(varName).append(" = ").append(lookupMethod).append("(")
                .append(lookupCode).append(");").append(lineSeparator);
        // Tests the same flag as the opening check, so the generated braces stay balanced.
        if (cached) {
            code.append("}").append(lineSeparator);
        }
    }

    public static String getServiceObjectVariableName(FlowElement elm,
            String serviceName, FlowElementCGContext cxt) {
        // Formula names give no service name to build a field name from, so the element's instance
        // name is used instead. Non-formula services with the same name therefore share one
        // variable across elements.
        if (ServiceFlowElementHelper.isFormulaServiceElement(serviceName)) {
            return elm.getInstanceName() + "_SO";
        } else {
            return cxt.getDesignSpace().toFieldName(serviceName) + "_SO";
        }
    }

    public static void createServiceElementCode(FlowElement elm,
            String serviceName, FlowElementCGContext cxt, StringBuffer code)
            throws CGException {
        // Cast precondition: elm must be a ServiceFlowElement.
        ServiceFlowElement serviceFlowElement = (ServiceFlowElement) elm;
        Class serviceType = serviceFlowElement.getServiceType();
        String varName = getServiceObjectVariableName(elm, serviceName, cxt);
        createServiceElementCode(elm, serviceName, serviceType, varName, cxt,
                code);
    }

    public static void createServiceElementCode(FlowElement elm,
            String serviceName, Class serviceType, String varName,
            FlowElementCGContext cxt, StringBuffer code) throws CGException {

        IDesignElement serviceElement;

        // For formula names this is a placeholder undefined element, so the identity below depends
        // on serviceType alone.
        serviceElement = getServiceElement(serviceName, serviceType, cxt);

        String lookupMethodName = getLookupMethodName(serviceElement,
                serviceType);

        // System exception messages are never looked up; the variable gets a fresh
        // TransformExceptionInternalMessage each time the generated code runs.
        if (isSystemException(serviceElement, cxt)) {
            code.append(varName).append(" = new TransformExceptionInternalMessage();").append(lineSeparator);
        } else {
            if (ServiceFlowElementHelper.isFormulaServiceElement(serviceName)) {
                // Drops the name's first character and evaluates the rest under the CREATE label.
                String formula = serviceName.substring(1);
                String[] serviceLookup = cxt.evaluateFormula(
                        formula, true, elm, CREATE);
                // Every entry but the last is a setup statement emitted ahead of the lookup. The
                // array must hold at least one entry, because the last entry is read as the lookup
                // argument.
                for(int i = 0; i<serviceLookup.length-1;i++){
                    String s = serviceLookup[i];
                    code.append(s);
                }
                String lookupCode = serviceLookup[serviceLookup.length-1];
                // cached is false here, so the generated lookup runs every time with no null
                // guard, unlike the named-service branch below.
                createLookupCodeFromLookupCode(varName,
                        lookupMethodName, lookupCode, false, cxt, code);
            } else {
                createLookupCode(varName, lookupMethodName,
                        serviceName, cxt, code);
            }
        }

    }

    /**
     * Handles formulas the same way as the formula branch of createServiceElementCode. Setup
     * statements go into code, and the final expression is returned for the caller to place.
     */
    public static String generateFormula(String serviceName,
            FlowElement elm, StringBuffer code,
            FlowElementCGContext cxt) throws CGException {
        String formula = serviceName.substring(1);
        String[] serviceLookup = cxt.evaluateFormula(formula, true,
                elm, CREATE);
        for (int i = 0; i < serviceLookup.length - 1; i++) {
            String s = serviceLookup[i];
            code.append(s);
        }
        return serviceLookup[serviceLookup.length - 1];
    }

    protected static String getLookupMethodName(IDesignElement serviceElement,
            Class serviceType) throws CGException {
        // Get the identity of the runtime service element. For example, for
        // external message 'Response', the identity is
        // 'ExternalMessage'
        String runtimeIdentity = getServiceElementIdentity(serviceElement,
                serviceType);

        // For example, for external message 'Response',
        // the lookup method is 'lookupExternalMessage'
        String lookupMethod = "lookup" + runtimeIdentity;
        return lookupMethod;
    }

    /**
     * Derives the type and variable name exactly as createServiceElementCode does, so the declared
     * variable matches the one the lookup code later assigns.
     */
    public static String generateInitFlowElementCode(FlowElement elm,
            String serviceName, FlowElementCGContext cxt) throws CGException {
        ServiceFlowElement serviceFlowElement = (ServiceFlowElement) elm;
        Class serviceType = serviceFlowElement.getServiceType();
        String varName = getServiceObjectVariableName(elm, serviceName, cxt);
        return generateInitFlowElementCode(elm, serviceName, serviceType,
                varName, cxt);
    }

    public static String generateInitFlowElementCode(FlowElement elm,
            String serviceName, Class serviceType, String varName,
            FlowElementCGContext cxt) throws CGException {
        StringBuffer initCode = new StringBuffer();
        IDesignElement serviceElement = getServiceElement(serviceName,
                serviceType, cxt);
        String runtimeIdentity = getServiceElementIdentity(serviceElement,
                serviceType);
        // A declaration is emitted only when createVariableIfNotExists returns true; otherwise an
        // empty string comes back. For identity "ExternalMessage" and variable "Response_SO" the
        // output is "ExternalMessage Response_SO;".
        if (cxt.createVariableIfNotExists(varName, runtimeIdentity)) {
            initCode.append(runtimeIdentity).append(" ").append(varName)
                    .append(";").append(lineSeparator);
        }
        return initCode.toString();
    }

    protected static ServiceElement getServiceElement(String serviceName,
            Class serviceType, FlowElementCGContext cxt) {

        if (ServiceFlowElementHelper.isFormulaServiceElement(serviceName)) {
            //formula flow element do not refer to service elements in the design
            // so generate a dummy ServiceElement that represents a service element
            return ServiceFlowElementHelper.getUndefinedServiceElement(serviceType);
        }

        // If the project scope yields null here, getServiceElementIdentity later throws
        // CGException, since null matches none of its instanceof tests.
        ServiceElement serviceElement = cxt.getProjectScope()
                .getServiceElement(serviceName);
        return serviceElement;

    }

    private static boolean isSystemException(IDesignElement serviceElement,
            FlowElementCGContext cxt) {
        // Only ExceptionMessage elements can be system exceptions; any other element, including
        // null, gives false.
        if (serviceElement instanceof ExceptionMessage) {
            ExceptionMessage exceptionMessage = (ExceptionMessage) serviceElement;
            return exceptionMessage.isSystemException();
        }
        return false;
    }

    /**
     * Returns the identity of a ServiceElement or BusinessService. for e.g.
     * 'InternalMessage', 'ExternalMessage', 'PersistenceManager', etc. This is
     * used to construct the lookup methods.
     * 
     * @param elm
     * @throws CGException
     */
    static String getServiceElementIdentity(IDesignElement elm,
            Class serviceType) throws CGException {
        // Undefined elements carry no type of their own, so the requested serviceType decides. A
        // serviceType outside the five listed falls through to the CGException at the end.
        if (elm instanceof UndefinedMessage) {
            if (serviceType == IMessage.class) {
                return "Message";
            } else if (serviceType == BatchExternalMessage.class) {
                return "BatchMessage";
            } else if (serviceType == ExternalMessage.class) {
                return "ExternalMessage";
            } else if (serviceType == InternalMessage.class) {
                return "InternalMessage";
            } else if (serviceType == PersistenceManager.class) {
                return "PersistenceManager";
            }
        } else {
            if (elm instanceof InternalMessage) {
                // An internal message requested as a PersistenceManager maps to the persistence
                // lookup; any other request maps to the message lookup.
                if (serviceType == PersistenceManager.class) {
                    return "PersistenceManager";
                } else {
                    return "InternalMessage";
                }
            } else if (elm instanceof ExternalMessage) {

                ExternalMessage em = (ExternalMessage) elm;
                // Batched external messages use the BatchMessage identity, giving the lookup
                // method lookupBatchMessage.
                if (em.isBatchedMessage()) {
                    return "BatchMessage";
                } else {
                    return "ExternalMessage";
                }
            } else if (elm instanceof MessageMapping) {
                return "MessageMapping";
            } else if (elm instanceof PersistenceManager) {
                return "PersistenceManager";
            } else if (elm instanceof MessageFlow) {
                return "MessageFlow";
            } else if (elm instanceof ServiceElement) {
                return ((ServiceElement) elm).getServiceType().getName();
            }
        }

        // Reached for null and for any element or undefined type not matched above.
        throw new CGException("Unrecognized service element " + elm);
    }

    public static String generateNewContextCode(ServiceFlowElement elm,
            StringBuffer invokeCode, FlowElementCGContext cxt)
            throws CGException {
        // The cast requires the service flow element to also implement
        // TransformContextPropertiesSupport; otherwise it throws ClassCastException.
        return generateNewContextCode((TransformContextPropertiesSupport) elm,
                invokeCode, cxt);
    }

    public static String generateNewContextCode(
            TransformContextPropertiesSupport elm, StringBuffer invokeCode,
            FlowElementCGContext cxt) throws CGException {
        String instanceName = elm.getInstanceName();
        // The context variable is the instance name plus "cxt", so instance "parse1" gives
        // "parse1cxt". The name is returned so callers can pass the context to later generated
        // calls.
        String contextVarName = instanceName + "cxt";
        invokeCode.append(cxt.generateNewContextCode(contextVarName));
        generatePopulateContextProperties(elm, contextVarName, invokeCode, cxt);
        return contextVarName;
    }

    private static void generatePopulateContextProperties(
            TransformContextPropertiesSupport elm, String contextVarName,
            StringBuffer invokeCode, FlowElementCGContext cxt)
            throws CGException {
        TransformContextProperties transformContextProperties = elm
                .getTransformContextProperties();
        // Without properties nothing more is emitted, and the context is left exactly as created.
        if (transformContextProperties.hasProperties()) {
            List props = transformContextProperties.getList();
            for (int i = 0; i < props.size(); i++) {
                TransformContextProperty transformContextProperty = (TransformContextProperty) props
                        .get(i);
                String name = transformContextProperty.getName();
                String value = transformContextProperty.getValue();
                // Labels PropName0, PropValue0, PropName1 and so on give each formula a label tied
                // to its property index.
                String nameCode = toLiteral(name, invokeCode, cxt, elm,
                        "PropName" + i);
                String valueCode = toLiteral(value, invokeCode, cxt, elm,
                        "PropValue" + i);
                // Each property becomes one statement such as "parse1cxt.setProperty(name,
                // value);", emitted after any setup statements its formulas produced.
                invokeCode.append(contextVarName).append(".setProperty(")
                        .append(nameCode).append(", ").append(valueCode)
                        .append(");").append(lineSeparator);
            }
        }
    }

    public static String toLiteral(String name, StringBuffer invokeCode,
            FlowElementCGContext cxt, FlowElement flowElm,
            String executionContext) throws CGException {
        String nameCode;
        // Strings beginning with "=" are formulas whose setup code goes into invokeCode;
        // everything else becomes a quoted literal. A null name throws NullPointerException in
        // isFormula.
        if (isFormula(name)) {
            nameCode = evaluateFormula(name, invokeCode, cxt, flowElm,
                    executionContext);
        } else {
            nameCode = getQuotedStringLiteral(name, cxt.useUnicodeEscape());
        }
        return nameCode;
    }

    private static boolean isFormula(String name) {
        return name.startsWith("=");
    }

    static String evaluateFormula(String formulaName, StringBuffer invokeCode,
            FlowElementCGContext cxt, FlowElement flowElm,
            String executionContext) throws CGException {
        // Strips the leading "=". The evaluator returns setup statements followed by the
        // expression, so the array must not be empty.
        String formula = formulaName.substring(1);
        String[] codeArray = cxt.evaluateFormula(formula,
                true, flowElm, executionContext);
        for(int i = 0; i< codeArray.length -1;i++){
            String s = codeArray[i];
            invokeCode.append(s);
        }
        String expr = codeArray[codeArray.length -1];
        return expr;
    }

   
}
