/*
 * Serializes a suite's results to an XML file: the whole document, from the XML declaration
 * through a testsuite element with the suite's name, module and root directory and an element per
 * direct child, is built in memory and written with one IOUtil.write call.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TestResultXML {   
   public static void write(TestSuiteResult testSuiteResult, String fileName) throws ParserConfigurationException, SAXException, IOException {
      TestSuite testSuite = testSuiteResult.getTestSuite();
      StringBuffer toRet = new StringBuffer();
      XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();

      toRet.append(xmlWriterUtil.getXMLDecl());

      toRet.append(xmlWriterUtil.startTag("testsuite"));
      toRet.append(xmlWriterUtil.tagValueIgnoreEmpty("name", testSuite.getName()));
      toRet.append(xmlWriterUtil.tagValueIgnoreEmpty("module", testSuite.getModule()));
      toRet.append(xmlWriterUtil.tagValueIgnoreEmpty("root-directory", testSuite.getRootDirectory()));

      // The suite is passed as the group to walk, so its direct children form the first level
      // written.
      writeItems(testSuiteResult, testSuite, toRet, xmlWriterUtil);

      toRet.append(xmlWriterUtil.endTag("testsuite"));
      
      IOUtil.write(fileName, toRet.toString());
   }
   
   private static void writeItems(TestSuiteResult testSuiteResult, TestGroup testGroup, StringBuffer toRet, XMLWriterUtil xmlWriterUtil) {
      List<TestItem> testItems = testGroup.getTestItems();
      for (int i = 0; i < testItems.size(); i++) {
         TestItem testItem = testItems.get(i);
         // Cases go to writeTestCase and groups to writeTestGroup; items of neither type are not
         // written.
         if (testItem instanceof TestCase) {
            writeTestCase(testSuiteResult, (TestCase) testItem, xmlWriterUtil, toRet);
         }
         if (testItem instanceof TestGroup) {
            writeTestGroup(testSuiteResult, (TestGroup) testItem, xmlWriterUtil, toRet);
         }
      }
   }

   private static void writeTestGroup(TestSuiteResult testSuiteResult, TestGroup testItem, XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
   }

   private static void writeTestCase(TestSuiteResult testSuiteResult, TestCase testCase, XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
      // Each case becomes a test element holding its name.
      toRet.append(xmlWriterUtil.startTag("test"));
      toRet.append(xmlWriterUtil.tagValueIgnoreEmpty("name", testCase.getName()));
      
      testSuiteResult.getResult(testCase);
      
      toRet.append(xmlWriterUtil.endTag("test"));
   }
}
