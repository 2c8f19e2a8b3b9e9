package com.ixnodor.transform.runtime.webforms.core;

import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.PersistenceManager;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.webforms.WebFormResource;

import java.rmi.RemoteException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>Title: updateTag</p>
 * <p>Description: updateTag could be used to update persistent store for normalized objects loaded earlier</p>
 * <p>Usage Notes:    <br>
 - <CoreTags:Update
 -                       message ="<I>NormalizedObject</I> " = <I>NormalizedObject</I>
 -                       id="result" = <I>NormalizedObject</I>
 -                       format ="<I>String</I>"
 scope = <I>String</I>
 - 						>   <br>.
 - </CoreTags:Update >   <br>
 <p>The ID attribute is the NormalizedObject Object used for creation <br>
 */
public class UpdateTag extends TagSupport{
	private Object message;
	private String format;
	private String id;
	private String scope;

	public UpdateTag(){
	}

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


	/**
	 * Saves the message and binds the object returned by update, not the argument, under id in the
	 * given scope.
	 */
	public int doEndTag()throws JspException{
		try{
			NormalizedObject result = null;
			// A null message or any other type raises WFM106 before the persistence manager is
			// looked up.
			if(message instanceof  NormalizedObject){
				NormalizedObject normalizedObject = (NormalizedObject) message;
				PersistenceManager persistenceManager = WebFormCoreTagSupport.getPersistenceManagerObject(format);
				result= persistenceManager.update(normalizedObject);
				// A null result unbinds any existing attribute named id instead of storing null.
				WebFormCoreTagSupport.bindOutput(pageContext, id,result,scope);
			}else{
				throw WebFormResource.createJspExceptionFormatted("WFM106");
			}

		}catch(TransformException ex){
			// Checked failures from the lookup or the update reach the page as a JspException.
			throw new JspException(ex);
		}catch(RemoteException ex){
			throw new JspException(ex);
		}

		return EVAL_PAGE;

	}
}
