/*
 * A leaf test item: it counts as one test, has no descendants and reports its type as "testcase".
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.Predicate;

public class TestCase extends AbstractTestItem {


	public static final String TESTCASE = "testcase";

	//
	//Creation/Lifecycles
	//

	/**
	 * No argument constructor
	 */
	public TestCase() {
		super();
	}
	public String getType(){
		return TESTCASE;
	}

	public boolean isAncestorOf(TestItem testItem){
		return false;
	}
	public int getTotalTests(){
		return 1;
	}
	public int getTotalTests(Predicate predicate){
		// Counts 1 when the predicate accepts this case and 0 otherwise.
		if (predicate.evaluate(this)){
			return getTotalTests();
		}
		return 0;
	}

}
