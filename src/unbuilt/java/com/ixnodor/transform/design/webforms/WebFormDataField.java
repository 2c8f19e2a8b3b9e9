/*
 * Defines a form data field that adds layout settings: row span, column span and whether the field
 * starts a new row. Visibility is fixed at true. The UI depth comes from the parent UIDataFormat
 * when one is set. diff extends the base comparison with these layout properties, reported under
 * the name constants declared here.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class WebFormDataField extends DataField {

    /**
     * Property labels passed to DiffHelper, so they appear in diff messages.
     */
    public static final String ROW_SPAN = "Row Span";
    public static final String COLUMN_SPAN = "Column Span";
    public static final String START_IN_NEW_ROW = "Start in New Row";
    public static final String VISIBLE = "Visible";
    
    private int rowSpan;
    /**
     * Both spans start at 1, and startInNewRow starts false. The setters take any int without
     * checks.
     */
    private int columnSpan = 1;
    private boolean startInNewRow;
    
    private static final long serialVersionUID = -780572774644614470L;

	public WebFormDataField(String name, DesignerType type) {
        super(name, type);
        this.rowSpan = 1;
        this.startInNewRow = false;
    }
    
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
    
    public int getRowSpan() {
        return rowSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
    
    public int getColumnSpan() {
        return columnSpan;
    }

    public boolean isStartInNewRow() {
        return startInNewRow;
    }
    
    public void setStartInNewRow(boolean startInNewRow) {
        this.startInNewRow = startInNewRow;
    }
    
    /**
     * Returns true for every field, so both sides of the "Visible" comparison in diff are always
     * true.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * A field with no parent format counts as depth 1. Otherwise the depth is taken from the
     * parent, which must be a UIDataFormat or the cast fails.
     */
    public int getUIDepth() {
    	if (parentFormat == null){
    		return 1;
    	}
        return ((UIDataFormat)(parentFormat)).getUIDepth();
    }
    
    /**
     * @see com.ixnodor.transform.design.DataField#diff(com.ixnodor.transform.design.DataField, com.ixnodor.transform.design.DiffMessageListener)
     */
    @Override
	public void diff(DataField field, DiffMessageListener listener) {
		super.diff(field, listener);
		// The other field must also be a WebFormDataField, or this cast throws ClassCastException
		// after the base diff has already run.
		WebFormDataField webFormField = (WebFormDataField)field;

		// Spans are compared as decimal strings, so a row span of 1 against 2 is compared as "1"
		// against "2".
		DiffHelper.diffString(Integer.toString(this.getRowSpan()), Integer.toString(webFormField.getRowSpan()), 
				this, webFormField, ROW_SPAN, listener, false);
		DiffHelper.diffString(Integer.toString(this.getColumnSpan()), Integer.toString(webFormField.getColumnSpan()), 
				this, webFormField, COLUMN_SPAN, listener, false);
		DiffHelper.diffBoolean(this.isStartInNewRow(), webFormField.isStartInNewRow(), 
				this, webFormField, START_IN_NEW_ROW, listener);
		DiffHelper.diffBoolean(this.isVisible(), webFormField.isVisible(), 
				this, webFormField, VISIBLE, listener);
	}

}
