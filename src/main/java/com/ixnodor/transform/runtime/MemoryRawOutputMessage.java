/*
 * In-memory raw message that gathers bytes and text in one CharBinaryBuffer and reports binary or
 * text according to that buffer. Length, getAsObject and the stream view all read the buffer
 * through getAsBytes0 and getAsString0. write accepts several data types and dispatches on the
 * runtime type, and clear empties content, properties and attachments so the instance can be
 * reused.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.FastStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class MemoryRawOutputMessage extends AbstractRawMessage implements RawInputOutputMessage, OutputDevice{
    
    CharBinaryBuffer charBinaryBuffer = new CharBinaryBuffer(40);
    
    /**
     * A null encoding leaves both the message and the buffer on their defaults; otherwise the
     * encoding is set on the message, checked, and then passed to the buffer.
     */
    public MemoryRawOutputMessage(String encoding) throws TransformRuntimeException {
        if(encoding != null) {
            super.setEncoding(encoding);
            verifyEncoding(encoding);
            charBinaryBuffer.setEncoding(encoding);
        }
    }
    @Override
    public void append(byte[] bytes) throws TransformException {
        charBinaryBuffer.append(bytes);
    }

    @Override
    public void append(byte[] bytes, int start, int byteLength) throws TransformException {
        charBinaryBuffer.append(bytes, start, byteLength);
    }

    @Override
    public void append(String bytes) throws TransformException {
        charBinaryBuffer.append(bytes);
    }

    @Override
    public void append(RawMessage message) throws TransformException {
        // The message is converted first and the result is handed to write, so, unlike
        // write(RawMessage), its properties are never copied.
        write(getAsBytesOrString(message));
    }

    @Override
    public void write(Object data) throws TransformException {
        if(data instanceof RawMessage) {
            // Properties are copied only while the buffer is still empty, so the first message
            // written supplies them and later messages add content only.
            if(charBinaryBuffer.isEmpty()) {
                copyProperties((RawMessage)data, this);
            }
            write(getAsBytesOrString((RawMessage)data));
        } else if(data instanceof byte[]) {
            charBinaryBuffer.append((byte[])data);
        } else if(data instanceof Binary) {
            charBinaryBuffer.append(((Binary)data).getAsBytes());
        } else if(data instanceof String) {
            charBinaryBuffer.append((String)data);
        } else if(data instanceof StringBuffer) {
            charBinaryBuffer.append((StringBuffer)data);
        } else if (data instanceof FastStringBuffer) {
            charBinaryBuffer.append((FastStringBuffer)data);
        } else if(data instanceof char[]) {
            charBinaryBuffer.append((char[])data);
        } else {
            // Any other type raises SRT425 with the offending class name.
            throw TransformException.createFormatted("SRT425", data.getClass().getName());
        }
    }

    @Override
    public int getLength() {
        // The count is in bytes for binary content and in characters for text.
        if(isBinaryData()) {
            return getAsBytes0().length;
        } else {
            return getAsString0().length();
        }
    }

    @Override
    public boolean isBinary() {
        return this.isBinaryData();
    }

    @Override
    public InputStream getAsStream() throws TransformException {
        return new ByteArrayInputStream(getAsBytes());
    }

    @Override
    public Object getAsObject() {
        if(isBinaryData()) {
            return getAsBytes0();
        } else {
            return getAsString0();
        }
    }

    public byte[] getAsBytes0() {
        return charBinaryBuffer.toByteArray();
    }

    public String getAsString0() {
        return charBinaryBuffer.getAsString();
    }

    public boolean isBinaryData() {
        return charBinaryBuffer.isBinaryData();
    }

    public void clear() {
        super.clearProperties();
        super.removeAllAttachments();
        // Setting the length to 0 empties the content.
        charBinaryBuffer.setLength(0);
    }
}
