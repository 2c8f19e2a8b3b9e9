/*
 * Builds one example message as text from a message or fields-format design and writes it to a
 * stream as header, body and trailer. The public generateData(IDesignElement, ...) entry first
 * reloads the generation flags through getDataGenSpec, takes the message type number from the
 * standard name, and then walks the body's DataFormat. The walk goes down through sequences,
 * fields, qualifiers, option definitions and finally FormatSpec trees, where each leaf becomes
 * random content or, when a sub-field has validations, a value those validations produce. Every
 * random choice and every generated value comes from the one SwiftFieldGenerator in dataGen.
 * headerTrailerType, swiftMessageType and mtName are fields shared by the header, body and trailer
 * steps, so they are set first on each call.
 */
package com.ixnodor.transform.design.datagen.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.datagen.AbstractDesignElementDataGen;
import com.ixnodor.transform.design.datagen.DataGenException;
import com.ixnodor.transform.design.datagen.FieldGenerator;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGenSpec;
import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SystemMessageTaggedField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatParser;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.DateValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.IOUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwiftDataGen extends AbstractDesignElementDataGen {

    protected static final String lineSeparator = IOUtil.LINE_SEPARATOR;
    /**
     * The single generator behind all random draws and value production; the seed and max-length
     * setters below forward to it, so it is shared by every call on this instance.
     */
    SwiftFieldGenerator dataGen = new SwiftFieldGenerator();
    
    /**
     * Line break written between field lines and after block markers, fixed as CR LF whatever the
     * platform line separator is.
     */
    static final String CRLF = "\r\n";
    /**
     * Chosen from the fields format on each call and read by generateHeader, the body wrapper and
     * generateTrailer; it must be set before any of them run.
     */
    private SwiftHeaderTrailerType headerTrailerType = SwiftHeaderTrailerType.NO_HEADER;
    private SwiftMessageType swiftMessageType = SwiftMessageType.User;
    /**
     * Three-character message type number written into the block 2 header; stays "100" unless the
     * standard name yields a numeric one.
     */
    private String mtName = "100";
    
    private FieldsFormatDataGenSpec spec;
    /**
     * When true, the free-text x sub-fields receive their sub-field name as a preferred value;
     * loaded only by getDataGenSpec.
     */
    private boolean useFieldNameAsValue;
    /**
     * When true, optional fields are always emitted; optional sequences, qualifiers and format
     * parts are still decided by random draws.
     */
    private boolean generateAllFields;
    
    /**
     * Creates a DataGen which generates an example Data.
     */
    public SwiftDataGen() throws DataGenException {
    }

    /**
     * Nothing to prepare here; flags are loaded per generation call by getDataGenSpec.
     */
    public void initialize() throws DataGenException {
    }

    public FieldGenerator getFieldGenerator() {
        return dataGen;
    }
    
    /**
     * @return Returns the dataGenSpec.
     */
    public FieldsFormatDataGenSpec getDataGenSpec() {
        // Read fresh on every call; when the property is absent the two flags keep whatever values
        // they had, which start as false.
        spec = (FieldsFormatDataGenSpec) getProperty("DATA_GEN_SPEC");
        if (spec != null) {
            useFieldNameAsValue = spec.isUseFieldNameAsValue();
            generateAllFields = spec.isGenerateAllFields();
        }
        return spec;
    }
    

    /**
     * The two type checks are independent; an element that is neither a message format nor a
     * fields format produces no output at all.
     */
    public void generateData(IDesignElement elm, OutputStream os) 
                    throws DataGenException {
            //To initialize the Data Generation Variables
            getDataGenSpec();
                    
            //If top element is a SwiftMessage
            if (elm instanceof SwiftMessageFormat) {
                SwiftMessageFormat format = (SwiftMessageFormat) elm;
                generateData((SwiftMessageFormat) elm, os);
            }

            //If top element is a FieldsFormat
            if (elm instanceof SwiftFieldsFormat) {
            	// The message type comes from the enclosing message's standard name; without a
            	// parent, standardName stays null and the default "100" is used.
            	IMessage parent = (IMessage) elm.getParent();
            	String standardName = null;
            	if (parent != null) {
            		standardName = parent.getStandardName();
            	}
                generateData((SwiftFieldsFormat) elm, standardName, os);
            }
    }
    
    /**
     * Does not call getDataGenSpec itself, so it runs with the flags from the last load when
     * called directly.
     */
    public void generateData(SwiftMessageFormat swiftMessageFormat, OutputStream os) 
        throws DataGenException {
        
        SwiftFieldsFormat fields = (SwiftFieldsFormat) swiftMessageFormat.getFieldsFormat();
        String standardName = swiftMessageFormat.getStandardName();
        generateData(fields, standardName, os);        
    }
        
    public void generateData(SwiftFieldsFormat fields, String standardName, OutputStream os) 
        throws DataGenException {
        PrintStream ps = new PrintStream(os);
        // Local default that shadows the field until setMTName stores it. "MT540" gives substring
        // "540", which parses, so mtName becomes "540"; "MT54" is too short and "MTABC" fails
        // parsing, so both keep "100".
        String mtName = "100";
    	if (standardName != null 
    	        && standardName.startsWith("MT")
    	        && standardName.length() >= 5) {
    		String name = standardName.substring(2, 5);
    		try {
    			Integer.parseInt(name);
    			mtName = name;
    		} catch (NumberFormatException ignore) {
    		}
    	}
        // These must be stored before generateHeader and generateTrailer, which read the fields
        // instead of taking them as arguments.
        setHeaderTrailerType(fields.getHeaderAndTrailerType());
        setSwiftMessageType(fields.getSwiftMessageType());
        setMTName(mtName);
        
        // The header is built before the body, so its random draws are taken from dataGen first
        // and change every later draw.
        String header = generateHeader(fields.getHeaderFormat(), dataGen);
        ps.print(header);
        
        //Write message
        StringBuffer data = generateData(fields.getDataFormat(), dataGen);
        // For the three block-header types, a user message body starts on a new line inside "{4:"
        // and closes with "-}", while any other message type stays inline and closes with "}".
        if (headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER
            || headerTrailerType == SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER
            || headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER) {
            if (swiftMessageType == SwiftMessageType.User) {
                ps.print("{4:");
                ps.print(CRLF);
                ps.print(data);
                ps.print("-}");
            } else {
                ps.print("{4:");
                ps.print(data);
                ps.print("}");
            }
        } else if (headerTrailerType == SwiftHeaderTrailerType.CUSTOM_HEADER) {
            // A custom header body has no braces, only a closing "-"; the custom header itself
            // ends in CRLF, so the body still starts on its own line.
            ps.print(data);
            ps.print("-");
        } else if (headerTrailerType == SwiftHeaderTrailerType.SECOM_HEADER) {
            // Wrapped the same way as a user message, whatever the message type.
            ps.print("{4:");
            ps.print(CRLF);
            ps.print(data);
            ps.print("-}");
        } else {
            // Without a block 4 wrapper, the trailing CRLF of the last field is dropped. Empty
            // data stays empty.
            if (data.toString().endsWith(CRLF)) {
                data.setLength(data.length() - CRLF.length());
            }
            ps.print(data);
        }
        
        // The trailer comes last; the PrintStream is flushed but not closed, so the caller's
        // stream stays open.
        String trailer = generateTrailer(fields.getTrailerFormat(), dataGen);
        ps.print(trailer);
        ps.flush();        
    }
    
    private void setSwiftMessageType(SwiftMessageType swiftMessageType) {
        this.swiftMessageType = swiftMessageType;
    }
    
    private void setMTName(String mtName) {
        this.mtName = mtName;
    }
    
    /**
     * Forwarded to the shared generator, which makes every later draw in this class.
     */
    public void setRandomSeed(long seed) {
        dataGen.setRandomSeed(seed);
    }

    public void setGenerateMaxLength(boolean generateMaxLength) {
        dataGen.setGenerateMaxLength(generateMaxLength);
    }

    @Override
    public void setGenerateErrors(boolean generateErrors) {
        // Forwarded to the shared generator; nothing in this class reads the setting itself.
        dataGen.setGenerateErrors(generateErrors);
    }
    
    @Override
    public void setGenerationProperty(String name, boolean value) {
        // Only "generateMaxLength" is recognised and other names are ignored; a null name throws
        // NullPointerException from equals.
        if (name.equals("generateMaxLength")) {
            setGenerateMaxLength(value);
        }
    }
    
    
    private void setHeaderTrailerType(SwiftHeaderTrailerType headerTrailerType) {
        this.headerTrailerType = headerTrailerType;
    }

    /**
     * Returns nothing for NO_HEADER and fixed text for SECOM and custom headers. For the three
     * block-header types it joins a fixed block 1, a block 2 made of "I" or "O", mtName and a
     * fixed tail chosen by direction and message type, and for user messages an optional block 3.
     * For example, an input user header with mtName "540" starts its block 2 with "I540".
     */
    String generateHeader(DataFormat format, SwiftFieldGenerator dataGen) {
        if (headerTrailerType == SwiftHeaderTrailerType.NO_HEADER) {
            return "";
        } else if (headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER
            || headerTrailerType == SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER
            || headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER) {
            String header = "{1:F01BCITITMMAXXX0012000123}";
            boolean inputHeader = (headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER);
            if (headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER) {
                // Input and output are both allowed here, so the direction is drawn at random:
                // input when the draw returns 1.
                inputHeader = (getRandomInt(2, dataGen) == 1); 
            }
            String messageDetails = (inputHeader) ? "I" : "O";
            messageDetails += mtName;
            // If swiftMessageType is neither User nor System, no block 2 is appended.
            if (swiftMessageType == SwiftMessageType.User) {
                if (inputHeader) {
                    if (shouldGenerateOptional(dataGen)) {
                        header += "{2:" + messageDetails + "ABNANL2AXXXXU3003}";
                    } else {
                        header += "{2:" + messageDetails + "ABNANL2AXXXXN}";
                    }
                } else {
                    header += "{2:" + messageDetails + "0900970503BANJBEBBAXXX22221234569705030900U}";
                }
            } else if (swiftMessageType == SwiftMessageType.System) {
                if (inputHeader) {
                    header += "{2:" + messageDetails + "ABNANL2AXXXXS}";
                } else {
                    header += "{2:" + messageDetails + "1001010517DYDYXXXXFXXX00000028080105171156S}";
                }
            }
            // A separate draw from the one at the input branch, so the two optional parts of a
            // user header vary independently; system messages never get block 3.
            if (swiftMessageType == SwiftMessageType.User && shouldGenerateOptional(dataGen)) {
                header += "{3:{108:BCITITMMA950906}}";
            }
            return header;
        } else if (headerTrailerType == SwiftHeaderTrailerType.SECOM_HEADER) {
            return ">G212112CH1000255981000010000489";
        } else if (headerTrailerType == SwiftHeaderTrailerType.CUSTOM_HEADER) {
            // Ends with CRLF so the custom-header body begins on the next line.
            return "password123112345678123456789123abcdefgh" + CRLF;
        }
        return "";
    }
    
    /**
     * Emits block 5 only for SWIFT_INPUT_HEADER and SWIFT_OUTPUT_HEADER, not for the
     * input-or-output type, and only when a random draw is true; user messages get MAC and CHK,
     * others CHK and SYS.
     */
    String generateTrailer(DataFormat format, SwiftFieldGenerator dataGen) {
        if (headerTrailerType == SwiftHeaderTrailerType.SWIFT_INPUT_HEADER
            || headerTrailerType == SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER) {
            if (shouldGenerateOptional(dataGen)) {
                if (swiftMessageType == SwiftMessageType.User) {
                    return "{5:{MAC:12345678}{CHK:123456789ABC}}";
                }
                return "{5:{CHK:123456789ABC}{SYS:}}";
            }
            return "";
        }
        return "";
    }
    
    
    /**
     * Visits the fields in order and dispatches on their type; a DataField of any other type is
     * skipped and adds nothing.
     */
    StringBuffer generateData(DataFormat format, SwiftFieldGenerator dataGen) throws DataGenException {
        StringBuffer buffer = new StringBuffer();
        for (int k = 0; k < format.getFieldCount(); k++) {
            DataField fld = format.getField(k);
            if (fld instanceof SwiftField) {
                SwiftField swiftField = (SwiftField) fld;
                StringBuffer fldData = generateData(swiftField, dataGen);
                if (fldData.length() > 0) {
                    buffer.append(fldData.toString());
                }
            } else if (fld instanceof SwiftSequence) {
                SwiftSequence seq = (SwiftSequence) fld;
                StringBuffer code = generateData(seq, dataGen);
                buffer.append(code.toString());
            } else if (fld instanceof SystemMessageTaggedField) {
                SystemMessageTaggedField systemMessageTaggedField = (SystemMessageTaggedField) fld;
                StringBuffer code = generateData(systemMessageTaggedField, dataGen);
                buffer.append(code.toString());
            } else if (fld instanceof SystemMessageTaggedSection) {
                SystemMessageTaggedSection systemMessageTaggedSection = (SystemMessageTaggedSection) fld;
                StringBuffer code = generateData(systemMessageTaggedSection, dataGen);
                buffer.append(code.toString());
            }
        }
        return buffer;
    }
    
    /**
     * Emits "{tag:value}" for a system tagged field. The definition's format string is parsed on
     * each call and associated with the field name, then wrapped in a CompoundFormatSpec so the
     * root can be asked for following separators. An empty validation map is passed, so the value
     * is always format-driven.
     */
    private StringBuffer generateData(SystemMessageTaggedField systemMessageTaggedField, SwiftFieldGenerator dataGen) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append(systemMessageTaggedField.getTag());
        buffer.append(":");
        FormatSpec formatSpec = FormatParser.parseFormat(systemMessageTaggedField.getSystemFieldDef().getFormat());
        formatSpec.setAssociation(systemMessageTaggedField.getName());
        CompoundFormatSpec spec = new CompoundFormatSpec(formatSpec);
        generateData(spec, spec, buffer, dataGen, new HashMap());
        buffer.append("}");
        return buffer;
    }
    
    /**
     * Emits "{tag:value}" where the value comes from the option-definition overload with no
     * validations, so one of its parsing formats is chosen at random.
     */
    private StringBuffer generateData(SystemMessageTaggedSection systemMessageTaggedSection, SwiftFieldGenerator dataGen) throws DataGenException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append(systemMessageTaggedSection.getTag());
        buffer.append(":");
        String data = generateData(systemMessageTaggedSection.getSystemFieldDef(), dataGen, Collections.EMPTY_MAP);
        buffer.append(data);
        buffer.append("}");
        return buffer;
    }
    
    boolean shouldGenerateOptional(SwiftFieldGenerator dataGen) {
        // Each optional part and each extra repetition is decided by one boolean draw here.
        return dataGen.getRandomBoolean();
    }
    
    int getRandomInt(int max, SwiftFieldGenerator dataGen) {
        return dataGen.getRandomInt(max);
    }
    
    int getRandomInt(int min, int max, SwiftFieldGenerator dataGen) {
        return dataGen.getRandomInt(min, max);
    }
    
    /**
     * The optional check ignores generateAllFields, so optional sequences stay random. The
     * optional start-field line and the 16R/16S pair come before and after the body. For example,
     * a block-delimited sequence with code GENL yields ":16R:GENL" and ":16S:GENL" lines around
     * its fields.
     */
    StringBuffer generateData(SwiftSequence seq, SwiftFieldGenerator dataGen) throws DataGenException {
        StringBuffer buffer = new StringBuffer();
        SwiftSequenceDef seqDef = seq.getSwiftSequenceDef();
        if (seq.isOptional()) {
            if (!shouldGenerateOptional(dataGen)) {
                return buffer;
            }
        }
        
        if (seqDef.isNewSequenceStart()) {
            buffer.append(":").append(seqDef.getStartBlockField()).append(":");
            buffer.append(CRLF);
        }
        
        if (seqDef.isBlockDelimited()) {
            buffer.append(":16R:").append(seqDef.getCode());
            buffer.append(CRLF);
        }
        
        //Process Sequence        
        StringBuffer data = generateData(seq.getSectionFormat(), dataGen);
        buffer.append(data.toString());
        
        if (seqDef.isBlockDelimited()) {
            buffer.append(":16S:").append(seqDef.getCode());
            buffer.append(CRLF);
        }
        
        // A repeat recurses on the whole sequence, so start and delimiter lines are written again,
        // and for an optional sequence the recursive call draws its optional check again before
        // emitting.
        if (seq.isRepeating()) {
            if (shouldGenerateOptional(dataGen)) {
                buffer.append(generateData(seq, dataGen).toString());
            }
        }
        return buffer;
    }
    
    /**
     * Optional fields are skipped on a false draw unless generateAllFields is set. Generic fields
     * are filled qualifier by qualifier, while other fields get one option line plus further lines
     * while repeat draws come up true.
     */
    StringBuffer generateData(SwiftField swiftField, SwiftFieldGenerator dataGen) throws DataGenException {
        StringBuffer buffer = new StringBuffer();
        SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
        SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
        SwiftFieldOptionDef[] enabledOptionDefs = swiftField.getEnabledOptions();
        if (swiftFieldInstance.isOptional()) {
            if (!generateAllFields) {
                if (!shouldGenerateOptional(dataGen)) {
                    return buffer;
                }
            }
        }
        if (swiftFieldInstance.isGeneric()) {
            DataFormat swiftFieldDataFormat = swiftField.getSectionFormat();
            // There is no loop increment: k jumps to the end of the current or-group at the bottom
            // of each pass. With qualifiers [A, B(or), C(or), D], the first pass covers indexes 0
            // to 3 and the next covers D alone.
            for (int k = 0; k < swiftFieldDataFormat.getFieldCount();) {
                int nextNonOrIndex = getNextNonOrQualifier(k, swiftField);
                // One qualifier index is drawn from getRandomInt(k, nextNonOrIndex), so only one
                // member of an or-group is written.
                int index = getRandomInt(k, nextNonOrIndex, dataGen);
                SwiftQualifierField swiftQualifierField = (SwiftQualifierField) swiftFieldDataFormat.getField(index);
                // Looked up on the field instance by the same index as the section field, so the
                // two lists are expected to be in the same order.
                SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getQualifier(index);
                // Mandatory qualifiers are always written; others need a true draw. Repeating ones
                // are written at least once and then again for as long as draws come up true.
                if (qualifierDef.isMandatory() || shouldGenerateOptional(dataGen)) {
                    do {
                        generateDataForQualifier(swiftQualifierField, buffer, fieldDef, dataGen);
                    } while (qualifierDef.isRepeating() && shouldGenerateOptional(dataGen));
                }
                k = nextNonOrIndex;
            }
        } else {
            generateDataForAnOption(buffer, fieldDef, enabledOptionDefs, dataGen);
            if (swiftFieldInstance.isRepeating()) {
                if (shouldGenerateOptional(dataGen)) {
                    buffer.append(generateData(swiftField, dataGen).toString());
                }
            }
        }
        return buffer;
    }

    /**
     * Draws an enabled option and generates its value, drawing again (possibly a different option)
     * until the value is non-empty. The line is written as ":" tag option ":" value CRLF; tag "32"
     * with option "A" gives ":32A:" followed by the value.
     */
    void generateDataForAnOption(StringBuffer buffer, SwiftFieldDef fieldDef, SwiftFieldOptionDef[] enabledOptionDefs, SwiftFieldGenerator dataGen) throws DataGenException {
        String data;
        SwiftFieldOptionDef optionDef;
        do {
            int index = getRandomInt(enabledOptionDefs.length, dataGen);
            optionDef = enabledOptionDefs[index];
            Map applicableValidations = getApplicableValidations(fieldDef, null, optionDef.getOption());
            data = generateData(optionDef, dataGen, applicableValidations);
        } while (data.length() <= 0);
        buffer.append(':').append(fieldDef.getTag()).append(optionDef.getOption()).append(":");
        buffer.append(data);
        buffer.append(CRLF);
    }

    /**
     * Returns the index after the or-group that starts at start: it scans forward while fields are
     * marked or-presence and stops at the first that is not, or at the field count.
     */
    int getNextNonOrQualifier(int start, SwiftField swiftField) {
        int t = start + 1;
        boolean next = false;
        DataFormat swiftFieldDataFormat = swiftField.getSectionFormat();
        for (; t < swiftFieldDataFormat.getFieldCount(); t++) {
            SwiftQualifierField swiftQualifierField = (SwiftQualifierField) swiftFieldDataFormat.getField(t);
            SwiftFieldQualifierDef swiftQualifierDef = swiftQualifierField.getSwiftFieldQualifier();
            if (!swiftQualifierDef.isOrPresence()) {
                break;
            }
            if (next) {
                break;
            }
        }
        return t;
            
    }

    /**
     * Picks an option and regenerates until the value is non-empty, like generateDataForAnOption,
     * but filters validations by this qualifier's name too.
     */
    void generateDataForQualifier(SwiftQualifierField swiftFieldQualifier,
        StringBuffer buffer,
        SwiftFieldDef fieldDef,
        SwiftFieldGenerator dataGen) throws DataGenException {
            SwiftFieldQualifierDef qualifierDef = swiftFieldQualifier.getSwiftFieldQualifier();
            SwiftFieldOptionDef[] optionDefs = swiftFieldQualifier.getEnabledOptions();
            String data;
            SwiftFieldOptionDef optionDef;
            do {
                int optionIndex = getRandomInt(optionDefs.length, dataGen);
                optionDef = optionDefs[optionIndex];
                Map validationsForSubFieldMap = getApplicableValidations(fieldDef, swiftFieldQualifier.getName(), optionDef.getOption());
                data = generateData(optionDef, dataGen, validationsForSubFieldMap);
            } while (data.length() <= 0);
            //first five chars are to be excluded.
            buffer.append(':').append(fieldDef.getTag()).append(optionDef.getOption()).append(":");
            // The first five characters of the generated value are replaced by ":" plus the
            // qualifier code. With tag "98", option "A", qualifier Q and a 15-character value, the
            // line is ":98A::Q" followed by the value's last 10 characters. A value shorter than
            // five characters makes substring throw.
            buffer.append(":").append(qualifierDef.getQualifier());
            buffer.append(data.substring(5));
            buffer.append(CRLF);
        }

    /**
     * Builds a map from sub-field name to the list of its validations that apply to this option,
     * and to this qualifier when one is given (null skips the qualifier test). Sub-fields with no
     * matching validation are left out of the map, and list order follows the definition's order.
     */
    Map getApplicableValidations(SwiftFieldDef fieldDef, String qualifier, String option) {
        Map toRet = new HashMap();
        
        SwiftFieldValidation validations = fieldDef.getValidations();
        String[] subFieldNameWithValidations = validations.getSubFieldsWithValidation();
        for (int i = 0; i < subFieldNameWithValidations.length; i++) {
            String subFieldNameWithValidation = subFieldNameWithValidations[i];
            SwiftSubFieldValidations subFieldValidations = validations.getSubFieldValidations(subFieldNameWithValidation);
            List subFieldValidationList = subFieldValidations.getValidations();
            for (int j = 0; j < subFieldValidationList.size(); j++) {
                SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) subFieldValidationList.get(j);
                if ((qualifier == null || swiftSubFieldValidation.isQualifierSelected(qualifier))
                    && swiftSubFieldValidation.isOptionSelected(option)) {
                        List validationsForSubField = (List) toRet.get(subFieldNameWithValidation);
                        if (validationsForSubField == null) {
                            validationsForSubField = new ArrayList();
                            toRet.put(subFieldNameWithValidation, validationsForSubField);
                        }
                        validationsForSubField.add(swiftSubFieldValidation);
                }
            }
        }
        
        return toRet;
    }
    
    static String getIsNextFieldInSequenceMethodName(SwiftSequenceDef seqDef) {
        // Forms a name from a fixed prefix and the sequence name; a sequence named A1 gives
        // "isStartOfSequenceA1".
        return "isStartOfSequence" + seqDef.getName();
    }
    
    static String getHandleSequenceMethodName(SwiftSequenceDef seqDef) {
        // Same pattern with another prefix, for example "handleSequenceA1".
        return "handleSequence" + seqDef.getName();
    }

    /**
     * Picks one of the option's parsing formats at random and fails with the format text if it did
     * not parse. Each top-level format part is tied, by position, to the sub-field name parsed
     * from the specification, so validation lookups by name work. The compound spec is then
     * rendered into a new buffer.
     */
    String generateData(SwiftFieldOptionDef optionDef, SwiftFieldGenerator dataGen, Map validationsForSubFieldMap) throws DataGenException {
        List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
        int numberOfFormats = swiftParsingFormatList.size();
        int index = getRandomInt(numberOfFormats, dataGen);
        SwiftParsingFormat swiftParsingFormat = 
            (SwiftParsingFormat) swiftParsingFormatList.get(index);        
        FieldFormat format = swiftParsingFormat.getFieldFormats();
        
        if (format == null) {
            throw new DataGenException("Error parsing " + swiftParsingFormat.getFormat());
        }
        
        CompoundFormatSpec spec = format.getCompoundFormatSpec();
        List fieldNameList = ParsingHelper.parseFieldNames(swiftParsingFormat.getSpecification().trim());
        List formats = format.getFormats();
        // Names and format parts must match one to one; otherwise the exception message carries
        // the format and specification on a comment-style line.
        if (formats.size() != fieldNameList.size()) {
            String codeStr = "// " + swiftParsingFormat.getFormat() + "\t" + swiftParsingFormat.getSpecification() + CRLF;
            throw new DataGenException("Format mismatch " + codeStr);
        }
        for (int i = 0; i < formats.size(); i++) {
            if (i < fieldNameList.size()) {
                FormatSpec formatSpec = (FormatSpec) formats.get(i);
                String fieldName = (String) fieldNameList.get(i);
                formatSpec.setAssociation(fieldName);
            }
        }
        StringBuffer buffer = new StringBuffer();
        generateData(spec, spec, buffer, dataGen, validationsForSubFieldMap);
        return buffer.toString();
    }
    
    /**
     * Renders one spec into buffer and recurses into compound children with the same root and
     * validation map. Every call in this class passes a CompoundFormatSpec as rootSpec, which the
     * x, y and z cases rely on for their cast. An optional part is dropped on a false draw,
     * checked separately for each part.
     */
    void generateData(FormatSpec rootSpec, FormatSpec spec, StringBuffer buffer, SwiftFieldGenerator dataGen, Map validationsForSubFieldMap) {
        if (spec.isOptional()) {
            if (!shouldGenerateOptional(dataGen)) {
                return;
            }
        }
        String subFieldName = (String) spec.getAssociation();
        String preferredValue = (useFieldNameAsValue) ? subFieldName : null;
        // Validations are looked up by the sub-field name tied to this spec. If they produce text,
        // that text stands for the whole spec, children included, and no format-driven output is
        // added.
        List validations = (List) validationsForSubFieldMap.get(subFieldName);
        if (validations != null && validations.size() > 0) {
            if (generateDataUsingValidations(rootSpec, spec, buffer, dataGen, validations)){
                return;
            }
        }
        if (spec instanceof SeparatorFormatSpec) {
            SeparatorFormatSpec sep = (SeparatorFormatSpec) spec;
            buffer.append(sep.getSeparator());
        }
        if (spec instanceof SimpleFormatSpec) {
            SimpleFormatSpec simple = (SimpleFormatSpec) spec;
            boolean exact = simple.isExact();
            int length = simple.getLength();
            
            // The type letter picks the generator family, and exact or maximum length picks the
            // method; a letter not listed here appends nothing.
            switch (simple.getType()) {
                case 'a':
                    if (exact) {
                        buffer.append(dataGen.generateAlphabeticExact(length));
                    } else {
                        buffer.append(dataGen.generateAlphabeticMax(length));
                    }
                    break;
                case 'c':
                    if (exact) {
                        buffer.append(dataGen.generateAlphaNumericExact(length));
                    } else {
                        buffer.append(dataGen.generateAlphaNumericMax(length));
                    }
                    break;
                case 'd':
                    if (exact) {
                        buffer.append(dataGen.generateDoubleExact(length));
                    } else {
                        buffer.append(dataGen.generateDoubleMax(length));
                    }
                    break;
                case 'e':
                    if (exact) {
                        buffer.append(dataGen.generateSpaceExact(length));
                    } else {
                        buffer.append(dataGen.generateSpaceMax(length));
                    }
                    break;
                case 'h':
                    if (exact) {
                        buffer.append(dataGen.generateHexExact(length));
                    } else {
                        buffer.append(dataGen.generateHexMax(length));
                    }
                    break;
                case 'l':
                    buffer.append(simple.getLiteral());
                    break;
                case 'n':
                    if (exact) {
                        buffer.append(dataGen.generateNumericExact(length));
                    } else {
                        buffer.append(dataGen.generateNumericMax(length));
                    }
                    break;
                case 'x':
                    if (exact) {
                        buffer.append(dataGen.generateXCharStringExact(length));
                    } else {
                        // A line count of 0 means single-line text. The separators that follow
                        // this spec in the root are passed to the generator, or the overload
                        // without separators is used when there are none.
                        int lines = simple.getLines();
                        if (lines == 0) {
                            List separators = ((CompoundFormatSpec) rootSpec).getNextSeparators(spec);
                            String seps[] = new String[separators.size()];
                            for (int i = 0; i < separators.size(); i++) {
                                seps[i] = ((SeparatorFormatSpec) separators.get(i)).getSeparator();
                            }
                            if (seps.length > 0) {
                                buffer.append(dataGen.generateXCharStringMax(length, seps, preferredValue));
                            } else {
                                buffer.append(dataGen.generateXCharStringMax(length, preferredValue));
                            }
                        } else {
                            // With a line count, the generator gets the number of lines and the
                            // per-line length.
                            buffer.append(dataGen.generateXCharStringLines(lines, length, preferredValue));
                        }
                    }
                    break;
                case 'y':
                    if (exact) {
                        buffer.append(dataGen.generateYCharStringExact(length));
                    } else {
                        int lines = simple.getLines();
                        if (lines == 0) {
                            // Same separator lookup as the x case, without a preferred value.
                            List separators = ((CompoundFormatSpec) rootSpec).getNextSeparators(spec);
                            String seps[] = new String[separators.size()];
                            for (int i = 0; i < separators.size(); i++) {
                                seps[i] = ((SeparatorFormatSpec) separators.get(i)).getSeparator();
                            }
                            if (seps.length > 0) {
                                buffer.append(dataGen.generateYCharStringMax(length, seps));
                            } else {
                                buffer.append(dataGen.generateYCharStringMax(length));
                            }
                        } else {
                            buffer.append(dataGen.generateYCharStringLines(lines, length));
                        }
                    }
                    break;
                case 'z':
                    if (exact) {
                        buffer.append(dataGen.generateZCharStringExact(length));
                    } else {
                        int lines = simple.getLines();
                        if (lines == 0) {
                            // Same separator lookup as the x case, without a preferred value.
                            List separators = ((CompoundFormatSpec) rootSpec).getNextSeparators(spec);
                            String seps[] = new String[separators.size()];
                            for (int i = 0; i < separators.size(); i++) {
                                seps[i] = ((SeparatorFormatSpec) separators.get(i)).getSeparator();
                            }
                            if (seps.length > 0) {
                                buffer.append(dataGen.generateZCharStringMax(length, seps));
                            } else {
                                buffer.append(dataGen.generateZCharStringMax(length));
                            }
                        } else {
                            buffer.append(dataGen.generateYCharStringLines(lines, length));
                        }
                    }
                    break;                    
            }
        }
        if (spec instanceof SignFormatSpec) {
            // A sign spec appends one generated sign.
            buffer.append(dataGen.generateSign());
        }
        if (spec instanceof CompoundFormatSpec) {
            CompoundFormatSpec cmpSpec = (CompoundFormatSpec) spec;
            // Children are rendered in order, so their output is concatenated in format order.
            for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
                FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
                generateData(rootSpec, nextSpec, buffer, dataGen, validationsForSubFieldMap);
            }
        }
    }

    /**
     * Concatenates the output of every validation in the list. CODE picks a random listed code;
     * currency and country are fixed ("USD", "US"); a date follows the pattern's format; decimals
     * use at most 15 digits with 2 decimals; T26, T14 and party identification add nothing. For a
     * list with only T14 the result is empty, so false is returned and the caller falls back to
     * format-driven generation.
     */
    private boolean generateDataUsingValidations(FormatSpec rootSpec, FormatSpec spec, StringBuffer toAppend, SwiftFieldGenerator dataGen, List validations) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < validations.size(); i++) {
            SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) validations.get(i);
            SubFieldValidationType validationType = swiftSubFieldValidation.getType();
            if(validationType == SubFieldValidationType.CODE) { 
                CodeValidationPattern codePattern = (CodeValidationPattern) swiftSubFieldValidation.getValidationPattern();
                CodeValidationPattern.CodeDetail codeDetail = codePattern.getCode(getRandomInt(codePattern.getCodeCount(), dataGen));
                buffer.append(codeDetail.getCode());
            }
            else if(validationType == SubFieldValidationType.T26 || validationType == SubFieldValidationType.T14)
            { }
            else if(validationType == SubFieldValidationType.CURRENCY_CODE)
                buffer.append("USD");
            else if(validationType == SubFieldValidationType.COUNTRY_CODE)
                buffer.append("US");
            else if(validationType == SubFieldValidationType.DATE)
            {
                DateValidationPattern datePattern= (DateValidationPattern) swiftSubFieldValidation.getValidationPattern();
                String dateFormat = datePattern.getFormat();
                buffer.append(dataGen.generateDate(dateFormat));
            }
            else if(validationType == SubFieldValidationType.TIME_OFFSET)
                buffer.append(dataGen.generateTimeOffset());
            else if(validationType == SubFieldValidationType.DECIMAL)
                buffer.append(dataGen.generateDoubleMax(15, 2));
            else if(validationType == SubFieldValidationType.PARTY_IDENTIFICATION)
            {}
        }
		// Only non-empty text counts as handled, and only then is anything appended to the
		// caller's buffer.
		if (buffer.length() > 0) {
			toAppend.append(buffer.toString());
			return true;
		} else {
			return false;
		}
    }

    /**
     * Writes nothing to the stream; only the text form is produced by this class.
     */
    public void generateDataAsXML(IDesignElement elm, OutputStream os) throws DataGenException {
    }

}
