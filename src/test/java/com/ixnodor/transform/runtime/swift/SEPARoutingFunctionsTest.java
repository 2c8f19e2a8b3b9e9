/*
 * Builds one record of each directory version, with readiness and start dates in the past, and
 * evaluates that version's operational predicate for today. The record's end date is then moved
 * from yesterday to today.
 */
package com.ixnodor.transform.runtime.swift;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.formula.DateFunctions;

import java.util.Date;

import org.junit.Test;

/**
 * Which directory records the routing functions count as operational today.
 */
public class SEPARoutingFunctionsTest {

    /**
     * Taken once for the class, so every date in the test is measured from the same day.
     */
    private static final Date TODAY = DateFunctions.today();

    private static Date daysAgo(int days) {
        return DateFunctions.addDays(TODAY, -days);
    }

    @Test
    public void aRecordWhoseValidityEndedIsNotOperational() throws Exception {
        DataObject v2 = new SEPARouting();
        v2.setField("SERVICE LEVEL", "SEPA");
        v2.setField("SCHEME INSTRUMENT", "SCT");
        v2.setField("OPERATIONAL READINESS DATE", daysAgo(20));
        v2.setField("VALID FROM", daysAgo(30));
        // Validity ended yesterday, so the predicate rejects the record.
        v2.setField("VALID TO", daysAgo(1));
        SEPARoutingFunctionsV2.OperationalReadyPredicate v2Today =
                new SEPARoutingFunctionsV2.OperationalReadyPredicate("SEPA", "SCT", TODAY);
        assertFalse(v2Today.evaluate(v2));
        // An end date of today still counts, so the end of validity is inclusive.
        v2.setField("VALID TO", TODAY);
        assertTrue(v2Today.evaluate(v2));

        DataObject v3 = new SEPARoutingV3();
        v3.setField("SCHEME", "SCT");
        v3.setField("ADHERENCE START DATE", daysAgo(20));
        v3.setField("START DATE", daysAgo(30));
        v3.setField("STOP DATE", daysAgo(1));
        SEPARoutingFunctionsV3.OperationalReadyPredicate v3Today =
                new SEPARoutingFunctionsV3.OperationalReadyPredicate("SCT", TODAY);
        assertFalse(v3Today.evaluate(v3));
        // The version 3 record behaves the same way, with STOP DATE as its end date.
        v3.setField("STOP DATE", TODAY);
        assertTrue(v3Today.evaluate(v3));
    }
}
