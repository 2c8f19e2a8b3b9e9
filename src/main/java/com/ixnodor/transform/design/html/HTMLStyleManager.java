package com.ixnodor.transform.design.html;

import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffType;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents all the CSS Styles used in a set of HTML files.
 */
public class HTMLStyleManager {

    /*
     * List of CSSStyle
     */
    List styles;

    /**
     * Starts empty. Unlike HTMLImageManager, no default entries are added.
     */
    public HTMLStyleManager () {
        styles = new ArrayList();
    }

    /**
     * Adds a new CSSStyle in the list of CSSStyle being maintained.
     */
    public void addStyle (CSSStyle cssStyle) {
        // Removing first keeps style names unique. A replacement moves to the end of the list and
        // so is emitted last by emitCSS.
        removeStyle(cssStyle.getStyleName());
        styles.add(cssStyle);
    }

    /**
     * Create a new CSSStyle with the given style name in the list of CSSStyle being
     * maintained.  CSSStyle details can be set later using the getStyle() method.
     * @return the newly created CSSStyle
     */
    public CSSStyle addStyle (String styleName) {
        removeStyle(styleName);
        CSSStyle newStyle = new CSSStyle(styleName);
        styles.add(newStyle);
        return newStyle;
    }

    private void removeStyle (String styleName) {
        for (int c = 0; c < styles.size(); c++) {
            // Stops at the first match. Every stored style needs a non-null name, because equals
            // is called on it.
            CSSStyle style = (CSSStyle) styles.get(c);
            if (style.getStyleName().equals(styleName)) {
                styles.remove(c);
                return;
            }
        }
    }

    /**
     * Returns the CSSStyle with the given name
     */

    public CSSStyle getStyle (String styleName) {

        // Exact, case-sensitive name match. It returns null when none matches.
        for (int c = 0; c < styles.size(); c++) {
            CSSStyle style = (CSSStyle) styles.get(c);
            if (style.getStyleName().equals(styleName))
                return style;
        }
        return null;
    }

    /**
     * returns a CSSStyle at the index
     */
    public CSSStyle getStyle (int index) {

        return (CSSStyle) styles.get(index);
    }

    /**
     * Removes the CSSStyle at the index from the list
     */
    public void removeStyle (int index) {

        styles.remove(index);
    }

    /**
     * Replaces the object at index by the style
     */
    public void setStyle (int index, CSSStyle style) {

        styles.set(index, style);
    }

    /**
     * Getter for Property styles.
     */
    public List getStyles () {

        // Returns the live list, not a copy. Styles added through it skip the name check in
        // addStyle.
        return styles;
    }

    /**
     * Setter for Property styles.
     */
    public void setStyles (List styles) {

        // The list is used as is. Duplicate names are kept and would all be emitted.
        this.styles = styles;
    }

    /**
     * Returns the list of all style names
     */
    public List getStyleNames () {

        List styleNames = new ArrayList();

        for (int c = 0; c < getStyles().size(); c++) {
            styleNames.add(getStyle(c).getStyleName());
        }
        return styleNames;
    }

    /**
     * Generates a CSS string from the styles of this manager.
     */
    public String emitCSS () {

        return emitCSS(styles);
    }

    /**
     * emitCSS method : generates a CSS string from the list of CSSStyle that were
     * used in the HTML document.
     */
    public static String emitCSS (List styles) {
        // For a style named header with text "color: red;", this appends ".header\n{\ncolor:
        // red;\n}\n", following list order. Each style needs CSS text set. A null custom text is
        // written as the word null, and an empty list gives "".
        StringBuffer sbCSS = new StringBuffer();
        for (int c = 0; c < styles.size(); c++) {
            CSSStyle style = (CSSStyle) styles.get(c);
            String styleName = style.getStyleName();
            String styleDetail = style.getCSSText().getCustomText();
            sbCSS.append("." + styleName + "\n");
            sbCSS.append("{\n");
            sbCSS.append(styleDetail + "\n");
            sbCSS.append("}\n");
        }
        return sbCSS.toString();
    }

    /**
     * compares two HTMLStyleManager and sends the differences to the listener.
     */
    public void diff (HTMLStyleManager styleManager,
                      Object element1,
                      Object element2,
                      DiffMessageListener listener) {
        // Copies go to the matcher, so neither manager's list is changed by matching.
        List list1 = new ArrayList(this.getStyles());
        List list2 = new ArrayList(styleManager.getStyles());
        ListMatcher matcher = new ListMatcher(new HTMLStyleComparator(listener, element1, element2));
        matcher.match(list1, list2);
    }


    protected class HTMLStyleComparator extends AbstractElementComparator {

        Object element1;
        Object element2;
        private DiffMessageListener listener;

        public HTMLStyleComparator (DiffMessageListener listener, Object element1, Object element2) {
            this.listener = listener;
            this.element1 = element1;
            this.element2 = element2;
        }

        public int getSimilarityIndex (Object object1, Object object2) {
            CSSStyle style1 = (CSSStyle) object1;
            CSSStyle style2 = (CSSStyle) object2;
            // Only equal names count as similar (0). Any other pair scores -1.
            if (style1.getStyleName().equals(style2.getStyleName())) {
                return 0;
            }else {
                return -1;
            }
        }

        public void applyMatch (ObjectMatch match) {
            CSSStyle style1 = (CSSStyle) match.getElement1();
            CSSStyle style2 = (CSSStyle) match.getElement2();
            // A matched pair is diffed by name and CSS text. A style found only in the second
            // manager is reported as NEW, and one found only in the first as DELETED.
            if (style1 != null && style2 != null) {
                style1.diff (style2, element1, element2, listener);
            }

            if (style1 == null && style2 != null) {
                listener.diffFound(DiffType.NEW, null, null, null, element2, "Style '" + style2.getStyleName() + "'");
            }

           if (style1 != null && style2 == null) {
                listener.diffFound(DiffType.DELETED, null, null, element1, null, "Style '" + style1.getStyleName() + "'");
            }
        }
    }
}
