/*
 * Writes an order message as JSON with MessageJSONSupport.serialize and reads it back with parse,
 * checking the field values and the record count. It also checks that truncated JSON raises a
 * JSONParsingException whose message mentions a line.
 */
package com.ixnodor.transform.runtime.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.internal.order.OrderNormalizedObject;

import org.junit.Test;

public class MessageJSONSupportTest {

    private static OrderNormalizedObject order() {
        OrderNormalizedObject order = new OrderNormalizedObject();
        OrderNormalizedObject.Records r = (OrderNormalizedObject.Records) order.getRecords().createElement();
        order.getRecords().addElement(r);
        r.setAccount_Number("ACC-1");
        r.setOrder_Type("B");
        // The symbol contains double quotes, so serialize has to escape them and parse has to undo
        // the escaping.
        r.setSymbol("IBM \"x\"");
        r.setPrice(12.5);
        r.setQuantity(100);
        return order;
    }

    /**
     * A message written as JSON reads back into the same message.
     */
    @Test
    public void jsonWrittenReadsBack() throws Exception {
        String json = MessageJSONSupport.serialize(order());
        OrderNormalizedObject read = new OrderNormalizedObject();
        MessageJSONSupport.parse(read, json);
        OrderNormalizedObject.Records r = (OrderNormalizedObject.Records) read.getRecords().getElement(0);
        assertEquals("ACC-1", r.getAccount_Number());
        assertEquals("IBM \"x\"", r.getSymbol());
        assertEquals(12.5, r.getPrice(), 0);
        assertEquals(100, r.getQuantity());
        // Exactly one record must come back, so parsing into a fresh object adds no extra records.
        assertEquals(1, read.getRecords().getElementCount());
    }

    @Test
    public void malformedJsonIsAParsingError() throws Exception {
        String json = MessageJSONSupport.serialize(order());
        try {
            // Cutting off the last character makes the input end too early for parse.
            MessageJSONSupport.parse(new OrderNormalizedObject(), json.substring(0, json.length() - 1));
            fail();
        } catch (JSONParsingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("line"));
        }
    }
}
