/*
 * Holds the display settings of a text-field renderer (width, maximum length, case transform,
 * read-only and password flags, and a named custom lookup) and reports how two such settings
 * objects differ. diff runs the base comparison first, then turns each setting into a string or
 * boolean and passes it to DiffHelper under one of the label constants. getCustomLookUp resolves
 * the stored lookup name through the data field's root format, so it needs the field given to the
 * one-argument constructor.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class TextFieldProperties extends FieldRendererProperties {
    public static final String WIDTH = "Width";
    public static final String MAX_LENGTH = "Max Length";
    public static final String TRANSFORM = "Transform";
    public static final String READ_ONLY = "Read Only";
    public static final String PASSWORD = "Password";
    int width = 10;
    /**
     * Starts at -1 while width starts at 10; diff compares both as decimal text, so -1 against 40
     * is reported as "-1" versus "40".
     */
    private int maxLength = -1;
    boolean readOnly;
    /**
     * Holds one of the TRANSFORM_ constants; any other value makes diff throw through
     * getTransformText.
     */
    int transform;
    boolean password;
    DataField dataField;

    public TextFieldProperties( DataField dataField ) {
        this.dataField = dataField;
    }

    public TextFieldProperties() {
        customLookUpName = null;
    }

    public boolean isPassword() {
        return password;
    }

    public void setPassword( boolean password ) {
        this.password = password;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly( boolean readOnly ) {
        this.readOnly = readOnly;
    }

    /**
     * Maps a transform code to the label shown in diff output, e.g. 1 becomes "Uppercase"; codes
     * outside 0 to 2 raise IllegalArgumentException, so an unchecked setTransform value fails only
     * when diff runs.
     */
    private static String getTransformText( int transform ) {
        if( transform == TRANSFORM_NONE ) {
            return "None";
        } else if( transform == TRANSFORM_UPPER_CASE ) {
            return "Uppercase";
        } else if( transform == TRANSFORM_LOWER_CASE ) {
            return "Lowercase";
        }
        throw new IllegalArgumentException();
    }

    /**
     * @return one of TRANSFORM_NONE, TRANSFORM_UPPER_CASE, TRANSFORM_LOWER_CASE
     * @see #setTransform(int)
     */
    public int getTransform() {
        return transform;
    }

    /**
     * Sets transform use.
     *
     * @param transform one of TRANSFORM_NONE, TRANSFORM_UPPER_CASE, TRANSFORM_LOWER_CASE
     * @see #getTransform()
     */
    public void setTransform( int transform ) {
        this.transform = transform;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth( int width ) {
        this.width = width;
    }

    public void setMaxLength( int maxLength ) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    String customLookUpName;

    public void setCustomLookUpName( String customLookUpName ) {
        this.customLookUpName = customLookUpName;
    }

    /**
     * Null and empty names both show as "None", so diff treats an unset lookup and an empty one as
     * equal.
     */
    private String getCustomLookUpNameText() {
        String nameStr = getCustomLookUpName();
        if( nameStr == null || nameStr.equals( "" ) ) {
            return "None";
        } else {
            return nameStr;
        }
    }

    public String getCustomLookUpName() {
        return customLookUpName;
    }

    /**
     * Returns null without touching dataField when no name is set; otherwise walks root format,
     * designer, UI element and options to the lookup manager and asks it for the named lookup. The
     * cast throws ClassCastException when the root format is not a UIDataFormat.
     */
    public CustomLookUp getCustomLookUp() {
        String nameStr = getCustomLookUpName();
        if( nameStr == null || nameStr.equals( "" ) ) {
            return null;
        }
        UIDataFormat dataFormat = ( UIDataFormat )dataField.getRootFormat();
        WebFormDesigner designer = dataFormat.getWebFormDesigner();
        WebFormUIDesignElement ui = designer.getWebFormUIDesignElement();
        WebFormOptions webOptions = ui.getWebFormOptions();
        CustomLookUpManager lookUpManager = webOptions.getCustomLookUpManager();
        return lookUpManager.getCustomLookUp( nameStr );
    }

    public void diff(FieldRendererProperties properties, Object leftParent, Object rightParent, DiffMessageListener listener) {
        super.diff( properties, leftParent, rightParent, listener );
        // The other side must be a TextFieldProperties; any other type throws ClassCastException
        // before this class reports anything.
        TextFieldProperties rightFdp = (TextFieldProperties)properties;
        int width1 = getWidth();
        int width2 = rightFdp.getWidth();
        DiffHelper.diffString( Integer.toString( width1 ), Integer.toString( width2 ), leftParent, rightParent, WIDTH, listener, false );
        int maxLength1 = getMaxLength();
        int maxLength2 = rightFdp.getMaxLength();
        DiffHelper.diffString( Integer.toString( maxLength1 ), Integer.toString( maxLength2 ), leftParent, rightParent, MAX_LENGTH, listener, false );

        String leftLookUpName = getCustomLookUpNameText();
        String rightLookUpName = rightFdp.getCustomLookUpNameText();
        DiffHelper.diffString( leftLookUpName, rightLookUpName, leftParent, rightParent, "Custom Lookup", listener, false );

        // Both codes are converted before this pair is compared, so an invalid code on either side
        // stops diff here, after the width, length and lookup differences have already reached the
        // listener.
        String leftTransformStr = getTransformText( getTransform() );
        String rightTransformStr = getTransformText( rightFdp.getTransform() );
        DiffHelper.diffString( leftTransformStr, rightTransformStr, leftParent, rightParent, TRANSFORM, listener, false );
        DiffHelper.diffBoolean( isReadOnly(), rightFdp.isReadOnly(), leftParent, rightParent, READ_ONLY, listener );
        DiffHelper.diffBoolean( isPassword(), rightFdp.isPassword(), leftParent, rightParent, PASSWORD, listener );
    }

    private static final long serialVersionUID = -8515899124507602217L;

    public static final int TRANSFORM_NONE = 0;
    public static final int TRANSFORM_UPPER_CASE = 1;
    public static final int TRANSFORM_LOWER_CASE = 2;

}
