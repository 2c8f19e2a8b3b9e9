/*
 * Models a design-time flow step labelled "Sort" with one input port, one output port and an
 * exception outlet. It is configured by an ordered list of SortByInfo entries, each pairing a
 * field name with an ascending or descending order. Validation resolves the input section and
 * compares the output section with it only when an output variable is named. It then checks the
 * sort fields against the input through AggregateFlowElement's shared helper. The same sort list
 * goes to FilterFlowElement when input variable names are collected.
 */
package com.ixnodor.transform.design.conductor.etl;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.conductor.DefaultPort;
import com.ixnodor.transform.design.conductor.DirectedFlowElement;
import com.ixnodor.transform.design.conductor.ExceptionPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SortFlowElement extends DirectedFlowElement {
    DefaultPort input;
    DefaultPort output;
    ExceptionPort exception;

    /**
     * A key field with a sort direction. The no-argument constructor leaves the field name as
     * KeyFieldInfo's no-argument constructor sets it and keeps the order at Ascending.
     */
    public static class SortByInfo extends KeyFieldInfo implements Cloneable {
        public static enum Order {
            Ascending,
            Descending
        }

        public SortByInfo() {
        }

        public SortByInfo(String fieldName, Order order) {
            super(fieldName);
            this.order = order;
        }

        public Order getOrder() {
            return order;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        @Override
        public String toString() {
            // Renders as name(order); for example, a field named amount sorted descending gives
            // amount(Descending).
            return getFieldName() + "(" + order + ")";
        }

        /**
         * Defaults to Ascending. The initializer runs before the two-argument constructor body,
         * which then overwrites it with the given order, even a null one.
         */
        Order order = Order.Ascending;
    }
    

    /**
     * SortByInfo entries in the order they were added. getSortByInfos returns this same list, so
     * edits made through it change the element.
     */
    List sortByInfos = new ArrayList();

    public SortFlowElement() {
        super("Sort");
        exception = new ExceptionPort(this, "EXCEPTION");
        output = new DefaultPort(this, "OUTPUT");
        output.addPortData("OUTPUT", Object.class.getName());
        input = new DefaultPort(this, "INPUT");
        input.addPortData("INPUT", Object.class.getName());
        addInputPort(input);
        addOutputPort(output);
        addOutputPort(exception);
    }

    public List getSortByInfos() {
        return sortByInfos;
    }

    @Override
    public Port getInputPort() {
        return input;
    }

    @Override
    public Port getOutputPort() {
        return output;
    }

    @Override
    public Port getExceptionPort() {
        return exception;
    }


    @Override
    public FlowElement makeCopy() {
        SortFlowElement elm = (SortFlowElement) super.makeCopy();
        return elm;
    }

    @Override
    public void diff( FlowElement o , DiffMessageListener listener ) {
        super.diff( o , listener );
        SortFlowElement element = (SortFlowElement) o;
    }

    // structural and type checking //
    @Override
    public void validate(MessageFlow messageFlow, ValidationMessageListener listener) {
        super.validate(messageFlow, listener);
        Object inputType = checkSectionType(getInputVariableName(), this, messageFlow, "Input", listener);
        // The output variable is optional. When its name is empty, neither the output section
        // check nor the compatibility check runs, but the sort fields below are still checked.
        if (StringUtils.isNotEmpty(getOutputVariableName())) {
            Object outputType = checkSectionType(getOutputVariableName(), this, messageFlow, "Output", listener);
            // The resolved input type is passed first and the output type second, with messages
            // labelled Output.
            checkCompatibleSection(inputType, outputType, this, "Output", listener);
        }
        
        // Unlike NormalizeFlowElement, this runs even when inputType is not a DataFieldSection.
        AggregateFlowElement.validateKeyFields(this, inputType, sortByInfos, "Sort By Fields", messageFlow, listener);

    }

    public void addSortInfo(String name, SortByInfo.Order order) {
        // No duplicate check: adding the same field twice keeps both entries, and the order is
        // stored as given.
        sortByInfos.add(new SortByInfo(name, order));
    }

    // Formula support methods
    @Override
    public String[] getInputVariableNames(ProcessMessageFlowModel model) {
        // Passes null for the extra name array, so only the input formula and the sort keys
        // contribute names.
        return FilterFlowElement.getInputVariableNames(this, new Formula[]{getInput()}, null, sortByInfos, model);
    }

    @Override
    public String[] getOutputVariableNames(ProcessMessageFlowModel model) {
        return getOutputVariableNames(this, new Formula[]{getOutput()}, model);
    }

}
