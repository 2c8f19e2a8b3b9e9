package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.core.WebFormCoreTagSupport;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Web Forms Manager Tag that removes the list of error messages bound under
 * the given reference name in the given scope.
 * 
 * 
 */
public class ClearValidationsTag extends BodyTagSupport implements Cloneable {
	/**
	 * The reference name of the variable that has the list of error messages
	 * 
	 */
	private String errorRef;

	/**
	 * The scope in which the error messages reference is removed
	 * 
	 */
	private String scope;

	/**
	 * Setter for property errorRef
	 * 
	 * @param errorRef
	 *            the errorRef property
	 */
	public void setErrorRef(String errorRef) {
		this.errorRef = errorRef;
	}

	/**
	 * Setter for property scope
	 * 
	 * @param scope
	 *            the scope property
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * calls {@link WebFormCoreTagSupport#removeOutput} to remove the error messages
	 * 
	 * @return super(EVAL_PAGE)
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// Unlike the other tags here, this one does not look for an enclosing WebFormTag, so it
		// works outside a form as well.
		WebFormCoreTagSupport.removeOutput(this.pageContext, errorRef, scope);
		return super.doEndTag();
	}
}
