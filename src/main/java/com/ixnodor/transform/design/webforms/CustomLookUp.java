/*
 * Describes one custom lookup control, holding a name, an image-or-text flag, display value, link,
 * help, style and button flag, and reports its differences from another lookup. diff compares
 * names first. It then compares display value and link when both lookups are the same type, or
 * only the type when they differ.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class CustomLookUp {
    
    public CustomLookUp(String name) {
        this.customLookUpName = name;        
    }
    
    public void setCustomLookUpName(String customLookUpName) {
        this.customLookUpName = customLookUpName;
    }
    
    public String getCustomLookUpName() {
        return customLookUpName;
    }
    
    public void setImage(boolean image) {
        this.image = image;
    }
    
    public boolean isImage() {
        return image;
    }
    
    public boolean isButton() {
        return button;
    }
    
    public String getHelp() {
        return help;
    }
    
    public void setHelp(String help) {
        this.help = help;
    }
    
    public void setButton(boolean button) {
        this.button = button;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setLink(String link) {
        this.link = link;
    }
    
    public String getLink() {
        return link;
    }
    
    /**
     * This label decides which branch diff takes and is the value reported when the types differ.
     */
    private String getLookupTypeText(){
        if(isImage()){
            return "Image";
        }else{
            return "Text";
        }        
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }
    
    /**
     * Built from this lookup's name, e.g. "DateLookUp" gives " - Custom Lookup 'DateLookUp'", and
     * appended to every property label.
     */
    private String getPropertySuffix() {
        return " - Custom Lookup '" + getCustomLookUpName() + "'";
    }
    
    /**
     * Style, help and the button flag take no part in the comparison.
     */
    public void diff(CustomLookUp other, Object obj1, Object obj2, DiffMessageListener listener) {
        
        DiffHelper.diffString(getCustomLookUpName(), other.getCustomLookUpName(), obj1, obj2,
                "Name" + getPropertySuffix(), listener, false);

        // If one side is an image and the other text, value and link changes go unreported; only
        // the switch between "Image" and "Text" is sent.
        if(this.getLookupTypeText().equals(other.getLookupTypeText())) {
            DiffHelper.diffString(getValue(), other.getValue(), obj1, obj2, DISPLAY_TEXT_IMAGE +
                    getPropertySuffix(), listener, false);
            DiffHelper.diffString(getLink(), other.getLink(), obj1, obj2, LINK +
                    getPropertySuffix(), listener, false);
        } else {
            DiffHelper.diffString(this.getLookupTypeText(), other.getLookupTypeText(), obj1, 
                    obj2, LOOKUP_TYPE + getPropertySuffix(), listener, false);
        }
    }
    
    boolean image;
    String link;
    String value;
    String customLookUpName;
    boolean button;
    String style;
    String help;
    
    public static final String CUSTOM_LOOKUP = "Custom Lookup";
    public static final String LOOKUP_TYPE   = "Lookup Type";
    public static final String DISPLAY_TEXT_IMAGE = "Display (Text/Image)";
    public static final String LINK          = "Link";
}
