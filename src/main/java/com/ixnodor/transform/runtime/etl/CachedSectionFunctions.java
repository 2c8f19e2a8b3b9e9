/*
 * Runs list-style operations over DataObjectSection data for the ETL runtime: filtering, multi-key
 * sorting, de-duplication, normalize and denormalize, per-element transform, grouping and
 * aggregation. Methods that return a section build it with createSectionBasedOn, which keeps the
 * input's parent and section meta info. deDuplicateSorted, denormalize, aggregate and secGroup
 * make one pass and compare each element's key values with those of the previous run, so equal
 * keys must already sit next to each other. deDuplicateSorted, aggregate and secGroup can arrange
 * that through their sort flag, which sorts ascending by the keys via secSort. compareValue is the
 * ordering shared by sorting, run detection and field-match joins.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.Cacheble;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectFilter;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.formula.SectionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CachedSectionFunctions {
	// dedup options
	public static final int REMOVE = 0;
	/**
	 * Keeps the first element of each run of equal keys and sends the later ones to duplicates.
	 */
	public static final int FIRST = 1;
	/**
	 * Keeps the last element of each run of equal keys and sends the earlier ones to duplicates.
	 */
	public static final int LAST = 2;
	/**
	 * Empty section with no parent; secGroup uses one as the child section of each group.
	 */
	public static final DataObjectSection createCachedSection() throws TransformException {
		return new DualDataObjectSection(null, "Section", 0, -1);
	}

	/**
	 * One pass over sec: accepted elements go to a new section shaped like sec, and rejected ones
	 * are appended to deselect when it is non-null or dropped when it is null; sec itself is not
	 * modified.
	 */
	public static DataObjectSection filter(DataObjectSection sec, DataObjectFilter predicate, DataObjectSection deselect) throws TransformException {
		DataObjectSection filtered = createSectionBasedOn(sec);

		for (DataObject element : sec) {
			DataObject dataObject = element;
			if (predicate.accept(dataObject)) {
				filtered.addElement(dataObject);
			} else {
				if (deselect != null) {
					deselect.addElement(dataObject);
				}
			}
		}
		return filtered;
	}

	public static DataObjectSection secSort(DataObjectSection sec, String sortByField, boolean ascending) throws TransformException {
		return secSort(sec, new String[] {sortByField}, new boolean[] {ascending});
	}

	/**
	 * Returns a sorted copy and leaves sec in its order. Fields are compared in the given order
	 * and the first non-zero result decides, with its sign flipped when ascending[i] is false, so
	 * ascending must be at least as long as sortByFields. Example: fields {a,b} with ascending
	 * {true,false}: (1,5) and (1,7) tie on a, b gives -1, negated to 1, so (1,7) sorts first.
	 */
	public static DataObjectSection secSort(DataObjectSection sec, final String[] sortByFields, final boolean[] ascending) throws TransformException {
		DataObjectSection output = createSectionBasedOn(sec);
		output.addAll(sec);
		// Names are resolved to positions once, so each comparison reads fields by index.
		final int[] fieldIndex = prepareIndex(output, sortByFields);
		Comparator comparator = new Comparator() {
			public int compare(Object o1, Object o2) {
				try {
					DataObject obj1 = (DataObject)o1;
					DataObject obj2 = (DataObject)o2;
					for (int i = 0; i < sortByFields.length; i++) {
						Object fld1 = obj1.getField(fieldIndex[i]);
						Object fld2 = obj2.getField(fieldIndex[i]);
						int toRet = compareValue(fld1, fld2);
						if (toRet != 0) {
							return ascending[i] ? toRet : -toRet;
						}
					}
					return 0;
				} catch (FieldNotFoundException e) {
					return 0;
				}
			}

			
		};
		// A DualDataObjectSection is sorted through its own sort method, and any other section is
		// sorted as a List.
		if (output instanceof DualDataObjectSection) {
			DualDataObjectSection cachedSection = (DualDataObjectSection)output;
			cachedSection.sort(comparator);
		} else {
			Collections.sort(output,comparator); 
		}
		return output;
	}

	/**
	 * Returns one position per name, in the same order, taken from the section's element meta
	 * info.
	 */
	static int[] prepareIndex(DataObjectSection sec, final String[] sortByFields) {
		DataObjectMetaInfo dataObjectMetaInfo = getDataObjectMetaInfo(sec);
		int[] fieldIndex = new int[sortByFields.length];
		for (int i = 0; i < sortByFields.length; i++) {
			String fieldName = sortByFields[i];
			fieldIndex[i] = dataObjectMetaInfo.getFieldIndex(fieldName);
		}
		return fieldIndex;
	}

	/**
	 * Prefers the first element's meta info. An empty section falls back to the element meta info
	 * held in its section meta info, and if that is null, to the meta info of an element made by
	 * createElement.
	 */
	public static DataObjectMetaInfo getDataObjectMetaInfo(DataObjectSection sec) {
		DataObjectMetaInfo dataObjectMetaInfo;
		if (sec.size() > 0) {
			dataObjectMetaInfo = sec.getElement(0).getMetaInfo();
		} else {
			SectionMetaInfo sectionMetaInfo = sec.getSectionMetaInfo();
			dataObjectMetaInfo = sectionMetaInfo.getDataObjectMetaInfo();
			if (dataObjectMetaInfo == null) {
				// try to create a dummy
				dataObjectMetaInfo = sec.createElement().getMetaInfo();
			}
		}
		return dataObjectMetaInfo;
	}

	/**
	 * Keeps at most one element per run of equal key values, in input order, and passes discarded
	 * elements to duplicates when it is non-null. toAdd holds the current run's candidate and only
	 * reaches output when the next run starts or the loop ends, which lets LAST replace it and
	 * REMOVE cancel it. Trace with keys A,A,B: FIRST outputs A1,B with duplicate A2; LAST outputs
	 * A2,B with duplicate A1; REMOVE outputs only B with duplicates A1,A2.
	 */
	public static DataObjectSection deDuplicateSorted(DataObjectSection sec, String[] keyFields, boolean sort, int dedupOption, DataObjectSection duplicates) throws TransformException {
		// Without sorting, only neighbouring equal keys are merged; the sorted copy replaces sec
		// for the rest of the method.
		if (sort) {
			sec = sortByFields(sec, keyFields);
		}
		DataObjectSection output = createSectionBasedOn(sec);
		int[] fieldIndex = prepareIndex(sec, keyFields);
		Object[] lastValues = new Object[keyFields.length];
		Object[] values = new Object[keyFields.length];
		DataObject toAdd = null;
		for (int i = 0; i < sec.size(); i++) {
			DataObject dataObject = sec.get(i);
			for (int j = 0; j < fieldIndex.length; j++) {
				int index = fieldIndex[j];
				Object value = dataObject.getField(index);
				values[j] = value;
			}
			// i > 0 keeps the first element out of this branch, since lastValues starts all null
			// and would otherwise match a record whose keys are all null.
			if (i > 0 && compareValues(lastValues, values)) {
				// duplicate
				switch (dedupOption) {
				case FIRST:
					addToDuplicate(duplicates, dataObject);
					break;
				case LAST:
					addToDuplicate(duplicates, toAdd);
					toAdd = dataObject;
					break;
				// Any option other than FIRST or LAST, REMOVE included, drops the whole run: the
				// pending candidate and each further equal element go to duplicates and nothing
				// from the run reaches output.
				default:
					addToDuplicate(duplicates, toAdd);
					addToDuplicate(duplicates, dataObject);
					toAdd = null;
					break;
				}
				
			} else {
				if (toAdd != null) {
					output.addElement(toAdd);
				}
				toAdd = dataObject;
				// Swapping the buffers keeps this row's keys as lastValues and reuses the old
				// array for the next row's reads.
				Object[] temp = lastValues;
				lastValues = values;
				values = temp;
			}
			
		}
		if (toAdd != null) {
			output.addElement(toAdd);
		}
		return output;
		
	}

	/**
	 * dataObject is null when REMOVE has already cleared the run's candidate.
	 */
	private static void addToDuplicate(DataObjectSection duplicates, DataObject dataObject) {
		if (dataObject != null) {
			if (duplicates != null) {
				duplicates.addElement(dataObject);
			}
		}
	}

	/**
	 * Picks DualDataObjectSection when sec is Cacheble and DataObjectSectionImpl otherwise, so a
	 * result keeps its input's section kind.
	 */
	public static DataObjectSection createSectionBasedOn(DataObjectSection sec) {
		if (sec instanceof Cacheble) {
			return new DualDataObjectSection(sec.getParent(), sec.getSectionMetaInfo());
		} else {
			return new DataObjectSectionImpl(sec.getParent(), sec.getSectionMetaInfo());
		}
	}

	/**
	 * Folds neighbouring rows that agree on every field except normalizedField into one output
	 * row. The row is a lenient copy of the run's first row, and the normalizedField value of the
	 * k-th row in the run is written to the k-th of denormalizedFields. Example: (id 1, v x), (id
	 * 1, v y), (id 2, v z) with {v1,v2} give (1, v1=x, v2=y) and (2, v1=z). A run must not be
	 * longer than denormalizedFields, because vectorIndex indexes that array directly.
	 */
	public static void denormalize(final DataObjectSection sec, String normalizedField, String[] denormalizedFields, DataObjectSection outputSec) throws TransformException {
		int[] denormalizedIndexes = prepareIndex(outputSec, denormalizedFields);
		DataObjectMetaInfo inputMetaInfo = getDataObjectMetaInfo(sec);

		// The run key is every input field except normalizedField.
		int[] fieldIndex = prepareInputFieldIndexes(inputMetaInfo, normalizedField);
		int normalizedFieldIndex = inputMetaInfo.getFieldIndex(normalizedField);
		Object[] lastValues = new Object[fieldIndex.length];
		Object[] values = new Object[fieldIndex.length];
		DataObject outputObject = null;
		int vectorIndex = 0;
		for (int i = 0; i < sec.size(); i++) {
			DataObject dataObject = sec.get(i);
			for (int j = 0; j < fieldIndex.length; j++) {
				int index = fieldIndex[j];
				Object value = dataObject.getField(index);
				values[j] = value;
			}
			// i == 0 makes the first row open a set even when its key values are all null and so
			// match the initial null buffer.
			boolean newSet = i == 0 || !compareValues(lastValues, values);
			if (newSet) {
				if (outputObject != null) {
					outputSec.addElement(outputObject);
					vectorIndex = 0;
				}
				Object[] temp = lastValues;
				lastValues = values;
				values = temp;
				outputObject = outputSec.createElement();
				DataObjectBase.copyLenient(dataObject, outputObject);
			}
			// vectorIndex counts rows within the current run and is reset only when a finished row
			// is flushed.
			int destIndex = denormalizedIndexes[vectorIndex];
			outputObject.setField(destIndex, dataObject.getField(normalizedFieldIndex));
			vectorIndex++;
		}
		if (outputObject != null) {
			outputSec.addElement(outputObject);
		}
	}

	/**
	 * Lists the positions 0 to fieldCount-1 without the normalized field, e.g. 4 fields with the
	 * normalized one at 1 give {0,2,3}; the array has fieldCount-1 slots, so normalizedField's
	 * index must fall within that range.
	 */
	private static int[] prepareInputFieldIndexes(DataObjectMetaInfo inputMetaInfo, String normalizedField) {
		int inputRemaining = inputMetaInfo.getFieldCount() - 1;
		int normalizedFieldIndex = inputMetaInfo.getFieldIndex(normalizedField);

		int[] fieldIndex = new int[inputRemaining];
		int current = 0;
		for (int i = 0; i < inputMetaInfo.getFieldCount(); i++) {
			if (i != normalizedFieldIndex) {
				fieldIndex[current++] = i;
			}
		}
		return fieldIndex;
	}

	/**
	 * Reverses denormalize: each input row gives one output row per name in denormalizedFields, in
	 * that order. Each output row is a lenient copy of the input row with normalizedField set to
	 * that field's value, so 2 rows and 3 fields give 6 rows.
	 */
	public static void normalize(DataObjectSection inputSec, String[] denormalizedFields, String normalizedField, DataObjectSection outputSec) throws TransformException {
		int[] denormalizedIndexes = prepareIndex(inputSec, denormalizedFields);
		for (int i = 0; i < inputSec.size(); i++) {
			DataObject input = inputSec.getElement(i);
			for (int index : denormalizedIndexes) {
				DataObject output = outputSec.createElement();
				DataObjectBase.copyLenient(input, output);
				output.setField(normalizedField, input.getField(index));
				outputSec.addElement(output);
			}
		}
	}

	private static void copyOtherFields(DataObject input, DataObject output, int[] srcIndexes, int[] destinationIndexes) {
		for (int i = 0; i < srcIndexes.length; i++) {
			int index = srcIndexes[i];
			Object value = input.getField(index);
			input.getFieldName(index);
			output.setField(destinationIndexes[i], value);
		}
	}

	@SuppressWarnings("unused")
	private static boolean in(int[] denormalizedIndexes, int value) {
		for (int denormalizedIndex : denormalizedIndexes) {
			if (denormalizedIndex == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies transformer to each element in order. A DataObject result is appended, a
	 * DataObjectSection result has all its elements appended, and any other result, null included,
	 * adds nothing.
	 */
	public static DataObjectSection transform(DataObjectSection sec, DataObjectTransformer transformer) throws TransformException {
		DataObjectSection outputSec = createSectionBasedOn(sec);
		for (int i = 0; i < sec.getElementCount(); i++) {
			DataObject obj = sec.getElement(i);
			Object transformed = transformer.transform(obj);
			if(transformed instanceof DataObject){
				outputSec.add((DataObject)transformed);
			}
			if(transformed instanceof DataObjectSection){
				outputSec.addAll((DataObjectSection)transformed);
			}
			
		}
		return outputSec;
	}

	/**
	 * Collects runs of equal groupByFields values and appends one aggregator result per run to a
	 * new section; key positions come from sec's first element.
	 */
	public static DataObjectSection aggregate(DataObjectSection sec, String[] groupByFields, boolean sort, DataObjectAggregator aggregator) throws TransformException {
		DataObjectSection outputSec = createSectionBasedOn(sec);
		DataObjectSection copied = sec;
		if (sort) {
			copied = sortByFields(sec, groupByFields);
		}
		
		int[] groupByFieldsIndex = new int[groupByFields.length];
		
		for (int i = 0; i < groupByFields.length; i++) {
			String byField = groupByFields[i];
			groupByFieldsIndex[i] = getFieldIndex(sec, byField);
		}

		Object[] currentSet = new Object[groupByFields.length];
		Object[] previousSet = new Object[groupByFields.length];
		
		DataObjectSection currentGroup = createSectionBasedOn(sec);
		
		for (int i = 0; i < copied.getElementCount(); i++) {
			DataObject obj = copied.getElement(i);
			for (int j = 0; j < groupByFieldsIndex.length; j++) {
				int index = groupByFieldsIndex[j];
				currentSet[j] = obj.getField(index);
			}
			
			// previousSet starts all null, so a first element whose keys are all null joins the
			// initial empty group instead of opening a new one, which gives the same grouping.
			if (!compareValues(previousSet, currentSet)) {
				if (currentGroup.size() > 0) {
					aggregateGroup(currentGroup, outputSec, aggregator);
				}
				currentGroup = createSectionBasedOn(sec);
				// Values are copied, not swapped, because currentSet is overwritten in place for
				// every element.
				System.arraycopy(currentSet, 0, previousSet, 0, currentSet.length);
			}
			
			currentGroup.addElement(obj);
			
		}
		
		if (currentGroup.size() > 0) {
			aggregateGroup(currentGroup, outputSec, aggregator);
		}
		
		return outputSec;
	}

	private static DataObjectSection sortByFields(DataObjectSection sec, String[] groupByFields) throws TransformException {
		boolean[] ascending = new boolean[groupByFields.length];
		for (int i = 0; i < ascending.length; i++) {
			ascending[i] = true;
		}
		return secSort(sec, groupByFields, ascending);
	}

	private static void aggregateGroup(DataObjectSection currentGroup, DataObjectSection outputSec, DataObjectAggregator aggregator) throws TransformException {
		DataObject output = aggregator.aggregate(currentGroup);
		outputSec.addElement(output);
	}

	/**
	 * Acts only when the section holds exactly one element, copying that element's meta info into
	 * a SectionMetaInfoImpl; calls made at any other size change nothing.
	 */
	public static void fixMetaInfoInSection(DataObjectSection outputSec, DataObject output) {
		if (outputSec.size() == 1) {
			SectionMetaInfo sectionMetaInfo = outputSec.getSectionMetaInfo();
			if (sectionMetaInfo instanceof SectionMetaInfoImpl) {
				((SectionMetaInfoImpl)sectionMetaInfo).setDataObjectMetaInfo(output.getMetaInfo());
			}
		}
	}

	/**
	 * Emits one Grouped object per run of equal key values: the key values in groupByFields order,
	 * then a child section field named after the first key plus Group, holding the run's elements.
	 * Example: key {dept} over rows d1,d1,d2 gives (d1,[r1,r2]) and (d2,[r3]).
	 */
	public static DataObjectSection secGroup(DataObjectSection sec, String[] groupByFields, boolean sort) throws TransformException {
		DataObjectSection copied = sec;
		if (sort) {
			copied = sortByFields(sec, groupByFields);
		}
		
		String groupByField = groupByFields[0];
		
		String groupName = groupByField + "Group";

		List fieldInfoList = new ArrayList();
		int[] groupByFieldsIndex = new int[groupByFields.length];
		
		for (int i = 0; i < groupByFields.length; i++) {
			String byField = groupByFields[i];
			groupByFieldsIndex[i] = getFieldIndex(sec, byField);
			// Types come from the first element; an empty section gives null, which becomes the
			// designer string type.
			String type = getFieldType(sec, groupByFieldsIndex[i]);
			fieldInfoList.add(new FieldMetaInfoImpl(byField, type == null ? DesignerTypes.DESIGNER_STRING_TYPE : type,false, false));
		}
		fieldInfoList.add(new SectionMetaInfoImpl(SectionHelper.getMetaInfo(sec), groupName,0,-1,false));
		
		FieldMetaInfo[] fieldInfos = (FieldMetaInfo[]) fieldInfoList.toArray(new FieldMetaInfo[fieldInfoList.size()]);
		
		DataObjectSection resultCollection = createSectionBasedOn(sec);
		
		DataObjectMetaInfo dataObjectMetaInfo = new DataObjectMetaInfoImpl("Grouped",fieldInfos);
		
		Object[] currentSet = new Object[groupByFields.length];
		Object[] previousSet = new Object[groupByFields.length];
		
		DataObjectSection currentSection = null;
		SimpleGenericDataObject currentObject = null;

		for (int i = 0; i < copied.getElementCount(); i++) {
			DataObject obj = copied.getElement(i);
			for (int j = 0; j < groupByFieldsIndex.length; j++) {
				int index = groupByFieldsIndex[j];
				currentSet[j] = obj.getField(index);
			}
			
			// currentObject == null opens the first group whatever its key values are, unlike
			// aggregate.
			if (currentObject == null || !compareValues(previousSet, currentSet)) {
				if (currentObject != null) {
					resultCollection.addElement(currentObject);
				}
				currentObject = new SimpleGenericDataObject(null, dataObjectMetaInfo);
				for (int j = 0; j < currentSet.length; j++) {
					Object fieldValue = currentSet[j];
					currentObject.setField(j, fieldValue);
				}
				// the grouped elements go into a section stored after the key fields
				currentSection = createCachedSection();
				currentObject.setField(currentSet.length, currentSection);
				System.arraycopy(currentSet, 0, previousSet, 0, currentSet.length);
			}
			
			currentSection.addElement(obj);
		}
		
		if (currentObject != null) {
			resultCollection.addElement(currentObject);
		}

		return resultCollection;
	}

	/**
	 * True when each position compares equal under compareValue, so two nulls match; the length is
	 * taken from previousSet.
	 */
	private static boolean compareValues(Object[] previousSet, Object[] currentSet) {
		for (int i = 0; i < previousSet.length; i++) {
			Object o1 = previousSet[i];
			Object o2 = currentSet[i];
			if (compareValue(o1, o2) != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Orders nulls first: the same reference or two nulls give 0, a null sorts before any value,
	 * and otherwise fld1's compareTo decides. Non-null values must therefore be Comparable with
	 * each other, or a ClassCastException is thrown.
	 */
	public static int compareValue(Object fld1, Object fld2) {
		int toRet;
		if (fld1 == fld2) {
			toRet = 0;
		} else {
			if (fld1 == null) {
				toRet = -1;
			} else {
				if (fld2 == null) {
					toRet = 1;
				} else {
					toRet = ((Comparable)fld1).compareTo(fld2);
				}
			}
		}
		return toRet;
	}

	/**
	 * Resolves the name through the first element and turns a missing field into a
	 * TransformRuntimeException; an empty section gives -1.
	 */
	public static int getFieldIndex(DataObjectSection sec, String fieldName) {
		if (sec.getElementCount() > 0) {
		try {
			DataObject obj = sec.getElement(0);
			return obj.getFieldIndex(fieldName);
		} catch (FieldNotFoundException e) {
			throw TransformRuntimeException.createFormatted("SRT577", fieldName);
		}
		}
		return -1;
	}

	/**
	 * Reads the type from the first element and turns a bad index into a
	 * TransformRuntimeException; an empty section gives null.
	 */
	public static String getFieldType(DataObjectSection sec, int fieldIndex) {
		if (sec.getElementCount() > 0) {
			try {
				DataObject obj = sec.getElement(0);
				return obj.getFieldType(fieldIndex);
			} catch (FieldNotFoundException e) {
				throw TransformRuntimeException.createFormatted("SRT578", String.valueOf(fieldIndex));
			}
		}
		return null;		

	}

	
}
