/*
 * Looks up the field-level validation rules for a table row's data field. Where it looks depends
 * on the kind of format that holds the field.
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

import java.util.List;

public class CartridgeDataFormatTableDecorator extends DataFormatTableDecorator{

	public List getValidations(){
		Object obj = getObject();
		DataField fld = (DataField)obj;
		DataFormat df = fld.getRootFormat();
		List validations;
		// A field in a normalized format takes its rules from the internal message that owns the
		// format. Any other root format must sit under a fields format inside an external message,
		// or the casts fail.
		if(df instanceof NormalizedFormat){
			IDesignElement elm = (NormalizedFormat)df;
			InternalMessage bt = (InternalMessage)elm.getParent();
			validations = bt.getValidationRules().getFieldValidationRules(fld);
		}else{
			FieldsFormat ff = (FieldsFormat)df.getParent();
			ExternalMessage ef = (ExternalMessage)ff.getParent();
			FieldsValidationRules fvr = ef.getValidationRules();
			validations = fvr.getFieldValidationRules(fld); 
		}
		return validations;
	}
}
