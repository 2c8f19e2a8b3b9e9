/*
 * Builds an MRM import document as text from a SWIFT fields format: a TDSTab root, Str elements
 * for the basic and application headers, an element and type for each sequence and field of the
 * body, then a message type and a message that reference them. writeNode drives the pass, and the
 * private writers recurse through sequences. Each writer returns a buffer of element and type
 * definitions and appends its references into a buffer supplied by its caller, so a parent type
 * lists its children's references and child definitions are placed ahead of the type that lists
 * them. Identifiers come from the shared nameManager, which writeNode replaces on each call, and
 * from formatName, which writeNode sets before anything reads it.
 */
package com.ixnodor.transform.design.swift.serial.wmqi;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;

import java.util.List;

/**
 * Recursively traverses the SWIFT fields format and writes it as a WMQI MRM import definition.
 */

public class SwiftFieldsFormatWMQI extends DesignElementWMQI {
  private static final String MRM_IMPORT = "MRMImport";
  private static final String TDSTAB = "TDSTab";
  private static final String ELEMENT_TAG = "Element";
  private static final String TYPE_TAG = "Type";
  private static final String ATTR_NAME = "name";
  private static final String ATTR_TYPE = "type";
  private static final String ATTR_REF = "ref";
  private static final String ATTR_IDENT = "ident";
  private static final String ATTR_TAG = "tag";
  private static final String ATTR_LENGTH = "length";
  private static final String ATTR_COMPOSITION = "composition";
	private static final String COMP_SEQ = "Seq";
	private static final String ATTR_TYPE_CONTENT = "typeContent";
	private static final String CONTENT_CLOSED = "Closed";
	private static final String ATTR_DATA_ELEM_SEP = "dataElemSep";
	private static final String TAGDELIM = "TagDelim";
  private static final String ATTR_DELIMITER = "delimiter";
  private static final String ATTR_GROUP_IND = "groupInd";
  private static final String ATTR_GROUP_TERM = "groupTerm";
  private static final String ATTR_TAG_DATA_SEP = "tagDataSep";
  private static final String MESSAGE_TAG = "Message";
  private static final String ATTR_MIN_OCCURS = "minOccurs";
  private static final String ATTR_MAX_OCCURS = "maxOccurs";
  private static final String BASIC_HEADER_ELM_IDENT = "e_BasicHeader";
  private static final String APP_HEADER_ELM_IDENT = "e_ApplicationHeader";

  private static final String TYPE_STR = "Str";
	private static final String TYPE_INT = "int";
	private static final String TYPE_DOUBLE = "float";
  /**
   * Upper occurrence bound written for every repeating sequence or field; non-repeating ones get
   * "1".
   */
  private static final String ATTR_MAX_OCCURS_VALUE = "5";
  /**
   * Set by writeNode from the "format.name" context property, defaulting to "SwiftMessage";
   * writeBody reads it to build the body identifiers, so it must be set before the body is
   * written.
   */
  String formatName;
  /**
   * Produces the NameInfo names used for identifiers; replaced at the start of each writeNode, so
   * no naming state carries over from an earlier call.
   */
  NameManager nameManager = new NameManager();

  /**
   * Returns the whole document for one fields format, where the order of appends is the document
   * order: header elements, the shared 16R/16S elements, body definitions, message type, message.
   * Example: with format.name "Demo" the identifiers are "i_Demo", "T_MSGDemo", "e_bodyDemo" and
   * "m_Demo".
   */
  public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
    nameManager = new NameManager();
    SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) elm;

    formatName = cxt.getProperty("format.name");
    if (formatName == null) {
      formatName = "SwiftMessage";
    }

    String formatId = "i_" + formatName;
    StringBuffer toRet = new StringBuffer();

    //root element.
    toRet.append(startTag(MRM_IMPORT));
		toRet.append(tagWithAttr(TDSTAB,
			ATTR_IDENT, formatId,
			ATTR_NAME, formatName,
			"msgStd", "UNKNOWN",
			"decimalPoint", ","
			));

    DataFormat header = fieldsFormat.getHeaderFormat();
    writeHeader(header, toRet);
    // Must run before writeBody, because block-delimited sequences written there reference E16R
    // and E16S, which are defined here.
    addSequenceStartAndEndElements(fieldsFormat.getDataFormat(), toRet);
    writeBody(fieldsFormat.getDataFormat(), toRet);


		// These identifiers must match what writeBody built from the same formatName; the body
		// reference below relies on "e_body" plus the name.
		String formatTypeId = "T_MSG" + formatName;
		String formatTypeName = "MSG" + formatName;
    String formatBodyElementIdent = "e_body" + formatName;

 		toRet.append(comment("Message Type").toString());
    // The message type lists the two headers and the body, each required once, with "}{", "{" and
    // "}" written as its delimiter, group indicator and group terminator.
    toRet.append(startTagWithAttr(TYPE_TAG,
			new String[] {
				ATTR_IDENT, formatTypeId,
				ATTR_NAME, formatTypeName,
		    ATTR_COMPOSITION, COMP_SEQ,
			  ATTR_TYPE_CONTENT, CONTENT_CLOSED,
			  ATTR_DATA_ELEM_SEP, TAGDELIM,
			  ATTR_DELIMITER, "}{",
        ATTR_GROUP_IND, "{",
        ATTR_GROUP_TERM, "}",
        ATTR_TAG_DATA_SEP, ":"
			}));

    toRet.append(tagWithAttr(ELEMENT_TAG,
      ATTR_REF, BASIC_HEADER_ELM_IDENT,
      ATTR_MIN_OCCURS, "1"));

    toRet.append(tagWithAttr(ELEMENT_TAG,
      ATTR_REF, APP_HEADER_ELM_IDENT,
      ATTR_MIN_OCCURS, "1"));

    toRet.append(tagWithAttr(ELEMENT_TAG,
      ATTR_REF, formatBodyElementIdent,
      ATTR_MIN_OCCURS, "1"));

    toRet.append(endTag(TYPE_TAG));

    String formatMessageId = "m_" + formatName;
    String formatMessageName = formatName;

    toRet.append(comment("Message Definition").toString());
    //add Message tag
    toRet.append(tagWithAttr(MESSAGE_TAG,
			      ATTR_IDENT,formatMessageId,
			      ATTR_NAME,formatMessageName,
    			  ATTR_TYPE,formatTypeId));

    toRet.append(endTag(MRM_IMPORT));
		
    return toRet;
  }


  /**
   * Writes the basic header, then the application header, as Str elements tagged "1" and "2"; the
   * message type later references both by their idents.
   */
  public void writeHeader(DataFormat elm,StringBuffer toRet)
  {
    //write basic Header 
    writeBasicHeader(elm, toRet);
    writeApplicationHeader(elm, toRet);


    
  }

  public void writeBasicHeader(DataFormat elm,StringBuffer toRet)
  {
    toRet.append(comment("Swift Basic Header").toString());
    toRet.append(
      tagWithAttr(ELEMENT_TAG,
        ATTR_IDENT, BASIC_HEADER_ELM_IDENT,
        ATTR_NAME, "Basic Header",
        ATTR_TYPE, TYPE_STR,
        ATTR_TAG, "1"
      ));
  }

  public void writeApplicationHeader(DataFormat elm,StringBuffer toRet)
  {
    toRet.append(comment("Swift Application Header").toString());
    toRet.append(
      tagWithAttr(ELEMENT_TAG,
        ATTR_IDENT, APP_HEADER_ELM_IDENT,
        ATTR_NAME, "Application Header",
        ATTR_TYPE, TYPE_STR,
        ATTR_TAG, "2"
      ));
  }

  /**
   * Writes every body definition first, then the body element and its type; references to the
   * top-level fields and sequences gather in sequenceRefBuffer during the recursion and are placed
   * inside the body type.
   */
  private void writeBody(DataFormat dataFormat, StringBuffer toRet) {
    String formatBodyElementIdent = "e_body" + formatName;
    String formatBodyType = "e_type" + formatName;

    StringBuffer sequenceRefBuffer = new StringBuffer();
    // Returns the definitions and, as a side effect, fills sequenceRefBuffer with one reference
    // per top-level field or sequence.
    StringBuffer sequenceElements = writeSequenceFormatFields(dataFormat, sequenceRefBuffer);

		toRet.append(sequenceElements.toString());

    toRet.append(comment("Body - Element & type ").toString());
    toRet.append(
      tagWithAttr(ELEMENT_TAG,
        ATTR_IDENT, formatBodyElementIdent,
        ATTR_NAME, formatName + "Body",
        ATTR_TYPE, formatBodyType
      ));

    toRet.append(startTagWithAttr(TYPE_TAG,
			new String[] {
				ATTR_IDENT, formatBodyType,
				ATTR_NAME, formatName + "Body",
		    ATTR_COMPOSITION, COMP_SEQ,
			  ATTR_TYPE_CONTENT, CONTENT_CLOSED,
			  ATTR_DATA_ELEM_SEP, TAGDELIM,
			  ATTR_DELIMITER, "<CR><LF>:",
        ATTR_GROUP_IND, "4:<CR><LF>:",
        ATTR_GROUP_TERM, "<CR><LF>-",
        ATTR_TAG_DATA_SEP, ":"
			}));

    toRet.append(sequenceRefBuffer.toString());

    toRet.append(endTag(TYPE_TAG));
  }

  /**
   * Defines the shared E16R and E16S Str elements, tagged 16R and 16S, only when at least one
   * direct field of the root is a block-delimited sequence; only the root's own fields are
   * scanned, and the loop stops at the first match.
   */
  void addSequenceStartAndEndElements(DataFormat root, StringBuffer toRet) {
    boolean hasBlockSequence = false;
    for (int i=0; i < root.getFieldCount(); i++) {
      DataField fld = root.getField(i);
      if (fld instanceof SwiftSequence) {
        SwiftSequence seq = (SwiftSequence) fld;
        if (seq.getSwiftSequenceDef().isBlockDelimited()) {
          hasBlockSequence = true;
          break;
        }
      }
    }

    if (hasBlockSequence) {
      toRet.append(tagWithAttr(ELEMENT_TAG, new String[] {
        ATTR_IDENT, "E16R",
        ATTR_NAME, "16R",
        ATTR_TYPE, TYPE_STR,
        ATTR_TAG, "16R"
        }));
      toRet.append(tagWithAttr(ELEMENT_TAG, new String[] {
        ATTR_IDENT, "E16S",
        ATTR_NAME, "16S",
        ATTR_TYPE, TYPE_STR,
        ATTR_TAG, "16S"
        }));
    }
  }

  /**
   * Walks one format's fields in order: fields and sequences each add their definitions to the
   * returned buffer and their reference to sequenceRefBuffer, while any other DataField kind is
   * passed over.
   */
  private StringBuffer writeSequenceFormatFields(DataFormat format,
				StringBuffer sequenceRefBuffer)  {
    StringBuffer toRet = new StringBuffer();

    int fieldsCount = format.getFieldCount();

    for(int i = 0 ; i < fieldsCount ; i++) {
      DataField fld = format.getField(i);

      if (fld instanceof SwiftField) {
        writeSwiftField((SwiftField) fld, toRet, sequenceRefBuffer);
      } else if (fld instanceof SwiftSequence){
        toRet.append(writeSwiftSequence((SwiftSequence) fld, sequenceRefBuffer).toString());
      }
    }

    return toRet;
  }
  
  /**
   * Returns this sequence's definitions and appends a single reference to it, with occurrence
   * limits, to the parent's seqRefBuffer.
   */
  private StringBuffer writeSwiftSequence(SwiftSequence swiftSequence, 
      StringBuffer seqRefBuffer) {
    StringBuffer toRet = new StringBuffer();
    //write Sequence

    SwiftSequenceDef sequenceDef = swiftSequence.getSwiftSequenceDef();


    //find a unique name for the element.
    NameInfo names = nameManager.getName(swiftSequence);

    // Optional gives minOccurs 0 and repeating gives maxOccurs 5; for example, an optional
    // repeating sequence is referenced with 0 and 5, a mandatory single one with 1 and 1.
    String minOccurs = swiftSequence.isOptional() ? "0" : "1";
    String maxOccurs = swiftSequence.isRepeating() ? ATTR_MAX_OCCURS_VALUE : "1";
    seqRefBuffer.append(tagWithAttr(ELEMENT_TAG,
			ATTR_REF, names.getElementName(),
        ATTR_MIN_OCCURS, minOccurs,
	      ATTR_MAX_OCCURS, maxOccurs
        ));


    toRet.append(comment("SEQUENCE - " + swiftSequence.getName()).toString());

    toRet.append(tagWithAttr(ELEMENT_TAG,
  			ATTR_IDENT, names.getElementName(),
  			ATTR_NAME, names.getName(),
  			ATTR_TYPE, names.getTypeName()));

    toRet.append(startTagWithAttr(TYPE_TAG,
			new String[] {
				ATTR_IDENT, names.getTypeName(),
				ATTR_NAME, names.getName(),
		    ATTR_COMPOSITION, COMP_SEQ,
			  ATTR_TYPE_CONTENT, CONTENT_CLOSED,
			  ATTR_DATA_ELEM_SEP, TAGDELIM,
			  ATTR_DELIMITER, "<CR><LF>:",
        ATTR_GROUP_IND, "",
        ATTR_GROUP_TERM, "",
        ATTR_TAG_DATA_SEP, ":"
			}));

	  // For a block-delimited sequence, the references inside its type begin with a required E16R
	  // and end with a required E16S.
	  if (sequenceDef.isBlockDelimited()) {
	    String code = sequenceDef.getCode();
      String startElementIdent = names.getElementName() + "_START";
      startElementIdent = "E16R";
      toRet.append(tagWithAttr(ELEMENT_TAG,
        ATTR_REF, startElementIdent,
        ATTR_MIN_OCCURS, "1"));
    }

    // Children are written with a fresh reference buffer, so their references land inside this
    // type rather than in the parent's.
    StringBuffer refBuffer = new StringBuffer();
    StringBuffer typeFields = writeSequenceFormatFields(swiftSequence.getSectionFormat(), 
        refBuffer);

    // Child definitions go in front of this sequence's element and type.
    toRet.insert(0, typeFields);
    toRet.append(refBuffer.toString());

    if (sequenceDef.isBlockDelimited()) {
	    String code = sequenceDef.getCode();
		  String endElementIdent = names.getElementName() + "_END";
		  endElementIdent = "E16S";
	    toRet.append(tagWithAttr(ELEMENT_TAG,
				ATTR_REF, endElementIdent,
        ATTR_MIN_OCCURS, "1"));
    }

    toRet.append(endTag(TYPE_TAG));

    // Inserted last so that this heading sits above the child definitions too.
    toRet.insert(0, comment("Fields of SEQUENCE - " + swiftSequence.getName()));
    return toRet;
  }

  private void writeSwiftField(SwiftField swiftField, StringBuffer toRet,
      StringBuffer sequenceRefBuffer) {
    toRet.append(writeSwiftFieldDef(swiftField, sequenceRefBuffer).toString());
  }

  /**
   * With several enabled options, each option's definition is written, then a Choice type
   * referencing them; the parent gets one Type reference to the choice carrying the field's
   * occurrence limits, while the option references inside it carry none. With one option, that
   * option alone is written and referenced; with none, nothing is written and no reference is
   * added.
   */
  private StringBuffer writeSwiftFieldDef(SwiftField swiftField, StringBuffer sequenceRefBuffer) {
    StringBuffer toRet = new StringBuffer();

    //get Field definition
    SwiftFieldInstance fieldInstance = swiftField.getSwiftFieldInstance();

    SwiftFieldDef swiftFieldDef = fieldInstance.getSwiftFieldDef();


StringBuffer fieldOptionsChoiceBuffer = new StringBuffer();
 		SwiftFieldOptionDef[] optionDefs = swiftField.getEnabledOptions();

    if(optionDefs.length > 1) {
      //write choice type
      NameInfo names = nameManager.getName(swiftField, "Choice");
      StringBuffer refBuffer = new StringBuffer();

      fieldOptionsChoiceBuffer.append(startTagWithAttr(TYPE_TAG, new String[] {
          ATTR_IDENT, names.getTypeName(),
          ATTR_NAME, names.getName(),
          ATTR_COMPOSITION, "Choice",
          ATTR_TYPE_CONTENT, CONTENT_CLOSED,
          ATTR_DATA_ELEM_SEP, TAGDELIM,
          ATTR_DELIMITER, "<CR><LF>",
          ATTR_TAG_DATA_SEP, ":"
      }));

			for (int i=0; i < optionDefs.length; i++) {
			 	SwiftFieldOptionDef option = optionDefs[i];
        // Passing true makes each option add a bare reference to refBuffer, since the limits sit
        // on the choice reference.
        writeSwiftFieldOptionDef(swiftField, option, toRet, refBuffer, true);
      }

      fieldOptionsChoiceBuffer.append(refBuffer.toString());

      fieldOptionsChoiceBuffer.append(endTag(TYPE_TAG));

      String minOccurs = swiftField.isOptional() ? "0" : "1";
      String maxOccurs = swiftField.isRepeating() ? ATTR_MAX_OCCURS_VALUE : "1";
      // The choice is referenced through a Type tag rather than an Element tag.
      sequenceRefBuffer.append(
        tagWithAttr(TYPE_TAG, 
          ATTR_REF, names.getTypeName(), 
          ATTR_MIN_OCCURS, minOccurs,
          ATTR_MAX_OCCURS, maxOccurs));

      // The choice type follows the option definitions already appended to toRet.
      toRet.append(fieldOptionsChoiceBuffer.toString());
    } else if (optionDefs.length == 1) {
    	// With exactly one enabled option, that option is written, with occurrence limits on its
    	// own reference.
    	SwiftFieldOptionDef option = optionDefs[0];
      writeSwiftFieldOptionDef(swiftField, option, toRet, sequenceRefBuffer, false);
    }

		return toRet;
	}


  /**
   * Writes one option's definitions into toRet and one reference into sequenceRefBuffer; with
   * choice set the reference is bare, otherwise it carries minOccurs and maxOccurs.
   */
  private void writeSwiftFieldOptionDef(SwiftField swiftField, SwiftFieldOptionDef optionDef, 
                                        StringBuffer toRet, StringBuffer sequenceRefBuffer,
                                        boolean choice) {

    SwiftFieldInstance fieldInstance = swiftField.getSwiftFieldInstance();

    //get Field definition
    SwiftFieldDef swiftFieldDef = fieldInstance.getSwiftFieldDef();

    toRet.append(comment(
        swiftFieldDef.getTag() + optionDef.getOption() + 
        "\t" + optionDef.getFormat() + "\t" + optionDef.getSpecification()).toString());

    // Example: tag "32" with option "A" gives "32A", used both as the element tag and as the name
    // prefix.
    String tagName = swiftFieldDef.getTag() + optionDef.getOption();

    String tag = swiftFieldDef.getTag() + optionDef.getOption();

    List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
    int parsingFormatCount = swiftParsingFormatList.size();

    //just use the first parsing format

    String elmIdent;

    // Only the first parsing format is used, so the option needs at least one entry in this list.
    SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(0);
    FieldFormat format = swiftParsingFormat.getFieldFormats();
    List fieldNameList = ParsingHelper.parseFieldNames(
      swiftParsingFormat.getSpecification().trim());
    List formats = format.getFormats(true);

    // A single format spec becomes one Str element carrying the tag, named from the parent section
    // and the tag plus the first name from parseFieldNames.
    if(formats.size() == 1) {
      String fldName = (String) fieldNameList.get(0);
      NameInfo fldNames = nameManager.getName(
        swiftField.getParentFormat().getParentSection(), tagName + fldName);
      String name = fldNames.getName();
      elmIdent = fldNames.getElementName();
      toRet.append(tagWithAttr(ELEMENT_TAG,
        ATTR_IDENT, elmIdent,
        ATTR_NAME, name,
        ATTR_TYPE, TYPE_STR,
        ATTR_TAG, tag
        ));
    } else {
    	// Generic fields get ":" as both group indicator and tag-data separator of the top type,
    	// and their first format spec is dropped before grouping.
    	String attrGroupInd = "";
      if(swiftField.isGeneric()) {
			  attrGroupInd = ":";
      }
      
      if(swiftField.isGeneric()) {
        formats.remove(0);
      }

      CompoundFormatSpec rootSpec = format.getCompoundFormatSpec();
      FormatGroup group = groupFormats(swiftField, optionDef, formats);
      // The root group gets an empty name and is merged before handleFormatGroup writes it; its
      // element identifier is the one referenced below.
      group.setGroupName("");
      group.merge();

      toRet.append(handleFormatGroup(group.getGroupIdentification(), tag, attrGroupInd, 
                             rootSpec, group).toString());

      elmIdent = group.getElementIdentification();
    }


    if (choice) {
      sequenceRefBuffer.append(
      tagWithAttr(ELEMENT_TAG, 
        ATTR_REF, elmIdent));

    } else {
      String minOccurs = swiftField.isOptional() ? "0" : "1";
      String maxOccurs = swiftField.isRepeating() ? ATTR_MAX_OCCURS_VALUE : "1";
      sequenceRefBuffer.append(
        tagWithAttr(ELEMENT_TAG, 
          ATTR_REF, elmIdent, 
          ATTR_MIN_OCCURS, minOccurs,
          ATTR_MAX_OCCURS, maxOccurs));
    }
  }

  /**
   * Builds a FormatGroup tree from the specs in order: a separator spec is added without a field
   * name, and each other spec takes the next name from getFieldNames, so that list needs at least
   * as many names as there are non-separator specs. addFormatSpec returns the group that receives
   * the next spec, while the root is returned. Example: parent section "SeqA.SubB" with tag 32A
   * gives group id "SeqA_SubB_32A"; with no parent section it is just "32A".
   */
  FormatGroup groupFormats(SwiftField fld, SwiftFieldOptionDef optionDef, List formats) {
    List allFieldNames = optionDef.getFieldNames();

    int currentFieldIndex = 0;

    String tagName = fld.getSwiftFieldInstance().getSwiftFieldDef().getTag() +
                        optionDef.getOption();
    DataFieldSection parentSeq = fld.getParentFormat().getParentSection();
    String groupId = ((parentSeq == null) ? "" : parentSeq.getQualifiedName().replace('.', '_') + "_")
        + tagName;
    FormatGroup rootGroup = new FormatGroup(nameManager, groupId);
    FormatGroup group = rootGroup;
    for (int i=0; i < formats.size(); i++) {
      FormatSpec formatSpec = (FormatSpec) formats.get(i);
      if (formatSpec instanceof SeparatorFormatSpec) {
        group = group.addFormatSpec(null, formatSpec);
      } else {
        String fieldName = (String) allFieldNames.get(currentFieldIndex);
        group = group.addFormatSpec(fieldName, formatSpec);
        currentFieldIndex++;
      }
    }
    return rootGroup;
  }

  /**
   * Writes a nested group: with no tag it gets no element of its own, and its group indicator is
   * empty.
   */
  StringBuffer handleFormatGroup(String rootPrefix, CompoundFormatSpec rootSpec, FormatGroup group) {
    return handleFormatGroup(rootPrefix, null, "", rootSpec, group);
  }
  
  /**
   * Returns the group's type, preceded by its own element when tag is set, and preceded by the
   * definitions of every nested group, whose types it references with Type ref tags.
   */
  StringBuffer handleFormatGroup(String rootPrefix, 
          String tag, String attrGroupInd, 
          CompoundFormatSpec rootSpec, FormatGroup group) {
    
    String groupName = group.getGroupName();
    String elmIdent = group.getElementIdentification();
    String fieldTypeIdent = group.getTypeIdentification();
    String delimiter = group.getSeparator();
    
    
    StringBuffer toRet = new StringBuffer();
    if(tag != null) {
      //Only the tagged top-level group gets its own element
      toRet.append(tagWithAttr(ELEMENT_TAG,
      			ATTR_IDENT, elmIdent,
      			ATTR_NAME, groupName,
      			ATTR_TYPE, fieldTypeIdent,
            ATTR_TAG, tag));
    } 
    	
    // Fixed-length fields give AllDelim, otherwise VarDelim; a group without a separator always
    // gets VarDelim and "<CR><LF>" as its delimiter.
    String detaElmSep = (group.hasFixedLenFields) ? "AllDelim" : "VarDelim";
    if(delimiter == null ) { detaElmSep = "VarDelim"; }
    if(delimiter == null) { delimiter = "<CR><LF>"; }
	  toRet.append(startTagWithAttr(TYPE_TAG,
			new String[] {
        ATTR_IDENT, fieldTypeIdent,
        ATTR_NAME, groupName,
        ATTR_COMPOSITION, COMP_SEQ,
        ATTR_TYPE_CONTENT, CONTENT_CLOSED,
        ATTR_DATA_ELEM_SEP, detaElmSep,
        ATTR_DELIMITER, delimiter,
        ATTR_GROUP_IND, attrGroupInd,
        ATTR_TAG_DATA_SEP, attrGroupInd
			}));
	  
    List formatGroupList = group.getFormats();
    for (int i=0; i < formatGroupList.size(); i++) {
      Object obj = formatGroupList.get(i);
      String fieldName = group.getFieldName(i);
      if (obj instanceof FormatSpec) {
        FormatSpec formatSpec = (FormatSpec) obj;
        if (formatSpec instanceof SimpleFormatSpec) {
          handleSimpleFormat(rootPrefix, rootSpec, (SimpleFormatSpec) formatSpec, fieldName, 
              toRet);
        }
        // A compound spec inside a group is written as one Str element, with minOccurs 0 when the
        // root spec marks it optional.
        if (formatSpec instanceof CompoundFormatSpec) {
          CompoundFormatSpec cmpSpec = (CompoundFormatSpec) formatSpec;
          toRet.append(comment("compound field - " + cmpSpec).toString());

          boolean optional = false;
          if (rootSpec.isOptionalSpec(cmpSpec)) {
            optional = true;
          }

          NameInfo names = nameManager.getName(rootPrefix, fieldName);

          String minOccurs = optional ? "0" : "1";
          toRet.append(tagWithAttr(ELEMENT_TAG, new String[] {
          			ATTR_IDENT, names.getElementName(),
          			ATTR_NAME, fieldName,
          			ATTR_TYPE, TYPE_STR,
                ATTR_MIN_OCCURS, minOccurs
          			}));
        }
      }
      if (obj instanceof FormatGroup) {
        FormatGroup subGroup = (FormatGroup) obj;
        // Nested groups are named with the same rootPrefix and checked for optionality against the
        // same root spec.
        StringBuffer toAdd = handleFormatGroup(rootPrefix, rootSpec, subGroup);
        String subTypeIdent = subGroup.getTypeIdentification();
        toRet.append(tagWithAttr(TYPE_TAG,
        			ATTR_REF, subTypeIdent));
        // The subgroup's definitions move to the front, ahead of this group's element and type.
        toRet.insert(0, toAdd);
      }
    }

    toRet.append(endTag(TYPE_TAG));
    return toRet;
  }

  /**
   * Writes one subfield element whose type follows the spec's type letter: n gives int, d gives
   * float, a, c, x, y, z and l give Str, and any other letter leaves the type empty. Exact specs
   * also get a length attribute.
   */
  private void handleSimpleFormat(String rootPrefix, CompoundFormatSpec root, 
      SimpleFormatSpec simple, String fieldName, StringBuffer toRet) {
    String fieldType = "";

    boolean exact = simple.isExact();

    int length = simple.getLength();

    NameInfo names = nameManager.getName(rootPrefix, fieldName);

    String subFieldIdent = names.getElementName();
    String subFieldName = fieldName;

    switch (simple.getType()) {
      case 'a':
        fieldType = TYPE_STR;
        break;
      case 'c':
        fieldType = TYPE_STR;
        break;
      // Example: an exact n of length 6 or 8 is written as Str with length 6 or 8, while a
      // non-exact n of length 6 stays int with no length.
      case 'n':
        fieldType = TYPE_INT;
        //exact numerics of length 8 or 6 are written as strings
				if (exact) {
					if (simple.getLength() == 8) {
						fieldType = TYPE_STR;
					}
					if (simple.getLength() == 6) {
						fieldType = TYPE_STR;
					}
				}
        break;
      case 'd':
				fieldType = TYPE_DOUBLE;

        break;
      case 'x':
        fieldType = TYPE_STR;
        break;
      case 'y':
        fieldType = TYPE_STR;
        break;
      case 'z':
        fieldType = TYPE_STR;
        break;
      case 'l':
        fieldType = TYPE_STR;
        break;
      default:
    }

		boolean optional=false;
	  // Optionality is decided by the root compound spec, giving minOccurs 0 when it marks this
	  // spec optional.
	  if (root.isOptionalSpec(simple)) {
			optional = true;
		}

    String minOccurs = optional ? "0" : "1";
	  if (exact) {
			toRet.append(tagWithAttr(ELEMENT_TAG, new String[] {
				ATTR_IDENT, subFieldIdent,
				ATTR_NAME, subFieldName,
				ATTR_TYPE,fieldType,
				ATTR_LENGTH, Integer.toString(length),
        ATTR_MIN_OCCURS, minOccurs
				}));
		} else {
			toRet.append(tagWithAttr(ELEMENT_TAG, new String[] {
				ATTR_IDENT,subFieldIdent,
				ATTR_NAME, subFieldName,
				ATTR_TYPE,fieldType,
        ATTR_MIN_OCCURS, minOccurs
				}));
		}
  }
  
}
