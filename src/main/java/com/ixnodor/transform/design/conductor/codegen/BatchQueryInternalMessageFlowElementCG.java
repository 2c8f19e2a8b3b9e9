/*
 * Generates Java source for a batch query step that runs a named query through a persistence
 * manager and handles each result in a callback. The query element wrapped by the batch element
 * supplies the persistence manager, query name, parameters and output variable. The batch element
 * supplies the context properties, scope, condition and child sequence. The handler body follows
 * the batch parse generator's pattern and reuses its invokeConditionally.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.BatchQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;

public class BatchQueryInternalMessageFlowElementCG extends
        QueryInternalMessageFlowElementCG {

    public String generateInitFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {
        BatchQueryInternalMessageFlowElement batchQueryInternalMessageFlowElement = (BatchQueryInternalMessageFlowElement) elm;
        // Declarations come from the wrapped query element, not from the batch element itself.
        return super.generateInitFlowElementCode(
                batchQueryInternalMessageFlowElement.getQueryFlowElement(),
                cxt);

    }

    public String generateExecuteFlowElementCode(FlowElement elm,
            FlowElementCGContext cxt) throws CGException {

        StringBuffer invokeCode = new StringBuffer();

        BatchQueryInternalMessageFlowElement batchQueryInternalMessageFlowElement = (BatchQueryInternalMessageFlowElement) elm;
        QueryInternalMessageFlowElement queryInternalMessageFlowElement = batchQueryInternalMessageFlowElement
                .getQueryFlowElement();

        // Emits the persistence manager lookup ahead of the find call that uses its variable.
        createPersistenceManagerCode(queryInternalMessageFlowElement, cxt,
                invokeCode);
        cxt.getProjectScope().getInternalMessage(
                queryInternalMessageFlowElement.getInternalMessageName());
        String queryName = queryInternalMessageFlowElement.getQueryName();

        // Generate the parameters for the persistence manager filter
        // method
        // Passing the parameter variable name to which all the values
        // continue to be added.
        ParametersDataFormat parametersDataFormat = queryInternalMessageFlowElement
                .getQueryParameters();
        // Setup statements for parameter formulas go into invokeCode, while argBuffer holds the
        // argument expressions placed inside the Object array initializer.
        StringBuffer argBuffer = prepareArguments(parametersDataFormat,
                cxt, elm, invokeCode);
        // The query name may be a formula starting with "="; either way queryLiteralCode is an
        // expression, and its setup is emitted before the scope opens.
        String queryLiteralCode = toLiteral(queryName, invokeCode, cxt,
                queryInternalMessageFlowElement, "query");

        generateInvokeQuery(batchQueryInternalMessageFlowElement,
                queryLiteralCode, argBuffer, invokeCode, cxt);
        return invokeCode.toString();
    }

    protected void generateInvokeQuery(
            BatchQueryInternalMessageFlowElement batchQueryInternalMessageFlowElement,
            String queryLiteralCode, StringBuffer argBuffer,
            StringBuffer invokeCode, FlowElementCGContext cxt)
            throws CGException {
        QueryInternalMessageFlowElement queryInternalMessageFlowElement = batchQueryInternalMessageFlowElement
                .getQueryFlowElement();
        ScopeCG scopeCG = new ScopeCG(batchQueryInternalMessageFlowElement,
                cxt);
        scopeCG.scopeStart(invokeCode);
        // Unlike the batch parse generator, this one creates the context inside the scope, after
        // scopeStart.
        String cxtName = generateNewContextCode(
                batchQueryInternalMessageFlowElement, invokeCode, cxt);
        // Emits the persistence manager's find call with the query expression, an Object array of
        // arguments and a MessageHandlerDelegate wrapping an anonymous MessageHandlerBase. The
        // delegate and handler stay open until the closing text at the end.
        invokeCode
                .append(
                        getPersistenceManagerVariableName(
                                queryInternalMessageFlowElement, cxt))
                .append(".find(").append(queryLiteralCode).append(
                        ", new Object[] {").append(argBuffer.toString())
                .append(
                        "}, new MessageHandlerDelegate(getMessageFlow(), new MessageHandlerBase() {").append(lineSeparator);
        
        invokeCode
                .append(
                        "public boolean handleMessage(DataObject messageObject, TransformContext cxt) throws TransformException {")
                .append(lineSeparator);
        // Here beforeStart is emitted inside handleMessage after its signature, whereas the batch
        // parse generator emits it before the signature.
        scopeCG.beforeStart(invokeCode);
        invokeCode.append(
                
                cxt.generateVariableSet(queryInternalMessageFlowElement
                        .getOutputVariableName(), "messageObject")).append(';').append(lineSeparator);
        scopeCG.onFirst(invokeCode);
        invokeCode.append("try {").append(lineSeparator);
        
        // The condition string comes from the batch element but is evaluated against the wrapped
        // query element.
        BatchParseFlowElementCG.invokeConditionally(batchQueryInternalMessageFlowElement
                .getConditionString(),
                queryInternalMessageFlowElement, invokeCode, cxt);
        invokeCode.append("}").append(lineSeparator);
        
        invokeCode.append("catch(NamingException e) {").append(
                lineSeparator);
        invokeCode
                .append(
                        "throw new TransformRuntimeException(\"Naming exception. \" + e.getMessage(),  e);")
                .append(lineSeparator);
        invokeCode.append("}").append(lineSeparator);
        invokeCode.append("catch(RemoteException e) {").append(
                lineSeparator);
        invokeCode
                .append(
                        "throw new TransformRuntimeException(\"Remote exception. \" + e.getMessage(), e);")
                .append(lineSeparator);
        invokeCode.append("}").append(lineSeparator);
        invokeCode.append("}").append(lineSeparator);
        invokeCode
                .append(
                        "void run() throws TransformException, NamingException, RemoteException {")
                .append(lineSeparator);
        
        invokeCode.append(StructuredFlowElementCG.generateSequenceCode(
                batchQueryInternalMessageFlowElement, cxt));
        invokeCode.append("}").append(lineSeparator);
        // Closes the handler class and the delegate constructor, then passes the new context as
        // the last find argument.
        invokeCode.append(
                "}), " + cxtName + ");").toString();
        invokeCode.append(lineSeparator);
        scopeCG.scopeEnd(invokeCode);
    }

}
