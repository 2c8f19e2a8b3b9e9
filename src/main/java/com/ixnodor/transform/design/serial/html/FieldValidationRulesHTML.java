/*
 * Writes a field validation rules element as up to three validation-rule sections, header, data
 * and trailer, in that order, through writeValidationRules from ValidationRulesHTML.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

public class FieldValidationRulesHTML extends ValidationRulesHTML {
  @Override
  public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt) throws SerialException {
    FieldsValidationRules fieldRules = (FieldsValidationRules) elm;
    // A section is written only when it holds at least one rule, so an empty section produces no
    // output at all.
    if (fieldRules.getHeaderValidationRules().getAllValidationRules().size() > 0) {
      writeValidationRules(fieldRules.getHeaderValidationRules(), pw, cxt);
    }
    if (fieldRules.getDataValidationRules().getAllValidationRules().size() > 0) {
      writeValidationRules(fieldRules.getDataValidationRules(), pw, cxt);
    }
    if (fieldRules.getTrailerValidationRules().getAllValidationRules().size() > 0) {
      writeValidationRules(fieldRules.getTrailerValidationRules(), pw, cxt);
    }

  }

}
