/*
 * Adds grid layout settings to a data field: row span, column span and whether the field starts a
 * new row, defaulting to 1, 1 and false. diff extends the base comparison with these settings and
 * visibility, reporting each under its label constant.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class WebFormDataField extends DataField {
    public static final String ROW_SPAN = "Row Span";
    public static final String COLUMN_SPAN = "Column Span";
    public static final String START_IN_NEW_ROW = "Start in New Row";
    public static final String VISIBLE = "Visible";
    
    private int rowSpan;
    private int columnSpan=1;
    private boolean startInNewRow;


    public WebFormDataField(String name, DesignerType type) {
        super(name, type);
        rowSpan = 1;
        startInNewRow = false;
    }

	public void setRowSpan(int rowSpan){
		this.rowSpan = rowSpan;
	}
	
	public int getRowSpan(){
		return rowSpan;
	}

    public void setColumnSpan(int columnSpan){
        this.columnSpan = columnSpan;
    }
    
    public int getColumnSpan(){
        return columnSpan;
    }

    public boolean isStartInNewRow(){
		return startInNewRow;
	}
	
	public void setStartInNewRow(boolean startInNewRow) {
		this.startInNewRow = startInNewRow;
	}
	
	/**
	 * Fixed at true here; diff still compares it, so a difference can only come from a subclass
	 * that overrides it.
	 */
	public boolean isVisible() {
		return true;
	}
	
	/**
	 * Depth is 1 for a field with no parent format; otherwise it is the parent's UI depth, which
	 * requires the parent to be a UIDataFormat.
	 */
	public int getUIDepth(){
	    if (parentFormat==null)
        {   
            return 1;
        }
	    
	    return ((UIDataFormat)parentFormat).getUIDepth();
	}
	
    private static final long serialVersionUID = -780572774644614470L;
    
    @Override
    public void diff(DataField withField, DiffMessageListener listener) {
		super.diff(withField, listener);

		// The other field must be a WebFormDataField, or the cast throws ClassCastException.
		WebFormDataField field = (WebFormDataField) withField;
		DiffHelper.diffString(Integer.toString(this.getRowSpan()), Integer
			.toString(field.getRowSpan()), this, field, ROW_SPAN, listener,
			false);
        DiffHelper.diffString(Integer.toString(this.getColumnSpan()), Integer
                .toString(field.getColumnSpan()), this, field, COLUMN_SPAN, listener,
            false);
		DiffHelper.diffBoolean(this.isStartInNewRow(),
			field.isStartInNewRow(), this, field, START_IN_NEW_ROW, listener);
		DiffHelper.diffBoolean(this.isVisible(), field.isVisible(), this, field,
			VISIBLE, listener);
	}

}
