/*
 * Supplies the validation rules for a field, ignoring the property name. It walks up from the
 * field's root format to the owning message and asks that message's rule set for the rules
 * attached to this field.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.volante.util.html.ValueProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class ValidationValueProvider implements ValueProvider {

  public List getValidations(Object obj) {
    DataField fld = (DataField) obj;
    DataFormat df = fld.getRootFormat();
    List validations;
    // A normalized root format's parent must be an InternalMessage. Any other root format must sit
    // in a FieldsFormat under an ExternalMessage. A tree shaped otherwise fails the casts with
    // ClassCastException.
    if (df instanceof NormalizedFormat) {
      IDesignElement elm = (NormalizedFormat)df;
      InternalMessage bt = (InternalMessage) elm.getParent();
      validations = bt.getValidationRules().getFieldValidationRules(fld);
    } else {
      FieldsFormat ff = (FieldsFormat) df.getParent();
      ExternalMessage ef = (ExternalMessage)ff.getParent();
      FieldsValidationRules fvr = ef.getValidationRules();
      validations = fvr.getFieldValidationRules(fld);
      
    }
    return validations;
  }

  public Object getValue(Object obj, String property) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    return getValidations(obj);
  }
}
