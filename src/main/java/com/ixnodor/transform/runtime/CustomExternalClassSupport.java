package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.IInvokable;

import java.util.Hashtable;

/** <p> This class provides functionality for executing Java applications
 *     implemented using vendor IInvokable APIs
 *
 */
class CustomExternalClassSupport extends CustomClassSupport {

   private Hashtable invokableObjects;

    /***********************************************************************
     *  Constructor for CustomExternalClassSupport
     **********************************************************************/

   public CustomExternalClassSupport(ClassLoader loader){
        super(loader);
    }

     /***********************************************************************
     *  This method processes the java specified block
     *
     * @param customClass : The name of the Java component
     * @param cxt : The transform context
     * @return : The value which should be mapped to the output field
     **********************************************************************/

    public Object invoke(String customClass, Object[] value, TransformContext cxt)  throws TransformException  {

        // Instances are cached by class name, so one object serves every call for that class and
        // is reused across calls.
        IInvokable invokableObj = getInvokableObject(customClass, classLoader);
        return invokableObj.run(value, cxt);
    }

    /**
     * The cache is created on first use. The loader is used only when clsName is not yet cached; a
     * later call with another loader gets the cached instance.
     */
    protected IInvokable getInvokableObject(String clsName, ClassLoader loader)
                                             throws TransformException  {
        IInvokable invokableObj= null;
        if(invokableObjects==null) {
            invokableObjects=new Hashtable();
        }
        invokableObj =(IInvokable)invokableObjects.get(clsName);

        if(invokableObj==null) {
            invokableObj = (IInvokable)createInstance(clsName,  loader,
                                                    com.ixnodor.transform.runtime.handler.IInvokable.class);
            invokableObjects.put(clsName, invokableObj);
        }
        return invokableObj;
    }

}
