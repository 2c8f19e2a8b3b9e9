/*
 * Round-trips a group flow element through its XML writer and reader. The element is written into
 * a string buffer, the text is parsed with the standard DOM parser, and the stored element is read
 * into a fresh group element against the same flow model that built the duplicates formula.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.GroupFlowElement;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

public class GroupFlowElementXMLTest {

    /** A group with a duplicates output and a key field, written and read back. */
    @Test
    public void aGroupIsReadBackWithItsDuplicatesOutput() throws Exception {
        ProcessMessageFlowModel model = new MessageFlow("Orders").getModel();
        GroupFlowElement group = new GroupFlowElement();
        // The duplicates output is a formula that the model builds from the name Repeats.
        group.setDuplicates(model.toFormula("Repeats"));
        group.addKeyFieldInfo("Id");
        // writeFlowElement only appends to the buffer, so the test opens and closes a wrapper
        // element itself to give the DOM parser a single root.
        StringBuffer xml = new StringBuffer("<flowelement>");
        new GroupFlowElementXML().writeFlowElement(new MessageFlowXML(), group, xml, null);
        xml.append("</flowelement>");

        Element stored = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement();
        GroupFlowElement back = new GroupFlowElement();
        // The same model that built the formula during writing is passed to the reader.
        new GroupFlowElementXML().readFlowElement(new MessageFlowXML(), stored, back, model, null);
        // Both values are joined into one string: the duplicates formula prints as Repeats, and
        // the key field list as [Id].
        assertEquals("Repeats [Id]", back.getDuplicates() + " " + back.getKeyFieldInfo());
    }
}
