package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.WebFormConstants;
import com.ixnodor.transform.runtime.webforms.WebFormResource;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *   Custom tag that displays a button with a button label and execute the associated action when user clicks on it.
 *  This tag is the equivalent of &lt;input type='button' value='press me' onclick='someJavascriptFunc()' /&gt;.
 * <p>
 * Here is an example:
 * <pre>
 * <code>
 * &lt;wf:actionButton name="save" label="save" /&gt;
 * </code>
 * </pre>
 * This code produces the following tag.
 * <pre>
 * &lt;input type='button' value='save' onclick='someJavascriptFunc()' /&gt;
 * </pre>
 * </p>
 * 
 * 
 */

public class ActionButtonTag extends BodyTagSupport implements Cloneable {

	/**
	 * name of the action
	 * 
	 */
	private String name;

	/**
	 * the caption to be used on the tag
	 * 
	 */
	private String label;

	/**
	 * the parameters of the action
	 */
	private String params;
	
	/**
	 * 
	 * the style to be used for the tag
	 */
	private String style;

	
	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * Sets the name of the action
	 * 
	 * @param name
	 *            action name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the name of the action
	 * 
	 * @return name of the action
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the caption of the action
	 * 
	 * @param label
	 *            label of the action
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Sets the style to be used for the tag; it is written as the class
	 * attribute of the generated input element.
	 * 
	 * @param style - pass the style to be used in the tag
	 * 
	 */
	public void setStyle(String style)
	{
		this.style = style;
	}
	
	/**
	 * Gets the style used for the tag
	 * 
	 * @return style of the tag
	 */
	public String getStyle()
	{
		return this.style;
	}
	
	/**
	 * Gets the caption of the action
	 * 
	 * @return label of the action
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Looks up the action name among the known actions and asks for the body
	 * to be buffered.
	 * 
	 * @return EVAL_BODY_BUFFERED
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		List l = Arrays.asList(WebFormConstants.ACTION_STRINGS);
		l.indexOf(name);
		return EVAL_BODY_BUFFERED;
	}

	/**
	 * Writes the javascript to execute the named action
	 * 
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		WebFormTag parentTag = null;
		// The WebFormTag class is resolved by name only on the first call and cached in the static
		// field, so later calls from any instance reuse it. A missing class surfaces as
		// NoClassDefFoundError, not JspException.
		if (webFormTagClass == null) {
			try {
				webFormTagClass = Class
				.forName("com.ixnodor.transform.runtime.webforms.tag.WebFormTag");
			} catch (ClassNotFoundException cnfe) {
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
		}
		// findAncestorWithClass searches every enclosing tag, so the button may sit at any depth
		// inside a WebFormTag, not only as a direct child.
		parentTag = (WebFormTag) findAncestorWithClass(this, webFormTagClass);
		if (parentTag == null) {
			throw WebFormResource.createJspExceptionFormatted("WFM111",
					"action tag");
		}

		JspWriter out = pageContext.getOut();

		try {
			out.write("<input ");
			// The class attribute is written only when a style was set.
			if (style!=null)
			{
				out.write("class='"+XMLUtils.fixXMLContent(style)+"' ");
			}
			
			// The label becomes the value attribute; a null label is written as the text "null".
			// The onclick script is whatever the enclosing WebFormTag builds from name and params.
			out.write("type='button' value='" + XMLUtils.fixXMLContent(label) + "' onclick='"
					+ parentTag.getActionString(name, params) + "' />");
		} catch (IOException e) {
			throw new JspException(e);
		}

		// BodyTagSupport.doEndTag returns EVAL_PAGE, so the rest of the page is still processed.
		return super.doEndTag();
	}

	static Class webFormTagClass;
}
