/*
 * Builds an object graph from XML as a SAX handler by reflection, one parser per document, with
 * state that is never reset. Every start tag pushes a Cursor. When an element's first child
 * starts, that element is promoted to an object: its class is instantiated and pushed together
 * with a map of its setters. The class is the target class for the root, or else the return type
 * of the parent's getter named after the tag. On each end tag, a leaf's text is converted to its
 * setter's parameter type and set on the innermost open instance, and a finished nested instance
 * is popped and passed to its parent's setter. Callers read the result through getRootInstance
 * after parsing.
 */
package com.ixnodor.license.lg.rest;

import com.ixnodor.license.lg.rest.locallicense.response.ActionResponse;
import com.ixnodor.transform.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class POJOParser extends DefaultHandler {

	/**
	 * Maps a Java simple name to the tag expected for it when the two differ; a
	 * LicenseExceptionResponse class expects the tag LicenseException.
	 */
	private static final Map<String,String> JAXB_MAPPINGS = new HashMap<String,String>();

	static {
		JAXB_MAPPINGS.put("LicenseExceptionResponse", "LicenseException");
	}

	private Class<?> targetClass;
	private StringBuilder data;

	private Deque<Object> instanceStack = new ArrayDeque<Object>();
	private Deque<Map<String,Method>> methodsStack = new ArrayDeque<Map<String,Method>>();
	private Deque<Cursor> callStack = new ArrayDeque<Cursor>();

	/**
	 * True only while the previous event was a start tag, so a second start in a row shows that
	 * the earlier element has children.
	 */
	private boolean start = false;
	private Object rootInstance;

	POJOParser(Class<?> targetClass){
		this.targetClass = targetClass;
	}

	/**
	 * When the document had no child elements, no instance was ever built, and each call then
	 * returns a new empty instance of the target class.
	 */
	Object getRootInstance(){
		if(rootInstance == null){
			return createInstance(targetClass);
		}

		return rootInstance;
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {

		// Only the first child promotes its parent, because endElement clears start. For example,
		// in A containing B then C, the start of B promotes A, but by the start of C the end of B
		// has already reset the flag.
		if(start){
			Cursor cursor = callStack.peek();
			if(cursor != null){
				updateCursor(cursor);
			}
		}
		else{
			start = true;
		}

		Cursor cursor = new Cursor();
		cursor.setMethodName(qName);
		callStack.push(cursor);

		// The text buffer restarts at every start tag, so at an end tag it holds only the text
		// read since the most recent start, which for a leaf is its content.
		data = new StringBuilder();
	}

	private void updateCursor(Cursor cursor){
		Class<?> currentClass;

		if(instanceStack.isEmpty()){
			currentClass = targetClass;
		}
		else{
			// The getter is found by "get" plus the tag exactly as written, which is
			// case-sensitive, whereas setter lookups use lowercased names.
			Method method = getGetterMethod(instanceStack.peek().getClass(), cursor.getMethodName());
			currentClass = method.getReturnType();
		}

		// The lowercased tag must equal the lowercased class or mapped name; a getter returning
		// Header accepts the tag header, and anything else raises LicenseParseException.
		if(StringUtils.equals(getJAXBName(currentClass), cursor.getMethodName().toLowerCase())){
			Object instance = createInstance(currentClass);

			if(instanceStack.isEmpty()){
				rootInstance = instance;
			}

			instanceStack.push(instance);
			methodsStack.push(createMapCache(currentClass));
			cursor.setNested(true);
		}
		else {
			throw new LicenseParseException("Expected tag <"+ currentClass.getSimpleName() +"> but found <"+ cursor.getMethodName()+">");
		}

	}

	private String getJAXBName(Class<?> targetClass) {
		String simpleName = targetClass.getSimpleName();
		String jaxbName = JAXB_MAPPINGS.get(simpleName);

		if(StringUtils.isNotEmpty(jaxbName)){
			return jaxbName.toLowerCase();
		}

		return simpleName.toLowerCase();
	}

	/**
	 * All public setters, including inherited ones, are keyed by their name after "set" in lower
	 * case, so setValidTill is stored under "validtill".
	 */
	private Map<String,Method> createMapCache(Class<?> targetClass) {
		Map<String,Method> methodMap = new HashMap<String,Method>();

		for(Method method : targetClass.getMethods()){
			if(validateMethodName(method)){
				methodMap.put(getFieldName(method), method);
			}
		}

		return methodMap;
	}

	/**
	 * Every built type needs a public no-argument constructor, otherwise parsing fails with
	 * LicenseParseException.
	 */
	private Object createInstance(Class<?> targetClass) {
		try {
			return targetClass.getConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			throw new LicenseParseException("Unable to create instance for type " + targetClass.getName());
		}
	}

	private Method getGetterMethod(Class<?> targetClass, String methodName) {
		try {
			return targetClass.getMethod("get" + methodName);
		} catch (NoSuchMethodException e) {
			throw new LicenseParseException("Method " + methodName + " not found in class " + targetClass.getName());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Clearing the flag here keeps the next sibling's start tag from promoting anything.
		start = false;
		Cursor cursor = callStack.pop();

		Object parameter;

		if(StringUtils.equals(qName, cursor.getMethodName())){

			if(cursor.isNested()){
				methodsStack.pop();

				// Popping the root's setter map empties the stack; the root stays in instanceStack
				// and in rootInstance.
				if(methodsStack.isEmpty()){
					//root instance
					return;
				}

				Method method = methodsStack.peek().get(cursor.getMethodName().toLowerCase());

				if(method != null){
					try {
						Object nestedInstance = instanceStack.pop();
						method.invoke(instanceStack.peek(), nestedInstance);
					} catch (IllegalAccessException | InvocationTargetException e) {
						throw new LicenseParseException(e.getMessage(),e);
					}
				}
			}
			else if(!methodsStack.isEmpty()){
				Method method = methodsStack.peek().get(cursor.getMethodName().toLowerCase());
				parameter = convertValue(method,data.toString());
				invokeMethod(method,instanceStack.peek(),parameter);
			}
		}
	}

	private void invokeMethod(Method method, Object instance,Object parameter) {

		if(method != null){
			try {
				method.invoke(instance, parameter);
			} catch (IllegalAccessException | InvocationTargetException e) {
				throw new LicenseParseException(e.getMessage(),e);
			}
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// SAX may deliver one text node in several chunks, so the pieces are appended.
		data.append(new String(ch, start, length));
	}

	private boolean validateMethodName(Method declaredMethod) {
		String name = declaredMethod.getName();
		return name.startsWith("set");
	}

	private String getFieldName(Method declaredMethod) {
		String name = declaredMethod.getName();//setPropertyName()
		return name.substring(3).toLowerCase();
	}

	private Object convertValue(Method method, String data) throws SAXException {
		// The first parameter type decides the conversion: text "42" for an int setter becomes 42,
		// a malformed number throws NumberFormatException, and a boolean is true only for "true"
		// in any case. A String, CharSequence or Object parameter receives the raw text.
		Class<?> parameterType = method.getParameterTypes()[0];

		if(parameterType.isAssignableFrom(String.class)){
			return data;
		}
		else if(parameterType.isAssignableFrom(Integer.class) || parameterType == int.class){
			return Integer.parseInt(data);
		}
		else if(parameterType.isAssignableFrom(Long.class) || parameterType == long.class){
			return Long.parseLong(data);
		}
		else if(parameterType.isAssignableFrom(Double.class) || parameterType == double.class){
			return Double.parseDouble(data);
		}
		else if(parameterType.isAssignableFrom(Boolean.class) || parameterType == boolean.class){
			return Boolean.parseBoolean(data);
		}
		else if(parameterType.isAssignableFrom(ActionResponse.Header.class)) {
			return data;
		}
		else {
			throw new SAXException("Unsupported parameter type found. Supports only Interger, Boolean, Long and String.");
		}
	}

	/**
	 * One Cursor per open element, holding its tag name and whether the element was promoted to an
	 * object.
	 */
	static class Cursor{
		String methodName;
		boolean nested;

		public String getMethodName() {
			return methodName;
		}
		public void setMethodName(String methodName) {
			this.methodName = methodName;
		}
		public boolean isNested() {
			return nested;
		}
		public void setNested(boolean nested) {
			this.nested = nested;
		}
	}
}
