/*
 * Models a named node in a tree of test items: an ordered list of child cases and groups, each
 * linked back to this group as its parent so that ancestry and inherited settings can be looked up
 * from below. Test counts add up the children's counts, gated by a predicate at each group. A
 * group with a file parameter containing ? or * can be expanded: each matching file becomes a test
 * case and each subfolder a subgroup expanded the same way, and same-named items already present
 * pass on their settings through inheritFrom.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.GlobFilenameFilter;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.NoOpPredicate;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestGroup extends AbstractTestItem {
   public static final String GROUP = "group";
   /**
    * Children in insertion order; expand and inheritFrom replace the whole list rather than
    * editing it.
    */
   List<TestItem> testItems = new ArrayList<TestItem>();

   public TestGroup(String name) {
      this.name = name;
   }

   public String toString() {
      return name;
   }

   public List<TestItem> getTestItems() {
      return testItems;
   }

   /* (non-Javadoc)
    * @see com.ixnodor.transform.util.test.TestItem#getType()
    */
   public String getType() {
      return GROUP;
   }

   /* (non-Javadoc)
    * @see com.ixnodor.transform.util.test.TestItem#isAncestorOf(com.ixnodor.transform.util.test.TestItem)
    */
   public boolean isAncestorOf(TestItem testItem) {
      // Walks up one level per call: true if this group is the item's direct parent or an ancestor
      // of that parent, false once the chain reaches a null parent.
      TestGroup parent = testItem.getParent();
      return parent == this || (parent != null && isAncestorOf(parent));
   }

   public void add(TestItem testCase) {
      testItems.add(testCase);
      // Setting the parent here is what lets isAncestorOf and inherited property lookups reach
      // this group from the child.
      testCase.setParent(this);
   }

   public void delete(TestItem testCase) {
      testItems.remove(testCase);
   }

   /* (non-Javadoc)
    * @see com.ixnodor.transform.util.test.TestItem#getTotalTests()
    */
   public int getTotalTests() {
      return getTotalTests(new NoOpPredicate());
   }

   public int getTotalTests(Predicate predicate) {
      // A group the predicate rejects contributes 0 for its whole subtree, so none of its children
      // are asked.
      if (! predicate.evaluate(this)) {
         return 0;
      }
      return getTotalTestsImpl(predicate);   
   }

   private int getTotalTestsImpl(Predicate predicate) {
      int count = 0;
      for (int i = 0; i < testItems.size(); i++) {
         TestItem testItem = testItems.get(i);
         count += testItem.getTotalTests(predicate);
      }
      return count;
   }

   public TestItem getItem(String name) {
      for (int i = 0; i < testItems.size(); i++) {
         TestItem testItem = testItems.get(i);
         // Returns the first child with that name, or null when none matches.
         if (testItem.getName().equals(name)) {
            return testItem;
         }
      }
      return null;
   }

   public void expand() {
      int wildCardIndex = findWildCardIndex();
      if (wildCardIndex != -1) {
         expand(wildCardIndex);
      }
   }

   public boolean isWildcardGroup() {
      return findWildCardIndex() != -1;
   }
   
   /**
    * Index of the first file parameter whose value contains ? or *, or -1; only that one parameter
    * is expanded.
    */
   private int findWildCardIndex() {
      List<Parameter> parameters = getParameters();
      for (int i = 0; i < parameters.size(); i++) {
         Parameter parameter = parameters.get(i);
         if (parameter.isFile() && StringUtils.indexOneOf(parameter.getValue(), "?*") != -1) {
            return i;
         }
      }
      return -1;
   }

   private void expand(int wildCardParamIndex) {
      Parameter parameter = getParameters().get(wildCardParamIndex);
      String value = parameter.getValue();
      String testSuiteFolder = getTestSuite().getFolderName();
      String absolutePath = IOUtil.getAbsolutePath(testSuiteFolder, value);
      File file = new File(absolutePath);
      String parent = file.getParent();
      expand(parent, file.getName(), wildCardParamIndex);
   }

   private void expand(String folder, String wildcard, int wildCardParamIndex) {
      TestGroup thisGroup = this;
      String testSuiteFolder = thisGroup.getTestSuite().getFolderName();
      GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(wildcard);
      List<TestItem> newTestItems = new ArrayList<TestItem>();
      // Results go to a new list; the current children stay in place until the end so findTestCase
      // and findTestGroup can still find same-named items.
      List allFiles = IOUtil.getAllFiles(folder, false, globFilenameFilter);
      for (int i = 0; i < allFiles.size(); i++) {
         String fileName = (String) allFiles.get(i);
         File subFile = new File(fileName);
         String fullPath = subFile.getAbsolutePath();
         String baseName = IOUtil.getBaseName(fullPath);
         TestCase testCase = new TestCase();
         testCase.setName(baseName);
         // Inherit placeholders fill the positions before the wildcard index so the file parameter
         // lands at the wildcard's index; with index 1 a match gets [inherit, path].
         for (int j = 0; j < wildCardParamIndex; j++) {
            testCase.addParameter(null, "inherit");
         }
         testCase.addParameter(IOUtil.getRelativePath(testSuiteFolder, fullPath), "file");
         newTestItems.add(testCase);
         testCase.setParent(thisGroup);

         TestCase existing = findTestCase(baseName);
         if (existing != null) {
            testCase.inheritFrom(existing);
         }
      }
      // listFiles returns null when the folder cannot be listed, and then no subgroups are added.
      File[] files = new File(folder).listFiles();
      if (files != null) {
         for (int i = 0; i < files.length; i++) {
            File subFile = files[i];
            if (subFile.isDirectory()) {
               String groupName = subFile.getName();
               TestGroup subGroup = new TestGroup(groupName);
               // The parent is set before the recursive expand, which asks the subgroup for its
               // test suite.
               subGroup.setParent(this);
               newTestItems.add(subGroup);
               TestGroup existing = findTestGroup(groupName);
               if (existing != null) {
                  subGroup.inheritFrom(existing);
               }
               subGroup.expand(subFile.getPath(), wildcard, wildCardParamIndex);
            }
         }
      }
      // Old children not matched by a file or subfolder are no longer in this group after this
      // assignment.
      testItems = newTestItems;
   }

   public void inheritFrom(TestItem existing) {
      super.inheritFrom(existing);
      TestGroup existingGroup = (TestGroup) existing;
      // Both groups now refer to one list object, so a later add or delete on either shows in
      // both; existing must be a TestGroup or the cast throws ClassCastException.
      testItems = existingGroup.testItems;
   }

   /**
    * Matches type and name together, so a subgroup never stands in for a case of the same name.
    */
   private TestCase findTestCase(String baseName) {
      for (int i = 0; i < testItems.size(); i++) {
         TestItem testItem = testItems.get(i);
         if (testItem instanceof TestCase && testItem.getName().equals(baseName)) {
            return (TestCase) testItem;
         }
      }
      return null;
   }

   private TestGroup findTestGroup(String baseName) {
      for (int i = 0; i < testItems.size(); i++) {
         TestItem testItem = testItems.get(i);
         if (testItem instanceof TestGroup && testItem.getName().equals(baseName)) {
            return (TestGroup) testItem;
         }
      }
      return null;
   }
}
