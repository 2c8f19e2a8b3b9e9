/*
 * Storage for field dictionaries, keyed by FieldDictionaryInfo: it looks up a sub-dictionary,
 * saves one field, or lists all dictionaries. Every operation runs within a SerializationContext
 * and may fail with SerialException.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.List;

public interface FieldDictionary {
    public FieldSubDictionary getFieldDictionary(FieldDictionaryInfo fieldDictionaryInfo, SerializationContext serializationContext) throws SerialException;

    public void saveField(FieldDictionaryInfo fieldDictionaryInfo, DataField field, SerializationContext serializationContext) throws SerialException;

    public List getFieldDictionaries(SerializationContext serializationContext) throws SerialException;
}
