/*
 * Builds a universal fields format from an XML description of a COBOL copybook, where each nested
 * item element carries attributes such as name, picture, usage, occurs and redefines. The public
 * read entry clears the target format, applies string defaults and walks the first-level items.
 * createField then decides between a repeating or group section (createUniversalSection, which
 * calls the private read to recurse into children) and an elementary field (createUniversalField,
 * which picks a designer type and an encoding). Redefining items are either dropped or gathered
 * with their target into a choice section with discriminators, as set by the redefinesOption
 * field, which each top-level read call sets before any item is processed. Only import is
 * supported.
 */
package com.ixnodor.transform.design.universal.serial.ccb;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldAttributes;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.ccb.DesignElementCCB;
import com.ixnodor.transform.design.universal.DiscriminatorOption;
import com.ixnodor.transform.design.universal.FieldPositionInfo;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.RepeatingOption;
import com.ixnodor.transform.design.universal.SectionType;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataFormat;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalField;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.encoding.packeddecimal.PackedDecimalEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingDecimalOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingNumericOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingStringOption;
import com.ixnodor.transform.design.universal.encoding.text.Redefines;
import com.ixnodor.transform.design.universal.encoding.text.Sign;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.Arrays;
import java.util.Iterator;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Import CCB for UniversalFieldsFormat defines methods for reading universal fields format designer
 * elements.
 * 
 * 
 */
public class UniversalFieldsFormatCCB extends DesignElementCCB {
    
    /**
     * Shared logger; used when a depending-on count field cannot be located.
     */
    protected static Log log = LogFactory.getLog(UniversalFieldsFormatCCB.class);
    
    /**
     * Child name used when an item has both a picture and occurs greater than 1, so the repeated
     * elementary value sits in a field of this name inside the section.
     */
    private final static String VALUE_FIELD_NAME = "value";
    /**
     * Attribute key that stores the item's original copybook name on created fields and sections;
     * getOrCreateRedefinesSection matches redefines targets against it rather than against the
     * possibly renamed field name.
     */
    public static final String CBL_NAME = "cblName";
    /**
     * Attribute on a choice section listing the names it already stands for, so a later item
     * redefining the same target reuses that section.
     */
    private final static String CBL_REDEFINES = "cbl-redefine";
    /**
     * Appended to the redefined name to name the choice section, e.g. CUST-REC gives
     * CUST-REC-Redefines.
     */
    public final static String REDEFINES_FIELD_NAME_SUFFIX = "-Redefines";
    
    /**
     * Context property naming a Redefines constant; when absent, FIRST_DEFINITION is used.
     */
    public final static String CBL_REDEFINES_PROPERTY = "cbl.redefines";
    
    // How COBOL REDEFINES clauses are handled
    Redefines redefinesOption;
    
    /**
     * Always false, matching writeNode, which always throws.
     */
    public boolean isExportSupported() {
        return false;
    }
    
    /**
     * Not used.
     */
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        // Callers are expected to check isExportSupported before calling this.
        throw new SerialException("Exporting to COBOL Copybook format is not supported");
    }
    
    @Override
    protected void read(IDesignElement designElement, Document dom, SerializationContext cxt) throws SerialException {
        // Redefines.valueOf needs the exact constant name and throws IllegalArgumentException for
        // any other value.
        String redefinesStr = cxt.getProperty(CBL_REDEFINES_PROPERTY);
        redefinesOption = (redefinesStr == null) ? Redefines.FIRST_DEFINITION : Redefines.valueOf(redefinesStr);
        
        UniversalFieldsFormat universalFieldsFormat = (UniversalFieldsFormat) designElement;
        DataFormat dataFormat = universalFieldsFormat.getDataFormat();
        // Existing fields are removed so that a repeated import replaces the layout instead of
        // appending to it.
        dataFormat.removeAllFields();
        // String encoding defaults are set before any field is created.
        updateCCBOptions(universalFieldsFormat);
        
        Element element = dom.getDocumentElement();
        
        NodeList list = XMLUtils.getChildElementsByTagName(element, "item");
        // A lone first-level item that does not repeat is treated as a wrapper: only its children
        // become top-level fields, and the wrapper itself gets no section.
        if (list.getLength() == 1) {
            // First level contains a single item
            Element item = (Element) list.item(0);
            if (getOccurs(item) == 1) {
                read(dataFormat, item, cxt);
                return;
            }
        }
        // here means, we have a number of items at a first level
        for (int i = 0; i < list.getLength(); i++) {
            Element item = (Element) list.item(i);
            createField(dataFormat, item, cxt);
        }
    }
    
    /**
     * @param universalFieldsFormat
     */
    private void updateCCBOptions(UniversalFieldsFormat universalFieldsFormat) {
        // Default string text is trimmed on the right, left-justified and space-padded.
        ASCIIEncodingStringOption stringEncodingOption;
        stringEncodingOption = (ASCIIEncodingStringOption) universalFieldsFormat
                .getDefaultASCIIEncodingOption(DataTypeConstants.DESIGNER_STRING_TYPE);
        stringEncodingOption.setTrimOption(ASCIIEncodingOption.TRIM_RIGHT);
        stringEncodingOption.setJustification(ASCIIEncodingOption.LEFT_JUSTIFICATION);
        stringEncodingOption.setPadding(ASCIIEncodingOption.SPACE_PADDING);
    }
    
    /**
     * Reads the fields held in the specified Element into the specified fields format.
     * 
     * @param dataFormat
     *            - the format in the tree of formats.
     * @param elm
     *            - the element to read from.
     * @param cxt
     *            - the serialization context.
     * @throws SerialException
     *             if a serialization exception occurs.
     */
    private void read(DataFormat dataFormat, Element elm, SerializationContext cxt) throws SerialException {
        // Only direct item children are read here; deeper levels are reached because
        // createUniversalSection calls back into this method for each group.
        NodeList list = XMLUtils.getChildElementsByTagName(elm, "item");
        for (int i = 0; i < list.getLength(); i++) {
            Element item = (Element) list.item(i);
            createField(dataFormat, item, cxt);
        }
    }
    
    /**
     * Returns the created field or section, or null when the item redefines another and
     * FIRST_DEFINITION is in force.
     */
    private DataField createField(DataFormat parent, Element item, SerializationContext cxt) throws SerialException {
        UniversalDataFormat parentDataFormat = (UniversalDataFormat) parent;
        String name = item.getAttribute("name");
        String picture = item.getAttribute("picture");
        String redefines = item.getAttribute("redefines");
        // The position attribute must hold an integer; an absent attribute yields an empty string
        // and parseInt throws NumberFormatException.
        int position = Integer.parseInt(item.getAttribute("position"));
        
        UniversalDataSection redefinesSection = null;
        if (redefines.length() > 0) {
            // Under FIRST_DEFINITION the whole redefining item, children included, is skipped, so
            // only the original layout remains.
            if (redefinesOption == Redefines.FIRST_DEFINITION) {
                return null;
            }
            
            // The new field goes into the choice section's format instead of the parent. If the
            // target is not found, the error is reported and, if onError returns, the field is
            // created in the parent as a plain field.
            redefinesSection = getOrCreateRedefinesSection(redefines, parent);
            if (redefinesSection != null) {
                parentDataFormat = (UniversalDataFormat) redefinesSection.getSectionFormat();
            } else {
                cxt.onError("Undefined redefines " + redefines);
            }
        }
        
        String comment = getCommentForElement(item);
        
        int occurs = getOccurs(item);
        // Uniqueness is checked against the original parent here; createUniversalSection checks
        // again against the format it actually adds to.
        String fieldName = getUnusedName(parent, name);
        DataField createdField;
        // if Occurs > 1 && picture is not empty - this is a special case
        if (StringUtils.isEmpty(picture) || occurs > 1) {
            createdField = createUniversalSection(parentDataFormat, item, fieldName, name, position, comment, occurs, picture, cxt);
        } else {
            createdField = createUniversalField(parentDataFormat, item, fieldName, name, position, comment, cxt);
        }
        
        // The discriminator is set only after creation, because it depends on the field's index
        // inside the section format.
        if (redefinesSection != null) {
            addChoiceDiscriminator(redefinesSection, createdField);
        }
        
        return createdField;
    }
    
    /**
     * Creates and returns a redefines section, as well as, a corresponding discriminator. If a redefines section is not
     * found, this method returns null.
     * 
     * @param redefines
     *            - the name of the field being redefined.
     * @param parent
     *            - the parent format.
     * @return the redefines section, as well as, a corresponding discriminator or null, if it was not found.
     */
    private UniversalDataSection getOrCreateRedefinesSection(String redefines, DataFormat parent) {
        // Scans backward so the most recently added match wins. The first check finds an existing
        // choice section: if A is redefined by B, then C redefining A finds section A-Redefines
        // through its cbl-redefine list.
        for (int i = parent.getFieldCount() - 1; i >= 0; i--) {
            DataField field = parent.getField(i);
            String[] redefinesList = field.getAttributes().getValuesByName(CBL_REDEFINES);
            if (Arrays.asList(redefinesList).contains(redefines)) {
                return (UniversalDataSection) field;
            }
            String cblName = field.getAttributes().getFirstValueByName(CBL_NAME);
            // A plain field with the target copybook name is wrapped in a new choice section.
            if (redefines.equals(cblName)) {
                // Create a data section
                UniversalDataSection section = new UniversalDataSection(cblName + REDEFINES_FIELD_NAME_SUFFIX, SectionType.CHOICE);
                // The section is added before the move so that both the field and its section
                // exist in the parent while the field is transferred.
                parent.addSection(section);
                
                // Move the redefined field into the section
                DataFormat.moveFields(parent, i, i + 1, section.getSectionFormat(), 0);
                
                // Add discriminator for the redefined field
                addChoiceDiscriminator(section, field);
                
                // Recording the name here lets later redefines of the same target take the first
                // branch above.
                section.getFieldAttributes().addAttribute(CBL_REDEFINES, cblName);
                return section;
            }
        }
        // Null when no section or field matches; createField reports it as an undefined redefines.
        return null;
    }
    
    /**
     * Adds an option, which defines the discriminator of a specified choice section.
     * 
     * @param choiceSection
     *            - choice section.
     * @param field
     *            - the discriminator.
     */
    private void addChoiceDiscriminator(UniversalDataSection choiceSection, DataField field) {
        // The field at index 0 is the original definition moved in by getOrCreateRedefinesSection,
        // so it gets "true" and each redefinition gets "false".
        int fieldIndex = choiceSection.getSectionFormat().getFieldIndex(field);
        choiceSection.setDiscriminator(new DiscriminatorOption(field, (fieldIndex == 0) ? "true" : "false", null));
    }
    
    /**
     * Extracts the occurs field if present, otherwise returns 1.
     * 
     * @param item
     *            - the item to get the count for.
     * @return the value of the occurs field or 1, if it was not found.
     */
    private int getOccurs(Element item) {
        // Do we have occurs defined?
        int occurs = 1;
        String occursStr = item.getAttribute("occurs");
        if (occursStr.length() > 0) {
            // A non-numeric occurs value throws NumberFormatException.
            occurs = Integer.parseInt(occursStr);
        }
        return occurs;
    }
    
    /**
     * Tries suffixes _2 through _99 in order; e.g. when CODE and CODE_2 are taken, the result is
     * CODE_3.
     */
    private String getUnusedName(DataFormat parent, String name) {
        String fieldName = name;
        if (parent.getField(fieldName) != null) {
            for (int i = 2; i < 100; i++) {
                fieldName = name + "_" + i;
                if (parent.getField(fieldName) == null) {
                    return fieldName;
                }
                
            }
            // Could not generate a unique name
            return fieldName;
        }
        return fieldName;
    }
    
    private DataField createUniversalSection(UniversalDataFormat parentDataFormat, Element item, String name, String cblName,
            int position, String comment, int occurs, String picture, SerializationContext cxt) throws SerialException {
        // Read count fields
        int occursMin = 1;
        // Without occurs-min the minimum equals occurs, giving a fixed count; e.g. occurs 10 gives
        // 10..10, while occurs-min 0 gives 0..10.
        String occursMinStr = item.getAttribute("occurs-min");
        if (occursMinStr.length() > 0) {
            occursMin = Integer.parseInt(occursMinStr);
        } else {
            occursMin = occurs;
        }
        
        // Rechecked because this format may be a redefines section rather than the parent that
        // createField checked.
        name = getUnusedName(parentDataFormat, name);
        UniversalDataSection fieldSection = (UniversalDataSection) parentDataFormat.createSection(name);
        
        // The section is attached to its parent before the depending-on lookup and before its
        // children are read.
        parentDataFormat.addField(fieldSection);
        
        FieldAttributes attributes = fieldSection.getAttributes();
        attributes.addAttribute(CBL_NAME, cblName);
        
        String dependingOnStr = item.getAttribute("depending-on");
        if (dependingOnStr.length() > 0) {
            RepeatingOption repeatingOption = fieldSection.getRepeatingOption();
            // The count field is first sought by name in this format and its ancestors, nearest
            // first, and then anywhere in the root format.
            DataField fld = findField(parentDataFormat, dependingOnStr);
            if (fld == null) {
                fld = findFieldAnywhere(parentDataFormat.getRootFormat(), dependingOnStr);
            }
            
            if (fld != null) {
                // With a found field, the count field is stored by its qualified name. Otherwise
                // the raw name is stored and a warning is logged, so the section is still
                // variable.
                repeatingOption.setVariableInstances();
                repeatingOption.setCountFieldName(fld.getQualifiedName(true));
            } else {
                repeatingOption.setVariableInstances();
                repeatingOption.setCountFieldName(dependingOnStr);
                log.warn("Unable to locate count field " + dependingOnStr);
            }
        }
        
        fieldSection.setDescription(comment);
        fieldSection.setMinOccurs(occursMin);
        fieldSection.setMaxOccurs(occurs);
        UniversalDataFormat universeralsectionFormat = (UniversalDataFormat) fieldSection.getSectionFormat();
        
        // Add universal field to the section format
        if (!picture.equals("")) {
            createUniversalField(universeralsectionFormat, item, VALUE_FIELD_NAME, "", position, "", cxt);
        }
        
        // Create children
        read(universeralsectionFormat, item, cxt);
        return fieldSection;
    }
    
    private DataField createUniversalField(UniversalDataFormat parentDataFormat, Element item, String name, String cblName, int position,
            String comment, SerializationContext cxt) throws SerialException {
        String usage = item.getAttribute("usage");
        String numericStr = item.getAttribute("numeric");
        String scaleStr = item.getAttribute("scale");
        String signedStr = item.getAttribute("signed");
        String lengthStr = item.getAttribute("storage-length");
        String displayLengthStr = item.getAttribute("display-length");
        String value = item.getAttribute("value");
        
        // storage-length and display-length must both be integer attributes; otherwise parseInt
        // throws.
        int storageLength = Integer.parseInt(lengthStr);
        int displayLength = Integer.parseInt(displayLengthStr);
        // Boolean.valueOf accepts "true" in any letter case, while signed is only set for the
        // exact lowercase "true".
        boolean numeric = Boolean.valueOf(numericStr).booleanValue();
        
        // Defaults
        int scale = 0;
        boolean signed = false;
        if (signedStr.equals("true")) {
            signed = true;
        }
        if (scaleStr.length() > 0) {
            scale = Integer.parseInt(scaleStr);
        }
        
        // Only the exact uppercase name FILLER counts. Such items get a fixed-length filler field
        // of the storage length, with no designer type, encoding or cblName attribute.
        if (isFillerField(cblName)) {
            UniversalFillerField fillerField = new UniversalFillerField(cblName);
            if (value.length() > 0) {
                setDefaultValue(fillerField, value);
            }
            FieldTypeOption fieldTypeOption = fillerField.getFieldTypeOption();
            fieldTypeOption.setFixedLength();
            fieldTypeOption.setLength(storageLength);
            fillerField.setDescription(comment);
            parentDataFormat.addField(fillerField);
            return fillerField;
        }
        
        // Determine field type
        DesignerType type = DataTypeConstants.DESIGNER_STRING_TYPE;
        // Any scale above 0 gives double; otherwise the digit count decides. E.g. display 7 with
        // scale 2 gives double, display 9 gives int, display 12 gives long, and display 20 gives
        // big integer.
        if (numeric) {
            // Numeric
            if (scale > 0) {
                type = DataTypeConstants.DESIGNER_DOUBLE_TYPE;
            } else if (displayLength <= 9) {
                type = DataTypeConstants.DESIGNER_INT_TYPE;
            } else if (displayLength <= 18) {
                type = DataTypeConstants.DESIGNER_LONG_TYPE;
            } else {
                // more than 18 digits - use appropriate type
                type = DataTypeConstants.DESIGNER_BIG_INT_TYPE;
            }
        }
        UniversalDataField dataField;
        dataField = (UniversalDataField) parentDataFormat.createField(name, type);
        FieldAttributes attributes = dataField.getAttributes();
        attributes.addAttribute(CBL_NAME, cblName);
        
        FieldTypeOption fieldTypeOption = dataField.getFieldTypeOption();
        
        if (value.length() > 0) {
            setDefaultValue(dataField, value);
        }
        fieldTypeOption.setFixedLength();
        fieldTypeOption.setLength(storageLength);
        
        // Fields start optional; the packed and binary branches below set them non-optional.
        dataField.setOptional(true);
        // Usage is matched case-insensitively by prefix, so later branches see only values no
        // earlier branch accepted.
        String usageL = usage.toLowerCase();
        if (usageL.startsWith("computational-3") || usageL.startsWith("packed-decimal")) {
            // Determine numeric
            if (numeric) {
                dataField.setEncoding(EncodingType.Packed_Decimal);
                dataField.initializeEncodingOption();
                PackedDecimalEncodingOption encodingOption = (PackedDecimalEncodingOption) dataField.getEncodingOption();
                String format;
                if (scale > 0) {
                    // The format is integer digits, a dot and the scale: display 7 with scale 2
                    // gives "5.2", and scale 0 with display 5 gives "5".
                    format = new StringBuilder().append(displayLength - scale).append(".").append(scale).toString();
                } else {
                    format = Integer.toString(displayLength);
                }
                encodingOption.setDecimalFormat(format);
                encodingOption.setUnsigned(!signed);
                dataField.setOptional(false);
            } else {
                // If onError returns, the field is still added below with no packed encoding.
                cxt.onError(new StringBuilder().append(name).append(": Usage cannot be ").append(usageL)
                        .append(" for non-numeric field").toString());
            }
        } else if (usageL.startsWith("binary") || usageL.startsWith("computational-1")) {
            // Numeric binary usage gets Binary encoding and is made non-optional.
            if (numeric) {
                dataField.setEncoding(EncodingType.Binary);
                dataField.initializeEncodingOption();
                BinaryNumberEncodingOption encodingOption = (BinaryNumberEncodingOption) dataField.getEncodingOption();
                dataField.setOptional(false);
            } else {
                cxt.onError(new StringBuilder().append(name).append(":Usage cannot be ").append(usageL).append(" for non-numeric field")
                        .toString());
            }
        } else if (usageL.startsWith("binary") || usageL.startsWith("computational-2")) {
            if (numeric) {
                dataField.setEncoding(EncodingType.Binary);
                dataField.initializeEncodingOption();
                BinaryNumberEncodingOption encodingOption = (BinaryNumberEncodingOption) dataField.getEncodingOption();
                dataField.setOptional(false);
                
            } else {
                cxt.onError(new StringBuilder().append(name).append(":Usage cannot be ").append(usageL).append(" for non-numeric field")
                        .toString());
            }
        } else if (usageL.startsWith("computational") || usageL.startsWith("computational-5")) {
            dataField.setEncoding(EncodingType.Binary);
            dataField.initializeEncodingOption();
            BinaryNumberEncodingOption encodingOption = (BinaryNumberEncodingOption) dataField.getEncodingOption();
            // TODO binary options
            dataField.setOptional(false);
        } else {
            // text
            if (numeric) {
                boolean signSeparate = Boolean.valueOf(item.getAttribute("sign-separate")).booleanValue();
                String signPosition = item.getAttribute("sign-position");
                dataField.setEncoding(EncodingType.ASCII);
                dataField.initializeEncodingOption();
                ASCIIEncodingOption encodingOption = (ASCIIEncodingOption) dataField.getEncodingOption();
                // TODO ascii options
                if (scale > 0) {
                    // The cast relies on scale above 0 having chosen the double type above.
                    ASCIIEncodingDecimalOption asciiEncodingDoubleOption = (ASCIIEncodingDecimalOption) encodingOption;
                    // Digits before the implied point are the storage length minus the scale,
                    // minus one more for a separate sign byte; e.g. storage 8, scale 2 with a
                    // separate sign gives "5.2".
                    int numberPart = storageLength - scale;
                    if (signSeparate) {
                        numberPart--;
                    }
                    String format = new StringBuilder().append(numberPart).append(".").append(scale).toString();
                    asciiEncodingDoubleOption.setFormat(format);
                    // No decimal point is written; the scale in the format places it implicitly.
                    asciiEncodingDoubleOption.setDecimalPointOption(ASCIIEncodingDecimalOption.NO_DECIMAL_POINT);
                }
                
                // Applies to both integer and decimal numeric text.
                ASCIIEncodingNumericOption asciiEncodingNumericOption = (ASCIIEncodingNumericOption) encodingOption;
                // Null when the sign is not separate; otherwise leading or trailing according to
                // sign-position.
                Sign sign = null;
                if (signSeparate) {
                    sign = (signPosition.equals("leading")) ? Sign.SEPARATE_LEADING : Sign.SEPARATE_TRAILING;
                }
                if (signSeparate) {
                    // Fields with a separate sign default to "0".
                    dataField.setDefaultValue("0");
                }
                asciiEncodingNumericOption.setSign(sign);
            }
        }
        
        dataField.setDescription(comment);
        // The field is added only after its encoding is configured.
        parentDataFormat.addField(dataField);
        return dataField;
    }
    
    /**
     * Figurative values are matched by case-insensitive prefix: ZERO, ZEROS or ZEROES give "0",
     * SPACE or SPACES give one space, and anything else is stored as given.
     */
    private void setDefaultValue(UniversalDataField fillerField, String value) {
        if (value.toLowerCase().startsWith("zero")) {
            fillerField.setDefaultValue("0");
            return;
        }
        if (value.toLowerCase().startsWith("space")) {
            fillerField.setDefaultValue(" ");
            return;
        }
        fillerField.setDefaultValue(value);
    }
    
    /**
     * Finds a field in the tree of parents and returns the first match.
     * 
     * @param parent
     *            - the parent format.
     * @param dependingOnStr
     *            - the name of a field being search for.
     * @return the count field found or null.
     */
    private DataField findField(DataFormat parent, String dependingOnStr) {
        // Looks up by field name in this format, then recursively in each ancestor until the top,
        // whose parent is null.
        DataField dataField = parent.getField(dependingOnStr);
        if (dataField != null) {
            return dataField;
        }
        // Try parent
        DataFormat parentFormat = parent.getParentFormat();
        if (parentFormat != null) {
            return findField(parentFormat, dependingOnStr);
        }
        return null;
    }
    
    /**
     * Finds a field in the specified root format and returns the last match. This is used in case well-organized field
     * search did not yield any viable option.
     * 
     * @param root
     *            - the root format.
     * @param dependingOnStr
     *            - the name of a field being search for.
     * @return the count field found or null.
     */
    private DataField findFieldAnywhere(DataFormat root, String dependingOnStr) {
        // Walks every field of the root in order and keeps the last one whose field name (not
        // copybook name) equals the target.
        DataField fld = null;
        for (Iterator iterator = root.inOrderIterator(0); iterator.hasNext();) {
            DataField itFld = (DataField) iterator.next();
            if (itFld.getName().equals(dependingOnStr)) {
                // Will use last found
                fld = itFld;
            }
        }
        
        return fld;
    }
    
    /**
     * Case-sensitive: "filler" is not treated as a filler.
     */
    private boolean isFillerField(String name) {
        return name.equals("FILLER");
    }
    
    /**
     * Collects the comment nodes directly before the item, walking backward and prepending each so
     * document order is kept; e.g. comments A then B before the item give "A\nB\n". Any other
     * node, including whitespace text, stops the walk. Returns null when nothing is found.
     */
    private String getCommentForElement(Element item) {
        String comment = "";
        Node previousSibling = item.getPreviousSibling();
        while (previousSibling instanceof Comment) {
            Comment commentNode = (Comment) previousSibling;
            comment = commentNode.getData() + "\n" + comment;
            previousSibling = previousSibling.getPreviousSibling();
        }
        if (comment.length() == 0) {
            comment = null;
        }
        return comment;
    }
    
    /**
     * Prints the field name indented two spaces per depth level, followed by the given position
     * and the computed 1-based position.
     */
    private void dumpPosition(UniversalDataFormat universalDataFormat, UniversalField fieldSection, int position) {
        DataField fld = (DataField) fieldSection;
        int fldPos = getPosition(universalDataFormat, fieldSection) + 1;
        int depth = fld.getDepth();
        for (int i = 0; i < depth; i++) {
            System.out.print("  ");
        }
        System.out.println(fld.getName() + "\t\t" + position + "\t" + fldPos);
    }
    
    /**
     * The position within its format plus the root format's own position info gives the position
     * in the whole message. The copy is made so that add does not alter the object returned by
     * getStartPositionInfo.
     */
    private int getPosition(UniversalDataFormat universalDataFormat, UniversalField fieldSection) {
        FieldPositionInfo positionFromDataInfo = universalDataFormat.getStartPositionInfo(fieldSection, true);
        UniversalRootFormat rf = (UniversalRootFormat) fieldSection.getRootFormat();
        FieldPositionInfo formatPositionInfo = rf.getFormatPositionInfo();
        FieldPositionInfo positionInMessageInfo = (FieldPositionInfo) positionFromDataInfo.clone();
        positionInMessageInfo.add(formatPositionInfo, false);
        return positionInMessageInfo.getMaxPosition();
    }
    
}
