/*
 * Reads and writes bean properties by name. Introspector runs once per class, and the resulting
 * descriptors are kept in a map keyed by class, then by property name. Getters and setters are
 * then called through reflection, and a missing property or accessor is reported as
 * NoSuchMethodException.
 */
package com.ixnodor.transform.lang;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes JavaBean properties through their getters and setters. The properties of each
 * class are looked up once and cached.
 */
public class BeanManager {

	/**
	 * The cache is filled lazily and is only accessed inside the synchronized
	 * getPropertyDescriptor, which guards the plain HashMap.
	 */
	private final Map<Class, Map<String, PropertyDescriptor>> properties = new HashMap<Class, Map<String, PropertyDescriptor>>();

	private synchronized PropertyDescriptor getPropertyDescriptor(Class cls, String name) throws IntrospectionException, NoSuchMethodException {
		Map<String, PropertyDescriptor> classProperties = properties.get(cls);
		if (classProperties == null) {
			classProperties = new HashMap<String, PropertyDescriptor>();
			// All properties of the class are stored at once, including "class" from getClass, so
			// later lookups for any name need no introspection.
			for (PropertyDescriptor descriptor : Introspector.getBeanInfo(cls).getPropertyDescriptors())
				classProperties.put(descriptor.getName(), descriptor);
			properties.put(cls, classProperties);
		}
		PropertyDescriptor descriptor = classProperties.get(name);
		if (descriptor == null)
			throw new NoSuchMethodException("No property " + name + " in " + cls.getName());
		return descriptor;
	}

	public Object getProperty(Object bean, String name) throws IntrospectionException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		Method getter = getPropertyDescriptor(bean.getClass(), name).getReadMethod();
		if (getter == null)
			throw new NoSuchMethodException("Property " + name + " of " + bean.getClass().getName() + " cannot be read");
		// Failures inside the getter arrive wrapped in InvocationTargetException.
		return getter.invoke(bean);
	}

	public void setProperty(Object bean, String name, Object value) throws IntrospectionException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		// A read-only property has no write method and is refused on the next lines. A value of
		// the wrong type makes Method.invoke throw IllegalArgumentException.
		Method setter = getPropertyDescriptor(bean.getClass(), name).getWriteMethod();
		if (setter == null)
			throw new NoSuchMethodException("Property " + name + " of " + bean.getClass().getName() + " cannot be written");
		setter.invoke(bean, value);
	}
}
