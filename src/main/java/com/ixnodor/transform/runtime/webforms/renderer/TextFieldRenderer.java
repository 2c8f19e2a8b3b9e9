/*
 * Writes a single-line text or password input and, for enabled fields that have one configured, a
 * lookup control after it. render builds the input tag from the width, length limit, read-only
 * flag, class and an inline style, then hands off to handleCustomLookup. The instance lookup
 * method resolves the link and class and delegates to the static method, which writes a button or
 * a text or image link through the given context.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.CustomLookUp;
import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.TextFieldProperties;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.runtime.webforms.ValidationInfo;
import com.ixnodor.transform.runtime.webforms.WebFormContext;

import java.util.List;

public class TextFieldRenderer extends AbstractFieldRenderer {

	public void render(
		String prefix,
		UIDataField uiDataField,
		String fieldName,
		String displayValue,
		List validationInfo) {
		
		int writeDisabled = isEnabled(uiDataField) ? 0 : 1;

		TextFieldProperties textProperties =
			(TextFieldProperties)uiDataField.getFieldRendererProperties();
			
		String type = "text";
		if (textProperties.isPassword()) {
			type = "password";
		}
		
		write("<input ");
		if(writeDisabled==1) {
			write("disabled =\"true\" ");
		}
		write("type="+htmlAttribute(type)+" ");

		if (textProperties.isReadOnly()) {
			write("readOnly=\"true\" ");
		}
		write("size="+htmlAttribute(textProperties.getWidth())+" name="+htmlAttribute(fieldName));

		// maxlength
		if(textProperties.getMaxLength()!=-1) {
			write("maxlength =\""+textProperties.getMaxLength()+"\" ");
		}
		
		// class
		String style = getRendererStyle(uiDataField);
		if (style!=null) {
			write(" class="+htmlAttribute(style));
		}
		
		String localStyle = "";
		// Same style assembly as the text area: the transform comes first, then the error style,
		// and the attribute is written only when something was added.
		if (textProperties.getTransform()!=TextFieldProperties.TRANSFORM_NONE) {
			String textTransform = (textProperties.getTransform() == TextFieldProperties.TRANSFORM_UPPER_CASE) ?
				"uppercase" : "lowercase";
			localStyle += "text-transform: "+textTransform+"; ";
		}
		boolean hasErrors = validationInfo.size() > 0;
		if(hasErrors) {
			localStyle += getErrorStyle();
		}
		if(!localStyle.equals("")) {
			write(" style="+htmlAttribute(localStyle));
		}
		
		// value
		String value = displayValue;
		
		// without a value, fall back to the field's default value
		if (value==null) {
			value = getDefaultValue(uiDataField);
		}
		// With neither a value nor a default, the value attribute is left out and the input starts
		// empty.
		if(value!=null) {
			write(" value="+htmlAttribute(value));
		}
		writeCustomRendererAttributes(uiDataField, textProperties, prefix, fieldName);
		write("/>");
		// The lookup is written after the closing tag, so it sits beside the input rather than
		// inside it.
		handleCustomLookup(uiDataField, textProperties, prefix, fieldName);
	}
	
	/**
	 * Returns the first non-null field value carried by the validation entries, or null when none
	 * has one or the list is empty.
	 */
	private String getFieldValueFromException(List exceptions) {
		for(int i=0; i<exceptions.size(); i++) {
			ValidationInfo exception = (ValidationInfo)exceptions.get(i);
			String value = exception.getFieldValue();
			if(value!=null)
				return value;
		}
		return null;
	}

	void handleCustomLookup(UIDataField uiDataField, FieldRendererProperties rendererProperties,
		String prefix, String fieldName) {
			
		// No lookup is written when the field itself is disabled, when isFieldsEnabled reports
		// false, or when the properties are not text field properties.
		boolean disabled = uiDataField.isEnabled() && isFieldsEnabled() ? false : true;
			
		if(!(rendererProperties instanceof TextFieldProperties) || disabled) {
			return;
		}
		TextFieldProperties textFieldProperties = (TextFieldProperties)rendererProperties;
			
        CustomLookUp customLookUp = textFieldProperties.getCustomLookUp();
		if (customLookUp!=null) {
			String url = customLookUp.getLink();
			url = preProcessLink(url, prefix, fieldName, uiDataField); 
			String style = customLookUp.getStyle();
			// A lookup without its own style falls back to the field's lookup style.
			if (style==null) { 
				style = getLookupStyle(uiDataField);
			}
			handleCustomLookup(customLookUp, style, url, true, pc);
        }
    }
    
    public static void handleCustomLookup(CustomLookUp customLookUp, String defaultClass, String url, 
    	boolean popValPageAvailable, WebFormContext context) {
		if (customLookUp.isButton()) {
			// Only button lookups use the availability flag, disabling the button when it is
			// false; the instance method always passes true.
			String disabled =  popValPageAvailable ? "" : "disabled='true' ";
			context.write("<input type='button' "+disabled+
				htmlAttribute("title", customLookUp.getHelp())+
				htmlAttribute("class", defaultClass)+
				" value='"+customLookUp.getValue()+
				"' onclick='"+url+"'/>");
		}
		else { // TextLink
			context.write("&nbsp;");
			context.write("<a "+
				htmlAttribute("title", customLookUp.getHelp())+
				htmlAttribute("class", defaultClass)+
				" href='"+url+"'>");
			if(customLookUp.getValue()!=null) {
				// Image lookups use the value as the image source; otherwise the value itself is
				// written as the link text.
				if (customLookUp.isImage()) {
					context.write("<img src="+htmlAttribute(customLookUp.getValue())+" alt='' style='border:0px'/>");
				}
				else {
					context.write(customLookUp.getValue());
				}
			}
			context.write("</a>");
		}
    }

}
