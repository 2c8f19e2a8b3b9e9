/*
 * Writes a choice field as a group of radio buttons that share the field name, wrapped in a span.
 * A button starts checked when its value matches the current value; when no value is supplied the
 * default is used, and failing that the first choice.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public class RadioRenderer extends ChoiceRendererBase {
	public void render(
		String prefix,
		UIDataField uiDataField,
		String fieldName,
		String displayValue,
		List validationInfo) {
		int writeDisabled = isEnabled(uiDataField) ? 0 : 1;

		ChoiceProperties choiceProperties = (ChoiceProperties)uiDataField.getFieldRendererProperties();
		write("<span");
		String style = getRendererStyle(uiDataField);
		if(style!=null)
			write(" class="+htmlAttribute(style));
		write(">");
		List values = getChoiceValues(uiDataField);

		// without a value, fall back to the field's default value, then to the first choice
		if (displayValue==null) {
			displayValue = getDefaultValue(uiDataField);
		}		
		
		if (displayValue==null) {
			// Needs at least one choice when neither a value nor a default exists, since the first
			// element is read here without a size check.
			displayValue = getChoiceValue(values.get(0)).getActualValue();
		}
		int nValues = values.size();
		
		for(int i=0; i<nValues; i++) {
			DisplayToActualValueMap displayToActual = getChoiceValue(values.get(i));
			String value = displayToActual.getActualValue();
			String text = displayToActual.getDisplayValue();
			// Separators go only between buttons, so the first has none; layouts other than 1 keep
			// buttons on one line, separated by a non-breaking space.
			if(i!=0) {
				// layout 1 stacks the buttons vertically
				if(choiceProperties.getRadioLayout()==1)
					write("<br>");
				else
					write("&nbsp;");
			}

			// The format of the radio button tag is
			// <input type="radio" value="value" name="name" checked="true"/>text
			write("<input type=\"radio\" ");
			if(writeDisabled==1) {
				write("disabled =\"true\" ");
			}
			write("value="+htmlAttribute(value)+" name="+htmlAttribute(fieldName));
			if(displayValue!=null && displayValue.equals(value)) {
				write(" checked=\"true\"");
			}
			// Each button repeats the span's class, and the custom attributes are written once per
			// button, not once for the group.
			if(style!=null)
				write(" class="+htmlAttribute(style));
			writeCustomRendererAttributes(uiDataField, choiceProperties, prefix, fieldName);
			writeLine("/>"+htmlText(text));
		}
		write("</span>");
	}
}
