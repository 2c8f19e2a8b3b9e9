/*
 * Exposes a field's value as the DOM Text child of a FieldElement. Every read asks the parent for
 * the formatted value, and every write, including each CharacterData edit, rebuilds the whole
 * string and hands it to the parent to set. Nothing is cached, so the text always reflects the
 * field's current value.
 */
package com.ixnodor.transform.runtime.xml.dom;

import com.ixnodor.transform.runtime.FieldMetaInfo;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The text of a field element: the field's value formatted for its type. Writing the text parses
 * it and sets the field.
 */
class TextNode extends NodeBase implements Text {
    private final FieldElement parent;
    private final FieldMetaInfo info;

    TextNode(MessageDocument doc, FieldElement parent, FieldMetaInfo info) {
        super(doc);
        this.parent = parent;
        this.info = info;
    }

    public short getNodeType() {
        return TEXT_NODE;
    }

    public String getNodeName() {
        return "#text";
    }

    public String getNodeValue() throws DOMException {
        return getData();
    }

    public void setNodeValue(String value) throws DOMException {
        setData(value);
    }

    public Node getParentNode() {
        return parent;
    }

    public String getData() throws DOMException {
        // A null value from the parent reads as empty text, so getLength and the edit methods
        // never see null.
        String value = parent.getFieldValue(info);
        return value == null ? "" : value;
    }

    public void setData(String data) throws DOMException {
        parent.setFieldValue(data);
    }

    public int getLength() {
        return getData().length();
    }

    public String substringData(int offset, int count) throws DOMException {
        String data = getData();
        checkOffset(offset, data);
        // count is clipped at the end of the text: with text "12345", substringData(3, 10) gives
        // "45".
        return data.substring(offset, Math.min(data.length(), offset + count));
    }

    public void appendData(String arg) throws DOMException {
        setData(getData() + arg);
    }

    public void insertData(int offset, String arg) throws DOMException {
        String data = getData();
        checkOffset(offset, data);
        // offset may equal the length, which appends: with "12" and offset 2 the result is "12"
        // followed by arg.
        setData(data.substring(0, offset) + arg + data.substring(offset));
    }

    public void deleteData(int offset, int count) throws DOMException {
        replaceData(offset, count, "");
    }

    public void replaceData(int offset, int count, String arg) throws DOMException {
        String data = getData();
        checkOffset(offset, data);
        // Same clipping as substringData: replaceData(1, 99, "x") on "123" gives "1x"; deleteData
        // passes an empty arg to remove the range.
        setData(data.substring(0, offset) + arg + data.substring(Math.min(data.length(), offset + count)));
    }

    /**
     * Allows 0 through the text length inclusive and throws INDEX_SIZE_ERR outside that range.
     */
    private static void checkOffset(int offset, String data) {
        if (offset < 0 || offset > data.length()) {
            throw new MessageDOMException(DOMException.INDEX_SIZE_ERR, "Offset " + offset + " is outside the text");
        }
    }

    public Text splitText(int offset) throws DOMException {
        throw new MessageDOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The text of a field can't be split");
    }

    public boolean isElementContentWhitespace() {
        return false;
    }

    public String getWholeText() {
        return getData();
    }

    public Text replaceWholeText(String content) throws DOMException {
        setData(content);
        return this;
    }
}
