/*
 * Runs each order flow variant over small CSV inputs with the prefix "P-", then checks the written
 * XML and the extra output each variant returns. Every flow gets its lookup context from the flow
 * helper before it runs. One test records the activity start and end hooks to check their order.
 * Two tests feed a record whose order type is HOLD, to compare how runFlow and run2 report the
 * rejected field.
 */
package com.evsano.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.flow.orderflowpojo.OrderFlowPOJO;
import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldValidationException;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The sample's flows, run as their main runs them: parse, validate, map, prefix, write. */
public class OrderFlowsTest {

    /**
     * Two records: the second is a SELL with an empty last column, so a missing trade date is run
     * alongside a full one.
     */
    static final String CSV = "A1,BUY,IBM,100.5,10,20240102\nA2,SELL,MSFT,20,5,\n";
    /**
     * One record more than CSV; with this input the binary and POJO flows are expected to return
     * "Huge", where the two-record string flow returns "Normal".
     */
    static final String CSV3 = CSV + "A3,BUY,SAP,7,1,20200101\n";

    /**
     * Generic so the caller keeps the concrete flow type and can call that flow's own runFlow
     * overload.
     */
    static <F extends AbstractMessageFlow> F flow(F flow) throws Exception {
        flow.setLookupContext(SampleLookup.context());
        return flow;
    }

    /**
     * The account is expected to carry the "P-" prefix passed to runFlow, and the trade date
     * 20240102 to be written as 2024-01-02.
     */
    static void assertOrders(String xml) {
        assertTrue(xml, xml.contains("<Account_Number>P-A1</Account_Number>"));
        assertTrue(xml, xml.contains("<Order_Type>S</Order_Type>"));
        assertTrue(xml, xml.contains("<Trade_Date>2024-01-02</Trade_Date>"));
    }

    @Test
    public void orderFlowString() throws Exception {
        Object[] out = flow(new OrderFlowString()).runFlow(CSV, "P-");
        assertOrders((String) out[0]);
        assertEquals("Normal", out[1]);
    }

    @Test
    public void anActivityEndsBeforeTheNextStarts() throws Exception {
        List<String> events = new ArrayList<>();
        flow(new OrderFlowString() {
            protected void onActivityCallStart(String activityName, String label) {
                events.add("start " + activityName);
            }

            protected void onActivityCallEnd(String activityName, String label) {
                events.add("end " + activityName);
            }
        }).runFlow(CSV, "P-");
        // Only the first three events are checked: Start1 must report its end before Parse1
        // reports its start.
        assertEquals(Arrays.asList("start Start1", "end Start1", "start Parse1"), events.subList(0, 3));
    }

    @Test
    public void orderFlowStringGivesTheValidationError() throws Exception {
        try {
            flow(new OrderFlowString()).runFlow("A1,HOLD,IBM,1,1,20240102\n", "P-");
            fail();
        } catch (FieldValidationException e) {
            assertEquals("Invalid value HOLD. Allowed values are 'BUY' or 'SELL'.", e.getMessage());
        }
    }

    @Test
    public void run2ReturnsTheValidationErrorInItsResult() throws Exception {
        OrderFlowString flow = flow(new OrderFlowString());
        DataObject in = flow.createInputDataObject();
        in.setField(0, "A1,HOLD,IBM,1,1,20240102\n");
        in.setField(1, "P-");
        // run2 takes its inputs as fields of a DataObject, index 0 the CSV text and index 1 the
        // prefix, and is expected to put the validation error in the Result rather than throw as
        // runFlow does.
        Result<DataObject> result = flow.run2(in, new TransformContextImpl());
        assertTrue(result.hasException());
        assertEquals("Records.Order Type", ((ExceptionObject) result.getExceptions().get(0)).getFieldName());
    }

    @Test
    public void orderFlowBinary() throws Exception {
        Object[] out = flow(new OrderFlowBinary()).runFlow(CSV3.getBytes("UTF-8"), "P-");
        assertOrders(new String((byte[]) out[0], "UTF-8"));
        assertEquals("Huge", out[1]);
    }

    @Test
    public void orderFlowRawMessage() throws Exception {
        Object[] out = flow(new OrderFlowRawMessage()).runFlow(new StringInputSource(CSV), "P-");
        assertOrders(((RawMessage) out[0]).getAsString());
    }

    @Test
    public void orderFlowPOJO() throws Exception {
        // This variant returns its outputs in the other order: the size label first, then the
        // message.
        Object[] out = flow(new OrderFlowPOJO()).runFlow(new StringInputSource(CSV3), "P-");
        assertEquals("Huge", out[0]);
        assertOrders(((RawMessage) out[1]).getAsString());
    }
}
