/*
 * Console tool that builds a catch-all message named MTAllTags, holding one field per option of
 * every field definition, and saves it. It does this once for the swift config folder and once for
 * the secom one. generate creates and initializes the message and reads the field definitions from
 * SwiftField.xml under the folder. It then adds one optional repeating sequence to the data
 * format, fills that sequence and saves the message through the composer.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.swift.SwiftDataFormat;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageInitializer;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.ui.ConsoleCartridge;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SwiftGenericXMLGenerator extends ConsoleCartridge {
	public int main(String[] args) throws Throwable {
		// The config folder is the first argument; without one, the relative path resolves against
		// the working directory, which must then sit two levels below the one that holds config.
		String config = args.length > 0 ? args[0] : "../../config";
		String home = config + "/swift";
		generate(home);
		home = config + "/secom";
		generate(home);
		return 0;
	}

	private void generate(String home) throws SerialException, IOException,
			ParserConfigurationException, SAXException {
		SwiftMessageInitializer swiftMessageInitializer = new SwiftMessageInitializer();
		SwiftExternalMessage swiftExternalMessage = new SwiftExternalMessage();
		swiftExternalMessage.setName("MTAllTags");
		swiftExternalMessage.setStandardName("MTAllTags");
		swiftExternalMessage.setStandardVersion("SRG 2012");
		swiftExternalMessage.setStandardCategory("Common");
		// The test looks at the whole path. Any path containing secom, the config folder included,
		// switches to the SECOM standard, version and category.
		if (home.indexOf("secom") != -1) {
			swiftExternalMessage.setStandard("SECOM");
			swiftExternalMessage.setStandardVersion("2012");
			swiftExternalMessage.setStandardCategory("common");
		}
		Map messageOptions = new HashMap();
		// Runs with an empty option map before the fields format is read back below.
		swiftMessageInitializer.initialize(swiftExternalMessage, messageOptions,
				null);

		SwiftFieldManager swiftFieldManager = SwiftFieldManager
				.readXML(new File(home, "SwiftField.xml")
						.getAbsolutePath());
		SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) swiftExternalMessage
				.getFieldsFormat();
		SwiftDataFormat swiftDataFormat = (SwiftDataFormat) swiftFieldsFormat
				.getDataFormat();
		// A single sequence that is optional and repeating, does not start a new sequence and is
		// not block delimited. Every generated field goes into its section format, not into the
		// top-level data format.
		SwiftSequenceDef swiftSequenceDef = new SwiftSequenceDef();
		swiftSequenceDef.setNewSequenceStart(false);
		swiftSequenceDef.setBlockDelimited(false);
		swiftSequenceDef.setOptional(true);
		swiftSequenceDef.setName("AllFields");
		swiftSequenceDef.setRepeating(true);
		SwiftSequence seq = new SwiftSequence(swiftSequenceDef);
		swiftDataFormat.addSection(seq);

		SwiftDataFormat sectionFormat = (SwiftDataFormat) seq
				.getSectionFormat();
		Iterator iterator = swiftFieldManager.getFieldDefKeySet().iterator();
		while (iterator.hasNext()) {
			String tag = (String) iterator.next();
			SwiftFieldDef swiftFieldDef = swiftFieldManager.getFieldDef(tag);
			List options = swiftFieldDef.getOptions();
			// Each definition is marked non-generic before its instances are built.
			swiftFieldDef.setGeneric(false);

			// One field per option. For example, a tag with two options A and K adds two fields,
			// each instance holding just that one option, and a tag with no options adds none.
			for (int i = 0; i < options.size(); i++) {
				SwiftFieldOptionDef swiftFieldOptionDef = (SwiftFieldOptionDef) options
						.get(i);
				SwiftFieldInstance swiftFieldInstance = new SwiftFieldInstance(swiftFieldDef);
				swiftFieldInstance.addOption(swiftFieldOptionDef.getOption(), false, false);
				sectionFormat.addField(new SwiftField(swiftFieldInstance.getFieldName(), swiftFieldInstance, swiftFieldsFormat
						.getSwiftTypeOptions()));
			}
		}
		this.getComposer().saveMessage(swiftExternalMessage, "");
	}
}
