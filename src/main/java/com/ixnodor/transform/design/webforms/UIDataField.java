/*
 * Holds the design settings of one web-form field: label, visibility, enabled flag, renderer and
 * its properties, default value, styles, label position, format and icon. Most layout settings
 * come in pairs: a "specified" value stored here, and an effective getter that uses the form-wide
 * default from WebFormOptions when the specified value is null, or 0 for label position. Those
 * defaults are reached through the root UIDataFormat, its designer and its UI design element, so
 * they only resolve once the field sits in such a format with a designer set. validate, find and
 * diff first run the base class version and then add the UI-specific checks.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.ArrayList;
import java.util.List;

public class UIDataField extends WebFormDataField
{
    /**
     * Property names passed to listeners by find and diff to say which setting matched or differs.
     */
    public static final String LABEL = "Label";
    public static final String LABEL_STYLE="Label Style";
    public static final String RENDERER_STYLE="Renderer Style";
    public static final String LABEL_POSITION="Label Position";
    public static final String RENDERER = "Renderer";
    
    /**
     * Starts as the field name, set in the constructor.
     */
    String label;
    boolean visible;
    boolean enable;
    String renderer;
    String defaultValue;
    
    /**
     * Renderer-specific settings, kept apart from the renderer name; the constructor leaves it
     * unset, and validate and diff call it, so it must be set through setFieldRendererProperties
     * first.
     */
    FieldRendererProperties fieldRendererProperties;
    
    /**
     * A null style means Auto: the effective getters then use the form default, and diff compares
     * it as the text "Auto".
     */
    String specifiedLabelStyle;
    String specifiedLabelColumnStyle;
    String specifiedRendererStyle;
    String specifiedRendererColumnStyle;
    
    /**
     * 0 means Auto; diff also uses this value as an index into WebFormHelper.labelPositions, so it
     * must stay within that array.
     */
    int labelPosition;
    String format;
    
    /**
     * Untyped list, created empty by the constructor and handed out as is by getCustomAttributes,
     * so callers change the field's own list.
     */
    List customAttributes;
    
    String fieldDescription;
    String imageName;
    
    private static final long serialVersionUID = -780572774644614870L;
    
    /**
     * Defaults: label equals the name, visible and enabled, TextField renderer, no default value,
     * unset styles and label position 0.
     */
    public UIDataField(String name, DesignerType type)
    {
        super(name, type);
        setType(type);
        this.label = name;
        visible = true;
        enable = true;
        renderer = "TextField";
        defaultValue = null;
        specifiedRendererStyle = null;
        specifiedLabelStyle = null;
        labelPosition = 0;
        
        // Only date or time types get a starting format; a date field starts with "yyyyMMdd", a
        // text field keeps a null format.
        if(DataTypeConstants.isDateOrTimeType(getType()))
        {
            this.format = "yyyyMMdd";
        }
        
        customAttributes = new ArrayList();
    }
    
    public String getFormat()
    {
        return format;
    }
    
    public void setFormat(String dateFormat)
    {
        this.format = dateFormat;
    }
    
    public void setLabel(String lbl)
    {
        this.label = lbl;
    }
    
    public void setVisible(boolean val)
    {
        this.visible = val;
    }
    
    public void setRenderer(String str)
    {
        this.renderer = str;
    }
    
    public void setDefaultValue(String str)
    {
        this.defaultValue = str;
    }
    
    
    public boolean isVisible()
    {
        return this.visible;
    }
    
    public boolean isEnabled()
    {
        return this.enable;
    }
    
    public void setEnabled(boolean val)
    {
        this.enable = val;
    }
    
    public String getFieldDescription()
    {
        return this.fieldDescription;
    }
    
    public void setFieldDescription(String legend)
    {
        this.fieldDescription = legend;
    }
    
    public String getLabel()
    {
        return this.label;
    }
    
    public String getRenderer()
    {
        return this.renderer;
    }
    
    
    public String getDefaultValue()
    {
        return this.defaultValue;
    }
    
    /**
     * Base checks run first, then the renderer properties check themselves against this field.
     */
    public void validate(ValidationMessageListener listener)
    {
        super.validate(listener);
        this.fieldRendererProperties.validate(this, listener);
    }
    
    public void setFieldRendererProperties(FieldRendererProperties prop)
    {
        this.fieldRendererProperties = prop;
    }
    
    public FieldRendererProperties getFieldRendererProperties()
    {
        return fieldRendererProperties;
    }
    
    /**
     * Picks a properties class from the argument, not from the stored renderer; names must match
     * exactly except for the "Custom" prefix, so "CustomWidget" gives CustomProperties and an
     * unknown name gives null. The result is not stored on the field, and only TextFieldProperties
     * receives the field itself.
     */
    public FieldRendererProperties createRendererProperties(String renderer)
    {
        if(renderer.equals("TextField"))
            return new TextFieldProperties(this);
        else if(renderer.equals("TextArea"))
            return new TextAreaProperties();
        else if(renderer.equals("Choice"))
            return new ChoiceProperties();
        else if(renderer.equals("Label"))
            return new LabelProperties();
        else if(renderer.startsWith("Custom"))
            return new CustomProperties();
        else
            return null;
    }
    
    
    
    public void setSpecifiedLabelPosition(int labelPosition)
    {
        this.labelPosition = labelPosition;
    }
    
    public int getSpecifiedLabelPosition()
    {
        return this.labelPosition;
    }
    
    /**
     * Example: a specified value of 2 is returned as is; a specified 0 is replaced by the form's
     * default label position.
     */
    public int getLabelPosition()
    {
        int labelPosition = getSpecifiedLabelPosition();
        if(labelPosition == 0) // Auto
        {
            WebFormOptions opt = getWebFormOptions();
            labelPosition = opt.getDefaultLabelPosition();
        }
        return labelPosition;
    }
    
    public void setSpecifiedLabelStyle(String style)
    {
        this.specifiedLabelStyle = style;
    }
    
    public String getSpecifiedLabelStyle()
    {
        return this.specifiedLabelStyle;
    }
    /**
     * Turns an unset style into "Auto" so diff compares readable text instead of null.
     */
    private String getSpecifiedLabelStyleText()
    {
        String labelStyle = getSpecifiedLabelStyle();
        if (labelStyle == null)
        {
            labelStyle = "Auto";
        }
        return labelStyle;
    }
    /**
     * Effective label style: the specified one, or the form default when it is null.
     */
    public String getLabelStyle()
    {
        String labelStyle =  getSpecifiedLabelStyle();
        if(labelStyle == null)
        {
            WebFormOptions opt = getWebFormOptions();
            labelStyle = opt.getDefaultLabelStyle();
        }
        return labelStyle;
    }
    
    public void setSpecifiedLabelColumnStyle(String style)
    {
        this.specifiedLabelColumnStyle = style;
    }
    
    public String getSpecifiedLabelColumnStyle()
    {
        return this.specifiedLabelColumnStyle;
    }
    private String getSpecifiedLabelColumnStyleText()
    {
        String labelStyle = getSpecifiedLabelColumnStyle();
        if (labelStyle == null)
        {
            labelStyle = "Auto";
        }
        return labelStyle;
    }
    /**
     * Same fallback as getLabelStyle, for the label column.
     */
    public String getLabelColumnStyle()
    {
        String labelStyle =  getSpecifiedLabelColumnStyle();
        if(labelStyle == null)
        {
            WebFormOptions opt = getWebFormOptions();
            labelStyle = opt.getDefaultLabelColumnStyle();
        }
        return labelStyle;
    }
    
    public void setSpecifiedRendererStyle(String style)
    {
        this.specifiedRendererStyle = style;
    }
    
    public String getSpecifiedRendererStyle()
    {
        return this.specifiedRendererStyle;
    }
    
    private String getSpecifiedRendererStyleText()
    {
        String rendererStyle = getSpecifiedRendererStyle();
        if (rendererStyle == null)
        {
            rendererStyle = "Auto";
        }
        return rendererStyle;
    }
    /**
     * Same fallback for the renderer style.
     */
    public String getRendererStyle()
    {
        String rendererStyle =  getSpecifiedRendererStyle();
        if(rendererStyle == null)
        {
            WebFormOptions opt = getWebFormOptions();
            rendererStyle = opt.getDefaultRendererStyle();
        }
        return rendererStyle;
    }
    
    public String getSpecifiedRendererColumnStyle() {
		return specifiedRendererColumnStyle;
	}

	public void setSpecifiedRendererColumnStyle(String specifiedRendererColumnStyle) {
		this.specifiedRendererColumnStyle = specifiedRendererColumnStyle;
	}
	 private String getSpecifiedRendererColumnStyleText()
	    {
	        String rendererStyle = getSpecifiedRendererColumnStyle();
	        if (rendererStyle == null)
	        {
	            rendererStyle = "Auto";
	        }
	        return rendererStyle;
	    }
	/**
	 * Same fallback for the renderer column style.
	 */
	public String getRendererColumnStyle()
    {
        String rendererStyle =  getSpecifiedRendererColumnStyle();
        if(rendererStyle == null)
        {
            rendererStyle = getWebFormOptions().getDefaultRendererColumnStyle();
        }
        return rendererStyle;
    }
    
    
    public List getCustomAttributes()
    {
        return this.customAttributes;
    }
    
    /**
     * Returns the input unchanged.
     */
    public String decode(String str)
    {
        return str;
    }
    
    
    /**
     * Writes one "key value" line per item, both specified and effective values, so it needs the
     * form options to be reachable. For a Choice renderer it casts the properties to
     * ChoiceProperties, which relies on them matching the renderer.
     */
    public String toDebugString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Name " + getName()).append("\n");
        sb.append("ColumnSpan    " + this.getColumnSpan()).append("\n");
        sb.append("RowSpan " + this.getRowSpan()).append("\n");
        sb.append("Renderer " + this.getRenderer()).append("\n");
        if(getRenderer().equals("Choice"))
            sb.append("ChoiceRenderer " + ((ChoiceProperties)this.getFieldRendererProperties()).getChoiceRenderer()).append("\n");
        sb.append("SpecifiedRendererStyle " + this.getSpecifiedRendererStyle()).append("\n");
        sb.append("SpecifiedLabelStyle " + this.getSpecifiedLabelStyle()).append("\n");
        
        sb.append("RendererStyle " + this.getRendererStyle()).append("\n");
        sb.append("LabelStyle " + this.getLabelStyle()).append("\n");
        
        sb.append("SpecifiedLabelPosition " + this.getSpecifiedLabelPosition()).append("\n");
        sb.append("LabelPosition " + this.getLabelPosition()).append("\n");
        sb.append("Depth " + this.getUIDepth()).append("\n");
        return sb.toString();
    }
    
    
    public void find(DesignElementFindProperties properties, FindMessageListener listener)
    {
        // Label matching is off unless the "Search.Others" property is true.
        boolean searchOthers = properties.getBooleanProperty("Search.Others", false);
        
        super.find(properties, listener);
        if(searchOthers)
        {
            DesignElementFindHelper helper = new DesignElementFindHelper(properties);
            // The label is reported under LABEL, and only when the helper does not skip this
            // field.
            if(!helper.shouldIgnore(this) && helper.isMatch(this.label))
                listener.matchFound(label,  this, LABEL);
        }
    }
    
    /**
     * field2 must be a UIDataField because of the cast. Specified values are compared, not
     * effective ones, so a change in a form default shows up as no difference here.
     */
    public void diff(DataField field2, DiffMessageListener listener)
    {
        super.diff(field2, listener);
        UIDataField uif2 = (UIDataField) field2;
        DiffHelper.diffString(getLabel(), uif2.getLabel(), this, uif2, LABEL,  listener, false);
        DiffHelper.diffString(getSpecifiedLabelStyleText(), uif2.getSpecifiedLabelStyleText(), this, uif2, LABEL_STYLE,  listener, false);
        DiffHelper.diffString(getSpecifiedRendererStyleText(), uif2.getSpecifiedRendererStyleText(), this, uif2, RENDERER_STYLE,  listener, false);
        
        // Label positions are compared as their display text from WebFormHelper.labelPositions,
        // not as numbers.
        DiffHelper.diffString(WebFormHelper.labelPositions[getSpecifiedLabelPosition()], WebFormHelper.labelPositions[uif2.getSpecifiedLabelPosition()], this, uif2, LABEL_POSITION,  listener, false);
        DiffHelper.diffString(getSpecifiedLabelColumnStyleText(), uif2.getSpecifiedLabelColumnStyleText(), this, uif2, "Label Column Style",  listener, false);
        DiffHelper.diffString(getSpecifiedRendererColumnStyleText(), uif2.getSpecifiedRendererColumnStyleText(), this, uif2, "Renderer Column Style",  listener, false);
        DiffHelper.diffString(getImageName(), uif2.getImageName(), this, uif2, "Icon",  listener, false);
        DiffHelper.diffString(getFormat(), uif2.getFormat(), this, uif2, "Format",  listener, false);
        DiffHelper.diffInt(getColumnSpan(), uif2.getColumnSpan(), "Column Span", this, uif2, listener);
        DiffHelper.diffInt(getRowSpan(), uif2.getRowSpan(), "Row Span", this, uif2, listener);
        DiffHelper.diffBoolean(isStartInNewRow(), uif2.isStartInNewRow(), this, uif2,  "Start in New Row",  listener);
        // Properties are compared only when both fields use the same renderer, since each renderer
        // has its own properties class; otherwise just the renderer names are reported.
        if(getRenderer().equals(uif2.getRenderer()))
        {
            getFieldRendererProperties().diff(uif2.getFieldRendererProperties(), this, uif2, listener);
        }
        else
            DiffHelper.diffString(getRenderer(), uif2.getRenderer(), this, uif2, RENDERER,  listener, false);
        
    }
    
    /**
     * Walks root format, designer, UI design element, options on every call; the root format must
     * be a UIDataFormat with a designer set.
     */
    private WebFormOptions getWebFormOptions()
    {
        UIDataFormat root = (UIDataFormat)getRootFormat();
        WebFormUIDesignElement webFormUIDesignElement = root.getWebFormDesigner().getWebFormUIDesignElement();
        WebFormOptions opt = webFormUIDesignElement.getWebFormOptions();
        return opt;
    }

	/**
	 * Compared by diff under the name "Icon".
	 */
	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	
}
