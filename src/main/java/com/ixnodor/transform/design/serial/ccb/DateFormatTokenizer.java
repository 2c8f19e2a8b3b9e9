/*
 * Splits a date pattern into an ordered run of component formats and separator text. The
 * constructor picks, for each of the seven component groups, the first listed variant found
 * anywhere in the pattern. Longer variants are listed first, so "yyyy" wins over "yy". It then
 * sorts the picks by their position. nextToken eats the pattern from the front: it returns the
 * next expected component if the pattern starts with it, otherwise the text before it as a
 * separator, and after the last component whatever remains. isSeparatorToken describes the token
 * just returned, and hasNextToken stays true while unconsumed text remains.
 */
package com.ixnodor.transform.design.serial.ccb;

import com.ixnodor.transform.util.SequencedHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Tokenizes date format into component formats and separators based on the date format
 * pattern.
 */

public class DateFormatTokenizer {

  private static String[] yearComponentFormats = "yyyy,ccyy,yy".split(",");
  private static String[] monthComponentFormats = "MMMM,MMM,MM".split(",");
  private static String[] dayComponentFormats = "dd".split(",");
  private static String[] hourComponentFormats = "HH".split(",");
  private static String[] minuteComponentFormats = "mm".split(",");
  private static String[] secondComponentFormats = "ss".split(",");
  private static String[] millisecondComponentFormats = "SSS".split(",");

  /**
   * Insertion order sets the order in which groups are scanned, from Year through Millisecond.
   */
  private static SequencedHashMap componentName2FormatsMap = new SequencedHashMap();
  static {
    componentName2FormatsMap.put("Year", yearComponentFormats);
    componentName2FormatsMap.put("Month", monthComponentFormats);
    componentName2FormatsMap.put("Day", dayComponentFormats);
    componentName2FormatsMap.put("Hour", hourComponentFormats);
    componentName2FormatsMap.put("Minute", minuteComponentFormats);
    componentName2FormatsMap.put("Second", secondComponentFormats);
    componentName2FormatsMap.put("Millisecond", millisecondComponentFormats);
  }

  /**
   * Trims the format and returns the name of the first group that lists it exactly, so "MMM" gives
   * "Month". Unknown formats give null, including case variants such as "DD".
   */
  public static String getComponentName(String componentFormat) {
    componentFormat = componentFormat.trim();
    for (int i = 0; i < componentName2FormatsMap.size(); i++) {
      String[] componentFormats = (String[]) componentName2FormatsMap.getValue(i);
      for (int j = 0; j < componentFormats.length; j++) {
        if (componentFormat.equals(componentFormats[j])) {
          return (String) componentName2FormatsMap.get(i);
        }
      }
    }
    return null;
  }

  private String dateFormat;
  private String[] componentFormats; // need to be sorted based on locations.

  /**
   * Index into componentFormats of the next component that nextToken expects at the front of the
   * remaining pattern.
   */
  private int formatIndex = 0;
  /**
   * Kind of the token most recently returned by nextToken; it is false before the first call.
   */
  private boolean separatorToken = false;

  public DateFormatTokenizer(String dateFormat) {
    // dateFormat is shortened as tokens are returned, so it holds only the unread remainder.
    this.dateFormat = dateFormat.trim();
    componentFormats = getComponentFormats(this.dateFormat);
  }

  public boolean hasNextToken() {
    if (dateFormat.length() == 0) {
      return false;
    }
    return true;
  }

  public String nextToken() {
    // Once every component has been returned, the whole remainder, such as a trailing "Z", comes
    // back as one separator. The pattern then becomes empty, which ends iteration.
    if (formatIndex > componentFormats.length - 1) {
      String separator = dateFormat;
      dateFormat = "";
      separatorToken = true;
      return separator;
    }
    String nextComponentFormat = componentFormats[formatIndex]; //format are sorted based
                                                                // on their loaction in
                                                                // date.
    int componentFormatIndex = dateFormat.indexOf(nextComponentFormat);

    // Trace for "dd/MM/yyyy": the sorted components are dd, MM and yyyy. Successive calls return
    // "dd", "/", "MM", "/" and "yyyy", leaving nothing.
    if (componentFormatIndex == 0) {
      formatIndex++;
      dateFormat = dateFormat.substring(nextComponentFormat.length());
      separatorToken = false;
      return nextComponentFormat;
    } else {
      String separator = dateFormat.substring(0, componentFormatIndex);
      dateFormat = dateFormat.substring(separator.length());
      separatorToken = true;
      return separator;
    }
  }

  public boolean isSeparatorToken() {
    return separatorToken;
  }

  /**
   * Each group contributes at most one variant, because the inner loop stops at the first hit. A
   * group absent from the pattern contributes none, so "HH:mm" yields only the Hour and Minute
   * formats.
   */
  private static String[] getComponentFormats(String dateFormat) {
    List componentFormatList = new ArrayList();

    for (int i = 0; i < componentName2FormatsMap.size(); i++) {
      String[] componentFormats = (String[]) componentName2FormatsMap.getValue(i);
      for (int j = 0; j < componentFormats.length; j++) {
        if (dateFormat.indexOf(componentFormats[j]) != -1) {
          componentFormatList.add(componentFormats[j]);
          break;
        }
      }
    }

    String[] componentFormats = (String[]) componentFormatList.toArray(new String[] {}); //get
                                                                                         // as
                                                                                         // a
                                                                                         // String
                                                                                         // []

    sortFormats(componentFormats, dateFormat); //need to be sorted based on their
                                               // location

    return componentFormats;
  }

  /**
   * Exchange sort of the formats by the index of their first occurrence. The parallel position
   * array is swapped alongside so the two stay aligned. For "MM/dd/yyyy", the picked order yyyy,
   * MM, dd becomes MM, dd, yyyy.
   */
  private static void sortFormats(String[] componentFormats, String dateFormat) {
    int componentCount = componentFormats.length;
    int[] componentIndexArray = new int[componentCount];

    for (int i = 0; i < componentCount; i++) {
      componentIndexArray[i] = dateFormat.indexOf(componentFormats[i]);
    }

    int tempComponentIndex; //location index of the component in date format pattern
    String tempDatePatternComponent; //date pattern format

    for (int i = 0; i < componentCount; i++) {
      for (int j = i + 1; j < componentCount; j++) {
        if (componentIndexArray[i] > componentIndexArray[j]) {
          tempComponentIndex = componentIndexArray[j];
          componentIndexArray[j] = componentIndexArray[i];
          componentIndexArray[i] = tempComponentIndex;

          tempDatePatternComponent = componentFormats[j];
          componentFormats[j] = componentFormats[i];
          componentFormats[i] = tempDatePatternComponent;
        }
      }
    }
  }
}
