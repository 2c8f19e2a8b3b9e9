package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;

/**
*
* 1. Validate if valiation formula is syntactically correct
2. Validate if data type of validation formula is boolean. 
3. Validate to see if action message formula is of string type, if action message is specified.
*
**/
public class ValidationCheckerImpl implements ValidationChecker{

	/**
	 * @inheritDoc
	 */
	public void checkValidation(DataField appliesToField, DataFormat rootFormat, String formula, String actionMessage, ValidationMessageListener listener, String name) {
		// The qualified field name is taken once up front because it is appended to every error
		// message below.
		String forFieldStr = appliesToField.getQualifiedName();
		DesignerType designerType = null;
		DataFormatContext cxt;
		try {
			cxt = DataFormatContext.getDataFormatContext(rootFormat, rootFormat, null);
			cxt.setDefaultField(appliesToField);
			//Check formula syntax and boolean data type
			cxt.checkFormulaValidationType(formula);
			// A null or empty action message skips the string type check entirely.
			if (actionMessage != null && actionMessage.length() > 0) {
				
				//check action message is of string type
				cxt.reset();
				cxt.setDefaultField(appliesToField);
				Object type = cxt.getFormulaType(actionMessage);
				try {
					designerType = com.ixnodor.transform.design.DataTypeConstants.toDesignerType(type);
					if (!com.ixnodor.transform.design.DataTypeConstants.DESIGNER_STRING_TYPE.equals(designerType)) {
						listener.validationError("DV1012", 
										"Data type of action message is not a string in validation '" +name+"', " +forFieldStr , 
										appliesToField, "Action Message");						
					}
				} catch (DataTypeException e) {
					// A type that cannot be mapped to a designer type gets the same DV1012 error
					// as a non-string type.
					listener.validationError("DV1012",
							"Data type of action message is not a string in validation '" +name+"', " +forFieldStr , 
							appliesToField, "Action Message");
				}
					
			}
			
		} catch (FormulaException e) {
			// A formula error in either formula is reported as DF1200 and stops any further
			// checks.
			listener.validationError("DF1200",
			e.getMessage()+". Formula error in validation '" +name+"' "+forFieldStr , 
			appliesToField, "Action Message");
		}		
		
	}

}
