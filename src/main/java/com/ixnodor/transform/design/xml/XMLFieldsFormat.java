/*
 * Models an XML data source as a fields format whose header, record and trailer sections are
 * XMLDataFormat instances, plus document-level settings held in a DTDOptions object: tag names,
 * DTD or XSD choice, namespaces, XML declaration attributes and entity references. validate checks
 * these settings against the section formats, and when neither a DTD nor an XSD is specified it
 * writes a DTD synthesized from the model through XMLFieldsFormatDTD. Path helpers resolve DTD and
 * entity locations against the directory of the ancestor Cartridge, and fixAbsolutePath turns them
 * back into relative paths. Tag accessors read the mode properties of dtdOptions, so getBodyTag
 * has a value only in batch mode.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ExternalFileRef;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.dtd.Element;
import com.ixnodor.transform.design.input.xml.dtd.Field;
import com.ixnodor.transform.design.input.xml.dtd.FieldType;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.ExternalDependencyInfo;
import com.ixnodor.transform.design.xml.serial.dtd.XMLFieldsFormatDTD;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * XMLFieldsFormat represents a XML data source.
 *
 */
public class XMLFieldsFormat extends FieldsFormat implements ExternalFileRef {

	/**
	 * Constructor for XMLFieldsFormat.
	 * @param name
	 */
	public XMLFieldsFormat(String name) {
		super(name);
		// Section support lets a field hold a nested sub-format (XMLDataFieldSection), which
		// populateChildrenName walks recursively.
		getDataFormat().setSectionSupported(true);
		getHeaderFormat().setSectionSupported(true);
		getDataFormat().setSectionSupported(true);
		// init runs after super returns, when the field initializers have already created
		// xmlAttributes, so addXMLAttribute has a list to fill.
		init();
	}

	/**
	 * Constructor for XMLFieldsFormat.
	 * @param name
	 */
	public XMLFieldsFormat(String name, DataFormat headerFormat, DataFormat dataFormat, DataFormat trailerFormat) {
		// The supplied formats must be XMLDataFormat instances, because validate and
		// resolveAllReferences cast all three sections to that type.
		super(name, headerFormat, dataFormat, trailerFormat);
		init();
	}

	/**
	 * Seeds the XML declaration with version 1.0 and encoding UTF-8. addXMLAttribute updates an
	 * existing entry in place, so these defaults never duplicate a name already present.
	 */
	private void init() {
		 // by default set version and encoding
		addXMLAttribute("version", "1.0");
		addXMLAttribute("encoding", "UTF-8");
		// Replaces the inherited feature set with one built from every XMLFeature value.
		super.features =  new FeatureSet(XMLFeature.values());
	}
	@Override
	protected DataFormat createHeaderFormat() {
		return new XMLDataFormat("Header");
	}

	@Override
	protected DataFormat createRecordDataFormat() {
		return new XMLDataFormat("Data");
	}

	@Override
	protected DataFormat createTrailerFormat() {
		return new XMLDataFormat("Trailer");
	}

	void synthesizeDTD(String fileName, SerializationContext cxt)  throws SerialException{
		// Writes the DTD generated from this format to the named file. validate calls this with a
		// null context.
		XMLFieldsFormatDTD dtdWriter = new XMLFieldsFormatDTD();
		 dtdWriter.write(this, fileName, cxt);
	}
	
	void synthesizeDTD(Writer writer, SerializationContext cxt)  throws SerialException{
		// Same generation as the file variant, but the output goes to a writer that the caller
		// supplies and owns.
		XMLFieldsFormatDTD dtdWriter = new XMLFieldsFormatDTD();
		 dtdWriter.write(this, writer, cxt);
	}

	/*
	 * @see com.ixnodor.transform.design.FieldsFormat#validate(com.ixnodor.transform.design.ValidationMessageListener)
	 */
	public void validate(ValidationMessageListener listener) {
		// Inherited checks run first, then reference names are fixed in all three sections before
		// the DTD and tag checks below.
		super.validate(listener);
		((XMLDataFormat)getHeaderFormat()).fixReferenceNames();
        ((XMLDataFormat)getDataFormat()).fixReferenceNames();
        ((XMLDataFormat)getTrailerFormat()).fixReferenceNames();
		// The cartridge is looked up in the element tree first and through the listener only as a
		// fallback. If both fail, cartDir stays null and a specified DTD is not checked on disk.
		Cartridge cart = (Cartridge) getAncestorElement(Cartridge.class);
		if (cart == null) {
			cart = (Cartridge) listener.getAncestorElement(this, Cartridge.class);
		}
		if ( cart == null ) {
			System.out.println( "Missing cart");
			Cartridge cart2 = (Cartridge) listener.getAncestorElement(this, Cartridge.class);
		}
		String cartDir = cart == null ? null : cart.getCartridgeDirectory();
		// validate if the DTD exists, or synthesize one when neither DTD nor XSD is specified.
		String dtd = dtdOptions.getDTDName();
		// There are three cases. A specified DTD must be named and must exist. With neither DTD
		// nor XSD, a DTD is synthesized. With an XSD, nothing is checked here.
		if(dtdOptions.isUseSpecifiedDTD()) {
			if(dtd == null) {
				listener.validationErrorFormatted("XML100","Format Option", DTD_FILE);
			}
			else if(cartDir !=null) {
				 File dtdFile = new File(getDTD(cartDir));
				 if(!dtdFile.isAbsolute()) {
					 if(cartDir !=null) {
						 dtdFile = new File(cartDir, dtdFile.getPath());
					 }
					 else {
						 listener.validationErrorFormatted("XML101", dtdFile.getPath(), 
								 "Format Option", DTD_FILE);						 
					 }
				 }
				// The missing-file error reports the path after resolution against the cartridge
				// directory.
				if(!dtdFile.exists()) {
					 listener.validationErrorFormatted("XML101", dtdFile.getPath(), 
							 "Format Option", DTD_FILE);	
				}
			}
		}
		else if(!dtdOptions.isUseSpecifiedXSD()) {
			 try {
				 // The synthesized file lands in the cartridge directory, named after the root
				 // element. A SerialException becomes an XML101 error carrying the exception
				 // message.
				 synthesizeDTD(getSynthesizedDTDName(cartDir), null);
			 }
			 catch(SerialException e) {
				 listener.validationError("XML101", 
						 "Error Generating DTD file. "+e.getMessage(), 
						 "Format Option", DTD_FILE);
			 }
		}
		
		
		// header and trailer tags must be set exactly when the matching format has fields
		int headerFieldCount = getHeaderFormat().getFieldCount();
		int trailerFieldCount = getTrailerFormat().getFieldCount();
		if(dtdOptions.getHeaderElement() == null && headerFieldCount > 0 ) {
			listener.validationErrorFormatted("XML105", "Format Option", HEADER_TAG);
		}
		if(dtdOptions.getHeaderElement() != null && headerFieldCount == 0 ) {
			listener.validationErrorFormatted("XML106", "Format Option", HEADER_TAG);
		}
		if(dtdOptions.getTrailerElement() == null && trailerFieldCount > 0 ) {
			listener.validationErrorFormatted("XML107", "Format Option", TRAILER_TAG);
		}
		if(dtdOptions.getTrailerElement() != null && trailerFieldCount == 0 ) {
			listener.validationErrorFormatted("XML108", "Format Option", TRAILER_TAG);
		}
		validatePrefixes(listener);
		// This warning is raised with a null message code.
		if(dtdOptions.isEnableExternalEntities()) {
			listener.validationWarning(null, "Allowing External Entities will result in Security issues", null, 
					"XMl Options");
		}
		
	}

	/**
	 * A non-empty prefix seen again raises XML110 for each repeat. For prefixes a, b, a, one
	 * warning is raised, on the third entry. A namespace with a null or empty prefix that is
	 * marked for the root raises XML111 instead.
	 */
	private void validatePrefixes(ValidationMessageListener listener) {
		List namespaces = getNamespaces();
		Set prefixes = new HashSet();
		for(int i=0; i<namespaces.size(); i++) {
			NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
			String prefix = namespaceInfo.getPrefix();
			if(prefix != null && prefix.length() > 0) {
				if(prefixes.contains(prefix)) {
					listener.validationWarning("XML110", 
							"Duplicate prefix " + prefix + " {" + namespaceInfo.getNamespace() 
								+ "}. Each prefix can be mapped to only one namespace.", 
							"Format Option",
							"Prefix"
					);
				}
				prefixes.add(prefix);								
			}
			else if(namespaceInfo.isSpecifyAtRoot()) {
				listener.validationWarning("XML111",
						"No prefix specified for the namespace " + namespaceInfo.getNamespace()
						+ " with ''Specify at root'' option . Hint: Use 'targetnamespace' for empty prefix",
						"Format Option",
						"Prefix"
						);
			}

		}
		
	}

	/**
	 * Parses the DTD using the fixed-attribute, fixed-element and root settings. Any parse
	 * exception becomes XML104 and returns false. Otherwise each section is compared with its DTD
	 * element and true is returned, even if mismatches were reported.
	 */
	private boolean validateDTDFields(String dtdFileName, ValidationMessageListener listener) {

		DTDParser parser = new DTDParser();
		try {
			parser.setIgnoreFixedAttributes(dtdOptions.isIgnoreFixedAttributes());
			parser.setIgnoreFixedElements(dtdOptions.isIgnoreFixedElements());
			parser.setRootElementName(dtdOptions.getRootElement());
			parser.parse(dtdFileName);
		}
		catch(Exception e) {
			listener.validationErrorFormatted("XML104", e.getMessage(), "Format Option", DTD_FILE);
			return false;
		}
		// if reverse engineered option is set then we need to create the tag names in 
		// dtdOptions
		if(dtdOptions.isOldOption()) {
			// Under the old option, tag names are rebuilt from the parsed DTD before they are
			// looked up below.
			DTDOptions.reverseEngineerTags(dtdOptions, parser);
		}
		// A tag the DTD lacks yields a null element, which checkElement treats as an empty DTD
		// side.
		Element header = parser.getElementByName(NameInfo.getName(dtdOptions.getHeaderElement()));
		Element record = parser.getElementByName(NameInfo.getName(dtdOptions.getRecordElement()));
		Element trailer = parser.getElementByName(NameInfo.getName(dtdOptions.getTrailerElement()));
		// matching to be performed
		List toSkip = new ArrayList(Arrays.asList(new Element[]
		            {header, record, trailer}));
		checkElement(header, (XMLDataFormat)getHeaderFormat(), toSkip, listener);
		checkElement(record, (XMLDataFormat)getDataFormat(), toSkip, listener);
		checkElement(trailer, (XMLDataFormat)getTrailerFormat(), toSkip, listener);
		return true;
	}
	/**
	 * populate the children name and sub children names. If an element  contains a child to be
	 * excluded then the entire subtree is excluded from matching.
	 * @param elm
	 * @param dtdFieldSet
	 * @param ignoreElements
	 */
	private static void populateChildrenName(Element elm, Set dtdFieldSet, List ignoreElements) {
		// Names come from every field that is neither VALUE nor in the skip list. GROUP fields add
		// no name, but their children are still walked when they are Elements. A skipped field
		// cuts off its whole subtree.
		List fields = elm.getFields();
		for(int i=0; i<fields.size(); i++) {
			Field fld = (Field) fields.get(i);
			if(!ignoreElements.contains(fld) && fld.getFieldType() != FieldType.VALUE ) {
				String name = fld.getName();
				if(fld.getFieldType() != FieldType.GROUP) {
					dtdFieldSet.add(name);
				}
				if(fld instanceof Element) {
					populateChildrenName((Element)fld, dtdFieldSet, ignoreElements);
				}
			}
		}
	}
	private static void populateChildrenName(XMLDataFormat dataFormat, Set dataFormatSet) {
		// A format that points to a reference format contributes nothing, and neither do its
		// fields.
		if(dataFormat.getReferenceFormat()!=null)
			return;	
		for(int i=0; i<dataFormat.getFieldCount(); i++) {
			XMLField dataFld = (XMLField) dataFormat.getField(i);
			if(dataFld.getXMLFieldType() != XMLFieldType.VALUE) {
				if(dataFld.getXMLFieldType() != XMLFieldType.GROUP) {
					String name = dataFld.getXMLName();
					dataFormatSet.add(name);
				}
				// Section fields recurse into their section format, mirroring the DTD side's
				// recursion into child Elements.
				if(dataFld instanceof XMLDataFieldSection) {
					XMLDataFieldSection section = (XMLDataFieldSection) dataFld;
					populateChildrenName((XMLDataFormat)((DataFieldSection) dataFld).getSectionFormat(), dataFormatSet);
				}
			}
		}
	}
	/**
	 * Reports the fields found only in the DTD element and those found only in the data format.
	 * @param elm
	 * @param dataFormat
	 * @param ignoreElements
	 * @param listener
	 */
	private void checkElement(Element elm, XMLDataFormat dataFormat, List ignoreElements, ValidationMessageListener listener) {
		// Compares two flattened name sets in both directions. For example, DTD {a, b} against
		// format {b, c} reports XML102 for a and XML103 for c. With a null element, every format
		// name apart from Value is reported as XML103.
		HashSet dtdFieldSet = new HashSet();
		HashSet dataFormatSet = new HashSet();
		if(elm != null)
			populateChildrenName(elm, dtdFieldSet, ignoreElements);
		populateChildrenName(dataFormat, dataFormatSet);
		// this is compare two sets
		HashSet dtdFieldSetCopy = (HashSet)dtdFieldSet.clone( );
		dtdFieldSet.removeAll(dataFormatSet);
		dataFormatSet.removeAll(dtdFieldSetCopy);
		// report DTD fields missing in the data format
		if(dtdFieldSet.size() > 0) {
			Iterator it  = dtdFieldSet.iterator();
			while(it.hasNext()) {
				listener.validationErrorFormatted("XML102", (String)it.next(),
						"Format Option", 
						DTD_FILE
				);
			}
		}
		if(dataFormatSet.size() > 0) {
			Iterator it  = dataFormatSet.iterator();
			while(it.hasNext()) {
				String fldName = (String) it.next();
				// A data-side name of Value is never reported as missing from the DTD.
				if(fldName.equals("Value")) {
					continue;
				}
				listener.validationErrorFormatted("XML103", fldName,
						"Format Option", 
						DTD_FILE
				);
			}
			return;
		}
	}
	public NameInfo getRootTag() {
		// The root, header, record and trailer tags all come from whichever mode properties
		// dtdOptions currently holds.
		return dtdOptions.getModeProperties().getRootElement();
	}
	public NameInfo getBodyTag() {
		 ModeProperties props = dtdOptions.getModeProperties();
		 // Only batch-mode properties carry a body element. In record mode this returns null.
		 if(props instanceof BatchModeProperties) {
			 BatchModeProperties batchModeProperties =  (BatchModeProperties) props;
			 return batchModeProperties.getBodyElement();
		 }
		 return null;
	}
	public NameInfo getHeaderTag() {
		return dtdOptions.getModeProperties().getHeaderElement();
	}
	public NameInfo getRecordTag() {
		 ModeProperties props = dtdOptions.getModeProperties();
		 return props.getRecordElement();
	}
	public NameInfo getTrailerTag() {
		return dtdOptions.getModeProperties().getTrailerElement();
	}
    /**
     * Picks the specified DTD name or the synthesized path, then resolves it against cartDir
     * through getEntityFileName.
     */
    public synchronized String getDTD(String cartDir) {
    	String dtd;
    	if(dtdOptions.isUseSpecifiedDTD()) {
    		dtd = dtdOptions.getDTDName();
    	}else {
    		dtd = getSynthesizedDTDName(cartDir);
    	}
    	return getEntityFileName(dtd, cartDir);
	}

	String getSynthesizedDTDName(String cartDir) {
		String rootName =dtdOptions.getRootElement().getName();
		  rootName = StringUtils.rightStr(rootName, ":");
		// With a null cartDir, the File constructor uses the file name alone, so the absolute path
		// resolves against the working directory.
		String dtdFileName = new File(cartDir, rootName +".dtd").getAbsolutePath();
		return dtdFileName;
	}

	/**
	 * Null or empty names, absolute paths and relative paths with a null cartDir are all returned
	 * unchanged. Only a relative path with a cartDir is joined to that directory and
	 * canonicalized.
	 */
	public static String getEntityFileName(String dtd, String cartDir) {
		if(dtd != null && dtd.length() > 0) {
			File dtdFile = new File(dtd);
			if(!dtdFile.isAbsolute() && cartDir != null) {
				dtd = new File(cartDir, dtd).getPath();
				// canonicalize the path
				dtd = IOUtil.canonicalize(dtd);
			}
		}
		return dtd;
	}
	/*
	 * @see com.ixnodor.transform.design.ExternalFileRef#getExternalFiles(com.ixnodor.transform.design.Cartridge)
	 */
	public String[] getExternalFiles(Cartridge cart) {
		// cart must not be null. The result is a one-element array holding the resolved DTD, or
		// null when there is none.
		String cartDir = cart.getCartridgeDirectory();
		String dtd = getDTD(cartDir);
		if(dtd !=null) {
			return new String[]{dtd};
		}
		return null;
	}

	/**
	 * Entity locations are listed first, then the DTD, but only when it is specified. A
	 * synthesized DTD is not reported as a dependency.
	 */
	public ExternalDependencyInfo[] getExternalDependencies() {
		String cartDir = getCartridgeDir();
		String dtd = getDTD(cartDir);
		List entityReferences = getEntityReferences();
		List externalDependencyInfos = new ArrayList();
		for(int i=0; i<entityReferences.size(); i++) {
			EntityInfo entityInfo =(EntityInfo) entityReferences.get(i);
			String location = entityInfo.getLocation();
			String absolutePath = IOUtil.getAbsolutePath(cartDir, location);
			externalDependencyInfos.add(new ExternalDependencyInfo(this, absolutePath));
		}
		if(dtd != null && dtdOptions.isUseSpecifiedDTD()) {
			String absolutePath = IOUtil.getAbsolutePath(cartDir, dtd);
			externalDependencyInfos.add(new ExternalDependencyInfo(this, absolutePath));
		}		
		return (ExternalDependencyInfo[]) externalDependencyInfos.toArray(new ExternalDependencyInfo[externalDependencyInfos.size()]);
	}

	
	String getCartridgeDir() {
		// Returns null when this format is not placed under a Cartridge.
		Cartridge car = (Cartridge) getAncestorElement(Cartridge.class);
		if (car != null) {
			return car.getCartridgeDirectory();
		}
		return null;
	}
	public String getRelativeDTDPath(String cartridgeDirName) {
		// Uses the raw specified DTD name, whether or not specified-DTD mode is on.
		String dtd = dtdOptions.getDTDName();
		return IOUtil.getRelativePathLenient(cartridgeDirName, dtd);
	}

	private void readObject(ObjectInputStream stream)
	    throws IOException, ClassNotFoundException {
		// After default deserialization, section support is turned on again for the header and
		// data formats, as in the name-only constructor.
		stream.defaultReadObject();
		getHeaderFormat().setSectionSupported(true);
		getDataFormat().setSectionSupported(true);
	}
	/**
	 * Diffs this object with another. Adds messages to listener to reflect any differences found
	 * @param with other object
	 * @param listener
	 */
	public void diff(IDesignElement with, DiffMessageListener listener) {
		// with must be an XMLFieldsFormat, or the cast fails. Each side resolves its DTD against
		// its own cartridge directory, and tags are compared by name only.
		super.diff(with, listener);
		XMLFieldsFormat other = (XMLFieldsFormat) with;
		DiffHelper.diffString(getDTD(getCartridgeDir()) , other.getDTD(other.getCartridgeDir()), 
				"Format Option", "Format Option", 
				DTD_FILE, listener, false);
		DiffHelper.diffString(NameInfo.getName(getRootTag()),   NameInfo.getName(other.getRootTag()),
				"Format Option", "Format Option", 
				ROOT_TAG, listener, false);
		DiffHelper.diffString(NameInfo.getName(getHeaderTag()),  NameInfo.getName(other.getHeaderTag()),
				"Format Option", "Format Option", 
				HEADER_TAG, listener, false);
		DiffHelper.diffString(NameInfo.getName(getBodyTag()), NameInfo.getName(other.getBodyTag()),
				"Format Option", "Format Option", 
				BODY_TAG, listener, false);
		
		DiffHelper.diffString(NameInfo.getName(getRecordTag()),  NameInfo.getName(other.getRecordTag()),
				"Format Option", "Format Option", 
				RECORD_TAG, listener, false);
		DiffHelper.diffString(NameInfo.getName(getTrailerTag()), NameInfo.getName(other.getTrailerTag()),
				"Format Option", "Format Option", 
				TRAILER_TAG, listener, false);
	}
	
	public boolean isBatchMode() {
		return dtdOptions.isBatchMode();
	}
	/**
	 * @return returns true if record mode is true 
	 */
	public boolean isRecordMode() {
		// Record mode is not stored separately. It is always the negation of the batch flag in
		// dtdOptions.
		return !dtdOptions.isBatchMode();
	}
	/**
	 * set the record mode attribute. 
	 */
	public void setRecordMode(boolean recordMode) {
		dtdOptions.setBatchMode(!recordMode);
	}
	/**
	 * Returns the live options object, so changes made by callers affect this format directly.
	 */
	public DTDOptions getDTDOptions() {
		return dtdOptions;
	}

	public void setDTDOptions(DTDOptions dtdOptions) {
		this.dtdOptions = dtdOptions;
	}

	/**
	 * The live list is returned. Adding through addXMLAttribute keeps names unique, while direct
	 * list edits do not.
	 */
	public List getXMLAttributes() {
		return xmlAttributes;
	}

	public void addXMLAttribute(String name, String value) {
		addXMLAttribute(new XMLAttributeInfo(name, value));
	}

	/**
	 * Names are unique. A repeated name overwrites the value and keeps the list position, so
	 * setting encoding after init changes the second entry in place.
	 */
	public void addXMLAttribute(XMLAttributeInfo attributeInfo) {
		XMLAttributeInfo existing = getXMLAttribute(attributeInfo.getName());
		if (existing == null) {
			xmlAttributes.add(attributeInfo);
		} else {
			// modify the value
			existing.setValue(attributeInfo.getValue());
		}
	}

	public void removeAllXMLAttributes() {
		xmlAttributes.clear();
	}
	
	/**
	 * Linear search by exact, case-sensitive name. Returns null when no entry matches.
	 */
	public XMLAttributeInfo getXMLAttribute(String name) {
		for(int i=0; i<xmlAttributes.size(); i++) {
			XMLAttributeInfo attributeInfo = (XMLAttributeInfo) xmlAttributes.get(i);
			if (attributeInfo.getName().equals(name)) {
				return attributeInfo;
			}
		}
		return null;		
	}
	
	/**
	 * Entries are keyed by namespace URI. For a known URI, the new prefix is taken only when the
	 * stored one is null or empty, so a non-empty prefix is never overwritten.
	 */
	public void addNamespace(NamespaceInfo namespaceInfo) {
		NamespaceInfo existing = getNamespace(namespaceInfo.getNamespace());
		if (existing == null) {
			namespaces.add(namespaceInfo);
		}else {
			if(existing.getPrefix() == null || existing.getPrefix().equals("")) { 
				existing.setPrefix(namespaceInfo.getPrefix());
			}
		}
	}
	
	public List getNamespaces(){
		return namespaces;
	}
		
	public NamespaceInfo getNamespace(String namespace) { 
		// A null URI always yields null without scanning the list.
		if(namespace == null) return null;
		for(int i=0; i<namespaces.size(); i++) {
			NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
			if (namespaceInfo.getNamespace().equals(namespace)) {
				return namespaceInfo;
			}
		}
		return null;
	}

	public NamespaceInfo getNamespaceWithPrefix(String prefix) {
		if(prefix == null) return null;
		for(int i=0; i<namespaces.size(); i++) {
			NamespaceInfo namespaceInfo = (NamespaceInfo) namespaces.get(i);
			// Comparing from the argument side lets entries with a null prefix be skipped without
			// error.
			if (prefix.equals(namespaceInfo.getPrefix())) {
				return namespaceInfo;
			}
		}
		return null;
	}
	
	public String getNamespacePrefix(String namespace) {
		NamespaceInfo namespaceInfo = getNamespace(namespace);
		if (namespaceInfo != null ) {
			return namespaceInfo.getPrefix();
		}else {
			return null;
		}
	}

	/**
	 * @return List of Entity References as EntityInfo
	 */
	public List getEntityReferences() {
		return entityReferences;
	}

	public void setEntityReferences(List references) {
		// The list is copied, so later changes to the caller's list do not reach this format.
		this.entityReferences =  new ArrayList(references);
	}

	public void cleatEntityReferences() {
		this.entityReferences.clear();
	}
	/**
	 * A null or empty cartDir makes this a no-op. Otherwise the specified DTD, the specified XSD
	 * and every entity location become relative to cartDir.
	 */
	public void fixAbsolutePath(String cartDir) {
		if(StringUtils.isEmpty(cartDir)) return;
		// fix DTD and XSD options
		if(dtdOptions.isUseSpecifiedDTD()) {
			dtdOptions.setDTDName(getRelativePath(dtdOptions.getDTDName(), cartDir));
		}
		if(dtdOptions.isUseSpecifiedXSD()) {
			dtdOptions.setXSDName(getRelativePath(dtdOptions.getXSDName(), cartDir));			
		}
		// fix entity references
		for(int i=0; i<entityReferences.size(); i++) {
			EntityInfo entityInfo =(EntityInfo) entityReferences.get(i);
			String location = getRelativePath(entityInfo.getLocation(), cartDir);
			entityInfo.setLocation(location);			
		}
		// Duplicates are removed afterwards, since distinct absolute locations may become the same
		// relative path.
		ListUtil.removeDuplicates(entityReferences);
	}
	public static String getRelativePath(String location, String cartDir) {

		return IOUtil.getRelativePathLenient(cartDir, location);
	}
	public void addEntityReference(EntityInfo entityInfo) {
		// The membership test relies on EntityInfo equality, so an equal entry is not added twice.
		if(!entityReferences.contains(entityInfo))
			entityReferences.add(entityInfo);
	}

	public String getDocTypeDeclaration() {
		return docTypeDeclaration;
	}

	public void setDocTypeDeclaration(String docTypeDeclaration) {
		this.docTypeDeclaration = docTypeDeclaration;
	}

	public String getNoNamespaceSchemaLocation() {
		return noNamespaceSchemaLocation;
	}

	public void setNoNamespaceSchemaLocation(String noNamespaceSchemaLocation) {
		// Blank or whitespace-only values are stored as null, so callers can test for null alone.
		if(noNamespaceSchemaLocation != null && noNamespaceSchemaLocation.trim().length() == 0) {
			noNamespaceSchemaLocation = null;
		}
		this.noNamespaceSchemaLocation = noNamespaceSchemaLocation;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		// Same blank-to-null rule as the no-namespace location.
		if(schemaLocation != null && schemaLocation.trim().length() == 0) {
			schemaLocation = null;
		}
		this.schemaLocation = schemaLocation;
	}

	public String getTargetNamespace() {
		// The target namespace is the entry whose prefix is literally targetnamespace, which is
		// the convention the XML111 hint points to.
		NamespaceInfo info = getNamespaceWithPrefix("targetnamespace");
		if(info!=null) {
			return info.getNamespace();
		}
		return null;
	}

	public void resolveAllReferences() {
		// Resolves references in all three sections, header first, then data, then trailer.
		XMLDataFormat xmlDataFormat = (XMLDataFormat) getHeaderFormat();
		xmlDataFormat.resolveAllReferences();

		xmlDataFormat = (XMLDataFormat) getDataFormat();
		xmlDataFormat.resolveAllReferences();

		xmlDataFormat = (XMLDataFormat) getTrailerFormat();
		xmlDataFormat.resolveAllReferences();
	}
	
	DTDOptions dtdOptions = new DTDOptions();
	/**
	 * Template with positional placeholders {0} and {1}.
	 */
	String docTypeDeclaration = "<!DOCTYPE {0} SYSTEM \"{1}\">";
	String schemaLocation;
	String noNamespaceSchemaLocation;
	List namespaces = new ArrayList();
	List xmlAttributes = new ArrayList();
	List entityReferences = new ArrayList();
	/**
	 * Fixed so that serialized designs stay readable by this class.
	 */
	private static final long serialVersionUID = 8929060221408180214L;

	/**
	 * Property labels reported with validation and diff messages.
	 */
	public static final String DTD_FILE = "DTD File";
	public static final String ROOT_TAG = "Root Tag";
	public static final String HEADER_TAG = "Header Tag";
	public static final String BODY_TAG = "Body Tag";
	public static final String RECORD_TAG = "Record Tag";
	public static final String TRAILER_TAG = "Trailer Tag";
	
	protected static Log log = LogFactory.getLog(XMLFieldsFormat.class);

}
