/*
 * Tracks the parse position inside one data object, where lastNodeInfo marks the field last
 * matched. States for nested group objects are linked downward through nextObjectState and upward
 * through previousObjectState. Matching scans the meta info's fields from that position and
 * recurses into group fields. A match inside groups creates the intermediate group objects and
 * their states, and a name not found here is retried in the enclosing state. getExpectedElements
 * scans in the same order to collect names that may or must come next.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.xml.XMLFieldType;
import com.ixnodor.transform.util.xml.QName;

import java.util.ArrayList;
import java.util.List;

class ObjectState
{

	/**
	 * When null, matching and expected-element queries yield nothing.
	 */
	private DataObject dataObject;

	/**
	 * Field last matched here; null makes every scan start at the first field.
	 */
	protected XMLNodeMetaInfo lastNodeInfo;

	/**
	 * State of the group object created most recently inside this one; cleared when a field of
	 * this object is matched directly.
	 */
	private ObjectState nextObjectState;

	/**
	 * Enclosing state, tried when a name cannot be matched here.
	 */
	private ObjectState previousObjectState;

	public ObjectState(ObjectState previousObjectState, DataObject dataObject, XMLNodeMetaInfo lastNodeInfo)
	{
		initObjectState(dataObject, lastNodeInfo, previousObjectState);
	}

	/**
	 * Also used to reuse a state, so the nested link is always cleared.
	 */
	protected void initObjectState(DataObject dataObject, XMLNodeMetaInfo lastNodeInfo, ObjectState previousObjectState) {
		this.dataObject = dataObject;
		this.lastNodeInfo = lastNodeInfo;
		this.previousObjectState = previousObjectState;
		this.nextObjectState = null;
	}

	/**
	 * Returns current XML element data object.
	 *
	 * @return current XML element data object.
	 */
	public DataObject getDataObject()
	{
		return dataObject;
	}

	/**
	 * Returns the last matched node info.
	 *
	 * @return last node info.
	 */
	public XMLNodeMetaInfo getLastNodeInfo()
	{
		return lastNodeInfo;
	}

	public ObjectState getNextObjectState()
	{
		return nextObjectState;
	}

	public ObjectState getPreviousObjectState()
	{
		return previousObjectState;
	}

	XMLNodeMetaInfo getNextElementFieldInfoLookInSubGroups(QName qName, boolean stopOnMandatory)
	{
		XMLNodeMetaInfo nextFieldInfo = null;
		if(dataObject != null)
		{
			nextFieldInfo = getElementFieldInfoLookInSubGroupsCreateObjects(qName, stopOnMandatory);
		}
		return nextFieldInfo;
	}

	void getExpectedElements(List expectedElements, boolean onlyMandatory)
	{
		if(dataObject !=null)
		{
			XMLDataObjectMetaInfo objMetaInfo = (XMLDataObjectMetaInfo) dataObject.getMetaInfo();
			// The enclosing state is asked only when the scan here ran to the end without reaching
			// a mandatory field.
			if(getExpectedElements(objMetaInfo, lastNodeInfo, shouldLookInLastNode(lastNodeInfo),  expectedElements, onlyMandatory))
			{
				if(previousObjectState != null)
				{
					previousObjectState.getExpectedElements(expectedElements, onlyMandatory);
				}
			}
		}
	}

	//Returns false if no further element fields should be considered
	public static boolean getExpectedElements(XMLDataObjectMetaInfo objMetaInfo, XMLNodeMetaInfo lastNodeInfo, boolean lookInLastField, List expectedElements, boolean onlyMandatory)
	{

		// The scan starts after the last matched field, or at it if it may repeat again. For a
		// choice that already has a match, the scan either ends with false or looks only at that
		// field.
		int endIndex = objMetaInfo.getFieldCount();
		int startIndex = 0;
		if(lastNodeInfo !=null)
		{
			startIndex = lastNodeInfo.getIndex();
			if(!lookInLastField)
				startIndex++;
			if(objMetaInfo.getCompositor() == Compositor.CHOICE || objMetaInfo.getCompositor() == Compositor.OPTIONAL_CHOICE)
			{
				if(!lookInLastField)
					return false;
				else
				endIndex =Math.min(endIndex, startIndex+1);
			}
		}
		// An all group contributes no names and stops the scan.
		if(objMetaInfo.getCompositor() == Compositor.ALL)
		{
			return false;
		}
		boolean stop;
		for(int i=startIndex;i<endIndex;i++)
		{
			XMLNodeMetaInfo info = (XMLNodeMetaInfo) objMetaInfo.getFieldMetaInfo(i);
			boolean mandatoryField = isMandatoryOccurance(info, lastNodeInfo);
			if(info.getXMLFieldType() == XMLFieldType.ELEMENT)
			{
				// Fields a optional, b mandatory, c: onlyMandatory false lists a and b, true lists
				// only b; both stop at b.
				if(!onlyMandatory)
				{
					expectedElements.add(info.getQName());
				}
				if(mandatoryField)
				{
					if(onlyMandatory)
					{
						expectedElements.add(info.getQName());
					}
					return false;
				}
			}else if(info.getXMLFieldType() ==  XMLFieldType.GROUP)
			{
				// A group is scanned from its start; a mandatory group that stops also stops this
				// scan, while an optional group only adds names and the scan goes on.
				if(mandatoryField || !onlyMandatory)
				{
					XMLSectionMetaInfo sectionInfo = (XMLSectionMetaInfo) info;
					XMLDataObjectMetaInfo subMetaInfo = (XMLDataObjectMetaInfo) sectionInfo.getDataObjectMetaInfo();
					stop = getExpectedElements(subMetaInfo, null, false,  expectedElements, onlyMandatory);
					if(!stop && mandatoryField)
					{
						return stop;
					}
				}
			}
		}
		// Reaching the end means every remaining field was optional, so enclosing objects may add
		// more.
		return true;
	}

	/**
	 * Distinct from null: null means not found, this means a mandatory field was passed, so the
	 * search must end.
	 */
	private static Object STOP_PROCESSING = new Object();

	private XMLNodeMetaInfo getElementFieldInfoLookInSubGroupsCreateObjects(QName qName, boolean stopOnMandatory)
	{
		XMLDataObjectMetaInfo objMetaInfo = (XMLDataObjectMetaInfo) dataObject.getMetaInfo();
		boolean lookinLastField = shouldLookInLastNode(lastNodeInfo);

		Object toRet = getElementFieldInfoLookInSubGroups(objMetaInfo, qName, lastNodeInfo, lookinLastField, stopOnMandatory);
		if(toRet == STOP_PROCESSING)
		{
			// A blocking mandatory field ends the search without trying enclosing states.
			if(stopOnMandatory)
			{
				return null;
			}else
			{
				toRet = null; //Reset
			}
		}
		if(toRet != null)
		{
			return createSubObjects(toRet);
		}else
		{
			// Not found here, so the enclosing state is tried; a match there resets its nested
			// link and so drops this state.
			if(previousObjectState!=null)
			{
				return previousObjectState.getElementFieldInfoLookInSubGroupsCreateObjects(qName, stopOnMandatory);
			}else
				return null;
		}
	}

	/**
	 * maxOccurs -1 means unbounded; e.g. maxOccurs 3 with 2 elements present allows another, with
	 * 3 it does not.
	 */
	private boolean shouldLookInLastNode(XMLNodeMetaInfo lastNodeInfo) {
		if(lastNodeInfo!=null && lastNodeInfo.isRepeating())
		{
			DataObjectSection sec = dataObject.getSection(lastNodeInfo.getIndex());
			return sec.getElementCount() < lastNodeInfo.getMaxOccurs() || lastNodeInfo.getMaxOccurs() ==-1;
		}else
			return false;
	}

	/**
	 * A single field means the match lies directly in this object; a list means it lies inside
	 * nested groups.
	 */
	private XMLNodeMetaInfo createSubObjects(Object toRet)
	{
		if(toRet instanceof  XMLNodeMetaInfo)
		{
			lastNodeInfo = (XMLNodeMetaInfo) toRet;
			nextObjectState = null;
			return lastNodeInfo;
		} else
		{
			List sectionMetaInfos = (List) toRet;
			return createSubObjects(sectionMetaInfos);
		}
	}

	/**
	 * The list runs from the matched field outward, outermost group last, because each recursion
	 * level appends its group after the inner result. E.g. [e, G2, G1] creates a G1 object here
	 * and a G2 object inside it, and leaves e as the G2 state's last node.
	 */
	private XMLNodeMetaInfo createSubObjects(List sectionMetaInfos)
	{
		XMLNodeMetaInfo xmlNodeMetaInfo = (XMLNodeMetaInfo) sectionMetaInfos.remove(sectionMetaInfos.size()-1);
		if(sectionMetaInfos.size() == 0)
		{
			lastNodeInfo = xmlNodeMetaInfo;
			return lastNodeInfo;
		}else
		{
			lastNodeInfo = xmlNodeMetaInfo;

			// Each group level gets a new object appended to its section and a linked state that
			// the recursive call then descends into.
			DataObjectSection childSection = dataObject.getSection(xmlNodeMetaInfo.getIndex());
			DataObject obj = childSection.createElement();
			childSection.addElement(obj);
			nextObjectState = new ObjectState(this, obj, xmlNodeMetaInfo);
			return nextObjectState.createSubObjects(sectionMetaInfos);
		}
	}


	/**
	 * Returns null if nothing matches, STOP_PROCESSING if a mandatory field blocks the name, the
	 * field itself for a direct match, or a list from the match out through each enclosing group.
	 */
	public static Object getElementFieldInfoLookInSubGroups(XMLDataObjectMetaInfo objMetaInfo, QName qName, XMLNodeMetaInfo lastNodeInfo, boolean lookInLastField, boolean stopOnMandatory)
	{

		int endIndex = objMetaInfo.getFieldCount();
		int prevIndex = 0;
		int startIndex = 0;
		if(lastNodeInfo !=null)
		{
			prevIndex = lastNodeInfo.getIndex();
			startIndex = prevIndex;
			if(!lookInLastField)
				startIndex++;
			if(objMetaInfo.getCompositor() == Compositor.CHOICE || objMetaInfo.getCompositor() == Compositor.OPTIONAL_CHOICE)
			{
				if(!lookInLastField)
					return null;
				else
				endIndex =Math.min(endIndex, startIndex+1);
			}
		}
		// Order does not matter in an all group, so the name is looked up directly with no
		// blocking.
		if(objMetaInfo.getCompositor() == Compositor.ALL)
		{
			return objMetaInfo.getElementFieldInfo(qName);
		}
		for(int i=startIndex;i<endIndex;i++)
		{
			XMLNodeMetaInfo info =  (XMLNodeMetaInfo) objMetaInfo.getFieldMetaInfo(i);
			XMLFieldType xmlFieldType = info.getXMLFieldType();
			if(xmlFieldType == XMLFieldType.ELEMENT)
			{
				if(info.getQName().equals(qName))
					return info;
				else
				{
					// A required element that does not match must still come first, so later
					// fields cannot be reached.
					if(isMandatoryOccurance(info, lastNodeInfo) && stopOnMandatory)
						return STOP_PROCESSING;
				}
			}else if(xmlFieldType == XMLFieldType.GROUP)
			{
				XMLSectionMetaInfo sectionInfo = (XMLSectionMetaInfo) info;
				XMLDataObjectMetaInfo subMetaInfo = (XMLDataObjectMetaInfo) sectionInfo.getDataObjectMetaInfo();
				// Groups are searched from their first field, ignoring this level's last node.
				Object toRet = getElementFieldInfoLookInSubGroups(subMetaInfo, qName, null, false, stopOnMandatory);
				if(toRet != null)
				{
					if(toRet == STOP_PROCESSING)
					{
						// A block inside an optional group is ignored and the scan moves on to
						// later fields.
						if(isMandatoryOccurance(info,lastNodeInfo) ) //return stop only if it is mandatory
							return toRet;
					}else
					{
						List list;
						if(toRet instanceof XMLNodeMetaInfo)
						{
							list = new ArrayList();
							list.add(toRet);
						}else
						{
							list = (List) toRet;
						}
						// Append this group after the inner path so the outermost group ends up
						// last.
						list.add(sectionInfo);
						return list;
					}
				}else
				{	//section not found in subgroups
					if(isMandatoryOccurance(info,lastNodeInfo) && stopOnMandatory)
					{
						return STOP_PROCESSING;
					}
				}
			}else if(xmlFieldType == XMLFieldType.ANY)
			{
				// Wildcard fields match through isAnyMatch rather than by exact name.
				if(XMLDataObjectMetaInfoImpl.isAnyMatch(info, qName))
				{
					return info;
				}
				else
				{
					if(isMandatoryOccurance(info, lastNodeInfo) && stopOnMandatory)
						return STOP_PROCESSING;
				}

			}
		}
		return null;
	}

	private static boolean isMandatoryOccurance(XMLNodeMetaInfo info, XMLNodeMetaInfo lastNodeInfo)
	{
		// The last matched field already occurred, so a repeat of it never counts as mandatory.
		return !info.isOptional() && (info != lastNodeInfo) ;
	}

	/**
	 * Creates a sub objectstate element.
	 */
	ObjectState addSubState(DataObject elementObj, XMLNodeMetaInfo fieldInfo)
	{
		// Replaces any existing nested state with one for the given object.
		nextObjectState = new ObjectState(this, elementObj,fieldInfo);
		return nextObjectState;
	}
}
