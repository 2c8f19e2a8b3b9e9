/*
 * Checks MessageFlowTemplate on a flow in four cases: variable templates whose values point at
 * other templates, and service templates that rename only the services they list. It also covers a
 * query parameter, and an invoke output and exception link, whose values are not variable names
 * and must stay as they are.
 */
package com.ixnodor.transform.design.conductor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.Formula;

/**
 * Template values that refer to other template values are resolved before they are applied.
 */
public class MessageFlowTemplateTest {

    @Test
    public void referencesTwoLevelsDeepResolve() {
        MessageFlow flow = new MessageFlow("OrderFlow");
        MessageFlowVariablesFormat variables = flow.getModel().getVariables();
        variables.addField("a", DataTypeConstants.DESIGNER_STRING_TYPE);
        MessageFlowTemplate template = new MessageFlowTemplate();
        // Each pair is a reference value and its template value. a resolves through b to c, so the
        // expected name is the final literal "order".
        String[][] values = { { "a", "${b}" }, { "b", "${c}" }, { "c", "order" } };
        for (int i = 0; i < values.length; i++) {
            VariableTemplateInfo info = new VariableTemplateInfo();
            info.setReferenceValue(values[i][0]);
            info.setTemplateValue(values[i][1]);
            template.addVariableTemplateInfo(info);
        }
        // The test calls replaceValues before replaceVariablesNames and expects the one declared
        // variable, a, to end up named order.
        template.replaceValues(flow);
        template.replaceVariablesNames(variables);
        assertEquals("order", variables.getField(0).getName());
    }

    @Test
    public void aServiceTheTemplateDoesNotListKeepsItsName() {
        MessageFlow flow = new MessageFlow("OrderFlow");
        SendFlowElement send = new SendFlowElement("Send");
        send.setServiceName("OutsideService");
        flow.getModel().addFlowElementInternal(send);
        SendFlowElement listedSend = new SendFlowElement("ListedSend");
        listedSend.setServiceName("ListedService");
        flow.getModel().addFlowElementInternal(listedSend);
        // Only ListedService has a template, so Send is expected to keep OutsideService while
        // ListedSend is renamed.
        MessageFlowTemplate template = new MessageFlowTemplate();
        ServiceElementTemplateInfo listed = new ServiceElementTemplateInfo();
        listed.setReferenceValue("ListedService");
        listed.setTemplateValue("RenamedService");
        template.addServiceElementTemplateInfo(listed);
        template.replaceValues(flow);
        assertEquals("OutsideService RenamedService", send.getServiceName() + " " + listedSend.getServiceName());
    }

    @Test
    public void aQueryParameterThatIsNotAVariableNameKeepsItsValue() {
        MessageFlow flow = new MessageFlow("OrderFlow");
        QueryInternalMessageFlowElement query = new QueryInternalMessageFlowElement();
        // The parameter's formula is the quoted literal "OPEN", not the name of any flow variable.
        query.getQueryParameters().addField("status", DataTypeConstants.DESIGNER_STRING_TYPE, new Formula("\"OPEN\""));
        flow.getModel().addFlowElementInternal(query);
        // A template with no entries is applied, and the parameter value must come back unchanged,
        // quotes included.
        new MessageFlowTemplate().replaceValues(flow);
        assertEquals("\"OPEN\"", ((ValueField) query.getQueryParameters().getField(0)).getValue());
    }

    @Test
    public void anInvokeOutputAndExceptionLinkThatAreNotVariableNamesKeepTheirValues() {
        MessageFlow flow = new MessageFlow("OrderFlow");
        InvokeMessageFlowFlowElement invoke = new InvokeMessageFlowFlowElement();
        invoke.getInvokeOutput().addField("status", DataTypeConstants.DESIGNER_STRING_TYPE);
        ((ValueField) invoke.getInvokeOutput().getField(0)).setValue("orderStatus");
        flow.getModel().addFlowElementInternal(invoke);
        // The flow declares no variables, so neither orderStatus nor orderError names one, and
        // both are expected to survive replaceValues.
        ExceptionLink link = new ExceptionLink();
        link.setOutputVariableName("orderError");
        flow.getModel().addLinkInternal(link);
        new MessageFlowTemplate().replaceValues(flow);
        assertEquals("orderStatus orderError",
                ((ValueField) invoke.getInvokeOutput().getField(0)).getValue() + " " + link.getOutputVariableName());
    }
}
