/*
 * Runs as a SAX handler over one XML file, gathering for each element name what every instance of
 * it contained, and then writes the inferred declarations to a UTF-8 file. startElement and
 * endElement keep a stack of Open records, one for each element still open, so each child is
 * charged to its immediate parent. endElement folds each finished instance into the shared
 * ElementInfo. getDTD runs after parsing and emits ELEMENT and ATTLIST declarations in the order
 * in which elements were first met.
 */
package com.ixnodor.transform.util.xml;

import com.ixnodor.transform.io.SafeFile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Infers a DTD from an XML instance. Each element gets a content model from the children seen
 * under it: a sequence when every instance lists its children in the same order (with ?, + and *
 * from the counts seen), a repeated choice otherwise, (#PCDATA) for text only, mixed content for
 * text and children, and EMPTY when nothing was seen. Attributes present on every instance are
 * #REQUIRED, the others #IMPLIED.
 */
public class DTDGenerator extends DefaultHandler {

    static class ElementInfo {
        /**
         * Counts the instances seen; an attribute counted this many times appeared on every
         * instance.
         */
        int occurrences;
        boolean hasText;
        /** Child names in order of first appearance. */
        List childNames = new ArrayList();
        /** The child sequences of each instance, collapsed runs of one name as one entry. */
        List sequences = new ArrayList();
        /**
         * Hold the fewest and the most times each child appeared under a single instance. minCount
         * chooses between ? and *, and maxCount chooses between + and *.
         */
        Map minCount = new LinkedHashMap();
        Map maxCount = new LinkedHashMap();
        Map attributeCount = new LinkedHashMap();
    }

    /**
     * Per-instance record for an element that is still open: its collapsed child sequence and its
     * child counts for this instance only.
     */
    static class Open {
        ElementInfo info;
        List sequence = new ArrayList();
        Map counts = new LinkedHashMap();
    }

    private final Map elements = new LinkedHashMap();
    private final List stack = new ArrayList();
    private String rootName;
    private PrintWriter errStream;

    public void run(String xmlFileName, String dtdFileName, PrintWriter errStream) throws IOException, SAXException {
        this.errStream = errStream;
        // Both paths are checked by SafeFile before any parsing or writing starts.
        SafeFile.doFileCheck(xmlFileName);
        SafeFile.doFileCheck(dtdFileName);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // External general and parameter entities are turned off, so external entity
            // references are not included in the parse.
            factory.setFeature(XMLUtils.EXTERNAL_ENTITIES_FEATURE, false);
            factory.setFeature(XMLUtils.EXTERNAL_PARAM_ENTITIES_FEATURE, false);
            factory.newSAXParser().parse(new SafeFile(xmlFileName), this);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new SAXException(e);
        }
        // The DTD is written only after a parse that threw nothing, and the file is closed even if
        // writing fails.
        Writer out = new OutputStreamWriter(new FileOutputStream(dtdFileName), "UTF-8");
        try {
            out.write(getDTD());
        } finally {
            out.close();
        }
        if (errStream != null) {
            errStream.println("DTD for " + xmlFileName + " written to " + dtdFileName);
            errStream.flush();
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (rootName == null) {
            rootName = qName;
        }
        if (!stack.isEmpty()) {
            Open parent = (Open) stack.get(stack.size() - 1);
            if (!parent.info.childNames.contains(qName)) {
                parent.info.childNames.add(qName);
            }
            // Consecutive siblings with the same name collapse into one sequence entry, so
            // children a, a, b, a record the sequence a, b, a.
            int last = parent.sequence.size() - 1;
            if (last < 0 || !parent.sequence.get(last).equals(qName)) {
                parent.sequence.add(qName);
            }
            Integer count = (Integer) parent.counts.get(qName);
            // Counts, unlike the sequence, keep every occurrence: children a, a, b, a give a=3 and
            // b=1.
            parent.counts.put(qName, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        }
        ElementInfo info = (ElementInfo) elements.get(qName);
        if (info == null) {
            info = new ElementInfo();
            elements.put(qName, info);
        }
        info.occurrences++;
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            Integer count = (Integer) info.attributeCount.get(name);
            info.attributeCount.put(name, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        }
        // The new record is pushed after the parent's bookkeeping, so the new element is never
        // counted as its own child.
        Open open = new Open();
        open.info = info;
        stack.add(open);
    }

    public void endElement(String uri, String localName, String qName) {
        Open open = (Open) stack.remove(stack.size() - 1);
        ElementInfo info = open.info;
        info.sequences.add(open.sequence);
        // Every child name known so far is updated, including names absent from this instance,
        // which count as 0 and pull min down to 0.
        for (Iterator it = info.childNames.iterator(); it.hasNext();) {
            String child = (String) it.next();
            Integer count = (Integer) open.counts.get(child);
            int c = count == null ? 0 : count.intValue();
            Integer min = (Integer) info.minCount.get(child);
            // A child first seen now was missing from the earlier instances.
            if (min == null) {
                min = Integer.valueOf(info.sequences.size() > 1 ? 0 : c);
            }
            // Worked example: an element's first instance has no c and its second has one. At the
            // second endElement, c is new and sequences has size 2, so min starts at 0 and stays
            // 0, max becomes 1, and the model shows c?.
            info.minCount.put(child, Integer.valueOf(Math.min(min.intValue(), c)));
            Integer max = (Integer) info.maxCount.get(child);
            info.maxCount.put(child, Integer.valueOf(Math.max(max == null ? 0 : max.intValue(), c)));
        }
    }

    public void characters(char[] ch, int start, int length) {
        // Text is flagged only when it holds something besides whitespace, so indentation between
        // tags does not make the content mixed.
        if (!stack.isEmpty() && new String(ch, start, length).trim().length() > 0) {
            ((Open) stack.get(stack.size() - 1)).info.hasText = true;
        }
    }

    public void warning(SAXParseException e) {
        if (errStream != null) {
            errStream.println("Warning: " + e.getMessage());
        }
    }

    /**
     * Recoverable problems are reported and parsing continues. Fatal errors keep DefaultHandler's
     * behaviour, which is to throw.
     */
    public void error(SAXParseException e) {
        if (errStream != null) {
            errStream.println("Error: " + e.getMessage());
        }
    }

    String getDTD() {
        StringBuffer toRet = new StringBuffer();
        for (Iterator it = elements.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            ElementInfo info = (ElementInfo) entry.getValue();
            toRet.append("<!ELEMENT ").append(name).append(' ').append(contentModel(info)).append(">\n");
            if (!info.attributeCount.isEmpty()) {
                toRet.append("<!ATTLIST ").append(name);
                for (Iterator attrs = info.attributeCount.entrySet().iterator(); attrs.hasNext();) {
                    Map.Entry attr = (Map.Entry) attrs.next();
                    // An attribute is required only when it was counted on every instance: with 3
                    // instances, a count of 3 gives #REQUIRED and a count of 2 gives #IMPLIED.
                    boolean required = ((Integer) attr.getValue()).intValue() == info.occurrences;
                    toRet.append("\n\t").append(attr.getKey()).append(" CDATA ").append(required ? "#REQUIRED" : "#IMPLIED");
                }
                toRet.append(">\n");
            }
        }
        return toRet.toString();
    }

    private String contentModel(ElementInfo info) {
        if (info.childNames.isEmpty()) {
            return info.hasText ? "(#PCDATA)" : "EMPTY";
        }
        StringBuffer toRet = new StringBuffer("(");
        // Text together with children gives the mixed form, such as (#PCDATA|b|i)*, which records
        // neither order nor counts.
        if (info.hasText) {
            toRet.append("#PCDATA");
            for (Iterator it = info.childNames.iterator(); it.hasNext();) {
                toRet.append('|').append(it.next());
            }
            return toRet.append(")*").toString();
        }
        // When the instances disagree on order, the model falls back to a repeated choice, such as
        // (a|b)*.
        if (!isOrdered(info)) {
            for (Iterator it = info.childNames.iterator(); it.hasNext();) {
                toRet.append(it.next()).append(it.hasNext() ? "|" : "");
            }
            return toRet.append(")*").toString();
        }
        for (Iterator it = info.childNames.iterator(); it.hasNext();) {
            String child = (String) it.next();
            int min = ((Integer) info.minCount.get(child)).intValue();
            int max = ((Integer) info.maxCount.get(child)).intValue();
            // With min 1 and max 1 the name stands bare. Min 0 and max 1 give a?, min 1 and max 3
            // give a+, and min 0 and max 2 give a*.
            toRet.append(child).append(max > 1 ? (min == 0 ? "*" : "+") : (min == 0 ? "?" : ""));
            toRet.append(it.hasNext() ? "," : "");
        }
        return toRet.append(')').toString();
    }

    /**
     * True when each instance names each child in one run, in the order of childNames.
     */
    private boolean isOrdered(ElementInfo info) {
        for (Iterator it = info.sequences.iterator(); it.hasNext();) {
            List sequence = (List) it.next();
            int last = -1;
            for (int i = 0; i < sequence.size(); i++) {
                // The collapsed sequence a, b, a fails here: the second a has index 0, which is
                // not above b's index 1. So a name that repeats with another child between its
                // runs breaks the order.
                int index = info.childNames.indexOf(sequence.get(i));
                if (index <= last) {
                    return false;
                }
                last = index;
            }
        }
        return true;
    }
}
