/*
 * Provides the base for message validations: validate hands the object to the subclass's
 * AbstractValidationRules, between enter and exit events on the "validate" OperationInfo. init
 * must run first, since prepareEntityInfo sets validationOperationInfo and the shared
 * instanceEntityInfo. EntityInfo is built once per concrete class under a lock on that class, and
 * it is kept in a static WeakClassLocal that is separate from the mapping cache.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.OperationInfo;

import java.util.List;

public abstract class AbstractMessageValidation 
	extends AbstractServiceElement implements MessageValidation {

	private final String validationName;

	private static final String VALIDATE_OPERATION = "validate";

	/**
	 * Stays null until init has run.
	 */
	OperationInfo validationOperationInfo; 
	
	public AbstractMessageValidation(String validationName) {
		super(validationName, "Message Validation");
		this.validationName = validationName;
		setLogger(LogFactory.getMappingLog(this, validationName));
	}

	protected void init() {
		prepareEntityInfo();
	}

	public void validate(DataObject no, ExceptionHandler exceptionHandler,
			TransformContext cxt) throws TransformException {
		
		trace("mapping");
		onOperationEnter(validationOperationInfo, "Source", no, cxt);
		try {
			// A Throwable from the rules goes to handleTransformException, and onOperationExit
			// still runs in the finally block.
			getValidationRules().validate(no, exceptionHandler, cxt);
		}
		catch(Throwable e) { handleTransformException(e); return; }
		finally {
			onOperationExit(validationOperationInfo);
		}
	}
	
	public abstract AbstractValidationRules getValidationRules();
		
	static WeakClassLocal staticEntityInfo = new WeakClassLocal();

	EntityInfo prepareEntityInfo() {
		EntityInfo entityInfo;
		// The class lock keeps concurrent first calls from building two EntityInfo objects for one
		// class; the validation rule locations are attached only on that first build.
		synchronized(getClass()) {
			entityInfo = (EntityInfo)staticEntityInfo.get(getClass());
			if(entityInfo == null) {
				entityInfo = new EntityInfo(getEntityName(), getEntityType(), getClass());
				OperationInfo mapOperationInfo = new OperationInfo(entityInfo, VALIDATE_OPERATION);
				entityInfo.addOperation(mapOperationInfo);
				AbstractValidationRules mappingRules = getValidationRules();
				List locations = mappingRules.getLocations();
				mapOperationInfo.addLocations(locations);
				staticEntityInfo.put(getClass(), entityInfo);
			}
			this.instanceEntityInfo = entityInfo;
			this.validationOperationInfo = entityInfo.getOperationInfo(VALIDATE_OPERATION);
		}
		return null;
	}

}
