/*
 * Deletes the normalized objects matched by a named query, through the persistence manager chosen
 * by format, then binds a count message. The query is built when queryName is set, and parameters
 * passed to addParameter are added to it, so queryName must be set before any parameter arrives.
 */
package com.ixnodor.transform.runtime.webforms.core;

import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.Query;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Removes the normalized objects matched by a named query.
 * <p>The id attribute receives a java.lang.String holding the number of the deleted objects.
 */

public class RemoveMessagesTag extends TagSupport implements ParamSupport{
	private String format;
	private String id;
	private String scope;
	private Query query;
	public RemoveMessagesTag(){
		
	}
	
	public void setQueryName(String queryName){
		query = new Query(queryName);
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public void setId(String id) {
		this.id   = id;
	}
	
	public void setScope(String scope) {
		this.scope = scope;
	}
	
	/**
	 * The body is included so that anything in it supplying parameters through addParameter runs
	 * before doEndTag executes the query.
	 */
	public int doStartTag() throws JspException{
		return EVAL_BODY_INCLUDE;
	}
	
	public int doEndTag()throws JspException{
		try{
			PersistenceManager persistenceManager = WebFormCoreTagSupport.getPersistenceManagerObject(format);
			int deletedCount =  persistenceManager.removeMessages(query);
			// For 3 deleted objects the bound text is "3 normalized objects deleted". This call is
			// made whether or not an id was given.
			WebFormCoreTagSupport.bindOutput(pageContext, id,new StringBuffer(String.valueOf(deletedCount)).append(" normalized objects deleted").toString(),scope);
		}catch(TransformException ex){
			throw new JspException(ex);
		}catch(RemoteException ex){
			throw new JspException(ex);
		}
		return EVAL_PAGE;
	}

	public void addParameter(Parameter param){
		query.addParameter(param.getName(),param.getValue());
	}
}
