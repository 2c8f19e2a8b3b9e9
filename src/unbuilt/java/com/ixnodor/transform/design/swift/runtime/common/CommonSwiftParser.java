/*
 * Reads the text block of a SWIFT user message into an ExternalObject supplied through
 * setOutputObject, taking header and trailer objects from that same object. Each field in the text
 * block becomes a new element of the data object's first section, and within it a single element
 * under a section named by the field's tag and option. The tag and option are looked up in the
 * shared SwiftFieldManager, GenericSwiftOptionParser fills the element from the tokenizer, and
 * setNonGenericField then assigns the named subfields from the inherited value array.
 */
package com.ixnodor.transform.design.swift.runtime.common;

import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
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
	/**
	 * One option parser per instance, reused for every field.
	 */
	GenericSwiftOptionParser genericSwiftOptionParser = new GenericSwiftOptionParser();
	/**
	 * Target of the current parse; setOutputObject must be called before each parse.
	 */
	private ExternalObject outputObject;

	public CommonSwiftParser(SwiftFieldManager swiftFieldManager)
			throws TransformException {
		super(null);
		this.swiftFieldManager = swiftFieldManager;
	}

	void setOutputObject(ExternalObject outputObject) {
		this.outputObject = outputObject;
	}

	public ExternalObject createExternalObject(DataObject header,
			DataObject data, DataObject trailer) {
		return null;
	}

	/**
	 * Reads the whole input as one string and hands it to parse0.
	 */
	protected ExternalObject doParse(InputSource is, TransformContext cxt)
			throws TransformException {
		ExternalObject obj = parse0(getAsString(is), cxt);
		return obj;
	}

	/**
	 * Header and trailer are taken from the output object, so parsed header data lands in the
	 * caller's object.
	 */
	public DataObject createHeaderObject() {
		return outputObject.getHeader();
	}

	public DataObject createTrailerObject() {
		return outputObject.getTrailer();
	}

	@Override
	public SwiftMessageParser createSwiftMessageParser() {
		return new SwiftParser(SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER,
				SwiftMessageType.User);
	}

	@Override
	protected DataObject parseTextBlock() throws TransformException {
		try {
			parseSequence(outputObject.getData());
		} catch (SwiftException e) {
			updateExceptionInfo(e);
			e.setContextProperty("Error-Phase", "Input");
			e.setContextProperty("Error-Type", "Parsing");
			throw e;
		}
		return outputObject.getData();
	}

	private void parseSequence(DataObject data) throws TransformException {
		// Section 0 of the data object is the repeating section that receives one element per
		// field.
		DataObjectSection choiceSection = data.getSection(0);
		parse(choiceSection);
	}

	private String getNextFieldTagOptionStr() {
		return textContent.getNextFieldTagOptionStr();
	}

	private FieldContent nextFieldContext() {
		return textContent.nextField();
	}

	void parse(DataObjectSection choiceSection) throws TransformException {
		while (textContent.hasNextField()) {
			// The element is added to the section before it is filled, so it stays in the section
			// even if parseField throws.
			DataObject choiceObject = choiceSection.createElement();
			choiceSection.addElement(choiceObject);
			parseField(choiceObject);
		}
	}

	private void parseField(DataObject choiceObject) throws TransformException {

		// The tag string is read before nextFieldContext supplies the field's content to the
		// tokenizer.
		String tagOption = getNextFieldTagOptionStr();
		tagOption = tagOption.trim();

		SwiftFieldOptionDef swiftFieldOptionDef = getOptionDef(tagOption);

		DataObjectSection fieldSection = choiceObject.getSection(tagOption);

		DataObject fieldElm = fieldSection.createElement();
		fieldSection.addElement(fieldElm);

		tokenizer.setContentNoCheckEmpty(nextFieldContext());
		genericSwiftOptionParser.parseOption(fieldElm, swiftFieldOptionDef,
				tokenizer, value);
		setNonGenericField(fieldElm, swiftFieldOptionDef);
	}

	private void setNonGenericField(DataObject fieldElm,
			SwiftFieldOptionDef swiftFieldOptionDef) throws TransformException {
		List fieldNameList = com.ixnodor.transform.design.swift.runtime.GenericSwiftHelper.getOptionData(swiftFieldOptionDef)
				.getFieldNameList();
		// Subfield names map to value slots from index 1: with names [a, b], a gets value[1] and b
		// gets value[2]; value was passed to parseOption above.
		for (int p = 0; p < fieldNameList.size(); p++) {
			String fldName = (String) fieldNameList.get(p);
			int varIndex = p + 1;
			assignValueToSubField(fldName, fieldElm, value[varIndex]);
		}
	}

	void assignValueToSubField(String name, DataObject obj, String value)
			throws TransformException {
		assignValue(obj, name, value, tokenizer);
	}

	private SwiftFieldOptionDef getOptionDef(String name) throws SwiftException {
		// The name needs at least two characters: "32A" gives tag "32" and option "A", "20" gives
		// option "", and only the third character is used as the option.
		String tag = name.substring(0, 2);
		String option = name.length() > 2 ? name.substring(2, 3) : "";
		SwiftFieldDef fieldDef = swiftFieldManager.getFieldDef(tag);
		if (fieldDef != null) {
			SwiftFieldOptionDef swiftFieldOptionDef = fieldDef.getOption(option);
			if (swiftFieldOptionDef != null)
				return swiftFieldOptionDef;
		}
		// Reported through onException; if that returns, null is returned and handed to
		// parseOption.
		onException(new SwiftException("Unrecognized tag " + name));
		return null;
	}

}
