/*
 * Finds implementations of a service type from two sources. It tries the standard ServiceLoader
 * first, and falls back to classes registered in the lookup context under
 * "volante.defined_services".
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.formula.LookupHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.naming.NamingException;

public class VolanteServiceLoader {

    private VolanteServiceLoader() {
    }

    /**
     * The lookup context is consulted only when ServiceLoader finds nothing, so results never mix
     * the two sources.
     */
    public static <T> List<T> load(Class<T> tClass) {
        List<T> list = getFromSystemLoader(tClass);
        if (list.isEmpty()) {
            list = getFromLookupContext(tClass);
        }
        return list;
    }

    /**
     * The registry maps a type's canonical name to a map of Long keys to class lists. Each listed
     * class that is assignable to tClass is created through its no-arg constructor, and unrelated
     * classes are skipped. A missing entry for the type yields an empty list.
     */
    public static <T> List<T> getFromLookupContext(Class<T> tClass){
        List<T> toRet = new ArrayList<>();
        try {
            Object lookup = LookupHelper.getLookupContext().lookup("volante.defined_services");
            Map allDefinedServices = (Map) lookup;
            Map<Long, List<Class>> messageFormatDefinedServices = (Map) allDefinedServices.get(tClass.getCanonicalName());
            if(messageFormatDefinedServices != null){

                Collection<List<Class>> values = messageFormatDefinedServices.values();
                for (List<Class> list : values) {
                    for (Class o : list) {
                        if(tClass.isAssignableFrom(o)){
                            toRet.add((T)o.newInstance());
                        }
                    }
                }

            }
            return toRet;
        } catch (NamingException | InstantiationException | IllegalAccessException ex) {
          // services found so far are returned
        }
        return toRet;
    }
    
    public static <T> List<T> getFromSystemLoader(Class<T> tClass) {
        List<T> list = new ArrayList<>();
        ServiceLoader<T> load = ServiceLoader.load(tClass);
        for (T t : load) {
            list.add(t);
        }
        return list;
    }

    /**
     * Services from the given class loader come first. Services from the default loader are added
     * only if no class with the same name was already collected, which keeps one instance per
     * implementation name.
     */
    public static <T> List<T> getFromSystemLoader(Class<T> tClass, ClassLoader classLoader) {
        List<T> list = new ArrayList<>();
        ServiceLoader<T> fromCurrentThreadClassLoader = ServiceLoader.load(tClass, classLoader);
        Set<String> seen = new HashSet<>();
        for (T t : fromCurrentThreadClassLoader) {
            list.add(t);
            seen.add(t.getClass().getName());
        }
        // Also add the services visible to the default class loader.
        ServiceLoader<T> load = ServiceLoader.load(tClass);
        for (T t : load) {
            if (seen.add(t.getClass().getName())) {
                list.add(t);
            }
        }
        return list;
    }
}
