/*
 * Turns an object graph into an XML string by reflection. The output starts with an XML
 * declaration, then each object becomes an element named by its simple class name. Inside it there
 * is one child for each no-argument get or is method the class declares itself. Getters returning
 * types outside the java packages recurse into nested elements, and scalar values become tag/value
 * elements named by the property, skipped when null or empty. Output accumulates in one shared
 * builder, so serialize should be called only once per instance.
 */
package com.ixnodor.license.lg.rest;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLWriterUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class POJOSerializer {

	private Object instance;
	private XMLWriterUtil writerUtil = new XMLWriterUtil();
	private StringBuilder stringBuilder = new StringBuilder();

	POJOSerializer(Object instance){
		this.instance = instance;
	}

	String serialize(){
		writerUtil.setIncludeXSI(false);
		stringBuilder.append(writerUtil.getXMLDecl());
		serializeObject(instance);

		return stringBuilder.toString();
	}

	private void serializeObject(Object instance) {

		if(instance == null){
			return;
		}

		Class<?> objectClass = instance.getClass();
		String startTag = objectClass.getSimpleName();

		stringBuilder.append(writerUtil.startTag(startTag));

		// getDeclaredMethods returns only the class's own methods in no fixed order, so inherited
		// getters are skipped and child order may vary between runs.
		for (Method method : objectClass.getDeclaredMethods()) {

			if(validateMethod(method)){

				// A nested element is named by the value's class rather than the property, and a
				// null value writes nothing.
				if(isObjectReturnType(method)){
					Object objectInstance = invokeMethod(instance, method);
					serializeObject(objectInstance);
				}
				else{
					String value = getValue(instance, method);

					if(StringUtils.isNotEmpty(value)){
						stringBuilder.append(writerUtil.tagValue(getFieldName(method), value));
					}
				}
			}
		}

		stringBuilder.append(writerUtil.endTag(startTag));
	}

	private boolean validateMethod(Method declaredMethod) {
		String name = declaredMethod.getName();
		return (name.startsWith("get") || name.startsWith("is")) && declaredMethod.getParameterTypes().length == 0;
	}

	private String getFieldName(Method declaredMethod) {
		String name = declaredMethod.getName();

		if(name.startsWith("is")) {
			// isActive yields "active" and getValidTill yields "validTill".
			return StringUtils.lowercaseFirst(name.substring(2));
		}
		else {
			return StringUtils.lowercaseFirst(name.substring(3));
		}
	}

	private boolean isObjectReturnType(Method method) {
		Class<?> returnType = method.getReturnType();

		if(returnType.isPrimitive()) {
			return false;
		}

		// Only primitives and types in packages starting with "java" count as scalars; a String is
		// written as a value, while an application Header type becomes a nested element.
		String name = returnType.getPackage().getName();
		return !name.startsWith("java");
	}

	private Object invokeMethod(Object instance,Method method){
		try {
			return method.invoke(instance);
		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new LicenseSerializeException("Error while accessing value from object", e);
		}
	}

	private String getValue(Object instance,Method method) {
		try {
			Object returnValue = method.invoke(instance);

			if(returnValue == null){
				return null;
			}


			Class<?> returnType = method.getReturnType();

			// Values become their toString text, so an int 5 becomes "5"; any other scalar type,
			// such as a date type from the java packages, raises LicenseSerializeException.
			if(returnType.isAssignableFrom(String.class)){
				return returnValue.toString();
			}
			else if(returnType.isAssignableFrom(Integer.class) || returnType == int.class){
				return ((Integer)returnValue).toString();
			}
			else if(returnType.isAssignableFrom(Long.class) || returnType == long.class){
				return ((Long)returnValue).toString();
			}
			else if(returnType.isAssignableFrom(Double.class) || returnType == double.class){
				return returnValue.toString();
			}
			else if(returnType.isAssignableFrom(Boolean.class) || returnType == boolean.class){
				return ((Boolean)returnValue).toString();
			}
			else{
				throw new LicenseSerializeException("Unsupported return type found. Supports only Integer, Boolean, Long and String.");
			}

		} catch (IllegalAccessException | InvocationTargetException e) {
			throw new LicenseSerializeException("Error while accessing value from object", e);
		}
	}
}
