/*
 * Runs one fixed chain of steps that turns a raw order CSV message into a serialized order message
 * plus an output-type label: parse, validate, map to the internal order form, prefix each record's
 * account number, then serialize. The steps never call each other; executeInternal runs them in
 * order, and they hand data along only through the shared Variables object, whose six indexed
 * slots hold two inputs, two intermediate objects and two outputs. Callers enter through runFlow
 * or either run0 overload, which load the inputs, run the chain and return the RawOut and
 * outputType slots.
 */
package com.evsano.flow;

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

public class OrderFlowRawMessage extends AbstractMessageFlow {

    /**
     * Message definitions fetched by name the first time a step needs them and kept on this
     * instance for later runs; each stays null until its step first runs.
     */
    ExternalMessage OrderCSV_SO;
    MessageMapping OrderCSVToOrder_SO;
    InternalMessage Mapping1_Dest_SO;
    InternalMessage Order_SO;

    /**
     * _stopped is set true only by the Stop1 step and cleared at the start of each run; _resume is
     * cleared alongside it.
     */
    boolean _stopped;
    boolean _resume;

    // *********************
    // Flow constructor
    // *********************
    public OrderFlowRawMessage() {
        // The flow name and both output ports are registered in the base class once per instance;
        // both ports use the same protocol name.
        super("OrderFlowRawMessage");
        super.addOutputPort("outdevice", "rmiprotocol", "outdevice");
        super.addOutputPort("orderOutPort", "rmiprotocol", "device.order");
    }

    // *********************
    // Start1 activity.
    // *********************
    private void Start1Activity() throws TransformException, RemoteException, NamingException {
        // The start step only records that it was entered; it does no work on the variables.
        activityEnteredTrace("Start1", "Start");
    }

    // *********************
    // Stop1 activity.
    // *********************
    private void Stop1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Stop1", "Stop");
        // Reached only when every earlier step returned without throwing, since any exception
        // jumps straight to handleException.
        _stopped = true;
    }

    // *********************
    // Parse1 activity.
    // *********************
    private void Parse1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Parse1", "Parse Order CSV");

        // Lazy lookup shared with Validate1: whichever step runs first fills OrderCSV_SO and the
        // other reuses it.
        if (OrderCSV_SO == null) {
            OrderCSV_SO = lookupExternalMessage("OrderCSV");
        }

        // Fails here if no RawIn input was supplied, before any context or parsing work is done.
        ensureVariableNotNull(Variables.FieldDefinitions.RawIn);
        TransformContext Parse1cxt = createNewContext();
        // Cleared before parsing so that, if parse throws, the slot holds null instead of an
        // object left over from an earlier run.
        _variables.setOrderCSVInObj(null);
        DataObject messageObject = OrderCSV_SO.parse(_variables.getRawIn(), Parse1cxt);
        _variables.setOrderCSVInObj(messageObject);
    }

    // *********************
    // Validate1 activity.
    // *********************
    private void Validate1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Validate1", "Validate Order CSV");

        if (OrderCSV_SO == null) {
            OrderCSV_SO = lookupExternalMessage("OrderCSV");
        }

        // Requires Parse1 to have stored a parsed object; the cast below holds because
        // setOrderCSVInObj rejects any other non-null type.
        ensureVariableNotNull(Variables.FieldDefinitions.OrderCSVInObj);
        TransformContext Validate1cxt = createNewContext();

        // Validation result is not stored; a failure can only surface as an exception from
        // validate.
        OrderCSV_SO.validate((OrderCSVExternalObject) _variables.getOrderCSVInObj(), Validate1cxt);
    }

    // *********************
    // Mapping1 activity.
    // *********************
    private void Mapping1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Mapping1", "Map Order CSV To Order");

        if (OrderCSVToOrder_SO == null) {
            OrderCSVToOrder_SO = lookupMessageMapping("OrderCSVToOrder");
        }
        // Looked up under "Order", the same name Serialize1 uses, but cached in a separate field,
        // so the two steps each do their own first lookup.
        if (Mapping1_Dest_SO == null) {
            Mapping1_Dest_SO = lookupInternalMessage("Order");
        }

        ensureVariableNotNull(Variables.FieldDefinitions.OrderCSVInObj);
        DataObject objIn = (OrderCSVExternalObject) _variables.getOrderCSVInObj();
        // Cleared first so that a failed mapping leaves no order object from a previous run in the
        // slot.
        _variables.setOrderObj(null);
        // map starts from this empty Order object, and its return value, not the original objOut,
        // is what gets stored.
        DataObject objOut = Mapping1_Dest_SO.createObject();
        TransformContext Mapping1cxt = createNewContext();
        objOut = OrderCSVToOrder_SO.map(objIn, objOut, Mapping1cxt);
        _variables.setOrderObj(objOut);
    }

    // *********************
    // Custom2 activity.
    // *********************
    private void Custom2Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Custom2", "Apply Prefix");

        // Edits the mapped order's record elements in place, so Serialize1 later writes the
        // prefixed numbers; this step depends on Mapping1 having filled OrderObj, because
        // getOrderObj checks the slot is not null.
        DataObjectSection _tmpCustom2Code_4recordsSec = ((OrderNormalizedObject) _variables.getOrderObj()).getRecords();
        // A null ACPrefix input falls back to "A/C."; an empty string is not null, so it is used
        // as given.
        String _tmpCustom2Code_4acPrefix = (_variables.isNull(Variables.FieldDefinitions.ACPrefix) ? "A/C." : _variables.getACPrefix());
        for (int _tmpCustom2Code_4_5i = 0; _tmpCustom2Code_4_5i < _tmpCustom2Code_4recordsSec.getElementCount(); _tmpCustom2Code_4_5i++) {
            OrderNormalizedObject.Records _tmpCustom2Code_4_5recordsElm =
                    (OrderNormalizedObject.Records) _tmpCustom2Code_4recordsSec.getElement(_tmpCustom2Code_4_5i);
            // concat receives the prefix first and the record's current number second, and its
            // result replaces that record's number.
            _tmpCustom2Code_4_5recordsElm.setAccount_Number(
                    TextFunctions.concat(_tmpCustom2Code_4acPrefix, _tmpCustom2Code_4_5recordsElm.getAccount_Number()));
        }

        // More than two records gives "Huge": for example 3 records yields Huge, while 2, 1 or 0
        // records yield Normal.
        if (_tmpCustom2Code_4recordsSec.getElementCount() > 2) {
            _variables.setOutputType("Huge");
        } else {
            _variables.setOutputType("Normal");
        }
    }

    // **********************
    // Serialize1 activity.
    // **********************
    private void Serialize1Activity() throws TransformException, RemoteException, NamingException {
        activityEnteredTrace("Serialize1", "Serialize Order");

        if (Order_SO == null) {
            Order_SO = lookupInternalMessage("Order");
        }

        // Needs the OrderObj set by Mapping1; by this point Custom2 has already applied the prefix
        // to its records.
        ensureVariableNotNull(Variables.FieldDefinitions.OrderObj);
        TransformContext Serialize1cxt = createNewContext();

        // The serialized bytes become the RawOut output, slot 4, which the entry points return
        // first.
        RawMessage serializedMessage = Order_SO.serializeMessage((OrderNormalizedObject) _variables.getOrderObj(), Serialize1cxt);
        RawMessage outputBytes = serializedMessage;
        _variables.setRawOut(outputBytes);
    }

    /**
     * Clears all six slots; runFlow calls this before each run, while neither run0 overload calls
     * it itself.
     */
    protected void clearVariables() {
        _variables.reset();
    }

    /**
     * Array entry point: expects exactly two arguments, the raw input message and then the account
     * prefix, each converted by Parsing before being stored by index.
     */
    protected Object[] run0(Object[] processArgs, TransformContext cxt) throws TransformException, RemoteException {
        ensureVariableCount(processArgs, 2);

        _variables.setField(Variables.FieldDefinitions.RawIn, Parsing.toRawMessageTypeObject(processArgs[0]));
        _variables.setField(Variables.FieldDefinitions.ACPrefix, Parsing.toStringTypeObject(processArgs[1]));

        executeInternal();

        // Checks slot 5, outputType, which Custom2 always sets; the returned array is {RawOut,
        // outputType} read from slots 4 and 5.
        ensureOutputVariableNotNull(5);
        return new Object[] {(RawMessage) _variables.getField(4), (String) _variables.getField(5)};
    }

    /**
     * DataObject entry point: reads fields 0 and 1 in InputVariables order (RawIn, ACPrefix) and
     * copies Variables slots 4 and 5 into fields 0 and 1 of a new OutputVariables.
     */
    protected DataObject run0(DataObject processArgs, TransformContext cxt) throws TransformException, RemoteException {
        _variables.setField(Variables.FieldDefinitions.RawIn, (RawMessage) processArgs.getField(0));
        _variables.setField(Variables.FieldDefinitions.ACPrefix, (String) processArgs.getField(1));

        executeInternal();

        DataObject outputObj = createOutputDataObject();
        outputObj.setField(0, (RawMessage) _variables.getField(4));
        outputObj.setField(1, (String) _variables.getField(5));
        // Here the outputType check runs after the output object has been filled, whereas the
        // other two entry points check before building their result.
        ensureOutputVariableNotNull(5);
        return outputObj;
    }

    /**
     * Typed entry point: resets every slot, sets both inputs through the typed setters so their
     * null flags follow the values, runs the chain and returns {RawOut, outputType}.
     */
    public Object[] runFlow(RawMessage _RawIn, String _ACPrefix) throws TransformException, RemoteException {
        clearVariables();
        _variables.setRawIn(_RawIn);
        _variables.setACPrefix(_ACPrefix);

        executeInternal();

        ensureOutputVariableNotNull(5);
        return new Object[] {(RawMessage) _variables.getField(4), (String) _variables.getField(5)};
    }

    /**
     * Base initialisation runs first, then each step in fixed order; the first step that throws
     * skips all later ones, and its exception is passed to handleException, whose behaviour
     * decides what the caller sees.
     */
    private void executeInternal() throws TransformException, RemoteException {
        super.init();
        try {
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
     * Command-line runner: takes an input file path and an account prefix, runs the flow once and
     * prints each returned value.
     */
    public static void main(String[] args) throws Exception {
        LoggingUtil.enableLogging("log.xml");
        // Anything other than exactly two arguments prints a message and exits without running the
        // flow.
        if(args.length!=2) {
            System.out.println("Invalid number of arguments");
            return;
        }
        OrderFlowRawMessage flow = new OrderFlowRawMessage();
        Object[] ret=flow.runFlow(new FileInputSource(args[0]), args[1]);
        for(int i=0; i<ret.length; i++) {
            // Byte-array results are written raw followed by a newline; every other value is
            // printed through println.
            if(ret[i] instanceof byte[]) {
                System.out.write((byte[])ret[i]);
                System.out.println();
            }
            else {
                System.out.println(ret[i]);
            }
        }
    }

    //
    // Variables class.
    //
    public static class Variables extends AbstractNormalizedObject implements NormalizedObject {

        /**
         * Slot indices shared by the typed accessors, getField0 and setField0, and the raw 4 and 5
         * used by the entry points; they must stay in the same order as the metadata list in the
         * static block below.
         */
        protected static abstract class FieldDefinitions {
            public static final int RawIn = 0;
            public static final int ACPrefix = 1;
            public static final int OrderCSVInObj = 2;
            public static final int OrderObj = 3;
            public static final int RawOut = 4;
            public static final int OutputType = 5;
        }

        /**
         * Shared by every Variables instance; getMetaInfoForClass creates it, and the static
         * initialiser calls that once at class load before filling in the field list.
         */
        protected static DataObjectMetaInfoImpl metaInfo = null;
        static {
            // Initialize fields.

            DataObjectMetaInfoImpl _metaInfo = getMetaInfoForClass();
            // Field order matches FieldDefinitions; OrderCSVInObj and OrderObj are sections of
            // zero or one element, and the sixth field is named "outputType" in the metadata
            // although its index constant is OutputType.
            _metaInfo.initFields(new FieldMetaInfo[] {
                new FieldMetaInfoImpl("RawIn", DesignerTypes.RAW_MESSAGE_TYPE).setProperty("scope", "INPUT"),
                new FieldMetaInfoImpl("ACPrefix").setProperty("scope", "INPUT"),
                new SectionMetaInfoImpl(null, "OrderCSVInObj", 0, 1).setProperty("scope", "LOCAL"),
                new SectionMetaInfoImpl(null, "OrderObj", 0, 1).setProperty("scope", "LOCAL"),
                new FieldMetaInfoImpl("RawOut", DesignerTypes.RAW_MESSAGE_TYPE).setProperty("scope", "OUTPUT"),
                new FieldMetaInfoImpl("outputType", DesignerTypes.STRING_TYPE, false).setProperty("scope", "OUTPUT"),
            });
        }

        /**
         * Backing values for the six slots; each typed setter reports the value's nullness to the
         * base through setNull, and each typed getter calls ensureNotNull on the same index before
         * returning.
         */
        private RawMessage _RawIn;
        private String _ACPrefix;
        private DataObject _OrderCSVInObj;
        private DataObject _OrderObj;
        private RawMessage _RawOut;
        private String _outputType;

        public static final String TARGET_NAMESPACE = null;
        public static final String THIS_TYPE = "Variables";

        /**
         * Default constructor
         */
        public Variables() {
            // Starts every slot out null so a new instance carries no input or output values.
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

        public final RawMessage getRawIn() {
            super.ensureNotNull(FieldDefinitions.RawIn);
            return _RawIn;
        }

        public final void setRawIn(RawMessage value) {
            super.setNull(FieldDefinitions.RawIn, (value == null));
            _RawIn = value;
        }

        public final String getACPrefix() {
            super.ensureNotNull(FieldDefinitions.ACPrefix);
            return _ACPrefix;
        }

        public final void setACPrefix(String value) {
            super.setNull(FieldDefinitions.ACPrefix, (value == null));
            _ACPrefix = value;
        }

        public final DataObject getOrderCSVInObj() {
            super.ensureNotNull(FieldDefinitions.OrderCSVInObj);
            return _OrderCSVInObj;
        }

        public final void setOrderCSVInObj(DataObject value) {
            super.setNull(FieldDefinitions.OrderCSVInObj, (value == null));
            // A non-null value that is not an OrderCSVExternalObject goes to throwTypeMismatch;
            // null is accepted and simply marks the slot null.
            if (value != null && !(value instanceof OrderCSVExternalObject)) {
                throwTypeMismatch(FieldDefinitions.OrderCSVInObj);
            }
            _OrderCSVInObj = value;
        }

        public final DataObject getOrderObj() {
            super.ensureNotNull(FieldDefinitions.OrderObj);
            return _OrderObj;
        }

        public final void setOrderObj(DataObject value) {
            super.setNull(FieldDefinitions.OrderObj, (value == null));
            // Same rule as setOrderCSVInObj, but the only non-null type accepted is
            // OrderNormalizedObject.
            if (value != null && !(value instanceof OrderNormalizedObject)) {
                throwTypeMismatch(FieldDefinitions.OrderObj);
            }
            _OrderObj = value;
        }

        public final RawMessage getRawOut() {
            super.ensureNotNull(FieldDefinitions.RawOut);
            return _RawOut;
        }

        public final void setRawOut(RawMessage value) {
            super.setNull(FieldDefinitions.RawOut, (value == null));
            _RawOut = value;
        }

        public final String getOutputType() {
            super.ensureNotNull(FieldDefinitions.OutputType);
            return _outputType;
        }

        public final void setOutputType(String value) {
            super.setNull(FieldDefinitions.OutputType, (value == null));
            _outputType = value;
        }

        /**
         * Index-based read: indices above 5 go to the base, which may throw
         * FieldNotFoundException, and values are returned without any null-flag check.
         */
        protected Object getField0(int index) throws FieldNotFoundException {
            switch(index) {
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
         * Index-based write: slots 0 and 4 pass through DataObjectBase.toRawMessage and the others
         * are cast directly, so a value of the wrong type gives ClassCastException; this method
         * itself neither updates null flags nor checks the section object types.
         */
        protected void setField0(int index, Object value) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    _RawIn = (RawMessage) DataObjectBase.toRawMessage(value);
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
                    _RawOut = (RawMessage) DataObjectBase.toRawMessage(value);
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
         * Supplies the element type for the two section slots: index 2 gets an
         * OrderCSVExternalObject and index 3 an OrderNormalizedObject; other indices go to the
         * base.
         */
        public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection)
                    throws FieldNotFoundException {
            switch(sectionIndex) {
                case 2:
                    return new OrderCSVExternalObject();
                case 3:
                    return new OrderNormalizedObject();
                default:
                    return super.createSectionElement(sectionIndex, parentSection);
            }
        }

        public DataObjectMetaInfo getMetaInfo() {
            return metaInfo;
        }

        /**
         * Marks the slot not-null before building a section from this class's metadata for that
         * index.
         */
        public DataObjectSectionImpl createSectionImpl(int index) {
            super.setNotNull(index);
            return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(index));
        }

        public static DataObjectMetaInfoImpl getMetaInfoForClass() {
            // Created on first call and reused afterwards; the XML name uses a null namespace with
            // the local name "Variables".
            if (metaInfo == null) {
                metaInfo = new DataObjectMetaInfoImpl("Variables");
                metaInfo.setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
            }
            return metaInfo;
        }

        public boolean instanceOf(String type) {
            // Matches only the exact, case-sensitive name "Variables"; a null type throws
            // NullPointerException.
            if (type.equals("Variables")) {
                return true;
            }
            return false;
        }

        private static final long serialVersionUID = 880730398542640958L;
    }

    //
    // Flow variables.
    //
    Variables _variables = new Variables();

    /**
     * Returns the live variables object itself, so callers see and can change the flow's current
     * state.
     */
    public DataObject getVariables() {
        return _variables;
    }

    //
    // Input variables class.
    //
    public static class InputVariables extends AbstractNormalizedObject implements NormalizedObject {
        /**
         * Same indices as RawIn and ACPrefix in Variables, which lets run0(DataObject) read fields
         * 0 and 1 directly.
         */
        protected static abstract class FieldDefinitions {
            public static final int RawIn = 0;
            public static final int ACPrefix = 1;
        }

        protected static DataObjectMetaInfoImpl metaInfo = null;
        static {
            // Initialize fields.

            DataObjectMetaInfoImpl _metaInfo = getMetaInfoForClass();
            // Only the two INPUT-scoped fields are described here, in the same order as their
            // index constants.
            _metaInfo.initFields(new FieldMetaInfo[] {
                new FieldMetaInfoImpl("RawIn", DesignerTypes.RAW_MESSAGE_TYPE).setProperty("scope", "INPUT"),
                new FieldMetaInfoImpl("ACPrefix").setProperty("scope", "INPUT"),
            });
        }

        private RawMessage _RawIn;
        private String _ACPrefix;

        public static final String TARGET_NAMESPACE = null;
        public static final String THIS_TYPE = "InputVariables";

        /**
         * Default constructor
         */
        public InputVariables() {
            reset();
        }

        public void reset() {
            super.reset();

            _RawIn = null;
            _ACPrefix = null;
        }

        public final RawMessage getRawIn() {
            super.ensureNotNull(FieldDefinitions.RawIn);
            return _RawIn;
        }

        public final void setRawIn(RawMessage value) {
            super.setNull(FieldDefinitions.RawIn, (value == null));
            _RawIn = value;
        }

        public final String getACPrefix() {
            super.ensureNotNull(FieldDefinitions.ACPrefix);
            return _ACPrefix;
        }

        public final void setACPrefix(String value) {
            super.setNull(FieldDefinitions.ACPrefix, (value == null));
            _ACPrefix = value;
        }

        protected Object getField0(int index) throws FieldNotFoundException {
            switch(index) {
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
                    _RawIn = (RawMessage) DataObjectBase.toRawMessage(value);
                    break;
                case 1:
                    _ACPrefix = (String) value;
                    break;
                default:
                    super.setField0(index, value);
                    break;
            }
        }

        /**
         * There are no section fields here, so every index goes straight to the base.
         */
        public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection)
                    throws FieldNotFoundException {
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
                metaInfo = new DataObjectMetaInfoImpl("InputVariables");
                metaInfo.setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
            }
            return metaInfo;
        }

        public boolean instanceOf(String type) {
            if (type.equals("InputVariables")) {
                return true;
            }
            return false;
        }

        private static final long serialVersionUID = -8804794307533212014L;
    }

    //
    // Output variables class.
    //
    public static class OutputVariables extends AbstractNormalizedObject implements NormalizedObject {
        /**
         * RawOut and outputType sit at 0 and 1 here but at 4 and 5 in Variables; run0(DataObject)
         * copies between the two layouts.
         */
        protected static abstract class FieldDefinitions {
            public static final int RawOut = 0;
            public static final int outputType = 1;
        }

        protected static DataObjectMetaInfoImpl metaInfo = null;
        static {
            // Initialize fields.

            DataObjectMetaInfoImpl _metaInfo = getMetaInfoForClass();
            // The outputType field is declared with the same arguments as in Variables, so both
            // describe the output identically.
            _metaInfo.initFields(new FieldMetaInfo[] {
                new FieldMetaInfoImpl("RawOut", DesignerTypes.RAW_MESSAGE_TYPE).setProperty("scope", "OUTPUT"),
                new FieldMetaInfoImpl("outputType", DesignerTypes.STRING_TYPE, false).setProperty("scope", "OUTPUT"),
            });
        }

        private RawMessage _RawOut;
        private String _outputType;

        public static final String TARGET_NAMESPACE = null;
        public static final String THIS_TYPE = "OutputVariables";

        /**
         * Default constructor
         */
        public OutputVariables() {
            reset();
        }

        public void reset() {
            super.reset();

            _RawOut = null;
            _outputType = null;
        }

        public final RawMessage getRawOut() {
            super.ensureNotNull(FieldDefinitions.RawOut);
            return _RawOut;
        }

        public final void setRawOut(RawMessage value) {
            super.setNull(FieldDefinitions.RawOut, (value == null));
            _RawOut = value;
        }

        public final String getOutputType() {
            super.ensureNotNull(FieldDefinitions.outputType);
            return _outputType;
        }

        public final void setOutputType(String value) {
            super.setNull(FieldDefinitions.outputType, (value == null));
            _outputType = value;
        }

        protected Object getField0(int index) throws FieldNotFoundException {
            switch(index) {
                case 0:
                    return _RawOut;
                case 1:
                    return _outputType;
                default:
                    return super.getField0(index);
            }
        }

        protected void setField0(int index, Object value) throws FieldNotFoundException {
            switch (index) {
                case 0:
                    _RawOut = (RawMessage) DataObjectBase.toRawMessage(value);
                    break;
                case 1:
                    _outputType = (String) value;
                    break;
                default:
                    super.setField0(index, value);
                    break;
            }
        }

        public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection)
                    throws FieldNotFoundException {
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
                metaInfo = new DataObjectMetaInfoImpl("OutputVariables");
                metaInfo.setXMLQName(new QName(TARGET_NAMESPACE, THIS_TYPE));
            }
            return metaInfo;
        }

        public boolean instanceOf(String type) {
            if (type.equals("OutputVariables")) {
                return true;
            }
            return false;
        }

        private static final long serialVersionUID = 4064444961562949265L;
    }

    //
    // Create input variables object.
    //
    public DataObject createInputDataObject() {
        // Builds a new empty input object on each call.
        return new InputVariables();
    }

    //
    // Create output variables object.
    //
    public DataObject createOutputDataObject() {
        // Builds a new empty output object on each call; run0(DataObject) fills the one it gets
        // and returns it.
        return new OutputVariables();
    }
}
