/*
 * Holds the batch-mode layout settings on top of the root, header and trailer names inherited from
 * ModeProperties. These settings are whether a separate body element wraps the records, the body
 * and record element names, and whether records may be absent. DTDOptions.reverseEngineerTags
 * fills them in after a DTD is parsed.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.input.xml.NameInfo;

/*
    Represents the structure of XML file that has 3 sections. 
    
    <unwrapped complex element>
    <body> 
	<records in body>
	...
	</body>
    </unwrapped complex element>
    
    
*/
public class BatchModeProperties extends ModeProperties {
    boolean separateBodyElement;
    NameInfo bodyElementName;
    NameInfo recordElementName;
    /**
     * Records count as optional until setRecordOptional(false) is called.
     */
    private boolean isRecordOptional = true;	
	
    
    public void setSeparateBodyElement(boolean separateBodyElement)
    {
	this.separateBodyElement = separateBodyElement;
    }
    
    public boolean isSeparateBodyElement()
    {
	return separateBodyElement;
    }
    public void setBodyElement(NameInfo separateBodyElementName) {
        bodyElementName = separateBodyElementName;
    }

    public NameInfo getBodyElement() {
        return bodyElementName;
    }

    public void setRecordElement(NameInfo recordElementName) {
        this.recordElementName = recordElementName;	
    }
    public NameInfo getRecordElement() {
	return recordElementName;	
    }	

    public boolean isRecordOptional()
    {
        return isRecordOptional;
    }

    public void setRecordOptional(boolean recordOptional) {
        isRecordOptional = recordOptional;
    }

    public String toString()
    {
	// The inherited text already reports the record element through getRecordElement, so only the
	// body name and the separate-body flag are appended here.
	String toRet = super.toString();
	toRet += "Body Element = " + bodyElementName + "\r\n";
	toRet += "Separate Body = " + separateBodyElement + "\r\n";
	return toRet;
    }

}
