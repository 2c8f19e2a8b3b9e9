/*
 * Query-type database function that describes its result columns in a ResultsDataFormat and
 * exposes them, wrapped in a DataFormatCollection, as its result type. It also records a caching
 * mode as one of three int constants, plus a map of sample values. validate adds column checks on
 * top of the SQL and data source checks.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class DBQueryFunctionDef extends DBFunctionDef
{

  public static final int NO_CACHE = 0;
  public static final int CACHE_GLOBALLY = 1;
  public static final int CACHE_LOCALLY = 2;

  /**
   * The setter accepts any int; only NO_CACHE, CACHE_GLOBALLY and CACHE_LOCALLY are defined.
   */
  int cacheType = NO_CACHE;

  ResultsDataFormat results = new ResultsDataFormat("Results");
  /**
   * Built while field initialisers run, after the superclass constructor but before this class's
   * constructor body.
   */
  DataFormatCollection resultsCollection = new DataFormatCollection(getFunctionName(), results);

  transient Map sampleValues = new HashMap();

  private static final long serialVersionUID = -220676274917131375L;


  public DBQueryFunctionDef ()
  {
    super("Query");
  }

  public DBQueryFunctionDef (String queryName)
  {
    super(queryName);
    setName(queryName);
    // Rebuilt after setName, since the initialiser's collection was made before the name was set.
    // The no-argument constructor keeps the initialiser's collection.
    this.resultsCollection = new DataFormatCollection(getFunctionName(), results);
  }

  /**
   * Each column name must be a Java identifier and unique. With columns id, name, id, the third is
   * reported as a duplicate, and every column is still validated in full.
   */
  public void validate(ValidationMessageListener listener)
  {
    super.validate(listener);

    int count = results.getFieldCount();
    HashSet resultSet = new HashSet();

    for(int i = 0; i < count; i++)
    {
      ResultField fld = (ResultField)results.getField(i);
      ValidationHelper.checkJavaIdentifier(fld.getName(), listener, "Results", fld, null);
      //Check for duplicate names
      if(resultSet.contains(fld.getName()))
      {
        listener.validationError("", "Duplicate result column name '" + fld.getName() + "'", fld, null);
      }

      resultSet.add(fld.getName());
      fld.validate(listener);
    }
  }

  public void setCacheType(int cacheType)
  {
    this.cacheType = cacheType;
  }

  public int getCacheType()
  {
    return cacheType;
  }

  public void setSampleValues(Map sampleValues)
  {
    this.sampleValues = sampleValues;
  }

  public Map getSampleValues()
  {
    return sampleValues;
  }

  public ResultsDataFormat getResultFormat()
  {
    return results;
  }

  /**
   * Returns the collection holding the results format.
   */
  public Object getResultType()
  {
    return resultsCollection;
  }



  public static class ResultsDataFormat extends DataFormat
  {


    public ResultsDataFormat(String name)
    {
      super(name);
      setSectionSupported(false);
    }

    /**
     * Numbers from the current count: an empty format suggests Column0, and after one field is
     * added, Column1.
     */
    public String getDefaultFieldName()
    {
      return "Column" + getFieldCount();
    }

    /**
     * Creates ResultField instances, which the cast in validate relies on.
     */
    public DataField createField(String name, DesignerType type)
    {
      return new ResultField(name, type);
    }

    private static final long serialVersionUID = 708173835884056135L;
  }

  public static class ResultField extends DataField
  {
    public ResultField(String name, DesignerType type)
    {
      super(name, type);
    }
  }
}
