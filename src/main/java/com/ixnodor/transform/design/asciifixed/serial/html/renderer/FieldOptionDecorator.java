package com.ixnodor.transform.design.asciifixed.serial.html.renderer;

import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.DateFieldOption;
import com.ixnodor.transform.design.asciifixed.DecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.DoubleFieldOption;
import com.ixnodor.transform.design.asciifixed.FieldOption;
import com.ixnodor.transform.design.asciifixed.FloatFieldOption;
import com.ixnodor.transform.design.asciifixed.IntegerFieldOption;
import com.ixnodor.transform.design.asciifixed.LongFieldOption;
import com.ixnodor.transform.design.asciifixed.StringFieldOption;
import com.volante.util.html.ColumnDecorator;

public class FieldOptionDecorator extends ColumnDecorator {

    /**
     * Renders the non-default settings of a field option as an HTML sub-table;
     * returns an empty string when only defaults are set.
     */
    public String decorate(Object columnValue) {
        String toDisplay = "";
        if (columnValue instanceof StringFieldOption) {
            StringFieldOption sfo = (StringFieldOption) columnValue;
            // check for default value and don't display if default
            int trimOption = sfo.getTrimOption();
            int just = sfo.getJustification();
            // Strings count as default only when trimmed at both ends and left-justified. If
            // either differs, both rows are rendered, including the one still at its default.
            if (trimOption == StringFieldOption.TRIM_BOTH_ENDS && just == FieldOption.LEFT_JUSTIFICATION)
                return toDisplay;  // no need to render details, just basic defaults are set.
            String trimOptionText = StringFieldOption.getTrimOptionText(trimOption);
            String justText = StringFieldOption.getJustificationText(just);

            toDisplay += "<table class='subTable' border=\"1\">" + "<tr><td class=\"tableDetailValue\"><b>"
                    + "Trim Option" + "</b></td><td class=\"tableDetailValue\">"
                    + trimOptionText + "</td></tr>" + "<tr><td class=\"tableDetailValue\"><b>"
                    + "Justification" + "</b></td><td class=\"tableDetailValue\">"
                    + justText + "</td></tr>";
            toDisplay += "</table>";
        } else if (columnValue instanceof DateFieldOption) {
            // check for default value and don't display if default
            DateFieldOption dfo = (DateFieldOption) columnValue;
            int just = dfo.getJustification();
            // Dates count as default when left-justified, the same as strings.
            if (just == FieldOption.LEFT_JUSTIFICATION)
                return toDisplay;  // no need to render details, just basic defaults are set.
            String justText = DateFieldOption.getJustificationText(just);
            toDisplay += "<table class='subTable'  border=\"1\">" + "<tr><td class=\"tableDetailValue\"><b>"
                    + "Justification" + "</b></td><td class=\"tableDetailValue\">" + justText
                    + "</td></tr>";
            toDisplay += "</table>";
        } else if (columnValue instanceof BooleanFieldOption) {
            // check for default value and don't display if default:  1 and 0.
            BooleanFieldOption bfo = (BooleanFieldOption) columnValue;
            String yes = bfo.getTrueValue();
            String no = bfo.getFalseValue();
            // Booleans count as default only for true value "1" and false value "0", compared as
            // exact strings. If either differs, both rows appear.
            if (yes.equals("1") && no.equals("0"))
                return toDisplay;  // no need to render details, just basic defaults are set.

            toDisplay += "<table class='subTable'  border=\"1\">" + "<tr><td class=\"tableDetailValue\"><b>"
                    + "True Value" + "</b></td><td class=\"tableDetailValue\">" + yes
                    + "</td></tr>";
            toDisplay += "<tr><td class=\"tableDetailValue\"><b>" + "False Value"
                    + "</b></td><td class=\"tableDetailValue\">" + no + "</td></tr>";
            toDisplay += "</table>";
        } else if ((columnValue instanceof IntegerFieldOption) || (columnValue instanceof LongFieldOption)) {
            // check for default value and don't display if default
            FieldOption fo = (FieldOption) columnValue;
            int just = fo.getJustification();
            // Integer and long count as default when right-justified, unlike strings and dates.
            if (just == FieldOption.RIGHT_JUSTIFICATION)
                return toDisplay;  // no need to render details, just basic defaults are set.
            String justText = FieldOption.getJustificationText(just);
            toDisplay += "<table class='subTable'  border=\"1\">" + "<tr><td class=\"tableDetailValue\"><b>"
                    + "Justification" + "</b></td><td class=\"tableDetailValue\">" + justText
                    + "</td></tr>";
            toDisplay += "</table>";
        } else if ((columnValue instanceof FloatFieldOption) || (columnValue instanceof DoubleFieldOption)) {
            // check for default value and don't display if default
            DecimalFieldOption dfo = (DecimalFieldOption) columnValue;
            int just = dfo.getJustification();
            int pt = dfo.getDecimalPointOption();
            // Float and double count as default only for justification 2 with decimal point option
            // 1. If either differs, both rows are rendered.
            if (just == 2 && pt == 1)
                return toDisplay;  // no need to render details, just basic defaults are set.
            String justText = DecimalFieldOption.getJustificationText(just);
            String decptText = DecimalFieldOption.getDecimalPointOptionText(pt);
            toDisplay += "<table class='subTable'  border=\"1\">" + "<tr><td class=\"tableDetailValue\"><b>"
                    + "Justification" + "</b></td><td class=\"tableDetailValue\">" + justText
                    + "</td></tr>";
            toDisplay += "<tr><td class=\"tableDetailValue\"><b>" + "Has Decimal Point"
                    + "</b></td><td class=\"tableDetailValue\">" + decptText + "</td></tr>";
            toDisplay += "</table>";
        }
        // Null or any other option type matches no branch and yields the empty string.
        return toDisplay;
    }
}
