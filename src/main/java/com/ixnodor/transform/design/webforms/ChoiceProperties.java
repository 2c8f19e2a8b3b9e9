/*
 * Holds a choice field renderer's settings and compares two such sets of settings. The settings
 * are the renderer kind, list height, radio layout index and the display/actual value pairs kept
 * in the shared ValueMap. diff runs the parent comparison first, then reports a change of renderer
 * kind, then compares height or radio layout only when both sides use List or Radio. Last, it
 * pairs the two choice lists through a ListMatcher driven by DisplayToActualValueMapComparator.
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

    public void setHeight(int h) {
        height = h;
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
     * Turns a stored renderer name into its label for diff output, e.g. "ListChoiceRenderer" gives
     * "List". Any other string throws IllegalArgumentException, and a null name throws
     * NullPointerException from equals.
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

    public int getRadioLayout() {
        return radioLayout;
    }

    /**
     * Only 0 and 1 are accepted as indexes into WebFormHelper.radioLayoutOptions, so the default 1
     * gives its second entry and 2 throws IllegalArgumentException.
     */
    private static String getRadioLayoutText(int lo) {
        if ((lo == 0) || (lo == 1)) {
            return (WebFormHelper.radioLayoutOptions[lo]);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void setRadioLayout(int radioLayout) {
        this.radioLayout = radioLayout;
    }

    /**
     * Used by ListMatcher to decide which choices pair up, and to turn each resulting match into
     * messages on the listener, tagged with the two locations given at construction.
     */
    static class DisplayToActualValueMapComparator extends AbstractElementComparator {
        Object location1;
        Object location2;

        public DisplayToActualValueMapComparator(DiffMessageListener _listener, Object location1,
                @SuppressWarnings("hiding") Object location2) {
            this.listener = _listener;
            this.location1 = location1;
            this.location2 = location2;
        }


        @Override
        public int getSimilarityIndex(Object elem1, Object elem2) {
            DisplayToActualValueMap valMap1 = (DisplayToActualValueMap) elem1;
            DisplayToActualValueMap valMap2 = (DisplayToActualValueMap) elem2;
            //only the display value is compared
            return valMap1.getDisplayValue().equals(valMap2.getDisplayValue()) ? 0 : -1;
        }

        private DiffMessageListener listener;

        @Override
        public void applyMatch(ObjectMatch match) {
            DisplayToActualValueMap elem1 = (DisplayToActualValueMap) match.getElement1();
            DisplayToActualValueMap elem2 = (DisplayToActualValueMap) match.getElement2();
            if (elem1 != null && elem2 != null) {
                elem1.diff(elem2, this.location1, this.location2, listener);
            }
            if (elem1 == null && elem2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, this.location2, "Choice '" +
                        elem2.getDisplayValue() + "'");
            }
            if (elem1 != null && elem2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, this.location1, null, "Choice '" +
                        elem1.getDisplayValue() + "'");
            }
        }
    }

    /**
     * with must be a ChoiceProperties, or the cast throws ClassCastException. Both renderer names
     * must be one of the four known ones.
     */
    public void diff(FieldRendererProperties with, Object location1, Object location2, DiffMessageListener listener) {
        super.diff(with, location1, location2, listener);

        ChoiceProperties choiceProps = (ChoiceProperties) with;

        // Renderer kinds are compared by label, so the listener sees text such as "Combo Box"
        // against "Radio Button".
        DiffHelper.diffString(getChoiceRendererText(getChoiceRenderer()),
                getChoiceRendererText(choiceProps.getChoiceRenderer()), location1, location2,
                CHOICE_RENDERER_TYPE, listener, false);

        // Height is compared only when both sides are List renderers, as strings, e.g. the default
        // 4 becomes "4".
        if (getChoiceRenderer().equals("ListChoiceRenderer") &&
                choiceProps.getChoiceRenderer().equals("ListChoiceRenderer")) {
            DiffHelper.diffString(getHeight() + "", choiceProps.getHeight() + "", location1,
                    location2, HEIGHT, listener, false);
        }

        // Radio layout is compared only when both sides are Radio renderers, so a non-radio
        // field's layout never reaches getRadioLayoutText.
        if (getChoiceRenderer().equals("RadioChoiceRenderer") &&
                choiceProps.getChoiceRenderer().equals("RadioChoiceRenderer")) {
            DiffHelper.diffString(getRadioLayoutText(getRadioLayout()), getRadioLayoutText(
                    choiceProps.getRadioLayout()), location1, location2, ALIGN, listener, false);
        }

        // The matcher receives new ArrayList copies rather than the lists held by either ValueMap.
        List cl1 = new ArrayList(valueMap.getComboValues());
        List cl2 = new ArrayList(choiceProps.valueMap.getComboValues());

        ListMatcher listMatch = new ListMatcher(new DisplayToActualValueMapComparator(listener,
                location1, location2));
        listMatch.match(cl1, cl2);
    }

    public void validate(UIDataField uiDataField, ValidationMessageListener listener) {
        // An empty valueMaps collection yields one validation error for the given field under the
        // "Choice Renderer" label.
        if (valueMap.valueMaps.size() == 0) {
            listener.validationError("", "No Choice values specified for " +
                    "Choice Renderer", uiDataField, "Choice Renderer");
        }
    }

    public void addValueMap(String displayValue, String actualValue) {
        valueMap.addValueMap(displayValue, actualValue);
    }

    public void addValueMap(String displayValue, String actualValue, int index) {
        valueMap.addValueMap(displayValue, actualValue, index);
    }

    /**
     * The same string serves as display and actual value, e.g. addValue("Red") maps "Red" to
     * "Red".
     */
    public DisplayToActualValueMap addValue(String val) {
        return (valueMap.addValueMap(val, val));
    }

    public DisplayToActualValueMap addValue(String display, String actual) {
        return (valueMap.addValueMap(display, actual));
    }

    ValueMap valueMap = new ValueMap();
    int height;
    int radioLayout = 1;
    String choiceRenderer;

    public static final String CHOICE_RENDERER_TYPE = "Choice Renderer Type";
    public static final String HEIGHT = "Height";
    public static final String ALIGN = "Align";

    /**
     * A new instance is a combo box with height 4 and radio layout 1, all values the label helpers
     * accept.
     */
    public ChoiceProperties() {
        height = 4;
        choiceRenderer = "ComboChoiceRenderer";

    }

    private static final long serialVersionUID = 6081343770993119611L;

}
