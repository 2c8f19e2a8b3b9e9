/*
 * Validates a normalized Order in three stages: validate0 applies rule E1 to each Records element,
 * then runs the inherited XPath validations, then checkNotNull asserts that all six fields of
 * every record are set.
 */
package com.evsano.internal.order;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.InternalMessageValidationRules;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;

public class OrderValidationRules extends InternalMessageValidationRules
{

	public OrderValidationRules(AbstractServiceElement serviceElement) {
		super(serviceElement);
	}
	
	protected void checkNotNull(NormalizedObject nObj) throws TransformException 
	{
		OrderNormalizedObject nobjOrder = (OrderNormalizedObject)nObj;
		checkNotNull$Records(nobjOrder.getRecords());
	}
	
	/**
	 * Walks the section by position from 0 to getElementCount() - 1; an empty section passes
	 * without any check.
	 */
	void checkNotNull$Records(DataObjectSection sec$nobjOrder$Records) throws TransformException 
	{
		OrderNormalizedObject.Records nobjOrder$Records;
		int secIt$Records;
		for (secIt$Records=0; secIt$Records<sec$nobjOrder$Records.getElementCount(); secIt$Records++) 
			{ nobjOrder$Records = (OrderNormalizedObject.Records)sec$nobjOrder$Records.getElement(secIt$Records);
		{		
			// Indexes 0 to 5 cover every Records field, so no field of a record may be missing.
			assertNotNull(nobjOrder$Records, 0);
			assertNotNull(nobjOrder$Records, 1);
			assertNotNull(nobjOrder$Records, 2);
			assertNotNull(nobjOrder$Records, 3);
			assertNotNull(nobjOrder$Records, 4);
			assertNotNull(nobjOrder$Records, 5);
			
		}
		
		}
	}

	protected void validate0(DataObject tempObj0) throws TransformException 
	{
		OrderNormalizedObject nobjOrder = (OrderNormalizedObject)tempObj0;
		DataObjectSection sec$nobjOrder$Records = nobjOrder.getRecords();
		OrderNormalizedObject.Records nobjOrder$Records;
		int secIt$Records;
		for (secIt$Records=0; secIt$Records<sec$nobjOrder$Records.getElementCount(); secIt$Records++) 
			{ nobjOrder$Records = (OrderNormalizedObject.Records)sec$nobjOrder$Records.getElement(secIt$Records);
		{		
			setCurrentRule("E1");
			// The isNotNull guard skips records without a date, which checkNotNull reports
			// instead. For a trade date of tomorrow, lessEqual returns false and the error reads
			// Trade Date, the date, then is in the future., tied to field 5; a date of today
			// passes.
			if (nobjOrder$Records.isNotNull(5) && !DateFunctions.lessEqual(nobjOrder$Records.getTrade_Date(), DateFunctions.today()))
			{
				throwFieldInvalid(TextFunctions.concat(TextFunctions.concat("Trade Date ", nobjOrder$Records.getTrade_Date()), " is in the future."), "E1", "E1", "error", true, nobjOrder$Records, 5);
			}
			
		}
		
		}
		// The not-null checks run last, after rule E1 and the XPath validations.
		executeXPathValidations(nobjOrder);
		checkNotNull(nobjOrder);
	}
	
}
