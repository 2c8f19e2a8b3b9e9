/*
 * Renders a paged web form as HTML, driven by a UI design element, writing straight to a
 * PrintWriter and taking field values and repeating-section objects from a WebFormDataModel.
 * generatePreview renders every page, while generateForm renders the current one. Each page runs
 * startForm, then formBody, then endForm. formBody walks the page's fields through renderFields,
 * which hands each field or section to the nested WebFormFieldRenderer or WebFormSectionRenderer.
 * Hidden fields and custom-component scripts are collected into per-page buffers while the body is
 * rendered and are written out by endForm. The writer, model and design element must be set before
 * rendering, and validations set through setValidations decide which fields are forced visible,
 * which show error markers and which page navigateToErrors moves to.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.html.HTMLImageManager;
import com.ixnodor.transform.design.serial.xml.WebFormDesignerXML;
import com.ixnodor.transform.design.webforms.CustomComponent;
import com.ixnodor.transform.design.webforms.CustomLookUp;
import com.ixnodor.transform.design.webforms.CustomProperties;
import com.ixnodor.transform.design.webforms.ExternalScriptFile;
import com.ixnodor.transform.design.webforms.UICustom;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIDataFormat;
import com.ixnodor.transform.design.webforms.UIDataSection;
import com.ixnodor.transform.design.webforms.UIFieldGroup;
import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.design.webforms.UIFieldGroupEnd;
import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.design.webforms.UITableInfo;
import com.ixnodor.transform.design.webforms.WebFormDataField;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.webforms.renderer.CustomFieldRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.FieldRenderer;
import com.ixnodor.transform.runtime.webforms.renderer.TextFieldRenderer;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.awt.Color;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * An HTML generator of WebForms, which can also render a preview of all pages.
 * <xmp>
 * WebFormGenerator wfg = new WebFormGenerator();
 * wfg.setWebFormUIDesignElement(designElement);
 * PrintWriter pw;
 * wfg.generatePreview(pw);
 * 
 * </xmp>
 */
public class WebFormGenerator extends WebFormHandler implements WebFormConstants {

	/**
	 * Shared logger for the web form runtime; setErrorStyle and setProperty report unrecognized
	 * names through it instead of throwing.
	 */
	public static final Log log = LogFactory.getRuntimeLog("webform");

	/**
	 * Parsed once when the class loads, through fromHTMLString; it is the initial errorBackground
	 * used for the error table header and for cells of fields that have validations.
	 */
	public static final Color DEFAULT_ERROR_BACKGROUND = fromHTMLString("#ffe3e7");

	/**
	 * Chooses how generateErrorToolTip presents a field's validation messages; stays TOOLTIP
	 * unless setErrorStyle is given a recognized name.
	 */
	WebFormErrorStyle errorStyle = WebFormErrorStyle.TOOLTIP;
	
	/**
	 * Background colour for the error table header and for the label and renderer cells of fields
	 * with validations; when null, renderDataField leaves those cells unstyled.
	 */
	Color errorBackground = DEFAULT_ERROR_BACKGROUND;

	/**
	 * When true, shouldDisplayField hides data fields whose value is null, and
	 * shouldDisplaySection hides data sections that are null or empty; field groups are never
	 * hidden by it.
	 */
	boolean hideNullFields;
	
	/**
	 * When true, shouldCollapseSection collapses collapsible sections that are empty and carry no
	 * validations in their children.
	 */
	boolean collapseEmptySections;

	/**
	 * Inner (non-static) renderer, so it writes through this generator's writer and reads its
	 * model, options and validations.
	 */
	WebFormFieldRenderer webFormFieldRenderer = new WebFormFieldRenderer();

	/**
	 * Inner renderer for sections and field groups; it calls back into renderFields for the
	 * section's children, so rendering recurses through both renderers.
	 */
	WebFormSectionRenderer webFormSectionRenderer = new WebFormSectionRenderer();

	/**
	 * Source of field values, section objects and element counts; renderGroupFields and
	 * computeStartFieldParentInfo also add empty elements to it, so rendering can change the
	 * model.
	 */
	WebFormDataModel model;

	/**
	 * Left margin in pixels for each nesting level after the first; getMargin uses it, so level 3
	 * gives (3-1)*16+0 = 32px.
	 */
	public static final int PIXELS_PER_INDENT = 16;

	/**
	 * Added to every margin computed by getMargin; with 0, a level-1 field gets no margin at all.
	 */
	public static final int FIXED_INDENT = 0;

	// URL to post to when the form is submitted
	String uri = "";

	// generated javascript to init custom components
	List componentsInits = new ArrayList();
	
	// generated javascript after initialization of components
	List componentsFinish = new ArrayList();

	// Mandatory marker
	boolean showMandatoryMarker = true;

	// Display the image for the field
	final boolean displayFieldImage = true;

	// Display expand/collapse button for section
	boolean displayExpandButton = true;

	// Whether description will be displayed below each field
	private boolean showDescription = false;

	// Id for section to goto
	private String goToSectionId;

	// Whether the id to go to has already been generated.
	boolean goToIdGenerated;
	
	// Whether to display title at top of form
	private Boolean showFormTitleAttr;
	
	// Whether to display page number and page title
	Boolean showPageTitleAttr;
	
	// Whether to emit CSS styles
	Boolean emitStylesAttr;
	
	/**
	 * Base name of the hidden field holding the current page number; getCurrentPageField prepends
	 * fieldPrefix.
	 */
	private static final String CURRENT_PAGE_FIELD = "webform_currentPage";

	/**
	 * Base name of the per-page hidden fields written by addHiddenPageField(int, int), which
	 * appends the page number to it.
	 */
	private static final String OTHER_PAGE_FIELD = "webform_otherPage";
	
	/**
	 * Base name of the hidden field that carries the readOnly flag as the text true or false.
	 */
	private static final String READ_ONLY_FIELD = "webform_readOnly";

	/**
	 * Base name of the second hidden field that repeats formatName; startForm also writes the same
	 * value under the plain name format.
	 */
	private static final String WEBFORM_FORMAT_FIELD = "webform_format";

	/**
	 * Suffix of section header cell ids; generateFieldId uses it, and those ids are the scroll
	 * targets that generateGoToId names.
	 */
	private static final String ID_SUFFIX = "_Id";

	/**
	 * Appended after "-INDX-n-" by generateSectionInstanceId to give each separator header of a
	 * repeating section its own id.
	 */
	private static final String INSTANCE_ID_SUFFIX = "_InstanceId";

	/**
	 * Suffix of the id placed on a data field's label cell.
	 */
	private static final String LABEL_ID_SUFFIX = "_LabelId";

	/**
	 * Suffix of the id placed on a data field's renderer cell, when the renderer has its own cell.
	 */
	private static final String RENDERER_ID_SUFFIX = "_RendererId";

	/**
	 * Private and only set by its initializer, so includeScripts always writes the script and
	 * stylesheet tags in this class.
	 */
	private boolean includeScripts = true;

	/**
	 * Does no setup; callers must supply the design element, model and writer (or pass the writer
	 * to generatePreview) before rendering.
	 */
	public WebFormGenerator() {

	}

	/**
	 * The model must be set before any form is rendered, because field values, section objects and
	 * element counts are all read from it.
	 */
	public void setModel(WebFormDataModel model) {
		this.model = model;
	}
	
	public boolean isHideNullFields() {
		return hideNullFields;
	}
	
	/**
	 * Determine whether fields for which the value is null
	 * will be hidden. 
	 * @param hideNullFields
	 */
	public void setHideNullFields(boolean hideNullFields) {
		this.hideNullFields = hideNullFields;
	}
	
	public boolean isCollapseEmptySections() {
		return collapseEmptySections;
	}
	
	/**
	 * Determine whether empty sections will be collapsed.
	 * @param collapseEmptySections
	 */
	public void setCollapseEmptySections(boolean collapseEmptySections) {
		this.collapseEmptySections = collapseEmptySections;
	}
	
	public boolean isShowMandatoryMarker() {
		return showMandatoryMarker;
	}
	
	/**
	 * Determine whether the mandatory marker will be displayed for each field
	 * that is not optional.
	 * @param showMandatoryMarker
	 */
	public void setShowMandatoryMarker(boolean showMandatoryMarker) {
		this.showMandatoryMarker = showMandatoryMarker;
	}
	
	public boolean isDisplayExpandButton() {
		return displayExpandButton;
	}
	
	/**
	 * Determine whether the expand button should be displayed.
	 * @param displayExpandButton
	 */
	public void setDisplayExpandButton(boolean displayExpandButton) {
		this.displayExpandButton = displayExpandButton;
	}
	
	public boolean isShowDescription() {
		return showDescription;
	}

	/**
	 * Determine whether to display description
	 */
	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	public Boolean getEmitStylesAttr() {
		return emitStylesAttr;
	}

	/**
	 * Determine how to emit styles
	 * @param emitStylesAttr
	 */
	public void setEmitStylesAttr(Boolean emitStylesAttr) {
		this.emitStylesAttr = emitStylesAttr;
	}
	
	public Boolean getShowFormTitleAttr() {
		return showFormTitleAttr;
	}
	
	/**
	 * Determine whether the form title will be shown.
	 * @param showFormTitleAttr
	 */
	public void setShowFormTitleAttr(Boolean showFormTitleAttr) {
		this.showFormTitleAttr = showFormTitleAttr;
	}
	
	public Boolean getShowPageTitleAttr() {
		return showPageTitleAttr;
	}

	/**
	 * Determine whether to show page title
	 * @param showPageTitleAttr
	 */
	public void setShowPageTitleAttr(Boolean showPageTitleAttr) {
		this.showPageTitleAttr = showPageTitleAttr;
	}
	
	/**
	 * Empty in this class; as a protected method it can be overridden by subclasses.
	 */
	protected void initDisplayVariables() {

	}



	/**
	 * Set the error style 
	 * @param styleName name of WebFormErrorStyle
	 */
	public void setErrorStyle(String styleName) {
		// An unrecognized name is logged together with the list of valid style names, and
		// errorStyle keeps its previous value because the assignment never happens.
		try {
			errorStyle = WebFormErrorStyle.valueOf(styleName);
		} catch (IllegalArgumentException e) {
			log.error(new StringBuffer()
					.append("Unrecognized errorStyle ").append(styleName).append(". Use on of ")
					.append(Arrays.asList(WebFormErrorStyle.names())).toString());
		}
	}

	/**
	 * Set of validations applied to the form.
	 */
	ValidationInfoList validations = new ValidationInfoList();

	/**
	 * Set the URI for the form
	 */
	public void setURL(String uri) {
		// The same uri is used as the form's action attribute, as the first argument of the
		// submitWithAction, collapseExpandSection and section element script calls, and as the
		// base that getActionString adds query parameters to.
		this.uri = uri;
	}

	// writes the form data to this writer.
	PrintWriter writer;
	/**
	 * Set the writer for the field
	 */
	public void setWriter(PrintWriter writer) {
		// Every write and writeLine call goes to this writer, so it must be set before startForm;
		// generatePreview(PrintWriter) replaces it.
		this.writer = writer;
	}
	
	/**
	 * Starts from the base class decision, then hides only UIDataField instances whose value is
	 * null when hideNullFields is on; other field types such as custom fields are unaffected, and
	 * an empty string value is not null, so that field is still shown.
	 */
	protected boolean shouldDisplayField(WebFormDataField field, String formFieldName, String fieldValue) {
		if (super.shouldDisplayField(field, formFieldName, fieldValue)) {
			if (field instanceof UIDataField) {
				if (hideNullFields && fieldValue == null) {
					return false;
				}
			}
			return true;
		} 
		return false;
	}

	/**
	 * Collapsing happens only through sections; a field is collapsed only when its enclosing
	 * section passes collapsed=true down to it.
	 */
	protected boolean shouldCollapseField(WebFormDataField field, String formFieldName, String fieldValue) {
		// Fields are not collapsed individually.
		return false;
	}

	protected boolean shouldCollapseSection(UIFieldGroupBase section, String formFieldName, Object sectionObject) {
		// All four conditions must hold, so a section whose children have validations on this page
		// stays expanded even when it is empty and collapseEmptySections is on.
		if (collapseEmptySections && section.isCollapsible() && 
				(sectionObject == null || model.isEmptySection(sectionObject)) &&
				!childHasValidations(section, formFieldName, sectionObject)) {
			// Check if section is empty and has no validations
			return true;
		}
		return false;
	}
	
	protected boolean childHasValidations(UIFieldGroupBase section, String formFieldName, Object sectionObject) {
		// Passes the current page along with the section and its object, so the answer depends on
		// which page is being rendered.
		return validations.childHasValidations(section, formFieldName, sectionObject, getPage());
	}

	protected boolean shouldDisplaySection(UIFieldGroupBase section, String formFieldName, Object sectionObject) {
		if (super.shouldDisplaySection(section, formFieldName, sectionObject)) {
			// Field groups have no data object, so once the base check passes they are always
			// shown; only data sections are subject to hideNullFields.
			if (section instanceof UIFieldGroup) {
				return true;
			}
			if (hideNullFields && (sectionObject == null || model.isEmptySection(sectionObject))) {
				return false;
			}
			return true;
		} 
		return false;
	}

	public void navigateToErrors() {
		// Moves only when the current page has no errors, to the first entry of getErrorPages, so
		// a user already on a page with errors stays there; if no page has errors, the page is
		// left as it is.
		int page = getPage();
		if (!validations.hasErrors(page)) {
			int[] errorPages = validations.getErrorPages();
			if (0 < errorPages.length) {
				super.setPage(errorPages[0]);
			}
		}
	}

	int getPageOfField(String fieldName) {
		// Resolves the qualified name first; a name that cannot be resolved reaches the DataField
		// overload as null, which returns -1.
		return getPageOfField(getQualifiedFieldFromWebDataFormat(fieldName));
	}
	
	int getPageOfField(DataField field) {
		// Counts page breaks in in-order traversal until the identical field object is met; a
		// field after two breaks is on page 3. The comparison is by identity, so the field must
		// come from uiDataFormat itself, and -1 means null or not found.
		if (field != null) {
			int page = 1;
			for (Iterator i = uiDataFormat.inOrderIterator(); i.hasNext(); ) {
				DataField f = (DataField)i.next();
				if (f == field) {
					return page;
				}
				if (f instanceof UIPageBreak) {
					page++;
				}
			}
		}
		return -1;
	}
	
	/**
	 * @return the id for the section to go to.
	 */
	public String getGoToSectionId() {
		return goToSectionId;
	}

	/**
	 * Set the id of the section to go to.
	 * @param gotoSectionId the id of the section to jump to
	 */
	public void setGoToSectionId(String gotoSectionId) {
		// Clearing the flag lets renderSectionHeader emit a new goto script for the new target,
		// and it stops generateErrorToolTip from adding one of its own.
		this.goToIdGenerated = false;
		this.goToSectionId = gotoSectionId;
	}

	private void generateGoToId(String gotoId) {
		// Marking the id as generated stops generateErrorToolTip from writing another goto script
		// for later fields with errors on the same page.
		goToIdGenerated = true;
		writeLine(new StringBuffer()
				.append("    <script type='text/javascript' >\n")
				.append("        gotoFieldName=\"").append(gotoId).append("\";\n")
				.append("    </script>").toString());
	}


	private void generateInitComponents() {
	
		// Nothing is written when no init scripts were collected, and in that case the collected
		// finish scripts are dropped as well.
		if (componentsInits.size() > 0) {
			String functionName = "fninitCustomComponents";
			writeLine("    <script type='text/javascript' >");
			writeLine("  function " + functionName + " () {");
			// Each init script is wrapped in its own try/catch, so an exception in one component's
			// script does not stop the rest from initializing; the finish scripts that follow are
			// not wrapped.
			for (int i = 0; i < componentsInits.size(); i++) {
				String initScript = (String)componentsInits.get(i);
				if (StringUtils.isNotEmpty(initScript)) {
					writeLine("try {");
					writeLine(initScript + ";");
					writeLine("} catch(e) {} ");
				}
			}
			for (int i = 0; i < componentsFinish.size(); i++) {
				String finishScript = (String)componentsFinish.get(i);
				if (StringUtils.isNotEmpty(finishScript)) {
					writeLine(finishScript + ";");
				}
			}
			writeLine("  }");
			// The page scripts call the generated function through the initCustomComponents
			// variable, so the function name itself stays fixed.
			writeLine("            initCustomComponents="+functionName+";\n");
			writeLine("        </script>");
		}
	}

	/**
	 * Set validations to display.
	 */
	public void setValidations(List validations) {
		// Builds a fresh list rather than clearing the old one, so a list previously obtained
		// through getValidations keeps its contents.
		this.validations = new ValidationInfoList();
		addValidations(validations);
	}
	/**
	 * Add validations to display.
	 * Add validations to the current list.
	 */
	public void addValidations(List validations) {
		this.validations.addValidations(validations, this);
	}
	
	public List getValidations() {
		return validations.getAllValidations();
	}
	
	public List getValidations(String formFieldName, DataField field) {
		return validations.getValidations(formFieldName, field);
	}
	/**
	 * @return true if there are validation errors.
	 */
	public boolean hasValidationErrors() {
		// True whenever any validation is held, no matter which page it belongs to.
		if (validations.size() > 0) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Generate a preview of all pages of the form
	 * to the given writer.
	 * @param writer
	 */
	public void generatePreview(PrintWriter writer) {
		// Stores the writer first, because every write in the no-argument generatePreview goes
		// through the field.
		this.writer = writer;
		generatePreview();
	}

	public void initPage() {
		// CSS is written first, then script includes; both belong inside the document's head
		// element, as generatePreview places them.
		includeStyles(webFormOptions);
		includeScripts();
	}

	public void generatePreview() {
		writeLine("<html>");
		writeLine("<head>");
		writeLine("<title>Web Form - Preview</title>");
		initPage();
		writeLine("</head>");
		writeLine("<body onload='restoreScrollPosition();'>");
		writeLine("<div align=\"center\">");
		writeLine("<center>");
		writeLine("<h1>Web Form - Preview</h1>");
		// Pages are numbered from 1 to pageCount inclusive; only the last page is not followed by
		// spacer breaks, and when pageCount is 0 no form is written.
		for (int i = 1; i <= pageCount; i++ ) {
			// Clearing the cached form name makes getFormName compute it again for the new page
			// number, so each previewed form gets its own name and id.
			currentFormName = null;
			setPage(i);
			renderFormWithBorder();
			if (i != pageCount) {
				writeLine("<br/><br/><br/>");
			}
		}
		writeLine("<br/>");
		writeLine("</center>");
		writeLine("</div>");
		writeLine("</body>");
        writeLine("</html>");
        // Flushed here because the writer is a PrintWriter owned by the caller, and a preview can
        // otherwise stay partly buffered.
        writer.flush();
	}

	void renderFormWithBorder() {
		// The bordered one-cell table takes its width from getFormWidth, for example 80% or 600
		// pixels, and the whole page form is written inside its cell.
		writeLine(new StringBuffer()
				.append("<table border=\"1\" width=\"").append(getFormWidth(webFormOptions)).append("\"")
				.append("style='border-collapse: collapse;border: 1px solid #A6B3C6;' ")
				.append("cellspacing='0' cellpadding='0' >").toString());
		writeLine("<tr>");
		writeLine("<td>");
		generateForm();
		writeLine("</td>");
		writeLine("</tr>");
		writeLine("</table>");
	}

	private String computeFormName() {
		// The form name is fieldPrefix, then webForm, then the page number; with a prefix of p_ on
		// page 2 it is p_webForm2.
		return getPrefixedName(new StringBuffer()
		.append("webForm").append(getPage()).toString());
	}

	private String getPrefixedName(String formName) {
		return fieldPrefix + formName;
	}

	private String currentFormName;

	
	private String getFormName() {
		// The name is cached until currentFormName is cleared, as generatePreview does for each
		// page; without that, later pages reuse the first page's name.
		if (currentFormName == null) {
			currentFormName = computeFormName();
		}
		return currentFormName;
	}
	
	public void generateForm() {
		// The order matters: the buffers are cleared, startForm queues the first hidden fields,
		// formBody queues section counts and component scripts while rendering, and endForm writes
		// everything collected.
		initGeneratorForPage();
		startForm();
		formBody();
		endForm();
	}

	private void initGeneratorForPage() {
		// Clears the per-page collections so scripts and hidden fields from a page rendered
		// earlier in the same preview are not written again.
		componentsInits.clear();
		componentsFinish.clear();
		hiddenFieldsText.setLength(0);
	}

	// Hidden fields must be written after the fields are rendered.
	StringBuffer hiddenFieldsText = new StringBuffer();

	public void startForm() {
		// Reset here too, so startForm also works when it is called on its own instead of through
		// generateForm.
		hiddenFieldsText.setLength(0);
		String formName = getFormName();
				
		// The form's id and name both come from getFormName; the action is escaped for a
		// double-quoted attribute, except when uri is null.
		write(new StringBuffer()
				.append("<form id=").append(getQuotedString(getFormName())).append(" ")		
				.append("accept-charset='UTF-8'")
				.append(" style='margin:0' ")
				.append(" name=").append(getQuotedString(formName)).append(" ")
				.append(" method=\"POST\" action=\"").append(uri != null ? XMLUtils.fixXMLAttributeDoubleQuoted(uri) : uri).append("\"").toString());
		writeLine(">");
        // The page, format and read-only values are only queued here; they are written just before
        // the closing form tag by endForm.
        addHiddenPageField();
        writeHiddenField("format", formatName);
        writeHiddenField(getWebformFormatField(), formatName);
        writeHiddenField(getReadOnlyField(), new StringBuffer().append(readOnly).toString());
	}

	private void writeHiddenField(String fieldName, String value) {
		// Queued in hiddenFieldsText instead of being written, because hidden fields must follow
		// the rendered fields; the buffer is emptied per page.
		String hiddenField = 
			new StringBuffer()
			.append("<input type=\"hidden\" name=").append(quote(fieldName))
			.append(" value=").append(quote(value))
			.append(">\n").toString();
		hiddenFieldsText.append(hiddenField);
	}

	private void addHiddenPageField() {
		writeHiddenField(getCurrentPageField(), new StringBuffer().append(getPage()).toString());
	}
	
	public void addHiddenPageField(int page, int totalPages) {
		// The page number becomes part of the field name and the total page count is the value, so
		// page 3 of 5 gives the other-page field name ending in 3 with the value 5.
		writeHiddenField(getOtherPageField() + page, new StringBuffer().append(totalPages).toString());
	}
	
	public static String getQuotedString(String s) {
		// Wraps the text in double quotes without escaping it; unlike quote, a null argument
		// yields the quoted text null.
		return new StringBuffer().append("\"").append(s).append("\"").toString();
	}
	
	public void displayValidations(ErrorDisplayLevel errorDisplayLevel) {
		// All collects every validation. Message and FieldAndMessage add the message validations,
		// Field and FieldAndMessage add the current page's validations, in that order, and any
		// other level collects none. The table is written only when something was collected.
		List vsToDisplay = new ArrayList();
		if (errorDisplayLevel == ErrorDisplayLevel.All) {
			vsToDisplay.addAll(validations.getAllValidations());
		} else {
			if (errorDisplayLevel == ErrorDisplayLevel.Message || errorDisplayLevel == ErrorDisplayLevel.FieldAndMessage) {
				vsToDisplay.addAll(validations.getMessageValidations());
			}
			if (errorDisplayLevel == ErrorDisplayLevel.Field || errorDisplayLevel == ErrorDisplayLevel.FieldAndMessage) {
				vsToDisplay.addAll(validations.getPageValidations(getPage()));
			}
		}
		if (vsToDisplay.size() > 0) {
			writeLine("<table id='errorTable' class='errorTableStyle' border='1' cellpadding='0' cellspacing='0' width = '100%'>");
			writeLine("<thead>");
			writeLine("<tr>");
			// The header cell uses errorBackground converted by toHTMLString, so the error table
			// matches the colour of field cells that have errors.
			writeLine(new StringBuffer().append("<td style='background-color:").append(toHTMLString(errorBackground)).append("'>").toString());
			writeLine("<p><b>&nbsp;Errors</b>");
			writeLine("</td>");
			writeLine("</tr>");
			writeLine("</thead>");
			writeLine("<tbody>");
			writeLine("<tr>");
			writeLine("<td>");
			writeErrors(vsToDisplay);
			writeLine("</td>");
			writeLine("</tr>");
			writeLine("</tbody>");
			writeLine("</table>");
		}
	}

	private void writeErrors(List validations) {
		// Each validation becomes one list item holding its escaped message; when it names a form
		// field, a link first calls scrollToFieldOrSection with that name and shows the escaped
		// qualified field id.
		writeLine("<ul>");
		for (int i = 0; i < validations.size(); i++) {
			ValidationInfo vi = (ValidationInfo)validations.get(i);
			write("<li>");
			
			String fieldName = vi.getFormFieldName();
			if (!StringUtils.isEmpty(fieldName)) {
				String gotoFieldCall = new StringBuffer()
					.append("javascript:scrollToFieldOrSection(")
					.append("\"").append(fieldName).append("\"")
					.append(")")
					.toString();
				write(new StringBuffer()
						.append("<a href=")
						.append("'").append(gotoFieldCall).append("'")
						.append(">")
						.append(htmlText(vi.getQualifiedFieldId()))
						.append("</a>: ").toString());
			}
			writeLine(htmlText(vi.getMessage()));
		}
		writeLine("</ul>");
	
	}

	public String getActionString(String event, String parameters) {

		
		// Adds webform_event first, then the raw parameter text. With uri save, event Add and form
		// F, the result is javascript:submitForm("save?webform_event=Add","F").
		String newURI = appendParameter(uri, "webform_event", event);
		newURI = appendParameters(newURI, parameters);
		
		String formName = getFormName();
		StringBuffer sb = new StringBuffer()
				.append(quote(newURI))
				.append(",").append(quote(formName));
		return new StringBuffer()
			.append("javascript:submitForm(").append(sb.toString())
			.append(")")
			.toString();
		
	}
	
	private String appendParameter(String uri, String name, String value) {
		// A null name or value leaves the URI unchanged. Otherwise a "?" already present means the
		// pair is joined with the escaped ampersand, so go?a=1 plus event=Next becomes
		// go?a=1&amp;event=Next.
		if (name == null || value == null) {
			return uri;
		}
		String newURI;
		if (uri.indexOf("?") != -1) {
			newURI = uri + URL_AMPERSAND + name + "=" + value;
		} else {
			newURI = uri + "?" + name + "=" + value;
		}
		return newURI;
	}

	/**
	 * The ampersand is entity-escaped because these URLs are written into HTML attributes.
	 */
	private static final String URL_AMPERSAND = "&amp;";

	private String appendParameters(String uri, String parameters) {
		// The parameter text is added verbatim, so it must already be a ready-made query fragment
		// such as a=1&amp;b=2.
		if (parameters == null) {
			return uri;
		}
		String newURI;
		if (uri.indexOf("?") != -1) {
			newURI = uri + URL_AMPERSAND + parameters;
		} else {
			newURI = uri + "?" + parameters;
		}
		return newURI;
	}

	public void formButtons() {
		
		String formName = getFormName();
		
		// Each button passes the uri, the form name and an action keyword to submitWithAction.
		String nextPage = new StringBuffer()
			.append("\"").append(uri).append("\", ")
			.append("\"").append(formName).append("\", ")
			.append("\"NextPage\"").toString();	
		String previousPage = new StringBuffer()
			.append("\"").append(uri).append("\", ")
			.append("\"").append(formName).append("\", ")
			.append("\"PreviousPage\"").toString();
		String finish = new StringBuffer()
			.append("\"").append(uri).append("\", ")
			.append("\"").append(formName).append("\", ")
			.append("\"Submit\"").toString();
		writeLine("<br/><br/>");
		writeLine("<center>");
		// Previous appears only after page 1, Next only before the last page, and Finish always,
		// so on page 1 of 3 only Next and Finish are written.
		if (getPage() > 1) {
			writeLine(new StringBuffer()
					.append("<a href='")
					.append("javascript:submitWithAction(").append(previousPage).append(")'")
					.append(">Previous</a>").toString());
		}
		if (getPage() < pageCount) {
			writeLine(new StringBuffer()
				.append("<a href='")
				.append("javascript:submitWithAction(").append(nextPage).append(")'")
				.append(">Next</a>").toString());
		}
		writeLine(new StringBuffer()
				.append("<a href='")
				.append("javascript:submitWithAction(").append(finish).append(")'")
				.append(">Finish</a>").toString());
		writeLine("</center>");
	}

	public void endForm() {
		// Hidden fields go last inside the form, and the buffer is cleared so nothing carries
		// over; the init script is written after the closing tag.
		writeLine(hiddenFieldsText.toString());
		hiddenFieldsText.setLength(0);
		writeLine("</form>");
		generateInitComponents();
	}

	public List getErrors(String errorsType) {
		// The type is compared case-sensitively with message and all; any other type returns the
		// shared immutable empty list, and a null type throws NullPointerException.
		if (errorsType.equals("message")) {
			return validations.getMessageValidations();
		} else if (errorsType.equals("all")) {
			return getValidations();
		} else {
			return Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * @param errorBackground The errorBackground to set.
	 */
	public void setErrorBackground(Color errorBackground) {
		// Passing null turns off the background on field error cells in renderDataField.
		this.errorBackground = errorBackground;
	}
	
	public void setProperty(String property, String value) {
		// Property names are matched ignoring case. Boolean.valueOf gives true only for true in
		// any case, so any other value, null included, sets an explicit false override rather than
		// clearing it; an unknown property is only logged.
		if (property.equalsIgnoreCase("showFormTitle")) {
			setShowFormTitleAttr(Boolean.valueOf(value));
		} else if (property.equalsIgnoreCase("showPageTitle")) {
			setShowPageTitleAttr(Boolean.valueOf(value));
		} else if (property.equalsIgnoreCase("emitCSS")) {
			setEmitStylesAttr(Boolean.valueOf(value));
		} else {
			log.error(new StringBuffer().append("Unrecognized Web Form property:").append(property).toString());
		}
	}
	
	public String getCurrentPageField() {
		// These accessors prepend fieldPrefix, so the names read back here match the hidden fields
		// that startForm and addHiddenPageField write.
		return getPrefixedName(CURRENT_PAGE_FIELD);
	}
	
	public String getOtherPageField() {
		return getPrefixedName(OTHER_PAGE_FIELD);
	}
	
	public String getReadOnlyField() {
		return getPrefixedName(READ_ONLY_FIELD);
	}
	
	public String getWebformFormatField() {
		return getPrefixedName(WEBFORM_FORMAT_FIELD);
	}
	
	/**
	 * Class that keeps track of layout information
	 * for Web Form tables.
	 */
	static class TableLayout {
		/**
		 * Context that receives this layout's output; write and writeLine forward to it.
		 */
		WebFormContext pc;
		/**
		 * Number of logical columns; each is a label cell plus a field cell, so a row spans twice
		 * this many HTML cells.
		 */
		int columns;
		/**
		 * True when no table row is open; startRowIfNew opens a row only in that state.
		 */
		boolean newRow = true;
		/**
		 * The initializer runs while columns is still 0, so the real starting value is set by the
		 * constructor.
		 */
		int remainingColumns = columns;
		/**
		 * Holds width pairs: index 2k is the label width and 2k+1 the field width of logical
		 * column k, so its length is columns*2.
		 */
		String[] columnWidths;
		
		TableLayout(WebFormContext pc, int columns, String[] columnWidths) {
			this.columnWidths = columnWidths;
			this.pc = pc;
			this.columns = columns;
			this.remainingColumns = columns;
			if (columnWidths.length != columns*2) {
				new IllegalArgumentException(
						new StringBuffer().append(columns*2).append("!=").append(columnWidths.length).toString());
			}
		}
		
		WebFormContext getWebFormContext() {
			return pc;
		}

		boolean isNewRow() {
			return newRow;
		}
		
		void startRowIfNew() {
			// Opens a row only when none is open, which lets consecutive fields share a row until
			// the columns run out.
			if (isNewRow()) {
				startRow();
			}
		}
		
		void startRowIfNew(String attributes) {
			if (isNewRow()) {
				startRow(attributes);
			}
		}
		
		void startRow() {
			startRow(null);
		}
		
		void startRow(String attributes) {
			// Attributes are inserted as given, for example style='display:none' for rows that
			// must be hidden; opening a row restores the full column count.
			if (attributes != null) {
				writeLine(new StringBuffer().append("<tr ").append(attributes).append(">").toString());
			} else {
				writeLine("<tr>");
			}
			newRow = false;
			remainingColumns = columns;
		}
		
		void endRow() {
			// Closing a row also restores the full column count, so the next field starts at
			// column 0.
			writeLine("</tr>");
			newRow = true;
			remainingColumns = columns;
		}

		void startColumn(String attributes) {
			if (attributes != null) {
				writeLine(new StringBuffer().append("<td ").append(attributes).append(">").toString());
			} else {
				writeLine("<td>");
			}
		}

		void endColumn() {
			writeLine("</td>");
		}
		
		void decrementColumns(int span) {
			// With 3 columns and a field spanning 2, one column remains; a following field of span
			// 2 then fails isAvailableColumns and its row is closed first.
			remainingColumns -= span;
			newRow = false;
		}
		
		boolean isAvailableColumns(int span) {
			// A field fits when its span is no larger than the columns left in the current row.
			if (remainingColumns >= span) {
				return true;
			} else {
				return false;
			}
		}
		
		int getNumberOfColumns() {
			return columns;
		}
		
		void finishRow() {
			// Closes only a row that is open, so calling it twice, or right after endRow, writes
			// nothing more.
			if (!newRow) {
				endRow();
			}
		}
		
		void finishTable() {
			// Closes the last open row; the table element itself is closed by the caller.
			finishRow();
		}
		
	    protected void write(String s) {
	    	pc.write(s);
	    }
	    
	    protected void writeLine(String s) {
	    	pc.writeLine(s);
	    }

		String getLabelColumnWidth() {
			// The index is the number of columns already used in the row: with 3 columns and 2
			// remaining it is column 1, so columnWidths[2]. It must be read before
			// decrementColumns, as renderWebFormField does.
			int columnNum = columns - remainingColumns;
			return columnWidths[columnNum*2];
		}
		
		String getFieldColumnWidth() {
			// Same column index as the label width, shifted by one: column 1 reads
			// columnWidths[3].
			int columnNum = columns - remainingColumns;
			return columnWidths[columnNum*2 + 1];
		}
	}
	
	public void formBody() {
		// Writes the outer table, an optional form title row and an optional page title row, each
		// spanning all label and field cells, then lays out the page's fields with a TableLayout
		// built from the page's column count and widths.
		int page = getPage();
		int noOfColumns = webFormUIDesignElement.getNOOfColumnsInPage(page);
		// double the number of columns, since each column has a label and a field.
		int colSpan = 2*noOfColumns;

		String formTitle = webFormOptions.getFormTitle();

		writeLine(new StringBuffer()
				.append("<table ")
				.append(getTableAttributes())
				.append(" width=\"100%\" ")
				.append(">").toString());
		boolean hasTitle = !StringUtils.isEmpty(formTitle);
		// Setting showFormTitleAttr overrides whether a title is present, so a true override
		// writes the row even when the title is empty.
		if (shouldShow(this.showFormTitleAttr, hasTitle)) {
			writeLine("<tr>");
			String formTitleStyle = getFormTitleStyle();
			// Without a configured title style the row gets fixed inline colours; otherwise only
			// the style class is used.
			if (formTitleStyle == null) {
				writeLine(new StringBuffer().append("<td colspan=\"").append(colSpan).append("\" bgcolor=\"#006699\" >").toString());
				writeLine(new StringBuffer().append("<p align=\"right\">").append("<b><font color=\"#ffffff\">").append(formTitle).append("</font></b>").append("</p>").toString());			
			} else {
				writeLine(new StringBuffer().append("<td colspan='").append(colSpan).append("' class='").append(formTitleStyle).append("'>").toString());
				writeLine(formTitle);
			}
			writeLine("</td>");
			writeLine("</tr>");
		}
	
		if (shouldShow(this.showPageTitleAttr, isShowPageTitle())) {
			writeLine("<tr>");
			String pageTitleStyle = getPageTitleStyle();
			// Every %p in the page title becomes the page number, so Step %p on page 2 reads Step
			// 2.
			String pageTitle = StringUtils.replace(webFormUIDesignElement.getPageTitle(page),"%p", Integer.toString(page));
			String pageTitleAttr = "";
			// With the prefix on, page 2 titled Step 2 shows Page 2 - Step 2, and an empty title
			// shows only Page 2.
			if (isShowPagePrefix()) {
				pageTitleAttr += "Page " + page;
				if (!StringUtils.isEmpty(pageTitle)) {
					pageTitleAttr += " - ";
				}
			}
			if (!StringUtils.isEmpty(pageTitle)) {
				pageTitleAttr += pageTitle;
			}
			if (pageTitleStyle == null) {
				write(new StringBuffer()
					.append("<td colspan=\"").append(colSpan).append("\" ").append("bgcolor=\"").append("#E0E0E0").append("\"")
					.append(">")
					.append("<b>").append(pageTitleAttr).append("</b>").toString());
				
			} else {
				write(new StringBuffer()
						.append("<td colspan=\"").append(colSpan).append("\" ").append("class=\"").append(pageTitleStyle).append("\"")
						.append(">")
						.append(pageTitleAttr)
						.toString());
			}
			writeLine("</td>");
			writeLine("</tr>");
		}
		
		TableLayout tableLayout = new TableLayout(this, noOfColumns, webFormUIDesignElement.getColumnWidthsInPage(page));
		
	    renderFields(tableLayout);

	    writeLine("</table>");
	}
	
	private boolean shouldShow(Boolean override, boolean defaultAttr) {
		// A null override means the default applies; a non-null override wins in both directions,
		// so false hides a part that is on by default.
		if (override == null) {
			// No override
			return defaultAttr;
		}
		return override;
	}
	
	private String getTableClassStyle() {
	    // Returns an empty string when no table style is set, so appending it adds nothing.
	    String tableStyle = "";
	    if (!StringUtils.isEmpty(webFormOptions.getTableInfo().getStyle())) {
	    	tableStyle += " class='"+webFormOptions.getTableInfo().getStyle()+"'";
	    }
		return tableStyle;
	}
	
	private String getPaddingSpacing() {
	    // Attribute text written into non-grid custom section tables before getTableAttributes
	    // adds its own.
	    UITableInfo tableInfo = webFormOptions.getTableInfo();
		return new StringBuffer()
			.append(" cellspacing='").append(tableInfo.getCellPadding()).append("' ")
		    .append("cellpadding='").append(tableInfo.getCellPadding()).append("' ")
			.append(" border='").append(tableInfo.getBorderSize()).append("'")
			.toString();
	}
	
	private String getTableAttributes() {
	    // Shared by the outer form table and custom section tables, so both use the same spacing,
	    // padding, border and class.
	    UITableInfo tableInfo = webFormOptions.getTableInfo();
		return new StringBuffer()
				.append(" cellspacing='").append(tableInfo.getCellSpacing()).append("' ")
			    .append("cellpadding='").append(tableInfo.getCellPadding()).append("' ")
				.append(" border='").append(tableInfo.getBorderSize()).append("'")
				.append(getTableClassStyle())
				.toString();
	}
	
	private String getPageTitleStyle() {
		return this.webFormOptions.getPageTitleStyle();
	}
	
	private String getFormTitleStyle() {
		return this.webFormOptions.getFormTitleStyle();
	}
	
	private boolean isShowPageTitle() {
		return this.webFormOptions.isShowPageTitle();
	}

	private boolean isShowPagePrefix() {
		return this.webFormOptions.isShowPagePrefix();
	}
	
	/**
	 * Skip to the beginning of the page, i.e after the page break.
	 * @param pageNumber
	 */
	DataFormat.InOrderIterator skipToPage(int pageNumber) {
		// Consumes fields through the (pageNumber-1)th page break, leaving the iterator at the
		// page's first field; for page 3 it stops after two breaks. With fewer breaks than that,
		// the iterator is left exhausted.
		int currentPage = 1; 
		DataFormat.InOrderIterator iterator = (DataFormat.InOrderIterator)uiDataFormat.inOrderIterator();
		while (iterator.hasNext() && currentPage < pageNumber) {
			DataField field = (DataField)iterator.next();
			if (field instanceof UIPageBreak) {
				currentPage++;
			}
		}
		return iterator;
	}
	
	void renderFields(TableLayout tableLayout) {
		// Only the page's first field is taken from the iterator; the rest of the page is walked
		// through the field lists of that field's format and its ancestors.
		DataFormat.InOrderIterator iterator = skipToPage(getPage());
		iterator.setDescendSection(false);
		// A page with no fields returns before finishTable, which is fine because no row has been
		// opened.
		if (!iterator.hasNext()) {
			// Page does not have any fields.
			return;
		}
		
		DataField field = (DataField)iterator.next();
		DataFormat df = field.getParentFormat();
		int startIndex = df.getFieldIndex(field);
		while (true) {
			// Parent info is rebuilt at every level so fields nested in sections get their section
			// object, element index and name prefix.
			FieldInfo startFieldParentInfo = computeStartFieldParentInfo(field);
			List fields = new ArrayList(df.getFields());
			// A true result means a page break ended the page; false means this format ran out,
			// and rendering climbs to the format that contains the enclosing section.
			if (renderFields(fields, startIndex, startFieldParentInfo, tableLayout, true, false)) {
				// finished page
				break;
			}
			// If the parent was a section, move past the section.
			DataFieldSection parentSection = df.getParentSection();
			if (parentSection == null) {
				// No more fields to display
				break;
			}
			df = parentSection.getParentFormat();
			int index = df.getFieldIndex(parentSection);
			// Climbing stops when the enclosing section is the last field of its parent format.
			if (index+1 >= df.getFieldCount()) {
				// No next field to display
				break;
			}
			startIndex = index + 1;
			field = df.getField(startIndex);
		}
		tableLayout.finishTable();
	}
	
	String getFieldValue(FieldInfo fieldInfo, String mangledName, UIDataField field) {
		String fieldValue = null;
		// Top-level fields are read by name alone; nested fields are read from their section
		// object at the current element index, both with the field's pattern from
		// WebFormDataAdapter.
		if (fieldInfo.isRoot()) {
			fieldValue = model.getValueAt(mangledName, WebFormDataAdapter.getFieldPattern(field));
		} else {
			fieldValue = model.getValueAt(fieldInfo.getSectionObject(), fieldInfo.getIndex(), mangledName, WebFormDataAdapter.getFieldPattern(field));
		}
		return fieldValue;
	}

	UIDataField getFieldByName(String fieldName) {
		// Returns null when the name does not resolve or resolves to a field that is not a
		// UIDataField.
		DataField field = getQualifiedFieldFromWebDataFormat(fieldName);
		if (field instanceof UIDataField) {
			return (UIDataField)field;
		}
		return null;
	}
	
	Object getSectionObject(FieldInfo fieldInfo, String mangledName) {
		Object sectionObject = null;
		// A top-level section is looked up by name; a nested one is looked up inside its parent
		// section object at the current element index.
		if (fieldInfo.isRoot()) {
			sectionObject = model.getSectionAt(mangledName);
		} else {
			sectionObject = model.getSectionAt(fieldInfo.getSectionObject(), fieldInfo.getIndex(), mangledName);
		}	
		return sectionObject;
	}

	/**
	 * Render the fields starting at the given index.
	 * @return true if a page break was reached
	 */
	boolean renderFields(List fields, int start, FieldInfo fieldInfo, TableLayout tableLayout, boolean display, boolean collapsed) {
		int fieldsSize = fields.size();
		// Stops and reports true at the first page break; group end markers are skipped, and
		// validations are looked up once per field from its form field name.
		for (int i = start; i < fieldsSize; i++) {
			DataField field = (DataField)fields.get(i);
			if (field instanceof UIPageBreak) {
				return true;
			}
			if (field instanceof UIFieldGroupEnd) {
				continue;
			}
			List validations = getValidations(getFormFieldName(fieldInfo, field), field);
			if (field instanceof UIDataSection) {
				// A page break inside a section ends the whole page, so the flag is passed
				// straight up.
				if (webFormSectionRenderer.renderWebFormSection((UIDataSection)field, fieldInfo, tableLayout, validations, display, collapsed)) {
					return true;
				}
			} else if (field instanceof UIFieldGroup) {
				UIFieldGroup fieldGroup = (UIFieldGroup)field;
				if (webFormSectionRenderer.renderWebFormSection(fieldGroup, fieldInfo, tableLayout, validations, display, collapsed)) {
					return true;
				}
				// Skip the fields already rendered inside the group
				List groupFields = new ArrayList();
				webFormSectionRenderer.prepareGroupFields(fieldGroup, groupFields);
				// The index moves past the group's collected members: for a group at 4 with three
				// members at 5 to 7, i becomes 7, and the loop's increment lands on the end marker
				// at 8, which is skipped.
				i += groupFields.size();
			} else if (field instanceof WebFormDataField) {
				// Any other WebFormDataField, including custom fields, goes to the field renderer,
				// which decides the row layout.
				webFormFieldRenderer.renderWebFormField((WebFormDataField)field, fieldInfo, tableLayout, validations, display, collapsed);
			}
		}
		return false;
	}

	/**
	 * Renders the fields in a grid layout
	 * @return true if a page break was reached
	 */
	boolean renderFieldsAsGrid(List fields, int start, FieldInfo fieldInfo, TableLayout tableLayout, boolean collapse) {
		// Each data field of one section element gets one colspan 1 cell in the current row; the
		// result is true when a page break stops the walk.
		boolean reachedPageBreak = false;
		int fieldsSize = fields.size();
		for (int i = start; i < fieldsSize; i++) {
			DataField field = (DataField)fields.get(i);
			if (field instanceof UIPageBreak ) {
				reachedPageBreak = true;
				break;
			}
			if (field instanceof UIDataSection) {
				// grid layout not supported
			} else if (field instanceof UIDataField) {
				UIDataField uiDataField = (UIDataField)field;
				String formFieldName = getFormFieldName(fieldInfo, field);
				String fieldValue = getFieldValue(fieldInfo, field.getMangledName(), uiDataField);
				List validations = getValidations(formFieldName, uiDataField);
				// Display is still decided per field and passed to the renderer, so a hidden field
				// in a grid still gets a cell.
				boolean display = shouldDisplayField(uiDataField, formFieldName, fieldValue);
				if (!collapse && shouldCollapseField(uiDataField, formFieldName, fieldValue) && 
					validations.size() == 0) {
					// collapsed fields are still rendered in a grid
				}
				tableLayout.startColumn("colspan='1'");					
				webFormFieldRenderer.showFieldRenderer(getFormName(), uiDataField, formFieldName, fieldValue, 
						display, validations);
				tableLayout.endColumn();
			}
		}
		return reachedPageBreak;
	}

	String htmlText(String text) {
		// Escapes the text as XML character data; null passes through unchanged.
		if (text != null) {
			return XMLUtils.fixXMLCharData(text);
		}
		return text;
	}
	
	class WebFormFieldRenderer {

		/**
		 * Render the web form field
		 * @param field 
		 * @param parentInfo
		 */
		void renderWebFormField(WebFormDataField field, FieldInfo parentInfo, TableLayout tableLayout, List validations, boolean display, boolean collapsed) {
	
			// Only data fields have a model value; for other field types the value stays null when
			// the display and collapse rules run.
			String fieldValue = null;
			if (field instanceof UIDataField) {
				UIDataField uiDataField = (UIDataField)field;
				fieldValue = getFieldValue(parentInfo, field.getMangledName(), uiDataField);
			}
			
			String formFieldName = getFormFieldName(parentInfo, field);
		
			// Validations force a field visible when the parent is visible. Because && binds
			// tighter than ||, a field is collapsed when its parent is, or when it is collapsible
			// and has no validations.
			boolean display1 = display && (shouldDisplayField(field, formFieldName, fieldValue) || validations.size() > 0);
			boolean collapsed1 = collapsed || shouldCollapseField(field, formFieldName, fieldValue) && validations.size() == 0;
			
			String colWidth = null, rendererWidth = null;
			if (display1) {
				// The open row is closed when the field's span no longer fits or the field is
				// marked to start a new row.
				if (!tableLayout.isAvailableColumns(field.getColumnSpan()) || field.isStartInNewRow()) {
					tableLayout.finishRow();
				}
				String rowStyle = null;
				if (collapsed1) {
					rowStyle = " style='display:none' ";
				}
				// A collapsed field still gets its row, hidden with display:none, so its renderer
				// output stays part of the form.
				tableLayout.startRowIfNew(rowStyle);
				// Widths are read before decrementColumns so they belong to the column where this
				// field starts.
				colWidth = tableLayout.getLabelColumnWidth();
				rendererWidth = tableLayout.getFieldColumnWidth();
				tableLayout.decrementColumns(field.getColumnSpan());
			}
			int level = field.getUIDepth();
			
			// When the field is not displayed, no row or column is touched and both widths stay
			// null.
			renderWebFormField(getFormName(), field, formFieldName, fieldValue, level, colWidth, rendererWidth, display1, collapsed1, validations, tableLayout);	
		}
	
		/**
		 * Render the Web Form field.
		 * @param field
		 * @param level
		 */
		void renderWebFormField(String formName, 
				WebFormDataField field, String formFieldName, String fieldValue, 
				int level, String colWidth, String rendererWidth, boolean display, boolean collapsed,
				List validations, TableLayout tableLayout) {
			
			if (field instanceof UIDataField) {
				renderDataField(formName, (UIDataField)field, formFieldName, fieldValue, level, colWidth, rendererWidth, display, collapsed, validations, tableLayout);

			}
			if (field instanceof UICustom) {
				renderCustomField(formName, (UICustom)field, level);
			}
		}
		/**
		 * Render a data field together with its label.
		 * @param uiDataField
		 * @param paragraphLevel
		 */
	
		void renderDataField(String formName, UIDataField uiDataField, String formFieldName, String fieldValue, 
				int paragraphLevel, String colWidth, String rendererWidth, boolean display, boolean collapse, List validations, TableLayout tableLayout) {
			int labelPosition = uiDataField.getLabelPosition();
			if (display) {
				int labelColSpan = 0;
				int rendererColSpan = 0;
				
				
				// label on top of the field
				if (labelPosition == 3) {
					// For a field spanning 2 columns, label position 3 gives the label all 4 cells
					// and the renderer none, so the renderer goes into the label cell after a line
					// break; any other position gives the label 1 cell and the renderer 3.
					labelColSpan = uiDataField.getColumnSpan() * 2;
					rendererColSpan = 0;
				} else {
					labelColSpan = 1;
					rendererColSpan = uiDataField.getColumnSpan() * 2 - labelColSpan;
				}
				String labelId = generateFieldLabelId(formFieldName);
				String rendererId = generateFieldRendererId(formFieldName);
				String style = " ";
				String labelForAttr = "id='" + labelId + "' ";
				boolean hasErrors = validations.size() > 0;
				// The same error style string is applied to the label cell and the renderer cell.
				if (hasErrors && errorBackground != null) {
					String errorColor = toHTMLString(errorBackground);
					style = new StringBuffer().append(" style='background-color: ").append(errorColor).append("' ").toString(); 
				}
				if (errorStyle.equals(WebFormErrorStyle.TEXT)) {
					// In TEXT style the messages are written in a row of their own, spanning the
					// label and renderer cells, before the field's cells.
					if (hasErrors) {
						writeLine("<tr><td "+style + "colspan=" + quote(labelColSpan + rendererColSpan) + ">");
						writeFieldValidations(validations);
						writeLine("</td></tr>");
					}
				}
	
				String labelStyle = getLabelColumnStyle(uiDataField);
				String labelStyleAttr = "";
				if (labelStyle != null) {
					labelStyleAttr = " class='" + labelStyle + "'";
				}
				String collapseStyle = "";
				if (collapse) {
					collapseStyle = " style='display:none' ";
				}
				String width = "";
				if (colWidth != null) {
					width = " width='"+colWidth+"' ";
				}
				// Cell attributes combine the label id, error background, colspan, style class,
				// collapse style and width.
				tableLayout.startColumn(labelForAttr + style + " colspan=" + quote(labelColSpan) +
						labelStyleAttr +
						collapseStyle +
						width); 
				// The paragraph opened here is closed by endField in both branches below, before
				// its cell ends in the separate-cell case.
				startField(paragraphLevel, labelPosition, getLabelStyle(uiDataField));
				// Write image icon for Field
				String fieldImageName = uiDataField.getImageName();
				addImageIconTag(fieldImageName);
	
				write(htmlText(getLabel(uiDataField)));
				writeMandatoryMarker(uiDataField);
				// A nonzero renderer span means the label cell is closed and the renderer gets a
				// cell of its own with its id, style class and width.
				if (rendererColSpan != 0) {
					endField();
					tableLayout.endColumn();
					String rendererIdStr = "id='" + rendererId + "' "; 
					String fieldRendererStyle = getRendererColumnStyle(uiDataField);
					String fieldRendererStyleAttr = "";
					if (fieldRendererStyle != null) {
						fieldRendererStyleAttr = " class='" + fieldRendererStyle + "'";
					}
					if (rendererWidth != null) {
						tableLayout.startColumn(rendererIdStr + fieldRendererStyleAttr + style + collapseStyle
								+ " colspan=" +  quote(rendererColSpan) + "width='"+rendererWidth+"' ");
					} else {
						tableLayout.startColumn(rendererIdStr + fieldRendererStyleAttr + style + collapseStyle
								+ " colspan=" +  quote(rendererColSpan));
					}
					showFieldRenderer(formName, uiDataField, formFieldName, fieldValue, display, validations);
				} else {
					write("<br/>");
					showFieldRenderer(formName, uiDataField, formFieldName, fieldValue, display, validations);
					endField();
				}
				tableLayout.endColumn();
			} else {
				// A field that is not displayed still goes through showFieldRenderer with display
				// false, so the renderer chosen for that case writes its output and custom
				// component scripts are still collected.
				showFieldRenderer(formName, uiDataField, formFieldName, fieldValue, display, validations);
			}
		}
	
		private void writeMandatoryMarker(UIDataField uiDataField) {
			String mandatoryMarker = "*";
			// The red asterisk is written only when the marker is enabled and the field is not
			// optional.
			if (showMandatoryMarker) {
				if (!uiDataField.isOptional()) {
					write("<span style='color: red'>");
					write(mandatoryMarker);
					write("</span>");
				}
			}
		}
	
		void showFieldRenderer(String formName, UIDataField field, String formFieldName, String fieldValue, boolean display, List validations) {
			// The renderer is chosen by getFieldRenderer from the field and the display flag.
			FieldRenderer fieldRenderer = getFieldRenderer(field, display);
			fieldRenderer.render(formName, field, formFieldName, fieldValue, validations);
			if (fieldRenderer instanceof CustomFieldRenderer) {
				CustomProperties customFieldProperties = (CustomProperties)field.getFieldRendererProperties();	
				// The component type is the text between Custom ( and ) in the renderer name, so
				// Custom (Slider) names Slider; an unknown type queues no scripts.
				String customType = StringUtils.midStr(field.getRenderer(), "Custom (", ")");
				CustomComponent customComponent = webFormOptions.getCustomComponentManager().getCustomComponent(customType);
				if (customComponent != null) {
					String componentInitText = customComponent.getInitScript();
					Map propertiesMap = new HashMap();
					propertiesMap.put("FormName", formName);
					propertiesMap.put("FieldName", formFieldName);
					// Added after FormName and FieldName, so a custom property with either name
					// replaces the generated value in the expanded scripts.
					propertiesMap.putAll(customFieldProperties.getValueMap().toMap());
					componentInitText = TextFieldRenderer.preProcessLink(componentInitText, propertiesMap, field);
					// Queued for generateInitComponents, which endForm calls after the form is
					// closed.
					componentsInits.add(componentInitText);
					String componentFinishText = customComponent.getFinishScript();
					componentFinishText = TextFieldRenderer.preProcessLink(componentFinishText, propertiesMap, field);
					componentsFinish.add(componentFinishText);
				}
			
			}
			// Error markers and descriptions are written only for displayed fields.
			if (display) {
				boolean hasErrors = validations.size() > 0;
				if (hasErrors) {
					generateErrorToolTip(validations, false, formFieldName);
				}
				if (showDescription) {
					String fieldDescription = field.getFieldDescription();
					if (!StringUtils.isEmpty(fieldDescription)) {
						writeLine("<span class=\"descriptionstyle\" >");
						writeLine(fieldDescription);
						writeLine("</span>");
					}
				}
			}
		}
	
		void renderCustomField(String formName, UICustom customField, int paragraphLevel) {
			// Writes the cell directly with the raw custom text, spanning twice the column span;
			// the caller has already subtracted that span from the layout.
			int colSpan = customField.getColumnSpan() * 2;
			writeLine("<td colspan=\"" + colSpan + "\">");
			write(customField.getCustomText());
			writeLine("</td>");
		}
	}
	private String generateFieldId(String formFieldName) {
		// Turns order into order_Id, the id of the section header cell.
		return formFieldName + ID_SUFFIX;
	}
	
	private String generateSectionInstanceId(String formFieldName, int index) {
		// Element 2 of order gives order-INDX-2-_InstanceId; renderSectionHeader and
		// renderSectionInstanceHeader build matching ids.
		return formFieldName + "-INDX-" + index + "-" + INSTANCE_ID_SUFFIX;
	}
	
	private String generateFieldLabelId(String formFieldName) {
		return formFieldName + LABEL_ID_SUFFIX;
	}
	
	private String generateFieldRendererId(String formFieldName) {
		return formFieldName + RENDERER_ID_SUFFIX;
	}
	
	private void addImageIconTag(String fieldImageName) {
		// An image tag is written only when the name is registered with the image manager and has
		// a file name; otherwise nothing is written.
		if (StringUtils.isNotEmpty(fieldImageName)) {					
			HTMLImageManager htmlImageManager = webFormOptions.getHTMLImageManager();
			HTMLImageManager.ImageInfo imageInfo = htmlImageManager.getImageInfo(fieldImageName);
			if (imageInfo != null && imageInfo.getImageFileName() != null) {
				String imageLocation = imageInfo.getImageFileName();
				write(new StringBuffer().append("<img src='").append(imageLocation).append("' style='border:0px' alt=''/>").toString());
			}
		}
	}
	
	/**
	 * Class that renders a Section.
	 */
	class WebFormSectionRenderer {
		private static final String EMPTY_NODE = "emptynode.gif";

		boolean renderWebFormSection(UIFieldGroupBase section, FieldInfo parentInfo, TableLayout tableLayout, List validations, boolean display, boolean collapsed) {
			// The open row is closed first, so a section always starts on a new row; display and
			// collapse follow the same rules as fields, with validations forcing the section
			// visible.
			String formFieldName = getFormFieldName(parentInfo, section);
			
			Object sectionObject = null;
			if (section instanceof UIDataSection) {
				// Only data sections have a model object; field groups keep null.
				sectionObject = getSectionObject(parentInfo, section.getMangledName());
			}
			tableLayout.finishRow();
			boolean display1 = display && (shouldDisplaySection(section, formFieldName, sectionObject) || validations.size() > 0);
			boolean collapsed1 = collapsed || shouldCollapseSection(section, formFieldName, sectionObject) && validations.size() == 0;
			
			if (display1 && section.isShowSectionHeader()) {
				String rowStyle = null;
				// The header row is hidden only when an enclosing section is collapsed, so a
				// section collapsed on its own keeps its header, and renderSectionHeader shows the
				// expand image for it.
				if (collapsed) {
					rowStyle = " style='display:none' ";
				}
				tableLayout.startRow(rowStyle);
				int noColumns = tableLayout.getNumberOfColumns();
				renderSectionHeader(getFormName(), section, sectionObject, formFieldName, section.getUIDepth(), noColumns, validations, tableLayout, collapsed, collapsed1);
				tableLayout.endRow();
				
			}
			boolean hasCustomLayout = section.isCustomSectionLayout();
			TableLayout newTableLayout = tableLayout;
			int noOfColumnsInSection = section.getNoOfColumns();
			// The grid style gives a margin layout, the field group style a fieldset layout.
			boolean setMarginLayout = hasCustomLayout && section.getCustomLayoutStyle() == UIFieldGroupBase.GRID_STYLE;
			boolean setFieldSet = hasCustomLayout && section.getCustomLayoutStyle() == UIFieldGroupBase.FIELD_GROUP_STYLE;
			String sectionWidth = "100%";
			if (display1 && hasCustomLayout) {
				// The custom layout sits in one cell spanning every cell of the parent row,
				// colspan 6 for a 3-column parent.
				tableLayout.startColumn("colspan=" +  quote(tableLayout.getNumberOfColumns()*2));
				// Children are laid out with the section's own column count and widths,
				// independent of the parent layout.
				newTableLayout = new TableLayout(tableLayout.getWebFormContext(), noOfColumnsInSection, section.getColumnWidths());
				if (setFieldSet) {
					writeLine("<fieldset>");
					String sectionLabelClass = section.getLabelStyle();
					write(new StringBuffer().append("<legend class='").append(sectionLabelClass).append("'>").toString());
					write(htmlText(section.getSectionHeaderLabel()));
					writeLine("</legend>");
				}
					
				write("<table ");
				if (setMarginLayout) {
					// The grid style indents the nested table by depth: depth 2 gives a 16px left
					// margin, and depth 1 gives none.
					int margins = getMargin(section.getUIDepth());
					if (margins > 0) {
						write(new StringBuffer().append(" style=\"margin-left: ").append(margins).append("px\"").toString());
					}
				} else {
					
					write(" width="+quote(sectionWidth));
					write(getPaddingSpacing());
				}
			    write(getTableAttributes());
				writeLine(">");
			}
			// Children go into the nested layout, which is the parent layout itself when the
			// section has no custom layout.
			boolean reachedPageBreak = renderGroupFields(section, formFieldName, sectionObject, setMarginLayout, display1, collapsed1, newTableLayout, parentInfo);
			// The nested table, fieldset, cell and row are closed only when they were opened
			// above.
			if (display1) {
				if (hasCustomLayout) {
					newTableLayout.finishTable();
					writeLine("</table>");
					if (setFieldSet) {
						writeLine("</fieldset>");
					}
					tableLayout.endColumn();
					tableLayout.endRow();
				}
			
			}
			return reachedPageBreak;
		}
		
	
		/**
		 * render Section's fields
		 * @param section
		 * @param formFieldName
		 * @param marginLayout whether the fields are rendered as a grid
		 */
		private boolean renderGroupFields(UIFieldGroupBase section, 
				String formFieldName, Object sectionObject, boolean marginLayout, boolean display, boolean collapsed,
				TableLayout tableLayout, FieldInfo parentInfo) {
			boolean reachedPageBreak = false;
			List fields = getAllFieldsInGroup(section);
			if (section instanceof UIDataSection) {
				// The parent of the section's fields is sections repeating segment.
				int secElements = model.getElementCount(sectionObject);
				// A data section with no elements gets one blank element added to the model, so
				// its fields are still shown for entry; this changes the model.
				if (secElements == 0) {
					// Create empty element and show it
					model.addSectionElement(sectionObject);				
					secElements = model.getElementCount(sectionObject);				
				} 
				FieldInfo fieldInfo = new FieldInfo();
				fieldInfo.setSectionObject(sectionObject);
				String fieldName = formFieldName;
				// The element count is always queued as a hidden field named with $seccount, even
				// when the section is hidden, so 3 elements give the value 3.
				writeSectionHiddenField(fieldName + "$seccount", secElements);
				if (display) {
					// Grid layout writes one header row of field labels, then one row per element,
					// and returns without the per-element loop below.
					if (marginLayout) {
						writeLine("<tr>");
						for (int fieldCount = 0; fieldCount < fields.size(); fieldCount++) {
							DataField df = (DataField)fields.get(fieldCount);
							tableLayout.startColumn("class="+quote(section.getBackgroundStyle()));
							if (df instanceof UIDataField) {
								UIDataField uiDataField = (UIDataField)df;
								writeLine(htmlText(getLabel(uiDataField)));
							}
							tableLayout.endColumn();
						}
						writeLine("</tr>");
						for (int j = 0; j < secElements; j++) {
							tableLayout.startRow();
							fieldInfo.setIndex(j);
							// Each element gets its own name prefix, so the same field in
							// different elements gets a distinct form name.
							fieldInfo.setPrefix(FieldNameSynthesizer.getFormSectionElementName(fieldPrefix, fieldName, j));
							reachedPageBreak = renderFieldsAsGrid(fields, 0, fieldInfo, tableLayout, collapsed);
							tableLayout.finishRow();
						}	
						// Only the last element's page-break flag is returned.
						return reachedPageBreak;
					} 
				}
				for (int i = 0; i < secElements; i++) {
					fieldInfo.setIndex(i);
					fieldInfo.setPrefix(FieldNameSynthesizer.getFormSectionElementName(fieldPrefix, fieldName, i));
					// Separator headers are written from the second element on, numbered i+1 of
					// the total, so the first element sits under the section header.
					if (i > 0 && section.isSectionInstanceSeparator()) {
						tableLayout.startRow();
						renderSectionInstanceHeader(getFormName(), section, fieldName, section.getUIDepth(), tableLayout.getNumberOfColumns(), Collections.EMPTY_LIST, 
								tableLayout, collapsed, collapsed, i+1, secElements);
						tableLayout.endRow();
					}
					// The flag is overwritten for each element, so the last element decides what
					// is returned.
					reachedPageBreak = renderFields(fields, 0, fieldInfo, tableLayout, display, collapsed);
					tableLayout.finishRow();
				}
			} else {
				reachedPageBreak = renderFields(fields, 0, parentInfo, tableLayout, display, collapsed);
			}
			return reachedPageBreak;
		}

		private void writeSectionHiddenField(String name, int count) {
			writeHiddenField(name, new StringBuffer().append(count).toString());
		}
	
		private List getAllFieldsInGroup(UIFieldGroupBase section) {
			// Data sections use the field list of their own format; field groups take the sibling
			// fields that follow them in the parent format.
			List fields = new ArrayList();
			if (section instanceof UIDataSection) {
				fields.addAll(((UIDataFormat)section.getSectionFormat()).getFields());
			} else if (section instanceof UIFieldGroup) {
				prepareGroupFields((UIFieldGroup)section, fields);
			}
			return fields;
		}
	
		private void prepareGroupFields(UIFieldGroup fieldGroup, List fieldList) {
			// Nested group starts raise the counter and end markers lower it, and a page break
			// also stops the scan. For G1, a, G2, b, End, c, End it collects a, G2, b, End, c;
			// renderFields skips the nested End.
			DataFormat parentFormat = fieldGroup.getParentFormat();
			int startPos = parentFormat.getFieldIndex(fieldGroup) + 1;
			int groupCnt = 1;
			for (int i = startPos; i < parentFormat.getFieldCount(); i++) {
				DataField field = parentFormat.getField(i);
				if (field instanceof UIFieldGroupEnd) {
					groupCnt--;
					if (groupCnt == 0) {
						break;
					}
				} else if (field instanceof UIFieldGroup) {
					groupCnt++;
				}
				if (field instanceof UIPageBreak) {
					break;
				}
				fieldList.add(field);
			}
		}

		void renderSectionHeader(String formName, UIFieldGroupBase section, Object sectionObject, String formFieldName, int level, int noOfColumns, List validations, TableLayout tableLayout, boolean collapse, boolean collapsedSection) {
			// Save the index to support scrolling to sections
			int numberOfItems = model.getElementCount(sectionObject);
			// When this section is the goto target, the script names the last element's separator
			// header when separators are used and there is more than one element, otherwise the
			// section header.
			if (formFieldName.equals(goToSectionId)) {
				// Get the id for the section to be used for scrolling
				String lastAddedId;
				// With 3 elements the last index is 2, so a section named order targets
				// order-INDX-2-_InstanceId.
				int lastIndex = numberOfItems - 1;
				if (section.isSectionInstanceSeparator() && lastIndex > 0) {
					lastAddedId = generateSectionInstanceId(formFieldName, lastIndex);
				} else {
					lastAddedId = generateFieldId(formFieldName);
				}
				generateGoToId(lastAddedId);
			}
			if (section.isShowSectionHeader()) {
				String sectionStyle = section.getBackgroundStyle();
				String formFieldId = generateFieldId(formFieldName);
				String idAttr = " id='" + formFieldId +"' ";
				String attributes = idAttr + "colspan=" + quote(noOfColumns * 2);
				if (sectionStyle != null) {
					attributes += " class=" + quote(sectionStyle);
				}
				if (collapse) {
					attributes += " style='display:none' ";
				}
				String addCollapseButtons = "";
				// The add and delete buttons appear only for repeating sections when the form is
				// not read-only.
				boolean displayButtons = section.isRepeating() && !isReadOnly();
				if (displayButtons) {
						addCollapseButtons = " align='right'";
				}
				tableLayout.startColumn(attributes);
				if (displayButtons) {
					// Since we need to right justify the buttons.
					// create a table inside the cell with the buttons.
					// This will cause the buttons to be right justified.
					// but without changing the alignment of the section label.
					writeLine("<table border='0' cellpadding='0' cellspacing='0' width='100%'><tbody><tr><td>"); 
				}
				startField(level, 1, getLabelStyle(section));
				if (displayExpandButton) {
					HTMLImageManager htmlImageManager = webFormOptions.getHTMLImageManager();
					HTMLImageManager.ImageInfo expandImageInfo = htmlImageManager.getImageInfo("Expand");
					HTMLImageManager.ImageInfo collapseImageInfo = htmlImageManager.getImageInfo("Collapse");
					// The toggle is written only when both images are registered and the section
					// is collapsible; a collapsed section shows the expand image, an expanded one
					// the collapse image.
					if (expandImageInfo != null && collapseImageInfo != null) {
						if (section.isCollapsible()) {
							String expandCollapseCall = new StringBuffer()
								.append("\"").append(uri).append("\", ")
								.append("\"").append(formName).append("\", ")
								.append("\"").append(formFieldName).append("\"").toString();	
							String action = new StringBuffer()
							.append("'javascript:collapseExpandSection(")
							.append(expandCollapseCall)
							.append(")'")
							.toString();
							String imageFile = collapseImageInfo.getImageFileName();
							if (collapsedSection) {
								imageFile = expandImageInfo.getImageFileName();
							}
							
							write(new StringBuffer()
								.append("<a href=").append(action).append(">")
								.append("<img src='").append(imageFile).append("' style='border:0px' alt=''/>")
								.append("</a>").toString());		
						} 
					}
				}
				String fieldImageName = section.getImageName();
				addImageIconTag(fieldImageName);
				write(htmlText(section.getSectionHeaderLabel()));
				// The error marker for the section uses the header cell id, which also becomes the
				// goto target when none is set.
				if (validations.size() > 0) {
					generateErrorToolTip(validations, true, formFieldId);
				}
				endField();
				if (displayButtons) {
					write("</td>");
					write("<td"+addCollapseButtons+">");
					String sectionCall = new StringBuffer()
						.append("\"").append(uri).append("\", ")
						.append("\"").append(formName).append("\", ")
						.append("\"").append(formFieldName).append("\"").toString();	
					String addSectionEle = new StringBuffer()
					.append("javascript:addSectionElement(")
					.append(sectionCall)
					.append(")")
					.toString();
					String deleteSectionEle = new StringBuffer()
					.append("javascript:deleteSectionElement(")
					.append(sectionCall)
					.append(")")
					.toString();
					String nextSectionEle = new StringBuffer()
					.append("javascript:nextSectionElement(")
					.append(sectionCall)
					.append(", 0)")
					.toString();
					String previousSectionEle = new StringBuffer()
					.append("javascript:previousSectionElement(")
					.append(sectionCall)
					.append(", 0)")
					.toString();
					CustomLookUp prevLookUp = webFormOptions.getPreviousSectionLookup();
					if (section.isSectionInstanceSeparator()) {
						CustomLookUp nextLookUp = webFormOptions.getNextSectionLookup();
						if (nextLookUp != null) {
							if (numberOfItems > 1) {
								// Only display the next button if there's more than one element.
								TextFieldRenderer.handleCustomLookup(nextLookUp, nextLookUp.getStyle(), nextSectionEle, (numberOfItems > 1), WebFormGenerator.this);
							}
						}
					}
					CustomLookUp addLookUp = webFormOptions.getAddSectionLookup();
					// Add and remove buttons are written for every editable repeating section,
					// whatever the element count.
					TextFieldRenderer.handleCustomLookup(addLookUp, addLookUp.getStyle(), addSectionEle, true, WebFormGenerator.this);
					CustomLookUp deleteLookUp = webFormOptions.getRemoveSectionLookup();
					TextFieldRenderer.handleCustomLookup(deleteLookUp, deleteLookUp.getStyle(), deleteSectionEle, true, WebFormGenerator.this);
					write("</td>");
					write("</tr>");
					write("</tbody>");
					write("</table>");
				}
				tableLayout.endColumn();
			}
		}
	
		/**
		 * Display the section instance header
		 */
		void renderSectionInstanceHeader(String formName, UIFieldGroupBase section, String formFieldName, int level, int noOfColumns, List validations, TableLayout tableLayout, boolean collapse, boolean display, int index, int numberOfItems) {
			// The index is 1-based for display but 0-based in the id and script calls, so the
			// second element shows (2 of 3) and its id uses 1.
			if (section.isShowSectionHeader()) {
				String sectionStyle = section.getBackgroundStyle();
				String formFieldId = generateSectionInstanceId(formFieldName, index-1);
				String idAttr = " id='" + formFieldId +"' ";
				String attributes = idAttr + "colspan=" + quote(noOfColumns * 2);
				if (sectionStyle != null) {
					attributes += " class=" + quote(sectionStyle);
				}
				if (collapse) {
					attributes += " style='display:none' ";
				}
				tableLayout.startColumn(attributes);
				// Since we need to right justify the buttons.
				// create a table inside the cell with the buttons.
				// This will cause the buttons to be right justified.
				// but without changing the alignment of the section label.
				String addCollapseButtons = " align='right'";
				boolean displayButtons = section.isRepeating() && !isReadOnly();
				if (displayButtons) {
					writeLine("<table border='0' cellpadding='0' cellspacing='0' width='100%'><tbody><tr><td>"); 
				}
				startField(level, 1, getLabelStyle(section));
				if (section.isCollapsible()) {
					// A 16px spacer is written where the section header has its expand button.
					write("<span style='margin-left:16px'/>");
				}
				String fieldImageName = section.getImageName();
				addImageIconTag(fieldImageName);
				write(htmlText(section.getSectionHeaderLabel()));
				write(new StringBuffer().append("<span style='font-weight: normal'>").append("  (" + index + " of " + numberOfItems +")</span>").toString());
				endField();
				if (displayButtons) {
					write("</td>");
					write("<td"+addCollapseButtons+">");
					String sectionCall = new StringBuffer()
						.append("\"").append(uri).append("\", ")
						.append("\"").append(formName).append("\", ")
						.append("\"").append(formFieldName).append("\"").toString();	
					String nextSectionEle = new StringBuffer()
							.append("javascript:nextSectionElement(")
							.append(sectionCall)
							.append(", ")
							.append(index-1)
							.append(")")
							.toString();
					String previousSectionEle = new StringBuffer()
								.append("javascript:previousSectionElement(")
								.append(sectionCall)
								.append(", ")
								.append(index-1)
								.append(")")
								.toString();
					CustomLookUp prevLookUp = webFormOptions.getPreviousSectionLookup();
					// Previous appears after the first element and next before the last, so for 3
					// elements the second shows both and the third only previous.
					if (prevLookUp != null && index-1 > 0) {
						TextFieldRenderer.handleCustomLookup(prevLookUp, prevLookUp.getStyle(), previousSectionEle, (index-1 > 0), WebFormGenerator.this);
					}
					CustomLookUp nextLookUp = webFormOptions.getNextSectionLookup();
					if (nextLookUp != null) {
						if (index-1 < numberOfItems-1) {
							TextFieldRenderer.handleCustomLookup(nextLookUp, nextLookUp.getStyle(), nextSectionEle, (index-1) < (numberOfItems-1), WebFormGenerator.this);
						}
					}
					write("</td>");
					write("</tr>");
					write("</tbody>");
					write("</table>");
				}
				tableLayout.endColumn();
			}
		}
	
		// combine two styles
		private String appendStyles(String rendererStyle, String labelStyle) {
			if (rendererStyle == null) {
				return labelStyle;
			}
			if (labelStyle == null) {
				return rendererStyle;
			}
			return rendererStyle + " " + labelStyle;
		}
	
	}

	void startField(int level, int labelPosition, String labelStyle) {
		// Opens a paragraph with the indent and alignment from alignStr and an optional style
		// class; endField closes it.
		write("<p ");
		alignStr(level, labelPosition);
		if (labelStyle != null) {
			write(" class=" + quote(labelStyle));
		}
		write(">");
	}
	
	void endField() {
		write("</p>");
	}
	
	
	void includeScripts() {
		// Three fixed scripts are always written, then each custom component's files once each;
		// names without an extension are skipped, .css files become stylesheet links and .js files
		// script tags, and other extensions write nothing.
		if (includeScripts) {
			writeLine("<script type=\"text/javascript\" src=\"volantescripts.js\"></script>");
			writeLine("<script type=\"text/javascript\" src=\"datescripts.js\"></script>");
			writeLine("<script type=\"text/javascript\" src=\"errormessage.js\"></script>");
			List customComponents = webFormOptions.getCustomComponentManager().getCustomComponents();
			Set includedFiles = new HashSet();
			for (int i = 0; i < customComponents.size(); i++) {
				CustomComponent customComponent = (CustomComponent)customComponents.get(i);
				List scriptFiles = customComponent.getScriptFiles();
				for (int j = 0; j < scriptFiles.size(); j++) {
					ExternalScriptFile scriptFile = (ExternalScriptFile)scriptFiles.get(j);
					String fileName = scriptFile.getFileName();
					if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(IOUtil.getExtension(fileName))) {
						// skip scripts with empty filenames
						continue;
					}
					fileName = fileName.replace('\\', '/');
					if (!includedFiles.contains(fileName)) {
						includedFiles.add(fileName);
						if (fileName.endsWith(".css")) {
							writeLine(new StringBuffer()
								.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"")
								.append(fileName).append("\"/>").toString());
						} else if (fileName.endsWith(".js")) {
							writeLine(new StringBuffer()
									.append("<script type=\"text/javascript\" src=\"")
									.append(fileName).append("\"></script>").toString());
						}
					}
					
				}
			}
		}
	}
	
	void includeStyles(WebFormOptions webFormOptions) {
		// The override from emitStylesAttr wins over the options; the CSS is wrapped in HTML
		// comment markers inside the style element.
		if (shouldShow(this.emitStylesAttr, webFormOptions.isEmitCSS())) {
			writeLine("<style type=\"text/css\">");
			writeLine("<!--");
			writeLine(webFormOptions.getHTMLStyleManager().emitCSS());
			writeLine("-->");
			writeLine("</style>");
		}
	}
	
	public static void showPreview(WebFormUIDesignElement webForm, PrintWriter pw) {
		// Previews a design with an empty map-backed model and CSS forced on, so every field
		// renders without a value.
		WebFormGenerator wfg = new WebFormGenerator();
		wfg.setWebFormUIDesignElement(webForm);
		wfg.setEmitStylesAttr(Boolean.TRUE); // include CSS tags
		Map keyValues = new HashMap();
		wfg.setModel(new MapWebFormDataModel(keyValues));
		wfg.generatePreview(pw);
	}
	
	public static void generateWebForm(String webForm, Writer writer) throws Exception {
		// The path is opened with FileReader, which uses the platform default character set.
		generateWebForm(new FileReader(webForm), writer);
	}
	
	public static void generateWebForm(Reader reader, Writer writer) throws Exception {
		// Reads the designer XML into a new designer built around a new DataFormat, then previews
		// its design element with an empty map-backed model.
		WebFormDesignerXML designerXML = new WebFormDesignerXML();
		DataFormat format = new DataFormat("Hello");
		WebFormDesigner designer = new WebFormDesigner(format, "WebForm");
		designerXML.read(designer, reader, null);
		WebFormGenerator wfg = new WebFormGenerator();
		PrintWriter pw = new PrintWriter(writer);
		wfg.setWebFormUIDesignElement(designer.getWebFormUIDesignElement());
		Map keyValues = new HashMap();
		wfg.setModel(new MapWebFormDataModel(keyValues));
		wfg.generatePreview(pw);
		pw.flush();
	}
	
	static String quote(String s) {
		// Null is returned unchanged rather than quoted.
		if (s != null) {
			return "\"" + s + "\"";
		} else {
			return s;
		}
	}
	
	static String quote(int value) {
		// Quotes a number for an attribute, so 4 becomes "4".
		return new StringBuffer().append("\"").append(value).append("\"").toString();
	}
	
	public void write(String s) {
		// Writes through the current writer field; calling this before a writer is set throws
		// NullPointerException.
		writer.print(s);
	}
	
	public void write(char c) {
		writer.print(c);
	}

	public void writeLine(String s) {
		writer.println(s);
	}
	
	
	void alignStr(int paragraphLevel, int labelPosition) {
		// A positive margin adds a margin-left style, and level 1 gives 0, so nothing is written;
		// label position 2 also adds right alignment.
		int indent = getMargin(paragraphLevel);
		if (indent > 0) {
			write(new StringBuffer().append("style=\"margin-left: ").append(indent).append("px\"").toString());
		}
		// label position 2 is right aligned
		if (labelPosition == 2) {
			write(" align=\"right\"");
		}
	}
	
	String getFormWidth(WebFormOptions webFormOptions) {
	    // The width is a percentage unless marked as pixels, so 80 becomes 80% and 600 in pixels
	    // stays 600.
	    String formWidth = new StringBuffer().append(webFormOptions.getTableInfo().getFormWidth()).toString();
	    if (!webFormOptions.getTableInfo().isFormWidthInPixels()) {
	    	formWidth += "%";
	    }
			
		return formWidth;
	}
	
	private static String lineFeed() {
		return System.getProperty("line.separator");
	}
	
	static int getMargin(int level) {
		// Level 1 gives 0px and level 3 gives 32px; level 0 gives -16, which alignStr ignores
		// because it writes only positive margins.
		return (level - 1) * PIXELS_PER_INDENT + FIXED_INDENT;
	}
	
	private static String insertLineBreaks(String message) {
		// CRLF is replaced first, so it becomes a single <br> instead of leaving a stray carriage
		// return; lone LFs are replaced after.
		return StringUtils.replace(
				StringUtils.replace(message, "\r\n", "<br>"), "\n", "<br>");
	}
	static class FieldInfo {
		/**
		 * Null means the field is at the top level of the format; isRoot checks exactly this.
		 */
		Object sectionObj;
		/**
		 * Element index inside sectionObj that nested field values are read from.
		 */
		int index;
		/**
		 * Name prefix for the current section element, combined with fieldPrefix by
		 * getFormFieldName.
		 */
		String prefix;
	
		void setSectionObject(Object sectionObj) {
			this.sectionObj = sectionObj;
		}
	
		Object getSectionObject() {
			return sectionObj;
		}
	
		int getIndex() {
			return index;
		}
	
	
		void setIndex(int index) {
			this.index = index;
		}
	
		void setPrefix(String elementName) {
			this.prefix = elementName;
		}
	
		String getPrefix() {
			return prefix;
		}
	
		boolean isRoot() {
			if (sectionObj == null) {
				return true;
			} else {
				return false;
			}
		}
	}

	
	FieldInfo computeStartFieldParentInfo(DataField field) {
		// Walks the ancestor formats in reverse order of getAncestors. For each one owned by a
		// section, it fetches the section object with the info built so far, adds an element when
		// there are none, and points the info at element 0, so a page that starts inside a
		// repeating section shows its first element.
		FieldInfo fieldInfo = new FieldInfo();
		List parentFormats = field.getAncestors();
		for (int i = parentFormats.size()-1; i >= 0; i--) {
			DataFormat format = (DataFormat)parentFormats.get(i);
			DataFieldSection sectionContainingField = format.getParentSection();
			if (sectionContainingField != null) {
				Object sectionObj = getSectionObject(fieldInfo, sectionContainingField.getMangledName());
				if (model.getElementCount(sectionObj) == 0) {
					model.addSectionElement(sectionObj);
				}
				// The name is built before the info moves to this section, so it uses the
				// enclosing level's prefix.
				String fieldName = getFormFieldName(fieldInfo, sectionContainingField);
				fieldInfo.setSectionObject(sectionObj);
				int index = 0;
				fieldInfo.setIndex(index);
				fieldInfo.setPrefix(FieldNameSynthesizer.getFormSectionElementName(this.fieldPrefix, fieldName, index));
			}
		}
		return fieldInfo;
	}
	
	String getFormFieldName(FieldInfo fieldInfo, DataField field) {
		// The form field name comes from fieldPrefix, the current element prefix and the field.
		return FieldNameSynthesizer.getFormFieldName(fieldPrefix, fieldInfo.getPrefix(), field);
	}
	
	private static String getErrorMessage(List validations) {
		// Messages are concatenated without separators, exception objects as their XML text, then
		// escaped and given HTML line breaks for the popup script argument.
		String message = "";
		if (validations.size() > 0) {
			for (int i = 0; i < validations.size(); i++) {
				ValidationInfo vi = (ValidationInfo)validations.get(i);
				ExceptionObject exceptionObject = vi.getExceptionObject(); 
				if (exceptionObject != null) {
					message += exceptionObject.toXMLString();
				} else {
					String msg = vi.getMessage();
					if (msg != null) {
						message += msg;
					}
				}
			}
		}
		return insertLineBreaks(XMLUtils.fixXMLContent(message));
	}
	
	private void generateErrorToolTip(List validations, boolean displayAsText, String formFieldName) {
		// TOOLTIP writes an icon whose title holds the messages, TOOLTIP_POPUP wraps that icon in
		// a popup link, TEXT writes text only when displayAsText is true (renderDataField has
		// already written it for fields), and TEXT_RIGHT_ALIGN writes the messages after a break.
		if (errorStyle == WebFormErrorStyle.TOOLTIP) {
			String errorMessages = getValidationsAsToolTip(validations);
			writeLine(new StringBuffer()
					.append("&nbsp;")
					.append("<img style='border:0px' src='images/error.gif' title=\"")
					.append(XMLUtils.fixXMLAttributeDoubleQuoted(errorMessages)).append("\"" + "/>").toString());
		} else if (errorStyle == WebFormErrorStyle.TOOLTIP_POPUP) {
			String errorMessages = getValidationsAsToolTip(validations);
			String message = getErrorMessage(validations);
			String newErrorMessageWindow = new StringBuffer()
					.append("javascript:newErrorMessageWindow(")
					.append("\"errorForm\",").append("\"").append(message).append("\")").toString();
			writeLine(new StringBuffer()
					.append("&nbsp;")
					.append("<a href='" + newErrorMessageWindow + "'>")
					.append("<img style='border:0'")
					.append(" src='images/error.gif' title=\"").append(XMLUtils.fixXMLAttributeDoubleQuoted(errorMessages)).append("\""+ "/></a>").toString());
		} else if (errorStyle == WebFormErrorStyle.TEXT) {
			if (displayAsText) {
				writeFieldValidations(validations);
			}
		} else if (errorStyle == WebFormErrorStyle.TEXT_RIGHT_ALIGN) {
			writeLine("<br>");
			writeFieldValidations(validations);
		}
		// The first error on a page becomes the scroll target only when no goto section is set and
		// none has been generated.
		if (goToSectionId == null && !goToIdGenerated) {
			generateGoToId(formFieldName);
		}
	}
	
	static String getValidationsAsToolTip(List validations) {
		// Messages are joined with a period and CRLF, so A and B give A.\r\nB; callers escape the
		// result for the title attribute.
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < validations.size(); i++) {
			ValidationInfo vi = (ValidationInfo)validations.get(i);
			if (i != 0) {
				sb.append(".\r\n");
			}
			sb.append(vi.getMessage());
			
		}
		return sb.toString();
	}
	
	void writeFieldValidations(List validations) {
		// Each message is escaped and separated by a line break inside one error span; an empty
		// list writes nothing.
		if (validations.size() > 0) {
			writeLine("<span class=\"errorstyle\" >");
			for (int i = 0; i < validations.size(); i++) {
				if (i != 0) {
					writeLine("<br>");
				}
				writeLine(htmlText(((ValidationInfo)validations.get(i)).getMessage()));
			}
			writeLine("</span>");
		}
	}
	
	
	public static String toHTMLString(Color color) {
		// Each channel is written as two upper-case hex digits, so Color(10, 200, 255) gives
		// #0AC8FF; alpha is dropped and null gives null.
		if (color == null) {
			return null;
		}

		return ("#" +
				paddedHexString(color.getRed(), 2) +
				paddedHexString(color.getGreen(), 2) +
				paddedHexString(color.getBlue(), 2)).
				toUpperCase();
	}

	static String paddedHexString(int value, int minSize) {
		// Pads with leading zeros up to minSize, so 5 with size 2 gives 05; longer results are not
		// cut.
		String s = Integer.toHexString(value);
		while (s.length() < minSize) {
			s = "0" + s;
		}
		return s;
	}
	
	public static Color fromHTMLString(String htmlString) {
		// An optional leading # is removed and the rest is parsed as hex, so #0AC8FF gives red 10,
		// green 200, blue 255; text that is not hex throws NumberFormatException.
		if (htmlString == null) {
			return null;
		}
		if (htmlString.startsWith("#")) {
			htmlString = htmlString.substring(1);
		}
		int i = Integer.parseInt(htmlString, 16);
		return new Color((i >> 16) & 255, (i >> 8) & 255,
				(i >> 0) & 255);
	}

}
