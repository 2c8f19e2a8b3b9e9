/*
 * Round-trips a database query function definition through its XML form. writeNode builds the XML
 * for a query with one int parameter and one double result column, the text is parsed with DOM,
 * and read fills a new definition of the same name. The parameter list must come back with that
 * single field, unchanged in name and type.
 */
package com.ixnodor.transform.design.serial.xml.function.database;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.function.database.DBQueryFunctionDef;
import com.ixnodor.transform.design.loader.FormatManager;

public class DBQueryFunctionDefXMLTest {

    /** A query with a parameter, written and read back. */
    @Test
    public void aQueryIsReadBackWithItsParameter() throws Exception {
        DBQueryFunctionDef query = new DBQueryFunctionDef("PriceOf");
        // The SQL text refers to the parameter as $ID.
        query.setSQLString("select PRICE from ITEMS where ID = $ID");
        query.getParameters().addField(query.getParameters().createField("ID", DataTypeConstants.DESIGNER_INT_TYPE));
        query.getResultFormat().addField("PRICE", DataTypeConstants.DESIGNER_DOUBLE_TYPE);
        // The same serialization context is used for the write and for the read.
        FormatManager.SimpleSerializationContext cxt = new FormatManager.SimpleSerializationContext();
        String xml = new DBQueryFunctionDefXML().writeNode(query, cxt).toString();

        Element stored = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        DBQueryFunctionDef back = new DBQueryFunctionDef("PriceOf");
        // The fresh definition gets its name up front; read fills in its parameters from the
        // stored element.
        new DBQueryFunctionDefXML().read(back, stored, cxt);
        assertEquals(1, back.getParameters().getFieldCount());
        // Name and type are checked together in one string: ID, a space, then the int type
        // constant.
        assertEquals("ID " + DataTypeConstants.DESIGNER_INT_TYPE, back.getParameters().getField(0).getName() + " " + back.getParameters().getField(0).getType());
    }
}
