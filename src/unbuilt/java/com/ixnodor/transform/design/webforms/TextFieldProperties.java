/*
 * Holds the width, maximum length, password and read-only flags, case transform and an optional
 * custom lookup name for a single-line text renderer. Diffs compare each setting as text through
 * DiffHelper. A lookup name is resolved to a CustomLookUp by walking from the owning data field up
 * to the web form options, so that step needs the field passed to the one-argument constructor.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/** This class represents the properties used by a TextField
 * Renderer
 */
public class TextFieldProperties extends FieldRendererProperties {

	int width = 10;
	boolean password;
	boolean readOnly;
	int transform;
	/**
	 * Starts at -1 until setMaxLength is called, and diff reports it as the string "-1".
	 */
	private int maxLength = -1;

	public static final String WIDTH="Width";
	public static final String MAX_LENGTH="Max Length";
	public static final String TRANSFORM="Transform";
	public static final String READ_ONLY="Read Only";
	public static final String PASSWORD="Password";

	/**
	 * A null or empty name means no lookup: getCustomLookUp then returns null and diff shows None.
	 */
	String customLookUpName;
	DataField dataField;

	/**
	 * These are the codes held in transform. getTransformText maps only these three, and
	 * TextAreaProperties uses them too.
	 */
	public static final int TRANSFORM_NONE=0;
	public static final int TRANSFORM_UPPER_CASE=1;
	public static final int TRANSFORM_LOWER_CASE=2;


	private static final long serialVersionUID = -8515899124507602217L;

	public TextFieldProperties(DataField dataField) {
		this.dataField = dataField;
	}

	public TextFieldProperties() {
		this.customLookUpName = null;
	}

	public boolean isPassword() {
		return password;
	}

	public void setPassword(boolean password) {
		this.password = password;

	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;

	}
	private static String getTransformText(int transform)
	{
		if (transform == TRANSFORM_NONE)
		{
			return "None";
		}
		else if (transform == TRANSFORM_UPPER_CASE)
		{
			return "Uppercase";
		}
		else if (transform == TRANSFORM_LOWER_CASE)
		{
			return "Lowercase";
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
	public int getTransform()
	{
		return transform;
	}
	public void setTransform(int transform)
	{
		this.transform = transform;
	}


	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;

	}
	public void setMaxLength(int maxLength)
	{
		this.maxLength = maxLength;
	}
	public int getMaxLength()
	{
		return maxLength;
	}


	public void setCustomLookUpName(String customLookUpName){
		this.customLookUpName = customLookUpName;
	}

	private String getCustomLookUpNameText() {
		String customLookUpNameText = getCustomLookUpName();
		// Null and empty names both read as None, so a change from one to the other is not
		// reported as a difference.
		if(customLookUpNameText == null || customLookUpNameText.equals("")) {
			return "None";
		}
		return customLookUpNameText;
	}

	public String getCustomLookUpName() {
		return customLookUpName;
	}

	public CustomLookUp getCustomLookUp()
	{
		String customLookUpName = getCustomLookUpName();
		if(customLookUpName != null && !customLookUpName.equals("")){
			// Goes from the field's root format, which must be a UIDataFormat, through its web
			// form designer and design element to the lookup manager in the options. A null
			// dataField or a failed cast throws here, and the result is whatever the manager
			// returns for the name.
			UIDataFormat uiDataFormat = (UIDataFormat)dataField.getRootFormat();
			WebFormUIDesignElement uiDesignEle = uiDataFormat.getWebFormDesigner().getWebFormUIDesignElement();
			WebFormOptions webFormOptns = uiDesignEle.getWebFormOptions();
			CustomLookUpManager customLookUpManager = webFormOptns.getCustomLookUpManager();
			CustomLookUp lookUp = customLookUpManager.getCustomLookUp(customLookUpName);
			return lookUp;
		}
		return null;
	}


	public void diff(FieldRendererProperties with, Object location1, Object location2, DiffMessageListener listener)
	{
		super.diff(with, location1, location2, listener);
		// with must be a TextFieldProperties. Comparisons run in the order width, max length,
		// lookup, transform, read-only and password, and an unknown transform code on either side
		// throws and skips the last two.
		TextFieldProperties other = (TextFieldProperties) with;

		DiffHelper.diffString(Integer.toString(getWidth()),     Integer.toString(other.getWidth()),     location1, location2, WIDTH,        listener, false);
		DiffHelper.diffString(Integer.toString(getMaxLength()), Integer.toString(other.getMaxLength()), location1, location2, MAX_LENGTH,   listener, false);
        DiffHelper.diffString(getCustomLookUpNameText(),        other.getCustomLookUpNameText(),        location1, location2, "Custom Lookup", listener, false);
		DiffHelper.diffString(getTransformText(getTransform()),getTransformText(other.getTransform()),  location1, location2, TRANSFORM,    listener, false);
		DiffHelper.diffBoolean(isReadOnly(), other.isReadOnly(),                                        location1, location2, READ_ONLY,    listener);
		DiffHelper.diffBoolean(isPassword(), other.isPassword(),                                        location1, location2, PASSWORD,     listener);
	}
}
