/*
 * Calls the sample order mapping through the message mapping session bean and checks the one
 * record it maps. The anonymous subclass fills messageMapping. setSessionContext with null and
 * then ejbCreate run in container order, so a mapping call needs no real context. A one-row order
 * CSV object goes into map together with an empty normalized target, and the test reads the
 * records back from the object map returns.
 */
package com.ixnodor.transform.runtime.bean;

import static org.junit.Assert.assertEquals;

import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVHeader;
import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.evsano.external.ordercsv.OrderCSVTrailer;
import com.evsano.internal.order.OrderNormalizedObject;
import com.evsano.mapping.OrderCSVToOrderMessageMapping;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.TransformContextImpl;

import org.junit.Test;

/**
 * The sample cartridge's order mapping called through the message mapping session bean, created
 * and called in plain Java the way a container would: setSessionContext, ejbCreate, then the
 * business method.
 */
public class MessageMappingBeanTest {

    @Test
    public void mapsThroughTheSessionBean() throws Exception {
        MessageMappingBean bean = new MessageMappingBean() {
            {
                messageMapping = new OrderCSVToOrderMessageMapping();
            }
        };
        bean.setSessionContext(null);
        bean.ejbCreate();

        OrderCSVRecordData data = new OrderCSVRecordData();
        // Each record is made with the section it belongs to, and is then added to that section
        // with addElement.
        OrderCSVRecordData.Records row = new OrderCSVRecordData.Records(data.getRecords());
        row.setAccount_Number("ACC001");
        row.setOrder_Type("BUY");
        row.setSymbol("IBM");
        row.setPrice(101.5);
        row.setQuantity(10);
        data.getRecords().addElement(row);
        OrderCSVExternalObject source = new OrderCSVExternalObject(new OrderCSVHeader(), data, new OrderCSVTrailer());

        // map returns the filled target; the order type comes back as B from BUY, while the symbol
        // and the quantity of 10 pass through unchanged.
        DataObject mapped = bean.map(source, new OrderNormalizedObject(), new TransformContextImpl());
        DataObjectSection records = ((OrderNormalizedObject) mapped).getRecords();
        assertEquals(1, records.getElementCount());
        OrderNormalizedObject.Records order = (OrderNormalizedObject.Records) records.getElement(0);
        assertEquals("B", order.getOrder_Type());
        assertEquals("IBM", order.getSymbol());
        assertEquals(10, order.getQuantity());
    }
}
