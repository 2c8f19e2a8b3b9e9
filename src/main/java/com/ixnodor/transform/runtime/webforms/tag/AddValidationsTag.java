package com.ixnodor.transform.runtime.webforms.tag;

import com.ixnodor.transform.runtime.webforms.WebFormResource;
import com.ixnodor.transform.runtime.webforms.core.WebFormCoreTagSupport;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 *   Web Forms Manager tag that adds a set of error messages to be displayed on the screen
 *  to the collection of validation messages already generated due to validation of input
 *  field entered by the user. This tag has to be used within the {@link WebFormTag} tag.
 * 
 * 
 */
public class AddValidationsTag extends BodyTagSupport implements Cloneable {

	/**
	 * the list of error messages supplied by the user.
	 * 
	 */
	private List error;

	/**
	 * The reference name of the variable that has the list of error messages
	 * 
	 */
	private String errorRef;

	/**
	 * The scope in which the error messages reference is retrieved
	 * 
	 */
	private String scope;

	/**
	 * Setter for property error
	 * 
	 * @param error
	 *            the error property
	 */
	public void setError(List error) {
		this.error = error;
	}

	public List getError() {
		return this.error;
	}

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
	 * calls {@link WebFormTag#addValidations(List)} to add the error
	 * messages. When no error list is set, the list is looked up by errorRef
	 * in the given scope.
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
					"AddValidations tag");
		}
		// An error list set directly takes precedence. errorRef and scope are consulted only when
		// error is null.
		List errors = error;
		if (errors == null) {
			// The bound value is cast to List, so anything else stored under errorRef raises
			// ClassCastException.
			errors = (List) WebFormCoreTagSupport.lookup(this.pageContext,
					errorRef, scope);
		}
		// When neither source yields a list, nothing is added and the tag writes no output.
		if (errors != null) {
			parentTag.addValidations(errors);
		}
		return super.doEndTag();
	}

	static Class webFormTagClass;

}
