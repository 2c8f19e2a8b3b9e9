/*
 * Builds, once for each concrete message class, an EntityInfo that describes the class's parse,
 * validate and serialize operations. It then binds every new instance to that shared EntityInfo.
 * The parse operation takes its locations from the parser node, and the validate operation gathers
 * the locations of every validator. The serialize operation gets no locations. Subclasses provide
 * the parser node and the validators, and they must call init so that the operation fields get
 * filled.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.OperationInfo;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class BaseMessage extends AbstractServiceElement {

	public static final String PARSE_OPERATION = "parse";
	public static final String VALIDATE_OPERATION = "validate";
	public static final String SERIALIZE_OPERATION = "serialize";

	public static final String OPERATION_SIMPLE_VARIANT = "";
	public static final String OPERATION_VARIANT = "2";

	public static final String MESSAGE_VAR_NAME = "messageObj";
	public static final String RAW_INPUT_VAR_NAME = "input";

	protected OperationInfo parseOperationInfo;
	protected OperationInfo serializeOperationInfo;
	protected OperationInfo validateOperationInfo;

	protected BaseMessage(String entityName, String entityType) {
		super(entityName, entityType);
	}

	protected void init() {
		prepareEntityInfo();
	}

	/**
	 * The cache key is the concrete Class object, so every instance of one subclass shares a
	 * single EntityInfo.
	 */
	static WeakClassLocal messageEntityInfo = new WeakClassLocal();

	EntityInfo prepareEntityInfo() {
		// Locking on the class means only one thread builds a class's EntityInfo, while other
		// threads wait and then read the cached one.
		synchronized (getClass()) {
			EntityInfo entityInfo = (EntityInfo) messageEntityInfo.get(getClass());
			if (entityInfo == null) {
				entityInfo = new EntityInfo(getEntityName(), getEntityType(),
						getClass());
				prepareOperations(entityInfo);
				messageEntityInfo.put(getClass(), entityInfo);
			}
			instanceEntityInfo = entityInfo;

			// This runs for every instance, including cache hits, so each object's operation
			// fields are always set. It has to come after prepareOperations, because it looks the
			// operations up by name.
			loadOperations(entityInfo);
		}
		return null;
	}

	protected void loadOperations(EntityInfo entityInfo) {
		parseOperationInfo = entityInfo.getOperationInfo(PARSE_OPERATION);
		validateOperationInfo = entityInfo.getOperationInfo(VALIDATE_OPERATION);
		serializeOperationInfo = entityInfo.getOperationInfo(SERIALIZE_OPERATION);
	}

	/**
	 * These locals shadow the protected fields of the same names. The fields are only assigned
	 * later, in loadOperations.
	 */
	protected void prepareOperations(EntityInfo entityInfo) {
		OperationInfo parseOperationInfo = new OperationInfo(entityInfo,
				PARSE_OPERATION);
		entityInfo.addOperation(parseOperationInfo);
		{
			OperationNode parserNode = getParserNode();
			List parseLocations = parserNode.getLocations();
			parseOperationInfo.addLocations(parseLocations);
		}

		OperationInfo validateOperationInfo = new OperationInfo(entityInfo,
				VALIDATE_OPERATION);
		entityInfo.addOperation(validateOperationInfo);
		{
			Collection validators = getValidators();
			Iterator iter = validators.iterator();
			while (iter.hasNext()) {
				// Every element returned by getValidators must be an AbstractValidationRules, or
				// this cast throws a ClassCastException.
				AbstractValidationRules abstractValidationRules = (AbstractValidationRules) iter.next();
				List validateLocations = abstractValidationRules.getLocations();
				validateOperationInfo.addLocations(validateLocations);
			}

		}

		OperationInfo serializeOperationInfo = new OperationInfo(entityInfo, SERIALIZE_OPERATION);
		entityInfo.addOperation(serializeOperationInfo);
	}

	protected abstract Collection getValidators();

	protected abstract OperationNode getParserNode();

}
