/*
 * Converts a WebFormDesigner to and from XML text. writeNode appends a root element carrying the
 * designer's name and a CDATA description. It then adds a webformoptions block with styles, table
 * layout, custom look-ups, custom components and images. Last, it hands the UI element to
 * WebFormUIFormatXML for the format section. read walks the same structure from a DOM element,
 * builds fresh managers and a fresh WebFormOptions, and uses a fallback for each field whose tag
 * is missing. Child elements are found by tag name, so read does not depend on the order in which
 * writeNode emits them.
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

/**
 * Relies on the tag-building and child-lookup helpers of DesignElementXML. The public constants
 * are the element names in the stored form, so changing one makes documents already written
 * unreadable for that field.
 */
public class WebFormDesignerXML extends DesignElementXML {

    /**
     * Root element name; read rejects any document whose root tag differs from it.
     */
    public static final String WEB_FORM_DESIGNER_TAG = "WebFormDesigner";
    public static final String BACKGROUND_TAG = "background";
    public static final String FOREGROUND_TAG = "foreground";
    public static final String FONT_NAME_TAG = "fontname";
    public static final String FONT_SIZE_TAG = "fontsize";
    public static final String FONT_STYLE_TAG = "fontstyle";

    /**
     * Container for all form-wide settings; if it is absent on read, a default WebFormOptions is
     * stored instead.
     */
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
    public static final String DEFAULT_RENDERER_COLUMN_STYLE_TAG= "defaultrenderercolumnstyle";

    public static final String STYLES_TAG = "styles";
    public static final String STYLE_TAG = "style";

    public static final String INIT_SCRIPT_TAG = "init-script";
    public static final String FINISH_SCRIPT_TAG = "finish-script";
    public static final String SCRIPT_FILES_TAG = "script-files";
    public static final String SCRIPT_FILE_TAG = "script-file";

    public static final String NAME_TAG = "name";
    public static final String CUSTOM_TEXT_TAG = "customtext";

    /**
     * Holds an int, read back with a fallback of 0.
     */
    public static final String INDENT_SUB_FIELDS = "indentsubfields";
    public static final String DEFAULT_SECTION_LABEL_STYLE_TAG = "defaultsectionlabelstyle";
    public static final String DEFAULT_SECTION_BACKGROUND_STYLE_TAG = "defaultsectionbackgroundstyle";


    /**
     * Width unit flag and width value; read defaults them to pixels and 750 when absent.
     */
    public static final String FORM_WIDTH_IN_PIXELS_TAG = "formwidthinpixels";
    public static final String FORM_WIDTH_TAG = "formwidth";

    public static final String CUSTOM_LOOK_UPS_TAG = "customlookups";
    public static final String CUSTOM_LOOK_UP_TAG = "customlookup";

    public static final String CUSTOM_COMPONENTS_TAG = "customcomponents";
    public static final String CUSTOM_COMPONENT_TAG = "customcomponent";

    public static final String IMAGES_TAG = "images";
    /**
     * IMAGE_TAG serves two roles: a boolean child inside each customlookup, and the wrapper for a
     * name and filename inside the images block.
     */
    public static final String IMAGE_TAG = "image";
    public static final String IMAGE_FILE_NAME_TAG = "filename";


    public static final String BUTTON_TAG = "button";
    public static final String LINK_TAG = "link";
    public static final String HELP_TAG =  "help";
    public static final String VALUE_TAG = "value";

    /**
     * Used only by this class. COLUMN_WIDTHS and BASE_DIR are attribute names, not elements: the
     * first sits on the columns tag, the second on each script-file tag.
     */
    private static final String COLUMN_WIDTHS = "column-widths";
    private static final String EMIT_CSS_TAG ="emit-css";
    private static final String CELL_SPACING ="cell-spacing";
    private static final String CELL_PADDING ="cell-padding";
    private static final String BORDER_SIZE ="border-size";
    private static final String BASE_DIR = "base-dir";

    public WebFormDesignerXML() {
    }

    @Override
    public String getRootTag() {
        return WEB_FORM_DESIGNER_TAG;
    }

    /**
     * Builds the whole document for one WebFormDesigner into a new buffer; any other element type
     * fails the cast with ClassCastException. The options block is closed before the format
     * section is appended and the root end tag comes last, so the nesting stays balanced.
     */
    public StringBuffer writeNode(IDesignElement element, SerializationContext context) {
        StringBuffer sb = new StringBuffer();
        WebFormDesigner designer = (WebFormDesigner) element;
        getIndent();
        // The type attribute is written, but read checks only the tag name and the name attribute.
        sb.append(startTagWithAttr(WEB_FORM_DESIGNER_TAG, NAME_TAG,
                designer.getName(),  "type", "WebFormDesigner"));

        // The description goes into CDATA so free text needs no escaping; read fetches it back
        // under the tag description.
        sb.append(tagCDATAValueIgnoreEmpty("description", designer.getDescription()));


        WebFormUIDesignElement webFormUIDesignElement = designer.getWebFormUIDesignElement();
        // Options come from the UI element, the same object that receives the rebuilt options in
        // read.
        WebFormOptions opt = webFormUIDesignElement.getWebFormOptions();
        sb.append(startTag(WEB_FORM_OPTIONS_TAG));

        sb.append(tagValue(DEFAULT_LABEL_STYLE_TAG, opt.getDefaultLabelStyle()));
        sb.append(tagValue(DEFAULT_LABEL_COLUMN_STYLE_TAG, opt.getDefaultLabelColumnStyle()));
        sb.append(tagValue(DEFAULT_RENDERER_STYLE_TAG, opt.getDefaultRendererStyle()));
        sb.append(tagValue(DEFAULT_RENDERER_COLUMN_STYLE_TAG, opt.getDefaultRendererColumnStyle()));

        UITableInfo tableInfo = opt.getTableInfo();
        // Goes through the shared static helper so the column-widths attribute is handled the same
        // way readColumnTag expects it.
        writeColumnTag(this,sb, COLUMNS_TAG,tableInfo.getColumnInfo());
        
        sb.append(tagValue(LABEL_POSITION_TAG, opt.getDefaultLabelPosition()));

        sb.append(tagValue(INDENT_SUB_FIELDS, opt.getIndentSubFields()));
        sb.append(tagValue(EMIT_CSS_TAG, opt.isEmitCSS()));
        // Tri-state options are stored as their getName text, and read turns that text back
        // through YesNoDefaultOption.valueOf.
        sb.append(tagValue("collapsible", opt.getCollapsibleOption().getName()));
        sb.append(tagValue("instance-separator", opt.getShowInstanceHeader().getName()));

        sb.append(tagValueIgnoreEmpty(DEFAULT_SECTION_LABEL_STYLE_TAG, opt.getDefaultSectionLabelStyle()));
        sb.append(tagValueIgnoreEmpty(DEFAULT_SECTION_BACKGROUND_STYLE_TAG, opt.getDefaultSectionBackgroundStyle()));

        sb.append(tagValue(PAGE_NAME_TAG, opt.getPageName()));
        sb.append(tagValue(PAGE_TITLE_STYLE_TAG, opt.getPageTitleStyle()));
        sb.append(tagValue(SHOW_PAGE_TITLE_TAG, opt.isShowPageTitle()));
        sb.append(tagValue(SHOW_PAGE_TITLE_PREFIX_TAG, opt.isShowPagePrefix()));
        sb.append(tagValue(PAGE_TITLE_TAG, opt.getPageTitle()));
        sb.append(tagValue(FORM_TITLE_TAG, opt.getFormTitle()));
        sb.append(tagValue(FORM_TITLE_STYLE_TAG, opt.getFormTitleStyle()));
        // Table style, width, padding, spacing and border come from UITableInfo, not from the
        // options object itself.
        sb.append(tagValue(FORM_TABLE_STYLE_TAG, tableInfo.getStyle()));
        sb.append(tagValue(FORM_WIDTH_IN_PIXELS_TAG,tableInfo.isFormWidthInPixels()));
        sb.append(tagValue(FORM_WIDTH_TAG,tableInfo.getFormWidth()));
        sb.append(tagValue(CELL_PADDING, tableInfo.getCellPadding()));
        sb.append(tagValue(CELL_SPACING, tableInfo.getCellSpacing()));
        sb.append(tagValue(BORDER_SIZE, tableInfo.getBorderSize()));

        HTMLStyleManager styleManager = opt.getHTMLStyleManager();
        List styles = styleManager.getStyles();
        // Styles, look-ups, components and images each emit their container only when the list has
        // at least one entry; for a missing block, read installs an empty manager.
        if(styles.size() > 0){
            writeStyles(sb, styles);
        }

        CustomLookUpManager customLookUpManager = opt.getCustomLookUpManager();
        writeCustomLookups(customLookUpManager, sb);

        CustomComponentManager customComponentManager = opt.getCustomComponentManager();
        writeCustomComponents(customComponentManager, sb);

        HTMLImageManager imageManager = opt.getHTMLImageManager();
        List images = imageManager.getImages();
        if(images.size() > 0){
            writeImages(sb, images);
        }

        sb.append(endTag(WEB_FORM_OPTIONS_TAG));

        WebFormUIFormatXML formatXML = new WebFormUIFormatXML();
        // The nested writer is linked to this one through inheritFrom before it produces the
        // format section, which read later looks up under the tag webformuiformat.
        formatXML.inheritFrom(this);
        sb.append(formatXML.writeNode(webFormUIDesignElement, context).toString());
        sb.append(endTag(WEB_FORM_DESIGNER_TAG));
        return sb;
    }

    /**
     * Skips the container entirely for an empty list; otherwise it delegates to the overload that
     * takes the buffer first.
     */
    private void writeCustomLookups(CustomLookUpManager customLookUpManager, StringBuffer sb) {
		List customLookUps = customLookUpManager.getCustomLookUps();
		if(customLookUps.size() > 0){
			writeCustomLookUps(sb,customLookUps);
		}
	}

	/**
	 * The call below resolves to the overload taking (StringBuffer, List), not back to this
	 * method, because the argument types differ.
	 */
	private void writeCustomComponents(CustomComponentManager customComponentManager, StringBuffer sb) {
		List customComponents = customComponentManager.getCustomComponents();
		if(customComponents.size() > 0){
			writeCustomComponents(sb,customComponents);
		}
	}

	/**
	 * Writes the column count as element text and adds the column-widths attribute only when a
	 * width string exists. Being static and taking the serializer explicitly, it works with any
	 * DesignElementXML. Example: 2 columns with widths "30%,70%" gives count 2 plus that
	 * attribute; with null widths, only the count is written.
	 */
	public static void writeColumnTag(DesignElementXML desXML,StringBuffer sb,String tagName,UIColumnInfo info){
        String columnWidthStr = info.getColumnWidthStr();
        if(columnWidthStr != null){
            sb.append(desXML.tagValueWithAttrib(tagName,String.valueOf(info.getColumns()),
                    COLUMN_WIDTHS,columnWidthStr));
        }else{
            sb.append(desXML.tagValue(tagName,String.valueOf(info.getColumns())));
        }
    }


    /**
     * Reverse of writeColumnTag. When the element is missing, only the count is set to
     * defaultColumns and the widths stay as they were. When it is present, the widths are always
     * overwritten with the attribute value, which DOM getAttribute returns as an empty string if
     * the attribute is absent.
     */
    public static void readColumnTag(Element element, String tagName, UIColumnInfo info,int defaultColumns){
        Element child = getSingleChildElement(element, tagName);
        if(child != null){
            String columnWidths = child.getAttribute(COLUMN_WIDTHS);
            String columnStr = getElementText(child);
            try {
                // parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
                // for non-digit text, surrounding spaces or null. So "3" yields 3, while " 3" or
                // "abc" falls back to defaultColumns.
                info.setColumns(Integer.parseInt(columnStr));
            } catch (IllegalArgumentException e) {
                info.setColumns(defaultColumns);
            }
            info.setColumnWidths(columnWidths);
        }else{
            info.setColumns(defaultColumns);
        }
    }

    /**
     * Emits one customlookup element per entry, in list order, with seven child fields each. Every
     * entry must be a CustomLookUp or the cast fails.
     */
    void writeCustomLookUps(StringBuffer sb, List customLookUps) {
        sb.append(startTag(CUSTOM_LOOK_UPS_TAG));

        for (int i = 0; i < customLookUps.size(); i++) {
            sb.append(startTag(CUSTOM_LOOK_UP_TAG));
            CustomLookUp customLookUp = (CustomLookUp) customLookUps.get(i);
            sb.append(tagValue(NAME_TAG,customLookUp.getCustomLookUpName()));
            sb.append(tagValue(IMAGE_TAG,customLookUp.isImage()));
            sb.append(tagValue(BUTTON_TAG,customLookUp.isButton()));
            sb.append(tagValue(VALUE_TAG,customLookUp.getValue()));
            sb.append(tagValue(LINK_TAG,customLookUp.getLink()));
            sb.append(tagValue(STYLE_TAG,customLookUp.getStyle()));
            sb.append(tagValue(HELP_TAG, customLookUp.getHelp()));

            sb.append(endTag(CUSTOM_LOOK_UP_TAG));
        }
        sb.append(endTag(CUSTOM_LOOK_UPS_TAG));
    }

    /**
     * For each component, writes its name, a script-files container (emitted even when it holds no
     * files), the init script, and the finish script through the ignore-empty variant.
     */
    void writeCustomComponents(StringBuffer sb, List customComponents) {
        sb.append(startTag(CUSTOM_COMPONENTS_TAG));

        for (int i = 0; i < customComponents.size(); i++) {
            sb.append(startTag(CUSTOM_COMPONENT_TAG));
            CustomComponent customComponent = (CustomComponent) customComponents.get(i);
            sb.append(tagValue(NAME_TAG,customComponent.getCustomComponentName()));

            sb.append(startTag(SCRIPT_FILES_TAG));
            List scriptFiles = customComponent.getScriptFiles();
            for (int j = 0; j < scriptFiles.size(); j++) {
                ExternalScriptFile scriptFile = (ExternalScriptFile) scriptFiles.get(j);
                String baseDir = scriptFile.getBaseDirectory();
                // The file name becomes the element text and the base directory an attribute;
                // readCustomComponents reverses this pairing when it calls addScriptFile.
                sb.append(tagValueWithAttrib(SCRIPT_FILE_TAG,scriptFile.getFileName(), BASE_DIR, baseDir));
            }
            sb.append(endTag(SCRIPT_FILES_TAG));

            sb.append(tagValue(INIT_SCRIPT_TAG,customComponent.getInitScript()));
            sb.append(tagValueIgnoreEmpty(FINISH_SCRIPT_TAG, customComponent.getFinishScript()));

            sb.append(endTag(CUSTOM_COMPONENT_TAG));
        }
        sb.append(endTag(CUSTOM_COMPONENTS_TAG));
    }

    /**
     * Each entry must be an HTMLImageManager.ImageInfo; its name and file name are written inside
     * one image element.
     */
    void writeImages(StringBuffer sb, List images) {
        sb.append(startTag(IMAGES_TAG));
        for (int i = 0; i < images.size(); i++) {
            sb.append(startTag(IMAGE_TAG));
            HTMLImageManager.ImageInfo info = (HTMLImageManager.ImageInfo) images.get(i);
            sb.append(tagValue(NAME_TAG,info.getName()));
            sb.append(tagValue(IMAGE_FILE_NAME_TAG,info.getImageFileName()));
            sb.append(endTag(IMAGE_TAG));
        }
        sb.append(endTag(IMAGES_TAG));
    }

    /**
     * Only the style name and the custom CSS text are written. The text goes into CDATA so
     * characters such as < or & need no escaping.
     */
    void writeStyles(StringBuffer sb, List styles) {
        sb.append(startTag(STYLES_TAG));

        for (int i = 0; i < styles.size(); i++) {
            sb.append(startTag(STYLE_TAG));
            CSSStyle style = (CSSStyle) styles.get(i);
            CSSText cssText = style.getCSSText();
            String styleName = style.getStyleName();
            String customText = cssText.getCustomText();
            sb.append(tagValue(NAME_TAG,styleName));
            sb.append(tagCDATAValueIgnoreEmpty(CUSTOM_TEXT_TAG, customText));
            sb.append(endTag(STYLE_TAG));
        }
        sb.append(endTag(STYLES_TAG));
    }


    /**
     * Fills the given designer from a DOM tree. It throws SerialException when the root is not
     * WebFormDesigner, and otherwise falls back to defaults for missing children.
     */
    public void read(IDesignElement designElement, Element rootElement, SerializationContext context)
            throws SerialException {

        if (!rootElement.getTagName().equals(WEB_FORM_DESIGNER_TAG)) {
            throw new SerialException("The root tag name should be 'WebFormDesigner'");
        }

        WebFormDesigner webFormDesigner = (WebFormDesigner) designElement;

        // Set the name
        String wfname = rootElement.getAttribute("name");
        // getAttribute returns an empty string for an absent attribute, so both a missing name and
        // an empty name become Default.
        if (wfname == null || wfname.length() == 0) {
            wfname = "Default";
        }
        webFormDesigner.setName(wfname);

        // Set the description
        String desc = getSingleChildElementValue(rootElement, "description");
        webFormDesigner.setDescription(desc);


        WebFormUIDesignElement webformUIDes = webFormDesigner.getWebFormUIDesignElement();
        Element webFormOptionsElement = getSingleChildElement(rootElement, WEB_FORM_OPTIONS_TAG);

        // A new options object replaces whatever the UI element held; when the options element is
        // absent, the constructor's defaults are what get stored.
        WebFormOptions opt = new WebFormOptions();
        //Default webform options
        if (webFormOptionsElement != null) {
            // Each manager is created fresh, so nothing from an earlier load survives. Each is
            // installed on the options even when its block is absent, leaving it empty.
            HTMLStyleManager styleManager = new HTMLStyleManager();
            Element styles = getSingleChildElement(webFormOptionsElement, STYLES_TAG);
            if (styles != null) {
                readStyles(styleManager, styles);
            }
            opt.setHTMLStyleManager(styleManager);
            CustomLookUpManager lookUpManager = new CustomLookUpManager();
            Element sCustomLookUps = getSingleChildElement(webFormOptionsElement, CUSTOM_LOOK_UPS_TAG);
            if(sCustomLookUps != null){
                readCustomLookUps(lookUpManager, sCustomLookUps);
            }
            opt.setCustomLookUpManager(lookUpManager);

            CustomComponentManager componentManager = new CustomComponentManager();
            Element sCustomComponents = getSingleChildElement(webFormOptionsElement, CUSTOM_COMPONENTS_TAG);
            if(sCustomComponents != null){
                readCustomComponents(componentManager, sCustomComponents,context);
            }
            opt.setCustomComponentManager(componentManager);

            Element images = getSingleChildElement(webFormOptionsElement,IMAGES_TAG);
            HTMLImageManager imageManager = new HTMLImageManager();
            if(images != null){
                readImages(imageManager, images);
            }
            opt.setHTMLImageManager(imageManager);


            // Read Table Info.
            UITableInfo tableInfo = opt.getTableInfo();
            // Column count defaults to 1 when the tag is missing or is not a plain integer.
            readColumnTag(webFormOptionsElement, COLUMNS_TAG, tableInfo.getColumnInfo(), 1);

            opt.setDefaultLabelStyle(getNormalizedSingleChildElementValue(webFormOptionsElement, DEFAULT_LABEL_STYLE_TAG));
            opt.setDefaultLabelColumnStyle(getNormalizedSingleChildElementValue(webFormOptionsElement, DEFAULT_LABEL_COLUMN_STYLE_TAG));
            opt.setDefaultRendererStyle(getNormalizedSingleChildElementValue(webFormOptionsElement, DEFAULT_RENDERER_STYLE_TAG));
            opt.setDefaultRendererColumnStyle(getNormalizedSingleChildElementValue(webFormOptionsElement, DEFAULT_RENDERER_COLUMN_STYLE_TAG));

            String sPageName = getSingleChildElementValue(webFormOptionsElement, PAGE_NAME_TAG);
            String sPageTitle = getSingleChildElementValue(webFormOptionsElement, PAGE_TITLE_TAG);
            // Both page-title flags default to true when their tags are absent.
            boolean sShowPageTitle = getSingleChildElementBooleanValue(webFormOptionsElement, SHOW_PAGE_TITLE_TAG,true);
            boolean sShowPageTitlePrefix = getSingleChildElementBooleanValue(webFormOptionsElement, SHOW_PAGE_TITLE_PREFIX_TAG, true);
            String sPageTitleStyle = getSingleChildElementValue(webFormOptionsElement, PAGE_TITLE_STYLE_TAG);
            String sFormTitle = getSingleChildElementValue(webFormOptionsElement, FORM_TITLE_TAG);

            // Label position and indent default to 0; emit-css defaults to true.
            int sDefaultLabelPosition = getSingleChildElementIntValue(webFormOptionsElement,LABEL_POSITION_TAG,0);
            opt.setDefaultLabelPosition(sDefaultLabelPosition);
            int sIndentSubPanels = getSingleChildElementIntValue(webFormOptionsElement, INDENT_SUB_FIELDS,0);
            boolean sEmitCSS = getSingleChildElementBooleanValue(webFormOptionsElement, EMIT_CSS_TAG,true);

            // When the element is absent, the name of NO is passed to valueOf, so a missing
            // collapsible or instance-separator setting reads as NO.
            YesNoDefaultOption collapsible = YesNoDefaultOption.valueOf(getSingleChildElementValue(webFormOptionsElement,"collapsible", YesNoDefaultOption.NO.getName()));
            opt.setCollapsibleOption(collapsible);

            YesNoDefaultOption instanceSeparator = YesNoDefaultOption.valueOf(getSingleChildElementValue(webFormOptionsElement,"instance-separator", YesNoDefaultOption.NO.getName()));
            opt.setShowInstanceHeader(instanceSeparator);

            opt.setIndentSubFields(sIndentSubPanels);

            opt.setEmitCSS(sEmitCSS);

            opt.setPageName(sPageName);
            opt.setPageTitle(sPageTitle);
            opt.setShowPageTitle(sShowPageTitle);
            opt.setShowPageTitlePrefix(sShowPageTitlePrefix);

            opt.setPageTitleStyle(sPageTitleStyle);
            opt.setFormTitle(sFormTitle);
            opt.setFormTitleStyle(getSingleChildElementValue(webFormOptionsElement, FORM_TITLE_STYLE_TAG));
            tableInfo.setStyle(getSingleChildElementValue(webFormOptionsElement, FORM_TABLE_STYLE_TAG));

            String sectionBackgroundStyle = getNormalizedSingleChildElementValue(webFormOptionsElement,
                    DEFAULT_SECTION_BACKGROUND_STYLE_TAG);
            String sectionLabelStyle = getSingleChildElementValue(webFormOptionsElement, DEFAULT_SECTION_LABEL_STYLE_TAG);

            opt.setDefaultSectionBackgroundStyle(sectionBackgroundStyle);
            opt.setDefaultSectionLabelStyle(sectionLabelStyle);

            // When their tags are missing, width defaults to 750 pixels, cell padding to 3, and
            // spacing and border to 0.
            boolean isFormWidthInPixels = getSingleChildElementBooleanValue(webFormOptionsElement,FORM_WIDTH_IN_PIXELS_TAG,true);
            tableInfo.setFormWidthInPixels(isFormWidthInPixels);
            int formWidth = getSingleChildElementIntValue(webFormOptionsElement, FORM_WIDTH_TAG, 750);
            tableInfo.setFormWidth(formWidth);
            tableInfo.setCellSpacing(getSingleChildElementIntValue(webFormOptionsElement,CELL_SPACING,0));
            tableInfo.setCellPadding(getSingleChildElementIntValue(webFormOptionsElement, CELL_PADDING, 3));
            tableInfo.setBorderSize(getSingleChildElementIntValue(webFormOptionsElement, BORDER_SIZE, 0));
            tableInfo.setFormWidth(formWidth);
        }

        // Stored even when the options element was absent, so the previous options are always
        // replaced.
        webformUIDes.setWebFormOptions(opt);

        // The format section is read by its own serializer; if the child is absent, the null
        // result is passed on unchanged.
        Element webFormUIFormate = getSingleChildElement(rootElement, "webformuiformat");
        WebFormUIFormatXML xml = new WebFormUIFormatXML();
        xml.read(webformUIDes, webFormUIFormate, context);
    }

	/**
	 * Empties the manager, then adds one CustomLookUp per customlookup child in document order,
	 * with image and button defaulting to false. initLookups runs once, after every entry has been
	 * added.
	 */
	void readCustomLookUps(CustomLookUpManager lookUpManager, Element sCustomLookUps) {
		lookUpManager.removeAllCustomLookUps();
		NodeList customLookUp = getChildElementsByTagName(sCustomLookUps,CUSTOM_LOOK_UP_TAG);
		for (int i = 0; i < customLookUp.getLength(); i++) {
            Element customeLookUpElement = (Element) customLookUp.item(i);
            String name = getNormalizedSingleChildElementValue(customeLookUpElement,NAME_TAG);
            boolean isImage = getSingleChildElementBooleanValue(customeLookUpElement,IMAGE_TAG,false);
            boolean isButton = getSingleChildElementBooleanValue(customeLookUpElement,BUTTON_TAG,false);
            String value = getSingleChildElementValue(customeLookUpElement,VALUE_TAG);
            String link = getSingleChildElementValue(customeLookUpElement,LINK_TAG);
            String help = getSingleChildElementValue(customeLookUpElement, HELP_TAG);

            CustomLookUp customLookUp1 = new CustomLookUp(name);
            customLookUp1.setImage(isImage);
            customLookUp1.setButton(isButton);
            customLookUp1.setValue(value);
            customLookUp1.setLink(link);
            customLookUp1.setHelp(help);
            customLookUp1.setStyle(getSingleChildElementValue(customeLookUpElement,STYLE_TAG));
            lookUpManager.addCustomLookUp(customLookUp1);
        }
        lookUpManager.initLookups();
	}

	/**
	 * Empties the manager and builds one CustomComponent per customcomponent child, together with
	 * its script files. initLookups is called once after the loop.
	 */
	void readCustomComponents(CustomComponentManager componentManager, Element sCustomComponents, SerializationContext context) {
    	componentManager.removeAllCustomComponents();
    	NodeList customComponentList = getChildElementsByTagName(sCustomComponents,CUSTOM_COMPONENT_TAG);
    	for (int i = 0; i < customComponentList.getLength(); i++) {
            Element customeComponentElement = (Element) customComponentList.item(i);
            String name = getNormalizedSingleChildElementValue(customeComponentElement,NAME_TAG);
            String initScript = getSingleChildElementValue(customeComponentElement,INIT_SCRIPT_TAG);
            String finishScript = getSingleChildElementValue(customeComponentElement,FINISH_SCRIPT_TAG);
            getSingleChildElementValue(customeComponentElement,HELP_TAG);

            CustomComponent customeComponent = new CustomComponent(name);
            Element sScriptFiles = getSingleChildElement(customeComponentElement,SCRIPT_FILES_TAG);
            // A component without a script-files element gets no script files.
            if(sScriptFiles != null){
                NodeList scriptFiles = getChildElementsByTagName(sScriptFiles,SCRIPT_FILE_TAG);
                for (int j = 0; j < scriptFiles.getLength(); j++) {
                    Element scriptFileElement = (Element) scriptFiles.item(j);
                    // The base directory comes from the attribute, an empty string if absent, and
                    // the file name from the element text, matching how writeCustomComponents
                    // stored them.
                    customeComponent.addScriptFile(scriptFileElement.getAttribute(BASE_DIR),
                            getElementText(scriptFileElement));
                }
            }
            customeComponent.setInitScript(initScript);
            customeComponent.setFinishScript(finishScript);
            componentManager.addCustomComponent(customeComponent);
        }
        componentManager.initLookups();
	}




    /**
     * Builds a new list and passes it to setStyles in one call, so the manager's style list is
     * replaced as a whole. Only the name is normalized; the custom text is kept as read.
     */
    void readStyles(HTMLStyleManager styleManager, Element styles) {
        List styleList = new ArrayList();
        NodeList styleElements = getChildElementsByTagName(styles, STYLE_TAG);
        for (int i = 0; i < styleElements.getLength(); i++) {
            Element styleElement = (Element) styleElements.item(i);
            String name = getNormalizedSingleChildElementValue(styleElement, NAME_TAG);
            String customText = getSingleChildElementValue(styleElement, CUSTOM_TEXT_TAG);
            CSSStyle style = new CSSStyle(name);
            style.setText(customText);
            styleList.add(style);
        }
        styleManager.setStyles(styleList);
    }

    /**
     * Clears the manager first, then adds one ImageInfo per image child, in document order.
     */
    void readImages(HTMLImageManager imgMgr, Element images) {
        imgMgr.clear();
        NodeList imageElements = getChildElementsByTagName(images, IMAGE_TAG);
        for (int i = 0; i < imageElements.getLength(); i++) {
            Element  imageElement = (Element ) imageElements.item(i);
            String name = getNormalizedSingleChildElementValue(imageElement, NAME_TAG);
            String fileName = getSingleChildElementValue(imageElement, IMAGE_FILE_NAME_TAG);
            HTMLImageManager.ImageInfo info = new HTMLImageManager.ImageInfo(name);
            info.setImageFileName(fileName);
            imgMgr.addImage(info);
        }
    }

}
