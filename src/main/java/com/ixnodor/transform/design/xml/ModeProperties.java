/*
 * Holds the element names and optional flags that batch and message modes share: the root, header
 * and trailer names, plus the header and trailer optional flags. Subclasses decide how the record
 * element and its optional flag are stored. DTDOptions reads and writes these values through its
 * modeProperties field, and toString reports the record element through the subclass getter.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.input.xml.NameInfo;

/*
    This class exists to refactor the common properties of various types of modes
    
*/
public abstract class ModeProperties implements Cloneable{
    NameInfo rootElementName;
    NameInfo headerElementName;
    NameInfo trailerElementName;

    /**
     * Header and trailer count as optional until they are set otherwise.
     */
    boolean headerOptional = true;
    boolean trailerOptional = true;
    
    public void setRootElement(NameInfo rootElementName) {
        this.rootElementName = rootElementName;	
    }
    public NameInfo getRootElement() {
	return rootElementName;	
    }
    public void setHeaderElement(NameInfo headerElementName) {
        this.headerElementName = headerElementName;	
    }

    public NameInfo getHeaderElement() {
	return headerElementName;	
    }
    
    public void setTrailerElement(NameInfo trailerElementName) {
        this.trailerElementName = trailerElementName;	
    }

    public NameInfo getTrailerElement() {
	return trailerElementName;	
    }

    public boolean isHeaderOptional()
    {
        return headerOptional;
    }

    public void setHeaderOptional(boolean headerOptional) {
        this.headerOptional = headerOptional;
    }

    public boolean isTrailerOptional()
    {
        return trailerOptional;
    }

    public void setTrailerOptional(boolean trailerOptional) {
        this.trailerOptional = trailerOptional;
    }


    public abstract void setRecordElement(NameInfo recordElementName);

    public abstract NameInfo getRecordElement();

    public abstract boolean isRecordOptional();

    public abstract void setRecordOptional(boolean recordOptional);



    public Object clone()	    
    {
	try
	{
	    // The copy is shallow: the NameInfo references, and the fields subclasses add such as the
	    // record name, are shared with the copy rather than duplicated.
	    ModeProperties clonedObj = (ModeProperties) super.clone();
	    return clonedObj;
	}
	catch (CloneNotSupportedException e)
	{
	    // Cannot be reached because the class implements Cloneable.
	    throw new InternalError();
	}

    }
    public String toString() {
	String toRet = "Root Element = " + rootElementName + "\r\n";
	toRet += "Header Element = " + headerElementName + "\r\n";
	toRet += "Trailer Element = " + trailerElementName + "\r\n";
	toRet += "Record Element = " + getRecordElement() + "\r\n";
	return toRet;
    }




}
