/*
 * Specialises DataFormat for resource definitions by supplying the default name for new fields,
 * the selectable field types, and factories that build resource fields and sections.
 * synchronizeMessageFields refreshes each message-backed field against the message it names in the
 * project scope. diff reuses the inherited comparison unchanged.
 */
package com.ixnodor.transform.design.resource;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.IMessage;

public class ResourcesDataFormat extends DataFormat {

    public ResourcesDataFormat(String name) {
        super(name);
    }

    @Override
    public String getDefaultFieldName() {
        return "New Resource";
    }

    public DesignerType[] getTypes() {
        return DataTypeConstants.getFieldDataTypes();
    }

    public DataField createField(String name, DesignerType type) {
        return new ResourceDataField(name, type);
    }

    public DataFieldSection createSection(String name) {
        return new ResourceSection(name);
    }

    public void synchronizeMessageFields() {
        for (int i = 0; i < getFieldCount(); i++) {
            DataField field = getField(i);
            if (field instanceof ResourceMessageField) {
                ResourceMessageField messageField = (ResourceMessageField) field;
                String messageName = messageField.getOriginalMessageName();
                // The root format's parent is cast to Resources, so the format tree must hang
                // under a Resources element; any other parent raises ClassCastException. The
                // lookup is repeated for each message field.
                Resources resources = (Resources) getRootFormat().getParent();
                IMessage message = resources.getProjectScope().getMessage(messageName);
                if (message != null) {
                    messageField.synchronizeMessageFields(message.getMessageStructure().getNormalizedFormat());
                } else {
                    messageField.synchronizeMessageFields();
                }
            }

        }
    }

    public void diff(final ResourcesDataFormat with, final DiffMessageListener listener) {
        super.diff(with, listener);
    }

}
