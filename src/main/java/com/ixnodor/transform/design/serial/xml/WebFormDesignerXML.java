/*
 * Converts a WebFormDesigner to and from an XML fragment. writeNode emits a root element carrying
 * the designer's name, then its description, then a webformoptions block holding default styles,
 * table layout, page and form titles and the optional style, lookup, component and image lists,
 * and finally hands the UI format section to a WebFormUIFormatXML configured from this writer.
 * read reverses this: it checks the root tag and builds a fresh WebFormOptions from the options
 * element, using a fixed default for each missing value. It installs those options on the UI
 * design element and then delegates the "webformuiformat" child to WebFormUIFormatXML. The static
 * column helpers take the writer as a parameter so other XML writers can share the columns format.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.html.CSSStyle;
import com.ixnodor.transform.design.html.CSSText;
import com.ixnodor.transform.design.html.HTMLImageManager;
import com.ixnodor.transform.design.html.HTMLStyleManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.webforms.CustomComponent;
import com.ixnodor.transform.design.webforms.CustomComponentManager;
import com.ixnodor.transform.design.webforms.CustomLookUp;
import com.ixnodor.transform.design.webforms.CustomLookUpManager;
import com.ixnodor.transform.design.webforms.ExternalScriptFile;
import com.ixnodor.transform.design.webforms.UIColumnInfo;
import com.ixnodor.transform.design.webforms.UITableInfo;
import com.ixnodor.transform.design.webforms.WebFormDesigner;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.design.webforms.YesNoDefaultOption;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebFormDesignerXML extends DesignElementXML {

	/**
	 * Element and attribute names shared by writeNode and read; renaming one changes the XML
	 * format, so documents written before the change will no longer read back that value.
	 */
	public static final String WEB_FORM_DESIGNER_TAG = "WebFormDesigner";
	public static final String BACKGROUND_TAG = "background";
	public static final String FOREGROUND_TAG = "foreground";
	public static final String FONT_NAME_TAG = "fontname";
	public static final String FONT_SIZE_TAG = "fontsize";
	public static final String FONT_STYLE_TAG = "fontstyle";
	public static final String WEB_FORM_OPTIONS_TAG = "webformoptions";
	public static final String COLUMNS_TAG = "columns";
	public static final String LABEL_POSITION_TAG = "labelposition";
	public static final String PAGE_NAME_TAG = "pagename";
	public static final String PAGE_TITLE_TAG = "pagetitle";
	public static final String PAGE_TITLE_STYLE_TAG = "pagetitlestyle";
	public static final String SHOW_PAGE_TITLE_TAG = "showpagetitle";
	public static final String SHOW_PAGE_TITLE_PREFIX_TAG = "showpagetitleprefix";
	public static final String FORM_TITLE_TAG = "formtitle";
	public static final String FORM_TITLE_STYLE_TAG = "formtitlestyle";
	public static final String FORM_TABLE_STYLE_TAG = "formtablestyle";
	public static final String DEFAULT_LABEL_STYLE_TAG = "defaultlabelstyle";
	public static final String DEFAULT_LABEL_COLUMN_STYLE_TAG = "defaultlabelcolumnstyle";
	public static final String DEFAULT_RENDERER_STYLE_TAG = "defaultrendererstyle";
	public static final String DEFAULT_RENDERER_COLUMN_STYLE_TAG = "defaultrenderercolumnstyle";
	public static final String STYLES_TAG = "styles";
	public static final String STYLE_TAG = "style";
	public static final String INIT_SCRIPT_TAG = "init-script";
	public static final String FINISH_SCRIPT_TAG = "finish-script";
	public static final String SCRIPT_FILES_TAG = "script-files";
	public static final String SCRIPT_FILE_TAG = "script-file";
	public static final String NAME_TAG = "name";
	public static final String CUSTOM_TEXT_TAG = "customtext";
	public static final String INDENT_SUB_FIELDS = "indentsubfields";
	public static final String DEFAULT_SECTION_LABEL_STYLE_TAG = "defaultsectionlabelstyle";
	public static final String DEFAULT_SECTION_BACKGROUND_STYLE_TAG = "defaultsectionbackgroundstyle";
	public static final String FORM_WIDTH_IN_PIXELS_TAG = "formwidthinpixels";
	public static final String FORM_WIDTH_TAG = "formwidth";
	public static final String CUSTOM_LOOK_UPS_TAG = "customlookups";
	public static final String CUSTOM_LOOK_UP_TAG = "customlookup";
	public static final String CUSTOM_COMPONENTS_TAG = "customcomponents";
	public static final String CUSTOM_COMPONENT_TAG = "customcomponent";
	public static final String IMAGES_TAG = "images";
	public static final String IMAGE_TAG = "image";
	public static final String IMAGE_FILE_NAME_TAG = "filename";
	public static final String BUTTON_TAG = "button";
	public static final String LINK_TAG = "link";
	public static final String HELP_TAG = "help";
	public static final String VALUE_TAG = "value";
	/**
	 * Private names used only inside this class: column-widths and base-dir are attribute names,
	 * the rest are child elements of the options block.
	 */
	private static final String COLUMN_WIDTHS = "column-widths";
	private static final String EMIT_CSS_TAG = "emit-css";
	private static final String CELL_SPACING = "cell-spacing";
	private static final String CELL_PADDING = "cell-padding";
	private static final String BORDER_SIZE = "border-size";
	private static final String BASE_DIR = "base-dir";

	/**
	 * The same tag that read requires on the element it is given.
	 */
	public String getRootTag() {
		return WEB_FORM_DESIGNER_TAG;
	}

	@Override
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
		StringBuffer toRet = new StringBuffer();
		WebFormDesigner webFormDesigner = (WebFormDesigner) elm;

		getIndent();
		String designElementtype = WEB_FORM_DESIGNER_TAG;
		// The type attribute is always the root tag name itself, alongside the designer's name
		// attribute.
		toRet.append(startTagWithAttr(WEB_FORM_DESIGNER_TAG, NAME_TAG, webFormDesigner.getName(), "type",
				designElementtype));

		// read takes this back with getSingleChildElementValue on "description".
		toRet.append(tagCDATAValueIgnoreEmpty("description", webFormDesigner.getDescription()));
		WebFormUIDesignElement webFormUIDesignElement = webFormDesigner.getWebFormUIDesignElement();
		WebFormOptions webFormOptions = webFormUIDesignElement.getWebFormOptions();

		// Every option element up to the matching endTag is nested here, and read looks each one
		// up as a child of this element.
		toRet.append(startTag(WEB_FORM_OPTIONS_TAG));

		// the defaults
		toRet.append(tagValue(DEFAULT_LABEL_STYLE_TAG, webFormOptions.getDefaultLabelStyle()));
		toRet.append(tagValue(DEFAULT_LABEL_COLUMN_STYLE_TAG, webFormOptions.getDefaultLabelColumnStyle()));
		toRet.append(tagValue(DEFAULT_RENDERER_STYLE_TAG, webFormOptions.getDefaultRendererStyle()));
		toRet.append(tagValue(DEFAULT_RENDERER_COLUMN_STYLE_TAG, webFormOptions.getDefaultRendererColumnStyle()));

		// table
		UITableInfo tableInfo = webFormOptions.getTableInfo();
		// Writes the column count and, when set, the column-widths attribute; read parses it with
		// readColumnTag, falling back to 1 column.
		writeColumnTag(this, toRet, COLUMNS_TAG, tableInfo.getColumnInfo());

		toRet.append(tagValue(LABEL_POSITION_TAG, webFormOptions.getDefaultLabelPosition()));

		toRet.append(tagValue(INDENT_SUB_FIELDS, webFormOptions.getIndentSubFields()));

		toRet.append(tagValue(EMIT_CSS_TAG, webFormOptions.isEmitCSS()));

		// Both options are written by their getName() value and read back through
		// YesNoDefaultOption.valueOf with NO as the default, so the written name must be one that
		// valueOf accepts.
		toRet.append(tagValue("collapsible", webFormOptions.getCollapsibleOption().getName()));
		toRet
				.append(tagValue("instance-separator", webFormOptions.getShowInstanceHeader().getName()));

		String defaultSectionLabelStyle = webFormOptions.getDefaultSectionLabelStyle();
		// Unlike the other style defaults, the two section styles go through the ignore-empty
		// helper.
		toRet.append(tagValueIgnoreEmpty(DEFAULT_SECTION_LABEL_STYLE_TAG, defaultSectionLabelStyle));
		String defaultSectionBackgroundStyle = webFormOptions.getDefaultSectionBackgroundStyle();
		toRet.append(tagValueIgnoreEmpty(DEFAULT_SECTION_BACKGROUND_STYLE_TAG, defaultSectionBackgroundStyle));

		// page header or title
		toRet.append(tagValue(PAGE_NAME_TAG, webFormOptions.getPageName()));
		toRet.append(tagValue(PAGE_TITLE_STYLE_TAG, webFormOptions.getPageTitleStyle()));
		toRet.append(tagValue(SHOW_PAGE_TITLE_TAG, webFormOptions.isShowPageTitle()));
		toRet.append(tagValue(SHOW_PAGE_TITLE_PREFIX_TAG, webFormOptions.isShowPagePrefix()));
		toRet.append(tagValue(PAGE_TITLE_TAG, webFormOptions.getPageTitle()));
		toRet.append(tagValue(FORM_TITLE_TAG, webFormOptions.getFormTitle()));
		toRet.append(tagValue(FORM_TITLE_STYLE_TAG, webFormOptions.getFormTitleStyle()));
		toRet.append(tagValue(FORM_TABLE_STYLE_TAG, tableInfo.getStyle()));
		// When missing on read, formwidthinpixels defaults to true and formwidth to 750.
		toRet.append(tagValue(FORM_WIDTH_IN_PIXELS_TAG, tableInfo.isFormWidthInPixels()));
		toRet.append(tagValue(FORM_WIDTH_TAG, tableInfo.getFormWidth()));
		// When missing on read, cell padding defaults to 3 and cell spacing and border size to 0.
		toRet.append(tagValue(CELL_PADDING, tableInfo.getCellPadding()));
		toRet.append(tagValue(CELL_SPACING, tableInfo.getCellSpacing()));
		toRet.append(tagValue(BORDER_SIZE, tableInfo.getBorderSize()));

		// styles
		HTMLStyleManager htmlStyleManager = webFormOptions.getHTMLStyleManager();
		List styles = htmlStyleManager.getStyles();
		// No styles element is written for an empty list; read then installs a new, empty
		// HTMLStyleManager.
		if (styles.size() > 0) {
			writeStyles(toRet, styles);
		}

		// custom lookups
		CustomLookUpManager customLookUpManager = webFormOptions.getCustomLookUpManager();
		// The empty-list check for lookups happens inside the helper rather than here.
		writeCustomLookups(customLookUpManager, toRet);

		// custom components
		writeCustomComponents(webFormOptions.getCustomComponentManager(), toRet);

		// images
		HTMLImageManager htmlImageManager = webFormOptions.getHTMLImageManager();
		List images = htmlImageManager.getImages();
		// Same rule as for styles: an empty image list produces no images element.
		if (images.size() > 0) {
			writeImages(toRet, images);
		}

		toRet.append(endTag(WEB_FORM_OPTIONS_TAG));

		// The UI format section follows the options block inside the root element; read looks for
		// it as the "webformuiformat" child.
		WebFormUIFormatXML webFormUIFormatXML = new WebFormUIFormatXML();
		webFormUIFormatXML.inheritFrom(this);
		StringBuffer retVal = webFormUIFormatXML.writeNode(webFormUIDesignElement, cxt);
		toRet.append(retVal.toString());
		toRet.append(endTag(WEB_FORM_DESIGNER_TAG));
		return toRet;
	}

	/**
	 * Writes the customlookups block only when at least one lookup exists, so an empty manager
	 * adds nothing to the output.
	 */
	private void writeCustomLookups(CustomLookUpManager customLookUpManager, StringBuffer toRet) {
		final List customLookUps = customLookUpManager.getCustomLookUps();

		if (customLookUps.size() > 0) {

			writeCustomLookUps(toRet, customLookUps);
		}
	}

	/**
	 * Same empty-list guard for custom components, delegating to the list overload below.
	 */
	private void writeCustomComponents(CustomComponentManager customComponentManager, StringBuffer toRet) {
		final List customLookUps = customComponentManager.getCustomComponents();

		if (customLookUps.size() > 0) {

			writeCustomComponents(toRet, customLookUps);
		}
	}

	/**
	 * Static so other writers can emit a columns element in the same format; the writer argument
	 * supplies the tag helpers. Example: 3 columns with width string "30,70" give element text "3"
	 * with column-widths="30,70"; a null width string gives the plain tag with text "3".
	 */
	public static void writeColumnTag(DesignElementXML writer, StringBuffer toRet, String tag, UIColumnInfo columnInfo) {
		String columnWidthStr = columnInfo.getColumnWidthStr();
		if (columnWidthStr != null) {
			toRet.append(writer.tagValueWithAttrib(tag, String.valueOf(columnInfo.getColumns()), COLUMN_WIDTHS,
					columnWidthStr));
		} else {
			toRet.append(writer.tagValue(tag, String.valueOf(columnInfo.getColumns())));
		}
	}

	/**
	 * Inverse of writeColumnTag. Without the element, only the column count is reset to
	 * defaultColumns and the widths are left as they were. With it, a text that does not parse
	 * falls back to the default: "abc" with default 1 gives 1 column.
	 */
	public static void readColumnTag(Element parent, String tag, UIColumnInfo columnInfo, int defaultColumns) {
		// columns
		Element colElm = getSingleChildElement(parent, tag);
		if (colElm != null) {

			// DOM getAttribute returns an empty string, not null, when the attribute is missing,
			// so setColumnWidths always receives a string here.
			String widths = colElm.getAttribute(COLUMN_WIDTHS);

			String elementText = getElementText(colElm);

			try {
				// NumberFormatException, thrown for bad or null text, is a subclass of
				// IllegalArgumentException, so the catch below handles it.
				columnInfo.setColumns(Integer.parseInt(elementText));
			} catch (IllegalArgumentException iae) {
				columnInfo.setColumns(defaultColumns);
			}

			columnInfo.setColumnWidths(widths);
		} else {
			// columns
			columnInfo.setColumns(defaultColumns);
		}
	}

	/**
	 * Each lookup becomes one customlookup element with its name, image and button flags, value,
	 * link, style and help; read restores missing flags as false.
	 */
	void writeCustomLookUps(StringBuffer toRet, List customLookUps) {
		toRet.append(startTag(CUSTOM_LOOK_UPS_TAG));
		for (int i = 0; i < customLookUps.size(); i++) {
			toRet.append(startTag(CUSTOM_LOOK_UP_TAG));
			CustomLookUp customLookUp = (CustomLookUp) customLookUps.get(i);
			String name = customLookUp.getCustomLookUpName();
			toRet.append(tagValue(NAME_TAG, name));
			boolean image = customLookUp.isImage();
			toRet.append(tagValue(IMAGE_TAG, image));
			toRet.append(tagValue(BUTTON_TAG, customLookUp.isButton()));
			toRet.append(tagValue(VALUE_TAG, customLookUp.getValue()));
			toRet.append(tagValue(LINK_TAG, customLookUp.getLink()));
			toRet.append(tagValue(STYLE_TAG, customLookUp.getStyle()));

			toRet.append(tagValue(HELP_TAG, customLookUp.getHelp()));
			toRet.append(endTag(CUSTOM_LOOK_UP_TAG));
		}
		toRet.append(endTag(CUSTOM_LOOK_UPS_TAG));
	}

	/**
	 * The list holds CustomComponent objects despite the parameter name. The script-files element
	 * is written even when a component has no scripts, while the finish script uses the
	 * ignore-empty helper.
	 */
	void writeCustomComponents(StringBuffer toRet, List customLookUps) {
		toRet.append(startTag(CUSTOM_COMPONENTS_TAG));
		for (int i = 0; i < customLookUps.size(); i++) {
			toRet.append(startTag(CUSTOM_COMPONENT_TAG));
			CustomComponent customLookUp = (CustomComponent) customLookUps.get(i);
			String name = customLookUp.getCustomComponentName();
			toRet.append(tagValue(NAME_TAG, name));
			toRet.append(startTag(SCRIPT_FILES_TAG));
			List scriptFiles = customLookUp.getScriptFiles();
			for (int j = 0; j < scriptFiles.size(); j++) {
				ExternalScriptFile externalScriptFile = (ExternalScriptFile) scriptFiles.get(j);
				String baseDirectory = externalScriptFile.getBaseDirectory();
				// The base directory goes in an attribute and the file name in the element text,
				// the split readCustomComponents expects.
				toRet.append(tagValueWithAttrib(SCRIPT_FILE_TAG, externalScriptFile.getFileName(), BASE_DIR,
						baseDirectory));
			}
			toRet.append(endTag(SCRIPT_FILES_TAG));
			toRet.append(tagValue(INIT_SCRIPT_TAG, customLookUp.getInitScript()));
			toRet.append(tagValueIgnoreEmpty(FINISH_SCRIPT_TAG, customLookUp.getFinishScript()));
			toRet.append(endTag(CUSTOM_COMPONENT_TAG));
		}
		toRet.append(endTag(CUSTOM_COMPONENTS_TAG));
	}

	/**
	 * Each image is written as its name and file name, the two values readImages needs to rebuild
	 * an ImageInfo.
	 */
	void writeImages(StringBuffer toRet, List images) {
		toRet.append(startTag(IMAGES_TAG));
		for (int i = 0; i < images.size(); i++) {
			toRet.append(startTag(IMAGE_TAG));
			HTMLImageManager.ImageInfo imageInfo = (HTMLImageManager.ImageInfo) images.get(i);
			String name = imageInfo.getName();
			toRet.append(tagValue(NAME_TAG, name));
			toRet.append(tagValue(IMAGE_FILE_NAME_TAG, imageInfo.getImageFileName()));
			toRet.append(endTag(IMAGE_TAG));
		}
		toRet.append(endTag(IMAGES_TAG));
	}

	/**
	 * Only the style name and the CSS custom text are written; readStyles passes that text to
	 * CSSStyle.setText.
	 */
	void writeStyles(StringBuffer toRet, List styles) {
		toRet.append(startTag(STYLES_TAG));
		for (int i = 0; i < styles.size(); i++) {
			toRet.append(startTag(STYLE_TAG));
			CSSStyle cssStyle = (CSSStyle) styles.get(i);
			CSSText cssText = cssStyle.getCSSText();
			String name = cssStyle.getStyleName();
			String customText = cssText.getCustomText();

			toRet.append(tagValue(NAME_TAG, name));

			// Custom text is wrapped in CDATA so CSS containing markup characters stays well
			// formed.
			toRet.append(tagCDATAValueIgnoreEmpty(CUSTOM_TEXT_TAG, customText));
			toRet.append(endTag(STYLE_TAG));
		}
		toRet.append(endTag(STYLES_TAG));
	}

	@Override
	public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
		// Rejects a mismatched root before the designer is touched, so a wrong element leaves it
		// unchanged.
		if (nd.getTagName().equals(WEB_FORM_DESIGNER_TAG) == false) {
			throw new SerialException("The root tag name should be '" + WEB_FORM_DESIGNER_TAG + "'");
		}
		WebFormDesigner webFormDesigner = (WebFormDesigner) elm;
		String name = nd.getAttribute(NAME_TAG);
		// A missing name attribute comes back from DOM as an empty string, so the designer is then
		// named "Default".
		if (name == null || name.length() == 0) {
			name = "Default";
		}

		webFormDesigner.setName(name);
		webFormDesigner.setDescription(getSingleChildElementValue(nd, "description"));

		WebFormUIDesignElement webFormUIDesignElement = webFormDesigner.getWebFormUIDesignElement();

		Element optionsElm = getSingleChildElement(nd, WEB_FORM_OPTIONS_TAG);
		// A new options object is always created and installed below, replacing the previous one
		// even when the options element is absent, in which case it keeps its constructor values.
		WebFormOptions webFormOptions = new WebFormOptions();
		if (optionsElm != null) {

			// styles
			HTMLStyleManager htmlStyleManager = new HTMLStyleManager();
			Element stylesElm = getSingleChildElement(optionsElm, STYLES_TAG);
			if (stylesElm != null) {
				readStyles(htmlStyleManager, stylesElm);
			}

			// set styles
			webFormOptions.setHTMLStyleManager(htmlStyleManager);

			// custom lookups
			CustomLookUpManager customLookUpManager = new CustomLookUpManager();
			Element customLookUpElm = getSingleChildElement(optionsElm, CUSTOM_LOOK_UPS_TAG);
			if (customLookUpElm != null) {
				readCustomLookUps(customLookUpManager, customLookUpElm);
			}

			webFormOptions.setCustomLookUpManager(customLookUpManager);

			// custom components
			CustomComponentManager customComponentManager = new CustomComponentManager();
			Element customComponentsElm = getSingleChildElement(optionsElm, CUSTOM_COMPONENTS_TAG);
			if (customComponentsElm != null) {
				readCustomComponents(customComponentManager, customComponentsElm, cxt);
			}

			webFormOptions.setCustomComponentManager(customComponentManager);

			Element imagesElm = getSingleChildElement(optionsElm, IMAGES_TAG);
			HTMLImageManager htmlImageManager = new HTMLImageManager();
			if (imagesElm != null) {
				readImages(htmlImageManager, imagesElm);
			}

			webFormOptions.setHTMLImageManager(htmlImageManager);

			// The table info belongs to the new options object, so the settings written to it
			// below land in the installed options.
			UITableInfo tableInfo = webFormOptions.getTableInfo();

			// columns
			readColumnTag(optionsElm, COLUMNS_TAG, tableInfo.getColumnInfo(), 1);

			// label styles
			webFormOptions.setDefaultLabelStyle(getNormalizedSingleChildElementValue(optionsElm,
					DEFAULT_LABEL_STYLE_TAG));
			webFormOptions.setDefaultLabelColumnStyle(getNormalizedSingleChildElementValue(optionsElm,
					DEFAULT_LABEL_COLUMN_STYLE_TAG));
			webFormOptions.setDefaultRendererStyle(getNormalizedSingleChildElementValue(optionsElm,
					DEFAULT_RENDERER_STYLE_TAG));
			webFormOptions.setDefaultRendererColumnStyle(getNormalizedSingleChildElementValue(optionsElm,
					DEFAULT_RENDERER_COLUMN_STYLE_TAG));

			String pageNameStr = getSingleChildElementValue(optionsElm, PAGE_NAME_TAG);
			String pageTitleStr = getSingleChildElementValue(optionsElm, PAGE_TITLE_TAG);

			// Both title flags default to true when their elements are missing.
			boolean showPageTitle = getSingleChildElementBooleanValue(optionsElm, SHOW_PAGE_TITLE_TAG, true);
			boolean showPageTitlePrefix = getSingleChildElementBooleanValue(optionsElm, SHOW_PAGE_TITLE_PREFIX_TAG,
					true);
			String pageTitleStyleStr = getSingleChildElementValue(optionsElm, PAGE_TITLE_STYLE_TAG);
			String formTitleStr = getSingleChildElementValue(optionsElm, FORM_TITLE_TAG);
			// Label position and sub-field indent both default to 0 when missing or unreadable by
			// the int helper.
			int labelPosition = getSingleChildElementIntValue(optionsElm, LABEL_POSITION_TAG, 0);
			webFormOptions.setDefaultLabelPosition(labelPosition);

			int indentSubFields = getSingleChildElementIntValue(optionsElm, INDENT_SUB_FIELDS, 0);

			// CSS emission defaults to on when the element is missing.
			boolean emitCSS = getSingleChildElementBooleanValue(optionsElm, EMIT_CSS_TAG, true);

			// A missing element yields the name of NO, which valueOf turns back into the option
			// value.
			String defaultCollapsibleStr = getSingleChildElementValue(optionsElm, "collapsible",
					YesNoDefaultOption.NO.getName());
			webFormOptions.setCollapsibleOption(YesNoDefaultOption.valueOf(defaultCollapsibleStr));
			String instanceSeparator = getSingleChildElementValue(optionsElm, "instance-separator",
					YesNoDefaultOption.NO.getName());
			webFormOptions.setShowInstanceHeader(YesNoDefaultOption.valueOf(instanceSeparator));

			webFormOptions.setIndentSubFields(indentSubFields);
			webFormOptions.setEmitCSS(emitCSS);
			webFormOptions.setPageName(pageNameStr);
			webFormOptions.setPageTitle(pageTitleStr);
			webFormOptions.setShowPageTitle(showPageTitle);
			webFormOptions.setShowPageTitlePrefix(showPageTitlePrefix);
			webFormOptions.setPageTitleStyle(pageTitleStyleStr);
			webFormOptions.setFormTitle(formTitleStr);
			webFormOptions.setFormTitleStyle(getSingleChildElementValue(optionsElm, FORM_TITLE_STYLE_TAG));
			tableInfo.setStyle(getSingleChildElementValue(optionsElm, FORM_TABLE_STYLE_TAG));

			// The section background style is read with the normalized getter, while the section
			// label style on the next line is read without it.
			String defaultSectionBackgroundStyleStr = getNormalizedSingleChildElementValue(optionsElm,
					DEFAULT_SECTION_BACKGROUND_STYLE_TAG);

			String defaultSectionLabelStyleStr = getSingleChildElementValue(optionsElm, DEFAULT_SECTION_LABEL_STYLE_TAG);
			webFormOptions.setDefaultSectionBackgroundStyle(defaultSectionBackgroundStyleStr);
			webFormOptions.setDefaultSectionLabelStyle(defaultSectionLabelStyleStr);
			boolean formWidthInPixels = getSingleChildElementBooleanValue(optionsElm, FORM_WIDTH_IN_PIXELS_TAG, true);
			tableInfo.setFormWidthInPixels(formWidthInPixels);
			// 750 is the width used when formwidth is absent, matching the default noted for
			// writeNode.
			int formWidth = getSingleChildElementIntValue(optionsElm, FORM_WIDTH_TAG, 750);
			tableInfo.setFormWidth(formWidth);

			tableInfo.setCellSpacing(getSingleChildElementIntValue(optionsElm, CELL_SPACING, 0));
			tableInfo.setCellPadding(getSingleChildElementIntValue(optionsElm, CELL_PADDING, 3));
			tableInfo.setBorderSize(getSingleChildElementIntValue(optionsElm, BORDER_SIZE, 0));

			tableInfo.setFormWidth(formWidth);
		}

		// The new options are set on the UI design element before its format section is read.
		webFormUIDesignElement.setWebFormOptions(webFormOptions);
		// The "webformuiformat" child is looked up and passed to WebFormUIFormatXML.read as found.
		Element fldsElm = getSingleChildElement(nd, "webformuiformat");
		WebFormUIFormatXML webFormUIFormatXML = new WebFormUIFormatXML();
		webFormUIFormatXML.read(webFormUIDesignElement, fldsElm, cxt);
	}

	/**
	 * Clears the manager first so the result holds only the lookups in this element, in document
	 * order, and calls initLookups once after all of them are added.
	 */
	void readCustomLookUps(CustomLookUpManager customLookUpManager, Element customLookUpElm) {

		customLookUpManager.removeAllCustomLookUps();

		NodeList customLookList = getChildElementsByTagName(customLookUpElm, CUSTOM_LOOK_UP_TAG);
		for (int i = 0; i < customLookList.getLength(); i++) {
			Element elm = (Element) customLookList.item(i);

			String name = getNormalizedSingleChildElementValue(elm, NAME_TAG);
			boolean image = getSingleChildElementBooleanValue(elm, IMAGE_TAG, false);
			boolean button = getSingleChildElementBooleanValue(elm, BUTTON_TAG, false);
			String value = getSingleChildElementValue(elm, VALUE_TAG);
			String link = getSingleChildElementValue(elm, LINK_TAG);

			String help = getSingleChildElementValue(elm, HELP_TAG);

			// A lookup is built from its name and then filled with the flags and strings read
			// above; missing flags stay false.
			CustomLookUp customLookUp = new CustomLookUp(name);
			customLookUp.setImage(image);
			customLookUp.setButton(button);
			customLookUp.setValue(value);
			customLookUp.setLink(link);
			customLookUp.setHelp(help);
			customLookUp.setStyle(getSingleChildElementValue(elm, STYLE_TAG));

			customLookUpManager.addCustomLookUp(customLookUp);
		}
		customLookUpManager.initLookups();
	}

	/**
	 * Same clear, add and initLookups sequence as readCustomLookups, applied to custom component
	 * elements.
	 */
	void readCustomComponents(CustomComponentManager customLookUpManager, Element customLookUpElm,
			SerializationContext cxt) {

		customLookUpManager.removeAllCustomComponents();

		NodeList customLookList = getChildElementsByTagName(customLookUpElm, CUSTOM_COMPONENT_TAG);
		for (int i = 0; i < customLookList.getLength(); i++) {
			Element elm = (Element) customLookList.item(i);

			String name = getNormalizedSingleChildElementValue(elm, NAME_TAG);
			String initScript = getSingleChildElementValue(elm, INIT_SCRIPT_TAG);
			String finishScript = getSingleChildElementValue(elm, FINISH_SCRIPT_TAG);
			getSingleChildElementValue(elm, HELP_TAG);

			CustomComponent customComponent = new CustomComponent(name);
			// A component without a script-files element is still added, just with no script
			// files.
			Element scriptFilesElm = getSingleChildElement(elm, SCRIPT_FILES_TAG);
			if (scriptFilesElm != null) {
				NodeList scriptFiles = getChildElementsByTagName(scriptFilesElm, SCRIPT_FILE_TAG);
				for (int j = 0; j < scriptFiles.getLength(); j++) {
					Element scriptElm = (Element) scriptFiles.item(j);

					// Rebuilds each script file from its base-dir attribute and element text,
					// keeping the written order.
					String dir = scriptElm.getAttribute(BASE_DIR);
					String fileName = getElementText(scriptElm);
					customComponent.addScriptFile(dir, fileName);
				}
			}

			customComponent.setInitScript(initScript);
			customComponent.setFinishScript(finishScript);
			customLookUpManager.addCustomComponent(customComponent);
		}
		customLookUpManager.initLookups();
	}

	/**
	 * Collects the styles into a new list and installs it with a single setStyles call, so no
	 * separate clearing step is used here.
	 */
	void readStyles(HTMLStyleManager htmlStyleManager, Element stylesElm) {
		List styles = new ArrayList();
		NodeList stylesList = getChildElementsByTagName(stylesElm, STYLE_TAG);
		for (int i = 0; i < stylesList.getLength(); i++) {
			Element styleElm = (Element) stylesList.item(i);

			String styleName = getNormalizedSingleChildElementValue(styleElm, NAME_TAG);
			String customText = getSingleChildElementValue(styleElm, CUSTOM_TEXT_TAG);
			CSSStyle cssStyle = new CSSStyle(styleName);
			cssStyle.setText(customText);
			styles.add(cssStyle);
		}
		htmlStyleManager.setStyles(styles);
	}

	void readImages(HTMLImageManager htmlImageManager, Element stylesElm) {
		// Clears the manager before adding, so only images from this element remain, in document
		// order.
		htmlImageManager.clear();
		NodeList imagelist = getChildElementsByTagName(stylesElm, IMAGE_TAG);
		for (int i = 0; i < imagelist.getLength(); i++) {
			Element styleElm = (Element) imagelist.item(i);

			String name = getNormalizedSingleChildElementValue(styleElm, NAME_TAG);
			String fileName = getSingleChildElementValue(styleElm, IMAGE_FILE_NAME_TAG);
			HTMLImageManager.ImageInfo imageInfo = new HTMLImageManager.ImageInfo(name);
			imageInfo.setImageFileName(fileName);
			htmlImageManager.addImage(imageInfo);
		}
	}

}
