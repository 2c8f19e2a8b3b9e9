package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * A design element holding one root table format named "RootTable". Validate, diff and find are
 * delegated to it.
 */
public class DatabaseTableDesignElement extends DesignElement {

    DatabaseTableFormat databaseTableFormat;
    
	public DatabaseTableDesignElement(String name) {
	    super(name);
	    this.databaseTableFormat = new DatabaseTableFormat("RootTable");
	    // The format's parent is set so its parent chain leads back to this element.
	    databaseTableFormat.setParent(this);
	}

	public DatabaseTableFormat getDatabaseFormat() {
		return databaseTableFormat;
	}

	public void validate(ValidationMessageListener listener) {
		databaseTableFormat.validate(listener);
	}
	
	public String getContentName() {
		IDesignElement formatElm = getParent();
		if( formatElm instanceof PersistenceManager ) {
			return ((PersistenceManager)formatElm).getContentName() + "DatabaseDesignElement";
		}
		return "DatabaseDesignElement";
	}
	
    public void diff(IDesignElement with, DiffMessageListener listener) {
    	// with must be a DatabaseTableDesignElement, or the cast throws.
    	DatabaseTableDesignElement other = (DatabaseTableDesignElement) with;
        getDatabaseFormat().diff(other.getDatabaseFormat(), listener);
    }
    
	/**
	 * Find if this Designelement or any of its attribute or any of its contained classes
	 *  matches the search criteria. If a matching is found listener method must be called.
	 * 
	 * @param findProperties: The search criteria
	 * @param listener: Call back object that will be called if a match is found.
	 */
	 
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener){
		databaseTableFormat.find(findProperties, listener);
	}
	
}
