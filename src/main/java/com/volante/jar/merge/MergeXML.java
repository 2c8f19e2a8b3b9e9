/*
 * Merges a series of XML streams into one DOM. The first call to merge keeps its parsed document
 * as the base. Each later call parses its stream, walks every path down from both roots by first
 * matching child, and deep-copies the elements named by the last step into the base. writeAsXML
 * can be called at any point and serialises the base with its DOCTYPE identifiers; if no stream
 * was parsed, it writes an empty root named from the first path.
 */
package com.volante.jar.merge;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Merges XML descriptors of the same kind into one. The first document merged is the base; from
 * each later one, the elements at the given paths ("root/child", such as
 * "tplus-jar/RuntimeElement") are copied to the end of the base's element at the parent path.
 * DTDs named in the documents are not fetched.
 */
public class MergeXML {

    /**
     * Base document: null until the first successful parse, then the target of every later import;
     * it is never replaced.
     */
    private Document merged;

    /**
     * Root element name of the merged documents, known from the paths even when no document could
     * be read.
     */
    private String rootName;

    /**
     * Example: with the path "a/b/c", both sides move to their first <b>, then every <c> child of
     * this stream's <b> is appended to the base's <b>. A one-step path such as "a" stops at the
     * roots and copies the root's children named "a".
     */
    public void merge(InputStream is, String[] paths) throws IOException, ParserConfigurationException, SAXException {
        // Only the first path of the first call sets rootName, before parsing, so the name is
        // known even if that stream then fails to parse.
        if (rootName == null && paths.length > 0) {
            rootName = paths[0].split("/")[0];
        }
        Document doc = newBuilder().parse(is);
        // The first document is taken whole; the paths are not applied to it.
        if (merged == null) {
            merged = doc;
            return;
        }
        for (int i = 0; i < paths.length; i++) {
            String[] steps = paths[i].split("/");
            Element from = doc.getDocumentElement();
            Element to = merged.getDocumentElement();
            // Both roots must carry the first step's tag, or this path is ignored for this stream.
            if (!from.getTagName().equals(steps[0]) || !to.getTagName().equals(steps[0])) {
                continue;
            }
            // Walks only the intermediate steps; the last step names the elements to copy. Only
            // the first child of each name is followed, so later siblings of that name are never
            // searched.
            for (int s = 1; s < steps.length - 1 && from != null && to != null; s++) {
                from = firstChild(from, steps[s]);
                to = firstChild(to, steps[s]);
            }
            // A missing intermediate element on either side skips the path; nothing is created in
            // the base.
            if (from == null || to == null) {
                continue;
            }
            String name = steps[steps.length - 1];
            for (Node child = from.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof Element && ((Element) child).getTagName().equals(name)) {
                    // importNode with deep copy is needed because a node can only be appended to
                    // the document that owns it; the source document stays unchanged.
                    to.appendChild(merged.importNode(child, true));
                }
            }
        }
    }

    /**
     * The merged document as indented XML text; with nothing merged, an empty root element.
     */
    public String writeAsXML() throws TransformerException, ParserConfigurationException {
        Document doc = merged;
        // Nothing merged: an empty document that gets a root only if some path was seen.
        if (doc == null) {
            doc = newBuilder().newDocument();
            if (rootName != null) {
                doc.appendChild(doc.createElement(rootName));
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The DOCTYPE identifiers are passed to the serialiser as output properties, so the
        // written text declares the same DTD as the base.
        if (doc.getDoctype() != null) {
            if (doc.getDoctype().getPublicId() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, doc.getDoctype().getPublicId());
            }
            if (doc.getDoctype().getSystemId() != null) {
                transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, doc.getDoctype().getSystemId());
            }
        }
        StringWriter out = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /**
     * A new non-validating, namespace-unaware builder is made for every parse. Its entity resolver
     * answers every external entity, the DTD included, with empty content, so nothing outside the
     * stream is read.
     */
    private static DocumentBuilder newBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return builder;
    }

    private static Element firstChild(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && ((Element) child).getTagName().equals(name)) {
                return (Element) child;
            }
        }
        return null;
    }
}
