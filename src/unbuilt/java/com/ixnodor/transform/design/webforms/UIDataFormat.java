/*
 * A data format whose fields, page breaks and sections are the web form UI kinds. It keeps the web
 * form designer link that UIDataField follows to reach the form-wide default options. Sections are
 * enabled at construction. Validation covers only the fields that are UIDataField instances.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.StringUtils;

import java.util.Map;
import java.util.TreeMap;

public class UIDataFormat extends DataFormat {
  
  public static final String FIELD_NAME = "FieldName";
  public static final String FORM_NAME = "FormName";
  /**
   * Null until setWebFormDesigner is called. Until then, effective style or position lookups from
   * this format's fields fail.
   */
  WebFormDesigner webFormDesigner;

  private static final long serialVersionUID = -5318684252063981482L;

  public UIDataFormat(String name) {
    super(name);
    setSectionSupported(true);
  }

  public void setWebFormDesigner(WebFormDesigner formDesigner) {
    webFormDesigner = formDesigner;
  }

  public WebFormDesigner getWebFormDesigner() {
    return webFormDesigner;
  }

  public void setUIName(String name) {
    super.setName(name);
  }

  public String getUIName() {
    return super.getName();
  }
  
  /**
   * Does not call the inherited validate, and skips any field that is not a UIDataField.
   */
  public void validate(ValidationMessageListener msgListener) {
    for (int f = 0; f < getFieldCount(); f ++) {
      DataField field = getField(f);
      if (field instanceof UIDataField) {
        ((UIDataField) field).validate(msgListener);
      }
    }
  }
  
  public DataField createField(String name, DesignerType type) {
    return new UIDataField(name, type);
  }
  
  public DataField createPageBreak(String name) {
    return new UIPageBreak(name);
  }
  public DataFieldSection createSection(String name) {
    return new UIDataSection(name);
  }

  /**
   * Top level is depth 1. Example: inside a section whose own depth is 2, the result is 3 if that
   * section indents sub-fields and 2 if it does not. The parent section must be a UIDataSection or
   * the cast throws.
   */
  public int getUIDepth() {
      UIDataSection section = (UIDataSection) getParentSection();
      if (section == null) {
          return 1;
      }
      return section.getUIDepth() + ((section.isIndentSubFields()) ? 1 : 0);
  }

  public DataFieldSection createSection(String name, DataFormat parent) {
    return new UIDataSection(name, parent);
  }

  public String getDefaultFieldName() {
    return "Field"; // todo: look for a number
  }

  public String getDefaultSectionName() {
    return "Section"; // todo: look for a number
  }
  
  /**
   * Maps the FieldName and FormName keys to the given names in a case-insensitive TreeMap.
   * StringUtils.replacePropertyInString then substitutes them into the help text.
   */
  public static String preProcessLink(String help, String formName, String fieldName)
  {
    Map map = new TreeMap(String.CASE_INSENSITIVE_ORDER);
      map.put(FIELD_NAME, fieldName);
      map.put(FORM_NAME, formName);
      return StringUtils.replacePropertyInString(help, map);
  }
  
  public DesignerType[] getTypes() {
    return NormalizedFormat.getDataTypes();
  }      
}
