/*
 * Adapts a user-defined function definition, supplied through init properties, into a formula
 * function that can be type checked, parsed and turned into code. Validation goes through
 * computeInvocation, which checks the argument count. For plain definitions it checks each
 * argument type. For generic definitions it calls resolveTemplateWith, which binds token, Any and
 * closure parameters to the argument types, puts token values into the code and the name, and may
 * evaluate the body in a child context to find the return type. The resulting FunctionInvocation
 * is stored as the hint on FunctionInvocationInfo, so getFunctionReturnType must run before
 * generate on the same info, because generate casts that hint to build a static call.
 */
package com.ixnodor.transform.design.formula.functions.designer;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.NamespaceManager;
import com.ixnodor.transform.design.codegen.PackageInfo;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ClosureBlockWithContext;
import com.ixnodor.transform.design.formula.ast.ClosureExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FunctionDefinition;
import com.ixnodor.transform.design.formula.ast.Parameter;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.functions.StaticMethodFunction;
import com.ixnodor.transform.design.formula.functions.TransformContextFunction;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef.ParametersDataFormat;
import com.ixnodor.transform.design.function.FunctionDefMappingUtils;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.function.database.DBInfo;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Every instance method reads functionDef, so init must have run before any of them is called.
 */
public class CartridgeFunction extends DesignerFunction implements FunctionDefinition {
	/**
	 * Key under which init expects the FormulaFunctionDef object; the value is an object, not a
	 * string, so it is read with get rather than getProperty.
	 */
	public static final String FUNCTION_DEF = "functiondef";
	
	/**
	 * Null until init runs; in the generic path its invocation hint is overwritten on each
	 * resolution.
	 */
	FormulaFunctionDef functionDef;
	
	public CartridgeFunction() {
	}
	
	@Override
	public void init(Properties props) throws FormulaException {
		// A missing key leaves the field null, and a value of another type fails here with a
		// ClassCastException.
		functionDef = (FormulaFunctionDef) props.get(FUNCTION_DEF);
	}

    /**
     * Builds one Parameter per declared parameter, in declaration order, for callers that need the
     * signature without any call site.
     */
    public List getFunctionParameters() {
    	List parameters = new ArrayList();
    	
    	ParametersDataFormat params = functionDef.getParameters();
    	int paramCount = params.getFieldCount();
    	for (int i = 0; i < paramCount; i++) {
    		DataField param = params.getField(i);
    		Object formulaType;
    		// Token parameters keep their designer type as it is; every other parameter is mapped
    		// through getFormulaType.
    		if(TokenDesignerType.isTokenType(param.getType()))
    			formulaType  = param.getType();
    		else
    			formulaType = getFormulaType(param);
    		String paramName = param.getName();
    		parameters.add(new Parameter(paramName,formulaType));
    	}
    	
    	return parameters;
    }
    
    /**
     * Only the last parameter is checked, with an identity test against the CLOSURE constant, so a
     * definition with no parameters gives false.
     */
    public boolean isClosureFunction() {
    	ParametersDataFormat params = functionDef.getParameters();
    	if(params.getFieldCount() > 0) {
    		DataField param = params.getField(params.getFieldCount() - 1);
    		DesignerType paramType = param.getType();
    		if(paramType == ClosureDesignerType.CLOSURE)
    			return true;
    		else
    			return false;
    	}
    	else
    	{
    		return false;
    	}
    }

    /**
     * Parses the stored code as it is, without token substitution or parameter variables bound
     * from a call.
     */
    public StatementListNode getFunctionBody() throws FormulaException {
    	String code = functionDef.getCode();
		DataFormatContext newCxt = DataFormatContext.getDataFormatContext(functionDef);
		return newCxt.getNodeList(code);
	}

    /**
     * Resolves the invocation for this call site, registers its bound parameters as variables in a
     * fresh context, replaces token names in the code with their literal values, and then parses
     * the result.
     */
    public StatementListNode getFunctionBodyForCall(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {	   	    	
    	Map substitutions = new HashMap();
    	String code = functionDef.getCode();
		
		// A null info makes argument errors throw with match accuracy -1 instead of being
		// recorded; singleFunction is false here.
		FunctionInvocation invocation = computeInvocation(cxt, args, null,false);
		
		ParametersDataFormat invocationArgs = invocation.getParameters();
		DataFormatContext newCxt = DataFormatContext.getDataFormatContext(functionDef);
		// Fills the substitutions map as well as the context, so it must come before
		// preprocessFormula, which would otherwise see an empty map and leave the code unchanged.
		populateParametersInContext(invocationArgs, invocation.getFormulaFunctionDef().getParameters(), substitutions, newCxt);
		// The code is rewritten before parsing, so the parser sees literal token values rather
		// than token names.
		code = preprocessFormula(code, substitutions);		
		return newCxt.getNodeList(code);    	
    }
    
    public String getCode() {
    	String code = functionDef.getCode();
    	return code;
    }


	public String getName() {
		return functionDef.getName();
	}
	
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		return getReturnTypeHelper(cxt, args);
	}

	
	/**
	 * Records the return type and the invocation hint that generate later reads from the same info
	 * object.
	 */
	public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		// work on a copy; closure wrapping may replace entries of the array
		args = args.clone();
				
		// With a non-null info, count or type errors are stored on the info and null comes back,
		// which the check below handles.
		FunctionInvocation invocation = computeInvocation(cxt, args, functionInvocationInfo,functionInvocationInfo.isSingleFunction());  
		if (invocation != null) {  
			// The invocation's optional flag decides whether the reported type is nullable.
			Object retType = designerTypeToFormulaType(invocation.getReturnType(),invocation.isReturnOptional());
			functionInvocationInfo.setReturnType(retType);
			functionInvocationInfo.setHint(invocation);
		}
	}

	/**
	 * A non-repeating section is typed as its single message format, while a repeating section
	 * stays a DataFieldSection so it acts as a collection type.
	 */
	private Object getFormulaType(DataField param) {
		// if it's a non-repeating section, return the normalized format directly.
		if(param instanceof DataFieldSection) {
			DataFieldSection dataFieldSection = (DataFieldSection) param;
			if(dataFieldSection.isNonRepeatingMessage()) {
				return dataFieldSection.getSectionFormat(); 
			} else
				return dataFieldSection;			
		} else
			return designerTypeToFormulaType(param);
	}

	private Object designerTypeToFormulaType(DataField fld) {
		DesignerType type = fld.getType();
		return designerTypeToFormulaType(type, fld.isOptional());
	}

	/**
	 * Converts a designer type into its formula type.
	 * AnyDesignerType: the concrete type, made nullable when optional.
	 * ClosureDesignerType: the concrete closure type.
	 * DataFormat and DataFieldSection: returned as they are.
	 * Others: converted through toFormulaType.
	 */
	private Object designerTypeToFormulaType(DesignerType designerType, boolean optional) {
		// For example, an Any parameter bound to a string and marked optional gives the nullable
		// form of that string type.
		if(designerType instanceof AnyDesignerType) {
			AnyDesignerType any = (AnyDesignerType) designerType;
			Object concreteType = any.getConcreteType();
			concreteType = applyOptional(concreteType, optional);
			return concreteType;	
		}
		else if(designerType instanceof ClosureDesignerType) {
			// The optional flag is ignored for closures.
			ClosureDesignerType any = (ClosureDesignerType) designerType;
			return any.getConcreteType();
		}
		else if(designerType instanceof DataFormat || designerType instanceof DataFieldSection) {
			return designerType;
		}
		else
			return toFormulaType(designerType, optional);
	}

	/**
	 * Example: a definition with 2 parameters called with 3 arguments gives "Wrong number of
	 * arguments to function 'f'. Expected 2, found 3".
	 */
	FunctionInvocation computeInvocation(FormulaValidationContext cxt,  ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo, boolean singleFunction) throws FormulaException {
		String name = functionDef.getFunctionName();
		ParametersDataFormat params = functionDef.getParameters();
		int paramCount = params.getFieldCount();
		if (args.length != params.getFieldCount()) {
			String message = "Wrong number of arguments to function '"+name+
					"'. Expected "+paramCount+ ", found "+args.length;
			// Returns null only when an info object is present; otherwise the helper throws.
			return throwFunctionException(functionInvocationInfo, message);
		}
		FunctionInvocation functionInvocation;

		if (!functionDef.isGenericFunction()) {
			// match parameter types with argument types
			for (int i = 0; i < paramCount; i++) {
				// Non-generic path: the first argument whose type does not cast to its parameter's
				// formula type stops the check.
				Object argType = cxt.getReturnType(args[i]);
				DataField param = params.getField(i);
				Object formulaType = getFormulaType(param);
				// This path uses the cast test that leaves out undefined casts, while
				// prepareInvocationParameters on the generic path uses implicitCast.
				if (!TypeFunctions.implicitCastNoUndefinedCast(argType, formulaType)) {
					String message = getArgMismatchExceptionMessage(functionDef, i, param);
					return throwFunctionException(functionInvocationInfo, message);
				}
			}
			functionInvocation = createNonGenericFunctionInvocation(functionDef); 
			return functionInvocation;
		} else { 
			// Generic definitions get a per-call invocation whose name and parameter types depend
			// on the arguments.
			functionInvocation = resolveTemplateWith(functionDef, args, singleFunction, cxt);
			// The hint is stored on the shared definition, so each resolution replaces the one
			// before it.
			functionDef.setInvocationHint(functionInvocation);
			return functionInvocation;
		}
	}

	/**
	 * Throws the error when no invocation info is given, otherwise records it there and returns null.
	 */
	private FunctionInvocation throwFunctionException(FunctionInvocationInfo functionInvocationInfo, String message) throws FormulaFunctionException {
		// A match accuracy of -1 is set on the thrown error so it can be told apart from other
		// function errors.
		if(functionInvocationInfo == null) {
			FormulaFunctionException formulaFunctionException = new FormulaFunctionException(message);
			formulaFunctionException.setMatchAccuracy(-1);
			throw formulaFunctionException;
		}
		functionInvocationInfo.setError(message);
		return null;
	}
		
	/**
	 * The generated method name gets a suffix for each section parameter and each Any parameter
	 * bound to a format, so overloads over different messages get distinct names.
	 */
	static public FunctionInvocation createNonGenericFunctionInvocation(FormulaFunctionDef formulaFunctionDef) {
		String functionName = formulaFunctionDef.getName();
		functionName = fixFunctionNameForGenericParameters(functionName, formulaFunctionDef.getParameters());
		FunctionInvocation functionInvocation = new FunctionInvocation(formulaFunctionDef, functionName);	
		return functionInvocation;
	}

	/**
	 * Emits a call of the form Class<sep>method(args) from the invocation that
	 * getFunctionReturnType stored as the hint; a missing hint fails on the first use.
	 */
	public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		// work on a copy of the argument array
		args = args.clone();
		FunctionInvocation invocation = (FunctionInvocation) functionInvocationInfo.getHint(); 
		StringBuffer toRet=new StringBuffer(); 
		String methodName = invocation.getName();
		
		// functionClassName points to either the current class
		// or another class if the function is generated
		// as part of some other cartridge
		String functionClassName = getFunctionClassName(functionDef, cxt);
		
		DataFormatCGContext cgCxt = (DataFormatCGContext)cxt;
		// Adds the package of the functions class as an import namespace before asking the context
		// for the class name it can emit.
		cgCxt.getDesignSpace().getNamespaceManager().addImportNamespace(new PackageInfo(StaticMethodFunction.getPackageName(functionClassName),null,NamespaceManager.VersionSemantics.VOLANTE_CG_SEMANTICS));
		String className = cxt.getEmitableClassName(functionClassName);
	    String separator = cxt.getClassFieldSeparator();
		toRet.append(className);
		toRet.append(separator);
		toRet.append(methodName);
		toRet.append("(");
		boolean first = true;
		ParametersDataFormat invocationParams = invocation.getParameters();
		// The argument count equals the invocation's parameter count, as computeInvocation
		// enforced, so index i is valid for both.
		for (int i=0;i < args.length;i++) {
			DataField field = invocationParams.getField(i);
			DesignerType type = field.getType();
			// Token values were already put into the function body, so token parameters produce no
			// argument in the call.
			if(TokenDesignerType.isTokenType(type))
				continue;
			// The first flag controls comma placement and is also used below for the trailing
			// context argument.
			if (!first) {
				toRet.append(", ");
			}
			first = false;
			
			Object formulaType = designerTypeToFormulaType(field);
			
			String code;
			// Each argument is cast to its parameter's formula type; with no formula type the
			// argument's own code is used.
			if(formulaType != null)
				code = cxt.applyImplicitCast(formulaType, args[i]);
			else
				code = args[i].generate(cxt);
			
			// Nested section parameters may need an extra format cast on top of the implicit cast.
			if(field instanceof NestedDataSection) {
				NestedDataSection nestedDataSection = (NestedDataSection)field;
				Object returnType = cxt.getReturnType(args[i]);
					
				// allow any sections are handled in prepareInvocationParameters
				if(!nestedDataSection.isAllowAny())
					code = applyDataFormatCast(code, nestedDataSection, returnType, cgCxt);
			} 
		
			toRet.append(code);
		}
		
		// The transform context is passed as an extra last argument only for languages whose name
		// starts with "java" and only when the definition uses it.
		if(invocation.getFormulaFunctionDef().isTransformContextUsed() && cxt.getLanguageName().startsWith("java")) {
			if (!first) {
				toRet.append(", ");
			}
			toRet.append(TransformContextFunction.getContextAccessName(cxt));
		}
		toRet.append(")");		
		// When the return formula type is a DataFormat, the whole call expression is wrapped in a
		// cast to that format.
		Object desRetType = computeFormulaType(invocation.getReturnType(), invocation.isReturnOptional());
				
		if(desRetType instanceof DataFormat)
		{
			DataFormat formulaDataFormat = (DataFormat)desRetType;
			toRet = new StringBuffer(cgCxt.getDesignSpace().encloseElementInCast(formulaDataFormat, toRet.toString()));
		}

	    // Registers the invocation with the design space.
	    cgCxt.getDesignSpace().addFunctionInvocation(invocation);
		
		return toRet.toString();
	}
	
	/**
	 * Casts only when the target is a non-repeating section, the source type is a DataFormat, and
	 * the two original formats differ; otherwise the code comes back unchanged.
	 */
	static public String applyDataFormatCast(String code, NestedDataSection toSection, Object fromType, DataFormatCGContext cgCxt) {
		if(toSection.isNonRepeatingMessage()) {
			if(fromType instanceof DataFormat) {
				fromType = ((DataFormat)fromType).getOriginalFormat();		
				if(!toSection.getOriginalFormat().equals(fromType))
					code = cgCxt.getDesignSpace().encloseElementInCast(toSection.getOriginalFormat(), code);
			}
		} 
		return code;
	}
	
	/**
	 * Picks the class that holds the generated method: the functions class of the definition's own
	 * cartridge when per-cartridge generation is on, else the single design-space functions class.
	 */
	private String getFunctionClassName(FormulaFunctionDef functionDef, FormulaContext cxt) {
		DataFormatCGContext cgCxt = (DataFormatCGContext)cxt;
		boolean generateFunctionsInCartridge = cgCxt.getDesignSpace().isGenerateFunctionsInCartridge();
		
		// non-template functions generated per cartridge live in the functions class of their own cartridge
		if(generateFunctionsInCartridge && !functionDef.isTemplateGenericFunction()) {
			// Template generic functions skip this branch and always use the shared class.
			Cartridge car = (Cartridge)functionDef.getAncestorElement(Cartridge.class);
			return cgCxt.getDesignSpace().getQualifiedFunctionsClassName(car);
		}
		
		return cgCxt.getDesignSpace().getQualifiedFunctionsClassName();
	}

	/**
	 * Static form of designerTypeToFormulaType; it has no branch that returns DataFormat or
	 * DataFieldSection types as they are, so those go through toFormulaType.
	 */
	public static Object computeFormulaType(DesignerType type, boolean optional) {
		if(type instanceof AnyDesignerType) {
			AnyDesignerType any = (AnyDesignerType) type;
			return applyOptional(any.getConcreteType(), optional);	
		}
		else if(type instanceof ClosureDesignerType) {
			ClosureDesignerType any = (ClosureDesignerType) type;
			return any.getConcreteType();
		}
		else {		
			Object formulaType = toFormulaType(type, optional);
			return formulaType;
		}
	}

	static public Object toFormulaType(DataField fld) {
		return toFormulaType(fld.getType(), fld.isOptional());
	}

	static public Object toFormulaType(DesignerType type, boolean optional) {
		// Maps through DataTypeConstants first, then applies optionality.
		Object formulaType = DataTypeConstants.toFormulaType(type);
		formulaType = applyOptional(formulaType, optional);
		return formulaType;
	}
	
	/**
	 * Makes the formula type nullable when optional is set.
	 */
	private static Object applyOptional(Object formulaType, boolean optional) {
		if (optional)
			formulaType = FormulaType.toNullableType(formulaType);
		return formulaType;
	}

		/**
		 * Resolves a generic definition for one call. It binds parameter types to the arguments,
		 * builds a name from token values and bound formats, and then finds the return type by
		 * function kind. Formula kinds may evaluate the body, mapping kinds may instantiate their
		 * rules, and database kinds may derive a result section.
		 */
		public FunctionInvocation resolveTemplateWith(FormulaFunctionDef def, ExpressionNode [] args, boolean singleFunction, FormulaValidationContext cxt) throws FormulaException {
		// May replace closure arguments in args in place, which is why callers pass a copy of the
		// array.
		ParametersDataFormat functionArgs = prepareInvocationParameters(def, args, cxt);
		Map substitutions = new HashMap();

		// Only token parameters add entries, with the parameter name as key and the literal as
		// value.
		populateSubstitutions(functionArgs, substitutions);

		try {
	
			boolean templateGenericFunction = def.isTemplateGenericFunction();
			// non generic functions always should create invocations on
			// unmodified templates
			if(!templateGenericFunction) 
				functionArgs = def.getParameters();

			// token substitution values are hashed into the name so each instantiation gets its own name
			String functionName = preprocessSubstitutionsName(def.getName(), def, substitutions);	
			// The Any and section bindings of functionArgs add the format suffixes after the token
			// hash.
			functionName = fixFunctionNameForGenericParameters(functionName, functionArgs);
			DesignerType functionReturnType = def.getFunctionReturnType();

			FunctionInvocation invocation = new FunctionInvocation(def, functionName, functionArgs, functionReturnType);

			// Finding the invocation already in the context means a recursive call is being
			// resolved, so the declared type is returned without evaluating the body again.
			if (cxt.containsFunctionInvocation(invocation)) {
				// this code is necessary in case during evaluation of return type
				// of the function a recursive call needs to be resolved.
				if(functionReturnType != AnyDesignerType.ANY)
					return invocation;
				else {
					throw new FormulaFunctionException("Recursive function call with Any as return type is not supported");					
				}
			}

			try {
				// Added before evaluating the body and removed in finally, so recursion is
				// detected and an exception does not leave a stale entry.
				cxt.addFunctionInvocation(invocation);
				
				if (def.getFunctionType() == FunctionType.Formula) {
					DesignerType actualRetType = null;
					
					// For Any the return type has to be computed always.
					if((!cxt.isPreprocessing() && (!isCodeGen(cxt) || !singleFunction)) || functionReturnType == AnyDesignerType.ANY){
						DataFormatContext newCxt = DataFormatContext.getDataFormatContext(def);
						// The parent link lets the body's evaluation see invocations already in
						// progress.
						newCxt.setParentContext(cxt);
						// The three-argument overload is used because substitutions were already
						// filled above.
						populateParametersInContext(functionArgs, def.getParameters(), newCxt);
						String code = def.getCode();
						// Token names are replaced before evaluation so the body is typed with the
						// literal values.
						code = preprocessFormula(code, substitutions);
						
						actualRetType = evaluateAndCheckReturnType(def, code, newCxt, functionReturnType);
					}
					else
						actualRetType = functionReturnType;
					
					return new FunctionInvocation(def, functionName, functionArgs, actualRetType);
				}
				else if (def.getFunctionType() == FunctionType.Mapping) {					
					// Mapping rules are instantiated with the same bound parameters and
					// substitutions, under the same condition as formula evaluation.
					if((!cxt.isPreprocessing() && (!isCodeGen(cxt) || !singleFunction)) || functionReturnType == AnyDesignerType.ANY)
						FunctionDefMappingUtils.instantiateMappingRules(def.getMappingRules(), functionArgs, def.getParameters(), substitutions);
					return new FunctionInvocation(def, functionName, functionArgs, def.getFunctionReturnType());
				}
				else if (def.getFunctionType() == FunctionType.Database) {					
					DesignerType returnType = def.getFunctionReturnType();
					// Database functions declared with Any default to the generic section type; a
					// query definition narrows this to an Any bound to a section over its result
					// format.
					if(returnType == AnyDesignerType.ANY) {	
						returnType = DataTypeConstants.DESIGNER_SECTION_TYPE;
						DBInfo dbInfo = def.getDbInfo();
						if(dbInfo instanceof com.ixnodor.transform.design.function.database.DBQueryInfo) {
							com.ixnodor.transform.design.function.database.DBQueryInfo.ResultsDataFormat resultFormat = ((com.ixnodor.transform.design.function.database.DBQueryInfo)dbInfo).getResultFormat();
							DataFieldSection resultCollection = new DataFieldSection(resultFormat.getName(), resultFormat);
							returnType = new AnyDesignerType(resultCollection);
						}
					}
					
					return new FunctionInvocation(def, functionName, functionArgs, returnType);
										
				} else
					throw new FormulaException("Function does not support Any");
			} finally {
				cxt.removeFunctionInvocation(invocation);
			}
		} catch (FormulaException e){
			throw e;
		}
		catch(DataTypeException e) {
			throw new FormulaFunctionException("Return type mismatch in formula function :" + e.getMessage());
		}
	}
	
	private boolean isCodeGen(FormulaValidationContext cxt) {
		return (cxt instanceof DataFormatCGContext);
	}

	/**
	 * Finds the body's formula type in the child context and rejects the body if the list of
	 * accessed fields is not empty, naming the first such field.
	 */
	private DesignerType evaluateAndCheckReturnType(FormulaFunctionDef def, String code, DataFormatContext newCxt, DesignerType functionReturnType) throws FormulaFunctionException, DataTypeException {
		Object retType;
		try {
			retType = newCxt.getFormulaType(code);
		}catch(FormulaException e) {
			throw new FormulaFunctionException("Error invoking formula function "+def.getFunctionSignature()+". Nested error:" + e.getMessage(), e);
		}
		DataField[] fields = newCxt.getAccessedFields();
		for (int i = 0; i < fields.length; i++) {
			DataField accessedField = fields[i];
			throw new FormulaFunctionException("Error invoking formula function "+def.getFunctionSignature()+". Nested error:" + " accesses the field without index '" + accessedField.getQualifiedName());
		}
		
		// With a declared type, the found type is reduced to its primary type, converted to a
		// designer type and checked for assignability. The declared type is returned, not the
		// found one.
		if(functionReturnType != AnyDesignerType.ANY) {
			retType = FormulaType.toPrimaryType(retType);
			DesignerType actualRetType = DataTypeConstants.toDesignerType(retType);
			if (!functionReturnType.isAssignableFrom(actualRetType)) {
				throw new FormulaFunctionException("Return type mismatch in formula function expected :" + TypeFunctions.toTypeName(functionReturnType) + " found " + TypeFunctions.toTypeName(actualRetType));
			}
			return functionReturnType;
		}else {
			// With an Any declaration, the found formula type becomes the concrete type of a new
			// Any.
			DesignerType actualRetType = new AnyDesignerType(retType);
			return actualRetType;
		}
	}

	/**
	 * Example: name f with a section parameter and an Any parameter bound to a string gives
	 * f_<suffix>; only the section adds a suffix, because Any bound to a non-format type adds
	 * nothing.
	 */
	private static String fixFunctionNameForGenericParameters(String functionName, ParametersDataFormat params) {
		for(int i =0; i < params.getFieldCount(); i++) {
			DataField field = params.getField(i);
			if(field instanceof DataFieldSection) {
				DataFieldSection section = (DataFieldSection)field;
				DataFormat dataFormat = section.getSectionFormat();
				// The original format is used, so derived copies of the same format give the same
				// suffix.
				dataFormat = dataFormat.getOriginalFormat();
				functionName = (functionName + "_" + getSuffix(dataFormat));
			}  else if(field.getType() instanceof AnyDesignerType){
				AnyDesignerType anyType = (AnyDesignerType)field.getType();
				Object formulaType = anyType.getConcreteType();
				if(formulaType instanceof DataFieldSection) {
					DataFieldSection sec = (DataFieldSection)formulaType;
					DataFormat dataFormat = sec.getSectionFormat();
					dataFormat = dataFormat.getOriginalFormat();
					functionName = (functionName + "_" + getSuffix(dataFormat));
				}else if(formulaType instanceof DataFormat) {
					DataFormat dataFormat = (DataFormat)formulaType;
					dataFormat = dataFormat.getOriginalFormat();
					functionName = (functionName + "_" + getSuffix(dataFormat));
				}
			}
		}
		return functionName;
	}

	/**
	 * Builds the function name suffix from the message qualified name of the reference format.
	 */
	private static String getSuffix(DataFormat dataFormat) {
		// The suffix comes from the reference format, turned into an identifier.
		DataFormat refFormat = DataFormat.getReferenceFormat(dataFormat);
		String s = StringUtils.toIdentifier(getMessageQualifiedName(refFormat));
		int hashCode = Math.abs(s.hashCode());
		return s;
	}

	/**
	 * Returns the message name followed by the qualified name of the format,
	 * or the format name when that is empty.
	 */
	private static String getMessageQualifiedName(DataFormat refFormat) {
		// To get the unique string we want to have the messagename.field1.field2 format.
		String name = getMessageName(refFormat.getRootFormat()) + refFormat.getQualifiedName();
		// When both parts are empty, the plain format name is used.
		if (StringUtils.isEmpty(name))
			name = refFormat.getName();
		return name;
	}

	/**
	 * Get the message name of the toplevel format.
	 */
	private static String getMessageName(DataFormat df) {
		// Message normalized formats carry the name themselves; otherwise a FieldsFormat parent
		// supplies it, and any other parent gives an empty string.
		if(df instanceof MessageNormalizedFormat){
			MessageNormalizedFormat nf = (MessageNormalizedFormat)df;
			return nf.getMessageName();
		}
		IDesignElement parent = df.getParent();
		if(parent instanceof FieldsFormat){
			FieldsFormat f = (FieldsFormat)parent;
			return  f.getMessageName();
		}
		return "";
	}

	/**
	 * Clones the function parameters and binds token, Any, closure and allow any section
	 * parameters to the types of the given arguments; other parameters are type checked.
	 * Closure arguments are wrapped in place in the args array.
	 */
	private ParametersDataFormat prepareInvocationParameters(FormulaFunctionDef def, ExpressionNode[] args, FormulaValidationContext cxt) throws FormulaException {		
		// Bindings are set on a clone of the parameter format, one argument per parameter by
		// index; the arguments come already checked for count.
		ParametersDataFormat params = (ParametersDataFormat)def.getParameters().clone();
		for (int i = 0; i < args.length; i++) {
			ExpressionNode arg = args[i];
			DataField param = params.getField(i);
			DesignerType paramType = param.getType();

			Object argType = null;
			// The closure is wrapped first so the type recorded is that of the closure expression.
			if(paramType == ClosureDesignerType.CLOSURE) {
				// if the closure parameter is not already a closure then wrap it in one.
				arg = wrapExpressionAsClosure(arg, cxt);
				args[i] = arg;				
				argType = cxt.getReturnType(arg);
			}
			else {
				argType = cxt.getReturnType(arg);
			}
			
			if(paramType == TokenDesignerType.TOKEN){
				// Tokens must be string literals because their values become text in the code and
				// in the function name.
				if(!FormulaFunctionHelper.isStringLiteral(arg, cxt)) {
					throw new FormulaFunctionException("The argument '"+ param.getName() + "' to the '" + def.getName() + "' function should be string literal token; can't use variables here");
				}
				
				String argValueStr = FormulaFunctionHelper.getStringLiteralValue(args[i], i, cxt);		
				// The bound token type carries the literal as the replacement read by
				// populateSubstitutions.
				param.setType(new TokenDesignerType(argValueStr));
			}
			else if(paramType == AnyDesignerType.ANY) 
			{
				param.setType(new AnyDesignerType(argType));
			}
			else if(paramType == ClosureDesignerType.CLOSURE) 
			{
				param.setType(new ClosureDesignerType(argType));
			}
			// allow any section is converted to any param, even during type checking
			else if(param instanceof NestedDataSection && ((NestedDataSection)param).isAllowAny()) {
				params.removeField(param);
				param = params.createField(param.getName(), new AnyDesignerType(argType));
				params.addField(param, i);
			}
			else{
				Object formulaType = getFormulaType(param);
			
				// Other parameters are only checked; the first mismatch throws.
				if(!TypeFunctions.implicitCast(argType, formulaType)) {
					return throwArgMismatchException(def, i, param);
				}
			}			
		}
		return params;
	}

	/**
	 * Always throws; the return type lets callers write it as a return statement.
	 */
	private ParametersDataFormat throwArgMismatchException(FormulaFunctionDef def, int argIndex, DataField formulaType) throws FormulaFunctionException {
		String message = getArgMismatchExceptionMessage(def, argIndex, formulaType);
		throw new FormulaFunctionException(message);
	}

	private String getArgMismatchExceptionMessage(FormulaFunctionDef def, int argIndex, DataField paramField) {
		// The index is shown 1-based, so i = 0 is reported as "at argument 1".
		return "Argument type mismatch in function '"+def.getName()+"' at argument "+ (argIndex+1) +", expected type "+toTypeName(paramField)+".";
	}

	/**
	 * Returns the name for the type.
	 */
	static String toTypeName(DataField fld) {
		return TypeFunctions.toTypeName(fld);
	}

	/**
	 * Wraps the argument as a closure and returns the closure.
	 * If the argument is already a closure then does not wrap it again.
	 */
	static public ExpressionNode wrapExpressionAsClosure(ExpressionNode arg, FormulaValidationContext cxt) throws FormulaException{
		// if the closure parameter is not already a closure then wrap it in one.
		if(arg instanceof FieldAccessNode) {
			try {
				Object type = cxt.getReturnType(arg);
				if(type instanceof ClosureBlockWithContext) {
					ClosureBlockWithContext closureBlockWithContext = (ClosureBlockWithContext)type;
					ClosureBlock block = closureBlockWithContext.getClosureBlock();
					ClosureExpressionNode closureExprNode = new ClosureExpressionNode(block);
					arg = closureExprNode;
				}
			}
			catch(FormulaException e) {
				// the field access is then wrapped as a plain expression below
			}
		}
		// Any other expression becomes a closure whose body is one expression statement holding a
		// clone of the argument.
		if(! (arg instanceof ClosureExpressionNode)) {
			StatementListNode node = new StatementListNode();
			node.addNode(new ExpressionStatementNode((ExpressionNode)arg.clone()));
			ClosureExpressionNode closureExprNode = new ClosureExpressionNode(new ClosureBlock(node));
			arg = closureExprNode;
		}
		return arg;
	}

	/**
	 * Adds one entry per token parameter, with the parameter name as key and the replacement text
	 * as value; a repeated name keeps the later value.
	 */
	public static void populateSubstitutions(ParametersDataFormat functionArgs, Map substitutions) {
		for(int i = 0; i < functionArgs.getFieldCount(); i++) {
			DataField arg = functionArgs.getField(i);
			DesignerType argType = arg.getType();
			if(TokenDesignerType.isTokenType(argType)) {
				TokenDesignerType tokenType = (TokenDesignerType) argType;
				substitutions.put(arg.getName(), tokenType.getReplacement());
			}				
		}
	}

	/**
	 * Declares each bound argument as a defined temporary variable named by the parameter's
	 * mangled name; the parameter is found by argument name, so names must match.
	 */
	public static void populateParametersInContext(ParametersDataFormat functionArgs, ParametersDataFormat functionParams, DataFormatContext cxt) {
		for(int i = 0; i < functionArgs.getFieldCount(); i++) {
			DataField arg = functionArgs.getField(i);
			DataField param = functionParams.getField(arg.getName());
			String paramName = param.getMangledName();
			DesignerType argType = arg.getType();
			
			// The parameter name is the language name.
			String languageName = getParameterLanguageName(arg);
			if(argType instanceof AnyDesignerType) {
				AnyDesignerType anyType = (AnyDesignerType)argType;
				Object argFormulaType = anyType.getConcreteType();
				// The concrete type is normalized with fixDynaType before the section and format
				// checks.
				argFormulaType = TypeFunctions.fixDynaType(argFormulaType);
				if(argFormulaType instanceof DataFieldSection) {
					addArgSection((DataFieldSection)argFormulaType, param, cxt,true);
					continue;
				} else if(argFormulaType instanceof DataFormat) {
					DataFormat argDataFormat = (DataFormat)argFormulaType;		

					// An undefined message bound to an untyped Any section parameter is typed with
					// the parameter's own section format, not the undefined one.
					if(isAnyUntypedSectionParam(argDataFormat, param)) {
						LocalVariableInfo variableInfo;
						variableInfo = cxt.addTemporaryVariable(paramName, ((DataFieldSection)param).getSectionFormat(), languageName);
						variableInfo.setDefined();
						continue;
					}
				} 
			}
			// Tokens declare no variable, because their values are put into the code text instead.
			if(arg instanceof DataFieldSection) {
				addArgSection(arg,param, cxt,false);
			} else if(TokenDesignerType.isTokenType(argType)) {			
			} else{
				// Optionality comes from the declared parameter, not from the argument.
				Object argFormulaType = CartridgeFunction.computeFormulaType(argType, param.isOptional());
				// Opaque root formats are typed as undefined unless the parameter is an untyped
				// Any section.
				if(isOpaqueRoot(argFormulaType) && !FormulaFunctionDef.isUntypedAnySection(param)) {
					argFormulaType = toUndefined(argFormulaType);
				}
				LocalVariableInfo variableInfo;
				variableInfo = cxt.addTemporaryVariable(paramName, argFormulaType, languageName);
				variableInfo.setDefined();
			}		
		}
	}

	/**
	 * Fills both the context and the token substitution map in one call.
	 */
	public static void populateParametersInContext(ParametersDataFormat functionArgs, ParametersDataFormat functionParams, Map substitutions, DataFormatContext cxt) {
		populateParametersInContext(functionArgs, functionParams, cxt);
		populateSubstitutions(functionArgs, substitutions);
	}

	/**
	 * Maps a format to the undefined format and a section to the undefined message section; other
	 * types come back unchanged.
	 */
	private static Object toUndefined(Object argFormulaType) {
		if(argFormulaType instanceof DataFormat) {
			return UndefinedMessage.getUndefinedFormat();
		} else if(argFormulaType instanceof DataFieldSection){
			return UndefinedMessage.getUndefinedMessageSection();
		} else
			return argFormulaType;
	}

	/**
	 * Sections are checked through their section format; non-format types are never opaque roots.
	 */
	private static boolean isOpaqueRoot(Object argFormulaType) {
		if(argFormulaType instanceof DataFormat) {
			return FormulaFunctionDef.isOpaqueRoot((DataFormat)argFormulaType);
		} else if(argFormulaType instanceof DataFieldSection){
			return FormulaFunctionDef.isOpaqueRoot(((DataFieldSection)argFormulaType).getSectionFormat());
		} else
			return false;
	}

	/**
	 * Declares a section argument as a variable: a non-repeating section as its format and a
	 * repeating one as the section. In the Any case, an undefined message argument takes the
	 * parameter's own typing.
	 */
	static void addArgSection(DataField arg, DataField param, DataFormatContext cxt, boolean anyInvocation) {
		LocalVariableInfo variableInfo;
		String paramName = param.getMangledName();
		String languageName = getParameterLanguageName(param);
		
		DataFieldSection argSection = (DataFieldSection)arg;
		DataFormat argFormat = argSection.getSectionFormat();
		// when Any is instantiated by arg, it would evaluate to an undefined message which is fine
		if(anyInvocation && isAnyUntypedSectionParam(argFormat, param)) {
			// For a non-repeating argument the parameter's section format is used; otherwise the
			// parameter field itself is the variable type.
			if(argSection.isNonRepeatingMessage())
			variableInfo = cxt.addTemporaryVariable(paramName, ((DataFieldSection)param).getSectionFormat(), languageName);
			else
			variableInfo = cxt.addTemporaryVariable(paramName, param, languageName);
		} else
		if(argSection.isNonRepeatingMessage()) {
			variableInfo = cxt.addTemporaryVariable(paramName, argFormat, languageName);
		} else {
			variableInfo = cxt.addTemporaryVariable(paramName, argSection, languageName);
		}
		variableInfo.setDefined();
	}

	private static boolean isAnyUntypedSectionParam(DataFormat argFormat, DataField param) {
		// Identity comparison against the normalized format of the undefined message.
		if (argFormat.getOriginalFormat() == UndefinedMessage.getUndefinedMessage().getNormalizedFormat() 
				&& FormulaFunctionDef.isUntypedAnySection(param))
			return true;
		else
			return false;
	}

	/**
	 * Applies every key-to-value replacement in turn through StringUtils.replace; the order
	 * follows HashMap iteration, which is not fixed, so keys that overlap can give different
	 * results.
	 */
	public static String preprocessFormula(String code, Map substitutions) {
		if(substitutions.size() > 0) {
			Iterator iterator = substitutions.entrySet().iterator();
			while(iterator.hasNext()) {
				java.util.Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				code = StringUtils.replace(code, key, value);
			}			
			return code;
		}
		else
			return code;
	}

	/**
	 * Keys are not used; each value's absolute hash code is appended, so name f with one value v
	 * becomes f followed by the digits of abs(v.hashCode()).
	 */
	private String preprocessSubstitutionsName(String name, FormulaFunctionDef def, Map substitutions) {
		if(substitutions.size() > 0) {
			Iterator iterator = substitutions.entrySet().iterator();
			while(iterator.hasNext()) {
				java.util.Map.Entry entry = (Map.Entry) iterator.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				name = name + Math.abs(value.hashCode());
			}			
			return name;
		}
		else
			return name;
	}
	
	/**
	 * The parameter name is the language name; returns the mangled name of the parameter.
	 */
	static public String getParameterLanguageName(DataField param) {
		return param.getMangledName();
	}
}
