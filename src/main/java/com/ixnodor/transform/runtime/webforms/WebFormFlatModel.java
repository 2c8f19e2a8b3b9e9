/*
 * Read-only view of submitted form data as flat name/value pairs.
 */
package com.ixnodor.transform.runtime.webforms;

import java.util.Collection;

public interface WebFormFlatModel {
  String getFormFieldValue(String formFieldName);
  String getRequestParameter(String name);
  Collection getNames();
}
