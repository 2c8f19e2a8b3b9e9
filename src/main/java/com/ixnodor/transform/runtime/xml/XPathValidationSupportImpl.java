/*
 * Collects XPath validations registered against one namespace prefix map and runs them over a DOM
 * view of a DataObject. executeXPathValidations wraps the root in a MessageDocument once and runs
 * each XPathValidation in the order it was added. Each failing node goes to
 * AbstractValidationRules.throwFieldInvalid with an indexed path from getNodePath and, for
 * FieldBase nodes, the owning DataObject and index. The static debugEnabled flag is refreshed from
 * the logger at the start of each run and read by XPathValidation.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.runtime.AbstractValidationRules;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.xml.dom.FieldBase;
import com.ixnodor.transform.runtime.xml.dom.MapNamespaceContext;
import com.ixnodor.transform.runtime.xml.dom.MessageDocument;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.DOMUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XPathValidationSupportImpl implements XPathValidationSupport {
    protected static Log log = LogFactory.getLog(XPathValidationSupport.class);

    /**
     * A single namespace context is built from the prefix map and shared by every validation
     * created through addXPathValidation.
     */
    NamespaceContext nsc;
    List xpathValidations = new ArrayList();
    private AbstractValidationRules abstractValidationRules;
    /**
     * Static, so the flag is shared by all instances; each run overwrites it with the logger's
     * current level.
     */
    static boolean debugEnabled;

    public XPathValidationSupportImpl(AbstractValidationRules abstractValidationRules, Map prefixes) {
        this.abstractValidationRules = abstractValidationRules;
        nsc = new MapNamespaceContext(prefixes);
    }

    public void addXPathValidation(String context, String rule, String actionMessage,
                                   String validationName,
                                   String errorCode, String severity, boolean cascadable) {

        xpathValidations.add(new XPathValidation(context, rule, actionMessage, validationName, errorCode,
                severity, cascadable, nsc));
    }

    public boolean hasValidations() {
        return xpathValidations.size() > 0;
    }

    public void executeXPathValidations(DataObject root) throws TransformException {
        // With no validations registered, the DOM view is not built at all.
        if (xpathValidations.size() > 0) {
            debugEnabled = log.isDebugEnabled();
            // One document is built per call and reused by every validation in the loop below.
            Document doc = new MessageDocument(root, new HashMap());
            if (debugEnabled) {
                log.debug("DOM:" + DOMUtil.convertElementToXML(doc.getDocumentElement()));
            }
            for (Object xpathValidation : xpathValidations) {
                XPathValidation xPathValidation = (XPathValidation) xpathValidation;
                try {
                    List failedNodes = xPathValidation.executeXPathValidation(doc);
                    if (failedNodes.size() > 0) {
                        for (Object failedNode : failedNodes) {
                            Node node = (Node) failedNode;
                            String path = getNodePath(node);
                            DataObject dataObject = null;
                            int index = -1;
                            // Only FieldBase nodes carry a parent DataObject and an index; other
                            // nodes are reported with null and -1, and the path is passed as both
                            // location arguments.
                            if (node instanceof FieldBase) {
                                FieldBase fieldBase = (FieldBase) node;
                                dataObject = fieldBase.getParentDataObject();
                                index = fieldBase.getInfo().getIndex();
                            }
                            abstractValidationRules.throwFieldInvalid(xPathValidation.getActionMessage(),
                                    xPathValidation.getValidationName(),
                                    xPathValidation.getErrorCode(),
                                    xPathValidation.getSeverity(),
                                    xPathValidation.isCascadable(), path, path, dataObject, index);
                        }
                    }
                } catch (XPathExpressionException e) {
                    // An invalid expression is reported once for the whole validation, with no
                    // path, object or index, and the exception is passed as the cause.
                    abstractValidationRules.throwFieldInvalid("XPathExpressionException:" + getXPathMessage(e),
                            xPathValidation.getValidationName(),
                            xPathValidation.getErrorCode(),
                            xPathValidation.getSeverity(),
                            xPathValidation.isCascadable(), null, null, null, -1, e);
                }
            }
        }
    }


    /**
     * Follows the cause chain to the first non-null message; for example, a wrapper with no
     * message whose cause reads "Unknown function" yields that text. If no link has a message, the
     * result is null.
     */
    private String getXPathMessage(Throwable e) {
        if (e.getMessage() != null) {
            return e.getMessage();
        }
        Throwable cause = e.getCause();
        if (cause != null) {
            return getXPathMessage(cause);
        }
        return e.getMessage();
    }

    /**
     * Walks up from the node toward the document and prepends name[position] at each level, with
     * positions counted from 1. For example, the second b under the root element a gives
     * /a[1]/b[2]. The walk stops at the Document node or at the first null parent.
     */
    public static String getNodePath(Node node) {
        StringBuffer toRet = new StringBuffer();
        while (node != null) {
            if (node.getNodeType() == Node.DOCUMENT_NODE) {
                break;
            } else {
                if (toRet.length() > 0) {
                    toRet.insert(0, '/');
                }
                String name = getNodeName(node);
                getNodeNamespace(node);
                int position = getPosition(node);
                toRet.insert(0, name + "[" + (position + 1) + "]");
            }
            node = node.getParentNode();
        }
        if (toRet.length() > 0) {
            toRet.insert(0, '/');
        }
        return toRet.toString();
    }

    private static int getPosition(Node node) {
        // Counts earlier siblings with the same node name, starting from zero, until the node
        // itself is reached; a node without a parent gets 0. Matching is by qualified name only,
        // not by namespace URI.
        Node parent = node.getParentNode();
        int count = 0;
        if (parent != null) {
            for (Node nd = parent.getFirstChild(); nd != null; nd = nd.getNextSibling()) {
                if (isSameNodeName(nd, node)) {
                    if (isSameNode(nd, node)) {
                        break;
                    }
                    count++;
                }
            }
        }
        return count;
    }

    private static boolean isSameNodeName(Node nd, Node node) {
        return nd.getNodeName().equals(node.getNodeName());
    }

    private static boolean isSameNode(Node nd, Node node) {
        // Uses reference identity, so a sibling with the same structure is not mistaken for the
        // node itself.
        return nd == node;
    }

    private static String getNodeName(Node node) {
        String name = node.getNodeName();
        node.getLocalName();
        node.getNamespaceURI();
        return name;
    }

    private static String getNodeNamespace(Node node) {
        return node.getNamespaceURI();
    }
}
