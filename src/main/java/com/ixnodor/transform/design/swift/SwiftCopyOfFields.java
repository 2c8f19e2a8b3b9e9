package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;

/**
 * A copy-of-fields entry whose name, description and optional flag are kept in step with its
 * CopyOfFieldsDef.
 */
public class SwiftCopyOfFields extends DataField
{
	private static final String COPY_OF_FIELDS_TYPE = "Copy of Fields";

	public SwiftCopyOfFields(CopyOfFieldsDef copyOfFieldsDef)
	{
		super(copyOfFieldsDef.getName(), DataTypeConstants.DESIGNER_STRING_TYPE);
		setCopyOfFieldsDef(copyOfFieldsDef);
	}

	public String getDisplayType()
	{
		return COPY_OF_FIELDS_TYPE;
	}

	/**
	 * The length comes only from the definition, not from any field-level setting.
	 */
	public int getMaximumLength()
	{
		return copyOfFieldsDef.getMaximumLength();
	}

    public CopyOfFieldsDef getCopyOfFieldsDef()
    {
        return copyOfFieldsDef;
    }
    
	public void setCopyOfFieldsDef(CopyOfFieldsDef copyOfFieldsDef)
	{
        // The super setters are used because the overrides write back to copyOfFieldsDef. During
        // construction that is still null, and it would also write the definition's own values
        // back into it.
        super.setName(copyOfFieldsDef.getName());
        super.setDescription(copyOfFieldsDef.getDescription());        
        super.setOptional(copyOfFieldsDef.isOptional());
        
		this.copyOfFieldsDef = copyOfFieldsDef;
	} 
    
    /**
     * if field name is set using this method, it also sets the name in copyOfFieldsDef
     * if not, it handles only the field level name and copyOfFieldsDef level name remain same.  
     * 
     * @param name
     */
    public void setName(String name)
    {
        super.setName(name);
        copyOfFieldsDef.setName(name);
    }
    
    /**
     * if field desc is set using this method, it also sets the desc in copyOfFieldsDef
     * if not, it handles only the field level description and copyOfFieldsDef level one remain same.  
     * 
     * @param description
     */
    public void setDescription(String description)
    {
        // Both the definition and the field are updated, so changing one through this setter never
        // leaves the other stale.
        copyOfFieldsDef.setDescription(description);
        super.setDescription(description);
    }

    public void setOptional(boolean optional)
    {
        super.setOptional(optional);
        copyOfFieldsDef.setOptional(optional);
    }
    
	CopyOfFieldsDef copyOfFieldsDef;
	private static final long serialVersionUID = -7980702711297920547L;
}
