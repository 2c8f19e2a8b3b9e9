/*
 * Turns a Cartridge into XML text and rebuilds one from a DOM element. writeNode emits, in order,
 * the cartridge tag with format-version, name and type attributes, the description, the cartridge
 * version, a summary of defined services and formula functions, the child elements, the design
 * properties, the change log and the workspace info. read either inserts one non-cartridge element
 * into the cartridge or does a full load: it clears deletable children, rejects a newer format
 * version, and consumes the legacy business-transaction and "otherelements" sections, removing
 * their nodes from the DOM before the generic two-pass read of the remaining children. The
 * change-log, workspace and location helpers are static and take the DesignElementXML that
 * produces the tags as a parameter.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeWorkInfo;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ILocation;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.change.ChangeStatus;
import com.ixnodor.transform.design.change.DesignerChange;
import com.ixnodor.transform.design.change.DesignerChangeList;
import com.ixnodor.transform.design.debug.BreakpointItem;
import com.ixnodor.transform.design.debug.WatchItem;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.text.ParseException;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CartridgeXML extends DesignElementXML {

	public static final String CARTRIDGE_TAG = "cartridge";
	/**
	 * Same text as DESIGN_ELEMENT_DESCRIPTION; read uses this literal as the fallback description
	 * tag when "description" is absent.
	 */
	public static final String CARTDESIGNELEMENTDESCRIPTION = "cartdesignelementdescription";
	/**
	 * Legacy section, consumed and removed from the DOM by readInternalMessages; writeNode never
	 * emits it.
	 */
	public static final String BUSINESS_TRANSACTIONS_OLD_TAG = "businesstransactions";
	public static final String OTHER_ELEMENTS_TAG = "otherelements";
	public static final String DESIGN_ELEMENT_DESCRIPTION = "cartdesignelementdescription";

	public static final String CHANGE_LOG = "change-log";
	private static final String LOG_ENTRY = "log-entry";
	private static final String AUTHOR_TAG = "author";
	private static final String DATE_TAG = "date";
	private static final String STATUS_TAG = "status";
	private static final String MESSAGE_TAG = "message";
	private static final String LOCATION_TAG = "location";

	private static final String BREAKPOINT_TAG = "breakpoint";
	private static final String BREAKPOINTS_TAG = "breakpoints";
	private static final String POSITION_ATTR = "position";

	public static final String WORK_INFO_TAG = "workspace";
	private static final String ENABLED_TAG = "enabled";
	private static final String SELECTION_TAG = "selected-element";
	private static final String WATCH_TAG = "watch";
	private static final String WATCHES_TAG = "watches";

	public static final String ROOT_ATTR = "root";

	public static final String SUMMARY_WRAPPER = "private";
	public static final String SUMMARY = "summary";
	public static final String SERVICE = "service";
	public static final String FUNCTION = "function";
	public static final String ENTRY_POINT = "entry-point";

	@Override
	public String getRootTag() {
		return CARTRIDGE_TAG;
	}

	/**
	 * The "version" attribute carries the current format VersionInfo, which read compares against
	 * the running version, while the nested version element holds the cartridge's own Version,
	 * parsed back with Version.createVersion.
	 */
	@Override
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)
			throws SerialException {
		StringBuffer toRet = new StringBuffer();

		Cartridge cart = (Cartridge) elm;

		toRet.append(startTagWithAttr(CARTRIDGE_TAG, "version",
				Cartridge.getCurrentVersionInfo().toString(), "name", cart
						.getCartridgeName(), "type", getDesignElementName(cart,
						cxt)));

		// Skipped when empty, in which case read finds no "description" element and tries the
		// older description tag instead.
		toRet.append(tagCDATAValueIgnoreEmpty("description", cart.getDescription()));

		/* Cartridge Version Info*/
		toRet.append(tagValue("version", cart.getVersion().toString()));
	
		writeSummary(cart, toRet, cxt);
		
		List elements = cart.getElements();
		DesignElementXMLUtils
				.writeElementCollection(this, elements, toRet, cxt);
		
		
		// Properties come after the child elements and before the change log and workspace
		// sections, the same sections read consumes after the element collection.
		toRet.append(writeDesignElementProperties(elm, cxt).toString());

		writeChangeLog(cart, toRet, this, cxt);

		writeCartridgeWorkInfo(cart, toRet, this, cxt);
		toRet.append(endTag(CARTRIDGE_TAG));
		return toRet;
	}


	/**
	 * Writes a private/summary block: one service tag per defined service element (name, version,
	 * type, optional entry-point flag and description), then one self-describing function tag per
	 * FormulaFunctionDef child, carrying only its name. For example, a service with no version and
	 * isEntryPoint false yields a service tag with version "1.0" and no entry-point child.
	 */
	private void writeSummary(Cartridge cart, StringBuffer toRet, SerializationContext cxt) {
		List definedServiceElements = cart.getDefinedServiceElements();
		toRet.append(startTag(SUMMARY_WRAPPER));
		toRet.append(startTag(SUMMARY));
		for(int i=0; i<definedServiceElements.size(); i++){
			ServiceElement serviceElement = (ServiceElement)definedServiceElements.get(i);
			Version version = serviceElement.getVersion();
			// A service with no Version is recorded as "1.0" rather than omitted.
			String versionStr = version != null ? version.toString() : "1.0";
			toRet.append(startTagWithAttr(SERVICE, "name", serviceElement.getServiceName(), "version", versionStr, "type", serviceElement.getServiceType().getName()));
			// The entry-point element appears only when the flag is true, so its absence means
			// false.
			if(serviceElement.isEntryPoint()){
				toRet.append(tagValue(ENTRY_POINT, serviceElement.isEntryPoint()));
			}
			toRet.append(tagValueIgnoreEmpty("description", serviceElement.getDescription()));
			toRet.append(endTag(SERVICE));			
		}
		List functionDefs = cart.getChildElements(FormulaFunctionDef.class);
		for(int i=0; i<functionDefs.size(); i++){
			FormulaFunctionDef formulaFunctionDef = (FormulaFunctionDef)functionDefs.get(i);
			toRet.append(tagWithAttr(FUNCTION, "name", formulaFunctionDef.getName()));			
		}
		toRet.append(endTag(SUMMARY));
		toRet.append(endTag(SUMMARY_WRAPPER));
	}

	/**
	 * Convenience overload that writes the work info held by the cartridge itself.
	 */
	static void writeCartridgeWorkInfo(Cartridge cart, StringBuffer toRet,
			DesignElementXML designElementXML, SerializationContext cxt) {
		CartridgeWorkInfo info = cart.getCartridgeWorkInfo();
		writeCartridgeWorkInfo(info, toRet, designElementXML, cxt);
	}

	/**
	 * Wraps the body written by writeCartridgeWorkInfoImpl in the workspace tag that
	 * readCartridgeWorkInfo looks for.
	 */
	public static void writeCartridgeWorkInfo(CartridgeWorkInfo info,
			StringBuffer toRet, DesignElementXML designElementXML,
			SerializationContext cxt) {
		toRet.append(designElementXML.startTag(WORK_INFO_TAG));
		writeCartridgeWorkInfoImpl(info, toRet, designElementXML, cxt);
		toRet.append(designElementXML.endTag(WORK_INFO_TAG));
	}

	/**
	 * Writes the workspace body without its wrapper: the selected element as a relative path with
	 * a root attribute, then breakpoints, then watches by name. Empty breakpoint or watch lists
	 * produce no wrapper tag at all, and read then leaves the corresponding list empty.
	 */
	public static void writeCartridgeWorkInfoImpl(CartridgeWorkInfo info,
			StringBuffer toRet, DesignElementXML designElementXML,
			SerializationContext cxt) {
		DesignerElementReference selElement = info.getSelectedElement();
		if (selElement != null) {
			toRet.append(designElementXML.tagValueWithAttrib(SELECTION_TAG,
					selElement.getRelativePath(), ROOT_ATTR, selElement
							.getRootName()));
		}

		List breakpoints = info.getBreakpoints();
		if (breakpoints.size() > 0) {
			toRet.append(designElementXML.startTag(BREAKPOINTS_TAG));
			for (int i = 0; i < breakpoints.size(); i++) {
				BreakpointItem breakpointItem = (BreakpointItem) breakpoints
						.get(i);
				toRet.append(designElementXML.startTag(BREAKPOINT_TAG));
				// Only disabled breakpoints get an enabled tag; the reader defaults a missing tag
				// to true, so an enabled breakpoint round-trips with no extra element.
				if (!breakpointItem.isEnabled()) {
					toRet.append(designElementXML.tagValue(ENABLED_TAG,
							breakpointItem.isEnabled()));
				}
				writeLocation(breakpointItem, designElementXML, toRet);
				toRet.append(designElementXML.endTag(BREAKPOINT_TAG));
			}
			toRet.append(designElementXML.endTag(BREAKPOINTS_TAG));
		}

		List watches = info.getWatches();
		if (watches.size() > 0) {
			toRet.append(designElementXML.startTag(WATCHES_TAG));
			for (int i = 0; i < watches.size(); i++) {
				WatchItem watchItem = (WatchItem) watches.get(i);
				toRet.append(designElementXML.startTag(WATCH_TAG));
				toRet.append(designElementXML.tagValue("name", watchItem
						.getName()));
				toRet.append(designElementXML.endTag(WATCH_TAG));
			}
			toRet.append(designElementXML.endTag(WATCHES_TAG));
		}
	}

	/**
	 * Emits a location element whose text is the reference's relative path, with root and position
	 * attributes. When the message has no element reference nothing is written, so on read
	 * readLocation returns null and the entry (breakpoint or log entry) is dropped.
	 */
	public static void writeLocation(DesignerMessage breakpointItem,
			DesignElementXML designElementXML, StringBuffer toRet) {

		DesignerElementReference designElement = breakpointItem
				.getDesignElementReference();
		if (designElement != null) {
			String pos = breakpointItem.getLocationString();
			toRet.append(designElementXML.tagValueWithAttrib(LOCATION_TAG,
					designElement.getRelativePath(), ROOT_ATTR, designElement
							.getRootName(), POSITION_ATTR, pos));
		}
	}

	public static void writeChangeLog(Cartridge cart, StringBuffer toRet,
			DesignElementXML designElementXML, SerializationContext cxt) {
		DesignerChangeList changeList = cart.getChangeList();
		writeChangeLog(changeList, designElementXML, toRet, cxt);
	}

	/**
	 * Each change becomes a log-entry with author (the task creator), formatted date, status,
	 * message and location. Status is written with toString and read back through
	 * ChangeStatus.valueOf, so those two must agree. With no changes no change-log element is
	 * written.
	 */
	public static void writeChangeLog(DesignerChangeList changeList,
			DesignElementXML designElementXML, StringBuffer toRet,
			SerializationContext cxt) {
		List changes = changeList.getChanges();
		if (changes.size() > 0) {
			toRet.append(designElementXML.startTag(CHANGE_LOG));
			for (int i = 0; i < changes.size(); i++) {
				DesignerChange designerChange = (DesignerChange) changes.get(i);
				toRet.append(designElementXML.startTag(LOG_ENTRY));
				toRet.append(designElementXML.tagValue(AUTHOR_TAG,
						designerChange.getTaskCreator()));
				// This date pattern must match the one readChangeLog parses with; a mismatch makes
				// parsing fail and the date is then silently not set.
				String dateStr = DataTypeConstants.formatDate(designerChange
						.getDate(), "%Y-%M-%DT%h:%m:%s");
				toRet.append(designElementXML.tagValue(DATE_TAG, dateStr));
				toRet.append(designElementXML.tagValue(STATUS_TAG,
						designerChange.getStatus().toString()));
				toRet.append(designElementXML.tagValue(MESSAGE_TAG,
						designerChange.getMessage()));
				writeLocation(designerChange, designElementXML, toRet);
				toRet.append(designElementXML.endTag(LOG_ENTRY));
			}
			toRet.append(designElementXML.endTag(CHANGE_LOG));
		}
	}

	/**
	 * Accepts a String as is, maps an ILocation to its location name, and returns null for
	 * anything else, including null.
	 */
	private static String locationToString(Object location) {
		if (location instanceof String) {
			return (String) location;
		}
		if (location instanceof ILocation) {
			return ((ILocation) location).getLocationName();
		}
		return null;
	}

	/**
	 * A non-cartridge root tag means nd is a single element being inserted: it is created in pass
	 * 1, added to the cartridge, completed in pass 2, and stored in the context under
	 * "inserted-element". If pass 2 throws, the half-read child is deleted before the exception is
	 * rethrown, so the cartridge is not left holding it.
	 */
	@Override
	public void read(IDesignElement elm, Element nd, SerializationContext cxt)
			throws SerialException {
		Cartridge cart = (Cartridge) elm;
		if (!nd.getTagName().equals(CARTRIDGE_TAG)) {
			DesignElementXMLUtils.disablePasteOption(cxt);
			IDesignElement childElm = DesignElementXMLUtils
					.readChildElementPass1(nd, cxt);
			if (childElm != null) {
				cart.addElement(childElm);
				try {
					DesignElementXMLUtils.readChildElementPass2(nd, childElm,
							cxt);
				} catch (SerialException e) {
					cart.delete(childElm);
					throw e;
				}
				cxt.setValue("inserted-element", childElm);
			}

			return;
		}

		checkRootTag(nd, CARTRIDGE_TAG, cxt);

		/* Cartridge Version Info*/
		VersionInfo readVersion = CartridgeXMLUtils.readVersionInfo(cxt, nd);
		// The read version info is stored even when null, that is, when the attribute is missing
		// or unparseable.
		cart.setVersionInfo(readVersion);
		if(readVersion != null){
			// Rejects a file whose format version is newer than the running one; an older or equal
			// version, or none at all, is accepted.
			if(!Cartridge.getCurrentVersionInfo().isVersionGreaterOrEqualThan(readVersion)){
				String message = "Unable to open cartridge. ";
				message += "\nCartridge version incompatible, required " + Cartridge.getCurrentVersionInfo() + " or below, found " + readVersion;
				throw new SerialException(message);
			}
		}
		
		// Deleting from the last index down keeps the indices of children not yet visited stable;
		// children that canDelete refuses are kept and the loaded elements are added alongside
		// them.
		int cnt = cart.getChildCount();
		for (int count = cnt - 1; count >= 0; count--) {
			IDesignElement desEmt = cart.getChild(count);
			if (cart.canDelete(desEmt)) {
				cart.delete(desEmt);
			}
		}
		String cartName = nd.getAttribute("name");
		cart.setCartridgeName(cartName);
		String cartDesc = getSingleChildElementValue(nd, "description");
		if (cartDesc == null)
			cartDesc = getSingleChildElementValue(nd, "cartdesignelementdescription");

		cart.setDescription(cartDesc);

		/* Cartridge Version Info*/
		String version = getNormalizedSingleChildElementValue(nd, "version");
		cart.setVersion(Version.createVersion(version));
		// These two sections are read first and remove their nodes from nd, so the element
		// collection gathered next no longer contains them.
		readInternalMessages(cart, nd, cxt);
		readOtherElements(cart, nd, cxt);

		NodeList allElements = getChildElementsIgnoreSpecial(nd,
				FolderElementXML.knownSet);
		// Pass 1 creates the elements, they are added to the cartridge, and pass 2 then fills them
		// in with all siblings already present.
		List allElms = DesignElementXMLUtils.readElementCollectionPass1(
				allElements, cxt);
		cart.addElements(allElms);
		DesignElementXMLUtils.readElementCollectionPass2(allElements, allElms,
				cxt);
		readDesignElementProperties(elm, nd, cxt);
		readChangeLog(cart, nd, cxt);

		readCartridgeWorkInfo(cart.getCartridgeWorkInfo(), nd, cxt);
		// Called last, so the changes made while loading do not count as modifications.
		cart.clearModified(true);
	}

	public void readChangeLog(Cartridge cart, Element nd,
			SerializationContext cxt) {
		DesignerChangeList changeList = cart.getChangeList();
		readChangeLog(changeList, nd);
	}

	/**
	 * Replaces the list's contents; if no change-log element exists the list ends up empty.
	 * Entries without a location are skipped, and an unparsable date leaves the change without a
	 * date set from the file.
	 */
	public static void readChangeLog(DesignerChangeList changeList, Element nd) {
		List changes = changeList.getChanges();
		changes.clear();

		Element logElm = getSingleChildElement(nd, CHANGE_LOG);
		if (logElm != null) {
			NodeList entryElms = getChildElementsByTagName(logElm, LOG_ENTRY);
			for (int i = 0; i < entryElms.getLength(); i++) {
				Element entryElm = (Element) entryElms.item(i);
				String author = getSingleChildElementValue(entryElm,
						AUTHOR_TAG);
				String dateStr = getSingleChildElementValue(entryElm, DATE_TAG);
				String statusStr = getSingleChildElementValue(entryElm,
						STATUS_TAG);
				String message = getSingleChildElementValue(entryElm,
						MESSAGE_TAG);
				DesignerMessage designerMessage = readLocation(entryElm,
						LOCATION_TAG);
				if (designerMessage != null) {
					DesignerChange designerChange = new DesignerChange(
							designerMessage.getDesignElementReference(),
							message, designerMessage.getLocationString());
					designerChange.setTaskCreator(author);
					designerChange.setStatus(ChangeStatus.valueOf(statusStr));
					try {
						designerChange.setDate(DataTypeConstants.parseDate(
								dateStr, "%Y-%M-%DT%h:%m:%s"));
					} catch (ParseException e) {
					}
					changes.add(designerChange);
				}
			}
		}
	}

	/**
	 * Breakpoints and watches are cleared first, but the selected element is replaced only when a
	 * selection tag with a location is found, so an earlier selection otherwise survives. A
	 * breakpoint without an enabled tag reads as enabled.
	 */
	public static void readCartridgeWorkInfo(CartridgeWorkInfo info, Element nd,
			SerializationContext cxt) {
		List breakpoints = info.getBreakpoints();
		breakpoints.clear();
		List watches = info.getWatches();
		watches.clear();
		Element workInfoElm = getSingleChildElement(nd, WORK_INFO_TAG);
		if (workInfoElm != null) {
			DesignerMessage selLocation = readLocation(workInfoElm,
					SELECTION_TAG);
			if (selLocation != null) {
				info.setSelectedElement(selLocation
						.getDesignElementReference());
			}
			Element breaksElm = getSingleChildElement(workInfoElm,
					BREAKPOINTS_TAG);
			if (breaksElm != null) {
				NodeList entryElms = getChildElementsByTagName(breaksElm,
						BREAKPOINT_TAG);
				for (int i = 0; i < entryElms.getLength(); i++) {
					Element entryElm = (Element) entryElms.item(i);
					boolean enabled = getSingleChildElementBooleanValue(
							entryElm, ENABLED_TAG, true);
					DesignerMessage designerMessage = readLocation(entryElm,
							LOCATION_TAG);
					if (designerMessage != null) {
						BreakpointItem breakpointItem = new BreakpointItem(
								designerMessage.getDesignElementReference(),
								designerMessage.getLocationString());
						breakpoints.add(breakpointItem);
						breakpointItem.setEnabled(enabled);
					}
				}
			}

			Element watchesElm = getSingleChildElement(workInfoElm, WATCHES_TAG);
			if (watchesElm != null) {
				NodeList entryElms = getChildElementsByTagName(watchesElm,
						WATCH_TAG);
				for (int i = 0; i < entryElms.getLength(); i++) {
					Element entryElm = (Element) entryElms.item(i);
					String name = getSingleChildElementValue(entryElm, "name");
					WatchItem item = new WatchItem(name);
					watches.add(item);
				}
			}
		}
	}

	/**
	 * Rebuilds an element reference from the tag's text (relative path) and root attribute; the
	 * position attribute is passed through StringUtils.fixEmpty. The DesignerMessage only carries
	 * the reference and position string to the caller. Returns null when the tag is absent.
	 */
	private static DesignerMessage readLocation(Element entryElm, String tag) {
		Element locElm = getSingleChildElement(entryElm, tag);
		if (locElm != null) {
			String locationStr = getElementText(locElm);
			String breakRootName = locElm.getAttribute(ROOT_ATTR);
			DesignerElementReference elm = new DesignerElementReference(
					breakRootName, locationStr);
			String posStr = locElm.getAttribute(POSITION_ATTR);
			posStr = StringUtils.fixEmpty(posStr);
			return new DesignerMessage(elm, "", null, posStr, null);
		}
		return null;
	}

	/**
	 * Elements whose type has no DesignElementInfo, or whose creation throws DesignerException,
	 * leave a null slot in internalMessages, which stays aligned by index with btnl, and pass 2
	 * skips those slots.
	 */
	private void readInternalMessages(Cartridge cart, Element nd,
			SerializationContext cxt) throws SerialException {
		/* Get all the BusinessTransaction Elements into an array.
		 * We cannot parse them straightaway as they might make references to
		 * one another.
		 * After we initialize all of them, the references will be resolved and the BTs can 
		 * be initialized later. 
		 */
		Element bts = getSingleChildElement(nd, BUSINESS_TRANSACTIONS_OLD_TAG);
		if (bts == null) {
			return;
		}
		NodeList btnl = getChildElementsByTagName(bts, "businesstransaction");
		InternalMessage[] internalMessages = new InternalMessage[btnl.getLength()];
		for (int i = 0; i < btnl.getLength(); i++) {
			Element elmnt = (Element) btnl.item(i);
			String designElementType = elmnt.getAttribute("type");
			// DOM getAttribute returns an empty string for a missing attribute, so the blank check
			// is what catches an absent type.
			if (designElementType == null
					|| designElementType.trim().equals("")) {
				// This is to import old BT cartridges
				designElementType = "BusinessTransaction";
			}
			Designer.DesignElementInfo info = cxt.getDesigner()
					.getDesignElementInfo(designElementType);
			if (info != null) {
				try {
					InternalMessage bt = (InternalMessage) info.newInstance();
					cart.addInternalMessage(bt);
					InternalMessageXML btxml = (InternalMessageXML) cxt
							.getSerialManager().getDesignElementSerializer(bt,
									"xml");
					btxml.readPass1(bt, elmnt, cxt);
					internalMessages[i] = bt;
				} catch (DesignerException e) {
					// TODO Log the exception and continue to read next BT
				}
			}
		}

		/* Now that all the instances have been created, initialize them */
		for (int i = 0; i < btnl.getLength(); i++) {
			if (internalMessages[i] == null) {
				continue;
			}
			Element elmnt = (Element) btnl.item(i);
			InternalMessageXML btxml = (InternalMessageXML) cxt
					.getSerialManager().getDesignElementSerializer(
							internalMessages[i], "xml");
			btxml.readPass2(internalMessages[i], elmnt, cxt);
		}
		// Removed after both passes so the generic child-element read in read() never sees this
		// section.
		nd.removeChild(bts);
	}

	/**
	 * Elements inside otherelements are read in a single call and added as misc elements rather
	 * than regular children, then the section node is removed from nd.
	 */
	private void readOtherElements(Cartridge cart, Element nd,
			SerializationContext cxt) throws SerialException {
		Element otherElement = getSingleChildElement(nd, OTHER_ELEMENTS_TAG);
		if (otherElement != null) {
			NodeList otherElements = getChildElements(otherElement);
			List otherElms = DesignElementXMLUtils.readElementCollection(
					otherElements, cxt);
			cart.addMiscElements(otherElms);
			nd.removeChild(otherElement);
		}
	}

	/**
	 * Single-element variant that runs both passes right away, so it cannot resolve references to
	 * transactions not yet created. The cast requires a CartridgeSerializationContext. Returns
	 * null when the type is unknown or creation throws DesignerException.
	 */
	InternalMessage readBusinessTransaction(Cartridge cart, Element elmnt,
			SerializationContext cxt) throws SerialException {
		String designElementType = elmnt.getAttribute("type");
		if (designElementType == null || designElementType.trim().equals("")) {
			// This is to import old BT cartridges
			designElementType = "BusinessTransaction";
		}
		Designer.DesignElementInfo info = ((CartridgeSerializationContext) cxt)
				.getCartridgeDesigner().getDesignElementInfo(
						designElementType);
		if (info != null) {
			try {
				InternalMessage bt = (InternalMessage) info.newInstance();
				cart.addInternalMessage(bt);
				InternalMessageXML btxml = (InternalMessageXML) cxt
						.getSerialManager().getDesignElementSerializer(bt,
								"xml");
				btxml.readPass1(bt, elmnt, cxt);
				btxml.readPass2(bt, elmnt, cxt);
				return bt;
			} catch (DesignerException e) {
				// TODO Log the exception
			}
		}
		return null;
	}
}
