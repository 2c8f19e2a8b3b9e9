package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.CompletionException;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectUtils;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedField;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.runtime.UnrecognizedFieldOptionUtils;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Locator;

/**
 * This class builds a DataObject tree as per the JSON data.
 *
 * @tag runtime.impl.json.core
 */
public class JSONDataObjectBuilder
		implements JSONListener {
	// There are only two instances in which JSON object can start
	// 1. At the root level.
	// 2. In a section
	// If an Element Value starts we can check if the value is just one or it
	// has events associated with it.
	// The following are the instances in which JSON Elements start:
	// 1. Either a Data Object Start
	// 2. A List Start
	// 3. Field Value
	//
	// If Type is array, just raise it up till we find the first object or
	// primitive value
	// If primitive find a collection field
	// If object:
	// We can create a section and set the object ... this can be handled

	Object root;
	/**
	 * Object that receives the next event: a DataObject, a DataObjectSection, or null before the
	 * first object starts.
	 */
	Object currentObject;
	/**
	 * Containers entered so far. The top is replaced when an array nests directly in an array or
	 * when the discriminator swaps the object, so pushes and pops must stay paired.
	 */
	Stack stack = new Stack();
	private ExceptionHandler exceptionHandler;
	private SectionWatcher sectionWatcher;

	private Locator locator;
	private TransformContext cxt;
	private UnrecognizedFieldOption unrecognizedFieldOption;

	private boolean includeUnrecognizedFields = false;
	private boolean ignoreUnrecognizedFields = false;

	/**
	 * True while the innermost open container is an array; it is restored from jsonTypeStack on
	 * every end event.
	 */
	boolean isCollection = false;
	/**
	 * Bit stack of open containers, with the lowest bit innermost: 1 for an array and 0 for an
	 * object. The long holds only the innermost 64 levels.
	 */
	long jsonTypeStack = 0;

	private static final String SECTION_STRING = "Section";
	private static final String FIELD_STRING = "Field";
	private static final String OBJECT_STRING = "Object";
	private static final String EXPECTED_OBJECT_START = "Expected Object start '{' but found Array start '['";
	private static final String EXPECTED_ARRAY_START = "Expected Array start '[' but found Object start '{'";
	// discriminatorFieldName is used by JSON Parser to determine which json field acts as discriminator field.
	// for ex: message | sub-type | 00000
	private String discriminatorFieldName = null;

	public JSONDataObjectBuilder(DataObject root) {
		this.root = root;
	}

	public JSONDataObjectBuilder(DataObjectSection root) {
		this.root = root;
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * After this, the first '{' goes through the object or section branch rather than the null
	 * branch, so the root maxOccurs check there is skipped.
	 */
	void onDocumentStart() {
		currentObject = root;
	}

	/**
	 * Stores one scalar. A JSON null token leaves the field null. A field that already holds a
	 * value is reported as a duplicate. A scalar given for a section is reported as JSON101 unless
	 * it is null.
	 */
	@Override
	public void onElementValue(String name, Object valueStr)
			throws JSONParsingException {
		if (currentObject instanceof DataObject) {
			DataObject dataObject = (DataObject) currentObject;
			// Options must be set before the lookup, because they decide whether an unknown name
			// is an error.
			setUnrecognizedFieldOptions(dataObject);

			FieldMetaInfo fieldMetaInfo = getFieldMetaInfoOrNull(dataObject,
					name);

			if (fieldMetaInfo != null) {
				if (valueStr == null) {
					// nothing to do
				} else {
					if (fieldMetaInfo.isSection()) {
						// Error: The element should be either '{' or '['
						// depending upon whether the element is single or
						// repeating
						if (!valueStr.equals((JSONTokenizer.NULL))) {
							onError(JSONParsingException
									.createFormatted(
											"JSON101",
											fieldMetaInfo.isRepeating() ? "'['"
													: "'{'"));
						}
					} else {
						try {
							Object value = null;
							// Only an empty field may be set, so repeated keys are reported; a
							// TransformException object is always written to.
							if (dataObject instanceof TransformException
									|| dataObject.getField(fieldMetaInfo
											.getIndex()) == null) {
								if (!valueStr
										.equals((JSONTokenizer.NULL))) {
									value = fieldMetaInfo.getDesignerType()
											.parse(valueStr.toString());
								}
								// The value is parsed before switching, so the discriminator value
								// is already typed. Options are refreshed because the object may
								// have been replaced.
								dataObject = checkAndSwitchObject(dataObject, name, value);
								setUnrecognizedFieldOptions(dataObject);
								dataObject.setField(fieldMetaInfo.getIndex(), value);								
							} else {
								onError(createJSONDuplicateException(FIELD_STRING, name));
							}
						} catch (TransformException e) {
							// Records the raw text on the failing field for the error report.
							e.setField(dataObject, fieldMetaInfo.getIndex(),
									valueStr);
							onError(e);
						}
					}
				}
			} else {
				// An unknown key can still be the discriminator, so the switch runs here with the
				// raw value.
				dataObject = checkAndSwitchObject(dataObject, name, valueStr);
				setUnrecognizedFieldOptions(dataObject);
				if (includeUnrecognizedFields) {
					dataObject.processUnhandledField(new UnrecognizedField(
							name, valueStr));
				}
			}
		} else if (currentObject instanceof DataObjectSection) {
			DataObjectSection dataObjectSection = (DataObjectSection) currentObject;
			// If element value is null ... continue
			if (valueStr.equals((JSONTokenizer.NULL))) {
				// Do nothing...
			} else {
				// Create the object and set the value for the object and stuff
				DataObject e = dataObjectSection.createElement();
				// A scalar inside an array becomes a new element that holds the value, set through
				// the normal field path under the same name.
				dataObjectSection.addElement(e);
				currentObject = e;
				// Pushed so that a discriminator switch in the recursive call finds this element
				// on the stack top; currentObject is restored afterwards.
				stack.push(e);
				onElementValue(name, valueStr);
				stack.pop();
				currentObject = dataObjectSection;
			}
		} else {
			// When the last character read was a newline, the tokenizer has already advanced the
			// line, so the previous line is reported. The locator must be a JSONTokenizer here.
			int lineNumber = (((JSONTokenizer) locator).getLastChar() != '\n') ? locator
					.getLineNumber() : locator.getLineNumber() - 1;
			JSONParsingException jsonParsingException = JSONParsingException
					.createFormatted("JSON102", String.valueOf(lineNumber));
			updateLocation(jsonParsingException, lineNumber +"");
			throw jsonParsingException;
		}
	}

	@Override
	public void onJSONObjectStart(String name) throws JSONParsingException {
		// Only the first '{' sees currentObject null. A root section must allow exactly one
		// element (maxOccurs 1); otherwise an array was expected.
		if (currentObject == null) {
			// This should be a data object..
			currentObject = root;
			if (root instanceof DataObjectSection) {
				DataObjectSection dataObjectSection = (DataObjectSection) root;
				if (dataObjectSection.getMaxOccurs() == 1) {
					DataObject e = dataObjectSection.createElement();
					dataObjectSection.addElement(e);
					currentObject = e;
				} else {
					// Exception .. An Array was expected but found "{"
					onError(JSONParsingException.createFormatted("JSON103"));
				}
			}
		} else if (currentObject instanceof DataObject) {

			DataObject dataObject = (DataObject) currentObject;

			FieldMetaInfo fieldMetaInfo = getFieldMetaInfoOrNull(dataObject,
					name);
			// if null, exception is already raised so do nothing
			if (fieldMetaInfo != null) {
				// The field holds either a DataObject inside its section or the section itself.
				Object objOrSection = dataObject.getField(fieldMetaInfo
						.getIndex());
				if (objOrSection instanceof DataObject) {
					DataObjectSection section = ((DataObject) objOrSection)
							.getParentSection();
					if (section != null) {
						int size = section.size();
						// Outside an array, a second object for the same field is a duplicate.
						// onError may return, and another element is still added.
						if (size > 0 && !isCollection) {
							onError(createJSONDuplicateException(SECTION_STRING, name));
						}
						DataObject e = section.createElement();
						section.addElement(e);
						currentObject = e;
					} else {
						// This should never happen
						currentObject = objOrSection;
					}
				} else if (objOrSection instanceof DataObjectSection) {
					DataObjectSection dataObjectSection = (DataObjectSection) objOrSection;
					// If this is new, create an object.
					int size = dataObjectSection.size();
					// An empty repeating section met with '{' outside an array means '[' was
					// expected; maxOccurs 1 and 0 accept a bare object.
					if (size == 0
							&& dataObjectSection.getMaxOccurs() != 1 && dataObjectSection.getMaxOccurs() != 0 && !isCollection) {
						// Exception .. An Array was expected but found "{"
						onError(JSONParsingException.createFormatted("JSON103"));
					}
					if (size > 0 && !isCollection) {
						onError(createJSONDuplicateException(OBJECT_STRING, name));
					}
					DataObject e = dataObjectSection.createElement();
					dataObjectSection.addElement(e);
					currentObject = e;
				}
				if (sectionWatcher != null) {
					sectionWatcher.onSectionStart(name, name,
							(DataObject) currentObject, getCascadedExceptions());
				}
			}
		} else if (currentObject instanceof DataObjectSection) {
			DataObjectSection dataObjectSection = (DataObjectSection) currentObject;
			int size = dataObjectSection.size();
			if (size > 0 && !isCollection) {
				onError(createJSONDuplicateException(SECTION_STRING, name));
			}
			DataObject e = dataObjectSection.createElement();
			dataObjectSection.addElement(e);
			currentObject = e;
			if (sectionWatcher != null) {
				sectionWatcher.onSectionStart(e.getMetaInfo().getName(), e
						.getMetaInfo().getXMLQName(), e,
						getCascadedExceptions());
			}
		}

		// Every object start pushes a 0 bit and the object itself; onJSONObjectEnd pops both.
		isCollection = false;
		pushJSONTypeStack(isCollection);
		stack.push(currentObject);
	}

	/**
	 * A null name selects field 0. Returns null for the discriminator field, and for any unknown
	 * name when unrecognized fields are ignored or included. Otherwise it reports JSON100 and
	 * returns null if the handler lets parsing go on.
	 */
	private FieldMetaInfo getFieldMetaInfoOrNull(DataObject dataObject,
			String name) throws JSONParsingException {
		FieldMetaInfo fieldMetaInfo;
		if (name == null) {
			fieldMetaInfo = dataObject.getMetaInfo().getFieldMetaInfo(0);
		} else {
			fieldMetaInfo = dataObject.getMetaInfo()
					.getFieldMetaInfoOrNull(name);
		}
		if (fieldMetaInfo == null) {
			if (ignoreSynthesizedTypeField(name)) {
				return null;
			}
			if (ignoreUnrecognizedFields || includeUnrecognizedFields) {
				return null;
			}
			// report that the field is not found
			JSONParsingException e = JSONParsingException.createFormatted("JSON100", name,
                    dataObject.getQualifiedName());
			e.setErrorObject(dataObject, null);
			onError(e);
		}
		return fieldMetaInfo;
	}

	private boolean ignoreSynthesizedTypeField(String name) {
		return StringUtils.equals(name, discriminatorFieldName);
	}

	/**
	 * Errors go through the exception handler. It may collect them and return, so callers continue
	 * after reporting. Both the handler and the locator must be set before any error occurs.
	 */
	void onError(JSONParsingException e) throws JSONParsingException {
		try {
			updateLocation(e, locator.getLineNumber() + "");
			exceptionHandler.onException(e);
		} catch (TransformException e1) {
			throw (JSONParsingException) e1;
		}
	}

	/**
	 * Exceptions collected so far, passed to the section watcher; the list is empty unless the
	 * handler cascades.
	 */
	List getCascadedExceptions() {
		if (exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler) {
			return ((ExceptionHandler.CascadingExceptionHandler) exceptionHandler)
					.getExceptions();
		} else {
			return Collections.emptyList();
		}
	}

	private void updateLocation(JSONParsingException e, String val) {
		if (locator != null) {
			e.setContextProperty("line", val);
			e.setContextProperty("column", locator.getColumnNumber() + "");
		}
	}

	/**
	 * Example: stack 0b10 (array, then object) with newBit true becomes 0b101.
	 */
	private void pushJSONTypeStack(boolean newBit) {
		long val = jsonTypeStack << 1;
		if (newBit) {
			val |= 1;
		}
		jsonTypeStack = val;
	}

	/**
	 * Removes and returns the innermost bit. Example: 0b101 gives val1 0b10 and val2 0b100; the
	 * XOR is 1, so the result is true and 0b10 remains.
	 */
	private boolean popJSONTypeStack() {
		long val1 = jsonTypeStack >>> 1;
		long val2 = val1 << 1;
		boolean retVal = (jsonTypeStack ^ val2) == 1;
		jsonTypeStack = val1;
		return retVal;
	}

	/**
	 * Same test as popJSONTypeStack without changing the stack; an empty stack gives false.
	 */
	private boolean peekJSONTypeStack() {
		long val1 = jsonTypeStack >>> 1;
		long val2 = val1 << 1;
		return (jsonTypeStack ^ val2) == 1;
	}

	private void onError(TransformException e) throws JSONParsingException {
		onError(new JSONParsingException((ExceptionObject) e));
	}

	@Override
	public void onJSONObjectEnd(String name) throws JSONParsingException {
		if (currentObject instanceof DataObject) {
			DataObject dataObject = (DataObject) currentObject;
			// A watcher that returns false stops parsing with a CompletionException; watcher
			// errors are rethrown as JSONParsingException.
			if (sectionWatcher != null) {
				try {
					if (!sectionWatcher.onSectionEnd(dataObject.getMetaInfo()
							.getName(), dataObject.getMetaInfo().getXMLQName(),
							dataObject, getCascadedExceptions())) {
						throw new JSONParsingException(new CompletionException());
					}
				} catch (JSONParsingException e) {
					throw e;
				} catch (TransformException e) {
					throw new JSONParsingException("Error on section end.", e);
				}
			}
		}
		// Popping and then peeking restores isCollection to the kind of the enclosing container.
		popJSONTypeStack();
		isCollection = peekJSONTypeStack();

		stack.pop();
		peekStack();
	}

	/**
	 * Falls back to root once every container has ended.
	 */
	private void peekStack() {
		if (stack.size() == 0) {
			currentObject = root;
		} else {
			currentObject = stack.peek();
		}
	}

	@Override
	public void onJSONArrayStart(String name) throws JSONParsingException {
		// A root DataObject cannot start with '['. After JSON105 is reported, parsing continues on
		// the root.
		if (currentObject == null) {
			if (root instanceof DataObject) {
				// We are expecting an object here
				// Error .. Array was seen but an Object was expected
				onError(JSONParsingException
                        .createFormatted("JSON105"));
	
			}
			currentObject = root;
		} else if (currentObject instanceof DataObject) {
			// Array directly inside an array: parsing continues in the parent section of the
			// current element. An element without a parent section gives JSON106, which is thrown
			// instead of passed to the handler.
			if (isCollection) {
				DataObjectSection section = ((DataObject) currentObject)
						.getParentSection();
				if (section == null) {
					throw JSONParsingException.createFormatted("JSON106");
				} else {
					currentObject = section;
					updateCurrentObjectForArray(section, name);
				}
			} else {
				DataObject dataObject = (DataObject) currentObject;

				DataObjectSection dataObjectSection;

				// A null name selects section 0.
				if (name == null) {
					dataObjectSection = dataObject.getSection(0);
				} else {
					dataObjectSection = dataObject.getSection(name);
				}

				int size = dataObjectSection.size();

				// A second array for the same section is reported as a duplicate, but its elements
				// are still added.
				if (size > 0) {
					onError(createJSONDuplicateException(SECTION_STRING, name));
				}

				currentObject = dataObjectSection;
			}
		} else if (currentObject instanceof DataObjectSection) {
			updateCurrentObjectForArray((DataObjectSection) currentObject, name);
		}

		// Every array start pushes a 1 bit and the current container; onJSONArrayEnd pops both.
		isCollection = true;
		pushJSONTypeStack(isCollection);
		stack.push(currentObject);
	}

	/**
	 * Json Follows the Abstract Data Model Approach.
	 * So while parsing a JSON array inside JSON Array, the outer Array section start will create a DataObjectBase in the collection.
	 * So while encountering inner array start, we should get the last added DataObject on top of the field metainfo in stack.
	 */
	public void updateCurrentObjectForArray(DataObjectSection dataObjectSection, String name) throws JSONParsingException {
		DataObject e = dataObjectSection.createElement();
		dataObjectSection.addElement(e);
		// Replaces the outer array's entry on the stack top with the new element, so the end of
		// the inner array returns to that element.
		stack.pop();
		stack.push(e);
		// A null name selects field 0 of the new element; the inner array goes into that field's
		// section.
		FieldMetaInfo fieldMetaInfo = getFieldMetaInfoOrNull(e,name);
		if(fieldMetaInfo != null) {
			Object objOrSection = e.getField(fieldMetaInfo.getIndex());
			if (objOrSection instanceof DataObject) {
				currentObject = ((DataObject)objOrSection).getParentSection();

			} else if (objOrSection instanceof DataObjectSection) {
				currentObject = objOrSection;
			} else {
				JSONParsingException e1 = JSONParsingException.createFormatted("JSON107",new Object[]{e.getQualifiedName()});
				e1.setErrorObject(e, null);
				onError(e1);
			}
		}

	}

	@Override
	public void onJSONArrayEnd(String name) {
		// Unlike an object end, this makes no section watcher call.
		popJSONTypeStack();
		isCollection = peekJSONTypeStack();
		stack.pop();
		peekStack();
	}

	/**
	 * Set's the ExceptionHandler for the parser.
	 * 
	 * @param exceptionHandler
	 *            exceptionHandler
	 */
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	/**
	 * Gets the ExceptionHandler for the parser.
	 * 
	 * @return ExceptionHandler
	 */
	public ExceptionHandler getExceptionHandler() {
		return exceptionHandler;
	}

	private JSONParsingException createJSONDuplicateException(String objectType, String objectName) {
		return JSONParsingException.createFormatted("JSON200", objectType, objectName);
	}

	/**
	 * Switches the DataObject to the correct instance based on value of the field
	 * @param dataObject DataObject to be checked
	 * @param fieldName Field name of the dataobject
	 * @param value value of the field
	 * @return the switched object, or the given object if it was not changed
	 * @throws JSONParsingException 
	 */
	private DataObject checkAndSwitchObject(DataObject dataObject, String fieldName, Object value) throws JSONParsingException {
		try{
				// Only the discriminator field of an object with no parent section can switch the
				// type.
				if (discriminatorFieldName == null || !StringUtils.equals(fieldName, discriminatorFieldName) || !isTopLevelField(dataObject)) {
					return dataObject;
				} 
				DataObject newObject = null;
				boolean isRootSectionObj = false;
				int elementIndex = 0;
				// For a root section, the element's index is kept so the old element can be
				// removed from the section.
				if (root instanceof DataObjectSection) {
					DataObjectSection dataObjectSection = ((DataObjectSection) root);
					elementIndex = dataObjectSection.getElementIndex(dataObject);
					// value is cast to String, so the discriminator must parse to a String or
					// null.
					newObject = DataObjectUtils.checkTypeAndGetObject(dataObject,(String) value, "json");
					isRootSectionObj = true;
				} else {
					newObject = DataObjectUtils.checkTypeAndGetObject((DataObject)root, (String) value, "json");
				}
				if (!syncNewRoot(dataObject, newObject, isRootSectionObj, elementIndex)) {
					return dataObject; // object is not changed.
				} else {
					return newObject;
				}		
		}catch (TransformException e) {
			// A failed switch is reported and the original object is kept.
			onError(e);
		}
		return dataObject;
	}


	/**
	 * Switches only when the message names differ. Parsed fields are copied to the new object,
	 * root or the root section entry is replaced, and the stack top is swapped, so dataObject must
	 * be on the stack top.
	 */
	private boolean syncNewRoot(DataObject dataObject, DataObject newObject, boolean isRootSectionObj, int elementIndex) {
		if (!DataObjectFunctions.getMessageName(dataObject).equals(DataObjectFunctions.getMessageName(newObject))) {
			DataObjectBase srcObject = (DataObjectBase)dataObject;
			DataObjectBase targetObject = (DataObjectBase)newObject;
			// copy all the values from old object to new object
			DataObjectBase.cloneFields(srcObject, targetObject, true);
			currentObject = newObject;
			if (isRootSectionObj) {
				((DataObjectSection) root).removeElement(elementIndex);
				((DataObjectSection) root).addElement(newObject);
			} else {
				root = newObject;
			}	
			// Sync stack.
			stack.pop();
			stack.push(newObject);
			return true; // object changed
		}
		return false;
	}
	
	/**
	 * Checks the object, not a field: true when it has no parent section.
	 */
	private boolean isTopLevelField(DataObject dataObject) {
		return dataObject.getParentSection() == null;
	}

	@Override
	public void validate() throws JSONParsingException {
		if (cxt != null) {
			Object skipValidation = cxt.getProperty("json.skipValidation");
			if (skipValidation != null
					&& Boolean.parseBoolean(skipValidation.toString())) {
				return;
			}
		}
		if (currentObject instanceof NormalizedObject) {
			// Normalized object do not make any strict validations and do not
			// work with the section count stuff.
			return;
		}
		if (currentObject instanceof DataObject) {
			DataObject obj = (DataObject) currentObject;
            FieldMetaInfo fieldMetaInfo = null;
			for (int i = 0; i < obj.getMetaInfo().getFieldCount(); i++) {
				if (obj.getField(i) instanceof DataObjectSection) {
					DataObjectSection dataObjectSection = (DataObjectSection) obj.getField(i);
					validateDataObjectSection(dataObjectSection);
				} else {
                    fieldMetaInfo = obj.getMetaInfo().getFieldMetaInfoOrNull(obj.getFieldName(i));
					validateField(fieldMetaInfo, obj, i);
				}
			}
		} else if (currentObject instanceof DataObjectSection) {
			DataObjectSection objectSection = (DataObjectSection) currentObject;
			for (int j = 0; j < objectSection.getElementCount(); j++) {
				DataObject obj = objectSection.getElement(j);
				// A normalized element ends validation, including for the elements after it.
				if (obj instanceof NormalizedObject) {
					return;
				}
				FieldMetaInfo fieldMetaInfo = null;
				for (int i = 0; i < obj.getMetaInfo().getFieldCount(); i++) {
					if (obj.getField(i) instanceof DataObjectSection) {
						DataObjectSection dataObjectSection = (DataObjectSection) obj.getField(i);
						validateDataObjectSection(dataObjectSection);
					} else {
                        fieldMetaInfo = obj.getMetaInfo().getFieldMetaInfoOrNull(obj.getFieldName(i));
						validateField(fieldMetaInfo, obj, i);
					}
				}
			}
		}
	}
	
	void validateDataObjectSection (DataObjectSection dataObjectSection) throws JSONParsingException {
		int size = dataObjectSection.size();
		// Example: minOccurs 2 with one element gives JSON302, and minOccurs 1 with none gives
		// JSON301. A maxOccurs of 0 or less sets no upper bound.
		if (size < dataObjectSection.getMinOccurs()) {
			if (dataObjectSection.getMinOccurs() == 1 && size == 0) {
                // Occurs count is 0 and minOccurs is 1
                onError(JSONParsingException.createFormatted("JSON301", dataObjectSection.getQualifiedName()));
			} else {
                // Occurs count is less than minOccurs
                onError(JSONParsingException.createFormatted("JSON302", dataObjectSection.getQualifiedName(), dataObjectSection.getMinOccurs()));
			}
		} else if (dataObjectSection.getMaxOccurs() > 0
				&& size > dataObjectSection.getMaxOccurs()) {
            // Occurs count is greater than maxOccurs
            onError(JSONParsingException.createFormatted("JSON303", dataObjectSection.getQualifiedName(), dataObjectSection.getMaxOccurs()));
		}
	}
	
	/**
	 * Reports only a mandatory field whose value is null; a null fieldMetaInfo is skipped.
	 */
	void validateField (FieldMetaInfo fieldMetaInfo, DataObject obj, int index) throws JSONParsingException {
		// Mandatory field without a value
        if (fieldMetaInfo != null && !fieldMetaInfo.isOptional() && obj.getField(index) == null) {
			    onError(JSONParsingException.createFormatted("JSON300",fieldMetaInfo.getQualifiedName()));
		}
	}

	/**
	 * Options are computed on first use and again for each object without a parent section; nested
	 * objects reuse those of the last top-level object.
	 */
	private void setUnrecognizedFieldOptions(DataObject dataObject) {
		if (unrecognizedFieldOption == null || isTopLevelField(dataObject)) {		
			this.unrecognizedFieldOption = UnrecognizedFieldOptionUtils.getUnrecognizedFieldOption(dataObject, cxt);
			includeUnrecognizedFields = UnrecognizedFieldOptionUtils.includeUnrecognizedFields(dataObject, unrecognizedFieldOption);
			ignoreUnrecognizedFields = UnrecognizedFieldOptionUtils.ignoreUnrecognizedFields(dataObject, unrecognizedFieldOption);
		}
	}
	
	/**
	 * Returns the Section Watcher instance set into the JSONParser.
	 *
	 * @return Section Watcher.
	 */
	public SectionWatcher getSectionWatcher() {
		return sectionWatcher;
	}

	/**
	 *
	 * Sets the Section Watcher instance to the JSONParser.
	 *
	 * @param sectionWatcher Section Watcher.
	 */
	public void setSectionWatcher(SectionWatcher sectionWatcher) {
		this.sectionWatcher = sectionWatcher;
	}
	
	public void setContext(TransformContext cxt) {
		this.cxt = cxt;
	}

	/**
	 * sets "discriminatorFieldName"
	 * @param string name of the discriminator field
	 */
	public void setDiscriminatorFieldName(String string) {
		discriminatorFieldName = string;
	}

	/**
	 * May differ from the constructor's root after a discriminator switch has replaced it.
	 */
	public Object getRoot() {
		return root;
	}
}
