package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

/**
 * Identifies a SWIFT MT message by its header blocks: the returned header tells the message type,
 * sender and receiver. A message whose header cannot be read gives null.
 */
public class SwiftMessageIdentifier implements MessageIdentifier {

    @Override
    public DataObject identifyMessage(InputSource is) {
        try {
            return new SwiftHeaderParser().parseHeader(is);
        } catch (TransformException e) {
            return null;
        }
    }

    @Override
    public void init(Properties properties) {
    }
}
