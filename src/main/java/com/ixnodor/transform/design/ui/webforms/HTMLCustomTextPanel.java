/*
 * Provides a wrapping text area for free CSS text, with a popup-trigger menu that inserts property
 * templates at the caret. The popup submenus are built from the static cssItems table, one submenu
 * per group. Choosing an entry inserts a "name:   ;" line and leaves the caret inside it so the
 * value can be typed. The text is set and read as a plain string, and reads are trimmed.
 * checkValid and save accept any content.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HTMLCustomTextPanel extends DialogPanel {
    JLabel customTextLabel = new JLabel("Custom Text");
    JTextArea customTextTextArea = new JTextAreaExt(15, 30);
    /**
     * Each entry is a String array: its first element is the title of a submenu and the rest are
     * the property names listed under it. showCSSPopup relies on this layout.
     */
    static Object[] cssItems = new Object[] {
        new String[] {
            "Colors", "color", "background", "background-color", "background-image", "background-repeat",
            "background-attachment", "background-position"
        },
        new String[] {
            "Border", "border", "border-color", "border-bottom-color", "border-left-color", "border-right-color",
            "border-top-color", "border-style", "border-bottom-style", "border-left-style", "border-right-style", "border-top-style",
            "border-width", "border-bottom-width", "border-left-width", "border-right-width", "border-top-width"
        },
        new String[] {
            "Margin", "margin", "margin-bottom", "margin-left", "margin-right", "margin-top", "height", "max-height" ,
            "min-height", "max-width", "min-width"
        }, new String[] {"Padding", "padding", "padding-bottom", "padding-left", "padding-right", "padding-top"},
        new String[] {"Display", "cursor", "display", "visibility"},
        new String[] {
            "Font", "font", "font-family", "font-size", "font-style", "font-vaiant", "font-weight", "@font-face"
        },
        new String[] {"Postioning", "bottom", "clear", "float", "left", "position", "right", "top"},
        new String[] {
            "Printing", "page-break-after", "page-break-before"
        }, new String[] {
            "Text", "line-height", "letter-spacing", "text-align", "text-decoration", "text-indent", "text-transform",
            "word-spacing", "white-space", "vertical-align"
        }, new String[] {
            "List", "list-style", "list-style-image", "list-style-position"
        }

    };

    public HTMLCustomTextPanel() {
        init();
        setHelpId("Defining a Custom Lookup");
    }

    void init() {
        double[][] tableLayoutInfo =
            {
                {
                    12.0, TableLayout.FILL, 12.0
                },
                {
                    12.0, TableLayout.PREFERRED, 2.0, TableLayout.FILL, 12.0
                }
            };

        // The label sits in row 1, with a small gap above the scroll pane in row 3, which takes
        // the remaining height.
        setLayout(new TableLayout(tableLayoutInfo));
        add(customTextLabel, "1,1");
        // Wrapping keeps long CSS text within the visible width of the scroll pane.
        customTextTextArea.setLineWrap(true);
        JScrollPane textAreaPane = new JScrollPane(customTextTextArea);
        add(textAreaPane, "1,3");
        customTextTextArea.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a single popup-trigger click opens the menu. The point comes from the
                // event, so it is relative to the text area, which is also the invoker passed to
                // popup.show.
                if (SwingUtils.isPopupTrigger(e)) {
                    if (e.getClickCount() == 1) {
                        showCSSPopup(e.getPoint());
                    }
                    return;
                }
            }
        });
    }

    /**
     * Builds a new popup from cssItems on each call and shows it at the given point on the text
     * area.
     */
    void showCSSPopup(Point pt) {
        JPopupMenu popup = new JPopupMenu();
        // The caret position is captured when the popup is built, so every item inserts at the
        // place where the menu was opened.
        final int insertAt = customTextTextArea.getCaretPosition();
        for (int i = 0; i < cssItems.length; i++) {
            final Object item = cssItems[i];
            // Entries that are not String arrays are skipped.
            if (item instanceof String[]) {
                String[] itemVals = (String[])item;
                JMenu menu = new JMenu(itemVals[0]);
                popup.add(menu);
                // Starts at 1 because element 0 is the submenu title.
                for (int j = 1; j < itemVals.length; j++) {
                    final String itemName = itemVals[j];
                    menu.add(new JMenuItem(new AbstractAction(itemName) {
                        public void actionPerformed(ActionEvent e) {
                            // Inserting "color" at offset 10 adds "color:   ;" and a newline, with
                            // the colon at offset 15 and the three spaces at 16 to 18.
                            customTextTextArea.insert(itemName + ":   ;\n", insertAt);
                            // Skips the name plus two characters, which puts the caret after the
                            // colon and the first space. For "color" inserted at 10, that is
                            // offset 17, between the first and second space.
                            int newLoc = insertAt + itemName.length() + 2;
                            // Selecting an empty range moves the caret without highlighting any
                            // text.
                            customTextTextArea.select(newLoc, newLoc);
                            customTextTextArea.requestFocus();
                        }

                    }));
                }
            }
        }
        popup.show(customTextTextArea, pt.x, pt.y);
    }

    public void setHTMLCustomText(String htmlCustomText) {
        customTextTextArea.setText(htmlCustomText);
    }

    /**
     * Leading and trailing whitespace is dropped from the returned text, including the newline
     * that ends each inserted template.
     */
    public String getHTMLCustomText() {
        return customTextTextArea.getText().trim();
    }


    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public boolean save() {
        return true;
    }

}
