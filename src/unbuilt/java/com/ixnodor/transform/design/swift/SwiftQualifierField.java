/*
 * A data field section for one qualifier of a SWIFT field, driven by a SwiftFieldQualifierDef.
 * Setting the def rebuilds the section's subfields through QualifierOptionManager and renames the
 * section after the qualifier. Per-option enable and disable state lives in a
 * QualifierOptionManager that is created on first use. Optionality depends on the def's mandatory
 * flag and on whether the parent SwiftField reports an OR link to the next field, so it needs a
 * parent in place. Validation flags a qualifier whose options are all disabled, and diff also
 * reports differences in option state.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SwiftQualifierField 
        extends DataFieldSection {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");


	public SwiftQualifierField (SwiftFieldQualifierDef qualifierDef) {
		// The section starts out named after the type label, and setSwiftFieldQualifier then
		// renames it to the qualifier.
		super(SWIFT_QUALIFIER_FIELD_TYPE);
		setSwiftFieldQualifier(qualifierDef);
	}

	//============================================
    //GETTERS
    public String getDisplayType() {
        return SWIFT_QUALIFIER_FIELD_TYPE;
    }
    
    public SwiftFieldQualifierDef getSwiftFieldQualifier() {
        return qualifierDef;
    }
    public SwiftSubField getSwiftSubField(String name){
    	return getSwiftSubField(name,false);
    }
    public SwiftSubField getSwiftSubField(String name,boolean ignoreCase){
        return QualifierOptionManager.getSwiftSubField(getSectionFormat(),name,ignoreCase);
    }
    //=============================================================
    //SETTERS

    public void setSwiftFieldQualifier(SwiftFieldQualifierDef qualifierDef) {
        // The section format is rebuilt before the def is stored. Option availability is refreshed
        // only if a manager already exists, since one created later starts from scratch.
        QualifierOptionManager.updateDataFormat(getSectionFormat(),qualifierDef,true);
    	this.qualifierDef = qualifierDef;
        setName(qualifierDef.getQualifier());
        setDescription(qualifierDef.getDescription());
        
        if(qualifierOptionManager != null){
            qualifierOptionManager.updateOptionsAvailable(qualifierDef);
        }
    }

	public boolean isRepeating() {
		return qualifierDef.isRepeating() ;
	}
	public void setRepeating(boolean bl) {
		qualifierDef.setRepeating(bl);
	}

	public boolean isOptional() {
		// Optional unless the def is mandatory and not OR-linked to the next field. So mandatory
		// with an OR link gives a minimum of 0, and mandatory without one gives 1.
		if (qualifierDef.isMandatory() && !isNextFieldOR()) {
			return false;
		}
		return true;
	}
	
	public void setOptional(boolean bl) {
	}
		
	public int getMinOccurs() {
		return isOptional()?0:1;
	}
	
	public int getMaxOccurs() {
		return isRepeating()?-1:1;
	}
	
	public boolean isOrPresence() {
		return qualifierDef.isOrPresence();
	}

	public boolean isNextFieldOR(){

		// Needs a parent format whose parent section is a SwiftField; otherwise the cast throws,
		// or a missing parent gives a null dereference.
		SwiftField fld = (SwiftField) getParentFormat().getParentSection();
		return fld.isNextFieldOR(this);
	}

    public SwiftFieldOptionDef getFirstOption(){
        return qualifierDef.getOption(0);
    }

    public boolean isOptionEnabled(String option){
        return getOptionManager().isOptionEnabled(option);
    }
    public void addOptionEnabled(String option, boolean enabled){
        getOptionManager().addOptionEnabled(getSectionFormat(),option,enabled);
    }
    
    private QualifierOptionManager getOptionManager(){
        if(qualifierOptionManager == null){
            // Created on first use and kept from then on; setSwiftFieldQualifier only refreshes it
            // once it exists.
            qualifierOptionManager = new QualifierOptionManager(true);
        }
        return qualifierOptionManager;
    }
    
    public SwiftSubField getFormatOptionSubField(boolean ignoreDisabled){
        return QualifierOptionManager.getFormatOptionSubField(getSectionFormat(),ignoreDisabled);
    }
    
    public SwiftFieldOptionDef[] getEnabledOptions() {
        // Collects the def's option names that the manager reports as enabled, with the set
        // removing duplicates, then asks the def's SwiftField for the matching option defs.
        Set optionSet = new HashSet();
        String[] qualifierOptions = qualifierDef.getOptions();
        for(int p=0; p<qualifierOptions.length; p++) {
            if(isOptionEnabled(qualifierOptions[p])) {
                optionSet.add(qualifierOptions[p]);
            }
        }

        return qualifierDef.getSwiftFieldInstance().getOptions(optionSet);
    }
    
    public String[] getDisabledOptions(){
        return getOptionManager().getDisabledOptions();
    }
    
    public void setDisabledOptions(String [] options){
        getOptionManager().setDisabledOptions(getSectionFormat(),options);
    }

    //============================================
    //IMPLEMENTATION
    
    public void validate(ValidationMessageListener listener){
        int optionCount = qualifierDef.getOptionCount();

        // SWT111 fires only when the def has at least one option and every one is disabled; a
        // qualifier with no options is never flagged. It is reported before the base validation
        // runs.
        if((optionCount !=0) && (optionCount == getOptionManager().getDisabledOptionsCount())){
            listener.validationErrorFormatted("SWT111",
                                              qualifierDef.getQualifier(),              
                                              getParentFormat().getName(),              
                                              this,                                     
                                              null);   
        }
        super.validate(listener);
    }
    

    public String getDescriptiveInfo(){
        StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
        toRet.append(lineSeparator);
        toRet.append("Options     : ");
        toRet.append(ListUtil.toCSV(Arrays.asList(qualifierDef.getOptions())));
        
        return toRet.toString();
    }

    //============================================
    //ATTRIBUTES
    private SwiftFieldQualifierDef qualifierDef;
    private QualifierOptionManager qualifierOptionManager;
    
    public void diff(DataField that,DiffMessageListener listener){
        SwiftQualifierField other = (SwiftQualifierField) that;
        String qualifierName = getSwiftFieldQualifier().getQualifier();
        String otherQualifierName = other.getSwiftFieldQualifier().getQualifier();
        // Compares the name, alias, description, comment and enabled flag first, then the def and
        // the disabled options, and the section contents last.
        DiffHelper.diffString(qualifierName,otherQualifierName,this,other,"Name",listener,false);
        DiffHelper.diffString(getAliasName(),other.getAliasName(),this,other,"Alias Name",listener,false);
        String desc = getSwiftFieldQualifier().getDescription();
        String otherDesc = other.getSwiftFieldQualifier().getDescription();
        DiffHelper.diffString(desc,otherDesc,this,other,"Description",listener,false);
        DiffHelper.diffObject(getComment(),other.getComment(),this,other,"Comment",listener,false);
        DiffHelper.diffBoolean(isEnabled(),other.isEnabled(),this,other,"Enabled",listener);
        getSwiftFieldQualifier().diff(other.getSwiftFieldQualifier(),this,other,listener);
        diffDisabledOptions(other, listener);
        getSectionFormat().diff( other.getSectionFormat(), listener );
    }
    /**
     * Reports each option that is disabled in only one of the two fields.
     * @param other
     * @param listener
     */
    private void diffDisabledOptions(SwiftQualifierField other, DiffMessageListener listener){
        // Both lists are copies, so removeAll does not touch the managers' arrays.
        List disabledOptions = new ArrayList(Arrays.asList(getDisabledOptions()));
        List otherDisabledOptions = new ArrayList(Arrays.asList(other.getDisabledOptions()));
        disabledOptions.removeAll(otherDisabledOptions);
        // Reads the disabled options again, because disabledOptions was already cut down by the
        // line above. For example, this {A,B} and other {B,C} leaves A reported as enabled only in
        // other, and C as enabled only here.
        otherDisabledOptions.removeAll(Arrays.asList(getDisabledOptions()));
        for(int i=0;i<disabledOptions.size();i++){
            DiffHelper.diffBoolean(false,true,this,other,"Enabled" +" - Option '" + disabledOptions.get(i)+"'",listener);
        }
        for(int i=0;i<otherDisabledOptions.size();i++){
            DiffHelper.diffBoolean(true,false,this,other,"Enabled"+" - Option '" + otherDisabledOptions.get(i)+"'",listener);
        }
        
    }
    
      public void normalize() {
        // Normalization acts on the def only; the section's subfields are not rebuilt here.
        qualifierDef.normalize();
    }
    
    public String getDetailedName(){
        return qualifierDef.getDescription();
    }
    
	private static final String SWIFT_QUALIFIER_FIELD_TYPE = "Qualifier";

    //============================================
    //SERIALIZATION SUPPORT
    
    private static final long serialVersionUID = -928262190773942345L;
	
}
