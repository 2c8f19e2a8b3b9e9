package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.input.xml.NameInfo;

/*
    Represents message where there is only a root element message. 
    For record separation based messages whose record element is defined by using the record separation rules, 
    the record element may be different from root element. 
    The root element is tracked so that the Message can
    still be identified by its root element name
    
    <root complex element continues to the end>
    <body> 
	<records in body>
	...
	</body>
    </root complex element>
    
    
*/
public class MessageModeProperties extends ModeProperties {
    NameInfo recordElementName;
    boolean isRecordOptional = true;
	
    public void setRecordElement(NameInfo recordElementName) {
        this.recordElementName = recordElementName;	
    }
    /**
     * True when neither root nor record is set, or when the effective record equals the root.
     * Because getRecordElement falls back to the root, a set root with an unset record also
     * counts.
     */
    public boolean isMessageRepresentsRecord()
    {
        if(   
            (getRootElement() == null &&  recordElementName == null )               
        || (getRootElement() != null && getRootElement().equals(getRecordElement()))
        )
        {
            return true;
        }
        
        return false;

    }

    public boolean isRecordOptional()
    {
        return isRecordOptional;
    }

    public void setRecordOptional(boolean recordOptional) {
        isRecordOptional = recordOptional;
    }


    /**
     * With no record element set, the root element doubles as the record.
     */
    public NameInfo getRecordElement() {
 
		if (recordElementName != null )
			return recordElementName;
		else
			return getRootElement(); // message represents record
    }	


}
