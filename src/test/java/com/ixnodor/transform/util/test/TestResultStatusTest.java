/*
 * Checks that Status.union combines two statuses into the more severe one, which is how a group's
 * status is taken from its cases.
 */
package com.ixnodor.transform.util.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TestResultStatusTest {

    @Test
    public void groupStatusIsTheMostSevereOfItsCases() {
        TestResult.Status status = TestResult.Status.Success;
        // The assertions imply this order: Skipped ranks below Success, Success below Failed, and
        // Failed below Error, while Unknown outranks Success.
        assertEquals(TestResult.Status.Success, status.union(TestResult.Status.Skipped));
        status = status.union(TestResult.Status.Failed);
        assertEquals(TestResult.Status.Failed, status.union(TestResult.Status.Success));
        assertEquals(TestResult.Status.Error, status.union(TestResult.Status.Error));
        assertEquals(TestResult.Status.Unknown, TestResult.Status.Success.union(TestResult.Status.Unknown));
    }
}
