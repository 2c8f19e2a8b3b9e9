/*
 * Describes a step bound to one TestSuite, which is given at construction and defaults to
 * BeforeSuite timing. The step has a name, a test entity and a parameter list. Operations are not
 * kept: setOperations ignores its value, and getOperations returns a new empty list each time.
 * clone copies the object and gives the copy its own list of cloned parameters, while the suite
 * reference stays shared.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExecutionInfo implements TestExecutableItem, Cloneable, Serializable {

	public ExecutionInfo(TestSuite testSuite) {
		this.testSuite = testSuite;
		executionTime = ExecutionTime.BeforeSuite;
	}

	public ExecutionTime getExecutionTime() {
		return executionTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setExecutionTime(ExecutionTime executionTime) {
		this.executionTime = executionTime;
	}
	public String getTestEntity() {
		return testEntity;
	}

	public void setTestEntity(String testEntity) {
		this.testEntity = testEntity;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List parameters) {
		this.parameters = parameters;		
	}

	public void setOperations(String operations) {
	}
	public List<String> getOperations() {
		return new ArrayList<String>();
	}

	public TestSuite getTestSuite() {
		return testSuite;
	}
	public void addParameter(String value, String type) {
		Parameter parameter = new Parameter(value, type);
		parameters.add(parameter);
		
	}
	public String toString(){
		return executionTime.toString();
	}
	ExecutionTime executionTime;
	String name;
	String testEntity;
	List<Parameter> parameters = new ArrayList<Parameter>();
	private TestSuite testSuite;
	public Object clone() {
		try{
			ExecutionInfo clone = (ExecutionInfo) super.clone();
			// Without this step the copy would share the parameter list and its Parameter objects
			// with the original.
			clone.parameters = AbstractTestItem.cloneList(parameters);
			return clone;
		}
		catch (CloneNotSupportedException ex) {
			// super.clone cannot fail here because the class implements Cloneable.
			throw new InternalError("");		
		}
	}
}
