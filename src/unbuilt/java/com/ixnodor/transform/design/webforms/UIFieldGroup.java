/*
 * A UI field group marked non-repeating when it is constructed.
 */
package com.ixnodor.transform.design.webforms;

public class UIFieldGroup extends UIFieldGroupBase {

  public UIFieldGroup(String name) {
    super(name);
    setRepeating(false);
  }

}
