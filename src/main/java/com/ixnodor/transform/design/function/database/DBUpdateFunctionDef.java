/*
 * Database function for insert or update statements. It keeps DBFunctionDef's SQL and data source
 * checks unchanged and reports the designer integer type as its result type.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.ValidationMessageListener;

public class DBUpdateFunctionDef extends DBFunctionDef
{
  private static final long serialVersionUID = 4504922193298242160L;

  public DBUpdateFunctionDef ()
  {
    super("Query");
  }

  public DBUpdateFunctionDef (String queryName)
  {
    super(queryName);
    setName (queryName);
  }



  public void validate(ValidationMessageListener listener)
  {
    super.validate(listener);
  }

  public Object getResultType()
  {
    return DataTypeConstants.DESIGNER_INT_TYPE;
  }


}
