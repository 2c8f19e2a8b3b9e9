package com.ixnodor.transform.design;

public class TrailerFormat extends DataFormat {
	public TrailerFormat(String name) 
	{
		super(name);
	}

	/**
	 * Plain DataField, unlike normalized formats, which create NormalizedField.
	 */
	public DataField createField(String name, DesignerType type) {
		return new DataField(name, type);
	}

	/**
	 * Fills in the type name on first read when no format type has been set.
	 */
	public String getFormatType() {
		if (formatType == null) {
			formatType = "TrailerFormat";
		}
		return formatType;
	}

	private static final long serialVersionUID = -6195533936558097349L;
}
