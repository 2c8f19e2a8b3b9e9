/*
 * A named lookup whose value is shown either as text or as an image path, chosen by the image
 * flag, with an optional link, help text, a button flag and a style. diff compares the names, and
 * then either the value and link, when both sides have the same type, or only the type, when one
 * is text and the other an image. Every label ends with " - Custom Lookup 'name'".
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

public class CustomLookUp {
    public static final String CUSTOM_LOOKUP = "Custom Lookup";
    public static final String LOOKUP_TYPE = "Lookup Type";
    public static final String DISPLAY_TEXT_IMAGE = "Display (Text/Image)";
    public static final String LINK = "Link";
    /**
     * May hold ${...} placeholders, as the date lookup's link in CustomLookUpManager does.
     */
    String link;

    public CustomLookUp(String customLookUpName) {
        this.customLookUpName = customLookUpName;
    }

    public void setCustomLookUpName(String customLookUpName) {
        this.customLookUpName = customLookUpName;
    }

    public String getCustomLookUpName() {
        return customLookUpName;
    }

    boolean image;
    String customLookUpName;
    String help;

    /**
     * Text to show, or an image path such as "images/calendar.gif" when image is true.
     */
    String value;
    boolean button;
    String style;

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
     * The type depends only on the image flag; the button flag does not affect it.
     */
    private String getLookupTypeText() {
        if (isImage()) {
            return "Image";
        } else {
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
     * For the lookup DateLookUp this gives " - Custom Lookup 'DateLookUp'".
     */
    private String getPropertySuffix() {
        return " - " + CUSTOM_LOOKUP + " '" + getCustomLookUpName() + "'";
    }

    /**
     * Help text, the button flag and the style are not compared.
     */
    public void diff(CustomLookUp other, Object location1, Object location2, DiffMessageListener listener) {
        DiffHelper.diffString(getCustomLookUpName(), other.getCustomLookUpName(), location1, location2, "Name" + getPropertySuffix(), listener, false);
        // With mixed types only the type difference is reported, so a switch from text to image
        // gives one message instead of further value and link messages.
        if (getLookupTypeText().equals(other.getLookupTypeText())) {
            DiffHelper.diffString(getValue(), other.getValue(), location1, location2, DISPLAY_TEXT_IMAGE + getPropertySuffix(), listener, false);
            DiffHelper.diffString(getLink(), other.getLink(), location1, location2, LINK + getPropertySuffix(), listener, false);
        } else {
            DiffHelper.diffString(getLookupTypeText(), other.getLookupTypeText(), location1, location2, LOOKUP_TYPE + getPropertySuffix(), listener, false);
        }
    }
}
