package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.util.xml.QName;

import java.util.List;

class ElementState extends ObjectState {

	/**
	 * Meta info of the field this element matched. It stays null for a root element.
	 */
	XMLNodeMetaInfo fieldInfo;

	/**
	 * Kept after use so createNext can reuse this state instead of allocating another one.
	 */
	ElementState next;

	ElementState previous;


	public ElementState(ElementState previous, DataObject elementObj, XMLNodeMetaInfo fieldInfo)
	{
		super(null, elementObj, null);
		initElementState(previous, elementObj, fieldInfo);
	}


	private QName rootQName;

	public void setRootQName(QName qName)
	{
		// Only the namespace and local part are kept; the prefix is dropped.
		rootQName = new QName(qName.getNamespaceURI(), qName.getLocalPart());
	}


	private void initElementState(ElementState previous, DataObject elementObj, XMLNodeMetaInfo fieldInfo) {
		initObjectState(elementObj, null, null);
		this.previous = previous;
		this.fieldInfo = fieldInfo;
		// Reset so a reused state does not report the root name of an earlier element.
		this.rootQName = null;
	}


	DataObject getRootObject()
	{
		return getDataObject();
	}

	DataObject getCurrentObject()
	{
		return getCurrentObjectState().getDataObject();
	}


	public XMLNodeMetaInfo getCurrentElementFieldInfo()
	{
		return fieldInfo;

	}

	/**
	 * A field's element lives directly in the root object. A section entry's parent is the object
	 * owning that section. Any other case, or a root with no section, gives null.
	 */
	public DataObject getCurrentElementParentObject()
	{
		if(fieldInfo instanceof XMLFieldMetaInfo)
		{
			return getRootObject();
		} else if(fieldInfo instanceof XMLSectionMetaInfo)
		{
			DataObject root = getRootObject();
			if(root != null)
			{
				DataObjectSection sec = root.getParentSection();
				if(sec != null)
				{
					return sec.getParent();
				}
			}
		}
		return null;
	}

	/**
	 * Tries to match the qualified name 'qName' starting from the
	 * possible field in the current dataobject.
	 */
	public XMLNodeMetaInfo getNextElementFieldInfo(QName qName)
	{
		// Stops at the first mandatory field that does not match, so no required element is
		// skipped.
		return getCurrentObjectState().getNextElementFieldInfoLookInSubGroups(qName, true);
	}

	public XMLNodeMetaInfo matchNextElementFieldInfo(QName qName)
	{
		// Does not stop at mandatory fields; it searches past them.
		return getCurrentObjectState().getNextElementFieldInfoLookInSubGroups(qName, false);
	}

	public XMLNodeMetaInfo matchElementFieldInfo(QName qName)
	{
		// This state's position is cleared only for the lookup, so a match on it starts from its
		// first field. The finally block restores it even if the lookup set a new position. Deeper
		// states keep their own positions.
		XMLNodeMetaInfo oldInfo = lastNodeInfo;
		lastNodeInfo  = null;
		try
		{
			return getCurrentObjectState().getNextElementFieldInfoLookInSubGroups(qName, false);
		}finally
		{
			lastNodeInfo = oldInfo;
		}
	}

	/**
	 * Fields (data object and sections) from the lastNodeInfo or current field if lastNodeInfo==null
	 * until the first mandatory field is the list of possible next elements.
	 * <p>
	 * i.e.
	 * <p>
	 * If the current XML element matches the field 'fieldInfo', i.e if eg.getCurrentElementFieldInfo==fieldInfo,
	 * then all mandatory fields next to 'fieldInfo' in the corresponding section is the list of expected elements
	 * followed by the first mandatory field in the next section etc. This continues until
	 * a non-iterable section has been determined or a field is mandatory or the last section of this data object or its parents has been reached.
	 *
	 * @param expectedElements The list receiving the qualified names of the expected elements.
	 */
	public void getExpectedElementsInfo(List expectedElements)
	{
		getCurrentObjectState().getExpectedElements(expectedElements, false);
	}

	public boolean finish(List expectedElements)
	{
		getCurrentObjectState().getExpectedElements(expectedElements, true);
		// true only when no mandatory element is still expected. The list receives the missing
		// ones.
		return expectedElements.size()==0;
	}

	ElementState getPrevious()
	{
		return previous;
	}

	/**
	 * Returns the current element name.
	 * @return the current element name.
	 */
	public QName getCurrentElementName()
	{
		if (getDataObject() != null)
		{
			XMLNodeMetaInfo fieldInfo = getCurrentElementFieldInfo();
			if (fieldInfo != null)
				return fieldInfo.getQName();
				
			XMLDataObjectMetaInfo metaInfo = (XMLDataObjectMetaInfo)getDataObject().getMetaInfo();
			if (rootQName != null) {
			   return rootQName;
			} else {
			   // The order is field name, then the stored root name, then the meta info name.
			   return new QName (metaInfo.getName());
			}
		}
		return new QName("");
	}
	
	/**
	 * Create a new ElementState object (objState) with elementObj as data object and fieldInfo as meta info.
	 * <p>
	 * Creates a new field state (ElementState) for the new field that is being parsed.
	 * <p>
	 * First checks to see if the current element state has 'next' object set.
	 * If 'next' is set, then that field state is used. i.e Since the 'next' field state is already created
	 * before, the 'dataObject' and 'fieldInfo' is changed on it to reflect the newly parsed field and returned.
	 * <p>
	 * If 'next' is not set, then a new ElementState is constructed
	 * and set as 'next'.
	 * <p>
	 * Thus depending on how many times the field states are accessed the framework does
	 * lazy creation.
	 */
	ElementState createNext(DataObject elementObj, XMLNodeMetaInfo fieldInfo)
	{
		ElementState objState;
		if (next != null)
		{
			next.initElementState(this, elementObj, fieldInfo);
			objState = next;
		} else {
			objState = next = new ElementState(this,elementObj, fieldInfo);
		}
		return objState;
	}

	
	//Returns the last active object state
	private ObjectState getCurrentObjectState()
	{
		// The deepest state in the nextObjectState chain, i.e. the innermost open group.
		if(getNextObjectState() != null)
		{
			ObjectState toRet = getNextObjectState();
			while(toRet.getNextObjectState() !=null)
			{
				toRet = toRet.getNextObjectState();
			}
			return toRet;
		}
		else
			return this;
	}

}
