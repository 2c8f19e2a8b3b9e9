/*
 * Writes values from a component into a named property of a bean through the bean's setter. A
 * subclass attaches its listener in bind and detaches it in unbind, and setBindingEnabled switches
 * between the two. The subclass then pushes each new component value through updateValue. The
 * bound object can be swapped or cleared at any time, and the property name stays fixed.
 */
package com.ixnodor.transform.swing.databinding;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Keeps a bean property in step with a component: the subclass listens to the component and
 * calls {@link #updateValue(Object)}, which calls the property's setter on the bound object.
 */
public abstract class PropertyBinder {

	private Object object;
	private final String propertyName;

	public PropertyBinder(String propertyName) {
		this(null, propertyName);
	}

	public PropertyBinder(Object object, String propertyName) {
		this.object = object;
		this.propertyName = propertyName;
	}

	/** Starts listening to the component. */
	public abstract void bind();

	/** Stops listening to the component. */
	public abstract void unbind();

	public Object getObject() {
		return object;
	}

	/** Binds another object; null binds none. */
	public void setObject(Object object) {
		this.object = object;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setBindingEnabled(boolean enabled) {
		if (enabled) {
			bind();
		} else {
			unbind();
		}
	}

	/**
	 * Sets the property of the bound object; nothing happens while no object is bound.
	 * @throws IllegalStateException if the object has no such writable property.
	 */
	protected void updateValue(Object value) {
		if (object == null) {
			return;
		}
		try {
			// The descriptor is looked up again on every update, so a newly bound object of
			// another class still works. A read-only property gives a null write method, so the
			// invoke fails and the failure becomes the IllegalStateException.
			PropertyDescriptor descriptor = new PropertyDescriptor(decapitalize(propertyName), object.getClass());
			Method setter = descriptor.getWriteMethod();
			setter.invoke(object, new Object[] { value });
		} catch (Exception e) {
			throw new IllegalStateException("Cannot set property " + propertyName + " of "
					+ object.getClass().getName() + ": " + e);
		}
	}

	private static String decapitalize(String name) {
		// The name is lowercased only in its first character, unless the second character is upper
		// case: "Width" becomes "width", and "URL" stays "URL".
		if (name.length() > 1 && Character.isUpperCase(name.charAt(1))) {
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
