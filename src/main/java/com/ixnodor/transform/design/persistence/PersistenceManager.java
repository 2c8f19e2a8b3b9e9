package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.FindMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.Version;

import java.util.List;

public class PersistenceManager extends DesignElement implements ServiceElement
{
    private static final String PERSISTENCE_DESIGNER_NODE_NAME = "Persistence Designer";
	private InternalMessage internalMessage;
	private DatabaseTableDesignElement tableDesign;  
	private QueryManager queryManager;
	private DatabaseFormatMappingRules databaseFormatMappingRules;
	private DB2NOMappingRules db2NOMappingRules;
    /**
     * Package-visible flag, false by default; selects the XML-persist path instead of plain column
     * import in initializeMapping and updateMapping.
     */
    boolean persistAsXML = false;
    /**
     * Only read when persistAsXML is true, where it is passed on to the auto mapper.
     */
    boolean includeShreddedFields = false;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean persistTypeChanged = false;
	
	private static final long serialVersionUID = -8087809532704661124L;

    /**
     * Leaves internalMessage and all children null until setParent supplies an InternalMessage;
     * methods that dereference the message throw NullPointerException before then.
     */
    public PersistenceManager (){
        super(PERSISTENCE_DESIGNER_NODE_NAME);
    }
	public PersistenceManager(InternalMessage internalMessage)
	{
	    this(internalMessage, PERSISTENCE_DESIGNER_NODE_NAME);
    }
        
    public String getDisplayName() {
        return PERSISTENCE_DESIGNER_NODE_NAME;
    }

    /**
     * The message is dereferenced at once in setInternalMessage, so it must not be null.
     */
    public  PersistenceManager(InternalMessage internalMessage, String name) {
        super(name);
        setInternalMessage(internalMessage);
    }

    public String getServiceName() {
        // For a message named Order this yields OrderPM.
        return getServiceName(internalMessage.getName());
    }
    
   public Version getVersion(){
        return getInternalMessage().getVersion();
    }
    
    public String getDescription() {
        return null;
    }
    
    public String getNamespace(){
        return getInternalMessage().getNamespace();
    }
    
   public ServiceElementType getServiceType() {
		return ServiceElementType.PERSISTENCE_MANAGER;
	}

    public static String getServiceName(String internalMessageName)
    {
		return internalMessageName + "PM";
	}
	
	public void getDependencies(List dependencies) {
		
	}
    /**
     * Matches by reference identity with the owning message, then records a single FindMessage
     * with empty arguments and reports true.
     */
    public boolean getDependencies(ServiceElement elm, List dependencies) {
        if (elm == getInternalMessage()){
            dependencies.add(new FindMessage(this, "", "", "", ""));
            return true;
        }
        return false;
    }

	/**
	 * Same identity test; the field-level lookup is answered by the forward mapping rules.
	 */
	public boolean getDependencies(ServiceElement messageElement, DataField fld, List dependencies) {
		if (messageElement == getInternalMessage()){
			return databaseFormatMappingRules.getSourceMessageDependencies(fld, dependencies);
		}
		return false;
	}
	
    public void synchronize(ValidationMessageListener messageListener) {
    }

    public void checkConsistency(ValidationMessageListener listener) {
    }

    /**
     * Order matters: the table design comes first because the query manager and both rule sets
     * take its format, the forward rules must exist before initializeMapping fills them, the
     * reverse rules are built after that, and assignParent runs once all children exist.
     */
    public void setInternalMessage(InternalMessage internalMessage) {
        this.internalMessage=internalMessage;
		tableDesign = new DatabaseTableDesignElement("Database Table Design");
		DatabaseTableFormat databaseTableFormat = tableDesign.getDatabaseFormat();
        MessageNormalizedFormat nf = internalMessage.getNormalizedFormat();
        databaseTableFormat.setName(internalMessage.getName());
       queryManager = new QueryManager("Queries", databaseTableFormat);
		
        databaseFormatMappingRules = new DatabaseFormatMappingRules("Database Mapping", nf, databaseTableFormat);
        initializeMapping();
		db2NOMappingRules = new DB2NOMappingRules("DB2NO Mapping", databaseTableFormat, nf);
		assignParent();
    }
	
	public void initializeMapping(){
        DatabaseAutoMapper autoMapper = new DatabaseAutoMapper();
		MessageNormalizedFormat nf = internalMessage.getNormalizedFormat();
		DatabaseTableFormat databaseTableFormat = tableDesign.getDatabaseFormat();
		databaseTableFormat.setName(internalMessage.getName());
		// Clearing columns and rules first makes repeated calls rebuild rather than add duplicate
		// columns; the null check covers a call made before the forward rules exist.
		databaseTableFormat.removeAllFields();
		if (databaseFormatMappingRules != null){
			databaseFormatMappingRules.removeAllRules();
		}		
        if (persistAsXML) {
            autoMapper.importXMLPersistFrom(
                databaseTableFormat, nf, databaseFormatMappingRules, includeShreddedFields);
        } else {
            autoMapper.importFrom(
                databaseTableFormat, nf, databaseFormatMappingRules);
        }
	}

    /**
     * Unlike initializeMapping, nothing is cleared first, and the XML branch calls
     * updateXMLPersist instead of importXMLPersistFrom; the non-XML branch makes the same
     * importFrom call.
     */
    public void updateMapping(){
        DatabaseAutoMapper autoMapper = new DatabaseAutoMapper();
        MessageNormalizedFormat nf = internalMessage.getNormalizedFormat();
        DatabaseTableFormat databaseTableFormat = tableDesign.getDatabaseFormat();
        if (persistAsXML) {
            autoMapper.updateXMLPersist(
                databaseTableFormat, nf, databaseFormatMappingRules, includeShreddedFields);
        } else {
            autoMapper.importFrom(
                databaseTableFormat, nf, databaseFormatMappingRules);
        }
    }

    public QueryManager getQueryManager() {
        return queryManager;
    }
    public DatabaseTableFormat getDatabaseTableFormat() {
        return tableDesign.getDatabaseFormat();
    }

    /**
     * Both the dialect and the data source name are fixed constants.
     */
    public String getDatabaseDialect() {
        return "hsql";
    }
    public String getDataSourceName() {
        return "transformdb";
    }

	public DatabaseTableDesignElement getDatabaseTableDesignElement()
	{
		return tableDesign;
	}
	
	public DatabaseFormatMappingRules getDatabaseMappingRules(){
		return databaseFormatMappingRules;
	}
	public DB2NOMappingRules getDB2NOMappingRules(){
		return db2NOMappingRules;
	}
	
	/**
	 * Refills the existing reverse rules from the current forward rules and returns that same
	 * instance.
	 */
	public DB2NOMappingRules remapDB2NOMappingRules(){
        DatabaseAutoMapper autoMapper = new DatabaseAutoMapper();
		autoMapper.prepareReverseMapping(databaseFormatMappingRules,db2NOMappingRules);
		return db2NOMappingRules;
	}
	
	public NormalizedFormat getNormalizedFormat() {
		return internalMessage.getNormalizedFormat();
	}
	
	public InternalMessage getInternalMessage(){
		return internalMessage;
	}
	
    public void validate(ValidationMessageListener listener) {
		// Remapping first makes validation reflect the current forward mapping rather than the
		// state at construction.
		remapDB2NOMappingRules();
        db2NOMappingRules.validate(listener);
    }
	
	/**
	 * Builds a nullable, synthesized normalized field with the column's name and type and appends
	 * it to the list returned by getSynthesizedFields.
	 */
	void addSynthesizedField(DatabaseField dbField, NormalizedFormat addTo) {
		List fields = addTo.getSynthesizedFields();
		com.ixnodor.transform.design.DesignerType type = SQLTypes.sqlToDesignerType(dbField.getSQLType());

		NormalizedField fld = new NormalizedField(dbField.getName(), dbField.getType());
		
		fld.setNullable(true);
		fld.setSynthesized(true);
		
		fields.add(fld);
		log.debug("Adding synthesized field " + fld.getName() + " to " + addTo.getName());
	}
	
	public void prepareSynthesizedFields(){
		DatabaseTableFormat dbf = getDatabaseMappingRules().getDestinationDatabaseFormat();
		prepareSynthesizedFields(dbf, null);
	}

	void prepareSynthesizedFields(DatabaseTableFormat dbf, DataFieldSection currentMappedSection){
		DatabaseFormatMappingRules mappingRules = getDatabaseMappingRules();
		NormalizedFormat nfSrc = getNormalizedFormat();
		
		int fldCount = dbf.getFieldCount();
		NormalizedFormat currentNormalizedFormat = null;
		if (currentMappedSection == null) {
			currentNormalizedFormat = nfSrc;
		} else {
			currentNormalizedFormat = (NormalizedFormat) currentMappedSection.getSectionFormat();
		}
		List synFields = currentNormalizedFormat.getSynthesizedFields();
		synFields.clear();
		log.debug("Clearing synthesized field in " + currentNormalizedFormat.getName());

		for (int i=0; i<fldCount; i++){
			DataField fld = dbf.getField(i);
			MappingRule rule = mappingRules.getMappingRule(fld);
			if (fld instanceof DatabaseField){
				DatabaseField dbField = (DatabaseField)fld;
				if (rule == null){
					if(dbField.isAutoGenerate()) {
						addSynthesizedField(dbField, currentNormalizedFormat);
					} else if (dbField.isForeignKey()){
					}
				}
			}
		}
		
		for (int i=0; i<fldCount; i++){
			DataField fld = dbf.getField(i);
			MappingRule mappingRule = mappingRules.getMappingRule(fld);
			
			// Descends only into sections that are mapped themselves or have a mapped child.
			if (fld instanceof DatabaseSection){
				DatabaseSection section = (DatabaseSection)fld;
				
				DatabaseTableFormat secFmt = (DatabaseTableFormat)section.getSectionFormat();
				
				OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule)mappingRules.getMappingRule(section);
				DataFieldSection sourceField = null;

				if (sectionMappingRule != null){
					sourceField = (DataFieldSection)sectionMappingRule.getSourceField();
				}
				 
				DataFieldSection mappedSection = mappingRules.getDeepestMapping(section);
				DataFieldSection deeperSection = null;

				// Switches to the deeper mapped section when the current one is its parent;
				// otherwise the recursion keeps the current section.
				if (BaseMappingRules.isParent(currentMappedSection, mappedSection)){
					deeperSection = mappedSection;
				} else {
					deeperSection = currentMappedSection;
				}
				
				if (mappedSection != null || mappingRules.childHasMapping(section)){
					prepareSynthesizedFields(secFmt, deeperSection);
				}
			}
		}
	}
	
	/**
	 * Reports three children, so walkers that iterate by count do not reach index 3, which
	 * getChild answers with the reverse rules.
	 */
	public int getChildCount() {
		return 3;
	}
    
  	public IDesignElement getChild(int index){
		if (index == 0) return tableDesign;
		if (index == 1) return queryManager;
		if (index == 2) return databaseFormatMappingRules;
		if (index == 3) return getDB2NOMappingRules();
		return super.getChild(index);
	}    
	
	/**
	 * Only while no message is set must the parent be an InternalMessage, which then builds all
	 * children; any other parent throws after super.setParent has already run. Once a message
	 * exists, any parent is accepted without changing it.
	 */
	public void setParent(IDesignElement elm){
		super.setParent(elm);
		if (internalMessage == null){
			if (elm instanceof InternalMessage){
				setInternalMessage((InternalMessage)elm);
			} else {
				throw new IllegalArgumentException("Persistence Designer must to be child of Internal Message");
			}
		}
	}
    
	public IDesignElement getParent()
	{
		// Returns the message, not whatever super.setParent stored.
		return internalMessage;
	}

    public String getContentName() {
		IDesignElement formatElm = getParent();
        if (formatElm instanceof InternalMessage){
            // For a message named Order this gives OrderPersistenceDesigner.
            return ((InternalMessage)formatElm).getName() + "PersistenceDesigner";
        } else {
            return "PersistenceDesigner";
        }
    }	
	
    //XML Persist Section
    public boolean isPersistAsXML()
    {
        return persistAsXML;
    }

    /**
     * Does not remap; call initializeMapping or updateMapping afterwards for the change to take
     * effect.
     */
    public void setPersistAsXML( boolean persistAsXML )
    {
        this.persistAsXML = persistAsXML;
    }
    
    public boolean isIncludeShreddedFields()
    {
        return includeShreddedFields;
    }

    public void setIncludeShreddedFields( boolean includeShreddedFields )
    {
        this.includeShreddedFields = includeShreddedFields;
    }

    public boolean isPersistTypeChanged()
    {
        return persistTypeChanged;
    }

    public void setPersistTypeChanged( boolean persistTypeChanged )
    {
        this.persistTypeChanged = persistTypeChanged;
    }
}
