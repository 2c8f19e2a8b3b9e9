/*
 * Copies the enclosing WebFormTag's errors of one type into a page-context variable. doEndTag
 * finds the nearest WebFormTag ancestor, asks it for the errors matching errorType, and binds the
 * returned list under errorRef in scope through WebFormCoreTagSupport.bindOutput, so later page
 * code can read them by that name.
 */
package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.WebFormResource;
import com.ixnodor.transform.runtime.webforms.core.WebFormCoreTagSupport;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GetErrorsTag extends BodyTagSupport implements Cloneable {
	
	public static final String MESSAGE_ERRORS="message";
	public static final String ALL_ERRORS="all";

	/**
	 * With these defaults, a tag that sets only errorRef binds the "message" errors in "page"
	 * scope.
	 */
	String errorType=MESSAGE_ERRORS;
	String errorRef;
	String scope="page";

	/**
	 * calls the super method
	 * @return super.doStartTag()
	 * 
	 */
	public int doStartTag() throws JspException {
		return super.doStartTag();
	}


	public String getErrorType() {
		return errorType;
	}


	public void setErrorType(String errorType) {
		this.errorType = errorType;
	}


	public String getErrorRef() {
		return errorRef;
	}


	public void setErrorRef(String errorRef) {
		this.errorRef = errorRef;
	}


	public String getScope() {
		return scope;
	}


	public void setScope(String scope) {
		this.scope = scope;
	}


	/**
	 * locates the WebFormTag object, gets its errors of the configured type
	 * through {@link WebFormTag#getErrors(String)}
	 *  and binds them under errorRef in the given scope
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

		// Without an enclosing WebFormTag the tag fails with the formatted WFM111 message and
		// binds nothing.
		if (parentTag == null) {
			throw WebFormResource.createJspExceptionFormatted("WFM111","display errors tag");
		}
		// errorType is handed to the parent as the raw string, for example "message" or "all".
		List errors=parentTag.getErrors(errorType);
		// Whatever getErrors returns, null included, is passed to bindOutput as is.
		WebFormCoreTagSupport.bindOutput(this.pageContext,errorRef,errors,scope);
		return super.doEndTag();
	}

  

    static Class webFormTagClass;

}
