/*
 * Defines the flow element that runs a named query of an internal message's persistence manager,
 * passing a list of parameters whose values are formulas. The static validateQuery does the
 * checking so other owners can reuse it; it attributes errors to the given owner and requires
 * either a repeating or a single output. It resolves the message and checks the output variable's
 * type and repetition. It then either types a query name formula (undefined message) or checks the
 * finder's parameters by count, name and type. Finally it types each parameter value. Input
 * variable names, find, formula updates and diff all walk the same parameter fields.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.persistence.QueryManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class QueryInternalMessageFlowElement extends InternalMessageFlowElement {
    /**
     * Property labels passed to the listener, so each error points at the matching property of the
     * owner.
     */
    static final String QUERY_PARAMETER = "Query Parameter";
    static final String QUERY_NAME = "Query Name";
    static final String PERSISTENCE_MANAGER = "Persistence Manager";

    /**
     * Creates a new instance of QueryInternalMessageFlowElement
     */
    public QueryInternalMessageFlowElement(String type) {
        // Callers can give another element type name; the no-arg form uses "Query".
        super(type);
    }

    public QueryInternalMessageFlowElement() {
        this("Query");
    }

    public ParametersDataFormat getQueryParameters() {
        return parametersDataFormat;
    }

    public void setQueryParameters(ParametersDataFormat parametersDataFormat) {
        this.parametersDataFormat = parametersDataFormat;
    }

    public String getQueryName() {
        return queryName;
    }

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    /**
     * Merges the inherited input names with every variable referenced in the parameter value
     * formulas. The HashSet drops duplicates, so a variable used by two parameters appears once,
     * and the order of the returned array is not fixed.
     */
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        Set names = new HashSet();
        names.addAll(Arrays.asList(super.getInputVariableNames(model)));

        ParametersDataFormat queryParams = getQueryParameters();
        for (int i = 0; i < queryParams.getFieldCount(); i++) {
            // Each parameter must be a ValueDataField; any other field type fails this cast.
            ValueDataField fld = (ValueDataField) (queryParams.getField(i));
            names.addAll(Arrays.asList(CustomFlowElement.getReferencedFieldNames(fld.getValueFormula())));
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public void validate(MessageFlow messageFlow,
            ValidationMessageListener listener) {
        // Validates with itself as owner and expects a collection output, so the output section
        // must be repeating.
        validateQuery(messageFlow, this, this, true, listener);
    }

    /**
     * Static so an element can validate an embedded query on behalf of another owner; all errors
     * name owner rather than queryElement. When outputCollection is true the output section must
     * be repeating, and when false it must be non-repeating. Reports MFL126, MFL127 and MFL128 end
     * the method early and skip the parameter value checks.
     */
    public static void validateQuery(MessageFlow messageFlow,
            QueryInternalMessageFlowElement queryElement,
            FlowElement owner,
            boolean outputCollection,
            ValidationMessageListener listener) {
        ProcessMessageFlowModel model = messageFlow
                .getModel();
        String messageName = queryElement.getMessageName();
        String queryName = queryElement.getQueryName();
        // Reads the field directly; it is the same object getQueryParameters returns.
        ParametersDataFormat parametersDataFormat = queryElement.parametersDataFormat;

        InternalMessage internalMessage = (InternalMessage) ServiceFlowElementHelper
                .checkServiceElement(messageFlow, messageName,
                        InternalMessage.class, queryElement,
                        "Internal Message", listener);

        // When the message cannot be resolved, none of the following checks run.
        if (internalMessage != null) {
            NormalizedFormat requiredType = internalMessage
                    .getMessageStructure().getNormalizedFormat();
            // The variable is fetched and cast to MessageFlowField only when checkVariableType
            // returns true.
            if (checkVariableType(queryElement.getOutputVariableName(), false,
                    requiredType, outputCollection, model, owner, OUTPUT,
                    listener)) {
                MessageFlowField fld = (MessageFlowField) model
                        .getVariable(queryElement.getOutputVariableName());
                // Reference equality with the message's normalized format. Only when it holds is
                // the variable treated as a data section and its repetition checked against
                // outputCollection.
                if (fld.getMessageFlowType() == requiredType) {
                    MessageFlowDataSection sec = (MessageFlowDataSection) fld;
                    if (outputCollection) {
                        checkOutputRepeating(sec, queryElement, owner,
                                listener);
                    } else {
                        checkOutputNonRepeating(sec, queryElement, owner,
                                listener);
                    }
                }
            }
            // The undefined placeholder has no persistence manager to ask, so only the query name
            // itself can be checked, and an empty or whitespace-only name is reported.
            if (internalMessage == UndefinedMessage.getUndefinedMessage()) {
                // cannot validate query further
                if (queryName == null || queryName.trim().length() == 0) {
                    listener.validationError("MFL1014", "Query Name not specified.", owner, QUERY_NAME);
                }
                else {
                    // A non-formula name is accepted without a check here. A formula has its
                    // marker character stripped and must produce a type assignable to a designer
                    // string.
                    if (ServiceFlowElementHelper.isFormula(queryName)) {
                        try {
                            String formula = queryName.substring(1);
                            Object formulaType = MessageFlowFormulaHelper.getFormulaType(formula, messageFlow.getModel());
                            DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                            if(!DataTypeConstants.isAssignableType(DataTypeConstants.DESIGNER_STRING_TYPE,
                                 designerType)) {
                                listener.validationError("MFL1014", "Type mismatch in query name formula " ,
                                         owner, QUERY_NAME);
                            }
                        } catch (com.ixnodor.transform.design.formula.FormulaException ex) {
                            listener.validationError("MFL1014", "Formula error in query name." + ex.getMessage() ,
                                     owner, QUERY_NAME);
                        } catch (DataTypeException ex) {
                            listener.validationError("MFL1014", "Type conversion error in query name." + ex.getMessage() ,
                                     owner, QUERY_NAME);
                        }
                    }
                }
                
            } else {
                // A message without a persistence manager offers no finders, so validation stops
                // after MFL126.
                if (internalMessage.getPersistenceManager() == null) {
                    listener.validationErrorFormatted("MFL126",
                            internalMessage.getMessageName(), owner, PERSISTENCE_MANAGER);
                    return;
                }
                PersistenceManager pm = internalMessage.getPersistenceManager();
                // queryName is passed as it is, even when empty; a null finder means the manager
                // knows no query of that name.
                QueryManager.QueryFinder finder = pm.getQueryManager().getFinder(queryName);
                if (finder == null) {
                    listener.validationErrorFormatted("MFL127", queryName,
                            messageName , owner,
                            PERSISTENCE_MANAGER);
                    return;
                }
                DataFormat definedParameters = finder.getParameters();
                // Example: the finder declares 2 parameters and the element holds 3, so MFL128
                // receives the query name, the message name, "2" and "3", and validation ends.
                if (definedParameters.getFieldCount() != parametersDataFormat.getFieldCount()) {
                    listener.validationErrorFormatted("MFL128", new Object[] {
                            queryName,messageName,
                            String.valueOf(definedParameters.getFieldCount()),
                            String.valueOf(parametersDataFormat.getFieldCount()) }, owner, QUERY_PARAMETER);
                    return;
                } else {
                    // Parameters are matched by position. A name mismatch reports MFL129 and skips
                    // the type check, so each position yields at most one MFL129.
                    for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
                        DataField definedParam = definedParameters.getField(i);
                        ValueDataField valueDataField = (ValueDataField)parametersDataFormat.getField(i);
                        if (!definedParam.getName().equals(valueDataField.getName())) {
                            listener.validationErrorFormatted("MFL129", queryName,
                                    messageName, owner, QUERY_PARAMETER);
                            continue;
                        }
                        if (!definedParam.getType().equals(valueDataField.getType())) {
                            listener.validationErrorFormatted("MFL129", queryName,
                                    messageName, owner, QUERY_PARAMETER);
                        }
                    }
                }
            }
            // Runs for both defined and undefined messages. Each parameter's value formula must
            // produce a type assignable to that parameter's declared type, otherwise MFL130 is
            // reported. A formula that cannot be typed gives MFL131, and a failed type conversion
            // gives MFL1016.
            for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
                ValueDataField valueDataField = (ValueDataField)parametersDataFormat.getField(i);
                String valueCode = valueDataField.getValue();
                try {
                    Object formulaType = MessageFlowFormulaHelper.getFormulaType(valueCode,messageFlow.getModel()); 
                    DesignerType designerType = DataTypeConstants.toDesignerType(formulaType);
                    if(!DataTypeConstants.isAssignableType(valueDataField.getType(),designerType)) {
                        listener.validationErrorFormatted("MFL130", valueDataField.getQualifiedName(), owner, QUERY_PARAMETER);
                    }
                } catch (FormulaException ex) {
                    listener.validationErrorFormatted("MFL131", valueDataField.getQualifiedName(), owner, QUERY_PARAMETER);
                } catch (DataTypeException ex) {
                    listener.validationError("MFL1016", ex.getMessage(), owner, QUERY_PARAMETER);
                }
            }
        }
    }

    /**
     * Used when a collection is expected: a non-repeating section gets MFL142A, reported against
     * the Persistence Manager property.
     */
    protected static void checkOutputRepeating(MessageFlowDataSection sec,
            QueryInternalMessageFlowElement queryElement, FlowElement owner,
            ValidationMessageListener listener) {
        if (!sec.isRepeating()) {
            listener.validationErrorFormatted("MFL142A", new Object[] { queryElement
                    .getOutputVariableName() }, owner, PERSISTENCE_MANAGER);
        }
    }

    /**
     * Used when a single record is expected: a repeating section gets MFL142B.
     */
    protected static void checkOutputNonRepeating(MessageFlowDataSection sec,
            QueryInternalMessageFlowElement queryElement, FlowElement owner,
            ValidationMessageListener listener) {
        if (sec.isRepeating()) {
            listener.validationErrorFormatted("MFL142B", new Object[] { queryElement
                    .getOutputVariableName() }, owner, PERSISTENCE_MANAGER);
        }
    }


    /**
     * Runs the inherited search first. Then, only when formula search is enabled, it tests each
     * parameter's value text and reports each match under the Formula label.
     */
    public void find(DesignElementFindHelper designElementFindHelper,
            FindMessageListener listener) {      
        super.find(designElementFindHelper, listener);
        ParametersDataFormat parametersDataFormat = getQueryParameters();
        if (designElementFindHelper.isShouldSearchFormula()) {
            for (int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
                ValueDataField valueDataField = (ValueDataField)parametersDataFormat.getField(i);
                String valueCode = valueDataField.getValue();
                if(designElementFindHelper.isMatch(valueCode)) {
                    listener.matchFound(valueCode, this, "Formula");
                }
            }
        }
    }

    /**
     * Lists the message and the persistence manager service, whose name PersistenceManager derives
     * from the message name.
     */
    public String[] getAccessedServiceElementNames(MessageFlow messageFlow) {
        return new String[] { getMessageName(), PersistenceManager.getServiceName(getMessageName()) };
    }

    /**
     * Delegates to each parameter field; with no parameters nothing happens.
     */
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        for(int i = 0; i < parametersDataFormat.getFieldCount(); i++) {
            ValueDataField fld = (ValueDataField)(parametersDataFormat.getField(i));
            fld.updateFormulaReferences(processMessageFlowModel);
        }
    }

    public void diff(FlowElement o, DiffMessageListener listener) {
        super.diff(o, listener);
        // Beyond the inherited comparison, only the query name is compared, under the Query label.
        // o must be a QueryInternalMessageFlowElement or this cast fails.
        QueryInternalMessageFlowElement other = (QueryInternalMessageFlowElement) o;

        DiffHelper.diffString(queryName, other.queryName, this, other, "Query"
                , listener, false);
    }

    /**
     * Starts empty, so every loop over the parameters runs zero times until fields are added.
     */
    ParametersDataFormat parametersDataFormat = new ParametersDataFormat();
    /**
     * Starts as an empty string, which the undefined-message branch reports as "Query Name not
     * specified".
     */
    String queryName = "";
}
