package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl2;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.FieldTypeMismatchException;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.BigDecimalList;
import com.ixnodor.transform.runtime.collection.BigIntegerList;
import com.ixnodor.transform.runtime.collection.BinaryList;
import com.ixnodor.transform.runtime.collection.BooleanList;
import com.ixnodor.transform.runtime.collection.CalendarList;
import com.ixnodor.transform.runtime.collection.CharList;
import com.ixnodor.transform.runtime.collection.DateList;
import com.ixnodor.transform.runtime.collection.DoubleList;
import com.ixnodor.transform.runtime.collection.FloatList;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.collection.LongList;
import com.ixnodor.transform.runtime.collection.ScaledDecimalList;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.StringUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * This class provides convenience methods to perform set-based operations
 * on DataObject Section lists.
 */
public class SectionTransformFunctions extends SectionHelper
{
    private static final String ALIAS_SEPARATOR = " as ";

    /**
     * Checks if the given section contains an elemenet that has the given value in the given field. 
     * @param sec input section to find the values in
     * @param fieldName name of the field that is used for comparison.
     * @param fieldValue value to compare.
     * @return true if section contains such an element. False otherwise.
     */
    public static boolean hasFieldWithValue(DataObjectSection sec, String fieldName, Object fieldValue) throws TransformException {
        // True also when both the field value and fieldValue are null.
        return secFind(sec, fieldName, fieldValue).getElementCount() > 0;
    }

    /**
     * Returns the field value of each element, in element order, keeping nulls and duplicates.
     */
    public static List getAsList(DataObjectSection sec, String fieldName) throws TransformException
    {
        List resultCollection = new ArrayList();
        int fieldIndex = getFieldIndex(sec, fieldName);
        getFieldType(sec, fieldIndex);
        for (int i=0; i < sec.getElementCount(); ++i) {
            DataObject obj = sec.getElement(i);
            Object value = obj.getField(fieldIndex);
            resultCollection.add(value);
        }
        return resultCollection;
    }
    
    /**
     * Finds the elements of the section that have the given value in the given field.
     * <pre><code>
     * // find the trader elements with region as 'uk'.
     * DataObjectSection<Trader> trders = ...;
     * DataObjectSection<Trader> tradersFromUk = secFind(trders,"region", "uk");  
     * </code></pre>
     * @param sec input section to find the values in
     * @param fieldName name of the field that is used for comparison.
     * @param fieldValue value to compare.
     * @return the DataObjectCollection which contains the input DataObjects that has the
     * given value in the given field.
     */
    public static DataObjectSection secFind(DataObjectSection sec, String fieldName, Object fieldValue) throws TransformException {
        // Matches by identity or by equals, so null matches only null, and values of different
        // classes match only if equals accepts them; Integer 1 and Long 1 do not match.
        DataObjectCollectionImpl resultCollection = new DataObjectCollectionImpl();
        int fieldIndex = getFieldIndex(sec, fieldName);
        getFieldType(sec, fieldIndex);
        for (int i=0; i < sec.getElementCount(); ++i) {
            DataObject obj = sec.getElement(i);
            Object value = obj.getField(fieldIndex);
            if (value == fieldValue)
                resultCollection.add(obj);
            else if (value != null && fieldValue != null && value.equals(fieldValue)) 
                resultCollection.add(obj);
        }
        return resultCollection;
    }
    
    /**
     * Groupes the elements in the first section by the value of the groupByField.
     *
     * In the returned section object, the groupByField value and the list of elements
     * are available. The elements are stored in "${groupByField}Group" named field which is of
     * type DataObjectSection.
     * <p>
     * EXAMPLE:
     * <pre><code>
     * Group the section:
     * sec = secGroup(sec, "myfield");
     *
     * This example can be written as:
     * <i>section</i> result {
     *    <i>string</i> myfield;
     *    <i>section</i> myfieldGroup {
     *        // forEach section elements...
     *    }
     * }
     * </code></pre>
     * @param sec input section to find the values in
     * @param groupByField name of the field that is used for comparison.
     * @return the DataObjectCollection which contains one element per distinct groupByField value.
     */
    public static DataObjectSection secGroup(DataObjectSection sec, String groupByField)
        throws TransformException
    {
        // Produces one result element per distinct value, in order of first appearance, and each
        // group keeps its elements in input order. Values are matched by HashMap lookup (equals
        // and hashCode), and null values form their own group. Field 0 holds the value; field 1,
        // named groupByField + "Group", holds the group section.
        final String groupName = groupByField + "Group";
        DataObjectCollectionImpl resultCollection = new DataObjectCollectionImpl();
        int fieldIndex = getFieldIndex(sec, groupByField);
        String type = getFieldType(sec, fieldIndex);
        // A null field type falls back to string for the value column.
        FieldMetaInfo[] fieldInfos = { 
            new FieldMetaInfoImpl(groupByField, type == null ? DesignerTypes.DESIGNER_STRING_TYPE : type, false, false), // TODO: there may be ENUMs
            new SectionMetaInfoImpl(getMetaInfo(sec), groupName, 0, -1, false),
        };
        DataObjectMetaInfo dataObjectMetaInfo = new DataObjectMetaInfoImpl("Grouped", fieldInfos);
        
        HashMap groupFieldLookup = new HashMap();
        for (int i=0; i < sec.getElementCount(); ++i) {
            DataObject obj = sec.getElement(i);
            Object value = obj.getField(fieldIndex);
            DataObjectSection groupCollection = (DataObjectSection)groupFieldLookup.get(value);
            if (groupCollection == null) {
                SimpleGenericDataObject dataObject = new SimpleGenericDataObject(null, dataObjectMetaInfo);
                dataObject.setField(0, value);
                // The group section is created with its owning result element as parent before it
                // is stored in field 1.
                groupCollection = new DataObjectSectionImpl2(dataObject, groupName);
                groupFieldLookup.put(value, groupCollection);
                dataObject.setField(1, groupCollection);
                resultCollection.addElement(dataObject);
            }
            groupCollection.addElement(obj);            
        }

        return resultCollection;
    }

    /**
     * SecJoin appends one section to another. Sec1 is added first and then sec2.
     *
     * returns a new DataObjectSection which contains elements in sec1 and sec2. The
     * column types must be the same. The columns sizes need not be.
     * @param sec1 Lead set of elements to add (top of the stack).
     * @param sec2 List of elements to add following the lead set of elements (on the bottom)
     * @return DataObjectSection which is result of the add. Note that the input sets remain unchanged.
     * @throws TransformException */
    public static DataObjectSection secJoin(DataObjectSection sec1, DataObjectSection sec2) throws TransformException {
        return new SecJoinSection(sec1, sec2);
    }

    /**
     * secUnion returns a new DataObjectSection which contains elements in sec1 and sec2. The
     * column types and sizes must match.
     * @param sec1 Section containing lead element data.
     * @param sec2 Section containing appended element data.
     * @return DataObjectSection which is result of the union. Note that the input sets remain unchanged.
     * @throws TransformException 
     */
    public static DataObjectSection secUnion(DataObjectSection sec1, DataObjectSection sec2) throws TransformException {
        // The result takes its metadata from sec1 only.
        DataObjectMetaInfo metaInfo = getMetaInfo(sec1);
        return new SecUnionSection(sec1, sec2, metaInfo);
    }

    /**
     * Sort the DataObjectSection data by the given fieldName.
     * Uses the natural ordering of the field values in the section.
     * <p>
     * @param sec input to sort
     * @param sortByField name of the field that is used for the sort.
     * @return the Sorted section.
     */
    public static DataObjectSection secSort(DataObjectSection sec, String sortByField) throws TransformException {
        return secSort(sec, sortByField, true);
    }

    /**
     * Sort the section on the given fields.
     * <p>
     * Uses the natural ordering of the field values in the section.
     * @param sec input to sort.
     * @param sortByField name of field to use for sorting.
     * @param ascending if true, the section will be sorted in ascending order.
     * @return the Sorted section.
     */
    public static DataObjectSection secSort(final DataObjectSection sec,
                                            final String sortByField,
                                            final boolean ascending)
        throws TransformException
    {
        // Sorts a copy, so the input section keeps its order. Collections.sort is stable, so
        // elements with equal keys stay in input order.
        DataObjectCollectionImpl resultCollection = copySection(sec);
        final int fieldIndex = getFieldIndex(sec, sortByField);
        Collections.sort(resultCollection, new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        DataObject obj1 = (DataObject)o1;
                        DataObject obj2 = (DataObject)o2;
                        Object fld1 = obj1.getField(fieldIndex);
                        Object fld2 = obj2.getField(fieldIndex);
                        int toRet = compareValue(fld1, fld2);
                        // Descending negates the whole result, so nulls come last instead of
                        // first.
                        return ascending? toRet : -toRet;
                    } catch (FieldNotFoundException e) {
                        return 0;
                    }
                }
            });
        return resultCollection;
    }
    private static DataObjectCollectionImpl copySection(DataObjectSection sec)
    {
        DataObjectCollectionImpl resultCollection = new DataObjectCollectionImpl();
        for (int i=0; i < sec.getElementCount(); ++i) {
            DataObject obj = sec.getElement(i);
            resultCollection.addElement(obj);
        }
        return resultCollection;
    }
    
    /**
     * Null orders before any value, and equal references compare as 0 without calling compareTo.
     * Otherwise fld1 must be Comparable and accept fld2's type, or a ClassCastException is thrown.
     */
    private static int compareValue(Object fld1, Object fld2)
    {
        int toRet;
        if (fld1 == fld2) {
            toRet = 0;
        } else if (fld1 == null){
            toRet = -1;
        } else if (fld2 == null) {
            toRet = 1;
        } else {
            toRet = ((Comparable)fld1).compareTo(fld2);
        }
        return toRet;
    }

    /**
     * Logically sort the given section.
     * The section is updated in place.
     * Note that this function is different from other functions which do not mutate their input.
     * <p>
     * Uses the natural ordering of the field values in the section.
     * <p>
     * EXAMPLE:
     * <pre><code>
     * section studentSection {
     *   string name;
     *   string gender;
     *   section courses {
     *     string course;
     *     string marks;
     *   }
     * }     
     * // sort on gender
     * sectionSort(studentSection, "gender"); 
     * // here the courses section is not sorted.
     * </code></pre>
     * @param sec input to sort.
     * @param sortByField subfield to use for sorting.
     */
    public static void sectionSort(final DataObjectSection sec, String sortByField) throws TransformException {
        sectionSort(sec, sortByField, true);
    }

    /**
     * Logically sort the given section.
     * The section is updated in place.
     * Note that this function is different from other functions which do not mutate their input.
     * <p>
     * Uses the natural ordering of the field values in the section.
     * <p>
     * EXAMPLE:
     * <pre><code>
     * section studentSection {
     *   string name;
     *   string gender;
     *   section courses {
     *     string course;
     *     string marks;
     *   }
     * }     
     * // sort on gender
     * sectionSort(studentSection, "gender", false); 
     * // here the courses section is not sorted.
     * </code></pre>
     * @param sec input to sort.
     * @param sortByField subfield to use for sorting.
     * @param ascending set to true if the sorting order is ascending; false if ordering is descending.
     */
    public static void sectionSort(final DataObjectSection sec, String sortByField, final boolean ascending) throws TransformException
    {
        final StringList sortByFields = new StringList();
        sortByFields.add(sortByField);
        sectionSort(sec, sortByFields, ascending);
    }
        
    /**
     * Sort the section on the given fields.
     * Note that this function is different from other functions which do not mutate their input.
     * It mutates the input section.
     * <p>
     * Uses the natural ordering of the field values in the section.
     * <p>
     * EXAMPLE:
     * <pre><code>
     * section studentSection {
     *   string name;
     *   string gender;
     *   section courses {
     *     string course;
     *     string marks;
     *   }
     * }     
     * // sort on gender & course
     * sectionSort(studentSection, {"gender", "courses.course"}, false);
     * </code></pre>
     * @param sec input to sort.
     * @param sortByField subfields to use for sorting.
     * @param ascending set to true if the sorting order is ascending; false if ordering is descending.
     */
    public static void sectionSort(final DataObjectSection sec, final StringList sortByField, final boolean ascending)
        throws TransformException {
        // Sorts sec itself in place. Keys are tried in order and the first non-zero comparison
        // decides; ascending applies to every key. Example: {"gender", "name"} orders by gender,
        // then by name within each gender.
        Collections.sort(sec, new Comparator() {
                public int compare(Object o1, Object o2) {
                    DataObject obj1 = (DataObject)o1;
                    DataObject obj2 = (DataObject)o2;
                    for (Object sortField : sortByField) {
                        String fieldName = (String)sortField;
                        int toRet = compareFieldValue(obj1, obj2, fieldName, ascending);
                        if (toRet != 0)
                            return toRet;
                    }
                    return 0;
                }
            });
    }

    /**
     * A dotted name compares the first value the path selects from each object, which may come
     * from a nested section; an object with no such value compares as null. A TransformException
     * makes the pair equal for this key.
     */
    private static int compareFieldValue(DataObject obj1, DataObject obj2, String fieldName, boolean ascending)
    {
        try {
            Object fld1, fld2;
            if (fieldName.indexOf('.') != -1) {
                ArrayList list1 = new ArrayList();
                ArrayList list2 = new ArrayList();
                secSelectValues0(obj1, fieldName, list1);
                fld1 = list1.size() > 0 ? list1.get(0) : null;
                secSelectValues0(obj2, fieldName, list2);
                fld2 = list2.size() > 0 ? list2.get(0) : null;
            } else {
                fld1 = obj1.getField(fieldName);
                fld2 = obj2.getField(fieldName);
            }
            int toRet = compareValue(fld1, fld2);

            return ascending? toRet : -toRet;
        } catch (TransformException e) {
            return 0;
        }
    }

    /**
     * Sorts a copy like secSort, but sortByField may be a dotted path. Each key is the first value
     * read through the String overload of secSelectFirst.
     */
    public static DataObjectSection secSort2(DataObjectSection sec, final String sortByField, final boolean ascending)
        throws TransformException // should use SingleFieldInfo for sortByField and make more generic 
    {
        new SingleFieldInfo(sortByField);
        DataObjectCollectionImpl resultCollection = copySection(sec);
        Collections.sort(resultCollection, new Comparator() {
                public int compare(Object o1, Object o2) {
                    try {
                        DataObject obj1 = (DataObject)o1;
                        DataObject obj2 = (DataObject)o2;
                        try {
                            Object fld1 = secSelectFirst(obj1, sortByField);
                            Object fld2 = secSelectFirst(obj2, sortByField);
                            int toRet = compareValue(fld1, fld2);
                            return ascending ? toRet : -toRet;
                        } catch (TransformException e) { }
                        return 0;
                    } catch (FieldNotFoundException e) {
                        return 0;
                    }
                }
            });
        return resultCollection;
    }
    
    /**
     * The method is use to filter duplicated data object from the section.
     * @param sec Section which have data to be filtered
     * @return A new section which has no duplicated data
     * @throws TransformException, if the program cannot compare the data in the section.
    */
    public static DataObjectSection secDistinct(DataObjectSection sec) throws TransformException
    {
        // Keeps the first occurrence of each element, in input order; the TreeSet only detects
        // duplicates. Fields that hold sections are skipped, so elements differing only in nested
        // sections count as duplicates. Fields are compared by index up to obj1's field count, so
        // elements must share a layout, and non-section values must be Comparable.
        Set results = new TreeSet(new Comparator(){
                public int compare(Object o1, Object o2) {
                    try {
                        DataObject obj1 = (DataObject)o1;
                        DataObject obj2 = (DataObject)o2;
                        for (int i=0; i < obj1.getFieldCount(); i++) {
                            Object fld1 = obj1.getField(i);
                            Object fld2 = obj2.getField(i);
                            if (fld1 != fld2 && // handles null == null.
                                !(fld1 instanceof DataObjectSection) && !(fld2 instanceof DataObjectSection))
                            {
                                // A null field orders before a non-null one; two nulls already
                                // passed the identity check above as equal.
                                if (fld1 == null) return -1;
                                if (fld2 == null) return 1;
                                int toRet = ((Comparable)fld1).compareTo(fld2);
                                if (toRet != 0)
                                    return toRet;
                            }
                        }
                        return 0;
                    } catch (FieldNotFoundException e) {
                        return 0;
                    }
                }
            });
        DataObjectCollectionImpl resultCollection = new DataObjectCollectionImpl();
        for (int i=0; i < sec.getElementCount(); ++i) {
            DataObject obj = sec.getElement(i);
            if (results.add(obj)) {
                resultCollection.addElement(obj);
            }            
        }
        return resultCollection;
    }

    /*
      Support for selecting values from deeply-nested data objects.
    */
    static class FieldInfoManager {
        /**
         * Holds one FieldInfo per comma-separated token, in token order; that order fixes the
         * column order of the secSelect output.
         */
        FieldInfo[] fieldInfos;
        
        FieldInfoManager(String selectFields)
        {
            fieldInfos = FieldInfo.createFieldInfos(selectFields);
        }

        /**
         * Requires at least one FieldInfo; with none, deepestFieldInfo is still null at the
         * return.
         */
        String[] getDeepestAccessedField() {
            FieldInfo deepestFieldInfo = null;
            for (FieldInfo fieldInfo : fieldInfos) {
                deepestFieldInfo = fieldInfo.isDeeper(deepestFieldInfo) ? fieldInfo : deepestFieldInfo;
            }
            return deepestFieldInfo.subFieldNames;
        }

        public FieldInfo[] getFieldInfos()
        {
            return fieldInfos;
        }

        public int getFieldCount()
        {
            return fieldInfos.length;
        }
        
        Object[] createEmptyValueArray() { return new Object[getFieldCount()]; }

        /**
         * Each column is named by its alias if one is given, otherwise by the full path or the
         * trailing name according to qualifiedFieldName. The types are whatever traversal
         * recorded, so call this only after prepareOutputFields.
         */
        public DataObjectMetaInfo prepareDataObjectMetaInfo(boolean qualifiedFieldName)
        {
            String[] metaFieldNames = new String[fieldInfos.length];
            DesignerType[] fieldTypes = new DesignerType[fieldInfos.length];
            for (int i=0; i < fieldInfos.length; ++i) {
                FieldInfo fieldInfo = fieldInfos[i];
                metaFieldNames[i] = fieldInfo.getMetaFieldName(qualifiedFieldName);
                fieldTypes[i] = fieldInfo.getFieldType(); 
            }
            return new DataObjectMetaInfoImpl(metaFieldNames, fieldTypes);
        }
    }

    /**
     * Parsed form of one secSelect token: the dotted path, an optional alias, and the index and
     * type of the trailing field. The index and type are resolved lazily from the first object
     * reached.
     */
    static class FieldInfo {
        String fieldName;
        String fieldAlias;
        String[] subFieldNames;
        int trailingFieldIndex = -1;
        DesignerType fieldType = DesignerType.DESIGNER_STRING_TYPE; // TODO: assumes we arent going to deal w/ EnumeratedTypes 
        
        public FieldInfo(String token)
        {
            // The separator includes its spaces and is case-sensitive. "s.x as out" splits into
            // path "s.x" and alias "out", while "s.x AS out" stays whole as the path.
            int asIndex = token.indexOf(SectionTransformFunctions.ALIAS_SEPARATOR);
            if (asIndex == -1) {
                fieldName = token.trim();
            } else {
                fieldName = token.substring(0, asIndex).trim();
                fieldAlias = token.substring(asIndex + SectionTransformFunctions.ALIAS_SEPARATOR.length()).trim();
            }
            subFieldNames = StringUtils.split(fieldName, '.');
        }

        /**
         * Returns true when this path has more components than that; at equal depth the earlier
         * field is kept. Both paths must agree on every component except the last of the shorter
         * one, otherwise SRT582 is thrown. Example: "s.a" and "s.t.b" compare only "s" and pass,
         * with "s.t.b" deeper; "s.a" and "u.b" throw. A null that always loses, so the first field
         * starts as the deepest.
         */
        boolean isDeeper(FieldInfo that) {
            if (that == null)
                return true;
            boolean deeper = this.subFieldNames.length > that.subFieldNames.length;
            // Comparing min-1 components skips the last component of the shorter path, which names
            // a field rather than a section on the shared path.
            int length = Math.min(that.subFieldNames.length, this.subFieldNames.length)-1;
            for (int j=0; j < length; j++) {
                if (!this.subFieldNames[j].equals(that.subFieldNames[j]))
                    throw TransformRuntimeException.createFormatted("SRT582"); // fields must share the same section path
            }
            return deeper;
        }

        String getMetaFieldName(boolean qualifiedFieldName) {
            String metaFieldName;
            if (fieldAlias == null) {
                if (qualifiedFieldName) {
                    metaFieldName = getQualifiedName();
                } else {
                    metaFieldName = getTrailingFieldName();
                }
            } else {
                metaFieldName = fieldAlias;
            }
            return metaFieldName;
        }

        int getSubFieldCount() {
            return subFieldNames.length;
        }
    
        boolean isLastSubField(int index) {
            return subFieldNames.length-1 == index;
        }
    
        /**
         * return the orginal field expression name
         */
        public String getQualifiedName()
        {
            return fieldName;
        }

        /**
         * return the DesignerType of the accessed field
         */
        public DesignerType getFieldType()
        {
            return fieldType;
        }

        /**
         * set the DesignerType of the last component of the accessed field
         */
        public void setFieldType(DesignerType fieldDesignerType)
        {
            fieldType = fieldDesignerType;
        }

        /**
         * return the name of the last component of the accessed field
         */
        public String getTrailingFieldName()
        {
            return subFieldNames[subFieldNames.length-1];
        }

        public int getTrailingFieldIndex()
        {
            return trailingFieldIndex;
        }

        public void setTrailingFieldIndex(int simpleFieldIndex)
        {
            trailingFieldIndex = simpleFieldIndex;
        }

        /**
         * Tokens are split on commas, and StringTokenizer skips empty tokens, so "a,,b" gives two
         * FieldInfos. countTokens is read before any token is consumed, so the array size matches
         * the loop.
         */
        public static FieldInfo[] createFieldInfos(String selectFields)
        {
            StringTokenizer tokenizer = new StringTokenizer(selectFields, ",");
            int tokenCount = tokenizer.countTokens();
    
            FieldInfo[] fieldInfos = new FieldInfo[tokenCount];
            for (int i=0; tokenizer.hasMoreTokens(); ++i) {
                String token = tokenizer.nextToken().trim();
                fieldInfos[i] = new FieldInfo(token);
            }
            return fieldInfos;
        }
    }

    /**
     * Parsed form of one dotted path for secSelectValues0, without alias support. The field index
     * of each component is cached in indices once resolved.
     */
    static class SingleFieldInfo {
        String fieldName;
        String[] subFieldNames;
        int[] indices; // cache of resolved field indices, -1 if not resolved
        DesignerType fieldType = DesignerType.DESIGNER_STRING_TYPE; // TODO: assumes we arent going to deal w/ EnumeratedTypes 
        
        public SingleFieldInfo(String token)
        {
            fieldName = token.trim();
            subFieldNames = StringUtils.split(fieldName, '.');
            indices = new int[subFieldNames.length];
            for (int i=0; i < indices.length; i++) {
                indices[i] = -1;
            }
        }

        /**
         * returns the number of components of the accessed field
         */
        int getSubFieldCount()
        {
            return subFieldNames.length;
        }

        /**
         * check whether a component is the last component of the accessed field
         */
        boolean isLastSubField(int index)
        {
            return subFieldNames.length-1 == index;
        }

        /**
         * return the DesignerType of the accessed field
         */
        public DesignerType getFieldType()
        {
            return fieldType;
        }

        /**
         * set the DesignerType of the last component of the accessed field
         */
        public void setFieldType(DesignerType fieldDesignerType)
        {
            fieldType = fieldDesignerType;
        }

        /**
         * return the name of the last component of the accessed field
         */
        public String getTrailingFieldName()
        {
            return subFieldNames[subFieldNames.length-1];
        }
        String getSubFieldAt(int subFieldLocation) { return subFieldNames[subFieldLocation]; }

        public int getSubFieldIndexAt(int subFieldLocation) { return indices[subFieldLocation]; }

        public void setSubFieldIndexAt(int subFieldLocation, int simpleFieldIndex) { indices[subFieldLocation] = simpleFieldIndex;}
    }

    /**
     * Builds one Object[] row for each object reached at the end of the deepest path, walking down
     * deepestField one component per call. The value of a field whose last component sits at this
     * depth is copied into every row created beneath this object. Example: for "id, legs.amt" with
     * three legs, three rows are made; each gets the same id and its own amt. An empty
     * intermediate section adds no rows, so the values above it are dropped.
     */
    private static void prepareOutputFields(DataObject inputDataObject, FieldInfoManager fieldInfoManager, String[] deepestField, int currentLocation, List fieldValuesList)
    { // PERFORMANCE: Might be faster to do this recursively without needing deepest portion of accessed field.
        // At the last component of deepestField this object is itself one output row, so there is
        // no further descent.
        boolean lastField = currentLocation == deepestField.length-1;
        FieldInfo[] fieldInfos = fieldInfoManager.getFieldInfos(); // field info for the requested fields
        // oldSize marks where this object's rows start in fieldValuesList, so it must be read
        // before the descent below adds rows.
        int oldSize = fieldValuesList.size();
        if (!lastField) {
            String currentField = deepestField[currentLocation];
            DataObjectSection sec = inputDataObject.getSection(currentField); // TODO: aliased field should be cached also
            prepareOutputFields(sec, fieldInfoManager, deepestField, currentLocation, fieldValuesList);
        } else {
            Object[] fieldValues = fieldInfoManager.createEmptyValueArray();
            fieldValuesList.add(fieldValues);
        }
        // now just collect the values.
        for (int i=0; i < fieldInfos.length; i++) {
            FieldInfo fieldInfo = fieldInfos[i];
            if (fieldInfo.isLastSubField(currentLocation)) {
                // The index and type are resolved from the first object that reaches this depth
                // and then reused for every later object, so all objects at this depth must share
                // one field layout. The type recorded here is what prepareDataObjectMetaInfo later
                // writes into the output metadata; a field never reached keeps the string default.
                int index = fieldInfo.getTrailingFieldIndex(); 
                if (index == -1) {
                    String simpleFieldName = fieldInfo.getTrailingFieldName();
                    index = inputDataObject.getFieldIndex(simpleFieldName); // performance: optimize this call using cache.
                    fieldInfo.setTrailingFieldIndex(index);
                    fieldInfo.setFieldType(inputDataObject.getFieldDesignerType(index));
                }
                Object fieldValue = inputDataObject.getField(index);
                // Only rows added during this call belong to this object; rows before oldSize came
                // from its siblings.
                for (int j=oldSize; j < fieldValuesList.size(); ++j) {
                    Object[] fieldValues = (Object[])fieldValuesList.get(j);
                    fieldValues[i] = fieldValue;
                }
            }
        }
    }

    /**
     * Each element moves one location deeper. The section overload of secSelect passes -1, so its
     * elements start at location 0 as root objects of the path.
     */
    private static void prepareOutputFields(DataObjectSection sec, FieldInfoManager fieldInfoManager, String[] deepestField, int currentLocation, List fieldValuesList)
        throws TransformRuntimeException // secSelect on a field that is not a section
    {
        for(int i=0; i < sec.getElementCount(); ++i) {
            DataObject subDataObject  = sec.getElement(i);
            prepareOutputFields(subDataObject, fieldInfoManager, deepestField, currentLocation+1, fieldValuesList);
        }
    }

    /**
     * Rows in which every selected value is null are dropped by eliminateNullObjects.
     */
    private static DataObjectSection prepareOutputCollection(FieldInfoManager fieldInfoManager, List fieldValuesList, boolean qualifiedFieldName)
        throws FieldTypeMismatchException
    {
        DataObjectMetaInfo dataObjectMetaInfo = fieldInfoManager.prepareDataObjectMetaInfo(qualifiedFieldName);
        DataObjectCollectionImpl resultCollection = new DataObjectCollectionImpl();
        prepareOutputCollection(resultCollection, fieldValuesList, dataObjectMetaInfo);
        eliminateNullObjects(resultCollection);
        return resultCollection;
    }


    /**
     * Slot j of each row goes to field j, matching the metadata order built from fieldInfos.
     */
    private static void prepareOutputCollection(DataObjectSection resultCollection, List fieldValuesList,         DataObjectMetaInfo dataObjectMetaInfo)
        throws FieldNotFoundException, FieldTypeMismatchException
    {
        for (Object fieldValues : fieldValuesList) {
            SimpleGenericDataObject outputDataObject = new SimpleGenericDataObject(null, dataObjectMetaInfo);
            Object[] outputFieldArray = (Object[])fieldValues;
            for (int j=0; j < outputFieldArray.length; j++) {
                outputDataObject.setField(j, outputFieldArray[j]);
            }
            resultCollection.addElement(outputDataObject);
        }
    }

    /**
     * Returns the first value in traversal order, or defaultValue when the path selects nothing.
     * Missing fields and null values select nothing.
     */
    public static int secSelectFirst(DataObjectSection sec, String selectFields, int defaultValue)
        throws TransformRuntimeException, TransformException
    {
        IntList selectedValues = secSelectValuesInteger(sec,  selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static int secSelectFirst(DataObject sec, String selectFields, int defaultValue)
        throws TransformRuntimeException, TransformException
    {
        IntList selectedValues = secSelectValuesInteger(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static float secSelectFirst(DataObjectSection sec, String selectFields, float defaultValue)
        throws TransformRuntimeException, TransformException
    {
        FloatList selectedValues = secSelectValuesFloat(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static float secSelectFirst(DataObject sec, String selectFields, float defaultValue)
        throws TransformRuntimeException, TransformException
    {
        FloatList selectedValues = secSelectValuesFloat(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static double secSelectFirst(DataObjectSection sec, String selectFields, double defaultValue)
        throws TransformRuntimeException, TransformException
    {
        DoubleList selectedValues = secSelectValuesDouble(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static double secSelectFirst(DataObject sec, String selectFields, double defaultValue)
        throws TransformRuntimeException, TransformException
    {
        DoubleList selectedValues = secSelectValuesDouble(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static long secSelectFirst(DataObjectSection sec, String selectFields, long defaultValue)
        throws TransformRuntimeException, TransformException
    {
        LongList selectedValues = secSelectValuesLong(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static long secSelectFirst(DataObject sec, String selectFields, long defaultValue)
        throws TransformRuntimeException, TransformException
    {
        LongList selectedValues = secSelectValuesLong(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static boolean  secSelectFirst(DataObjectSection sec, String selectFields, boolean defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BooleanList selectedValues = secSelectValuesBoolean(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static boolean  secSelectFirst(DataObject sec, String selectFields, boolean defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BooleanList selectedValues = secSelectValuesBoolean(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static char secSelectFirst(DataObjectSection sec, String selectFields, char defaultValue)
        throws TransformRuntimeException, TransformException
    {
        CharList selectedValues = secSelectValuesCharacter(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static char secSelectFirst(DataObject sec, String selectFields, char defaultValue)
        throws TransformRuntimeException, TransformException
    {
        CharList selectedValues = secSelectValuesCharacter(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static Calendar secSelectFirst(DataObjectSection sec, String selectFields, Calendar defaultValue)
        throws TransformRuntimeException, TransformException
    {
        CalendarList selectedValues = secSelectValuesISODate(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static Calendar secSelectFirst(DataObject sec, String selectFields, Calendar defaultValue)
        throws TransformRuntimeException, TransformException
    {
        CalendarList selectedValues = secSelectValuesISODate(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static Date secSelectFirst(DataObjectSection sec, String selectFields, Date defaultValue)
        throws TransformRuntimeException, TransformException
    {
        DateList selectedValues = secSelectValuesDateTime(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static Date secSelectFirst(DataObject sec,  String selectFields, Date defaultValue)
        throws TransformRuntimeException, TransformException
    {
        DateList selectedValues = secSelectValuesDateTime(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    /**
     * With the null default, a path that selects nothing returns null.
     */
    public static String secSelectFirst(DataObjectSection sec, String selectFields) throws TransformRuntimeException, TransformException
    {
        return secSelectFirst(sec, selectFields, (String)null);
    }
    
    public static String secSelectFirst(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return secSelectFirst(sec, selectFields, (String)null);
    }

    public static String secSelectFirst(DataObjectSection sec, String selectFields, String defaultValue)
        throws TransformRuntimeException, TransformException
    {
        StringList selectedValues = secSelectValuesString(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static String secSelectFirst(DataObject sec, String selectFields, String defaultValue)
        throws TransformRuntimeException, TransformException
    {
        StringList selectedValues = secSelectValuesString(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static byte[] secSelectFirst(DataObjectSection sec, String selectFields, byte[] defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BinaryList selectedValues = secSelectValuesBinary(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static byte[] secSelectFirst(DataObject sec, String selectFields, byte[] defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BinaryList selectedValues = secSelectValuesBinary(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static BigDecimal secSelectFirst(DataObjectSection sec, String selectFields, BigDecimal defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BigDecimalList selectedValues = secSelectValuesBigDecimal(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static BigDecimal secSelectFirst(DataObject sec, String selectFields, BigDecimal defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BigDecimalList selectedValues = secSelectValuesBigDecimal(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static ScaledDecimal secSelectFirst(DataObjectSection sec, String selectFields, ScaledDecimal defaultValue)
        throws TransformRuntimeException, TransformException
    {
        ScaledDecimalList selectedValues = secSelectValuesScaledDecimal(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static ScaledDecimal secSelectFirst(DataObject sec, String selectFields, ScaledDecimal defaultValue)
        throws TransformRuntimeException, TransformException
    {
        ScaledDecimalList selectedValues = secSelectValuesScaledDecimal(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static BigInteger secSelectFirst(DataObjectSection sec, String selectFields, BigInteger defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BigIntegerList selectedValues = secSelectValuesBigInteger(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static BigInteger secSelectFirst(DataObject sec, String selectFields, BigInteger defaultValue)
        throws TransformRuntimeException, TransformException
    {
        BigIntegerList selectedValues = secSelectValuesBigInteger(sec, selectFields);
        return selectedValues.size()==0? defaultValue : selectedValues.getValue(0);
    }

    public static IntList secSelectValuesInteger(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (IntList)secSelectValues0(sec, selectFields, new IntList());
    }

    public static IntList secSelectValuesInteger(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (IntList)secSelectValues0(sec, selectFields, new IntList());
    }

    public static FloatList secSelectValuesFloat(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (FloatList)secSelectValues0(sec, selectFields, new FloatList());
    }

    public static FloatList secSelectValuesFloat(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (FloatList)secSelectValues0(sec, selectFields, new FloatList());
    }

    public static DoubleList secSelectValuesDouble(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (DoubleList)secSelectValues0(sec, selectFields, new DoubleList());
    }

    public static DoubleList secSelectValuesDouble(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (DoubleList)secSelectValues0(sec, selectFields, new DoubleList());
    }

    public static LongList secSelectValuesLong(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (LongList)secSelectValues0(sec, selectFields, new LongList());
    }

    public static LongList secSelectValuesLong(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (LongList)secSelectValues0(sec, selectFields, new LongList());
    }

    public static BooleanList secSelectValuesBoolean(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BooleanList)secSelectValues0(sec, selectFields, new BooleanList());
    }

    public static BooleanList secSelectValuesBoolean(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BooleanList)secSelectValues0(sec, selectFields, new BooleanList());
    }

    public static CharList secSelectValuesCharacter(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CharList)secSelectValues0(sec, selectFields, new CharList());
    }

    public static CharList secSelectValuesCharacter(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CharList)secSelectValues0(sec, selectFields, new CharList());
    }

    public static StringList secSelectValuesString(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (StringList)secSelectValues0(sec, selectFields, new StringList());
    }

    public static StringList secSelectValuesString(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (StringList)secSelectValues0(sec, selectFields, new StringList());
    }

    public static DateList secSelectValuesDateTime(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (DateList)secSelectValues0(sec, selectFields, new DateList());
    }

    public static DateList secSelectValuesDateTime(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (DateList)secSelectValues0(sec, selectFields, new DateList());
    }

    public static DateList secSelectValuesTimeOnly(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        // Collects into the same DateList as secSelectValuesDateTime; nothing here tells the two
        // apart.
        return (DateList)secSelectValues0(sec, selectFields, new DateList());
    }

    public static DateList secSelectValuesTimeOnly(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (DateList)secSelectValues0(sec, selectFields, new DateList());
    }

    public static CalendarList secSelectValuesISODateTime(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CalendarList)secSelectValues0(sec, selectFields, new CalendarList());
    }

    public static CalendarList secSelectValuesISODateTime(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CalendarList)secSelectValues0(sec, selectFields, new CalendarList());
    }

    public static CalendarList secSelectValuesISODate(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        // The ISO date, time and date-time variants all collect into a CalendarList the same way.
        return (CalendarList)secSelectValues0(sec, selectFields, new CalendarList());
    }

    public static CalendarList secSelectValuesISODate(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CalendarList)secSelectValues0(sec, selectFields, new CalendarList());
    }

    public static CalendarList secSelectValuesISOTime(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CalendarList)secSelectValues0(sec, selectFields, new CalendarList());
    }

    public static CalendarList secSelectValuesISOTime(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (CalendarList)secSelectValues0(sec, selectFields, new CalendarList());
    }

    public static BigIntegerList secSelectValuesBigInteger(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BigIntegerList)secSelectValues0(sec, selectFields, new BigIntegerList());
    }

    public static BigIntegerList secSelectValuesBigInteger(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BigIntegerList)secSelectValues0(sec, selectFields, new BigIntegerList());
    }

    public static BigDecimalList secSelectValuesBigDecimal(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BigDecimalList)secSelectValues0(sec, selectFields, new BigDecimalList());
    }

    public static BigDecimalList secSelectValuesBigDecimal(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BigDecimalList)secSelectValues0(sec, selectFields, new BigDecimalList());
    }

    public static ScaledDecimalList secSelectValuesScaledDecimal(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (ScaledDecimalList)secSelectValues0(sec, selectFields, new ScaledDecimalList());
    }

    public static ScaledDecimalList secSelectValuesScaledDecimal(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (ScaledDecimalList)secSelectValues0(sec, selectFields, new ScaledDecimalList());
    }

    public static BinaryList secSelectValuesBinary(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BinaryList)secSelectValues0(sec, selectFields, new BinaryList());
    }

    public static BinaryList secSelectValuesBinary(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return (BinaryList)secSelectValues0(sec, selectFields, new BinaryList());
    }

    public static DataObjectSection secSelectValuesSection(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        // The result section itself is the list the selected values are added to, so selected
        // section elements become its elements.
        DataObjectSection secList = new DataObjectSectionImpl2(null, "secSelectValues");
        secSelectValues0(sec, selectFields, secList);
        return secList;
    }

    public static DataObjectSection secSelectValuesSection(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        DataObjectSection secList = new DataObjectSectionImpl2(null, "secSelectValues");
        secSelectValues0(sec, selectFields, secList);
        return secList;
    }

    private static List secSelectValues0(DataObjectSection sec, String selectFields, List list)
        throws TransformRuntimeException, TransformException
    {
        // Each call parses a fresh SingleFieldInfo, so its index cache lasts only for this
        // selection.
        SingleFieldInfo fieldInfo = new SingleFieldInfo(selectFields);
        secSelectValues0(sec, fieldInfo, 0, list, false);
        return list;
    }
    private static List secSelectValues0(DataObject dataObject, String selectFields, List list)
        throws TransformRuntimeException, TransformException
    {
        SingleFieldInfo fieldInfo = new SingleFieldInfo(selectFields);
        secSelectValues0(dataObject, fieldInfo, 0,  list, false);
        return list;
    }
    private static void secSelectValues0(DataObjectSection sec, SingleFieldInfo fieldInfo, int currentLocation, List list, boolean seenWildcard)
        throws TransformRuntimeException, TransformException
    {
        for (DataObject dataObject : sec) {
            secSelectValues0(dataObject, fieldInfo, currentLocation, list, seenWildcard);
        }
    }
    /**
     * Resolves the component at currentLocation on this object and either collects its value, when
     * it is the last component, or descends into it. A missing component or a null value ends that
     * branch quietly, so absent fields yield fewer values instead of an error. "*" matches every
     * section field at this level; "**" matches zero or more section levels.
     */
    private static void secSelectValues0(DataObject dataObject, SingleFieldInfo fieldInfo, int currentLocation, List list, boolean seenWildCard)
        throws TransformRuntimeException, TransformException
    {
        // A cached index skips the name lookup. It was taken from the first object resolved at
        // this location.
        int subFieldIndex = fieldInfo.getSubFieldIndexAt(currentLocation);
        if (subFieldIndex == -1) {
            String subFieldName = fieldInfo.getSubFieldAt(currentLocation);
            if (subFieldName.startsWith("*")) { // handle * & **
                if (subFieldName.equals("*")) { // matches any section field at this level
                    // "*" consumes exactly one section level; the next component is matched inside
                    // each section field.
                    handleWildcard(dataObject, fieldInfo, currentLocation+1, list);
                    return;
                } 
                if (subFieldName.equals("**")) {
                    // "**" first descends into every section field at the same location, so it can
                    // keep matching deeper levels. It then tries the next component on this object
                    // itself, which matches zero levels. Example: "**.x" collects x from this
                    // object and from nested sections at any depth.
                    handleWildcard(dataObject, fieldInfo, currentLocation, list);
                    secSelectValues0(dataObject, fieldInfo, currentLocation+1, list, true);
                    return;
                }
            } else {
                DataObjectMetaInfo metaInfo = dataObject.getMetaInfo();
                subFieldIndex = metaInfo.getFieldIndexIfExists(subFieldName);
                if (subFieldIndex==-1) return;
                // The cache is keyed only by location, so it is filled only while no wildcard has
                // been crossed. Below a wildcard, objects at one location can have different
                // layouts.
                if (!seenWildCard) { // the index cannot be cached when sec contains different type of elems
                    fieldInfo.setSubFieldIndexAt(currentLocation, subFieldIndex);
                }
            }
        }
        Object value = dataObject.getField(subFieldIndex);
        // A null field adds no entry to the list.
        if (value == null) {
            return;
        }

        if (fieldInfo.isLastSubField(currentLocation)) {
            // A section at the last component is flattened: each of its elements is added, not the
            // section itself.
            if (value instanceof DataObjectSection) {
                DataObjectSection section = (DataObjectSection)value;
                for (DataObject subDataObject : section) {
                    addToTypedList(list, subDataObject);
                }
            } else {
                addToTypedList(list, value);
            }
        } else {
            // An intermediate value that is neither a section nor a DataObject is ignored, which
            // ends that branch.
            if (value instanceof DataObjectSection) {
                DataObjectSection section = (DataObjectSection)value;
                secSelectValues0(section, fieldInfo, currentLocation+1, list, seenWildCard);
            }
            if (value instanceof  DataObject) {
                DataObject subObject = (DataObject)value;
                secSelectValues0(subObject, fieldInfo, currentLocation+1, list, seenWildCard);
            }
        }
    }

    /**
     * A typed list that rejects a value with ClassCastException is reported as
     * FieldTypeMismatchException.
     */
    private static void addToTypedList(List list, Object value){
        try {
            list.add(value);
        } catch (ClassCastException e) {
            throw new FieldTypeMismatchException("Unexpected field type", e);
        }
    }

    /**
     * Descends into every field the metadata marks as a section, whether it holds a section or a
     * single DataObject. Passing true for seenWildcard stops index caching below this point.
     */
    private static void handleWildcard(DataObject dataObject, SingleFieldInfo fieldInfo, int nextLocation, List list)
        throws TransformException
    {
        DataObjectMetaInfo metaInfo = dataObject.getMetaInfo();
        int fieldCount = metaInfo.getFieldCount();
        for (int i=0; i < fieldCount; ++i) {
            if (metaInfo.isSection(i)) {
                Object field = dataObject.getField(i);
                if (field instanceof DataObjectSection) {
                    DataObjectSection section = (DataObjectSection)field;
                    secSelectValues0(section, fieldInfo, nextLocation, list, true);
                } else if (field instanceof DataObject) {
                    DataObject object = (DataObject)field;
                    secSelectValues0(object, fieldInfo, nextLocation, list, true);
                }
            }
        }
    }

    /*
     * Convenience functions
     */ 

    /**
     * Selects the subfields of the given dataObject and stores them in the resultant datasection.
     * Has same result as calling secSelect(dataObject, selectFields, false).
     * Throws FieldNotFoundException if any of the fields in selectFields does not exist in dataObject.
     * EXAMPLE:
     * <pre><code>
     * -- OLD approach --
     * First, extract the section from the input dataObject:
     * section sec = myInputDataObject.mySection;
     * Then secSelect
     * myOutputSection result = secSelect(sec , "myfield1, myfield2")
     *
     * -- NEW approach --
     * myOutputSection result = secSelect(myInputDataObject , "mySection.myfield1, mySection.myfield2")
     *
     * This example can be written as:
     * <i>section</i> result {
     *     <i>string</i> myfield1;
     *     <i>string</i> myfield2;
     * }
     * </code></pre>
     * @param sec DataObject from which the subfields are to be selected.
     * @param selectFields Comma separated list of subfields.
     * @return the DataObjectCollection.
     * @exception com.ixnodor.transform.runtime.TransformException
     *   Thrown if any of the specified fields do not exist.
     */
    public static DataObjectSection secSelect(DataObject sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        return secSelect(sec, selectFields, false);
    }

    /**
     * Selects the subfields of the given dataObject and stores them in the resultant datasection.
     * Throws FieldNotFoundException if any of the fields in selectFields does not exist in dataObject.
     * EXAMPLE:
     * <pre><code>
     * -- OLD approach --
     * First, extract the section from the input dataObject:
     * section sec = myInputDataObject.mySection;
     * Then secSelect
     * myOutputSection result = secSelect(sec, "myfield1, myfield2")
     *
     * -- NEW approach --
     * myOutputSection result = secSelect(myInputDataObject, "mySection.myfield1 as output1, mySection.myfield2", true)
     *
     * This example can be written as:
     * <i>section</i> result {
     *     <i>string</i> output1;
     *     <i>string</i> mySection.myfield2;
     * }
     * </code></pre>
     * @param sec DataObject to select from
     * @param selectFields Comma separated list of subfields.
     * @param qualifiedFieldName Set to true if the resultant section metadata should have the
     * fully qualified subfield name, otherwise use the subfield name
     * @return the DataObjectCollection
     * @exception com.ixnodor.transform.runtime.TransformException
     *   Thrown if any of the specified fields do not exist.
     */
    public static DataObjectSection secSelect(DataObject sec, String selectFields, boolean qualifiedFieldName)
        throws TransformRuntimeException, TransformException
    {
        FieldInfoManager fieldInfoManager = new FieldInfoManager(selectFields);
        // When the requested fields do not share one section path, SRT582 is thrown here, before
        // any traversal.
        String[] deepestField = fieldInfoManager.getDeepestAccessedField();
        List fieldValuesList = new ArrayList();
        // Traversal must run before prepareOutputCollection, because it records the field types
        // that the output metadata is built from.
        prepareOutputFields(sec, fieldInfoManager, deepestField, 0, fieldValuesList);
        return prepareOutputCollection(fieldInfoManager, fieldValuesList, qualifiedFieldName);
    }

    /**
     * Selects the subfields of the sections contained in the given section
     * and stores them in the resultant datasection.
     * Throws FieldNotFoundException if any of the fields in selectFields does not exist in sec.
     * EXAMPLE:
     * <pre><code>
     * collection {
     *   section mySection {
     *     <i>string</i> myfield1;
     *     <i>string</i> myfield2;
     *   }
     * }
     * 
     * myOutputSection result = secSelect(collection, "mySection.myfield2")
     * 
     * This example can be written as:
     * <i>section</i> result {
     *     <i>string</i> myfield2;
     * }
     * </code></pre>
     * @param sec Section to filter
     * @param selectFields Comma separated list of fields from the nested sections
     * @return the selected DataObjectCollection
     * @exception com.ixnodor.transform.runtime.TransformException
     *   Thrown if any of the specified fields do not exist.
     */
    public static DataObjectSection secSelect(DataObjectSection sec, String selectFields)
        throws TransformRuntimeException, TransformException
    {
        FieldInfoManager fieldInfoManager = new FieldInfoManager(selectFields);
        String[] deepestField = fieldInfoManager.getDeepestAccessedField();
        List fieldValuesList = new ArrayList();
        // Starting at -1 makes every element of sec act as the root of the path, as if secSelect
        // had been called on it directly.
        prepareOutputFields(sec, fieldInfoManager, deepestField, -1, fieldValuesList);
        return prepareOutputCollection(fieldInfoManager, fieldValuesList, false);
    }

    /**
     * Removes, in place, every element whose fields are all null according to isEmpty.
     */
    static void eliminateNullObjects(DataObjectSection collection)
    {
        // O(N^2)?
        collection.getElementCount();
        // i advances only when nothing is removed, because removal shifts later elements down.
        // Example: for [empty, empty, x], i stays 0 twice and x ends at index 0.
        for (int i=0; i < collection.getElementCount(); ) {
            DataObject obj = collection.getElement(i);
            if (isEmpty(obj)) {
                collection.removeElement(i);
            } else {
                i++;
            }
        }
    }

    /**
     * Return true if all the subfields of the <i>dobj</i> are null.
     * EXAMPLE:
     * <pre><code>
     * -- OLD approach --
     * isEmpty(mySection[0].myfield1)
     * 
     * -- NEW approach --
     * isEmpty(mySection[0])
     * </code></pre>
     * @param dobj DataObject to be checked
     * @return true if all of the fields of <i>dobj</i> are nil
     */
    public static boolean isEmpty(DataObject dobj)
        throws FieldNotFoundException
    {
        // Delegates to the object's own isEmpty.
        return dobj.isEmpty();
    }
}
