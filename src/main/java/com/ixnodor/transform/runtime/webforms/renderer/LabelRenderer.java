/*
 * Renders a field as read-only text inside a span, paired with a hidden input so the value is
 * still posted with the form. Subclasses choose the span's CSS class by overriding getStyle, which
 * render calls once before writing the text.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.UIDataField;

import java.util.List;

public class LabelRenderer extends AbstractFieldRenderer {

	public void render(
		String prefix,
		UIDataField uiDataField,
		String fieldName,
		String displayValue,
		List validationInfo) {
			
		write("<span");
		String style = getStyle(uiDataField);
		if (style != null) {
			write(htmlAttribute("class", style));
		}
		write(">");

		// The shown text falls back to the field's default when no display value is given, and the
		// same value feeds the hidden input.
		String writeTextValue = displayValue;
		if (writeTextValue == null) {
			writeTextValue = getDefaultValue(uiDataField);
		}
		if (writeTextValue != null) {
			write(htmlTextFixLineFeed(writeTextValue));
		}
		write("<input type=\"hidden\" name="+htmlAttribute(fieldName));
		write(" value="+htmlAttribute(writeTextValue));
		writeCustomRendererAttributes(uiDataField, uiDataField.getFieldRendererProperties(), prefix, fieldName);
		writeLine("/>");
		write("</span>");
	} 
	
	/**
	 * Hook for the span class; the base version uses the renderer style.
	 */
	protected String getStyle(UIDataField uiDataField) {
		return getRendererStyle(uiDataField);
	}

	private String htmlTextFixLineFeed(String text) {
		text = htmlText(text);
		// multi-line text is wrapped in <pre> so its line breaks are kept
		if (text.indexOf("\n")!=-1) {
			text = "<pre>" + text + "</pre>";
		}
		return text;
	}
}
