/*
 * Holds the width, row count, read-only flag and case transform for a multi-line text renderer,
 * and reports differences between two such property sets as text through DiffHelper. The transform
 * codes are the TextFieldProperties constants.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/** This class represents the properties used by a TextArea
 * field Renderer
 */
public class TextAreaProperties extends FieldRendererProperties {

	/**
	 * Defaults are 10 wide and 3 rows; readOnly starts false and transform starts at 0, which is
	 * TRANSFORM_NONE.
	 */
	int width = 10;
	int nRows = 3;
	boolean readOnly;
	int transform;

	public static final String ROWS="Rows";
	public static final String WIDTH="Width";
	public static final String TRANSFORM="Transform";
	public static final String READ_ONLY="Read Only";


	private static final long serialVersionUID = -4481744491668274085L;


	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;

	}


	public int getRows(){
		return nRows;
	}

	public void setRows(int nRows){
		this.nRows = nRows;
	}



	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;

	}

	/**
	 * Turns a transform code into the text used in diff messages. Only 0, 1 and 2 are mapped, and
	 * any other value throws IllegalArgumentException.
	 */
	private static String getTransformText(int transform)
	{
		if (transform == TextFieldProperties.TRANSFORM_NONE)
		{
			return "None";
		}
		else if (transform == TextFieldProperties.TRANSFORM_UPPER_CASE)
		{
			return "Uppercase";
		}
		else if (transform == TextFieldProperties.TRANSFORM_LOWER_CASE)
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

	/**
	 * with must be a TextAreaProperties, or the cast throws ClassCastException. Numbers are
	 * compared as decimal strings; for example, widths 10 and 12 are compared as "10" and "12". An
	 * unknown transform code on either side throws before read-only is compared.
	 */
	public void diff(FieldRendererProperties with, Object location1, Object location2, DiffMessageListener listener)
	{
		super.diff(with, location1, location2, listener);
		TextAreaProperties other = (TextAreaProperties) with;

		DiffHelper.diffString(Integer.toString(getWidth()),   Integer.toString(other.getWidth()),     location1, location2, WIDTH,          listener, false);
		DiffHelper.diffString(Integer.toString(getRows()),    Integer.toString(other.getRows()),      location1, location2, ROWS,           listener, false);
		DiffHelper.diffString(getTransformText(getTransform()),getTransformText(other.getTransform()), location1, location2, TRANSFORM,      listener, false);
		DiffHelper.diffBoolean(isReadOnly(), other.isReadOnly(),                                       location1, location2, READ_ONLY,       listener);

	}

}
