/*
 * Serializes a SWIFT message format by handing its fields format to a SwiftFieldsFormatWMQI
 * writer, after storing under the "format.name" context property the name that writer builds its
 * identifiers from.
 */
package com.ixnodor.transform.design.swift.serial.wmqi;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;

import java.io.Writer;

public class SwiftMessageFormatWMQI extends DesignElementWMQI {

  @Override
  public void write(IDesignElement elm, Writer writer, SerializationContext cxt
        ) throws SerialException {

    SwiftMessageFormat swiftMessageFormat = (SwiftMessageFormat) elm;

    SwiftFieldsFormatWMQI swiftFieldsFormatWMQI = new SwiftFieldsFormatWMQI();

    SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) swiftMessageFormat.getFieldsFormat();

    // External messages are named by their rule name, all others by their standard name.
    if (swiftMessageFormat instanceof ExternalMessage) {
      cxt.setProperty("format.name", ((ExternalMessage) swiftMessageFormat).getRuleName());
    } else {
      cxt.setProperty("format.name", swiftMessageFormat.getStandardName());
    }
    
    swiftFieldsFormatWMQI.inheritFrom(this);
    swiftFieldsFormatWMQI.write(swiftFieldsFormat, writer, cxt);
  }

}
