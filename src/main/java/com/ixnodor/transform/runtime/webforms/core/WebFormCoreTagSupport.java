package com.ixnodor.transform.runtime.webforms.core;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.formula.LookupHelper;
import com.ixnodor.transform.runtime.webforms.WebFormResource;
import com.ixnodor.transform.util.StringUtils;

import javax.naming.NamingException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagSupport;

public class WebFormCoreTagSupport extends TagSupport{
	public static final String PAGE_SCOPE ="page";
	public static final String SESSION_SCOPE ="session";
	public static final String REQUEST_SCOPE ="request";
	public static final String APPLICATION_SCOPE ="application";



	/**
	 * Looks up the manager registered under the format name plus "PM"; for example, format "Order"
	 * looks up "OrderPM". A null format raises WFM107, a missing manager raises WFM108, and naming
	 * failures are wrapped.
	 */
	public static PersistenceManager getPersistenceManagerObject(String form)throws JspException{
		PersistenceManager  persistenceManager = null;
		try{
			LookupContext lookupContext = LookupHelper.getLookupContext();
			if(form != null){
				persistenceManager = lookupContext.lookupPersistenceManager(new StringBuffer(form).append("PM").toString());
				if(persistenceManager == null){
					throw WebFormResource.createJspExceptionFormatted("WFM108");
				}
			}else{
				throw WebFormResource.createJspExceptionFormatted("WFM107");
			}
		}catch(NamingException nex){
			throw new JspException(nex);
		}

		return persistenceManager;
	}

//	Unbinds the given resource with the given name and scope.
	public static void removeOutput(PageContext pageContext,String id,String scope){
		// A null or empty scope means page scope. Scope names ignore case, and an unknown name
		// removes nothing.
		if(isPageScope(scope))pageContext.removeAttribute(id);
		else if(scope.equalsIgnoreCase(SESSION_SCOPE))pageContext.getSession().removeAttribute(id);
		else if(scope.equalsIgnoreCase(REQUEST_SCOPE))pageContext.getRequest().removeAttribute(id);
		else if(scope.equalsIgnoreCase(APPLICATION_SCOPE))pageContext.getServletContext().removeAttribute(id);
	}

	/**
	 * Null or empty counts as page scope, so tags may omit the scope attribute.
	 */
	private static boolean isPageScope(String scope){
		if((StringUtils.isEmpty(scope)) || (scope.equalsIgnoreCase(PAGE_SCOPE))){
			return true;
		}else{
			return false;
		}

	}

//	 Binds the given resource with the given name into the given scope.
	public  static void bindOutput(PageContext pageContext,String id,Object object,String scope){
		// A null object removes the attribute instead of binding null.
		if(object == null)removeOutput(pageContext,id,scope);
		else if(isPageScope(scope)){
			pageContext.setAttribute(id,object); //PAGE_SCOPE
		}else if(scope.equalsIgnoreCase(SESSION_SCOPE)){
			pageContext.getSession().setAttribute(id,object);
		}else if(scope.equalsIgnoreCase(REQUEST_SCOPE)){
			pageContext.getRequest().setAttribute(id,object);
		}else if(scope.equalsIgnoreCase(APPLICATION_SCOPE)){
			pageContext.getServletContext().setAttribute(id,object);
		}else{
			// Unknown scope names fall back to page scope here, whereas lookup raises WFM109 for
			// them.
			pageContext.setAttribute(id,object);
		}
	}

//	Returns the object associated with the name in the pageContext, or a null reference if the resource is not found; an invalid scope raises a JspException.
	public  static Object lookup(PageContext pageContext,String id, String scope)throws JspException{
		Object result = null;
		// With no scope, findAttribute searches page, request, session and application in that
		// order. An empty string is not treated as page scope here.
		if(scope == null){
			result = pageContext.findAttribute(id);
		}
		else if(scope.equalsIgnoreCase(PAGE_SCOPE)) result = pageContext.getAttribute(id,PageContext.PAGE_SCOPE);
		else if(scope.equalsIgnoreCase(REQUEST_SCOPE)) result = pageContext.getAttribute(id,PageContext.REQUEST_SCOPE);
		else if(scope.equalsIgnoreCase(SESSION_SCOPE))result = pageContext.getAttribute(id,PageContext.SESSION_SCOPE);
		else if(scope.equalsIgnoreCase(APPLICATION_SCOPE))result = pageContext.getAttribute(id,PageContext.APPLICATION_SCOPE);
		else{
        	throw WebFormResource.createJspExceptionFormatted("WFM109", id, scope);
      	}
		return result;
	}

//	definition: used in Extra Infos.	test for null
	public static  boolean isNull(TagData tagdata, String attr){
		if (tagdata.getAttribute(attr) == null) return true;
		else return false;
	}

	//	definition: used in Extra Infos.	test for page scope
	public static boolean isPageScope(TagData tagdata){

		String s = tagdata.getAttributeString("scope");

		if (isPageScope(s)) return true;
		else return false;
	}

//	definition: used in Extra Infos.	test for requestime value
	public static boolean isRequestTimeValue(TagData tagdata,String attr){
		if(TagData.REQUEST_TIME_VALUE.equals(tagdata.getAttribute(attr)))
			return true;
		else
			return false;
	}

//	definition: used in Extra Infos.	test whether need to bind id
	public static boolean isShouldBindId(TagData tagdata, String attr){
		// Binds only in page scope (or with no scope), and only when the attribute is present and
		// not a runtime expression, because the variable name must be known when the page is
		// translated.
		if(isPageScope(tagdata) && !isRequestTimeValue(tagdata,attr) && !isNull(tagdata,attr)) return true;
		else return false;
	}



}
