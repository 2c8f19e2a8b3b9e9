/*
 * Maps a source message structure to a destination one and owns the rules object that holds the
 * individual field mappings. The rules class is chosen in createMapping from the kinds of the two
 * structures: normalized or fields formats, and whether either side is a nested multi-part format.
 * The constructor, either setter and init0 go through prepareMapping, which builds new rules only
 * when none exist or the existing ones are bound to other structure objects. Validation and
 * synchronize re-resolve the referenced messages against the enclosing cartridge; if anything
 * changed, the rules are rebuilt and the old rule content is copied into them. Dependency and find
 * queries look at the message a side references directly or, for a nested format, at the original
 * message behind each nested section.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

import java.util.ArrayList;
import java.util.List;

public class MessageMapping extends AbstractInternalMessageChild implements ServiceElement, StandAloneElement {
    public static final String TRANSFORMATION_NAME = "Name";

    /**
     * Same text as the name given to the format built by createMultiSourceFormat;
     * MULTIPLE_DESTINATION likewise matches createMultiDestinationFormat.
     */
    public static final String MULTIPLE_SOURCE = "MultipleSource";
    public static final String MULTIPLE_DESTINATION = "MultipleDestination";

    
    /**
     * Together with destinationElement this selects the rules class in createMapping; while either
     * side is null, prepareMapping builds nothing.
     */
    private MessageStructure sourceElement;
    private MessageStructure destinationElement;
    /**
     * Built by createMapping and registered as this element's only child; it stays null until both
     * sides are set and their types match a branch of createMapping.
     */
    private BaseMappingRules mappingRules;
    private String description;
    /**
     * Read through getVersion, which fills in a default when this is null.
     */
    private Version version;
    private String namespace;

    /**
     * No source or destination is set, so no rules exist until the setters or init0 supply them;
     * the name ends as "dummy" because setRuleName runs after the superclass constructor.
     */
    public MessageMapping() {
    	super("Mapping");
    	setRuleName("dummy");
    }
    public MessageMapping(String rulename, MessageStructure srcFormat, MessageStructure destinationFormat) {
    	super(rulename);
    	sourceElement = srcFormat;
    	destinationElement = destinationFormat;
    	setRuleName(rulename);
    	// Both formats are passed in, so prepareMapping builds the rules right away unless either
    	// argument is null.
    	prepareMapping();
    }
    @Override
	public String getServiceName() {
    	return getRuleName();
	}
    
    @Override
	public ServiceElementType getServiceType() {
    	return ServiceElementType.MAPPING;
	}
    
    /**
     * Destination entries are added before source entries; each side adds either one relation to
     * its message or one relation per valid nested section. Both sides must be set, since getting
     * each message dereferences its structure.
     */
    @Override
    public void getDependencies(List dependencies) {
       	IMessage destinationMessage = getDestinationMessage();
		addDependency(dependencies, destinationElement, (IDesignElement) destinationMessage, this, "Destination");
       	addDependency(dependencies, sourceElement, (IDesignElement) getSourceMessage(), this, "Source");
    }
    /**
     * The parameter names say destination, but the method serves both sides; name is the label
     * attached to each relation, such as "Source".
     */
    public static void addDependency(List dependencies, MessageStructure destinationElement, IDesignElement destinationMessage, MessageMapping mappingRules, String name) {
    	
    	if (destinationElement instanceof NestedDataFormat)
    	{
    		// Resolves to the four-argument static overload, which adds one Depends relation per
    		// nested section whose original message has a parent.
    		getDependencies((NestedDataFormat)destinationElement, mappingRules, dependencies, name);
    	}
    	else
    	{
    		dependencies.add(new RelationMessage(RelationType.Depends, mappingRules, destinationMessage, "Part", null, null, name));
    	}
		
	}

    /**
     * Source is searched before destination and the search stops at the first hit, so a message
     * used on both sides yields only a Source entry.
     */
    @Override
	public boolean getDependencies(ServiceElement elm, List dependencies) {
    	if (findInSource(elm, dependencies))
    		return true;
    	if (findInDestination(elm, dependencies))
    		return true;
    	return false;
    }
    /**
     * A direct match adds a find entry pointing at the mapping rules. Only when the destination
     * has no message of its own are its nested sections searched.
     */
    public boolean findInDestination(ServiceElement elm, List dependencies) {
    	IMessage destinationMessage = getDestinationMessage();
    	if (elm == destinationMessage)
    	{
    		dependencies.add(new FindMessage(getMappingRules(), "", "", "", "Destination Message"));
    		return true;
    	}
    	// A nested format references no single message, so the original messages of its sections
    	// are compared instead.
    	if (destinationMessage == null)
    	{
    		if (destinationElement instanceof NestedDataFormat)
    		{
    			NestedDataFormat nestedDataFormat = (NestedDataFormat) destinationElement;
    			if (getDependencies(nestedDataFormat, elm, getMappingRules(), dependencies, "Destination"))
    				return true;
    		}
    	}
    	return false;
    }

	public boolean findInSource(ServiceElement elm, List dependencies) {
    	IMessage sourceMessage = getSourceMessage();
    	if (elm == sourceMessage)
    	{
    		dependencies.add(new FindMessage(getMappingRules(), "", "", "", "Source Message"));
    		return true;
    	}
    	if (sourceMessage == null)
    	{
    		if (sourceElement instanceof NestedDataFormat)
    		{
    			NestedDataFormat nestedDataFormat = (NestedDataFormat) sourceElement;
    			if (getDependencies(nestedDataFormat, elm, getMappingRules(), dependencies, "Source"))
    				return true;
    		}
    	}
    	return false;
    }
    /**
     * Only the format's direct fields are examined; fields that are not nested sections add
     * nothing, and deeper levels are not descended into.
     */
    public static void getDependencies(DataFormat nestedDataFormat, IDesignElement thisElement, List dependencies, String matchName) {
    	for(int i = 0; i < nestedDataFormat.getFieldCount(); i++)
    	{
    		DataField field = nestedDataFormat.getField(i);
    		if (field instanceof NestedDataSection)
    		{
    			NestedDataSection nestedDataSection = (NestedDataSection) field;
    			IMessage originalMessage = nestedDataSection.getOriginalMessage();
    			if (originalMessage != null)
    			{
    				IDesignElement designElement = (IDesignElement) originalMessage;
    				if (designElement.getParent() != null) // Allow only Valid Message
    				{
    					RelationMessage relnMessage = new RelationMessage(RelationType.Depends, thisElement, designElement, "Part", nestedDataSection.getName(), nestedDataSection.getOriginalMessageSectionName(), matchName);
    					dependencies.add(relnMessage);
    				}
    			}
    		}
    	}
    }

	/**
	 * Compares by object identity, not by name, and returns at the first matching section, so at
	 * most one entry is added per call.
	 */
	static boolean getDependencies(NestedDataFormat nestedDataFormat, ServiceElement toFind, IDesignElement thisElement, List dependencies, String matchName) {
    	for(int i = 0; i < nestedDataFormat.getFieldCount(); i++)
    	{
    		DataField field = nestedDataFormat.getField(i);
    		if (field instanceof NestedDataSection)
    		{
    			NestedDataSection nestedDataSection = (NestedDataSection) field;
    			if (toFind == nestedDataSection.getOriginalMessage())
    			{
        			// The label comes from matchName; for example "Source" gives "Source Message".
        			dependencies.add(new FindMessage(thisElement, "", "", nestedDataSection, matchName + " Message"));
        			return true;
    			}
    		}
    	}
    	return false;
    }
	/**
	 * Which side holds the message is decided with throwaway lists, so the find entries from that
	 * check are dropped; the field lookup is then handed to the rules for that side. When a side
	 * matches, mappingRules must be non-null.
	 */
	@Override
	public boolean getDependencies(ServiceElement messageElement, DataField fld, List dependencies)
	{
    	if (findInSource(messageElement, new ArrayList()))
    		return mappingRules.getSourceMessageDependencies(fld, dependencies);
    	if (findInDestination(messageElement, new ArrayList()))
    		return mappingRules.getDestinationMessageDependencies(fld, dependencies);
    	return false;

	}
	/**
	 * Used after a rebuild in synchronizeMessageFields to carry the old rule content into the new
	 * rules object.
	 */
	private void copyRules(BaseMappingRules srcMappingRules, BaseMappingRules destMappingRules) {
		srcMappingRules.copyTo(destMappingRules);
	}

	/**
	 * If the existing rules were bound to another source, prepareMapping replaces them with a new
	 * object and does not copy their content over.
	 */
	public void setSourceElement(MessageStructure srcFormat) {
    	sourceElement = srcFormat;
    	prepareMapping();
    }
    public MessageStructure getSourceElement() {
    	return sourceElement;
    }
    
    public MessageNormalizedFormat getSourceFormat() {
    	return sourceElement.getNormalizedFormat();
    }

    
	/**
	 * Each structure's normalized format is requested and the returned value is discarded.
	 */
	void createSource(MessageStructure[]messages) {
    	for (int i = 0; i < messages.length; i++) {
			MessageStructure message = messages[i];
	        message.getNormalizedFormat();
		}
	}

	public IMessage getSourceMessage() {
		return sourceElement.getMessage();
	}

	public void setDestinationElement(MessageStructure destinationFormat) {
        destinationElement = destinationFormat;
        prepareMapping();
    }
    public MessageStructure getDestinationElement() {
    	return destinationElement;
    }
	public IMessage getDestinationMessage() {
		return destinationElement.getMessage();
	}
	public MessageNormalizedFormat getDestinationFormat() {
		return destinationElement.getNormalizedFormat();
	}
	@Override
	public String getContentName() {
		return getRuleName();
	}
    @Override
	public String getNamespace() {
		return namespace;
	}
	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	@Override
	public Version getVersion() {
		// Creates the 1.0 default on first read, so the result is never null; after
		// setVersion(null), the next read creates the default again.
		if (version == null)
			version = new Version("1.0");
		return version;
	}
	public void setVersion(Version version) {
		this.version = version;
	}
	@Override
	public String getRuleName(){
    	return getName();
    }
	@Override
	public String getDisplayName()
	{
		return "Mapping [" + getName() + "]";
	}
    public void setRuleName(String ruleName){
    	setName(ruleName);
    }
	public String getChildElementSuffix()
	{
    	return "MessageMapping [" + getName() + "]";
	}
	@Override
	public String getDescription() {
		return description;
	}
	public void setDescription(String description){
		this.description = description;
	}
	
	
	/**
	 * Validate the mapping rules
	 */
	public void validate(ValidationMessageListener listener)
	{
		// Reports DF1007 and stops, because synchronization and the consistency check both
		// dereference the two sides.
		if (sourceElement == null || destinationElement == null)
		{
	        listener.validationErrorFormatted("DF1007", new Object[] { getName() }, this, "Message");
			return;
		}
    	// Synchronizing first means the consistency check compares the messages just resolved from
    	// the cartridge.
    	synchronizeMessageFields();
        ValidationHelper.checkValidServiceName(getName(), listener, "Message Mapping name", null, "Name");
		checkConsistency(listener);
	}
	/**
	 * Each referenced message is looked up by name in the project scope: a null result is reported
	 * as missing, and a different object under the same name is reported as changed. A side whose
	 * getMessage is null, such as a nested format, is skipped.
	 */
	@Override
	public void checkConsistency(ValidationMessageListener listener)
	{
		IMessage srcMessage = sourceElement.getMessage();
		IMessage destMessage = destinationElement.getMessage();
		// An ancestor project scope must exist whenever either message is non-null, since scope is
		// dereferenced below.
		ProjectScope scope = (ProjectScope) getAncestorElement(ProjectScope.class); 
		if (srcMessage != null)
		{
			IMessage foundSrcMessage = scope.getMessage(srcMessage.getMessageName());
			if (foundSrcMessage == null)
			{
		        listener.validationError("", "The source message '" + srcMessage.getMessageName() + "' used in the mapping is not present in the cartridge", null, "Source Message");
			}
			else if (foundSrcMessage != srcMessage)
			{
		        listener.validationError("", "The source message '" + srcMessage.getMessageName() + "' used in the mapping has been changed to different message", null, "Source Message");
			}

		}
		if (destMessage != null)
		{
			IMessage foundDestMessage = scope.getMessage(destMessage.getMessageName());
			if (foundDestMessage == null)
			{
		        listener.validationError("", "The destination message '" + destMessage.getMessageName() + "' used in the mapping is not present in the cartridge", null, "Destination Message");
			}
			else if (foundDestMessage != destMessage)
			{
		        listener.validationError("", "The destination message '" + destMessage.getMessageName() + "' used in the mapping has been changed to different message", null, "Destination Message");
			}
		}
		
	}
	
	/**
	 * Nested sides are resynchronized when any section's original message no longer matches what
	 * the project scope returns for its name. Plain sides are re-pointed to the structure of the
	 * message the cartridge now holds under the same name. Any change rebuilds the rules and
	 * copies the old content into them.
	 */
	public void synchronizeMessageFields()
	{
		Cartridge cartridge = (Cartridge) getAncestorElement(Cartridge.class);
		boolean modified = false;
		{
			// This local shadows the field, so the reassignment below writes to the field through
			// this.
			MessageStructure sourceElement = getSourceElement();
			if (sourceElement instanceof NestedDataFormat)
			{
				NestedDataFormat sourceFormat = (NestedDataFormat) sourceElement;
				if  (isMessageModified(this, sourceFormat)) {
					sourceFormat.synchronizeMessageFields();
					modified = true;
				}
			}
			else
			{
				IMessage oldSrcMessage = getSourceMessage();
				String srcMessageName = getSourceElement().getMessageName();
				IMessage srcMessage = cartridge.getMessage(srcMessageName);
				if (srcMessage != oldSrcMessage)
				{
					MessageStructure newSrcElement;
					// When the name no longer resolves, the old message's structure is used;
					// modified is still set, so the rules are rebuilt.
					if (srcMessage != null)
						newSrcElement = srcMessage.getMessageStructure();
					else
						newSrcElement = oldSrcMessage.getMessageStructure();								
					modified = true;
					this.sourceElement = newSrcElement;
				}
			}
		}
	
		
		{
			MessageStructure destinationElement = getDestinationElement();
			if (destinationElement instanceof NestedDataFormat)
			{
				NestedDataFormat destinationFormat = (NestedDataFormat) destinationElement;
				if  (isMessageModified(this, destinationFormat)) {
					destinationFormat.synchronizeMessageFields();
					modified = true;
				}
			}
			else
			{
				IMessage oldDestMessage = getDestinationMessage();
				String destMessageName = getDestinationElement().getMessageName();
				IMessage destMessage = cartridge.getMessage(destMessageName);
				if (destMessage != oldDestMessage)
				{
					MessageStructure newDestElement;
					if (destMessage != null)
						newDestElement = destMessage.getMessageStructure();
					else
						newDestElement = oldDestMessage.getMessageStructure();								
					modified = true;
					this.destinationElement = newDestElement;
				}
			}
		}
			
		// The old rules must be held before createMapping replaces the field; otherwise copyRules
		// would have no source to copy from.
		if (modified) {
			BaseMappingRules oldMappingRules = mappingRules;
			createMapping();
			copyRules(oldMappingRules, mappingRules);
		}
	}
	
	/**
	 * Returns true at the first nested section whose stored original message is a different object
	 * from the current lookup for its stored name, including a lookup that returns null.
	 */
	public static boolean isMessageModified(IDesignElement elm, NestedDataFormat nestedDataFormat) {
		for (int i = 0; i < nestedDataFormat.getFieldCount(); i++) {
			DataField fld = nestedDataFormat.getField(i);
			if (fld instanceof NestedDataSection)
			{
				NestedDataSection sec = (NestedDataSection) fld;
				IMessage originalMessage = sec.getOriginalMessage();
				String messageName = sec.getOriginalMessageName();
				IMessage message = getProjectScope(elm).getMessage(messageName);
				if (originalMessage != message)
				{
					return true;
				}
			}
		}
		return false;
		
	}

	/**
	 * Finds the Cartridge ancestor and returns it typed as a ProjectScope, so isMessageModified
	 * resolves names against the cartridge.
	 */
	public static ProjectScope getProjectScope(IDesignElement elm) {
		return (ProjectScope) elm.getAncestorElement(Cartridge.class);
	}


	@Override
	public void synchronize(ValidationMessageListener messageListener)
	{
    	// Unlike validate, a missing side is skipped silently, with no error reported.
    	if (sourceElement == null || destinationElement == null)
    		return;
    	synchronizeMessageFields();
	}
	@Override
	public void init0() {
		prepareMapping();		
	}

	/**
	 * Sides are compared by identity, so repeated calls with unchanged structures keep the
	 * existing rules and their content.
	 */
	public void prepareMapping() {
    	if (sourceElement == null || destinationElement == null)
    		return; // Dont do anything if no destination is specified
    	if (mappingRules == null || mappingRules.getSourceElement() != sourceElement
    		|| mappingRules.getDestinationElement() != destinationElement)
    	{
    		createMapping();
    	}
	}

	public static NestedDataFormat createMultiSourceFormat() {
		return new NestedDataFormat("MultipleSource");
	}
	public static NestedDataFormat createMultiDestinationFormat() {
		return new NestedDataFormat("MultipleDestination");
	}

	/**
	 * Normalized source with fields destination gives ManyToExternal for a nested source,
	 * otherwise Output. Normalized on both sides gives ManyToMany when both are nested,
	 * ManyToInternal when only the source is nested, otherwise NormalizedObject. Fields source
	 * gives ExternalToExternal or Input, by destination kind. Any other pairing leaves
	 * mappingRules unchanged; for example, a nested source with a plain normalized destination
	 * gives ManyToInternal.
	 */
	private void createMapping() {
		if (sourceElement instanceof NormalizedFormat)
    	{
    		if (destinationElement instanceof FieldsFormat)
    		{
				if (sourceElement instanceof NestedDataFormat)
				{
					// This constructor takes the destination before the source, unlike the other
					// rules classes built here.
					mappingRules = new ManyToExternalMappingRules("Mapping Rules", (FieldsFormat)destinationElement, (NestedDataFormat)sourceElement);
				}
				else
				{
					mappingRules = new OutputMappingRules("Mapping Rules", (FieldsFormat)destinationElement, (MessageNormalizedFormat)sourceElement);
				}
    		}
    		else if (destinationElement instanceof NormalizedFormat)
    		{
				if (sourceElement instanceof NestedDataFormat && destinationElement instanceof NestedDataFormat)
				{
					mappingRules = new ManyToManyMappingRules("Mapping Rules", (NestedDataFormat)sourceElement, (NestedDataFormat)destinationElement);
				}
				else if (sourceElement instanceof NestedDataFormat)
				{
					mappingRules = new ManyToInternalMappingRules("Mapping Rules", (NestedDataFormat)sourceElement, (MessageNormalizedFormat)destinationElement);
				}
				else
				{
					mappingRules = new NormalizedObjectMappingRules("Mapping Rules", (MessageNormalizedFormat)sourceElement, (MessageNormalizedFormat) destinationElement);
				}
			}
		}
		else if (sourceElement instanceof FieldsFormat)
    	{
    		if (destinationElement instanceof FieldsFormat)
    		{
    			mappingRules = new ExternalToExternalMappingRules("Mapping Rules", (FieldsFormat)sourceElement, (FieldsFormat)destinationElement);
			}
    		else if (destinationElement instanceof NormalizedFormat)
    		{
    			mappingRules = new InputMappingRules("Mapping Rules", (FieldsFormat)sourceElement, (MessageNormalizedFormat)destinationElement);
			}			
		}
		if (mappingRules != null)
		{
			// Registers the rules as a child of this mapping, matching what getChild(0) returns.
			assignParent(mappingRules);
		}
		
	}
	public BaseMappingRules getMappingRules() {
		return mappingRules;
	}
	/**
	 * Any nested source reports "Many to Many", even with a plain destination; otherwise a fields
	 * source and normalized destination gives "External Message to Internal Message".
	 */
	public String getMappingTypeString() {
		if (sourceElement instanceof NestedDataFormat)
			return "Many to Many";
		return getMessageType(sourceElement) + " to " + getMessageType(destinationElement);
	}
	private static String getMessageType(MessageStructure elm) {
		return elm instanceof NormalizedFormat ? "Internal Message" : "External Message";
	}
	/**
	 * At most one child exists: the rules at index 0, present only after createMapping has built
	 * them.
	 */
	@Override
	public int getChildCount()
	{
		if (mappingRules == null)
			return 0;
		return 1;
	}

	@Override
	public IDesignElement getChild(int index)
	{
		switch(index)
		{
			case 0: return mappingRules;
			default: return null;
		}
	}
	
	/**
	 * Only name and description are compared; with must be a MessageMapping, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public void diff(IDesignElement with, DiffMessageListener listener)
	{
		MessageMapping other = (MessageMapping) with;
		DiffHelper.diffString(getRuleName(), other.getRuleName(), null, null, "Name", listener, false);
		DiffHelper.diffString(getDescription(), other.getDescription(), null, null, "Description", listener, false);
	}
	
	@Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		// Matches only the rule name and the description, not the source, destination or rules.
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		designElementFindHelper.matchName(getRuleName(), this, listener);
		designElementFindHelper.matchDescription(getDescription(), this, listener);
	}
	
	/**
	 * The three predicates do not cover every case: a plain source with a nested destination
	 * satisfies none of them.
	 */
	public boolean isMany2OneMapping() {
		if (sourceElement instanceof NestedDataFormat && !(destinationElement instanceof NestedDataFormat)) {
			return true;
		}
		return false;
	}
	public boolean isMany2ManyMapping() {
		if (sourceElement instanceof NestedDataFormat && (destinationElement instanceof NestedDataFormat)) {
			return true;
		}
		return false;
    }
	public boolean isOne2OneMapping() {
		if (sourceElement instanceof NestedDataFormat || (destinationElement instanceof NestedDataFormat)) {
			return false;
		}
		return true;
    }

	/**
	 * input true targets the source side, false the destination; a side that is not a nested
	 * format makes checkMappingType throw IllegalArgumentException. A null name defaults to the
	 * original format's name.
	 */
	public NestedDataSection addParameter(String name, DataFormat originalFormat, boolean input) {
		MessageStructure element = input ? getSourceElement(): getDestinationElement();
		checkMappingType(element);
		if (name == null)
		{
			name = originalFormat.getName(); 
		}
		NestedDataFormat nestedDataFormat = (NestedDataFormat) element;
		NestedDataSection sec = (NestedDataSection) nestedDataFormat.createSection(name);
		sec.setOriginalFormat(originalFormat, false);
		nestedDataFormat.addSection(sec);
		return sec;
	}

	private void checkMappingType(MessageStructure element) {
		if (!(element instanceof NestedDataFormat)) {
			throw new IllegalArgumentException("Can only add parameter to a many-many mapping");
		}
	}
	/**
	 * Same as the format overload, but the section's original format is the normalized format of
	 * the message's structure, and a null name defaults to the message name.
	 */
	public NestedDataSection addParameter(String name, IMessage message, boolean input) {
		MessageStructure element = input ? getSourceElement(): getDestinationElement();
		checkMappingType(element);
		if (name == null)
		{
			name = message.getMessageName(); 
		}
		NestedDataFormat nestedDataFormat = (NestedDataFormat) element;
		NestedDataSection sec = (NestedDataSection) nestedDataFormat.createSection(name);
		sec.setOriginalFormat(message.getMessageStructure().getNormalizedFormat(), false);
		nestedDataFormat.addSection(sec);
		return sec;
	}

	/**
	 * Adds a plain typed field rather than a section, and name is not defaulted; the dependency
	 * and synchronization methods skip such fields because they consider only nested sections.
	 */
	public NestedDataField addParameter(String name, DesignerType designerType, boolean input) {
		MessageStructure element = input ? getSourceElement(): getDestinationElement();
		checkMappingType(element);
		NestedDataFormat nestedDataFormat = (NestedDataFormat) element;
		NestedDataField fld = (NestedDataField) nestedDataFormat.createField(name, designerType);
		nestedDataFormat.addField(fld);
		return fld;
	}
	/**
	 * One instance per mapping, created at construction; isExcluded reads its flag.
	 */
	protected final StandAloneElementProperties standAloneElement = new StandAloneElementProperties();
	
	
	@Override
	public StandAloneElementProperties getStandAloneElementProperties()
	{
		return standAloneElement;
	}
	
	public boolean isExcluded() {
		return standAloneElement.isExcluded();
	}
	public MessageMapping createCopy() {
		return null;
	}
	private static final long serialVersionUID = 5053794282503566307L;
	
}
