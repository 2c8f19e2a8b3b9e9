/*
 * Database settings for a query-capable formula function: result columns exposed through a
 * DataFormatCollection, a CacheType and sample values. validate applies the base SQL and data
 * source checks, then return-type rules chosen by the operation type. getSQLPrepareStatement turns
 * SQL that names parameters as $name, or uses positional ?, into text with only ? placeholders. It
 * fills the caller's list with the parameter name for each placeholder, in order.
 */
package com.ixnodor.transform.design.function.database;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DBQueryInfo extends DBInfo
{
  CacheType cacheType = CacheType.NO_CACHE;

  ResultsDataFormat results = new ResultsDataFormat("Results");
  DataFormatCollection resultsCollection = new DataFormatCollection(results.getName(), results);

  transient Map sampleValues = new HashMap();

  private static final long serialVersionUID = -220676274917131375L;


  public DBQueryInfo()
  {
    this.resultsCollection = new DataFormatCollection(results.getName(), results);
    results.setReadWriteState(ReadWriteEnum.READ_WRITE);
  }

  /**
   * For QUERY it requires at least one result column, unique identifier names, and a return type
   * of Section, Any, DataObject or the first column's type. For UPDATE it requires int or void.
   * STORED_PROC gets only the base checks.
   */
  public void validate(FormulaFunctionDef formulaFunctionDef, ValidationMessageListener listener)
  {
    super.validate(formulaFunctionDef, listener);
    if(getDbOperationType() == DBOperationType.QUERY)
    {
      if (results.getFieldCount() == 0)
      {
        listener.validationError("",
            "The result format is not populated", "Result Format", null);
      }
      checkDuplicatesInResult(listener);
      //Check for function Signature
      DesignerType functionReturnType = formulaFunctionDef.getFunctionReturnType();

      // Skipped when there are no columns, which the empty-format error above already reports. For
      // example, an int return with a first column of string type is rejected, and the message
      // names that string type.
      if (functionReturnType != DataTypeConstants.DESIGNER_SECTION_TYPE &&
          ! (functionReturnType instanceof AnyDesignerType) &&
          functionReturnType != DataTypeConstants.DESIGNER_DATAOBJECT_TYPE &&
          results.getFieldCount() > 0)
      {
        DataField firstField = results.getField(0);
        DesignerType type = firstField.getType();

        // Types are compared by reference, so only the same DesignerType instance matches.
        if (functionReturnType != type)
        {
          listener.validationError("",
              "Invalid return type for query function. It should be " +
              "Any, Section, DataObject or the type of the first field in the result (" + type +
              ")",
              "Return", null);
        }
      }
    }else if(dbOperationType == DBOperationType.UPDATE){
      DesignerType functionReturnType = formulaFunctionDef.getFunctionReturnType();

      if (functionReturnType != DataTypeConstants.DESIGNER_INT_TYPE &&
          functionReturnType != DataTypeConstants.DESIGNER_VOID_TYPE)
      {
         listener.validationError("",
                                  "Invalid return type for update function. It should be integer or void",
                                  "Return", null);
      }

    }
  }

  /**
   * Same rules as DBQueryFunctionDef.validate: each name must be a Java identifier, each repeat
   * after the first is reported, and every column is validated.
   */
  private void checkDuplicatesInResult(ValidationMessageListener listener)
  {
    int count = results.getFieldCount();
    HashSet resultSet = new HashSet();

    for (int i = 0; i < count; i++)
    {
      ResultField fld = (ResultField) results.getField(i);
      ValidationHelper.checkJavaIdentifier(fld.getName(), listener, "Results",
                                           fld, null);
      //Check for duplicate names
      if (resultSet.contains(fld.getName()))
      {
        listener.validationError("",
                                 "Duplicate result column name '" +
                                 fld.getName() +
                                 "'", fld, null);
      }

      resultSet.add(fld.getName());
      fld.validate(listener);
    }
  }

  public void setCacheType(CacheType cacheType)
  {
    this.cacheType = cacheType;
  }

  public CacheType getCacheType()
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

    public String getDefaultFieldName()
    {
      return "Column" + getFieldCount();
    }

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

  
  /**
   * Scans character by character: identifier characters, including $, build a word. Any other
   * character first flushes the word through handleWord and is then copied, and a ? also records
   * the parameter at the next positional index. With parameters (id, name), "a = $name and b = ?"
   * becomes "a = ? and b = ?" with names [name, id], because positional ? are counted separately
   * from $ references.
   */
  public static String getSQLPrepareStatement(String sql, FunctionDef.ParametersDataFormat parametersDataFormat, List paramNames)
  {
    final StringBuffer outputSQL = new StringBuffer();
    String word = "";
    // Trimmed first, so leading and trailing whitespace never reach the output.
    sql = sql.trim();
    int questionIndex =0;
    for(int j=0; j < sql.length(); j++)
    {
      char c = sql.charAt(j);
      if(Character.isJavaIdentifierPart(c))
      {
        word += c;
      }
      else
      {
        handleWord(word, parametersDataFormat, paramNames, outputSQL);
        word = "";
        if(c == '?')
        {
          paramNames.add( parametersDataFormat.getField(questionIndex).getName());
          questionIndex ++;
        }
        outputSQL.append(c);
      }
    }
    handleWord(word, parametersDataFormat, paramNames, outputSQL); // handle the last word
    return outputSQL.toString();
  }

  /**
   * Replaces a word of the form $param with ? and records its name, when param is a field of the
   * format. Any other word, including an unknown $name, is copied unchanged, and an empty word
   * adds nothing.
   */
  private static void handleWord(String word, FunctionDef.ParametersDataFormat parametersDataFormat, List paramNames, StringBuffer outputSQL)
  {
    int index = getReplacementIndex(word, parametersDataFormat);
    if(index == -1)
    { // IF not replaced output the word
      outputSQL.append(word);
    }
    else
    {
      paramNames.add(parametersDataFormat.getField(index).getName());
      //replace it with ?
      outputSQL.append("?");
    }
  }

  /**
   *
   * @return replacement index
   */
  private static int getReplacementIndex(String word, DataFormat params)
  {
    // Words not starting with $ return -1 without touching params, so SQL with no $ words and no ?
    // never reads the parameter format.
    if (!word.startsWith("$"))
    {
      return -1;
    }
    word = word.substring(1); // remove $ sign
    final int index = params.findField(word);
    return index;
  }
  
}
