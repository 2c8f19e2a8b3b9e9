/*
 * Translates a validation rule's boolean formula into an XPath condition string over the MT-XML
 * form of a SWIFT message. The public entry point resets the per-call state held in instance
 * fields: the applied-to field, the namespace manager, the data format and a DataFormatContext. It
 * then parses the formula into a statement list and checks that its type is boolean. The
 * overloaded generateXPath methods walk the parse tree recursively. Field and section references
 * become paths via the MT-XML converter relative to the current default field. Function calls
 * become XPath operators, fn: functions or swift: extension functions, so the other methods rely
 * on that entry point having run first.
 */
package com.ixnodor.transform.design.swift.xpath;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ArrayInitNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.LocalVariableDeclarationStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.functions.DataObjectFilterFunction;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Formula2XPath {
	/**
	 * Separator placed between arguments in every emitted argument list and sequence.
	 */
	private static final String COMMA = ", ";
	/**
	 * Case-insensitive map from a function name to the exact-cased name written after "swift:", so
	 * a lower-cased lookup such as "isbicnotbei" still yields "isBICNotBEI".
	 */
	private static Map swiftFunctions = new TreeMap(String.CASE_INSENSITIVE_ORDER);
	static {
		addSWIFTFunction("isBICNotBEI");
		addSWIFTFunction("isBICNotBEIInPartyIdentification");
		addSWIFTFunction("isISOCountryCode");
		addSWIFTFunction("isISOCurrencyCode");
		addSWIFTFunction("isSwiftDate");
		addSWIFTFunction("isSwiftXString");
		addSWIFTFunction("isTimeOffset");
		addSWIFTFunction("isValidBIC");
		addSWIFTFunction("isValidBICInPartyIdentification");
		addSWIFTFunction("isValidAmountDecimals");
		addSWIFTFunction("isValidPartyIdentification");
		addSWIFTFunction("applyERICodeValidationStructured");
		addSWIFTFunction("applyERICodeValidationUnstructured");
		addSWIFTFunction("verifyFormat");
		addSWIFTFunction("verifyField72NarrativeText");
		addSWIFTFunction("verifyCopyOfFieldsSyntax");
		addSWIFTFunction("isISOIBAN");
		addSWIFTFunction("isValidUTCIndicatorSign");
		addSWIFTFunction("isValidUTCIndicatorTime");
	}
	/**
	 * The name is stored as both key and value, so the output keeps the casing registered here
	 * whatever casing the formula used.
	 */
	private static void addSWIFTFunction(String name) {
		swiftFunctions.put(name, name);
	}
	/**
	 * Per-call state overwritten by generateXPath(rule, rules); an instance therefore carries the
	 * settings of its most recent rule.
	 */
	String formula;
	DataFormatContext cxt;
	/**
	 * Base that relative paths are built from; secfilter swaps it for the filtered section and
	 * restores it afterwards.
	 */
	DataField defaultField;
	NamespaceManager namespaceManager;
	DataFormat rootFormat;
	/**
	 * Turns a DataField into its XPath against the default field and namespace manager; every
	 * field and section path in the output goes through it.
	 */
	Field2XPathConverter field2XPathConverter = new Field2MTXMLXPathConverter();

	public Formula2XPath() {
		super();
	}
/**
 * Translates the boolean validation formula of the rule into an XPath condition.
 */
public String generateXPath(FieldValidationRule rule, ValidationRules rules) {
	// A rule without an applies-to field sets defaultField to null, and the context is then left
	// without a default field.
	this.defaultField = rule.getAppliesTo();
	this.namespaceManager = rules.getNamespaceManager();
	rootFormat = rules.getDataFormat();
	// The formula's names resolve against the rules' root format, with the rules' own format as
	// the only format in the context.
	cxt =  DataFormatContext.getDataFormatContext(rootFormat.getRootFormat(), new DataFormat[]{rootFormat}, null);
	if (defaultField != null) {
		cxt.setDefaultField(defaultField);
	}
	formula = rule.getValidationRule();
	
	// An empty or null formula, a non-boolean result type and any FormulaException all surface as
	// IllegalArgumentException, so callers handle a single exception type.
	if (formula != null && formula.length() > 0) {
		try {
			StatementListNode node = cxt.getNodeList(formula);
			Object type = node.getReturnType(cxt);

			if (!type.equals(FormulaTypeConstants.BOOLEAN_TYPE)) 
				throw new IllegalArgumentException("The formula rule should be a boolean expression. The formula '"+formula+"' was of type "+type);
			String actualCondition = generateXPathCondition(node);
			
			return actualCondition;
		} catch (FormulaException e) {
			throw new IllegalArgumentException("Formula error. "+ e.getMessage());
		}
	} else {
		throw new IllegalArgumentException("Formula not specified");
	}
}
/**
 * Each statement is translated on its own and the results are joined with newlines, e.g. "x = 1; x
 * > 0" gives "x=1" and "x > 0" on two lines.
 */
String generateXPathCondition(StatementListNode nodeList) throws FormulaException {
	
	String toRet = "";
	
	List nodes = nodeList.getNodes();
	
	for(int i=0;i<nodes.size();i++) {
		StatementNode statementNode = (StatementNode)nodes.get(i);
		if(i>0) 
			toRet += "\n";
			
		toRet += generateXPath(statementNode); 
	}
	
	return toRet;
}
/**
 * Only expression statements and local variable declarations are accepted; any other statement
 * kind throws.
 */
String generateXPath(StatementNode statement) throws FormulaException {
	if (statement instanceof ExpressionStatementNode) { 	
		ExpressionStatementNode expressionStatementNode = (ExpressionStatementNode) statement;
		return generateXPath(expressionStatementNode.getExpressionNode());
	} else if(statement instanceof LocalVariableDeclarationStatementNode ) {
		// A declaration becomes plain "name=initializer" text, with no XPath variable binding
		// around it.
		LocalVariableDeclarationStatementNode localVariableNode = (LocalVariableDeclarationStatementNode) statement;
		// TODO we ignore type information here
		return localVariableNode.getName() + "=" + generateXPath(localVariableNode.getInitializer());
	} else {
		throw new FormulaException("Statements not supported");
	}
}
/**
 * Dispatches on the runtime node class; operators arrive here as FunctionNode, and unknown node
 * kinds throw with their class name.
 */
String generateXPath(ExpressionNode expression) throws FormulaException {
	if (expression instanceof FieldAccessNode) {
		return generateXPath((FieldAccessNode) expression);
	} else if (expression instanceof LiteralNode) {
		return generateXPath((LiteralNode) expression);
	} else if (expression instanceof ArrayAccessNode) {
		return generateXPath((ArrayAccessNode) expression);
	} else if (expression instanceof FunctionNode) {
		return generateXPath((FunctionNode) expression);
	} else {
		throw new FormulaException("Formula error : not recognized expression - "+expression.getClass().getName());
	}
}
String generateXPath(FieldAccessNode fieldAccess) throws FormulaException {
	ExpressionNode access = fieldAccess.getPrimaryExpression();
	String name = fieldAccess.getName();
	if (access == null || access != null) {
		// A name that resolved to a DataField yields the converter's path relative to the default
		// field.
		VariableInfo variableInfo = fieldAccess.getVariableInfo();
		if (variableInfo instanceof FieldVariableInfo) {
			FieldVariableInfo fieldVariableInfo = (FieldVariableInfo) variableInfo;
			DataField field = fieldVariableInfo.getField();
			if (field != null) {
				return generateXPathRelative(field);
			} else {
				// An unresolved name is handled specially only when it ends in ".$size", which is
				// translated into a count of the named field.
				String nodeText = fieldAccess.toString();
				if(nodeText.endsWith(".$size")) {
					
					nodeText = StringUtils.leftStr(nodeText, ".$size");
					
					// strip the indices from each part of the path and count the resulting field
					String[] strings = StringUtils.split(nodeText, '.');
					StringBuffer toRet = new StringBuffer();
					for(int i=0;i<strings.length;i++) {
						String part = strings[i];
						part = StringUtils.leftStr(part, "[");
						if(i>0)
							toRet.append('.');
						toRet.append(part);
					}
					field = rootFormat.getQualifiedField(toRet.toString(), true);
					if(field != null) return "fn:count("+generateXPathRelative(field)+")";
					else
					if(access != null) return "fn:count("+generateXPath(access)+")";
					else
						return "fn:count("+toRet+")";
				} else {
					// Other unresolved names, such as local variables, are emitted exactly as
					// written in the formula.
					return fieldAccess.toString();
				}
			}
		}
		else {
			return fieldAccess.toString();
		}
	}
	else {
		return fieldAccess.toString();
	}	
}
String generateXPath(LiteralNode literal) throws FormulaException {
	return generateXPathLiteral(literal.getValue());

}
/**
 * Checks run in a fixed order: array initialisers, operators, string and date helpers, the SWIFT
 * table, section and field helpers, and finally a generic fn: call. An earlier match therefore
 * hides any later one with the same name.
 */
String generateXPath(FunctionNode functionNode) throws FormulaException {
	String name = functionNode.getName();
	String nameLower = name.toLowerCase();
	ExpressionNode[] args = functionNode.getArguments();
	String[] argsXPaths = generateXPath(args);
	// argsXPathsG holds the arguments parenthesised where needed and is used for infix operators.
	// argsXPaths holds the raw forms, used where a function's own parentheses already group them.
	String[] argsXPathsG = new String[argsXPaths.length];
	
	
	// arguments that look like compound expressions are wrapped in parentheses
	for (int i = 0; i < argsXPathsG.length; i++) {
		argsXPathsG[i] = argsXPaths[i];
		String argXPath = argsXPaths[i];
		// An argument is wrapped if it contains any of = < > + * ! or the letters "and" or "or"
		// anywhere. Example: And(Equal(a,1), b) gives "(a = 1) and b".
		if (StringUtils.indexOneOf(argXPath, "=<>+*!") != -1 || argXPath.indexOf("and") != -1 || argXPath.indexOf("or") != -1) {
			argsXPathsG[i] = "(" + argsXPathsG[i] + ")"; 
		}
	}
	
	// An array initialiser becomes an XPath sequence, e.g. "(1, 2, 3)".
	if (functionNode instanceof ArrayInitNode) {
		return "(" + allArgs(argsXPaths) + ")";
	}
	
	// Binary operators read the first two arguments; with fewer arguments the array access throws
	// ArrayIndexOutOfBoundsException.
	if (name.equalsIgnoreCase("Set"))
		return argsXPathsG[0] + " = " +argsXPathsG[1];
	if (name.equalsIgnoreCase("Plus")) 
		return argsXPathsG[0] + " + " +argsXPathsG[1];
	if (name.equalsIgnoreCase("Minus")) 
		return argsXPathsG[0] + " - " +argsXPathsG[1];
	if (name.equalsIgnoreCase("Multiply")) 
		return argsXPathsG[0] + " * " +argsXPathsG[1];
	if (name.equalsIgnoreCase("Divide")) 
		return argsXPathsG[0] + " / " +argsXPathsG[1];
	
	if (name.equalsIgnoreCase("Equal")) 
		return argsXPathsG[0] + " = " +argsXPathsG[1];

	if (name.equalsIgnoreCase("NotEqual")) 
		return argsXPathsG[0] + " != " +argsXPathsG[1];
	
	if (name.equalsIgnoreCase("Greater")) 
		return argsXPathsG[0] + " > " +argsXPathsG[1];
	if (name.equalsIgnoreCase("GreaterEqual")) 
		return argsXPathsG[0] + " >= " +argsXPathsG[1];
	if (name.equalsIgnoreCase("Less")) 
		return argsXPathsG[0] + " < " + argsXPathsG[1];
	if (name.equalsIgnoreCase("LessEqual")) 
		return argsXPathsG[0] + " <= " +argsXPathsG[1];

	if (name.equalsIgnoreCase("And")) 
		return argsXPathsG[0] + " and " +argsXPathsG[1];
	if (name.equalsIgnoreCase("Or")) 
		return argsXPathsG[0] + " or " +argsXPathsG[1];
	// Unary op
	if (name.equalsIgnoreCase("Not")) 
		return  " fn:not(" +argsXPaths[0] + ")";
	// The unary operators prefix the grouped operand, e.g. UnaryMinus(a + b) gives " - (a + b)".
	if (name.equalsIgnoreCase("UnaryPlus")) 
		return " + " +argsXPathsG[0];
	if (name.equalsIgnoreCase("UnaryMinus")) 
		return " - " +argsXPathsG[0];
	// Null tests become existence tests on the node sequence, so an absent element counts as null.
	if (name.equalsIgnoreCase("IsNull")) 
		return "fn:not(fn:exists(" +argsXPaths[0] + "))";
	if (name.equalsIgnoreCase("IsNotNull")) 
		return "fn:exists(" +argsXPaths[0] + ")";

	if (name.equalsIgnoreCase("If")) {
		// When If has no else argument, "1" is emitted as the else branch.
		String elsePart = argsXPaths.length > 2 ? argsXPaths[2] : "1";
		return "if (" +argsXPaths[0] + ") then " + argsXPaths[1] + " else " + elsePart; 
	}
	// Material implication is rewritten as not(p) or q.
	if (name.equalsIgnoreCase("implies")) 
		return "fn:not(" + argsXPaths[0] + ") or " + argsXPathsG[1];
	
	// In uses XPath general comparison against a sequence: In(x,'A','B') gives "x = ('A', 'B')",
	// which is true if x equals any member.
	if (name.equalsIgnoreCase("In")) {
		String toRet = argsXPathsG[0] + " = (";
		
		for(int i=1;i<argsXPaths.length;i++) {
			if(i != 1) toRet += COMMA;
			toRet += argsXPaths[i];
		}
		
		toRet += ")";
		
		return toRet;
	}
	// Between is inclusive at both ends.
	if (name.equalsIgnoreCase("Between")) 
		return "("+argsXPathsG[0] + ">="+argsXPathsG[1]+" and "+argsXPathsG[0]+"<="+argsXPathsG[2]+")";

	// The string-length mapping applies only to one string argument; other uses of length fall
	// through to the generic "fn:length(...)".
	if(nameLower.equalsIgnoreCase("length") && args.length == 1 && cxt.getReturnType(args[0]) ==FormulaTypeConstants.STRING_TYPE) {
		return "fn:string-length("+argsXPaths[0]+")";	
	}

	// XPath positions are 1-based
	if(nameLower.equalsIgnoreCase("substring") || (nameLower.equalsIgnoreCase("mid"))) {
		// Formula positions are zero-based, so substring(s, 0, 3) gives "fn:substring(s, 1, 3)".
		// Other argument counts fall through to the generic mapping.
		if(args.length == 3) 
			return "fn:substring("+argsXPaths[0]+", "+plusOne(args[1], argsXPaths[1])+", "+argsXPaths[2]+")";	
		else
		if(args.length == 2) 
			return "fn:substring("+argsXPaths[0]+", "+plusOne(args[1], argsXPaths[1])+")";	
	}
	// left(s, n) keeps the first n characters.
	if(nameLower.equalsIgnoreCase("left")) {
		return "fn:substring("+argsXPaths[0]+", 1, "+argsXPaths[1]+")";	
	}
	// The start position is length − n + 1; for a 10-character string and n = 3 that is 8, giving
	// characters 8 to 10.
	if(nameLower.equalsIgnoreCase("right")) {
		return "fn:substring("+argsXPaths[0]+", fn:string-length("+argsXPaths[0]+") - ("+argsXPaths[1]+") + 1)";	
	}
	// rightstr and leftstr pass all arguments to substring-after and substring-before in their
	// given order.
	if(nameLower.equalsIgnoreCase("rightstr")) {
		return "fn:substring-after("+allArgs(argsXPaths)+")";	
	}
	if(nameLower.equalsIgnoreCase("leftstr")) {
		return "fn:substring-before("+allArgs(argsXPaths)+")";	
	}

	
	if(nameLower.equalsIgnoreCase("startsWith")) {
		return "fn:starts-with("+allArgs(argsXPaths)+")";	
	}	
	if(nameLower.equalsIgnoreCase("endsWith")) {
		return "fn:ends-with("+allArgs(argsXPaths)+")";	
	}	
	// A zero-based index i becomes a one-character substring starting at position i + 1.
	if(nameLower.equalsIgnoreCase("charAt")) {
		return "fn:substring("+argsXPaths[0]+", "+plusOne(args[1], argsXPaths[1])+", 1)";	
	}
	if(nameLower.equalsIgnoreCase("lower")) {
		return "fn:lower-case("+allArgs(argsXPaths)+")";	
	}
	if(nameLower.equalsIgnoreCase("upper")) {
		return "fn:upper-case("+allArgs(argsXPaths)+")";	
	}
	if(nameLower.equalsIgnoreCase("toInt")) {
		return "fn:number("+allArgs(argsXPaths)+")";	
	}
	if(nameLower.equalsIgnoreCase("today")) {
		return "fn:current-date()";	
	}
	if(nameLower.equalsIgnoreCase("now")) {
		return "fn:current-dateTime()";	
	}
	if(nameLower.equalsIgnoreCase("formatDate")) {
		return "xs:string()";	
	}
	if(nameLower.equalsIgnoreCase("parseDate")) {
		return "xs:dateTime()";	
	}
	// Because NaN never equals NaN, the comparison is false exactly when the argument does not
	// convert to a number.
	if(nameLower.equalsIgnoreCase("isInt")) {
		return "(fn:number("+allArgs(argsXPaths)+") = fn:number("+allArgs(argsXPaths)+"))";
	}
	// This lookup only succeeds for names registered in the static block.
	String xpathFnName = (String) swiftFunctions.get(nameLower);
	if(xpathFnName != null) {
		return "swift:"+xpathFnName+"("+allArgs(argsXPaths)+")";	
	}
		
	// Arguments come in pairs (section, field name) for the date and the currency. If either pair
	// cannot be resolved, control falls through to the generic fn: mapping.
	if(nameLower.equalsIgnoreCase("applyERIValidation")) {
		String dateXPath = getMergedXPath(args[0], args[1]);
		String currencyXPath = getMergedXPath(args[2], args[3]);
		if(dateXPath != null && currencyXPath != null) {
			return "swift:applyERIValidation("+dateXPath+", "+ currencyXPath+")";
		}
	}
	
	// General comparison makes this true when any node at the merged path equals the third
	// argument.
	if(name.equalsIgnoreCase("fieldValueExistsInAtLeastOne") || name.equalsIgnoreCase("fieldValueExists")) {
		String mergedXPath = getMergedXPath(args[0], args[1]);
		return mergedXPath + " = "+argsXPathsG[2]; 
	}
	
	// Unlike the comparison above, this requires every node at the merged path to equal the value.
	if(name.equalsIgnoreCase("fieldValueExistsInAll")) {
		String mergedXPath = getMergedXPath(args[0], args[1]);
		return "every $e in "+mergedXPath+" satisfies $e = "+argsXPathsG[2]; 
	}

	// A single argument counts that argument's nodes; with two arguments the named field is
	// counted inside the section.
	if((name.equalsIgnoreCase("secCount") || name.equalsIgnoreCase("fieldCount"))) {
		if(args.length == 1) {
			return "fn:count("+argsXPathsG[0]+")";
		}

		String mergedXPath = getMergedXPath(args[0], args[1]);
		return "fn:count("+mergedXPath+")"; 

	}
	
	// Each value has commas replaced by dots before conversion, so "1234,56" sums as 1234.56.
	if(name.equalsIgnoreCase("secSumDouble") || name.equalsIgnoreCase("secSum") ) {
		String mergedXPath = getMergedXPath(args[0], args[1]);
		return "fn:sum(for $m in "+mergedXPath+" return fn:number(fn:replace($m, \",\", \".\"))"+")"; 
	}
	
	// The second argument's literal text is reparsed as a formula relative to the filtered
	// section, and the result becomes a predicate on the section's path.
	if(name.equalsIgnoreCase("secfilter")) {
		
		String xPathCondition = argsXPaths[1];

		// The surrounding quotes of a string literal are dropped, so "\"Code = 'X'\"" becomes Code
		// = 'X'.
		String criteriaLiteral = args[1].toString(); 
		if(criteriaLiteral.startsWith("\"") && criteriaLiteral.length() >= 2) {
			criteriaLiteral = criteriaLiteral.substring(1, criteriaLiteral.length() -1);
		}
		criteriaLiteral = DataObjectFilterFunction.preprocess(criteriaLiteral);

		// Restoring the default field and closing the scope in finally keeps later arguments and
		// rules resolving against the original field, even when parsing fails.
		DataField previousDefaultField = defaultField;
		
		try {
			String refName = "$filterObj";

			Object secType = cxt.getReturnType(args[0]);
			// This assumes the first argument types as a DataFieldSection. Any exception in this
			// block, including a failed cast or parse, fails the translation, since the plain
			// translation of the second argument would be a predicate that is always true.
			DataFieldSection section = (DataFieldSection) secType;
			DataFormat sectionFormat = section.getSectionFormat();


			cxt.createScope();

			// the criteria is evaluated relative to the filtered section
			defaultField = section;
			// Inside the criteria, $filterObj is typed as the section's format, so it resolves to
			// the element being filtered.
			cxt.addTemporaryVariable(refName, sectionFormat);
			StatementListNode node = cxt.getNodeList(criteriaLiteral);
			Object type = node.getReturnType(cxt);
			String actualCondition = generateXPathCondition(node);
			xPathCondition = actualCondition;
		} catch(Exception e) {
			throw new FormulaException("Filter criteria '" + criteriaLiteral + "' error. " + e.getMessage(), e);
		}
		finally {
			cxt.endScope();
			defaultField = previousDefaultField;
		}
		return argsXPaths[0]+"["+xPathCondition+"]";
	}
	
	// The match is on prefix, but only the names listed below produce output. Other names, or a
	// merged path that cannot be resolved, fall to the generic mapping.
	if ( nameLower.startsWith("secexists") || nameLower.startsWith("fieldexists") ) {

		ExpressionNode arg0 = args[0];
		ExpressionNode arg1 = args[1];

		String mergedXPath = getMergedXPath(arg0, arg1);


		if(mergedXPath != null) {
			if (name.equalsIgnoreCase("SecExistsInAtLeastOne") || name.equalsIgnoreCase("SecExists")
					|| name.equalsIgnoreCase("fieldExistsInAtLeastOne"))
				return "fn:exists(" +mergedXPath + ")";
			else
			if (name.equalsIgnoreCase("SecExistsInAtMostOne")) 
				return "fn:count(" + mergedXPath +") <= 1";
			else
			if (name.equalsIgnoreCase("SecExistsInOne") || name.equalsIgnoreCase("FieldExistsInOne")) 
				return "fn:count(" + mergedXPath +") = 1";
			else
			if (name.equalsIgnoreCase("SecExistsInAll")|| name.equalsIgnoreCase("FieldExistsInAll")) {
				// The residue is the part of the merged path after the section's path. For a
				// section "/a/b" and merged path "/a/b/c" it is "/c", giving "every $x in /a/b
				// satisfies fn:exists($x/c)".
				String residue = StringUtils.rightStrExact(mergedXPath, argsXPathsG[0]);
				if(StringUtils.isEmpty(residue))
					residue = args[1].toString();
				return "every $x in " + argsXPathsG[0] +" satisfies fn:exists($x"+(residue.startsWith("/") ? "" : "/")+residue+")"; 
			}
		} 
	}
	
	// Generic fallback: the first letter is lower-cased and the call is placed under fn:, e.g.
	// Contains(a, b) gives "fn:contains(a, b)".
	StringBuffer toRet = new StringBuffer();
	
	toRet.append("fn:"+StringUtils.lowercaseFirst(name));
	toRet.append("(");
	
	toRet.append(allArgs(argsXPaths));
	
	
	toRet.append(")");
	
	return toRet.toString();
}
/**
 * Resolves the field named by the literal arg1 inside the field or section given by arg0
 * and returns its XPath, or null if it cannot be resolved.
 */
String getMergedXPath(ExpressionNode arg0, ExpressionNode arg1) throws FormulaException {
	// arg0 must be a resolved field access, or an array access typed as a section or as a format.
	// A format resolves to its parent section.
	DataField field = null;
	if ( arg0 instanceof FieldAccessNode ) {
		FieldAccessNode fieldAccessNode = (FieldAccessNode) arg0;
		VariableInfo variableInfo = fieldAccessNode.getVariableInfo();
		if ( variableInfo instanceof FieldVariableInfo ) {
			FieldVariableInfo fieldVariableInfo = (FieldVariableInfo) variableInfo;
			field = fieldVariableInfo.getField();
		}
	} 
	if ( arg0 instanceof ArrayAccessNode ) {
		ArrayAccessNode arrayAccessNode = (ArrayAccessNode) arg0;
		Object type = cxt.getReturnType(arrayAccessNode);
		if (type instanceof DataFieldSection) {
			field = (DataFieldSection)type;
		}
		if (type instanceof DataFormat) {
			DataFormat dataFormat = (DataFormat)type;
			field = dataFormat.getParentSection();
		}
	}
	if ( field != null ) {
		String rootName = field.getQualifiedName(true);

		if (arg1 instanceof LiteralNode) {
			LiteralNode literalNode = (LiteralNode) arg1;
			String value = literalNode.getLiteralValue().toString();
			// Example: section "Seq.B" and literal "Amt" are looked up as "Seq.B.Amt". A
			// non-literal arg1 makes the method return null.
			String fullName = rootName + "." + value;
			
			DataField qField = field.getRootFormat().getQualifiedField(fullName, true);
			
			return generateXPathRelative(qField);
		}
	}
	return null;
}
/**
 * Joins the raw argument XPaths with ", " and adds no extra parentheses.
 */
private String allArgs(String[] argsXPaths) {
	StringBuffer toRet = new StringBuffer();
	for(int i=0;i<argsXPaths.length;i++) {
		if(i>0) toRet.append(COMMA);
		toRet.append(argsXPaths[i]);
	}
	return toRet.toString();
}
/**
 * Integer literals are folded, so 0 becomes "1"; any other expression gets "+ 1" appended, e.g.
 * "$i+ 1".
 */
private String plusOne(ExpressionNode expr, String exprXPath) {
	if(expr instanceof LiteralNode) {
		LiteralNode literalNode = (LiteralNode)expr;
		if(literalNode.getValue() instanceof Integer) {
			return Integer.toString(((Integer)literalNode.getValue()).intValue()+1);
		}
	}

	return exprXPath+"+ 1";
}
String[] generateXPath(ExpressionNode[] nodes) throws FormulaException {
	String[] results = new String[nodes.length];

	for (int i = 0; i < nodes.length; i++) {
		results[i] = generateXPath(nodes[i]);
	}
	return results;
}
/**
 * A section element maps to its section's path and an element of a repeated format maps to its
 * parent section's path. Anything else is emitted as the formula text.
 */
String generateXPath(ArrayAccessNode arrayAccess) throws FormulaException {
	Object type = cxt.getReturnType(arrayAccess);
	
	if (type instanceof DataFieldSection) {
		DataFieldSection dataFieldSection = (DataFieldSection) type;
		return generateXPathRelative(dataFieldSection);
	}
	if (type instanceof DataFormat) {
		DataFormat dataFormat = (DataFormat) type;
		return generateXPathRelative(dataFormat.getParentSection());
	}
	return arrayAccess.toString();
}
/**
 * Numbers keep Java's text form, strings and characters are wrapped in single quotes and booleans
 * become fn:true() or fn:false(). A null value gives "null", and any other type throws.
 */
public String generateXPathLiteral(Object value) throws FormulaException {
	if (value instanceof Integer) {
		return value.toString();
	}
	else if (value instanceof Long) {
		return value.toString();
	}
	else if (value instanceof Double) {
		return value.toString();
	}
	else if (value instanceof Float) {
		return value.toString();
	}
	else if (value instanceof String) {
		return "'" + value.toString() + "'";
	}
	else if (value instanceof Date) {
		return value.toString();
	}
	else if (value instanceof Boolean) {
		Boolean b = (Boolean) value;
		return (b.booleanValue()) ? "fn:true()" : "fn:false()";
	}
	else if (value instanceof Character) {
		return "'" + value.toString() + "'";
	}
	else if (value == null) {
		return "null";
	}
	throw new FormulaException("Formula error : not a literal");
}
/**
 * Uses the current defaultField, so inside secfilter paths are built relative to the filtered
 * section.
 */
String generateXPathRelative(DataField fld) throws FormulaException {
	return generateXPathRelative(fld, defaultField, namespaceManager);
}
String generateXPathRelative(DataField fld, DataField defaultField, NamespaceManager namespaceManager) throws FormulaException {
	return field2XPathConverter.toXPath(fld, defaultField, namespaceManager);
}
}
