package com.ixnodor.transform.runtime.swift.resource;

import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;
import com.ixnodor.transform.util.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Base class for providers that load their codes from a tab-separated resource in the classpath.
 * Exposes operations to read a file in the classpath and store this information. Is then the
 * responsibility of each provider to build upon this list of profiles the required structure for
 * its domain.
 *
 *
 */
public abstract class ResourceProvider {

  protected static Log log = LogFactory.getRuntimeLog("swift");
  protected abstract boolean isCodesAvailable();

  public static final String CHARSET = "iso-8859-1";

  /**
   * Reads the resource line by line. The first line is the header that maps columns to fields, and
   * every later line becomes one new codeClass instance. The returned list is never null. A
   * missing resource is logged at debug level and then thrown as TransformException.
   */
  protected static List loadTabSeparatedResource(
      String resourceName,
      String codeName,
      Class codeClass,
      Map fieldMap)
      throws IllegalAccessException, InstantiationException, CSVException, IOException,
          TransformException {

    List codeList = new ArrayList();
    URL bicResource = ResourceProvider.class.getResource(resourceName);
    if (bicResource != null) {
      try (BufferedReader reader =
          new BufferedReader(new InputStreamReader(bicResource.openStream(), CHARSET))) {
        String line = null;
        int j = 0;
        IntList indices = null;
        while ((line = reader.readLine()) != null) {
          // Only the first line is treated as the header. The instance created for it serves only
          // for its meta info and is never added to the list.
          if (j == 0) {
            DataObject bicInfo = (DataObject) codeClass.newInstance();
            indices = parseDelimitedHeaderRecord(bicInfo, line, fieldMap);
          } else {
            DataObject bicInfo = (DataObject) codeClass.newInstance();
            bicInfo = parseDelimitedRecord(bicInfo, line, indices);
            if (bicInfo != null) {
              codeList.add(bicInfo);
            }
          }
          j++;
        }
      } catch (TransformException e) {
        throw e;
      }
    } else {
      log.debug(
          "Missing "
              + codeName
              + " resource file '"
              + resourceName
              + "'. "
              + codeName
              + " disabled.");
      throw new TransformException(
          "Missing "
              + codeName
              + " resource file '"
              + resourceName
              + "'. "
              + codeName
              + " disabled.");
    }
    return codeList;
  }

  /**
   * Variant without an alias map. It wraps the column indices so they can be passed as a
   * RawMessage to parseDelimitedRecord(DataObject, String, RawMessage).
   */
  public static RawMessageWrapper parseDelimitedHeaderRecord(DataObject bicInfo, String line)
      throws TransformException {
    IntList intList = parseDelimitedHeaderRecord(bicInfo, line, null);
    return new RawMessageWrapper(intList);
  }

  public static class RawMessageWrapper extends AbstractRawMessage {

    IntList intList;

    public RawMessageWrapper(IntList intList) {
      this.intList = intList;
    }

    public IntList getIntList() {
      return intList;
    }

    public Object getAsObject() throws TransformException {
      return intList.toString();
    }
  }

  /**
   * Returns one entry per header column, in column order. Each entry is the matching field index,
   * or -1 when no field matches, so that column is ignored when records are parsed.
   */
  public static IntList parseDelimitedHeaderRecord(DataObject bicInfo, String line, Map fieldMap)
      throws TransformException {
    try {
      List lineFields = CSVParser.tokenizeLine(line, "\t");

      // Map each header column to a field index of the record.
      DataObjectMetaInfo infoForClass = bicInfo.getMetaInfo();
      int[] index = new int[lineFields.size()];
      for (int i = 0; i < lineFields.size(); i++) {
        String header = (String) lineFields.get(i);

        if (header.equals("MODIFICATION FLAG")) {
          index[i] = -2; // MODIFICATION FLAG
        } else {
          index[i] = infoForClass.getFieldIndexIfExists(header);
        }
        // The exact field name is tried first. Alias and loosened-name matching run only when it
        // misses.
        if (index[i] == -1) {
          index[i] = findField(infoForClass, header, fieldMap);
        }
      }
      return new IntList(index);
    } catch (CSVException e) {
      throw new TransformException("Error parsing record", e);
    }
  }

  public static DataObject parseDelimitedRecord(
      DataObject bicInfo, String line, RawMessage rawMessage) throws TransformException {
    // The rawMessage must be a RawMessageWrapper, as built by
    // parseDelimitedHeaderRecord(DataObject, String). Any other RawMessage fails the cast with
    // ClassCastException.
    RawMessageWrapper rawMessageWrapper = (RawMessageWrapper) rawMessage;
    return parseDelimitedRecord(bicInfo, line, rawMessageWrapper.getIntList());
  }

  /**
   * Fills bicInfo in place and returns it, or returns null for a line with no fields or one whose
   * MODIFICATION FLAG is D or E. Empty values and unmapped columns leave their fields untouched.
   */
  public static DataObject parseDelimitedRecord(
      DataObject bicInfo, String line, IntList indices) throws TransformException {
    try {
      DataObjectMetaInfo dataObjectMetaInfo = bicInfo.getMetaInfo();
      List lineFields = CSVParser.tokenizeLine(line, "\t");
      if (lineFields.size() == 0) {
        // An empty line in the CSV file. No BIC record in this case.
        return null;
      }

      // Dig the fields into the record.
      for (int t = 0; t < lineFields.size(); t++) {
        String fieldValue = (String) lineFields.get(t);

        // A line can have more fields than the header; the extra fields are ignored.
        if (indices.size() > t) {

          int index = indices.getValue(t);
          if ((index == -2) && !StringUtils.isEmpty(fieldValue)) {

            if (fieldValue.equals("D") || fieldValue.equals("E")) {
              return null;
            }
          }

          if ((index >= 0) && !StringUtils.isEmpty(fieldValue)) {
            int fieldIndex = index;
            FieldMetaInfo fieldMetaInfo = dataObjectMetaInfo.getFieldMetaInfo(fieldIndex);
            DesignerType type = fieldMetaInfo.getDesignerType();
            Object parsedValue;
            // Non-string fields are converted according to their declared designer type. String
            // fields keep the raw text.
            if (type != DesignerType.DESIGNER_STRING_TYPE) {
              parsedValue = Parsing.toRuntimeObject(fieldValue, type, false);
            } else {
              parsedValue = fieldValue;
            }
            bicInfo.setField(fieldIndex, parsedValue);
          }
        }
      }
      return bicInfo;
    } catch (CSVException e) {
      throw new TransformException("Error parsing record", e);
    }
  }

  /**
   * The alias map (header to field name) is consulted first. Then both names are loosened with
   * fixName and compared ignoring case, and the first field that matches wins.
   */
  private static int findField(
      DataObjectMetaInfo dataObjectMetaInfo, String headerFieldName, Map aliasMap) {

    if (aliasMap != null) {
      String alias = (String) aliasMap.get(headerFieldName);
      int index = dataObjectMetaInfo.getFieldIndexIfExists(alias);
      if (index != -1) {
        return index;
      }
    }

    headerFieldName = fixName(headerFieldName);
    for (int i = 0; i < dataObjectMetaInfo.getFieldCount(); i++) {

      FieldMetaInfo fieldMetaInfo = dataObjectMetaInfo.getFieldMetaInfo(i);
      String name = fieldMetaInfo.getName();
      name = fixName(name);
      if (headerFieldName.equalsIgnoreCase(name)) {
        return i;
      }
    }

    // No matching field found.
    return -1;
  }

  /**
   * Lowercases, converts to an identifier and then strips underscores, so names that differ only
   * in case or underscores compare equal.
   */
  private static String fixName(String fieldName) {
    // Fix field so that a chance to match is better.
    fieldName = fieldName.toLowerCase();
    fieldName = StringUtils.toIdentifier(fieldName);
    fieldName = StringUtils.replace(fieldName, "_", "");
    return fieldName;
  }
}
