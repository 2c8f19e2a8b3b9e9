/*
 * Lets a plain object take part in message processing by turning itself into a DataObject on
 * request.
 */
package com.ixnodor.transform.runtime.pojo;

import com.ixnodor.transform.runtime.DataObject;

/**
 * A plain Java object that stands for a message; the runtime works on the message object it
 * hands back.
 */
public interface MessageBean {
    public DataObject toMessageObject();
}
