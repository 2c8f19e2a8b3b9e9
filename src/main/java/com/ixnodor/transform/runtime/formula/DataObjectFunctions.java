/*
 * Static formula helpers that read, write and inspect fields of DataObject records and their
 * sections, turn records into XML or JSON text and back, expose the comments and source positions
 * kept in a record's LocationInfo, and treat exception records as TransformException. Typed
 * getters turn a field name into an index, fetch the raw value with getField, and then cast or
 * narrow it, sending any cast failure to handleFieldAccessException. Setters box primitives and
 * call setField. Every XML and JSON entry point builds a fresh TransformContextBasic, copies
 * string-keyed properties into it with prepareContextProperties, and then hands off to
 * DataObjectXML, DataObjectSectionXML or the reflectively loaded JSON support class reached
 * through JSONFunctions. The only state kept between calls is the cached JSON class in
 * JSONFunctions.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.CommentInfo;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionXML;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldId;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldNullException;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LocationInfo;
import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageHelper;
import com.ixnodor.transform.runtime.MessageInfo;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextBasic;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformExceptionHelper;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.UnrecognizedField;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.StringUtils;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Everything here is static except getNestedFieldValue. The unqualified getFieldIndex and
 * handleFieldAccessException calls are not declared in this class and there are no static imports,
 * so they come from SectionHelper or its ancestors.
 */
public class DataObjectFunctions extends SectionHelper {

    /**
     * Returned by getDiscriminatorFieldFromBase only at the top of a base-message chain, when no
     * message in the chain declares a discriminator attribute and the caller asked for a default.
     */
    private static final String DEFAULT_DISCRIMINATOR_FIELD = "__type";

    /**
     * The null tests are answered by the record itself. The name and index overloads differ only
     * in how the field is addressed, and the objIsNotNull pair below simply negates the same
     * calls.
     */
    public static boolean objIsNull(DataObject obj, String fieldName) throws TransformException {
        return obj.isNull(fieldName);
    }

    public static boolean objIsNull(DataObject obj, int fieldIndex) throws TransformException {
        return obj.isNull(fieldIndex);
    }

    public static boolean objIsNotNull(DataObject obj, String fieldName) throws TransformException {
        return !obj.isNull(fieldName);
    }

    public static boolean objIsNotNull(DataObject obj, int fieldIndex) throws TransformException {
        return !obj.isNull(fieldIndex);
    }

    public static void objsetNull(DataObject obj, String fieldName) throws TransformException {
        obj.setNull(fieldName);
    }

    public static void objsetNull(DataObject obj, int fieldIndex) throws TransformException {
        obj.setNull(fieldIndex);
    }

    /**
     * The name overload resolves the index with the inherited getFieldIndex and then reuses the
     * index overload, so both share one conversion path and one error path. Every typed getter
     * below follows this same pattern.
     */
    public static int objGetInt(DataObject obj, String fieldName) throws TransformException {
        return objGetInt(obj, getFieldIndex(obj, fieldName));
    }

    /**
     * getField returns the stored Object unchanged. Any narrowing or failure handling happens in
     * toInt.
     */
    public static int objGetInt(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toInt(value, obj, fieldIndex);
    }

    /**
     * Emptiness is decided by the record or section itself. These overloads add no checks of their
     * own, so a null argument throws NullPointerException.
     */
    public static boolean isEmpty(DataObject obj) {
        return obj.isEmpty();
    }
    public static boolean isEmpty(DataObjectSection section) {
        return section.isEmpty();
    }

    /**
     * Walks a multi-level field id one level at a time, starting from root. For a two-level id,
     * the value named at level 0 must be a section, and the element picked by level 0's index
     * becomes the current record. The field named at level 1 is then read from that element and
     * returned.
     */
    Object getNestedFieldValue(DataObject root, String fieldName) {
        DataObject currObj = root;
        FieldId fieldId = new FieldId(fieldName);
        int levels = fieldId.getFieldLevels();
        for (int i=0;i<levels;i++) {
            String fieldNameAt = fieldId.getFieldNameAt(i);
            // Each name is resolved against the current record, not the root, so later names are
            // relative to the element chosen at the level before.
            int index = currObj.getFieldIndex(fieldNameAt);
            Object value = currObj.getField(index);
            int sectionIndex = fieldId.getFieldIndexAt(i);
            // An intermediate level must hold a DataObjectSection. Any other value, including null
            // (instanceof is false for null), stops the walk with IllegalArgumentException.
            if (i < levels - 1) {
                // This is not the last level.
                if (value instanceof DataObjectSection) {
                    DataObjectSection sec = (DataObjectSection)value;
                    currObj = sec.getElement(sectionIndex);
                } else {
                    throw new IllegalArgumentException("");
                }
            } else {
                // This is the last level
                if (fieldId.isIndexSpecifiedAt(i) && value instanceof DataObjectSection) {
                    DataObjectSection sec = (DataObjectSection)value;
                    currObj = sec.getElement(sectionIndex);
                    return currObj;
                }
                return value;
            }
        }
        // Reached only when the id has zero levels, because every loop pass ends with a return or
        // a throw at the last level.
        return null;
    }

    /**
     * Unlike objGetInt, a null field returns defaultValue here instead of reaching toInt, where a
     * null would fail and go to handleFieldAccessException.
     */
    public static int objGetField(DataObject obj, int fieldIndex, int defaultValue) throws TransformException {
        Object value = obj.getField(fieldIndex);
        if (value == null) {
            return defaultValue;
        } else {
            return toInt(value, obj, fieldIndex);
        }
    }

    /**
     * Any Number is accepted and narrowed with intValue: Double 3.9 gives 3, and Long 5000000000
     * wraps to 705032704. A null value throws NullPointerException and a non-Number throws
     * ClassCastException. Both are caught and passed to handleFieldAccessException.
     */
    private static int toInt(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return ((Number)value).intValue();
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        // Reached only if handleFieldAccessException returns instead of throwing. The same
        // fallback pattern, with 0, null or false, appears in every converter below.
        return 0;
    }

    /**
     * Facets come from the field's metadata, not its value, so they can be read even when the
     * field is null. Lookup failures from getFieldMetaInfo propagate unchanged.
     */
    public static Map getFacets(DataObject obj, int fieldIndex) throws TransformException {
        return obj.getMetaInfo().getFieldMetaInfo(fieldIndex).getFacetsAsMap();
    }

    public static Map getFacets(DataObject obj, String fieldName) throws TransformException {
        return obj.getMetaInfo().getFieldMetaInfo(fieldName).getFacetsAsMap();
    }

    /**
     * The int is boxed through Wrapper.box before storing, so the field receives an object, not a
     * primitive.
     */
    public static void objSetInt(DataObject obj, String fieldName, int value) throws TransformException {
        obj.setField(fieldName, Wrapper.box(value));
    }

    public static void objSetInt(DataObject obj, int fieldIndex, int value) throws TransformException {
        obj.setField(fieldIndex, Wrapper.box(value));
    }

    public static float objGetFloat(DataObject obj, String fieldName) throws TransformException {
        return objGetFloat(obj, getFieldIndex(obj, fieldName));
    }

    public static float objGetFloat(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toFloat(value, obj, fieldIndex);
    }

    /**
     * Any Number is narrowed with floatValue. A Double such as 0.1 becomes the nearest float, and
     * a Long larger than 2^24 can lose low digits. Null and non-Number values go to
     * handleFieldAccessException.
     */
    private static float toFloat(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return ((Number)value).floatValue();
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return 0;
    }

    public static void objSetFloat(DataObject obj, String fieldName, float value) throws TransformException {
        obj.setField(fieldName, Float.valueOf(value));
    }

    public static void objSetFloat(DataObject obj, int fieldIndex, float value) throws TransformException {
        obj.setField(fieldIndex, Float.valueOf(value));
    }

    public static double objGetDouble(DataObject obj, String fieldName) throws TransformException {
        return objGetDouble(obj, getFieldIndex(obj, fieldName));
    }

    public static double objGetDouble(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toDouble(value, obj, fieldIndex);
    }

    /**
     * doubleValue widens ints and floats exactly. A Long above 2^53 can round to a neighbouring
     * double.
     */
    private static double toDouble(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return ((Number)value).doubleValue();
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return 0;
    }

    public static void objSetDouble(DataObject obj, String fieldName, double value) throws TransformException {
        obj.setField(fieldName, Double.valueOf(value));
    }

    public static void objSetDouble(DataObject obj, int fieldIndex, double value) throws TransformException {
        obj.setField(fieldIndex, Double.valueOf(value));
    }

    public static long objGetLong(DataObject obj, String fieldName) throws TransformException {
        return objGetLong(obj, getFieldIndex(obj, fieldName));
    }

    public static long objGetLong(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toLong(value, obj, fieldIndex);
    }

    /**
     * A Double 2.7 gives 2, because longValue truncates toward zero. Null and non-Number values
     * are handed to handleFieldAccessException.
     */
    private static long toLong(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return ((Number)value).longValue();
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return 0;
    }

    public static void objSetLong(DataObject obj, String fieldName, long value) throws TransformException {
        obj.setField(fieldName, Long.valueOf(value));
    }

    public static void objSetLong(DataObject obj, int fieldIndex, long value) throws TransformException {
        obj.setField(fieldIndex, Long.valueOf(value));
    }

    public static String objGetString(DataObject obj, String fieldName) throws TransformException {
        return objGetString(obj, getFieldIndex(obj, fieldName));
    }

    public static String objGetString(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toString(value, obj, fieldIndex);
    }
    /**
     * Only a String passes the cast. Casting null succeeds in Java, so a null field returns null
     * and never reaches handleFieldAccessException. Date, Calendar, BigDecimal, ScaledDecimal,
     * BigInteger and byte[] below behave the same way.
     */
    private static String toString(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (String)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    public static void objSetString(DataObject obj, String fieldName, String value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetString(DataObject obj, int fieldIndex, String value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static DataObjectSection objGetSection(DataObject obj, String fieldName) throws TransformException {
        return objGetSection(obj, getFieldIndex(obj, fieldName));
    }

    /**
     * Reads the section directly from an already converted Variant, without going through any
     * record or field index.
     */
    public static DataObjectSection objGetSection(Variant val) {
        return val.getSection();
    }

    /**
     * Unlike the other getters, the record's own getSection is used instead of getField plus a
     * cast. Whatever it throws is sent to handleFieldAccessException, and null is returned if that
     * handler returns.
     */
    public static DataObjectSection objGetSection(DataObject obj, int fieldIndex) throws TransformException {
        try {
            return obj.getSection(fieldIndex);
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    /**
     * Null in gives null out. Otherwise the record reports the section that holds it.
     */
    public static DataObjectSection objGetParentSection(DataObject obj) throws TransformException {
        if (obj != null) {
            return obj.getParentSection();
        }
        return null;
    }

    /**
     * Moves up two steps: from the section to its owning record, then to the section that holds
     * that record. A null section, or a section with no parent record, gives null.
     */
    public static DataObjectSection objGetParentSection(DataObjectSection sec) throws TransformException {
        if (sec != null) {
            DataObject parent = sec.getParent();
            if (parent != null) {
                return parent.getParentSection();
            }
        }
        return null;
    }

    /**
     * The owner of a section is the record whose field holds it. Null gives null.
     */
    public static DataObject objGetParentObject(DataObjectSection sec) throws TransformException {
        if (sec != null) {
            return sec.getParent();
        }
        return null;
    }

    /**
     * A record's parent record is the owner of its parent section. If the record has no parent
     * section, the section overload receives null and returns null.
     */
    public static DataObject objGetParentObject(DataObject obj) throws TransformException {
        if (obj != null) {
            return objGetParentObject(obj.getParentSection());
        }
        return null;
    }

    public static DataObject objGetObject(DataObject obj, String fieldName) throws TransformException {
        return objGetObject(obj, getFieldIndex(obj, fieldName));
    }

    /**
     * A field holding null returns null, because the cast succeeds. A non-DataObject value throws
     * ClassCastException and goes to handleFieldAccessException, after which null is returned if
     * the handler returns.
     */
    public static DataObject objGetObject(DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (DataObject)obj.getField(fieldIndex);
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
            return null;
        }
    }

    public static Date objGetDate(DataObject obj, String fieldName) throws TransformException {
        return objGetDate(obj, getFieldIndex(obj, fieldName));
    }

    public static Date objGetDate(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toDate(value, obj, fieldIndex);
    }

    private static Date toDate(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (Date)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    public static void objSetDate(DataObject obj, String fieldName, Date value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetDate(DataObject obj, int fieldIndex, Date value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static Calendar objGetISODate(DataObject obj, String fieldName) throws TransformException {
        return objGetISODate(obj, getFieldIndex(obj, fieldName));
    }

    public static Calendar objGetISODate(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toISODate(value, obj, fieldIndex);
    }

    /**
     * Only values stored as Calendar pass the cast. A java.util.Date value here fails and goes to
     * handleFieldAccessException.
     */
    private static Calendar toISODate(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (Calendar)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    public static void objSetISODate(DataObject obj, String fieldName, Calendar value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetISODate(DataObject obj, int fieldIndex, Calendar value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static Variant objGetVariant(DataObject obj, String fieldName) throws TransformException {
        return objGetVariant(obj, getFieldIndex(obj, fieldName));
    }

    public static BigDecimal objGetBigDecimal(DataObject obj, String fieldName) throws TransformException {
        return objGetBigDecimal(obj, getFieldIndex(obj, fieldName));
    }

    /**
     * No cast is done here. Parsing.toVariant gets the raw value together with the field's
     * designer type, so the result depends on how the field is declared. Its exceptions propagate
     * directly instead of going through handleFieldAccessException.
     */
    public static Variant objGetVariant(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return Parsing.toVariant(value, obj.getFieldDesignerType(fieldIndex));
    }

    public static BigDecimal objGetBigDecimal(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toBigDecimal(value, obj, fieldIndex);
    }

    /**
     * The value must already be a BigDecimal. A Double or Long in the field is not converted and
     * fails the cast.
     */
    private static BigDecimal toBigDecimal(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (BigDecimal)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    /**
     * The Variant is unwrapped with getValue before storing. A null Variant throws
     * NullPointerException before setField is reached.
     */
    public static void objSetVariant(DataObject obj, int fieldIndex, Variant value) throws TransformException {
        obj.setField(fieldIndex, value.getValue());
    }

    public static void objSetVariant(DataObject obj, String fieldName, Variant value) throws TransformException {
        obj.setField(fieldName, value.getValue());
    }

    public static void objSetBigDecimal(DataObject obj, String fieldName, BigDecimal value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetBigDecimal(DataObject obj, int fieldIndex, BigDecimal value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static ScaledDecimal objGetScaledDecimal(DataObject obj, String fieldName) throws TransformException {
        return objGetScaledDecimal(obj, getFieldIndex(obj, fieldName));
    }

    public static ScaledDecimal objGetScaledDecimal(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toScaledDecimal(value, obj, fieldIndex);
    }

    private static ScaledDecimal toScaledDecimal(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (ScaledDecimal)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    public static void objSetScaledDecimal(DataObject obj, String fieldName, ScaledDecimal value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetScaledDecimal(DataObject obj, int fieldIndex, ScaledDecimal value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static BigInteger objGetBigInteger(DataObject obj, String fieldName) throws TransformException {
        return objGetBigInteger(obj, getFieldIndex(obj, fieldName));
    }

    public static BigInteger objGetBigInteger(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toBigInteger(value, obj, fieldIndex);
    }

    private static BigInteger toBigInteger(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (BigInteger)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    public static void objSetBigInteger(DataObject obj, String fieldName, BigInteger value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetBigInteger(DataObject obj, int fieldIndex, BigInteger value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static byte[] objGetBinary(DataObject obj, String fieldName) throws TransformException {
        return objGetBinary(obj, getFieldIndex(obj, fieldName));
    }

    public static byte[] objGetBinary(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toBinary(value, obj, fieldIndex);
    }

    private static byte[] toBinary(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (byte[]) value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return null;
    }

    public static void objSetBinary(DataObject obj, String fieldName, byte[] value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetBinary(DataObject obj, int fieldIndex, byte[] value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static boolean objGetBoolean(DataObject obj, String fieldName) throws TransformException {
        return objGetBoolean(obj, getFieldIndex(obj, fieldName));
    }

    public static boolean objGetBoolean(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toBoolean(value, obj, fieldIndex);
    }

    /**
     * Unboxing happens after the cast, so a null field throws NullPointerException. Unlike the
     * String getter, it goes to handleFieldAccessException.
     */
    private static boolean toBoolean(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (Boolean)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return false;
    }

    /**
     * Booleans go through Wrapper.box, like ints. Float, double and long setters use valueOf, and
     * the char setters below rely on Java autoboxing.
     */
    public static void objSetBoolean(DataObject obj, String fieldName, boolean value) throws TransformException {
        obj.setField(fieldName, Wrapper.box(value));
    }

    public static void objSetBoolean(DataObject obj, int fieldIndex, boolean value) throws TransformException {
        obj.setField(fieldIndex, Wrapper.box(value));
    }

    public static char objGetCharacter(DataObject obj, String fieldName) throws TransformException {
        return objGetCharacter(obj, getFieldIndex(obj, fieldName));
    }

    public static char objGetCharacter(DataObject obj, int fieldIndex) throws TransformException {
        Object value = obj.getField(fieldIndex);
        return toCharacter(value, obj, fieldIndex);
    }

    /**
     * As with booleans, a null field fails on unboxing to char and goes to
     * handleFieldAccessException. The 0 fallback is the NUL character.
     */
    private static char toCharacter(Object value, DataObject obj, int fieldIndex) throws TransformException {
        try {
            return (Character)value;
        } catch (Exception e) {
            handleFieldAccessException(obj, fieldIndex, e);
        }
        return 0;
    }

    public static void objSetCharacter(DataObject obj, String fieldName, char value) throws TransformException {
        obj.setField(fieldName, value);
    }

    public static void objSetCharacter(DataObject obj, int fieldIndex, char value) throws TransformException {
        obj.setField(fieldIndex, value);
    }

    public static int objGetFieldCount(DataObject obj) throws TransformException {
        return obj.getFieldCount();
    }

    /**
     * With excludeNullFields, a section field counts only when non-empty, and any other field
     * counts when isNotNull reports true. For example, a record with an empty section, a null
     * string and a set int gives 1 with true and 3 with false. A section field holding null fails
     * the instanceof test and is judged by isNotNull.
     */
    public static int objGetFieldCount(DataObject dataObject, boolean excludeNullFields) throws TransformException {
        int fieldCount = dataObject.getFieldCount();
        if (excludeNullFields) {
            int availableFieldCount = 0;
            for (int i = 0; i < fieldCount; i++) {
                Object field = dataObject.getField(i);
                if (field instanceof DataObjectSection) {
                    DataObjectSection section = (DataObjectSection) field;
                    if (!section.isEmpty()) {
                        availableFieldCount++;
                    }
                } else {
                    if (dataObject.isNotNull(i)) {
                        availableFieldCount++;
                    }
                }
            }
            return availableFieldCount;
        } else {
            return fieldCount;
        }
    }
    
    public static DataObjectMetaInfo objGetMetaData(DataObject obj) throws TransformException {
        return obj.getMetaInfo();
    }

    /**
     * All four public overloads find the field's FieldMetaInfo and hand it to the private helper
     * below. They differ only in whether they start from a record or a metadata object, and
     * whether the field is given by index or name.
     */
    public static DataObjectMetaInfo objGetSectionMetaData(DataObject obj, int index) throws TransformException {
        FieldMetaInfo fieldMetaInfo = obj.getMetaInfo().getFieldMetaInfo(index);
        return objGetSectionMetaData(fieldMetaInfo);
    }

    public static DataObjectMetaInfo objGetSectionMetaData(DataObjectMetaInfo obj, int index) throws TransformException {
        FieldMetaInfo fieldMetaInfo = obj.getFieldMetaInfo(index);
        return objGetSectionMetaData(fieldMetaInfo);
    }

    public static DataObjectMetaInfo objGetSectionMetaData(DataObjectMetaInfo obj, String fieldName) throws TransformException {
        FieldMetaInfo fieldMetaInfo = obj.getFieldMetaInfo(fieldName);
        return objGetSectionMetaData(fieldMetaInfo);
    }

    public static DataObjectMetaInfo objGetSectionMetaData(DataObject obj, String fieldName) throws TransformException {
        FieldMetaInfo fieldMetaInfo = obj.getMetaInfo().getFieldMetaInfo(fieldName);
        return objGetSectionMetaData(fieldMetaInfo);
    }

    /**
     * Only SectionMetaInfo carries nested record metadata. Any other field kind, and null
     * metadata, gives null instead of an error.
     */
    private static DataObjectMetaInfo objGetSectionMetaData(FieldMetaInfo fieldMetaInfo) {
        if (fieldMetaInfo instanceof SectionMetaInfo) {
            SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldMetaInfo;
            return sectionMetaInfo.getDataObjectMetaInfo();
        }
        return null;
    }

    public static int objGetFieldCount(DataObjectMetaInfo obj) throws TransformException {
        return obj.getFieldCount();
    }

    /**
     * Uses getFieldIndexIfExists on the metadata, not the inherited getFieldIndex that the typed
     * getters use, so a missing name is handled by that metadata method instead.
     */
    public static int objGetFieldIndex(DataObject obj, String fieldName) throws TransformException {
        return obj.getMetaInfo().getFieldIndexIfExists(fieldName);
    }

    public static int objGetFieldIndex(DataObjectMetaInfo obj, String fieldName) throws TransformException {
        return obj.getFieldIndexIfExists(fieldName);
    }

    /**
     * FieldNotFoundException becomes an empty string. Other exceptions propagate. The field type
     * and field id lookups below follow the same rule.
     */
    public static String objGetFieldName(DataObject obj, int fieldIndex) throws TransformException {
        try {
            return obj.getFieldName(fieldIndex);
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    public static String objGetFieldName(DataObjectMetaInfo obj, int fieldIndex) throws TransformException {
        try {
            return obj.getFieldName(fieldIndex);
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    public static String objGetFieldType(DataObject obj, int fieldIndex) throws TransformException {
        try {
            return obj.getFieldType(fieldIndex);
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    /**
     * A field that cannot be found is reported as not optional instead of throwing.
     */
    public static boolean objIsFieldOptional(DataObject obj, int fieldIndex) throws TransformException {
        try {
            return obj.getMetaInfo().getFieldMetaInfo(fieldIndex).isOptional();
        } catch (FieldNotFoundException e) {
            return false;
        }
    }

    /**
     * The String argument is passed to the record's String overload of getFieldType, so it
     * addresses the field by name.
     */
    public static String objGetFieldType(DataObject obj, String fieldIndex) throws TransformException {
        try {
            return obj.getFieldType(fieldIndex);
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    public static String objGetFieldType(DataObjectMetaInfo obj, int fieldIndex) throws TransformException {
        try {
            return obj.getFieldType(fieldIndex);
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    public static String objGetFieldId(DataObject obj, int fieldIndex) throws TransformException {
        try {
            return obj.getFieldID(fieldIndex);
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    /**
     * The name is resolved with the metadata's getFieldIndex. A FieldNotFoundException from that
     * lookup or from getFieldID gives an empty string.
     */
    public static String objGetFieldId(DataObject obj, String name) throws TransformException {
        try {
            return obj.getFieldID(obj.getMetaInfo().getFieldIndex(name));
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    /**
     * Returns the id of the record itself, not of one of its fields. The section overload below
     * does the same for a section.
     */
    public static String objGetFieldId(DataObject obj) throws TransformException {
        try {
            return obj.getID();
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    public static String objGetFieldId(DataObjectSection obj) throws TransformException {
        try {
            return obj.getID();
        } catch (FieldNotFoundException e) {
            return "";
        }
    }

    public static String toText(DataObject obj) throws TransformException {
        return toText(obj, null);
    }

    /**
     * A null record gives the four-letter text "null" instead of an exception. Properties are
     * copied into a context created for this call only, so nothing carries over to later calls.
     */
    public static String toText(DataObject obj, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext transformContext = new TransformContextBasic();
            prepareContextProperties(properties, transformContext);
            return obj.toXMLString(transformContext);
        } else {
            return "null";
        }
    }

    public static String toText(DataObjectSection sec) throws TransformException {
        return toText(sec, null);
    }

    /**
     * Same as the record form, but DataObjectSection's own toXMLString builds the text.
     */
    public static String toText(DataObjectSection sec, Map properties) throws TransformException {
        if (sec != null) {
            TransformContext transformContext = new TransformContextBasic();
            prepareContextProperties(properties, transformContext);
            return sec.toXMLString(transformContext);
        } else {
            return "null";
        }
    }

    public static void fromText(DataObject obj, String text) throws TransformException {
        fromText(obj, text, null);
    }

    /**
     * Fills an existing record from XML text. A null record is ignored and the text is never read.
     * With a non-null record, a null text fails inside the StringReader constructor with
     * NullPointerException.
     */
    public static void fromText(DataObject obj, String text, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext transformContext = new TransformContextBasic();
            prepareContextProperties(properties, transformContext);
            DataObjectXML.fromXML(obj, new StringReader(text), transformContext);
        }
    }

    public static void fromText(DataObject obj, RawMessage rawMessage) throws TransformException {
        fromText(obj, rawMessage, null);
    }

    /**
     * Same as the String form, but the RawMessage goes straight to DataObjectXML.fromXML without
     * being wrapped in a reader.
     */
    public static void fromText(DataObject obj, RawMessage rawMessage, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext transformContext = new TransformContextBasic();
            prepareContextProperties(properties, transformContext);
            DataObjectXML.fromXML(obj, rawMessage, transformContext);
        }
    }

    public static DataObject parseXML(String messageName, String text) throws TransformException {
        return parseXML(messageName, text, null);
    }

    /**
     * Creates a new record of the named message instead of filling one. There is no null check
     * here, so null arguments go straight to the StringReader or to DataObjectXML.parseXML.
     */
    public static DataObject parseXML(String messageName,
            String text, Map properties) throws TransformException {
        TransformContext transformContext = new TransformContextBasic();
        prepareContextProperties(properties, transformContext);
        return DataObjectXML.parseXML(messageName, new StringReader(text), transformContext);
    }

    public static DataObject parseXML(String messageName, RawMessage rawMessage) throws TransformException {
        return parseXML(messageName, rawMessage, null);
    }

    public static DataObject parseXML(String messageName,
            RawMessage rawMessage, Map properties) throws TransformException {
        TransformContext transformContext = new TransformContextBasic();
        prepareContextProperties(properties, transformContext);
        return DataObjectXML.parseXML(messageName, rawMessage, transformContext);
    }

    public static void fromText(DataObjectSection obj, String text) throws TransformException {
        fromText(obj, text, null);
    }

    /**
     * The section forms mirror the record forms, but DataObjectSectionXML does the parsing. A null
     * section is also ignored here.
     */
    public static void fromText(DataObjectSection obj, String text, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext context = new TransformContextBasic();
            prepareContextProperties(properties, context);
            DataObjectSectionXML.fromXML(obj, new StringReader(text), context);
        }
    }

    public static void fromText(DataObjectSection obj, RawMessage rawMessage) throws TransformException {
        fromText(obj, rawMessage, null);
    }

    public static void fromText(DataObjectSection obj, RawMessage rawMessage, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext context = new TransformContextBasic();
            prepareContextProperties(properties, context);
            DataObjectSectionXML.fromXML(obj, rawMessage, context);
        }
    }

    /**
     * Never returns normally. An InvocationTargetException whose target is a TransformException is
     * rethrown as that target. Everything else, including other targets, is wrapped as "Unexpected
     * error" with the original throwable as its cause.
     */
    private static void handleException(Throwable e) throws TransformException {
        if (e instanceof InvocationTargetException) {
            Throwable targetException = ((InvocationTargetException) e).getTargetException();
            if (targetException instanceof TransformException) {
                throw (TransformException) targetException;
            }
        }
        throw new TransformException("Unexpected error", e);
    }
    
    /**
     * Reflection bridge to a JSON support class loaded by name. Each entry point looks up a static
     * method by exact parameter types and invokes it with a null receiver. ClassNotFound,
     * NoSuchMethod and IllegalAccess failures become TransformException. An exception thrown
     * inside the invoked method is unwrapped from InvocationTargetException and rethrown as-is
     * when it is already a TransformException, otherwise wrapped.
     */
    static class JSONFunctions {
        
        /**
         * Null until getJSONClass succeeds. A failed load throws before assignment, so the field
         * stays null and the next call tries again.
         */
        static Class jsonClass;

        /**
         * The looked-up signature must match exactly: DataObject, DataObjectMetaInfo,
         * ExceptionHandler, TransformContext. The record's metadata and
         * DRACONIAN_EXCEPTION_HANDLER are supplied here. obj is dereferenced for its metadata, so
         * it must be non-null, which toJSON checks before calling.
         */
        public static String serialize(DataObject obj, TransformContext transformContext) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method serialize = cls.getMethod("serialize", 
                        DataObject.class, DataObjectMetaInfo.class, 
                        ExceptionHandler.class, TransformContext.class);
                return (String) serialize.invoke(null, obj, obj.getMetaInfo(), 
                        ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, transformContext);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }

        /**
         * The section signature has no metadata parameter: DataObjectSection, ExceptionHandler,
         * TransformContext.
         */
        public static String serialize(DataObjectSection obj, TransformContext transformContext) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method serialize = cls.getMethod("serialize", 
                    DataObjectSection.class, 
                    ExceptionHandler.class, TransformContext.class);
                return (String) serialize.invoke(null, obj, 
                        ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER, 
                        transformContext);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }

        /**
         * A TransformException passes through unchanged. Anything else is wrapped and keeps its
         * own message, which may be null.
         */
        private static TransformException toTransformException(Throwable e) {
            if (e instanceof TransformException) {
                return (TransformException)e;
            }
            return new TransformException(e.getMessage(), e);
        }
        
        /**
         * The two-argument overloads pass a null context to the support method instead of creating
         * one.
         */
        public static void parse(DataObject obj, String jsonText) throws TransformException {
            parse(obj, jsonText, null);
        }

        public static void parse(DataObject obj, String jsonText, TransformContext cxt) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method parse = cls.getMethod("parse", 
                    DataObject.class, String.class, TransformContext.class);
                parse.invoke(null, obj, jsonText, cxt);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }
        
        /**
         * Looks up parseMessage(String, String, TransformContext) and casts its result. It returns
         * a new record instead of filling one.
         */
        public static DataObject parseMessage(String messageName, String jsonText, TransformContext context) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method parse = cls.getMethod("parseMessage", String.class, String.class, TransformContext.class);
                return (DataObject)parse.invoke(null, messageName, jsonText, context);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }

        public static void parse(DataObject obj, RawMessage rawMessage) throws TransformException {
            parse(obj, rawMessage, null);
        }

        /**
         * The method is looked up with an InputSource parameter, so the RawMessage passed must be
         * assignable to InputSource for Method.invoke to accept it. The same rule applies to the
         * RawMessage overloads below.
         */
        public static void parse(DataObject obj, RawMessage rawMessage, TransformContext cxt) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method parse = cls.getMethod("parse", 
                    DataObject.class, InputSource.class, TransformContext.class);
                parse.invoke(null, obj, rawMessage, cxt);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }        
        
        public static DataObject parseMessage(String messageName, RawMessage rawMessage, TransformContext context) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method parse = cls.getMethod("parseMessage", 
                    String.class, InputSource.class, TransformContext.class);
                return (DataObject)parse.invoke(null, messageName, rawMessage, context);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }

        public static void parse(DataObjectSection obj, String jsonText) throws TransformException {
            parse(obj, jsonText, null);
        }

        public static void parse(DataObjectSection obj, String jsonText, TransformContext cxt) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method parse = cls.getMethod("parse", 
                    DataObjectSection.class, String.class, TransformContext.class);
                parse.invoke(null, obj, jsonText, cxt);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }

        public static void parse(DataObjectSection obj, RawMessage rawMessage) throws TransformException {
            parse(obj, rawMessage, null);
        }

        public static void parse(DataObjectSection obj, RawMessage rawMessage, TransformContext context) throws TransformException {
            try {
                Class cls = getJSONClass();
                Method parse = cls.getMethod("parse", 
                    DataObjectSection.class, InputSource.class, TransformContext.class);
                parse.invoke(null, obj, rawMessage, context);
            } catch (ClassNotFoundException|IllegalAccessException|NoSuchMethodException se) {
                throw toTransformException(se);
            } catch (InvocationTargetException e) {
                throw toTransformException(e.getTargetException());
            }
        }
        
        /**
         * Loads the support class by its fully qualified name through MessageFunctions.loadClass
         * on first use and caches it in jsonClass.
         */
        private static Class getJSONClass() throws ClassNotFoundException {
            if (jsonClass == null) {
                jsonClass = MessageFunctions.loadClass("com.ixnodor.transform.runtime.json.MessageJSONSupport");                    
            }
            return jsonClass;
        }
        
    }    
    
    public static String toJSON(DataObject obj) throws TransformException {
        return toJSON(obj, null);
    }

    /**
     * Same null convention as toText: a null record gives the text "null". The serialized JSON is
     * produced by JSONFunctions.serialize with a fresh context.
     */
    public static String toJSON(DataObject obj, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext transformContext = new TransformContextBasic();
            prepareContextProperties(properties, transformContext);
            return JSONFunctions.serialize(obj, transformContext);
        } else {
            return "null";
        }
    }

    public static String toJSON(DataObjectSection obj) throws TransformException {
        return toJSON(obj, null);
    }

    public static String toJSON(DataObjectSection obj, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext transformContext = new TransformContextBasic();
            prepareContextProperties(properties, transformContext);
            return JSONFunctions.serialize(obj, transformContext);
        } else {
            return "null";
        }
    }
    
    /**
     * A null map leaves the context untouched. Only String keys are copied, and their values are
     * passed on unchanged. For example, a map with keys "mode" and 7 sets only "mode" on the
     * context.
     */
    private static void prepareContextProperties(Map properties, TransformContext cxt) {
        if (properties != null) {
            Iterator it = properties.getIterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (key instanceof String) {
                    String prop = (String) key;
                    cxt.setProperty(prop, properties.get(key));
                }
            }
        }
    }
    
    public static void fromJSON(DataObject obj, String jsonText) throws TransformException {
        fromJSON(obj, jsonText, null);
    }

    /**
     * A null record is ignored without reading the text. Otherwise the JSON is parsed into the
     * existing record through JSONFunctions.parse.
     */
    public static void fromJSON(DataObject obj, String jsonText, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext context = new TransformContextBasic();
            prepareContextProperties(properties, context);
            JSONFunctions.parse(obj, jsonText, context);
        }
    }

    /**
     * Unlike the other fromJSON forms, no context is built here. The two-argument
     * JSONFunctions.parse passes a null context to the support method.
     */
    public static void fromJSON(DataObject obj, RawMessage rawMessage) throws TransformException {
        if (obj != null) {
            JSONFunctions.parse(obj, rawMessage);
        }
    }

    public static void fromJSON(DataObject obj, RawMessage rawMessage, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext context = new TransformContextBasic();
            prepareContextProperties(properties, context);
            JSONFunctions.parse(obj, rawMessage, context);
        }
    }

    public static DataObject parseJSON(String messageName, String jsonText) throws TransformException {
        return parseJSON(messageName, jsonText, null);
    }

    /**
     * Creates a new record of the named message from JSON text. There is no null guard, so
     * failures come from the support class.
     */
    public static DataObject parseJSON(String messageName,
            String jsonText, Map properties) throws TransformException {
        TransformContext transformContext = new TransformContextBasic();
        prepareContextProperties(properties, transformContext);
        return JSONFunctions.parseMessage(messageName, jsonText, transformContext);
    }

    public static DataObject parseJSON(String messageName, RawMessage rawMessage) throws TransformException {
        return parseJSON(messageName, rawMessage, null);
    }

    public static DataObject parseJSON(String messageName,
            RawMessage rawMessage, Map properties) throws TransformException {
        TransformContext transformContext = new TransformContextBasic();
        prepareContextProperties(properties, transformContext);
        return JSONFunctions.parseMessage(messageName, rawMessage, transformContext);
    }

    public static void fromJSON(DataObjectSection obj, String jsonText) throws TransformException {
        fromJSON(obj, jsonText, null);
    }

    /**
     * The section forms mirror the record forms. A null section is ignored, and a context is
     * created when properties are given or null.
     */
    public static void fromJSON(DataObjectSection obj, String jsonText, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext context = new TransformContextBasic();
            prepareContextProperties(properties, context);
            JSONFunctions.parse(obj, jsonText, context);
        }
    }

    public static void fromJSON(DataObjectSection obj, RawMessage rawMessage) throws TransformException {
        fromJSON(obj, rawMessage, null);
    }

    public static void fromJSON(DataObjectSection obj, RawMessage rawMessage, Map properties) throws TransformException {
        if (obj != null) {
            TransformContext context = new TransformContextBasic();
            prepareContextProperties(properties, context);
            JSONFunctions.parse(obj, rawMessage, context);
        }
    }

    /**
     * Compares references, not contents. Two separately parsed records with identical fields
     * compare unequal, and two nulls compare equal.
     */
    public static boolean equal(DataObject obj1, DataObject obj2) {
        return obj1 == obj2;
    }

    public static boolean notEqual(DataObject obj1, DataObject obj2) {
        return obj1 != obj2;
    }

    /**
     * The record must carry a LocationInfo. A null one throws NullPointerException here, unlike
     * the getStartLine family, which checks for null.
     */
    public static void addComment(DataObject obj, int fieldIndex, String comment) {
        LocationInfo locationInfo = obj.getLocationInfo();
        locationInfo.addComment(fieldIndex, comment);
    }

    /**
     * The name is resolved with the record's own getFieldIndex, not the inherited helper used by
     * the typed getters.
     */
    public static void addComment(DataObject obj, String fieldName, String comment) {
        LocationInfo locationInfo = obj.getLocationInfo();
        locationInfo.addComment(obj.getFieldIndex(fieldName), comment);
    }

    /**
     * Attaches the comment to the record as a whole instead of to a field.
     */
    public static void addComment(DataObject obj, String comment) {
        LocationInfo locationInfo = obj.getLocationInfo();
        locationInfo.addComment(comment);
    }

    /**
     * The stored comment list is copied into a new StringList. A field with no comment gives an
     * empty list, never null. Every entry must be a String, or toArray with a String[] throws
     * ArrayStoreException.
     */
    public static StringList getComments(DataObject obj, int fieldIndex) {
        LocationInfo locationInfo = obj.getLocationInfo();
        CommentInfo fieldComment = locationInfo.getComment(fieldIndex);
        if (fieldComment != null) {
            List comments = fieldComment.getComments();
            return new StringList((String[]) comments.toArray(new String[comments.size()]));
        } else {
            return new StringList();
        }
    }

    /**
     * The String argument is passed to the String overload of LocationInfo.getComment, which
     * addresses the field by name.
     */
    public static StringList getComments(DataObject obj, String fieldIndex) {
        LocationInfo locationInfo = obj.getLocationInfo();
        CommentInfo fieldComment = locationInfo.getComment(fieldIndex);
        if (fieldComment != null) {
            List comments = fieldComment.getComments();
            return new StringList((String[]) comments.toArray(new String[comments.size()]));
        } else {
            return new StringList();
        }
    }

    /**
     * Reads the record-level comments added by the single-argument addComment.
     */
    public static StringList getComments(DataObject obj) {
        LocationInfo locationInfo = obj.getLocationInfo();
        CommentInfo fieldComment = locationInfo.getComment();
        if (fieldComment != null) {
            List comments = fieldComment.getComments();
            return new StringList((String[]) comments.toArray(new String[comments.size()]));
        } else {
            return new StringList();
        }
    }

    /**
     * -1 means no position is known, either because the record has no LocationInfo or because the
     * LocationInfo has no locator. The other start and end getters use the same convention.
     */
    public static int getStartLine(DataObject obj) {
        LocationInfo locationInfo = obj.getLocationInfo();
        if (locationInfo != null) {
            Locator location = locationInfo.getLocation();
            if (location != null) {
                return location.getLine();
            }
        }
        return -1;
    }

    public static int getStartColumn(DataObject obj) {
        LocationInfo locationInfo = obj.getLocationInfo();
        if (locationInfo != null) {
            Locator location = locationInfo.getLocation();
            if (location != null) {
                return location.getColumn();
            }
        }
        return -1;
    }

    public static int getEndLine(DataObject obj) {
        LocationInfo locationInfo = obj.getLocationInfo();
        if (locationInfo != null) {
            Locator location = locationInfo.getLocation();
            if (location != null) {
                return location.getEndLine();
            }
        }
        return -1;
    }

    public static int getEndColumn(DataObject obj) {
        LocationInfo locationInfo = obj.getLocationInfo();
        if (locationInfo != null) {
            Locator location = locationInfo.getLocation();
            if (location != null) {
                return location.getEndColumn();
            }
        }
        return -1;
    }

    /**
     * Same as getStartLine(DataObject), but reads the locator recorded for one field, given by
     * index.
     */
    public static int getStartLine(DataObject obj, int fieldIndexOrName) {
        LocationInfo locationInfo = obj.getLocationInfo();
        if (locationInfo != null) {
            Locator location = locationInfo.getFieldLocation(fieldIndexOrName);
            if (location != null) {
                return location.getLine();
            }
        }
        return -1;
    }

    /**
     * Same lookup, but the field is addressed through the String overload of getFieldLocation.
     */
    public static int getStartLine(DataObject obj, String fieldIndexOrName) {
        LocationInfo locationInfo = obj.getLocationInfo();
        if (locationInfo != null) {
            Locator location = locationInfo.getFieldLocation(fieldIndexOrName);
            if (location != null) {
                return location.getLine();
            }
        }
        return -1;
    }

    /**
     * Turns the helper's null "not found" into an empty string so formula callers always get a
     * String.
     */
    public static String getFieldAt(DataObject obj, int line, int column) {
        String fieldId = getFieldAt0(obj, line, column);
        if (fieldId == null) {
            fieldId = "";
        }
        return fieldId;
    }

    /**
     * Depth-first search over fields in index order. For a section field, each element is searched
     * recursively before the field's own span is tested, so the innermost field covering the
     * position wins over its container. For example, a position inside element 0 of a section
     * field, where that section's own span also covers it, returns the nested field's id. The
     * first match in field order ends the search.
     */
    private static String getFieldAt0(DataObject obj, int line, int column) {
        int fieldCount = obj.getFieldCount();
        LocationInfo locationInfo = obj.getLocationInfo();
        DataObjectMetaInfo dataObjectMetaInfo = obj.getMetaInfo();

        for (int i = 0; i < fieldCount; i++) {
            // Recursion is tried only for fields whose metadata says they are sections. The value
            // may be a DataObjectSection or a single DataObject, and both shapes are searched.
            if (dataObjectMetaInfo.isSection(i)) {
                Object fieldObj = obj.getField(i);
                if (fieldObj instanceof DataObjectSection) {
                    DataObjectSection sec = (DataObjectSection) fieldObj;

                    for (int j = 0; j < sec.getElementCount(); j++) {
                        DataObject subObj = sec.getElement(j);
                        String fieldId = getFieldAt0(subObj, line, column);
                        if (fieldId != null) {
                            return fieldId;
                        }
                    }
                }
                if (fieldObj instanceof DataObject) {
                    DataObject subObj = (DataObject) fieldObj;
                    String fieldId = getFieldAt0(subObj, line, column);
                    if (fieldId != null) {
                        return fieldId;
                    }
                }
            }
            // Every field, including section fields whose children did not match, is then tested
            // against its own locator. locationInfo is used without a null check, so a record with
            // fields must carry location info.
            Locator locator = locationInfo.getFieldLocation(i);
            if (locator != null && contains(locator, line, column)) {
                return obj.getFieldID(i);
            }
        }
        return null;
    }

    private static boolean contains(Locator locator, int line, int column) {
        if (after(locator, line, column)) {
            if (before(locator, line, column)) {
                return true;
            } else if (locator.getEndLine() == -1 && locator.getLine() == line) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start is inclusive. A start column of -1 accepts any column on the start line.
     */
    static boolean after(Locator locator, int line, int column) {
        if (locator.getLine() < line) {
            return true;
        }
        return (locator.getLine() == line) && (locator.getColumn() == -1 || locator.getColumn() <= column);
    }

    /**
     * End is exclusive. An end column of -1 accepts any column on the end line. An end line of -1
     * never passes here, which is why contains handles it separately.
     */
    static boolean before(Locator locator, int line, int column) {
        if (locator.getEndLine() > line) {
            return true;
        }
        return (locator.getEndLine() == line) && (locator.getEndColumn() == -1 || locator.getEndColumn() > column);
    }

    // Utility functions.
    public static String fieldIdToFieldName(String fieldId) {
        // These FieldId helpers parse their string argument into a new FieldId on every call and
        // keep nothing between calls.
        return new FieldId(fieldId).getQualifiedFieldName();
    }

    public static int length(String fieldId) {
        return new FieldId(fieldId).length();
    }

    /**
     * Compares the parsed FieldId objects with FieldId.equals instead of comparing the raw
     * strings.
     */
    public static boolean fieldIdEquals(String fieldId1, String fieldId2) {
        return new FieldId(fieldId1).equals(new FieldId(fieldId2));
    }

    public static String getCanonicalFieldId(String fieldId) {
        return new FieldId(fieldId).getFieldId();
    }

    public static String getParent(String fieldId1) {
        return new FieldId(fieldId1).getParentFieldId().toString();
    }

    /**
     * getComponentName and getComponentIndex read the name and the index of one level of the id,
     * the same accessors getNestedFieldValue uses for each level.
     */
    public static String getComponentName(String fieldId, int index) {
        return new FieldId(fieldId).getFieldNameAt(index);
    }

    public static int getComponentIndex(String fieldId, int index) {
        return new FieldId(fieldId).getFieldIndexAt(index);
    }

    /**
     * The record must be an ExceptionObject. Any other record throws ClassCastException.
     */
    public static void setExceptionProperty(DataObject obj, String name, String value) {
        ExceptionObject ex = (ExceptionObject)obj;
        ex.setContextProperty(name, value);
    }

    /**
     * Any non-String property value, including null or a missing property, is read as an empty
     * string.
     */
    public static String getExceptionProperty(DataObject obj, String name) {
        ExceptionObject ex = (ExceptionObject)obj;
        Object value = ex.getContextProperty(name);

        if (value instanceof String)
            return (String)value;
        else
            return "";
    }

    // Exception object convenience functions
    /**
     * Convenience function to grab the batch transformers collected exception
     * @param record variant
     * @return TransformException may contain exceptions
     */
    public static TransformException getBatchException(DataObject record) {
        // A null record gives null. A property value that is neither null nor a TransformException
        // throws ClassCastException.
        TransformException tex = null;
        if (record != null) {
            tex = (TransformException)record.getProperty("cascaded-exceptions");
        }
        return tex;
    }
    /**
    * Convenience function to print the stack trace of the Transform exception.
    * @param exObj
    @return String containing the stack trace
    @see TransformExceptionHelper
    */
    public static String getStackTrace(DataObject exObj) {
        // toTransformException accepts TransformException and ExceptionObject records. Anything
        // else throws a runtime exception, and this applies to all the exception helpers below.
        TransformException transformException = toTransformException(exObj);
        return TransformExceptionHelper.getStackTrace(transformException, false);
    }
    /**
     * Returns the cause to the caller in string form.
    @param exObj the transform exception obj
    @return a string representation of the cause
    @see TransformExceptionHelper
    */
    public static String getCause(DataObject exObj) {
        return getCause(exObj, false);
    }
    /**
     * Returns the cause to the caller in string form.
    @param exObj the transform exception obj
    @param includeStackTrace whether stack trace is to be included or not.
    @return a string representation of the cause
    @see TransformExceptionHelper
    */
    public static String getCause(DataObject exObj, boolean includeStackTrace) {
        // Gives null when there is no cause. The flag chooses between the full stack trace of the
        // cause and its short toString form.
        TransformException transformException = toTransformException(exObj);
        Throwable cause = transformException.getCause();
        if (cause != null) {
            if (includeStackTrace) {
                return TransformExceptionHelper.getStackTrace(cause, false);
            }
            else {
                return cause.toString();
            }
        }
        return null;
    }
    /**
    * Convenience function to get at the transform exception message
    * @param exObj
    @return a string representation of the exception message
    @see TransformExceptionHelper
    */
    public static String getMessage(DataObject exObj) {
        TransformException transformException = toTransformException(exObj);
        return transformException.getMessage();
    }
    /**
    * Convenience function to localize the exception object
    * @param exObj
    @param language
    @see TransformExceptionHelper
    */
    public static void localizeException(DataObject exObj, String language) {
        // Calls the three-argument form with an empty country, so only the language is given.
        localizeException(exObj, language, "");
    }
    /**
    * Convenience function to localize the exception object
    * @param exObj
    @param language
    @param country
    @see TransformExceptionHelper
    */
    public static void localizeException(DataObject exObj, String language, String country) {
        TransformExceptionHelper.localizeException(toTransformException(exObj), language, country);
    }

    /**
     * Selected instead of the Map overload by its boolean argument. It serializes an exception
     * record through TransformExceptionHelper, not the generic record XML writer.
     */
    public static String toText(DataObject exObj, boolean includeStackTrace) {
        TransformException transformException = toTransformException(exObj);
        return TransformExceptionHelper.toXMLString(transformException, false, includeStackTrace);
    }

    /**
     * The batch getters read fixed properties and cast them. A null record throws
     * NullPointerException, and a property of another type throws ClassCastException.
     */
    public static DataObject getBatchObject(DataObject record) {
        return (DataObject) record.getProperty("batch-object");
    }
    public static String getBatchSection(DataObject record) {
        return (String) record.getProperty("batch-section");
    }
    public static String getBatchCallbackType(DataObject record) {
        return (String) record.getProperty("event-type");
    }

    /**
     * Null in gives null out. Otherwise the record reports its own message name.
     */
    public static String getMessageName(DataObject obj) {
        if(obj != null) {
            return obj.getMessageName();
        } else {
            return null;
        }
    }

    /**
     * Returns only the immediate base message. Null when the record is null, its metadata is not a
     * DataObjectMetaInfoImpl, or it has no base.
     */
    public static String getBaseMessageName(DataObject obj) {
        if (obj != null) {
            DataObjectMetaInfo baseMetaInfo = getBaseMetaInfo(obj.getMetaInfo());
            if (baseMetaInfo != null) {
                return baseMetaInfo.getName();
            }
        }
        return null;
    }

    /**
     * Walks the base chain nearest first and excludes the record's own message. For C extending B
     * extending A, a C record gives [B, A]. A null record gives an empty list.
     */
    public static StringList getAncestorBaseMessageNames(DataObject obj) {
        StringList baseMessages = new StringList();
        if (obj != null) {
            for (DataObjectMetaInfo baseMetaInfo = getBaseMetaInfo(obj.getMetaInfo()); baseMetaInfo != null; baseMetaInfo = getBaseMetaInfo(baseMetaInfo)) {
                baseMessages.add(baseMetaInfo.getName());
            }
        }
        return baseMessages;
    }

    /**
     * Only DataObjectMetaInfoImpl exposes a base. Any other metadata type, or null, ends the
     * chain.
     */
    private static DataObjectMetaInfo getBaseMetaInfo(DataObjectMetaInfo metaInfo) {
        if (metaInfo instanceof DataObjectMetaInfoImpl) {
            return ((DataObjectMetaInfoImpl) metaInfo).getBaseMetaInfo();
        }
        return null;
    }

    public static String getDiscriminatorField(String messageName) throws TransformException {
        return getDiscriminatorField(messageName, false);
    }

    /**
     * Resolution order: an empty or null name gives null; then the message's own
     * "discriminator.field.name" attribute; then the base message, recursively. For example, if
     * Dog has no attribute but its base Animal declares "kind", the result is "kind". If no
     * message in the chain declares one and includeDefaultDiscriminator is true, the root yields
     * DEFAULT_DISCRIMINATOR_FIELD.
     */
    public static String getDiscriminatorField(String messageName, boolean includeDefaultDiscriminator) throws TransformException {
        try {
            if (StringUtils.isEmpty(messageName)) {
                return null;
            }

            Message internalMessage = MessageHelper.lookupMessage(messageName);
            MessageInfo info = internalMessage.getMessageInfo();
            if (info != null) {

                String fieldName = getFieldAttributeValue("discriminator.field.name", info);
                if (fieldName != null) {
                    return fieldName;
                }
            }
            return getDiscriminatorFieldFromBase(includeDefaultDiscriminator, internalMessage);

        } catch (RemoteException e) {
            // A RemoteException from the message lookup, or from the base-chain walk, is rewrapped
            // as TransformException with its message and cause.
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Creates an object of the message only to read its base message name from the metadata. The
     * recursive call carries includeDefaultDiscriminator upward, and an empty result from it is
     * turned into null.
     */
    private static String getDiscriminatorFieldFromBase(boolean includeDefaultDiscriminator, Message internalMessage) throws RemoteException, TransformException {
        String baseMessageName = getBaseMessageName(internalMessage.createObject());
        if (StringUtils.isNotEmpty(baseMessageName)) {
            String fieldName = getDiscriminatorField(baseMessageName, includeDefaultDiscriminator);
            return StringUtils.isNotEmpty(fieldName) ? fieldName : null;
        }
        return includeDefaultDiscriminator ? DEFAULT_DISCRIMINATOR_FIELD : null;
    }

    /**
     * Linear scan of the message attributes. The first attribute whose name equals attributeName
     * wins, and a null attributeName never matches.
     */
    private static String getFieldAttributeValue(String attributeName, MessageInfo info) {
        DataObjectSection attributes = info.getAttributes();
        if (!attributes.isEmpty()) {
            int count = attributes.getElementCount();
            for (int i = 0; i < count; i++) {
                MessageInfo.Attributes attribute = (MessageInfo.Attributes) attributes.getElement(i);
                String name = attribute.getName();
                if (attributeName != null && StringUtils.equals(attributeName, name)) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A section is tested through a fresh element from createElement, so its element type is
     * checked. Any argument that is neither a DataObject nor a DataObjectSection throws
     * ClassCastException.
     */
    public static boolean isInherited(String messageName, Object obj) {
        DataObject dataObject = obj instanceof DataObject ? (DataObject) obj : ((DataObjectSection) obj).createElement();
        return isInherited(messageName, dataObject);
    }

    /**
     * True only for strict ancestors. For a C record with C extending B extending A, "A" and "B"
     * give true, while "C" gives false.
     */
    public static boolean isInherited(String messageName, DataObject dataObject) {
        return !StringUtils.equals(dataObject.getMessageName(), messageName) && getAncestorBaseMessageNames(dataObject).contains(messageName);
    }
    
    /**
     * Null when no unrecognized field has that name. Otherwise the stored value is converted with
     * FormatFunctions.toVariant.
     */
    public static Variant getUnrecognizedFieldValue(DataObject obj, String fieldName) {
        java.util.Map<String, UnrecognizedField<?>> fieldMap = obj.getUnrecognizedFields();
        UnrecognizedField<?> field = fieldMap.get(fieldName);
        if (field != null) {
            return FormatFunctions.toVariant(field.getValue());
        }
        return null;
    }
    
    public static StringList getUnrecognizedFieldNames(DataObject obj) {
        return obj.getUnrecognizedFieldNames();
    }

    /**
     * The name and value are wrapped in a new UnrecognizedField and handed to the record's
     * processUnhandledField. The four-argument form also passes the field properties.
     */
    public static void addUnrecognizedField(DataObject obj, String fieldName, Object fieldValue) {
        obj.processUnhandledField(new UnrecognizedField(fieldName, fieldValue));
    }

    public static void addUnrecognizedField(DataObject obj, String fieldName, Object fieldValue, Map fieldProperties) {
        obj.processUnhandledField(new UnrecognizedField(fieldName, fieldValue, fieldProperties));
    }
    
    /**
     * Property reads are answered directly by the record for the named unrecognized field.
     */
    public static String getUnrecognizedFieldProperty(DataObject obj, String fieldName, String propName) {
        return obj.getUnrecognizedFieldProperty(fieldName, propName);
        
    }
    
    public static Map getUnrecognizedFieldProperties(DataObject obj, String fieldName) {
        return obj.getUnrecognizedFieldProperties(fieldName);
    }

    /**
     * The record must be an exception record, as required by toTransformException. The cascaded
     * exceptions are read from the resulting TransformException.
     */
    public static DataObjectSection getCascadedExceptions(DataObject obj) {
        TransformException transformException = toTransformException(obj);
        return transformException.getExceptions();
    }

    /**
     * The TransformException test runs first, so a value that is both a TransformException and an
     * ExceptionObject is merged with addAll. A plain ExceptionObject is added singly, and anything
     * else, including null, throws the SRT594 runtime exception.
     */
    public static void addCascadedExceptions(DataObject obj, DataObject toAdd) {
        TransformException e = toTransformException(obj);
        if(toAdd instanceof TransformException) {
            TransformException e2=(TransformException)toAdd;
            e.addAll(e2);
            return;
        }
        if(toAdd instanceof ExceptionObject) {
            e.addExceptionObject((ExceptionObject)toAdd);
            return;
        }
        throw TransformRuntimeException.createFormatted("SRT594");
    }

    /**
     * Mirrors addCascadedExceptions with removeAll and removeExceptionObject, using the same type
     * order and the same error for other inputs.
     */
    public static void removeCascadedExceptions(DataObject obj, DataObject toAdd) {
        TransformException e = toTransformException(obj);
        if(toAdd instanceof TransformException) {
            TransformException e2=(TransformException)toAdd;
            e.removeAll(e2);
            return;
        }
        if(toAdd instanceof ExceptionObject) {
            e.removeExceptionObject((ExceptionObject)toAdd);
            return;
        }
        throw TransformRuntimeException.createFormatted("SRT594");
    }

    /**
     * A plain ExceptionObject is wrapped in a new TransformException, and a TransformException is
     * returned as-is. Anything else, including null, throws a formatted TransformRuntimeException.
     */
    private static TransformException toTransformException(DataObject obj) {
        if(obj instanceof ExceptionObject&& !(obj instanceof TransformException)) {
            return new TransformException((ExceptionObject)obj);
        }
        if(obj instanceof TransformException) {
            return (TransformException)obj;
        }
        throw TransformRuntimeException.createFormatted("SRT594");
    }

    public static TransformException createException(String message) {
        return new TransformException(message);
    }

    /**
     * Non-exception records surface as the runtime SRT594 exception instead of a
     * TransformException.
     */
    public static void throwException(DataObject e) throws TransformException {
        throw toTransformException(e);
    }
    
    /**
     * Converts a given Field meta information to an XPath. Fields that are part of sections will
     * not have the section level expressed.
     * @param root The root of the data structure.
     * @param fieldIdName The absolute field name. Fields, if are in a section, should be referred
     * by their full name, including all the parent levels. Section name is not included. <br>
     * <b>Example:</b> Field "street" declaration is,
     * <pre>
     * <code>
     * message Address {
     *   string street;
     * }
     * 
     * message Person {
     *   string name;
     *   section address {
     *     Address line;
     *   }
     * }
     * </code>
     * </pre>
     * then the <code>line</code> section of address has only one field <code>street</code>.
     * While converting <code>street</code> to XPath, provide the name <code>line.street</code> as
     * the <code>fieldIdName</code> parameter.
     * In this case, returned XPath will be <code>address[1]/line[1]/street[1]</code>.
     * @return XPath.
     */
    public static String fieldIdToXPath(DataObject root, String fieldIdName) {
        return DataObjectXPathUtil.fieldIdToXPath(root, fieldIdName);
    }

    /**
     * Converts a given Field meta information to an XPath. Fields that are part of sections will
     * not have the section level expressed.
     * @param root The root of the data structure.
     * @param fieldIdName The absolute field ID name. Fields, if are in a section, can be referred
     * by their full name, including all the parent levels. Section name is not included. <br>
     * <b>Example:</b> Field "street" declaration is,
     * <pre>
     * <code>
     * message Address {
     *   string street;
     * }
     * 
     * message Person {
     *   string name;
     *   section address {
     *     Address line;
     *   }
     * }
     * </code>
     * </pre>
     * then the <code>line</code> section of address has only one field <code>street</code>.
     * While converting <code>street</code> to XPath, provide the name <code>line.street</code> as
     * the <code>fieldIdName</code> parameter.
     * In this case, returned XPath will be <code>address[1]/line[1]/street[1]</code>.
     * @param options The options defined by {@link DataObjectXPathUtil} class.
     * @see DataObjectXPathUtil
     * @return XPath.
     */
    public static String fieldIdToXPath(DataObject root, String fieldIdName, int options) {
        return DataObjectXPathUtil.fieldIdToXPath(root, fieldIdName, options);
    }

    /**
     * Builds two TransformExceptions and sets a field id only on the first. It then walks the
     * cascaded exceptions of the second and, for each element whose field 6 is null, prints
     * getFieldCheckNull(6) and reads the element at the same position in the first. The index into
     * inputExceptions follows the loop over noExceptions, so the first list must have at least as
     * many elements. FieldNullException from getFieldCheckNull propagates out.
     */
    public static void cmtmain(String[] args) throws FieldNullException {
        TransformException ex = new TransformException("XXXX");
        TransformException exNO = new TransformException("XXXX");
        ex.setFieldID("F");
        DataObjectSection inputExceptions=getCascadedExceptions(ex);
        DataObjectSection noExceptions=getCascadedExceptions(exNO);
        for (int i = 0; i < noExceptions.getElementCount(); i++) {
            DataObject exElm = noExceptions.getElement(i);
            if (exElm.isNull(6)) {
                String fieldId = (String) exElm.getFieldCheckNull(6);
                System.out.println(fieldId);
                DataObject inEx = inputExceptions.getElement(i);
                if (!inEx.isNull(6))  {
                    String fieldCheckNull = (String) inEx.getFieldCheckNull(6);
                }
            }
        }
    }
}
