/*
 * Common contract for every node of the test tree: name and type, the parent link used to walk up
 * it, predicate-gated test counts, a skip flag and positional parameters, plus names for the
 * parse, validate, write, persist and process actions.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.Predicate;

import java.io.Serializable;
import java.util.List;

public interface TestItem extends TestProperties, TestExecutableItem, Serializable {
   public static final String PARSE_ACTION = "parse";
   public static final String VALIDATE_ACTION = "validate";
   public static final String WRITE_ACTION = "write";
   public static final String PERSIST_ACTION = "persist";
   public static final String PROCESS_ACTION = "process";
   
   public String getName();
   
   public String getType();
   
   public TestGroup getParent();
   
   public String getDescription();
   
   public void setParent(TestGroup parent);
   
   public List<String> getTags();
   
   public TestSuite getTestSuite();
   
   public boolean isAncestorOf(TestItem testItem);
   
   public int getTotalTests();
   
   public int getTotalTests(Predicate predicate);
   
   public boolean isSkip();
   
   public void setSkip(boolean skip);
   
   /**
    * Parameters are positional; an inherit entry at an index is filled from an ancestor by
    * TestPropertiesHelper.getParameters.
    */
   public List<Parameter> getParameters();

   public void setParameters(List parameters);
   
   public void addParameter(String value, String type);

   /**
    * The hooks run before or after this item; only a suite holds any.
    */
   public List<ExecutionInfo> getExecutionInfos();

}
