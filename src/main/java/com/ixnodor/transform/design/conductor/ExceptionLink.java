/*
 * Models a link that routes an exception from one flow element to another. It names the exception
 * message the link carries, the variable that receives it, and two flags: one for runtime
 * exceptions and one for appending to the destination. Validation resolves the message, then
 * either type-checks the output variable or warns that it is unset.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.exception.ExceptionMessage;

/**
 * Represents a exception link in a Message Flow.
 */
public class ExceptionLink extends DefaultLink
{
    public ExceptionLink()
    {
    }

    public ExceptionLink(Port outputPort, Port inputPort)
    {
        super(outputPort, inputPort);
    }

    public String getMessageName()
    {
        return messageName;
    }

    public void setMessageName(String messageName)
    {
        this.messageName = messageName;
    }

    public String getOutputVariableName()
    {
        return outputVariableName;
    }

    public void setOutputVariableName(String outputVariableName)
    {
        this.outputVariableName = outputVariableName;
    }

    public boolean isAppendToDestination()
    {
        return appendToDestination;
    }

    public void setAppendToDestination(boolean appendToDestination)
    {
        this.appendToDestination = appendToDestination;
    }

    public boolean isIncludeRuntimeExceptions()
    {
        return includeRuntimeExceptions;
    }

    public void setIncludeRuntimeExceptions(boolean includeRuntimeExceptions)
    {
        this.includeRuntimeExceptions = includeRuntimeExceptions;
    }

    @Override
    public void copyFrom(Link from)
    {
        super.copyFrom(from);
        // Only another exception link contributes these four properties. Any other kind of link
        // copies just the base link state.
        if (from instanceof ExceptionLink)
        {
            ExceptionLink exceptionLink = (ExceptionLink)from;
            messageName = exceptionLink.getMessageName();
            appendToDestination = exceptionLink.isAppendToDestination();
            includeRuntimeExceptions = exceptionLink.isIncludeRuntimeExceptions();
            outputVariableName = exceptionLink.getOutputVariableName();
        }
    }

    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener)
    {
        super.validate(messageFlow, listener);

        ProcessMessageFlowModel model = messageFlow.getModel();
        ExceptionMessage exceptionMessage = (ExceptionMessage)
            ServiceFlowElementHelper.checkServiceElement(
                    messageFlow, getMessageName(), ExceptionMessage.class, this, MESSAGE_NAME, listener);
        // A null result from the lookup skips the variable checks entirely.
        if (exceptionMessage != null)
        {
            // A null or empty variable name counts as unassigned and yields warning MFL200,
            // reported on the link's output flow element rather than on the link. A named variable
            // must be a single, non-collection value of the exception message's format.
            if (outputVariableName != null && outputVariableName.length() > 0) {
                AbstractFlowElement.checkVariableType(
                    getOutputVariableName(), false, exceptionMessage.getMessageStructure().getNormalizedFormat(),
                    false, model, this, EXCEPTION, listener);
            } else {
                listener.validationWarning(
                    "MFL200", "The exception thrown by this activity (exception link) is not assigned to a variable",
                    getOutputFlowElement(), EXCEPTION);
            }
        }
    }

    private static final String MESSAGE_NAME = "Exception Message Name";
    private static final String EXCEPTION = "exception";
    private static final String TRANSFORM_EXCEPTION_MESSAGE = "TransformException";

    /**
     * Defaults to the built-in TransformException message, so a new link names a message even
     * before one is chosen.
     */
    String messageName = TRANSFORM_EXCEPTION_MESSAGE;
    boolean includeRuntimeExceptions;
    String outputVariableName;
    boolean appendToDestination;
}
