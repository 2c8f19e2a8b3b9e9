/*
 * Runs four kinds of report through anonymous subclasses of the runtime report bases and checks
 * their text output. orders() builds the two-record order object used by the Velocity and formula
 * tests. xmlArgs() builds a two-field argument object, holding raw XML and a title, for the Jasper
 * and XSL tests. Each subclass supplies only what its base asks for: a template or stylesheet
 * name, a design name with a copy location, or the transform itself.
 */
package com.ixnodor.transform.runtime.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.report.formula.AbstractFormulaReport;
import com.ixnodor.transform.runtime.report.jasper.AbstractJasperReport;
import com.ixnodor.transform.runtime.report.velocity.AbstractVelocityReport;
import com.ixnodor.transform.runtime.report.xsl.AbstractXSLReport;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Reports run from data objects the way generated report classes call the runtime: a Velocity
 * template, a stylesheet and a formula, each over the same two orders.
 */
public class ReportRuntimeTest {

    /**
     * Returns a fresh object on each call, so tests never share records: IBM with quantity 10 and
     * MSFT with 20, both at price 2.5.
     */
    private static OrderCSVRecordData orders() throws TransformException {
        OrderCSVRecordData data = new OrderCSVRecordData();
        DataObjectSection records = data.getRecords();
        String[] symbols = {"IBM", "MSFT"};
        for (int i = 0; i < symbols.length; i++) {
            OrderCSVRecordData.Records r = new OrderCSVRecordData.Records(records);
            r.setSymbol(symbols[i]);
            r.setQuantity(10 * (i + 1));
            r.setPrice(2.5);
            records.addElement(r);
        }
        return data;
    }

    @Test
    public void velocityReportMergesTheDataObjects() throws Exception {
        AbstractVelocityReport report = new AbstractVelocityReport("Orders") {
            public String getFileName() {
                return "orders.vm";
            }
        };
        String text = report.run(orders(), new TransformContextImpl()).getAsString();
        // One line per record, in insertion order, each ending in a newline, the last one
        // included.
        assertEquals("IBM x 10 at 2.5\nMSFT x 20 at 2.5\n", text);
    }

    /** The source XML of the orders and a title, as report arguments. */
    private static SimpleGenericDataObject xmlArgs() throws TransformException {
        DataObjectMetaInfoImpl meta = new DataObjectMetaInfoImpl("OrdersReport");
        meta.initFields(new FieldMetaInfo[] {new FieldMetaInfoImpl("orders", DesignerTypes.STRING_TYPE, true),
                new FieldMetaInfoImpl("title", DesignerTypes.STRING_TYPE, true)});
        SimpleGenericDataObject args = new SimpleGenericDataObject(meta);
        // Field 0 is the XML the report reads. The symbols are attributes, not element text.
        args.setField(0, "<orders><order symbol='IBM'/><order symbol='MSFT'/></orders>");
        args.setField(1, "Orders");
        return args;
    }

    @Test
    public void jasperReportFillsTheDesignFromTheXML() throws Exception {
        AbstractJasperReport report = new AbstractJasperReport("Orders") {
            // Stores the location the base class passes to setCopiedLocation, so getCopiedLocation
            // can return it later in the run.
            String copiedLocation;

            public String getReportDesignFileName() {
                return "orders.jrxml";
            }

            public List getOtherFileNames() {
                return Collections.EMPTY_LIST;
            }

            protected String getCopiedLocation() {
                return copiedLocation;
            }

            protected void setCopiedLocation(String location) {
                copiedLocation = location;
            }
        };
        // The xml source type matches xmlArgs, whose first field is an XML string.
        report.setReportSourceType("xml");
        report.setReportFormat("html");
        String html = report.run(xmlArgs(), new TransformContextImpl()).getAsString();
        assertTrue(html, html.contains("Orders") && html.contains("IBM") && html.contains("MSFT"));
    }

    @Test
    public void xslReportTransformsTheFirstFieldWithTheOthersAsParameters() throws Exception {
        SimpleGenericDataObject args = xmlArgs();
        AbstractXSLReport report = new AbstractXSLReport("Orders") {
            public String getFileName() {
                return "orders.xsl";
            }
        };
        // Field 0 is transformed and field 1, the title Orders, is passed on as a parameter. The
        // output joins the title and each symbol with ": ".
        assertEquals("Orders: IBM: MSFT", report.run(args, new TransformContextImpl()).getAsString());
    }

    @Test
    public void formulaReportReturnsItsText() throws Exception {
        AbstractFormulaReport report = new AbstractFormulaReport("Orders") {
            public String transform(DataObject reportArgs, TransformContext cxt) throws TransformException {
                // Section 0 of the orders object is its records section, and its elements are the
                // Records built in orders().
                DataObjectSection records = reportArgs.getSection(0);
                int total = 0;
                for (int i = 0; i < records.getElementCount(); i++) {
                    total += ((OrderCSVRecordData.Records) records.getElement(i)).getQuantity();
                }
                // 10 + 20 gives "total 30", the text the assertion below expects.
                return "total " + total;
            }
        };
        assertEquals("total 30", report.run(orders(), new TransformContextImpl()).getAsString());
    }
}
