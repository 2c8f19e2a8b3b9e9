/*
 * Static helpers that read a section's field layout from its first element, and that turn
 * exceptions raised during field access into the runtime's own exception types. The section
 * lookups return -1 or null for an empty section instead of failing. A FieldNotFoundException
 * raised during a lookup is rethrown as an unchecked runtime exception that names the field or
 * index. The exception handlers never return normally. Runtime exceptions pass through unchanged,
 * ClassCastException becomes a type mismatch, NullPointerException becomes a null-value error, and
 * anything else is wrapped with the cause attached.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformNullValueException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

public class SectionHelper
{
    // methods for elements

    protected static int getFieldIndex(DataObject obj, String fieldName)
    {
        // Unlike the section version, this does no empty check and passes the lookup straight to
        // the element.
        return obj.getFieldIndex(fieldName);
    }

    // methods for sections

    public static int getFieldIndex(DataObjectSection sec, String fieldName)
    {
        // The index comes from element 0 alone, so it holds for other elements only if they share
        // that layout.
        if (sec.getElementCount() > 0)
        {
            try
            {
                DataObject obj = sec.getElement(0);
                int index = obj.getFieldIndex(fieldName);
                return index;
            }
            catch (FieldNotFoundException e)
            {
                // Covers a failure from either getElement or getFieldIndex, and reports the
                // requested field name.
                throw TransformRuntimeException.createFormatted("SRT577", fieldName); // NOI18N
            }
        }
        // An empty section yields -1, so callers must check for it before using the index.
        return -1;
    }

    public static String getFieldType(DataObjectSection sec, int fieldIndex)
    {
        if (sec.getElementCount() > 0)
        {
            try
            {
                DataObject obj = sec.getElement(0);
                String type = obj.getFieldType(fieldIndex);
                return type;
            }
            catch (FieldNotFoundException e)
            {
                throw TransformRuntimeException.createFormatted("SRT578", String.valueOf(fieldIndex)); // NOI18N
            }
        }
        // An empty section yields null, not a type name.
        return null;
    }

    /**
     * obj is never read here. The message names the field by position, so index 3 gives "Field at
     * index 3".
     */
    public static void handleFieldAccessException(DataObject obj, int fieldIndex, Exception e) throws TransformException
    {
        String fieldNameSubst;

        fieldNameSubst = "Field at index " + fieldIndex; //TODO: i18n;

        // The pass-through checks come first, so exceptions already in the runtime's types are not
        // wrapped again by the generic case at the end.
        if (e instanceof TransformException)
            throw (TransformException)e;
        if (e instanceof TransformRuntimeException)
            throw (TransformRuntimeException)e;
        if (e instanceof ClassCastException)
        {
            FieldTypeMismatchException ftme = FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted("SRT580", fieldNameSubst); // NOI18N
            // The original exception is kept as the detail of the new one.
            ftme.setDetail(e);
            throw ftme;
        }
        if (e instanceof NullPointerException)
            throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT501", fieldNameSubst); // NOI18N
        // Some other exception
        TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT581"); // NOI18N
        tre.setDetail(e);
        throw tre;
    }

    public static void handleFieldAccessException(DataObject obj, String fieldName, Exception e) throws TransformException
    {
        // obj is dropped, so this overload behaves exactly like the name-only one.
        handleFieldAccessException(fieldName, e);
    }

    public static void handleFieldAccessException(String fieldName, Exception e) throws TransformException
    {
        if (e instanceof TransformException)
            throw (TransformException)e;
        if (e instanceof TransformRuntimeException)
            throw (TransformRuntimeException)e;
        if (e instanceof ClassCastException)
        {
            // Here the message uses the field name itself rather than a positional description.
            FieldTypeMismatchException ftme = FieldTypeMismatchException.createFieldTypeMismatchExceptionFormatted("SRT580", fieldName); // NOI18N
            ftme.setDetail(e);
            throw ftme;
        }
        if (e instanceof NullPointerException)
            throw TransformNullValueException.createTransformNullValueExceptionFormatted("SRT501", fieldName); // NOI18N
        // Some other exception
        TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT581"); // NOI18N
        tre.setDetail(e);
        throw tre;
    }

    public static DataObjectMetaInfo getMetaInfo(DataObjectSection section) throws FieldNotFoundException
    {
        // Metadata is taken from element 0, and the method returns null when the section is empty.
        if (section.getElementCount() > 0)
        {
            DataObject obj = section.getElement(0);
            return obj.getMetaInfo();
        }
        return null;
    }
}
