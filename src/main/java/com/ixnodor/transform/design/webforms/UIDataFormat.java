/*
 * A DataFormat for web-form UIs whose factory methods create UIDataField, UIPageBreak and
 * UIDataSection objects, so a form built through it holds UI-specific members. It keeps the
 * WebFormDesigner that UIDataField reaches through its root format to find form-wide default
 * options, so the designer must be set before fields resolve their default styles. Sections are
 * turned on in the constructor.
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

public class UIDataFormat extends DataFormat
{
    public static final String FIELD_NAME = "FieldName";
    public static final String FORM_NAME = "FormName";
    
    /**
     * Set after construction; fields look it up to get default options.
     */
    WebFormDesigner webFormDesigner;
    
    private static final long serialVersionUID = -5318684252063981482L;
    
    public UIDataFormat(String name)
    {
        super(name);
        setSectionSupported(true);
    }
    
    public void setWebFormDesigner(WebFormDesigner des)
    {
        this.webFormDesigner = des;
    }
    
    public WebFormDesigner getWebFormDesigner()
    {
        return this.webFormDesigner;
    }
    
    /**
     * The UI name is the format's own name.
     */
    public void setUIName(String name)
    {
        super.setName(name);
    }
    
    public String getUIName()
    {
        return super.getName();
    }
    
    /**
     * Checks each field from index 0 to getFieldCount() - 1 that is a UIDataField; other field
     * kinds are skipped.
     */
    public void validate(ValidationMessageListener listener)
    {
        for(int i=0; i<getFieldCount(); i++)
        {
            DataField fld = getField(i);
            if(fld instanceof UIDataField)
            {
                ((UIDataField)fld).validate(listener);
            }
        }
    }
    
    public DataField createField(String fieldName, DesignerType type)
    {
        return new UIDataField(fieldName, type);
    }
    
    public DataField createPageBreak(String fieldName) {
    	return new UIPageBreak(fieldName);
	}
   
    public DataFieldSection createSection(String sectionName)
    {
        UIDataSection uisec = new UIDataSection(sectionName);
        return uisec;
    }
    
    /**
     * A top-level format has depth 1; a nested one adds 1 to its parent section's depth only when
     * that section indents sub-fields. Example: parent at depth 1 with indenting gives 2, without
     * it gives 1. The parent section must be a UIDataSection.
     */
    public int getUIDepth()
    {
        UIDataSection pSection = (UIDataSection) getParentSection();
        if(pSection == null){
            return 1;
        }
        else{
            return pSection.getUIDepth() + (pSection.isIndentSubFields() ? 1 : 0);
        }
    }
    
    
    public DataFieldSection createSection(String sectionName, DataFormat format)
    {
        UIDataSection uisec = new UIDataSection(sectionName, format);
        return uisec;
    }
    
    public String getDefaultFieldName()
    {
        return "Field";
    }
    
    public String getDefaultSectionName()
    {
        return "Section";
    }
    
    /**
     * The map ignores case in its keys, so "fieldname" and "FIELDNAME" find the same entry.
     */
    public static String preProcessLink(String link, String formName, String fieldName)
    {
        Map props = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        props.put(FIELD_NAME, fieldName);
        props.put(FORM_NAME, formName);
        return StringUtils.replacePropertyInString(link, props);
    }
    
    /**
     * Offers the shared list of types from NormalizedFormat.
     */
    public DesignerType[] getTypes()
    {
        return NormalizedFormat.getDataTypes();
    }
}
// end class UIDataFormat
