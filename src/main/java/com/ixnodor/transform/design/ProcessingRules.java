/*
 * Groups three rule sets built for one data format (validation rules plus preprocessing and
 * postprocessing business rules) and passes each project operation on to all three: validate,
 * find, diff, platform references and field dependencies. The validation set is visited first in
 * validate, find and diff. Platform references and dependencies visit the preprocessing set first.
 * Listener output and list contents follow that order.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessingRules extends DesignElement implements Referencing {
    DataFormat dataFormat;
	BusinessProcessingRule preprocessingRules;
	BusinessProcessingRule postprocessingRules;
	private ValidationRules validationRules;
	private static final long serialVersionUID = -8087809532704645764L;
	
	public ProcessingRules(String name, DataFormat dataFormat) {
        super(name);
		this.dataFormat = dataFormat;
		// All three children are created here with fixed names and the same format, so after
		// construction the getters return non-null rule sets.
		validationRules = new ValidationRules("Default", dataFormat);
		preprocessingRules = new BusinessProcessingRule("Preprocess", dataFormat);
		postprocessingRules = new BusinessProcessingRule("Postprocess", dataFormat);
		// Only the validation set is marked read-write here; the two business rule sets keep
		// whatever state their own constructor gives them.
		validationRules.setReadWriteState(ReadWriteEnum.READ_WRITE);
	}

	public void validate(ValidationMessageListener listener) {		
		validationRules.validate(listener);
		preprocessingRules.validate(listener);
		postprocessingRules.validate(listener);		
	}

	
	public String getContentName() {
		// The name comes from an InternalMessage parent when there is one, otherwise from the data
		// format; a parent named "Order" gives "OrderProcessingRules".
		IDesignElement formatElm = getParent();
		if (formatElm instanceof InternalMessage) {
			return ((InternalMessage)formatElm).getName() + "ProcessingRules";
		} else {
			return dataFormat.getContentName() + "ProcessingRules";
		}
	}
	
	public DataFormat getDataFormat() {
		return dataFormat;
	}
	
	public BusinessProcessingRule getPreprocessingRules() {
		return preprocessingRules;
	}
	public BusinessProcessingRule getPostprocessingRules() {
		return postprocessingRules;
	}
	
	

	
	public ValidationRules getValidationRules() {
		return validationRules;
	}
	
	public String[] getPlatformReferences() {
		ArrayList refs = new ArrayList();
		refs.addAll(Arrays.asList(preprocessingRules.getPlatformReferences()));		
		refs.addAll(Arrays.asList(validationRules.getPlatformReferences()));
		refs.addAll(Arrays.asList(postprocessingRules.getPlatformReferences()));
		// Joins the three arrays in preprocess, validation, postprocess order; duplicate
		// references are kept because a plain ArrayList collects them.
		return (String[])refs.toArray(new String[refs.size()]);
	}

	
	public void find(DesignElementFindProperties findProperties,
		FindMessageListener listener) {			
		validationRules.find(findProperties, listener);
		preprocessingRules.find(findProperties, listener);
		postprocessingRules.find(findProperties, listener);			
	}
	
	public void diff(IDesignElement with, DiffMessageListener listener) {		
		// The cast requires the other element to be a ProcessingRules, otherwise
		// ClassCastException; the children are then compared pairwise by role.
		ProcessingRules prules = (ProcessingRules)with;
		validationRules.diff(prules.validationRules, listener);
		preprocessingRules.diff(prules.preprocessingRules, listener);
		postprocessingRules.diff(prules.postprocessingRules, listener);
	}
	
	public boolean getDependencies(DataField fld, List dependencies) {		
		// Returns true only when at least one child appended something; entries already in the
		// list before the call don't count.
		int oldSize = dependencies.size();
		preprocessingRules.getDependencies(this, fld, dependencies);		
		validationRules.getDependencies(this, fld, dependencies);		
		postprocessingRules.getDependencies(this, fld, dependencies);		
		if (dependencies.size() > oldSize) {
			return true;
		} else {
			return false;		
		}
	}

	
}
