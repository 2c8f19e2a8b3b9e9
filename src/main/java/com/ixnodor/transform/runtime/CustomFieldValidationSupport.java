/*
 * Runs custom field validation: customValidation gets an IFieldValidation handler for the named
 * class and passes it the field name, value and data object. Any exception from validate
 * propagates, so the method yields true whenever it returns at all. Each handler is created once
 * per class name through the inherited createInstance. It is then cached in a Hashtable, so later
 * calls reuse the same instance.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.handler.IFieldValidation;

import java.util.Hashtable;

class CustomFieldValidationSupport extends CustomClassSupport
{
   private Hashtable fieldValidationObjects;

    /***********************************************************************
     *  Constructor for CustomFieldValidationSupport
     **********************************************************************/

   public CustomFieldValidationSupport(ClassLoader loader){
        super(loader);
    }

     /***********************************************************************
     *  This method processes the java specified block
     *
     * @param value : The value which should be validated
     * @param fieldName : The name of the field
     * @param dobj : The dataobject
     * @return : Always true; validation failures are thrown
     **********************************************************************/

    public boolean customValidation(String customClass, Object value, String fieldName,
                              DataObject dobj) throws TransformException  {
        IFieldValidation fldValidation = getFieldValidationObject(customClass, classLoader);
        // validate takes the field name before the value, the reverse of this method's parameter
        // order.
        fldValidation.validate(fieldName, value,dobj);
        return true;
    }

    /**
     * The loader is used only when no handler is cached yet, and a cached handler is returned
     * whichever loader is passed.
     */
    protected IFieldValidation getFieldValidationObject(String clsName, ClassLoader loader)
                                             throws TransformException  {
        IFieldValidation fldValObj= null;
        if(fieldValidationObjects==null) {
            // Built on the first lookup, not in the constructor.
            fieldValidationObjects=new Hashtable();
        }
        // A null class name makes Hashtable throw NullPointerException.
        fldValObj =(IFieldValidation)fieldValidationObjects.get(clsName);
        if(fldValObj==null) {
            fldValObj = (IFieldValidation)createInstance(clsName,  loader,
                                               com.ixnodor.transform.runtime.handler.IFieldValidation.class);
            fieldValidationObjects.put(clsName, fldValObj);
        }
        return fldValObj;
    }
}
