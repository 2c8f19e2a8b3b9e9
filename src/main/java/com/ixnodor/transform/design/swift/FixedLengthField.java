/*
 * A string-typed data field that carries an integer length, which caps the maximum length when
 * positive and takes part in diffing and find alongside the inherited field properties. The length
 * is held as an int but is compared and searched as its decimal text.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;

public class FixedLengthField extends DataField
{
	public final static String LENGTH = "Length";
	
    public FixedLengthField(String name, int length)
    {
        super(name, DataTypeConstants.DESIGNER_STRING_TYPE);
        this.length = length;
    }

    public void setLength(int length)
    {
        this.length = length;
    }
    
    public int getLength()
    {
        return length;
    }
    
    /**
     * A length of zero or less means no fixed length, so the inherited maximum applies; e.g.
     * length 12 gives 12, while length 0 gives whatever the base class reports.
     */
    public int getMaximumLength()
    {
        if (length > 0)
            return length;
        else
            return super.getMaximumLength();
    }
    
    @Override
    public void diff(DataField that, DiffMessageListener listener)
    {
    	super.diff(that, listener);
    	// The cast assumes the other field is also a FixedLengthField; any other DataField subtype
    	// throws ClassCastException after the inherited diff has already reported its differences.
    	FixedLengthField other = (FixedLengthField)that;
    	// Lengths are compared as decimal text and any difference is reported under the LENGTH
    	// property name.
    	DiffHelper.diffString(Integer.toString(this.getLength()), Integer.toString(other.getLength()), this, other, FixedLengthField.LENGTH, listener, false);    	
    }
    
    @Override
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
    {
    	super.find(findProperties, listener);
    	
    	DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
    	// The length is only searched when the find settings ask for other properties; a match
    	// reports its text, e.g. "35", under LENGTH.
    	if(designElementFindHelper.isShouldSearchOthers())
    	{
    		if(designElementFindHelper.isMatch(String.valueOf(length)))
    			listener.matchFound(String.valueOf(length), this, LENGTH);
    	}
    }
  
    private int length;
    private static final long serialVersionUID = -6767445763117030447L;
}
