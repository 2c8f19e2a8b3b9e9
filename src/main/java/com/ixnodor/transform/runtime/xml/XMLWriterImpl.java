/*
 * Builds XML text incrementally in a character buffer and, when an output message is set, hands it
 * over in chunks at element ends once more than 2048 characters are pending. Open elements form a
 * stack of SectionInfo frames: startElement leaves the start tag open so attributes can follow,
 * and the next child, text, comment or endElement closes it. Namespace bindings live in a scoped
 * NamespaceContextImpl, with declarations queued in locallyDeclaredPrefix until the next tag
 * writes them as xmlns attributes. Each frame records how many bindings to pop when its element
 * ends. Indentation is tab-based and is suppressed inside mixed-content elements.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.NamespaceContext;
import com.ixnodor.transform.util.xml.NamespaceContextImpl;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Callers must pair each startElement with one endElement, and attributes must be written before
 * any child, text or comment of the same element.
 */
public class XMLWriterImpl implements  XMLWriter {
    /**
     * Current tab depth; it rises when an element gets its first child and falls when that element
     * is closed.
     */
    private int indent = 0;
    boolean indentEnabled = true;
    boolean newlineEnabled = true;
    /**
     * Pending output text; it is emptied on each flush to the output message and by
     * cleanupBuffers.
     */
    private FastStringBuffer buffer;
    /**
     * Innermost open element, or null at top level.
     */
    private SectionInfo currentSectionInfo;
    /**
     * Bindings visible at the current depth; each frame's prefixesCount says how many endElement
     * pops.
     */
    NamespaceContextImpl namespaceContext = new NamespaceContextImpl();
    /**
     * Prefix-to-URI declarations still to be written as xmlns attributes on the next tag;
     * writeLocalPrefixes empties it.
     */
    private Map locallyDeclaredPrefix = new SequencedHashMap();

    /**
     * Keyed by namespace URI; a later registration for the same URI replaces the earlier prefix.
     */
    private Map preferredNamespacePrefixes = new HashMap();
    /**
     * Last number used for a generated prefix such as "ns3"; it only grows until init.
     */
    int nsIndex = 0;
    /**
     * Bindings from startPrefixMapping not yet owned by an element; the next startElement moves
     * this count into its frame.
     */
    private int pendingPrefixesCount = 0;
    CharacterEscapeHandler characterEscapeHandler = DumbEscapeHandler.getInstance();
    String lineSep = DEFAULT_LINE_SEPARATOR;


    /**
     * Buffers whose content grew beyond this are replaced rather than reused, so one large
     * document does not keep a large buffer alive.
     */
    private static final int MAX_BUFFER_CAPACITY = 10000;

    private static final int DEFAULT_BUFFER_CAPACITY = 5000;
    /**
     * Pending text beyond this many characters is handed to the output message at the next
     * endElement.
     */
    private static final int LOCAL_CAPACITY = 2048;

    /**
     * Output sink; while null, all text stays in the buffer until getOutput.
     */
    RawMessage outputMessage;

    public XMLWriterImpl() {
        buffer = new FastStringBuffer( DEFAULT_BUFFER_CAPACITY);

    }

    @Override
    public void init() {
        // Restores every field to its constructed state so the writer can be reused, except the
        // escape handler, which keeps its last setting.
        indent = 0;
        buffer.setLength(0);
        currentSectionInfo = null;
        namespaceContext.clear();
        locallyDeclaredPrefix.clear();
        preferredNamespacePrefixes.clear();
        nsIndex = 0;
        pendingPrefixesCount = 0;
        lineSep = DEFAULT_LINE_SEPARATOR;
        newlineEnabled = true;
        indentEnabled = true;
        outputMessage = null;
    }

    @Override
    public void setOutputMessage( RawMessage message) {
        this.outputMessage = message;
    }

    public String getLineSeparator() {
        return lineSep;
    }

    /**
     * Null restores the default separator and re-enables newlines; an empty string disables
     * newlines, and with them indentation. Setting a non-empty separator does not re-enable
     * newlines that were turned off earlier.
     */
    @Override
    public void setLineSeparator(String lineSep) {
        if (lineSep == null) {
            setNewlineEnabled(true);
            this.lineSep = DEFAULT_LINE_SEPARATOR;
        } else {
            this.lineSep = lineSep;
            if (StringUtils.isEmpty(lineSep)) {
                setNewlineEnabled(false);
            }
        }
    }

    public boolean isNewlineEnabled() {
        return newlineEnabled;
    }

    /**
     * Turning newlines off also turns indentation off, but turning them on again leaves
     * indentation off.
     */
    public void setNewlineEnabled(boolean newlineEnabled) {
        this.newlineEnabled = newlineEnabled;
        if (!newlineEnabled) {
            indentEnabled = false;
        }
    }

    @Override
    public void setCharacterEscapeHandler(CharacterEscapeHandler characterEscapeHandler) {
        this.characterEscapeHandler = characterEscapeHandler;
    }



    /**
     * @return Returns the namespaceContext.
     */
    public NamespaceContext getNamespaceContext() {
        return namespaceContext;
    }

    /**
     * The binding is counted as pending only when the prefix is not already queued, but the URI's
     * preferred prefix is updated either way.
     */
    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        if (startPrefixMapping0(prefix, uri)) {
            pendingPrefixesCount++;
        }
        this.addPreferredPrefix(prefix, uri);
    }

    /**
     * Returns false, and changes nothing, when the prefix is already queued for writing, so one
     * tag never declares the same prefix twice.
     */
    private boolean startPrefixMapping0(String prefix, String uri) {
        if ( ! locallyDeclaredPrefix.containsKey(prefix)) {
            namespaceContext.startPrefixMapping(prefix, uri);
            locallyDeclaredPrefix.put(prefix, uri);
            return true;
        } else {
            return false;
        }
    }


    /**
     * Later prefix lookups and generated-prefix collision checks use this map.
     */
    @Override
    public void addPreferredPrefix(String prefix, String namespaceURI) {
        preferredNamespacePrefixes.put(namespaceURI, prefix);
    }


    @Override
    public String getOrCreatePrefix(String namespaceURI, boolean forcePrefix) {
        return getOrCreatePrefix(namespaceURI, forcePrefix, (SectionInfo)null);
    }

    /**
     * Reuses an existing binding only when it already uses the requested prefix. For example, if
     * the URI is bound to "a" and "b" is requested, "b" is declared and returned. For the null
     * namespace, the default namespace is undeclared only when one is in scope; otherwise the
     * context's lookup result is returned unchanged.
     */
    String getOrCreatePrefix(String namespaceURI, String usePrefix, SectionInfo sectionInfo) {
        String prefix = namespaceContext.getPrefix(namespaceURI);
        if (prefix != null && prefix.equals(usePrefix)) {
            return prefix;
        }
        if (QName.isNullNamespace(namespaceURI)) {
            if (this.namespaceContext.getNamespaceURI("") != null) {
                // need to undefine namespace
                prefix = "";
                createNewPrefix( namespaceURI, prefix, sectionInfo);
            }
        } else {
            createNewPrefix( namespaceURI, usePrefix, sectionInfo);
            prefix = usePrefix;
        }
        return prefix;
    }

    /**
     * A caller-supplied prefix takes precedence; without one, the preferred or generated prefix is
     * used.
     */
    String getOrCreatePrefix(String namespaceURI,String newPrefix,  boolean forcePrefix, SectionInfo sectionInfo) {
        if (newPrefix != null) {
            return getOrCreatePrefix(namespaceURI, newPrefix, sectionInfo);
        }

        return getOrCreatePrefix( namespaceURI, forcePrefix, sectionInfo);
    }
    /**
     * With forcePrefix, a URI bound only as the default namespace gets a non-empty prefix instead,
     * because unprefixed attributes are in no namespace under XML namespace rules.
     */
    String getOrCreatePrefix(String namespaceURI, boolean forcePrefix, SectionInfo sectionInfo) {
        String prefix = namespaceContext.getPrefix(namespaceURI);
        if (prefix == null) {
            if (QName.isNullNamespace(namespaceURI)) {
                if (this.namespaceContext.getNamespaceURI("") != null) {
                    // need to undefine namespace
                    prefix = "";
                    createNewPrefix( namespaceURI, prefix, sectionInfo);
                }
            } else {
                prefix = createNewPrefix( namespaceURI, sectionInfo, forcePrefix);
            }
        } else if ((forcePrefix) && (prefix.length() == 0)) {
            prefix = createNewPrefix( namespaceURI, sectionInfo, forcePrefix);
        }
        return prefix;
    }


    /**
     * forceNonEmpty makes an empty preferred prefix fall through to a generated one.
     */
    private String createNewPrefix(String namespaceURI, SectionInfo sectionInfo, boolean forceNonEmpty) {
        String prefix = getOrGeneratePreferredPrefix( namespaceURI, forceNonEmpty);
        createNewPrefix( namespaceURI, prefix, sectionInfo);
        return prefix;
    }
    /**
     * Inside an element, the binding enters the namespace context and is counted for removal when
     * that element ends. Without a frame, it is only queued for writing, so it applies to that one
     * tag and later lookups do not find it.
     */
    private void createNewPrefix(String namespaceURI, String prefix, SectionInfo sectionInfo) {
        if (sectionInfo != null) {
            if (startPrefixMapping0( prefix, namespaceURI) ) {
                sectionInfo.prefixesCount++;
            }
        } else {
            locallyDeclaredPrefix.put( prefix, namespaceURI);
        }
    }

    /**
     * Generated names skip any prefix already preferred for another URI. For example, with nsIndex
     * 0 and "ns1" already preferred, "ns1" is rejected, "ns2" is returned, and nsIndex becomes 2.
     * The new name becomes the URI's preferred prefix, so later requests for the URI reuse it.
     */
    private String getOrGeneratePreferredPrefix(String namespaceURI, boolean forceNonEmpty) {
        String prefix = (String) preferredNamespacePrefixes.get( namespaceURI);
        if (prefix == null || (forceNonEmpty && prefix.length() == 0)) {
            prefix = "ns" + (++nsIndex);
            while (isPrefixInUse( prefix)) {
                prefix = "ns" + (++nsIndex);
            }
            addPreferredPrefix(prefix, namespaceURI);
        }
        return prefix;
    }

    /**
     * Only preferred prefixes are checked, by a linear scan of the map's values.
     */
    private boolean isPrefixInUse( String prefix) {
        return preferredNamespacePrefixes.values().contains( prefix);
    }

    @Override
    public void setIndent( int indent) {
        this.indent = indent;
    }




    /**
     * Forces a flush first, so text already appended to the output message is not part of the
     * returned string.
     */
    @Override
    public final Object getOutput() {
        flushBuffer(true);
        String toRet = buffer.toString();
        this.cleanupBuffers();
        return toRet;
    }

    /**
     * The size check uses the current content length: above 10000 the buffer is replaced by a
     * 5000-capacity one; otherwise it is emptied and trimmed.
     */
    @Override
    public void cleanupBuffers() {
        if (buffer.length() > MAX_BUFFER_CAPACITY) {
            buffer = new FastStringBuffer(DEFAULT_BUFFER_CAPACITY);
        } else {
            buffer.setLength(0);
            buffer.trimToSize();
        }
    }


    /**
     * Does nothing without an output message. Unforced calls send text only when more than 2048
     * characters are pending, and a failing append is rethrown unchecked.
     */
    private void flushBuffer(boolean force) {
        if (outputMessage != null && ((buffer.length() > LOCAL_CAPACITY) || force )) {
            try {
                outputMessage.append(buffer.toString());
                buffer.setLength(0);
            } catch (TransformException e) {
                throw new TransformRuntimeException( "Error output appending output  to message", e);
            }
        }
    }

    /**
     * The declaration is appended as given, and indentation restarts at zero.
     */
    @Override
    public void writeXMLDeclaration(String xmlDecl) {
        indent = 0;
        buffer.append(xmlDecl);
        if (newlineEnabled) {
            buffer.append(lineSep);
        }
    }

    @Override
    public void writeXMLDeclaration(String version, String encoding) {
        writeXMLDeclaration("<?xml version=\"" + version+ "\" encoding=\"" + encoding + "\"?>");

    }

    /**
     * The header is appended raw, and the element stack is dropped, so the next element starts at
     * top level.
     */
    @Override
    public void writeTopLevelHeader(String docType) {
        buffer.append(docType);
        if (newlineEnabled) {
            buffer.append( lineSep);
        }
        currentSectionInfo = null;
    }

    @Override
    public void startElement(QName qName) {
        startElement( qName, false);
    }

    @Override
    public void startElement(QName qName, boolean mixedContent) {
        startElement(qName, null, mixedContent);
    }

    /**
     * The order matters: the parent's start tag must be closed, and its first-child newline and
     * indent increment applied, before this element is indented and pushed.
     */
    @Override
    public void startElement(QName qName, String newprefix, boolean mixedContent) {
        onWriteSection();
        indentElement();
        currentSectionInfo = SectionInfo.createNext(qName, mixedContent, currentSectionInfo);
        // Bindings declared through startPrefixMapping just before this call become owned by this
        // element and are popped at its end.
        currentSectionInfo.prefixesCount = pendingPrefixesCount;
        pendingPrefixesCount = 0;
        buffer.append("<");
        // New prefix bindings made here are counted on this frame; writeLocalPrefixes then emits
        // them, together with the pending ones, inside this start tag.
        String prefix = getOrCreatePrefix(qName.getNamespaceURI(), newprefix, false, currentSectionInfo);
        boolean hasPrefix = (prefix != null);
        if (hasPrefix && ! QName.isDefaultPrefix(prefix)) {
            buffer.append(prefix);
            buffer.append(":");
        }
        buffer.append(qName.getLocalPart());
        writeLocalPrefixes();
        if (qName.hasNamespace() && ! hasPrefix) {
            buffer.append(" xmlns=\"");
            buffer.append(qName.getNamespaceURI());
            buffer.append('"');
        }
        // Stored so endElement writes the same prefix in the closing tag.
        currentSectionInfo.prefix = prefix;
    }

    /**
     * Text inside a mixed-content parent gets no leading tabs.
     */
    private void indentElement() {
        if (currentSectionInfo == null || ! currentSectionInfo.mixedContent) {
            appendIndent(buffer);
        }
    }

    /**
     * With newlines as "\n" and indent 0, the calls start a, start b, end, end produce
     * "<a>\n\t<b/>\n</a>\n". Calling this method with no open element is not allowed.
     */
    @Override
    public void endElement() {
        // A start tag that is still open means the element has no content, so it is closed as
        // empty.
        if (!currentSectionInfo.startClosed)  {
            buffer.append("/>");
        } else {
            // Only elements with child elements indented their content, so only they undo the
            // increment and indent the closing tag.
            if (currentSectionInfo.hasSubElements 
                && ! currentSectionInfo.isMixedContent()) {
                indent--;
                appendIndent(buffer);
            }
            buffer.append("</");
            QName qName = currentSectionInfo.qName;
            String prefix = currentSectionInfo.prefix;
            if (prefix != null && !QName.isDefaultPrefix(prefix)) {
                buffer.append(prefix);
                buffer.append(":");
            }
            buffer.append(qName.getLocalPart());
            buffer.append('>');
         }
        // Removes exactly the bindings this element introduced, restoring the parent's scope.
        namespaceContext.endPrefixMapping(currentSectionInfo.prefixesCount);
        currentSectionInfo = currentSectionInfo.previousInfo;
        appendEndOfElementLineFeed();
        // Flushing only at element ends means a chunk sent to the message never splits a start tag
        // or a text value.
        flushBuffer(false);
    }

    /**
     * A newline follows a closed element unless its parent is mixed content.
     */
    private void appendEndOfElementLineFeed() {
        if ( (currentSectionInfo == null 
            || ! currentSectionInfo.isMixedContent())
            && newlineEnabled) {
            buffer.append( lineSep);
        }
    }

    final void onWriteSection() {
        if (currentSectionInfo != null) {
            onWriteElement();
        }
    }
    final void onWriteElement() {
        closeCurrentElementStart();
        if (currentSectionInfo != null) {
            currentSectionInfo.hasSubElements = true;
        }
    }

    /**
     * Writes '>' at most once per element. On the first child of a non-mixed element, it also
     * starts a new line and indents one level deeper. Text written first sets startClosed without
     * hasSubElements, so a later child still triggers this.
     */
    final void closeCurrentElementStart() {
        if (currentSectionInfo != null) {
            if (! currentSectionInfo.startClosed)  {
                buffer.append('>');
                currentSectionInfo.startClosed = true;
            }
            if (! currentSectionInfo.hasSubElements
                && ! currentSectionInfo.isMixedContent()) {
                if (newlineEnabled) {
                    buffer.append(lineSep);
                }
                indent++;
            }
        }

    }

    final void onWriteSubField() {
        onWriteElement();
    }

    /**
     * Closes the start tag without a newline or indent change, so text sits directly after '>'. It
     * requires an open element.
     */
    final void onWriteValue() {
        if (!currentSectionInfo.startClosed)  {
            buffer.append('>');
            currentSectionInfo.startClosed = true;
        }
    }
 

    /**
     * An empty prefix declares the default namespace, and a null URI becomes an empty value, which
     * undeclares it.
     */
    private void writeNamespacePrefixAttribute( String prefix, String uri) {
        if (uri == null) {
            uri = "";
        }
        buffer.append( ' ');
        if ("".equals( prefix)) {
            buffer.append("xmlns");
        } else {
            buffer.append( "xmlns:").append(prefix);
        }
        buffer.append( '=').append('"');
        writeXMLAttrData( uri, buffer);
        buffer.append('"');
    }
 
    @Override
    public void writeAttribute(String localName, String value) {
        writeAttribute(new QName(null, localName), value);
    }


    @Override
    public void writeAttribute(QName qName, String value) {
        writeAttribute(qName, null, value);
    }

    /**
     * A null value writes nothing. This must run while the start tag is still open, and any
     * binding the attribute needs is written just before it.
     */
    @Override
    public void writeAttribute(QName qName, String newPrefix, String value) {
        if (value != null) {
            String localPart = qName.getLocalPart();
            String prefix = null;
            // Unprefixed attributes are in no namespace, so the lookup forces a non-empty prefix
            // here.
            if ( ! QName.isNullNamespace(qName.getNamespaceURI())) {
                prefix = getOrCreatePrefix(qName.getNamespaceURI(), newPrefix, true, currentSectionInfo);
                writeLocalPrefixes();
            }
            buffer.append(' ');
            if (prefix != null && ! QName.isDefaultPrefix(prefix)) {
                buffer.append(prefix);
                // With an empty local name, the prefix alone is written as the attribute name.
                if (localPart.length() > 0) {
                    buffer.append(':');
                }
            }
            buffer.append(localPart).append('=');
            buffer.append('"');
            writeXMLAttrData(value, buffer);
            buffer.append('"');
        }
    }

    /**
     * The comment text is written without escaping. At top level it is still indented and followed
     * by a newline.
     */
    @Override
    public void writeComment(String value) {
        onWriteElement();
        indentElement();
        buffer.append("<!--");
        buffer.append(value);
        buffer.append("-->");
        appendEndOfElementLineFeed();
    }

    @Override
    public void writeElement(QName qName, String value) {
        writeElement(qName, null, value);
    }

    public void writeElement(QName qName, String newPrefix, String value) {
        writeElement(qName, newPrefix, value, CDATAOption.DEFAULT);
    }

    @Override
    public void writeElement(QName qName, String value, CDATAOption cdataOption) {
        writeElement(qName, null, value, cdataOption);
    }
    /**
     * Writes a complete leaf element in one step without pushing a frame, so indentation is
     * unchanged. A null value writes nothing, and an empty one yields an empty start-end pair.
     */
    private void writeElement(QName qName, String newPrefix, String value, CDATAOption cdataOption) {
        if (value == null) {
            return;
        }
        onWriteSubField();
        indentElement();
        buffer.append('<');
        // With no frame, any new binding is written on this element only and is not added to the
        // namespace context.
        String prefix = getOrCreatePrefix(qName.getNamespaceURI(), newPrefix, false, null);
        boolean hasPrefix = (prefix != null);
        if (hasPrefix && ! QName.isDefaultPrefix(prefix)) {
            buffer.append(prefix);
            buffer.append(":");
        }
        buffer.append(qName.getLocalPart());
        writeLocalPrefixes();
        if (qName.hasNamespace()  && ! hasPrefix) {
            writeNamespacePrefixAttribute("", qName.getNamespaceURI());
        }
        buffer.append('>');
        writeXMLData(value, cdataOption, buffer);
        buffer.append("</");
        if (hasPrefix && ! QName.isDefaultPrefix(prefix)) {
            buffer.append(prefix);
            buffer.append(":");
        }
        buffer.append(qName.getLocalPart()).append('>');
        appendEndOfElementLineFeed();
    }

    @Override
    public void writeValue(String value) {
        writeValue(value, CDATAOption.DEFAULT);
    }

    /**
     * An empty value leaves the start tag open, so an element with only empty text still closes as
     * "/>". The value must be non-null.
     */
    @Override
    public void writeValue(String value, CDATAOption cdataOption) {
        if (value.length() > 0) {
            onWriteValue();
            writeXMLData( value, cdataOption, this.buffer);
        }
    }

  

    /**
     * The text is appended raw: no escaping, and an open start tag is not closed.
     */
    @Override
    public  void insertText(String value) {
        buffer.append(value);
    }

    /**
     * Each queued declaration is written once; clearing the queue stops the next tag from
     * repeating it.
     */
    @Override
    public void writeLocalPrefixes() {
        if ( ! locallyDeclaredPrefix.isEmpty() ) {
            Iterator i = locallyDeclaredPrefix.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry)i.next();
                String p = (String) e.getKey();
                String u = (String) e.getValue();
                if (u == null) {
                    u = "";
                }
                writeNamespacePrefixAttribute( p, u);
             }
            // Clears only the queue; the bindings stay in the namespace context until their
            // element ends.
            locallyDeclaredPrefix.clear();
        }
    }

    /**
     * An out-of-range depth is logged with a stack trace but not thrown, and the tab count is
     * clamped to 0..1000. For example, -1 writes no tabs and 1200 writes 1000.
     */
    void appendIndent(FastStringBuffer buffer) {
        if (indent < 0 || indent > indents.length) {
            Exception exception = new Exception("Indent = " + indent);
            LogFactory.getRuntimeLog().error(exception.getMessage(), exception);
        }
        if (indentEnabled) {
                buffer.append(indents, 0,
                    Math.max(Math.min(indent, indents.length), 0));
        }
    }

    /**
     * Preallocated tabs let any indent be appended as a single array range.
     */
    private static final char[] indents = new char[1000];
    static {
        for (int i = 0; i < indents.length; i++) {
            indents[i] = '\t';
        }
    }

    public void writeXMLCharData(String str, FastStringBuffer writeTo) {
        characterEscapeHandler.escape(str, writeTo, false);
    }

    public void writeXMLAttrData(String str, FastStringBuffer writeTo) {
        characterEscapeHandler.escape(str, writeTo, true);
    }

    /**
     * Only ALWAYS goes through XMLWriterUtil.CDATAValue without the escape handler; every other
     * option escapes as character data.
     */
    private void writeXMLData(String value, CDATAOption cdataOption, FastStringBuffer writeTo) {
        if (CDATAOption.ALWAYS == cdataOption) {
            writeTo.append(XMLWriterUtil.CDATAValue( value));
        } else {
                writeXMLCharData(value, writeTo);
        }
    }

    /**
     * One frame per open element, linked to its parent. Each frame keeps its child frame for
     * reuse, so repeated elements at the same depth allocate no new frames.
     */
    static class SectionInfo {
        private QName qName;
        public SectionInfo(QName qname, boolean mixedContent,
            SectionInfo previousInfo) {
            this.qName = qname;
            this.mixedContent = mixedContent;
            this.previousInfo = previousInfo;
        }
        /**
         * Resets every field except the parent and child links, so a reused frame behaves like a
         * new one.
         */
        private void init(QName qName, boolean mixedContent) {
            this.qName = qName;
            this.mixedContent = mixedContent;
            this.hasSubElements = false;
            this.startClosed = false;
            this.prefix = null;
            this.prefixesCount = 0;
        }

        /**
         * Reuses the cached child frame when there is one.
         */
        SectionInfo createNext(QName qName, boolean mixedContent) {
            if (nextInfo == null) {
                this.nextInfo = new SectionInfo(qName, mixedContent, this);
            } else {
                  nextInfo.init(qName, mixedContent);
            }
            return nextInfo;
        }

        /**
         * A top-level element starts a new chain, so frames are not reused across top-level
         * elements.
         */
        static SectionInfo createNext(QName qName, boolean mixedContent,   SectionInfo currentSectionInfo) {
            if (currentSectionInfo == null) {
                return new SectionInfo(qName, mixedContent, currentSectionInfo);
            } else {
                return currentSectionInfo.createNext( qName, mixedContent);
            }
        }
        public boolean isMixedContent() {
            return mixedContent;
        }
        /**
         * True once '>' of the start tag has been written.
         */
        boolean startClosed = false;
        /**
         * Set when a child element or comment was written, which makes endElement indent the
         * closing tag.
         */
        boolean hasSubElements = false;
        SectionInfo previousInfo;
        SectionInfo nextInfo;
        private boolean mixedContent;
        String prefix;
        /**
         * Number of bindings endElement pops from the namespace context for this element.
         */
        int prefixesCount;
    }

    /**
     * The attributes named xmlns and xmlns:xsi go through the no-namespace path, so they are
     * written as ordinary attributes alongside any declaration the writer adds itself for the
     * element's namespace.
     */
    public static void cmtmain(String[] args) {
        XMLWriterImpl writer = new XMLWriterImpl();
        writer.init();
        writer.writeXMLDeclaration( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        writer.startElement(new QName("http://www.fixprotocol.org/FIXML-4-4", "FIXML"));
        writer.writeAttribute( "xmlns", "http://www.fixprotocol.org/FIXML-4-4");
        writer.writeAttribute( "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        writer.endElement();
        System.out.println(writer.getOutput());
    }
}
