/*
 * Runs custom per-field processing: customProcessing gets an IFieldProcessing handler for the
 * named class and returns whatever its processField yields for the field name and data object.
 * Each handler is built once per class name by the inherited createInstance, using the loader
 * given to the constructor. It is then kept in a Hashtable, so later calls with that name reuse
 * the same object.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.IFieldProcessing;

import java.util.Hashtable;

class CustomFieldProcessingSupport extends CustomClassSupport
{

   private Hashtable fieldProcessingObjects;

    /***********************************************************************
     *  Constructor for CustomFieldProcessingSupport
     **********************************************************************/

   public CustomFieldProcessingSupport(ClassLoader loader){
        super(loader);
    }

     /***********************************************************************
     *  This method processes the java specified block
     *
     * @param fieldName : The name of the field
     * @param dobj : The dataobject
     * @return : The value produced by the custom processing class
     **********************************************************************/

    public Object customProcessing(String customClass, String fieldName,
                              DataObject dobj) throws TransformException  {
        IFieldProcessing customObj = getFieldProcessingObject(customClass);
        return customObj.processField(fieldName, dobj);
    }

    protected IFieldProcessing getFieldProcessingObject(String clsName) throws TransformException  {
        IFieldProcessing fldProcObj= null;
        // The cache is built on the first lookup, not in the constructor.
        if(fieldProcessingObjects==null) {
            fieldProcessingObjects=new Hashtable();
        }
        // Hashtable rejects null keys, so a null class name throws NullPointerException here.
        fldProcObj =(IFieldProcessing)fieldProcessingObjects.get(clsName);
        if(fldProcObj==null) {
            fldProcObj = (IFieldProcessing)createInstance(clsName, classLoader,
                                                    com.ixnodor.transform.runtime.handler.IFieldProcessing.class);
            // Entries are keyed by the exact class-name string.
            fieldProcessingObjects.put(clsName, fldProcObj);
        }
        return fldProcObj;
    }
}
