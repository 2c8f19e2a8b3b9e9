/*
 * Banner dialog panel whose subclasses set and return one edited value.
 */
package com.ixnodor.transform.swing;

public abstract class DetailPanel extends BannerDialogPanel{

  public abstract void setValue(Object value);
  public abstract Object getValue();


}
