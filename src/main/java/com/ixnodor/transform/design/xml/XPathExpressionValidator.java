/*
 * Optional check run on a compiled XPathAST that reports problems as XPathExpressionException,
 * plus a formatting method for formula text.
 */
package com.ixnodor.transform.design.xml;

import javax.xml.xpath.XPathExpressionException;

public interface XPathExpressionValidator {
    void validate(XPathAST xPathAST) throws XPathExpressionException;

    String format(String autoFormula) throws Exception;
}
