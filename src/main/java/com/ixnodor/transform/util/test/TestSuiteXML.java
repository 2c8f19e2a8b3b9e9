/*
 * Loads a test-suite XML file into a TestSuite object tree and saves such a tree back to XML.
 * Reading starts in read, which loads any parent suite file recursively. It then walks nested
 * group and test elements through readGroupElements, readGroup and readTest, and fills each item
 * through readParams, readAdditionalProperties and readEntity. Writing mirrors this in write,
 * writeItems, writeTestGroup and writeTestCase: the whole document is built in one StringBuffer
 * through a single XMLWriterUtil and saved in one call at the end. Both directions share the
 * tag-name constants, so renaming one changes the file format for reading and writing alike.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.DiffOptions;
import com.ixnodor.transform.util.diff.MaskExpression;
import com.ixnodor.transform.util.xml.XMLUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TestSuiteXML {

	/**
	 * Element and attribute names used by both the reader and the writer; a rename here changes
	 * which files can be read as well as what gets written.
	 */
	public static final String NAME = "name";

	public static final String DESCRIPTION = "description";

	public static final String GROUP = "group";

	public static final String TYPE = "type";

	public static final String FORMAT = "format";

	public static final String CONTEXT = "context";

	public static final String PROPERTY = "property";

	public static final String OUTPUT = "output";

	public static final String DIRECTORY = "directory";

	public static final String ERROR = "error";

	public static final String PARAM = "param";

	public static final String TESTSUITE = "testsuite";

	public static final String TEST_CASE = "test";

	public static final String ID = "id";

	public static final String ENTITY = "entity";

	public static final String TARGET = "target";

	public static final String INPUT = "input";

	public static final String PARAMETERS = "parameters";

	public static final String EXPECTED = "expected";

	public static final String ACTION = "action";

	public static final String COMPARISON = "comparison";

	public static final String EXPRESSION = "expression";

	public static final String EXPRESSIONS = "expressions";

	public static final String FORCE_LINE_CHANGED = "force-line-changed";

	public static final String VALUE = "value";

	public static final String IGNORE_CHARACTER_CASE = "ignore-character-case";

	public static final String IGNORE_WHITESPACE = "ignore-whitespace";

	public static final String IGNORE_LINE_ENDING = "ignore-line-ending";

	public static final String ENABLED = "enabled";

	public static final String ROOT_DIRECTORY = "root-directory";

	public static final String SKIP = "skip";

	public static final String MODULE = "module";

	public static final String PARENT = "parent";

	/**
	 * Tags, execution-info, encoding and comparison-kind names are private because only this
	 * class's reader and writer refer to them.
	 */
	private static final String TAGS = "tags";

	private static final String EXECUTION_INFOS = "execution-infos";

	private static final String EXECUTION_INFO = "execution-info";

	public static final String EXECUTION_TIME = "execution-time";
	
	private static final String ENCODING = "encoding";
	private static final String AUTO_DETECT_ENCODING = "auto-detect-encoding";

	public static final String COMPARISON_TYPE = "comparison-type";

	public static final String TEXT_COMPARISON = "text-comparison";

	private static final String CUSTOM_COMPARISON = "custom-comparison";

	private static final String BINARY_COMPARISON = "binary-comparison";

	/**
	 * Every member is static, so an instance carries no state; reading and writing go through the
	 * static read and write methods.
	 */
	public TestSuiteXML() {
	}

	/**
	 * The camelCase spelling differs from the hyphenated names above, but it is the exact tag name
	 * expected inside a custom-comparison element.
	 */
	public static final String FLOW_NAME = "flowName";

	/**
	 * Returns a fully built suite, or propagates parser and I/O exceptions from the document load
	 * or from reading a parent suite.
	 */
	public static TestSuite read(String fileName)
			throws ParserConfigurationException, SAXException, IOException {
		Document document = XMLUtils.createDocument(fileName);
		Element groupElm = document.getDocumentElement();
		TestSuite testSuite = new TestSuite(fileName);
		testSuite.setName(XMLUtils.getSingleChildElementValue(groupElm, NAME));
		testSuite.setModule(XMLUtils.getSingleChildElementValue(groupElm,
				MODULE));
		// The parent path is stored relative to this suite's folder; write produces the same form
		// with IOUtil.getRelativePath.
		String parentPath = XMLUtils.getSingleChildElementValue(groupElm,
				PARENT);
		if (parentPath != null) {
			String parentAbsPath = IOUtil.getAbsolutePath(testSuite
					.getFolderName(), parentPath);
			// A parent entry that resolves to this same file is not read again, which stops a
			// suite from loading itself as its own parent.
			if (!parentAbsPath.equals(fileName)) {
				TestSuite parent = read(parentAbsPath);
				testSuite.setParentTestSuite(parent);
			}
		}
		testSuite.setDescription(XMLUtils.getSingleChildElementValue(groupElm,
				DESCRIPTION));
		testSuite.setRootDirectory(XMLUtils.getSingleChildElementValue(
				groupElm, ROOT_DIRECTORY));
		// Suite-level params, properties and child items are read before execution infos; both
		// read from the same root element.
		readGroupElements(testSuite, groupElm);
		readExecutionInfos(testSuite, groupElm);
		return testSuite;
	}

	private static void readExecutionInfos(TestSuite testSuite, Element groupElm) {
		List<ExecutionInfo> executionInfos = testSuite.getExecutionInfos();
		// The suite's existing list is cleared and refilled, so afterward it holds only the
		// entries found in this file.
		executionInfos.clear();
		Element exInfosElm = XMLUtils.getSingleChildElement(groupElm,
				EXECUTION_INFOS);
		if (exInfosElm != null) {
			NodeList exInfos = XMLUtils.getChildElementsByTagName(exInfosElm,
					EXECUTION_INFO);
			for (int i = 0; i < exInfos.getLength(); i++) {
				Element exInfo = (Element) exInfos.item(i);
				ExecutionInfo executionInfo = new ExecutionInfo(testSuite);
				executionInfo.setName(XMLUtils.getSingleChildElementValue(
						exInfo, NAME));
				executionInfo.setTestEntity(XMLUtils
						.getSingleChildElementValue(exInfo, TARGET));
				// Enum valueOf needs the exact constant name as written by writeExecutionInfo; a
				// missing or misspelled execution-time element throws instead of yielding a
				// default.
				executionInfo.setExecutionTime(ExecutionTime
						.valueOf(XMLUtils.getSingleChildElementValue(exInfo,
								EXECUTION_TIME)));
				List<Parameter> parameters = readParams(exInfo);
				executionInfo.setParameters(parameters);
				executionInfos.add(executionInfo);
			}
		}

	}

	/**
	 * Shared by the suite root and every nested group, recursing through readGroup. The group's
	 * own params and properties are read first, then test and group children in document order.
	 * Other children, such as name or description, are skipped here because they are read
	 * elsewhere.
	 */
	private static void readGroupElements(TestGroup testGroup, Element groupElm) {
		readParams(groupElm, testGroup);
		readAdditionalProperties(groupElm, testGroup);
		NodeList childElements = XMLUtils.getChildElements(groupElm);
		for (int i = 0; i < childElements.getLength(); i++) {
			Element testElm = (Element) childElements.item(i);
			String tagName = testElm.getTagName();
			if (tagName.equals(TEST_CASE)) {
				readTest(testGroup, testElm);
			}
			if (tagName.equals(GROUP)) {
				readGroup(testGroup, testElm);
			}
		}
	}

	private static void readGroup(TestGroup parent, Element testElm) {
		// Name and description are read from the group element before its children, and the group
		// is attached to its parent before recursion so nesting follows the XML.
		TestGroup testGroup = new TestGroup(XMLUtils.getSingleChildElementValue(testElm, NAME));
		testGroup.setDescription(XMLUtils.getSingleChildElementValue(testElm, DESCRIPTION));
		parent.add(testGroup);
		readGroupElements(testGroup, testElm);
	}

	/**
	 * The case is added to its parent before its fields are filled; the parent holds the same
	 * object, so later setters still take effect.
	 */
	private static void readTest(TestGroup parent, Element testElm) {
		TestCase testCase = new TestCase();
		parent.add(testCase);
		testCase.setName(XMLUtils.getSingleChildElementValue(testElm, NAME));
		testCase.setDescription(XMLUtils.getSingleChildElementValue(testElm, DESCRIPTION));
		readParams(testElm, testCase);
		readAdditionalProperties(testElm, testCase);
	}

	private static void readParams(Element testElm, AbstractTestItem testCase) {
		List<Parameter> parameters = readParams(testElm);
		testCase.setParameters(parameters);
	}

	/**
	 * An input element takes priority; parameters is read only when input is absent, so if both
	 * exist the parameters block is ignored. Returns an empty list, never null, when neither is
	 * present.
	 */
	private static List<Parameter> readParams(Element testElm) {
		List<Parameter> params = new ArrayList<Parameter>();
		Element parametersElm = XMLUtils.getSingleChildElement(testElm, INPUT);
		if (parametersElm == null) {
			parametersElm = XMLUtils.getSingleChildElement(testElm, PARAMETERS);
		}
		if (parametersElm != null) {
			NodeList paramNodes = XMLUtils.getChildElementsByTagName(parametersElm, PARAM);
			for (int j = 0; j < paramNodes.getLength(); j++) {
				Element paramElm = (Element) paramNodes.item(j);
				// DOM getAttribute returns an empty string for a missing attribute, so the type
				// attribute is consulted whenever format is absent or empty; if both are missing
				// the parameter type is the empty string.
				String type = paramElm.getAttribute(FORMAT);
				if (StringUtils.isEmpty(type)) {
					type = paramElm.getAttribute(TYPE);
				}
				params.add(new Parameter(XMLUtils.getElementText(paramElm), type));
			}
		}
		return params;
	}

	/**
	 * Reads everything beyond params: entity and skip flag, action, tags, context properties,
	 * output and expected locations, and comparison options. Used for both test cases and groups.
	 */
	private static void readAdditionalProperties(Element testElm,
			TestItem testCase) {
		readEntity(testElm, testCase);
		String action = XMLUtils.getSingleChildElementValue(testElm, ACTION);
		// Action and tags are applied only when their element exists, so an item keeps whatever
		// value it already had when the element is missing.
		if (action != null) {
			testCase.setOperations(action);
		}
		String tagStr = XMLUtils.getSingleChildElementValue(testElm, TAGS);
		if (tagStr != null) {
			testCase.setTags(tagStr);
		}
		Element contextElm = XMLUtils.getSingleChildElement(testElm, CONTEXT);
		if (contextElm != null) {
			NodeList propertyNodes = XMLUtils.getChildElementsByTagName(
					contextElm, PROPERTY);
			for (int j = 0; j < propertyNodes.getLength(); j++) {
				Element propElm = (Element) propertyNodes.item(j);
				// A property without a name attribute is added under the empty string, because
				// that is what DOM getAttribute returns for it.
				testCase.addContextProperty(propElm.getAttribute(NAME), XMLUtils
						.getElementText(propElm));
			}
		}
		Element outputElm = XMLUtils.getSingleChildElement(testElm, OUTPUT);
		if (outputElm != null) {
			String directory = XMLUtils.getSingleChildElementValue(outputElm,
					DIRECTORY);
			String name = XMLUtils.getSingleChildElementValue(outputElm,
					NAME);
			testCase.setOutputDirectory(directory);
			testCase.setOutputFilePattern(name);
			Element errorElm = XMLUtils.getSingleChildElement(outputElm,
					ERROR);
			if (errorElm != null) {
				String errorDirectory = XMLUtils.getSingleChildElementValue(
						errorElm, DIRECTORY);
				String errorName = XMLUtils
						.getSingleChildElementValue(errorElm, NAME);
				testCase.setErrorDirectory(errorDirectory);
				testCase.setErrorFilePattern(errorName);
			}
		}
		// The expected block reuses the output variable but fills the expected directories; the
		// name values it reads are not applied to the item.
		outputElm = XMLUtils.getSingleChildElement(testElm, EXPECTED);
		if (outputElm != null) {
			String directory = XMLUtils.getSingleChildElementValue(outputElm,
					DIRECTORY);
			@SuppressWarnings("unused")
			String name = XMLUtils.getSingleChildElementValue(outputElm, NAME);
			testCase.setExpectedOutputDirectory(directory);
			Element errorElm = XMLUtils.getSingleChildElement(outputElm, ERROR);
			if (errorElm != null) {
				String errorDirectory = XMLUtils.getSingleChildElementValue(
						errorElm, DIRECTORY);
				@SuppressWarnings("unused")
				String errorName = XMLUtils.getSingleChildElementValue(errorElm,
						NAME);
				testCase.setExpectedErrorDirectory(errorDirectory);
			}
		}

		TestComparisonOptions testComparisonOptions = testCase
				.getTestComparisonOptions();
		Element comparisonElm = XMLUtils.getSingleChildElement(testElm,
				COMPARISON);
		if (comparisonElm != null) {
			String cmpType = XMLUtils.getSingleChildElementValue(comparisonElm,
					COMPARISON_TYPE);
			// A comparison-type value that is not an exact constant name of ComparisonType makes
			// valueOf throw, which aborts reading the whole suite.
			if (cmpType != null) {
				testComparisonOptions.setComparisonType(TestComparisonOptions.ComparisonType
						.valueOf(cmpType));
			}
			Element customComparisonElm = XMLUtils.getSingleChildElement(
					comparisonElm, CUSTOM_COMPARISON);
			if (customComparisonElm != null) {
				CustomComparisonOption customComparisonOption = testComparisonOptions
						.getCustomComparisonOption();
				String flowName = XMLUtils.getSingleChildElementValue(
						customComparisonElm, FLOW_NAME);
				customComparisonOption.setFlowName(flowName);
			}
			Element binaryComparisonElm = XMLUtils.getSingleChildElement(
					comparisonElm, BINARY_COMPARISON);
			if (binaryComparisonElm != null) {
				testComparisonOptions.getBinaryComparisonOption();
				
			}
			Element textComparisonElm = XMLUtils.getSingleChildElement(
					comparisonElm, TEXT_COMPARISON);
			// When there is no text-comparison child, the text options are read straight from the
			// comparison element, so files with the flat layout still load.
			if (textComparisonElm == null) {
				textComparisonElm = comparisonElm;
			}
			DiffOptions diffOptions = testComparisonOptions.getTextComparisonOption();
			String whitespace = XMLUtils.getSingleChildElementValue(
					textComparisonElm, IGNORE_WHITESPACE);
			// A boolean "true" value is mapped to ignoring all whitespace
			if ("true".equals(whitespace)) {
				whitespace = "Ignore all";
			}
			// Any value other than "true" is stored as written, and a missing element stores null.
			diffOptions.setIgnoreWhiteSpace(whitespace);
			// readBoolean yields null for an absent element, so the diff options can tell an unset
			// flag from an explicit false; write omits null flags through writeBoolean.
			diffOptions.setIgnoreCharacterCase(readBoolean(
					textComparisonElm, IGNORE_CHARACTER_CASE));
			diffOptions.setIgnoreLineEnding(readBoolean(
					textComparisonElm, IGNORE_LINE_ENDING));
			diffOptions.setAutoDetectEncoding(readBoolean(
					textComparisonElm, AUTO_DETECT_ENCODING));
			diffOptions.setDefaultEncoding(XMLUtils.getSingleChildElementValue(
					textComparisonElm, ENCODING));
			Element exprs = XMLUtils.getSingleChildElement(textComparisonElm, EXPRESSIONS);
			if (exprs != null) {
				NodeList exprList = XMLUtils.getChildElementsByTagName(exprs, EXPRESSION);
				for (int i = 0; i < exprList.getLength(); i++) {
					Element exprElm = (Element) exprList.item(i);
					String value = XMLUtils.getSingleChildElementValue(exprElm,
							VALUE);
					String desc = XMLUtils.getSingleChildElementValue(exprElm,
							DESCRIPTION);
					// An expression is enabled unless it says otherwise, and force-line-changed is
					// off unless given, e.g. an expression with only a value element gives
					// enabled=true and forceLineChanged=false.
					boolean enabled = XMLUtils.getSingleChildElementBooleanValue(
							exprElm, ENABLED, true);
					boolean forceLineChanged = XMLUtils
							.getSingleChildElementBooleanValue(exprElm,
									FORCE_LINE_CHANGED, false);
					MaskExpression maskExpression = new MaskExpression(value,
							forceLineChanged);
					maskExpression.setDescription(desc);
					maskExpression.setEnabled(enabled);
					diffOptions.addMaskExpression(maskExpression);
				}
			}
		}
	}

	/**
	 * Skip defaults to false when the element is absent. The target element is preferred over the
	 * entity element; whichever is found supplies the entity text and its type attribute.
	 */
	private static void readEntity(Element testElm, TestItem testCase) {
		testCase.setSkip(XMLUtils.getSingleChildElementBooleanValue(testElm,
				SKIP, false));
		Element entity = XMLUtils.getSingleChildElement(testElm, TARGET);
		if (entity == null) {
			entity = XMLUtils.getSingleChildElement(testElm, ENTITY);
		}
		if (entity != null) {
			testCase.setTestEntity(XMLUtils.getElementText(entity));
			testCase
					.setTestEntityType(StringUtils.fixEmpty(entity.getAttribute(TYPE)));
		}
	}

	/**
	 * Returns null when the child element is missing; otherwise Boolean.valueOf gives true only
	 * for "true" in any letter case, e.g. "TRUE" gives true and "yes" gives false.
	 */
	private static Boolean readBoolean(Element comparisonElm,
			String ignoreCharacterCase) {
		Element singleChildElement = XMLUtils.getSingleChildElement(
				comparisonElm, ignoreCharacterCase);
		if (singleChildElement == null) {
			return null;
		}
		return Boolean.valueOf(XMLUtils.getElementText(singleChildElement));
	}

	public static void write(TestSuite testSuite, String fileName)
			throws ParserConfigurationException, SAXException, IOException {
		// The whole file is built in memory and written once at the end, so an exception partway
		// through leaves the target file untouched.
		StringBuffer toRet = new StringBuffer();
		XMLWriterUtil xmlWriterUtil = new XMLWriterUtil();
		toRet.append(xmlWriterUtil.getXMLDecl());
		toRet.append(xmlWriterUtil.startTag(TESTSUITE));
		// Empty suite fields are omitted, and on read a missing element comes back as null from
		// getSingleChildElementValue.
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(NAME,
				testSuite.getName()));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(MODULE,
				testSuite.getModule()));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DESCRIPTION, testSuite
				.getDescription()));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(ROOT_DIRECTORY,
				testSuite.getRootDirectory()));
		// The parent is saved as a path relative to this suite's folder, which read turns back
		// into an absolute path with IOUtil.getAbsolutePath.
		TestSuite parentTestSuite = testSuite.getParentTestSuite();
		if (parentTestSuite != null) {
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(PARENT, IOUtil
					.getRelativePath(testSuite.getFolderName(),
							parentTestSuite.getFileName())));
		}
		// Items precede execution infos, matching the order in which read handles them; read finds
		// both by tag name, so their relative order is not required for loading.
		writeItems(testSuite, toRet, xmlWriterUtil);
		writeExecutionInfo(testSuite, toRet, xmlWriterUtil);
		toRet.append(xmlWriterUtil.endTag(TESTSUITE));
		IOUtil.write(fileName, toRet.toString());
	}

	private static void writeExecutionInfo(TestSuite testSuite,
			StringBuffer toRet, XMLWriterUtil xmlWriterUtil) {
		List<ExecutionInfo> executionInfos = testSuite.getExecutionInfos();
		// No wrapper element is written for an empty list, and reading a file without it leaves
		// the suite with an empty list.
		if (executionInfos.size() > 0) {
			toRet.append(xmlWriterUtil.startTag(EXECUTION_INFOS));
			for (int i = 0; i < executionInfos.size(); i++) {
				ExecutionInfo executionInfo = executionInfos.get(i);
				toRet.append(xmlWriterUtil.startTag(EXECUTION_INFO));
				toRet.append(xmlWriterUtil.tagValue(NAME, executionInfo
						.getName()));
				// The enum constant name is written so that ExecutionTime.valueOf in
				// readExecutionInfos accepts it on the next load.
				toRet.append(xmlWriterUtil.tagValue(EXECUTION_TIME,
						executionInfo.getExecutionTime().name()));
				toRet.append(xmlWriterUtil.tagValue(TARGET, executionInfo
						.getTestEntity()));
				writeParams(executionInfo.getParameters(), xmlWriterUtil, toRet);
				toRet.append(xmlWriterUtil.endTag(EXECUTION_INFO));
			}
			toRet.append(xmlWriterUtil.endTag(EXECUTION_INFOS));
		}
	}

	/**
	 * Shared by the suite root and every group. The group's own entity, params and properties come
	 * before its children, and children keep their list order; writeTestGroup recurses back here.
	 */
	private static void writeItems(TestGroup testGroup, StringBuffer toRet,
			XMLWriterUtil xmlWriterUtil) {
		writeEntity(testGroup, xmlWriterUtil, toRet);
		writeParams(testGroup, xmlWriterUtil, toRet);
		writeAdditionalProperties(testGroup, xmlWriterUtil, toRet);
		List<TestItem> testItems = testGroup.getTestItems();
		for (int i = 0; i < testItems.size(); i++) {
			TestItem testItem = testItems.get(i);
			// Test cases and groups are the only item kinds written; any other TestItem subtype in
			// the list produces no output.
			if (testItem instanceof TestCase) {
				writeTestCase((TestCase) testItem, xmlWriterUtil, toRet);
			}
			if (testItem instanceof TestGroup) {
				writeTestGroup((TestGroup) testItem, xmlWriterUtil, toRet);
			}
		}
	}

	private static void writeTestGroup(TestGroup testGroup, XMLWriterUtil xmlWriterUtil,
			StringBuffer toRet) {
		toRet.append(xmlWriterUtil.startTag(GROUP));
		// Unlike a test case, a group's name is written with tagValue rather than
		// tagValueIgnoreEmpty.
		toRet
				.append(xmlWriterUtil.tagValue(NAME, testGroup
						.getName()));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DESCRIPTION, testGroup
				.getDescription()));
		writeItems(testGroup, toRet, xmlWriterUtil);
		toRet.append(xmlWriterUtil.endTag(GROUP));
	}

	private static void writeTestCase(TestCase testCase,
			XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
		toRet.append(xmlWriterUtil.startTag(TEST_CASE));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(NAME, testCase
				.getName()));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DESCRIPTION, testCase
				.getDescription()));
		writeEntity(testCase, xmlWriterUtil, toRet);
		writeParams(testCase, xmlWriterUtil, toRet);
		writeAdditionalProperties(testCase, xmlWriterUtil, toRet);
		toRet.append(xmlWriterUtil.endTag(TEST_CASE));
	}

	private static void writeParams(AbstractTestItem testCase, XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
		writeParams(testCase.getParameters(), xmlWriterUtil, toRet);
	}

	private static void writeParams(
			List<Parameter> parameters,
			XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
		// Parameters always go under an input element with a format attribute, the first forms
		// readParams looks for, so files that used parameters or type are rewritten in that form.
		if (parameters.size() > 0) {
			toRet.append(xmlWriterUtil.startTag(INPUT));
			for (int i = 0; i < parameters.size(); i++) {
				Parameter parameter = parameters.get(i);
				toRet.append(xmlWriterUtil.tagValueWithAttrib(PARAM, parameter.getValue(),
						new String[]{FORMAT, parameter.getFormat()}));
			}
			toRet.append(xmlWriterUtil.endTag(INPUT));
		}
	}

	private static void writeAdditionalProperties(TestItem testCase,
			XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
		
		List<Property> contextProperties = testCase.getContextProperties();
		if (contextProperties.size() > 0) {
			toRet.append(xmlWriterUtil.startTag(CONTEXT));
			for (int i = 0; i < contextProperties.size(); i++) {
				Property property = contextProperties.get(i);
				toRet.append(xmlWriterUtil.tagValueWithAttrib(PROPERTY,
						property.getValue(), new String[]{NAME,
								property.getName()}));
			}
			toRet.append(xmlWriterUtil.endTag(CONTEXT));
		}
		// The output block is written when any of its four values is set, and then always contains
		// an error sub-element, even an empty one.
		if (StringUtils.isNotEmpty(testCase.getOutputFilePattern())
				|| StringUtils.isNotEmpty(testCase.getOutputDirectory())
				|| StringUtils.isNotEmpty(testCase.getErrorFilePattern())
				|| StringUtils.isNotEmpty(testCase.getErrorDirectory())) {
			toRet.append(xmlWriterUtil.startTag(OUTPUT));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(NAME, testCase
					.getOutputFilePattern()));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DIRECTORY,
					testCase.getOutputDirectory()));
			toRet.append(xmlWriterUtil.startTag(ERROR));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(NAME, testCase
					.getErrorFilePattern()));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DIRECTORY,
					testCase.getErrorDirectory()));
			toRet.append(xmlWriterUtil.endTag(ERROR));
			toRet.append(xmlWriterUtil.endTag(OUTPUT));
		}
		// An expected block is written only if at least one expected directory is set;
		// readAdditionalProperties restores just the two directories from it.
		if (StringUtils.isNotEmpty(testCase.getExpectedOutputDirectory())
				|| StringUtils.isNotEmpty(testCase.getExpectedErrorDirectory())) {
			toRet.append(xmlWriterUtil.startTag(EXPECTED));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(NAME, testCase
					.getOutputFilePattern()));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DIRECTORY,
					testCase.getExpectedOutputDirectory()));
			toRet.append(xmlWriterUtil.startTag(ERROR));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(NAME, testCase
					.getErrorFilePattern()));
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DIRECTORY,
					testCase.getExpectedErrorDirectory()));
			toRet.append(xmlWriterUtil.endTag(ERROR));
			toRet.append(xmlWriterUtil.endTag(EXPECTED));
		}
		TestComparisonOptions testComparisonOptions = testCase
				.getTestComparisonOptions();
		// hasSetting gates each level, so an item with default comparison options produces no
		// comparison element at all.
		if (testComparisonOptions.hasSetting()) {
			toRet.append(xmlWriterUtil.startTag(COMPARISON));
			if (testComparisonOptions.getComparisonType() != null) {
				toRet.append(xmlWriterUtil.tagValue(COMPARISON_TYPE,
						testComparisonOptions.getComparisonType().name()));
			}
			CustomComparisonOption customComparisonOption = testComparisonOptions
					.getCustomComparisonOption();
			if (customComparisonOption.hasSetting()) {
				toRet.append(xmlWriterUtil.startTag(CUSTOM_COMPARISON));
				toRet.append(xmlWriterUtil.tagValue(FLOW_NAME,
						customComparisonOption.getFlowName()));
				toRet.append(xmlWriterUtil.endTag(CUSTOM_COMPARISON));
			}
			DiffOptions diffOptions = testComparisonOptions.getTextComparisonOption();
			// Text options are always nested under text-comparison, the form
			// readAdditionalProperties checks before falling back to the flat layout.
			if (diffOptions.hasSetting()) {
				toRet.append(xmlWriterUtil.startTag(TEXT_COMPARISON));
				writeBoolean(IGNORE_CHARACTER_CASE, diffOptions
						.getIgnoreCharacterCase(), xmlWriterUtil, toRet);
				toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(IGNORE_WHITESPACE,
						diffOptions.getIgnoreWhiteSpace()));
				writeBoolean(IGNORE_LINE_ENDING, diffOptions.getIgnoreLineEnding(), xmlWriterUtil, toRet);
				toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(ENCODING,
						diffOptions.getDefaultEncoding()));
				writeBoolean(AUTO_DETECT_ENCODING, diffOptions.getAutoDetectEncoding(), xmlWriterUtil, toRet);
				List<MaskExpression> maskExpressionList = diffOptions.getMaskExpressionList();
				if (maskExpressionList.size() > 0) {
					toRet.append(xmlWriterUtil
							.startTag(EXPRESSIONS));
					for (int i = 0; i < maskExpressionList.size(); i++) {
						MaskExpression maskExpression = maskExpressionList.get(i);
						toRet.append(xmlWriterUtil
								.startTag(EXPRESSION));
						// The regex is written as CDATA so characters such as angle brackets or
						// ampersands in a pattern survive without escaping.
						toRet.append(xmlWriterUtil.tagCDATAValue(VALUE, maskExpression.getRegex()));
						toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(DESCRIPTION, maskExpression.getDescription()));
						toRet.append(xmlWriterUtil.tagValue(FORCE_LINE_CHANGED, maskExpression.isForceLineUnChanged()));
						toRet.append(xmlWriterUtil.tagValue(ENABLED, maskExpression.isEnabled()));
						toRet.append(xmlWriterUtil
								.endTag(EXPRESSION));
					}
					toRet.append(xmlWriterUtil
							.endTag(EXPRESSIONS));
				}
				toRet.append(xmlWriterUtil
						.endTag(TEXT_COMPARISON));
			}
			toRet.append(xmlWriterUtil.endTag(COMPARISON));
		}

	}

	/**
	 * A null flag produces no element, which readBoolean reads back as null, so "unset" survives a
	 * save and reload.
	 */
	private static void writeBoolean(String tagName,
			Boolean ignoreCharacterCase, XMLWriterUtil xmlWriterUtil,
			StringBuffer toRet) {
		if (ignoreCharacterCase != null) {
			toRet.append(xmlWriterUtil.tagValue(tagName, ignoreCharacterCase
					.toString()));
		}
	}

	private static void writeEntity(TestItem testCase,
			XMLWriterUtil xmlWriterUtil, StringBuffer toRet) {
		TestItem testItem = testCase;
		// Skip is written only when true; on read an absent element defaults to false, so both
		// states are restored.
		if (testItem.isSkip()) {
			toRet.append(xmlWriterUtil.tagValue(SKIP, testItem.isSkip()));
		}
		if (testCase.getTestEntity() != null) {
			toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(TARGET, testCase
					.getTestEntity()));

		}
		// Operations and tags are joined as comma-separated text. On read the same string is
		// passed back to setOperations and setTags, and an empty result produces no element.
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(ACTION, ListUtil.toCSV(testCase
				.getOperations())));
		toRet.append(xmlWriterUtil.tagValueIgnoreEmpty(TAGS, ListUtil.toCSV(testCase
				.getTags())));
	}
}
