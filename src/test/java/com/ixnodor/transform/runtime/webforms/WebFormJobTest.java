/*
 * designOrderForm builds a web form design over the Order format with a Records section of three
 * typed fields, saves it with WebFormDesignerXML and returns the copy that is read back. Rendering
 * and validation therefore run on the reloaded design. The order helper builds an
 * OrderNormalizedObject with one Records row, and submitted wraps a map as a flat request model.
 * The first test renders a preview, populates a data object from submitted values and displays the
 * validation error. The second checks how prefixed request names are grouped into sections, and
 * the third checks that radio choice text is escaped.
 */
package com.ixnodor.transform.runtime.webforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evsano.internal.order.OrderNormalizedObject;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.serial.xml.WebFormDesignerXML;
import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A web form designed for the sample Order message, saved and read back, rendered for an
 * Order data object, then a submitted form validated, with the error shown for the field that
 * breaks its type.
 */
public class WebFormJobTest {

    /** The Order message's Records section with three of its fields, saved and read back as the runtime reads it. */
    private static WebFormDesigner designOrderForm() throws Exception {
        WebFormDesigner designer = new WebFormDesigner(new DataFormat("Order"), "WebForm");
        UIDataFormat form = designer.getUIDataFormat();
        UIDataSection records = new UIDataSection("Records");
        form.addSection(records);
        DataFormat record = records.getSectionFormat();
        // Each field gets a designer type (string, double and int), and those types decide later
        // which submitted value is rejected.
        record.addField(record.createField("Account_Number", DataTypeConstants.DESIGNER_STRING_TYPE));
        record.addField(record.createField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        record.addField(record.createField("Quantity", DataTypeConstants.DESIGNER_INT_TYPE));

        StringWriter saved = new StringWriter();
        // The design is written to a string and read into a new designer with the same format and
        // form name. Returning that copy makes the tests fail if the save/read step loses any part
        // of the design.
        new WebFormDesignerXML().write(designer, saved, null);
        WebFormDesigner opened = new WebFormDesigner(new DataFormat("Order"), "WebForm");
        new WebFormDesignerXML().read(opened, new StringReader(saved.toString()), null);
        return opened;
    }

    private static DataObject order(String account, double price, int quantity) {
        OrderNormalizedObject order = new OrderNormalizedObject();
        // createElement only builds the row; the row joins the section when addElement is called
        // below.
        OrderNormalizedObject.Records row = (OrderNormalizedObject.Records) order.getRecords().createElement();
        row.setAccount_Number(account);
        row.setPrice(price);
        row.setQuantity(quantity);
        order.getRecords().addElement(row);
        return order;
    }

    /**
     * Form field lookups and request parameter lookups both read the same map, and getNames
     * exposes its keys. Any value that is not a String would fail the cast.
     */
    private static WebFormFlatModel submitted(final Map values) {
        return new WebFormFlatModel() {
            public String getFormFieldValue(String name) {
                return (String) values.get(name);
            }

            public String getRequestParameter(String name) {
                return (String) values.get(name);
            }

            public Collection getNames() {
                return values.keySet();
            }
        };
    }

    @Test
    public void formRenderedForOrderAndSubmittedValuesValidated() throws Exception {
        WebFormDesigner designer = designOrderForm();

        StringWriter html = new StringWriter();
        // The preview for a data object fills in the row's values, so the account, price and
        // quantity must all appear in the HTML as text.
        WebFormFunctions.showPreview(designer.getWebFormUIDesignElement(), new PrintWriter(html), order("ACC-7", 12.5, 300));
        assertTrue(html.toString(), html.toString().contains("ACC-7"));
        assertTrue(html.toString(), html.toString().contains("12.5"));
        assertTrue(html.toString(), html.toString().contains("300"));

        DataObject order = order("ACC-7", 12.5, 300);
        Map form = new HashMap();
        // Request names follow the pattern Section[index].Field, and Records$seccount gives the
        // number of rows submitted.
        form.put("Records$seccount", "1");
        form.put("Records[0].Account_Number", "ACC-8");
        form.put("Records[0].Price", "99.25");
        // "many" cannot become an int, so Quantity is the one field expected to fail validation.
        form.put("Records[0].Quantity", "many");
        List validations = new ArrayList();
        WebFormUpdater updater = new WebFormUpdater();
        updater.setWebFormUIDesignElement(designer.getWebFormUIDesignElement());
        updater.populate(new DataObjectWebFormDataModel(order), submitted(form), 1, validations, true);

        DataObject row = ((DataObjectSection) order.getField("Records")).getElement(0);
        // The field written as Account_Number in the design is read back here as "Account Number".
        // The valid account and price values replace the old ones.
        assertEquals("ACC-8", row.getField("Account Number"));
        assertEquals(99.25, ((Number) row.getField("Price")).doubleValue(), 0);
        // Quantity keeps its old value of 300 because the submitted "many" was rejected, and that
        // rejection produced the single validation entry naming Records[0].Quantity.
        assertEquals(Integer.valueOf(300), row.getField("Quantity"));
        assertEquals(1, validations.size());
        assertEquals("Records[0].Quantity", ((ValidationInfo) validations.get(0)).getFormFieldName());

        WebFormGenerator generator = new WebFormGenerator();
        generator.setWebFormUIDesignElement(designer.getWebFormUIDesignElement());
        StringWriter errors = new StringWriter();
        generator.setWriter(new PrintWriter(errors));
        generator.setPage(1);
        generator.setValidations(validations);
        // At the Field display level, the error output scrolls to the failing field by its form
        // field name.
        generator.displayValidations(ErrorDisplayLevel.Field);
        assertTrue(errors.toString(), errors.toString().contains("scrollToFieldOrSection(\"Records[0].Quantity\")"));
    }

    @Test
    public void requestNamesRebuildSectionsUnderTheFormPrefix() {
        Map form = new HashMap();
        // The names carry the form prefix "f1_". Rows are given by index, so element positions
        // come from the indexes and not from the map's order.
        form.put("f1_Records$seccount", "2");
        form.put("f1_Records[1].Quantity", "5");
        form.put("f1_Records[0].Quantity", "4");
        form.put("f1_webform_currentPage", "1");
        // This name lacks the "f1_" prefix and is expected to be dropped from the model.
        form.put("other_Quantity", "9");
        MapWebFormDataModel model = (MapWebFormDataModel) WebFormDataAdapter.flatModelToDataModel("f1_", submitted(form));

        // Only the Records section is left in the map; neither the current page entry nor the
        // unprefixed name becomes an entry.
        assertEquals(1, model.getMap().size());
        Object records = model.getSectionAt("Records");
        assertEquals(2, model.getElementCount(records));
        // Values stay as the submitted strings at this stage, with no type conversion.
        assertEquals("4", model.getValueAt(records, 0, "Quantity", null));
        assertEquals("5", model.getValueAt(records, 1, "Quantity", null));
    }

    /** A radio choice's text is written as text, so markup in it does not break the page. */
    @Test
    public void radioChoiceTextIsEscaped() {
        // The design is built in memory and not saved. It has one string field rendered as a radio
        // choice whose label holds the markup characters <, > and &.
        WebFormDesigner designer = new WebFormDesigner(new DataFormat("Order"), "WebForm");
        UIDataSection records = new UIDataSection("Records");
        designer.getUIDataFormat().addSection(records);
        UIDataField type = (UIDataField) records.getSectionFormat().createField("Order_Type",
            DataTypeConstants.DESIGNER_STRING_TYPE);
        records.getSectionFormat().addField(type);
        type.setRenderer("Choice");
        ChoiceProperties choice = new ChoiceProperties();
        choice.setChoiceRenderer("RadioChoiceRenderer");
        choice.getValueMap().addValueMap("B", "Buy <b> & hold");
        type.setFieldRendererProperties(choice);

        WebFormGenerator generator = new WebFormGenerator();
        generator.setWebFormUIDesignElement(designer.getWebFormUIDesignElement());
        // The generator needs a model to render, but the order's values play no part in the
        // assertion.
        generator.setModel(new DataObjectWebFormDataModel(order("ACC-7", 12.5, 300)));
        StringWriter html = new StringWriter();
        PrintWriter out = new PrintWriter(html);
        generator.setWriter(out);
        WebFormFunctions.generatePreview(generator, out);
        out.flush();
        // The label follows the radio input's closing "/>", with <, > and & written as entities.
        assertTrue(html.toString(), html.toString().contains("/>Buy &lt;b&gt; &amp; hold"));
    }
}
