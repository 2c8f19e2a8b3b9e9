/*
 * Reads and writes the XML form of a deduplicate flow element: the duplicates output, a duplicate
 * option, a sort flag and the key field names. The duplicates output takes a different form in
 * each direction. On read the duplicate-out text is turned into a formula by the model, and on
 * write the element's duplicates variable name is stored. The option is written by its enum
 * constant name and read back with valueOf, and key fields use the same key-fields and fieldName
 * shape as the aggregate, denormalize and group serializers.
 */
package com.ixnodor.transform.design.serial.xml.conductor.etl;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.DeduplicateFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.AbstractFlowElementXML;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeduplicateFlowElementXML extends AbstractFlowElementXML {
    
    public static final String  KEY_FIELDS        = "key-fields";
    public static final String  FIELD_NAME_TAG    = "fieldName";

    public static final String DUPLICATE_OPTION = "duplicate-option";

    private static final String DUPLICATE_TAG   = "duplicate-out"; // variablename

    private static final String SORT_TAG        = "sort";
    
	@Override
	public void readFlowElement(MessageFlowXML xmlReader, Element elm,
			FlowElement flowElement, ProcessMessageFlowModel model,
			SerializationContext cxt) throws SerialException {
		super.readFlowElement(xmlReader, elm, flowElement, model, cxt);
		DeduplicateFlowElement deduplicateFlowElement = (DeduplicateFlowElement) flowElement; 
		// The duplicate-out text is passed to model.toFormula, so the variable name written by
		// writeFlowElement comes back as a formula object.
		deduplicateFlowElement.setDuplicates(model.toFormula(MessageFlowXML.getSingleChildElementValue(elm,DUPLICATE_TAG)));

		String dedbupOption = DesignElementXML.getSingleChildElementValue(elm, DUPLICATE_OPTION);
		// Enum.valueOf accepts only the exact constant name, which is what name() writes below. A
		// missing or misspelled duplicate-option throws instead of falling back to a default.
		deduplicateFlowElement.setDuplicateOption(DeduplicateFlowElement.DuplicateOption.valueOf(dedbupOption));
		boolean sort = DesignElementXML.getSingleChildElementBooleanValue(elm, SORT_TAG, false);	
		deduplicateFlowElement.setSort(sort);
		
        NodeList sortList = DesignElementXML.getChildElementsByTagName(elm, KEY_FIELDS);
        // Each key-fields element holds one fieldName, and names are added in the order the
        // NodeList gives them.
        for (int i = 0; i < sortList.getLength(); i++) {
            Element caseElm = (Element) sortList.item(i);
            String name = DesignElementXML.getSingleChildElementValue(caseElm, FIELD_NAME_TAG);
            deduplicateFlowElement.addKeyFieldInfo(name);
        }		
	}

	@Override
	public void writeFlowElement(MessageFlowXML xmlWriter,
			FlowElement flowElement, StringBuffer toWrite,
			SerializationContext cxt) throws SerialException {
		super.writeFlowElement(xmlWriter, flowElement, toWrite, cxt);
		DeduplicateFlowElement deduplicateFlowElement = (DeduplicateFlowElement) flowElement; 
        toWrite.append(xmlWriter.tagValue(DUPLICATE_TAG, deduplicateFlowElement.getDuplicatesVariableName()));
        List sortByInfos = deduplicateFlowElement.getKeyFieldInfo();

        // The option must be non-null here, because name() is called on it directly.
        toWrite.append(xmlWriter.tagValue(DUPLICATE_OPTION, deduplicateFlowElement.getDuplicateOption().name()));
        toWrite.append(xmlWriter.tagValue(SORT_TAG, deduplicateFlowElement.isSort()));
        
        for (int i = 0; i < sortByInfos.size(); i++) {
            KeyFieldInfo sortByInfo = (KeyFieldInfo) sortByInfos.get(i);
            toWrite.append(xmlWriter.startTag(KEY_FIELDS));
            toWrite.append(xmlWriter.tagValue(FIELD_NAME_TAG, sortByInfo.getFieldName()));
            toWrite.append(xmlWriter.endTag(KEY_FIELDS));
        }        
	}

}
