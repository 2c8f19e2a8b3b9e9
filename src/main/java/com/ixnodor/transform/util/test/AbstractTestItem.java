/*
 * Holds the settings shared by every test item and links the item into a tree of TestGroup
 * parents. The settings are a name, description, tags, operations, output, error and expected
 * directories with file patterns, a skip flag, comparison options, context properties and
 * parameters. String setters for tags and operations split a comma separated value into a list
 * through toList. inheritFrom copies another item into this one: single values are replaced,
 * comparison options are cloned, and tags, operations and context properties are appended to what
 * this item already holds. Parameters marked as inherited are then replaced by position. Parent
 * links are walked upward to find the enclosing TestSuite or to build a path relative to it.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.DiffOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractTestItem implements TestItem {

	//
	//Creation/Lifecycles
	//

	/**
	 * No argument constructor
	 */
	public AbstractTestItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription(){
		return description;
	}
	public void setDescription(String description){
		this.description = description;
	}

	public String getTestEntityType() {
		return testEntityType;
	}

	public void setTestEntityType(String testEntityType) {
		this.testEntityType = testEntityType;
	}

	public String getTestEntity() {
		return testEntity;
	}

	public void setTestEntity(String testEntity) {
		this.testEntity = testEntity;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}
	public String getOutputFilePattern() {
		return outputFilePattern;
	}

	public void setOutputFilePattern(String outputFilePattern) {
		this.outputFilePattern = outputFilePattern;
	}

	public String getErrorDirectory() {
		return errorDirectory;
	}

	public void setErrorDirectory(String errorDirectory) {
		this.errorDirectory = errorDirectory;
	}
	public String getErrorFilePattern() {
		return errorFilePattern;
	}

	public void setErrorFilePattern(String errorFilePattern) {
		this.errorFilePattern = errorFilePattern;
	}

	public String getExpectedOutputDirectory() {
		return expectedOutputDirectory;
	}

	public void setExpectedOutputDirectory(String expectedOutputDirectory) {
		this.expectedOutputDirectory = expectedOutputDirectory;
	}

	public String getExpectedErrorDirectory() {
		return expectedErrorDirectory;
	}

	public void setExpectedErrorDirectory(String expectedErrorDirectory) {
		this.expectedErrorDirectory = expectedErrorDirectory;
	}
	public boolean isSkip(){
		return skip;
	}
	public void setSkip(boolean skip){
		this.skip = skip;
	}
	public TestComparisonOptions getTestComparisonOptions() {
		return testComparisonOptions;
	}
	public void setTestComparisonOptions(
			TestComparisonOptions testComparisonOptions) {
		this.testComparisonOptions = testComparisonOptions;
	}

	public List<String> getOperations() {
		return operations;
	}
	public void setOperations(String operations) {
		setOperations(toList(operations));
	}
	/**
	 * Trims first so a value made only of spaces reaches StringUtils.fixEmpty as an empty string;
	 * null is passed on untrimmed.
	 */
	public static List<String> toList(String csv){
		if (csv != null){
			csv = csv.trim();
		}
		return ListUtil.fromCSV(StringUtils.fixEmpty(csv));
	}

	public void setOperations(List<String> operations) {
		this.operations = operations;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(String tags) {
		setTags(toList(tags));
	}

	/**
	 * List.remove(Object) drops only the first "" and the first " ", so a second blank entry
	 * stays. The list is changed in place and stored without a copy, so it must be non-null and
	 * mutable.
	 */
	public void setTags(List<String> tags) {
		tags.remove("");
		tags.remove(" ");
		this.tags = tags;
	}

	/**
	 * Appends without checking names, so a name can occur twice; in the map form the later value
	 * wins.
	 */
	public void addContextProperty(String name, String value) {
		Property property = new Property(name, value);
		contextProperties.add(property);

	}
	public List<Property> getContextProperties() {
		return contextProperties;
	}
	public Map getContextPropertiesAsMap() {
		return getContextPropertiesAsMap(contextProperties);
	}
	/**
	 * Puts the properties in list order, so for a repeated name Map.put leaves the value of the
	 * last property with that name.
	 */
	public static Map getContextPropertiesAsMap(List<Property> contextProperties) {
		Map map = new SequencedHashMap();
		for (int i = 0; i < contextProperties.size(); i++) {
			Property property = contextProperties.get(i);
			map.put(property.getName(), property.getValue());
		}
		return map;
	}
	
	/**
	 * Appends to the current list, which is the very list last given to setOperations, so the
	 * caller's list grows too.
	 */
	public void addOperations(List operations) {
		this.operations.addAll(operations);
	}
	public List<Parameter> getParameters() {
		return parameters;
	}
	public void setParameters(List parameters) {
		this.parameters = parameters;		
	}
	
	public void addParameter(String value, String type) {
		Parameter parameter = new Parameter(value, type);
		parameters.add(parameter);
	}

	public String toString() {
		return name;
	}
	/**
	 * Returns a fresh empty list on each call, so adding to it changes nothing on the item.
	 */
	public List<ExecutionInfo> getExecutionInfos() {
		return new ArrayList<ExecutionInfo>();
	}
	/**
	 * The names from below the item's suite down to the item, joined by '/'.
	 */
	public static String getPathRelativeToTestSuite(AbstractTestItem testItem) {
		// Example: case "c" in group "g2" inside "g1" inside suite "s" gives "g1/g2/c". The
		// suite's own name is left out; with no suite above, every ancestor's name is included.
		StringBuilder path = new StringBuilder(testItem.getName());
		TestGroup parent = testItem.getParent();
		while (parent != null && !(parent instanceof TestSuite)) {
			path.insert(0, parent.getName() + "/");
			parent = parent.getParent();
		}
		return path.toString();
	}
	public TestGroup getParent() {
		return parent;
	}
	public void setParent(TestGroup parent) {
		this.parent = parent;
	}
	/**
	 * An item that is itself a suite returns itself; otherwise the nearest suite above it, or null
	 * when none exists.
	 */
	public TestSuite getTestSuite() {
		if (this instanceof TestSuite){
			return (TestSuite) this;
		}
		TestGroup parent = getParent();
		while (parent != null){
			if (parent instanceof TestSuite){
				return (TestSuite) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}
	public void inheritFrom(TestItem existing){
		setName(existing.getName());
		setDescription(existing.getDescription());
		setSkip(existing.isSkip());
		// Cloned so that later changes to this item's options do not reach the existing item.
		setTestComparisonOptions(clone(existing.getTestComparisonOptions()));
		// Tags, operations and context properties are added after any this item already has, not
		// replacing them.
		tags.addAll(existing.getTags());
		setTestEntity(existing.getTestEntity());
		setTestEntityType(existing.getTestEntityType());
		operations.addAll(existing.getOperations());
		setOutputDirectory(existing.getOutputDirectory());
		setOutputFilePattern(existing.getOutputFilePattern());
		setErrorDirectory(existing.getErrorDirectory());
		setErrorFilePattern(existing.getErrorFilePattern());
		setExpectedOutputDirectory(existing.getExpectedOutputDirectory());
		setExpectedErrorDirectory(existing.getExpectedErrorDirectory());
		contextProperties.addAll(existing.getContextProperties());
		
		// Runs last, after the other fields are copied, and works on this item's own parameter
		// list.
		copyParameters(existing);
	}
	private static DiffOptions clone(DiffOptions diffOptions) {
		if (diffOptions != null){
			return (DiffOptions) diffOptions.clone();
		}
		return null;
	}
	private static TestComparisonOptions clone(TestComparisonOptions testComparisonOptions) {
		if (testComparisonOptions != null){
			return (TestComparisonOptions) testComparisonOptions.clone();
		}
		return null;
	}
	// Parameters marked as inherited take the value at the same position from the existing item.
	private void copyParameters(TestItem existing) {
		List<Parameter> existingParameters = existing.getParameters();
		for(int i=0; i<parameters.size(); i++){
			Parameter parameter = parameters.get(i);
			// Example: this item has three parameters and only index 1 is inherited. If the
			// existing item has two parameters, index 1 becomes its second parameter, the same
			// object and not a copy. If it has only one, index 1 is left as it is.
			if(parameter.isInherit() && existingParameters.size() > i){
				parameters.set(i, existingParameters.get(i));
			}
		} 
	}

	/**
	 * Returns a new list of clones, so changing the result leaves the source parameters untouched.
	 */
	public static List<Parameter> cloneList(List<Parameter> parameters) {
		List<Parameter> toRet = new ArrayList<Parameter>();
		for(int i=0; i<parameters.size(); i++){
			Parameter t = parameters.get(i); 
			toRet.add((Parameter) t.clone());
		}
		return toRet;
	}
	String name;
	String description;
	List<String> tags = new ArrayList<String>();
	String outputDirectory;
	String outputFilePattern;
	String errorDirectory;
	String errorFilePattern;
	String expectedOutputDirectory;
	String expectedErrorDirectory;
	boolean skip;
	List<Property> contextProperties = new ArrayList<Property>();
	String testEntityType;
	String testEntity;
	List<String> operations = new ArrayList<String>();
	List<Parameter> parameters = new ArrayList<Parameter>();
	/**
	 * Starts non-null, so getTestComparisonOptions returns an object until it is set to null.
	 */
	TestComparisonOptions testComparisonOptions = new TestComparisonOptions();
	private TestGroup parent;
}
