/*
 * Database settings attached to a formula function: data source, SQL text and an operation type
 * that starts as QUERY. validate receives the owning FormulaFunctionDef so subclasses can check it
 * against these settings. Here it only requires non-empty SQL and a data source.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public abstract class DBInfo
{
  String dataSource="";
  String sqlString="";
  DBOperationType dbOperationType = DBOperationType.QUERY;
  
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");

  private static final long serialVersionUID = -1134981302932510814L;


  public DBInfo ()
  {

  }

  public DBOperationType getDbOperationType()
  {
    return dbOperationType;
  }

  public void setDbOperationType(DBOperationType dbOperationType)
  {
    this.dbOperationType = dbOperationType;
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
   * Unlike DBFunctionDef, each error names its field ("SQL" or "DataSource") in the last argument.
   * The function definition is not consulted here.
   */
  public void validate(FormulaFunctionDef formulaFunctionDef, ValidationMessageListener listener)
  {
    if((getSQLString() == null) || (getSQLString().equals("")))
    {
      listener.validationError("", "SQL string not specified",
        null, "SQL");
    }

    if((getDataSource() == null) || (getDataSource().equals("")))
    {
      listener.validationError("", "Data Source not specified",
        null, "DataSource");
    }
  }

  /**
   * Shows the SQL text, so the value may be empty.
   */
  public String toString()
  {
    return getSQLString();
  }
  

  
  
  
}
