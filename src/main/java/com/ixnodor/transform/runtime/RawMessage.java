/*
 * Defines a message that holds bytes or text and can be read, appended to and split into
 * sub-messages. Its properties, reply-to and correlation id travel with it, and so do named
 * attachments, which are raw messages themselves. Writers fill it through append and write and
 * finish with close, and readers take it whole through getAsBinary or in slices through
 * subMessage.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.collection.RawMessageList;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

/**
 * A message as bytes or text, with properties and attachments: what a parser reads and a writer
 * appends to.
 */
public interface RawMessage extends InputSource, PropertyMap {

    /** The platform's encoding, used where a message names none. */
    String PLATFORM_DEFAULT_ENCODING = Charset.defaultCharset().name();

    String getUniqueId();

    /** The encoding set on the message explicitly, or null. */
    String getSpecifiedEncoding();

    /**
     * Gives the message's whole content as a Binary, whatever form it was built in.
     */
    Binary getAsBinary() throws TransformException;

    /** A view on num_chars bytes of this message from start_index. */
    RawMessage subMessage(long start_index, int num_chars) throws TransformException;

    void append(byte[] bytes) throws TransformException;

    void append(byte[] bytes, int start, int byteLength) throws TransformException;

    void append(char c) throws TransformException;

    /**
     * Unlike the other appends, this one reports failure as an IOException, so callers of both
     * kinds must handle both exception types.
     */
    void append(CharSequence csq, int start, int end) throws IOException;

    void append(String text) throws TransformException;

    void append(RawMessage message) throws TransformException;

    /** Appends the object: a String, byte[], RawMessage... */
    void write(Object toSend) throws TransformException;

    void close() throws TransformException;

    void addProperties(Map props);

    Object getReplyTo();

    void setReplyTo(Object replyTo);

    String getCorrelationId();

    void setCorrelationId(String correlationId);

    void addAttachment(String name, RawMessage rawMessage);

    void removeAttachment(String name);

    void removeAllAttachments();

    RawMessage getAttachment(String name);

    boolean hasAttachment(String name);

    Set getAttachmentNames();

    RawMessageList getAttachments();

    DeviceInfo getDeviceInfo();

    Object clone();
}
