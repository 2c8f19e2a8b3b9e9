package com.ixnodor.transform.runtime.swift.target2mt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageIdentifier;
import com.ixnodor.transform.runtime.TransformException;

import java.util.Properties;

/**
* Identifies TARGET2 MT messages by parsing their header blocks.
*/
public class TARGET2MTMessageIdentifier
implements MessageIdentifier
{

    /**
     * Parses the message header and returns it as a data object,
     * or null if the header cannot be parsed.
     */
    public DataObject identifyMessage(InputSource input) {
       // A new parser on each call keeps its stored message type from carrying over between calls.
       // Only TransformException turns into null; other runtime exceptions propagate.
       try {
          TARGET2MTHeaderParser headerParser = new TARGET2MTHeaderParser();
          return headerParser.parseHeader(input);
       }
       catch (TransformException e) {
          return null;
       }
    }

    /**
     * No runtime properties are used.
     */
    public void init(Properties runtimeProperties) {
    }


}
