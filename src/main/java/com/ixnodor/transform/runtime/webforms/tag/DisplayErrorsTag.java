package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.ErrorDisplayLevel;
import com.ixnodor.transform.runtime.webforms.WebFormResource;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *    Custom tag that displays a list of error messages on the screen. This
 * tag has properties to customize the kind of error messages that will be
 * displayed. This tag has to be used within the Web Form Manger tag
 * 
 * 
 */

public class DisplayErrorsTag extends BodyTagSupport implements Cloneable {
	public static final String ALL_TYPE = "all";

	public static final String PAGE_TYPE = "all";

	/**
	 * The default is the name of ErrorDisplayLevel.Message. release restores it, so a pooled tag
	 * instance does not keep a previous page's type.
	 */
	String type = ErrorDisplayLevel.Message.getName();

	/**
	 * resets the type to its default value
	 * 
	 */
	public void release() {
		// reset the fields to there default values
		this.type = ErrorDisplayLevel.Message.getName();
	}

	/**
	 * calls the super method
	 * 
	 * @return super.doStartTag()
	 * 
	 */
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	/**
	 * gets the value for type
	 * 
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Sets the type for this tag
	 * 
	 * @param type
	 *            name of the error display level
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * locates the WebFormTag object, and delegates the work call to
	 * {@link WebFormTag#displayErrors} and write the result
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

		if (parentTag == null) {
			throw WebFormResource.createJspExceptionFormatted("WFM111",
					"display errors tag");
		}
		// The errors are written straight to the page output by the enclosing form tag.
		parentTag.displayErrors(pageContext.getOut(), getErrorDisplayLevel());

		return super.doEndTag();
	}

	/**
	 * resolves the type to a display level, falling back to Message when
	 * the type is not recognised
	 */
	private ErrorDisplayLevel getErrorDisplayLevel() {
		ErrorDisplayLevel level;
		try {
			// Any type that valueOf rejects falls back to Message, so an unrecognised type shows
			// message-level errors instead of failing the page.
			level = ErrorDisplayLevel.valueOf(type);
		} catch (IllegalArgumentException iae) {
			level = ErrorDisplayLevel.Message;
		}
		return level;
	}

	static Class webFormTagClass;

}
