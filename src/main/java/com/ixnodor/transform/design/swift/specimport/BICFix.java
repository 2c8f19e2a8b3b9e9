/*
 * Renames the BIC, BEI and BIC/BEI labels to Identifier Code in selected field options of every
 * message in the catalog named "SWIFT", and saves each changed message as XML. main sets the
 * output folder and logging, then handleSwiftMessages loads each message and passes its top-level
 * data format to handleDataFormat, which walks the fields and nested sequences. For each field,
 * handleField looks up the tag and option in the static tagOptionsMap to decide whether it is
 * affected, rewrites the option specifications, renames the matching sub-fields and adjusts their
 * validation comments. The map is filled once in the static initializer and is only read after
 * that.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.composer.CartridgeSerializationContextImpl;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.serial.xml.SwiftMessageFormatXML;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.ui.ConsoleCartridge;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs as a console cartridge; main returns 0 even when a serialization error stopped the run,
 * because handleSwiftMessages catches it.
 */
public class BICFix extends ConsoleCartridge {
    public BICFix() {
    }

    /**
     * Replacement text written into option specifications in place of the three labels below.
     */
    private static final String IDENTIFIER_CODE = "Identifier Code";
    private static final String BIC = "BIC";
    private static final String BIC_BEI = "BIC/BEI";
    /**
     * Name given to every renamed sub-field and to the renamed sub-field validations.
     */
    private static final String IDENTIFIER_CODE_MANGLED_NAME = "Identifier_Code";
    private static final String BEI = "BEI";

    /** The folder the changed messages are written to; the first argument sets it. */
    private String outputDir = "c:\\test\\swift\\";

    public int main(String[] args) {
        if (args.length > 0) {
            // The separator is appended because handleSwiftMessages joins names by plain
            // concatenation, e.g. args[0] "out" gives "out" + separator + standard name + ".xml".
            outputDir = args[0] + File.separator;
        }
        // Points designer.config at the config folder under the designer home before logging and
        // the composer are set up.
        System.setProperty ("designer.config", new File(HomeUtils.getHome ("designer"), "config").getPath());
        enableLogging();
        handleSwiftMessages();
        return 0;
    }

    private void handleSwiftMessages() {
    	VolanteComposer composer;
		try {
			composer = getComposer();
	        IMessageCatalog messageCatalog = composer.getMessageCatalog("SWIFT");
	        List messageInfos = messageCatalog.getMessageInfos();
			for (int i = 0; i < messageInfos.size(); i++) {
				MessageFormatInfo messageInfo = (MessageFormatInfo) messageInfos.get(i);
				// Each message gets a fresh context, and the same context is passed to the later
				// write, so the load and the save of one message share it.
				CartridgeSerializationContextImpl context = createSerializationContext();
				IMessage message = messageCatalog.loadMessage(messageInfo, context);
				MessageFormat messageFormat = (MessageFormat) message;
				SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) messageFormat.getFieldsFormat();
				DataFormat dataFormat = fieldsFormat.getDataFormat();
				// Only messages in which at least one field was rewritten are saved; the rest are
				// left as loaded.
				boolean changed = handleDataFormat(dataFormat);
				if (changed) {
				    SwiftMessageFormatXML swiftMessageFormatXML = new SwiftMessageFormatXML();
                    String fileName = messageInfo.getStandardName() + ".xml";
                    fileName = outputDir + fileName;
				    swiftMessageFormatXML.write((IDesignElement) messageFormat, fileName, context);
	                System.out.println(fileName);
				}
			}
		} catch (SerialException e) {
			// The catch is outside the loop, so a SerialException from any message ends processing
			// of all remaining messages.
			e.printStackTrace();
		}
			
    }

	/**
	 * Walks one data format depth-first, descending into the section format of each SwiftSequence,
	 * and reports whether any field at or below this level was changed.
	 */
	private boolean handleDataFormat(DataFormat dataFormat) {
		boolean changed = false;
        for (int i = 0; i < dataFormat.getFieldCount(); i++) {
        	DataField field = dataFormat.getField(i);
        	if (field instanceof SwiftField) {
        		SwiftField swiftField = (SwiftField) field;
        		// handleField is called before the flag is tested, so every field is still
        		// processed after a change has been found.
        		if (handleField(swiftField)) {
        			changed = true;
        		}
        	}
        	if (field instanceof SwiftSequence) {
        		SwiftSequence swiftSequence = (SwiftSequence) field;
        		if (handleDataFormat(swiftSequence.getSectionFormat())) {
        			changed = true;
        		}
        	}
        }
		return changed;
	}

	/**
	 * Returns true only when the field's tag is in tagOptionsMap and at least one of its options
	 * is listed for that tag; otherwise nothing is touched. For example, tag 50 with options A and
	 * F yields the problem option A only.
	 */
	private boolean handleField(SwiftField swiftField) {
		SwiftFieldInstance instance = swiftField.getSwiftFieldInstance();
		SwiftFieldDef def = instance.getSwiftFieldDef();
		String tag = def.getTag();
		TagOptions tagOptions = getTagOptions(tag);
		boolean changed = false;
		if (tagOptions != null) {
			List fieldOptions = def.getOptions();
			String[] bicFIXOptions = tagOptions.getOptions();
			List problemOptions = intersect(fieldOptions, bicFIXOptions);
			for (int i = 0; i < problemOptions.size(); i++) {
				String option = (String) problemOptions.get(i);
				SwiftFieldOptionDef optionDef = def.getOption(option);
				String specification = optionDef.getSpecification();
				// The combined label is replaced first; if BIC were replaced first, BIC/BEI would
				// no longer match and would be rewritten piece by piece.
				specification = StringUtils.replace(specification, BIC_BEI, IDENTIFIER_CODE);
				specification = StringUtils.replace(specification, BIC, IDENTIFIER_CODE);
				specification = StringUtils.replace(specification, BEI, IDENTIFIER_CODE);
				optionDef.setSpecification(specification);
				changed = true;
			}
		}
		if (changed) {
			// Sub-fields are looked up by their old names in the field's section format, and each
			// one found is given the same new name.
			DataFormat dataFormat = swiftField.getSectionFormat();
			DataField field = dataFormat.getField(BIC_BEI);
			if (field != null) {
				field.setName(IDENTIFIER_CODE_MANGLED_NAME);
			}
			field = dataFormat.getField(BIC);
			if (field != null) {
				field.setName(IDENTIFIER_CODE_MANGLED_NAME);
			}
			field = dataFormat.getField(BEI);
			if (field != null) {
				field.setName(IDENTIFIER_CODE_MANGLED_NAME);
			}
			swiftField.setSwiftFieldInstance(instance);
			// Set the validations.
			SwiftFieldValidation validations = def.getValidations();
			// Validations registered under BIC get both comment fixes; those under BIC/BEI, or
			// under BEI when BIC/BEI is absent, get only the BIC-type fix.
			SwiftSubFieldValidations fieldValidations = validations.getSubFieldValidations(BIC);
			if (fieldValidations != null) {
				fieldValidations.setSubFieldName(IDENTIFIER_CODE_MANGLED_NAME);
				List allvalidations = fieldValidations.getValidations();
				for (int i = 0; i < allvalidations.size(); i++) {
					SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) allvalidations.get(i);
					fixBICBEIValidation(swiftSubFieldValidation);
					fixBICValidation(swiftSubFieldValidation);
				}
			}
			SwiftSubFieldValidations bicBeiFieldValidations = validations.getSubFieldValidations(BIC_BEI);
			if (bicBeiFieldValidations == null) {
				bicBeiFieldValidations = validations.getSubFieldValidations(BEI);
			}
			if (bicBeiFieldValidations != null) {
				bicBeiFieldValidations.setSubFieldName(IDENTIFIER_CODE_MANGLED_NAME);
				List allvalidations = bicBeiFieldValidations.getValidations();
				for (int i = 0; i < allvalidations.size(); i++) {
					SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation) allvalidations.get(i);
					fixBICValidation(swiftSubFieldValidation);
				}
			}
		}
		return changed;
	}

	/**
	 * Changes only the wording of BIC_NO_BEI validation comments; validations of other types are
	 * left as they are.
	 */
	private void fixBICBEIValidation(SwiftSubFieldValidation swiftSubFieldValidation) {
		if (swiftSubFieldValidation.getType() == SubFieldValidationType.BIC_NO_BEI) {
			String comment = swiftSubFieldValidation.getComment();
			comment = StringUtils.replace(comment, "the BIC must not be a BEI", "the Identifier Code must not be a BEI");
			swiftSubFieldValidation.setComment(comment);
		}
	}

	/**
	 * Replaces the whole comment of any BIC-type validation with fixed text, whatever the comment
	 * said before.
	 */
	private void fixBICValidation(SwiftSubFieldValidation swiftSubFieldValidation) {
		if (swiftSubFieldValidation.getType() == SubFieldValidationType.BIC) {
			String comment = swiftSubFieldValidation.getComment();
			swiftSubFieldValidation.setComment("Identifier Code must be a registered BIC or BEI (Error code(s): T27,T28,T29,T45)");
		}
	}

	/**
	 * Returns the option letters found both in the field definition and in the configured list, in
	 * the order of the field's options; a letter that appears twice in fieldOptions is added
	 * twice. Example: field options A and D with the list {A, C, G} give [A].
	 */
	private List intersect(List fieldOptions, String[] bicFIXOptions) {
		List toRet = new ArrayList();
		for (int i = 0; i < fieldOptions.size(); i++) {
			SwiftFieldOptionDef fieldoption = (SwiftFieldOptionDef) fieldOptions.get(i);
			for (int j = 0; j < bicFIXOptions.length; j++) {
				String bicFIXOption = bicFIXOptions[j];
				if (bicFIXOption.equals(fieldoption.getOption())) {
					toRet.add(bicFIXOption);
				}
			}
		}
		return toRet;
	}
	/**
	 * Returns null for any tag not in the table, and handleField treats that field as unaffected.
	 */
	TagOptions getTagOptions(String tag) {
		return (TagOptions) tagOptionsMap.get(tag);
	}

    /**
     * Pairs a field tag with the option letters whose specifications must be rewritten.
     */
    static class TagOptions {
    	String tag;
    	String[] options;
    	TagOptions(String tag, String[] options) {
    		this.tag = tag;
    		this.options = options;
    	}
		public String getTag() {
			return this.tag;
		}
		public String[] getOptions() {
			return this.options;
		}
    }
    /**
     * Declared before tagsOptions and the static block, so the map already exists when the block
     * fills it; static initializers run in textual order.
     */
    static Map tagOptionsMap = new HashMap();
    /**
     * Each entry is keyed by its tag, so a repeated tag would replace the earlier entry in the
     * map.
     */
    static TagOptions[] tagsOptions = {
    	new TagOptions("41", new String[] {"A"}),
    	new TagOptions("42", new String[] {"A"}),
    	new TagOptions("50", new String[] {"A", "C", "G"}),
    	new TagOptions("51", new String[] {"A"}),
    	new TagOptions("52", new String[] {"A", "G"}),
    	new TagOptions("53", new String[] {"A"}),
    	new TagOptions("54", new String[] {"A"}),
    	new TagOptions("55", new String[] {"A"}),
    	new TagOptions("56", new String[] {"A"}),
    	new TagOptions("57", new String[] {"A"}),
    	new TagOptions("58", new String[] {"A"}),
    	new TagOptions("59", new String[] {"A"}),
    	new TagOptions("82", new String[] {"A"}),
    	new TagOptions("83", new String[] {"A"}),
    	new TagOptions("84", new String[] {"A"}),
    	new TagOptions("85", new String[] {"A"}),
    	new TagOptions("86", new String[] {"A"}),
    	new TagOptions("87", new String[] {"A", "E"}),
    	new TagOptions("88", new String[] {"A"}),
    	new TagOptions("94", new String[] {"F"}),
    	new TagOptions("95", new String[] {"P"}),
    };
    static {
    	for (int i = 0; i < tagsOptions.length; i++) {
			TagOptions tagsOption = tagsOptions[i];
			tagOptionsMap.put(tagsOption.getTag(), tagsOption);
		}
    }
    /**
     * Uses the log.xml in the config folder under designer.home, or passes null when that property
     * is unset.
     */
    public static void enableLogging () {
        String homeDir = System.getProperty("designer.home");
        String fileName = null;
        if (homeDir != null) {
            File cfgFile = new File(new File(homeDir, "config"), "log.xml");
            fileName = cfgFile.getPath();
        }
        LoggingUtil.enableLogging (fileName);
    }
}
