/*
 * Parses the text block of a SWIFT user message into an existing ExternalObject that the caller
 * supplies, not into a newly built one. setOutputObject must run before parsing, because the
 * header, trailer and data all come from that object. The text block is walked one field at a
 * time. Each field's tag is resolved through the SwiftFieldManager to a SwiftFieldOptionDef, and
 * that definition drives the generic option parser. The values it yields are then copied into the
 * named subfields of a new element.
 */
package com.ixnodor.transform.design.swift.runtime.common;

import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftHelper;
import com.ixnodor.transform.design.swift.runtime.GenericSwiftOptionParser;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.FieldContent;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.runtime.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.runtime.swift.SwiftMessageParser;
import com.ixnodor.transform.runtime.swift.SwiftMessageType;
import com.ixnodor.transform.runtime.swift.SwiftParser;
import com.ixnodor.transform.runtime.swift.UserMessageSwiftInputParser;

import java.util.List;

public class CommonSwiftParser extends UserMessageSwiftInputParser {
  
	SwiftFieldManager swiftFieldManager;
	GenericSwiftOptionParser genericSwiftOptionParser = new GenericSwiftOptionParser();
	
    public CommonSwiftParser(SwiftFieldManager swiftFieldManager) throws TransformException {
         super(null);
        this.swiftFieldManager = swiftFieldManager;
    }
    
    private ExternalObject outputObject;
    
    void setOutputObject(ExternalObject outputObject) {
    	this.outputObject = outputObject;
    }

	@Override
	public ExternalObject createExternalObject(DataObject header, DataObject data,
			DataObject trailer) {
		return null;
	}

	@Override
	protected ExternalObject doParse(InputSource is, TransformContext cxt) throws TransformException {
		// The whole input is turned into one string first, and parse0 works on that string.
		return parse0(getAsString(is), cxt);
	}
	

	@Override
	public DataObject createHeaderObject() {
		// Header and trailer are taken from the object set by setOutputObject, so calling either
		// method before that setter dereferences a null field.
		return this.outputObject.getHeader();
	}

	@Override
	public DataObject createTrailerObject() {
		return this.outputObject.getTrailer();
	}

	@Override
	public SwiftMessageParser createSwiftMessageParser() {
		return new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER, SwiftMessageType.User);
	}

	@Override
	protected DataObject parseTextBlock() throws TransformException {
		// Only SwiftException gets the Error-Phase and Error-Type context properties before it is
		// rethrown. Any other TransformException passes through unchanged.
		try {
			parseSequence(this.outputObject.getData());
		} catch(SwiftException e) {
			updateExceptionInfo(e);
			e.setContextProperty("Error-Phase", "Input");
			e.setContextProperty("Error-Type", "Parsing");
			throw e;
		}
		return this.outputObject.getData();
	}
	
	
	private void parseSequence(DataObject data) throws TransformException {
		// Every field lands under the data object's first section, which is treated as a repeating
		// choice.
		DataObjectSection choiceSection = data.getSection(0);
		parse(choiceSection);
	}

	private String getNextFieldTagOptionStr() {
		return textContent.getNextFieldTagOptionStr();
	}
	
	private FieldContent nextFieldContext() {
		return textContent.nextField();
	}
	
	void parse(DataObjectSection choiceSection) throws TransformException  {
		// Each remaining field gets its own new choice element, appended in input order, so a
		// message with three fields yields three elements. A text block with no fields leaves the
		// section untouched.
		while(textContent.hasNextField() ) {
			DataObject choiceObject = choiceSection.createElement();
			choiceSection.addElement(choiceObject);
			parseField(choiceObject);
		}
	}
	
	private void parseField(DataObject choiceObject) throws TransformException {
	    String tagOption = getNextFieldTagOptionStr();
	    tagOption = tagOption.trim();
	    
	    SwiftFieldOptionDef swiftFieldOptionDef = getOptionDef(tagOption);
	    
	    // The section is looked up by the full trimmed tag string, such as "32A", so the data
	    // model needs a section with exactly that name for each tag and option pair.
	    DataObjectSection fieldSection = choiceObject.getSection(tagOption);
   	    DataObject fieldElm = fieldSection.createElement();
   	    fieldSection.addElement(fieldElm);
   	    
   	    // The tokenizer is loaded with this field's content only after the tag string has been
   	    // read, and the option parser then fills value from it.
   	    tokenizer.setContentNoCheckEmpty(nextFieldContext());
   	    genericSwiftOptionParser.parseOption(fieldElm, swiftFieldOptionDef, tokenizer, value);
	    
   	    setNonGenericField(fieldElm, swiftFieldOptionDef);

	}

	private void setNonGenericField(DataObject fieldElm, SwiftFieldOptionDef swiftFieldOptionDef) throws TransformException {
		// Each name in the option's field list is paired by position with value, offset by one.
		// The first name takes value[1], the second takes value[2], and so on.
		List fieldNameList = GenericSwiftHelper.getOptionData(swiftFieldOptionDef).getFieldNameList();
		for(int p = 0; p < fieldNameList.size(); p++) {
			String fldName = (String) fieldNameList.get(p);
			// parsed values start at index 1
			final int varIndex = p+1;
			assignValueToSubField(fldName, fieldElm, value[varIndex]);
		}
	}

	void assignValueToSubField(String name, DataObject obj, String value)
			throws TransformException {
		assignValue(obj, name, value, tokenizer);
	}
	
	
	
	private SwiftFieldOptionDef getOptionDef(String name) throws SwiftException {
		// The tag is the first two characters and the option is the third character, if there is
		// one. "32A" gives tag "32" and option "A", while "20" gives tag "20" and option "". A
		// name shorter than two characters makes substring throw.
		String tag = name.substring(0,2);
		String option = name.length() > 2 ? name.substring(2, 3) : "";

		SwiftFieldDef fieldDef =  this.swiftFieldManager.getFieldDef(tag);
		if(fieldDef != null) {
			SwiftFieldOptionDef swiftFieldOptionDef = fieldDef.getOption(option);
			if(swiftFieldOptionDef != null) {
				return swiftFieldOptionDef;
			} 
		}
		// An unknown tag, or a known tag with an unknown option, is reported through onException,
		// and null is returned to the caller.
		onException(new SwiftException("Unrecognized tag "+ name));
		return null;
	}

}
