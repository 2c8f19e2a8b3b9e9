/*
 * Models a flow step that runs a dynamic query against an internal message and fills an output
 * variable, using a list of named query parameters whose value formulas feed the query. Validation
 * resolves the message, checks the output variable's type and repeating setting, requires a
 * persistence manager, then type-checks each parameter formula. The same parameter list drives
 * formula search, collection of referenced input variables, forwarding of formula-reference
 * updates, and a field-by-field diff of two elements. An instance initializer creates the
 * parameter list, so it exists from construction onward; a SQL string is held alongside it.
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
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ReadWriteEnum;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a Dynamic Query on an Internal message in a Message Flow.
 */
public class DynamicQueryInternalMessageFlowElement
    extends InternalMessageFlowElement
{
    /**
     * Constructs a Dynamic Query element
     */
    public DynamicQueryInternalMessageFlowElement(String label)
    {
        super(label);
    }

    public DynamicQueryInternalMessageFlowElement()
    {
        super("Dynamic Query");
    }

    public DynaQueryParameters getDynaQueryParameters()
    {
        return dynaQueryParameters;
    }

    public void setQueryParameters(DynaQueryParameters dynaQueryParameters)
    {
        // Replaces the parameter list that validation, find, diff and variable collection all
        // read. Those methods call getFieldCount on it without a null check, so it needs a
        // non-null value.
        this.dynaQueryParameters = dynaQueryParameters;
    }


    /**
     * Overrides the superclass method and adds more semantic checks
     * related to Dynamic Query element.
     * Checks if a Persistence Manager is selected.
     * Checks output repeating setting compatibility.
     * Checks the type of the input parameters.
     */
    @Override
    public void validate(
        MessageFlow messageFlow,
        ValidationMessageListener listener)
    {
        // Validates this element as its own owner and expects a repeating (collection) output
        // variable, because outputCollection is passed as true.
        validateQuery(messageFlow, this, this, true, listener);
    }

    /**
     * Static so a caller can validate a query element while reporting errors against a different
     * owner element, and can choose whether the output must be a collection. validate passes this
     * element for both roles and true.
     */
    public static void validateQuery(
        MessageFlow messageFlow,
        DynamicQueryInternalMessageFlowElement queryElement,
        FlowElement owner,
        boolean outputCollection,
        ValidationMessageListener listener)
    {
        ProcessMessageFlowModel model = messageFlow.getModel();
        String messageName = queryElement.getMessageName();
        DynaQueryParameters parameters = queryElement.dynaQueryParameters;

        // Looks up the named internal message. When this yields null, none of the checks below
        // run.
        InternalMessage message = (InternalMessage)
            ServiceFlowElementHelper.checkServiceElement(
                messageFlow, messageName, InternalMessage.class,
                queryElement, "Internal Message", listener);
        if (message != null)
        {
            NormalizedFormat requiredType = message.getMessageStructure().getNormalizedFormat();
            // The repeating check runs only when checkVariableType returns true and the variable's
            // flow type is the same format object as the message's, compared by reference. Only
            // then is the field cast to a data section.
            if (checkVariableType(
                queryElement.getOutputVariableName(), false, requiredType,
                outputCollection, model, owner, OUTPUT, listener))
            {
                MessageFlowField fld = (MessageFlowField)model.getVariable(queryElement.getOutputVariableName());
                if (fld.getMessageFlowType() == requiredType)
                {
                    MessageFlowDataSection sec = (MessageFlowDataSection)fld;
                    // A collection output must be a repeating section and a single output a
                    // non-repeating one. Each mismatch is reported with its own error code,
                    // MFL142A or MFL142B.
                    if (outputCollection) {
                        checkOutputRepeating(sec, queryElement, owner, listener);
                    } else {
                        checkOutputNonRepeating(sec, queryElement, owner, listener);
                    }
                }
            }
            // The undefined-message placeholder skips the persistence manager requirement, but its
            // parameters are still type-checked below.
            if (message != UndefinedMessage.getUndefinedMessage())
            {
                if (message.getPersistenceManager() == null)
                {
                    listener.validationErrorFormatted(
                        "MFL126", message.getMessageName(), owner, "Persistence Manager");
                    // Because of this return, a message without a persistence manager gets no
                    // parameter type checks until one is chosen.
                    return;
                }
                PersistenceManager pm = message.getPersistenceManager();
                for (int i = 0; i < parameters.getFieldCount(); i++) {
                    ParamField field = (ParamField)parameters.getField(i);
                }
            }
            // A parameter may hold several value slots. Each non-null formula must evaluate to a
            // type that can be assigned to the parameter's declared type.
            for (int i = 0; i < parameters.getFieldCount(); i++)
            {
                ParamField param = (ParamField)parameters.getField(i);
                List values = param.getValues();
                for (int j = 0; j < values.size(); j++)
                {
                    Formula formula = (Formula)values.get(j);
                    if (formula == null) {
                        // no formula
                        continue;
                    }
                    try
                    {
                        // A formula that cannot be typed is reported as MFL131, and a
                        // type-conversion failure as MFL1016 with its own message. A valid but
                        // incompatible type is reported as MFL130. One bad slot does not stop
                        // checks on the remaining slots.
                        Object formulaType = MessageFlowFormulaHelper.getFormulaType(
                            formula.getAsString(), messageFlow.getModel());
                        DesignerType type = DataTypeConstants.toDesignerType(formulaType);
                        if (!DataTypeConstants.isAssignableType(param.getType(), type))
                        {
                            listener.validationErrorFormatted(
                                "MFL130", param.getQualifiedName(), owner, "Query Parameter");
                        }
                    }
                    catch (FormulaException e)
                    {
                        listener.validationErrorFormatted(
                            "MFL131", param.getQualifiedName(), owner, "Query Parameter");
                    }
                    catch (DataTypeException e)
                    {
                        listener.validationError(
                            "MFL1016", e.getMessage(), owner, "Query Parameter");
                    }
                }
            }
        }
    }

    protected static void checkOutputRepeating(
        MessageFlowDataSection sec, DynamicQueryInternalMessageFlowElement queryElement,
        FlowElement owner, ValidationMessageListener listener)
    {
        if (!sec.isRepeating()) {
            listener.validationErrorFormatted(
                "MFL142A", new Object[]{queryElement.getOutputVariableName()}, owner, "Persistence Manager");
        }
    }

    protected static void checkOutputNonRepeating(
        MessageFlowDataSection sec, DynamicQueryInternalMessageFlowElement queryElement,
        FlowElement owner, ValidationMessageListener listener)
    {
        if (sec.isRepeating()) {
            listener.validationErrorFormatted(
                "MFL142B", new Object[]{queryElement.getOutputVariableName()}, owner, "Persistence Manager");
        }
    }

    @Override
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener)
    {
        // Runs the superclass search first. Then, only when formula search is on, it reports the
        // text of each non-null parameter formula that matches.
        super.find(designElementFindHelper, listener);

        DynaQueryParameters dynaQueryParameters = getDynaQueryParameters();
        if (designElementFindHelper.isShouldSearchFormula()) {
            for (int i = 0; i < dynaQueryParameters.getFieldCount(); i++)
            {
                ParamField param = (ParamField)dynaQueryParameters.getField(i);
                List values = param.getValues();
                for (int j = 0; j < values.size(); j++)
                {
                    Formula formula = (Formula)values.get(j);
                    if (formula == null) {
                        // no formula
                        continue;
                    }
                    String valueCode = formula.getAsString();
                    if (designElementFindHelper.isMatch(valueCode)) {
                        listener.matchFound(valueCode, this, "Formula");
                    }
                }
            }
        }
    }


    @Override
    public String[] getAccessedServiceElementNames(MessageFlow messageFlow)
    {
        // Lists the query's message and the persistence service whose name is derived from that
        // same message name.
        return new String[] {getMessageName(),
                             PersistenceManager.getServiceName(getMessageName())};
    }

    @Override
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        // Forwards the update to every parameter field in index order.
        for (int i = 0; i < dynaQueryParameters.getFieldCount(); i++)
        {
            ParamField fld = (ParamField)dynaQueryParameters.getField(i);
            fld.updateFormulaReferences(processMessageFlowModel);
        }
    }


    /**
     * Parameter container: a read/write data format whose new fields are created as ParamField
     * with And conjunction and Equal operation.
     */
    public static class DynaQueryParameters extends DataFormat
    {
        public DynaQueryParameters()
        {
            super( "QueryParameters" );

            setReadWriteState(ReadWriteEnum.READ_WRITE);
        }

        /**
         * Unlike createField, which only builds the field, this also adds the new field to this
         * format.
         */
        public ParamField addParamField(String name, DesignerType type)
        {
            ParamField paramField = new ParamField(
                name, type, QueryConcatenation.And, QueryOperation.Equal);
            addField(paramField);
            return paramField;
        }

        @Override
        public DataField createField(String name, DesignerType type)
        {
            ParamField paramField = new ParamField(
                name, type, QueryConcatenation.And, QueryOperation.Equal);
            return paramField;
        }
    }

    /**
     * One query parameter: a typed field plus the conjunction that joins it to the others, the
     * comparison operation, and a list of value formula slots that may contain null gaps.
     */
    public static class ParamField extends DataField
    {
        public ParamField(String name, DesignerType type, QueryConcatenation conjunction,
                          QueryOperation operation)
        {
            super(name, type);
            this.conjunction = conjunction;
            this.operation = operation;
            this.values = new ArrayList();
        }

        /**
         * Returns the formula text at index, or null when the slot is past the end or empty. For a
         * list of size one, getValue(1) yields null without throwing.
         */
        public String getValue(int index)
        {
            String value = null;
            if (values.size() > index) {
                Formula code = (Formula)values.get(index);
                if (code != null) {
                    value = code.getAsString();
                }
            }
            return value;
        }

        public void setValue(Formula value, int index)
        {
            // Pads with nulls so the slot exists. On an empty list, setValue(f, 2) adds three
            // nulls and then sets index 2, giving [null, null, f].
            while (values.size() <= index) {
                values.add(null);
            }
            values.set(index, value);
        }

        public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        }

        public QueryConcatenation getConjunction()
        {
            return conjunction;
        }

        public QueryOperation getOperation()
        {
            return operation;
        }

        public void setConjunction(QueryConcatenation conjunction)
        {
            this.conjunction = conjunction;
        }

        public void setOperation(QueryOperation operation)
        {
            this.operation = operation;
        }

        /**
         * Returns the backing list itself, so callers iterating it see every slot, including
         * nulls.
         */
        public List getValues() {
            return values;
        }

        /**
         * These initializers run first, and the constructor then overwrites all three with its
         * arguments and a fresh list.
         */
        private QueryConcatenation conjunction = QueryConcatenation.And;
        private QueryOperation operation = QueryOperation.Equal;
        List values = new ArrayList();
    }

    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model)
    {
        // The set collapses names referenced by several formulas or by the superclass, so each
        // name appears once. The order of the returned array is not defined.
        Set names = new HashSet();
        names.addAll(Arrays.asList(super.getInputVariableNames(model)));
        DynaQueryParameters invokeInput = getDynaQueryParameters();
        for (int i = 0; i < invokeInput.getFieldCount(); i++) {
            ParamField fld = (ParamField)invokeInput.getField(i);
            List values = fld.getValues();
            for (int j = 0; j < values.size(); j++) {
                Formula formula = (Formula)values.get(j);
                names.addAll(Arrays.asList(CustomFlowElement.getReferencedFieldNames(formula)));
            }
        }
        return (String[])names.toArray(new String[names.size()]);
    }

    /**
     * Pairs the parameters of two elements by exact name and reports parameters that were added,
     * removed or changed.
     */
    protected class QueryParamComparator extends AbstractElementComparator
    {
        private DiffMessageListener listener;
        private FlowElement _this;
        private FlowElement other;

        public QueryParamComparator(
            DiffMessageListener listener, FlowElement _this, FlowElement other)
        {
            this.listener = listener;
            this._this = _this;
            this.other = other;
        }

        public int getSimilarityIndex(Object obj1, Object obj2)
        {
            ParamField fld1 = (ParamField)obj1;
            ParamField fld2 = (ParamField)obj2;
            // A pair with the same name scores 0 and any other pair scores -1. This score is what
            // the ListMatcher receives when pairing fields.
            if (fld1.getName().equals(fld2.getName())) {
                return 0;
            }
            return -1;
        }

        public void applyMatch(ObjectMatch match)
        {
            ParamField fld1 = (ParamField)match.getElement1();
            ParamField fld2 = (ParamField)match.getElement2();

            // Either side may be null for an unpaired field. Values are compared only when both
            // fields exist, and only in slots 0 and 1, read through getValue, which yields null
            // for missing slots.
            listener.matchLocations(fld1, fld2);
            if (fld1 != null && fld2 != null) {
                DiffHelper.diffString(
                    fld1.getValue(0), fld2.getValue(0), _this, other, "Parameter", listener, false);
                DiffHelper.diffString(
                    fld1.getValue(1), fld2.getValue(1), _this, other, "Parameter", listener, false);
            }
            else if (fld1 == null) {
                // A missing first field means the parameter exists only in the other element, so
                // it is reported as NEW; a missing second field is reported as DELETED.
                listener.diffFound(DiffType.NEW, fld1, fld2, _this, other, "Parameter");
            }
            else {
                listener.diffFound(DiffType.DELETED, fld1, fld2, _this, other, "Parameter");
            }
        }
    }

    @Override
    public void diff(FlowElement o, DiffMessageListener listener)
    {
        super.diff(o, listener);
        // The cast requires the other element to be a dynamic query element too; otherwise a
        // ClassCastException is thrown after the superclass diff has already reported.
        DynamicQueryInternalMessageFlowElement other = (DynamicQueryInternalMessageFlowElement)o;

        ListMatcher matcher = new ListMatcher(new QueryParamComparator(listener, this, other));
        matcher.match(
            dynaQueryParameters.getAllFields(), other.dynaQueryParameters.getAllFields());
    }

    /**
     * Assigned by the instance initializer at the end of the class.
     */
    DynaQueryParameters dynaQueryParameters;

    public String getSQL()
    {
        return sql;
    }

    public void setSQL(String p_sql )
    {
        sql = p_sql;
    }

    String sql;

    {
        // Runs after the superclass constructor and before each constructor body here, giving
        // every new element an empty parameter list.
        this.dynaQueryParameters = new DynaQueryParameters();
    }
}
