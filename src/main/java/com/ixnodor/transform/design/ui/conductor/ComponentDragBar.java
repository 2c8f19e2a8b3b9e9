/*
 * Builds a palette of flow-element buttons grouped by category. Each category sits in a
 * collapsible panel, stacked in a scrollable column with a filter field above and up/down scroll
 * buttons below. The constructor lays out these parts and calls populateButtons, which sorts the
 * manager's categories, fills one CategoryPanel per name and records it in categoryPanels. Each
 * edit of the filter field runs applyFilter over that map, hiding buttons and whole categories
 * without matches. setApplication supplies the application, and its first call drops categories
 * the application is not licensed for; a drag on any SourceButton carries its flow element type.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.swing.CollapsiblePanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.HeadingBar;
import com.ixnodor.transform.swing.HyperLinkLabelBase;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.HintTextField;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * This class contains and displays buttons representing Flow Elements.
 * Based on <code>FlowElementManager</code> it fills corresponding categories
 * with activities ( FlowElement's ). Activities can be dragged out
 * of this bar via drag-n-drop.
 */
public class ComponentDragBar extends JPanel {
    public static final String TRANSFORM_CATEGORY = "Transform";
    /**
     * Maps category name to CategoryPanel, ordered by name through the TreeMap; applyFilter and
     * checkLicenses walk it, while the order shown in activitiesPanel comes from sortCategories
     * instead.
     */
    Map categoryPanels = new TreeMap();
    /**
     * Vertical column holding one CollapsiblePanel per category, in sorted category order.
     */
    JPanel activitiesPanel = new JPanel();
    FlowElementManager flowElementManager;
    private IApplication application;
    JTextField filterField = new HintTextField("Filter");
    /**
     * Set once checkLicenses has run, so later setApplication calls leave the categories as they
     * are.
     */
    private boolean licenseVerified = false;

    /**
     * Direction codes passed to scroll and to the scroll bar's increment getters; any other value
     * makes scroll do nothing.
     */
    private static final int POSITIVE_SCROLL = 1;
    private static final int NEGATIVE_SCROLL = -1;

    /**
     * Constructor
     *
     * @param flowElementManager the element manager containing flow element definitions
     */
    public ComponentDragBar(FlowElementManager flowElementManager) {
        this.flowElementManager = flowElementManager;
        this.application = application;

        activitiesPanel.setLayout(new BoxLayout(activitiesPanel, BoxLayout.Y_AXIS));
        setLayout(new BorderLayout());
        JScrollPane scroller = wrapInScrollPane(activitiesPanel);
        add(scroller, BorderLayout.CENTER);
        // The scroll pane's vertical bar is handed to the toolbar so its up and down actions move
        // the same viewport.
        add(createScrollButtonPanel(scroller.getVerticalScrollBar()), BorderLayout.SOUTH);
        JPanel filterPanel = createFilterPanel();
        add(filterPanel, BorderLayout.NORTH);

        // Filled last, once activitiesPanel has its layout and sits inside the scroll pane.
        populateButtons();
    }


    public IApplication getApplication() {
        return application;
    }


    public void setApplication(IApplication application) {
        this.application = application;
        // License checks need the application, so they run here rather than in the constructor;
        // only the first call removes anything.
        checkLicenses();
    }


    private JPanel createFilterPanel() {
        JPanel filterPanel = new JPanel(new MigLayout("ins 0", "[grow][]"));

        filterPanel.add(filterField, "growx");

        JButton clearFilterButton = SwingUtils.createIconButton(ImageUtils.getImage("/images/clear.gif", this));
        filterPanel.add(clearFilterButton);
        clearFilterButton.setToolTipText("Clear Filter");


        filterField.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Escape empties the field, and the document listener below then reapplies the
                // filter with empty text, which shows every button.
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    filterField.setText("");
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }
        });
        clearFilterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                filterField.setText("");
            }
        });

        // Every edit, whether typing, Escape or the clear button, reruns the filter at once.
        filterField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                onFilterChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onFilterChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onFilterChanged();
            }

        });
        return filterPanel;
    }

    private void onFilterChanged() {
        applyFilter();
    }

    private static JScrollPane wrapInScrollPane(JPanel activitiesPanel) {
        // activitiesPanel goes at NORTH of this wrapper so it keeps its preferred height instead
        // of stretching to fill the viewport, which lets the viewport scroll it.
        JPanel preferredPanel = new JPanel(new BorderLayout());
        JScrollPane scroller = new JScrollPane(preferredPanel);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        JScrollBar verticalScrollBar = scroller.getVerticalScrollBar();
        // Each click on an up or down button moves 15 pixels, the unit increment that scroll
        // reads.
        verticalScrollBar.setUnitIncrement(15);
        // A zero-size bar takes no room, so scrolling is left to the buttons from
        // createScrollButtonPanel while the bar still holds the position.
        verticalScrollBar.setPreferredSize(new Dimension(0, 0));
        verticalScrollBar.setMaximumSize(new Dimension(0, 0));
        scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
        preferredPanel.add(activitiesPanel, BorderLayout.NORTH);
        return scroller;
    }

    private static JToolBar createScrollButtonPanel(final JScrollBar verticalScrollBar) {
        ExtendedAction downAction = new ExtendedAction("Scroll Down", "/images/downitem.gif") {

            public void actionPerformed(ActionEvent e) {
                scroll(verticalScrollBar, POSITIVE_SCROLL, false);
            }
        };

        ExtendedAction upAction = new ExtendedAction("Scroll Up", "/images/upitem.gif") {

            public void actionPerformed(ActionEvent e) {
                scroll(verticalScrollBar, NEGATIVE_SCROLL, false);
            }
        };

        JToolBar scrollButtonPanel = new JToolBar();
        scrollButtonPanel.setLayout(new BorderLayout());
        scrollButtonPanel.setFloatable(false);
        AbstractButton upButton = upAction.createButton();
        upButton.setMargin(new Insets(0, 0, 0, 0));
        scrollButtonPanel.add(upButton, BorderLayout.WEST);
        AbstractButton downButton = downAction.createButton();
        downButton.setMargin(new Insets(0, 0, 0, 0));
        scrollButtonPanel.add(downButton, BorderLayout.EAST);
        scrollButtonPanel.setBorder(new EtchedBorder());
        scrollButtonPanel.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        return scrollButtonPanel;
    }

    /**
     * Moves the bar by one unit when block is false, or one block when it is true, in direction
     * dir, negating the increment for NEGATIVE_SCROLL. Example: value 45, unit increment 15 and
     * NEGATIVE_SCROLL give 45 + (-15) = 30. The bar's range model keeps the result between its
     * minimum and maximum, so scrolling past either end stops there.
     */
    private static void scroll(JScrollBar scrollBar, int dir, boolean block) {
        if (dir != NEGATIVE_SCROLL && dir != POSITIVE_SCROLL) {
            return;
        }
        int amount;
        if (block) {
            if (dir == NEGATIVE_SCROLL) {
                amount = -1 * scrollBar.getBlockIncrement(NEGATIVE_SCROLL);
            }
            else {
                amount = scrollBar.getBlockIncrement(POSITIVE_SCROLL);
            }
        }
        else if (dir == NEGATIVE_SCROLL) {
            amount = -1 * scrollBar.getUnitIncrement(NEGATIVE_SCROLL);
        }
        else {
            amount = scrollBar.getUnitIncrement(POSITIVE_SCROLL);
        }
        scrollBar.setValue(scrollBar.getValue() + amount);
    }

    /**
     * Filters each category with the field's text and hides a category with no matching button.
     * With non-empty text, a matching category is also expanded so its matches show. With empty
     * text, every category and button becomes visible and each collapsed state is left as it was.
     */
    void applyFilter() {
        String text = filterField.getText();
        Iterator iterator = this.categoryPanels.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            CategoryPanel categoryPanel = (CategoryPanel) entry.getValue();
            boolean filter = categoryPanel.filter(text);
            CollapsiblePanel collapsiblePanel = categoryPanel.getCollapsiblePanel();
            collapsiblePanel.setVisible(filter);
            if (filter && StringUtils.isNotEmpty(text)) {
                collapsiblePanel.setCollapsed(false);
            }
        }
    }

    /**
     * Vertical toolbar of SourceButtons for one category; sourceButtons keeps them in display
     * order for filter, and the lazily built CollapsiblePanel wraps the toolbar under a heading.
     */
    class CategoryPanel extends JToolBar {
        private FlowElementManager.Category category;
        CollapsiblePanel collapsiblePanel;
        List sourceButtons = new ArrayList();

        CategoryPanel(FlowElementManager.Category category) {
            super(JToolBar.VERTICAL);
            setOpaque(false);
            this.category = category;
            setBorder(null);
            setFloatable(false);
            putClientProperty("JToolBar.isRollover", Boolean.TRUE);
            setBackground(activitiesPanel.getBackground());
            setBorder(new EmptyBorder(0, 0, 2, 0));
        }

        public FlowElementManager.Category getCategory() {
            return category;
        }

        void populate() {
            FlowElementInfo[] flowElements = category.getFlowElementInfoList();
            sort(flowElements);
            getDisplayableFlowElementsCount(flowElements);
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // hidemode 3 makes hidden buttons take no space, so filtered-out entries close up;
            // wrap puts each button on its own row.
            setLayout(new MigLayout("hidemode 3, fillx, ins 0, wrap, gap 0"));

            for (int j = 0; j < flowElements.length; j++) {
                FlowElementInfo flowInfo = flowElements[j];
                // Elements whose shouldDisplay is false get no button and so never take part in
                // filtering.
                if (!flowInfo.shouldDisplay()) {
                    continue;
                }
                SourceButton button = new SourceButton(
                        flowInfo.getDisplayName(),
                        loadIcon(flowInfo.image),
                        flowInfo.getType());

                button.setToolTipText(flowInfo.getDescription());
                button.setBackground(this.getBackground());
                sourceButtons.add(button);
                add(button, "growx");
            }
        }

        CollapsiblePanel getCollapsiblePanel() {
            // Built on the first request and reused afterwards, so populateButtons, applyFilter
            // and checkLicenses all deal with the same panel; its title is the category name at
            // that moment.
            if (collapsiblePanel == null) {
                collapsiblePanel = new CollapsiblePanel(category.getName(), this);
                SwingUtils.setViewPanelProperties(collapsiblePanel);
                HeadingBar headingBar = collapsiblePanel.getHeadingBar();
                headingBar.setGradientStart(HeadingBar.defaultGradientStart);
                headingBar.setGradientEnd(HeadingBar.defaultGradientEnd);
                collapsiblePanel.clearBorder();
            }
            return collapsiblePanel;
        }

        /**
         * Does a case-insensitive substring match on each button's label, sets each button's
         * visibility and returns true if at least one stays visible. Example: text "Map" becomes
         * "map", which matches "Field Mapper" but not "Router". Empty text shows every button and
         * returns true only if the category has any button.
         */
        public boolean filter(String text) {
            boolean empty = StringUtils.isEmpty(text);
            boolean toRet = false;
            String lower = text.toLowerCase();

            for (int i = 0; i < sourceButtons.size(); i++) {
                SourceButton sourceButton = (SourceButton) sourceButtons.get(i);

                boolean match = empty || sourceButton.getText().toLowerCase().contains(lower);
                sourceButton.setVisible(match);
                if (match) {
                    toRet = true;
                }

            }


            return toRet;
        }
    }

    /**
     * Sorts in place by display name ignoring case, so "abc" comes before "Abd" regardless of
     * capitals.
     */
    public static void sort(FlowElementInfo[] flowElements) {
        Arrays.sort(flowElements, new Comparator<FlowElementInfo>() {

            @Override
            public int compare(FlowElementInfo o1, FlowElementInfo o2) {
                return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
            }

        });


    }

    /**
     * Rebuilds the whole column: it clears the panels and the map, then adds one collapsible panel
     * per category in sortCategories order. A name seen twice in the array reuses the panel
     * created for its first occurrence.
     */
    void populateButtons() {
        activitiesPanel.removeAll();
        categoryPanels.clear();
        FlowElementManager.Category[] categories = getCategories(flowElementManager);
        for (int i = 0; i < categories.length; i++) {
            FlowElementManager.Category category = categories[i];
            String categoryName = category.getName();
            CategoryPanel categoryPanel = (CategoryPanel) categoryPanels.get(categoryName);
            if (categoryPanel == null) {
                categoryPanel = new CategoryPanel(category);
                categoryPanels.put(categoryName, categoryPanel);
            }
            else {
                categoryPanel.category = category;
            }
            categoryPanel.populate();

            CollapsiblePanel collapsiblePanel = categoryPanel.getCollapsiblePanel();
            // The Persistence category starts collapsed; the others are not collapsed here.
            if (categoryName.equals("Persistence")) {
                collapsiblePanel.setCollapsed(true);
            }
            activitiesPanel.add(collapsiblePanel);

        }
    }

    /**
     * Removes each category the application is not licensed for from both the map and the column;
     * Iterator.remove deletes during the walk without a ConcurrentModificationException. Guarded
     * by licenseVerified, so this runs once.
     */
    private void checkLicenses() {
        if (!licenseVerified) {
            Iterator iterator = this.categoryPanels.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                CategoryPanel categoryPanel = (CategoryPanel) entry.getValue();
                if (!isLicensed(categoryPanel.getCategory())) {
                    iterator.remove();
                    activitiesPanel.remove(categoryPanel.getCollapsiblePanel());
                }
            }
            licenseVerified = true;
        }
    }

    /**
     * Only the TRANSFORM_CATEGORY category depends on the application's check, and every other
     * category is licensed. application must be set before this runs for that category.
     */
    private boolean isLicensed(FlowElementManager.Category category) {
        String name = category.getName();
        if (name.equals(TRANSFORM_CATEGORY)) {
            if (!application.check("volante.composer.bulk-transform")) {
                return false;
            }
        }
        return true;
    }

    public static FlowElementManager.Category[] getCategories(FlowElementManager flowElementManager) {
        FlowElementManager.Category[] categories = flowElementManager.getCategories();
        sortCategories(categories);
        return categories;
    }

    /**
     * Display order for known categories; sortCategories uses each name's position in this list.
     */
    static List preferredOrder = Arrays.asList(new String[]{"General", "Volante", TRANSFORM_CATEGORY, "Persistence", "Structured", "Batch"});

    /**
     * Fonts shared by all SourceButtons, taken from the first button's default font; boldFont
     * marks the button under the mouse.
     */
    static Font boldFont;
    static Font normalFont;

    /**
     * Orders categories by position in preferredOrder, then by case-sensitive name. An unlisted
     * name has index -1 and so comes before every listed one. Example: "Custom" (-1) comes before
     * "General" (0), which comes before "Batch" (5), and two unlisted names compare
     * alphabetically.
     */
    private static void sortCategories(FlowElementManager.Category[] categories) {
        Arrays.sort(categories, new Comparator() {
            public int compare(Object o1, Object o2) {
                FlowElementManager.Category cat1 = (FlowElementManager.Category) o1;
                FlowElementManager.Category cat2 = (FlowElementManager.Category) o2;
                int firstIndex = preferredOrder.indexOf(cat1.getName());
                int secondIndex = preferredOrder.indexOf(cat2.getName());
                if (firstIndex != secondIndex) {
                    return firstIndex - secondIndex;
                }
                return cat1.getName().compareTo(cat2.getName());
            }

        });
    }

    /**
     * Counts elements whose shouldDisplay is true, the same test populate uses to skip buttons.
     */
    int getDisplayableFlowElementsCount(FlowElementInfo[] flowElements) {
        int count = 0;
        for (int j = 0; j < flowElements.length; j++) {
            FlowElementInfo flowInfo = flowElements[j];
            if (flowInfo.shouldDisplay()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Load and return the icon for a specified flow element.
     *
     * @param name the name of the image to load
     */
    protected ImageIcon loadIcon( String name ) {
        return ImageUtils.getImage(name, this);
    }

    /**
     * A button in the palette bar, it can be dragged out and initiate
     * the
     * flow element creation.
     */
    protected class SourceButton extends JButton implements DragGestureListener, DragSourceListener {
        DragSource dragSource;
        private String flowElementName;
        private String label;
        private ImageIcon icon;


        /**
         * Constructor.
         *
         * @param label the name to display on the button
         * @param icon  the icon to display on the button
         * @param flowElementName the type of the flow element this button represents
         */
        SourceButton(String label, ImageIcon icon, String flowElementName) {
            super(label, icon);
            this.label = label;
            this.icon = icon;
            if (normalFont == null) {
                normalFont = getFont();
                boldFont = normalFont.deriveFont(Font.BOLD);
            }
            this.setFont(normalFont);
            this.setAlignmentX(Component.LEFT_ALIGNMENT);
            setForeground(Color.black);
            setOpaque(false);

            // register a help id for the flow element this button represents
            HelpManager.setHelpIdString(this, flowElementName + " Activity");
            super.setMargin(new Insets(0, 1, 0, 1));
            super.setBorder(new EmptyBorder(2,5,2,5));
            super.setBorderPainted(false);

            this.flowElementName = flowElementName;
            this.setFocusPainted(false);
            this.setBorderPainted(false);
            setHorizontalAlignment(SwingConstants.LEFT);
            dragSource = DragSource.getDefaultDragSource();
            // The recognizer reports a drag gesture on this button to dragGestureRecognized,
            // allowing copy or move.
            dragSource.createDefaultDragGestureRecognizer(this,
                    DnDConstants.ACTION_COPY_OR_MOVE,
                    this);
            // Hovering shows the link colour in bold; leaving or pressing restores the saved
            // colour and the normal font.
            addMouseListener(new MouseAdapter() {
                Color oldColor;

                public void mouseEntered(MouseEvent e) {
                    oldColor = getForeground();
                    setForeground(HyperLinkLabelBase.MOUSE_OVER_COLOR);
                    setFont(boldFont);
                }

                public void mouseExited(MouseEvent e) {
                    setForeground(oldColor);
                    setFont(normalFont);
                }

                public void mousePressed(MouseEvent e) {
                    setForeground(oldColor);
                    setFont(normalFont);
                }
            });
        }


        public String getFlowElementName() {
            return flowElementName;
        }


        /**
         * Returns the stored label, so filter matches against the name given at construction.
         */
        public String getText() {
            return label;
        }

        /**
         * Starts the drag with the button's icon as the drag image at offset 0,0 and a
         * TransferableComponent carrying the element type; this button also listens for the drag's
         * events. The icon must be non-null here.
         */
        public void dragGestureRecognized(DragGestureEvent e) {
            TransferableComponent component = new TransferableComponent(flowElementName);
            Image dragImage = icon.getImage();
            e.startDrag(DragSource.DefaultMoveDrop,
                    dragImage,
                    new Point(0, 0),
                    component,
                    this);
        }

        public void dragEnter(DragSourceDragEvent e) {
        }

        public void dragExit(DragSourceEvent e) {
            // send a MOUSE_RELEASED to terminate the drag
            MouseEvent event = new MouseEvent(this, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK,
                    getX(), getY(), 0, false);
            dispatchEvent(event);
        }

        /**
         * Clears rollover and pressed once the drop finishes so the button is not left drawn as
         * pressed.
         */
        public void dragDropEnd(DragSourceDropEvent e) {
            getModel().setRollover(false);
            getModel().setPressed(false);
        }

        public void dragOver(DragSourceDragEvent e) {
        }

        public void dropActionChanged(DragSourceDragEvent e) {
        }
    }
}
