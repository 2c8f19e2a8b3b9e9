/*
 * Generates the Java source for one static method per function invocation, choosing the body by
 * the function's kind: a mapping between normalized data formats, a database update or query, a
 * formula compiled through a code-generation context, or a call into native code.
 * generateFunctionCode drives the work: it builds a formula context with the invocation's
 * parameters bound, emits the body, then puts the signature in front and closes the method brace.
 * The helpers share the DesignSpace for type and name translation and the GeneratedClass for
 * static declarations and debug operation handles. When debug info is on, bodies are wrapped in
 * try/finally blocks that call onFunctionEnter and onFunctionExit.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.functions.StaticMethodFunction;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.design.formula.functions.designer.CartridgeFunction;
import com.ixnodor.transform.design.formula.functions.designer.TokenDesignerType;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.FunctionDefMappingUtils;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.design.function.FunctionMethodInfo;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.function.database.CacheType;
import com.ixnodor.transform.design.function.database.DBOperationType;
import com.ixnodor.transform.design.function.database.DBQueryInfo;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Code generator for function definitions; generateCode only recurses into child elements, while
 * the method text for each call site comes from generateFunctionCode.
 */
public class FormulaFunctionDefCG extends DesignElementCG {

    /**
     * Runtime class instantiated by generated database query code; its dbSecQuery or dbcSecQuery
     * method is called, depending on the query's cache type.
     */
    public static final String queryClassName = "com.ixnodor.transform.runtime.formula.DBSecQueryFunction";
    /**
     * Parameter name used by the formula context property and by native class calls; it must match
     * the literal "transformContext" that prepareMethodSignature writes into the signature.
     */
    public final static String FUNCTION_CONTEXT_PARAM_NAME = "transformContext";
    
    /**
     * Emits nothing for the element itself and returns whatever generating its children reports.
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        return generateCodeForChildren(elm, ds);
    }
        
    
    /**
     * Returns the whole method text, from signature to closing brace. The body is generated before
     * the signature because the formula branch may replace the invocation's return type with the
     * formula's inferred type, and getReturnStr reads that type when writing the signature.
     */
    public StringBuffer generateFunctionCode(FunctionInvocation invocation, String className, GeneratedClass generatedClass, DesignSpace ds) throws IOException, CGException{
        StringBuffer toRet = new StringBuffer();
        
        // The same map is filled while parameters are bound in prepareFunctionContext and is then
        // read by preprocessFormula and by generic mapping instantiation, so it must be passed
        // unchanged to both.
        Map substitutions = new HashMap(); 
        DataFormatCGContext cxt = prepareFunctionContext(invocation, substitutions, generatedClass, ds);
        
        String operationInfoVarName = null;

        FormulaFunctionDef formulaFunctionDef = invocation.getFormulaFunctionDef();

        // Mapping functions are excluded because generateMappingCall emits its own enter/exit
        // wrapper that also passes the source and destination objects; wrapping here as well would
        // report the operation twice.
        boolean functionDebugInfo = ds.isGenerateDebugInfo() 
                                    && (formulaFunctionDef.getFunctionType() != FunctionType.Mapping);
        
        if(functionDebugInfo) {
            operationInfoVarName = generatedClass.addOperation(invocation.getFormulaFunctionDef().getName());
            // Appended before the signature is inserted at index 0, so this try ends up as the
            // first statement of the method body.
            toRet.append("try {").append(lineSeparator);
            toRet.append("onFunctionEnter(").append(operationInfoVarName).append(");").append(lineSeparator);
        }

        try {
            if(formulaFunctionDef.getFunctionType() == FunctionType.Mapping){
                String call = generateMappingCall(invocation, substitutions, className, cxt, generatedClass, ds);
                toRet.append(call);
            } else if (formulaFunctionDef.getFunctionType() == FunctionType.Database) {
                String call = generateQueryCall(formulaFunctionDef, invocation, className, cxt, generatedClass, ds);
                toRet.append(call);
            } else if (formulaFunctionDef.getFunctionType() == FunctionType.Formula) {
                
                if(ds.isGenerateDebugInfo())
                    generatedClass.addLocation(invocation.getFormulaFunctionDef().getName());

                String formula = invocation.getCode();
                // Parameter substitutions collected during binding are applied to the formula text
                // before it is compiled.
                formula = CartridgeFunction.preprocessFormula(formula, substitutions);
                cxt.setDefaultField(null, "_");
                
                DesignerType functionReturnType = invocation.getReturnType();
                // The preferred type steers the formula compiler; an optional return is made
                // nullable, so an optional int function is compiled to yield a nullable value
                // rather than a plain one.
                Object resultType = getFormulaType(functionReturnType, formulaFunctionDef.isReturnOptional());
                cxt.setPreferredReturnType(resultType);
                // Lets the compiled formula refer to the context parameter by the same name the
                // signature declares.
                if(invocation.getFormulaFunctionDef().isTransformContextUsed()){
                    cxt.setProperty("contextName", FUNCTION_CONTEXT_PARAM_NAME);
                }
                GeneratedCode code = cxt.generateCodeWithType(formula);
                Object returnType = code.getReturnType();

                // Check if function return type is any designerType.
                DesignerType functionReturnTypeCheck = invocation.getFormulaFunctionDef().getFunctionReturnType();
                // Only an Any return type with no concrete type is replaced, so functions with a
                // declared concrete type keep their signature type even if the formula infers
                // another.
                if (functionReturnTypeCheck instanceof AnyDesignerType 
                        && ((AnyDesignerType) functionReturnTypeCheck).getConcreteType() == null) {
                    // Sets the invocation return type to the return type determined by the formula code.
                    invocation.setReturnType(new AnyDesignerType(returnType));
                }

                // The compiled code is an array of statements whose last entry, for a non-void
                // result, is the value expression. With three entries and an int result, the first
                // two are written as statements with the context's terminator and the third
                // becomes "return <expr>;"; for a void result all three are statements and no
                // return is written.
                String [] codeArray = code.getCode();
                boolean voidType = TypeFunctions.isVoid(returnType);
                int endIndex = codeArray.length - (voidType ? 0 : 1);
                for(int i = 0; i < endIndex; i++){
                    toRet.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
                }
                if(! voidType){
                    String valueCode = codeArray[codeArray.length - 1];
                    toRet.append("return ").append(valueCode).append(";").append(lineSeparator);
                }
                
            } else {
                String call = generateNativeCall(formulaFunctionDef, className, cxt, ds, generatedClass);
                toRet.append(call);
                
            }
            
            // Built last and inserted at the front so it reflects any return type updated by the
            // formula branch.
            StringBuffer methodSign = prepareMethodSignature(invocation, cxt, ds);
            
            toRet.insert(0, methodSign);
        } catch (FormulaException e) {
            log.error("Unexpected formula error in function " + invocation.getName(), e);
            throw new CGException("Unexpected formula error in function " + invocation.getName(), e);
        } 
        
        // The try/finally is closed before the method brace so the exit hook runs on every path
        // out of the body, including exceptions.
        if(functionDebugInfo) {
            toRet.append("}").append(lineSeparator);
            toRet.append("finally {").append(lineSeparator);
            toRet.append("onFunctionExit(").append(operationInfoVarName).append(");").append(lineSeparator);
            toRet.append("}").append(lineSeparator);
        }
        
        // Closes the brace opened at the end of the signature.
        toRet.append("}").append(lineSeparator);
        
        return toRet;
    }

    /**
     * Builds input and output DataObjects from the function's parameters, runs the generated
     * many-to-many mapping code between them, and returns the destination's ReturnValue field
     * unless the function is void.
     */
    private String generateMappingCall(FunctionInvocation invocation, Map substitutions,
            String className, DataFormatCGContext cxt, GeneratedClass generatedClass,
            DesignSpace ds) throws CGException, IOException {
        FormulaFunctionDef formulaFunctionDef = invocation.getFormulaFunctionDef();
        
        ManyToManyMappingRulesCG manyToManyMappingRulesCG = new ManyToManyMappingRulesCG();
        
        ManyToManyMappingRules mappingRules = formulaFunctionDef.getMappingRules();
        // Generic functions carry mapping rules written against type placeholders; they are
        // instantiated with the invocation's actual parameters and the substitutions before the
        // normalized formats are read, so the generated objects use concrete types.
        if(formulaFunctionDef.isGenericFunction()) {
            try {
                mappingRules = FunctionDefMappingUtils.instantiateMappingRules(mappingRules, 
                        invocation.getParameters(), formulaFunctionDef.getParameters(),
                        substitutions);
            } catch (FormulaException e) {
                throw new CGException(e.getMessage(), e);
            }
        }
        DataFormat nfSrc = mappingRules.getSourceNormalizedFormat();
        DataFormat nfDest = mappingRules.getDestinationNormalizedFormat();
        
        LocalVariables instanceVariables = new LocalVariables();
        
        StringBuffer toRet = new StringBuffer();
        
        StringBuffer srcTypes = DataFormatCG.createTypesArray(nfSrc, ds);
        StringBuffer srcArgs = DataFormatCG.createArgumentNamesArray(nfSrc, ds);

        // The generated statements run in a fixed order: source metadata, source object,
        // destination metadata, destination object. The metadata variable names are fixed, so each
        // generated method declares exactly one of each.
        toRet.append("final DataObjectMetaInfo inputMultiSourceMeta = "
                + "AbstractMessageMapping.prepareDataObjectMetaInfo(").append(srcArgs).append(", ").append(srcTypes).append(");").append(lineSeparator);
                
        String argStr = prepareMappingArguments(nfSrc, ds);
        String inStr = ds.getDataFormatObjectName(nfSrc);
        
        StringBuffer destTypes = DataFormatCG.createTypesArray(nfDest, ds);
        StringBuffer destArgs = DataFormatCG.createArgumentNamesArray(nfDest, ds);

        // The source object is created from its metadata and the boxed parameter values, in the
        // format's field order.
        toRet.append("final DataObject ").append(inStr).append(
                " = AbstractMessageMapping.createDataObject(" + "inputMultiSourceMeta,").append(argStr).append(");").append(lineSeparator);
        
        toRet.append("final DataObjectMetaInfo outputMultiSourceMeta = "
                + "AbstractMessageMapping.prepareDataObjectMetaInfo(").append(destArgs).append(",")
                .append(destTypes).append(");").append(lineSeparator);

        String outStr = ds.getDataFormatObjectName(nfDest);
        // The destination object is filled from the same parameter names, with its ReturnValue
        // slot passed as null so the mapping can fill it.
        String retStr = prepareMappingArguments(nfDest, ds);
        toRet.append("final DataObject ").append(outStr)
                .append(" = AbstractMessageMapping.createDataObject(" + "outputMultiSourceMeta,")
                .append(retStr).append(");").append(lineSeparator);
        
        String mapOperationInfoVarName = null;
        // The debug wrapper hands both data objects to onFunctionEnter, labelled Source and
        // Destination.
        if(ds.isGenerateDebugInfo()) {
            mapOperationInfoVarName = generatedClass.addOperation(invocation.getFormulaFunctionDef().getName());
            toRet.append("try {").append(lineSeparator);
            toRet.append("onFunctionEnter(").append(mapOperationInfoVarName).append(", ").append(getQuotedString("Source"))
                    .append(", ").append(inStr).append(", ").append(getQuotedString("Destination")).append(", ").append(outStr).append(");").append(lineSeparator);
        }
        
        // The destination format is passed before the source format.
        StringBuffer mappingBuffer = manyToManyMappingRulesCG.generateMappingCode(
                mappingRules, nfDest, nfSrc, instanceVariables, generatedClass, ds, null);
        toRet.append(mappingBuffer);
        
        // Compared by reference with the void constant. The result is read from the destination's
        // ReturnValue field after the mapping code has written it.
        if(formulaFunctionDef.getFunctionReturnType() != DataTypeConstants.DESIGNER_VOID_TYPE){
            toRet.append("return ").append(ds.getFieldAccessString(outStr, nfDest.getField("ReturnValue"))).append(";")
            .append(lineSeparator);
        }
        
        if(ds.isGenerateDebugInfo()) {
            toRet.append("}").append(lineSeparator);
            toRet.append("finally {").append(lineSeparator);
            toRet.append("onFunctionExit(").append(mapOperationInfoVarName).append(");").append(lineSeparator);
            toRet.append("}").append(lineSeparator);
        }
        
        return toRet.toString();
        
    }

    /**
     * Produces one entry per field of the format: the field's parameter name, boxed by
     * primitiveToObject according to its language type, except that a field named ReturnValue
     * gives null. For fields a, b and ReturnValue the result is "new Object[] {A, B, null}", where
     * A and B are the boxed expressions.
     */
    public static String prepareMappingArguments(DataFormat inputFields, DesignSpace ds) throws CGException {

        List objectListArgs = new ArrayList();
        for (int i = 0; i < inputFields.getFieldCount(); i++) {
            DataField fld = inputFields.getField(i);
            String argName = CartridgeFunction.getParameterLanguageName(fld);
            String argCode = ds.primitiveToObject(argName, ds.getLanguageType(fld));
            if (fld.getName().equals("ReturnValue")) {
                argCode = null;
            }
            objectListArgs.add(argCode);
        }

        return createObjectList(objectListArgs);
    }

    /**
     * Joins the entries with ", " inside "new Object[] {...}" and writes null entries as the
     * literal null; an empty list yields "new Object[] {}". Every entry must be a String or null,
     * or the cast fails.
     */
    public static String createObjectList(List args) {
        StringBuffer objectListBuffer = new StringBuffer();
        
        objectListBuffer.append("new Object[] {");
        
        for(int i = 0; i < args.size(); i++) {
            String s = (String) args.get(i);
            
            if(i > 0)
                objectListBuffer.append(", ");
            
            if(s == null)
                objectListBuffer.append("null");
            else
                objectListBuffer.append(s);
        }
        objectListBuffer.append("}");
        return objectListBuffer.toString();
    }
    
    
    /**
     * STORED_PROC and UPDATE both emit a dbUpdate call with the prepared SQL and a parameter array
     * in placeholder order, while QUERY emits a call on the query class. Any other operation type
     * yields an empty string. The operation type can equal only one constant, so at most one
     * branch writes code.
     */
    private String generateQueryCall(FormulaFunctionDef formulaFunctionDef,
            FunctionInvocation invocation, String className, DataFormatCGContext cxt,
            GeneratedClass generatedClass, DesignSpace ds) throws FormulaException {
        StringBuffer invocationStr = new StringBuffer();
        
        // The cast requires database functions to carry a DBQueryInfo.
        DBQueryInfo dbInfo = (DBQueryInfo) formulaFunctionDef.getDbInfo();
        
        String dataSource = dbInfo.getDataSource();
                
        FunctionDef.ParametersDataFormat params = formulaFunctionDef.getParameters();
        
        String designerSQL = dbInfo.getSQLString();
        
        // The SQL is flattened so it fits in a single-line Java string literal.
        designerSQL = removeLineFeed(designerSQL);
        
        DesignerType functionReturnType;

        String ret;
        
        // Generate code for Stored procedure call with update.
        if(dbInfo.getDbOperationType() == DBOperationType.STORED_PROC) {
            invocationStr.append("int _updateCount = ");
            invocationStr.append("com.ixnodor.transform.runtime.formula.DatabaseFunctions.dbUpdate(");
            
            List paramNames = new ArrayList();
            // Converts the designer SQL into prepared-statement form and fills paramNames with
            // parameter names in placeholder order; the argument array below follows that order.
            String preparedStatementSQL = DBQueryInfo.getSQLPrepareStatement(designerSQL, params, paramNames);
            String args = prepareArgumentArray(formulaFunctionDef, paramNames, ds);
            
            invocationStr.append(FormulaFunctionHelper.getQuotedString(dataSource)).append(", ");
            invocationStr.append(FormulaFunctionHelper.getQuotedString(preparedStatementSQL)).append(", ").append(args);
            invocationStr.append(");").append(lineSeparator);

            functionReturnType = formulaFunctionDef.getFunctionReturnType();
            if(functionReturnType != DataTypeConstants.DESIGNER_VOID_TYPE) {
                ret = "_updateCount";
                // For an optional return the int update count is boxed so the signature's object
                // type is satisfied.
                if(formulaFunctionDef.isReturnOptional())
                    ret = ds.primitiveToObject(ret, ds.getLanguageType(DataTypeConstants.DESIGNER_INT_TYPE));
                invocationStr.append("return ").append(ret).append(";").append(lineSeparator);
            }

        }
        
        // Generate code for SQL Insert/Update/Delete
        if(dbInfo.getDbOperationType() == DBOperationType.UPDATE) {

            invocationStr.append("int _updateCount = ");
            invocationStr.append("com.ixnodor.transform.runtime.formula.DatabaseFunctions.dbUpdate(");
            
            List paramNames = new ArrayList();
            String preparedStatementSQL = DBQueryInfo.getSQLPrepareStatement(designerSQL, params, paramNames);
            String args = prepareArgumentArray(formulaFunctionDef, paramNames, ds);
            
            invocationStr.append(FormulaFunctionHelper.getQuotedString(dataSource)).append(", ");
            invocationStr.append(FormulaFunctionHelper.getQuotedString(preparedStatementSQL)).append(", ").append(args);
            invocationStr.append(");").append(lineSeparator);

            functionReturnType = formulaFunctionDef.getFunctionReturnType();
            if(functionReturnType != DataTypeConstants.DESIGNER_VOID_TYPE) {
                ret = "_updateCount";
                if(formulaFunctionDef.isReturnOptional())
                    ret = ds.primitiveToObject(ret, ds.getLanguageType(DataTypeConstants.DESIGNER_INT_TYPE));
                invocationStr.append("return ").append(ret).append(";").append(lineSeparator);
            }
            
        } else if (dbInfo.getDbOperationType() == DBOperationType.QUERY) {
            // A query whose cache type is NO_CACHE calls dbSecQuery; any other cache type calls
            // dbcSecQuery.
            String methodName = dbInfo.getCacheType() == CacheType.NO_CACHE ? "dbSecQuery" : "dbcSecQuery";
            
            List paramNames = new ArrayList();
            String preparedStatementSQL = DBQueryInfo.getSQLPrepareStatement(designerSQL, params, paramNames);
            
            // Unlike the update path, the argument array here holds every parameter in declaration
            // order, and this array maps each placeholder to a parameter's position. With
            // parameters (id, name) and SQL that uses name and then id, it becomes "new int[]
            // {1,0} ". Whatever findField returns is written as-is.
            StringBuffer intTransalationArray = new StringBuffer("new int[] {");
            for (int i = 0; i < paramNames.size(); i++) {
                String preparedStatementParam = (String) paramNames.get(i);
                int index = params.findField(preparedStatementParam);
                if(i > 0) {
                    intTransalationArray.append(",");
                } 
                intTransalationArray.append(index);
            }
            intTransalationArray.append("} ");

            String args = prepareArgumentArray(formulaFunctionDef, ds);
            
            invocationStr.append("DataObjectSection result = ");
            invocationStr.append("new ").append(queryClassName).append("()");
            invocationStr.append(".").append(methodName).append("(");
            
            invocationStr.append(FormulaFunctionHelper.getQuotedString(dataSource)).append(", ");
            invocationStr.append(FormulaFunctionHelper.getQuotedString(preparedStatementSQL)).append(", ").append(args).append(",");
            invocationStr.append(intTransalationArray);
            invocationStr.append(");").append(lineSeparator);
        
            functionReturnType = formulaFunctionDef.getFunctionReturnType();
            // A section or Any return gives the whole result; a DataObject return gives the first
            // row or null. Any other type takes the first field of the first row, converted to the
            // return type, and with no rows returns null when optional or the type's default value
            // otherwise.
            if(functionReturnType == DataTypeConstants.DESIGNER_SECTION_TYPE
                    || functionReturnType instanceof AnyDesignerType) {
                invocationStr.append("return result;").append(lineSeparator);
            } else if(functionReturnType == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) {
                invocationStr.append("return result.size() > 0 ? result.getElement(0) : null;").append(lineSeparator);
            } else {
                LanguageType languageType = ds.getLanguageType(functionReturnType);
                invocationStr.append("if(result.size() > 0) {").append(lineSeparator);
                invocationStr.append("DataObject resultObj = result.getElement(0);").append(lineSeparator);
                invocationStr.append("Object resultValue = resultObj.getField(0);").append(lineSeparator);
                if(formulaFunctionDef.isReturnOptional())
                    invocationStr.append("return ").append(ds.objectToTypedObject("resultValue", languageType)).append(";").append(lineSeparator);
                else
                    invocationStr.append("return ").append(ds.objectToPrimitive("resultValue", languageType)).append(";").append(lineSeparator);
                invocationStr.append("}").append(lineSeparator);
                invocationStr.append(" else {").append(lineSeparator);
                if(formulaFunctionDef.isReturnOptional())
                invocationStr.append("return ").append("null").append(";").append(lineSeparator);
                else
                    invocationStr.append("return ").append(ds.generateDefaultValue(languageType)).append(";").append(lineSeparator);
                invocationStr.append("}").append(lineSeparator);
            }
        }
                
        return invocationStr.toString();
    }

    private String removeLineFeed(String designerSQL) {
        // "\r\n" is replaced before "\n" so each Windows line break becomes one space; reversing
        // the order would leave a stray carriage return inside the literal.
        designerSQL = StringUtils.replace(designerSQL, "\r\n", " ");
        designerSQL = StringUtils.replace(designerSQL, "\n", " ");
        return designerSQL;
    }

    /**
     * Handles the three native kinds: a reflective static method call, a call to an external
     * class, or code pasted in verbatim. Any other function kind returns null.
     */
    private String generateNativeCall(FormulaFunctionDef formulaFunctionDef, String thisClassName, DataFormatCGContext cxt, 
            DesignSpace ds, GeneratedClass generatedClass) {
        StringBuffer invocationStr = new StringBuffer();
                
        String refName = formulaFunctionDef.getNativeRefName();
        
        FunctionType functionType = formulaFunctionDef.getFunctionType();
        if(functionType == FunctionType.NativeStaticMethod) {
            FunctionMethodInfo nativeMethodInfo = formulaFunctionDef.getNativeMethodInfo();
            String clsName = nativeMethodInfo.getClassName();
            invocationStr.append("try {").append(lineSeparator);
            String nativeMethodName = nativeMethodInfo.getMethodName();
            // Combining the function's field name with the native method name gives each function
            // its own cached Method field, even when two functions call the same method.
            String reflectMethodName = ds.toFieldName(formulaFunctionDef.getName()) + "_" + nativeMethodName + "Method";
            StringBuffer globalDecl = new StringBuffer();
            // A static field caches the reflected Method, so the generated code resolves the class
            // and method only while the field is still null.
            globalDecl.append("static ").append("java.lang.reflect.Method ").append(reflectMethodName).append(" = null").append(";").append(lineSeparator);
            
            generatedClass.addGlobalDeclaration(globalDecl.toString());
            addDynamicImportNamespace(StaticMethodFunction.getPackageName(clsName), DesignElementCG.NO_VERSION, ds);
            invocationStr.append("if(").append(reflectMethodName).append(" == null) {").append(lineSeparator);
            invocationStr.append("Class cls = Class.forName(").append(getQuotedString(clsName)).append(");").append(lineSeparator);
            // Parameter class names are written as ".class" literals, so each must be a type name
            // valid in the generated source.
            invocationStr.append(reflectMethodName).append(" = cls.getMethod(").append(getQuotedString(nativeMethodName)).append(", new Class[] {");
            List list = nativeMethodInfo.getParameters();
            for (int i = 0; i < list.size(); i++) {
                String paramClsName = (String) list.get(i);
                if(i > 0)
                    invocationStr.append(", ");
                invocationStr.append(paramClsName).append(".class");
            }
            invocationStr.append("});").append(lineSeparator);
            invocationStr.append("}").append(lineSeparator);
            
            
            StringBuffer methodCall = new StringBuffer();
            // A null receiver fits a static method; every function parameter is boxed into the
            // argument array in declaration order.
            methodCall.append(reflectMethodName).append(".invoke(null, ");
            prepareArgumentArray(formulaFunctionDef, methodCall, ds);
            methodCall.append(")");
            invocationStr.append(prepareReturn(formulaFunctionDef, methodCall, ds));
            invocationStr.append("}").append(lineSeparator);
            // Any Throwable, including lookup and reflection failures, passes through
            // handleException and is rethrown inside a TransformRuntimeException.
            invocationStr.append("catch(Throwable e) {").append(lineSeparator);
            invocationStr.append(" e = handleException(e);").append(lineSeparator);
            invocationStr.append("throw new TransformRuntimeException(e.getMessage(), e);").append(lineSeparator);
            invocationStr.append("}").append(lineSeparator);
        
            return invocationStr.toString();

        } else if(functionType == FunctionType.NativeClass){
            // The external class name comes from the function's language binding. The generated
            // call passes the class name, the boxed arguments, the calling class literal and the
            // context parameter.
            String className = (String) ds.getLanguageBinding(formulaFunctionDef, refName);
            addDynamicImportNamespace(StaticMethodFunction.getPackageName(className), DesignElementCG.NO_VERSION, ds);
            invocationStr.append("invokeCustomExternalClass(");
            invocationStr.append(getQuotedString(className, true));
            invocationStr.append(", ");
            prepareArgumentArray(formulaFunctionDef, invocationStr, ds);
            invocationStr.append(", ").append(thisClassName).append(".class");
            invocationStr.append(", ").append(FUNCTION_CONTEXT_PARAM_NAME);
            invocationStr.append(")");
            
            return prepareReturn(formulaFunctionDef, invocationStr, ds);
            
            
        } else if(functionType == FunctionType.NativeCode){
            // The function's native code is pasted unchanged as the whole method body.
            invocationStr.append(formulaFunctionDef.getNativeCode()).append(lineSeparator);
            return invocationStr.toString();
            
        }
        
        return null;
    } 
    
    /**
     * For a non-void function the call expression is converted and returned: an optional return is
     * converted to a typed object, and a non-optional one to the primitive form with null
     * handling. A void function's call becomes a plain statement.
     */
    private String prepareReturn(FormulaFunctionDef formulaFunctionDef,
            StringBuffer invocationStr, DesignSpace ds) {
        DesignerType functionReturnType = formulaFunctionDef.getFunctionReturnType();
        if(functionReturnType != DataTypeConstants.DESIGNER_VOID_TYPE){
            LanguageType langRetType = ds.getLanguageType(functionReturnType);
            String val;
            if(formulaFunctionDef.isReturnOptional())
                val = ds.objectToTypedObject(invocationStr.toString(), langRetType);
            else
                val = ds.objectToPrimitiveWithNull(invocationStr.toString(), langRetType);
            
            return "return  " + val + ";" + lineSeparator;
        } else
            return invocationStr.toString() + ";" + lineSeparator;
    }

    /**
     * Convenience overload that returns the array of all parameters as a string.
     */
    private String prepareArgumentArray(FormulaFunctionDef formulaFunctionDef, DesignSpace ds) {
        StringBuffer invocationStr = new StringBuffer();
        prepareArgumentArray(formulaFunctionDef, invocationStr, ds);
        return invocationStr.toString();
    }

    /**
     * Writes every parameter in declaration order, each boxed by primitiveToObject according to
     * its language type.
     */
    private void prepareArgumentArray(FormulaFunctionDef formulaFunctionDef, StringBuffer invocationStr, DesignSpace ds) {
        invocationStr.append("new Object[] {");
        FunctionDef.ParametersDataFormat params = formulaFunctionDef.getParameters();
        for (int i = 0; i < params.getFieldCount(); i++) {
            DataField param = params.getField(i);
            if(i > 0)
                invocationStr.append(", ");
            
            LanguageType type = ds.getLanguageType(param.getType());
            invocationStr.append(ds.primitiveToObject(
            CartridgeFunction.getParameterLanguageName(param), type));
        }
        invocationStr.append("}");
    }

    /**
     * Builds the array in the order of the given names, looking each parameter up by name, so the
     * SQL placeholder order decides the element order.
     */
    private String prepareArgumentArray(FormulaFunctionDef formulaFunctionDef, List names, DesignSpace ds) {
        StringBuffer invocationStr = new StringBuffer();
        invocationStr.append("new Object[] {");
        
        FunctionDef.ParametersDataFormat params = formulaFunctionDef.getParameters();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            DataField param = params.getField(name);
            if(i > 0)
                invocationStr.append(", ");
            
            LanguageType type = ds.getLanguageType(param.getType());
            invocationStr.append(ds.primitiveToObject(
                    CartridgeFunction.getParameterLanguageName(param), type));
        }
        invocationStr.append("}");
        return invocationStr.toString();
    }

    /**
     * Writes "public static <type> <name>(...) throws TransformException {". The parameters come
     * from the invocation rather than the definition, so generic functions get their concrete
     * types.
     */
    private StringBuffer prepareMethodSignature(FunctionInvocation invocation,
            DataFormatCGContext cxt, DesignSpace ds) throws CGException {
        StringBuffer methodSign = new StringBuffer();
        
        String langRetType = getReturnStr(invocation, cxt, ds);
        
        methodSign.append("public static ").append(langRetType).append(" ").append(invocation.getName()).append("(");
        
        FunctionDef.ParametersDataFormat params = invocation.getParameters();
        // A flag rather than the loop index decides where commas go, because skipped token
        // parameters mean index 0 may not be the first one written.
        boolean first = true;
        for (int i = 0; i < params.getFieldCount(); i++) {
            DataField param = params.getField(i);
            DesignerType paramType = param.getType();
            if(paramType instanceof TokenDesignerType) {
                continue; // token param is used to bind internal functions. There is no need to generate an argument
                          // for this type.
            }
            if(! first){
                methodSign.append(", ");
            }
            first = false;
            String langParamType = getLanguageTypeName(param, cxt, ds);
            methodSign.append(langParamType).append(" ").append(CartridgeFunction.getParameterLanguageName(param));
        }

        // The context parameter is always last, after all regular parameters.
        if(invocation.getFormulaFunctionDef().isTransformContextUsed()){
            if(! first)
                methodSign.append(", ");
            methodSign.append("TransformContext transformContext");
        }

        methodSign.append(") throws TransformException {").append(lineSeparator);
        
        return methodSign;
    }

    private String getReturnStr(FunctionInvocation invocation, DataFormatCGContext cxt,
            DesignSpace ds)
            throws CGException {
        DesignerType returnType = invocation.getReturnType();
        
        String langRetType = getLanguageTypeName(returnType, invocation.isReturnOptional(), cxt, ds);
        return langRetType;
    }
    
    /**
     * Section fields are typed by their shape: a non-repeating untyped nested section becomes
     * DataObject, a non-repeating typed one uses its original format's type name from the context,
     * and a repeating one uses the DesignSpace language type. All other fields are typed by
     * designer type and optionality.
     */
    private String getLanguageTypeName(DataField dataField, DataFormatCGContext cxt, DesignSpace ds) throws CGException{
        if(dataField instanceof DataFieldSection){
            DataFieldSection dataFieldSection = (DataFieldSection) dataField;
            String langRetType;
            if(dataFieldSection.isNonRepeatingMessage()){
                if(dataFieldSection instanceof NestedDataSection
                        && ((NestedDataSection) dataFieldSection).isAllowUntyped()){
                    langRetType = "DataObject";
                } else {
                DataFormat originalFormat = dataFieldSection.getSectionFormat().getOriginalFormat();
                
                try {
                    langRetType = cxt.getLanguageTypeName(originalFormat);
                } catch (FormulaException e) {
                    throw new CGException(e.getMessage());
                }
                }
            } else {
                langRetType = ds.getLanguageType(dataFieldSection).toString();
            }
            return langRetType;
        } else {
			return getLanguageTypeName(dataField.getType(), dataField.isOptional(), cxt, ds);
        }
    }

    /**
     * Any types contribute their concrete formula type, which may be null; other types are mapped
     * by toFormulaType. Optional types are then made nullable.
     */
    private Object getFormulaType(DesignerType returnType, boolean optional) throws CGException {
        Object formulaType;
        if(returnType instanceof AnyDesignerType){
            AnyDesignerType anyType = (AnyDesignerType) returnType;
            formulaType = anyType.getConcreteType();
        } else
            formulaType = DataTypeConstants.toFormulaType(returnType);
        if(optional)
            formulaType = FormulaType.toNullableType(formulaType);
        return formulaType;
    }
    
    /**
     * Follows the same Any/concrete split as getFormulaType, but yields a source-level type name;
     * formula exceptions are rethrown as CGException.
     */
    private String getLanguageTypeName(DesignerType returnType, boolean optional, DataFormatCGContext cxt, DesignSpace ds) throws CGException{
        String langRetType;
        if(returnType instanceof AnyDesignerType){
            AnyDesignerType anyType = (AnyDesignerType) returnType;
            Object formulaType = anyType.getConcreteType();
            if(optional)
                formulaType = FormulaType.toNullableType(formulaType);
            try {
                langRetType = cxt.getLanguageTypeName(formulaType);
            } catch (FormulaException e) {
                throw new CGException(e.getMessage());
            }
        } else {
            LanguageType languageType = ds.getLanguageType(returnType);
            langRetType = getLanguageTypeName(languageType, optional);
        }
        return langRetType;
    }

    /**
     * An optional type uses the language type's object type name; otherwise its toString form is
     * used.
     */
    private String getLanguageTypeName(LanguageType languageType, boolean optional) {
        String langRetType;
        if(optional)
            langRetType = languageType.getObjectTypeName();
        else
            langRetType = languageType.toString();
        return langRetType;
    }

    /**
     * The resolver makes every field access in the formula go through the name of the field's
     * parent data format object. Binding the invocation's arguments against the definition's
     * parameters also records the substitutions that later steps read.
     */
    private DataFormatCGContext prepareFunctionContext(FunctionInvocation invocation, Map substitutions,
            GeneratedClass generatedClass, DesignSpace ds) {
        DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(invocation.getFormulaFunctionDef()) {
            public String getFieldAccessName(DataField fld,
                    DataFormatContext.FieldContext fieldContext, DesignSpace designSpace) {
                return designSpace.getParentDataFormatObjectName(fld);
            }};
        
        DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds);
        
        FunctionDef.ParametersDataFormat invocationArgs = invocation.getParameters();
            
        CartridgeFunction.populateParametersInContext(invocationArgs,
                invocation.getFormulaFunctionDef().getParameters(), substitutions, cxt);
        return cxt;
    }

}
