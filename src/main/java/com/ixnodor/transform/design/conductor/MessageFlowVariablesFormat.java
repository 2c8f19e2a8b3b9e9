/*
 * Holds a message flow's variables as its root data format: each top-level field is a message-flow
 * field with a scope and a message-flow type, and sections act as message variables bound to a
 * named message. The scope, type and message queries walk only the top-level fields and cast each
 * one to MessageFlowField, so they need every top-level field to be of that kind. validate and
 * synchronizeMessageFields resolve each section's message through the project scope of the owning
 * MessageFlow, so the format must be attached to one before they are called.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the format for holding variables in a messageflowdiagram. This
 * is the root format of the ProcessMessageFlowModel and this contains
 * DataFields, Sections and Repeating Section.
 */

public class MessageFlowVariablesFormat extends MessageNormalizedFormat {

    public MessageFlowVariablesFormat(String name) {
        super(name);
    }

    /**
     * Produces the message-flow field kind rather than a plain DataField.
     */
    public DataField createField(String name, DesignerType type) {
        DataField nf = new MessageFlowDataField(name, type);
        return nf;
    }

    /**
     * MessageFlowDataSection is the kind that the message checks and synchronization below look
     * for.
     */
    public DataFieldSection createSection(String name) {
        MessageFlowDataSection sec = new MessageFlowDataSection(name);
        return sec;
    }

    public DesignerType[] getTypes() {
        return getDataTypes();
    }

    public static DesignerType[] getDataTypes() {
        return getMessageFlowDataTypes();
    }

    /**
     * Cache for getMessageFlowDataTypes, null until first built; afterwards the same array is
     * handed to every caller.
     */
    static DesignerType[] messageFlowdataTypes;

    /**
     * Order of the built list: the plain field data types, then the object, map and raw message
     * types, then all list data types appended last.
     */
    private static DesignerType[] getMessageFlowDataTypes() {
        if (messageFlowdataTypes == null) {
            synchronized (MessageFlowVariablesFormat.class) {
                DesignerType[] types = DataTypeConstants.getFieldDataTypes();
                DesignerType[] listtypes = DataTypeConstants.getListDataTypes();

                types = (DesignerType[]) ArrayUtils.addArrayAndObject(types, DataTypeConstants.DESIGNER_OBJECT_TYPE);
                types = (DesignerType[]) ArrayUtils.addArrayAndObject(types, DataTypeConstants.DESIGNER_MAP_TYPE);
                types = (DesignerType[]) ArrayUtils.addArrayAndObject(types,
                        DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE);
                types = (DesignerType[]) ArrayUtils.add(types, listtypes);

                messageFlowdataTypes = types;
            }
        }
        return messageFlowdataTypes;
    }

    public List getInputFields() {
        return getFields(VariableScope.INPUT);
    }

    public List getOuputFields() {
        return getFields(VariableScope.OUTPUT);
    }

    /**
     * Keeps top-level fields whose scope matches per isMatchingScope, in field order, in a new
     * list that is empty when none match.
     */
    private List getFields(final VariableScope scope) {
        List list = new ArrayList();
        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);
            MessageFlowField mfld = (MessageFlowField) fld;
            if (mfld.getFieldScope().isMatchingScope(scope)) {
                list.add(fld);
            }
        }
        return list;
    }

    /**
     * Extracts input variables (fields with in-scope) from this format and returns a new MessageFlowVariablesFormat
     * with those fields.
     */
    public MessageFlowVariablesFormat createInputDataFormat() {
        MessageFlowVariablesFormat input = new MessageFlowVariablesFormat("InputVariables");
        createFieldCopy(this, input, true);
        return input;
    }

    /**
     * Extracts output variables (fields with out-scope) from this format and returns a new MessageFlowVariablesFormat
     * with those fields.
     */
    public MessageFlowVariablesFormat createOutputDataFormat() {
        MessageFlowVariablesFormat output = new MessageFlowVariablesFormat("OutputVariables");
        createFieldCopy(this, output, false);
        return output;
    }

    /**
     * Clones matching top-level fields of nf into copy and leaves nf unchanged; a field whose
     * scope reports both input and output would be copied into both the input and the output
     * format.
     */
    private void createFieldCopy(MessageFlowVariablesFormat nf, MessageFlowVariablesFormat copy, boolean inputFields) {
        for (int i = 0; i < nf.getFieldCount(); i++) {
            MessageFlowField messageFlowField = (MessageFlowField) nf.getField(i);
            if (inputFields) {
                if (messageFlowField.getFieldScope().isInput()) {
                    copy.addField((DataField) messageFlowField.clone());
                }
            } else {
                if (messageFlowField.getFieldScope().isOutput()) {
                    copy.addField((DataField) messageFlowField.clone());
                }
            }
        }
    }

    public void validate(ValidationMessageListener listener) {
        super.validate(listener);
        // The parent must be a MessageFlow; base validation reports first.
        final MessageFlow elm = (MessageFlow) getParent();
        checkMessageReferenceExists(elm, listener);
    }

    /**
     * Plain fields are skipped; each message section whose original message name is not found in
     * the project scope yields one error, with the section as element and "Message" as category.
     */
    private void checkMessageReferenceExists(MessageFlow elm, ValidationMessageListener listener) {
        IDesignElement serviceElement;
        // look for MessageVariables from all the MessageContainerVariables and
        // check them.
        for (int i = 0; i < getFieldCount(); i++) {
            MessageFlowField messageFlowField = (MessageFlowField) getField(i);
            if (messageFlowField instanceof MessageFlowDataSection) {
                MessageFlowDataSection messageFlowDataSection = (MessageFlowDataSection) messageFlowField;
                String messageName = messageFlowDataSection.getOriginalMessageName();
                serviceElement = (IDesignElement) elm.getProjectScope().getMessage(messageName);
                if (serviceElement == null) {
                    listener.validationError(
                            "",
                            "Message variable '" + messageFlowDataSection.getName()
                                    + "' refers to an undefined message '" + messageName
                                    + "'. Message definition missing.", messageFlowDataSection, "Message");
                }
            }
        }

    }

    /**
     * Find the root field which contains the fld. <br>
     * Examples: <li>fld is a field in the Root section, then fld itself is
     * returned. <br>
     * <li>fld is in a section 'A', then section 'A' is returned. <br>
     * <li> fld is in a nested section 'A-1' in another section 'A' then 'A' is
     * returned. <br>
     */
    public static DataField getRootField(DataField fld) {
        // Trace for fld in A-1 inside A inside the root: fld's format has parent section A-1, so
        // fld becomes A-1; A-1's format has parent A, so fld becomes A; the root format has none,
        // so A is returned. fld must have a parent format.
        DataFormat parentFormat = fld.getParentFormat();
        while (parentFormat.getParentSection() != null) {
            fld = parentFormat.getParentSection();
            parentFormat = fld.getParentFormat();
        }
        return fld;
    }

    public void diff(IDesignElement with, DiffMessageListener listener) {
        super.diff(with, listener);
        NormalizedFormat format = (NormalizedFormat) with;
    }

    /**
     * Raw data variables are those whose type can hold the binary designer type.
     */
    public String[] getRawDataVariableNames() {
        return getVariableNamesOfType(DataTypeConstants.DESIGNER_BINARY_TYPE);
    }

    /**
     * The field's type is the receiver of isAssignableFrom, so a field of a broader type matches a
     * narrower request; names come in field order.
     */
    public String[] getVariableNamesOfType(DesignerType type) {
        List names = new ArrayList();
        for (int i = 0; i < getFieldCount(); i++) {
            MessageFlowField fld = (MessageFlowField) getField(i);
            DesignerType messageFlowType = fld.getMessageFlowType();
            if (messageFlowType.isAssignableFrom(type)) {
                names.add(fld.getName());
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /**
     * Uses the MessageFlow owning the root format; a found message aligns the section with its
     * normalized format, otherwise the no-argument variant is called.
     */
    public void synchronizeMessageFields() {
        for (int i = 0; i < getFieldCount(); i++) {
            DataField fld = getField(i);
            if (fld instanceof MessageFlowDataSection) {
                MessageFlowDataSection sec = (MessageFlowDataSection) fld;
                String messageName = sec.getOriginalMessageName();
                MessageFlow elm = (MessageFlow) getRootFormat().getParent();
                IMessage message = elm.getProjectScope().getMessage(messageName);
                if (message != null) {
                    sec.synchronizeMessageFields(message.getMessageStructure().getNormalizedFormat());
                } else {
                    sec.synchronizeMessageFields();
                }
            }
        }
    }
}
