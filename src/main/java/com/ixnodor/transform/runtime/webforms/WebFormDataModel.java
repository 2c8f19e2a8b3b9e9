/*
 * Abstracts form data as named values and sections holding indexed elements. Nested lookups take
 * the parent section plus an element index, and values are read and written as strings with a
 * format pattern.
 */
package com.ixnodor.transform.runtime.webforms;

public interface WebFormDataModel {
  public static final String SECCOUNT_SUFFIX = "$seccount";

  String getValueAt(String name, String pattern);

  void setValueAt(String name, String value, String pattern) throws DataValidationException;

  Object getSectionAt(String name);

  Object getSectionAt(Object sectionObj, int sectionIndex, String name);

  int getElementCount(Object obj);

  void addSectionElement(Object obj);

  boolean isEmptySectionElement(Object obj, int index);

  boolean isEmptySection(Object obj);

  void removeSectionElement(Object obj, int index);

  String getValueAt(Object sectionObj, int repeatingIndex, String name, String pattern);

  void setValueAt(Object sectionObj, int repeatingIndex, String name, String value, String pattern) throws DataValidationException;
}
