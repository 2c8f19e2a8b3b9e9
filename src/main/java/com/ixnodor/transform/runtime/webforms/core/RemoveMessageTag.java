/*
 * Removes one normalized object, given as the message attribute, through the persistence manager
 * chosen by the format attribute. It can also publish a confirmation string under id in the given
 * scope. Lookup, transform and remote failures all surface as JspException.
 */
package com.ixnodor.transform.runtime.webforms.core;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.webforms.WebFormResource;

import java.rmi.RemoteException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RemoveMessageTag extends TagSupport{
	/**
	 * Held as Object so any value can be passed. doEndTag rejects anything that is not a
	 * NormalizedObject with WFM100.
	 */
	private Object message;
	private String format;
	
	private String id;
	private String scope;
	
	public void setMessage(Object message){
		this.message = message;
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
	
	public int doEndTag()throws JspException{
		try{
			if(message instanceof  NormalizedObject){
				NormalizedObject normalizedObject = (NormalizedObject) message;
				PersistenceManager persistenceManager = WebFormCoreTagSupport.getPersistenceManagerObject(format);
				persistenceManager.removeMessage(normalizedObject);
				// Without an id nothing is bound. The text goes to page scope unless scope names
				// session, request or application.
				if(id != null){
					WebFormCoreTagSupport.bindOutput(pageContext, id,"Message removed",scope);
				}
			}else{
				throw WebFormResource.createJspExceptionFormatted("WFM100");
			}
			
		}catch(TransformException ex){
			throw new JspException(ex);
		}catch(RemoteException ex){
			throw new JspException(ex);
			
		}
		return EVAL_PAGE;
	}


}
