/*
 * Holds a design-time function definition whose body is one of several kinds, chosen by
 * functionType: formula code, a native class reference, native code, a native static method, a
 * many-to-many mapping, or a database query. validate first synchronizes the parameters and then
 * runs only the check for the current kind. Formula functions are type-checked by registering each
 * parameter as a temporary variable in a DataFormatContext, asking that context for the code's
 * type, and comparing it with the declared return type. diff works in two phases, matches
 * parameters by name through ParameterComparator, and compares implementations only when both
 * sides are the same kind. Search, location mapping and dependency lookups pass through to
 * mappingRules for Mapping functions.
 */
package com.ixnodor.transform.design.function;

import com.ixnodor.transform.design.AccessibleDataFormats;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DependentElement;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.Referencing;
import com.ixnodor.transform.design.RelationMessage;
import com.ixnodor.transform.design.RelationType;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.StandAloneElement;
import com.ixnodor.transform.design.StandAloneElementProperties;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.design.formula.functions.designer.ClosureDesignerType;
import com.ixnodor.transform.design.formula.functions.designer.TokenDesignerType;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.function.database.DBInfo;
import com.ixnodor.transform.design.function.database.DBQueryInfo;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Text;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * The signature is made of the inherited parameters plus returnType and returnOptional. Each
 * function kind has its own implementation field, and validate, diff and find read only the field
 * that matches functionType, so the fields for the other kinds can hold stale values without
 * effect.
 */
public class FormulaFunctionDef extends FunctionDef  implements Referencing,DependentElement,StandAloneElement
{

    /**
     * These labels are handed to diff and find listeners to name the property that differed or
     * matched; PARAMETER also tags dependency relations and FindMessage entries.
     */
    public static final String FUNCTION_NAME    = "Function Name";
    public static final String FUNCTION_CATEGORY   = "Category";
    public static final String RETURN_TYPE      = "Return Type";
    public static final String CODE             = "Code";
    public static final String PARAMETER        = "Parameter";
    public static final String RETURN_VALUE     = "ReturnValue";

    /**
     * Setting this to AnyDesignerType.ANY makes the function generic; resolveWith then returns the
     * type it infers instead of the declared one.
     */
    DesignerType returnType = DataTypeConstants.DESIGNER_STRING_TYPE;
    /**
     * When true, getLanguageType maps the return type to its boxed Java name during the
     * native-static-method check, so an optional int return must be matched by Integer rather than
     * int.
     */
    private boolean returnOptional;
    
    FunctionInvocation invocationHint;

    /**
     * Shared zero-length result that getPlatformReferences returns for every kind except
     * NativeClass.
     */
    public static final String []EMPTY_ARRAY = new String[0];
    /**
     * New definitions start as Formula functions with empty code, and validateFormulaCode reports
     * empty code as an error.
     */
    FunctionType functionType = FunctionType.Formula;
    String formulaCode = "";
    /**
     * Implementation for NativeClass functions; getPlatformReferences exposes it and validate
     * requires it to be non-empty.
     */
    private String nativeRefName;

    /**
     * Implementation for NativeStaticMethod functions: class name, method name, parameter class
     * names and return class name, all checked against the signature by
     * validateNativeStaticMethod.
     */
    private FunctionMethodInfo nativeMethodInfo;

    private String  nativeCode;

    /**
     * Implementation for Mapping functions; validate, diff, find and the location methods
     * dereference it for that kind without a null check, so it must be set through
     * getOrCreateMappingRules or setMappingRules first.
     */
    private ManyToManyMappingRules mappingRules;
    /**
     * Implementation for Database functions; validate calls dbInfo.validate for that kind, so it
     * must exist, e.g. via getOrCreateDBInfo.
     */
    DBInfo dbInfo;
    protected final StandAloneElementProperties standAloneElement = new StandAloneElementProperties();

    public FormulaFunctionDef()
    {
        super();
    }

    public FormulaFunctionDef(String name)
    {
        super(name);
    }
    /**
     * @return the returnType
     */
    public DesignerType getFunctionReturnType()
    {
        return returnType;
    }
    /**
     * @param returnType the returnType to set
     */
    public void setFunctionReturnType(DesignerType returnType)
    {
        this.returnType = returnType;
    }
    /**
     * Returns the same object as getFunctionReturnType, typed as Object for callers that only need
     * the result type.
     */
    public Object getResultType()
    {
        return returnType;
    }

    /**
     * @param formulaCode the formula code to set
     */
    public void setCode(String formulaCode)
    {
        this.formulaCode = formulaCode;
    }
    /**
     * @return the formula code
     */
    public String getCode()
    {
        return this.formulaCode;
    }

    /**
     * A new Formula is built on each call from the current code, with the parameters as accessible
     * data formats so identifiers in the code can resolve to parameters; later setCode calls are
     * therefore reflected.
     */
    public Formula getCodeFormula()
    {
        return new Formula(formulaCode,new  AccessibleDataFormats(parameters));
    }

    public FunctionType getFunctionType()
    {
        return functionType;
    }

    public void setFunctionType(FunctionType functionType)
    {
        this.functionType = functionType;
    }
    
    
    public boolean isTemplateGenericFunction()
    {
    	return isGenericFunction();
    }
    /**
     * Scans only the top-level parameters. Returns true as soon as one has type Any, Token or
     * Closure, or is a NestedDataSection that allows Any; otherwise returns true only if the
     * return type is ANY. Example: parameters (int a, Token t) return true at t; (int a) with a
     * string return returns false.
     */
    public boolean isGenericFunction()
    {
        for (int i = 0; i < parameters.getFieldCount(); i++)
        {
            DataField field = parameters.getField(i);
            DesignerType type = field.getType();
            if (isGenericType(type))
                return true;
            if (field instanceof NestedDataSection)
            {
                NestedDataSection nestedDataSection = (NestedDataSection)field;
                if(nestedDataSection.isAllowAny())
                    return true;
            }
        }

        if (returnType == AnyDesignerType.ANY)
            return true;

        return false;
    }

    /**
     * Not the exact opposite of isGenericFunction: a nested section that allows Any does not make
     * the types unknown here, and an ANY return does. Example: all parameters int and return ANY
     * gives false; all int and return int gives true. validateFormulaCode uses this to choose
     * between a full type check and a syntax-only check.
     */
    public boolean isTypeKnown()
    {
        for (int i = 0; i < parameters.getFieldCount(); i++)
        {
            DataField field = parameters.getField(i);
            DesignerType type = field.getType();
            if (isGenericType(type))
                return false;
        }

        if (returnType != AnyDesignerType.ANY)
            return true;

        return false;
    }

    /**
     * Uses identity comparison against the singleton ANY, TOKEN and CLOSURE instances, so the type
     * objects must be those instances.
     */
    public static boolean isGenericType(DesignerType type)
    {
        if (type == AnyDesignerType.ANY || type ==TokenDesignerType.TOKEN || type == ClosureDesignerType.CLOSURE)
            return true;
        return false;
    }

    /**
     * getFunctionSignature calls this for both the return type and each parameter type; the
     * argument must be non-null.
     */
    public String toTypeName(DesignerType typeName)
    {
        return typeName.toString();
    }
    
    public FunctionInvocation getInvocationHint() {
		return invocationHint;
	}
    
    public void setInvocationHint(FunctionInvocation invocationHint) {
		this.invocationHint = invocationHint;
	}
    
    /**
     * Builds "returnType name(type1 p1, type2 p2)"; the separator is appended after every
     * parameter except the last. Example: int return, name add, parameters int a and int b gives
     * "int add(int a, int b)"; with no parameters it gives "int add()".
     */
    public String getFunctionSignature()
    {
        StringBuffer methodDescriptionBuffer = new StringBuffer();
        methodDescriptionBuffer.append(toTypeName(getFunctionReturnType()));
        methodDescriptionBuffer.append(" ").append(this.getName()).append("(");


        ParametersDataFormat parameters = this.getParameters();
        for (int j = 0;  j < parameters.getFieldCount(); j++)
        {
            String name = parameters.getField(j).getName();
            String type = toTypeName(parameters.getField(j).getType());

            methodDescriptionBuffer.append(type).append(" ").append(name);
            if (j != parameters.getFieldCount() - 1)
                methodDescriptionBuffer.append(", ");
        }

        methodDescriptionBuffer.append(")");
        return methodDescriptionBuffer.toString();
    }

    /**
     * Resolves the result type for a particular set of argument types. Each given field is
     * registered under its plain name as a temporary variable, the code's type is inferred, and
     * nullability is removed before conversion to a designer type. A declared ANY return gives the
     * inferred type; a declared type that is assignable from the inferred one gives the declared
     * type; anything else throws. Example: declared ANY with code that yields int returns int, and
     * declared string with code that yields int throws FormulaFunctionException.
     */
    public DesignerType resolveWith(ParametersDataFormat params) throws FormulaException 
    {
        String code = this.getCode();
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this);
        for (int i = 0; i < params.getFieldCount(); i++)
        {
            DataField fld = params.getField(i);
            fld.getType();
            String name = fld.getName();
            // The plain field name is used here, while validateFormulaCode registers parameters
            // under their mangled names.
            cxt.addTemporaryVariable(name, toFormulaType(fld),name);
        }           
        try
        {
            Object retType = cxt.getFormulaType(code);
            FormulaType.isNullableType(retType);
            // Strips the nullable wrapper so that an optional int is compared as int.
            retType = FormulaType.toPrimaryType(retType);
            DesignerType actualRetType = DataTypeConstants.toDesignerType(retType);
            if (this.returnType == AnyDesignerType.ANY)
                return actualRetType;
            else if (this.returnType.isAssignableFrom(actualRetType))
            {
                return this.returnType;
            }
            else 
            {
                throw new FormulaFunctionException("Return type mismatch in formula function expected :" +
                    this.returnType + 
                    " found "+actualRetType);
            }
        }
        catch (FormulaException e)
        {
            throw e;
        }
        catch (DataTypeException e)
        {
           throw new FormulaFunctionException("Return type mismatch in formula function :"+e.getMessage());
        }
    }

    /**
     * synchronize runs first so that message-based parameter fields are current before the
     * inherited checks and the kind-specific checks read them. The kind checks are independent if
     * statements, but only the one matching functionType can run.
     */
    @Override
    public void validate(ValidationMessageListener listener) 
    {
        synchronize(listener);
        super.validate(listener);
        if (this.getFunctionType() == FunctionType.NativeClass)
        {
            String refName = this.getNativeRefName();
            // Both NativeClass errors can be reported together: an empty reference, and a generic
            // signature, which a native implementation cannot carry.
            if (StringUtils.isEmpty(refName))
                listener.validationError("", "Native function reference not specified for function '"+this.getName()+"'",null,null);
            if (isGenericFunction())
                listener.validationError("","Generic functions (that uses Any, Token) cannot have native implementation '"+this.getName()+"'",null,null);
        }

        if (this.getFunctionType() == FunctionType.Formula)
            validateFormulaCode(listener);

        if (this.getFunctionType() == FunctionType.Mapping)
            validateMapping(listener);

        if (this.getFunctionType() == FunctionType.NativeStaticMethod)
            validateNativeStaticMethod(listener);

        if (this.getFunctionType() == FunctionType.Database)
        {
            dbInfo.validate(this, listener);
        }
    }

    /**
     * The mapping rules are validated only when no parameter has type Any; a return type of Any is
     * reported but does not stop validation of the rules.
     */
    private void validateMapping(ValidationMessageListener listener)
    {
        if (validateMappingParameters(listener))
            this.mappingRules.validate(listener);

    }

    /**
     * Stops at the first parameter typed Any and returns false, so only one such parameter is
     * reported. Uses instanceof rather than identity, unlike isGenericType.
     */
    private boolean validateMappingParameters(ValidationMessageListener listener)
    {
        ParametersDataFormat parameters = this.getParameters();
        int count = parameters.getFieldCount();
        for(int i = 0; i < count; i++)
        {
            DataField fld = parameters.getField(i);
            if (fld.getType() instanceof AnyDesignerType)
            {
                listener.validationError("", "Parameter '"+fld.getName()+"' cannot be of type 'Any', if mapping is used as the implementation.", fld, "");
                return false;
            }
        }

        if (this.getFunctionReturnType() instanceof AnyDesignerType)
            listener.validationError("", "Return type cannot be of type 'Any', if mapping is used as the implementation.", null, "");

        return true;
    }

    /**
     * A missing method info gives one error and an early return. Empty class or method names are
     * reported, but the signature comparison still runs.
     */
    private void validateNativeStaticMethod(ValidationMessageListener listener)
    {
        FunctionMethodInfo nativeMethodInfo = this.getNativeMethodInfo();
        if (nativeMethodInfo == null)
        {
            listener.validationError("","Class/method name not specified for function '"+this.getName()+"'",null,null);
            return;
        }
        String clsName = nativeMethodInfo.getClassName();
        String methodName = nativeMethodInfo.getMethodName();
        List methodParams = nativeMethodInfo.getParameters();

        if (StringUtils.isEmpty(clsName) || StringUtils.isEmpty(methodName))
            listener.validationError("","Class/method name not specified for function '"+this.getName()+"'",null,null);

        ParametersDataFormat params = getParameters();
        // Per-position type checks run only when the counts agree; otherwise one count-mismatch
        // error replaces them. Parameter i of the function is compared with native class name i.
        if (params.getFieldCount() == methodParams.size())
        {
            for(int i = 0; i < methodParams.size();i++)
            {
                String nativeClass = (String)methodParams.get(i);
                DataField paramField = params.getField(i);
                if (!checkCompatibleClass(paramField.getType(), paramField.isOptional(), nativeClass))
                {
                    listener.validationError("","Mismatch in type for parameter '"+paramField.getName()+"'. The native method's signature must match the function's signature.",null,null);
                }

            }
        }
        else
            listener.validationError("","Mismatch in number of parameters. The native method's signature must match the function's signature.",null,null);

        DesignerType functionReturnType = getFunctionReturnType();
        String nativeReturnType = nativeMethodInfo.getReturnType();
        // The return type is checked whatever happened with the parameters, using returnOptional
        // to choose the boxed or primitive Java name.
        if (!checkCompatibleClass(functionReturnType, isReturnOptional(), nativeReturnType))
        {
            listener.validationError("","Mismatch in return type. The native method's signature must match the function's signature.",null,null);
        }
    }

    /**
     * The native class name may be the bare name from getLanguageType, or that name prefixed with
     * the runtime package or java.lang. Example: optional int gives "Integer", which
     * "java.lang.Integer" matches; DataObject is matched by
     * "com.ixnodor.transform.runtime.DataObject".
     */
    private boolean checkCompatibleClass(DesignerType type, boolean nullable, String nativeClass)
    {
        String langType = getLanguageType(type, nullable);
        nativeClass = StringUtils.fixNull(nativeClass);
        
        if (!(nativeClass.equals(langType)  || 
              nativeClass.equals("com.ixnodor.transform.runtime."+langType) ||
              nativeClass.equals("java.lang."+langType)))
        {
             return false;
        }
        return true;
    }

    
    
    /**
     * Empty code is reported, but the method still continues. If the types are known, each
     * parameter is registered under its mangled name and the code's inferred type is compared with
     * returnType using DataTypeConstants.isAssignableType. Otherwise only the syntax is checked.
     * Formula errors use code DM1101 and return-type errors use DM1102.
     */
    private void validateFormulaCode(ValidationMessageListener listener)
    {
        String code = this.getCode();
        if (code == null || code.equals(""))
            listener.validationError("","Formula Code not specified for function '"+this.getName()+"'",null,null);

        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this);
        // The default field is cleared and named "_" so the formula is checked without an implicit
        // current record.
        cxt.setDefaultField(null, "_");

        if (this.isTypeKnown())
        {
            for (int i = 0; i < parameters.getFieldCount(); i++)
            {
                DataField fld = parameters.getField(i);
                String name = fld.getMangledName();
                // Section parameters are registered as data formats instead of scalar formula
                // types: a non-repeating message by its section format, and any other section by
                // the section itself.
                if(fld instanceof DataFieldSection)
                {
                    DataFieldSection dataFieldSection = (DataFieldSection)fld;
                    if(dataFieldSection.isNonRepeatingMessage())
                    {
                        cxt.addTemporaryVariable(name, dataFieldSection.getSectionFormat(),name);    
                    }
                    else
                    {
                        cxt.addTemporaryVariable(name, dataFieldSection,name);
                    }
                }
                else
                {
                    fld.getType();
                    cxt.addTemporaryVariable(name, toFormulaType(fld),name);
                }
            }   
        }
        else
        {
            // Types are not fully known, so only the syntax can be checked
            try
            {
                cxt.checkSyntax(code);
            }
            catch(FormulaException fe)
            {
                listener.validationError("DM1101", fe.getMessage()+" Formula error in :"+codeReference(code), null, null );
            }
            // Returning here skips type inference, so a generic function is never given a DM1102
            // return-type error by this method.
            return;
            
        }

        try
        {
            Object retType = cxt.getFormulaType(code);
            FormulaType.isNullableType(retType);
            
            retType = FormulaType.toPrimaryType(retType);
            DesignerType actualRetType = DataTypeConstants.toDesignerType(retType);
            if(!returnOptional)
            {
            }
            
            if (!DataTypeConstants.isAssignableType(this.returnType,actualRetType))
            {
                listener.validationError("DM1102","Return type mismatch in formula function expected :" +
                    this.returnType + 
                    " found "+actualRetType, null,null);
            }
        }
        catch(FormulaException e)
        {
           // The formula's start line, when known, is passed as the location so the editor can
           // point to it.
           listener.validationError("DM1101",e.getMessage()+" Formula error in :"+codeReference(code), getErrorLine(e),null);
        }
        catch(DataTypeException e)
        {
            listener.validationError("DM1102","Return type mismatch in formula function :"+e.getMessage(),null,null);

        }
    }
    /**
     * Convenience overload that takes the type and optionality from the field.
     */
    public static Object toFormulaType(DataField fld) 
    {
        return toFormulaType(fld.getType(), fld.isOptional());
    }
    
    /**
     * Converts the designer type to a formula type and wraps it as nullable when optional.
     * Example: an optional int becomes the nullable form of the int formula type, while a required
     * int stays unwrapped.
     */
    public static Object toFormulaType(final DesignerType type, final boolean optional) 
    {
    		Object formulaType = DataTypeConstants.toFormulaType(type);
        if (optional)
        	formulaType = FormulaType.toNullableType(formulaType);
        return formulaType;
    }

    /**
     * Returns the formula exception's start line as a string, or null when the exception has no
     * start location.
     */
    private String getErrorLine(FormulaException e)
    {
        Location startLocation = e.getStartLocation();
        if (startLocation != null)
        {
            int line = startLocation.getLine();
            return Wrapper.toString(line);
        }
        return null;
    }

    /**
     * Keeps error messages bounded: code longer than 250 characters is cut to its first 250
     * characters plus " ...", so 300 characters of code become 254. Shorter code is returned
     * unchanged.
     */
    private String codeReference(String code)
    {
        if (code.length() > 250)
        {
            return code.substring(0,250)+" ...";
        }
        return code;
    }

    /**
     * In the first phase the comparison is only queued with listener.diffLater; the real
     * comparison runs in phase 2. The cast requires the other element to be a FormulaFunctionDef.
     */
    @Override
    public void diff(IDesignElement with, DiffMessageListener listener)
    {
        if (!listener.isPhase2())
        {
            listener.diffLater(this, with);
            return;
        }

        FormulaFunctionDef other = (FormulaFunctionDef)with;

        DiffHelper.diffString(getFunctionName(), other.getFunctionName(), this, other,FormulaFunctionDef.FUNCTION_NAME,listener, false);
        DiffHelper.diffString(getFunctionCategory(), other.getFunctionCategory(), this, other,FormulaFunctionDef.FUNCTION_CATEGORY,listener, false);
        DiffHelper.diffObject(getFunctionReturnType(), other.getFunctionReturnType(), this, other,FormulaFunctionDef.RETURN_TYPE,listener, false);
        DiffHelper.diffString(getDescription(), other.getDescription(), this, other,"Description",listener, false);
        DiffHelper.diffObject(getFunctionType(), other.getFunctionType(), this, other,"Function Type",listener, false);

        DataFormat parameterFormat = getParameters();
        DataFormat otherParameterFormat = other.getParameters();

        // Parameters are paired by name through ParameterComparator; the matcher is given new list
        // copies of each side's fields.
        List parameterFields1 = new ArrayList(parameterFormat.getFields());
        List parameterFields2 = new ArrayList(otherParameterFormat.getFields());
        new ListMatcher(new ParameterComparator(this,other,listener)).match(parameterFields1, parameterFields2);

        // Implementations are compared only when both functions are the same kind, since a change
        // of kind is already reported through the Function Type diff above. The kind's name is
        // used as the diff label.
        if (this.getFunctionType() == other.getFunctionType())
        {
          if (this.getFunctionType() == FunctionType.Formula)
            DiffHelper.diffString(getCode(), other.getCode(), this, other,this.getFunctionType().getName(),listener, false);
          if (this.getFunctionType() == FunctionType.NativeCode)
            DiffHelper.diffObject(getNativeCode(), other.getNativeCode(), this, other,this.getFunctionType().getName(),listener, false);

          if (this.getFunctionType() == FunctionType.NativeClass)
            DiffHelper.diffObject(getNativeRefName(), other.getNativeRefName(), this, other,this.getFunctionType().getName(),listener, false);

          if (this.getFunctionType() == FunctionType.NativeStaticMethod)
            DiffHelper.diffObject(getNativeMethodInfo(), other.getNativeMethodInfo(), this, other,this.getFunctionType().getName(),listener, false);

          if (this.getFunctionType() == FunctionType.Mapping)
              this.mappingRules.diff(other.mappingRules, listener);

          if (this.getFunctionType() == FunctionType.Database)
          {
              //TODO:do dbinfo diff
          }
        }
    }


    public FunctionMethodInfo getNativeMethodInfo()
    {
        return nativeMethodInfo;
    }

    public void setNativeMethodInfo(FunctionMethodInfo nativeMethodInfo)
    {
        this.nativeMethodInfo = nativeMethodInfo;
    }

    public String getNativeRefName()
    {
        return nativeRefName;
    }

    public void setNativeRefName(String nativeRefName)
    {
        this.nativeRefName = nativeRefName;
    }

    /**
     * Only NativeClass functions contribute a reference: a one-element array holding
     * nativeRefName.
     */
    public String[] getPlatformReferences()
    {
        if (getFunctionType() == FunctionType.NativeClass)
            return new String[]{nativeRefName};
        else
            return EMPTY_ARRAY;
    }

    public String getNativeCode()
    {
        return nativeCode;
    }

    public void setNativeCode(String nativeCode)
    {
        this.nativeCode = nativeCode;
    }

    public DBInfo getDbInfo()
    {
        return dbInfo;
    }


    public ManyToManyMappingRules getMappingRules()
    {
        return mappingRules;
    }

    /**
     * Creates the rules lazily with the function's current name and the standard multi-source and
     * multi-destination formats. It sets this function as their parent, and returns the same
     * instance on later calls.
     */
    public ManyToManyMappingRules getOrCreateMappingRules()
    {
        if (mappingRules == null)
        {
            mappingRules = new ManyToManyMappingRules(this.getName(),MessageMapping.createMultiSourceFormat(), MessageMapping.createMultiDestinationFormat());
            mappingRules.setParent(this);
        }
        return mappingRules;
    }
    /**
     * The argument must be non-null because setParent is called on it, which attaches the rules to
     * this function.
     */
    public void setMappingRules(ManyToManyMappingRules mappingRules)
    {
        this.mappingRules = mappingRules;
        this.mappingRules.setParent(this);
    }

    /**
     * Creates a DBQueryInfo as the default database implementation if none exists, and reuses it
     * afterwards.
     */
    public DBInfo getOrCreateDBInfo()
    {
        if (dbInfo == null)
        {
            dbInfo = new DBQueryInfo();
        }
        return dbInfo;
    }

    
    public boolean isReturnOptional() 
    {
		return returnOptional;
	}
    
    public void setReturnOptional(boolean returnOptional) 
    {
		this.returnOptional = returnOptional;
	}

    // =============================
    // ParameterComparator
    // =============================

    static class ParameterComparator extends AbstractElementComparator
    {
        /**
         * Compares the parameter lists of two function definitions. thisElm and otherElm are the
         * owning functions, used as the containers in NEW and DELETED reports.
         */
        private DiffMessageListener listener;
        IDesignElement thisElm;
        IDesignElement otherElm;

        public ParameterComparator(IDesignElement thisElm, IDesignElement otherElm, DiffMessageListener listener)
        {
            this.thisElm = thisElm;
            this.otherElm = otherElm;
            this.listener = listener;
        }

        /**
         * Returns 0 for parameters with equal names and -1 for any other pair; the names are
         * compared with equals, so they are case-sensitive and must not be null on the first side.
         */
        public int getSimilarityIndex(Object obj1, Object obj2)
        {
            DataField parameter1 = (DataField)obj1;
            DataField parameter2 = (DataField)obj2;

            if (parameter1.getName().equals(parameter2.getName()))
            {
                return 0;
            }

            return -1;
        }

        /**
         * Match locations are always recorded first. A pair present on both sides is diffed field
         * by field, a parameter present only on the other side is reported as NEW, and one present
         * only on this side is reported as DELETED.
         */
        public void applyMatch(ObjectMatch match)
        {
            DataField parameter1 = (DataField)match.getElement1();
            DataField parameter2 = (DataField)match.getElement2();
            this.listener.matchLocations(parameter1, parameter2);
            if (parameter1 != null && parameter2 != null)
            {
                parameter1.diff(parameter2, this.listener);
            }

            if ( parameter1 == null && parameter2 != null)
            {
                this.listener.diffFound(DiffType.NEW, null, parameter2, null, otherElm, FormulaFunctionDef.PARAMETER );
            }

            if ( parameter1 != null && parameter2 == null)
            {
                this.listener.diffFound(DiffType.DELETED, parameter1, null, thisElm, null, FormulaFunctionDef.PARAMETER);
            }
        }

    }
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.IDesignElement#find(com.ixnodor.transform.design.DesignElementFindProperties, com.ixnodor.transform.design.FindMessageListener)
     */
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
    {
        // Searches the function name and parameter names, then the descriptions. When formula
        // search is enabled, it also searches the code of a Formula function, or the mapping rules
        // of a Mapping function. Every match is attributed to this function.
        DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);


        if (designElementFindHelper.isShouldSearchFormula())
        {

        }

        findInName(designElementFindHelper,listener);
        findInDescription(designElementFindHelper,listener);

        if (this.getFunctionType() == FunctionType.Formula && designElementFindHelper.isShouldSearchFormula())
        {
            findInCode(designElementFindHelper,listener);
        }

        if (this.getFunctionType() == FunctionType.Mapping && designElementFindHelper.isShouldSearchFormula())
        {
            this.mappingRules.find(findProperties, listener);
        }
        
    }

    /**
     * getMatch returns one location, so each call reports a single match: the text of the matching
     * code line, with its line number as the location and CODE as the label.
     */
    private void findInCode(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) 
    {
        String code = getCode();
        Location match =designElementFindHelper.getMatch(code);
        if (match != null)
        {
            listener.matchFound(Text.getLine(code,match.getLine()), Wrapper.toString(match.getLine()), FormulaFunctionDef.CODE);
        }
    }
    /**
     * The function name is matched first, then each parameter name in order.
     */
    private void findInName(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) 
    {
        designElementFindHelper.matchName(this.getFunctionName(), this, listener);

        int count = parameters.getFieldCount();
        for (int i = 0; i < count; i++)
        {
            DataField paramFld= parameters.getField(i);
            String paramName = paramFld.getName();
            designElementFindHelper.matchName(paramName, this, listener);
        }
    }
    /**
     * Matches the function description first, then each parameter description in order.
     */
    private void findInDescription(DesignElementFindHelper designElementFindHelper, FindMessageListener listener) 
    {
        designElementFindHelper.matchDescription(this.getDescription(), this, listener);

        int count = parameters.getFieldCount();
        for (int i = 0; i < count; i++)
        {
            DataField paramFld = parameters.getField(i);
            String paramDesc = paramFld.getDescription();
            designElementFindHelper.matchDescription(paramDesc,this, listener);
        }
    }
    
    /**
     * For Formula and every other non-Mapping kind, the location is the text itself; for Mapping,
     * the mapping rules parse it.
     */
    @Override
    public Object getLocationFromString(String locationText)
    {
       
        if (getFunctionType() == FunctionType.Formula)
            return locationText;
        if (getFunctionType() == FunctionType.Mapping)
            return this.mappingRules.getLocationFromString(locationText);
        return locationText; 

    }

    /**
     * Unlike getLocationFromString, this returns null for kinds other than Formula and Mapping,
     * and for Formula locations that are not strings.
     */
    @Override
    public String getStringFromLocation(Object location)
    {
        if (getFunctionType() == FunctionType.Formula && location instanceof String)
            return (String)location;

        if (getFunctionType() == FunctionType.Mapping)
            return this.mappingRules.getStringFromLocation(location);
        
        return null;
    }

    /**
     * A Formula function shows its whole code whatever the location; Mapping delegates to the
     * rules; every other kind gets empty content.
     */
    public ElementContent getLocationContent(Object location)
    {
        if (getFunctionType() == FunctionType.Formula)
        {
            String code = getCode();
            return new ElementContent(code);
        }
        if (getFunctionType() == FunctionType.Mapping)
            return this.mappingRules.getLocationContent(location);
        return new ElementContent("");
    }
    
    
    /**
     * True only for a NestedDataSection that allows both Any and untyped content; any other field,
     * or a section with only one of the two flags, returns false.
     */
    public static boolean isUntypedAnySection(DataField paramField)
    {
    	if(paramField instanceof NestedDataSection)
    	{
    		NestedDataSection nestedDataSection = (NestedDataSection)paramField;
    		if(nestedDataSection.isAllowAny() && nestedDataSection.isAllowUntyped())
    		{
    			return true;
    		}
    		else
    			return false;
    	}
    	else
    		return false;
    }
    
    /**
     * A format is opaque if it is a database results format, or if any ancestor section, walking
     * up through getParentSection until null, is a NestedDataSection that allows untyped content.
     */
    public static boolean isOpaqueRoot(DataFormat format)
    {
        if (format instanceof DBQueryInfo.ResultsDataFormat)
        {
            return true;
        }
        for (DataFieldSection parentSection = format.getParentSection(); parentSection != null; parentSection = parentSection.getParentSection())
        {
            if (parentSection instanceof NestedDataSection)
            {
                NestedDataSection nestedDataSection = (NestedDataSection)parentSection;
                if (nestedDataSection.isAllowUntyped())
                {
                    return true;
                }
            }
        }

        return false;
    }
    


    public void getDependencies(List dependencies)
    {
        getDependencies(parameters,this,dependencies,PARAMETER);
    }
    /**
     * Checks only the direct fields of the format, without recursion. Each NestedDataSection
     * copied from a message adds one Depends relation from thisElement to that message. The
     * original message must also implement IDesignElement because of the cast.
     */
    public static void getDependencies(DataFormat nestedDataFormat, IDesignElement thisElement,List dependencies,String matchName)
    {
        for (int i = 0; i < nestedDataFormat.getFieldCount(); i++)
        {
            DataField field = nestedDataFormat.getField(i);
            if (field instanceof NestedDataSection)
            {
                NestedDataSection nestedDataSection = (NestedDataSection)field;
                {
                    IMessage originalMessage = nestedDataSection.getOriginalMessage();
                    if (originalMessage != null)
                    {
                        IDesignElement designElement = (IDesignElement)originalMessage;

                        // Original messages that have no parent are skipped and produce no
                        // relation.
                        if (designElement.getParent() != null)
                        {
                            dependencies.add(new RelationMessage(RelationType.Depends, thisElement, designElement,
                                "Part", nestedDataSection.getName(),
                                nestedDataSection.getOriginalMessageSectionName(), matchName));
                        }
                    }
                }
            }

        }
    }

    /**
     * Compares original messages by identity and stops at the first parameter built from toFind,
     * adding exactly one FindMessage and returning true; it returns false if none match.
     */
    public boolean getDependencies(ServiceElement toFind, List dependencies)
    {
        for (int i = 0; i < parameters.getFieldCount(); i++)
        {
            DataField field = parameters.getField(i);
            if (field instanceof NestedDataSection)
            {
                NestedDataSection nestedDataSection = (NestedDataSection)field;
                if (toFind == nestedDataSection.getOriginalMessage())
                {
                    dependencies.add(new FindMessage(this, "", "", nestedDataSection, PARAMETER));
                    return true;
                }
            }
        }
        return false;
	}

    /**
     * Only Mapping functions can depend on a message field here; source-side dependencies are
     * checked before destination-side ones, and the first side that reports returns true.
     */
    public boolean getDependencies(ServiceElement messageElement, DataField fld, List dependencies)
    {
        if (getFunctionType() == FunctionType.Mapping)
        {
            if (mappingRules.getSourceMessageDependencies(fld, dependencies,this))
            {
                return true;
            }

            if (mappingRules.getDestinationMessageDependencies(fld, dependencies,this))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Refreshes the parameter fields that are derived from messages; validate calls this before
     * doing anything else.
     */
    public void synchronize(ValidationMessageListener messageListener)
    {
        ParametersDataFormat params = getParameters();
        params.synchronizeMessageFields();        
    }
    
	/**
	 * Maps a designer type to the Java type name that a native method must use. For nullable
	 * values, the six primitive-like types are looked up first and give their boxed names.
	 * Otherwise the full table is searched, and an unmapped type such as Any returns null.
	 * Example: int gives "int", nullable int gives "Integer", and nullable string falls through to
	 * "String". The arrays are rebuilt on each call.
	 */
	public static String getLanguageType(DesignerType returnType,boolean nullable)
	{
		DesignerType[] nullableDesignerTypes = new DesignerType[] {
				DataTypeConstants.DESIGNER_INT_TYPE,
				DataTypeConstants.DESIGNER_CHAR_TYPE,
				DataTypeConstants.DESIGNER_BOOLEAN_TYPE,
				DataTypeConstants.DESIGNER_DOUBLE_TYPE,
				DataTypeConstants.DESIGNER_FLOAT_TYPE,
				DataTypeConstants.DESIGNER_LONG_TYPE };
		String[] nullableJavaTypes = new String[] {
				"Integer",
				"Character",
				"Boolean",
				"Double",
				"Float",
				"Long" };
	
		// This array and javaTypes are parallel: entry i of one pairs with entry i of the other,
		// so any new type must be added to both at the same position. Several designer types share
		// one Java name, for example the three ISO types all map to java.util.Calendar.
		DesignerType[] designerTypes = new DesignerType[] {
				DataTypeConstants.DESIGNER_STRING_TYPE,
				DataTypeConstants.DESIGNER_INT_TYPE,
				DataTypeConstants.DESIGNER_CHAR_TYPE,
				DataTypeConstants.DESIGNER_BOOLEAN_TYPE,
				DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE,
				DataTypeConstants.DESIGNER_BIG_INT_TYPE, 
				DataTypeConstants.DESIGNER_BINARY_TYPE,
				DataTypeConstants.DESIGNER_DATE_ONLY_TYPE,
				DataTypeConstants.DESIGNER_DATE_TIME_TYPE,
				DataTypeConstants.DESIGNER_DOUBLE_TYPE,
				DataTypeConstants.DESIGNER_FLOAT_TYPE,
				DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE,
				DataTypeConstants.DESIGNER_ISO_DATE_TYPE,
				DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE,
				DataTypeConstants.DESIGNER_ISO_TIME_TYPE,
				DataTypeConstants.DESIGNER_LONG_TYPE,
				DataTypeConstants.DESIGNER_TIME_ONLY_TYPE,
				DataTypeConstants.DESIGNER_DATAOBJECT_TYPE,
				DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE,
				DataTypeConstants.DESIGNER_OBJECT_TYPE,
				DataTypeConstants.DESIGNER_MAP_TYPE,
				DataTypeConstants.DESIGNER_SECTION_TYPE,
				DataTypeConstants.DESIGNER_VOID_TYPE,
				
				DataTypeConstants.DESIGNER_BIG_DECIMAL_LIST_TYPE,
				DataTypeConstants.DESIGNER_BIG_INT_LIST_TYPE,
				DataTypeConstants.DESIGNER_BINARY_LIST_TYPE,
				DataTypeConstants.DESIGNER_BOOLEAN_LIST_TYPE,
				DataTypeConstants.DESIGNER_CHAR_LIST_TYPE,
				DataTypeConstants.DESIGNER_DATE_ONLY_LIST_TYPE,
				DataTypeConstants.DESIGNER_DATE_TIME_LIST_TYPE,
				DataTypeConstants.DESIGNER_DOUBLE_LIST_TYPE,
				DataTypeConstants.DESIGNER_FLOAT_LIST_TYPE,
				DataTypeConstants.DESIGNER_ISO_DATE_LIST_TYPE,
				DataTypeConstants.DESIGNER_ISO_DATE_TIME_LIST_TYPE,
				DataTypeConstants.DESIGNER_ISO_TIME_LIST_TYPE,
				DataTypeConstants.DESIGNER_INT_LIST_TYPE,
				DataTypeConstants.DESIGNER_LONG_LIST_TYPE,
				DataTypeConstants.DESIGNER_STRING_LIST_TYPE,
				DataTypeConstants.DESIGNER_TIME_ONLY_LIST_TYPE,
				DataTypeConstants.DESIGNER_SCALED_DECIMAL_LIST_TYPE,
				DataTypeConstants.DESIGNER_RAW_MESSAGE_LIST_TYPE,
				DataTypeConstants.DESIGNER_OBJECT_LIST_TYPE,
				DataTypeConstants.DESIGNER_MAP_LIST_TYPE
				
		};
	
		String[] javaTypes = new String[] {
				"String",
				"int",
				"char",
				"boolean",
				"java.math.BigDecimal",
				"java.math.BigInteger",
				"byte[]",
				"java.util.Date",
				"java.util.Date",
				"double",
				"float",
				"com.ixnodor.transform.lang.ScaledDecimal",
				"java.util.Calendar",
				"java.util.Calendar",
				"java.util.Calendar",
				"long",
				"java.util.Date",
				"DataObject",
				"RawMessage",
				"Variant",
				"com.ixnodor.transform.runtime.cache.Map",
				"DataObjectSection",
				"void",
				
				"com.ixnodor.transform.runtime.collection.BigDecimalList",
				"com.ixnodor.transform.runtime.collection.BigIntegerList",
				"com.ixnodor.transform.runtime.collection.BinaryList",
				"com.ixnodor.transform.runtime.collection.BooleanList",
				"com.ixnodor.transform.runtime.collection.CharList",
				"com.ixnodor.transform.runtime.collection.DateList",
				"com.ixnodor.transform.runtime.collection.DateList",
				"com.ixnodor.transform.runtime.collection.DoubleList",
				"com.ixnodor.transform.runtime.collection.FloatList",
				"com.ixnodor.transform.runtime.collection.CalendarList",
				"com.ixnodor.transform.runtime.collection.CalendarList",
				"com.ixnodor.transform.runtime.collection.CalendarList",
				"com.ixnodor.transform.runtime.collection.IntList",
				"com.ixnodor.transform.runtime.collection.LongList",
				"com.ixnodor.transform.runtime.collection.StringList",
				"com.ixnodor.transform.runtime.collection.DateList",
				"com.ixnodor.transform.runtime.collection.ScaledDecimalList",
				"com.ixnodor.transform.runtime.collection.RawMessageList",
				"com.ixnodor.transform.runtime.collection.VariantList",
				"com.ixnodor.transform.runtime.collection.VariantList"
		};
	
		if (nullable)
		{
			for (int i = 0; i < nullableDesignerTypes.length; i++)
			{
				DesignerType designerType = nullableDesignerTypes[i];
				if (returnType == designerType)
				{
					return nullableJavaTypes[i];
				}
			}
		}
	
		for (int i = 0; i < designerTypes.length; i++)
		{
			DesignerType designerType = designerTypes[i];
			if (returnType == designerType)
			{
				return javaTypes[i];
			}
		}
	
		return null;
	}
    /**
     * Returns the same properties object on every call; isExcluded reads from it.
     */
    @Override
    public StandAloneElementProperties getStandAloneElementProperties()
    {
        return this.standAloneElement;
    }

    public boolean isExcluded()
    {
        return standAloneElement.isExcluded();
    }

	/**
	 * True only for Database and NativeClass functions; every other kind returns false.
	 */
	public boolean isTransformContextUsed() 
	{
		if(getFunctionType() == FunctionType.Database ||
				getFunctionType() == FunctionType.NativeClass)
			return true;
		
		return false;
	}


    /**
     * A modified mapping subtree is copied into this element's own flag before that flag is read.
     * The flag therefore stays set until clearModified runs, even if the rules report unmodified
     * later.
     */
    public boolean isNodeModified()
    {
        if (mappingRules != null)
        {
            boolean formatModified = mappingRules.isNodeModified();
            if (formatModified)
            {
                super.setNodeModified(formatModified);
            }
        }
       return super.isNodeModified();
    }
    /**
     * The mapping rules must be cleared along with this element; otherwise the next isNodeModified
     * call would set this element's flag again from the rules.
     */
    @Override
    public void clearModified(boolean includeChildren)
    {
        super.clearModified(includeChildren);
        if (mappingRules != null)
        {
            mappingRules.clearModified(includeChildren);
        }
    }
}
