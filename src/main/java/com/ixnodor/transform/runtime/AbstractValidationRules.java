/*
 * Provides a base for validation rule sets, where subclasses implement validate and report
 * failures through the throwFieldInvalid overloads. Most overloads resolve a field name and ID
 * from a data object and index, with -1 meaning the object itself. They then build or enrich a
 * FieldValidationException with error code, severity, cascadability and source line and column,
 * and pass it to getExceptionHandler().onException, which decides whether processing stops.
 * Helpers for custom field validation, custom external classes and XPath validations are created
 * lazily on first use. currentRule records the executing rule for diagnostics and is cleared by
 * setup and teardown.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.XPathValidationSupport;
import com.ixnodor.transform.runtime.xml.XPathValidationSupportImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for validation rules.
 */
public abstract class AbstractValidationRules
	extends AbstractRules
	implements Validator {
	/**
	 * The message name.
	 */
	public final static String MESSAGE_NAME = "Message";

	// Custom validation's field level validation are delegated to this class.
	protected CustomFieldValidationSupport fieldValidationSupport;
	// Custom external class support
	protected CustomExternalClassSupport customExternalClassSupport;
	// Message Name
	protected String messageName;
	// Current rule name
	String currentRule;
	// XPath validation helper
	XPathValidationSupport xPathValidationSupport;

	protected AbstractValidationRules() {
		this(null);
	}
	protected AbstractValidationRules(AbstractServiceElement serviceElement) {
		super(serviceElement);
		// Without a service element, the message name is empty and the validation log is obtained
		// with a null element.
		messageName = serviceElement == null ? "" : serviceElement.getEntityName();
		setLogger(LogFactory.getValidationLog(serviceElement, messageName));
	}

	protected void setup(TransformContext cxt) {
		super.setup(cxt);
		// Cleared so a rule name from a previous run cannot be attached to errors from this one.
		currentRule = null;
	}

	protected void teardown(TransformContext cxt) {
		super.teardown(cxt);
		this.currentRule = null;
	}

	/**
	 * Delegates a field validation to the given custom class.
	 * @param customClass
	 * @param fieldValue
	 * @param fieldID
	 * @param obj
	 * @throws TransformException
	 */
	protected boolean customValidation(
		String customClass,
		Object fieldValue,
		String fieldID,
		DataObject obj)
		throws TransformException {
		// Created once with this class's loader so custom classes resolve alongside the rules,
		// then reused for later calls.
		if (fieldValidationSupport == null) {
			fieldValidationSupport =
				new CustomFieldValidationSupport(getClass().getClassLoader());
		}
		return fieldValidationSupport.customValidation(
			customClass,
			fieldValue,
			fieldID,
			obj);
	}

	/**
	 * Invokes custom external class
	 * @param className
	 * @param args
	 * @param cxt
	 * @throws TransformException
	 */
	protected Object invokeCustomExternalClass(
		String className,
		Object[] args,
		TransformContext cxt)
		throws TransformException {
		if (customExternalClassSupport == null) {
			customExternalClassSupport =
				new CustomExternalClassSupport(getClass().getClassLoader());
		}
		return customExternalClassSupport.invoke(
			className,
			args,
			cxt);
	}

	/**
	 * Simplest form: builds SRT201 from the validation and field names and throws it directly,
	 * bypassing the exception handler.
	 */
	protected void throwFieldInvalid(String validationName, String fieldName)
		throws FieldValidationException {
		FieldValidationException fve =
			FieldValidationException.createFieldValidationExceptionFormatted("SRT201",new String[] {validationName,fieldName});
		fve.setField(fieldName);
		throw fve;
	}

	protected void throwFieldInvalid(
		FieldValidationException e,
		String validationMessage,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		DataObject object,
		int index) throws TransformException {
		// With a message, the message-based overload builds a new exception. Without one, the
		// given exception is enriched instead. The field name stays "Message" when there is no
		// object, and index -1 reads the object's own name and ID rather than those of a field.
		if (validationMessage != null) {
			throwFieldInvalid(
				validationMessage,
				validationName,
				errorCode,
				severity,
				cascadable,
				object,
				index) ;
		} else {
			
			try {
				String qualifiedFieldName = MESSAGE_NAME;
				String id = null;
				if (object != null) {
					if (index == -1) {
						qualifiedFieldName = object.getQualifiedName();
						id = object.getID();
					} else {
						qualifiedFieldName = object.getQualifiedName(index);
						id = object.getFieldID(index);
					}
				}
				e.setErrorCode(errorCode);
				e.setContextProperty("Internal-Code",validationName);
				e.setField(qualifiedFieldName);
				e.setFieldID(id);
				setLocation(e, object, index);
				e.setCascadable(cascadable);
				e.setSeverity(severity);
				e.setErrorType("Validation");
				getExceptionHandler().onException(e);
			} catch (FieldNotFoundException fne) {
				throw e;
			}
		}
	}

	/**
	 * Line and column are added only when a locator exists; for the whole object (index -1) the
	 * object's own location is used, otherwise the field's.
	 */
	private void setLocation(TransformException e, DataObject object, int index) {
		if (object != null) {
			LocationInfo locationInfo = object.getLocationInfo();
			Locator locator;
			if (index == -1) {
				locator = locationInfo.getLocation();
			} else {
				locator = locationInfo.getFieldLocation(index);
			}
			if (locator != null) {
				e.setContextProperty("line",Parsing.toString(locator.getLine()));
				e.setContextProperty("column",Parsing.toString(locator.getColumn()));
			}
		}
	}

	protected void throwFieldInvalid(
		FieldValidationException ex,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		DataObject object,
		int index)
		throws TransformException {
		// Passing a null message routes to the branch that enriches ex itself.
		throwFieldInvalid(ex,null,validationName,errorCode,severity,cascadable,object,index);
		
		
	}
    
    /**
     * Throws field invalid 
     * @throws TransformException
     */
	public void throwFieldInvalid(String validationMessage,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		String qualifiedFieldName,
		String fieldId,
		DataObject object,
		int index)
		throws TransformException {
        
        throwFieldInvalid(
            validationMessage,
            validationName,
            errorCode,
            severity,
            cascadable,
            qualifiedFieldName,
            fieldId,
            object,
            index,
            null);
	}
	
	/**
	 * Throws field invalid 
	 * @throws TransformException
	 */
	public void throwFieldInvalid(
		String validationMessage,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		String qualifiedFieldName,
		String fieldId,
		DataObject object,
		int index,
		Throwable chainedException)

		throws TransformException {
			
        throwFieldInvalid(
            validationMessage,
            null,
            null,
            validationName,
            errorCode,
            severity,
            cascadable,
            qualifiedFieldName,
            fieldId,
            object,
            index,
            chainedException);
	}
	
	/**
	 * Throws field invalid 
	 * @throws TransformException
	 */
	public void throwFieldInvalid(
		String validationMessage,
        Object[] args, 
        ResourceEntry entry,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		String qualifiedFieldName,
		String fieldId,
		DataObject object,
		int index,
		Throwable chainedException)
			throws TransformException {
			
		FieldValidationException e;
		// Without a custom message, SRT201 names the field. SRT201A is used when the field is null
		// or is the whole message; for example, "Message" selects SRT201A.
		if (validationMessage == null) {
			if (qualifiedFieldName != null &&
				!qualifiedFieldName.equals(MESSAGE_NAME)) {
				e =
					FieldValidationException
						.createFieldValidationExceptionFormatted(
						"SRT201",
						new Object[] {
							validationName,
							qualifiedFieldName }); 
			} else {
				e =
					FieldValidationException
						.createFieldValidationExceptionFormatted(
						"SRT201A",
						new Object[] {
							validationName,
							qualifiedFieldName }); 
			}
			e.setField(qualifiedFieldName);
		} else {
			// A custom message is used verbatim as the exception text.
			e = new FieldValidationException(validationMessage,qualifiedFieldName);
		}
		e.setErrorCode(errorCode);
        e.setContextProperty("Internal-Code",validationName);
		e.setFieldID(fieldId);
		setLocation(e, object, index);
		e.setCascadable(cascadable);
		e.setSeverity(severity);
		e.setErrorType("Validation");
        if (chainedException != null) {
            e.setDetail(chainedException);
        }
        // A ResourceRef is attached even when entry and args are null.
        e.setSystemRef(new ResourceRef (entry, args));
		// The handler may throw or only record the error; callers must not assume control stops
		// here.
		getExceptionHandler().onException(e);
	}
	
	/**
	 * Throws field invalid  
	 * @throws TransformException
	 */
	protected void throwFieldInvalid(
		String validationMessage,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		DataObject object,
		int index)
		throws TransformException {

        throwFieldInvalid(
            validationMessage,
            null,
            null,
            validationName,
            errorCode,
            severity,
            cascadable,
            object,
            index);
	}
	
	/**
	 * Throws field invalid for system resources
	 * @throws TransformException
	 */
	protected void throwFieldInvalid(
		String validationMessage,
        Object[] args, 
        ResourceEntry entry,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		DataObject object,
		int index)
		throws TransformException {
		// An unresolvable field becomes SRT202 with an empty field name and is thrown directly,
		// bypassing the handler.
		try {
			String qualifiedFieldName = MESSAGE_NAME;
			String id = null;
			if (object != null) {
				if (index == -1) {
					qualifiedFieldName = object.getQualifiedName();
					id = object.getID();
				} else {
					qualifiedFieldName = object.getQualifiedName(index);
					id = object.getFieldID(index);
				}
			}
			throwFieldInvalid(
				validationMessage,
                args,
                entry,
				validationName,
				errorCode,
				severity,
				cascadable,
				qualifiedFieldName,
				id,
				object,
				index,
				null);
		} catch (FieldNotFoundException e) {
			FieldValidationException fve =
				FieldValidationException
					.createFieldValidationExceptionFormatted(
					"SRT202",
					validationName);
			fve.setField("");
			throw fve;
		}
	}

	/**
	 * Throws field invalid with the default message
	 * @throws TransformException
	 */
	protected void throwFieldInvalid(
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable,
		DataObject object,
		int index)
		throws TransformException {
		// The cast selects the message-based overload; a bare null would be ambiguous.
		throwFieldInvalid(
			(String) null,
			validationName,
			errorCode,
			severity,
			cascadable,
			object,
			index);
	}
	/**
	 * Gets the current rule
	 */
	public String getCurrentRule() {
		return currentRule;
	}

	/**
	 * Sets the current rule. The rule name can be specified for
	 * debugging purposes.
	 * @param currentRule The currentRule to set.
	 */
	public final void setCurrentRule(String currentRule) {
		this.currentRule = currentRule;
		// The message is built only when tracing is on.
		if (isTraceEnabled()) {
			getLogger().trace("Validation Rule " + currentRule);
		}
	}
	
	/**
	 * Always throws: wraps a foreign runtime exception, adds the rule name when one is set, and
	 * tags the error type as Validation.
	 */
	protected void handleUnexpectedException(RuntimeException e) {
		TransformRuntimeException tre;
		if (e instanceof TransformRuntimeException) {
			tre = (TransformRuntimeException) e;
		}
		else {
			tre =
				new TransformRuntimeException(
					"Unexpected exception while executing validation",
					e);
		}
		if (currentRule != null) {
			tre.setContextProperty("Validation-Rule", currentRule);
		}
		tre.setContextProperty("Error-Type", "Validation");
		throw tre;
	}

	/**
	 * @see com.ixnodor.transform.runtime.Validator#validate(DataObject, ExceptionHandler, TransformContext)
	 */
	public abstract void validate(
		DataObject object,
		ExceptionHandler exceptionHandler,
		TransformContext tcxt)
		throws TransformException;

	/**
	 * The same map instance is handed to the XPath helper when it is created.
	 */
	Map prefixes = new HashMap();

	public void startNamespaceMapping(String prefix, String uri) {
		prefixes.put(prefix, uri);
	}

	public void addXPathValidation(
		String context,
		String rule,
		String actionMessage,
		String validationName,
		String errorCode,
		String severity,
		boolean cascadable) {
		// The helper is created on the first registration, so namespace mappings should be added
		// before this.
		createXPathValidationSupport();
		xPathValidationSupport.addXPathValidation(
			context,
			rule,
			actionMessage,
			validationName,
			errorCode,
			severity,
			cascadable);
	}

	private void createXPathValidationSupport() {
		if (xPathValidationSupport == null) {
			xPathValidationSupport =
				new XPathValidationSupportImpl(this, prefixes);
		}
	}

	public void executeXPathValidations(DataObject root)
		throws TransformException {
		// Does nothing when no XPath validation was ever registered.
		if (xPathValidationSupport != null
			&& xPathValidationSupport.hasValidations()) {
			xPathValidationSupport.executeXPathValidations(root);
		}
	}
}
