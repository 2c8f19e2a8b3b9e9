/*
 * Turns a raw order CSV string and an account-number prefix into a serialized internal Order
 * string plus a size label. executeInternal runs the activities in a fixed order: Start1, Parse1,
 * Validate1, Mapping1, Custom2, Serialize1 and Stop1. Each step reads what the one before stored
 * in the shared _variables object, whose indexes 0 to 5 are RawIn, ACPrefix, OrderCSVInObj,
 * OrderObj, RawOut and outputType. runFlow and both run0 overloads fill indexes 0 and 1 and return
 * indexes 4 and 5. Message definitions are looked up by name on first use and cached in instance
 * fields.
 */
package com.evsano.flow;

import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.ExternalMessage;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.xml.QName;
import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.internal.order.OrderNormalizedObject;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public class OrderFlowString extends AbstractMessageFlow {
	
	/**
	 * Message handles stay null until the first activity that needs them looks them up, then are
	 * reused by later runs on this instance.
	 */
	ExternalMessage OrderCSV_SO;
	MessageMapping OrderCSVToOrder_SO;
	/**
	 * Mapping1_Dest_SO and Order_SO both resolve the name "Order" but are cached separately, one
	 * by the mapping step and one by the serialize step.
	 */
	InternalMessage Mapping1_Dest_SO;
	InternalMessage Order_SO;
    
	public OrderFlowString() {
		super("OrderFlowString");
		super.addOutputPort("outdevice", "rmiprotocol", "outdevice");
		super.addOutputPort("orderOutPort", "rmiprotocol", "device.order");
	}
	
	/**
	 * Both flags are cleared at the start of every executeInternal run; _stopped becomes true only
	 * when Stop1Activity is reached.
	 */
	boolean _stopped;
	boolean _resume;
	
/**
 * Only emits the entry trace.
 */
private void Start1Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Start1", "Start");
		




}

private void Stop1Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Stop1", "Stop");
		


_stopped = true;


}

/**
 * Parses the RawIn string as the OrderCSV external message and stores the result at index 2.
 */
private void Parse1Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Parse1", "Parse Order CSV");
		
	
	if (OrderCSV_SO == null) {
		OrderCSV_SO = lookupExternalMessage("OrderCSV");
	}
	
    // RawIn (index 0) must be set before parsing.
    ensureVariableNotNull(0);
	   TransformContext Parse1cxt = createNewContext();
	// Clearing index 2 first means a parse that throws leaves it null rather than holding an
	// object from an earlier run.
	_variables.setOrderCSVInObj(null);
	DataObject messageObject = (DataObject) OrderCSV_SO.parse(new StringInputSource(_variables.getRawIn()), Parse1cxt);
	_variables.setOrderCSVInObj(messageObject);


}

/**
 * Checks the parsed CSV object against the OrderCSV message. Nothing is stored, so later steps see
 * the same object at index 2.
 */
private void Validate1Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Validate1", "Validate Order CSV");
		
	
	if (OrderCSV_SO == null) {
		OrderCSV_SO = lookupExternalMessage("OrderCSV");
	}
	
    ensureVariableNotNull(2);  
	   TransformContext Validate1cxt = createNewContext();
	   OrderCSV_SO.validate((OrderCSVExternalObject)_variables.getOrderCSVInObj(), Validate1cxt);


} 

/**
 * Maps the parsed CSV object into a freshly created Order object and stores the result at index 3.
 */
private void Mapping1Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Mapping1", "Map Order CSV To Order");
		
	
	if (OrderCSVToOrder_SO == null) {
		OrderCSVToOrder_SO = lookupMessageMapping("OrderCSVToOrder");
	}
	if (Mapping1_Dest_SO == null) {
		Mapping1_Dest_SO = lookupInternalMessage("Order");
	}
	
    ensureVariableNotNull(2);  
	DataObject objIn = (OrderCSVExternalObject)_variables.getOrderCSVInObj();
	_variables.setOrderObj(null);
	// A new destination object is created on each run, so records from a previous run are not
	// carried into the mapping.
	DataObject objOut = Mapping1_Dest_SO.createObject();
	   TransformContext Mapping1cxt = createNewContext();
	// The object stored is the one map returns, which is not necessarily the objOut passed in.
	objOut = OrderCSVToOrder_SO.map(objIn, objOut, Mapping1cxt);
	_variables.setOrderObj(objOut);


}
 
/**
 * Prefixes every record's account number and sets outputType from the record count. No lookup is
 * needed because it works directly on the Order object at index 3; getOrderObj performs the
 * not-null check.
 */
private void Custom2Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Custom2", "Apply Prefix");
		
	
	
    DataObjectSection _tmpCustom2Code_4recordsSec = ((OrderNormalizedObject)_variables.getOrderObj()).getRecords();
	// A null ACPrefix falls back to "A/C.". For example, account "12345" becomes "A/C.12345" with
	// no prefix given, or "X-12345" when the prefix is "X-".
	String _tmpCustom2Code_4acPrefix = (_variables.isNull(1))?("A/C."):(_variables.getACPrefix());
		// With an empty records section the loop does nothing, and outputType is still set below.
		for(int _tmpCustom2Code_4_5i=0; _tmpCustom2Code_4_5i<_tmpCustom2Code_4recordsSec.getElementCount(); _tmpCustom2Code_4_5i++) {
		OrderNormalizedObject.Records _tmpCustom2Code_4_5recordsElm = (OrderNormalizedObject.Records)_tmpCustom2Code_4recordsSec.getElement(_tmpCustom2Code_4_5i);
		_tmpCustom2Code_4_5recordsElm.setAccount_Number(TextFunctions.concat(_tmpCustom2Code_4acPrefix, _tmpCustom2Code_4_5recordsElm.getAccount_Number()));
	
	}
	// More than two records gives "Huge". For example, 3 records gives "Huge", while 2 or 0
	// records give "Normal".
	if(_tmpCustom2Code_4recordsSec.getElementCount()>2) {
		_variables.setOutputType("Huge");
	} else {
		_variables.setOutputType("Normal");
	}


}
 
/**
 * Serializes the Order object at index 3 back to a string and stores it as RawOut at index 4.
 */
private void Serialize1Activity() throws TransformException, RemoteException, NamingException {
	activityEnteredTrace("Serialize1", "Serialize Order");
		
	
	if (Order_SO == null) {
		Order_SO = lookupInternalMessage("Order");
	}
	
    ensureVariableNotNull(3);
	   TransformContext Serialize1cxt = createNewContext();
	RawMessage serializedMessage = Order_SO.serializeMessage((OrderNormalizedObject)_variables.getOrderObj(), Serialize1cxt);
    // A null RawMessage is stored as a null RawOut, which marks index 4 as null.
    String outputBytes = serializedMessage == null ? null : serializedMessage.getAsString();
	   _variables.setRawOut(outputBytes);


}

	@Override
	protected void clearVariables() {
		// Resets every variable, including the null flags kept by the base class.
		_variables.reset();
	}
    
    /**
     * Entry point for positional arguments: element 0 becomes RawIn and element 1 becomes
     * ACPrefix, each converted to a string. Unlike runFlow, it does not call clearVariables before
     * running.
     */
    @Override
    protected Object[] run0( Object[] processArgs, TransformContext cxt ) throws TransformException, RemoteException {
	 ensureVariableCount(processArgs, 2);
	_variables.setField(0, Parsing.toStringTypeObject(processArgs[0]));
	_variables.setField(1, Parsing.toStringTypeObject(processArgs[1]));
           executeInternal();
           // Only outputType is required to be non-null; RawOut may still be null in the returned
           // array.
           ensureOutputVariableNotNull(5);
           return new Object[] { (String)_variables.getField(4), (String)_variables.getField(5) };
    }
	
	/**
	 * Entry point for a DataObject laid out like InputVariables: its fields 0 and 1 are copied
	 * into RawIn and ACPrefix. The result is an OutputVariables whose fields 0 and 1 hold RawOut
	 * and outputType.
	 */
	@Override
	protected DataObject run0(DataObject processArgs, TransformContext cxt) throws TransformException, RemoteException {
		_variables.setField(0, (String)processArgs.getField(0));
		_variables.setField(1, (String)processArgs.getField(1));
		executeInternal();

		DataObject outputObj = createOutputDataObject();
		outputObj.setField(0, (String)_variables.getField(4));
		outputObj.setField(1, (String)_variables.getField(5));
		// The outputType check runs after the output object is built, so a null outputType fails
		// only after copying.
		ensureOutputVariableNotNull(5);
		return outputObj;
	}
    
    /**
     * Clears all variables before setting the two inputs, so nothing from a previous run stays in
     * the local or output slots.
     */
    public Object[] runFlow(String _RawIn, String _ACPrefix) throws TransformException, RemoteException {
clearVariables();
_variables.setRawIn(_RawIn);
_variables.setACPrefix(_ACPrefix);
		executeInternal();
           ensureOutputVariableNotNull(5);
           // The result holds RawOut followed by outputType.
           return new Object[] {(String)_variables.getField(4), (String)_variables.getField(5)};
	}
   
    /**
     * Runs the activities in the order that satisfies their dependencies: each step's required
     * index is filled by an earlier one. An exception from any step skips all later steps and goes
     * to handleException, so whatever state the failing step left behind remains in _variables.
     */
    private void executeInternal() throws TransformException, RemoteException {
    	   // super.init() runs before the flags are reset and before any activity.
    	   super.init();
           try {
_stopped  = false;
_resume = false;
Start1Activity();
Parse1Activity();
Validate1Activity();
Mapping1Activity();
Custom2Activity();
Serialize1Activity();
Stop1Activity();
       } catch( Exception e ) {
          handleException(e);
       }
     }
    
    
    /**
     * Command-line runner: expects exactly the raw CSV string and the prefix, and logging is
     * configured from log.xml.
     */
    public static void main(String[] args) throws Exception {
    	LoggingUtil.enableLogging("log.xml");
    	if(args.length!=2) {
    		System.out.println("Invalid number of arguments");
    		return;
    	}
    	OrderFlowString flow = new OrderFlowString();
    	Object[] ret = flow.runFlow(args[0], args[1]);
    	// runFlow returns strings, so each value goes through println; the byte[] branch writes
    	// raw bytes for array results.
    	for (int i=0; i< ret.length;i++) {
    		if(ret[i] instanceof byte[]) {
    			System.out.write((byte[])ret[i]);
    			System.out.println();
    		} else {
    			System.out.println(ret[i]);
    		}
    	}
    }
    
	/**
	 * Holds all flow variables, indexed 0 to 5 as declared in the static block. The typed getters
	 * check the base class null flag for their index, and the typed setters update that flag.
	 * setField0 assigns by index without the typed setters' instanceof check.
	 */
	public static class Variables extends AbstractNormalizedObject implements NormalizedObject{

    	protected static DataObjectMetaInfoImpl metaInfo;
		
		private String _RawIn;
		private String _ACPrefix;
		private DataObject _OrderCSVInObj;
		private DataObject _OrderObj;
		private String _RawOut;
		private String _outputType;
		
		public static final String TARGET_NAMESPACE = null;
		public static final String THIS_TYPE = "Variables";
		private static final long serialVersionUID = -6537733354274397251L;

		static {
			// The order of this array defines the indexes used by getField0, setField0,
			// ensureNotNull and the flow's getField(4) and getField(5) calls, so reordering it
			// shifts every index. OrderCSVInObj and OrderObj are sections allowing zero or one
			// element.
			getMetaInfoForClass().initFields(new FieldMetaInfo[] { 
					new FieldMetaInfoImpl("RawIn").setProperty("scope","INPUT")
					,new FieldMetaInfoImpl("ACPrefix").setProperty("scope","INPUT")
					,new SectionMetaInfoImpl(null,"OrderCSVInObj",0,1).setProperty("scope","LOCAL")
					,new SectionMetaInfoImpl(null,"OrderObj",0,1).setProperty("scope","LOCAL")
					,new FieldMetaInfoImpl("RawOut").setProperty("scope","OUTPUT")
					,new FieldMetaInfoImpl("outputType",DesignerTypes.STRING_TYPE,false).setProperty("scope","OUTPUT")
			});
		}
		
		public Variables() {
			reset();
		}
		
		public void reset() {
			super.reset();
			_RawIn = null;
			_ACPrefix = null;
			_OrderCSVInObj = null;
			_OrderObj = null;
			_RawOut = null;
			_outputType = null;
		}
		
		
		
		public final String getRawIn() { 
			super.ensureNotNull(0);
			return _RawIn;
		}

		public final void setRawIn(String value) {
			super.setNull(0, (value == null) );
			_RawIn = value;
		}
		
		
		public final String getACPrefix() { 
			super.ensureNotNull(1);
			return _ACPrefix;
		}

		public final void setACPrefix(String value) {
			super.setNull(1, (value == null) );
			_ACPrefix = value;
		}
		
		
		public final DataObject getOrderCSVInObj() { 
			super.ensureNotNull(2);
			return _OrderCSVInObj;
		}

		/**
		 * Only an OrderCSVExternalObject or null is accepted.
		 */
		public final void setOrderCSVInObj(DataObject value) {
			super.setNull(2, (value == null) );
			if(value!=null && !( value instanceof OrderCSVExternalObject ) ) {
			throwTypeMismatch(2);
			}
			_OrderCSVInObj = value;
		}
		
		
		public final DataObject getOrderObj() { 
			super.ensureNotNull(3);
			return _OrderObj;
		}

		/**
		 * Only an OrderNormalizedObject or null is accepted.
		 */
		public final void setOrderObj(DataObject value) {
			super.setNull(3, (value == null) );
			if(value!=null && !( value instanceof OrderNormalizedObject ) ) {
			throwTypeMismatch(3);
			}
			_OrderObj = value;
		}
		
		
		public final String getRawOut() { 
			super.ensureNotNull(4);
			return _RawOut;
		}

		public final void setRawOut(String value) {
			super.setNull(4, (value == null) );
			_RawOut = value;
		}
		
		
		public final String getOutputType() { 
			super.ensureNotNull(5);
			return _outputType;
		}

		public final void setOutputType(String value) {
			super.setNull(5, (value == null) );
			_outputType = value;
		}
		
		
		@Override
		protected Object getField0(int index) throws FieldNotFoundException {
			switch(index) {
				case 0: //RawIn
				return _RawIn;
				case 1: //ACPrefix
				return _ACPrefix;
				case 2: //OrderCSVInObj
				return _OrderCSVInObj;
				case 3: //OrderObj
				return _OrderObj;
				case 4: //RawOut
				return _RawOut;
				case 5: //outputType
				return _outputType;
			}
			// Indexes outside 0 to 5 are left to the base class.
			return super.getField0(index);
		}

		@Override
		protected void setField0(int index, Object value) throws FieldNotFoundException {
			switch(index) {
				case 0: //RawIn
				_RawIn = (String)value;
				return;
				case 1: //ACPrefix
				_ACPrefix = (String)value;
				return;
				case 2: //OrderCSVInObj
				_OrderCSVInObj = (DataObject)value;
				return;
				case 3: //OrderObj
				_OrderObj = (DataObject)value;
				return;
				case 4: //RawOut
				_RawOut = (String)value;
				return;
				case 5: //outputType
				_outputType = (String)value;
				return;
			}
			super.setField0(index, value);
		}
		
    	/**
    	 * Supplies the element types for the two section slots: index 2 holds CSV objects and
    	 * index 3 holds Order objects. Other indexes go to the base class.
    	 */
    	@Override
	public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
			switch (sectionIndex) {
				case 2: return new OrderCSVExternalObject();
				case 3: return new OrderNormalizedObject();
			}
    		return super.createSectionElement(sectionIndex, parentSection);
    	}
    	
		public DataObjectMetaInfo getMetaInfo() {
			return metaInfo;
		}
		
		/**
		 * Creating a section marks its index as non-null before the section object exists.
		 */
		public DataObjectSectionImpl createSectionImpl(int index) {
			super.setNotNull(index);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
		}
		
		/**
		 * Created lazily, and first called from the static block, so metaInfo is set before any
		 * instance is built and getMetaInfo does not return null.
		 */
		public static DataObjectMetaInfoImpl getMetaInfoForClass() {
			if (metaInfo == null) {
				metaInfo =  new DataObjectMetaInfoImpl("Variables").setXMLQName(new QName(null,"Variables"));
			}
			return metaInfo;
		}
    	
		/**
		 * Matches only the exact type name; no supertypes are recognized.
		 */
		public boolean instanceOf(String type) {
			if (type.equals(THIS_TYPE))
				return true;
			return false;
		}
    
    }

	/**
	 * Input shape used by createInputDataObject, with RawIn at index 0 and ACPrefix at index 1,
	 * matching what run0(DataObject) reads.
	 */
	public static class InputVariables extends AbstractNormalizedObject implements NormalizedObject{

    	protected static DataObjectMetaInfoImpl metaInfo;
		
		private String _RawIn;
		private String _ACPrefix;
		
		public static final String TARGET_NAMESPACE = null;
		public static final String THIS_TYPE = "InputVariables";
		private static final long serialVersionUID = -2165125302513862913L;

		static {
			getMetaInfoForClass().initFields(new FieldMetaInfo[] { 
					new FieldMetaInfoImpl("RawIn").setProperty("scope","INPUT")
					,new FieldMetaInfoImpl("ACPrefix").setProperty("scope","INPUT")
			});
		}
		
		public InputVariables() {
			reset();
		}
		
		public void reset() {
			super.reset();
			_RawIn = null;
			_ACPrefix = null;
		}
		
		
		
		public final String getRawIn() { 
			super.ensureNotNull(0);
			return _RawIn;
		}

		public final void setRawIn(String value) {
			super.setNull(0, (value == null) );
			_RawIn = value;
		}
		
		
		public final String getACPrefix() { 
			super.ensureNotNull(1);
			return _ACPrefix;
		}

		public final void setACPrefix(String value) {
			super.setNull(1, (value == null) );
			_ACPrefix = value;
		}
		
		
		@Override
		protected Object getField0(int index) throws FieldNotFoundException {
			switch(index) {
				case 0: //RawIn
				return _RawIn;
				case 1: //ACPrefix
				return _ACPrefix;
			}
			return super.getField0(index);
		}

		@Override
		protected void setField0(int index, Object value) throws FieldNotFoundException {
			switch(index) {
				case 0: //RawIn
				_RawIn = (String)value;
				return;
				case 1: //ACPrefix
				_ACPrefix = (String)value;
				return;
			}
			super.setField0(index, value);
		}
		
    	@Override
	public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
    		return super.createSectionElement(sectionIndex, parentSection);
    	}
    	
		public DataObjectMetaInfo getMetaInfo() {
			return metaInfo;
		}
		
		public DataObjectSectionImpl createSectionImpl(int index) {
			super.setNotNull(index);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
		}
		
		public static DataObjectMetaInfoImpl getMetaInfoForClass() {
			if (metaInfo == null) {
				metaInfo =  new DataObjectMetaInfoImpl("InputVariables").setXMLQName(new QName(null,"InputVariables"));
			}
			return metaInfo;
		}
    	
		public boolean instanceOf(String type) {
			if (type.equals(THIS_TYPE))
				return true;
			return false;
		}
    
    }
	
	/**
	 * Output shape used by createOutputDataObject: index 0 holds RawOut and index 1 holds
	 * outputType, copied from Variables indexes 4 and 5.
	 */
	public static class OutputVariables extends AbstractNormalizedObject implements NormalizedObject{

    	protected static DataObjectMetaInfoImpl metaInfo;
		
		private String _RawOut;
		private String _outputType;
		
		public static final String TARGET_NAMESPACE = null;
		public static final String THIS_TYPE = "OutputVariables";
		private static final long serialVersionUID = 531162829021621131L;

		static {
			getMetaInfoForClass().initFields(new FieldMetaInfo[] { 
					new FieldMetaInfoImpl("RawOut").setProperty("scope","OUTPUT")
					,new FieldMetaInfoImpl("outputType",DesignerTypes.STRING_TYPE,false).setProperty("scope","OUTPUT")
			});
		}
		
		public OutputVariables() {
			reset();
		}
		
		public void reset() {
			super.reset();
			_RawOut = null;
			_outputType = null;
		}
		
		
		
		public final String getRawOut() { 
			super.ensureNotNull(0);
			return _RawOut;
		}

		public final void setRawOut(String value) {
			super.setNull(0, (value == null) );
			_RawOut = value;
		}
		
		
		public final String getOutputType() { 
			super.ensureNotNull(1);
			return _outputType;
		}

		public final void setOutputType(String value) {
			super.setNull(1, (value == null) );
			_outputType = value;
		}
		
		
		@Override
		protected Object getField0(int index) throws FieldNotFoundException {
			switch(index) {
				case 0: //RawOut
				return _RawOut;
				case 1: //outputType
				return _outputType;
			}
			return super.getField0(index);
		}

		@Override
		protected void setField0(int index, Object value) throws FieldNotFoundException {
			switch(index) {
				case 0: //RawOut
				_RawOut = (String)value;
				return;
				case 1: //outputType
				_outputType = (String)value;
				return;
			}
			super.setField0(index, value);
		}
		
    	@Override
	public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
    		return super.createSectionElement(sectionIndex, parentSection);
    	}
    	
		public DataObjectMetaInfo getMetaInfo() {
			return metaInfo;
		}
		
		public DataObjectSectionImpl createSectionImpl(int index) {
			super.setNotNull(index);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
		}
		
		public static DataObjectMetaInfoImpl getMetaInfoForClass() {
			if (metaInfo == null) {
				metaInfo =  new DataObjectMetaInfoImpl("OutputVariables").setXMLQName(new QName(null,"OutputVariables"));
			}
			return metaInfo;
		}
    	
		public boolean instanceOf(String type) {
			if (type.equals(THIS_TYPE))
				return true;
			return false;
		}
    
    }
	

	/**
	 * One Variables instance per flow object, shared by every activity and reused across runs.
	 */
	Variables _variables = new Variables();
	public DataObject getVariables() {
		return _variables;
	}
    
    public DataObject createInputDataObject() {
		return new InputVariables();
    }
    public DataObject createOutputDataObject() {
		return new OutputVariables();
	}
}
