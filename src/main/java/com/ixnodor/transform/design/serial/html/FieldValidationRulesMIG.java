/*
 * Writes the header, data and trailer validation rules of a fields-validation element, in that
 * order. Each section is written only when it holds at least one rule, so empty sections add
 * nothing to the page.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.volante.util.html.PageContext;

public class FieldValidationRulesMIG extends ValidationRulesMIG
{
	public void writeHTMLFragment(IDesignElement elm, PageContext pw, 	SerializationContext cxt)
		throws SerialException
	{
		// The cast needs the element to be a FieldsValidationRules; any other element type throws
		// ClassCastException before anything is written.
		FieldsValidationRules fieldRules = (FieldsValidationRules)elm;

		if (fieldRules.getHeaderValidationRules().getAllValidationRules().size() > 0)
			writeValidationRules(fieldRules.getHeaderValidationRules(), pw, cxt);

		if (fieldRules.getDataValidationRules().getAllValidationRules().size() > 0)
			writeValidationRules(fieldRules.getDataValidationRules(), pw, cxt);

		if (fieldRules.getTrailerValidationRules().getAllValidationRules().size() > 0)
			writeValidationRules(fieldRules.getTrailerValidationRules(), pw, cxt);
	}
}
