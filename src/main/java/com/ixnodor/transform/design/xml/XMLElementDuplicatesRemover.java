package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to remove duplicate elements in a fields format.
 * 	The duplicates are found by any of the fields having the name same as other fields.
 * Thereafter, it renames the duplicate field to its name followed by its field index so that they don't conflict.
 */
public class XMLElementDuplicatesRemover {
	protected static Log log = 
		LogFactory.getLog("com.ixnodor.transform.design.serial.xsd");//NORES

	/**
	 * This method will rename all fields having duplicate name. <br>
	 * For renaming, this method just appends the field index as suffix to the name.
	 */
	public static void renameDuplicates(DataFormat format, boolean recursive){
		if(format.isReference()){
			return;
		}
		List duplicates = new ArrayList();
		Set names = new HashSet();
		int count = format.getFieldCount();
		for(int i=0;i<count;i++){
			XMLField subField = (XMLField)format.getField(i);
			if (names.contains(subField.getName())) {
				duplicates.add(subField);
			}
			names.add(subField.getName());
		}

		for (int i = 0; i < duplicates.size(); i++) {
			DataField fld = (DataField) duplicates.get(i);
			XMLField field = (XMLField) fld;
			fld.setName(fld.getName() + format.getFieldIndex(fld));
			log.debug("Renaming field " + fld.getQualifiedName());//NORES
		}
		
		if (recursive) {
			// Recounts after renaming. Every section format must be an XMLDataFormat.
			count = format.getFieldCount();
			for(int i=0;i<count;i++){
				DataField subField = format.getField(i);
				if(subField instanceof DataFieldSection){
					DataFieldSection sec = (DataFieldSection)subField;
					XMLDataFormat xmlDataFormat = (XMLDataFormat)sec.getSectionFormat();
					renameDuplicates(xmlDataFormat, true);
				}
				
			}
		}
	}
}
