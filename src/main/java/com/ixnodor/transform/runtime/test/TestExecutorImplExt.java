/*
 * Extends the test executor so its skip predicate combines a coverage predicate, built from the
 * execution options, with the parent's predicate through AndPredicate.
 */
package com.ixnodor.transform.runtime.test;

import com.ixnodor.transform.util.AndPredicate;
import com.ixnodor.transform.util.Predicate;

public class TestExecutorImplExt extends TestExecutorImpl {

    @Override
    protected Predicate createSkipPredicate() {
        CoveragePredicate coveragePredicate
            = new CoveragePredicate(testExecutionOptions);
        return new AndPredicate(coveragePredicate, super.createSkipPredicate());
    }

}
