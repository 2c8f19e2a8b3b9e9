/*
 * Resolves the effective settings of a test item by walking its parent chain up to the root.
 * Single values come from the nearest item with a non-empty one; parameters merge by position with
 * inherit placeholders filled from ancestors; context properties and tags are gathered from every
 * level; comparison options merge level by level. Error directories fall back to output
 * directories.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestPropertiesHelper {

   public static List<Parameter> getParameters(TestItem testItem) {
      List<Parameter> toRet = new ArrayList<Parameter>();
      getParameters(testItem, toRet);

      return toRet;
   }

   public static void getParameters(TestItem testItem, List<Parameter> toRet) {
      List<Parameter> parameters = testItem.getParameters();
      for (int i = 0; i < parameters.size(); i++) {
         Parameter parameter = parameters.get(i);
         // A position already filled by a nearer item stays unless that entry reports isInherit;
         // longer ancestor lists append their extras. Example: case [inherit, f.xml], group
         // [g.cfg], suite [s.cfg, y, z] gives [g.cfg, f.xml, z].
         if (toRet.size() > i) {
            Parameter addParam = toRet.get(i);
            if (addParam.isInherit()) {
               toRet.set(i, parameter);
            }
         } else {
            toRet.add(parameter);
         }
      }
      if (testItem.getParent() != null) {
         getParameters(testItem.getParent(), toRet);
      }
   }

   public static List<Property> getContextProperties(TestItem testItem) {
      List<Property> toRet = new ArrayList<Property>();
      getContextProperties(testItem, toRet);
      return toRet;
   }

   public static void getContextProperties(TestItem testItem, List<Property> toRet) {
      // Recurses before adding, so the root's properties come first and the item's own last;
      // same-named entries are all kept.
      if (testItem.getParent() != null) {
         getContextProperties(testItem.getParent(), toRet);
      }
      List<Property> contextProperties = testItem.getContextProperties();
      toRet.addAll(contextProperties);
   }

   public static TestComparisonOptions getTestComparisonOptions(TestItem testItem) {
      TestComparisonOptions testComparisonOptions = testItem.getTestComparisonOptions();
      // With no setting of its own the item takes the parent's resolved options outright;
      // otherwise its options are merged with the parent's, which are themselves resolved up to
      // the root.
      if (! TestComparisonOptions.hasSetting(testComparisonOptions)) {
         if (testItem.getParent() != null) {
            return getTestComparisonOptions(testItem.getParent());
         }
      } else {
         if (testItem.getParent() != null) {
            TestComparisonOptions parentOptions = getTestComparisonOptions(testItem.getParent());
            testComparisonOptions = testComparisonOptions.merge(parentOptions);            
         }
      }
      return testComparisonOptions;
   }

   public static String getTestEntity(TestItem testItem) {
      if (StringUtils.isNotEmpty(testItem.getTestEntity())) {
         return testItem.getTestEntity();
      } else if (testItem.getParent() != null) {
         return getTestEntity(testItem.getParent());
      }
      return null;
   }
   
   public static List<String> getOperations(TestItem testItem) {
      // The nearest non-empty list wins; at the root its own empty list is returned rather than
      // null.
      if (testItem.getOperations().size() > 0) {
         return testItem.getOperations();
      }
      if (testItem.getParent() != null) {
         return getOperations(testItem.getParent());
      }
      return testItem.getOperations();
   }


   public static List<String> getTags(TestItem testItem) {
      List<String> toRet = new ArrayList<String>();
      getTags(testItem, toRet);
      return toRet;
   }
   
   static void getTags(TestItem testItem, List<String> toRet) {
      // Tags accumulate from the item up to the root, nearest first, duplicates kept.
      toRet.addAll(testItem.getTags());
      if (testItem.getParent() != null) {
         getTags(testItem.getParent(), toRet);
      }
   }
   
   public static String getAbsoluteRootDirectory(TestItem testItem) {
   	TestSuite testSuite = testItem.getTestSuite();
   	
   	String testSuiteXML = testSuite.getFileName();
      // The suite file's folder is the base: an empty root directory means that folder, otherwise
      // the setting is resolved against it, e.g. suite file /t/s.xml with root ../data resolves
      // from /t.
      String testSuiteRoot = new File(testSuiteXML).getAbsoluteFile().getParent();
      
      String rootDirectory = getRootDirectory(testItem);
      
      if (StringUtils.isEmpty(rootDirectory)) {
      	rootDirectory = testSuiteRoot;
      }
      else {
      	rootDirectory = IOUtil.getAbsolutePath(testSuiteRoot, rootDirectory);
      }
      
      return rootDirectory;
   }

   public static String getRootDirectory(TestItem testItem) {
      return testItem.getTestSuite().getRootDirectory();
   }
   
   public static String getOutputDirectory(TestItem testItem) {
      // Nearest non-empty value up the chain, or null past the root; the file patterns and
      // expected output directory follow the same rule.
      if (StringUtils.isNotEmpty(testItem.getOutputDirectory())) {
         return testItem.getOutputDirectory();
      }
      if (testItem.getParent() != null) {
         return getOutputDirectory(testItem.getParent());
      }
      return null;
   }

   public static String getErrorDirectory(TestItem testItem) {
      // The whole chain is searched for an error directory first, so a group's error directory
      // beats the item's own output directory.
      for (TestItem item = testItem; item != null; item = item.getParent()) {
         if (StringUtils.isNotEmpty(item.getErrorDirectory())) {
            return item.getErrorDirectory();
         }
      }
      return getOutputDirectory(testItem);
   }

   public static String getOutputFilePattern(TestItem testItem) {
      if (StringUtils.isNotEmpty(testItem.getOutputFilePattern())) {
         return testItem.getOutputFilePattern();
      }
      if (testItem.getParent() != null) {
         return getOutputFilePattern(testItem.getParent());
      }
      return null;
   }

   public static String getErrorFilePattern(TestItem testItem) {
      if (StringUtils.isNotEmpty(testItem.getErrorFilePattern())) {
         return testItem.getErrorFilePattern();
      }
      if (testItem.getParent() != null) {
         return getErrorFilePattern(testItem.getParent());
      }
      return null;
   }
   
   public static String getExpectedOutputDirectory(TestItem testItem) {
      if (StringUtils.isNotEmpty(testItem.getExpectedOutputDirectory())) {
         return testItem.getExpectedOutputDirectory();
      }
      if (testItem.getParent() != null) {
         return getExpectedOutputDirectory(testItem.getParent());
      }
      return null;
   }

   public static String getExpectedErrorDirectory(TestItem testItem) {
      for (TestItem item = testItem; item != null; item = item.getParent()) {
         if (StringUtils.isNotEmpty(item.getExpectedErrorDirectory())) {
            return item.getExpectedErrorDirectory();
         }
      }
      return getExpectedOutputDirectory(testItem);
   }
   /**
    * The time limit in milliseconds, from the nearest "maximumTime" context property of the case
    * or its groups; -1 when none sets one.
    */
   public static long getMaximumTime(TestCase testCase) {
      List<Property> properties = getContextProperties(testCase);
      // Scans from the end because properties are ordered root first, so the case's own value
      // wins; a value that is not a number after trimming makes Long.parseLong throw
      // NumberFormatException.
      for (int i = properties.size() - 1; i >= 0; i--) {
         Property property = properties.get(i);
         if ("maximumTime".equals(property.getName()) && StringUtils.isNotEmpty(property.getValue())) {
            return Long.parseLong(property.getValue().trim());
         }
      }
      return -1;
   }
}
