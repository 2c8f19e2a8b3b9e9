/*
 * Adds type-to-filter search to an editable combo box: each typed key turns the editor text into a
 * regular expression, matches it against a fixed, alphabetically sorted element list, moves the
 * matches to the top of the model and renders their matched characters in bold HTML. The search
 * results live in two shared collections, a map from element text to its highlight and a list of
 * matched elements; each search clears and refills both, and the renderer reads them while
 * painting. The install methods construct the instance and then call init, which sorts the
 * elements, publishes the highlight map on the popup list and attaches a key listener and a popup
 * listener. The key listener refilters after printable keys, moves the popup selection for arrow
 * and page keys, and applies the chosen row on Enter. The popup listener refilters whenever the
 * popup opens.
 */
package com.ixnodor.transform.swing.text.autocomplete;

import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.TextComponent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.text.JTextComponent;

public class ComboBoxSearchAndHighlight {
    private static Log log =
        LogFactory.getLog("com.ixnodor.transform.swing.text.autocomplete.ComboBoxSearchAndHighlight");

    /**
     * Client property key under which the highlight map is stored on the popup's JList; the
     * renderer reads the map back through this key.
     */
    public final static String SEARCH_HIGHLIGHT_PROPERTY = "highlightedText";
    private final JComboBox comboBox;
    private final Component textArea;
    /**
     * The full element list, sorted in place by init; the model is rebuilt from it on every
     * search.
     */
    private final Object[] defaultElements;
    private final Color highlightColor;
    private final Color highlightTextColor;
    /**
     * Keyed by element toString, so elements with equal text share one highlight. The same
     * instance is stored as a client property, so it is cleared and refilled rather than replaced.
     */
    private Map<String, HighlightElement> highlightedTextList;
    /**
     * Elements that matched the current input, in match order; the renderer uses its size to find
     * the boundary between matched and unmatched rows.
     */
    private List matchedElements;

    private ComboBoxSearchAndHighlight(JComboBox comboBox, Object[] defaultElements,
            Color highlightColor, Color highlightTextColor) {
        this.comboBox = comboBox;
        // Null colours fall back to the platform's selection colours.
        this.comboBox.setRenderer(new SearchHighlightComboBoxRenderer());

        this.defaultElements = defaultElements;
        this.textArea = comboBox.getEditor().getEditorComponent();
        this.highlightColor =
            (highlightColor != null) ? highlightColor : SystemColor.textHighlight;

        this.highlightTextColor =
            (highlightTextColor != null) ? highlightTextColor : SystemColor.textHighlightText;

        this.highlightedTextList = new HashMap<String, HighlightElement>();
        this.matchedElements = new ArrayList();
    }

    /**
     * Holds one element's text, the indexes of the typed characters found in it, and the HTML form
     * that marks those characters.
     */
    private class HighlightElement {
        private String text;
        private int[] positions;
        private String highlightedText;

        private HighlightElement(String highlightChars, String text, int startIndex) {
            this.text = text;
            positions = setPositionsToHighlight(highlightChars, startIndex);
            this.highlightedText = this.highlightText();
        }

        /**
         * Finds, in order and starting at startIndex, the position of each of the given
         * characters in the text. Returns an empty array if any character is not found.
         */
        private int[] setPositionsToHighlight(String highlightedChars, int startIndex) {
            // Greedy, case-sensitive subsequence search: for the characters "FB" in "FooBar" from
            // startIndex 0, 'F' is found at 0 and 'B' is searched from 1 and found at 3, giving
            // [0, 3].
            int[] highlightPositions = new int[highlightedChars.length()];
            int index = startIndex - 1;
            for (int i = 0; i < highlightPositions.length; i++) {
                index = text.indexOf(highlightedChars.charAt(i), index + 1);
                if (index < 0) {
                    return new int[0];
                } else {
                    highlightPositions[i] = index;
                }
            }
            return highlightPositions;
        }

        private int[] getPositionsToHighlight() {
            return positions;
        }

        public boolean isPositionToHighlightNotNull() {
            return getPositionsToHighlight().length > 0;
        }

        public String toString() {
            return text;
        }

        private String highlightText() {
            // addHighlight reads positions[0], so plain text is returned when no positions were
            // found.
            return (positions.length > 0) ? addHighlight(text) : text;
        }

        /**
         * Wraps each highlighted character in a span whose style rule makes it bold and gives it
         * the highlight text colour. For "FooBar" with [0, 3], the body becomes
         * "<span>F</span>oo<span>B</span>ar". The final position is handled after the loop so that
         * the tail of the text follows it.
         */
        private String addHighlight(String text) {
            String highlightSpanOpen = "<span>";
            String highlightSpanClose = "</span>";
            String highlightStyle =
                "<style>span{color:" + SwingUtils.toHTMLString(highlightTextColor)
                    + "; font-weight: bold;}</style>";

            StringBuilder highlighter = new StringBuilder();
            highlighter.append("<html>");
            highlighter.append("<head>" + highlightStyle + "<head><body>"
                + text.substring(0, positions[0]));
            int i = 0;
            for (; i < positions.length - 1; i++) {
                highlighter.append(highlightSpanOpen + text.charAt(positions[i])
                    + highlightSpanClose);
                highlighter.append(text.substring(positions[i] + 1, positions[i + 1]));
            }
            highlighter.append(highlightSpanOpen + text.charAt(positions[i]) + highlightSpanClose
                + text.substring(positions[i] + 1) + "</body></html>");
            return highlighter.toString();
        }

        /**
         * Used for selected rows: inserts a background-color declaration just before "font-weight"
         * in the style rule, so the marked characters also get the highlight background. Only
         * elements with at least one position are stored, so the stored text always contains that
         * rule.
         */
        private String addColor() {
            int index = highlightedText.indexOf("font-weight");
            StringBuilder builder = new StringBuilder(highlightedText);
            String highlightedString =
                "background-color:" + SwingUtils.toHTMLString(highlightColor) + ";";
            builder.insert(index, highlightedString);
            return builder.toString();
        }

        private String getHighlightedText() {
            return highlightedText;
        }
    } // end of HighlightElement class

    /**
     * Turns the query into a regex. Each '*' becomes ".*" until the first uppercase letter; after
     * that, '*' is dropped and every later uppercase letter is preceded by ".*". Example: "FoBa"
     * gives "Fo.*Ba.*". A trailing space trims the query and suppresses the final ".*", so "ab "
     * gives "ab". Other regex characters are passed through unescaped.
     */
    private static String queryToGenericPattern(String query) {
        boolean end = false;
        String formattedQuery = query;
        if (query.endsWith(" ")) {
            end = true;
            formattedQuery = query.trim();
        }
        StringBuilder sb = new StringBuilder();
        char[] chars = formattedQuery.toCharArray();
        boolean incamel = false;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '*') {
                if (!incamel) {
                    sb.append(".*");
                }
            } else if (Character.isUpperCase(chars[i])) {
                if (incamel) {
                    sb.append(".*");
                }
                sb.append(chars[i]);
                incamel = true;
            } else {
                sb.append(chars[i]);
            }
        }
        if (!end) {
            sb.append(".*");
        }
        return sb.toString();
    }

    public static void install(JComboBox comboBox, Object[] defaultElements) {
        // Default highlight colour with black text.
        install(comboBox, defaultElements, new Color(195, 194, 162), Color.BLACK);
    }

    public static void install(JComboBox comboBox, Object[] defaultElements,
            Color highlightColor, Color highlightTextColor) {
        new ComboBoxSearchAndHighlight(comboBox, defaultElements, highlightColor,
            highlightTextColor).init();
    }

    /**
     * Sorting must come first, because matching walks the elements in this order and so matched
     * rows come out alphabetical.
     */
    private void init() {
        sortElements();
        setHighlightProperty();
        addListeners();
    }

    private void sortElements() {
        // Sorts the caller's array itself, case-insensitively by toString.
        Arrays.sort(defaultElements, new Comparator() {
            public int compare(Object o1, Object o2) {
                return o1.toString().compareToIgnoreCase(o2.toString());
            }
        });
    }

    private void setHighlightProperty() {
        JList list = getJList();
        if (list != null) {
            list.putClientProperty(SEARCH_HIGHLIGHT_PROPERTY, highlightedTextList);
        }
    }

    private JList getJList() {
        // With a BasicComboPopup, the combo box's first accessible child is the popup. Any other
        // popup yields null, and callers then skip highlight publishing and list scrolling.
        Object popupMenu = comboBox.getAccessibleContext().getAccessibleChild(0);
        if (popupMenu instanceof BasicComboPopup) {
            return ((BasicComboPopup) popupMenu).getList();
        } else {
            return null;
        }
    }

    /**
     * The model is replaced first and the typed text is then put back as the selected item, so the
     * new model does not leave the editor showing something else.
     */
    private void updateComboBox(String text) {
        updateComboBoxModel(text);
        setComboBoxText(text);
    }

    private void searchAndHighlight(String text) {
        clearHighlights();
        if (StringUtils.isNotEmpty(text)) {
            // match the current input against all elements of the original list
            matchElements(text);
        }
    }

    private void addListeners() {
        this.textArea.addKeyListener(new SearchKeyListener());
        this.comboBox.addPopupMenuListener(new SearchPopupMenuListener());
    }

    /**
     * Supports Swing, AWT and TextEditComponent editors; any other editor reads as empty text,
     * which restores the full list.
     */
    private String getText() {
        if (textArea instanceof JTextComponent) {
            return ((JTextComponent) textArea).getText();
        } else if (textArea instanceof TextComponent) {
            return ((TextComponent) textArea).getText();
        } else if (textArea instanceof TextEditComponent) {
            return ((TextEditComponent) textArea).getText();
        } else {
            return "";
        }
    }

    /**
     * A query that does not compile yields a null pattern, so nothing matches and every element is
     * shown unmarked.
     */
    private void matchElements(String symbol) {
        Pattern regex = generatePattern(symbol);
        if (regex != null) {
            for (int i = 0; i < defaultElements.length; i++) {
                updateMatchedElements(regex, defaultElements[i], symbol);
            }
        }
    }

    private void updateMatchedElements(Pattern regex, Object element, String input) {
        String elementIdentifier = element.toString();
        // Elements shorter than the raw input are skipped; the length check counts '*' and
        // trailing spaces.
        if (input.length() <= elementIdentifier.length()) {
            Matcher matcher = regex.matcher(elementIdentifier);
            if (matcher.find()) {
                validateAddHighlight(matcher, element, input);
            }
        }
    }

    private void validateAddHighlight(Matcher matcher, Object element, String input) {
        // The characters to mark are the input with '*' removed and trailing space trimmed. They
        // are located starting at the regex match start, and the element is recorded only if every
        // character is found in order.
        String highlightChars = input.endsWith(" ") ? input.trim() : input;
        HighlightElement flowElement =
            new HighlightElement(highlightChars.replace("*", ""), element.toString(), matcher.start());

        if (flowElement.isPositionToHighlightNotNull()) {
            addHighlights(element, flowElement);
        }
    }

    private Pattern generatePattern(String input) {
        try {
            return Pattern.compile(queryToGenericPattern(input));
        } catch (PatternSyntaxException e) {
            log.trace(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Empty text restores the full sorted list with no highlights.
     */
    private void updateComboBoxModel(String text) {
        if (StringUtils.isEmpty(text)) {
            clearHighlights();
            comboBox.setModel(new DefaultComboBoxModel(defaultElements));
        } else {
            searchAndHighlight(text);
            List list = new ArrayList(Arrays.asList(defaultElements));
            // matched elements first, in the order they were matched
            Collections.sort(list, new Comparator() {
                public int compare(Object o1, Object o2) {
                    for (int i = 0; i < matchedElements.size(); i++) {
                        if (matchedElements.get(i).equals(o1)) {
                            return -1;
                        }
                        if (matchedElements.get(i).equals(o2)) {
                            return 1;
                        }
                    }
                    return 0;
                }
            });
            comboBox.setModel(new DefaultComboBoxModel(list.toArray()));
            JList jlist = getJList();
            if (jlist != null) {
                jlist.ensureIndexIsVisible(0);
            }
        }
    }

    private void clearHighlights() {
        highlightedTextList.clear();
        matchedElements.clear();
    }

    private void addHighlights(Object element, HighlightElement elementHighlightText) {
        matchedElements.add(element);
        highlightedTextList.put(element.toString(), elementHighlightText);
    }

    private void setComboBoxText(String text) {
        comboBox.setSelectedItem(text);
    }

    private int getCaretPosition() {
        if (textArea instanceof JTextComponent) {
            return ((JTextComponent) textArea).getCaretPosition();
        } else if (textArea instanceof TextComponent) {
            return ((TextComponent) textArea).getCaretPosition();
        } else if (textArea instanceof TextEditComponent) {
            return ((TextEditComponent) textArea).getCaretPosition();
        } else {
            return 0;
        }
    }

    /**
     * The TextEditComponent editor takes the caret as an empty selection at the given position.
     */
    private void setCaretPosition(int position) {
        if (textArea instanceof JTextComponent) {
            ((JTextComponent) textArea).setCaretPosition(position);
        } else if (textArea instanceof TextComponent) {
            ((TextComponent) textArea).setCaretPosition(position);
        } else if (textArea instanceof TextEditComponent) {
            ((TextEditComponent) textArea).select(position, position);
        }
    }

    /**
     * Shows marked HTML for matched rows and separates the matched block from the rest with a
     * bottom line under its last row.
     */
    public class SearchHighlightComboBoxRenderer extends DefaultListCellRenderer {
        Font boldFont;
        Font normalFont;

        Color normalColor;
        Border emptyBorder = new EmptyBorder(2, 1, 2, 0);
        Border lastRecentBorder =
            new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, Color.DARK_GRAY), emptyBorder);

        SearchHighlightComboBoxRenderer() {
            setBorder(emptyBorder);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The fonts and background colour are taken from the first list painted and reused for
            // every later cell.
            if (boldFont == null) {
                boldFont = list.getFont().deriveFont(Font.BOLD);
                normalFont = list.getFont();
                this.normalColor = list.getBackground();
            }

            setBorderAndBackground(value, index, isSelected);
            Map<String, HighlightElement> highlightTextMap =
                (Map<String, HighlightElement>) list
                    .getClientProperty(ComboBoxSearchAndHighlight.SEARCH_HIGHLIGHT_PROPERTY);

            // Index -1 is the combo box's own display cell, which always shows the plain text.
            if (highlightTextMap != null && index >= 0) {
                HighlightElement highlightText = highlightTextMap.get(value.toString());
                if (highlightText != null) {
                    if (isSelected) {
                        setText(highlightText.addColor());
                    } else {
                        setText(highlightText.getHighlightedText());
                    }
                }
            }

            return this;
        }

        public void setBorderAndBackground(Object value, int index, boolean isSelected) {
            if (value == null) {
                return;
            }
            // Matched elements occupy rows 0 to size-1. With three matches, row 2 gets the bottom
            // line border.
            if (matchedElements.contains(value)) {
                if (index < matchedElements.size()) {
                    setFont(normalFont);
                    if (index == matchedElements.size() - 1) {
                        setBorder(this.lastRecentBorder);
                    } else {
                        setBorder(emptyBorder);
                    }
                    return;
                }
            }
            setFont(normalFont);
            if (!isSelected) {
                setBackground(this.normalColor);
            }
            setBorder(emptyBorder);
        }
    } // end of SearchHighlightComboBoxRenderer

    /**
     * index is the popup row chosen with the arrow or page keys, or -1 if none. process is set by
     * keyTyped for a printable key and consumed by keyReleased, which then refilters.
     */
    private class SearchKeyListener extends KeyAdapter {
        private int index = -1;
        private boolean process = false;

        public void keyPressed(KeyEvent e) {
            super.keyPressed(e);
            switch (e.getKeyCode()) {
            // process is cleared so the key release does not refilter the list and undo the
            // selection.
            case KeyEvent.VK_DOWN:
            // Consuming the event keeps the combo box's own key handling from also moving the
            // selection.
            case KeyEvent.VK_KP_DOWN:
                index = scroll(index, getJList(), 1);
                process = false;
                e.consume();
                break;
            case KeyEvent.VK_UP:
            case KeyEvent.VK_KP_UP:
                index = scroll(index, getJList(), -1);
                process = false;
                e.consume();
                break;
            case KeyEvent.VK_PAGE_UP:
                index = pageScroll(index, getJList(), true);
                process = false;
                e.consume();
                break;
            case KeyEvent.VK_PAGE_DOWN:
                index = pageScroll(index, getJList(), false);
                process = false;
                e.consume();
                break;
            }
        }

        public void keyReleased(KeyEvent e) {
            super.keyReleased(e);
            int keyCode = e.getKeyCode();
            // Escape only closes the popup and forgets the chosen row; the editor text is left as
            // it is.
            if (keyCode == KeyEvent.VK_ESCAPE) {
                hidePopup();
                index = -1;
            } else if (keyCode == KeyEvent.VK_ENTER) {
                processEnterKeyEvent();
                index = -1;
                process = false;
                hidePopup();
            } else {
                if (process) {
                    String input = getText();
                    if (input != null) {
                        updateList(input);
                        index = -1;
                        process = false;
                    }
                }
            }
        }

        public void keyTyped(KeyEvent e) {
            super.keyTyped(e);
            // Control, Alt and AltGraph combinations, as well as keys without a character, do not
            // refilter and close the popup.
            if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && !e.isControlDown()
                && !e.isAltDown() && !e.isAltGraphDown()) {
                process = true;
            } else {
                process = false;
                hidePopup();
            }
        }

        private void updateList(String currInput) {
            // The caret is saved first because replacing the selected item rewrites the editor
            // text. For empty input the model is left as it is; it is rebuilt to the full list
            // when the popup next opens.
            int caretPosition = getCaretPosition();
            if (currInput.length() == 0) {
                setCaretPosition(caretPosition);
                hidePopup();
            } else {
                updateComboBox(currInput);
                setCaretPosition(caretPosition);
                showPopup();
            }
        }

        /**
         * Moves by offset with wraparound. With five rows, +1 from row 4 gives 0, and -1 from row
         * 0 gives 4. With no prior choice (-1), either direction starts at row 0, and an empty
         * model gives -1.
         */
        private int scroll(int currIndex, JList list, int offset) {
            if (list == null) {
                return -1;
            }
            int nextIndex = currIndex;
            int comboBoxModelSize = comboBox.getModel().getSize();
            if (comboBoxModelSize == 0) {
                nextIndex = -1;
            } else if (nextIndex >= 0) {
                nextIndex = nextIndex + offset;
                if (nextIndex < 0) {
                    nextIndex = comboBoxModelSize - 1;
                } else if (nextIndex >= comboBoxModelSize) {
                    nextIndex = 0;
                }
            } else {
                nextIndex = 0;
            }
            // Opening the popup refilters through the popup listener, so the popup is shown before
            // the row is selected; otherwise the refilter could replace the selection.
            showPopup();
            list.setSelectedIndex(nextIndex);
            list.ensureIndexIsVisible(nextIndex);
            return nextIndex;
        }

        /**
         * Jumps to the first or last row. With an empty model, the current index is returned
         * unchanged.
         */
        private int pageScroll(int currIndex, JList list, boolean pageUp) {
            if (list == null) {
                return -1;
            }
            int nextIndex = currIndex;
            int comboBoxModelSize = comboBox.getModel().getSize();
            showPopup();
            if (comboBoxModelSize > 0) {
                nextIndex = pageUp ? 0 : comboBoxModelSize - 1;
                list.setSelectedIndex(nextIndex);
                list.ensureIndexIsVisible(nextIndex);
            }
            return nextIndex;
        }

        private void showPopup() {
            if (!comboBox.isPopupVisible()) {
                comboBox.showPopup();
            }
        }

        private void hidePopup() {
            if (comboBox.isPopupVisible()) {
                comboBox.hidePopup();
            }
        }

        private void processEnterKeyEvent() {
            // Enter acts only when a row was chosen with the arrow or page keys since the last
            // refilter.
            if (index < 0 || index >= comboBox.getModel().getSize()) {
                return;
            }
            Object selectedElement = comboBox.getItemAt(index);
            if (selectedElement != null) {
                String selectedElementText = selectedElement.toString();
                // Filters on the chosen element's text and places the caret at its end.
                updateComboBox(selectedElementText);
                setCaretPosition(selectedElementText.length());
            }
        }
    } // end of SearchKeyListener class

    private class SearchPopupMenuListener implements PopupMenuListener {

        /**
         * Opening the popup by mouse or by key refilters on the current editor text, keeping the
         * caret where it was.
         */
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            int caretPosition = getCaretPosition();
            updateComboBox(getText());
            setCaretPosition(caretPosition);
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // do nothing
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
            // do nothing
        }
    } // end of SearchPopupMenuListener class
}
