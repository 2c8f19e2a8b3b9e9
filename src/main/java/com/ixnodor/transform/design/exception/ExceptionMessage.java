/*
 * An internal message whose normalized format is an ExceptionFormat. Any exception not named
 * TransformException takes TransformException's format as its base, so that format's fields are
 * copied in as inherited fields. Renaming the message also renames its format, and validation
 * checks only the name.
 */
package com.ixnodor.transform.design.exception;

import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ValidationHelper;
import com.ixnodor.transform.design.ValidationMessageListener;

/**
 * Represents an internal message within a cartridge, that has an
 * ExceptionFormat associated with it.
 */
public class ExceptionMessage	extends InternalMessage {
	
	private boolean systemException;
	
	private static final long serialVersionUID = -8087809532704118714L;
	
	/**
	 * Constructs an instance.
	 */
	public ExceptionMessage() {
	}
	
	/**
	 * Constructs an instance with the specified name.
	 * 
	 * @param exceptionName The name of the exception.
	 */
	public ExceptionMessage(String exceptionName) {
		super(exceptionName);
	}
	
	public void setExceptionName(String exceptionName) {
		super.setInternalMessageName(exceptionName);
	}
	
	public void setName(String exceptionName) {
		super.setName(exceptionName);
		// The format may not exist yet; if it does, its name is kept equal to the message's name.
		ExceptionFormat ex = getExceptionFormat();
		if(ex != null) {
			ex.setName(exceptionName);
		}
	}
	
	public String getChildElementSuffix() {
		return " [Exception]";
	}
	
	public String getExceptionName() {
		return super.getInternalMessageName();
	}
	
	protected MessageNormalizedFormat createNormalizedFormat() {
		ExceptionFormat ex = new ExceptionFormat(getName());
		// TransformException is the base of every other exception, so it takes no base itself;
		// asking for it here would look up the very message being built. getName() must be
		// non-null, or equals throws.
		if(!getName().equals(ExceptionHelper.TRANSFORM_EXCEPTION)) {
			ex.setBaseExceptionFormat(ExceptionHelper.getTransformExceptionMessage().getExceptionFormat());
		}
		return ex;
	}
	
	public ExceptionFormat getExceptionFormat() {
		return (ExceptionFormat)getNormalizedFormat();
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getName();
	}
	
	/**
	 * Replaces the inherited validation: only the name is checked, as a Java identifier.
	 */
	public void validate(ValidationMessageListener listener) {
		ValidationHelper.checkJavaIdentifier(getInternalMessageName(), listener, "Exception name", "name");
	}
	
	public boolean canAddInputFormat() {
		return false;
	}

	public boolean isSystemException() {
		return systemException;
	}

	public void setSystemException(boolean system) {
		this.systemException = system;
	}

}
