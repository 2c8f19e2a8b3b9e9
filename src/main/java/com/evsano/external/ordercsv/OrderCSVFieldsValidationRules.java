/*
 * Checks parsed OrderCSV records field by field. For each element of the records section, rule E1
 * requires a non-null Order_Type to be "BUY" or "SELL", and rule E2 requires a non-null Symbol to
 * be shorter than five characters. Null fields skip both rules. After the loop, XPath validations
 * run on the whole external object. Header and trailer validation do nothing.
 */
package com.evsano.external.ordercsv;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalMessageValidationRules;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.runtime.formula.ValidationFunctions;

/** Fields validation rules
 */
public class OrderCSVFieldsValidationRules extends ExternalMessageValidationRules {

	public OrderCSVFieldsValidationRules(AbstractServiceElement serviceElement) {
		super(serviceElement);
		
	}

	@Override
	protected void validateHeader0(DataObject headerObject, ExternalObject nobjOrderCSV) throws TransformException {
	}

	@Override
	protected void validateData0(DataObject headerObject, DataObject dataObject, ExternalObject nobjOrderCSV) throws TransformException {
	// header is cast but never read again. The cast still requires headerObject to be an
	// OrderCSVHeader.
	OrderCSVHeader header = (OrderCSVHeader) headerObject;
	OrderCSVRecordData dataObjOrderCSV = (OrderCSVRecordData) dataObject;
		DataObjectSection recordsSection = dataObjOrderCSV.getRecords();
		for (int i = 0; i < recordsSection.getElementCount(); i++) {
			int recordIndex = i;
			OrderCSVRecordData.Records dataObjOrderCSV$Records = (OrderCSVRecordData.Records)recordsSection.getElement(recordIndex);
			// The rule name is set before each check, so any failure raised while it is in force
			// carries that rule.
			setCurrentRule("E1");
			if (dataObjOrderCSV$Records.isNotNull(1)) {
				// Field 1 is read through the generic getField and cast to String, and the message
				// text then reads the same field through getOrder_Type.
				if (!ValidationFunctions.valueIn((String)dataObjOrderCSV$Records.getField(1), new String[] {"BUY", "SELL"}))
					throwFieldInvalid(TextFunctions.concat(TextFunctions.concat("Invalid value ", dataObjOrderCSV$Records.getOrder_Type()), ". Allowed values are 'BUY' or 'SELL'."), "E1", "E1", "error", true, dataObjOrderCSV$Records, 1);
			}
			setCurrentRule("E2");
			if (dataObjOrderCSV$Records.isNotNull(2)) {
				// The limit is strict: "MSFT" (4 characters) passes, while "GOOGL" (5 characters)
				// fails with E2.
				if (TextFunctions.length(dataObjOrderCSV$Records.getSymbol()) >= 5)
					throwFieldInvalid(TextFunctions.concat(TextFunctions.concat("Invalid Symbol ", dataObjOrderCSV$Records.getSymbol()), ".  Should be less than 5 characters."), "E2", "E2", "error", true, dataObjOrderCSV$Records, 2);
			}	

		}

		// Execute XPath validations on the external object
		executeXPathValidations(nobjOrderCSV);
	}

	@Override
	protected void validateTrailer0(DataObject headerObject, ExternalObject nobjOrderCSV) throws TransformException {
	}

}
