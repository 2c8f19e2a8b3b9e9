/*
 * Answers name queries over a ProcessMessageFlowModel's top-level variables. The message-based
 * overloads reduce an IMessage or MessageStructure to its normalized DataFormat, null when absent,
 * and end in one four-argument method that filters section variables by repetition and by equality
 * or assignability of their original format. The type-based methods delegate to
 * MessageFlowVariablesFormat. Every method returns a new array in field order, empty when nothing
 * matches.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for getting MessageFlow's variables.
 */
public class MessageFlowVariablesHelper {

    /**
     * A null message becomes a null structure, which ends as a null format and so matches every
     * section variable.
     */
    public static String[] getMessageVariableNames(ProcessMessageFlowModel model, IMessage expectedMessage) {
        MessageStructure messageStructure = expectedMessage == null ? null : expectedMessage.getMessageStructure();
        return getMessageVariableNames(model, messageStructure);
    }

    public static String[] getMessageVariableNames(ProcessMessageFlowModel model, IMessage expectedMessage,
                                                   boolean exact) {
        DataFormat expectedFormat = getMessageType(expectedMessage);
        return getMessageVariableNames(model, expectedFormat, exact);
    }

    /**
     * Returns null when either the message or its structure is null, so the result can go straight
     * to the format-based overloads.
     */
    public static DataFormat getMessageType(IMessage expectedMessage) {
        MessageStructure messageStructure = expectedMessage == null ? null : expectedMessage.getMessageStructure();
        return messageStructure == null ? null : messageStructure.getNormalizedFormat();
    }

    public static String[] getMessageVariableNames(ProcessMessageFlowModel model,
                                                   MessageStructure expectedMessageStructure) {
        DataFormat expectedFormat = expectedMessageStructure == null ? null
                : expectedMessageStructure.getNormalizedFormat();
        return getMessageVariableNames(model, expectedFormat);
    }

    /**
     * Defaults to assignable rather than exact matching, with no repetition filter.
     */
    public static String[] getMessageVariableNames(ProcessMessageFlowModel model, DataFormat expectedFormat) {
        return getMessageVariableNames(model, expectedFormat, false);
    }

    public static String[] getMessageVariableNames(ProcessMessageFlowModel model, DataFormat expectedFormat,
                                                   boolean exact) {
        return getMessageVariableNames(model, expectedFormat, exact, null);
    }

    /**
     * collection is three-way: null accepts any section, TRUE only repeating ones, FALSE only
     * non-repeating ones. With expectedFormat null every section passing that filter is named;
     * otherwise sections without an original format are skipped and the rest must satisfy
     * ServiceFlowElementHelper.isEqual when exact, else canAssign, with the original format as
     * first argument. Plain fields are never returned, and each section-typed field must be a
     * MessageFlowDataSection.
     */
    public static String[] getMessageVariableNames(ProcessMessageFlowModel model, DataFormat expectedFormat,
                                                   boolean exact, Boolean collection) {
        MessageFlowVariablesFormat variables = model.getVariables();
        List names = new ArrayList();
        for (int i = 0; i < variables.getFieldCount(); i++) {
            DataField fld = variables.getField(i);
            if (fld.getType().isSectionType()) {
                MessageFlowDataSection sec = (MessageFlowDataSection) fld;
                if (collection == null || sec.isRepeating() == collection.booleanValue()) {
                    if (expectedFormat != null) {
                        DataFormat originalMessage = sec.getOriginalFormat();
                        if (originalMessage != null) {
                            if (exact) {
                                if (ServiceFlowElementHelper.isEqual(originalMessage, expectedFormat)) {
                                    names.add(fld.getName());
                                }
                            } else {
                                if (ServiceFlowElementHelper.canAssign(originalMessage, expectedFormat)) {
                                    names.add(fld.getName());
                                }
                            }
                        }
                    } else {
                        names.add(fld.getName());
                    }
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Matches sections whose original format is an instance of cls or a subclass; sections with no
     * original format are skipped.
     */
    public static String[] getMessageVariableNames(ProcessMessageFlowModel model, Class cls) {
        MessageFlowVariablesFormat variables = model.getVariables();
        List names = new ArrayList();
        for (int i = 0; i < variables.getFieldCount(); i++) {
            DataField fld = variables.getField(i);
            if (fld.getType().isSectionType()) {
                MessageFlowDataSection sec = (MessageFlowDataSection) fld;
                DataFormat orignialMessage = sec.getOriginalFormat();
                if (orignialMessage != null && cls.isAssignableFrom(orignialMessage.getClass())) {
                    names.add(fld.getName());
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    public static String[] getRawDataVariableNames(ProcessMessageFlowModel model) {
        MessageFlowVariablesFormat variables = model.getVariables();
        return variables.getRawDataVariableNames();
    }

    public static String[] getVariableNamesOfType(DesignerType type, ProcessMessageFlowModel model) {
        MessageFlowVariablesFormat variables = model.getVariables();
        return variables.getVariableNamesOfType(type);
    }

    /**
     * Concatenates the per-type results in the order of types, so a variable matching two types
     * appears twice; an empty types array gives an empty result.
     */
    public static String[] getVariableNamesOfType(DesignerType[] types, ProcessMessageFlowModel model) {
        String[] allVars = new String[0];
        for (int i = 0; i < types.length; i++) {
            DesignerType type = types[i];
            Object[] vars = getVariableNamesOfType(type, model);
            allVars = (String[]) ArrayUtils.add(allVars, vars);
        }
        return allVars;
    }

    /**
     * Names only repeating section variables; non-repeating sections and plain fields are left
     * out.
     */
    public static String[] getSectionNames(ProcessMessageFlowModel model) {
        MessageFlowVariablesFormat variables = model.getVariables();
        List names = new ArrayList();
        for (int i = 0; i < variables.getFieldCount(); i++) {
            DataField fld = variables.getField(i);
            if (fld.getType().isSectionType()) {
                MessageFlowDataSection sec = (MessageFlowDataSection) fld;
                if (sec.isRepeating()) {
                    names.add(fld.getName());
                }
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

}
