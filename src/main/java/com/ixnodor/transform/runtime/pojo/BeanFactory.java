/*
 * Builds a bean wrapper for a DataObject by deriving a bean class name from the data's runtime
 * class and calling that class's one-argument constructor reflectively. getBeanInfo resolves the
 * constructor and records it in beanInfos, and createBean passes the same DataObject to it. Two
 * naming schemes are used, one for ExternalObject instances and one for all other data.
 */
package com.ixnodor.transform.runtime.pojo;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class BeanFactory {
    
    /**
     * Holds BeanInfo entries. Lookups use the data class name, but entries are stored under the
     * derived bean class name.
     */
    Map beanInfos = new HashMap();
        
    static class BeanInfo {
        
        Constructor constructor;
        
        BeanInfo(Constructor constructor) {
            this.constructor = constructor;
        }
        
        Object newInstance(DataObject obj) throws InvocationTargetException, IllegalAccessException, InstantiationException {
            return constructor.newInstance(new Object[] { obj });
        }
        
    }
    
    BeanInfo getBeanInfo(DataObject data) throws NoSuchMethodException, ClassNotFoundException, InvocationTargetException, InstantiationException, IllegalAccessException {
        BeanInfo info;
        // For an ExternalObject the name comes from the object returned by getData(), not the
        // wrapper, and the bean constructor must take an ExternalObject.
        if(data instanceof ExternalObject) {
            ExternalObject externalObject = (ExternalObject) data;
            String className = externalObject.getData().getClass().getName();
            info = (BeanInfo) beanInfos.get(className);
            if(info==null) {
                // The class must be in a package: with no dot, lastDot is -1 and substring throws.
                int lastDot = className.lastIndexOf('.');
                String packageName = className.substring(0, lastDot);
                className = className.substring(lastDot+1);
                // The bean sits in the same package as the wrapped data class, with its simple
                // name passed through StringUtils.leftStr with "RecordData" and then given the
                // suffix "Bean".
                String beanClassName = packageName + '.' + StringUtils.leftStr( className, "RecordData")+"Bean";
                Class beanClass = Class.forName(beanClassName);
                Constructor constructor = beanClass.getConstructor( new Class[] { ExternalObject.class } );
                info = new BeanInfo(constructor);
                beanInfos.put(beanClassName, info);
            }
        } else {
            String className = data.getClass().getName();
            info = (BeanInfo) beanInfos.get(className);
            if(info==null) {
                int lastDot = className.lastIndexOf('.');
                String packageName = className.substring(0, lastDot);
                className = className.substring(lastDot+1);
                // For example, pkg.Order maps to pkg.OrderBean, which needs a public constructor
                // taking a DataObject.
                String beanClassName = packageName + '.' + className+"Bean";
                Class beanClass = Class.forName(beanClassName);
                Constructor constructor = beanClass.getConstructor( new Class[] { DataObject.class } );
                info = new BeanInfo(constructor);
                beanInfos.put(beanClassName, info);
            }
        }
        return info;
        
        
    }
    
    /**
     * Lookup failures surface as reflection exceptions, and a failure inside the bean constructor
     * arrives wrapped in InvocationTargetException.
     */
    public Object createBean(DataObject obj) throws InvocationTargetException, ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InstantiationException {
        BeanInfo beanInfo  = getBeanInfo(obj);
        return beanInfo.newInstance(obj);
    }

}
