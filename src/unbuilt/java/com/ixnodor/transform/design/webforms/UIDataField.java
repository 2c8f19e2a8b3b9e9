/*
 * Holds the presentation settings of a web form field (label, visibility, renderer, styles, label
 * position, format and icon) on top of the inherited data field. The style and position getters
 * come in pairs. The "specified" value stays null, or 0 for position, until it is set. The
 * effective value falls back to defaults from the web form options, reached through the root
 * format. So the effective getters need the field to sit under a UIDataFormat whose designer is
 * attached. validate, find and diff each run the superclass version first, then add the UI checks,
 * matches or differences; validate and diff also call into the renderer properties object.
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

public class UIDataField extends WebFormDataField {

  /**
   * Property names handed to the find and diff listeners to say which setting matched or differed.
   */
  public static final String LABEL = "Label";
  public static final String LABEL_STYLE = "Label Style";
  public static final String RENDERER_STYLE = "Renderer Style";
  public static final String LABEL_POSITION = "Label Position";
  public static final String RENDERER = "Renderer";

  String label;
  boolean visible;
  boolean enable;
  String renderer;
  String defaultValue;
  /**
   * The constructor never creates this, so it stays null until setFieldRendererProperties is
   * called, yet validate and diff call methods on it.
   */
  FieldRendererProperties fieldRendererProperties;  
  /**
   * The four specified style fields use null for "not set". The effective getters replace null
   * with the web form defaults, and diff shows it as Auto.
   */
  String specifiedLabelStyle;
  String specifiedLabelColumnStyle;
  String specifiedRendererStyle;
  String specifiedRendererColumnStyle;
  /**
   * diff also uses this as an index into WebFormHelper.labelPositions, so it must stay within that
   * array's bounds.
   */
  int labelPosition;
  String format;
  /**
   * Raw list, created empty by the constructor and handed out as is by getCustomAttributes, so
   * callers add to it in place.
   */
  List customAttributes;
  String fieldDescription;
  String imageName;

  private static final long serialVersionUID = -780572774644614870L;

  /**
   * Label starts as the field name, visible and enabled start true, and the renderer is TextField;
   * no renderer properties object is created here.
   */
  public UIDataField(String name, DesignerType type) {
    super(name, type);
    setType(type);
    this.label = name;
    this.visible = true;
    this.enable = true;
    this.renderer = "TextField";
    this.defaultValue = null;
    this.specifiedRendererStyle = null;
    this.specifiedLabelStyle = null;
    // 0 means the position is taken from the web form options
    this.labelPosition = 0;
    // Only date or time types get a default format pattern; every other type leaves format null,
    // and diff compares it as such.
    if (DataTypeConstants.isDateOrTimeType(getType())) {
      format = "yyyyMMdd";
    }
    customAttributes = new ArrayList();
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
    
  public void setRenderer(String renderer) {
    this.renderer = renderer;
  }

  public void setDefaultValue(String defaultValue) {
    this.defaultValue = defaultValue;
  }
  
  public boolean isVisible() {
    return visible;
  }

  public boolean isEnabled() {
    return enable;
  }

  public void setEnabled(boolean enable) {
    this.enable = enable;
  }

  public String getFieldDescription() {
    return fieldDescription;
  }

  public void setFieldDescription(String fieldDescription) {
    this.fieldDescription = fieldDescription;
  }

  public String getLabel() {
    return label;
  }

  public String getRenderer() {
    return renderer;
  }

  public String getDefaultValue() {
    return defaultValue;
  }
  
  /**
   * Inherited checks run first; then the renderer properties check this field, which requires them
   * to have been set.
   */
  public void validate(ValidationMessageListener msgListener) {
    super.validate(msgListener);
    fieldRendererProperties.validate(this, msgListener);

  }

  public void setFieldRendererProperties(FieldRendererProperties properties){
    fieldRendererProperties = properties;
  }

  public FieldRendererProperties getFieldRendererProperties(){
    return fieldRendererProperties;
  }
  
  /**
   * Builds a properties object for a renderer name but does not store it; the caller must pass it
   * to setFieldRendererProperties. Names must match exactly, except that any name starting with
   * Custom, e.g. CustomSlider, gets CustomProperties. An unknown name returns null and a null name
   * throws. Only TextFieldProperties receives this field.
   */
  public FieldRendererProperties createRendererProperties(String rendererName) {
    FieldRendererProperties returnval;
    if (rendererName.equals("TextField")) {
      returnval = new TextFieldProperties(this);
    } else if (rendererName.equals("TextArea")) {
      returnval = new TextAreaProperties();
    } else if (rendererName.equals("Choice")) {
      returnval = new ChoiceProperties();
    } else if (rendererName.equals("Label")) {
      returnval = new LabelProperties();
    } else if (rendererName.startsWith("Custom")) {
      returnval = new CustomProperties();
    } else {
      returnval = null;
    }
    return returnval;
  }

  public void setSpecifiedLabelPosition(int labelPosition) {
    this.labelPosition = labelPosition;
  }

  public int getSpecifiedLabelPosition() {
    return labelPosition;
  }

  /**
   * Example: a specified value of 0 with a form default of 2 gives 2; a specified value of 3 gives
   * 3 whatever the form default is.
   */
  public int getLabelPosition() {
    int labelPos = getSpecifiedLabelPosition();
    if (labelPos == 0) {
      labelPos = getWebFormOptions().getDefaultLabelPosition();
    }
    return labelPos;
  }

  public void setSpecifiedLabelStyle(String labelStyle) {
    specifiedLabelStyle = labelStyle;
  }

  public String getSpecifiedLabelStyle() {
    return specifiedLabelStyle;
  }

  /**
   * Used only by diff, so an unset style compares as Auto rather than null. It does not consult
   * the form defaults, so diff reports what was set on the field rather than what is in effect.
   */
  private String getSpecifiedLabelStyleText() {
    String labelStyleName = getSpecifiedLabelStyle();
    if (labelStyleName == null) {
      labelStyleName = "Auto";
    }
    return labelStyleName;
  }

  /**
   * Effective label style: the field's own value, or the form default when unset. The lookup casts
   * the root format to UIDataFormat and follows its designer, so both must be in place.
   */
  public String getLabelStyle() {
    String labelStyleName = getSpecifiedLabelStyle();
    if (labelStyleName == null) {
      labelStyleName = getWebFormOptions().getDefaultLabelStyle();
    }
    return labelStyleName;
  }

  public void setSpecifiedLabelColumnStyle(String columnStyle) {
    specifiedLabelColumnStyle = columnStyle;
  }

  public String getSpecifiedLabelColumnStyle() {
    return specifiedLabelColumnStyle;
  }

  /**
   * Same Auto substitution as getSpecifiedLabelStyleText, for the label column style in diff.
   */
  private String getSpecifiedLabelColumnStyleText() {
    String labelColumnStyleName = getSpecifiedLabelColumnStyle();
    if (labelColumnStyleName == null) {
      labelColumnStyleName = "Auto";
    }
    return labelColumnStyleName;
  }


  /**
   * The field value wins; null falls back to the form's default label column style.
   */
  public String getLabelColumnStyle() {
    String labelColumnStyleName = getSpecifiedLabelColumnStyle();
    if (labelColumnStyleName == null) {
      labelColumnStyleName = getWebFormOptions().getDefaultLabelColumnStyle();
    }
    return labelColumnStyleName;
  }

  public void setSpecifiedRendererStyle(String rendererStyle) {
    specifiedRendererStyle = rendererStyle;
  }

  public String getSpecifiedRendererStyle() {
    return specifiedRendererStyle;
  }

  /**
   * Auto substitution for the renderer style, used only by diff.
   */
  private String getSpecifiedRendererStyleText() {
    String rendererStyleName = getSpecifiedRendererStyle();
    if (rendererStyleName == null) {
      rendererStyleName = "Auto";
    }
    return rendererStyleName;
  }

  /**
   * The field value wins; null falls back to the form's default renderer style.
   */
  public String getRendererStyle() {
    String rendererStyleName = getSpecifiedRendererStyle();
    if (rendererStyleName == null) {
      rendererStyleName = getWebFormOptions().getDefaultRendererStyle();
    }
    return rendererStyleName;
  }

  public String getSpecifiedRendererColumnStyle() {
    return specifiedRendererColumnStyle;
  }

  public void setSpecifiedRendererColumnStyle(String columnStyle) {
    specifiedRendererColumnStyle = columnStyle;
  }

  /**
   * Auto substitution for the renderer column style, used only by diff.
   */
  private String getSpecifiedRendererColumnStyleText() {
    String rendererColumnStyleName = getSpecifiedRendererColumnStyle();
    if (rendererColumnStyleName == null) {
      rendererColumnStyleName = "Auto";
    }
    return rendererColumnStyleName;
  }

  /**
   * The field value wins; null falls back to the form's default renderer column style.
   */
  public String getRendererColumnStyle() {
    String rendererColumnStyleName = getSpecifiedRendererColumnStyle();
    if (rendererColumnStyleName == null) {
      rendererColumnStyleName = getWebFormOptions().getDefaultRendererColumnStyle();
    }
    return rendererColumnStyleName;
  }

  public List getCustomAttributes() {
    return customAttributes;
  }

  public String decode(String value) {
      // todo: does the ui convert to xml format? If so we need a
      // implementation here.
    return value; // todo: do we need any defaulting?
  }

  /**
   * Builds one "Name value" line per property, each ending in a newline. It calls the effective
   * style and position getters, so the web form options must be reachable. For the Choice renderer
   * it casts the renderer properties to ChoiceProperties.
   */
  public String toDebugString() {
    StringBuffer sb = new StringBuffer();
    sb.append(new StringBuffer("Name ").append(getName()).toString()).append("\n");
    sb.append(new StringBuffer("ColumnSpan    ").append(getColumnSpan()).toString()).append("\n");
    sb.append(new StringBuffer("RowSpan ").append(getRowSpan()).toString()).append("\n");
    sb.append(new StringBuffer("Renderer ").append(getRenderer()).toString()).append("\n");
    if (getRenderer().equals("Choice")) {
      sb.append(new StringBuffer("ChoiceRenderer ").append(((ChoiceProperties) getFieldRendererProperties()).getChoiceRenderer()).toString()).append("\n");
    }
    sb.append(new StringBuffer("SpecifiedRendererStyle ").append(getSpecifiedRendererStyle()).toString()).append("\n");
    sb.append(new StringBuffer("SpecifiedLabelStyle ").append(getSpecifiedLabelStyle()).toString()).append("\n");
    sb.append(new StringBuffer("RendererStyle ").append(getRendererStyle()).toString()).append("\n");
    sb.append(new StringBuffer("LabelStyle ").append(getLabelStyle()).toString()).append("\n");
    sb.append(new StringBuffer("SpecifiedLabelPosition ").append(getSpecifiedLabelPosition()).toString()).append("\n");
    sb.append(new StringBuffer("LabelPosition ").append(getLabelPosition()).toString()).append("\n");
    sb.append(new StringBuffer("Depth ").append(getUIDepth()).toString()).append("\n");
    return sb.toString();
  }

  /**
   * The Search.Others flag is read before the inherited search runs. When it is true, the label is
   * also tested, and a match is reported under LABEL unless the helper says this field is ignored.
   */
  public void find(DesignElementFindProperties findProps, FindMessageListener msgListener) {
    boolean findAll = findProps.getBooleanProperty("Search.Others", false);
    super.find(findProps, msgListener);
    if (findAll) {
      DesignElementFindHelper findHelper = new DesignElementFindHelper(findProps);
      if (!findHelper.shouldIgnore(this)) {
        if (findHelper.isMatch(label)) {
          msgListener.matchFound(label, this, LABEL);
        }
      }
    }
  }

  /**
   * The other field must be a UIDataField, or the cast throws ClassCastException. Styles are
   * compared through their Text forms, so unset values appear as Auto on both sides.
   */
  public void diff(DataField other, DiffMessageListener msgListener) {
    super.diff(other, msgListener);
    UIDataField that = (UIDataField) other;
    DiffHelper.diffString(this.getLabel(), that.getLabel(), this, that, LABEL, msgListener, false);
    DiffHelper.diffString(this.getSpecifiedLabelStyleText(), that.getSpecifiedLabelStyleText(), this, that, LABEL_STYLE, msgListener, false);
    DiffHelper.diffString(this.getSpecifiedRendererStyleText(), that.getSpecifiedRendererStyleText(), this, that, RENDERER_STYLE, msgListener, false);
    // The numeric positions become names by indexing labelPositions. Unset 0 maps to the array's
    // first entry, and a value past the end throws ArrayIndexOutOfBoundsException.
    DiffHelper.diffString(WebFormHelper.labelPositions[this.getSpecifiedLabelPosition()], WebFormHelper.labelPositions[that.getSpecifiedLabelPosition()], this, that, LABEL_POSITION, msgListener, false);
    DiffHelper.diffString(this.getSpecifiedLabelColumnStyleText(), that.getSpecifiedLabelColumnStyleText(), this, that, "Label Column Style", msgListener, false);
    DiffHelper.diffString(this.getSpecifiedRendererColumnStyleText(), that.getSpecifiedRendererColumnStyleText(), this, that, "Renderer Column Style", msgListener, false);
    DiffHelper.diffString(this.getImageName(), that.getImageName(), this, that, "Icon", msgListener, false);
    DiffHelper.diffString(this.getFormat(), that.getFormat(), this, that, "Format", msgListener, false);
    DiffHelper.diffInt(this.getColumnSpan(), that.getColumnSpan(), "Column Span", this, that, msgListener);
    DiffHelper.diffInt(this.getRowSpan(), that.getRowSpan(), "Row Span", this, that, msgListener);
    DiffHelper.diffBoolean(this.isStartInNewRow(), that.isStartInNewRow(), this, that, "Start in New Row", msgListener);
    // With the same renderer, the properties objects are compared (both must be non-null); with
    // different renderers, only the renderer name change is reported.
    if (this.getRenderer().equals(that.getRenderer())) {
      getFieldRendererProperties().diff(that.getFieldRendererProperties(), this, that, msgListener);
    } else {
      DiffHelper.diffString(this.getRenderer(), that.getRenderer(), this, that, RENDERER, msgListener, false);
    }
  }

  /**
   * Walks from the root format to its designer, the designer's UI element and then its options.
   * Every effective getter with a form default goes through here.
   */
  private WebFormOptions getWebFormOptions() {
    return ((UIDataFormat) getRootFormat()).getWebFormDesigner().getWebFormUIDesignElement().getWebFormOptions();
  }

  public String getImageName() {
    return imageName;
  }

  public void setImageName(String imageName) {
    this.imageName = imageName;
  }
}
