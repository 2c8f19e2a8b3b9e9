/*
 * Shared constants for table-based layouts: alignment codes, special sizing values, and standard
 * border and gap sizes in pixels.
 */
package com.ixnodor.transform.swing;

public interface TableLayoutConstants {
	/**
	 * One alignment scale serves both axes: LEFT and TOP share 0, BOTTOM and RIGHT share 3, and
	 * MIN_ALIGN to MAX_ALIGN bound it at 0 to 3.
	 */
	public static final int LEFT = 0;
	public static final int TOP = 0;
	public static final int CENTER = 1;
	public static final int FULL = 2;
	public static final int BOTTOM = 3;
	public static final int RIGHT = 3;
	/**
	 * The sizing markers are negative, which keeps them apart from the positive fixed sizes used
	 * in layout arrays, such as 12.0 or 450.0.
	 */
	public static final double FILL = -1.0;
	public static final double PREFERRED = -2.0;
	public static final double MINIMUM = -3.0;
	public static final int MIN_ALIGN = 0;
	public static final int MAX_ALIGN = 3;
	public static final double BORDER = 12;
    public static final double VG = 10; // vertical gap
    public static final double HG = 10;
    
    public static final double LABEL_FIELD_VG = 2; 
    public static final double LABEL_FIELD_HG = 5;
}
