/*
 * Implements an internal message that parses and serializes its normalized object in the format
 * named by the context property "message.format", and runs named business processing rules and
 * validators against it. Validators and processing rules sit in name-keyed maps filled through
 * addValidator and addProcessing, and validators missing there are fetched from the lookup context
 * and cached. handleNormalizedObject drives a full pass: it sets up triggers, runs the
 * "Preprocess" rule, then "Postprocess", then validation, persists only when a persistence manager
 * is found and alwaysPersist is set, and fires the new-message trigger. The "process" operation
 * info is built in prepareOperations and read back in loadOperations, and process and process2
 * report enter and exit against it. The persistence manager, trigger context factory, meta info
 * and message formats are each resolved on first use and kept in fields.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.io.DataObjectIO;
import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.util.StringUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * 
 * An internally generated message.
 *
 * Internally generated message, process a NormalizedObject by executing the specified business processing rules
 * on it.
 * 
 *
 */
public abstract class AbstractInternalMessage extends AbstractMessage implements InternalMessage, BusinessTransaction {
	/**
	 * Handed to the trigger context factory in getTriggers; setInternalMessageObject only takes
	 * effect on triggers if called before the first getTriggers, because the factory is not
	 * rebuilt after triggerInitialized is set.
	 */
	private BusinessTransaction businessTransactionObject = this;
	/**
	 * Becomes true once the trigger context factory is attached and is never reset, so the factory
	 * is set at most once.
	 */
	private boolean triggerInitialized;
	// Should messages be persisted always.
	private boolean alwaysPersist = false; 
	protected InternalMessageValidationRules defaultValidator;
	/**
	 * Holds both locally added validators and ones found through lookupValidator, so a lookup
	 * happens at most once per successfully resolved name.
	 */
	Map validators = new HashMap(); // maps Validator name to Validator object
	Map processingMap = new HashMap(); // maps BusinessProcessingRules name to BusinessProcessingRules object
	MessageXMLSupport messageXMLSupport = new MessageXMLSupport(this);
	MessageJSONSupport messageJSONSupport = new MessageJSONSupport(this);
	/**
	 * Caches only formats found through the system loader; formats found through the lookup
	 * context are searched again on every call.
	 */
	Map<String,IMessageFormat> messageFormatMap= new HashMap<String,IMessageFormat>();
	/**
	 * Filled on first call to getDataObjectMetaInfo from a freshly created object.
	 */
	DataObjectMetaInfo dataObjectMetaInfo;
	/** Preprocessing node name */
	public static final String PREPROCESSING_NODE_NAME = "Preprocess";
	/** Postprocessing node name */
	public static final String POSTPROCESSING_NODE_NAME = "Postprocess";
	/**
	 * When this stays null no lookup is attempted, so getPersistenceManager returns null and
	 * handleNormalizedObject skips persisting.
	 */
	protected String pmLookupName;
	private Triggers triggers;
	private PersistenceManager persistenceManager;
	/**
	 * Stays null until loadOperations runs, and is passed as-is to the operation enter and exit
	 * hooks.
	 */
	private OperationInfo processOperationInfo;
	private static final String PROCESS_OPERATION = "process";
	

	/**
	 * Constructor
	 * @param messageName message name
	 */
	protected AbstractInternalMessage(String messageName) {
		super(messageName, "Internal Message");
	}

	protected OperationNode getParserNode() {
		return messageXMLSupport.getParser();
	}

	/**
	 * Add ValidatorNode.
	 * @param name Name of the Validator node
	 * @param validator local implementation of the ValidatorNode.
	 */
	public void addValidator(String name, AbstractValidationRules validator) {
		// A second validator under the same name replaces the first.
		validators.put(name, validator);
	}

	protected Collection getValidators() {
		return validators.values();
	}

	protected Collection getProcessingRules() {
		return processingMap.values();
	}

	/**
	 * Add BusinessProcessingNode.
	 * @param name Name of the BusinessProcessingNode
	 * @param businessProcessingRules local implementation of the BusinessProcessingNode.
	 */
	public void addProcessing(String name, BusinessProcessingRules businessProcessingRules) {
		processingMap.put(name, businessProcessingRules);
	}

	private BusinessProcessingRules getBusinessProcessingRules(String name) {
		return (BusinessProcessingRules) processingMap.get(name);
	}

	public void setInternalMessageObject(BusinessTransaction businessTransactionObject) {
		this.businessTransactionObject = businessTransactionObject;
	}

	public BatchParser getBatchParser() {
		return null;
	}

	public PhasedParser getPhasedParser() throws RemoteException {
		return new InternalMessageInputParser(this);
	}

	public PhasedWriter getPhasedWriter() throws RemoteException {
		return new InternalMessageOutputWriter(this);
	}

	/**
	 * Each call yields a new normalized object from createNormalizedObject, which parse and
	 * getDataObjectMetaInfo rely on.
	 */
	public DataObject createObject() throws RemoteException {
		return createNormalizedObject();
	}

	public PersistenceManager getPersistenceManager() throws TransformException {
		initPersistenceManager();
		return persistenceManager;
	}

	protected void setPersistenceManagerName(String pmLookupName) {
		this.pmLookupName = pmLookupName;
	}

	/**
	 * The field is set only on a successful lookup; a NamingException leaves it null, so the next
	 * call retries, and is reported as SRT326 with the lookup name and the cause attached.
	 */
	private void initPersistenceManager() throws TransformException {
		if (persistenceManager == null && pmLookupName != null) {
			try {
				persistenceManager = getLookupContext().lookupPersistenceManager(pmLookupName);
			} catch (NamingException e) {
				TransformException te = TransformException.createFormatted("SRT326", pmLookupName);
				te.setDetail(e);
				throw te;
			}
		}
	}

	/**
	 * Formats accepted by isVolanteFormat fill the new object in place from the raw bytes, "json"
	 * and "xml" (compared ignoring case) return an object built by the support classes using only
	 * the new object's message name, a missing property means XML, and any other name goes to
	 * getMessageFormat, which throws if none matches.
	 */
	public DataObject parse(InputSource source, ExceptionHandler exceptionHandler, 
			TransformContext cxt) throws TransformException, RemoteException {
		NormalizedObject nObj = createNormalizedObject();
		String messageFormat=(String) cxt.getProperty("message.format");
		if(isVolanteFormat(messageFormat)) {
			DataObjectIO.parse(nObj, source.getAsBytes());
		} else if ("json".equalsIgnoreCase(messageFormat)) {
			return messageJSONSupport.parseMessage(nObj.getMessageName(), exceptionHandler, source, cxt);
		} else if(messageFormat == null || "xml".equalsIgnoreCase(messageFormat)){
			return messageXMLSupport.parseMessage(nObj.getMessageName(), exceptionHandler, source, cxt);
		} else {
			getMessageFormat(messageFormat).parse(nObj, exceptionHandler, source, cxt);
		}
		return nObj;
	}

	public void validate(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
		// Always uses defaultValidator, whatever validators were added by name.
		executeValidation(defaultValidator, obj, exceptionHandler,cxt);
	}
	
	protected void validate(String name, DataObject obj, ExceptionHandler exceptionHandler, 
			TransformContext cxt) throws TransformException {
		Validator validator = getValidatorByName(name);
		executeValidation(validator, obj, exceptionHandler,cxt);
	}
	
	/**
	 * The local map is checked first; otherwise the validator is looked up under the name built by
	 * AbstractExternalMessage.getMessageValidationName, cached on success, and an unresolved name
	 * throws TransformRuntimeException naming both the validator and the message.
	 */
	private Validator getValidatorByName(String name) {
		Validator validator = (Validator)validators.get(name);
		if (validator == null) {
			validator = lookupValidator(getMessageName(), name);
			if (validator == null)
				throw new TransformRuntimeException("Validator by name '" 
					+ name + "' is not defined for the message '"	+ getMessageName() + "'");
			validators.put(name, validator);
		}
		return validator;
	}

	static Validator lookupValidator(String messageName, String name) {
		try {
			LookupContext  lookupContext= LookupContextFactory.getLookupContext();
			return lookupContext.lookupValidation(AbstractExternalMessage.getMessageValidationName(messageName, name));
		} catch (NamingException e) {
		}
		return null;
	}
	static public void executeValidation(Validator validator, DataObject externalObject,
			ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
		try {
			validator.validate(externalObject, exceptionHandler, cxt);
		} catch (RemoteException e) {
			throw new TransformException(e.getMessage(), e);
		}
	}

	DataObjectMetaInfo getDataObjectMetaInfo() throws RemoteException {
		if (dataObjectMetaInfo == null) {
				dataObjectMetaInfo = createObject().getMetaInfo();
		}
		return dataObjectMetaInfo;
	}

	/**
	 * Uses the same format dispatch as parse, but always with DRACONIAN_EXCEPTION_HANDLER, unlike
	 * serializeMessage, which takes the caller's handler.
	 */
	public void serialize(DataObject obj, OutputDevice device, TransformContext cxt) throws TransformException, RemoteException {
		String messageFormat=(String) cxt.getProperty("message.format");
		if(isVolanteFormat(messageFormat)) {
			device.write(DataObjectIO.serialize(obj));
		} else if ("json".equalsIgnoreCase(messageFormat)) {
			RawMessage rawOutputMessage = messageJSONSupport.write(obj, getDataObjectMetaInfo(), DRACONIAN_EXCEPTION_HANDLER, cxt);
			device.write(rawOutputMessage);
		} else if(messageFormat == null || "xml".equalsIgnoreCase(messageFormat)){
			RawMessage rawOutputMessage = messageXMLSupport.write(obj, getDataObjectMetaInfo(), DRACONIAN_EXCEPTION_HANDLER, cxt);
			device.write(rawOutputMessage);
		} else {
			device.write(getMessageFormat(messageFormat).write(obj, getDataObjectMetaInfo(), DRACONIAN_EXCEPTION_HANDLER, cxt));
		}
	}

	public RawMessage serializeMessage(DataObject obj,
			ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException {
		String messageFormat=(String) cxt.getProperty("message.format");
		if(isVolanteFormat(messageFormat)) {
			// Binary output is wrapped in a ByteArrayInputSource so every branch returns a
			// RawMessage.
			return new ByteArrayInputSource(DataObjectIO.serialize(obj));
		} else if ("json".equalsIgnoreCase(messageFormat)) {
			return messageJSONSupport.write(obj, getDataObjectMetaInfo(), exceptionHandler, cxt);
		} else if(messageFormat == null || "xml".equalsIgnoreCase(messageFormat)){
			return messageXMLSupport.write(obj, getDataObjectMetaInfo(), exceptionHandler, cxt);
		} else {
			return getMessageFormat(messageFormat).write(obj, getDataObjectMetaInfo(), exceptionHandler, cxt);
		}
	}

	/**
	 * Appends to the caller's rawMessage instead of creating a new one, so several objects can be
	 * written into one message.
	 */
	public void serializeMessage(DataObject obj, RawMessage rawMessage,
			ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException, RemoteException {
		String messageFormat=(String) cxt.getProperty("message.format");
		if(isVolanteFormat(messageFormat)) {
			rawMessage.append(DataObjectIO.serialize(obj));
		} else if ("json".equalsIgnoreCase(messageFormat)) {
			messageJSONSupport.write(obj, getDataObjectMetaInfo(), rawMessage, exceptionHandler, cxt);
		} else if(messageFormat == null || "xml".equalsIgnoreCase(messageFormat)){
			messageXMLSupport.write(obj, getDataObjectMetaInfo(), rawMessage, exceptionHandler, cxt);
		} else {
			 getMessageFormat(messageFormat).write(obj, getDataObjectMetaInfo(), rawMessage, exceptionHandler, cxt);
		}
	

	}

	/**
	 * Any Throwable from the rule goes to handleTransformException, and null is returned only if
	 * that call returns normally; the operation exit hook runs in every case.
	 */
	public DataObject process(String name, DataObject obj, TransformContext tcxt) throws TransformException {
		trace(PROCESS_OPERATION, "", name);
		onOperationEnter(processOperationInfo, "messageObj", obj, tcxt);
		try {
			return process(name, obj, DRACONIAN_EXCEPTION_HANDLER, tcxt);
		} catch (Throwable e) {
			handleTransformException(e);
			return null;
		} finally {
			onOperationExit(processOperationInfo);
		}
	}

	/**
	 * Throws for unknown names, so optional rules such as Preprocess and Postprocess are guarded
	 * with processingRuleExists before being called.
	 */
	private BusinessProcessingRules getProcessingRuleByName(String name) {
		BusinessProcessingRules validator = (BusinessProcessingRules) processingMap.get(name);
		if (validator == null)
			throw new TransformRuntimeException("Processing Rule by name '" + name + "' is not defined for the message '" + getMessageName()
					+ "'");
		return validator;
	}

	private boolean processingRuleExists(String name) {
		BusinessProcessingRules validator = (BusinessProcessingRules) processingMap.get(name);
		return validator != null;
	}

	private DataObject process(String name, DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
		BusinessProcessingRules businessProcessingRules = getProcessingRuleByName(name);
		// The rule works on the object in place, and the same instance is returned; a DataObject
		// that is not a NormalizedObject fails this cast.
		businessProcessingRules.process((NormalizedObject) obj, exceptionHandler, cxt);
		return obj;
	}

	/**
	 * Runs the named rule through OperationExecutor, which supplies the exception handler to the
	 * CascadedOperation and wraps the returned object in a Result; the trace tag "2" tells this
	 * path apart from process.
	 */
	public Result<DataObject> process2(final String name, final DataObject obj, final TransformContext tcxt) throws TransformException, RemoteException {
		try {
			trace(PROCESS_OPERATION, "2", name);
			onOperationEnter(processOperationInfo, "messageObj", obj, tcxt);
	
			return OperationExecutor.execute(this, new CascadedOperation<DataObject>() {
				@Override
				public DataObject run(ExceptionHandler exceptionHandler) throws TransformException, RemoteException {
					process(name, obj, exceptionHandler, tcxt);
					return obj;			
				}
			});
		} finally {
			onOperationExit(processOperationInfo);
		}
	}

	public DataObject preprocess(DataObject obj, TransformContext tcxt) throws TransformException {
		if (processingRuleExists(PREPROCESSING_NODE_NAME)) 
			return process(PREPROCESSING_NODE_NAME, obj, tcxt);
		else
			return obj;
	}

	public Result<DataObject> preprocess2(DataObject obj, TransformContext tcxt) throws TransformException, RemoteException {
		if (processingRuleExists(PREPROCESSING_NODE_NAME)) 
			return process2(PREPROCESSING_NODE_NAME, obj, tcxt);
		else
			return new Result<DataObject>(obj, new ArrayList()); 
	}

	public DataObject postprocess(DataObject obj, TransformContext tcxt) throws TransformException {
		if (processingRuleExists(POSTPROCESSING_NODE_NAME)) 
			return process(POSTPROCESSING_NODE_NAME, obj, DRACONIAN_EXCEPTION_HANDLER, tcxt);
		else
			return obj;
	}

	public Result<DataObject> postprocess2(DataObject obj, TransformContext tcxt) throws TransformException, RemoteException {
		if (processingRuleExists(POSTPROCESSING_NODE_NAME)) 
			return process2(POSTPROCESSING_NODE_NAME, obj, tcxt);
		else
			return new Result<DataObject>(obj, new ArrayList());
	}

	public NormalizedObject processNormalizedObject(NormalizedObject obj, TransformContext tcxt)
			throws TransformException, RemoteException {
		return processNormalizedObject(obj, DRACONIAN_EXCEPTION_HANDLER, tcxt);
	}

	public Result<DataObject> processNormalizedObject2(final NormalizedObject obj, final TransformContext tcxt)
			throws TransformException, RemoteException {
		return OperationExecutor.execute(this, new CascadedOperation<DataObject>() {
			@Override
			public DataObject run(ExceptionHandler exceptionHandler) throws TransformException, RemoteException {
				processNormalizedObject(obj, exceptionHandler, tcxt);
				return obj;			
			}
		});
	}
	/**
	 * Runs Preprocess, then Postprocess, each only if registered, then the default validator, all
	 * with the same exception handler, and returns the same object.
	 */
	public NormalizedObject processNormalizedObject(NormalizedObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
		if (processingRuleExists(PREPROCESSING_NODE_NAME)) 
			process(PREPROCESSING_NODE_NAME, obj, exceptionHandler, cxt);
		if (processingRuleExists(POSTPROCESSING_NODE_NAME)) 
			process(POSTPROCESSING_NODE_NAME, obj, exceptionHandler, cxt);
		validate(obj, exceptionHandler, cxt);
		return obj;
	}
	public void handleNormalizedObject(NormalizedObject obj, TransformContext tcxt) throws TransformException {
		try {
			// Called first so the trigger context factory is attached before onNewMessage fires.
			getTriggers();
			processAll(obj, tcxt);
			if (getPersistenceManager() != null && alwaysPersist) {
				try {
					// The object returned by persist replaces the input, so the triggers and any
					// Error-Record see the persisted object.
					obj = getPersistenceManager().persist(obj);
				} catch (RemoteException e) {
					TransformException te = TransformException.createFormatted("SRT325");
					te.setDetail(e);
					throw te;
				}
			}
			if (triggers != null)
				triggers.onNewMessage(obj, tcxt);
		} catch (TransformRuntimeException re) {
			TransformException e = TransformException.createFormatted("SRT216", re.getMessage());
			e.setErrorPhase("Internal Message");
			e.setContextProperty("Error-Record", obj);
			e.setDetail(re);
			throw e;
		} catch (TransformException e) {
			if (e.getErrorPhase() == null)
				e.setErrorPhase("Internal Message");
			e.setContextProperty("Error-Record", obj);
			throw e;
		} catch (Exception re) {
			TransformException e = TransformException.createFormatted("SRT216", re.getMessage());
			e.setErrorPhase("Internal Message");
			e.setContextProperty("Error-Record", obj);
			e.setDetail(re);
			throw e;
		}

	}
	/**
	 * Returns null when no triggers were set; on a NamingException the flag stays false, so the
	 * next call retries, and the failure is reported as SRT275 with an empty first argument.
	 */
	protected Triggers getTriggers() throws TransformException {
		if (triggers != null && !triggerInitialized) {
			try {
				LookupContext lookupContext = getLookupContext();
				triggers.setTriggerContextFactory(new TriggerContextFactoryImpl(lookupContext, businessTransactionObject));
				triggerInitialized = true;
			} catch (NamingException e) {
				TransformException ex = TransformException.createFormatted("SRT275", new Object[] { "", e.getMessage() });
				ex.setDetail(e);
				throw ex;
			}

		}
		return triggers;
	}
	
	protected void setTriggers(Triggers triggers) {
		this.triggers = triggers;
	}
	
	public void onBatchStart(TransformContext cxt) throws TransformException,
			RemoteException {
		Triggers triggers = getTriggers();
		if (triggers != null)
			triggers.onBatchStart(cxt);
	}

	public void onBatchEnd(TransformContext cxt) throws TransformException,
			RemoteException {
		Triggers triggers = getTriggers();
		if (triggers != null)
			getTriggers().onBatchEnd(cxt);		
	}

	public Object invokeTrigger(Properties props) throws TransformException,
			RemoteException {
		Triggers triggers = getTriggers();
		if (triggers != null)
			return getTriggers().invokeTrigger(props);
		else
			return null;		
	}

	/**
	 * Goes through preprocess and postprocess, so a missing rule is skipped, and validation runs
	 * after both.
	 */
	protected void processAll(NormalizedObject inputObj, TransformContext cxt) throws TransformException {
		if (processingRuleExists(PREPROCESSING_NODE_NAME)) 
			preprocess(inputObj, cxt);
		if (processingRuleExists(POSTPROCESSING_NODE_NAME)) 
			postprocess(inputObj, cxt);
		validate(inputObj, cxt);
	}

	/**
	 * Merges the locations of every processing rule registered at this point into the single
	 * "process" operation, so rules added later contribute no locations.
	 */
	protected void prepareOperations(EntityInfo entityInfo) {
		super.prepareOperations(entityInfo);
		OperationInfo processOperationInfo = new OperationInfo(entityInfo,
				PROCESS_OPERATION);
		entityInfo.addOperation(processOperationInfo);
		Collection processingRules = getProcessingRules();

		for (Iterator i = processingRules.iterator(); i.hasNext();) {
			BusinessProcessingRules businessProcessingRules = (BusinessProcessingRules) i
					.next();
			List validateLocations = businessProcessingRules.getLocations();
			processOperationInfo.addLocations(validateLocations);
		}
		entityInfo.addOperation(processOperationInfo);
	}


	protected void loadOperations(EntityInfo entityInfo) {
		super.loadOperations(entityInfo);
		// Reads back the operation registered under "process"; until this runs, process and
		// process2 pass a null operation info to the hooks.
		processOperationInfo = entityInfo.getOperationInfo(PROCESS_OPERATION);
		 
	}
	/**
	 * Searches the cache, then the system service loader (caching a match), then the lookup
	 * context (no caching), comparing format names with StringUtils.equals, and throws
	 * TransformException naming the format when nothing matches.
	 */
	private IMessageFormat getMessageFormat(String formatName) throws TransformException{
		
		IMessageFormat messageFormat= messageFormatMap.get(formatName);
		
		if(messageFormat!=null){
			return messageFormat;
		}
		List<IMessageFormat> messageFormats= VolanteServiceLoader.getFromSystemLoader(IMessageFormat.class,IMessageFormat.class.getClassLoader());
		
		Iterator<IMessageFormat> messageFormatItr= messageFormats.iterator();
		IMessageFormat next;
		while(messageFormatItr.hasNext()){
			next= messageFormatItr.next();
			if(StringUtils.equals(next.getFormatName(), formatName)){
				messageFormatMap.put(formatName, next);
				return next;
			}
			
			
		}
		messageFormats = VolanteServiceLoader
		.getFromLookupContext(IMessageFormat.class);
		
		  messageFormatItr= messageFormats.iterator();
		  
		while(messageFormatItr.hasNext()){
			next= messageFormatItr.next();
			if(StringUtils.equals(next.getFormatName(), formatName)){
				return next;
			}
			
			
		}

		     throw new TransformException("Message Format '"+formatName+"' not supported");
		   
	}
	
	

	/**
	 * Shares the cached meta info with serialization, so it is built at most once per message
	 * instance.
	 */
	@Override
	public DataObjectMetaInfo getMetaInfo() throws RemoteException {
		return getDataObjectMetaInfo();
	}
}
