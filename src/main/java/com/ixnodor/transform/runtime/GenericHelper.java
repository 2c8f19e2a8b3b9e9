package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.bean.PropertyUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GenericHelper {

    /**
     * Creates an instance of the class with the given className using a no argument constructor.
     *
     * @param className The name of the class to instantiate.
     *
     * @return An instance of the class.
     */
    public static Object createBeanInstance(String className) throws TransformException {
        try {
            // The class needs an accessible no-arg constructor. Any failure, including
            // class-not-found, is wrapped in a TransformException.
            Class clazz = Class.forName(className);
            return clazz.newInstance();
        } catch (Exception e) {
            throw new TransformException("Error instantiating " + className, e);
        }
    }

    /**
     * Sets the bean property on the given object.
     *
     * @param bean The object whose property we want to set.
     * @param propertyName The name of the property we want to set.
     * @param value The new value of the property.
     *
     * @throws TransformException If an exception occured while setting the property.
     */
    public static void setBeanProperty(Object bean, String propertyName, Object value) throws TransformException {
        try {
            PropertyUtils.setProperty(bean, propertyName, value);
        } catch (Exception e) {
            throw new TransformException("Error setting property " + propertyName, e);
        }
    }

    /**
     * Get the value of the given property on the given object.
     *
     * @param bean The object for which we want to get the property.
     * @param propertyName The name of the property to retrieve.
     *
     * @return The value of the property.
     *
     * @throws TransformException If an exception occured while getting the property.
     */
    public static Object getBeanProperty(Object bean, String propertyName) throws TransformException {
        try {
            return PropertyUtils.getProperty(bean, propertyName);
        } catch (Exception e) {
            throw new TransformException("Error getting property " + propertyName, e);
        }
    }

    /**
     * Run a transform.
     */
    public static Object run(Object bean, TransformContext cxt) throws TransformException {
        // Calls the bean's public run(TransformContext) if it has one, and otherwise its public
        // no-arg run(). If neither exists, the second lookup's NoSuchMethodException is wrapped by
        // the last catch.
        try {
            Method run;
            Object[] param;
            try {
                run = bean.getClass().getMethod("run", new Class[] {TransformContext.class});
                param = new Object[] { cxt };
            } catch (NoSuchMethodException e) {
                param = new Object[] { };
                run = bean.getClass().getMethod("run", new Class[] {});
            }
            return run.invoke(bean, param);
        } catch (InvocationTargetException e) {
            // The exception thrown inside run is unwrapped. A TransformException passes through
            // unchanged; anything else, Errors included, is wrapped with its own message.
            Throwable targetException = e.getTargetException();
            if (targetException instanceof TransformException) {
                throw (TransformException)targetException;
            } else {
                throw new TransformException(targetException.getMessage(), targetException);
            }
        } catch (Exception e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

}
