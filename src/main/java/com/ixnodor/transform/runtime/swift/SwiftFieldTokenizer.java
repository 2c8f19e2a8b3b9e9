/*
 * Tokenizes the content of one SWIFT field. It feeds the base tokenizer the field's characters and
 * keeps the FieldContent they came from, so errors and locators can report the field tag, option
 * and line. A caller loads a field through setContent, which rejects empty content except for a
 * few tags, and then tokenizes. Exceptions go to the parsing context when cascading is on, and
 * createSwiftTokenizeException stamps an exception with the current field and sequence.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.runtime.LocatorImpl;

public class SwiftFieldTokenizer extends SwiftTokenizer {

    public SwiftFieldTokenizer(SwiftParsingContext parsingContext) {
        this.parsingContext = parsingContext;
    }

    /**
     * Loading raw characters clears the held FieldContent, so content-based lookups see no field
     * until setContentNoCheckEmpty assigns one.
     */
    @Override
    public void setContent(char[] content, String string, int ofs, int count) {
        super.setContent(content, string, ofs, count);
        this.content = null;
    }

    @Override
    protected boolean isFieldPresent(String tag, String option) {
        if(content == null) {
            return false;
        }
        return content.getFieldTag().equals(tag) && content.getOptionStr() != null &&
               content.getOptionStr().equals(option);
    }

    public void setContentNoCheckEmpty(FieldContent content) {
        setContent(content.getBytes(),
                            content.getString(),
                            content.getContentStartOffset(),
                            content.getContentEndOffset());
        // Must come after the setContent call above, because that overridden call resets content
        // to null.
        this.content = content;
    }

    public void setContent(FieldContent content , boolean cascadeExceptions) throws SwiftException {
        setContent(content, cascadeExceptions, false);
    }

    public void setContent(FieldContent content , boolean cascadeExceptions, boolean saveLocators) throws SwiftException {
        setContentNoCheckEmpty(content);
        if (isEmpty()) {
            // Cascading is forced on before the empty check so that a rejection goes to the
            // parsing context. It is set to the caller's choice only after the check passes.
            this.cascadeExceptions = true; //force exception to the parsing context
            if(!allowEmptyContent()) {
                throwExceptionFormatted(null,null,null,"SWT100", new Object[0]);
            }
        }
        this.cascadeExceptions = cascadeExceptions;
        setSaveLocators(saveLocators);
    }

    /**
     * Empty content is accepted for any tag starting with "15", and for tags starting with "77"
     * only with option "T". For example, 77T passes, while 77E or 20 fail with SWT100.
     */
    private boolean allowEmptyContent() {
        String fieldTag = content.getFieldTag();
        if(fieldTag != null && fieldTag.startsWith("15")) {
            return true;
        }
        if(fieldTag != null && fieldTag.startsWith("77") && content.getOptionStr() != null &&
           content.getOptionStr().equals("T")) {
            return true;
        }
        return false;
    }

    /**
     * Adds the subfield name and, when a parsing context exists, the current sequence. When a
     * field is loaded, it also adds that field's tag, option and full text, plus the line and
     * offset at the current index. The same exception object is returned.
     */
    SwiftTokenizeException createSwiftTokenizeException(DataObject bean, String attribute, SwiftTokenizeException ex) throws SwiftTokenizeException {
		ex.setSubfieldName(attribute);
        if(parsingContext != null) {
         ex.setSequenceName(parsingContext.getCurrentSequence());
        }
		if (content != null) {
			ex.setFieldTag(content.getFieldTag());
			ex.setFormatOption(content.getOptionStr());
			ex.setFieldLine( content.getFullString() );
			ex.setLine(
				content.getLine( getCurrentIndex() ),
				content.getLineOffset( getCurrentIndex() ) );
		}
		return ex;
	}
    @Override
    protected Locator createLocator(int start, int end) {
        return content.getLocation(start, end);
    }

	/**
	 * Covers the same start and end indices as the field but forces the column to 1, so the
	 * location points at the start of the field line.
	 */
	public Locator createFieldLineLocator() {
		LocatorImpl location = content.getLocation(startIndex, endIndex);
		location.setColumn(1);
		return location;
	}

	/**
	 * Throws IllegalAccessError when the named package reports that it is incompatible with the
	 * required specification version, naming both versions in the message.
	 */
	static void assertPackageCompatibility(String originatingPackage, String targetPackage, String targetVersionRequired) {
		Package inPackage = Package.getPackage(targetPackage);
		if (!inPackage.isCompatibleWith(targetVersionRequired)) {
			throw new IllegalAccessError("Version incompatibility detected. " +
                                         originatingPackage + " requires package '" + targetPackage +
                                         "' with version " + targetVersionRequired + ", found version " +
                                         inPackage.getSpecificationVersion());
		}
	}

    FieldContent content;
    private SwiftParsingContext parsingContext;

    /**
     * Sends the exception to the parsing context only when one exists and cascading is on;
     * otherwise the base tokenizer handles it.
     */
    public void onException(SwiftException ex) throws SwiftException {
        if(parsingContext != null && cascadeExceptions) {
            try {
                parsingContext.onException(ex);
            } catch (SwiftException e) {
                throw e;
            }
        } else {
            super.onException(ex);
        }
    }
}
