package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.WebFormResource;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *   Custom tag that displays a portion of the form layout on the screen. The
 *  display tag has two properties " page" and "last" to decide what
 * part of the form to be displayed on the screen.
 * The display tag has to be used within the Web Form Manager Tag
 * 
 * 
 * @see WebFormTag
 */

public class DisplayTag extends BodyTagSupport implements Cloneable {

	/**
	 * The field "page" is used to decide what part of the form is to be
	 * displayed.
	 * 
	 */

	int page = -1;

	/**
	 * The field "last" is passed on to the form display to tell whether this
	 * is the last rendering of the form.
	 * 
	 */

	boolean last = true;

	/**
	 * returns the page number to be displayed on the screen
	 * 
	 * @return page
	 */
	public int getPage() {
		return page;
	}

	
	
	/**
	 * sets the page number to be displayed on the screen
	 * 
	 * @param page
	 *            the number to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * returns the status of the last property
	 * 
	 * @return last
	 */
	
	public boolean isLast() {
		return this.last;
	}

	/**
	 * sets the last property
	 * 
	 * @param last
	 *            {true | false}
	 */
	
	public void setLast(boolean last) {
		this.last = last;
	}

	/**
	 * Resets the value of the fields of the tag to their default values
	 * 
	 */

	public void release() {
		// Restores the field defaults (page -1, last true), so a reused instance does not keep
		// attributes from an earlier use.
		page = -1;
		last = true;
	}

	public int doStartTag() throws JspException {
		return super.doStartTag();
	}

	/**
	 * locates the WebFormTag object, and delegates the work call to calls
	 * {@link WebFormTag#displayForm} to write the form
	 * 
	 * @return super(EVAL_PAGE)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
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
					"display tag");
		}
		// page and last are passed unchanged. With no page attribute, -1 is passed and displayForm
		// decides what that selects.
		parentTag.displayForm(pageContext.getOut(), page, last);
		return super.doEndTag();
	}

	static Class webFormTagClass;
}
