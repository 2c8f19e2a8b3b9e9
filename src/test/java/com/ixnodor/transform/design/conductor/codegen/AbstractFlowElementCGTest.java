/*
 * Builds a flow in which one parse activity has two exception links leading to two stop
 * activities, then generates the parse activity's sequence code. Dynamic proxies stand in for the
 * project scope and the code generation context, answering only the calls that the generator makes
 * and returning null for all others. An anonymous subclass with no overrides runs the real
 * sequence logic; a second subclass renders each linked target as a bare call. The assertions fix
 * the shape of the output: a try block, then one catch per link.
 */
package com.ixnodor.transform.design.conductor.codegen;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.StopFlowElement;
import com.ixnodor.transform.design.exception.ExceptionMessage;

/**
 * The sequence code of an activity: its call in a try, with one catch for each exception link
 * that leaves it, each running the activity that its link reaches.
 */
public class AbstractFlowElementCGTest {

    @Test
    public void eachExceptionLinkGetsItsCatch() throws Exception {
        // Both properties must be set before the flow model is created, because the model reads
        // designer configuration from them.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        ProcessMessageFlowModel model = new MessageFlow("OrderFlow").getModel();
        ParseFlowElement parse = new ParseFlowElement();
        StopFlowElement badOrder = new StopFlowElement();
        StopFlowElement failed = new StopFlowElement();
        model.addFlowElement(parse);
        model.addFlowElement(badOrder);
        model.addFlowElement(failed);
        parse.setInstanceName("parse");
        badOrder.setInstanceName("badOrder");
        failed.setInstanceName("failed");
        // The first link names a message, BadOrder, so its catch takes that exception type.
        ExceptionLink first = (ExceptionLink) parse.getExceptionPort().createLinkTo(badOrder.getInputPort());
        first.setMessageName("BadOrder");
        // The second link names no message, so its catch falls back to TransformException, as the
        // last assertion shows.
        ExceptionLink second = (ExceptionLink) parse.getExceptionPort().createLinkTo(failed.getInputPort());
        model.addLink(first);
        model.addLink(second);

        // getServiceElement returns an ExceptionMessage named by its argument, so a link's message
        // name becomes the caught type's name.
        ProjectScope scope = (ProjectScope) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ProjectScope.class },
                (proxy, method, a) -> method.getName().equals("getServiceElement") ? new ExceptionMessage((String) a[0]) : null);
        // Stands in for the target activities' generators, so each catch body reduces to a single
        // name() call.
        FlowElementCG handlers = new AbstractFlowElementCG() {
            public String generateSequenceCodeAfter(FlowElement elm, FlowElementCGContext cxt) {
                return elm.getInstanceName() + "();\n";
            }
        };
        FlowElementCGContext cxt = (FlowElementCGContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { FlowElementCGContext.class }, (proxy, method, a) -> {
                    switch (method.getName()) {
                    case "generateFlowElementCallCode":
                        return ((FlowElement) a[0]).getInstanceName() + "();\n";
                    case "getFlowElementCG":
                        return handlers;
                    case "getProjectScope":
                        return scope;
                    case "generateExceptionCatchStart":
                        // The first argument supplies the caught type and the second the variable
                        // name; the assertions show the variable as the instance name plus ex,
                        // here parseex.
                        return "catch(" + ((NormalizedFormat) a[0]).getName() + " " + a[1] + ") {\n";
                    default:
                        return null;
                    }
                });

        // No overrides, so this is the real AbstractFlowElementCG code under test.
        String code = new AbstractFlowElementCG() {
        }.generateSequenceCodeAfter(parse, cxt);
        assertTrue(code, code.startsWith("try {\nparse();\n}\n"));
        assertTrue(code, code.contains("catch(BadOrder parseex) {\nbadOrder();\n"));
        assertTrue(code, code.contains("catch(TransformException parseex) {\nfailed();\n"));
    }
}
