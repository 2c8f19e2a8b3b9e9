/*
 * Links a format back to its message: the message itself, its name, and the message's normalized
 * format.
 */
package com.ixnodor.transform.design;

/**
 * A format that belongs to a message: the normalized format, nested formats and fields formats of
 * internal and external messages.
 */
public interface MessageStructure {
    /**
     * @return the normalized format of the message this format belongs to
     */
    MessageNormalizedFormat getNormalizedFormat();

    String getMessageName();

    IMessage getMessage();
}
