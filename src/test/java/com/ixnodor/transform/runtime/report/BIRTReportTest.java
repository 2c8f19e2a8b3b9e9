/*
 * Builds two order records, puts their XML and a title into a two-field argument object, and runs
 * an anonymous BIRT report subclass to HTML. It then checks that the title, both symbols in
 * insertion order and the second quantity appear in the output.
 */
package com.ixnodor.transform.runtime.report;

import static org.junit.Assert.assertTrue;

import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.report.birt.AbstractBIRTReport;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A BIRT report run the way a generated report class runs it: the design copied out of the class
 * path, the orders' XML as the data source and the other fields as report parameters.
 */
public class BIRTReportTest {

    @Test
    public void birtReportRendersTheOrdersAsHTML() throws Exception {
        OrderCSVRecordData data = new OrderCSVRecordData();
        DataObjectSection records = data.getRecords();
        String[] symbols = {"IBM", "MSFT"};
        for (int i = 0; i < symbols.length; i++) {
            OrderCSVRecordData.Records r = new OrderCSVRecordData.Records(records);
            r.setSymbol(symbols[i]);
            // Quantity is 10 * (i + 1): 10 for IBM and 20 for MSFT. The last assertion looks for
            // 20 as the whole text of an element.
            r.setQuantity(10 * (i + 1));
            records.addElement(r);
        }
        DataObjectMetaInfoImpl meta = new DataObjectMetaInfoImpl("OrdersReport");
        meta.initFields(new FieldMetaInfo[] {new FieldMetaInfoImpl("orders", DesignerTypes.STRING_TYPE, true),
                new FieldMetaInfoImpl("title", DesignerTypes.STRING_TYPE, true)});
        SimpleGenericDataObject args = new SimpleGenericDataObject(meta);
        // Field 0 carries the orders' XML and field 1 the title, in the order the metadata above
        // declares them.
        args.setField(0, data.toXMLString());
        args.setField(1, "Order book");

        AbstractBIRTReport report = new AbstractBIRTReport("Orders") {
            // Holds the location the report base class stores through setCopiedLocation, so a
            // later getCopiedLocation in the same run returns it.
            String copiedLocation;

            public String getReportDesignFileName() {
                return "orders.rptdesign";
            }

            public List getOtherFileNames() {
                // An empty list, so the design is the only file named.
                return Collections.EMPTY_LIST;
            }

            protected String getCopiedLocation() {
                return copiedLocation;
            }

            protected void setCopiedLocation(String location) {
                copiedLocation = location;
            }
        };
        report.setReportFormat("html");
        String html = report.run(args, new TransformContextImpl()).getAsString();
        assertTrue(html, html.contains("Order book"));
        // Requiring an index above 0 also rules out a missing IBM (-1). The comparison requires
        // IBM to be rendered before MSFT, which matches the order in which the records were added.
        assertTrue(html, html.indexOf("IBM") > 0 && html.indexOf("IBM") < html.indexOf("MSFT"));
        assertTrue(html, html.contains(">20<"));
    }
}
