/*
 * Runs a fixed pipeline over raw order CSV input and a text prefix. It parses and validates the
 * input as an OrderCSV message, maps it into a new Order object, puts the prefix in front of each
 * record's account number, picks an output type from the record count, and serializes the Order
 * back into raw output. Every entry point loads its inputs into the one Variables holder, and
 * executeInternal then calls the activities in order, each reading what the previous one stored
 * there. InputVariables and OutputVariables are separate data-object shapes used by the DataObject
 * form of run0, with their own index numbering. Message definitions are looked up by name on first
 * use and cached in instance fields, so they persist across runs of the same instance.
 */
package com.evsano.flow.orderflowpojo;

import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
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

public class OrderFlowPOJO extends AbstractMessageFlow {
    
    /**
     * Each cached definition stays null until the first activity that needs it looks it up, and is
     * reused on later runs. OrderCSV_SO is shared: whichever of Parse1Activity or
     * Validate1Activity runs first fills it in.
     */
    MessageMapping OrderCSVToOrder_SO;
    /**
     * Both this field and Order_SO look up "Order", but they are cached separately, one for
     * mapping and one for serializing.
     */
    InternalMessage Mapping1_Dest_SO;
    ExternalMessage OrderCSV_SO;
    InternalMessage Order_SO;
    /**
     * Set true only by Stop1Activity; both flags are reset to false at the start of each
     * executeInternal call.
     */
    boolean _stopped;
    boolean _resume;
    
    /**
     * Default constructor.
     */
    public OrderFlowPOJO() {
        super("OrderFlowPOJO");
    }
    
    /**
     * Needs OrderCSVInObj, which Parse1Activity stores; ensureVariableNotNull checks for it before
     * the mapping reads it.
     */
    private void Mapping1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Mapping1", "Map Order CSV To Order");
        if (OrderCSVToOrder_SO == null) {
			OrderCSVToOrder_SO = lookupMessageMapping("OrderCSVToOrder");
		}
        if (Mapping1_Dest_SO == null) {
			Mapping1_Dest_SO = lookupInternalMessage("Order");
		}
        ensureVariableNotNull(_variables.VAR_INDEX_OrderCSVInObj);
DataObject objIn = (com.evsano.external.ordercsv.OrderCSVExternalObject)_variables.getOrderCSVInObj();
        // OrderObj is cleared first, so if the mapping throws, the variable is null rather than
        // holding an Order from an earlier run.
        _variables.setOrderObj(null);
// The mapping gets an empty Order object to fill, built from the cached "Order" definition.
DataObject objOut = Mapping1_Dest_SO.createObject();
        TransformContext Mapping1cxt = createNewContext();
        // The object that map returns replaces objOut and is what gets stored. setOrderObj then
        // rejects anything that is not an OrderNormalizedObject.
        objOut = OrderCSVToOrder_SO.map (objIn, objOut, Mapping1cxt);
        _variables.setOrderObj(objOut);
    }
    
    private void Start1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Start1", "Start");
    }
    
    /**
     * Nothing from the validation is stored. Any exception it throws ends the run early through
     * executeInternal's catch.
     */
    private void Validate1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Validate1", "Validate Order CSV");
        if (OrderCSV_SO == null) {
			OrderCSV_SO = lookupExternalMessage("OrderCSV");
		}
        ensureVariableNotNull(_variables.VAR_INDEX_OrderCSVInObj);
        TransformContext Validate1cxt = createNewContext();
        OrderCSV_SO.validate ((com.evsano.external.ordercsv.OrderCSVExternalObject)_variables.getOrderCSVInObj(), Validate1cxt);
    }
    
    /**
     * Edits OrderObj in place. getOrderObj performs its own ensureNotNull check on index 2, so
     * this step relies on Mapping1Activity having stored the object.
     */
    private void Custom2Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Custom2", "Apply Prefix");
DataObjectSection _tmpCustom2Code_4recordsSec = ((com.evsano.internal.order.OrderNormalizedObject)_variables.getOrderObj()).getRecords();
String _tmpCustom2Code_4acPrefix;
// A null ACPrefix input falls back to the literal prefix, so an unset prefix still gives each
// account number a prefix.
if (_variables.isNull(_variables.VAR_INDEX_ACPrefix)) {
            _tmpCustom2Code_4acPrefix = "A/C.";
} else {
            _tmpCustom2Code_4acPrefix = _variables.getACPrefix();
}

// The element count is read again on each pass, but the loop only edits existing records and never
// adds any, so every record is visited exactly once.
for (int _tmpCustom2Code_4_5i = 0; _tmpCustom2Code_4_5i < _tmpCustom2Code_4recordsSec.getElementCount(); _tmpCustom2Code_4_5i++) {
OrderNormalizedObject.Records _tmpCustom2Code_4_5recordsElm = (OrderNormalizedObject.Records) _tmpCustom2Code_4recordsSec.getElement(_tmpCustom2Code_4_5i);
    // The prefix goes first and the record's current account number second, and the result is
    // written back into the same record.
    _tmpCustom2Code_4_5recordsElm.setAccount_Number(TextFunctions.concat(_tmpCustom2Code_4acPrefix, _tmpCustom2Code_4_5recordsElm.getAccount_Number()));
}
// More than two records gives "Huge": 3 records give "Huge", while 2, 1 or 0 give "Normal". Both
// branches set outputType, which is the output the run entry points require to be non-null.
if (_tmpCustom2Code_4recordsSec.getElementCount() > 2) {
    _variables.setOutputType("Huge");
} else {
    _variables.setOutputType("Normal");
}
    }
    
    private void Stop1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Stop1", "Stop");
        _stopped = true;
    }
    
    /**
     * Must run after Custom2Activity, so the serialized bytes carry the prefixed account numbers.
     * The result becomes RawOut.
     */
    private void Serialize1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Serialize1", "Serialize Order");
        if (Order_SO == null) {
			Order_SO = lookupInternalMessage("Order");
		}
        ensureVariableNotNull(_variables.VAR_INDEX_OrderObj);
        TransformContext Serialize1cxt = createNewContext();
        RawMessage serializedMessage = Order_SO.serializeMessage ((com.evsano.internal.order.OrderNormalizedObject)_variables.getOrderObj(), Serialize1cxt);
        RawMessage outputBytes = serializedMessage;
        _variables.setRawOut(outputBytes);
    }
    
    /**
     * The first activity that touches data: it turns RawIn into the parsed CSV object that
     * Validate1Activity and Mapping1Activity read.
     */
    private void Parse1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Parse1", "Parse Order CSV");
        if (OrderCSV_SO == null) {
			OrderCSV_SO = lookupExternalMessage("OrderCSV");
		}
        ensureVariableNotNull(_variables.VAR_INDEX_RawIn);
        TransformContext Parse1cxt = createNewContext();
        // Cleared before parsing, so a failed parse leaves OrderCSVInObj null instead of holding
        // an object from an earlier run.
        _variables.setOrderCSVInObj(null);
DataObject messageObject = OrderCSV_SO.parse(_variables.getRawIn(), Parse1cxt);
        // setOrderCSVInObj accepts only an OrderCSVExternalObject, or null.
        _variables.setOrderCSVInObj(messageObject);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.runtime.AbstractMessageFlow#clearVariables()
     */
    protected void clearVariables() {
        // Nulls all six variables after the base reset.
        _variables.reset();
    }
    
    /**
     * Executes the flow using the specified arguments as input and returns the results as a
     * Object[].
     * 
     * @param args the input arguments
     * @param cxt the context object
     * @return the output result
     * @throws TransformException if the transformation process encounters errors
     */
    protected Object[] run0(Object[] args, TransformContext cxt) throws TransformException, RemoteException {
        // Expects exactly two arguments: args[0] is the raw input and args[1] is the prefix. Each
        // is converted by a Parsing helper before it is stored.
        ensureVariableCount(args, 2);
        _variables.setField(Variables.VAR_INDEX_RawIn, Parsing.toRawMessageTypeObject(args[0]));
        // Only RawIn is required. A null ACPrefix is allowed and makes Custom2Activity use its
        // default prefix.
        ensureInputVariableNotNull(Variables.VAR_INDEX_RawIn);
        _variables.setField(Variables.VAR_INDEX_ACPrefix, Parsing.toStringTypeObject(args[1]));
        executeInternal();
        // Only outputType is checked. RawOut goes into the result array as it is.
        ensureOutputVariableNotNull(OutputVariables.VAR_INDEX_outputType);
        // The OutputVariables indices 0 and 1 are read from the Variables object. This works only
        // because Variables also keeps outputType at 0 and RawOut at 1. The array holds outputType
        // first and RawOut second.
        return new Object[] {(String) _variables.getField(OutputVariables.VAR_INDEX_outputType), (RawMessage) _variables.getField(OutputVariables.VAR_INDEX_RawOut)};
    }
    
    /**
     * Executes the flow using the specified dataObject as input and returns the result as a
     * DataObject.
     * 
     * @param dataObject the input data object
     * @param cxt the context object
     * @return the output result
     * @throws TransformException if the transformation process encounters errors
     */
    protected DataObject run0(final DataObject dataObject, TransformContext cxt) throws TransformException, RemoteException {
        // The input is read with InputVariables indices (RawIn 0, ACPrefix 1) and written with
        // Variables indices (RawIn 4, ACPrefix 5). Each side must use its own constants.
        _variables.setField(Variables.VAR_INDEX_RawIn, (RawMessage) dataObject.getField(InputVariables.VAR_INDEX_RawIn));
        ensureInputVariableNotNull(Variables.VAR_INDEX_RawIn);
        _variables.setField(Variables.VAR_INDEX_ACPrefix, (String) dataObject.getField(InputVariables.VAR_INDEX_ACPrefix));
        executeInternal();
        // A fresh OutputVariables object is built for every call, so outputs from different calls
        // do not share an object.
        DataObject outputObj = createOutputDataObject();
        outputObj.setField(OutputVariables.VAR_INDEX_outputType, (String) _variables.getField(Variables.VAR_INDEX_outputType));
ensureOutputVariableNotNull(OutputVariables.VAR_INDEX_outputType);
        outputObj.setField(OutputVariables.VAR_INDEX_RawOut, (RawMessage) _variables.getField(Variables.VAR_INDEX_RawOut));
        return outputObj;
    }
    
    /**
     * Execute this message flow with the specified variables as inputs and returns the results as
     * Object[].
     * 
     * @param (RawIn)
     * @param (ACPrefix)
     * @return Object[2]
     *         <li>0. String (outputType)
     *         <li>1. RawMessage (RawOut)
     * @throws TransformException if the transformation process encounters errors
     */
    public Object[] runFlow(RawMessage _RawIn,String _ACPrefix) throws TransformException, RemoteException {
        // Clears every variable first, so nothing from a previous run leaks in. The typed setters
        // then also record each input's null flag. A null RawIn is caught later by
        // Parse1Activity's ensureVariableNotNull.
        clearVariables();
        _variables.setRawIn(_RawIn);
        _variables.setACPrefix(_ACPrefix);
        executeInternal();
        ensureOutputVariableNotNull(OutputVariables.VAR_INDEX_outputType);
        // Same result layout as run0: outputType at position 0, RawOut at position 1.
        return new Object[] {(String) _variables.getField(OutputVariables.VAR_INDEX_outputType), (RawMessage) _variables.getField(OutputVariables.VAR_INDEX_RawOut)};
    }
    
    /**
     * The order is required. Parse stores OrderCSVInObj; Validate and Mapping read it; Mapping
     * stores OrderObj; Custom2 edits it and sets outputType; Serialize writes RawOut. The first
     * exception from any activity skips all later ones and is passed to handleException.
     */
    private void executeInternal() throws TransformException, RemoteException {
        // The base initialization runs again on every execution, before any activity.
        super.init();
        try {
            // Both flags are reset per run, so a finished earlier run does not leave _stopped
            // true.
            _stopped = false;
            _resume = false;
            Start1Activity();
            Parse1Activity();
            Validate1Activity();
            Mapping1Activity();
            Custom2Activity();
            Serialize1Activity();
            Stop1Activity();
        } catch (Exception e) {
            handleException(e);
        }
    }
    
    /**
     * Test method
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // args[0] is a file path that is wrapped as the raw input, and args[1] is the prefix. With
        // any other argument count, nothing runs.
        LoggingUtil.enableLogging("log.xml");
        if (args.length != 2) {
            System.out.println("Invalid number of arguments");
            return;
        }
        OrderFlowPOJO flow = new OrderFlowPOJO();
        // The prefix from the command line is never null here, so the default prefix in
        // Custom2Activity is not used from main.
        Object[] ret = flow.runFlow(new FileInputSource(args[0]),args[1]);
        for (int i=0; i < ret.length; i++) {
            // Byte-array results are written as raw bytes followed by a newline. Anything else,
            // such as the outputType string, is printed with println.
            if (ret[i] instanceof byte[]) {
                System.out.write((byte[]) ret[i]);
                System.out.println();
            }
            else {
                System.out.println(ret[i]);
            }
        }
    }
    
    /**
     * IV, OV and local variables combined
     */
    public static class Variables extends AbstractNormalizedObject implements NormalizedObject {
        
        
        // OV
        private java.lang.String _outputType;
        /**
         * Output fields come first, so their indices match OutputVariables.
         */
        private com.ixnodor.transform.runtime.RawMessage _RawOut;
        
        /**
         * These numbers must match OutputVariables, because run0 and runFlow read this object with
         * OutputVariables constants. The getters, setters, getField0, setField0 and the metaInfo
         * field order all use the same numbers, so changing one means changing all of them.
         */
        public final static int VAR_INDEX_outputType = 0;
        public final static int VAR_INDEX_RawOut = 1;
        
        // Local and IV
        private DataObject _OrderObj;
        private DataObject _OrderCSVInObj;
        private com.ixnodor.transform.runtime.RawMessage _RawIn;
        private java.lang.String _ACPrefix;
        
        /**
         * Local and input fields follow at 2 to 5. RawIn and ACPrefix sit at 4 and 5 here, but at
         * 0 and 1 in InputVariables.
         */
        public final static int VAR_INDEX_OrderObj = 2;
        public final static int VAR_INDEX_OrderCSVInObj = 3;
        public final static int VAR_INDEX_RawIn = 4;
        public final static int VAR_INDEX_ACPrefix = 5;
        
        public static final String THIS_TYPE = "Variables";
        public static final String TARGET_NAMESPACE = null;
        
        /**
         * Java runs this initializer before the static block below. getMetaInfoForClass therefore
         * sees null and creates the instance that the block then fills.
         */
        protected static DataObjectMetaInfoImpl metaInfo = getMetaInfoForClass();
        static {
            // The position of each entry in this array must equal its VAR_INDEX constant. The
            // "scope" property tags each field as OUTPUT, LOCAL or INPUT, matching the groups
            // above.
            metaInfo.initFields(new FieldMetaInfo[] {
        
                new FieldMetaInfoImpl("outputType",DesignerTypes.STRING_TYPE, false).setProperty("scope", "OUTPUT"),
                
                new FieldMetaInfoImpl("RawOut", DesignerTypes.RAW_MESSAGE_TYPE).setProperty("scope", "OUTPUT"),
                
                new SectionMetaInfoImpl(null,"OrderObj",0,1).setProperty("scope", "LOCAL"),
                
                new SectionMetaInfoImpl(null,"OrderCSVInObj",0,1).setProperty("scope", "LOCAL"),
                
                new FieldMetaInfoImpl("RawIn", DesignerTypes.RAW_MESSAGE_TYPE, false).setProperty("scope", "INPUT"),
                
                new FieldMetaInfoImpl("ACPrefix").setProperty("scope", "INPUT"),
                
            });
        }
        
        public Variables() {
            reset();
        }
        
        /**
         * The base state is reset first, then every field is set to null.
         */
        public void reset() {
            super.reset();
            _outputType = null;
            _RawOut = null;
            _OrderObj = null;
            _OrderCSVInObj = null;
            _RawIn = null;
            _ACPrefix = null;
        }
        
        // outputType
        public final java.lang.String getOutputType() {
            // Each getter calls ensureNotNull with its field index before returning. Each setter
            // records whether the new value is null at the same index, then stores it.
            super.ensureNotNull(0);
            return _outputType;
        }
        
        public final void setOutputType(java.lang.String value) {
            super.setNull(0, (value == null));
            _outputType = value ;
        }
        
        // RawOut
        public final com.ixnodor.transform.runtime.RawMessage getRawOut() {
            super.ensureNotNull(1);
            return _RawOut;
        }
        
        public final void setRawOut(com.ixnodor.transform.runtime.RawMessage value) {
            super.setNull(1, (value == null));
            _RawOut = value ;
        }
        
        // OrderObj
        public final DataObject getOrderObj() {
            super.ensureNotNull(2);
            return _OrderObj;
        }
        
        public final void setOrderObj(DataObject value) {
            super.setNull(2, (value == null));
            // Null or an OrderNormalizedObject is accepted. Any other object goes to
            // throwTypeMismatch with this field's index.
            if (value != null && !(value instanceof OrderNormalizedObject)) {
                throwTypeMismatch(2);
            }
            _OrderObj = value ;
        }
        
        // OrderCSVInObj
        public final DataObject getOrderCSVInObj() {
            super.ensureNotNull(3);
            return _OrderCSVInObj;
        }
        
        public final void setOrderCSVInObj(DataObject value) {
            super.setNull(3, (value == null));
            // Null or an OrderCSVExternalObject is accepted. Any other object goes to
            // throwTypeMismatch with index 3.
            if (value != null && !(value instanceof OrderCSVExternalObject)) {
                throwTypeMismatch(3);
            }
            _OrderCSVInObj = value ;
        }
        
        // RawIn
        public final com.ixnodor.transform.runtime.RawMessage getRawIn() {
            super.ensureNotNull(4);
            return _RawIn;
        }
        
        public final void setRawIn(com.ixnodor.transform.runtime.RawMessage value) {
            super.setNull(4, (value == null));
            _RawIn = value ;
        }
        
        // ACPrefix
        public final java.lang.String getACPrefix() {
            super.ensureNotNull(5);
            return _ACPrefix;
        }
        
        public final void setACPrefix(java.lang.String value) {
            super.setNull(5, (value == null));
            _ACPrefix = value ;
        }
        
        /**
         * Index-based read used for generic field access. It returns the stored value with no null
         * check. Indices outside 0 to 5 go to the base class.
         */
        protected Object getField0(int index) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    return _outputType;
                case 1:
                    return _RawOut;
                case 2:
                    return _OrderObj;
                case 3:
                    return _OrderCSVInObj;
                case 4:
                    return _RawIn;
                case 5:
                    return _ACPrefix;
                default:
                    return super.getField0(index);
            }
        }
        
        /**
         * Stores values directly, without the type checks that setOrderObj and setOrderCSVInObj
         * make. Values for RawOut and RawIn pass through DataObjectBase.toRawMessage first.
         */
        protected void setField0(int index, Object value) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    _outputType = (String) value;
                    break;
                case 1:
                    _RawOut = (RawMessage) DataObjectBase.toRawMessage(value);
                    break;
                case 2:
                    _OrderObj = (DataObject) value;
                    break;
                case 3:
                    _OrderCSVInObj = (DataObject) value;
                    break;
                case 4:
                    _RawIn = (RawMessage) DataObjectBase.toRawMessage(value);
                    break;
                case 5:
                    _ACPrefix = (String) value;
                    break;
                default:
                    super.setField0(index, value);
            }
        }
        
        /**
         * Only indices 2 and 3 are sections. Each gets an element of the concrete type its setter
         * accepts; other indices go to the base class.
         */
        public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException {
            switch (sectionIndex) {
                case 2:
                    return new OrderNormalizedObject();
                case 3:
                    return new OrderCSVExternalObject();
            }
            return super.createSectionElement(sectionIndex, parentSection);
        }
        
        public DataObjectMetaInfo getMetaInfo() {
            return metaInfo;
        }
        
        /**
         * Marks the index as non-null before building the section from this class's shared
         * metadata.
         */
        public DataObjectSectionImpl createSectionImpl(int index) {
            super.setNotNull(index);
            return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
        }
        
        /**
         * Creates the shared metadata once, named "Variables" with a QName in the null
         * TARGET_NAMESPACE, and returns the same instance afterward.
         */
        public static DataObjectMetaInfoImpl getMetaInfoForClass() {
            if (metaInfo == null) {
                metaInfo = (DataObjectMetaInfoImpl) (new DataObjectMetaInfoImpl("Variables")).setXMLQName(new QName(TARGET_NAMESPACE, "Variables"));
            }
            return metaInfo;
        }
        
        private static final long serialVersionUID = -9121522687372822657L;
        
        /**
         * Matches only the exact THIS_TYPE string. A null argument throws NullPointerException
         * from equals.
         */
        public boolean instanceOf(String type) {
            if (type.equals(THIS_TYPE)) {
                return true;
            } else {
                return false;
            }
        }
        
    }
    
    /**
     * Input Only Variables
     */
    public static class InputVariables extends AbstractNormalizedObject implements NormalizedObject {
        
        // IV
        private com.ixnodor.transform.runtime.RawMessage _RawIn;
        /**
         * Holds only the two inputs, for callers of the DataObject form of run0.
         */
        private java.lang.String _ACPrefix;
        
        /**
         * These indices are what run0(DataObject, ...) uses to read the caller's inputs. They
         * differ from the Variables indices for the same fields.
         */
        public final static int VAR_INDEX_RawIn = 0;
        public final static int VAR_INDEX_ACPrefix = 1;
        
        public static final String THIS_TYPE = "InputVariables";
        public static final String TARGET_NAMESPACE = null;
        
        /**
         * Same pattern as Variables: the initializer creates metaInfo, then the static block
         * registers fields in index order.
         */
        protected static DataObjectMetaInfoImpl metaInfo = getMetaInfoForClass();
        static {
            metaInfo.initFields(new FieldMetaInfo[] {
        
                new FieldMetaInfoImpl("RawIn", DesignerTypes.RAW_MESSAGE_TYPE, false).setProperty("scope", "INPUT"),
                
                new FieldMetaInfoImpl("ACPrefix").setProperty("scope", "INPUT"),
                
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
        
        // RawIn
        public final com.ixnodor.transform.runtime.RawMessage getRawIn() {
            super.ensureNotNull(0);
            return _RawIn;
        }
        
        public final void setRawIn(com.ixnodor.transform.runtime.RawMessage value) {
            super.setNull(0, (value == null));
            _RawIn = value ;
        }
        
        // ACPrefix
        public final java.lang.String getACPrefix() {
            super.ensureNotNull(1);
            return _ACPrefix;
        }
        
        public final void setACPrefix(java.lang.String value) {
            super.setNull(1, (value == null));
            _ACPrefix = value ;
        }
        
        protected Object getField0(int index) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    return _RawIn;
                case 1:
                    return _ACPrefix;
                default:
                    return super.getField0(index);
            }
        }
        
        protected void setField0(int index, Object value) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    // The raw input passes through DataObjectBase.toRawMessage before it is
                    // stored.
                    _RawIn = (RawMessage) DataObjectBase.toRawMessage(value);
                    break;
                case 1:
                    _ACPrefix = (String) value;
                    break;
                default:
                    super.setField0(index, value);
            }
        }
        
        /**
         * No field here is a section, so every index goes to the base class.
         */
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
        
        /**
         * Created once under the name "InputVariables" with a null-namespace QName.
         */
        public static DataObjectMetaInfoImpl getMetaInfoForClass() {
            if (metaInfo == null) {
                metaInfo = (DataObjectMetaInfoImpl) (new DataObjectMetaInfoImpl("InputVariables")).setXMLQName(new QName(TARGET_NAMESPACE, "InputVariables"));
            }
            return metaInfo;
        }
        
        private static final long serialVersionUID = -8804794307533212014L;
        
        public boolean instanceOf(String type) {
            if (type.equals(THIS_TYPE)) {
                return true;
            } else {
                return false;
            }
        }
        
    }
    
    /**
     * Output Only Variables
     */
    public static class OutputVariables extends AbstractNormalizedObject implements NormalizedObject {
        
        // OV
        private java.lang.String _outputType;
        /**
         * Holds only the two outputs returned by the DataObject form of run0.
         */
        private com.ixnodor.transform.runtime.RawMessage _RawOut;
        
        /**
         * Must stay equal to the Variables indices for outputType and RawOut, because both classes
         * are read with these constants.
         */
        public final static int VAR_INDEX_outputType = 0;
        public final static int VAR_INDEX_RawOut = 1;
        
        public static final String THIS_TYPE = "OutputVariables";
        public static final String TARGET_NAMESPACE = null;
        
        /**
         * Same pattern as Variables: the initializer creates metaInfo, then the static block
         * registers fields in index order.
         */
        protected static DataObjectMetaInfoImpl metaInfo = getMetaInfoForClass();
        static {
            metaInfo.initFields(new FieldMetaInfo[] {
        
                new FieldMetaInfoImpl("outputType", DesignerTypes.STRING_TYPE, false).setProperty("scope", "OUTPUT"),
                
                new FieldMetaInfoImpl("RawOut", DesignerTypes.RAW_MESSAGE_TYPE).setProperty("scope", "OUTPUT"),
                
            });
        }
        
        public OutputVariables() {
            reset();
        }
        
        public void reset() {
            super.reset();
            _outputType = null;
            _RawOut = null;
        }
        
        // outputType
        public final java.lang.String getOutputType() {
            super.ensureNotNull(0);
            return _outputType;
        }
        
        public final void setOutputType(java.lang.String value) {
            super.setNull(0, (value == null));
            _outputType = value ;
        }
        
        // RawOut
        public final com.ixnodor.transform.runtime.RawMessage getRawOut() {
            super.ensureNotNull(1);
            return _RawOut;
        }
        
        public final void setRawOut(com.ixnodor.transform.runtime.RawMessage value) {
            super.setNull(1, (value == null));
            _RawOut = value ;
        }
        
        protected Object getField0(int index) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    return _outputType;
                case 1:
                    return _RawOut;
                default:
                    return super.getField0(index);
            }
        }
        
        protected void setField0(int index, Object value) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    _outputType = (String) value;
                    break;
                case 1:
                    // RawOut passes through DataObjectBase.toRawMessage before it is stored.
                    _RawOut = (RawMessage) DataObjectBase.toRawMessage(value);
                    break;
                default:
                    super.setField0(index, value);
            }
        }
        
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
        
        /**
         * Created once under the name "OutputVariables" with a null-namespace QName.
         */
        public static DataObjectMetaInfoImpl getMetaInfoForClass() {
            if (metaInfo == null) {
                metaInfo = (DataObjectMetaInfoImpl) (new DataObjectMetaInfoImpl("OutputVariables")).setXMLQName(new QName(TARGET_NAMESPACE, "OutputVariables"));
            }
            return metaInfo;
        }
        
        private static final long serialVersionUID = 9154443480797521035L;
        
        public boolean instanceOf(String type) {
            if (type.equals(THIS_TYPE)) {
                return true;
            } else {
                return false;
            }
        }
        
    }
    /**
     * One holder per flow instance, shared by every run and every activity of that instance.
     */
    Variables _variables = new Variables();
    
    /**
     * Returns the live holder itself, so reads see the state left by the latest run.
     */
    public DataObject getVariables() {
        return _variables;
    }
    
    /**
     * Each call returns a new, reset InputVariables.
     */
    public DataObject createInputDataObject() {
        return new InputVariables();
    }
    public DataObject createOutputDataObject() {
        return new OutputVariables();
    }
}
