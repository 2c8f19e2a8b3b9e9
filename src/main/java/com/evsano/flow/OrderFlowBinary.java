/*
 * Runs a fixed pipeline over raw bytes: parse them as an order CSV, validate the result, map it to
 * an order object, rewrite each record's account number with a prefix, pick an output type from
 * the record count, and serialize the order back to bytes. Every step shares state through the one
 * Variables instance in _variables, whose fields 0 to 5 are RawIn, ACPrefix, OrderCSVInObj,
 * OrderObj, RawOut and outputType. Each activity reads what the step before it wrote, so
 * executeInternal must call them in the order shown. runFlow and both run0 overloads load fields 0
 * and 1, run executeInternal, and return fields 4 and 5. InputVariables and OutputVariables
 * describe the input and output shapes used by the DataObject entry point.
 */
package com.evsano.flow;

import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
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
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.xml.QName;
import com.evsano.external.ordercsv.OrderCSVExternalObject;
import com.evsano.internal.order.OrderNormalizedObject;

import java.rmi.RemoteException;

import javax.naming.NamingException;

/**
 * Runtime resources are looked up by name on first use and cached in fields, so later steps and
 * later runs reuse them while they are non-null.
 */
public class OrderFlowBinary
	extends AbstractMessageFlow
{
	
	//
	// Resources for this message flow. 
	//
	ExternalMessage OrderCSV_SO; //OrderCSV
	/**
	 * Looked up in Mapping1Activity and used to turn the parsed CSV object into an order object.
	 */
	MessageMapping OrderCSVToOrder_SO; //OrderCSVToOrder
	/**
	 * Separate handle on the "Order" message, used only to create the empty mapping destination.
	 */
	InternalMessage Mapping1_Dest_SO; //Order
	/**
	 * Handle on the same "Order" message name, looked up and used only by the serialize step.
	 */
	InternalMessage Order_SO; //Order
	/**
	 * Set true only by Stop1Activity and reset to false at the start of each executeInternal call.
	 */
	boolean _stopped;
	/**
	 * Reset to false in executeInternal; no shown code sets it to true.
	 */
	boolean _resume;
	
	public OrderFlowBinary()
	{
		// The name given here identifies this flow to the base class.
		super("OrderFlowBinary");
		// Two output ports are registered, both with the "rmiprotocol" argument.
		super.addOutputPort("outdevice", "rmiprotocol", "outdevice");
		super.addOutputPort("orderOutPort", "rmiprotocol", "device.order");
	}
	
	/**
	 * First activity; it only records a trace entry and changes no variables.
	 */
	private void Start1Activity()
		throws TransformException, RemoteException, NamingException
	{
		// LinkId: Start1->Parse1
		activityEnteredTrace("Start1", "Start");
	}
	
	private void Stop1Activity()
		throws TransformException, RemoteException, NamingException
	{
		activityEnteredTrace("Stop1", "Stop");
		// Marks the run as having reached the final activity.
		_stopped = true;
	}
	
	private void Parse1Activity()
		throws TransformException, RemoteException, NamingException
	{
		// LinkId: Start1->Parse1
		activityEnteredTrace("Parse1", "Parse Order CSV");
		// The external message definition is looked up once and then reused.
		if(OrderCSV_SO == null)
			OrderCSV_SO = lookupExternalMessage("OrderCSV");
		// Index 0 is RawIn, which must be set before parsing.
		ensureVariableNotNull(0);// $RawIn:byte[]
		TransformContext Parse1cxt = createNewContext();
		// OrderCSVInObj is cleared before parsing, so if the parse throws, no object from an
		// earlier run is left behind.
		_variables.setOrderCSVInObj(null);// $OrderCSVInObj:OrderCSVExternalObject
		// The raw bytes are wrapped in a ByteArrayInputSource and parsed in a fresh context;
		// setOrderCSVInObj then rejects anything that is not an OrderCSVExternalObject.
		DataObject messageObject = (DataObject) OrderCSV_SO.parse(new ByteArrayInputSource((byte[]) _variables.getRawIn()),// $RawIn:byte[]
				Parse1cxt);
		// Detected change in data object, Sync-Writing OrderCSVInObj
		_variables.setOrderCSVInObj(messageObject);// $OrderCSVInObj:OrderCSVExternalObject
	}
	
	private void Validate1Activity()
		throws TransformException, RemoteException, NamingException
	{
		// LinkId: Parse1->Validate1
		activityEnteredTrace("Validate1", "Validate Order CSV");
		if(OrderCSV_SO == null)
			OrderCSV_SO = lookupExternalMessage("OrderCSV");
		// Index 2 is OrderCSVInObj, written by Parse1Activity.
		ensureVariableNotNull(2);// $OrderCSVInObj:OrderCSVExternalObject
		TransformContext Validate1cxt = createNewContext();
		// Validation runs in its own new context against the parsed object; no variable is changed
		// here.
		OrderCSV_SO.validate((OrderCSVExternalObject) _variables.getOrderCSVInObj(),// $OrderCSVInObj:OrderCSVExternalObject
				Validate1cxt);
	}
	
	private void Mapping1Activity()
		throws TransformException, RemoteException, NamingException
	{
		// LinkId: Validate1->Mapping1
		activityEnteredTrace("Mapping1", "Map Order CSV To Order");
		// The mapping and its destination message are each looked up lazily.
		if(OrderCSVToOrder_SO == null)
			OrderCSVToOrder_SO = lookupMessageMapping("OrderCSVToOrder");
		if(Mapping1_Dest_SO == null)
			Mapping1_Dest_SO = lookupInternalMessage("Order");
		ensureVariableNotNull(2);// $OrderCSVInObj:OrderCSVExternalObject
		DataObject Mapping1_Dest_obj;
		// The parsed source is cast to OrderCSVExternalObject, so a value of any other type fails
		// here with ClassCastException.
		Mapping1_Dest_obj = (OrderCSVExternalObject) _variables.getOrderCSVInObj();// $OrderCSVInObj:OrderCSVExternalObject
		// OrderObj is cleared first, so a failed mapping leaves it null.
		_variables.setOrderObj(null);// $OrderObj:OrderNormalizedObject
		DataObject Mapping1_Dest_obj2;
		// A fresh, empty order object is created as the destination on every run.
		Mapping1_Dest_obj2 = (DataObject) Mapping1_Dest_SO.createObject();
		TransformContext Mapping1cxt = createNewContext();
		// The mapping fills the destination and returns the object to keep; the returned reference
		// replaces the local one.
		Mapping1_Dest_obj2 = OrderCSVToOrder_SO.map(Mapping1_Dest_obj,// $OrderCSVInObj:OrderCSVExternalObject
				Mapping1_Dest_obj2, Mapping1cxt);
		// setOrderObj accepts only an OrderNormalizedObject or null; any other type goes to
		// throwTypeMismatch.
		_variables.setOrderObj(Mapping1_Dest_obj2);// $OrderObj:OrderNormalizedObject
	}
	
	/**
	 * Rewrites every record's account number and then sets outputType from the record count.
	 */
	private void Custom2Activity()
		throws TransformException, RemoteException, NamingException
	{
		activityEnteredTrace("Custom2", "Apply Prefix");
		// getOrderObj checks index 3, so the mapping step must already have stored the order
		// object.
		DataObjectSection _tmpCustom2Code_4recordsSec = ((OrderNormalizedObject) _variables.getOrderObj())// $OrderObj:OrderNormalizedObject
				.getRecords();
		// When index 1 (ACPrefix) is flagged null, the literal "A/C." is used instead of the
		// caller's value.
		String _tmpCustom2Code_4acPrefix = _variables.isNull(1) ? "A/C." : _variables.getACPrefix();// $ACPrefix:String
		{
			// The element count is read again on each pass; the loop only replaces fields in
			// existing elements and adds no elements.
			for(int _tmpCustom2Code_4_5i = 0; _tmpCustom2Code_4_5i < _tmpCustom2Code_4recordsSec.getElementCount(); _tmpCustom2Code_4_5i++)
			{
				OrderNormalizedObject.Records _tmpCustom2Code_4_5recordsElm = (OrderNormalizedObject.Records) _tmpCustom2Code_4recordsSec
						.getElement(_tmpCustom2Code_4_5i);
				// TextFunctions.concat receives the prefix and the record's current account
				// number, and its result overwrites that account number in place.
				_tmpCustom2Code_4_5recordsElm.setAccount_Number(TextFunctions.concat(_tmpCustom2Code_4acPrefix,
						_tmpCustom2Code_4_5recordsElm.getAccount_Number()));
			}
		}
		// More than two records gives "Huge"; for example, 3 records give "Huge", while 2, 1 or 0
		// records give "Normal".
		if(_tmpCustom2Code_4recordsSec.getElementCount() > 2)
		{
			_variables.setOutputType("Huge");
		}
		else
		{
			_variables.setOutputType("Normal");
		}
	}
	
	private void Serialize1Activity()
		throws TransformException, RemoteException, NamingException
	{
		activityEnteredTrace("Serialize1", "Serialize Order");
		// Looked up separately from Mapping1_Dest_SO, even though both use the name "Order".
		if(Order_SO == null)
			Order_SO = lookupInternalMessage("Order");
		// Index 3 is OrderObj, produced by the mapping step.
		ensureVariableNotNull(3);// $OrderObj:OrderNormalizedObject
		TransformContext Serialize1cxt = createNewContext();
		// The serialized result is cast to RawMessage.
		RawMessage serializedMessage = (RawMessage) Order_SO.serializeMessage((OrderNormalizedObject) _variables
				.getOrderObj(),// $OrderObj:OrderNormalizedObject
				Serialize1cxt);
		// A null message turns into a null RawOut; the later output check covers only index 5, so
		// a null RawOut can still reach the caller.
		byte[] outputBytes = (serializedMessage == null) ? null : serializedMessage.getAsBytes();
		_variables.setRawOut(outputBytes);// $RawOut:byte[]
	}
	
	protected void clearVariables()
	{
		// Resets all six working variables to null.
		_variables.reset();
	}
	
	/**
	 * Array entry point: it checks the argument count against 2 and converts entry 0 to binary and
	 * entry 1 to a string. Unlike runFlow, it does not call clearVariables first.
	 */
	protected Object[] run0(Object[] processArgs, TransformContext cxt)
		throws TransformException, RemoteException
	{
		ensureVariableCount(processArgs, 2);
		// Setting Field $RawIn:byte[] from input array
		_variables.setField(0, Parsing.toBinaryTypeObject(processArgs[0]));
		// Setting Field $ACPrefix:String from input array
		_variables.setField(1, Parsing.toStringTypeObject(processArgs[1]));
		executeInternal();
		// Only outputType (index 5) must be non-null; RawOut (index 4) is not checked.
		ensureOutputVariableNotNull(5);
		// The result array is always {RawOut, outputType}, in that order.
		return new Object[]{(byte[]) _variables.getField(4), (String) _variables.getField(5)};
	}
	
	/**
	 * DataObject entry point: input fields 0 and 1 go to working fields 0 and 1, and working
	 * fields 4 and 5 come back as fields 0 and 1 of an OutputVariables.
	 */
	protected DataObject run0(DataObject processArgs, TransformContext cxt)
		throws TransformException, RemoteException
	{
		_variables.setField(0, (byte[]) processArgs.getField(0));
		_variables.setField(1, (String) processArgs.getField(1));
		executeInternal();
		DataObject outputObj = createOutputDataObject();
		outputObj.setField(0, (byte[]) _variables.getField(4));
		outputObj.setField(1, (String) _variables.getField(5));
		// This check runs after the output object is filled, so a null outputType throws only
		// after the copy.
		ensureOutputVariableNotNull(5);
		return outputObj;
	}
	
	/**
	 * Typed entry point: it clears all variables first, then uses the typed setters so the null
	 * flags match the arguments.
	 */
	public Object[] runFlow(byte[] _RawIn, String _ACPrefix)
		throws TransformException, RemoteException
	{
		clearVariables();
		_variables.setRawIn(_RawIn);
		_variables.setACPrefix(_ACPrefix);
		executeInternal();
		ensureOutputVariableNotNull(5);
		return new Object[]{(byte[]) _variables.getField(4),// $RawOut:byte[]
				(String) _variables.getField(5) // $outputType:String
		};
	}
	
	/**
	 * Runs every activity in a fixed order because each one reads the variable the one before it
	 * wrote.
	 */
	private void executeInternal()
		throws TransformException, RemoteException
	{
		// The base class is initialised before each run.
		super.init();
		try
		{
			// The flags are reset so a reused flow instance starts each run unstopped.
			_stopped = false;
			_resume = false;
			Start1Activity();
			Parse1Activity();
			Validate1Activity();
			Mapping1Activity();
			Custom2Activity();
			Serialize1Activity();
			Stop1Activity();
		}
		catch(Exception e)
		{
			// Any exception from an activity, checked or unchecked, is passed to handleException
			// instead of leaving this method directly.
			handleException(e);
		}
	}
	
	/**
	 * Command-line runner that takes two arguments: a file path whose bytes become RawIn, and the
	 * account prefix.
	 */
	public static void main(String[] args)
		throws Exception
	{
		LoggingUtil.enableLogging("log.xml");
		// Any argument count other than 2 prints a message and exits without running the flow.
		if(args.length != 2)
		{
			System.out.println("Invalid number of arguments");
			return;
		}
		OrderFlowBinary flow = new OrderFlowBinary();
		// The whole file is read into memory as bytes before the flow runs.
		Object[] ret = flow.runFlow(new FileInputSource(args[0]).getAsBytes(), args[1]);
		for(int i = 0; i < ret.length; i++)
		{
			// Byte arrays are written to standard output as they are, then a newline; other
			// values, including null, are printed with println.
			if(ret[i] instanceof byte[])
			{
				System.out.write((byte[]) ret[i]);
				System.out.println();
			}
			else
			{
				System.out.println(ret[i]);
			}
		}
	}
	
	/**
	 * Working state for one run, with six fields at fixed indexes 0 to 5. Each typed setter
	 * updates the base class's null flag for its index, and each typed getter calls ensureNotNull
	 * on it.
	 */
	public static class Variables
		extends AbstractNormalizedObject
		implements NormalizedObject
	{
		
		/**
		 * Static metadata shared by all instances; getMetaInfoForClass creates it, and the static
		 * block fills it when the class is loaded.
		 */
		protected static DataObjectMetaInfoImpl metaInfo;
		private byte[] _RawIn;
		private String _ACPrefix;
		private DataObject _OrderCSVInObj;
		private DataObject _OrderObj;
		private byte[] _RawOut;
		private String _outputType;
		public static final String TARGET_NAMESPACE = null;
		public static final String THIS_TYPE = "Variables";
		private static final long serialVersionUID = -5934708764895954434L;
		
		// ///////////////////////////////////////////////////////////////
		// META INFO Section
		// ///////////////////////////////////////////////////////////////

		static
		{
			// Fields are declared in index order, and that order must match the cases in
			// getField0, setField0 and the typed accessors.
			getMetaInfoForClass().initFields(new FieldMetaInfo[]{
					new FieldMetaInfoImpl("RawIn", DesignerTypes.BINARY_TYPE).setProperty("scope", "INPUT"),
					new FieldMetaInfoImpl("ACPrefix").setProperty("scope", "INPUT"),
					new SectionMetaInfoImpl(null, "OrderCSVInObj", 0, 1).setProperty("scope", "LOCAL"),
					new SectionMetaInfoImpl(null, "OrderObj", 0, 1).setProperty("scope", "LOCAL"),
					new FieldMetaInfoImpl("RawOut", DesignerTypes.BINARY_TYPE).setProperty("scope", "OUTPUT"),
					new FieldMetaInfoImpl("outputType", DesignerTypes.STRING_TYPE, false).setProperty("scope",
							"OUTPUT")});
		}
		
		public Variables()
		{
			// A new instance starts with every field null.
			reset();
		}
		
		public void reset()
		{
			// The base class state is reset before the six fields are cleared.
			super.reset();
			_RawIn = null;
			_ACPrefix = null;
			_OrderCSVInObj = null;
			_OrderObj = null;
			_RawOut = null;
			_outputType = null;
		}
		
		public final byte[] getRawIn()
		{
			// Reading a field that is flagged null goes through ensureNotNull on index 0.
			super.ensureNotNull(0);
			return _RawIn;
		}
		
		public final void setRawIn(byte[] value)
		{
			// The null flag is updated with every write, so isNull(0) follows the latest value.
			super.setNull(0, (value == null));
			_RawIn = value;
		}
		
		public final String getACPrefix()
		{
			super.ensureNotNull(1);
			return _ACPrefix;
		}
		
		public final void setACPrefix(String value)
		{
			super.setNull(1, (value == null));
			_ACPrefix = value;
		}
		
		public final DataObject getOrderCSVInObj()
		{
			super.ensureNotNull(2);
			return _OrderCSVInObj;
		}
		
		public final void setOrderCSVInObj(DataObject value)
		{
			super.setNull(2, (value == null));
			// Only an OrderCSVExternalObject or null is accepted; anything else goes to
			// throwTypeMismatch(2).
			if((value != null) && !(value instanceof OrderCSVExternalObject))
			{
				throwTypeMismatch(2);
			}
			_OrderCSVInObj = value;
		}
		
		public final DataObject getOrderObj()
		{
			super.ensureNotNull(3);
			return _OrderObj;
		}
		
		public final void setOrderObj(DataObject value)
		{
			super.setNull(3, (value == null));
			// Only an OrderNormalizedObject or null is accepted; anything else goes to
			// throwTypeMismatch(3).
			if((value != null) && !(value instanceof OrderNormalizedObject))
			{
				throwTypeMismatch(3);
			}
			_OrderObj = value;
		}
		
		public final byte[] getRawOut()
		{
			super.ensureNotNull(4);
			return _RawOut;
		}
		
		public final void setRawOut(byte[] value)
		{
			super.setNull(4, (value == null));
			_RawOut = value;
		}
		
		public final String getOutputType()
		{
			super.ensureNotNull(5);
			return _outputType;
		}
		
		public final void setOutputType(String value)
		{
			super.setNull(5, (value == null));
			_outputType = value;
		}
		
		/**
		 * Raw indexed read with no null check; indexes outside 0 to 5 go to the base class.
		 */
		protected Object getField0(int index)
			throws FieldNotFoundException
		{
			switch(index)
			{
				case 0:
					return _RawIn;
				case 1:
					return _ACPrefix;
				case 2:
					return _OrderCSVInObj;
				case 3:
					return _OrderObj;
				case 4:
					return _RawOut;
				case 5:
					return _outputType;
				default:
					return super.getField0(index);
			}
		}
		
		/**
		 * Raw indexed write that casts and assigns directly, without the instanceof checks of the
		 * typed setters; a wrong type fails with ClassCastException.
		 */
		protected void setField0(int index, Object value)
			throws FieldNotFoundException
		{
			switch(index)
			{
				case 0:
					_RawIn = (byte[]) value;
					break;
				case 1:
					_ACPrefix = (String) value;
					break;
				case 2:
					_OrderCSVInObj = (DataObject) value;
					break;
				case 3:
					_OrderObj = (DataObject) value;
					break;
				case 4:
					_RawOut = (byte[]) value;
					break;
				case 5:
					_outputType = (String) value;
					break;
				default:
					super.setField0(index, value);
					break;
			}
		}

		/**
		 * Builds an element for the two section fields: index 2 gets a new OrderCSVExternalObject
		 * and index 3 a new OrderNormalizedObject.
		 */
		public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
			
			switch(sectionIndex) {
			case 2: {
				return new OrderCSVExternalObject();
			}
			case 3: {
				return new OrderNormalizedObject();
			}
			default: {
				return super.createSectionElement(sectionIndex, parentSection);
			}
			}
		}		
		public DataObjectMetaInfo getMetaInfo()
		{
			return metaInfo;
		}
		
		public DataObjectSectionImpl createSectionImpl(int index)
		{
			// The section's index is marked non-null before the section object is created for it.
			super.setNotNull(index);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
		}
		
		public static DataObjectMetaInfoImpl getMetaInfoForClass()
		{
			// The static initializer makes the first call, so later calls return the same
			// instance.
			if(metaInfo == null)
			{
				metaInfo = new DataObjectMetaInfoImpl("Variables").setXMLQName(new QName(null, "Variables"));
			}
			return metaInfo;
		}
		
		/**
		 * Matches only the exact name "Variables"; a null type throws NullPointerException.
		 */
		public boolean instanceOf(String type)
		{
			if(type.equals(THIS_TYPE))
				return true;
			return false;
		}
		
		
	}
	
	/**
	 * Input shape with RawIn at index 0 and ACPrefix at index 1, the same indexes those fields
	 * have in Variables.
	 */
	public static class InputVariables
		extends AbstractNormalizedObject
		implements NormalizedObject
	{
		
		protected static DataObjectMetaInfoImpl metaInfo;
		private byte[] _RawIn;
		private String _ACPrefix;
		public static final String TARGET_NAMESPACE = null;
		public static final String THIS_TYPE = "InputVariables";
		private static final long serialVersionUID = 1220792353171697691L;
		
		// ///////////////////////////////////////////////////////////////
		// META INFO Section
		// ///////////////////////////////////////////////////////////////

		static
		{
			// The two field declarations must stay in the same order as the indexes used by the
			// accessors below.
			getMetaInfoForClass().initFields(new FieldMetaInfo[]{
					new FieldMetaInfoImpl("RawIn", DesignerTypes.BINARY_TYPE).setProperty("scope", "INPUT"),
					new FieldMetaInfoImpl("ACPrefix").setProperty("scope", "INPUT")});
		}
		
		public InputVariables()
		{
			reset();
		}
		
		public void reset()
		{
			super.reset();
			_RawIn = null;
			_ACPrefix = null;
		}
		
		public final byte[] getRawIn()
		{
			super.ensureNotNull(0);
			return _RawIn;
		}
		
		public final void setRawIn(byte[] value)
		{
			super.setNull(0, (value == null));
			_RawIn = value;
		}
		
		public final String getACPrefix()
		{
			super.ensureNotNull(1);
			return _ACPrefix;
		}
		
		public final void setACPrefix(String value)
		{
			super.setNull(1, (value == null));
			_ACPrefix = value;
		}
		
		protected Object getField0(int index)
			throws FieldNotFoundException
		{
			switch(index)
			{
				case 0:
					return _RawIn;
				case 1:
					return _ACPrefix;
				default:
					return super.getField0(index);
			}
		}
		
		protected void setField0(int index, Object value)
			throws FieldNotFoundException
		{
			switch(index)
			{
				case 0:
					_RawIn = (byte[]) value;
					break;
				case 1:
					_ACPrefix = (String) value;
					break;
				default:
					super.setField0(index, value);
					break;
			}
		}

		public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
			
			// No section fields are declared here, so every index is passed to the base class.
			switch(sectionIndex) {
			default: {
				return super.createSectionElement(sectionIndex, parentSection);
			}
			}
		}		
		public DataObjectMetaInfo getMetaInfo()
		{
			return metaInfo;
		}
		
		public DataObjectSectionImpl createSectionImpl(int index)
		{
			super.setNotNull(index);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
		}
		
		public static DataObjectMetaInfoImpl getMetaInfoForClass()
		{
			if(metaInfo == null)
			{
				metaInfo = new DataObjectMetaInfoImpl("InputVariables").setXMLQName(new QName(null, "InputVariables"));
			}
			return metaInfo;
		}
		
		public boolean instanceOf(String type)
		{
			if(type.equals(THIS_TYPE))
				return true;
			return false;
		}
		
		
	}
	
	/**
	 * Output shape with RawOut at index 0 and outputType at index 1; the DataObject run0 copies
	 * working indexes 4 and 5 into these.
	 */
	public static class OutputVariables
		extends AbstractNormalizedObject
		implements NormalizedObject
	{
		
		protected static DataObjectMetaInfoImpl metaInfo;
		private byte[] _RawOut;
		private String _outputType;
		public static final String TARGET_NAMESPACE = null;
		public static final String THIS_TYPE = "OutputVariables";
		private static final long serialVersionUID = -6275071111149628067L;
		
		// ///////////////////////////////////////////////////////////////
		// META INFO Section
		// ///////////////////////////////////////////////////////////////

		static
		{
			// outputType is declared with the extra false argument, the same way it is in
			// Variables.
			getMetaInfoForClass().initFields(new FieldMetaInfo[]{
					new FieldMetaInfoImpl("RawOut", DesignerTypes.BINARY_TYPE).setProperty("scope", "OUTPUT"),
					new FieldMetaInfoImpl("outputType", DesignerTypes.STRING_TYPE, false).setProperty("scope",
							"OUTPUT")});
		}
		
		public OutputVariables()
		{
			reset();
		}
		
		public void reset()
		{
			super.reset();
			_RawOut = null;
			_outputType = null;
		}
		
		public final byte[] getRawOut()
		{
			super.ensureNotNull(0);
			return _RawOut;
		}
		
		public final void setRawOut(byte[] value)
		{
			super.setNull(0, (value == null));
			_RawOut = value;
		}
		
		public final String getOutputType()
		{
			super.ensureNotNull(1);
			return _outputType;
		}
		
		public final void setOutputType(String value)
		{
			super.setNull(1, (value == null));
			_outputType = value;
		}
		
		protected Object getField0(int index)
			throws FieldNotFoundException
		{
			switch(index)
			{
				case 0:
					return _RawOut;
				case 1:
					return _outputType;
				default:
					return super.getField0(index);
			}
		}
		
		protected void setField0(int index, Object value)
			throws FieldNotFoundException
		{
			switch(index)
			{
				case 0:
					_RawOut = (byte[]) value;
					break;
				case 1:
					_outputType = (String) value;
					break;
				default:
					super.setField0(index, value);
					break;
			}
		}

		public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
			
			// No section fields are declared here, so every index is passed to the base class.
			switch(sectionIndex) {
			default: {
				return super.createSectionElement(sectionIndex, parentSection);
			}
			}
		}		
		public DataObjectMetaInfo getMetaInfo()
		{
			return metaInfo;
		}
		
		public DataObjectSectionImpl createSectionImpl(int index)
		{
			super.setNotNull(index);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
		}
		
		public static DataObjectMetaInfoImpl getMetaInfoForClass()
		{
			if(metaInfo == null)
			{
				metaInfo = new DataObjectMetaInfoImpl("OutputVariables").setXMLQName(new QName(null, "OutputVariables"));
			}
			return metaInfo;
		}
		
		public boolean instanceOf(String type)
		{
			if(type.equals(THIS_TYPE))
				return true;
			return false;
		}
		
		
	}
	
	/**
	 * One working-state object per flow instance, reused by every run of that instance.
	 */
	Variables _variables = new Variables();
	
	public DataObject getVariables()
	{
		return _variables;
	}
	
	/**
	 * Each call returns a new, empty input object.
	 */
	public DataObject createInputDataObject()
	{
		return new InputVariables();
	}
	
	/**
	 * Each call returns a new, empty output object, which the DataObject run0 fills.
	 */
	public DataObject createOutputDataObject()
	{
		return new OutputVariables();
	}
	
}
