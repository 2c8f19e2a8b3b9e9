/*
 * Resolves the names and types used in formulas against data formats, for type-checking and
 * preprocessing. A name is looked up first in the current local-variable scope chain, then as a
 * dotted path that starts at a local, and last through a pluggable DataFieldResolver. The default
 * resolver searches the given formats, then the project's global formats, and understands
 * "self."/"this." prefixes and the $size/$index suffixes. The resolver also records accessed
 * fields and preprocessed sections; contexts made with create() share that state, and reset()
 * clears it. Temp-variable name prefixes come from the default field or from a parent context, so
 * names from nested contexts stay apart.
 */
package com.ixnodor.transform.design.formula.transform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ProjectScopeHelper;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionContext;
import com.ixnodor.transform.design.formula.FunctionContextImpl;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.UndefinedVariableException;
import com.ixnodor.transform.design.formula.VariableInfo;
import com.ixnodor.transform.design.formula.ast.ArrayAccessNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.PrecomputedExpressionNode;
import com.ixnodor.transform.design.formula.ast.VariableDefinitionNode;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.resource.ResourceField;
import com.ixnodor.transform.design.resource.ResourceValueField;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataFormatContext extends TransformFormulaContext {

	/**
	 * Does all field lookup, access tracking and preprocessed-name mapping. create() passes this
	 * same instance to the new context, so parent and child contexts record into one
	 * accessed-field set.
	 */
	DataFieldResolver fieldResolver;

	public static final String DEFAULT_ID = "_";
	public static final String SIZE_FIELD_NAME = "$size";
	/**
	 * Used to spot size access on a section name, e.g. "Orders.$size" is split at its last dot
	 * into base "Orders" plus this suffix.
	 */
	protected static final String SIZE_FIELD_NAME_SUFFIX = "."
			+ SIZE_FIELD_NAME;
	protected static final String INDEX_FIELD_NAME = "$index";
	protected static final String INDEX_FIELD_NAME_SUFFIX = "."
			+ INDEX_FIELD_NAME;
	protected static final String SELF_NAME = "self";
	protected static final String SELF_NAME_PREFIX = SELF_NAME + ".";
	/**
	 * "this." has the same length as "self.", so the prefix is stripped from either form with
	 * SELF_NAME_PREFIX.length().
	 */
	protected static final String THIS_NAME_PREFIX = "this" + ".";

	public static final String SIZE_ACCESS_NAME = "." + SIZE_FIELD_NAME;
	public static final String INDEX_ACCESS_NAME = "." + INDEX_FIELD_NAME;
	/**
	 * Assigning to an unknown name that starts with "$" declares it implicitly. Names starting
	 * with "$$" also start with "$", and go to instanceVariables when that is set.
	 */
	public static final String LOCAL_VAR_PRIFIX = "$";
	public static final String INSTANCE_VAR_PRIFIX = "$$";
	DataField defaultField;
	/**
	 * Passed to the resolver when preprocessed names are computed; reset() sets it to null.
	 */
	protected DataFormat parentFormatWithMapping;

	/**
	 * When set, this becomes the parent of the local scope chain, so lookups through
	 * localVariables see instance variables too.
	 */
	protected LocalVariables instanceVariables;
	/**
	 * Innermost scope; createScope and endScope replace this reference.
	 */
	protected LocalVariables localVariables = new LocalVariables(true);

	private ProjectScope projectScope;
	/**
	 * The project scope is read from the resolver once and cached; reset() reads it again.
	 */
	private DataFormatContext(FunctionContext functionCxt,
			DataFieldResolver fieldResolver) {
		super(functionCxt);
		this.fieldResolver = fieldResolver;
		setProjectScope(fieldResolver.getProjectScope());
	}

	/**
	 * The function context gets its FunctionManager from the resolver's project scope and
	 * reference element (see getFunctionManager).
	 */
	public DataFormatContext(
			DataFieldResolver fieldResolver) {
		this(createFunctionContext(fieldResolver), fieldResolver);
	}
	
	public ProjectScope getProjectScope() {
		return projectScope;
	}
	public void setProjectScope(ProjectScope projectScope) {
		this.projectScope = projectScope;
	}

	public void setAccessCheckEnabled(boolean accessCheckEnabled) {
		fieldResolver.setAccessCheckEnabled(accessCheckEnabled);
	}
	
	
	
	
	public void addAccessedField(DataField sec) {
		
		fieldResolver.addAccessedField(sec);
	}
	
	static FunctionContext createFunctionContext(
			DataFieldResolver fieldResolver) {
		FunctionManager functionManager = getFunctionManager(fieldResolver);
		FunctionContextImpl cxt = new FunctionContextImpl(functionManager);
		return cxt;
	}

	private static FunctionManager getFunctionManager(
			DataFieldResolver fieldResolver) {
		ProjectScope projectScope = fieldResolver.getProjectScope();
		FunctionManager functionManager = ProjectScopeHelper
				.getFunctionManager(projectScope, fieldResolver.getReference());
		return functionManager;
	}

	public IDesignElement getReferenceElement() {
		return fieldResolver.getReference();
	}
	public void setDefaultField(DataField defaultField) {
		setDefaultField(defaultField, null);		
	}
	
	/**
	 * Clears the cached default access node so getDefaultFieldAccessNode rebuilds it for the new
	 * field. The temp-name prefix is rebuilt only when a field or an id is given; with both null
	 * the field is cleared and the old prefix stays.
	 */
	public void setDefaultField(DataField defaultField, String id) {
		logassert(defaultField != null ||  id != null, "Default field cannot be set to null");
		this.defaultField = defaultField;
		this.defaultFieldAccessNode = null;
		if (defaultField != null || id != null) {
			String uniqueName = prepareUniqueName(defaultField, id);
			localVariables.setTempNamePrefix(uniqueName);
		}
	}
	private String baseDebugLocation;
	public void setBaseDebugLocation(String name)
	{
		this.baseDebugLocation = name;
	}
	/**
	 * Falls back to the default field's qualified name when no explicit location was set; null
	 * when neither exists.
	 */
	public String getBaseDebugLocation()
	{
		if(baseDebugLocation == null && defaultField != null)
		{
			return defaultField.getQualifiedName();
		}
		return baseDebugLocation;
	}
	
	public void setIncludeMandatoryChecks(boolean includeMandatoryChecks) {
		fieldResolver.setIncludeMandatoryChecks(includeMandatoryChecks);
		
	}
	/**
	 * The unscoped temp-name prefix, as set by setDefaultField, setParentContext or initNew.
	 */
	public String getUniqueContextIdentifier() {
		return localVariables.getUnscopedTempNamePrefix();
	}
	
	
	/**
	 * get the array element type
	 * @param baseType - return type of base node.
	 * @return  array element type
	 * @throws FormulaException
	 */
	public Object getArrayElementType(Object baseType) throws FormulaException{
		// Collections and section fields give their section format as the element type. A plain
		// DataFormat is a single object, so indexing it fails. A Class assignable to SECTION_TYPE
		// gives DataObject, and every other type throws.
		if (baseType instanceof DataFormatCollection) {
			DataFormatCollection section = (DataFormatCollection) baseType;
			return section.getSectionFormat();
		}
		if (baseType instanceof DataFieldSection) {
			DataFieldSection section = (DataFieldSection) baseType;
			return section.getSectionFormat();
		}
		if (baseType instanceof DataFormat) {
			throw new UndefinedVariableException( 
					"Attempt to access an object as an array");
		}
		if (baseType instanceof Class) {
			Class baseClass = (Class) baseType;
			if (SECTION_TYPE.isAssignableFrom(baseClass)) {
				return DataObject.class;
			}
		}
		throw new UndefinedVariableException(
				"Attempt to access a field of type '" + baseType
						+ "' as an array");
	}
	/**
	 * Variables defined after this go into the new scope and are dropped by the matching endScope,
	 * so each createScope needs exactly one endScope.
	 */
	@Override
	public void createScope() {
		LocalVariables newScope = new LocalVariables(true);
		newScope.setParent(localVariables); // inherits all variables from outer
											// scope.
		localVariables = newScope;
	}

	@Override
	public void endScope() {
		// Goes back to the enclosing scope; variables defined in the ended scope are lost.
		localVariables = localVariables.getParent();
	}
	
	/**
	 * The resolver returns null when it has no mapping, and then the name is used unchanged.
	 */
	public String getPreprocessedVariable(String name) throws FormulaException {
		String newName = fieldResolver.getPreprocessedFieldName(name,
				parentFormatWithMapping);
		if (newName == null) {
			return name; // no replacement. use the same name.
		}
		return newName;
	}

	/**
	 * Member form: baseType is the type of the expression left of the dot; with no mapping the
	 * plain member name is kept.
	 */
	public String getPreprocessedVariable(Object baseType, String name)
			throws FormulaException {
		String newName = fieldResolver.getPreprocessedFieldName(baseType, name,
				parentFormatWithMapping);
		if (newName == null) {
			// field access
			newName = name;
		}
		return newName;
	}

	
	public void clearLocals() {
		localVariables.clear();
	}

	/**
	 * The new context shares this context's resolver; initNew gives it a child temp-name prefix
	 * taken from this context's scope.
	 */
	public FormulaValidationContext createNew() {
		FormulaValidationContext formulaValidationContext = create();
		initNew(formulaValidationContext);
		return formulaValidationContext;
	}
	public FormulaValidationContext create() {
		return new DataFormatContext(fieldResolver);
	}
	/**
	 * Global formats are not searched here, and null is returned when nothing matches.
	 */
	public DataField getField(String name) {
		FieldVariableInfo info = fieldResolver.getFieldVariableInfo(name,
				false);
		if (info != null) {
			return info.getField();
		}
		return null;
	}

	protected Object getVariableType(Object baseType, String name)
			throws FormulaException {
		return this.getVariableInfo(baseType, name).getFormulaType();
	}

	/**
	 * A null base means an unqualified name. A failed member lookup throws an error naming the
	 * base: for a format it lists the available fields, and for a section it asks for an index.
	 * While preprocessing, a member read through a section without an index is still looked up in
	 * the section's format and accepted.
	 */
	@Override
	public VariableInfo getVariableInfo(Object baseType,
			String name) throws FormulaException {
		if (baseType == null) {
			return getVariableInfo(name);
		}
		FieldVariableInfo fieldVariableInfo = fieldResolver
				.getFieldVariableInfo(baseType, name);
		if (fieldVariableInfo == null) {
			// not found.
			// give some details in the error message.
			if (baseType instanceof DataFormat) {
				throwUndefinedField((DataFormat) baseType, name);
			} else if (baseType instanceof DataFieldSection) {
				if (preprocessing) {
					DataFieldSection section = (DataFieldSection) baseType;
					fieldVariableInfo = fieldResolver.getFieldVariableInfo(
							section.getSectionFormat(), name);
					if (fieldVariableInfo != null) {
						// While preprocessing be permissive.
						return fieldVariableInfo;
					}
				}
				throw new UndefinedVariableException(
						"Attempt to access field with name '" + name
								+ "' from a section '" + baseType
								+ "' without index. Use array indices.");
			} else {
				throw new UndefinedVariableException("Field with name '" + name
						+ "' not defined. Attempt to access it in an object of "
						+ "type '" + baseType + "' failed");
			}
		}
		return fieldVariableInfo;
	}

	private Object getVariableType(String name) throws FormulaException {
		return getVariableInfo(name).getFormulaType();
	}

	
	/**
	 * Lookup order: the whole name as a local, then a dotted path whose head is a local, then a
	 * field through the resolver with globals included. For "$row.$index", where $row has section
	 * looping info and a section type, the result is int. "$row.Amount" is looked up in the
	 * section, then in its format. Any other path walks segment by segment, e.g. "$o.Addr.City"
	 * uses the type of $o to resolve Addr, then the type of Addr to resolve City.
	 */
	public VariableInfo getVariableInfo(String name)
			throws FormulaException {
		LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo(name);
		if (tmpVarInfo != null) {
			return tmpVarInfo;
		}
		if (name.indexOf('.') != -1) {
			// could be in the scope
			// check if first variable is local
			String[] names = StringUtils.split(name, '.');
			LocalVariableInfo localVarInfo = localVariables
					.getVariableInfo(names[0]);
			// A null type means the head is not a local, so the whole dotted name falls through to
			// field lookup.
			Object varType = localVariables.getVariableType(names[0]);
			if (varType != null) {
				if (names.length == 2) {
					String subFieldName = names[1];
					// Only locals with section looping info, typed as a section, get $index and
					// direct member access; every other local goes through the segment walk below.
					if (localVarInfo.getSectionLoopingInfo() != null) {
						if (varType instanceof DataFieldSection) {
							DataFieldSection section = (DataFieldSection) varType;
							if (subFieldName.equals(INDEX_FIELD_NAME)) {
								return new FieldVariableInfo(
										name,
										DataTypeConstants
												.toFormulaType(DataTypeConstants.DESIGNER_INT_TYPE),
										null);
							}
							FieldVariableInfo fieldVariableInfo = fieldResolver
									.getFieldVariableInfo(section,
											subFieldName);
							if (fieldVariableInfo == null) {
								// not found.
								// give some details in the error message.								
								DataFormat df = section.getSectionFormat();
								fieldVariableInfo = fieldResolver
										.getFieldVariableInfo(df, subFieldName);
								if (fieldVariableInfo == null) { 
									throwUndefinedField(df, subFieldName);
								}
							}
							return fieldVariableInfo;
						}
					}
				}
				VariableInfo varInfo = localVarInfo;
				for (int i = 1; i < names.length; i++) {
					try {
						Object formulaType = varInfo.getFormulaType();
						varInfo = getVariableInfo(formulaType, names[i]);
					} catch (FormulaException e) {
						throw e;
					}
				}
				return varInfo;
			}
		}
		// Global formats are included for reads, unlike getField and assignment targets.
		FieldVariableInfo fieldVariableInfo = fieldResolver
				.getFieldVariableInfo(name, true);
		if (fieldVariableInfo == null) {
			throw new UndefinedVariableException(
					"Field with name '" + name + "' not defined");
		} 
		return fieldVariableInfo;
	}
	
	public void addTemporaryVariables(LocalVariables variables) {
		localVariables.addAll(variables);
	}
	/**
	 * The name is built by the current scope from the given prefix.
	 */
	public String createTempVariableName(String prefix) {
		return localVariables.createTempVariableName(prefix);
	}

	public String synthesizeTemporaryVariableName() {
		String synthName = localVariables.createTempVariableName("$tmpVar");
		return synthName;
	}

	/**
	 * e.g. prefix "Sum" asks the scope for a name built from "$tmpVarSum".
	 */
	public String synthesizeTemporaryVariableName(String prefix) {
		String synthName = localVariables.createTempVariableName("$tmpVar"
				+ prefix);
		return synthName;
	}

	/**
	 * Returns the name used for the variable in generated code.
	 */
	public String addTemporaryVariable(String name, Object tmpVarType) {
		return localVariables.addVariable(name, tmpVarType).getLanguageName();
	}

	/**
	 * The caller supplies the generated-code name, and the variable is marked defined at once.
	 */
	public LocalVariableInfo addTemporaryVariable(String name,
			Object tmpVarType, String languageName) {
		LocalVariableInfo variableInfo = localVariables.addVariable(name,
				tmpVarType, languageName);
		variableInfo.setDefined();
		return variableInfo;
	}

	
	/**
	 * Throws if the name already has a type in the current scope view. Without an initializer the
	 * variable gets a string type marked as not specified, so its first assignment can fix the
	 * real type. A void initializer is rejected, and nullable wraps the type. "$$" names go into
	 * instanceVariables when present; all others go into the local scope and remember the defining
	 * node.
	 */
	public void defineLocalVariable(FormulaNode definingNode, String name,
			boolean nullable, ExpressionNode initializer) throws FormulaException {
		Object tmpVarType = localVariables.getVariableType(name);
		if (tmpVarType != null) {
			throw new UndefinedVariableException("Local variable with name '"
					+ name + "' already defined");
		}
		LocalVariableInfo tmpVarInfo = null;
		boolean nullLiteral = initializer == null;
		// Placeholder type for the no-initializer case; setTypeSpecified(false) below marks it as
		// provisional.
		Object valueType = FormulaTypeConstants.STRING_TYPE;
		if (initializer != null) {
			valueType = getReturnType(initializer);
		}
		if (isVoidType(valueType)) {
			throw new UndefinedVariableException("Cannot define local variable '"
					+ name + "' with void type. R-value evaluates to void.");
		}
		tmpVarType = valueType;
		if(nullable)
		{
			tmpVarType = FormulaType.toNullableType(tmpVarType);
		}
		if (name.startsWith(INSTANCE_VAR_PRIFIX) && !(instanceVariables == null)) {
			tmpVarInfo = instanceVariables.addVariable(name, tmpVarType);
		} else {
			tmpVarInfo = localVariables.addVariable(name, tmpVarType);
			tmpVarInfo.setLocation(definingNode);
		}
		if (nullLiteral) {
			tmpVarInfo.setTypeSpecified(false);
		}		
	}

	private boolean isVoidType(Object valueType) {
		if(valueType == FormulaTypeConstants.VOID_TYPE) {
			return true;
		}
		return false;
	}
	/**
	 * Type-checks "name = value" and attaches the resolved variable info to the node; returns
	 * VOID_TYPE or throws. The name is split at its first dot, e.g. "$o.Amount" gives primary "$o"
	 * and rest "Amount". If the primary is a local, the rest is checked against that local's type.
	 * An undotted name is checked against an existing local, or declared when it starts with "$".
	 * Everything else falls to field lookup without globals.
	 */
	public Object getVariableSetReturnType(FieldAccessNode fieldAccessNode,
			ExpressionNode value) throws FormulaException {
		String name = fieldAccessNode.getName();

		int dotIndex = name.indexOf('.');
		String primaryName = null;
		String restName = null;
		if (dotIndex != -1) {
			primaryName = name.substring(0, dotIndex);
			restName = name.substring(dotIndex + 1);
		} else {
			primaryName = name;
		}
		if (restName != null) {
			// check if primaryName is local variable
			LocalVariableInfo baseVarInfo = localVariables
					.getVariableInfo(primaryName);
			if (baseVarInfo != null) {
				Object varType = baseVarInfo.getFormulaType();
				VariableInfo fieldAccessVarInfo = getVariableSetReturnType(
						varType, restName, value);
				fieldAccessNode.setVariableInfo(fieldAccessVarInfo);
				return VOID_TYPE;
			}

		} else {
			// A variable first assigned from a null literal keeps an unspecified type, so a later
			// assignment can still fix it.
			boolean nullLiteral = isNullLiteral(value);
			Object valueType = getReturnType(value);
			Object tmpVarType = null;
			LocalVariableInfo tmpVarInfo = localVariables
					.getVariableInfo(name);
			if (tmpVarInfo == null) {
				// If not found, check if the name starts with $
				if (name.startsWith(LOCAL_VAR_PRIFIX)) {
					tmpVarType = valueType;
					if( isVoidType(tmpVarType)) {
						throw new UndefinedVariableException("Cannot define local variable '"+ name + "' with void type. R-value evaluates to void.");   
					}
					if (name.startsWith(INSTANCE_VAR_PRIFIX) && !(instanceVariables == null)) {
						tmpVarInfo = instanceVariables.addVariable(name, tmpVarType);
					} else {
						tmpVarInfo = localVariables.addVariable(name, tmpVarType);
						tmpVarInfo.setLocation(value.getParent());
					}
					if (nullLiteral) {
						tmpVarInfo.setTypeSpecified(false);
					}
				}
			} else {
				tmpVarType = tmpVarInfo.getFormulaType();
				// First assignment to a provisionally typed variable fixes its type. If the
				// variable was made by a VariableDefinitionNode, that node receives the value type
				// and its resulting type is read back, e.g. a nullable definition stays nullable.
				if (!tmpVarInfo.isTypeSpecified()) {
					tmpVarInfo.setFormulaType(valueType);
					FormulaNode defNode = (FormulaNode) tmpVarInfo
							.getLocation();
					if (defNode instanceof VariableDefinitionNode) {
						VariableDefinitionNode varDefNode = (VariableDefinitionNode) defNode;
						varDefNode.setVariableType(valueType); //set the value node type
						tmpVarInfo.setFormulaType(varDefNode.getVariableType()); //use the definition node type.
					}
					if (nullLiteral) {
						tmpVarInfo.setTypeSpecified(false);
					}
					tmpVarType = valueType;
				}
			}
			// Null only when the name is neither a known local nor a "$" name; that case, and a
			// dotted name with a non-local head, reach field lookup below.
			if (tmpVarType != null) {

				fieldAccessNode.setComputedReturnType(tmpVarInfo.getFormulaType());
				fieldAccessNode.setVariableInfo(tmpVarInfo);
				// A mismatch is allowed while the variable's type is still unspecified.
				if (!TypeFunctions.implicitCast(valueType, tmpVarType)) {
					if (tmpVarInfo.isTypeSpecified()) {
						throw new FormulaException(
								"Cannot assign '"
										+ value.toString()
										+ "' to local variable '"
										+ name
										+ "'. Type mismatch "
										+ tmpVarType + " and " + valueType);
					}
				}
				return VOID_TYPE;
			}
		}
		// Assignment targets are searched without global formats.
		FieldVariableInfo fieldVariableInfo = fieldResolver.getFieldVariableInfo(
				name, false);
		if (fieldVariableInfo != null) {
			Object valueType = getReturnType(value);
			fieldAccessNode.setVariableInfo(fieldVariableInfo);
			if (!TypeFunctions.implicitCast(valueType,
					fieldVariableInfo.getFormulaType())
					&& !TypeFunctions.implicitCast(valueType,
							fieldVariableInfo.getFormulaType())) {
				throw new FormulaException("Cannot assign '" + valueType
						+ "' to '" + name + "' of type '"
						+ fieldVariableInfo.getFormulaType()
						+ "'. Type mismatch");
			}
			return VOID_TYPE;
		} else {
			throw new UndefinedVariableException("Field with name '" + name
					+ "' not defined");
		}
	}

	public Object getVariableSetReturnType(Object baseType,
			FieldAccessNode fieldAccessNode, ExpressionNode value)
			throws FormulaException {
		String name = fieldAccessNode.getName();

		VariableInfo variableInfo = getVariableSetReturnType(baseType, name,
				value);
		fieldAccessNode.setVariableInfo(variableInfo);
		return VOID_TYPE;
	}

	/**
	 * Shared member-assignment check. Whole sections cannot be assigned, and the value type must
	 * implicitly cast to the member's type.
	 */
	private VariableInfo getVariableSetReturnType(Object baseType, String name,
			ExpressionNode value) throws FormulaException {
		VariableInfo variableInfo = getVariableInfo(baseType, name);
		Object type = variableInfo.getFormulaType();
		Object valueType = getReturnType(value);
		if (type instanceof DataFieldSection) {
			throw new FormulaException("Cannot assign "
					+ valueType
					+ " to field of type "
					+ type
					+ ". Cannot assign to section Type, you need to copy elements (secAddElement) instead.");
		}
		if (!TypeFunctions.implicitCast(valueType, type)) {
			throw new FormulaException("Cannot assign "
					+ valueType
					+ " to field of type "
					+ type
					+ ". Type mismatch");
		}

		return variableInfo;
	}

	

	
	/**
	 * Built lazily by getDefaultFieldAccessNode; setDefaultField and reset set it back to null.
	 */
	private FieldAccessNode defaultFieldAccessNode;

	/**
	 * The node uses the resolver's formula name, so a field of the self format is reached as
	 * "self." plus its qualified name. Returns null when there is no default field.
	 */
	public ExpressionNode getDefaultFieldAccessNode() {
		if (defaultField != null) {
			if (defaultFieldAccessNode == null) {
				defaultFieldAccessNode = new FieldAccessNode(
						fieldResolver
								.getFormulaFieldName(defaultField));
			}
			return defaultFieldAccessNode;
		}
		log.debug("Default field is null");
		return null;

	}

	/**
	 * Conditions and rules must have exactly BOOLEAN_TYPE; any other return type throws with the
	 * formula text in the message.
	 */
	public void checkFormulaValidationType(String formula, String fldName)
			throws FormulaException {
		Object type = getReturnType(formula);
		if (!type.equals(BOOLEAN_TYPE)) {
			throw new FormulaException(
					"The condition/rule should be a boolean expression. The formula '"
							+ formula
							+ "' was of type "
							+ type);
		}
	}

	public void checkFormulaValidationType(String formula)
			throws FormulaException {
		checkFormulaValidationType(formula, null);
	}

	public Object getFormulaType(String formula) throws FormulaException {
		Object type = getReturnType(formula);

		logassert(
				type != null,
				"The return type for the formula "
						+ formula + " is null");
		return type;
	}
	 
	/**
	 * Builds a context over one format; selfFmt enables "self."/"this." names and may be null.
	 */
	public static DataFormatContext getDataFormatContext(
			IDesignElement reference, DataFormat fmt, DataFormat selfFmt) {
		DataFormatContext dataFormatCxt = new DataFormatContext(
				new DefaultDataFieldResolver(reference, fmt, selfFmt));
		return dataFormatCxt;
	}

	/**
	 * Formats are searched in array order, so an earlier format wins on duplicate names.
	 */
	public static DataFormatContext getDataFormatContext(
			IDesignElement reference, DataFormat[] fmts, DataFormat selfFmt) {
		DataFormatContext dataFormatCxt = new DataFormatContext(
				new DefaultDataFieldResolver(reference, fmts, selfFmt));
		return dataFormatCxt;
	}

	public static DataFormatContext getDataFormatContext(
			IDesignElement reference, DataFormat fmt) {
		DataFormatContext dataFormatCxt = new DataFormatContext(
				new DefaultDataFieldResolver(reference, fmt, null));
		return dataFormatCxt;
	}

	/**
	 * No formats are given, so only the project's global formats can resolve field names.
	 */
	public static DataFormatContext getDataFormatContext(
			IDesignElement reference) {
		DataFormatContext dataFormatCxt = new DataFormatContext(
				new DefaultDataFieldResolver(reference));
		return dataFormatCxt;
	}
	
	
	/**
	 * The parent must be a DataFormatContext or the cast fails. The child's temp prefix is
	 * allocated from the parent's scope so the two sets of names differ.
	 */
	public void setParentContext(FormulaValidationContext parentContext) {
		super.setParentContext(parentContext);
		DataFormatContext parent = (DataFormatContext)parentContext;
		localVariables.setTempNamePrefix(parent.localVariables.allocateChildScopePrefix());
	}
	
	/**
	 * Sets the parent of whichever scope is current, so calling it after createScope would cut the
	 * outer scopes out of lookup. Passing null detaches the chain.
	 */
	public void setInstanceVariables(LocalVariables instanceVariables) {
		this.instanceVariables = instanceVariables;
		localVariables.setParent(instanceVariables);
	}
	
	/**
	 * Clears the per-formula state, including the resolver's shared accessed fields and
	 * preprocessed sections, then rereads the project scope from the resolver.
	 */
	public void reset() {
		super.reset();
		defaultField = null;
		parentFormatWithMapping = null;		
		defaultFieldAccessNode = null;
		preprocessing = false;
		localVariables.clear();
		setInstanceVariables(null);
		fieldResolver.reset();
		setProjectScope(fieldResolver.getProjectScope());
	}
	public void setParentFormatWithMapping(DataFormat parentFormatWithMapping) {
		this.parentFormatWithMapping = parentFormatWithMapping;
	}
	/**
	 * Fields recorded by the resolver during lookups, while access checking is enabled, or through
	 * addAccessedField.
	 */
	public DataField[] getAccessedFields() {
		return fieldResolver.getAccessedFields();
	}
	/**
	 * Passes the collector to the inherited visit and returns the DataFields that FieldAccessNodes
	 * resolved to, each field once.
	 */
	public DataField[] getNestedAccessedFields() throws FormulaException {
		FieldAccessCollector accessChecker = new FieldAccessCollector(this);
		visit(accessChecker);
		Set accessedFields = accessChecker.getAccessedFields();
		return (DataField[]) accessedFields
				.toArray(new DataField[accessedFields.size()]);
	}
	/**
	 * Collects fields from resolved FieldAccessNodes. Returning false from visit stops descent
	 * into a field or array primary once a field is found, so a qualified chain yields its
	 * resolved field and not each step of it.
	 */
	class FieldAccessCollector implements FormulaNodeVisitor {
		private DataFormatContext cxt;
		FieldAccessCollector(DataFormatContext cxt) {
			this.cxt = cxt;
		}
		Set accessedFields = new HashSet();
		public Set getAccessedFields() {
			return accessedFields;
		}
		public boolean visit(FormulaNode node) {			
			if ( node instanceof FieldAccessNode ) {
				FieldAccessNode fieldAccessNode = (FieldAccessNode) node;
				boolean shouldVisitPrimary = handleFieldAccessNode(fieldAccessNode);
				ExpressionNode primaryExpression = fieldAccessNode.getPrimaryExpression();
				boolean primaryIsField = primaryExpression instanceof FieldAccessNode
										 || primaryExpression instanceof ArrayAccessNode;
				// False only when a field was found and the primary is itself a field or array
				// access.
				if ( shouldVisitPrimary == false && primaryIsField) {
					// Don't try to process the fully qualified name.
					// Just gather the fields.
					return false;
				}

			}
			return true;
		}
		
		/**
		 * Returns false once a field is recorded. Infos with no field, such as $size/$index
		 * results, are retried by base name when the node has no primary expression.
		 */
		private boolean handleFieldAccessNode(FieldAccessNode fieldAccessNode) {
			VariableInfo variableInfo = fieldAccessNode.getVariableInfo();
			if (variableInfo instanceof FieldVariableInfo) {
				FieldVariableInfo info = (FieldVariableInfo) variableInfo;
				DataField field = info.getField();
				if ( field != null ) {
					// field is directly accessed by name 
					accessedFields.add(field);
					return false;
				} else {
					ExpressionNode primaryExpression = fieldAccessNode.getPrimaryExpression();
					if ( primaryExpression == null ) {
						String fieldName  = fieldAccessNode.getName();
						String baseField = StringUtils.lastLeftStr(fieldName,".");
						DataField fld = cxt.getField(baseField);
						if ( fld != null ) {
							accessedFields.add(fld);
							return false;
						}							
					}
				}

			}
			return true;
		}
	};

	public List getPreprocessedSections() {
		return fieldResolver.getPreprocessedSections();
	}

	/**
	 * Null-tolerant helpers: create returns null for a null field, and getField returns null for a
	 * null context.
	 */
	public static class FieldContextImpl implements FieldContext {
		DataField field;

		public FieldContextImpl(DataField field) {
			this.field = field;
		}

		@Override
		public DataField getField() {
			return field;
		}
		public static DataField getField(FieldContext fieldContext) {
			if (fieldContext != null) {
				return fieldContext.getField();
			}
			return null;
		}

		public static FieldContext create(DataField fld) {
			if (fld != null) {
				return new FieldContextImpl(fld);
			}
			return null;
		}
	}

	public static interface FieldContext {
		public DataField getField();
	}

	/**
	 * Lookups return null when nothing matches; DataFormatContext turns that null into
	 * UndefinedVariableException where a name must exist.
	 */
	public static interface DataFieldResolver {
		public FieldVariableInfo getFieldVariableInfo(Object baseType,
				String name);
		public FieldVariableInfo getFieldVariableInfo(String name,
				boolean includeGlobals);
		public void setAccessCheckEnabled(boolean enabled);		
		public ProjectScope getProjectScope();
		public IDesignElement getReference();
		public String getPreprocessedFieldName(String name,
				DataFormat parentFormatWithMapping);
		public String getPreprocessedFieldName(Object baseObjectType,
				String name, DataFormat parentFormatWithMapping);
		public String getFormulaFieldName(DataField fld);
		public void reset();
		public DataField[] getAccessedFields();
		public List getPreprocessedSections();
		public void setIncludeMandatoryChecks(boolean includeMandatoryChecks);
		public void addAccessedField(DataField fld);
		
	}

	/**
	 * Searches the given formats, then the global formats of the reference's ProjectScope
	 * ancestor. The global formats are read once in each constructor, and there are none without a
	 * scope.
	 */
	public static class DefaultDataFieldResolver implements DataFieldResolver {
		public DefaultDataFieldResolver(IDesignElement reference) {
			this.reference = reference;
			formats = new DataFormat[0];
			updateGlobalFormats();
		}

		public DefaultDataFieldResolver(IDesignElement reference,
				DataFormat[] formats, DataFormat selfFormat) {
			this.reference = reference;
			this.formats = formats;
			this.selfFormat = selfFormat;
			updateGlobalFormats();
		}

		public DefaultDataFieldResolver(IDesignElement reference,
				DataFormat format, DataFormat selfFormat) {
			this.reference = reference;
			this.formats = new DataFormat[] { format };
			this.selfFormat = selfFormat;
			updateGlobalFormats();
		}

		public boolean isAccessCheckEnabled()
		{
			return accessCheckEnabled;
		}
		public void setAccessCheckEnabled(boolean accessCheckEnabled)
		{
			this.accessCheckEnabled = accessCheckEnabled;
		}
		private void updateGlobalFormats() {
			ProjectScope scope = getProjectScope();
			if (scope != null) {
				globalFormats = scope.getGlobalFormats();
			} else {
				globalFormats = new DataFormat[0];
			}
		}

		/**
		 * Fields contained in the self format get the "self." prefix, so the result resolves again
		 * through getFieldFromName.
		 */
		public String getFormulaFieldName(DataField fld) {
			if (selfFormat != null && selfFormat.contains(fld, true)) {
				return SELF_NAME_PREFIX + fld.getQualifiedName();
			}
			return fld.getQualifiedName();
		}

		

		public final FieldContext getFieldFromName(String name) {
			return getFieldFromName(name, true);			
		}
		/**
		 * With a self format, "self.X" and "this.X" are looked up only in the self format, e.g.
		 * "this.Total" becomes "Total" in selfFormat. Without one, the prefixed name is searched
		 * as-is. Other names try the formats, then the globals if allowed.
		 */
		public FieldContext getFieldFromName(String name, boolean includeGlobals) {
			DataField fld = null;
			if (selfFormat != null && (name.startsWith(SELF_NAME_PREFIX)||name.startsWith(THIS_NAME_PREFIX))) {
				name = name.substring(SELF_NAME_PREFIX.length());
				fld = selfFormat.getQualifiedField(name, true);
				if (fld == null) {
					log.debug(
							"Self Get field returning null for " + name
									+ " in " + selfFormat.getName(),
							new Exception());
				}
			} else {			
				fld = findFieldInFormats(name, formats);
				if (fld == null && includeGlobals) {				
					fld = findFieldInFormats(name, globalFormats);
				}
			}
			return FieldContextImpl.create(fld);
		}

		/**
		 * The first format in array order that defines the name wins, e.g. with formats [A, B]
		 * both defining "Id", A's field is returned.
		 */
		public DataField findFieldInFormats(String name, DataFormat[] formats) {
			DataField firstfld = null;
			for (int i = 0; i < formats.length; i++) {
				DataFormat format = formats[i];
				DataField fld = format.getQualifiedField(name, true);
				if (fld != null) {
					if (firstfld == null) {
						firstfld = fld; // first definition.
					}
				}
			}
			return firstfld;
		}

		/**
		 * True for resource value fields and for fields directly inside one.
		 */
		protected boolean isGlobalConstant(DataField fld) {
			if (fld instanceof ResourceValueField
					|| fld.getParentSection() instanceof ResourceValueField) {
				return true;
			}
			return false;

		}

		public IDesignElement getReference() {
			return reference;
		}

		/**
		 * Nearest ProjectScope ancestor of the reference element; null without a reference.
		 */
		public ProjectScope getProjectScope() {
			if (reference != null) {
				return getProjectScope(reference);
			}
			return null;
		}

		private ProjectScope getProjectScope(IDesignElement elm) {
			ProjectScope projectScope = (ProjectScope) elm
					.getAncestorElement(ProjectScope.class);
			return projectScope;

		}

		/**
		 * Maps a formula name to its preprocessed form, or returns null to keep it. Both "self."
		 * and "this." come back as "self.". For "Orders.$size" the base "Orders" is mapped and
		 * ".$size" is added again, but only when the base is a section; otherwise the result is
		 * null. Resource fields are never mapped.
		 */
		public String getPreprocessedFieldName(String name,
				DataFormat parentFormatWithMapping) {
			
			String prefix = "";
			if(name.startsWith(SELF_NAME_PREFIX)||name.startsWith(THIS_NAME_PREFIX))
			{
				prefix = SELF_NAME_PREFIX;
			}
			if (name.endsWith(SIZE_FIELD_NAME_SUFFIX) || 
					name.endsWith(INDEX_FIELD_NAME_SUFFIX)) {
				// preprocess the base part.
				boolean size = false;
				if (name.endsWith(SIZE_FIELD_NAME_SUFFIX)) {
					size = true;
				}
				int lastDot = name.lastIndexOf('.');
				name = name.substring(0, lastDot);
				FieldContext fieldContext = getFieldFromName(name);
				DataField fld = FieldContextImpl.getField(fieldContext);
				if (shouldPreprocessField(fld)) {
					// only sections have $size and $index.
					if (fld instanceof DataFieldSection) {
						if (size) {
							return prefix
									+ fld.getPreprocessedName(
											parentFormatWithMapping,
											preprocessedSections,isIncludeMandatoryCheck())
									+ SIZE_FIELD_NAME_SUFFIX;
						} else {
							return prefix
									+ fld.getPreprocessedName(
											parentFormatWithMapping,
											preprocessedSections,isIncludeMandatoryCheck())
									+ INDEX_FIELD_NAME_SUFFIX;
						}
					}
				}
			} else {
				FieldContext fieldContext = getFieldFromName(name);
				DataField fld = FieldContextImpl.getField(fieldContext);
				if (shouldPreprocessField(fld)) {
					if (fld instanceof DataFieldSection) {
						return prefix
								+ fld.getPreprocessedName(parentFormatWithMapping,
										preprocessedSections,isIncludeMandatoryCheck());
					} else {
						return prefix+fld.getPreprocessedName(parentFormatWithMapping,
								preprocessedSections,isIncludeMandatoryCheck());
					}
				}
			}
			return null;
		}

		/**
		 * Null fields and resource fields are left as written.
		 */
		private boolean shouldPreprocessField(DataField fld) {

			if (fld != null 
					&& !(fld instanceof ResourceField) // resources are not preprocessed.
			) {
				return true;
			}
			return false;
		}
		private boolean isIncludeMandatoryCheck() {
			return includeMandatoryChecks;
		}
		/**
		 * Member access on a value of known type: a format maps the member through lookup, a
		 * section follows the index rule below, and other types give null.
		 */
		public String getPreprocessedFieldName(Object baseType, String name,
				DataFormat parentFormatWithMapping) {
			String newName = null;
			if (baseType instanceof DataFormat) {
				DataFormat df = (DataFormat) baseType;
				newName = getPreprocessedFieldName(df, name);
			}
			if (baseType instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection) baseType;
				if (shouldPreprocessField(section)) {
					newName = getPreprocessedFieldName(section, name);
				}
			}
			return newName;
		}

		/**
		 * "$size" passes through. A section that is neither repeating nor a message is reached
		 * through element 0, e.g. member "Code" becomes "[0]." plus Code's preprocessed name in
		 * the section's format. Repeating and message sections give null, so the caller keeps the
		 * name.
		 */
		public String getPreprocessedFieldName(DataFieldSection sec, String name) {
			if (name.equals(SIZE_FIELD_NAME)) {
				return SIZE_FIELD_NAME;
			}
			// Sections that are neither repeating nor messages are
			// accessed through index 0.
			if (!sec.isRepeating() && !sec.isNonRepeatingMessage()) {
				DataFormat df = sec.getSectionFormat();
				return "[0]"
						+ '.'
						+ getPreprocessedFieldName(df, name);
			} else {
				return null;
			}
		}

		/**
		 * The qualified preprocessed name is made relative by cutting the parent section's
		 * qualified name and its dot, e.g. prefix "Order.Lines" turns "Order.Lines.Qty" into
		 * "Qty". Unknown names come back unchanged.
		 */
		public String getPreprocessedFieldName(DataFormat df, String name) {
			DataField fld = df.getQualifiedField(name, true);
			if (fld != null) {
				String qName = null;
				if (fld instanceof DataFieldSection) {
					qName = fld.getPreprocessedName(df, preprocessedSections,isIncludeMandatoryCheck());
				} else {
					qName = fld.getPreprocessedName(df, preprocessedSections,isIncludeMandatoryCheck());
				}
				DataFieldSection sec = df.getParentSection();
				if (sec != null) {
					String parentPrefix = sec.getQualifiedName(true);
					qName = qName.substring(parentPrefix.length() + 1);
				}
				return qName;
			}
			return name;
		}

		/**
		 * 
		 * @param name -
		 *            either 'FieldName', 'FieldName.$size' or
		 *            'FieldName.$index'.
		 * @param includeGlobals -
		 *            whether the global formats are searched too.
		 * @return the field information, or null if not found.
		 */
		public FieldVariableInfo getFieldVariableInfo(
				String name, boolean includeGlobals
		) {

			// The $size/$index form requires a section base; the int info carries the base name
			// and no field, and other bases give null.
			if (name.endsWith(SIZE_FIELD_NAME_SUFFIX) || 
				name.endsWith(INDEX_FIELD_NAME_SUFFIX) ) {
				boolean size = false;
				if (name.endsWith(SIZE_FIELD_NAME_SUFFIX)) {
					size = true;
				}
				int lastDot = name.lastIndexOf('.');
				name = name.substring(0, lastDot);
				FieldContext fieldContext = getFieldFromName(name, includeGlobals);
				DataField fld = FieldContextImpl.getField(fieldContext);
				if (fld instanceof DataFieldSection) {
					DataFieldSection dataFieldSection = (DataFieldSection) fld;
					if (size) {
						addAccessedField0(dataFieldSection);						
					} else {
						addAccessedField0(dataFieldSection);
					}

					return new FieldVariableInfo(name,
							DataTypeConstants
									.toFormulaType(DataTypeConstants.DESIGNER_INT_TYPE),
							null);					
				}
			} else {
				FieldContext fieldContext = getFieldFromName(name, includeGlobals);
				DataField fld = FieldContextImpl.getField(fieldContext);
				if (fld != null) {
					// A non-repeating message is typed as its format, so members are read
					// directly; other sections are typed as the section and need an index. Only
					// non-message sections are recorded as accessed.
					if (fld instanceof DataFieldSection) {
						DataFieldSection section = (DataFieldSection) fld;
						// the whole section is considered to be accessed.
						if (!section.isNonRepeatingMessage()) {
							addAccessedField0(fld);
						}
						if (section.isNonRepeatingMessage()) {
							return new FieldVariableInfo(name, section
									.getSectionFormat(), section);
						} 
						return new FieldVariableInfo(name, section, section);
						
					} else {
						// Resource values become constants holding the default-locale value, with
						// a list type for list resources, and are not recorded as accessed.
						if(fld instanceof ResourceValueField) {
							ResourceValueField resourceField =	(ResourceValueField)fld; 
							Object formulaType =toFormulaType(fld);  
							if(resourceField.isList()) {
								// If no list type can be built, the element type is kept.
								try {
									formulaType = TypeFunctions.getListType(formulaType);
								} catch (FormulaException e) {
									e.printStackTrace();
								}
							}
							return new ConstFieldInfo(name, formulaType, fld, resourceField.getDefaultLocaleValue());
						}
						addAccessedField0(fld);
						return new FieldVariableInfo(name, toFormulaType(fld),
								fld);
					}
				}
			}
			return null;

		}

		private static Object toFormulaType(DataField fld) {
			return DataTypeConstants.toFormulaType(fld.getType());
		}

		/**
		 * A Class base assignable to SECTION_TYPE supports only $size; any other Class gives null.
		 */
		public FieldVariableInfo getFieldVariableInfo(Object baseType,
				String name) {
			if (baseType instanceof DataFormat) {
				DataFormat df = (DataFormat) baseType;
				FieldVariableInfo fieldVariableInfo = getFieldVariableInfo(df,
						name);
				return fieldVariableInfo;
			}
			if (baseType instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection) baseType;
				FieldVariableInfo fieldVariableInfo = getFieldVariableInfo(
						section, name);
				return fieldVariableInfo;
			}
			if (baseType instanceof Class) {
				Class baseClass = (Class) baseType;				
				if(SECTION_TYPE.isAssignableFrom(baseClass)) 
				{
					if(name.equals(SIZE_FIELD_NAME)) {
						Object type = DataTypeConstants
								.toFormulaType(DataTypeConstants.DESIGNER_INT_TYPE);
						return new FieldVariableInfo(name, type, null);
					}
				}
			}
			return null;
		}

		/**
		 * Only $size is defined directly on a section; null for members makes the caller ask for
		 * an index.
		 */
		protected FieldVariableInfo getFieldVariableInfo(DataFieldSection df,
				String name) {
			if (name.equals(SIZE_FIELD_NAME)) {
				return new FieldVariableInfo(name,
						DataTypeConstants
								.toFormulaType(DataTypeConstants.DESIGNER_INT_TYPE),
						null);
			}
			return null;
		}

		/**
		 * Same section typing rule as the name lookup, but nothing is recorded as accessed.
		 */
		protected FieldVariableInfo getFieldVariableInfo(DataFormat df,
				String name) {
			DataField fld = df.getQualifiedField(name, true);
			if (fld instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection) fld;
				if (section.isNonRepeatingMessage()) {
					return new FieldVariableInfo(name, section
							.getSectionFormat(), section);
				} 
				return new FieldVariableInfo(name, section, section);
			}
			if (fld != null) {
				return new FieldVariableInfo(name, toFormulaType(fld), fld);
			}
			return null;
		}

		/**
		 * Records regardless of accessCheckEnabled, unlike addAccessedField0 which honours the
		 * flag.
		 */
		public void addAccessedField(DataField fld)
		{
			this.accessedFields.add(fld);
		}
		public void addAccessedField0(DataField fld) {
			if (accessCheckEnabled) {
				this.accessedFields.add(fld);
			}
		}

		public DataField[] getAccessedFields() {
			return (DataField[]) accessedFields.toArray(new DataField[accessedFields.size()]);
		}

		public List getPreprocessedSections() {
			return preprocessedSections;
		}

		/**
		 * Clears only the recorded fields and sections; formats, flags and the reference stay.
		 */
		public void reset() {
			accessedFields.clear();
			preprocessedSections.clear();
			
		}

		public void setIncludeMandatoryChecks(boolean includeMandatoryChecks) {
			this.includeMandatoryChecks = includeMandatoryChecks;
		}

		/**
		 * A set, so a field accessed many times is listed once.
		 */
		protected Set accessedFields = new HashSet();
		protected Set nestedAccessedFields = new HashSet();
		/**
		 * Handed to DataField.getPreprocessedName on every mapping and exposed through
		 * getPreprocessedSections.
		 */
		List preprocessedSections = new ArrayList();

		protected DataFormat[] formats;
		protected DataFormat selfFormat;
		protected DataFormat[] globalFormats;
		private IDesignElement reference;
		private boolean accessCheckEnabled = true;
		private boolean includeMandatoryChecks;
		

	}

	
	/**
	 * e.g. with no field and id "x-1", toIdentifierName gives "x_1" and the result is "_tmpx_1".
	 * With a field, its qualified name and unique id are added before the id.
	 */
	static String prepareUniqueName(DataField defaultField, String id) {
		String tmpName = "_tmp"
				+ (defaultField != null 
				? toIdentifierName(defaultField.getQualifiedName()+defaultField.getUniqueId()) : "");
		if (id != null) {
			tmpName += toIdentifierName(id);
		}
		return tmpName;
	}
 
	/**
	 * A valid identifier only has '$' replaced, e.g. "$size" gives "_size". Otherwise "F" is put
	 * in front when the first character cannot start an identifier, and each character that cannot
	 * be part of one becomes '_', e.g. "1a.b" gives "F1a_b".
	 */
	public static String toIdentifierName(String fldName) {
		if (!ValidationHelper.isJavaIdentifier(fldName)) {
			StringBuffer out = new StringBuffer();
			if (fldName.length() > 0 && !Character.isJavaIdentifierStart(fldName.charAt(0))) {
				out.append("F");
			}
			for (int i = 0; i < fldName.length(); i++) {
				char c = fldName.charAt(i);
				if (!Character.isJavaIdentifierPart(c)) {
					c = '_';
				}
				out.append(c);
			}
			return out.toString();
		}
		fldName = fldName.replace('$','_');
		return fldName;
	}
	

	/**
	 * Elements of a generic iterable value are a precomputed node of the element type with empty
	 * code; no loop code is produced.
	 */
	public static class GenericIteratable implements Iteratable {
		protected DataFormatContext cxt;
		protected ExpressionNode expressionNode;
		protected Object elmType;
		protected ExpressionNode nextElementExpressionNode;

		public GenericIteratable(DataFormatContext cxt,
				ExpressionNode expressionNode, Object elmType)
				throws FormulaException {
			this.cxt = cxt;
			this.expressionNode = expressionNode;
			this.elmType = elmType;
			compute();
		}

		public String generateLoopCode() {			
			return "";
		}

		public ExpressionNode getNextElementExpressionNode() {
			return nextElementExpressionNode;
		}

		protected void compute() throws FormulaException {
			nextElementExpressionNode = new PrecomputedExpressionNode(elmType,
					"" ,
					"element in "
							+ expressionNode.toString());
		}
	}
	
	/**
	 * Each element is typed as the section's format.
	 */
	public static class DataFieldSectionIteratable implements Iteratable {
		protected DataFormatContext cxt;
		protected DataFieldSection section;
		protected ExpressionNode expressionNode;
		protected ExpressionNode nextElementExpressionNode;

		public DataFieldSectionIteratable(DataFormatContext cxt,
				ExpressionNode expressionNode, DataFieldSection section)
				throws FormulaException {
			this.cxt = cxt;
			this.section = section;
			this.expressionNode = expressionNode;
			compute();
		}

		public String generateLoopCode() {			
			return "";
		}

		public ExpressionNode getNextElementExpressionNode() {
			return nextElementExpressionNode;
		}

		protected void compute() throws FormulaException {
			nextElementExpressionNode = new PrecomputedExpressionNode(section
					.getSectionFormat(),
					"" ,
					"element in "
							+ expressionNode.toString());
		}
	}

	/**
	 * Sections iterate as their format; bare SECTION_TYPE and COLLECTION_TYPE use the
	 * undefined-message section. Any other value is iterable only if "Length" on it returns
	 * INT_TYPE; the element type is then the return type of "At" on it with index 0. Null,
	 * including on any FormulaException, means not iterable.
	 */
	@Override
	public Iteratable getIteratable(ExpressionNode expressionNode)
			throws FormulaException {
		Object baseType = getReturnType(expressionNode);		
		if (baseType instanceof DataFieldSection) {
			return new DataFieldSectionIteratable(this, expressionNode, (DataFieldSection) baseType);
		} else if( baseType == SECTION_TYPE || baseType == COLLECTION_TYPE)
		{
			return new DataFieldSectionIteratable(this, expressionNode, UndefinedMessage.getUndefinedMessageSection());
		} else {
			try {
				FunctionNode lengthNode = new FunctionNode("Length",
						new ExpressionNode[] { expressionNode });
				Object lengthType = lengthNode.getReturnType(this);
				if (FormulaType.INT_TYPE != lengthType) {
					return null;
				} 
				FunctionNode elmAccess = new FunctionNode("At",
						new ExpressionNode[] {
								expressionNode,
								new LiteralNode(new Integer(0)) });
				 Object elmType = elmAccess.getReturnType(this);
				 return new GenericIteratable(this, expressionNode, elmType);
			} catch (FormulaException e) {				
				return null;
			}
		}
	}
	
	/**
	 * While true, getVariableInfo accepts member reads through a section without an index; reset()
	 * sets it to false.
	 */
	private boolean preprocessing=false;
	public void setPreprocessing(boolean preprocessing) {
		this.preprocessing = preprocessing;
	}
	public boolean isPreprocessing() {
		return this.preprocessing;
	}
	
	/**
	 * The new context's temp prefix is allocated from this context's scope, as in
	 * setParentContext.
	 */
	public void initNew(FormulaValidationContext cxt) {
		super.initNew(cxt);
		if (cxt instanceof DataFormatContext) {
			DataFormatContext dataFormatContext = (DataFormatContext)cxt;
			dataFormatContext.localVariables.setTempNamePrefix(this.localVariables.allocateChildScopePrefix());			
		}
	}
	
	/**
	 * Every path throws; the message lists up to 10 field names. An undefined-message format with
	 * no fields gets its own message.
	 */
	protected String throwUndefinedField(DataFormat df, String name) throws UndefinedVariableException {
		String fieldNames = getFieldNameList(df, 10);
		if (fieldNames.length() == 0 && df == UndefinedMessage.getUndefinedMessage().getNormalizedFormat()) {
			throw new UndefinedVariableException("Field with name '" + name
					+ "' not defined in the object '" + df.getName()
					+ "'. No fields are directly accesible.");
		}
		
		if (fieldNames.length() > 0) {
			throw new UndefinedVariableException("Field with name '" + name
					+ "' not defined in the object '" + df.getName()
					+ "'. Available fields are " + fieldNames);
		} else {
			throw new UndefinedVariableException("Field with name '" + name
					+ "' not defined in the object '" + df.getName()
					+ "'. No fields are available");
		}
	}

	/**
	 * e.g. fields a, b, c with count 10 give "'a', 'b' and 'c'". With 12 fields only the first 10
	 * are listed, all joined by ", " because the last index is never reached, and " etc." follows.
	 */
	private String getFieldNameList(DataFormat df, int count) {
		StringBuffer fieldNames = new StringBuffer();
		for (int i = 0; i < df.getFieldCount(); i++) {
			if (i == count) {
				// too many fields to list.
				break;
			}
			if (i > 0) {
				if (i == df.getFieldCount() - 1) {
					fieldNames.append(" and ");
				} else {
					fieldNames.append(", ");
				}
			}
			fieldNames.append("'").append(df.getField(i).getName()).append("'");
		}
		if (count < df.getFieldCount() ) {
			fieldNames.append( " etc.");
		}

		return fieldNames.toString();
	}
}
