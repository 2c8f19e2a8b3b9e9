/*
 * A structured element that wraps a QueryInternalMessageFlowElement. Query settings such as
 * service, query name, parameters, cascade flag and variables are forwarded to the wrapped query.
 * Description, instance name and label are set on both the wrapper and the query. Besides the
 * inherited In/Out ports it adds an exception output port, and it holds an optional condition
 * formula. Variable names combine the query's names with those of the inner model. Validation,
 * find and diff each cover both the query and the condition.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.util.ArrayUtils;

/**
 * <p>Title: BatchQueryInternalMessageFlowElement</p>
 * <p>Description: A structured flow element that wraps a query element </p>
 */
public class BatchQueryInternalMessageFlowElement extends AbstractStructuredFlowElement
        implements ServiceFlowElement, ServiceElementUser {

    /**
     * The condition is optional; when it is null, condition validation is skipped and
     * getConditionString returns null.
     */
    Formula condition;
    QueryInternalMessageFlowElement queryFlowElement;

    public BatchQueryInternalMessageFlowElement() {
        super("Batch Query");
        // The constructor creates a new wrapped query for each instance and never adds it to the
        // inner model, so iteration over the inner model does not reach it.
        queryFlowElement = new QueryInternalMessageFlowElement();
        // The exception port is assigned to the inherited field so that getExceptionPort returns
        // it. It is registered as an output port, so the output port list holds both "Out" and
        // this port.
        exception = new ExceptionPort(this, "EXCEPTION");
        addOutputPort(exception);

    }

    /**
     * Gets the node label to be displayed on the Conductor.
     * @return the formatted label.
     */
    public String getLabelForDisplay() {
        return AbstractServiceFlowElement.getLabelForDisplay(this);
    }

    /**
     * Sets the description.
     * @param description the description.
     */
    public void setDescription(String description) {
        // Setting the value on both objects keeps the wrapper and the query in step.
        super.setDescription(description);
        queryFlowElement.setDescription(description);

    }

    /**
     * Sets the instance name.
     * @param name the name of the instance.
     */
    public void setInstanceName(String name) {
        super.setInstanceName(name);
        queryFlowElement.setInstanceName(name);

    }

    /**
     * Sets the label of this MessageFlowElement.
     * @param label the label.
     */
    public void setLabel(String label) {
        super.setLabel(label);
        queryFlowElement.setLabel(label);

    }


    public QueryInternalMessageFlowElement getQueryFlowElement() {
        return queryFlowElement;
    }

    public String getServiceName() {
        return queryFlowElement.getServiceName();
    }

    public void setServiceName(String serviceName) {
        queryFlowElement.setServiceName(serviceName);
    }

    /**
     * The message name is an alias of the service name, and the final modifier keeps subclasses
     * from separating the two.
     */
    public final String getMessageName() {
        return getServiceName();
    }

    public final void setMessageName(String messageName) {
        setServiceName(messageName);
    }

    public String getQueryName() {
        return queryFlowElement.getQueryName();
    }

    public void setQueryName(String queryName) {
        queryFlowElement.setQueryName(queryName);
    }

    public ParametersDataFormat getQueryParameters() {
        return queryFlowElement.getQueryParameters();
    }

    public void setQueryParameters(ParametersDataFormat parametersDataFormat) {
        queryFlowElement.setQueryParameters(parametersDataFormat);
    }

    public TransformContextProperties getTransformContextProperties() {
        return queryFlowElement.getTransformContextProperties();
    }

    public boolean isCascadeExceptions() {
        return queryFlowElement.isCascadeExceptions();
    }

    public void setCascadeExceptions(boolean cascadeExceptions) {
        queryFlowElement.setCascadeExceptions(cascadeExceptions);
    }

    public Class getServiceType() {
        return queryFlowElement.getServiceType();
    }

    public String getInputVariableName() {
        return queryFlowElement.getInputVariableName();
    }

    public String getOutputVariableName() {
        return queryFlowElement.getOutputVariableName();
    }

    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Combines the wrapped query's input names with those of the inner model's first root; the
        // inner part is empty when the model has no roots.
        return (String[]) ArrayUtils.add(queryFlowElement.getInputVariableNames(model), super.getInputVariableNames(model));
    }

    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        return (String[]) ArrayUtils.add(queryFlowElement.getOutputVariableNames(model), super.getOutputVariableNames(model));
    }

    /**
     * Checks the validity of the node: the wrapped query, the contained elements and the condition.
     */
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        // The query is checked first, then the inner model and the root count through the
        // superclass.
        QueryInternalMessageFlowElement.validateQuery(messageFlow, queryFlowElement, this, false, listener);
        super.validate(messageFlow, listener);
        if (condition != null) {
            try {
                // The condition must type-check as a validation formula against the process model.
                // A FormulaException is reported as MFL108 on the "Condition" property, with the
                // exception message and the instance name.
                MessageFlowFormulaHelper.checkFormulaValidationType(condition.getAsString(), messageFlow.getModel());
            }
            catch (FormulaException e) {
                listener.validationErrorFormatted("MFL108",
                                                    new Object[] {e.getMessage(), getInstanceName()},
                                                    this, "Condition");
                         
            }
        }
    }

    public Formula getCondition() {
        return condition;
    }

    public String getConditionString() {
        if (condition != null) {
            return condition.getAsString();
        }
        return null;
    }

    public void setCondition(Formula condition) {
        this.condition = condition;
    }

    public void find(DesignElementFindHelper designElementFindHelper,
                      FindMessageListener listener) {
        super.find(designElementFindHelper, listener);
        // The condition is searched only when formula searching is enabled, after the superclass
        // search.
        if (designElementFindHelper.isShouldSearchFormula()) {
            String conditionStr = getConditionString();
            if (designElementFindHelper.isMatch(conditionStr)) {
                listener.matchFound(conditionStr, this, "Condition");
            }
        }
    }

    public String[] getAccessedServiceElementNames(MessageFlow messageFlow) {
        // Only the wrapped query's accessed service elements are returned.
        return queryFlowElement.getAccessedServiceElementNames(messageFlow);
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        // The cast requires o to be a BatchQueryInternalMessageFlowElement, otherwise a
        // ClassCastException is thrown. The conditions are compared first, then the wrapped
        // queries are diffed.
        BatchQueryInternalMessageFlowElement other = (BatchQueryInternalMessageFlowElement)o;
        DiffHelper.diffObject(condition, other.condition, this, other, "Condition", listener, false);
        queryFlowElement.diff(other.queryFlowElement, listener);
    }

}
