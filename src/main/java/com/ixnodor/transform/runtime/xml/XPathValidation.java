/*
 * Holds one XPath check: a context expression that picks the nodes to test and a rule expression
 * that is evaluated as a boolean with each picked node as its context. Nodes where the rule is
 * false are returned as failures. Both expressions are compiled on first use against the namespace
 * context given at construction, and then reused. Debug output is controlled by the static flag
 * XPathValidationSupportImpl.debugEnabled, which that class refreshes before each run.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.Validation;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.DOMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathValidation extends Validation {
    protected static Log log = LogFactory.getLog(XPathValidation.class);

    String context;
    String rule;
    String actionMessage;
    private NamespaceContext nsc;
    XPathExpression contextExpr;
    private XPathExpression ruleExpr;

    /**
     * validationName, errorCode, severity and cascadable go to Validation; the remaining values
     * are kept here for compiling and reporting.
     */
    XPathValidation(String context, String rule, String actionMessage, String validationName, String errorCode, String severity, boolean cascadable, NamespaceContext nsc) {
        super(validationName, errorCode, severity, cascadable);
        this.context = context;
        this.rule = rule;
        this.actionMessage = actionMessage;
        this.nsc = nsc;
    }

    public String getContext() {
        return context;
    }

    public String getRule() {
        return rule;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    void compile() throws XPathExpressionException, XPathFactoryConfigurationException {
        // Compilation runs only while contextExpr is null, and both expressions are built in that
        // one pass.
        if (contextExpr == null) {
            // The DOM object model is requested because the roots passed to evaluation are DOM
            // nodes; if no factory supports it, XPathFactoryConfigurationException is thrown.
            XPathFactory factory = XPathFactory.newInstance(XPathConstants.DOM_OBJECT_MODEL);
            if (StringUtils.isNotEmpty(context)) {
                XPath xpath = factory.newXPath();
                // Prefixes used in the expressions are resolved through the shared namespace
                // context.
                xpath.setNamespaceContext(nsc);
                contextExpr = xpath.compile(context);
            }
            if (StringUtils.isNotEmpty(rule)) {
                XPath xpath = factory.newXPath();
                xpath.setNamespaceContext(nsc);
                ruleExpr = xpath.compile(rule);
            }
        }
    }

    /**
     * A factory configuration failure is logged and yields an empty list, so that validation
     * reports nothing; expression errors propagate to the caller.
     */
    public List executeXPathValidation(Object root) throws XPathExpressionException {
        try {
            compile();
            if (XPathValidationSupportImpl.debugEnabled) {
                log.debug("Evaluating ....");
                log.debug("   context = " + context);
                log.debug("   rule    =" + rule);
            }
            return evaluateRule(root);
        } catch (XPathFactoryConfigurationException e) {
            log.error(e.getMessage(), e);
            return Collections.EMPTY_LIST;
        }
    }

    List evaluateRule(Object doc) throws XPathFactoryConfigurationException, XPathExpressionException {
        // Example: if the context "//item" selects three items and the rule is false only for the
        // second, the returned list holds just that second node.
        NodeList nodes = (NodeList) evaluateXPath(doc, contextExpr, XPathConstants.NODESET);
        displayNodes(nodes);
        List toRet = null;
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            Boolean result = (Boolean) evaluateXPath(node, ruleExpr, XPathConstants.BOOLEAN);
            // The Boolean is unboxed; BOOLEAN evaluation applies XPath boolean conversion, so an
            // empty node-set result counts as false.
            if (!result) {
                if (toRet == null) {
                    toRet = new ArrayList();
                }
                toRet.add(node);
            }
            if (XPathValidationSupportImpl.debugEnabled) {
                log.debug("R" + (i + 1) + ":" + result);
            }
        }
        // The list is created only when a failure appears; otherwise the shared immutable
        // Collections.EMPTY_LIST is returned.
        return toRet==null? Collections.EMPTY_LIST:toRet;
    }

    private Object evaluateXPath(Object doc, XPathExpression expr, QName qName) throws XPathExpressionException, XPathFactoryConfigurationException {
        return expr.evaluate(doc, qName);
    }

    private void displayNodes(NodeList nodes) {
        // Nodes are only serialized when debug is on, so normal runs skip that work.
        if (XPathValidationSupportImpl.debugEnabled) {
            if (nodes != null) {
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    result.append("<!-- ******* Match ").append(i + 1).append("-->\n");
                    result.append(nodeToString(node));
                }
                log.debug("Result = " + nodes.getLength() + " nodes\n" + result);
            } else {
                log.debug("Result =  null nodes\n");
            }
        }
    }

    private String nodeToString(Node node) {
        // Elements are serialized in full, attributes as name='value', and any other node as its
        // value alone.
        String s;
        if (node instanceof Element) {
            s = DOMUtil.convertElementToXML(node);
        } else if (node instanceof Attr) {
            s = node.getNodeName() + "='" + node.getNodeValue() + "'\n";
        } else {
            s = node.getNodeValue() + "\n";
        }
        return s;
    }

}
