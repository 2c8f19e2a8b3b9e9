/*
 * Exposes a Java method as a formula function, set up from a Properties object, type-checked
 * against formula argument nodes, and then emitted as source code for the target language. init
 * reads the configuration and must run before anything else. getFunctionReturnType then resolves
 * the return type in one of three ways: by calling a configured design method, by checking the
 * arguments against a declared return type and parameter list, or by a reflective lookup through
 * the per-instance ClassCache. It stores a MethodInfo as the invocation hint. generate reads that
 * hint, or recomputes it, to write either a static call or an instance call on the argument at the
 * 'this' index, and registers any runtime libraries.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.NamespaceManager;
import com.ixnodor.transform.design.codegen.PackageInfo;
import com.ixnodor.transform.design.formula.AbstractFormulaContext;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The configuration fields are written by init and read later, and the lazily loaded classes are
 * guarded by synchronized accessors. Because of that, one instance can be shared by many
 * invocations once init has finished.
 */
public class StaticMethodFunction extends AbstractFormulaFunction {

	protected static Log log = LogFactory.getLog(StaticMethodFunction.class);
	private final boolean applyBackwardCompatibility;
	/**
	 * Worked out once per instance from the runtime class, so each subclass gets its own mode
	 * without having to override anything.
	 */
	public StaticMethodFunction() {
		applyBackwardCompatibility=this.getCompatibilityMode();
	}
	// Looks like the fn.properties in some cases does not have this set.
	int argCount=-1;
	/**
	 * The java class name containing the static method
	 */
	String className;
	/**
	 * The java method name
	 */
	protected String methodName;
	
	/**
	 * The java class used for design checks. This is optional
	 */
	String designClassName;
	/**
	 * The java method used for design checks. This is optional
	 * If this is set, checking the right for return type is not done.
	 * instead this method will be called.
	 */
	String designMethodName;
	/**
	 * Set by init only when 'designmethod' is configured. getReturnTypeImpl calls it with
	 * (context, args), and it may return either a MethodInfo or a formula type.
	 */
	Method designMethodObj;
	/**
	 * Class for argument validation
	 */
	String argValidationClassName;
	/**
	 * method for argument validation
	 */
	Method valMethodObj;
	/**
	 * Loaded on first use by getFormulaClass. It stays null on the instance-method path, and the
	 * missing-method error in getFunctionReturnType then leaves out the impl class.
	 */
	Class cls;
	Class  designcls;
	Class  argValidationcls;
	/**
	 * specifiedRetType and methodParamTypes are filled only when both 'args' and 'returns' are
	 * configured; when they are, getRuntimeReturnType skips the reflective lookup entirely.
	 */
	Class specifiedRetType;
	String libName;
	List methodParamTypes;
	
	/**
	 * Class.forName cannot resolve primitive type names such as "int", so loadClass checks this
	 * table first; "byte[]" is included as a convenient alias.
	 */
	static Map primitiveClasses=new HashMap();
	static 
	{
		primitiveClasses.put("byte", byte.class);
		primitiveClasses.put("char", char.class);
		primitiveClasses.put("double", double.class);
		primitiveClasses.put("float", float.class);
		primitiveClasses.put("int", int.class);
		primitiveClasses.put("long", long.class);
		primitiveClasses.put("short", short.class);
		primitiveClasses.put("boolean", boolean.class);
		primitiveClasses.put("byte[]", byte[].class);
	}
	
	/*
	 * The parameter index of argument that is 'this' of the method invoked.
	 * For example : The first argument of method 'customInvoke' is 'this' in < x.customInvoke(.), >
	 * The default is -1 (indicating no this argument)
	 */
	private int thisArg = -1;
	private boolean canIgnoreReturnValue;
	/**
	 * Read only when 'this' is configured. If set, the receiver's Java type must be assignable to
	 * this interface, or getMethod reports no matching method.
	 */
	private String interfaceName;
	private Class interfaceClass;
	private static final String INTERFACE_PROP = "interface";
	private static final String CLASS_PROP="class";
	protected final static String METHOD_PROP="method";
	/**
	 * Comes from the 'nullable' property. It makes field-access arguments prefer nullable types
	 * during lookup and allows nullable casts when generating Java.
	 */
	boolean nullSupport;
	/**
	 * Each function instance has its own cache, so method matches are not shared between
	 * configured functions.
	 */
	ClassCache classCache=new ClassCache();
	private static int cacheMiss;
	private static int cacheHit;
	static void dumpCacheHit() {
		cacheHit++;
		dumpCache();
	}
	static void dumpCacheMiss() {
		cacheMiss++;
		dumpCache();
	}
	static void dumpCache() {
		int i = (cacheHit + cacheMiss)%10000;
	}
	
	/**
	 * Resolves a name in three steps: the primitive table, then a FormulaType constant name mapped
	 * to its Java class, then Class.forName. For example, "int" yields int.class, and a fully
	 * qualified name that is not a FormulaType constant falls through to Class.forName.
	 */
	static Class loadClass(String className) throws ClassNotFoundException {
		Class cls = (Class) primitiveClasses.get(className);
		if (cls==null) {
			// see if this is a type ref, 
			try {
				// A name that is not a FormulaType constant makes valueOf throw
				// IllegalArgumentException. That exception is swallowed so the name can still be
				// tried as a class name.
				FormulaType t = FormulaType.valueOf(className);
				cls = AbstractFormulaContext.getJavaClassType(t);
			}
			catch(IllegalArgumentException e) {
				// means this is not a type name, go on
			} catch (FormulaException e) {
				// bad stuff !ignored, go on
			}
			if (cls == null)
				cls = Class.forName(className);
		}
		return cls;
	}
	
	/**
	 * Each call overwrites the full configuration from the property names read below. A bad
	 * integer in 'args' or 'this', a class that cannot be loaded, or a missing design or
	 * validation method makes init fail with a FormulaException.
	 */
	@Override
	public synchronized void init(Properties props) throws FormulaException {
		libName = props.getProperty("lib");
		className = props.getProperty(CLASS_PROP);
		methodName = props.getProperty(METHOD_PROP);
		designClassName = props.getProperty("designclass");
		designMethodName = props.getProperty("designmethod");
		argValidationClassName = props.getProperty("validationclass");
		canIgnoreReturnValue = Boolean.valueOf(props.getProperty("canIgnoreReturnValue"));
		nullSupport = Boolean.valueOf(props.getProperty("nullable")).booleanValue();

		String argstr = props.getProperty("args");
		if (argstr!=null) {
			try {
				argCount = Integer.parseInt(argstr);
			}
			catch (NumberFormatException e) {
				throw new FormulaException("Config error : The argument property must be an integer "+argstr);
			}
			// 'returns' is read only inside the 'args' branch, so a declared return type without
			// an argument count is ignored. The parameter types come from 'arg1' through 'argN',
			// where N is argCount.
			String retTypeClassName = props.getProperty("returns");
			if (retTypeClassName!=null) {
				methodParamTypes = new ArrayList();
				try {
					specifiedRetType = loadClass(retTypeClassName);
					
					for (int i=0; i<argCount; ++i) {
						String arg = props.getProperty("arg"+(i+1));
						methodParamTypes.add(loadClass(arg));
					}
				} catch (ClassNotFoundException e) {
					throw new FormulaException("The specified class could not be loaded "+e);
				}
			}
		}
		// The 'this' property is the index of the argument that acts as the receiver. Only in this
		// branch is 'interface' read.
		String thisArgStr = props.getProperty("this");
		if (thisArgStr!=null) {
			try {
				interfaceName=props.getProperty(INTERFACE_PROP);
				thisArg = Integer.parseInt(thisArgStr);
			}
			catch (NumberFormatException e) {
				throw new FormulaException("Config error : The argument property must be an integer "+thisArgStr);
			}
		}
		// A function needs either a class for a static call or a receiver index. When both are
		// set, getMethod and generateImpl take the static path, because they test className first.
		if (thisArg== -1  && className == null)
			throw new FormulaException("Config error : The classname property or the 'this' property must be specified");

		// designtime checks
		if (designMethodName != null) 
			this.designMethodObj = getDesignMethod();
		
		// validation checks
		if (argValidationClassName != null)
			this.valMethodObj = getValidationMethod();
		
		// Loading the interface here means a bad name fails at init time instead of during the
		// first validation.
		if (interfaceName!=null) {
			// Get the interface class.
			getInterface();
		}

	}
	
	String getFormulaClassName() throws FormulaException  {
		return className;
	}
	
	/**
	 * Synchronized with a null check, so the class is loaded at most once even when several
	 * threads validate concurrently. The same pattern is used by getInterface, getValidationClass
	 * and getFormulaClass.
	 */
	synchronized Class getDesignClass() throws FormulaException  {
		if (designcls==null) {
			try {
				designcls = Class.forName(designClassName);
			} catch (ClassNotFoundException e) {
				throw new FormulaFunctionException("Class required by formula not found "+designClassName);
			}
		}
		return designcls;
	}
	synchronized Class getInterface() throws FormulaException  {
		if (interfaceClass==null) {
			try {
				interfaceClass = Class.forName(interfaceName);
			} catch (ClassNotFoundException e) {
				throw new FormulaFunctionException("Class required by formula not found "+interfaceName);
			}
		}
		return interfaceClass;
	}
	synchronized Class getValidationClass()  throws FormulaException  {
		if (argValidationcls==null) {
			try {
				argValidationcls = Class.forName(argValidationClassName);
			} catch (ClassNotFoundException e) {
				throw new FormulaFunctionException("Class required by formula not found "+argValidationClassName);
			}
		}
		return argValidationcls;
	}
	
	/**
	 * Loads (once) and returns the class named by className.
	 * @return
	 * @throws FormulaException
	 */
	synchronized Class getFormulaClass() throws FormulaException  {
		// A failed load leaves cls null and throws, so the next call tries Class.forName again.
		if (cls==null) {
			try {
				cls = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new FormulaFunctionException("Class required by formula not found "+className);
			}
		}
		return cls;
	}
	
	/**
	 * Returns null and records an error on the invocation info when no method fits, instead of
	 * throwing. The caller treats a null return as failure.
	 */
	Method getMethod(FormulaValidationContext cxt, ExpressionNode[] argsPassed, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {

		//Find out what kind of method it is based on the value implicit first Argument
		Class formulaClass;
		ExpressionNode[] args;
		boolean allowInstance;
		if (className!=null) {
			// static import
				formulaClass = getFormulaClass();
				allowInstance=false;
				args=argsPassed;
		}
		else {
			    // Instance method
				if (argsPassed.length <= thisArg || thisArg == -1) {
					functionInvocationInfo.setError("At least one argument expected.");
					return null;
				}
				ExpressionNode thisNode = argsPassed[thisArg];
				// The receiver's base Java type, not its nullable form, picks the class that is
				// searched for an instance method.
				Object formulaType = cxt.getReturnType(thisNode);
				Class langType = cxt.toJavaLanguageBaseType(formulaType);
				if(langType==null) {
					functionInvocationInfo.setError("No matching method.");
					return null;
				}
				formulaClass = langType;
				if(interfaceClass!=null && !interfaceClass.isAssignableFrom(formulaClass)) {
					functionInvocationInfo.setError("No matching method.");
					return null;
				}
				// The receiver is removed from the argument list, so the remaining arguments line
				// up with the method's declared parameters.
				args = (ExpressionNode[])ArrayUtils.remove(argsPassed,thisArg);
				allowInstance=true;
		}
				
		
		Class[] argTypes = new Class[args.length];
		Class[] argTypesWithNullable = new Class[args.length];
		boolean hasNullable=false;
		
		// Two candidate signatures are built. argTypes holds base (non-nullable) types, and
		// argTypesWithNullable keeps the language type, which may be nullable.
		for (int i=0; i<args.length; ++i) {
			Object type = cxt.getReturnType(args[i]);

			//check if exp is of field access kind, then give priority to nullable types.
			//need to find better way to determine this, rather then checking node kind
			if(args[i] instanceof FieldAccessNode && nullSupport) {
				// Only field-access nodes are promoted to nullable, and only when nullSupport is
				// on; other argument kinds keep the type the context reports.
				type = FormulaType.toNullableType(type);
				hasNullable=true;
				
			}
			argTypes[i] = cxt.toJavaLanguageType(type);
			argTypesWithNullable[i]=argTypes[i];
			if (FormulaType.isNullableType(type))
			{
				argTypes[i] = cxt.toJavaLanguageBaseType(type);
				hasNullable=true;
			}
		}
		
		// param1 is tried first and param2 is the fallback. With nullSupport and a nullable
		// argument, the nullable signature gets priority; otherwise the base signature is
		// preferred and the nullable one is tried only if a nullable type appeared.
		Class[] param1 = null;
		Class[] param2 = null;
		if (nullSupport && hasNullable) {
			param1 = argTypesWithNullable;
			param2 = argTypes;
		}
		else {
			param1 = argTypes;
			if (hasNullable) {
				param2 = argTypesWithNullable;
			}
		}
		// When no argument changed between the two arrays, the fallback would repeat the same
		// lookup, so it is dropped.
		if (isSameArgs(argTypes, argTypesWithNullable)) {
			param2=null;
		}

		//retrieve method from the formula class
		String methodName =getRuntimeMethodName((MethodInfo)functionInvocationInfo.getHint());		
		
		Method method= classCache.matchMethod(formulaClass, methodName, param1, param2, allowInstance);
		if( method== null) {
			String error = getMissingMethodError(formulaClass, methodName, args, cxt) ;
			functionInvocationInfo.setError(error);
		}

		return method;
	}
	
	private String getMissingMethodError(Class formulaClass,String methodName,ExpressionNode[] args,FormulaValidationContext cxt) {
		String methStr = getMethodSignatureString(methodName, args,cxt);
		
		if (formulaClass != null) {
			String implClassName = formulaClass.getName();
			return "Argument mismatch. No function with signature '"+methStr+" [impl class = '"+implClassName+"']";
		}
		else
			return "Argument mismatch. No function with signature '"+methStr;
		
	}

	/**
	 * Compares Class objects element by element by identity, which is enough because a Class
	 * object is unique per class loader.
	 */
	private boolean isSameArgs(Class[] argTypes, Class[] argTypesWithNullable) {
		if (argTypes.length != argTypesWithNullable.length) return false;
		for(int i=0;  i < argTypes.length; i++) {
			if(argTypes[i] != argTypesWithNullable[i])
				return false;
		}
		return true;
	}

	/**
	 * Falls back to the configured name when there is no hint or the hint has no name.
	 */
	private String getRuntimeMethodName(MethodInfo methodInfo) {
		String toRet=null;
		if(methodInfo!=null)
			toRet=methodInfo.getMethodName();
		if(toRet==null)
			toRet=methodName;
		return toRet;
	}
	
	/**
	 * The validation method is always looked up under the fixed name "validate"; only its class
	 * can be configured.
	 */
	Method getValidationMethod() throws FormulaException  {
			return getMethodInClass(getValidationClass(),"validate");
	}
	Method getDesignMethod() throws FormulaException {
		return getMethodInClass(getDesignClass(), designMethodName);
	}	
	/**
	 * Both design and validation hooks must be public static methods that take
	 * (FormulaValidationContext, ExpressionNode[]). Any other signature or modifier is reported as
	 * a FormulaFunctionException.
	 */
	static Method getMethodInClass(Class cls, String methodName) throws FormulaException   {
		
		try {
			Method meth = cls.getMethod(methodName, new Class[]{FormulaValidationContext.class, ExpressionNode[].class});
			int modifier=meth.getModifiers();
			if (!Modifier.isStatic(modifier) || !Modifier.isPublic(modifier))
				throw new FormulaFunctionException("The Java method '"+meth+"' should be public and static");
			return meth;
		} catch (NoSuchMethodException e) {
			String methStr = "(";
			methStr = methStr + "FormulaContext";
			methStr = methStr + ", ";
			methStr = methStr+ExpressionNode[].class.getSimpleName();
			methStr = methStr+ ")";
			throw new FormulaFunctionException("Argument mismatch. No method with signature '"+methodName+"("+methStr+") in class "+cls.getName());
		}
	}

	
	/**
	 * Gets the return type of the runtime function. 
	 * If the return type is explicitly specified in the fn.properties then get the specified return type. 
	 * Else, get a matching method from the class 'className' and return the return time of that method.
	 * @param cxt
	 * @param args
	 * @return
	 * @throws FormulaException
	 */
	Class getRuntimeReturnType(FormulaValidationContext cxt, ExpressionNode[] args,FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		// With a declared return type, arguments are checked against methodParamTypes and no
		// Method is resolved, so the hint's runtime method ends up null. Without one, the
		// reflective lookup supplies both the return type and the parameter types.
		Class retType = this.specifiedRetType;
		Method matchedRuntimeMethod=null;
		Class[] parameterTypes;
		if (retType != null) {
			
			for (int i=0; i<args.length; ++i) {
				Object type = cxt.getReturnType(args[i]);
				java.lang.Class argClass = cxt.toJavaLanguageBaseType(type);
				// When the last declared parameter is variadic, that position is not checked.
				// Example: declared [String, Object[]] with four arguments checks index 0, skips
				// index 1, and leaves indexes 2 and 3 unchecked because they are past the declared
				// list.
				if(i==methodParamTypes.size()-1 && isVarArg(methodParamTypes)){
					//dont't do checks for varArg method
					continue;
				}
				if (i<methodParamTypes.size()) {
					Class specifiedArgClass = (Class)methodParamTypes.get(i);
					// The base type is tried first, then the language type, so an argument passes
					// if either form fits the declared parameter. The error message names the base
					// type.
					if (!specifiedArgClass.isAssignableFrom(argClass)) {
						//then check if java language type is assignable
						Class argClass2 = cxt.toJavaLanguageType(type);
						if(!specifiedArgClass.isAssignableFrom(argClass2)){
							functionInvocationInfo.setError("[" + methodName + "]" +"Argument type mismatch at parameter " + (i+1) + ", expected " + specifiedArgClass.getName() + " found " + argClass.getName());
							return null;
						}
					}
				}
				
			}
			parameterTypes = (Class[]) methodParamTypes.toArray(new Class[methodParamTypes.size()]);
		} else {
			matchedRuntimeMethod= getMethod(cxt,args,functionInvocationInfo);
			if(matchedRuntimeMethod==null)
				return null;
			retType = matchedRuntimeMethod.getReturnType();
			parameterTypes=matchedRuntimeMethod.getParameterTypes();
		}
		MethodInfo methodInfo = (MethodInfo) functionInvocationInfo.getHint();
		// A hint already set by the design method is kept, and only its runtime method is updated.
		// Otherwise a new MethodInfo is built from the resolved signature.
		if(methodInfo==null)
		{
			methodInfo=new MethodInfo(retType, parameterTypes, methodName);
			functionInvocationInfo.setHint(methodInfo);
		}
		methodInfo.setRuntimeMethod(matchedRuntimeMethod);
		return retType;
	
	}
	
	/**
	 * Java arrays are assignable to Object, Cloneable and Serializable, so a last parameter
	 * declared as any of those, or as Object[], counts as variadic.
	 */
	private boolean isVarArg(List methodParamTypes){
		Class argClass = (Class) methodParamTypes.get(methodParamTypes.size()-1);
		if(argClass.isAssignableFrom(Object[].class))
		  return true;
		else return false;
	}
	
	/**
	 * Dispatches on the mode fixed in the constructor.
	 */
	@Override
	public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		getFunctionReturnType(cxt,  args,  functionInvocationInfo, this.applyBackwardCompatibility);
	}
	
	public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo,boolean applyBackwardCompatibility) throws FormulaException {
		Object returnType;
		if(applyBackwardCompatibility){
			returnType=getFunctionReturnTypeBackwardCompatible(cxt, args,functionInvocationInfo);
		}else{
			returnType=getReturnTypeImpl(cxt, args,functionInvocationInfo);
		}
		functionInvocationInfo.setReturnType(returnType);
		// Makes sure that a failed resolution always carries some error text, even when the path
		// that failed did not record one.
		if(returnType==null&&functionInvocationInfo.getError()==null){
			String missingMethodError=getMissingMethodError(cls, methodName, args, cxt);
			functionInvocationInfo.setError(missingMethodError);
		}
	}
	
	/**
	 * In compatibility mode this returns a FunctionInvocationInfo, not a formula type.
	 * getFunctionReturnTypeBackwardCompatible unwraps it.
	 */
	@Override
	public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
		if(applyBackwardCompatibility)
			return getReturnTypeHelperBackwardCompatibile(cxt, args);
		return getReturnTypeHelper(cxt, args);
	}
	
	private Object getReturnTypeImpl(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		synchronized(this) {
			// Only surplus arguments are rejected here, and only when the function is not
			// variadic. With argCount 2, three arguments are an error, while one argument passes
			// this check.
			if (argCount != -1 && argCount != args.length && (methodParamTypes == null || !isVarArg(methodParamTypes)) &&  args.length > argCount)
			{
				functionInvocationInfo.setError("Argument count mismatch. Expected number of arguments is "+argCount+" found " + args.length );
				return null;
			}
		
		}
		// Every argument's type is resolved through the context before the design and validation
		// hooks see the nodes. The returned types are not kept here.
		resolveArgs(args, cxt);
		synchronized(this) {
			if( designMethodObj != null) {
				try {
					Object obj = designMethodObj.invoke(null, new Object[]{cxt,args});
					MethodInfo methodInfo;
					// A design method can return a full MethodInfo to control the return type,
					// parameter types and runtime name, or it can return a bare formula type,
					// which is then wrapped with no parameter types.
					if( obj instanceof MethodInfo) {
						// Then intercept this info
						methodInfo = (MethodInfo)obj;
						obj = methodInfo.getReturnType();
					}
					else {
						methodInfo = new MethodInfo(obj, null,methodName);
					}
					functionInvocationInfo.setHint(methodInfo);
					// A null result from the design method does not end the lookup. Its hint stays
					// set, and validation and runtime lookup still run and fill in the runtime
					// method.
					if( obj!=null) {
					return obj;
					}
				} catch (InvocationTargetException e) {
					Throwable t = e.getTargetException();
					// FormulaExceptions thrown inside a hook reach the caller unchanged, so their
					// messages stay readable; any other failure is wrapped together with the
					// hook's signature.
					if (t instanceof FormulaException)
						//rethrow the exception
						throw (FormulaException)t;					
					throw new FormulaFunctionException("Error invoking design method "+designMethodObj+". "+e.getTargetException().getClass().getName()+":"+e.getMessage());
				} catch (Exception e) {
					throw new FormulaFunctionException("Error invoking design method "+designMethodObj+". "+e.getClass().getName()+":"+e.getMessage());
				}
			}
			
			if( valMethodObj != null) {
				try {
					// The validation hook's return value is ignored; it signals rejection only by
					// throwing.
					valMethodObj.invoke(null, new Object[]{cxt,args});
				} catch (InvocationTargetException e) {
					Throwable t = e.getTargetException();
					if (t instanceof FormulaException)
						//rethrow the exception
						throw (FormulaException)t;
					log.error("Error invoking validation method ", e);
					throw new FormulaFunctionException("Error invoking validation method "+valMethodObj+". "+e.getTargetException().getClass().getName()+":"+e.getMessage());
				} catch(Exception e) {
					throw new FormulaFunctionException("Error invoking validation method "+valMethodObj+". "+e.getClass().getName()+":"+e.getMessage());
				}
			}
			// The Java return type is converted back to a formula type for the caller. Null means
			// resolution failed, and the error has already been recorded.
			Class retType = getRuntimeReturnType(cxt, args,functionInvocationInfo);
			if(retType!=null)
				return cxt.toFormulaType(retType);
			else return null;
		
		}
	}

	/**
	 * The hint can be missing when code generation receives an invocation info that did not go
	 * through validation, so it is rebuilt first.
	 */
	@Override
	public  String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
		MethodInfo methodInfo = (MethodInfo) functionInvocationInfo.getHint();
		if (methodInfo == null) {
			methodInfo = recomputeMethodInfo(cxt, args);
		}
		if(applyBackwardCompatibility)
		   return generate(cxt, args,functionInvocationInfo.getReturnType());
        else return generateImpl(cxt,args,functionInvocationInfo.getReturnType(),methodInfo);
	}

	/**
	 * Runs the full type resolution on a new invocation info and takes only its hint. The result
	 * is null if resolution fails.
	 */
	private MethodInfo recomputeMethodInfo(FormulaContext cxt,
			ExpressionNode[] args) throws FormulaException {
		synchronized (this) {
			FunctionInvocationInfo newFunctionInvocationInfo = new FunctionInvocationInfo(this);
			getFunctionReturnType(cxt, args,newFunctionInvocationInfo);
			return (MethodInfo) newFunctionInvocationInfo.getHint();
		}
	}

	public String generateImpl(FormulaContext cxt, ExpressionNode[] args, Object desRetType, MethodInfo methodInfo) throws FormulaException {
		StringBuffer toRet = new StringBuffer();
		boolean staticMethod=className!=null;
		if(staticMethod) {
			toRet=generateStatic(args, desRetType, methodInfo, cxt, toRet);
		}
		else
			generateInstance(args, methodInfo, cxt, toRet);
		// 'lib' may list several comma-separated libraries. Each one is mapped to its
		// language-specific form and registered with the design space, which assumes the context
		// is a DataFormatCGContext.
		if (libName!=null) {
			String[] libs = StringUtils.split(libName, ',');
			for (int i=0; i<libs.length; ++i) {
				String lib= libs[i];
				lib = getImplLibrary(cxt, lib);
				DataFormatCGContext cgCxt = (DataFormatCGContext) cxt;
				cgCxt.getDesignSpace().addRuntimeLibrary(lib);
			}
		}
		return toRet.toString();
	}

	/**
	 * Writes receiver, separator, method name and the parenthesised arguments, skipping the
	 * receiver's position in the argument list.
	 */
	private void generateInstance(ExpressionNode[] args, MethodInfo methodInfo,FormulaContext cxt, StringBuffer toRet) throws FormulaException {
		
			String runtimeMethodName = getRuntimeMethodName(methodInfo);
			
			toRet.append(args[this.thisArg].generate(cxt));
			String separator = ".";
			
			toRet.append(separator);
			toRet.append(runtimeMethodName);
			toRet.append("(");
			boolean first=true;
			for(int i=0; i<args.length; ++i) {
				if(i == this.thisArg)
					continue;
				if (!first)
					toRet.append(", ");
				
				// Without a hint, type resolution runs once, the first time it is needed, and the
				// result is reused for the rest of the loop. The method name above was already
				// taken from the configuration.
				if( methodInfo == null) {
					FunctionInvocationInfo functionInvocationInfo = new FunctionInvocationInfo(this);
					getFunctionReturnType(cxt, args,functionInvocationInfo);
					methodInfo = (MethodInfo) functionInvocationInfo.getHint();
				}
				
				// Maps an argument index to a parameter index by closing the gap the receiver
				// left. With thisArg 0 and arguments [x, a, b], a maps to parameter 0 and b to
				// parameter 1.
				Class methodParamType = methodInfo.getMethodParamType(i-(i>this.thisArg ? 1 : 0));
				Object paramType = methodParamType == null ? null : cxt.toFormulaType(methodParamType);
				// A missing parameter type is logged, not thrown, and the argument is still
				// emitted without a parameter type.
				if (paramType == null) {
					log.error("[Static Formula Method]"+runtimeMethodName + ": null param type at " + i);
				}
				boolean primitive = methodParamType!=null && methodParamType.isPrimitive();

				String exprStr = applyImplicitCast(paramType, args[i], !primitive, cxt);
				toRet.append(exprStr);
				first = false;
			}
			toRet.append(")");
		}

	private StringBuffer generateStatic(ExpressionNode[] args, Object desRetType, MethodInfo methodInfo, FormulaContext cxt, StringBuffer toRet) throws FormulaException {
		String classNameLocal = this.className;
		// Java output uses the fully qualified class name, while C++ output uses only the simple
		// name. The package is added as an import in both cases.
		String className=getImplClassName( cxt, classNameLocal);
		DesignSpace ds = ((DataFormatCGContext) cxt).getDesignSpace();
		NamespaceManager namespaceManager = ds.getNamespaceManager();
		namespaceManager.addImportNamespace(new PackageInfo(getPackageName(classNameLocal),null,
					NamespaceManager.VersionSemantics.VOLANTE_CG_SEMANTICS));

		String separator=getImplSeparator(cxt);
		
		toRet.append(className);
		toRet.append(separator);
		toRet.append(getRuntimeMethodName(methodInfo));
		toRet.append("(");
		// Arguments beyond the fixed count are packed into one object list. With 2 fixed and 5
		// passed, arguments 0 and 1 are cast one by one and arguments 2 to 4 go into the list.
		int fixedArgLength=methodInfo.getFixedArguments(args.length);
	
		for (int i=0; i<fixedArgLength; ++i) {
			
			if (i > 0)
				toRet.append(", ");
			Class methodParamType = methodInfo.getMethodParamType(i);

			boolean primitive = methodParamType!=null && methodParamType.isPrimitive();
			Object paramType = methodParamType == null ? null : cxt.toFormulaType(methodParamType);
			String exprStr;
			if (paramType != null)
				exprStr = applyImplicitCast(paramType, args[i], !primitive, cxt);
			else
				exprStr = args[i].generate(cxt);
			toRet.append(exprStr);
		}
		if(args.length!=fixedArgLength){ // Then it is var-args
			toRet.append(", ");
			toRet.append(cxt.generateObjectList((ExpressionNode[])ArrayUtils.removeFirst(args,fixedArgLength)));
		}
			
		toRet.append(")");
		// When the expected result is a DataFormat, the whole call is wrapped in the design
		// space's cast for that format.
		if (desRetType instanceof DataFormat) {
			DataFormatCGContext cgCxt = (DataFormatCGContext)cxt;
			toRet = new StringBuffer(cgCxt.getDesignSpace().encloseElementInCast((DataFormat)desRetType, toRet.toString()));
		}
		return toRet;
	}
	/**
	 * Primitive parameters never receive a nullable cast, because upgradeType is false for them.
	 */
	private String applyImplicitCast(Object paramType, ExpressionNode arg, boolean upgradeType, FormulaContext cxt) throws FormulaException {
		String exprStr;
		// For Java with nullable support, the argument is cast straight to the nullable form of
		// the parameter type. Otherwise the argument is generated first and then cast from its own
		// type to the parameter type.
		if (nullSupport && langSupportsNull(cxt) && upgradeType) {
			paramType = FormulaType.toNullableType(paramType);
			exprStr = cxt.applyImplicitCast(paramType, arg);
		}
		else {
			exprStr = arg.generate(cxt);
			Object argType = cxt.getReturnType(arg);
			exprStr = cxt.applyImplicitCast(argType, paramType, exprStr);
		}
		return exprStr;
	}

	/**
	 * Only the "java" language name counts as supporting null in generated calls.
	 */
	public static boolean langSupportsNull(FormulaContext cxt) {
		if (cxt.getLanguageName().equals("java"))
			return true;
		else
			return false;
	}

	/**
	 * "a.b.C" gives "a.b". A name without a dot is returned unchanged.
	 */
	public static String getPackageName(String className) {
		int i=className.lastIndexOf('.');
		if (i!=-1) return className.substring(0,i);
		return className;
	}
	
	/**
	 * For "cpp", "a.b.C" becomes "C"; every other language keeps the full name.
	 */
	public static  String getImplClassName(FormulaContext cxt,String className) {
		//in java the class separator in formulas is '.' 
		// in cpp the class separator in formulas is '.'
		if (cxt.getLanguageName().equals("cpp")) {
			String simpleName=className;
			int lastIndex=className.lastIndexOf('.');
			if(lastIndex!=-1){
				simpleName=className.substring(lastIndex+1);
			}
			return simpleName;
		}
		return className;
	}

	/**
	 * Only Java changes the name, so "util" becomes "util.jar"; cpp, c# and unknown languages keep
	 * the name as given.
	 */
	public static String getImplLibrary(FormulaContext cxt, String libName) {
		if (cxt.getLanguageName().equals("cpp"))
			return libName;
		else if (cxt.getLanguageName().equals("java"))
			return libName+".jar";
		else if (cxt.getLanguageName().equals("c#"))
			return libName;
		return libName;
	}
	public static String getImplSeparator(FormulaContext cxt) {
		return cxt.getClassFieldSeparator();
	}

	/**
	 *  Get the Cast to var-arg.
	 * @param valueType
	 * @param args
	 * @return
	 * @throws FormulaException
	 */
	public static  String getImplVarArgList(FormulaContext cxt, Object valueType, ExpressionNode[] args) throws FormulaException {
		// The first argument is skipped. For cpp, the output starts with the count of the
		// remaining arguments, strings are passed through c_str(), and other values get a C-style
		// cast when the type has a name. Other languages get an array initializer such as "new T[]
		// {a1, a2}".
		StringBuffer toRet=new StringBuffer();
		if(cxt.getLanguageName().equals("cpp")){
			toRet.append(args.length-1).append(",");
			for(int i=1; i<args.length; i++){
				String castType=cxt.getLanguageTypeName(valueType);
				Object exprType = cxt.getReturnType(args[i]);
				if (TypeFunctions.isString(exprType)) {
					toRet.append(args[i].generate(cxt));
					toRet.append(".c_str()");
				}
				else {
					if (castType!=null) {
						toRet.append("(").append(castType).append(")");
					}
					toRet.append(args[i].generate(cxt));
				}
				 if(i<args.length-1)
					toRet.append(", ");
			}
			
		}
		else{
			String arrayType=cxt.getLanguageTypeName(valueType);
			toRet.append("new "+arrayType+"[] {");
			for(int i=1; i<args.length; i++){
				toRet.append(args[i].generate(cxt));
				 if(i<args.length-1)
					toRet.append(", ");
					
				
			}
			toRet.append("}");
		}
		return toRet.toString();
	}

	private static void resolveArgs(ExpressionNode[] args,
			FormulaValidationContext cxt) throws FormulaException {
		for (int i = 0; i < args.length; ++i) {
			Object type = cxt.getReturnType(args[i]);
		}
	}
	/**
	 * Taken from the 'canIgnoreReturnValue' property, which is false when the property is absent.
	 */
	@Override
	public boolean canIgnoreReturnValue(){
		return canIgnoreReturnValue;
	}
	
	/**
	 * If the getReturnType(cxt,args) is implemented, then the mode is backwardCompatible.
	 * @return
	 */
	private boolean getCompatibilityMode() {
		// getDeclaredMethod looks only at the class itself and throws instead of returning null,
		// so the mode is on only when the runtime class name contains "Universal" and that class
		// declares getReturnType(FormulaValidationContext, ExpressionNode[]).
		Class aClass=this.getClass(); 
		try {
			boolean applyBackwardCompatibility=false;
			if(aClass.getName().contains("Universal")&&
					aClass.getDeclaredMethod("getReturnType", FormulaValidationContext.class, ExpressionNode[].class) != null)
				applyBackwardCompatibility=true;
			return applyBackwardCompatibility;
		} catch (NoSuchMethodException e) {
			//means it does not implement the method, fall through
		}
		return false;
	}

	/**
	 * For universal functions backward compatibility
	 * @param cxt
	 * @param args
	 * @param functionInvocationInfo
	 * @return
	 * @throws FormulaException
	 */
	private Object getFunctionReturnTypeBackwardCompatible(
			FormulaValidationContext cxt, ExpressionNode[] args,
			FunctionInvocationInfo functionInvocationInfo)
			throws FormulaException {
		// getReturnType may be overridden in a compatibility subclass. If it returns a
		// FunctionInvocationInfo, both the type and the hint are copied from it; any other value
		// is used directly as the type.
		Object ret = getReturnType(cxt, args);
		Object returnType;
		if(ret instanceof FunctionInvocationInfo){
			FunctionInvocationInfo invocationInfo = (FunctionInvocationInfo) ret;
			returnType=invocationInfo.getReturnType();
			functionInvocationInfo.setHint(invocationInfo.getHint());
		}else{
			returnType=ret;
		}
		return returnType;
	}

	/**
	 * For universal functions backward compatibility
	 * @param cxt
	 * @param args
	 * @return
	 * @throws FormulaException
	 */
	private Object getReturnTypeHelperBackwardCompatibile(
			FormulaValidationContext cxt, ExpressionNode[] args)
			throws FormulaException {
		FunctionInvocationInfo functionInvocationInfo = new FunctionInvocationInfo(this);
		// Passing false forces the non-compatible path, so a subclass whose getReturnType calls
		// the superclass version does not loop back into getFunctionReturnType.
		getFunctionReturnType(cxt, args, functionInvocationInfo,false);
		String error = functionInvocationInfo.getError();
		if(error!=null)
			throw new FormulaFunctionException(error);
		return functionInvocationInfo;
	}

	/**
	 * For universal functions backward compatibility
	 * @param cxt
	 * @param args
	 * @param cachedReturnType
	 * @return
	 * @throws FormulaException
	 */
	public String generate(FormulaContext cxt, ExpressionNode[] args, Object cachedReturnType)
			throws FormulaException {
		// This path always recomputes the MethodInfo and ignores any hint the caller already has.
		MethodInfo methodInfo = recomputeMethodInfo(cxt,args);
        return generateImpl(cxt,args, cachedReturnType, methodInfo);
	}

}
