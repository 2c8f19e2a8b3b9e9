/*
 * A field-bound formula variable that also carries a fixed string value, which getValue returns
 * instead of the base null.
 */
package com.ixnodor.transform.design.formula.transform;

import com.ixnodor.transform.design.DataField;

public class ConstFieldInfo extends FieldVariableInfo
{
  private String value;
  public ConstFieldInfo(String name, Object formulaType, DataField fld, String value)
  {
    super(name, formulaType, fld);
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }
}
