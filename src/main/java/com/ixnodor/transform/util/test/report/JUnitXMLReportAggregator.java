/*
 * Builds a fresh DOM with a testsuites root, imports into it a deep copy of each testsuite found
 * at the top of the input files, and writes the result as indented UTF-8 XML. A single id counter
 * runs across all files, so ids are unique in the output. The input documents are never changed,
 * because add works only on imported copies.
 */
package com.ixnodor.transform.util.test.report;

import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Joins JUnit XML reports into one testsuites document. Each file holds a testsuite element or a
 * testsuites element of them; every testsuite is numbered by its id attribute in the order read,
 * and gets a package attribute (the part of its name before the last '.') when it has none.
 */
public class JUnitXMLReportAggregator {

    static final String TESTSUITES = "testsuites";
    static final String TESTSUITE = "testsuite";
    static final String ATTR_ID = "id";
    static final String ATTR_PACKAGE = "package";
    static final String ATTR_NAME = "name";

    public void aggregate(List<String> files, String outputFile) throws Exception {
        Document aggregate = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = aggregate.createElement(TESTSUITES);
        aggregate.appendChild(root);
        // Ids start at 0: a first file with two suites and a second file with one give ids 0, 1
        // and 2.
        int id = 0;
        for (int i = 0; i < files.size(); i++) {
            Element fileRoot = XMLUtils.createDocument(files.get(i)).getDocumentElement();
            if (TESTSUITE.equals(fileRoot.getNodeName())) {
                add(root, fileRoot, id++);
            } else if (TESTSUITES.equals(fileRoot.getNodeName())) {
                // Only direct children named testsuite are taken; whitespace text and other
                // elements between them are skipped.
                for (Node child = fileRoot.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (TESTSUITE.equals(child.getNodeName())) {
                        add(root, (Element) child, id++);
                    }
                }
            } else {
                // One bad file stops the whole run before anything is written.
                throw new IllegalArgumentException(files.get(i) + " is not a JUnit XML report: its root is "
                        + fileRoot.getNodeName());
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(aggregate), new StreamResult(new File(outputFile)));
    }

    private static void add(Element root, Element testSuite, int id) {
        // importNode copies the element and its subtree into the output document. appendChild
        // needs this, because a node cannot be appended to a different document.
        Element copy = (Element) root.getOwnerDocument().importNode(testSuite, true);
        // Any id the suite already had is overwritten.
        copy.setAttribute(ATTR_ID, Integer.toString(id));
        if (!copy.hasAttribute(ATTR_PACKAGE)) {
            String name = copy.getAttribute(ATTR_NAME);
            int dot = name.lastIndexOf('.');
            // For example, the name a.b.FooTest gives package a.b. A name without a dot gives an
            // empty package, and so does a missing name attribute, which getAttribute reads as the
            // empty string.
            copy.setAttribute(ATTR_PACKAGE, dot == -1 ? "" : name.substring(0, dot));
        }
        root.appendChild(copy);
    }
}
