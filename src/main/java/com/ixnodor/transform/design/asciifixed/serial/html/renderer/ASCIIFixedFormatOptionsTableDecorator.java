/*
 * Exposes one ASCII fixed fields format's settings as getters for an HTML table decorator: the
 * three delimiters, the message option and mode as text, and the default field option for each
 * data type. Every getter reads from the format passed to the constructor at the time it is
 * called, so later changes to that format appear in the table.
 */
package com.ixnodor.transform.design.asciifixed.serial.html.renderer;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.DateFieldOption;
import com.ixnodor.transform.design.asciifixed.DoubleFieldOption;
import com.ixnodor.transform.design.asciifixed.FloatFieldOption;
import com.ixnodor.transform.design.asciifixed.IntegerFieldOption;
import com.ixnodor.transform.design.asciifixed.LongFieldOption;
import com.ixnodor.transform.design.asciifixed.StringFieldOption;
import com.volante.util.html.TableDecorator;

public class ASCIIFixedFormatOptionsTableDecorator extends TableDecorator {

    // for table details
    ASCIIFixedFieldsFormat fieldsFormat;

    public ASCIIFixedFormatOptionsTableDecorator(ASCIIFixedFieldsFormat fieldsFormat) {
        // The format is kept by reference and not checked for null, so a null format fails on the
        // first getter call.
        this.fieldsFormat = fieldsFormat;
    }

    public Object getHeaderDelimiter() {
        return fieldsFormat.getHeaderDelimiter();
    }

    public Object getDataDelimiter() {
        return fieldsFormat.getDataDelimiter();
    }

    public Object getTrailerDelimiter() {
        return fieldsFormat.getTrailerDelimiter();
    }

    public String getRowDetailHeader() {
        // Fixed label that does not depend on the format.
        return "Format Options";
    }

    public Object getMessageOption() {
        // The boolean record-group flag is turned into display text by a static helper on the
        // format class.
        return ASCIIFixedFieldsFormat.getMessageOptionText(fieldsFormat.isRecordGroupEnabled());
    }

    public Object getMode() {
        // The multi-record flag becomes display text the same way.
        return ASCIIFixedFieldsFormat.getModeText(fieldsFormat.isMultiRecordMode());
    }

    public BooleanFieldOption getBooleanFieldOption() {
        // The cast requires that the format returns a BooleanFieldOption for the boolean type
        // constant; any other class throws ClassCastException.
        return (BooleanFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE);
    }

    public StringFieldOption getStringFieldOption() {
        return (StringFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_STRING_TYPE);
    }

    public DateFieldOption getDateFieldOption() {
        // The date-time type constant is the one that maps to DateFieldOption.
        return (DateFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DATE_TIME_TYPE);
    }

    public LongFieldOption getLongFieldOption() {
        return (LongFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_LONG_TYPE);
    }

    public IntegerFieldOption getIntegerFieldOption() {
        return (IntegerFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_INT_TYPE);
    }

    public FloatFieldOption getFloatFieldOption() {
        return (FloatFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_FLOAT_TYPE);
    }

    public DoubleFieldOption getDoubleFieldOption() {
        return (DoubleFieldOption) fieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DOUBLE_TYPE);
    }
}
