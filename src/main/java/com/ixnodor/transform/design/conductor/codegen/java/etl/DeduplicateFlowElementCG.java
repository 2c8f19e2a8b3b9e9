/*
 * Generates Java source text that removes records with duplicate key values from an input section
 * through the runtime deDuplicateSorted call. Before the call it declares a section for the
 * duplicates, built from the input only when a duplicates variable is named and null otherwise.
 * After the call it sets the result, and the duplicates when captured, into their variables. Its
 * static helpers for key-name arrays and the optional side section are also used by the aggregate,
 * denormalize, filter and group generators.
 */
package com.ixnodor.transform.design.conductor.codegen.java.etl;

import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.codegen.AbstractFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.AbstractServiceElementFlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.etl.DeduplicateFlowElement;
import com.ixnodor.transform.design.conductor.etl.KeyFieldInfo;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;

public class DeduplicateFlowElementCG extends AbstractFlowElementCG {

	public static final String FUNCTION_CLASS_NAME = 
		"com.ixnodor.transform.runtime.etl.CachedSectionFunctions";
	/**
	 * Local variable names in the generated code; the output sets read these exact names.
	 */
	public static final String DEDUP_OUT = "dedupOut";
	public static final String DEDUP_DUPLICATE_OUT = "dedupDuplicateOut";

	public DeduplicateFlowElementCG() {
	}

	public String generateExecuteFlowElementCode(FlowElement elm,
			FlowElementCGContext cxt) throws CGException {

		AggregateFlowElementCG.addImportNamespace(cxt);
		DeduplicateFlowElement deduplicateFlowElement = (DeduplicateFlowElement) elm;
		StringBuffer invokeCode = new StringBuffer();
		String inputVariableName = deduplicateFlowElement.getInputVariableName();
		String getInputMessage = cxt.generateFormulaGetNoNull(inputVariableName, invokeCode, 
				elm, ParseFlowElement.INPUT);

		// Each time we execute we want to create a new context
		AbstractServiceElementFlowElementCG.generateNewContextCode(deduplicateFlowElement, invokeCode, cxt);
		
		// First create the variable that will hold the duplicates
		String duplicatesVariableName = deduplicateFlowElement.getDuplicatesVariableName();
		// The declaration is appended before the call so DEDUP_DUPLICATE_OUT is in scope as its
		// last argument; with no duplicates variable it holds null.
		boolean captureDuplicates = createSectionOrNull(getInputMessage, DEDUP_DUPLICATE_OUT, 
						duplicatesVariableName, invokeCode);
		invokeCode.append(";").append(lineSeparator);
		List sortByInfos = deduplicateFlowElement.getKeyFieldInfo();
		String fieldNames = prepareFieldNameArray(elm, sortByInfos, invokeCode, cxt);

		invokeCode.append("DataObjectSection ").append(DEDUP_OUT).append(" = ");
		
		invokeCode.append(FUNCTION_CLASS_NAME).append(".").append("deDuplicateSorted").append("(");
		
		invokeCode.append(getInputMessage).append(", ");
		invokeCode.append(fieldNames).append(", ");
		invokeCode.append(deduplicateFlowElement.isSort()).append(", ");
		// The option becomes a constant reference, e.g. First becomes
		// CachedSectionFunctions.FIRST.
		invokeCode.append(getDuplicateOptionEnum(deduplicateFlowElement.getDuplicateOption()))
				.append(",").append(DEDUP_DUPLICATE_OUT);
		invokeCode.append(");").append(lineSeparator);
		
		// Now set the output
		cxt.generateFormulaSet(deduplicateFlowElement.getOutputVariableName(), DEDUP_OUT, invokeCode,
				deduplicateFlowElement, ParseFlowElement.OUTPUT);
		// Now set the duplicate variable
		if(captureDuplicates) {
			// Set only when a duplicates section was created; with null there is nothing to store.
			cxt.generateFormulaSet(deduplicateFlowElement.getDuplicatesVariableName(), DEDUP_DUPLICATE_OUT, invokeCode,
					deduplicateFlowElement, ParseFlowElement.OUTPUT);
		}
		return invokeCode.toString();
	}

	/**
	 * Builds array-initializer text of the key field literals, e.g. two keys give "new String[]
	 * {lit0, lit1}", each literal coming from toLiteral with labels KeyField0 and KeyField1; an
	 * empty list gives "new String[] {}". Since toLiteral is given invokeCode, callers here run
	 * this before starting the call line.
	 */
	public static String prepareFieldNameArray(FlowElement elm, List sortByInfos, 
			StringBuffer invokeCode, FlowElementCGContext cxt) throws CGException {
		String fieldNames = "new String[] {";
		for(int i = 0; i < sortByInfos.size(); i ++) {
			KeyFieldInfo keyFieldInfo = (KeyFieldInfo) sortByInfos.get(i);
			String fieldName = keyFieldInfo.getFieldName();
			// The separator goes only before the second and later entries.
			if(i > 0) {
				fieldNames += ", ";
			}
			String keyLiteral = AbstractServiceElementFlowElementCG.toLiteral(fieldName, invokeCode, cxt, elm,
				"KeyField" + i);
			fieldNames += keyLiteral;
		}
		fieldNames += "}";
		return fieldNames;
	}

	/**
	 * Appends a full declaration statement and returns true exactly when duplicatesVariableName is
	 * non-empty; callers use the result to decide whether to set that variable after the call.
	 */
	static boolean createSectionOrNull(String getInputMessage, String variableName,
			String duplicatesVariableName, StringBuffer invokeCode ) {
		invokeCode.append("DataObjectSection ").append(variableName).append(" = ");
		boolean captureDuplicates = StringUtils.isNotEmpty(duplicatesVariableName);
		if(captureDuplicates) {
			invokeCode.append(FUNCTION_CLASS_NAME)
				.append(".").append("createSectionBasedOn").append("(").append(getInputMessage)
				.append(")");
		} else {
			invokeCode.append("null");
		}
		invokeCode.append(";").append(lineSeparator);
		return captureDuplicates;
	}

	/**
	 * Maps the option to runtime constant text; an option matching none of the three, including
	 * null, falls back to the literal "0".
	 */
	private String getDuplicateOptionEnum(DeduplicateFlowElement.DuplicateOption duplicateOption) {
		if(duplicateOption == DeduplicateFlowElement.DuplicateOption.First) {
			return FUNCTION_CLASS_NAME + ".FIRST";
		} else if(duplicateOption == DeduplicateFlowElement.DuplicateOption.Last) {
			return FUNCTION_CLASS_NAME + ".LAST";
		} else if(duplicateOption == DeduplicateFlowElement.DuplicateOption.Remove) {
			return FUNCTION_CLASS_NAME + ".REMOVE";
		}
		return "0";
	}
}
