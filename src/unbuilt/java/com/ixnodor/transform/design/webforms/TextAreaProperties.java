/*
 * Holds the settings of a multi-line text renderer (width, row count, case transform and read-only
 * flag) and reports differences between two such objects. It shares the transform codes defined in
 * TextFieldProperties, and diff compares width, rows, transform and read-only in that order after
 * the base comparison.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class TextAreaProperties extends FieldRendererProperties {
    public static final String ROWS = "Rows";
    public static final String WIDTH = "Width";
    public static final String TRANSFORM = "Transform";
    public static final String READ_ONLY = "Read Only";

    /**
     * Defaults are 10 columns by 3 rows; diff compares both as decimal text.
     */
    int width = 10;
    int nRows = 3;
    boolean readOnly;
    int transform;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getRows() {
        return nRows;
    }

    public void setRows(int rows) {
        nRows = rows;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Same mapping as in TextFieldProperties, keyed on its TRANSFORM_ constants; a code other than
     * 0, 1 or 2 throws IllegalArgumentException.
     */
    private static String getTransformText( int transform ) {
        if( transform == TextFieldProperties.TRANSFORM_NONE ) {
            return "None";
        } else if( transform == TextFieldProperties.TRANSFORM_UPPER_CASE ) {
            return "Uppercase";
        } else if( transform == TextFieldProperties.TRANSFORM_LOWER_CASE ) {
            return "Lowercase";
        }
        throw new IllegalArgumentException();
    }

    /**
     * @see TextFieldProperties#getTransform()
     */
    public int getTransform() {
        return transform;
    }

    /**
     * @see TextFieldProperties#setTransform(int)
     */
    public void setTransform( int transform ) {
        this.transform = transform;
    }

    public void diff(FieldRendererProperties properties, Object leftParent, Object rightParent, DiffMessageListener listener) {
        super.diff( properties, leftParent, rightParent, listener );
        // A non-TextAreaProperties argument throws ClassCastException here, after the base
        // comparison has run.
        TextAreaProperties rightFdp = (TextAreaProperties)properties;
        int width1 = getWidth();
        int width2 = rightFdp.getWidth();
        DiffHelper.diffString( Integer.toString( width1 ), Integer.toString( width2 ), leftParent, rightParent, WIDTH, listener, false );
        int rows1 = getRows();
        int rows2 = rightFdp.getRows();
        DiffHelper.diffString( Integer.toString( rows1 ), Integer.toString( rows2 ),
                leftParent, rightParent, ROWS, listener, false );

        // An invalid transform on either side aborts diff here, after the width and row
        // differences were already reported.
        String leftTransformStr = getTransformText( getTransform() );
        String rightTransformStr = getTransformText( rightFdp.getTransform() );
        DiffHelper.diffString( leftTransformStr, rightTransformStr, leftParent, rightParent, TRANSFORM, listener, false );
        DiffHelper.diffBoolean( isReadOnly(), rightFdp.isReadOnly(), leftParent, rightParent, READ_ONLY, listener );
    }
    private static final long serialVersionUID = -4481744491668274085L;
}
