/*
 * Checks which elements getSequences lists for a flow whose links form a loop from a timer back to
 * the parse.
 */
package com.ixnodor.transform.design.conductor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * The sequences that start at an activity of a flow.
 */
public class MessageFlowModelTest {

    /** A timer whose link leads back up to the parse before it. */
    @Test(timeout = 60000)
    public void aLinkBackUpTheFlowEndsTheSequences() throws Exception {
        // Points the designer's home and config directories at the project's src/main tree before
        // a MessageFlow is built.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        ProcessMessageFlowModel model = new MessageFlow("OrderFlow").getModel();
        StartFlowElement start = new StartFlowElement();
        ParseFlowElement parse = new ParseFlowElement();
        TimerFlowElement timer = new TimerFlowElement();
        model.addFlowElement(start);
        model.addFlowElement(parse);
        model.addFlowElement(timer);
        model.addLink(start.getOutputPort().createLinkTo(parse.getInputPort()));
        model.addLink(parse.getOutputPort().createLinkTo(timer.getInputPort()));
        // This link closes the loop parse, timer, parse. With the 60-second timeout, a
        // getSequences that kept following the loop would fail the test instead of hanging it.
        model.addLink(timer.getOutputPort().createLinkTo(parse.getInputPort()));
        assertEquals(Arrays.asList(start, timer), model.getSequences(start));
    }
}
