/*
 * Writes a choice field as an HTML select element, either a single-row drop-down or a multi-row
 * list box. Options come from the field's choice values, and any option whose actual value equals
 * the current (or default) value is marked selected.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.DisplayToActualValueMap;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public class ListRenderer extends ChoiceRendererBase {
	public void render(
		String prefix,
		UIDataField uiDataField,
		String fieldName,
		String displayValue,
		List validationInfo) {
		
		int writeDisabled = isEnabled(uiDataField) ? 0 : 1;

		ChoiceProperties choiceProperties = (ChoiceProperties)uiDataField.getFieldRendererProperties();
		int size;
		// The combo renderer always shows one row, which gives a drop-down; any other renderer
		// uses the configured height, so a height of 5 shows five options at once.
		if(choiceProperties.getChoiceRenderer().equals("ComboChoiceRenderer")) {
			size = 1;
		}
		else {
			size = choiceProperties.getHeight();
		}
		
		write("<select ");
		if(writeDisabled==1) {
			write("disabled =\"true\" ");
		}
		write("name="+htmlAttribute(fieldName)+" size="+htmlAttribute(size));

		String style = getRendererStyle(uiDataField);
		if(style!=null) {
			write(htmlAttribute("class", style));
		}
		// Any validation entry, whatever its content, switches on the error style.
		int nErrors = validationInfo.size();
		if(nErrors>0) {
			write(htmlAttribute("style", getErrorStyle()));
		}
		writeCustomRendererAttributes(uiDataField, choiceProperties, prefix, fieldName);
		writeLine(">");
		if (displayValue==null) {
			displayValue = getDefaultValue(uiDataField);
		}			
		boolean checked = false;
		List values = getChoiceValues(uiDataField);
		int nValues = values.size();
		for(int i=0; i<nValues; i++) {
			DisplayToActualValueMap displayToActual = getChoiceValue(values.get(i));
			write("<option "+htmlAttribute("value", displayToActual.getActualValue()));
			if(displayValue!=null && displayValue.equals(displayToActual.getActualValue())) {
				checked = true;
				write(" selected=\"selected\"");
			}
			writeLine(">"+htmlText(displayToActual.getDisplayValue())+"</option>");
		}

		// A current value that matches no choice is still kept: it is appended as an extra
		// selected option labelled as illegal, so the value stays selected and visible instead of
		// being dropped.
		if(displayValue!=null && checked==false) {
			write("<option "+htmlAttribute("value", displayValue));
			write(" selected=\"selected\"");
			writeLine(">"+htmlText(displayValue)+" - Illegal Value"+"</option>");
		}

		writeLine("</select>");
	}
}
