/*
 * Generates code that runs a dynamic query through the persistence manager and replaces the
 * contents of the output section with the results. prepareDynamicQuery declares a DynamicQuery
 * local and adds one Expression per parameter field. A value that is a qualified variable is read
 * as an object; any other value is evaluated as a formula and boxed. Each value is then passed
 * through toSQLType. generateInvokeQuery calls find with that local and clears and refills the
 * output DataObjectSection. The manager code, query code and invoke code must be emitted in that
 * order.
 */
package com.ixnodor.transform.design.conductor.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.conductor.DynamicQueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.QueryOperation;
import com.ixnodor.transform.design.persistence.SQLTypes;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.sql.SQLType;

import java.sql.Types;
import java.util.List;

public class DynaQueryInternalMessageFlowElementCG extends PersistManagerInternalMessageFlowElementCG {

    /**
     * Name of the emitted query local. prepareDynamicQuery declares it and generateInvokeQuery
     * receives it from the execute method, so both refer to the same variable.
     */
    final static String QUERY_VAR_NAME = "_dynamicQuery";

    
    protected static Log log =
        LogFactory.getLog(DynaQueryInternalMessageFlowElementCG.class);  

    @Override
    public String generateExecuteFlowElementCode(FlowElement elm, FlowElementCGContext cxt) throws CGException {
        
        StringBuffer invokeCode = new StringBuffer();
        // Create Persister code.
        createPersistenceManagerCode(elm, cxt, invokeCode);
        
        DynamicQueryInternalMessageFlowElement queryInternalMessageFlowElement = (
                DynamicQueryInternalMessageFlowElement)elm;
        
        cxt.getProjectScope().getInternalMessage(queryInternalMessageFlowElement.getInternalMessageName());
        
        DynamicQueryInternalMessageFlowElement.DynaQueryParameters queryParameters = queryInternalMessageFlowElement.getDynaQueryParameters();
        
            // prepareDynamicQuery returns its code instead of writing into invokeCode, so the
            // caller appends it here, after the manager setup.
            StringBuffer queryBuffer = prepareDynamicQuery(queryParameters, cxt, elm, invokeCode);
            invokeCode.append(queryBuffer.toString());
            
            // Get the results.
            generateInvokeQuery(queryInternalMessageFlowElement, QUERY_VAR_NAME, invokeCode, cxt);
        return invokeCode.toString();
    }




    protected StringBuffer prepareDynamicQuery(
            DynamicQueryInternalMessageFlowElement.DynaQueryParameters queryParameters, FlowElementCGContext cxt,
            FlowElement elm, StringBuffer invokeCode) throws CGException {

        // preBuffer receives statements produced by formula evaluation, and argBuffer receives the
        // query declaration and its add calls. argBuffer is appended to preBuffer at the end, so
        // those statements come before the query is built.
        StringBuffer preBuffer = new StringBuffer();
        StringBuffer argBuffer = new StringBuffer();
        
        argBuffer.append("DynamicQuery ").append(QUERY_VAR_NAME)
        .append(" = new DynamicQuery();").append(lineSeparator);


        DesignSpace designSpace = cxt.getDesignSpace();

        // Add an expression for each query parameter.
        for (int i = 0; i < queryParameters.getFieldCount(); i++) {
            DynamicQueryInternalMessageFlowElement.ParamField fld = (DynamicQueryInternalMessageFlowElement.ParamField) queryParameters.getField(i);
            QueryOperation operation = fld.getOperation();
            fld.getConjunction(); 
            
            // Starts a call to the Expression static method named by the operation's function
            // name, with the quoted field name first. Two values a and b produce fn("field", a,
            // b).
            String expr = new StringBuilder(
                    "com.ixnodor.transform.runtime.persistence.expression.Expression.")
                    .append(operation.getFunctionName())
                    .append("(")
                    .append(getQuotedString(fld.getName(), true))
                    .append(", ")
                    .toString();
            
            List values = fld.getValues();
            for (int j = 0; j < values.size(); j++) {
                Formula formula = (Formula) values.get(j);
                String value = formula.getAsString();
                
                if(j > 0){
                    expr = expr + ", ";
                }
                // variable value
                DataField dataField = cxt.getQualifiedVariable(value);
                // A value that is not a qualified variable is treated as a formula. Its
                // preparatory fragments go to preBuffer, and the final expression is boxed with
                // primitiveToObject using the field's language type.
                if(dataField == null){
                    String[] code = cxt.evaluateFormula(value, true, elm, QueryInternalMessageFlowElement.INPUT+"param"+i);
                    for (int k = 0; k < code.length-1; k++) {
                        String s = code[k];
                        preBuffer.append(s);                
                    }
                    LanguageType langType = designSpace.getLanguageType(fld);
                    value = code[code.length-1];
                    value = designSpace.primitiveToObject(value, langType);
                }else{
                    // A qualified variable is read directly as an object, so it needs no boxing.
                    value = cxt.generateQualifiedVariableGetAsObject(value, elm, QueryInternalMessageFlowElement.INPUT+"param"+i);
                }
                // Data type to SQL type
                DesignerType type = fld.getType();
                // Maps the field's designer type to a java.sql.Types code, which selects any
                // conversion wrapper below.
                SQLType sqlType = SQLTypes.designerToSQLType(type);
                // If toSQLType returns null, the string concatenation on the next line inserts the
                // literal text null into the expression.
                value = toSQLType(value, type, sqlType.getSQLType());
                expr = expr + value;
            }
            expr = expr + ")";
            // Each parameter becomes one add call on the query local, in field order.
            argBuffer.append(QUERY_VAR_NAME).append(".add(").append(expr).append(");").append(lineSeparator);
        }
        preBuffer.append(argBuffer);
        return preBuffer;
    }

    protected void generateInvokeQuery(
            DynamicQueryInternalMessageFlowElement queryInternalMessageFlowElement,
            String dynamicQuery, StringBuffer invokeCode, 
            FlowElementCGContext cxt) 
    throws CGException {
        // Declares the emitted locals nobjs and secField.
        invokeCode.append(
                "NormalizedObjectCollection nobjs = ").append(
                getPersistenceManagerVariableName(queryInternalMessageFlowElement, 
                        cxt)).append(".find(").append(dynamicQuery).append(");").append(
                        lineSeparator);
        
        invokeCode.append(
                "DataObjectSection secField = ").append(
                cxt.generateVariableGet(
                queryInternalMessageFlowElement.getOutputVariableName())).append(
                        ';').append(
                        lineSeparator);
        // Clearing before addAll leaves the output section holding only this query's results.
        invokeCode.append("secField.clear();").append(lineSeparator);
        invokeCode.append("secField.addAll(nobjs);").append(lineSeparator);
    }



    /**
     * Wraps the value expression in a conversion call for the given SQL type.
     * Returns null for unrecognized types.
     */
    public static String toSQLType(String value, DesignerType designerType, int sqlType)
    {
        // CHAR, DATE, TIME and TIMESTAMP values are wrapped in AbstractPersistenceManager
        // converters; for example Types.DATE turns v into AbstractPersistenceManager.toSQLDate(v).
        // The other listed types return the value unchanged.
        switch (sqlType) {
        case Types.CHAR:
            return "AbstractPersistenceManager.toSQLChar("+value+")";
        case Types.VARCHAR:
            return value;
        case Types.LONGVARCHAR:
            return value;

        case Types.DATE:
            return "AbstractPersistenceManager.toSQLDate("+value+")";
        case Types.TIME:
            return "AbstractPersistenceManager.toSQLTime("+value+")";
        case Types.TIMESTAMP:
            return "AbstractPersistenceManager.toSQLTimestamp("+value+")";

        case Types.BIT:
            return value;
        case Types.TINYINT:
            return value;
        case Types.BIGINT:
            // A reference comparison: only the exact DESIGNER_BIG_INT_TYPE constant is wrapped in
            // toBigDecimal; other designer types mapped to BIGINT pass through unchanged.
            if ( designerType == DataTypeConstants.DESIGNER_BIG_INT_TYPE){
                return "AbstractPersistenceManager.toBigDecimal("+value+")";
            }else{
                return value;
            }
        case Types.SMALLINT:
            return value;
        case Types.INTEGER:
            return value;
        case Types.REAL:
            return value;
        case Types.FLOAT:
            return value;
        case Types.DOUBLE:
            return value;
        case Types.DECIMAL:
            return value;
        case Types.NUMERIC:
            return value;
        case Types.BINARY:
            return value;
        case Types.VARBINARY:
            return value;
        case Types.LONGVARBINARY:
            return value;
        case Types.BLOB:
            return value;
        }
        // Reached for any type code without a case, such as Types.CLOB. The error is logged and
        // the caller gets null.
        log.error("Unrecognized SQL type "+sqlType);
        return null;
    }
}
