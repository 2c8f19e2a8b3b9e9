/*
 * Type-checks and generates code for a Filter call that keeps the elements of a section matching a
 * criteria. getReturnType accepts two or three arguments: the section, an optional literal naming
 * the element variable, and the criteria as a string literal or an expression. It binds that name
 * to the section's format in a fresh scope, checks that the criteria is boolean, and returns the
 * section type unchanged. generate resolves the same name and criteria again and emits a
 * DataObjectFilterCollection built from an anonymous DataObjectFilter whose accept method returns
 * the criteria. Both methods open a scope and switch context flags, and undo them in finally
 * blocks so that a failure leaves the context as it was.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaFunctionHelper;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.TemplateStringNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;
import java.util.Properties;

/**
 * This is a function which filters out objects inside a collection provided a filter criteria.
 */
public class DataObjectFilterFunction extends AbstractFormulaFunction {
    /**
     * Appended after every line of generated source that generate builds.
     */
    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
    /**
     * Name under which each element is visible inside the criteria when no name argument is given.
     */
    public static final String $FILTER_OBJ = "$filterObj"; 
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");
    
    public DataObjectFilterFunction() {
    }
    
    @Override
    public void init(Properties props) throws FormulaException {
        // We do not have anything to initialize here
    }
    
    /**
     * The result is the section type itself, so a filtered section can be used wherever the input
     * section could.
     */
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        if (args.length > 3) {
            throw new FormulaFunctionException("The 'Filter' function can have at most three arguments");
        }
        if (args.length < 2) {
            throw new FormulaFunctionException("The 'Filter' function should have at least two arguments");
        }
        if (FormulaFunctionHelper.isStringLiteral(args[1], cxt)) {
            // Valid
        } else if (args[1] instanceof TemplateStringNode) {
            // valid also
        } else {
            // Invalid
        }
        if (args.length > 2) {
            if (FormulaFunctionHelper.isStringLiteral(args[2], cxt)) {
                // Valid
            } else {
                // Invalid
            }
        }

        Object secType = cxt.getReturnType(args[0]);
        secType = TypeFunctions.fixDynaType(secType);
        if (secType instanceof DataFieldSection || secType instanceof DataFormatCollection) {
            // Valid
        } else {
            throw new FormulaFunctionException("The first argument of the 'Filter' function should be a section");
        }
        DataFieldSection section = (DataFieldSection)secType;
        DataFormat secFmt = section.getSectionFormat();
        // With two arguments the criteria is args[1] and the element is $filterObj; with three,
        // args[1] must be a string literal naming the element and the criteria moves to args[2],
        // as in Filter(items, "it", "it.qty > 0").
        String refName = $FILTER_OBJ;
        int criteriaIndex;
        if (args.length == 2) {
            criteriaIndex = 1;
        } else {
            refName = FormulaFunctionHelper.getStringLiteralValue(args[1], 1, cxt);
            criteriaIndex = 2;
        }
        String criteria = null;
        ExpressionNode criteriaNode = null;
        // A string-literal criteria is unescaped and checked as formula text; any other node is
        // checked directly as an expression.
        if (FormulaFunctionHelper.isStringLiteral(args[criteriaIndex], cxt)) {
            criteria = getFilterCriteria(args[criteriaIndex], criteriaIndex, cxt);
        } else {
            criteriaNode = args[criteriaIndex];
        }
        DataFormatContext dfCxt = (DataFormatContext)cxt;
        Object retType;
        try {
            // Access checks stay off only while the criteria is checked, and the scope keeps the
            // temporary element variable from outliving it; finally restores both even when
            // checking throws.
            dfCxt.setAccessCheckEnabled(false);
            dfCxt.createScope();
            dfCxt.addTemporaryVariable(refName, secFmt);
            if (criteria != null) {
                retType = dfCxt.getReturnType(criteria);
            } else {
                retType = dfCxt.getReturnType(criteriaNode);
            }
        } catch (FormulaException e) {
            // Errors in a literal criteria carry positions relative to the literal's text, so they
            // are shifted to where the literal sits in the formula before being rethrown.
            Location literalStartLocation = args[criteriaIndex].getStartLocation();
            e.setStartLocation(translate(literalStartLocation, e.getStartLocation()));
            e.setEndLocation(translate(literalStartLocation, e.getEndLocation()));
            throw e;
        } finally {
            dfCxt.endScope();
            dfCxt.setAccessCheckEnabled(true);
        }
        // A null type is let through; any other type must be boolean.
        if (retType != null && !TypeFunctions.isBoolean(retType)) {
            throw new FormulaFunctionException("The filter constraint should be a boolean expression");
        }
        return section;
    }

    private Location translate(Location literalStartLocation, Location startLocation) {
        if (startLocation.getLine() == 1) {
            return new Location(literalStartLocation.getLine(), 
                    literalStartLocation.getColumn() + startLocation.getColumn());
        } else {
            return new Location(literalStartLocation.getLine() + startLocation.getLine() - 1, 
                    startLocation.getColumn());
        }
    }

    /**
     * Repeats the argument handling of getReturnType without its checks, so it expects arguments
     * that have already passed validation.
     */
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        DataFormatCGContext dfcgCxt = (DataFormatCGContext)cxt;
        DesignSpace ds = dfcgCxt.getDesignSpace();
        Object secType = cxt.getReturnType(args[0]);
        secType = TypeFunctions.fixDynaType(secType);
        String secCode = args[0].generate(cxt);
        DataFieldSection section = (DataFieldSection)secType;
        DataFormat secFmt = section.getSectionFormat();
        String secDataFormatObjName = null;
        // When the section format has a root format, its design-space object name is declared
        // inside accept as well, so criteria code that refers to the format by that name reads the
        // current element.
        if (secFmt.getRootFormat() != null) {
            secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
        }
        String refName = $FILTER_OBJ;
        int criteriaIndex;
        if (args.length == 2) {
            criteriaIndex = 1;
        } else {
            criteriaIndex = 2;
            refName = FormulaFunctionHelper.getStringLiteralValue(args[1], 1, cxt);
        }
        String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
        String criteria = null;
        ExpressionNode criteriaNode = null;
        if (FormulaFunctionHelper.isStringLiteral(args[criteriaIndex], cxt)) {
            criteria = getFilterCriteria(args[criteriaIndex], criteriaIndex, cxt);
        } else {
            criteriaNode = args[criteriaIndex];
        }
        // getInsertedStatements is called with null here and with the saved list in finally, so
        // statements inserted by the criteria are collected apart from the caller's, and the
        // caller's list comes back afterwards.
        dfcgCxt.setIgnoreDebugInfo(true);
        List oldPrestatements = dfcgCxt.getInsertedStatements(null);
        String filterObjName;
        String[] codeArray;
        try {
            dfcgCxt.createScope();
            // The returned name, not refName, is what the generated code uses for the cast
            // element.
            filterObjName = dfcgCxt.addTemporaryVariable(refName, secFmt);
            if (criteria != null) {
                codeArray = dfcgCxt.generateCode(criteria);
            } else {
                // Builds the same shape generateCode returns for a literal: inserted statements
                // first, expression last. Two inserted statements give an array of three, with the
                // expression at index 2.
                String nodeCode = criteriaNode.generate(dfcgCxt);
                List inserted = dfcgCxt.getInsertedStatements(null);
                int count = (inserted == null) ? 0 : inserted.size();
                codeArray = new String[count + 1];
                for (int i = 0; i < count; i++) {
                    codeArray[i] = String.valueOf(inserted.get(i));
                }
                codeArray[count] = nodeCode;
            }
        } finally {
            dfcgCxt.endScope();
            dfcgCxt.getInsertedStatements(oldPrestatements);
            dfcgCxt.setIgnoreDebugInfo(false);
        }
        StringBuffer toRet = new StringBuffer();
        // Emits new DataObjectFilterCollection(section, new DataObjectFilter() { accept(...) {
        // cast; statements; return (criteria); } }).
        toRet.append("new DataObjectFilterCollection(").append(secCode).append(", new DataObjectFilter() {").append(lineSeparator);
        toRet.append("public boolean accept(DataObject filterObj) throws TransformException {").append(lineSeparator);
        toRet.append("final ").append(sectionFormatClass).append(" ").append(filterObjName).append("= (").append(sectionFormatClass).append(")filterObj;").append(lineSeparator);
        if (secDataFormatObjName != null && secDataFormatObjName.length() > 0) {
            toRet.append(sectionFormatClass).append(" ").append(secDataFormatObjName).append("= ").append(filterObjName).append(";").append(lineSeparator);
        }
        // Every entry except the last becomes a statement with its terminator; the last is the
        // returned expression.
        int endIndex = codeArray.length - 1;
        for (int i = 0; i < endIndex; i++) {
            toRet.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
        }
        String criteriaCode = codeArray[codeArray.length - 1];
        toRet.append("return (").append(criteriaCode).append(");").append(lineSeparator);
        toRet.append("}").append(lineSeparator);
        toRet.append("})");
        return toRet.toString();
    }
    
    /**
     * Reads the literal at the given argument index and unescapes it.
     */
    private String getFilterCriteria(ExpressionNode arg, int index, FormulaValidationContext cxt) throws FormulaException {
        String criteriaLiteral = FormulaFunctionHelper.getStringLiteralValue(arg, index, cxt);
        return preprocess(criteriaLiteral);
    }
    
    /**
     * This function replaces characters which are preceded by a backslash to the corresponding
     * special char. For example for typing a tab in the line, one would type \t
     * @param  string  the line to be processed
     */
    public static String preprocess(String string) {
        // Text without a backslash is returned as given. Otherwise a backslash pair is replaced:
        // \t gives a tab, \\ gives one backslash, and an unknown pair such as \x gives just x.
        StringBuffer str = new StringBuffer();
        if (string.indexOf("\\") != -1) {
            int len = string.length();
            for (int i=0 ; i<len; i++) {
                // A backslash at the very end has nothing after it, so it is kept as it is.
                if (string.charAt(i) == '\\' && (i+1) < len) {
                    i++; // Increment counter
                    switch(string.charAt(i)) {
                        case 'n': str.append('\n'); break;
                        case 't': str.append('\t'); break;
                        case 'b': str.append('\b'); break;
                        case 'r': str.append('\r'); break;
                        case 'f': str.append('\f'); break;
                        case '\\': str.append('\\'); break;
                        case '\'': str.append('\''); break;
                        case '\"': str.append('\"'); break;
                        default: str.append(string.charAt(i)); break;
                    } // This should cover all valid escaped chars
                } else
                    str.append(string.charAt(i));
            }
            return str.toString();
        }
        return string;
    }
}
