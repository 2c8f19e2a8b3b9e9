/*
 * Diagnostic tool that parses the HTML file named by the first argument and prints it as XML. It
 * then prints the results of three XPath queries: the text of the first body h3, the table
 * following the h4 with class "fldcodes", and the second body table as XML together with its rows
 * from SpecHelper.parseTable.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.util.xml.DOM2XML;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TidyHTML {

	public static void cmtmain(String[] args) throws IOException, SAXException, ParserConfigurationException, XPathExpressionException {
		Document document = SpecHelper.createDocument(args[0]);
		StringBuffer toRet = new StringBuffer();
		DOM2XML.convertDocToXml(document, toRet);
		System.out.println(toRet);
		System.out.println("***************************************************");
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		XPathExpression expr = xpath.compile("/html/body/h3");
		// A NODE evaluation yields null when nothing matches, which is then passed straight to
		// getElementText.
		Node namenode = (Node)expr.evaluate(document, XPathConstants.NODE);
		System.out.println(XMLUtils.getElementText(namenode));
		Element  codeElem = (Element)xpath.compile("/html/body/h4[@class='fldcodes']/following-sibling::table").evaluate(document, XPathConstants.NODE);
		System.out.println("CODES:" + DOM2XML.convertElementToXML(codeElem));
		
		// "table[2]" selects the second table child of body, so the node set holds at most one
		// node.
		expr = xpath.compile("/html/body/table[2]");
		NodeList nodes = (NodeList)expr.evaluate(document, XPathConstants.NODESET);
		for(int i=0;i<nodes.getLength();i++) {
			Node node = nodes.item(i);
			if(node instanceof Element) {
				toRet = new StringBuffer();
				DOM2XML.convertElementToXML((Element)node, toRet);
				System.out.println(toRet);
				System.out.println("__________________________________________________");
				List list = SpecHelper.parseTable((Element)node);
				System.out.println(list);
			}
			else {
				// Non-element nodes are printed with their toString form instead of being
				// converted.
				System.out.println(node);
			}
		}
	}
}
