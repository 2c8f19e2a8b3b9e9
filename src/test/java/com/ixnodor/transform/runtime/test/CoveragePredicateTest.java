/*
 * Counts the cases a CoveragePredicate admits in a suite that holds a two-case group and one
 * top-level case.
 */
package com.ixnodor.transform.runtime.test;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.util.test.TestCase;
import com.ixnodor.transform.util.test.TestExecutionOptions;
import com.ixnodor.transform.util.test.TestGroup;
import com.ixnodor.transform.util.test.TestSuite;

import org.junit.Test;

/**
 * The cases a coverage run executes: each chosen path, relative to the suite, selects that case
 * or, as a prefix, a whole group; with none chosen, all run.
 */
public class CoveragePredicateTest {

    private static TestCase testCase(String name) {
        TestCase testCase = new TestCase();
        testCase.setName(name);
        return testCase;
    }

    @Test
    public void chosenPathsSelectCasesAndGroups() {
        TestSuite suite = new TestSuite("orders.xml");
        TestGroup credit = new TestGroup("credit");
        credit.add(testCase("c1"));
        credit.add(testCase("c2"));
        suite.add(credit);
        suite.add(testCase("d1"));

        TestExecutionOptions options = new TestExecutionOptions();
        // With no cases chosen, all 3 count. CREDIT/c2,d1 lists two paths separated by a comma,
        // and its upper-case group name still matches credit, so it gives 2. credit alone, as a
        // prefix, admits c1 and c2.
        assertEquals(3, suite.getTotalTests(new CoveragePredicate(options)));
        options.setExecuteTestCases("CREDIT/c2,d1");
        assertEquals(2, suite.getTotalTests(new CoveragePredicate(options)));
        options.setExecuteTestCases("credit");
        assertEquals(2, suite.getTotalTests(new CoveragePredicate(options)));
    }
}
