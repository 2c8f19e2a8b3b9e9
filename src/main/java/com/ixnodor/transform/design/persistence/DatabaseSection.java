package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.FindMessageListener;

/**
 * A nested table in a database design; the section name is the table name. Schema lives on the
 * section format, which must be a DatabaseTableFormat or the casts throw.
 */
public class DatabaseSection extends DataFieldSection {
    String noFieldName;

	private static final long serialVersionUID = -4277117289022245123L;

    public DatabaseSection(String name) {
    	super(name, new DatabaseTableFormat(name));
    }

    public DatabaseSection(String name, DataFormat df) {
    	super(name, df);
    }
    
    public String getTableName() {
    	return this.name;
    }
    
    /**
     * Renaming goes through setTableName, so both setters take the same path.
     */
    public void setName(String name) {
    	setTableName(name);
    }

    public void setTableName(String name) {
    	super.setName(name);
    }
    
    public void setSchema(String schema) {
    	((DatabaseTableFormat) this.getSectionFormat()).setSchema(schema);
    }
    
    public String getSchema() {
    	return ((DatabaseTableFormat) this.getSectionFormat()).getSchema();
    }
    
    public String getDisplayType() {
    	return "Table";
    }

    public void setNOFieldName(String noFieldName) {
    	this.noFieldName = noFieldName;
    }

    public String getNOFieldName() {
    	return this.noFieldName;
    }
    

	/**
	 * Find if this Designelement or any of its attribute or any of its contained classes
	 *  matches the search criteria. If a matching is found listener method must be called.
	 * 
	 * @param findProperties: The search criteria
	 * @param listener: Call back object that will be called if a match is found.
	 */	
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener){
		super.find(findProperties, listener);
		// Schema and table name are searched only when Search.Others is set. It defaults to false.
		boolean shouldSearchOthers = findProperties.getBooleanProperty("Search.Others", false);
		if(shouldSearchOthers){
			//Use the DesignElementFindHelper for the matching
			DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
			String schemaName = this.getSchema();
			String tableName = this.getTableName();
			if(designElementFindHelper.isMatch(schemaName)){
				listener.matchFound(schemaName, this, "Schema");				
			}
			if(designElementFindHelper.isMatch(tableName)){
				listener.matchFound(tableName, this, "Table Name");				
			}			
			
		}
	}		     
}
