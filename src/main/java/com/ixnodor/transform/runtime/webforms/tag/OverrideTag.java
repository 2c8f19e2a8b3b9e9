/*
 * Gathers per-field overrides from tag attributes (choices, default value, label, label and
 * renderer styles, visibility and enabled state) into one FieldOverride. At the end tag it
 * registers that override, under fieldName, with the enclosing WebFormTag's generator. Each setter
 * writes straight into the current FieldOverride, so every attribute must be set before doEndTag
 * hands the object over.
 */
package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.FieldOverride;
import com.ixnodor.transform.runtime.webforms.WebFormResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class OverrideTag extends BodyTagSupport implements Cloneable {

	private String fieldName;

	/**
	 * Attributes that are never set keep whatever value the FieldOverride constructor gives them.
	 */
	FieldOverride override = new FieldOverride();

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public String getFieldName() {
		return fieldName;
	}

	public void setChoiceList(List choiceList) {
		override.setChoiceList(choiceList);
	}

	public List getChoiceList() {
		return override.getChoiceList();
	}
	
	public void setChoiceMap(Map choiceMap) {
		override.setChoiceMap(choiceMap);
	}
	
	public Map setChoiceMap() {
		return new HashMap();
	}

	public void setDefaultValue(String defaultValue) {
		override.setDefaultValue(defaultValue);
	}

	public String getDefaultValue() {
		return override.getDefaultValue();
	}
	
	public void setLabel(String label) {
		override.setLabel(label);
	}

	public String getLabel() {
		return override.getLabel();
	}

	public void setLabelStyle(String style) {
		override.setLabelStyle(style);
	}

	public String getLabelStyle() {
		return override.getLabelStyle();
	}

	public void setRendererStyle(String style) {
		override.setRendererStyle(style);
	}

	public String getRendererStyle() {
		return override.getRendererStyle();
	}

	public void setVisible(Boolean visible) {
		override.setVisible(visible);
	}
	
	public Boolean getVisible() {
		return override.isVisible();
	}

	public void setEnabled(Boolean visible) {
		override.setEnabled(visible);
	}
	
	public Boolean getEnabled() {
		return override.isEnabled();
	}

	/**
	 * locates the WebFormTag object, registers the field override with its
	 * generator and starts a fresh override for the next use of the tag
	 * 
	 * @return super(EVAL_PAGE)
	 */
	public int doEndTag() throws JspException {
		WebFormTag parentTag = null;
		if (webFormTagClass == null) {
			try {
				webFormTagClass = Class
						.forName("com.ixnodor.transform.runtime.webforms.tag.WebFormTag");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}
		parentTag = (WebFormTag) findAncestorWithClass(this, webFormTagClass);

		// Without an enclosing WebFormTag the tag fails with WFM111 and registers no override.
		if (parentTag == null) {
			throw WebFormResource.createJspExceptionFormatted("WFM111",
					"override tag");
		}
		// The generator receives this exact FieldOverride object, keyed by fieldName.
		parentTag.getWebFormGenerator().setFieldOverride(fieldName, override);
		// A reused handler then writes its next attributes into a new object, instead of changing
		// the override the generator already holds.
		override = new FieldOverride();
		
		return super.doEndTag();
	}

	static Class webFormTagClass;
}
