/*
 * Writes a multi-line text field as an HTML textarea sized by the configured columns and rows. The
 * inline style is assembled from an optional case transform and the error style, and the escaped
 * current or default value becomes the element body.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.TextAreaProperties;
import com.ixnodor.transform.design.webforms.TextFieldProperties;
import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public class TextAreaRenderer extends AbstractFieldRenderer {
	public void render(
		String prefix,
		UIDataField uiDataField,
		String fieldName,
		String displayValue,
		List validationInfo) {
		int writeDisabled = isEnabled(uiDataField) ? 0 : 1;

		TextAreaProperties textAreaProperties = (TextAreaProperties)uiDataField.getFieldRendererProperties();
	
		write("<textarea ");
		if(writeDisabled==1) {
			write("disabled =\"true\" ");
		}
		write("cols="+htmlAttribute(textAreaProperties.getWidth()));
		write(" rows="+htmlAttribute(textAreaProperties.getRows()));
		write(" name="+htmlAttribute(fieldName));

		if (textAreaProperties.isReadOnly()) {
			write(" readOnly=\"true\" ");
		}

		String style = getRendererStyle(uiDataField);
		if (style!=null) {
			write(" class="+htmlAttribute(style));
		}
		
		// Style pieces are collected first and written as one style attribute, only when
		// non-empty; an upper-case transform with errors gives "text-transform: uppercase; "
		// followed by the error style.
		String localStyle = "";
		if (textAreaProperties.getTransform()!=TextFieldProperties.TRANSFORM_NONE) {
			// Any transform other than none or upper case is treated as lower case.
			String textTransform = (textAreaProperties.getTransform() == TextFieldProperties.TRANSFORM_UPPER_CASE) ?
				"uppercase" : "lowercase";
			localStyle += "text-transform: "+textTransform+"; ";
		}
		int nErrors = validationInfo.size();
		if(nErrors>0) {
			localStyle += getErrorStyle();
		}
		if(!localStyle.equals("")) {
			write(" style="+htmlAttribute(localStyle));
		}
		
		writeCustomRendererAttributes(uiDataField, textAreaProperties, prefix, fieldName);
		// The value goes between the tags rather than into an attribute, so it is escaped as text.
		write(">");	
		String writeTextValue = displayValue;
		
		// without a value, fall back to the field's default value
		if (writeTextValue==null) {
			writeTextValue = getDefaultValue(uiDataField);
		}
		if(writeTextValue!=null) {
			write(htmlText(writeTextValue));
		}
		write("</textarea>");
	}
}
