package com.ixnodor.transform.design.swift.ui.validation;

import java.util.List;

/**
 * Supplies the panels with data from the field being edited.
 */
public interface ValidationContext {
  // returns the sub-fields available for selection in validation patterns.
  public List getSubFieldList();

}
