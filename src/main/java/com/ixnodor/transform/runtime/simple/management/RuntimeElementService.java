/*
 * Management bean that reports on one RuntimeElementFactorySimple: its name, interface and
 * implementation class names, and current object count, each read from the factory at call time.
 */
package com.ixnodor.transform.runtime.simple.management;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.simple.factory.RuntimeElementFactorySimple;
import com.ixnodor.transform.util.log.Log;

public class RuntimeElementService implements RuntimeElementServiceMBean {

    protected static Log log = LogFactory.getRuntimeLog("simplert");

    RuntimeElementFactorySimple runtimeElementFactory;

    /**
     * This must be called before any getter; until then the field is null and every getter throws
     * NullPointerException.
     */
    public void setRuntimeElementFactory(RuntimeElementFactorySimple runtimeElementFactory) {
        this.runtimeElementFactory = runtimeElementFactory;
    }

    public String getName() {
        return runtimeElementFactory.getName();
    }

    public String getInterfaceName() {
        return runtimeElementFactory.getInterfaceClass().getName();
    }

    public String getClassName() {
        return runtimeElementFactory.getImplClass().getName();
    }

    public int getObjectCount() {
        return runtimeElementFactory.getObjectCount();
    }

}
