/*
 * Abstract base for function definitions that run an SQL string against a named data source. Both
 * values start empty, and validate flags each one that is missing.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public abstract class DBFunctionDef extends FunctionDef
{
  String dataSource="";
  String sqlString="";
  
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");

  private static final long serialVersionUID = -1134981302932510814L;


  /**
   * Without a name, the definition is called "Query".
   */
  public DBFunctionDef ()
  {
    super("Query");
  }

  public DBFunctionDef (String name)
  {
    super(name);
    setName(name);
  }

  public void setDataSource(String dataSource)
  {
    this.dataSource = dataSource;
  }

  public String getDataSource()
  {
    return dataSource;
  }

  public void setSQLString(String sqlString)
  {
    this.sqlString = sqlString;
  }

  public String getSQLString()
  {
    return sqlString;
  }
  

  /**
   * Adds to FunctionDef's checks. The two tests are independent, so both errors can be reported in
   * one pass, each with no element or field attached.
   */
  public void validate(ValidationMessageListener listener)
  {
    super.validate(listener);
    if((getSQLString() == null) || (getSQLString().equals("")))
    {
      listener.validationError("", "SQL string not specified",
        null, null);
    }

    if((getDataSource() == null) || (getDataSource().equals("")))
    {
      listener.validationError("", "Data Source not specified",
        null, null);
    }
  }
  
  
  
}
