/*
 * Builds by hand the classes a generated XML parser and writer would use for a two-field order
 * record, then checks parsing into typed fields, a write and re-parse round trip, a type error, a
 * batch parse from a string, and the any-element handler. The parser and writer both use XmlOrder
 * and its meta info, so the field positions given in initFields must match the indices of its
 * field array.
 */
package com.ixnodor.transform.runtime.xmlrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVHeader;
import com.evsano.external.ordercsv.OrderCSVTrailer;
import com.ixnodor.transform.runtime.AbstractDataObjectSmall;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import org.junit.Test;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An XML order parsed into its data object the way a generated XML parser sets the runtime up:
 * the data object carries the XML meta information of its elements.
 */
public class XMLRuntimeTest {

    /**
     * A data object whose two values live in a local array at the positions initFields gives them:
     * 0 for symbol, 1 for quantity.
     */
    public static class XmlOrder extends AbstractDataObjectSmall {
        /**
         * Shared by every instance and filled once by the static block below.
         */
        static XMLDataObjectMetaInfoImpl metaInfo = new XMLDataObjectMetaInfoImpl("order");
        // The types are named as generated code names them (XMLType.String): touching a nested
        // type class first would start XMLType's own initialisation while that class is still
        // being initialised, leaving its XMLType constant null for the rest of the JVM.
        static {
            metaInfo.setXMLQName(new QName(null, "order"));
            metaInfo.initFields(new FieldMetaInfo[] {
                    new XMLFieldMetaInfoImpl("symbol", DesignerType.DESIGNER_STRING_TYPE, false, "symbol", null,
                            XMLType.String, XMLFieldType.ELEMENT, null),
                    new XMLFieldMetaInfoImpl("quantity", DesignerType.DESIGNER_INT_TYPE, false, "quantity", null,
                            XMLType.Integer, XMLFieldType.ELEMENT, null)});
        }

        /**
         * Sized to the two declared fields; a third field in initFields would need a larger array
         * here.
         */
        private final Object[] fields = new Object[2];

        public XmlOrder() {
            reset();
        }

        protected Object getField0(int index) throws FieldNotFoundException {
            // Indices past the array are handed to the superclass.
            return index < fields.length ? fields[index] : super.getField0(index);
        }

        protected void setField0(int index, Object value) throws FieldNotFoundException {
            if (index < fields.length) {
                fields[index] = value;
            } else {
                super.setField0(index, value);
            }
        }

        public DataObjectMetaInfo getMetaInfo() {
            return metaInfo;
        }
    }

    /**
     * Reads a message whose root element is the order record itself; header and trailer elements
     * are declared but appear in no test input.
     */
    static class OrderXMLParser extends XMLInputParser {
        OrderXMLParser() {
            super(null);
            // Names are matched without namespaces, which is why every QName here has a null
            // namespace.
            setNamespaceAware(false);
            setHeaderInfo(new QName(null, "header"), true, OrderCSVHeader.class);
            setDataInfo(new QName(null, "order"), false, XmlOrder.class);
            setTrailerInfo(new QName(null, "trailer"), true, OrderCSVTrailer.class);
            setRootElementName(new QName(null, "order"));
        }

        /**
         * Wraps the three parsed parts in the external object the tests call getData on.
         */
        public ExternalObject createExternalObject(DataObject header, DataObject data, DataObject trailer) {
            return new OrderCSVExternalObject(header, data, trailer);
        }
    }

    /**
     * Writes only the order record; the other hooks do nothing, so the output is a bare order
     * element the parser can read back.
     */
    static class OrderXMLWriter extends XMLSimpleOutputWriter {
        OrderXMLWriter() {
            super(null);
        }

        protected void writeStartMessage0(ExternalObject mb, String encoding) {
        }

        protected void writeEndMessage0() {
        }

        protected void writeHeader0(DataObject header, TransformContext tcxt) {
        }

        protected void writeData0(DataObject data, TransformContext tcxt) throws TransformException {
            writeRecord(data, new QName(null, "order"), tcxt);
        }

        protected void writeTrailer0(DataObject trailer, TransformContext tcxt) {
        }
    }

    /**
     * With the draconian handler a field error is thrown as a TransformException, which the
     * type-error test relies on.
     */
    private static ExternalObject parse(String xml) throws TransformException {
        return new OrderXMLParser().parse(new StringInputSource(xml), ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER,
                new TransformContextImpl());
    }

    @Test
    public void parsesElementsIntoFields() throws Exception {
        DataObject order = parse("<order><symbol>IBM</symbol><quantity>10</quantity></order>").getData();
        assertEquals("IBM", order.getField(0));
        // The quantity arrives as an Integer, not text, because its field is declared with
        // XMLType.Integer.
        assertEquals(Integer.valueOf(10), order.getField(1));
    }

    @Test
    public void writesWhatItParsed() throws Exception {
        ExternalObject parsed = parse("<order><symbol>IBM</symbol><quantity>10</quantity></order>");
        Object written = new OrderXMLWriter().write(parsed, ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, new TransformContextImpl());
        // The writer's result may be bytes or another object, so it is turned into text before
        // parsing again, bytes being decoded as UTF-8.
        DataObject again = parse(written instanceof byte[] ? new String((byte[]) written, "UTF-8") : String.valueOf(written)).getData();
        assertEquals("IBM", again.getField(0));
        assertEquals(Integer.valueOf(10), again.getField(1));
    }

    @Test
    public void reportsAnElementThatBreaksItsType() throws Exception {
        try {
            parse("<order><symbol>IBM</symbol><quantity>ten</quantity></order>");
            fail("a quantity that is no number must be an error");
        } catch (TransformException e) {
            // The message must quote the offending value.
            assertTrue(e.getMessage(), e.getMessage().contains("ten"));
        }
    }

    @Test
    public void batchOfAStringKeepsItsCharacters() throws Exception {
        // The cast picks the parseBatch overload that takes an Object; the non-ASCII characters of
        // the String input must come back unchanged.
        ExternalObject[] parsed = new OrderXMLParser().parseBatch(
                (Object) "<order><symbol>\u0100\u20ac</symbol><quantity>10</quantity></order>", new TransformContextImpl());
        assertEquals("\u0100\u20ac", parsed[0].getData().getField(0));
    }

    @Test
    public void anyMessageHandlerForwardsToTheReadersHandler() throws Exception {
        final StringBuilder seen = new StringBuilder();
        AnyHandlerMessageImpl any = new AnyHandlerMessageImpl();
        // Records each element start as its name in angle brackets and the document end as a dot,
        // so the string shows which events were forwarded and in what order.
        any.getRawMessage().getXMLReader().setContentHandler(new DefaultHandler() {
            public void startElement(String uri, String localName, String qName, Attributes atts) {
                seen.append('<').append(qName).append('>');
            }

            public void endDocument() {
                seen.append('.');
            }
        });
        any.startAnyElement(new QName(null, "a"), "", new AttributesImpl());
        // Ending the any element returns false and, as the expected string shows, also ends the
        // document on the reader's handler.
        assertFalse(any.endAnyElement(new QName(null, "a"), ""));
        assertEquals("<a>.", seen.toString());
    }
}
