/*
 * Pairs an annotation's collected text with the DOM document rebuilt from it;
 * DefaultAnnotationParser.getResult creates one per annotation.
 */
package com.ixnodor.transform.design.input.xml.xsd;

import org.w3c.dom.Document;

public class AnnotationBlock
{
    String text;
    Document doc;
    public AnnotationBlock(String   text , Document doc)
    {
        this.text = text;
        this.doc = doc;
    }
    public String getText()
    {
        return text;
    }
    public Document getDoc()
    {
       return doc;
    }
}
