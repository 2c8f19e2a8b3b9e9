package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.CustomAttribute;
import com.ixnodor.transform.design.webforms.FieldRendererProperties;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.runtime.webforms.WebFormContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Provides some utility methods for possible use by other field renderers.
 */

public abstract class AbstractFieldRenderer implements FieldRenderer {

    /**
     * Set through setWebFormContext. All writes and overrides go through it, so it must be set
     * before render or decode.
     */
    WebFormContext pc;

    /**
     * Sets the context the renderer writes to.
     */
    public void setWebFormContext(WebFormContext webFormContext) {
        this.pc = webFormContext;
    }

    /**
     * By default the submitted text is returned unchanged.
     */
    public String decode(UIDataField field, String html) {
       return html;
    }

    public String getRendererStyle(UIDataField field) {
        /**
         *      Possibly the developer is overriding the check.
         */
        String style = pc.getFieldOverride(field).getRendererStyle();
        // Null means the context has no override, so the field's own style is used.
        if (style == null) {
            style = field.getRendererStyle();
        }
        return style;
    }

    public String getLabelStyle(UIDataField field) {
        /**
         *      Possibly the developer is overriding the check.
         */
        String style = pc.getFieldOverride(field).getLabelStyle();
        if (style == null) {
            style = field.getLabelStyle();
        }
        return style;
    }
    public String getLookupStyle(UIDataField field) {
        return getLabelStyle(field);
    }

    protected String getDefaultValue(UIDataField field){
        String s  = null;
        // A non-null override wins, as its toString. Otherwise the field's default is used, which
        // may be null.
        Object overridingDefault = pc.getOverridingDefaultValue(field);
        if(overridingDefault != null){
            s=overridingDefault.toString();
        }else s=field.getDefaultValue();
        return s;
    }


     public boolean isEnabled(UIDataField field){
        // A field is disabled if the context disables it or the context is read-only.
        return  pc.isEnabled(field) && isFieldsEnabled();
    }


    /**
     * Replaces property references in the link with values from the map.
     */
    public static String preProcessLink(String link,Map map,UIDataField field) {
            return StringUtils.replacePropertyInString(link,map);
    }

    /**
     * Replaces property references in the link with the form name, field name,
     * format and custom attributes of the field; the map is filled on first access.
     */
    public static String preProcessLink(String link,final String formName,final String fldName,final UIDataField fld) {
        // Keys ignore case, so FORMNAME and FormName find the same entry. The map fills itself
        // only on get, keySet or values. Other accessors such as containsKey see an empty map
        // until one of those has run.
        Map map = new TreeMap(String.CASE_INSENSITIVE_ORDER) {
            boolean initialized = false;

            public Object get(Object key) {
                initialize();
                return super.get(key);
            }

            public Set keySet() {
                initialize();
                return super.keySet();
            }

            public Collection values() {
                initialize();
                return super.values();
            }

            void initialize() {
                if (!initialized) {
                    put("FormName", formName);
                    if (fld != null) {
                        String fmt = fld.getFormat();
                        put("FieldName", fldName);
                        put("Format", fmt);
                  // add custom attributes
                  List list = fld.getCustomAttributes();
                  for (int i = 0; i < list.size(); i++) {
                    CustomAttribute attr = (CustomAttribute) list.get(i);
                    String name = attr.getAttributeName();
                    String value = attr.getAttributeValue();
                    // Attributes with a null name are skipped. Because they are put after
                    // FieldName and Format, an attribute with one of those names replaces the
                    // value.
                    if (name != null) {
                      put(name, value);
                    }
                  }
                }
                // Set even when fld is null, in which case only FormName is present.
                initialized = true;
                  }
                }
            };
        return preProcessLink(link,map,null);
    }

    /**
     * Writes the custom attributes of the renderer properties.
     */
    protected void writeCustomRendererAttributes(UIDataField fld,FieldRendererProperties props,String formName,String fldName){
  List list = props.getCustomAttributes();
  for (int i = 0; i < list.size(); i++) {
    CustomAttribute attr = (CustomAttribute) list.get(i);
            String name = attr.getAttributeName();
    // expand property references in the value
            String value = preProcessLink(attr.getAttributeValue(),formName,fldName,fld);
            // Passing false picks single or double quotes around the raw value instead of escaping
            // it.
            writeAttribute(name,value,false);
        }
    }

    /**
     * Puts the specified text into the position of the page
     * which is currently being rendered.
     */
    protected void write(String text) {
        pc.write(text);
    }


    protected void writeAttribute(String name, String value) {
        // The value is always escaped and wrapped in double quotes.
        pc.write(' ');
        write(name);
        pc.write('=');
        value = htmlAttribute(value);
        write(value);
    }
   /**
     * appends the attribute in the form name=value
    */
    protected void writeAttribute(String name,String value,boolean quote){
        // Example: a"b is written as 'a"b'. A value holding both quote kinds falls back to escaped
        // double quoting. Values inside single or double quotes are written unescaped, so & or <
        // stay as given.
        pc.write(' ');
        write(name);
        pc.write('=');
        if(quote){
            value = htmlAttribute(value);
            write(value);
        }else if(value.indexOf("'")==-1){
            write(new StringBuffer("'").append(value).append("'").toString());
        }else if(value.indexOf("\"")==-1){
            write(new StringBuffer("\"").append(value).append("\"").toString());
        }else{
            value = htmlAttribute(value);
            write(value);
        }

    }

    /**
     * If it's false, calls to isEnabled will always return false.
     */
    protected boolean isFieldsEnabled() {
        // A read-only context disables every field rendered through isEnabled.
        return !pc.isReadOnly();
    }

    /**
     * Writes the text as a line.
     */
    protected void writeLine(String text) {
        pc.writeLine(text);
    }



    /**
     * The style used to highlight fields that have invalid values.
     */
    protected String getErrorStyle() {
        return "border: red 1pt solid";
    }

    static String htmlText(String s)  {
        if (s != null) {
            s = XMLUtils.fixXMLCharData(s);
        }
        return s;
    }
    /**
     * Null input returns null rather than an empty string. For example, abc becomes "abc"
     * including the quotes.
     */
    static String htmlAttribute(String s) {
        if (s != null) {
            s = XMLUtils.fixXMLAttributeDoubleQuoted(s);
            return new StringBuffer("\"").append(s).append("\"").toString();
        } else return s;
    }
    static String htmlAttribute(String attName, String newValue) {
         if (newValue != null) {
            newValue = XMLUtils.fixXMLAttributeDoubleQuoted(newValue);
              // A null value yields "" so the attribute is left out. Otherwise the result is
              // name="value" with a space on each side.
              return new StringBuffer(" ").append(attName).append("=\"").append(newValue).append("\" ").toString();
        } else {
        return "";
        }
    }
    static String htmlAttribute(int i) {
         return htmlAttribute(String.valueOf(i));
    }

}
