/*
 * Copies each record of a parsed OrderCSV message into a new Records element of an Order message,
 * one output record per input record and in the same order. Account Number, Symbol, Price and
 * Quantity are copied only when the source value is present. Order Type is translated to a
 * one-letter code, and a missing Trade Date is replaced with the current date.
 */
package com.evsano.mapping;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputMappingRules;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.DateFunctions;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.external.ordercsv.OrderCSVRecordData;
import com.evsano.internal.order.OrderNormalizedObject;

public class OrderCSVToOrderMappingRules extends InputMappingRules
{

	public OrderCSVToOrderMappingRules(AbstractServiceElement serviceElement) {
		super(serviceElement);
	}
	
	protected void mapFields0(ExternalObject __in$ExternalObject, NormalizedObject __out$InternalMessage, TransformContext __cxt) throws TransformException 
	{ 
		OrderCSVExternalObject nobjOrderCSV = (OrderCSVExternalObject)__in$ExternalObject;
		OrderNormalizedObject nobjOrder = (OrderNormalizedObject)__out$InternalMessage;
		com.evsano.external.ordercsv.OrderCSVHeader header = (com.evsano.external.ordercsv.OrderCSVHeader)nobjOrderCSV.getHeader();
		com.evsano.external.ordercsv.OrderCSVRecordData dataObjOrderCSV = (com.evsano.external.ordercsv.OrderCSVRecordData)nobjOrderCSV.getData();
		com.evsano.external.ordercsv.OrderCSVTrailer trailer = (com.evsano.external.ordercsv.OrderCSVTrailer)nobjOrderCSV.getTrailer();
		DataObjectSection sec$nobjOrder$Records = nobjOrder.getRecords();
		com.evsano.external.ordercsv.OrderCSVRecordData.Records dataObjOrderCSV$Records;
		OrderNormalizedObject.Records nobjOrder$Records;
		int secIt$RecordsLoop;
		int secIt$Records;
		
		DataObjectSection sec$dataObjOrderCSV$Records = dataObjOrderCSV.getRecords();
		
		// secIt$Records is reset to the loop counter on every pass, so both always hold the same
		// index and each source record is read exactly once.
		for (secIt$RecordsLoop=0, secIt$Records=0; secIt$RecordsLoop<sec$dataObjOrderCSV$Records.getElementCount(); secIt$RecordsLoop++, secIt$Records=secIt$RecordsLoop)
		{
			{ dataObjOrderCSV$Records = (OrderCSVRecordData.Records)sec$dataObjOrderCSV$Records.getElement(secIt$Records);
			// The record is bound to the target section on construction and added to it before any
			// field is set.
			nobjOrder$Records = new OrderNormalizedObject.Records(sec$nobjOrder$Records);
			sec$nobjOrder$Records.addElement(nobjOrder$Records);
			// Each setCurrentDestinationField call names the Records index of the field about to
			// be written.
			setCurrentDestinationField(nobjOrder$Records, 0);
			// When the source field is null the setter is skipped, leaving the destination field
			// unset for the not-null checks in OrderValidationRules to report.
			if (dataObjOrderCSV$Records.isNotNull(0))
				nobjOrder$Records.setAccount_Number(dataObjOrderCSV$Records.getAccount_Number());
			
			setCurrentDestinationField(nobjOrder$Records, 1);
			// Only a value equal to BUY becomes B; every other value, for example SELL, becomes S,
			// so this field is always set.
			nobjOrder$Records.setOrder_Type((TextFunctions.equal((String)dataObjOrderCSV$Records.getField(1), "BUY") ? "B" : "S"));
			setCurrentDestinationField(nobjOrder$Records, 2);
			if (dataObjOrderCSV$Records.isNotNull(2))
				nobjOrder$Records.setSymbol(dataObjOrderCSV$Records.getSymbol());
			
			setCurrentDestinationField(nobjOrder$Records, 3);
			if (dataObjOrderCSV$Records.isNotNull(3))
				nobjOrder$Records.setPrice(dataObjOrderCSV$Records.getPrice());
			
			setCurrentDestinationField(nobjOrder$Records, 4);
			if (dataObjOrderCSV$Records.isNotNull(4))
				nobjOrder$Records.setQuantity(dataObjOrderCSV$Records.getQuantity());
			
			setCurrentDestinationField(nobjOrder$Records, 5);
			// A null source date becomes today's date, which passes rule E1 because today is not
			// after today.
			nobjOrder$Records.setTrade_Date((dataObjOrderCSV$Records.isNull(5) ? 
					DateFunctions.today() : dataObjOrderCSV$Records.getTrade_Date()));
			
			}
		}
	}
}
