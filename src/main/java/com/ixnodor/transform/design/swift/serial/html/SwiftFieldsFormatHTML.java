/*
 * Renders a fields format as HTML documentation made of a header-fields table, a format section
 * and a trailer-fields table, each followed by per-field specification blocks. writeFieldsFormat
 * drives this order. The format section takes one of two routes: User messages are written as
 * sequences, fields and copies of fields with option, qualifier and code detail; other message
 * types are written as system fields and groups with validation tables. Each section is written in
 * two passes over the same tree. The first pass writes a summary table whose rows link to
 * '#format', '#headerformat' or '#trailerformat' plus a number, and the second writes anchors with
 * the same names. The instance counter fieldIndex ties the passes together: it is reset between
 * them, and each visitor increments it in the same order, so numbers and anchors line up.
 */
package com.ixnodor.transform.design.swift.serial.html;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.DataFormatHTML;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;
import com.ixnodor.transform.design.serial.html.StandAloneLinkGenerator;
import com.ixnodor.transform.design.swift.FixedLengthField;
import com.ixnodor.transform.design.swift.SubFieldDef;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.swift.SystemMessageField;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.swift.TaggedDataField;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumnCreator;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Writers share fieldIndex and the selected row templates as instance state. Interleaving two
 * renderings on one instance would therefore mix their numbering.
 */
public class SwiftFieldsFormatHTML extends DesignElementHTML{

	/**
	 * The log category is the shared serial.html package name, not this class's own package.
	 */
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.serial.html");

	/**
	 * Names the output kind of this serializer as "html".
	 */
	public static final String type = "html";

	/**
	 * Each call creates a new StandAloneLinkGenerator.
	 */
	protected LinkGenerator createLinkGenerator() {
		return new StandAloneLinkGenerator();
	}
	
	private int indent = 0;

	/**
	 * Document type line that writeElementPage prints before the HTML element.
	 */
	static final String headerDoc =
		"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">";
		/**
		 * {0} receives the page title from getTitle.
		 */
		static final String titleDoc = "<TITLE>{0}</TITLE>";
		/**
		 * Opens a section: the caption carries {0}, the section title, and the TABLE tag follows
		 * with no rows. Callers print THEAD and TBODY themselves and must close the table.
		 */
		static final String tableDef =
		"<CAPTION ALIGN=\"LEFT\"><H3><B>{0}</B></H3></CAPTION>" +
		"<TABLE WIDTH=\"98%\" BORDER=\"1\" CELLPADDING=\"5\">";
		
		/**
		 * A single cell spanning seven columns. Only argument {1} is placed, so whatever is passed
		 * at index 0 does not appear.
		 */
		static final String oneColRow =
			"<TR>" +
			"<TD ROWSPAN=\"1\" COLSPAN=\"7\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"100%\"><B>{1}</B></TD>" +
			"</TR>";
		
		/**
		 * Header row for user formats that contain generic fields. Placeholders run {0}, {1}, {6},
		 * {7}, {2}, {3}, then a link {4} with text {5}. The qualifier and generic-name columns
		 * therefore sit third and fourth, while callers pass the same eight arguments in the same
		 * order they use for fullRow2. Widths add up to 100%.
		 */
		static final String fullRow1 =		
			"<TR>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"TableTitle\"><B>{0}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"6%\"><p class=\"TableTitle\"><B>{1}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"12%\"><p class=\"TableTitle\"><B>{6}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"18%\"><p class=\"TableTitle\"><B>{7}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"25%\"><p class=\"TableTitle\"><B>{2}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"21%\"><p class=\"TableTitle\"><B>{3}</B></p></TD>" +			
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\"><B><P " +
			"ALIGN=\"CENTER\"><I><A HREF=\"{4}\">{5}</A></I></P>" +
			"</TD>" +
			"</B></TR>";	
			
			/**
			 * Same header without the {6} and {7} columns. MessageFormat ignores the trailing
			 * arguments it has no placeholder for, so writeDataFields passes one argument list to
			 * either template. Widths here total 70%.
			 */
			static final String fullRow2 =					
				"<TR>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"TableTitle\"><B>{0}</B></p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"6%\"><p class=\"TableTitle\"><B>{1}</B></p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"25%\"><p class=\"TableTitle\"><B>{2}</B></p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"21%\"><p class=\"TableTitle\"><B>{3}</B></p></TD>" +			
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\"><B><P " +
				"ALIGN=\"CENTER\"><I><A HREF=\"{4}\">{5}</A></I></P>" +
				"</TD>" +
				"</B></TR>";	

		/**
		 * Body row matching fullRow1: status, tag, qualifier, generic name, detailed name, content
		 * or options, and a centred link whose text is the running number, e.g. "#format5"
		 * labelled 5.
		 */
		static final String fieldRow1 =
			"<TR>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{0}</p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"6%\"><p class=\"Field\">{1}</p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"12%\"><p class=\"Field\">{6}</p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"18%\"><p class=\"Field\">{7}</p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"25%\"><p class=\"Field\">{2}</p></TD>" +			
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"21%\"><p class=\"Field\">{3}</p></TD>" +						
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\">" +
			"<P ALIGN=\"CENTER\"><I><A HREF=\"{4}\">{5}</A></I></P>" +
			"</TD>" +
			"</TR>";
			
			/**
			 * Body row matching fullRow2. Arguments {6} and {7} are accepted but not shown.
			 */
			static final String fieldRow2 =
				"<TR>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{0}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"6%\"><p class=\"Field\">{1}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"25%\"><p class=\"Field\">{2}</p></TD>" +			
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"21%\"><p class=\"Field\">{3}</p></TD>" +						
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\">" +
				"<P ALIGN=\"CENTER\"><I><A HREF=\"{4}\">{5}</A></I></P>" +
				"</TD>" +
				"</TR>";				

		/**
		 * Body row for system messages: repetitions, tag, the field name linked to {4}, and the
		 * comment text in the widest column.
		 */
		static final String systemFieldRow =
			"<TR>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{0}</p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{1}</p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"20%\"><p class=\"Field\"><A HREF=\"{4}\">{2}</A></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"60%\"><p class=\"Field\">{3}</p></TD>" +			
			"</P></TD></TR>";
			
			/**
			 * Row for the tags-and-attributes table. It has the same columns as systemFieldRow but
			 * no link argument; the caller puts the anchor into {1} itself.
			 */
			static final String systemFieldSpecificationRow =
				"<TR>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{0}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{1}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"20%\"><p class=\"Field\">{2}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"60%\"><p class=\"Field\">{3}</p></TD>" +			
				"</P></TD></TR>";					
				
		/**
		 * Bold four-column title row. It serves both tables of a system message, with different
		 * captions and titles.
		 */
		static final String systemMessageTitleRow =
			"<TR>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"TableTitle\"><B>{0}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"TableTitle\"><B>{1}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"20%\"><p class=\"TableTitle\"><B>{2}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"60%\"><p class=\"TableTitle\"><B>{3}</B></p></TD>" +
			"</P></TD></B></TR>";

		/**
		 * Group heading spanning the four system-table columns. {0} already carries its own bold
		 * markup from writeSystemGroup.
		 */
		static final String groupRow =
			"<TR>" +
			"<TD colSpan=\"4\" ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"100%\">" +
			"<STRONG class=\"STRONG\"><p class=\"Field\">{0}</p></STRONG>" +			
			"</TD></P></TR>";		

		/**
		 * Title row for header and trailer tables: name, type, description and number.
		 */
		static final String headerTitleRow =
			"<TR>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"TableTitle\"><B>{0}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"6%\"><p class=\"TableTitle\"><B>{1}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"25%\"><p class=\"TableTitle\"><B>{2}</B></p></TD>" +
			"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\"><p class=\"TableTitle\"><B>{3}</B></p>" +
			"</TD></B></TR>";
			
			/**
			 * Header or trailer body row. {3} is the number and also the link text for the anchor
			 * reference in {4}, for example "#headerformat2".
			 */
			static final String headerFieldRow =
				"<TR>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"10%\"><p class=\"Field\">{0}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"CENTER\" VALIGN=\"TOP\" WIDTH=\"6%\"><p class=\"Field\">{1}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"25%\"><p class=\"Field\">{2}</p></TD>" +			
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\">" +
				"<P ALIGN=\"CENTER\"><I><A HREF=\"{4}\">{3}</A></I></P>" +
				"</TD>" +
				"</TR>";
		
	/**
	 * Writes a complete standalone page. It emits the doctype, generator info from the base class,
	 * and a head holding the title, two stylesheets and a script under ./css. The body opens with
	 * the element's display name as a heading and is filled by writeFragment. The ./css paths are
	 * relative, so they resolve against the page's own location.
	 */
	protected void writeElementPage(IDesignElement designElement, PageContext pageCxt, SerializationContext cxt) throws SerialException, IOException {
		String title= getTitle(designElement);
		pageCxt.println(headerDoc);
		pageCxt.println("<HTML>");
		this.insertGeneratorInfo(pageCxt);		
		pageCxt.println("<HEAD>");
		pageCxt.println(MessageFormat.format(titleDoc, title));
		pageCxt.println("<link rel='stylesheet' type='text/css' href='./css/designer.css'>");
		pageCxt.println("<link rel='stylesheet' type='text/css' href='./css/swift.css'>");
		pageCxt.println("<SCRIPT LANGUAGE='JAVASCRIPT' type='text/javascript' SRC='./css/tree.js'></SCRIPT>");
		pageCxt.println("</HEAD>");
		pageCxt.println("<body leftmargin=\"5\" topmargin=\"5\" marginwidth=\"0\" marginheight=\"0\" class=\"BOOK\">");
		pageCxt.println("<p class='title1'>"+designElement.getDisplayName()+"</p>");
		writeFragment(designElement,pageCxt,cxt);
	    pageCxt.println("</body>");
		pageCxt.println("</HTML>");
	}

	/**
	 * Delegates to writeFieldsFormat, which sets the section titles it prints.
	 */
	public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext, SerializationContext cxt)
	throws SerialException, IOException {
		String title = "SWIFTStandards ";
		writeFieldsFormat(designElement, title, pageContext, cxt);
	}

	/**
	 * Casts the element, so anything other than a SwiftFieldsFormat throws ClassCastException.
	 * Sections are written in a fixed order (header, format, trailer) with horizontal rules
	 * between them.
	 */
	public void writeFieldsFormat(IDesignElement elm, String title, PageContext pageContext, SerializationContext cxt) throws SerialException, IOException {

		SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat)elm;

		SwiftMessageType swiftMessageType = swiftFieldsFormat.getSwiftMessageType();

		title = "Header Fields";
		writeHeaderFields(swiftFieldsFormat, title, pageContext, cxt);
		pageContext.println("<BR><BR><BR><HR>");
		
		// Resetting here and before the trailer restarts each later section's numbering at 1. The
		// paired passes inside each section depend on starting from the same value.
		fieldIndex = 0;
		title = "Format";
		// Only the User message type is written as sequences, fields and copies of fields. Every
		// other type is written as system fields and groups.
		if (swiftMessageType == SwiftMessageType.User) {
			writeDataFields(swiftFieldsFormat, title, pageContext, cxt);
		} else {
			writeSystemDataFields(swiftFieldsFormat, title, pageContext, cxt);
		}
		pageContext.println("<BR><HR>");

		fieldIndex = 0;
		title = "Trailer Fields ";
		writeTrailerFields(swiftFieldsFormat, title, pageContext, cxt);

	}

	/**
	 * System-message route with three parts. First comes a repetitions table from writeSystemField
	 * and writeSystemGroup, then a tags table from writeSystemFieldsSpecification, then validation
	 * tables. Both tables walk the tree in the same order, so a field's number in the first table
	 * is the number of its anchor in the second.
	 */
	private void writeSystemDataFields(SwiftFieldsFormat swiftFieldsFormat, String title, PageContext pageContext, SerializationContext cxt) throws SerialException, IOException {
		DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
		int fieldCount = dataFormat.getFieldCount();
		PageContext pw = pageContext;
		pw.println("<BODY BGCOLOR=\"#FFFFFF\" class=\"BOOK\">");
		pw.println(MessageFormat.format(tableDef, title));
		pw.println("<THEAD><B>");
	    pw.println(MessageFormat.format(systemMessageTitleRow, "Reps", "Tag", "Field", "Content/Comments"));
		pw.println("</THEAD></B>");
		pw.println("<TBODY>");
		// Items that are neither system fields nor groups are skipped and consume no number.
		for (int i = 0; i < fieldCount; i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SystemMessageField) {
				writeSystemField(pw, (SystemMessageField)dataField);
			}
			else if (dataField instanceof SwiftSystemGroup) {
				writeSystemGroup(pw, (SwiftSystemGroup)dataField);
			}
		}
		pw.println("</TBODY>");
		pw.println("</TABLE>");
	    // Restarts the count so the tags table numbers from 1 again, and its anchors format1,
	    // format2, and so on match the links written above.
	    fieldIndex = 0;
		pw.println("<BR><BR>");
		pw.println("<BODY BGCOLOR=\"#FFFFFF\" class=\"BOOK\">");
		pw.println(MessageFormat.format(tableDef, "List of Tags, Names and Attributes"));
		pw.println("<THEAD><B>");
		pw.println(MessageFormat.format(systemMessageTitleRow, "Tag", "Field", "Format", "Explanation"));
		pw.println("</THEAD></B>");
		pw.println("<TBODY>");
		writeSystemFieldsSpecification(pw, dataFormat);
		pw.println("</TBODY>");
		pw.println("</TABLE>");
		
		generateSystemFieldValidations(swiftFieldsFormat, pw);
	}

	/**
	 * User-message route. Row templates are chosen first, because writeSequence, writeField and
	 * writeCopyOfFields format with this.fieldRow. Then a summary table and a Field Specifications
	 * section are written from two loops over the same top-level list.
	 */
	private void writeDataFields(SwiftFieldsFormat swiftFieldsFormat, String title, PageContext pageContext, SerializationContext cxt) throws SerialException, IOException {
	 
		DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
		int fieldCount = dataFormat.getFieldCount();
		// Generic fields need the extra qualifier and generic name columns
		if (hasGenericFields(dataFormat, fieldCount)) {
			this.fullRow = fullRow1;
			this.fieldRow = fieldRow1;
		} else {
			this.fullRow = fullRow2;
			this.fieldRow = fieldRow2;
		}
		PageContext pw = pageContext;
		pw.println("<BODY BGCOLOR=\"#FFFFFF\" class=\"BOOK\">");
		pw.println(MessageFormat.format(tableDef, title));
		pw.println("<THEAD><B>");
		// In the header row, argument {4} is an empty link and {5} labels the number column "No.".
		// With fullRow2 the last two titles are not shown.
		pw.println(MessageFormat.format(fullRow, "Status", "Tag", "Detailed Field Name", "Content/Options", "", "No.", "Qualifier", "Generic Field Name"));
		pw.println("</THEAD></B>");
		pw.println("<TBODY>");
		// Other DataField types are skipped in both loops, so they never shift the numbering.
		for (int i = 0; i < fieldCount; i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SwiftSequence){
				writeSequence(pw, (SwiftSequence)dataField);
			}
			else if (dataField instanceof SwiftField){
				writeField(pw, (SwiftField)dataField);
			}
			else if (dataField instanceof SwiftCopyOfFields){
				writeCopyOfFields(pw, (SwiftCopyOfFields)dataField);
			}
		}
		pw.println("</TBODY>");
		pw.println("</TABLE>");
	
	    // Restarts numbering so each specification heading gets the same number and anchor as its
	    // summary row. For example, the third row links to #format3 and the third specification
	    // writes NAME=format3.
	    fieldIndex = 0;
		pageContext.println("<BR><BR><H2>Field Specifications </H2>");
		
		// Now Write The Field Specifications
		for (int i = 0; i < fieldCount; i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SwiftSequence){
				writeSequenceSpecification(pw, (SwiftSequence)dataField);
			}
			else if (dataField instanceof SwiftField){
				writeFieldSpecification(pw, (SwiftField)dataField);
			}
			else if (dataField instanceof SwiftCopyOfFields){
				writeCopyOfFieldsSpecification(pw, (SwiftCopyOfFields)dataField);
			}
		}
	}
	
	/**
	 * An empty trailer format writes nothing, not even an empty table. The header, by contrast, is
	 * always written.
	 */
	private void writeTrailerFields(SwiftFieldsFormat swiftFieldsFormat, String title, PageContext pageContext, SerializationContext cxt) throws SerialException, IOException {
			DataFormat dataFormat = swiftFieldsFormat.getTrailerFormat();
			if(dataFormat.getFieldCount() > 0)
				writeHeaderTrailerFields(dataFormat, title, pageContext, cxt, false);
	}

	private void writeHeaderFields(SwiftFieldsFormat swiftFieldsFormat, String title, PageContext pageContext, SerializationContext cxt) throws SerialException, IOException {
		DataFormat dataFormat = swiftFieldsFormat.getHeaderFormat();
		writeHeaderTrailerFields(dataFormat, title, pageContext, cxt, true);
	}


	/**
	 * Shared by header and trailer; writeHeader selects the headerformat or trailerformat prefix
	 * for links and anchors. The table pass and the specification pass must number alike. With
	 * top-level field A, section S holding x and y, then B, both passes give A=1, S=2, x=3, y=4,
	 * B=5. The loop increments once per top-level item, and the section helpers increment once per
	 * child.
	 */
	private void writeHeaderTrailerFields(DataFormat dataFormat, String title, PageContext pageContext, SerializationContext cxt, boolean writeHeader) throws SerialException, IOException {
		PageContext pw = pageContext;
		int fieldCount = dataFormat.getFieldCount();
		pw.println("<BODY BGCOLOR=\"#FFFFFF\" class=\"BOOK\">");
		pw.println(MessageFormat.format(tableDef, title));
		pw.println("<THEAD><B>");
		
		pw.println(MessageFormat.format(headerTitleRow, "Field Name", "Type", "Description", "No"));

		pw.println("</THEAD></B>");
		pw.println("<TBODY>");
		for (int i = 0; i < fieldCount; i++) {
			DataField field = dataFormat.getField(i);
		    // Incremented before the writer runs, so the first row is 1 and a section row uses its
		    // own number.
		    fieldIndex++;
			if(field instanceof DataFieldSection)
				writeHeaderTrailerSection((DataFieldSection)field, pageContext, cxt, writeHeader);
			else 
				writeHeaderTrailerField(field, pageContext, writeHeader);
		}
		    fieldIndex = 0;
		
		pw.println("</TBODY>");
		pw.println("</TABLE>");
		// Restarts at 0 so the specification pass repeats the table's numbering.
		fieldIndex = 0;
		for (int i = 0; i < fieldCount; i++) {
		    fieldIndex++;
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof DataFieldSection){
				writeHeaderSectionSpecification(pw, (DataFieldSection)dataField, writeHeader);
			}
			else{
				writeHeaderFieldsSpecification(pw, dataField, writeHeader);
			}
		}
	}

    /**
     * Writes the section's own row with the number the caller just assigned. Its children then
     * take the following numbers.
     */
    private void writeHeaderTrailerSection(DataFieldSection headerSection, PageContext pageContext, SerializationContext cxt, boolean writeHeader) throws SerialException, IOException {
    	String internalLink = HEADERFIELDLINK + fieldIndex;
    	if (!writeHeader) { 
    		internalLink = TRAILERFIELDLINK + fieldIndex;
    	}
		pageContext.println(MessageFormat.format(headerFieldRow, headerSection.getName(), headerSection.getType(), headerSection.getDescription(), String.valueOf(fieldIndex), internalLink));
		writeHeaderTrailerFields(headerSection, pageContext, cxt, writeHeader);
	}

	/**
	 * Each child takes the next number and is written as a plain row, even when the child is
	 * itself a section.
	 */
	private void writeHeaderTrailerFields(DataFieldSection headerSection, PageContext pageContext, SerializationContext cxt, boolean writeHeader) throws SerialException, IOException {
		DataFormat sectionFormat = headerSection.getSectionFormat();
		for(int i=0; i<sectionFormat.getFieldCount(); i++){
		    fieldIndex++;
			DataField field = sectionFormat.getField(i);
			writeHeaderTrailerField(field, pageContext, writeHeader);
		}
	}

	/**
	 * The link is '#headerformat' or '#trailerformat' plus the current number, e.g.
	 * '#trailerformat4' for the fourth trailer item.
	 */
	private void writeHeaderTrailerField(DataField field, PageContext pageContext, boolean writeHeader) throws SerialException, IOException {
    	String internalLink = HEADERFIELDLINK + fieldIndex;
    	if (!writeHeader) { 
    		internalLink = TRAILERFIELDLINK + fieldIndex;
    	}


		pageContext.println(MessageFormat.format(headerFieldRow, field.getName(), field.getType(), field.getDescription(), String.valueOf(fieldIndex), internalLink));
	}

	/**
	 * Specification block for a section. The anchor wraps the heading, presence and repeating
	 * text, and closes before the children are written. Child numbering mirrors
	 * writeHeaderTrailerFields, so each child's anchor matches its row link.
	 */
	private void writeHeaderSectionSpecification(PageContext pageContext, DataFieldSection section, boolean writeHeader) throws SerialException, IOException {
			if (writeHeader) {
				pageContext.println("<A NAME=" + HEADERFIELDTARGET + fieldIndex + ">");
			} else {
				pageContext.println("<A NAME=" + TRAILERFIELDTARGET + fieldIndex + ">");
			}
			pageContext.println("<P><H3>");
			pageContext.println(fieldIndex + ". Field: " + section.getName());
			pageContext.println("</H3></P>");
			
			pageContext.println("<H4>PRESENCE</H4><p>");
			boolean optional = section.isOptional();
			boolean repeating = section.isRepeating();
			if(optional)
				pageContext.println("Optional");
			else
				pageContext.println("Mandatory");
			pageContext.println("</p>");
			
			pageContext.println("<H4>REPEATING</H4><p>");
			if(repeating)
				pageContext.println("True");
			else
				pageContext.println("False");
			pageContext.println("</P>");
			pageContext.println("</A>");
			pageContext.println(lineseparator);

			DataFormat sectionFormat = section.getSectionFormat();
			for(int i=0; i<sectionFormat.getFieldCount(); i++){
			    fieldIndex++;
				DataField field = sectionFormat.getField(i);
				writeHeaderFieldsSpecification(pageContext, field, writeHeader);
			}
	}

	/**
	 * Any field that is not a TaggedDataField is cast to FixedLengthField, so a field of any third
	 * type throws ClassCastException. Optionality and length come from whichever of the two types
	 * it is. The TAG entry appears only for tagged fields.
	 */
	private void writeHeaderFieldsSpecification(PageContext pageContext, DataField field, boolean writeHeader) throws SerialException, IOException {

		if (writeHeader) {
			pageContext.println("<A NAME=" + HEADERFIELDTARGET + fieldIndex + ">");
		} else {
			pageContext.println("<A NAME=" + TRAILERFIELDTARGET + fieldIndex + ">");
		}
		
		TaggedDataField taggedDataField = null;
		FixedLengthField fixedLengthField = null;
		
		boolean optional = false;
		int length = 0;
		if (field instanceof TaggedDataField){
			taggedDataField = (TaggedDataField)field;
			optional = taggedDataField.isOptional();
			length = taggedDataField.getLength();
		}
		else{
			fixedLengthField = (FixedLengthField)field;
			optional = fixedLengthField.isOptional();
			length = fixedLengthField.getLength();
		}

		pageContext.println("<P><H3>");
		pageContext.println(fieldIndex + ". Field: " + field.getName());
		pageContext.println("</H3></P>");
		
		pageContext.println("<H4>PRESENCE</H4><p>");
		if(optional)
			pageContext.println("Optional");
		else
			pageContext.println("Mandatory");
		pageContext.println("</p>");
		pageContext.println(lineseparator);
		pageContext.println("<H4>LENGTH</H4>" + FONTSTART);
		pageContext.println(String.valueOf(length));
		pageContext.println(FONTEND);
		pageContext.println(lineseparator);
		if(field instanceof TaggedDataField){
			pageContext.println("<H4>TAG</H4>" + FONTSTART);
			pageContext.println(((TaggedDataField)field).getTag());
			pageContext.println(FONTEND);
			pageContext.println(lineseparator);
		}
		pageContext.println("</A>");

	}

	
	/**
	 * Depth-first search that returns true at the first generic SwiftField and descends into
	 * sequences. Copies of fields and other types never count, and an empty format returns false.
	 */
	private boolean hasGenericFields(DataFormat dataFormat, int fieldCount){
		for (int i = 0; i < fieldCount; i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SwiftSequence){
				DataFormat sectionFormat = ((SwiftSequence)dataField).getSectionFormat();
				if (hasGenericFields(sectionFormat, sectionFormat.getFieldCount())){
					return true;
				}
			}
			else if (dataField instanceof SwiftField){
				SwiftField swiftField = (SwiftField)dataField;
				if (swiftField.isGeneric()){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Writes a sequence into the summary table as, in order: an opening row, an optional
	 * start-of-block row, its children, an optional end-of-block row and a closing row. Its
	 * numbering must stay in step with writeSequenceSpecification, which increments for the same
	 * block rows.
	 */
	private void writeSequence(PageContext pageContext, SwiftSequence dataField) throws IOException, SerialException {

		  SwiftSequenceDef swiftSequenceDef = dataField.getSwiftSequenceDef();

		  StringBuffer sequenceSpecificationBuffer = new StringBuffer();
		  pageContext.println("<TR>");
		  pageContext.println("<TD COLSPAN=\"7\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"100%\">");
		  pageContext.println("<p><B>");
			// For a repeating sequence, the arrow marker and the word "Repetitive" prefix the
			// heading. For example, a repeating optional sequence A prints "-----&gt;Repetitive
			// Optional Sequence A ...". The closing row prints the matching "-----|" marker.
			if (dataField.isRepeating()){
			  	sequenceSpecificationBuffer.append(REPEATSTART);
			}
			if (dataField.isRepeating()){
				sequenceSpecificationBuffer.append(REPEATING).append(" ");
			}
			// A non-repeating mandatory sequence B described as X prints just "Mandatory Sequence
			// B X".
			if (dataField.isOptional()){
				sequenceSpecificationBuffer.append(OPTIONAL);
			}
			else{
				sequenceSpecificationBuffer.append(MANDATORY);
			}
			sequenceSpecificationBuffer.append(" Sequence " + dataField.getName()).append(" ").append(dataField.getDescription());
			pageContext.println(sequenceSpecificationBuffer);
			pageContext.println("</B> </p></TD>");
		  pageContext.println("</TR>");

		  DataFormat sectionFormat = dataField.getSectionFormat();

			// Block-delimited sequences get both start and end rows. A sequence marked as a new
			// sequence start gets only the start row, with an empty description. Both kinds show
			// status M and take a number.
			if (swiftSequenceDef.isBlockDelimited()){
				fieldIndex++;
				String specificationText = fieldIndex + ". Field " + swiftSequenceDef.getStartBlockField() + ": " + STARTBLOCK;
				String innerLink = DATAFIELDTARGET + fieldIndex;
				String status = "M";
				String fieldName = STARTBLOCK;
				String description = swiftSequenceDef.getCode();
				String number = String.valueOf(fieldIndex);
				String dataFieldLink = DATAFIELDLINK + fieldIndex;
			    String qualifier = "";
				String genericFieldName = "";

				// The tag column holds the start-block field, and the STARTBLOCK text fills the
				// detailed-name column.
				pageContext.println(MessageFormat.format(fieldRow, status, swiftSequenceDef.getStartBlockField(), fieldName, description, dataFieldLink, number, qualifier, genericFieldName));
			}
			else if (swiftSequenceDef.isNewSequenceStart()){
				fieldIndex++;
				String specificationText = fieldIndex + ". Field " + swiftSequenceDef.getStartBlockField() + ": " + STARTBLOCK;
				String innerLink = DATAFIELDTARGET + fieldIndex;
				String status = "M";
				String fieldName = STARTBLOCK;
				String description = "";
				String number = String.valueOf(fieldIndex);
				String dataFieldLink = DATAFIELDLINK + fieldIndex;
			    String qualifier = "";
				String genericFieldName = "";

				pageContext.println(MessageFormat.format(fieldRow, status, swiftSequenceDef.getStartBlockField(), fieldName, description, dataFieldLink, number, qualifier, genericFieldName));
			}
			// Nested sequences recurse. Any child that is not a sequence is cast to SwiftField, so
			// a copy of fields inside a sequence throws ClassCastException.
			for (int i = 0; i < sectionFormat.getFieldCount(); i++) {
				DataField childField = sectionFormat.getField(i);
				if (childField instanceof SwiftSequence){
					writeSequence(pageContext, (SwiftSequence)childField);
				}
				else{
					writeField(pageContext,(SwiftField) childField);
				}
			}
			if (swiftSequenceDef.isBlockDelimited()){
				fieldIndex++;
				String status = "M";
				String fieldName = ENDBLOCK;
				String description = swiftSequenceDef.getCode();
				String innerLink = DATAFIELDTARGET + fieldIndex;
				String number = String.valueOf(fieldIndex);
				String dataFieldLink = DATAFIELDLINK + fieldIndex;
			    String qualifier = "";
				String genericFieldName = "";

				pageContext.println(MessageFormat.format(fieldRow, status, swiftSequenceDef.getEndBlockField(), fieldName, description, dataFieldLink, number, qualifier, genericFieldName));
				String specificationText = fieldIndex + ". Field " + swiftSequenceDef.getEndBlockField() + ": " + ENDBLOCK;
				innerLink = DATAFIELDTARGET + fieldIndex;
			}
			pageContext.println("<TR>");
			pageContext.println("<TD COLSPAN=\"7\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"100%\">");
			pageContext.println("<p><B>");
			// Only repeating sequences close with the -----| marker, matching the -----&gt; that
			// opened them.
			if (dataField.isRepeating()){
				pageContext.println(REPEATEND);
			}
			pageContext.println(" End Of Sequence " + dataField.getName() + " " + dataField.getDescription());
			pageContext.println("</B> </p></TD>");
			pageContext.println("</TR>");

	}

	/**
	 * Specification counterpart of writeSequence. It increments once when a start block exists,
	 * once per field through its children, and once for an end block, at the same points as
	 * writeSequence. The headings therefore carry the summary table's numbers.
	 */
	private void writeSequenceSpecification(PageContext pageContext, SwiftSequence dataField) throws IOException, SerialException {

	  SwiftSequenceDef swiftSequenceDef = dataField.getSwiftSequenceDef();

		if (swiftSequenceDef.isBlockDelimited() || swiftSequenceDef.isNewSequenceStart()){
			fieldIndex++;
			if (swiftSequenceDef.isBlockDelimited()){
				String specificationText = fieldIndex + ". Field " + swiftSequenceDef.getStartBlockField() + ": " + STARTBLOCK;
				String innerLink = DATAFIELDTARGET + fieldIndex;
				// The option shown is the last character of the start-block field name; for a
				// start-block field "16R" this yields "R". The name must be non-empty, or
				// charAt(-1) throws StringIndexOutOfBoundsException.
				String seqFormatOption = String.valueOf(swiftSequenceDef.getStartBlockField().charAt(swiftSequenceDef.getStartBlockField().length()-1));
				writeBlockSpecification(pageContext, specificationText, innerLink, swiftSequenceDef.getStartFieldFormat(), seqFormatOption);
			}
			else if (swiftSequenceDef.isNewSequenceStart()){
				String specificationText = fieldIndex + ". Field " + swiftSequenceDef.getStartBlockField() + ": " + STARTBLOCK;
				String innerLink = DATAFIELDTARGET + fieldIndex;
				String seqFormatOption = String.valueOf(swiftSequenceDef.getStartBlockField().charAt(swiftSequenceDef.getStartBlockField().length()-1));
				// A new sequence start is given no start-field format here, so its format cell is
				// empty.
				writeBlockSpecification(pageContext, specificationText, innerLink, "", seqFormatOption);
			}
		}
		
		DataFormat sectionFormat = dataField.getSectionFormat();

		for (int i = 0; i < sectionFormat.getFieldCount(); i++) {

			DataField childField = sectionFormat.getField(i);

			if (childField instanceof SwiftSequence){
				writeSequenceSpecification(pageContext, (SwiftSequence)childField);
			}
			else{
				writeFieldSpecification(pageContext,(SwiftField) childField);
			}
		}

		if (swiftSequenceDef.isBlockDelimited()){
			fieldIndex++;
			String specificationText = fieldIndex + ". Field " + swiftSequenceDef.getEndBlockField() + ": " + ENDBLOCK;
			String innerLink = DATAFIELDTARGET + fieldIndex;

			String seqFormatOption = String.valueOf(swiftSequenceDef.getEndBlockField().charAt(swiftSequenceDef.getEndBlockField().length()-1));

			writeBlockSpecification(pageContext, specificationText, innerLink, swiftSequenceDef.getEndFieldFormat(), seqFormatOption);
		}
		
	}

	/**
	 * Block rows always show presence Mandatory. The anchor named innerLink is the target of the
	 * summary row's link.
	 */
	private void writeBlockSpecification(PageContext pageContext, String specificationText, String innerLink, String blockFormat, String blockOption) throws IOException {
		
		pageContext.println("<table border=0 cellpadding=0 width=\"98%\" style='width:98.0%;mso-cellspacing:1.5pt;mso-padding-alt:0in 0in 0in 0in'>");
		pageContext.println("<TBODY>");
		pageContext.println("<BR>");
		pageContext.println("<H3><A NAME=" + innerLink + ">" + specificationText + "</A></H3>");
		pageContext.println("<H4>FORMAT</H4><TR>");

		pageContext.println("<TD ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"19%\"><p>Option " + blockOption + "</p></TD>");
		pageContext.println("<TD ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"31%\"><p>" + blockFormat + "</p></TD>");

		pageContext.println("</TR></TBODY></TABLE>");
		pageContext.println("<H4>PRESENCE</H4><p>");
		pageContext.println("Mandatory");
		pageContext.println("</p>");
	}	

	/**
	 * A copy of fields shows only status, description and the numbered link; its tag and content
	 * cells are empty.
	 */
	private void writeCopyOfFields(PageContext pageContext, SwiftCopyOfFields copyOfFields) throws IOException, SerialException {
		  fieldIndex++;
		  String status = "";
		  if (copyOfFields.isOptional()){
		  	status = "O";
		  }
		  else{
		  	status = "M";
		  }
		  String fieldName = "";
		  String description = copyOfFields.getDescription();
		  String innerLink = DATAFIELDLINK + fieldIndex;
		  String number = String.valueOf(fieldIndex);
		  String qualifier = "";
			String genericFieldName = "";

		  pageContext.println(MessageFormat.format(fieldRow, status, fieldName, description, "", innerLink, number, qualifier, genericFieldName));

	}

	/**
	 * Prints the group heading with its presence word, then recurses so nested groups and their
	 * fields appear in document order. The group row itself takes no number; only fields do.
	 */
	private void writeSystemGroup(PageContext pageContext, SwiftSystemGroup group) throws IOException, SerialException {
		  String groupPresence = group.isOptional() ? OPTIONAL : MANDATORY;
		  pageContext.println(MessageFormat.format(groupRow, "<B>" + group.getName() + " " + groupPresence + "</B>"));
		  
		  DataFormat groupFormat = group.getSectionFormat();
		  int fieldCount = groupFormat.getFieldCount();
		  for (int i = 0; i < fieldCount; i++) {
			DataField dataField = groupFormat.getField(i);
			if (dataField instanceof SystemMessageField) {
				writeSystemField(pageContext, (SystemMessageField)dataField);
			}
			else if (dataField instanceof SwiftSystemGroup) {
				writeSystemGroup(pageContext, (SwiftSystemGroup)dataField);
			}
		  }
	}
	
	/**
	 * Repetitions are 0-1 for an optional field and 1 for a mandatory one. A repeating tagged
	 * section overrides this with min-max, printing n for an unbounded maximum. For example, min 1
	 * with max UNBOUNDED gives "1-n", and min 0 with max 3 gives "0-3".
	 */
	private void writeSystemField(PageContext pageContext, SystemMessageField swiftSystemField) throws IOException, SerialException {
	      fieldIndex++;
	      String fieldName = swiftSystemField.getName();
	      String tag = swiftSystemField.getTag();
		  String description = swiftSystemField.getDescription();
		  String reps = swiftSystemField.isOptional() ? "0-1" : "1";
		  if (swiftSystemField instanceof SystemMessageTaggedSection) {
			  SystemMessageTaggedSection sec = (SystemMessageTaggedSection)swiftSystemField;
			  if (sec.isRepeating()) {
				  reps = sec.getMinOccurs() + "-" + (sec.getMaxOccurs() == DataFieldSection.UNBOUNDED ? "n" : String.valueOf(sec.getMaxOccurs()));
			  }
		  }
		  // The field name links to #format plus this field's number, and
		  // writeSystemFieldSpecification writes the matching anchor.
		  String internalLink = DATAFIELDLINK + fieldIndex;
		
		  pageContext.println(MessageFormat.format(systemFieldRow, reps, tag, fieldName, description, internalLink));
	}

	/**
	 * Flattens groups into plain rows in the same order as writeSystemGroup. Top-level groups are
	 * walked inline and deeper groups through recursion; either way only fields advance the
	 * counter.
	 */
	private void writeSystemFieldsSpecification(PageContext pw, DataFormat dataFormat) throws IOException, SerialException {
		int fieldCount = dataFormat.getFieldCount();
		for (int i = 0; i < fieldCount; i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SystemMessageField) {
				writeSystemFieldSpecification(pw, (SystemMessageField)dataField);
			}
			else if (dataField instanceof SwiftSystemGroup) {
				DataFormat groupFormat = ((SwiftSystemGroup)dataField).getSectionFormat();
				int groupFieldCount = groupFormat.getFieldCount();
				for (int j = 0; j < groupFieldCount; j++) {
					DataField groupField = groupFormat.getField(j);
					if (groupField instanceof SystemMessageField) {
						writeSystemFieldSpecification(pw, (SystemMessageField)groupField);
					}
					else if (groupField instanceof SwiftSystemGroup) {
						writeSystemFieldsSpecification(pw, ((SwiftSystemGroup)groupField).getSectionFormat());
					}
				}
			}
		}
	}

	/**
	 * The anchor sits inside the name cell, so the link from the repetitions table lands on this
	 * row.
	 */
	private void writeSystemFieldSpecification(PageContext pageContext, SystemMessageField swiftSystemField) throws IOException, SerialException {
		fieldIndex++;
		SystemFieldDef	systemFieldDef = swiftSystemField.getSystemFieldDef();
		String name = systemFieldDef.getName();
		String innerLink = DATAFIELDTARGET + fieldIndex;
		
	    // Fields with subfields list each option format of each subfield on its own line, as
	    // "&lt;name&gt; format". The angle brackets are escaped so the subfield name displays
	    // literally rather than being parsed as a tag. Fields without subfields fall through to
	    // the single format string.
	    if(systemFieldDef.hasSubFields()){
			SubFieldDef[] subFieldList = systemFieldDef.getSubFieldList();
			String subFields = "";
			for(int i=0; i<subFieldList.length; i++){
				SubFieldDef def = subFieldList[i];
				for(int j=0; j<def.getOptionCount(); j++){
					// A subfield named a with two options of formats 3!n and 4!a contributes
					// "&lt;a&gt; 3!n<br>&lt;a&gt; 4!a<br>".
					subFields = subFields + "&lt;" + def.getName() + "&gt;" + " " + def.getOptionInfo(j).getFormat() + "<br>";				
				}
			}
			pageContext.println(MessageFormat.format(systemFieldSpecificationRow, systemFieldDef.getTag(), 
				"<A NAME="+innerLink+">"+name+"</A>", subFields, swiftSystemField.getDescription()));
			// Returns early so the single-format row below is not also written.
			return;
	    }

		pageContext.println(MessageFormat.format(systemFieldSpecificationRow, systemFieldDef.getTag(), 
			"<A NAME="+innerLink+">"+name+"</A>", systemFieldDef.getFormat(), swiftSystemField.getDescription()));

	}
	
	/**
	 * Renders one validation table for elm, stored as a page attribute before the table is built.
	 * createDetailTable, addDetailColumns and renderTable come from the base class. The decorator
	 * and header property are set after doStartTag, and the columns are added before rendering. An
	 * IOException becomes a SerialException carrying the original as cause.
	 */
	private void writeValidationRules(SwiftFieldsFormat elm, List validationList, PageContext pageCxt) throws SerialException {
		try {
			pageCxt.setAttribute("elm", elm);
			pageCxt.println("<br>");
			HTMLTable table = this.createDetailTable(elm, pageCxt, validationList);
			table.setDecorator("com.volante.util.html.IndexedDetailTableDecorator");
			table.doStartTag();
			table.setProperty("basic.table.header", "Validation");
			addDetailColumns(table, prepareDetailColumns());
			renderTable(table);
		} catch (IOException e) {
			throw new SerialException("HTML error ", e);
		}
	}
	
	/**
	 * Four columns, each pairing an item property with a title: subFieldName, formula, errorCode
	 * and actionMessage.
	 */
	private List prepareDetailColumns() {
		List columns = new ArrayList();
		columns.add(TableColumnCreator.createColumn("<display:column property='subFieldName' title='Field Name' align='center'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='formula' title='Validation' align='center'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='errorCode' title='Error Code' align='center'/>"));
		columns.add(TableColumnCreator.createColumn("<display:column property='actionMessage' title='Action Message' align='center'/>"));
		return columns;
	}
	
	/**
	 * Writes one validation table per system field that sits directly in the data format, in field
	 * order; fields inside groups are not visited. A table is written even when the field's
	 * validation list is empty.
	 */
	private void generateSystemFieldValidations(SwiftFieldsFormat swiftFieldsFormat, PageContext pageContext) throws IOException, SerialException {
		DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
		for(int i=0; i<dataFormat.getFieldCount(); i++) {
			DataField field = dataFormat.getField(i);
			if (field instanceof SystemMessageField) {
				SystemMessageField sysFld = (SystemMessageField)field;
				SystemFieldDef systemFieldDef = sysFld.getSystemFieldDef();
				List validationList = systemFieldDef.getValidations();
				writeValidationRules(swiftFieldsFormat, validationList, pageContext);
			}
		}
	}
	
	/**
	 * Summary row for one field, with status O or M. The qualifier column shows the single
	 * qualifier when there is exactly one, otherwise the format 4!c. Content shows the format of
	 * the only selected option, or the letters of all selected options joined by commas (options
	 * A, F and K give "A,F,K"). With no selected options it stays empty.
	 */
	private void writeField(PageContext pageContext, SwiftField swiftField) throws IOException, SerialException {
		 SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
		 swiftFieldInstance.getSwiftFieldDef();

		  fieldIndex++;
		  String status = "";
		  String fieldName = swiftField.getName();
		  String qualifier = "";
		  
		  
		  String genericFieldName = getGenericFieldName(swiftField);
          String detailedName = getDetailedName(swiftFieldInstance);
		  String options = "";

		   

		  if (swiftField.isOptional()){
		  	status = "O";
		  }
		  else{
		  	status = "M";
		  }
		  if (swiftFieldInstance.getQualifierCount() == 1){
				qualifier = swiftFieldInstance.getQualifier(0).getQualifier();				
		  }
		  else {
		  	qualifier = QUALIFIERFORMAT;		  	
		  }

		  SwiftFieldOptionDef[] selectedOptions = swiftFieldInstance.getSelectedOptions();
		  
		  int optionCount = selectedOptions.length;
		  if (optionCount != 1){
		  	for (int j = 0; j < optionCount; j++){
		  		if (j != 0){
		  			options += ",";
		  		}
		  		SwiftFieldOptionDef swiftFieldOptionDef = selectedOptions[j];
		  		options += swiftFieldOptionDef.getOption();
		  	}
		  }
		  else{
		  	options = selectedOptions[0].getFormat();
		  }
		  
		  // A repeating field is framed by marker rows above and below its own row.
		  if (isRepeating(swiftField)){
	  		pageContext.println("<TR><TD COLSPAN=\"7\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"100%\"><p><B>" + REPEATSTART + "</B></p></TD></TR>");  			
		  }
		   
		  
		  // The number goes in as a String because MessageFormat formats an Integer with locale
		  // grouping, which would show field 1000 as "1,000".
		  pageContext.println(MessageFormat.format(fieldRow, status, fieldName, detailedName, options, 
		  DATAFIELDLINK + fieldIndex, String.valueOf(fieldIndex), qualifier, genericFieldName)); 

		  
		  if (isRepeating(swiftField)){
			pageContext.println("<TR><TD COLSPAN=\"7\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"100%\" ><p><B>" + REPEATEND + "</B></p></TD></TR>");  			
		  }		  
	}

	/**
	 * A generic field uses its description as the generic name. Others get &nbsp; so the table
	 * cell still has content.
	 */
	private String getGenericFieldName(SwiftField swiftField) {
		String genericFieldName;
		if (swiftField.isGeneric()){
		  genericFieldName = swiftField.getDescription();
		}
		else{
		  genericFieldName = "&nbsp;";
		}
		return genericFieldName;
	}


	/**
	 * The heading is the number and description, such as "7. description". Numbering matches
	 * writeCopyOfFields.
	 */
	private void writeCopyOfFieldsSpecification(PageContext pageContext, SwiftCopyOfFields copyOfFields) throws IOException, SerialException {	

		fieldIndex++;
		StringBuffer specificationText = new StringBuffer();

		specificationText.append(fieldIndex).append(". ").append(copyOfFields.getDescription());
		String innerLink = DATAFIELDTARGET + fieldIndex;
		generateCopyOfFieldsSpecification(pageContext, innerLink, specificationText.toString(), copyOfFields.isOptional());

	}

	/**
	 * Specification block for a field: heading, then format, presence and qualifiers, then codes
	 * and network rules, then the field's own sub-format table and a rule. A generic field
	 * numbered 5 with tag 22F reads "5. Field 22F: generic name: detailed name". The detailed part
	 * is dropped when it is the multiple-qualifiers text. A non-generic field reads "5. Field 22F:
	 * detailed name".
	 */
	private void writeFieldSpecification(PageContext pageContext, SwiftField swiftField) throws IOException, SerialException {	
	  	fieldIndex++;
		SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
	  	String fieldName = swiftField.getName();
		String genericFieldName = getGenericFieldName(swiftField);
        String detailedName = getDetailedName(swiftFieldInstance);
		StringBuffer specificationText = new StringBuffer();

		if (swiftField.isGeneric()){
		  specificationText.append(fieldIndex).append(". Field ").append(fieldName).append(": ").append(genericFieldName);
		  if (!detailedName.equals(MULTIPLEQUALIFIERSDESC)){
		  	specificationText.append(": " + detailedName);
		  }
		}
		else{
		  specificationText.append(fieldIndex).append(". Field ").append(fieldName).append(": " + detailedName) ;
		}
		String innerLink = DATAFIELDTARGET + fieldIndex;		

		  SwiftFieldOptionDef[] selectedOptions = swiftFieldInstance.getSelectedOptions();

		  generateFieldSpecifications(pageContext, innerLink, specificationText.toString(), swiftField.isOptional(), selectedOptions, swiftFieldInstance.getQualifiers(),  swiftField.isGeneric());
		  
		  generateCodeAndValidations(pageContext, swiftField);
		  
		  pageContext.println("<br>");
		  DataFormat swiftFieldFormat = swiftField.getSectionFormat();

		  // Renders the field's section format as a table through a fresh DataFormatHTML, passing
		  // null for its last two arguments.
		  DataFormatHTML dataFormatHTML = new DataFormatHTML();
		  dataFormatHTML.writeDataFormatTable(swiftFieldFormat, swiftFieldFormat.getFields(), pageContext, null, null);
		  
		  pageContext.println("&nbsp;&nbsp;&nbsp;<HR></HR>");
	}

	/**
	 * Makes two passes over the same subfield validations. The first writes a CODES block, with
	 * comment and code table, for every code validation. The second writes every other
	 * validation's comment under a single NETWORK VALIDATED RULES heading. Splitting the passes
	 * keeps all code tables above the rules however the subfields interleave them.
	 */
	private void generateCodeAndValidations(PageContext pageContext, SwiftField swiftField) throws IOException {
			SwiftFieldInstance fieldInstance = swiftField.getSwiftFieldInstance();
			SwiftFieldDef fieldDef = fieldInstance.getSwiftFieldDef();
			SwiftFieldValidation validations = fieldDef.getValidations();
			String[] subFields = validations.getSubFieldsWithValidation();
			
		    // Loop through the subfields that have validations
		    for(int s=0; s<subFields.length; s++) {
			  String subField = subFields[s];
			  SwiftSubFieldValidations swiftSubFieldValidations = validations.getSubFieldValidations(subField);
			  List validationList = swiftSubFieldValidations.getValidations();
			  
			  // Loop Through Validation List
			  for(int i=0; i<validationList.size(); i++) {
			  	SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)validationList.get(i);
			  	SubFieldValidationType validationType = swiftSubFieldValidation.getType();
			  	
			  	// If the validation is for codes
			  	if (validationType == SubFieldValidationType.CODE) {
			  		CodeValidationPattern codePattern = (CodeValidationPattern)swiftSubFieldValidation.getValidationPattern();
			  		
			  		// Generate Codes Title
			  		pageContext.println("<h4>CODES</h4>");

			  		// Generate Comment
			  		pageContext.print("<P>");
			  		pageContext.print(swiftSubFieldValidation.getComment());
			  		pageContext.print("</P>");
			  		
			  		// Generate Codes Table
			  		pageContext.print("<TABLE WIDTH='98%' BORDER='0' CELLPADDING='5'>");
					pageContext.println("<TBODY>");
					// One row per code: the code, its detailed name and its description.
					for (int c = 0; c < codePattern.getCodeCount(); c++) {
						CodeValidationPattern.CodeDetail codeDetail = codePattern.getCode(c);
			            pageContext.println("<TR>");
			            pageContext.print("<TD ROWSPAN='1' ALIGN='LEFT' VALIGN='TOP' WIDTH='14%'><P>");
			            pageContext.print(codeDetail.getCode());
			            pageContext.println("</P></TD>");
			            pageContext.print("<TD ROWSPAN='1' ALIGN='LEFT' VALIGN='TOP' WIDTH='19%'><P>");
			            pageContext.print(codeDetail.getDetailedName());			            
			            pageContext.println("</P></TD>");
			            pageContext.print("<TD ROWSPAN='1' ALIGN='LEFT' VALIGN='TOP' WIDTH='67%'><P>");
			            pageContext.print(codeDetail.getDescription());
			            pageContext.println("</P></TD>");
			            pageContext.println("</TR>");
					}
					pageContext.println("</TBODY>");
					pageContext.println("</TABLE>");
			  	}
			  }
		    }
		    
		    // Prints the heading once, and only when at least one non-code validation exists.
		    boolean nvrStarted = false;
		    // Loop through the subfields that have validations
		    for(int s=0; s<subFields.length; s++) {
			  String subField = subFields[s];
			  SwiftSubFieldValidations swiftSubFieldValidations = validations.getSubFieldValidations(subField);
			  List validationList = swiftSubFieldValidations.getValidations();
			  
			  // Loop Through Validation List
			  for(int i=0; i<validationList.size(); i++) {
			  	SwiftSubFieldValidation swiftSubFieldValidation = (SwiftSubFieldValidation)validationList.get(i);
			  	SubFieldValidationType validationType = swiftSubFieldValidation.getType();
			  	
			  	// If the validation is not for codes
			  	if (validationType != SubFieldValidationType.CODE) {
			  		// A non-code type outside the listed ones still triggers the heading but
			  		// prints no text of its own.
			  		if (!nvrStarted) {
				  		pageContext.println("<H4>NETWORK VALIDATED RULES</H4>");
				  		nvrStarted = true;
			  		}
			  		// If the validation is for T26
				  	if (validationType == SubFieldValidationType.T26) {
				  		pageContext.print("<P>");
				  		pageContext.print(swiftSubFieldValidation.getComment());
				  		pageContext.print("</P>");
				  	} else if (validationType == SubFieldValidationType.T14) {
				  		pageContext.print("<P>");
				  		pageContext.print(swiftSubFieldValidation.getComment());
				  		pageContext.print("</P>");
				  	} else if (validationType == SubFieldValidationType.CURRENCY_CODE) {
				  		pageContext.print("<P>");
				  		pageContext.print(swiftSubFieldValidation.getComment());
				  		pageContext.print("</P>");
				  	} else if (validationType == SubFieldValidationType.COUNTRY_CODE) {
				  		pageContext.print("<P>");
				  		pageContext.print(swiftSubFieldValidation.getComment());
				  		pageContext.print("</P>");
				  	} else if (validationType == SubFieldValidationType.BIC || 
					  	   	   validationType == SubFieldValidationType.BIC_NO_BEI ||
					  	   	   validationType == SubFieldValidationType.DECIMAL ||
					  	   	   validationType == SubFieldValidationType.TIME_OFFSET ||
					  	   	   validationType == SubFieldValidationType.UTC_OFFSET ||
					  	   	   validationType == SubFieldValidationType.UTC_SIGN ||
					  	   	   validationType == SubFieldValidationType.DATE ||
					  	   	   validationType == SubFieldValidationType.PARTY_IDENTIFICATION ) {
					  	   	   pageContext.print("<P>");
					  	   	   pageContext.print(swiftSubFieldValidation.getComment());
					  	   	   pageContext.print("</P>");
				    }
			  	}
			  }
		    }
	}

	/**
	 * A generic field with exactly one qualifier uses that qualifier's description. With zero or
	 * several qualifiers it uses MULTIPLEQUALIFIERSDESC, which writeFieldSpecification recognises
	 * to keep the heading short. A non-generic field uses the description of its first non-generic
	 * option.
	 */
	private String getDetailedName(SwiftFieldInstance swiftFieldInstance) {
		String detailedName;
		if (swiftFieldInstance.isGeneric()){
			if (swiftFieldInstance.getQualifierCount()== 1 ){
			  detailedName = swiftFieldInstance.getQualifier(0).getDescription();
			}
			else {
				detailedName = MULTIPLEQUALIFIERSDESC;
			}
		}
		else{
			detailedName = swiftFieldInstance.getNonGenericFieldOptions().getOption(0).getDescription();
		}
		return detailedName;
	}
	
	/**
	 * True when the field's instance is repeating; this decides whether writeField adds marker
	 * rows.
	 */
	private boolean isRepeating(SwiftField swiftField){
		if (swiftField.getSwiftFieldInstance().isRepeating()){
			return true;
		}
		return false;
	}
	
	/**
	 * Specification for a copy of fields: an anchored heading, the format text "Copy of fields",
	 * then its presence.
	 */
	private void generateCopyOfFieldsSpecification(PageContext pageContext,
												   String innerLink,
												   String specificationText,
												   boolean isOptional) 
		throws IOException  {
		
		pageContext.println("<TABLE WIDTH=\"98%\" BORDER=\"0\" CELLPADDING=\"4\">");
		pageContext.println("<TBODY>");
		pageContext.println("<BR>");		
		pageContext.println("<H3><A NAME=" + innerLink + ">" + specificationText + "</A></H3>");
		pageContext.println("<H4>FORMAT</H4>");

		pageContext.println("<TR>");
		pageContext.println("<TD ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"31%\"><p>Copy of fields</p></TD>");

		pageContext.println("</TBODY></TABLE>");
		pageContext.println(lineseparator);
		pageContext.println("<H4>PRESENCE</H4><p>");
		if (isOptional){
			pageContext.println(OPTIONAL);
		}
		else{
			pageContext.println(MANDATORY);
		}
		pageContext.println("</p>");
		pageContext.println(lineseparator);		
	}

	
	/**
	 * Writes one row per selected option: an Option label (blank when the option letter is empty),
	 * the format lines and the specification lines. Both strings are split with
	 * tokenizeMultiFormatString and the pieces joined by <BR>, so a two-part format shows as two
	 * lines in one cell.
	 */
	private void generateFieldSpecifications(PageContext pageContext,
											 String innerLink,
											 String specificationText,
											 boolean isOptional, 
											 SwiftFieldOptionDef[] selectedOptions, 
											 SwiftFieldQualifierDef[] qualifierArray,
											 boolean isGeneric) 
		throws IOException  {
		
		pageContext.println("<table border=0 cellpadding=0 width=\"98%\" style='width:98.0%;mso-cellspacing:1.5pt;mso-padding-alt:0in 0in 0in 0in'>");
		pageContext.println("<TBODY>");
		pageContext.println("<BR>");		
		pageContext.println("<H3><A NAME=" + innerLink + ">" + specificationText + "</A></H3>");
		pageContext.println("<h4>FORMAT</h4>");

		for (int i = 0; i < selectedOptions.length; i++){
			pageContext.println("<TR>");
			SwiftFieldOptionDef selectedOption = selectedOptions[i];
			
			
pageContext.println("<td width=\"19%\" valign=top style='width:19.0%;padding:0in 0in 0in 0in'>"+
  "<p>"+(selectedOption.getOption().length()==0 ? "" : "Option "+selectedOption.getOption())+"<o:p></o:p></p>"+
  "</td>");


			String[] formats = SwiftFieldOptionDef.tokenizeMultiFormatString(selectedOption.getFormat());
			String[] specs = SwiftFieldOptionDef.tokenizeMultiFormatString(selectedOption.getSpecification());
			
			String format = "";
			for (int j = 0; j < formats.length; j++){
				if (j != 0){
					format += "<BR>";
				}
				format += formats[j];
			}
			
			String spec = "";
			for (int j = 0; j < specs.length; j++){
				if (j != 0){
					spec += "<BR>";
				}
				spec += specs[j];
			}
			pageContext.println("<TD ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"31%\"><p>" + format + "</p></TD>");
			pageContext.println("<TD ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"50%\"><p>" + spec + "</p></TD>");

			pageContext.println("</TR>");
		}
		pageContext.println("</TBODY></TABLE>");
		pageContext.println(lineseparator);

		pageContext.println("<H4>PRESENCE</H4><p>");
		if (isOptional){
			pageContext.println(OPTIONAL);
		}
		else{
			pageContext.println(MANDATORY);
		}
		pageContext.println("</p>");
		pageContext.println(lineseparator);		

		// Generic fields add a qualifier table. Each row is its own one-row table from
		// qualifierRow, numbered from 1.
		if (isGeneric) {
			pageContext.println("<H4>QUALIFIER</H4>");
			pageContext.println(MessageFormat.format(qualifierheaderRow, "Order", "M/O", "Qualifier", "R/N", "CR", "Options", "Qualifier Description"));
			for(int j = 0; j < qualifierArray.length; ++j) {
				SwiftFieldQualifierDef swiftFieldQualifierDef = qualifierArray[j];
				String status;
				// Mandatory gives M, an OR presence gives OR, and anything else gives O. Mandatory
				// is tested first, so a qualifier flagged both ways shows M.
				if (swiftFieldQualifierDef.isMandatory()){
					status = MANDATORY.substring(0,1); // Gets the first character M
				}else if (swiftFieldQualifierDef.isOrPresence()){
					status = "OR";
				}
				else{
					status = OPTIONAL.substring(0,1); // Gets the first character O
				}
				
				// Repeating shows R, the first letter of "Repetitive", otherwise N. For example,
				// the second qualifier, mandatory and not repeating, gets order 2, M and N.
				char repeating;
				if (swiftFieldQualifierDef.isRepeating()){
					repeating = REPEATING.charAt(0);
				}
				else{
					repeating = 'N';
				}
				// The CR column is always written empty.
				String crLink = "";
				pageContext.println(MessageFormat.format(qualifierRow, String.valueOf(j + 1), String.valueOf(status), swiftFieldQualifierDef.getQualifier(), String.valueOf(repeating), crLink, swiftFieldQualifierDef.getOptionsString(), swiftFieldQualifierDef.getDescription()));
	            pageContext.println(lineseparator);
			}
		}
	}
	
	/**
	 * Set by writeDataFields to the 1 or 2 variant and null until then. MessageFormat cannot
	 * format a null pattern, so writeSequence, writeField and writeCopyOfFields depend on that
	 * call coming first.
	 */
	String fullRow = null;
	String fieldRow = null;
	/**
	 * Each qualifier row is a complete one-row table of seven columns whose widths total 100%.
	 */
	String qualifierRow =
				"<TABLE WIDTH=\"98%\" BORDER=\"1\" CELLPADDING=\"5\">" +			
				"<TR>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"11%\"><p>{0}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\"><p>{1}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"12%\"><p>{2}</p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"7%\"><p>{3}</p></TD>" +			
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"7%\"><p>{4}</p></TD>" +			

				"<TD ROWSPAN=\"1\" LIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"11%\"><p>{5}</p></TD>" +						

				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"44%\"><p>{6}</p></TD>" +

				"</TR></TABLE>";
				
	/**
	 * Title row for the qualifier table, laid out like qualifierRow.
	 */
	String qualifierheaderRow =
			"<TABLE WIDTH=\"98%\" BORDER=\"1\" CELLPADDING=\"5\">" +
				"<TR>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"11%\"><p class=\"TableTitle\"><b>{0}</b></p></TD>" +				
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"8%\"><p class=\"TableTitle\"><b>{1}</b></p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"12%\"><p class=\"TableTitle\"><b>{2}</b></p></TD>" +
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"7%\"><p class=\"TableTitle\"><b>{3}</b></p></TD>" +			
				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"7%\"><p class=\"TableTitle\"><b>{4}</b></p></TD>" +			

				"<TD ROWSPAN=\"1\" LIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"11%\"><p class=\"TableTitle\"><b>{5}</b></p></TD>" +						

				"<TD ROWSPAN=\"1\" ALIGN=\"LEFT\" VALIGN=\"TOP\" WIDTH=\"44%\"><p class=\"TableTitle\"><b>{6}</b></p></TD>" +

				"</TR></TABLE>";
	
	/**
	 * Presence and repetition words. Their first letters also give the M, O and R codes in the
	 * qualifier table.
	 */
	private static final String MANDATORY = "Mandatory";
	private static final String OPTIONAL = "Optional";
	private static final String REPEATING = "Repetitive";

	/**
	 * Shown in the qualifier column when a field has anything other than exactly one qualifier.
	 */
	private static String QUALIFIERFORMAT = "4!c";	
	
	/**
	 * Running number shared by every writer. Each visitor increments it once per numbered item, so
	 * summary rows and specification anchors agree.
	 */
	private int fieldIndex = 0;

	/**
	 * &gt; is the escaped form of >, so the opening marker displays as an arrow.
	 */
	private static String REPEATSTART = "-----&gt;";
	private static String REPEATEND = "-----|";
	private static String STARTBLOCK = "Start of Block";
	private static String ENDBLOCK = "End of Block";
	private static String MULTIPLEQUALIFIERSDESC = "(See Qualifier Description)";
	
	/**
	 * Anchor names are the target plus a number, and links are # plus the same, so link "#format4"
	 * reaches NAME=format4. Header and trailer use their own prefixes, so their numbers do not
	 * collide with the format section's.
	 */
	private static String DATAFIELDTARGET = "format";
	private static String DATAFIELDLINK = "#" + DATAFIELDTARGET;

	private static String HEADERFIELDTARGET = "headerformat";
	private static String HEADERFIELDLINK = "#" + HEADERFIELDTARGET;

	private static String TRAILERFIELDTARGET = "trailerformat";
	private static String TRAILERFIELDLINK = "#" + TRAILERFIELDTARGET;

	/**
	 * Wraps the length and tag values in header and trailer specifications.
	 */
	private static String FONTSTART = "<font size=\"2\">";
	private static String FONTEND = "</font>";

}
