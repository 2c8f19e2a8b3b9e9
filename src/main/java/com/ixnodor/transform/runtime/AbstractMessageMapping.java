/*
 * Provides the base for message mappings: a subclass supplies map0 and its MappingRules, and map
 * or map2 wraps map0 between onOperationEnter and onOperationExit calls on the shared "map"
 * OperationInfo. init must run before any mapping call, because prepareEntityInfo is what sets
 * mapOperationInfo. Entity info is built once per concrete class, cached in a static
 * WeakClassLocal under a lock on that class, and reused by every later instance of it. Static
 * helpers build input metadata and data objects from DesignerType arrays.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.OperationInfo;

import java.rmi.RemoteException;
import java.util.List;

/**
 * @see MessageMapping
 */
public abstract class AbstractMessageMapping extends AbstractServiceElement
	implements MessageMapping {

	//p= name of the map to be called
	private String mappingName;

	private static final String MAP_OPERATION = "map";

	/**
	 * Source message name.
	 */
	protected String sourceMessageName;

	/**
	 * Destination message name.
	 */
	protected String destinationMessageName;

	/**
	 * Stays null until init runs prepareEntityInfo; map and map2 hand it to onOperationEnter and
	 * onOperationExit.
	 */
	OperationInfo mapOperationInfo;
	
	public AbstractMessageMapping(String mappingName) {
		super(mappingName, "Message Mapping");
		this.mappingName = mappingName;

		setLogger(LogFactory.getMappingLog(this, mappingName));

	}

	/**
	 * prepareEntityInfo calls getMappingRules, so the subclass's rules must already be available
	 * when init is called.
	 */
	protected void init(){
		prepareEntityInfo();
	}

	/**
	 * @see com.ixnodor.transform.runtime.MessageMapping#map(DataObject, DataObject, TransformContext)
	 */
	public DataObject map(DataObject source, DataObject destination,
			TransformContext cxt)
		throws TransformException, RemoteException {
		
		trace("mapping");
		// Enter is recorded before the try, so the finally block pairs it with exactly one
		// onOperationExit whether map0 returns or throws.
		onOperationEnter(mapOperationInfo, "Source", source, "Destination", destination, cxt);
		try {
			// Any Throwable from map0 goes to handleTransformException; if that returns without
			// throwing, map returns null.
			return map0(source, destination, cxt);
		}
		catch(Throwable e) { handleTransformException(e); return null; }
		finally {
			onOperationExit(mapOperationInfo);
		}
		
	}
	public Result<DataObject> map2(final DataObject source, final DataObject destination,
			final TransformContext cxt)
		throws TransformException, RemoteException {
		
		trace("mapping");
		onOperationEnter(mapOperationInfo, "Source", source, "Destination", destination, cxt);
		try {
			// map2 runs the same map0 through OperationExecutor.execute, which builds the Result;
			// run ignores the ExceptionHandler it is given.
			CascadedOperation<DataObject> op = new CascadedOperation<DataObject>() {
				@Override
				public DataObject run(ExceptionHandler eh)
					throws TransformException, RemoteException {
					return map0(source, destination, cxt);
				}};
			return OperationExecutor.execute(this, op);
		}
		finally {
			onOperationExit(mapOperationInfo);
		}
		
	}
	
	protected abstract DataObject map0(DataObject source,
			DataObject destination, TransformContext cxt)
			throws TransformException, RemoteException;

	/**
	 * @see com.ixnodor.transform.runtime.MessageMapping#getSourceMessageName()
	 */
	public String getSourceMessageName() {
		return sourceMessageName;
	}

	/**
	 * @param sourceMessageName The sourceMessageName to set.
	 */
	public void setSourceMessageName(String sourceMessageName) {
		this.sourceMessageName = sourceMessageName;
	}

	/**
	 * @see com.ixnodor.transform.runtime.MessageMapping#getDestinationMessageName()
	 */
	public String getDestinationMessageName() {
		return destinationMessageName;
	}

	/**
	 * @param destinationMessageName The destinationMessageName to set.
	 */
	public void setDestinationMessageName(String destinationMessageName) {
		this.destinationMessageName = destinationMessageName;
	}

	/**
	 * @return Returns the rules.
	 */
	protected abstract MappingRules getMappingRules() ;

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.MessageMapping#createInputDataObject()
	 */
	public DataObject createInputDataObject() throws TransformException {
		return getMappingRules().createInputDataObject();
	}
	
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.MessageMapping#createOutputDataObject()
	 */
	public DataObject createOutputDataObject() throws TransformException {
		return getMappingRules().createOutputDataObject();
	}
	
	/**
	 * Keyed by concrete class, so all instances of one mapping class share one EntityInfo and its
	 * "map" OperationInfo.
	 */
	static WeakClassLocal staticEntityInfo = new WeakClassLocal();

	EntityInfo prepareEntityInfo() {
		// Locking on the class object makes the check-then-build step run for one thread at a time
		// per class, so only one EntityInfo is created and stored for each class.
		synchronized(getClass()) {
			EntityInfo entityInfo = (EntityInfo)staticEntityInfo.get(getClass());
			if(entityInfo == null) {
				entityInfo = new EntityInfo(getEntityName(), getEntityType(), getClass());
				//p= prepare mapOperationInfo
				OperationInfo mapOperationInfo = new OperationInfo(entityInfo, MAP_OPERATION);
				entityInfo.addOperation(mapOperationInfo);
				MappingRules mappingRules = getMappingRules();
				// The rule locations are attached to the map operation once, when the cache entry
				// is first built.
				List locations = mappingRules.getLocations();
				mapOperationInfo.addLocations(locations);
				staticEntityInfo.put(getClass(), entityInfo);
			}
			// These fields are set on every call, including cache hits, so each instance points at
			// the shared info.
			this.instanceEntityInfo = entityInfo;
			this.mapOperationInfo = entityInfo.getOperationInfo(MAP_OPERATION);
		}
		// The result is left in the fields, not in the return value.
		return null;
	}

	private static final String ARG_PREFIX = "arg"; 
	/**
	 * Names are generated by position: three types give "arg0", "arg1", "arg2".
	 */
	public static DataObjectMetaInfo prepareDataObjectMetaInfo(DesignerType[] types) {
		String[] args = new String[types.length];
		for(int i=0; i<args.length; ++i) {
			args[i] = ARG_PREFIX + i;
		}
		return prepareDataObjectMetaInfo(args, types);
	}
	
	/**
	 * args must have at least as many entries as types. Section types become sections with bounds
	 * 0 and -1, dataobject types become DATAOBJECT_TYPE sections with bounds 0 and 1, and every
	 * other type becomes a plain field; the whole record is named "mapInput".
	 */
	public static DataObjectMetaInfo prepareDataObjectMetaInfo(String[] args, DesignerType[] types) {
		FieldMetaInfo[] fields = new FieldMetaInfo[types.length];
		for(int i=0; i<types.length; ++i) {
			DesignerType type = types[i];
			String argName = args[i];
			if(type == DesignerType.DESIGNER_SECTION_TYPE) {
				fields[i] = new SectionMetaInfoImpl((DataObjectMetaInfo)null, argName, 0, -1);
			}
			else if(type == DesignerType.DESIGNER_DATAOBJECT_TYPE) {
				fields[i] = new SectionMetaInfoImpl((DataObjectMetaInfo)null, DesignerTypes.DATAOBJECT_TYPE, argName, 0, 1, false);
			}
			else {
				fields[i] = new FieldMetaInfoImpl(argName, type, false);
			}
		}
		
		return new DataObjectMetaInfoImpl("mapInput", fields);
	}

	/**
	 * Each value is set at its array index, so value i goes to field i of metaInfo.
	 */
	public static DataObject createDataObject(DataObjectMetaInfo metaInfo, Object[] fieldValues) {
		SimpleGenericDataObject2 object = new SimpleGenericDataObject2(metaInfo);
		for(int i=0; i<fieldValues.length; ++i) {
			Object o = fieldValues[i];
			object.setField(i, o);
		}
		return object;
	}

	/**
	 * Adds the NormalizedObject and InvocationObject types to the generic data object so that
	 * objects built here can be passed where those types are expected.
	 */
	static class SimpleGenericDataObject2 extends SimpleGenericDataObject 
	implements NormalizedObject, InvocationObject {
		public SimpleGenericDataObject2(DataObjectMetaInfo info) {
			super(info);
		}

	}

}
