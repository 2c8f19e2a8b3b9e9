/*
 * A web form field that carries free text and adds that text to the field's diff and find results
 * under the label Custom Text.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;

/** This represents a custom data field holding custom text.
 */
public class UICustom extends WebFormDataField {
	public static final String CUSTOM_TEXT="Custom Text";

    String text;

    public UICustom(String fieldName) {
        super(fieldName, UIType.WEBFORM_CUSTOMUI_TYPE);
	}


	public String getCustomText()
	{
		return text;
	}
    public void setCustomText(String text)
    {
    	this.text = text;
    }

    /**
     * Runs the inherited field comparison first. with must be a UICustom, and the two objects
     * themselves serve as the locations of any difference.
     */
    public void diff(DataField with, DiffMessageListener listener)
	{
		super.diff(with, listener);
		UICustom other = (UICustom)with;
		DiffHelper.diffString(getCustomText(), other.getCustomText(), this, other, CUSTOM_TEXT, listener, false);
	}


	/**
	 * After the inherited search, the text is checked only when the find options ask to search
	 * others. A match is reported with this field as its source.
	 */
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
    {
        super.find(findProperties, listener);

        DesignElementFindHelper findHelper = new DesignElementFindHelper(findProperties);

        if (findHelper.isShouldSearchOthers())
        {
            if (findHelper.isMatch(text))
            {
                listener.matchFound(text, this, CUSTOM_TEXT);
            }
        }
    }


}
