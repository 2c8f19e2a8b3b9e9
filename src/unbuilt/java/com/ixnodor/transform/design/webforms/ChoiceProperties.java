/*
 * Renderer properties for a choice field: one of four renderers (combo box, list, radio button,
 * check box), a list height starting at 4, a radio layout index starting at 1, and a ValueMap of
 * actual and display value pairs. diff runs the base diff first, then compares the renderer types
 * by their labels, the height only when both sides use the list renderer and the layout only when
 * both use the radio renderer. Last, it pairs the choice entries by display value through
 * ListMatcher, and validate reports an error when no choice values exist.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChoiceProperties extends FieldRendererProperties implements Serializable {
    public static final String CHOICE_RENDERER_TYPE = "Choice Renderer Type";
    public static final String HEIGHT = "Height";
    public static final String ALIGN = "Align";
    private static final long serialVersionUID = 6081343770993119611L;

    /**
     * Holds the choices; the add methods and getComboValues delegate to it.
     */
    ValueMap valueMap = new ValueMap();
    int height;
    int radioLayout = 1;
    String choiceRenderer;

    /**
     * radioLayout already starts at 1 from its field initialiser, so the constructor sets only
     * height and renderer.
     */
    public ChoiceProperties() {
        height = 4;
        choiceRenderer = "ComboChoiceRenderer";
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public ValueMap getValueMap() {
        return valueMap;
    }

    public DisplayToActualValueMap getValueMap(int index) {
        return valueMap.getValueMap(index);
    }

    public List getComboValues() {
        return valueMap.getComboValues();
    }


    /**
     * Any renderer name other than the four listed throws IllegalArgumentException, and a null
     * name throws NullPointerException at equals, so diff throws when either side holds such a
     * value.
     */
    private static String getChoiceRendererText(String choiceRenderer) {
        if (choiceRenderer.equals("ComboChoiceRenderer")) {
            return "Combo Box";
        } else if (choiceRenderer.equals("ListChoiceRenderer")) {
            return "List";
        } else if (choiceRenderer.equals("RadioChoiceRenderer")) {
            return "Radio Button";
        } else if (choiceRenderer.equals("CheckBoxChoiceRenderer")) {
            return "Check Box";
        } else {
            throw new IllegalArgumentException();
        }
    }

    public String getChoiceRenderer() {
        return choiceRenderer;
    }

    public void setChoiceRenderer(String choiceRenderer) {
        this.choiceRenderer = choiceRenderer;
    }

    /**
     * Returns the radio layout, 0 or 1, an index into WebFormHelper.radioLayoutOptions.
     */
    public int getRadioLayout() {
        return radioLayout;
    }

    /**
     * setRadioLayout accepts any int, so the range is checked here, when diff needs the label.
     */
    private static String getRadioLayoutText(int radioLayout) {
        if ((radioLayout != 0) && (radioLayout != 1)) {
            throw new IllegalArgumentException();
        }
        return WebFormHelper.radioLayoutOptions[radioLayout];
    }

    /**
     * @param radioLayout - 0 or 1, an index into WebFormHelper.radioLayoutOptions
     */
    public void setRadioLayout(int radioLayout) {
        this.radioLayout = radioLayout;
    }

    @Override
    public void diff(FieldRendererProperties with, Object location1, Object location2, DiffMessageListener listener) {
        // The base diff runs first, so its messages come before the choice-specific ones.
        super.diff(with, location1, location2, listener);
        final ChoiceProperties other = (ChoiceProperties) with;
        // Compared through labels, so a message reads for example "Combo Box" against "List"
        // rather than the renderer class names.
        DiffHelper.diffString(getChoiceRendererText(getChoiceRenderer()), getChoiceRendererText(other.getChoiceRenderer()), location1, location2, CHOICE_RENDERER_TYPE, listener, false);

        // When one side uses the list renderer and the other does not, the type difference is
        // already reported and the heights are not compared.
        if (getChoiceRenderer().equals("ListChoiceRenderer") && other.getChoiceRenderer().equals("ListChoiceRenderer")) {
            // Heights are compared as text, for example "4" against "6".
            DiffHelper.diffString(Integer.toString(getHeight()), Integer.toString(other.getHeight()), location1, location2, HEIGHT, listener, false);
        }
        if (getChoiceRenderer().equals("RadioChoiceRenderer") && other.getChoiceRenderer().equals("RadioChoiceRenderer")) {
            DiffHelper.diffString(getRadioLayoutText(getRadioLayout()), getRadioLayoutText(other.getRadioLayout()), location1, location2, ALIGN, listener, false);
        }

        // Entries are paired by display value; changing the display value of a choice therefore
        // shows up as one DELETED and one NEW rather than as a change.
        List valueMaps1 = new ArrayList(valueMap.getComboValues());
        List valueMaps2 = new ArrayList(other.valueMap.getComboValues());
        new ListMatcher(new DisplayToActualValueMapComparator(listener, location1, location2)).match(valueMaps1, valueMaps2);
    }

    @Override
    public void validate(UIDataField fld, ValidationMessageListener listener) {
        // Reads the package-level valueMaps list of the ValueMap directly; one error is reported
        // when it is empty.
        if (valueMap.valueMaps.size() == 0) {
            listener.validationError("", "No Choice values specified for Choice Renderer", fld, "Choice Renderer");
        }
    }

    static class DisplayToActualValueMapComparator extends AbstractElementComparator {
        private DiffMessageListener listener;
        Object location1;
        Object location2;

        public DisplayToActualValueMapComparator(DiffMessageListener listener, Object location1, Object location2) {
            this.listener = listener;
            this.location1 = location1;
            this.location2 = location2;
        }

        /**
         * Returns 0 for equal display values and -1 otherwise, so only choices with the same
         * display value are paired.
         */
        public int getSimilarityIndex(Object obj1, Object obj2) {
            DisplayToActualValueMap valueMap1 = (DisplayToActualValueMap) obj1;
            DisplayToActualValueMap valueMap2 = (DisplayToActualValueMap) obj2;
            if (valueMap1.getDisplayValue().equals(valueMap2.getDisplayValue())) {
                return 0;
            }
            return -1;
        }

        /**
         * Paired choices are diffed field by field; unpaired ones are reported as NEW at location2
         * or DELETED at location1, labelled like "Choice 'Red'".
         */
        public void applyMatch(ObjectMatch match) {
            final DisplayToActualValueMap valueMap1 = (DisplayToActualValueMap) match.getElement1();
            final DisplayToActualValueMap valueMap2 = (DisplayToActualValueMap) match.getElement2();
            if (valueMap1 != null && valueMap2 != null) {
                valueMap1.diff(valueMap2, location1, location2, listener);
            }
            if (valueMap1 == null && valueMap2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, location2, "Choice '" + valueMap2.getDisplayValue() + "'");
            }
            if (valueMap1 != null && valueMap2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, location1, null, "Choice '" + valueMap1.getDisplayValue() + "'");
            }
        }
    }

    /**
     * Note the argument order: actual value first, display value second.
     */
    public void addValueMap(String actualValue, String displayValue) {
        valueMap.addValueMap(actualValue, displayValue);
    }

    public void addValueMap(String actualValue, String displayValue, int index) {
        valueMap.addValueMap(actualValue, displayValue, index);
    }

    /**
     * Uses the actual value as the display value too.
     */
    public DisplayToActualValueMap addValue(String actualValue) {
        return valueMap.addValueMap(actualValue, actualValue);
    }

    public DisplayToActualValueMap addValue(String actualValue, String displayValue) {
        return valueMap.addValueMap(actualValue, displayValue);
    }
}
