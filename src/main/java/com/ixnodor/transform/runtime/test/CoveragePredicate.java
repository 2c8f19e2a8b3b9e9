/*
 * Decides which test items run, using a comma-separated list taken from TestExecutionOptions. An
 * empty list lets everything pass. Otherwise groups always pass, and an item passes when its path
 * relative to the suite equals a listed entry or starts with one.
 */
package com.ixnodor.transform.runtime.test;

import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.test.AbstractTestItem;
import com.ixnodor.transform.util.test.TestExecutionOptions;
import com.ixnodor.transform.util.test.TestGroup;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class CoveragePredicate implements Predicate {
	/**
	 * With case-insensitive ordering, contains ignores case, and entries that differ only in case
	 * collapse into one.
	 */
	private Set<String> includeTestCases = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
	private boolean includeAll = true;

	CoveragePredicate(TestExecutionOptions executionOptions) {
		this(executionOptions.getExecuteTestCases());
	}
	private CoveragePredicate(String includeTestCases) {
		if (StringUtils.isNotEmpty(includeTestCases)) {
			this.includeAll = false;
			// Pieces are not trimmed, so "a, b" stores " b" with its leading space.
			String[] split = includeTestCases.split(",");
			for (String string : split) {
				if ( StringUtils.isNotEmpty(string)) {
					Collections.addAll(this.includeTestCases, string);
				}
			}
		}
	}
	@Override
	public boolean evaluate(Object obj) {
		if (includeAll) {
			return true;
		}
		if (obj instanceof TestGroup) {
			return true;
		}
		// Any non-group object is cast here, so every object evaluated is expected to be an
		// AbstractTestItem.
		AbstractTestItem toExecute = (AbstractTestItem)obj;
		String pathRelativeToTestSuite = AbstractTestItem.getPathRelativeToTestSuite(toExecute);
		if (includeTestCases.contains(pathRelativeToTestSuite)) {
			return true;
		}
		// Also include test cases whose path starts with an included path
		for (String it : includeTestCases) {
			// startsWith is case-sensitive, unlike contains. For example, the entry "suite/a"
			// matches both "suite/a/b" and "suite/ab".
			if (pathRelativeToTestSuite.startsWith(it)) {
				return true;
			}
		}
		return false;
	}

}
