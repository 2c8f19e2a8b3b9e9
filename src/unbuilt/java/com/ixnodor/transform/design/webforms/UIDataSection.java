/*
 * Section type that UIDataFormat creates; it adds only constructors, with and without a parent
 * format.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataFormat;

public class UIDataSection extends UIFieldGroupBase {

  public UIDataSection(String name) {
    super(name);
  }

  public UIDataSection(String name, DataFormat parent) {
    super(name, parent);
  }

}
