/*
 * Settings a test item may declare for itself: comparison options, test entity and its type,
 * operations, tags, context properties, and output, error and expected directories and file
 * patterns. TestPropertiesHelper combines these along the getParent chain to get effective values.
 */
package com.ixnodor.transform.util.test;

import java.util.List;

public interface TestProperties {   
   
   public TestComparisonOptions getTestComparisonOptions();

   /**
    * @param testComparisonOptions The testComparisonOptions to set.
    */
   public void setTestComparisonOptions(TestComparisonOptions testComparisonOptions);

   public String getTestEntityType();

   public void setTestEntityType(String testEntityType);

   public String getTestEntity();

   public void setTestEntity(String testEntity);
   

   public void addOperations(List operations);
   
   public void setOperations(String operations);

   public List<String> getOperations();
   
   public void setTags(String tags);

   public List<String> getTags();

   public List<Property> getContextProperties();

   /**
    * @return Returns the outputFileNamePattern.
    */
   public String getOutputFilePattern();

   public String getOutputDirectory();
   
   public String getErrorFilePattern();

   public String getErrorDirectory();

   public String getExpectedOutputDirectory();
   
   public String getExpectedErrorDirectory();

   public void setOutputDirectory(String outputDirectory);

   public void setOutputFilePattern(String outputFilePattern);

   public void setErrorDirectory(String errorDirectory);

   public void setErrorFilePattern(String errorFilePattern);

   public void setExpectedOutputDirectory(String expectedOutputDirectory);
   
   public void setExpectedErrorDirectory(String expectedErrorDirectory);

   /**
    * Context properties are name/value pairs; TestPropertiesHelper lists an item's after its
    * ancestors', so the nearest comes last.
    */
   public void addContextProperty(String name, String value);
   
   public TestGroup getParent();
   
   public TestSuite getTestSuite();
}
