/*
 * Operations shared by universal fields and sections: the dictionary-field flag, discrimination
 * checks, length computation, parent and root format lookup, and whether the field is optional in
 * a message.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataFormat;

public interface UniversalField {
    public boolean isDictionaryField();
    public void setDictionaryField(boolean dictField);
    public boolean canAutoDiscriminate();
    public boolean hasFieldDiscriminator();
    public FieldLengthInfo getLengthInfo();
    public DataFormat getParentFormat();
    public DataFormat getRootFormat();
    public boolean isOptionalInMessage();
}
