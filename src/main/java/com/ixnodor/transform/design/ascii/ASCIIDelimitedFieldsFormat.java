/*
 * Holds the options of an ASCII delimited layout (delimiter, header and trailer flags,
 * multi-record mode) on top of the header, data and trailer formats it creates, and checks,
 * searches and compares them. validate reports bad delimiters and any disagreement between the
 * header or trailer flag and that format's field count. enableRecordGroup moves the data fields
 * into or out of a single Records section. Batch mode is derived from multi-record mode and
 * whether that section exists. find and diff add the delimiter and message option to the results
 * of the base class.
 */
package com.ixnodor.transform.design.ascii;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.util.EscapedStringLiteral;

@SuppressWarnings("serial")
public class ASCIIDelimitedFieldsFormat extends FieldsFormat {
    private static final String DELIMITER = "Delimiter";
    private static final String MESSAGE_OPTION = "Message Option";

    public ASCIIDelimitedFieldsFormat(String name) {
        super(name);
    }

    protected DataFormat createHeaderFormat() {
        return new ASCIIDelimitedDataFormat("Header");
    }

    protected DataFormat createRecordDataFormat() {
        return new ASCIIDelimitedDataFormat("Data");
    }

    protected DataFormat createTrailerFormat() {
        return new ASCIIDelimitedDataFormat("Trailer");
    }
    /**
     * Runs after the base validation. The delimiter must unescape to exactly one character that is
     * not a letter, digit, quote or line feed, and the header and trailer flags are checked
     * against their field counts.
     */
    @Override
    public void validate(ValidationMessageListener listener) {
        super.validate(listener);
        
        try {
        	// The stored delimiter is converted from its escaped form before its length is
        	// measured; a value that cannot be converted is reported in the catch below.
        	String parsedDelimiter = EscapedStringLiteral.toJavaString(delimiter);
        	if (parsedDelimiter.length() == 1) {
        		char delChar = parsedDelimiter.charAt(0);
        		// A letter or digit is reported as ASD100; a quote or line feed fails the next
        		// check instead, since neither is a letter or digit.
        		if (Character.isLetterOrDigit(delChar)) {
        			listener.validationErrorFormatted("ASD100", "Format Option",
					DELIMITER);
        		}
        		if (delChar == '\n' || delChar == '"') {
        			listener.validationError("",
					"The delimiter specified for ASCII Delimited format cannot be a quote or line feed character.",
					"Format Option", DELIMITER);
        		}
        	} else {
        		// Reached when the unescaped delimiter is not exactly one character, e.g. ",," has
        		// length 2.
        		listener.validationErrorFormatted("ASD101", "Format Option",
        				DELIMITER);
        	}
        } catch (IllegalValueException e) {
        	listener.validationError("ASD101", "Illegal delimiter. " +
        			e.getMessage(), "Format Option", DELIMITER);
        }
    	// A set flag with no header fields is only a warning, while header fields with the flag
    	// cleared is an error.
    	if (isContainsHeader()) {
    		DataFormat header = getHeaderFormat();
    		int count = header.getFieldCount();
    		if (count == 0) {
    			listener.validationWarning("ASD104",
    			"There are no fields in the header format though the Header option is selected in the message options.",
    			"Format Option", "Header");
    		}
    	}
    	else {
    		DataFormat header = getHeaderFormat();
    		int count = header.getFieldCount();
    		if (count > 0) {
    			listener.validationErrorFormatted("ASD102", "Format Option",
    			"Header");
    		}
    	}
    	// Same rule as for the header: a set flag with no fields warns, and fields with the flag
    	// cleared is an error.
    	if (isContainsTrailer()) {
    		DataFormat trailer = getTrailerFormat();
    		int count = trailer.getFieldCount();
    		if (count == 0) {
    			listener.validationWarning("ASD105",
    			"There are no fields in the trailer format though the Trailer option is selected in the message options.",
    			"Format Option", "Trailer");
    		}
    	}
    	else {
    		DataFormat trailer = getTrailerFormat();
    		int count = trailer.getFieldCount();
    		if (count > 0) {
    			listener.validationErrorFormatted("ASD103", "Format Option",
    			"Trailer");
    		}
    	}
    }
    
    /**
     * Enabling wraps every current data field in a new Records section, which becomes the data
     * format's only field. Disabling copies the section's fields back to the top level and removes
     * the section. Each direction returns early when a child section already exists or is already
     * absent, so a repeated call changes nothing.
     */
    public void enableRecordGroup(boolean enable) {
        ASCIIDelimitedDataFormat format = (ASCIIDelimitedDataFormat)getDataFormat();
        DataFieldSection section;
        DataFormat sectionFormat;
        if (enable){
            if (format.hasChildSection()) {
                return;
            }
            section = format.createRecordGroupSection();
            sectionFormat = section.getSectionFormat();
            // Fields are copied in order before removeAllFields, so the section keeps them; the
            // top-level count does not change inside this loop.
            for(int i = 0;i<format.getFieldCount();i++){
                sectionFormat.addField(format.getField(i));
            }
            format.removeAllFields();
            format.addField(section);
        } else {
            if (!format.hasChildSection()) {
                return;
            }
            // The section is found by its fixed name; if the field under that name is not a
            // DataFieldSection, the instanceof check fails and nothing is changed.
            DataField field = format
                    .getField(ASCIIDelimitedDataFormat.RECORD_GROUP_NAME);
            if (field instanceof DataFieldSection) {
                section = (DataFieldSection) field;
                sectionFormat = section.getSectionFormat();
                // Fields are appended after the section, which is then emptied and removed, so
                // they end up in their original order.
                for (int i = 0; i < sectionFormat.getFieldCount(); i++) {
                    format.addField(sectionFormat.getField(i));
                }
                sectionFormat.removeAllFields();
                
                // removing the section
                format.removeField(section);
            }
        }
    }

    /**
     * A record group exists exactly when the data format has a child section.
     */
    public boolean isRecordGroupEnabled() {
        return getDataFormat().hasChildSection();
    }

    public void setMultiRecordMode(boolean multi){
        this.multiRecordMode = multi;
    }

    public boolean isMultiRecordMode(){
        return multiRecordMode;
    }

    public boolean isSingleRecordMode() {
        return !isMultiRecordMode();
    }

    /**
     * E.g. multi-record on with no record group gives true; with a record group, or in
     * single-record mode, it gives false.
     */
    public boolean isBatchMode(){
        if (isMultiRecordMode() && !isRecordGroupEnabled()) {
            return true;
        }
        return false;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * diff compares this text rather than a flag, so a change to the record group setting shows up
     * as a message option change.
     */
    public static String getMessageOptionText(boolean isRecordGroup) {
        String text;
        if (isRecordGroup) {
            text = "Entire input/output as a single message";
        } else {
            text = "Each record as a separate message";
        }
        return text;
    }
    
    public void find(DesignElementFindProperties properties, FindMessageListener listener) {
        super.find(properties, listener);
        DesignElementFindHelper helper = new DesignElementFindHelper(properties);
        // The delimiter is matched only when the helper allows searching values other than names.
        if (helper.isShouldSearchOthers()) {
        	String delimiter = getDelimiter();
            if (helper.isMatch(delimiter)) {
                listener.matchFound(delimiter, "Format Option", DELIMITER);
            }
        }
    }
    /**
     * The other element is cast to this class, so it must also be an ASCII delimited fields
     * format. The delimiter and the message option text are compared as strings.
     */
    @Override
    public void diff(IDesignElement element, DiffMessageListener listener) {
        super.diff(element, listener);
        ASCIIDelimitedFieldsFormat that = (ASCIIDelimitedFieldsFormat)element;
        DiffHelper.diffString(getDelimiter(), that.getDelimiter(), "Format Option", "Format Option", DELIMITER, listener, false);
        DiffHelper.diffString(getMessageOptionText(isRecordGroupEnabled()), getMessageOptionText(that.isRecordGroupEnabled()), "Format Option", "Format Option", MESSAGE_OPTION, listener, false);
    }

    public boolean isContainsHeader() {
		return containsHeader;
	}

	public void setContainsHeader(boolean containsHeader) {
		this.containsHeader = containsHeader;
	}

	public boolean isContainsTrailer() {
		return containsTrailer;
	}

	public void setContainsTrailer(boolean containsTrailer) {
		this.containsTrailer = containsTrailer;
	}

	/**
	 * Defaults are multi-record mode on, a comma delimiter, and no header or trailer.
	 */
	boolean multiRecordMode = true;
    String delimiter = ",";
    boolean containsHeader;
    boolean containsTrailer;
	private static final long serialVersionUID = 5435902657276287357L;
}
