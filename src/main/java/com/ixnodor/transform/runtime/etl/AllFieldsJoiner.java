/*
 * Joins one record from each of several sections into a single flat record that holds every field
 * of each section, in section order. The constructor builds the combined metadata once, from each
 * section's metadata obtained through CachedSectionFunctions, and records each section's field
 * count. join then wraps a copy of the input array, those counts and the shared metadata in a
 * SimpleJoinDataObject.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class AllFieldsJoiner implements DataObjectJoin {
	
	DataObjectMetaInfo dataObjectMetaInfo;
	int[] fieldCounts;
	
	public AllFieldsJoiner(DataObjectSection[] sections){
		DataObjectMetaInfo[] dataObjectMetaInfos = new DataObjectMetaInfo[sections.length];
		fieldCounts = new int[sections.length];
		for(int i=0;i<sections.length;i++){
			DataObjectSection section = sections[i];
			dataObjectMetaInfos[i] = CachedSectionFunctions.getDataObjectMetaInfo(section);
			fieldCounts[i] = dataObjectMetaInfos[i].getFieldCount();
		}
		
		FieldMetaInfo[] fieldMetaInfos = getFieldMetaInfos(dataObjectMetaInfos);
		dataObjectMetaInfo = new DataObjectMetaInfoImpl("", fieldMetaInfos);
	}
	
	private void dumpInfo(){
		for(int fieldCount: fieldCounts){
			System.out.println("field count = "+fieldCount);
		}
		System.out.println(((DataObjectMetaInfoImpl)dataObjectMetaInfo).toXMLString());
	}
	
	@Override
	public DataObject join(DataObject[] objects){
		// Only the array is copied, so later changes to the caller's array do not alter the joined
		// record, but the DataObjects themselves are shared.
		DataObject[] clone = objects.clone();
		return new SimpleJoinDataObject(clone, fieldCounts, dataObjectMetaInfo);
	}
	
	static FieldMetaInfo[] getFieldMetaInfos(DataObjectMetaInfo[] dataObjectMetaInfos) throws FieldNotFoundException {
		List toRet = new ArrayList();
		for (DataObjectMetaInfo metaInfo : dataObjectMetaInfos) {
			for (int j = 0; j < metaInfo.getFieldCount() ; j++) {
				FieldMetaInfo clone = (FieldMetaInfo) metaInfo.getFieldMetaInfo(j).clone();
				toRet.add(clone);
				// The index is set after the add, so indexes are one-based and run across
				// sections: with sections of 2 and 3 fields, the clones get indexes 1 through 5.
				clone.setIndex(toRet.size());
			}
		}
		return (FieldMetaInfo[]) toRet.toArray(new FieldMetaInfo[toRet.size()]);
	}

}
