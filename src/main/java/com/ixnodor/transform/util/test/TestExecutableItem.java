/*
 * Members shared by executable items: a test entity, parameters, operations and the suite the item
 * belongs to.
 */
package com.ixnodor.transform.util.test;

import java.util.List;

public interface TestExecutableItem {

	String getTestEntity();

	void setTestEntity(String testEntity);

	List<Parameter> getParameters();

	void setParameters(List parameters);

	void setOperations(String operations);

	List<String> getOperations();

	TestSuite getTestSuite();

}
