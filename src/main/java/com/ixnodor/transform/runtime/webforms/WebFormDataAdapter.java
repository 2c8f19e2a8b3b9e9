/*
 * Static helpers that walk a web form's data model, guided by a UI format tree. They locate a
 * section from a form field name to add or drop its trailing element, and prune optional sections
 * whose single element is empty. They also collect a ValidationInfo for each visible non-optional
 * field with no value, and rebuild a nested map-based model from flat name/value pairs. The
 * recursive walks share one convention: a top-level lookup passes a null section object, and each
 * deeper lookup passes the parent section plus the index of the element being visited.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.runtime.FieldId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WebFormDataAdapter {

  UIDataFormat uiFormat;

  public WebFormDataAdapter(UIDataFormat uiFormat) {
    super();
    this.uiFormat = uiFormat;
  }

  /**
   * Resolves the section from the form field name, then lets the data model append an element to
   * it.
   */
  public static void addSectionElement(String formName, WebFormDataModel dataModel, String formFieldName) {
    Object obj = getSectionObject(formName, dataModel, formFieldName);
    dataModel.addSectionElement(obj);
  }

  public static void removeSectionElement(String formName, WebFormDataModel dataModel, String formFieldName) {
    Object obj = getSectionObject(formName, dataModel, formFieldName);

    // A count of zero leaves the section unchanged; with 3 elements, index 2 is removed.
    int elementCount = dataModel.getElementCount(obj);

    // removes the last element of the section
    if (elementCount > 0) {
      dataModel.removeSectionElement(obj, elementCount-1);
    }
  }


  static Object getSectionObject(String formName, WebFormDataModel dataModel, String formFieldName) {
    FieldId fieldId = FieldNameSynthesizer.getFieldIdFromFormFieldName(formName, formFieldName);
    return getSectionObject(dataModel, fieldId);
  }

  /**
   * Descends one level per FieldId entry, using each level's index as the element of that section
   * to enter next. For levels a[1], b[0], c it calls getSectionAt("a"), then getSectionAt(a, 1,
   * "b"), then getSectionAt(b, 0, "c"). A FieldId with no levels yields null.
   */
  static Object getSectionObject(WebFormDataModel dataModel, FieldId fieldId) {
    Object obj = null;
    int lastFieldIndex = 0;

    for (int i=0; i < fieldId.getFieldLevels(); i++) {
      String name = fieldId.getFieldNameAt(i);

      if (obj == null) {
        obj = dataModel.getSectionAt(name);
      } else {
        obj = dataModel.getSectionAt(obj, lastFieldIndex, name);
      }

      // The index is read for every level, but only the next iteration uses it, so the last
      // level's index does not affect the result.
      lastFieldIndex = fieldId.getFieldIndexAt(i);
    }

    return obj;
  }

  /**
   * Removes all the optional sections that have only one element, when that element is empty.
   */
  public static void removeOptionalEmptySections(UIDataFormat uiFormat, WebFormDataModel dataModel) {
    removeOptionalEmptySections(uiFormat, dataModel, null, 0);
  }

  /**
   * For each section field in the format, fetches the section under the current parent element. If
   * it has exactly one element, is optional and that element is empty, the element is removed. The
   * walk then recurses into every remaining element. Non-section fields are passed over.
   */
  private static void removeOptionalEmptySections(UIDataFormat uiFormat, WebFormDataModel dataModel, Object sectionObj, int elementIndex) {
    int fieldCount = uiFormat.getFieldCount();

    for (int i=0; i < fieldCount; i++) {
      DataField df = uiFormat.getField(i);
      String mangledName = df.getMangledName();

      boolean isDataField = df instanceof UIDataField;

      if (df instanceof UIDataSection) {
        UIDataSection uiSection = (UIDataSection)df;

        UIDataFormat subFormat = (UIDataFormat)uiSection.getSectionFormat();

        Object fieldVal = null;

        if (sectionObj == null) {
          fieldVal = dataModel.getSectionAt(mangledName);
        } else {
          fieldVal = dataModel.getSectionAt(sectionObj, elementIndex, mangledName);
        }

        if (dataModel.getElementCount(fieldVal) == 1) {
          if (uiSection.isOptional()) {
            if (dataModel.isEmptySectionElement(fieldVal, 0)) {
              dataModel.removeSectionElement(fieldVal, 0);
            }
          }
        }

        // Re-read after the possible removal, so a removed element is not visited; the count drops
        // from 1 to 0.
        int size = dataModel.getElementCount(fieldVal);

        for (int k = 0; k < size; k++) {
          removeOptionalEmptySections(subFormat, dataModel, fieldVal, k);
        }

      }
    }
  }

  /**
   * Returns a raw list of ValidationInfo in format order, depth first, and the list is empty when
   * nothing is missing.
   */
  public static List checkMandatoryFields(String formName, UIDataFormat uiDF, WebFormDataModel dataModel) {
    List list = new ArrayList();
    checkMandatoryFields(formName, uiDF, dataModel, null, 0, "", list);
    return list;
  }

  /**
   * parentFieldName carries the synthesized name of the enclosing section element, so nested
   * messages name the exact repeated instance. Only fields that are non-optional and visible are
   * checked, and only a null value from the model is reported.
   */
  private static void checkMandatoryFields(String formName, UIDataFormat uiDF, WebFormDataModel dataModel, Object sectionObj, int elementIndex, String parentFieldName, List list) {
    int fieldCount = uiDF.getFieldCount();

    for (int i=0; i < fieldCount; i++) {
      DataField df = uiDF.getField(i);

      String mangledName = df.getMangledName();
      String fieldName = FieldNameSynthesizer.getFormFieldName(formName, parentFieldName, df);

      if (df instanceof UIDataField) {
        UIDataField uiField = (UIDataField)df;

        if (!uiField.isOptional()) {
          if (uiField.isVisible()) {
            String fieldVal = null;

            if (sectionObj == null) {
              fieldVal = dataModel.getValueAt(mangledName, getFieldPattern(uiField));
            } else {
              fieldVal = dataModel.getValueAt(sectionObj, elementIndex, mangledName, getFieldPattern(uiField));
            }

            if (fieldVal == null) {
              // field is mandatory but value is missing

              list.add(new ValidationInfo(formName, fieldName, "Mandatory field"));
            }
          }
        }
      }

      if (df instanceof UIDataSection) {
        UIDataSection uiSection = (UIDataSection)df;
        UIDataFormat subFormat = (UIDataFormat)uiSection.getSectionFormat();

        Object fieldVal = null;

        if (sectionObj == null) {
          fieldVal = dataModel.getSectionAt(mangledName);
        } else {
          fieldVal = dataModel.getSectionAt(sectionObj, elementIndex, mangledName);
        }

        int size = dataModel.getElementCount(fieldVal);

        for (int k = 0; k < size; k++) {
          // Each element k gets its own synthesized element name, which becomes the parent name
          // for fields inside it.
          checkMandatoryFields(formName, subFormat, dataModel, fieldVal, k, FieldNameSynthesizer.getFormSectionElementName(formName, fieldName, k), list);
        }
      }
    }
  }

  /**
   * The field's format string serves as the pattern the data model uses when reading its value.
   */
  public static String getFieldPattern(UIDataField uiDF) {
    return uiDF.getFormat();
  }

  /**
   * Builds nested maps in which each section name maps to a list of per-element maps and leaf
   * names map to string values, then wraps them in a MapWebFormDataModel. Names that do not belong
   * to formName are skipped. So are names with a section index outside 0 to nameCount-1, which
   * bounds list padding by the number of submitted names. With 5 names, an index of 7 is dropped.
   */
  public static WebFormDataModel flatModelToDataModel(String formName, WebFormFlatModel flatModel) {
    Map map = new HashMap();
    Collection names = flatModel.getNames();
    int nameCount = names.size();

    for (Iterator it = names.iterator(); it.hasNext(); ) {
      String name = (String)it.next();
      if (!FieldNameSynthesizer.isFormFieldName(formName, name)) {
        continue;
      }

      if (!hasSectionIndexesWithin(formName, name, nameCount)) {
        continue;
      }

      String value = flatModel.getFormFieldValue(name);

      populateMap(formName, name, value, map);
    }

    WebFormDataModel dataModel = new MapWebFormDataModel(map);

    return dataModel;
  }

  /**
   * Only section levels are checked; the last level is the leaf, whose index populateMap never
   * reads.
   */
  private static boolean hasSectionIndexesWithin(String formName, String fieldName, int limit) {
    FieldId fieldId = FieldNameSynthesizer.getFieldIdFromFormFieldName(formName, fieldName);
    int fieldLevels = fieldId.getFieldLevels();

    for (int i=0; i < fieldLevels - 1; i++) {
      int index = fieldId.getFieldIndexAt(i);
      if (index < 0 || index >= limit) {
        return false;
      }
    }

    return true;
  }

  /**
   * Walks the levels, creating the section list and element map at each level as needed. For
   * section s at index 2 with leaf v, an empty map becomes {s: [{}, {}, {v: value}]}. A repeated
   * leaf name overwrites the earlier value.
   */
  private static void populateMap(String formName, String fieldName, String value, Map map) {
    FieldId fieldId = FieldNameSynthesizer.getFieldIdFromFormFieldName(formName, fieldName);
    Map currMap = map;

    int fieldLevels = fieldId.getFieldLevels();

    for (int i=0; i < fieldLevels; i++) {
      String currFieldName = fieldId.getFieldNameAt(i);

      if (i == fieldLevels - 1) {
        currMap.put(currFieldName, value);
      } else {
        int currFieldIndex = fieldId.getFieldIndexAt(i);
        List sectionList = (List)currMap.get(currFieldName);

        if (sectionList == null) {
          sectionList = new ArrayList();
          currMap.put(currFieldName, sectionList);
        }

        Map subMap = null;

        if (sectionList.size() > currFieldIndex) {
          subMap = (Map)sectionList.get(currFieldIndex);
        }

        // Pads the list with empty maps up to the target index so lower indexes exist, then places
        // the new map at the target slot.
        if (subMap == null) {
          subMap = new HashMap();

          for (int k = sectionList.size(); k <= currFieldIndex; k++) {
            sectionList.add(new HashMap());
          }

          sectionList.set(currFieldIndex, subMap);
        }

        currMap = subMap;
      }
    }
  }

}
