/*
 * Translates one date pattern component, such as "yyyy" or "MM", into the COBOL picture clause for
 * that part of a date field. The table is filled once when the class loads. Numeric parts map to
 * 9-pictures sized by their digit count, and month names map to X-pictures.
 */
package com.ixnodor.transform.design.serial.ccb;

import java.util.HashMap;
import java.util.Map;

public class CobolBookTypeConverter {

  private static Map dateComponentFormat2COBOLFormatMap = new HashMap(); //key = date
                                                                         // component
                                                                         // format,
                                                                         // value =
                                                                         // COBOL time
                                                                         // format

  static {
    dateComponentFormat2COBOLFormatMap.put("yyyy", "9(4)");
    dateComponentFormat2COBOLFormatMap.put("ccyy", "9(4)");
    dateComponentFormat2COBOLFormatMap.put("yy", "99");
    dateComponentFormat2COBOLFormatMap.put("MMMM", "X(9)");
    dateComponentFormat2COBOLFormatMap.put("MMM", "XXX");
    dateComponentFormat2COBOLFormatMap.put("MM", "99");
    dateComponentFormat2COBOLFormatMap.put("dd", "99");
    dateComponentFormat2COBOLFormatMap.put("HH", "99");
    dateComponentFormat2COBOLFormatMap.put("mm", "99");
    dateComponentFormat2COBOLFormatMap.put("ss", "99");
    dateComponentFormat2COBOLFormatMap.put("SSS", "999");
  }

  /**
   * Trims the argument before the lookup, so " dd " gives "99". A pattern not in the table, such
   * as "M", yields null, and a null argument throws on trim.
   */
  public static String getCOBOLFormat(String dateComponentFormat) {
    return (String) dateComponentFormat2COBOLFormatMap.get(dateComponentFormat.trim());
  }
}
