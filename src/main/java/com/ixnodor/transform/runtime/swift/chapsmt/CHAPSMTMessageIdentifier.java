/*
 * Identifies a CHAPS MT message by parsing its header, and returns null instead of throwing when
 * the header cannot be parsed.
 */
package com.ixnodor.transform.runtime.swift.chapsmt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

public class CHAPSMTMessageIdentifier implements MessageIdentifier {
    @Override
    public DataObject identifyMessage(InputSource is) {
        try {
            // A new parser is made per call because the parser keeps the detected message type
            // between its steps.
            CHAPSMTHeaderParser headerParser = new CHAPSMTHeaderParser();
            return headerParser.parseHeader(is);
        } catch (TransformException e) {
            return null;
        }
    }

    @Override
    public void init(Properties properties) {
    }
}
