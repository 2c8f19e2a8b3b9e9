/*
 * Turns validation reports into DesignerTask objects, prints each one and counts errors and
 * warnings. Every public entry point ends in addTask, either directly or through validationTask.
 * The formatted variants first look up a message template by code through ResourceManager and fill
 * it in with MessageFormat. Most tasks are attached to the current element tracked by the
 * superclass, and the overloads that take an explicit element attach that element instead. All
 * tasks are kept in the superclass message list that getTasks returns.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.ResourceManager;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.List;

public class ValidationMessageListenerImpl extends AbstractDesignerMessageListener implements ValidationMessageListener
{
	
	public static Log log = LogFactory.getLog( "com.ixnodor.transform.design" );
	
	public ValidationMessageListenerImpl( IDesignElement root, PrintWriter out, PrintWriter err )
	{
		super( root, out, err );
	}
	
	public void validationTask( String code, String message, int type, Object location, String property)
	{
		// The type number is passed through unchanged, which is how the formatted variants set the
		// task type.
		DesignerTask designerTask = new DesignerTask( getCurrentElement(), message, type, code, getQualifiedCurrentElementName(), location, property );
		addTask( designerTask );
	}

	public void validationError( IDesignElement elm, String code, String message, Object location, String property )
	{
		// The task is attached to elm, but the qualified name still comes from the current
		// element, so the two can refer to different elements.
		DesignerTask designerTask = new DesignerTask( elm, message, DesignerTask.ERROR, code, getQualifiedCurrentElementName(), location, property );
		addTask( designerTask );
	}
	
	public void validationError( String code, String message, Object location, String property )
	{
        DesignerTask designerTask = new DesignerTask( getCurrentElement(), message, DesignerTask.ERROR, code, getQualifiedCurrentElementName(), location, property );
		addTask( designerTask );
	}
	
	public void validationError(String code, String error) 
	{
		validationError( code, error, null, null );
	}

	public void validationError(String error) 
	{
		// Delegates with a null code, so the task carries no code.
		validationError( (String) null, error );
	}
	
	public void validationMessage(String code, String message) 
    {
		validationMessage( code, message, null, null );
    }

	public void validationMessage(String code, String message, Object location, String property) 
    {
		DesignerTask designerTask = new DesignerTask( getCurrentElement(), message, DesignerTask.INFO, code, getQualifiedCurrentElementName(), location, property );
		addTask( designerTask );
    }

	
    /**
     * Sends message to output stream and also keeps a copy of it.
     * @param message
     */
    public void validationMessage(String message) 
    {
        validationMessage( null, message );
    }

	public void validationWarning(IDesignElement elm, String code, String message, Object location, String property)
    {
        DesignerTask designerTask = new DesignerTask( elm, message, DesignerTask.WARNING, code, getQualifiedCurrentElementName(), location, property );
		addTask( designerTask );
    }

	public void validationWarning(String code, String message, Object location, String property)
    {
		DesignerTask designerTask = new DesignerTask( getCurrentElement(), message, DesignerTask.WARNING, code, getQualifiedCurrentElementName(), location, property );
		addTask( designerTask );
    }

	static String getValidationCode( String code )
	{
		// Drops the text after the last dot: "a.b.c" becomes "a.b", and a code without a dot is
		// returned unchanged. A null code throws NullPointerException here.
		int index = code.lastIndexOf( '.' );
		if ( index != -1 )
		{
			code = code.substring( 0, index );
		}
		return code;
	}

	/**
	 * Without any formatted messages.
	 * @param code
	 * @param location
	 * @param property
	 */
	public void validationMessageFormatted( String code, Object location, String property )
	{
		// An empty argument array leaves the template's placeholders unfilled.
		validationMessageFormatted(  code, new Object[0], location, property );
	}
	
	public void validationMessageFormatted( String code, Object[] args, Object location, String property )
	{		
		// The formatted variants differ only in the fixed type number they pass on.
		validationTaskFormatted( code, args, 1, location, property );
	}
	
	/**
	 * A warning without any format arguments.
	 */
	public void validationWarningFormatted( String code, Object location, String property )
	{
		validationTaskFormatted( code, new Object[0], 2, location, property );
	}

	/**
	 * Without any format arguments.
	 * @param code
	 * @param location
	 * @param property
	 */
	public void validationErrorFormatted( String code, Object location, String property )
	{
		validationErrorFormatted(  code, new Object[0], location, property );
	}

	public void validationErrorFormatted( String code, String arg, Object location, String property )
	{
		validationErrorFormatted(  code, new Object[] { arg }, location, property );
	}
	
	public void validationErrorFormatted( String code, String firstArg, String secondArg, Object location, String property )
	{
		validationErrorFormatted( code, new Object[] { firstArg, secondArg }, location, property );
	}
	
	public void validationErrorFormatted( String code, Object[] args, Object location, String property )
	{
		validationTaskFormatted( code, args, 3, location, property );
	}

	public void validationTaskFormatted( String code, String arg, int taskType, Object location, String property )
	{
		validationTaskFormatted( code, new Object[] { arg }, taskType, location, property );
	}

	public void validationTaskFormatted( String code, Object[] args, int type, Object location, String property )
	{
		IDesignElement currentElm = getCurrentElement();
		// The lookup uses the full code, together with the current element and the location.
		String messageTemplate = com.ixnodor.transform.util.ResourceManager.getResourceMessage( 
			code, currentElm, location );

		// If no template is found, the message is "Unknown Error" and the arguments are ignored.
		String message = "Unknown Error";
		if ( messageTemplate != null )
		{
			// Placeholders such as {0} are replaced in order, so the template "Missing {0}" with
			// the argument "id" gives "Missing id". MessageFormat also treats single quotes in the
			// template as quoting.
			message = MessageFormat.format( messageTemplate, args );
		}
		// The task records the shortened code, so a lookup under "x.y.z" is stored as "x.y".
		validationTask( getValidationCode( code ), message, type, location, property );
	}

	private void addTask( DesignerTask message )
	{
		// Only errors go to the error stream; every other type goes to the output stream.
		if ( message.getType() == DesignerTask.ERROR )
		{
			getErrorStream().println( message.toMessage() );
		}
		else
		{
			getOutputStream().println( message.toMessage() );
		}

		// Only ERROR and WARNING tasks change a counter, and both counters only grow within this
		// class.
		if ( message.getType() == DesignerTask.ERROR )
			errors++;
		if ( message.getType() == DesignerTask.WARNING )
			warnings++;
		// The task is kept after printing, so getTasks can return it later.
		addMessage( message );
	}
	
	int errors;
	int warnings;

	public int getErrorCount()
	{
		return errors;
	}
	
	public int getWarningCount()
	{
		return warnings;
	}
	
	public List getTasks()
	{
		return getMessages();
	}
}
