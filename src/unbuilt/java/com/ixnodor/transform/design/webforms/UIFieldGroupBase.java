/*
 * Holds the layout and look settings of a web form section on top of a data field section, and
 * resolves each one against the form-wide web form options when the section leaves it unspecified.
 * A column count of 0, a null label or background style, an indent of 0 and an AUTO collapse or
 * separator option all defer to those options. The resolving getters reach the options through the
 * root format, which must be a UIDataFormat with a web form designer. find and diff extend the
 * inherited search and comparison with the section header and layout settings, and diff compares
 * specified values rather than resolved ones.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Object representation of ui section.
 * UI section contains properties for specifying the look and feel of the section.
 */
public abstract class UIFieldGroupBase extends DataFieldSection
{

    /**
     * Section-level column count and widths; a count of 0 means the section uses the form table's
     * layout instead.
     */
    UIColumnInfo columnInfo = new UIColumnInfo();
    /**
     * Null means Auto: the matching getter without Specified in its name falls back to the
     * options' default section style.
     */
    String labelStyle;
    String backgroundStyle;
    boolean showSectionHeader;
    String sectionHeaderLabel;
    /**
     * 0 defers to the web form options, 1 indents, and any other value does not; diff accepts only
     * 0 to 2 and throws otherwise.
     */
    int indentSubFields;
    boolean customSectionLayout;
    /**
     * One of NORMAL_STYLE, GRID_STYLE or FIELD_GROUP_STYLE; diff reads it only when
     * customSectionLayout is true on both sections.
     */
    int customLayoutStyle;
    /**
     * Raw list meant to hold CustomAttribute items; getCustomAttribute casts each element it
     * returns.
     */
    List customAttributes;
    String imageName;
    /**
     * AUTO defers to the options; the boolean setters can only store YES or NO, so going back to
     * AUTO needs the Specified setter.
     */
    private YesNoDefaultOption specifiedCollapsibleOption = YesNoDefaultOption.AUTO;
    private YesNoDefaultOption specifiedSectionInstanceSeparator = YesNoDefaultOption.AUTO;

    private static final long serialVersionUID = 6167744623564412533L;


	/**
	 * Text form used by diff; unlike styleIndexToString, any value outside the three style indices
	 * throws IllegalArgumentException instead of mapping to Default.
	 */
	private static String getCustomLayoutStyleText(int customLayoutStyle)
	{
		if (customLayoutStyle == NORMAL_STYLE)
		{
			return NORMAL_STYLE_STR;
		}
		if (customLayoutStyle == GRID_STYLE)
		{
			return GRID_STYLE_STR;
		}
		if (customLayoutStyle == FIELD_GROUP_STYLE)
		{
			return FIELD_GROUP_STYLE_STR;
		}
		throw new IllegalArgumentException();
	}


	public int getCustomLayoutStyle()
	{
		return customLayoutStyle;
	}

	public void setCustomLayoutStyle(int customLayoutStyle)
	{
		this.customLayoutStyle = customLayoutStyle;
	}

	public void setCustomSectionLayout(boolean customSectionLayout)
	{
		this.customSectionLayout = customSectionLayout;
	}

	public boolean isCustomSectionLayout()
	{
		return customSectionLayout;
	}

	public void setSpecifiedNoOfSectionColumns(int noOfSectionColumns)
	{
		columnInfo.setColumns(noOfSectionColumns);
	}

	public int getSpecifiedNoOfSectionColumns()
	{
		return columnInfo.getColumns();
	}

	public String[] getSpecifiedSectionColumnWidths()
	{
		return columnInfo.getColumnWidths();
	}

	public void setSpecifiedSectionColumnWidths(String[] widths)
	{
		columnInfo.setColumnWidths(widths);
	}

	/**
	 * Parsing of the single width string is left to UIColumnInfo.
	 */
	public void setSpecifiedSectionColumnWidths(String widths)
	{
		columnInfo.setColumnWidths(widths);
	}

	/**
	 * A specified count of 0 falls back to the form table's count: for example 0 here and 3 in the
	 * options gives 3, while 2 here gives 2.
	 */
	public int getNoOfColumns()
	{
		int cols = getSpecifiedNoOfSectionColumns();
		if(cols == 0) {
			WebFormOptions webFormOptions = getWebFormOptions();
			cols = webFormOptions.getTableInfo().getNoOfColumns();
		}

		return cols;
	}

	/**
	 * Section widths are used only when the section has its own column count, so widths stored
	 * while the count is 0 are ignored in favour of the table widths.
	 */
	public String[] getColumnWidths()
	{
		int cols = getSpecifiedNoOfSectionColumns();
		if(cols != 0) {
			return columnInfo.getColumnWidths();
		}

		WebFormOptions webFormOptions = getWebFormOptions();
		return webFormOptions.getTableInfo().getColumnWidths();
	}

	/**
	 * Walks from the root format to its designer's options; throws ClassCastException if the root
	 * format is not a UIDataFormat.
	 */
	private WebFormOptions getWebFormOptions()
	{
		UIDataFormat  uiDataFormat = (UIDataFormat)getRootFormat();
		WebFormUIDesignElement webFormUIDesignElement = uiDataFormat.getWebFormDesigner().getWebFormUIDesignElement();
		return webFormUIDesignElement.getWebFormOptions();
	}


	public UIColumnInfo getColumnInfo() {
		return columnInfo;
	}

    /**
     * Gives the section its own new UIDataFormat named after the section.
     */
    public UIFieldGroupBase(String name)
    {
	    this(name, new UIDataFormat(name));
    }



	public UIFieldGroupBase(String name, DataFormat df)
	{
		super(name, df);

		 // Defaults: header shown with the section name as its label, styles null and indent 0 so
		 // both defer to the options, and custom layout off.
		 showSectionHeader = true;
		 sectionHeaderLabel = name;
		 backgroundStyle = null;
		 labelStyle = null;
		 indentSubFields = 0;
		 customSectionLayout = false;
		 customLayoutStyle = 0;
		 customAttributes = new ArrayList();
	}

	public String getSectionName()
	{
		return name;
	}
	@Override
	public void setName(String name)
	{
		super.setName(name);
	}


	public void setShowSectionHeader(boolean showSectionHeader)
	{
		this.showSectionHeader = showSectionHeader;
	}
	public boolean isShowSectionHeader()
	{
		return showSectionHeader;
	}

	public void setSectionHeaderLabel(String sectionHeaderLabel)
	{
		this.sectionHeaderLabel = sectionHeaderLabel;
	}
	public String getSectionHeaderLabel()
	{
		return sectionHeaderLabel;
	}


	public void setSpecifiedIndentSubFields(int indentSubFields)
	{
		this.indentSubFields = indentSubFields;
	}

	private static String getSpecifiedIndentSubFieldsText(int indentSubFields)
	{
		if (indentSubFields < 0 || indentSubFields > 2) {
			throw new IllegalArgumentException();
		}
		return WebFormHelper.indentSubFieldsOptions[indentSubFields];
	}

	public int getSpecifiedIndentSubFields()
	{
		return indentSubFields;
	}


	public void setSpecifiedBackgroundStyle(String backgroundStyle)
	{
		this.backgroundStyle = backgroundStyle;
	}
	public String getSpecifiedBackgroundStyle()
	{
		return backgroundStyle;
	}
	public void setSpecifiedLabelStyle(String labelStyle)
	{
		this.labelStyle = labelStyle;
	}
	public String getSpecifiedLabelStyle()
	{
		return labelStyle;
	}
	/**
	 * Null becomes Auto, so diff reports a change between an unset style and any explicit one,
	 * even one equal to the options' default.
	 */
	private String getSpecifiedLabelStyleText()
	{
		String labelStyle = getSpecifiedLabelStyle();
		if (labelStyle == null)
		{
			return "Auto";
		}
		return labelStyle;
	}
	public String getLabelStyle()
	{
		String labelStyle = getSpecifiedLabelStyle();
		if (labelStyle == null)
		{
			// The options are consulted only when the section leaves its style null.
			labelStyle = getWebFormOptions().getDefaultSectionLabelStyle();
		}
		return labelStyle;
	}

	private String getSpecifiedBackgroundStyleText()
	{
		String backgroundStyle = getSpecifiedBackgroundStyle();
		if (backgroundStyle == null)
		{
			return "Auto";
		}
		return backgroundStyle;
	}



	public String getBackgroundStyle()
	{
		String backgroundStyle  = getSpecifiedBackgroundStyle();
		if (backgroundStyle == null)
		{
			backgroundStyle = getWebFormOptions().getDefaultSectionBackgroundStyle();
		}
		return backgroundStyle;
	}

	/**
	 * Returns the depth of the Section: 1 when it has no parent format,
	 * otherwise the depth of the parent format.
	 */
	public int getUIDepth()
	{
		if(parentFormat == null)
			return 1;

		return  ((UIDataFormat)parentFormat).getUIDepth();

	}


	/**
	 * Returns whether subfields of this Section will be indented or not.
	 * A specified value of 0 defers to the web form options.
	 */
	public boolean isIndentSubFields()
	{
		// Example: specified 0 with an options value of 1 gives true; specified 2 gives false, as
		// does any value other than 1.
		if(getSpecifiedIndentSubFields() == 0)
		{ // Get from Options
			WebFormOptions webFormOptions = getWebFormOptions();
			if(webFormOptions.getIndentSubFields() == 1)
				return true;
			else
				return false;
		}

		if(getSpecifiedIndentSubFields() == 1)
			return true;
		else
			return false;
	}



	/**
	 * Prints both specified and resolved values, so the web form options must be reachable
	 * whenever a setting is left to defer.
	 */
	public String  toDebugString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("Name ").append(getName()).append("\n");

		buffer.append("Show Section Header  ").append(isShowSectionHeader()).append("\n");
		buffer.append("Specified Indent SubFields  ").append( getSpecifiedIndentSubFields()).append("\n");
		buffer.append("Indent SubFields  ").append( isIndentSubFields()).append("\n");
		buffer.append("UiDepth   ").append( getUIDepth()).append("\n");

		buffer.append("Specified Label Style   ").append( getSpecifiedLabelStyle()).append("\n");
		buffer.append("Label Style   ").append( getLabelStyle()).append("\n");
		buffer.append("Specified Background Style   ").append( getSpecifiedBackgroundStyle()).append("\n");
		buffer.append("Background Style   ").append( getBackgroundStyle()).append("\n");
		buffer.append("Custom Section Layout   ").append( isCustomSectionLayout()).append("\n");
		buffer.append("No Of Columns  ").append( getSpecifiedNoOfSectionColumns()).append("\n");

		return buffer.toString();
	}

	/**
	 * Unmatched strings, including Default, map to NORMAL_STYLE; a null item throws
	 * NullPointerException from equals.
	 */
	public static int styleStringToIndex(String item)
	{
		if (item.equals(GRID_STYLE_STR))
		{
			return GRID_STYLE;
		}
		if (item.equals(FIELD_GROUP_STYLE_STR))
		{
			return FIELD_GROUP_STYLE;
		}
		return NORMAL_STYLE;
	}


	/**
	 * Any index other than GRID_STYLE or FIELD_GROUP_STYLE yields Default, so this never throws.
	 */
	public static String styleIndexToString(int index)
	{
		if (index == GRID_STYLE)
		{
			return GRID_STYLE_STR;
		}
		if (index == FIELD_GROUP_STYLE)
		{
			return FIELD_GROUP_STYLE_STR;
		}
		return NORMAL_STYLE_STR;
	}


	public List getCustomAttributes()
	{
		return customAttributes;
	}


	/**
	 * Stores the caller's list itself, so later add and remove calls change that list as well.
	 */
	public void setCustomAttributes(List customAttributes)
	{
		this.customAttributes = customAttributes;
	}

	public int getCustomAttributesCount()
	{
		return customAttributes.size();
	}


	public CustomAttribute getCustomAttribute(int index)
	{
		return (CustomAttribute)customAttributes.get(index);
	}


	public void removeCustomAttribute(int index)
	{
		customAttributes.remove(index);
	}


	public void addCustomAttribute(CustomAttribute customAttribute)
	{
		customAttributes.add(customAttribute);
	}


	public void addCustomAttribute(String attributeName, String attributeValue)
	{
		customAttributes.add(new CustomAttribute(attributeName,attributeValue));
	}


	/**
	 * Returns whether this Section can be collapsed.
	 * AUTO defers to the web form options.
	 */
	public boolean isCollapsible()
	{
		// Only YES in the options gives true; any other options value gives false.
		if(specifiedCollapsibleOption== YesNoDefaultOption.AUTO)
		{ // Get from Options
			WebFormOptions webFormOptions = getWebFormOptions();
			YesNoDefaultOption option = webFormOptions.getCollapsibleOption();
			if(option ==YesNoDefaultOption.YES)
				return true;
			else
				return false;
		}

		if(specifiedCollapsibleOption== YesNoDefaultOption.YES)
			return true;
		else
			return false;
	}

	public void setCollapsible(boolean allowCollapse)
	{
		this.specifiedCollapsibleOption = allowCollapse ? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
	}

	public YesNoDefaultOption getSpecifiedCollapsibleOption()
	{
		return specifiedCollapsibleOption;
	}

	public void setSpecifiedCollapsibleOption(YesNoDefaultOption specifiedCollapsibleOption)
	{
		this.specifiedCollapsibleOption = specifiedCollapsibleOption;
	}

	/**
	 * Returns whether a separator is shown between instances of this Section.
	 * AUTO defers to the web form options.
	 */
	public boolean isSectionInstanceSeparator()
	{
		// An unspecified separator follows the options' show-instance-header setting, true only
		// when that is YES.
		if(specifiedSectionInstanceSeparator== YesNoDefaultOption.AUTO) {
			// Get from Options
			WebFormOptions webFormOptions = getWebFormOptions();
			YesNoDefaultOption option = webFormOptions.getShowInstanceHeader();
			if (option == YesNoDefaultOption.YES)
				return true;
			else
				return false;
		}

		if(specifiedSectionInstanceSeparator== YesNoDefaultOption.YES)
			return true;
		else
			return false;
	}

	/**
	 * Stores YES or NO only; AUTO is reachable through setSpecifiedSectionInstanceSeparator.
	 */
	public void setSectionInstanceSeparator(boolean allowCollapse)
	{
		this.specifiedSectionInstanceSeparator = allowCollapse ? YesNoDefaultOption.YES : YesNoDefaultOption.NO;
	}

	public YesNoDefaultOption getSpecifiedSectionInstanceSeparator()
	{
		return specifiedSectionInstanceSeparator;
	}

	public void setSpecifiedSectionInstanceSeparator(YesNoDefaultOption specifiedCollapsibleOption)
	{
		this.specifiedSectionInstanceSeparator = specifiedCollapsibleOption;
	}

	@Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener)
	{
		super.find(findProperties, listener);


		// The header label is searched only when the Search.Others property is set, which defaults
		// to false.
		boolean shouldSearchOthers = findProperties.getBooleanProperty("Search.Others", false);
		if(shouldSearchOthers)
		{
			DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);

			if(designElementFindHelper.isMatch(sectionHeaderLabel))
			{
				// Matches are reported under the SECTION_HEADER property name.
				listener.matchFound(sectionHeaderLabel,this, SECTION_HEADER);
			}
		}

	}

	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	/**
	 * Property names handed to the diff and find listeners to label each reported setting.
	 */
	public static final String SECTION_HEADER="Section Header";
	public static final String SHOW_SECTION_HEADER = "Show Section Header";
	public static final String LABEL_STYLE = "Label Style";
	public static final String BACKGROUND_STYLE = "Background Style";
	public static final String INDENT_SUBFIELDS = "Indent Subfields";
	public static final String CUSTOM_LAYOUT = "Custom Layout";
	public static final String CUSTOM_SECTION_LAYOUT = "Custom Section Layout";
	public static final String NUMBER_OF_COLUMNS = "Number Of Columns";


	/**
	 * Layout style indices paired with the display strings below; styleStringToIndex and
	 * styleIndexToString convert between them.
	 */
	public static final int NORMAL_STYLE = 0;
	public static final int GRID_STYLE = 1;
	public static final int FIELD_GROUP_STYLE = 2;
	public static final String NORMAL_STYLE_STR = "Default";
	public static final String GRID_STYLE_STR = "Grid";
	public static final String FIELD_GROUP_STYLE_STR = "Field Group";

	@Override
	public void diff(DataField that, DiffMessageListener listener)
	{
		super.diff(that, listener);

		// Throws ClassCastException when the other field is not a UIFieldGroupBase.
		UIFieldGroupBase other = (UIFieldGroupBase)that;


		// Header labels are compared only when both sections show a header; otherwise only the
		// show-header flags are compared.
		if (this.isShowSectionHeader() && other.isShowSectionHeader())
		{
			DiffHelper.diffString(this.getSectionHeaderLabel(), other.getSectionHeaderLabel(), this, other, SECTION_HEADER, listener, false);
		}
		else
		{
			DiffHelper.diffBoolean(this.isShowSectionHeader(), other.isShowSectionHeader(), this, other, SHOW_SECTION_HEADER, listener);
		}

		DiffHelper.diffString(this.getSpecifiedLabelStyleText(), other.getSpecifiedLabelStyleText(), this, other, LABEL_STYLE, listener, false);
		DiffHelper.diffString(this.getSpecifiedBackgroundStyleText(), other.getSpecifiedBackgroundStyleText(), this, other, BACKGROUND_STYLE, listener, false);
		// Throws IllegalArgumentException if either section's indent value lies outside 0 to 2.
		DiffHelper.diffString(getSpecifiedIndentSubFieldsText(this.getSpecifiedIndentSubFields()), getSpecifiedIndentSubFieldsText(other.getSpecifiedIndentSubFields()), this, other, INDENT_SUBFIELDS, listener, false);

		// As with the header, layout styles are compared only when both sections use a custom
		// layout, so a style value is ignored while the layout is off.
		if (this.isCustomSectionLayout() && other.isCustomSectionLayout())
		{
			DiffHelper.diffString(getCustomLayoutStyleText(this.getCustomLayoutStyle()), getCustomLayoutStyleText(other.getCustomLayoutStyle()), this, other, CUSTOM_LAYOUT, listener, false);
		}
		else
		{
			DiffHelper.diffBoolean(this.isCustomSectionLayout(), other.isCustomSectionLayout(), this, other, CUSTOM_SECTION_LAYOUT, listener);
		}
		// Compares the specified counts, not the resolved ones, as decimal text.
		DiffHelper.diffString(Integer.toString(this.getSpecifiedNoOfSectionColumns()), Integer.toString(other.getSpecifiedNoOfSectionColumns()), this, other, NUMBER_OF_COLUMNS, listener, false);
	}


}
