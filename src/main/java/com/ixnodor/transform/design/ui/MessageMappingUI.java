/*
 * A Swing form for editing one message mapping design element, plus its context-menu conversions.
 * setDesignElement copies the mapping's name, description, mapping type and source and destination
 * message names into the fields, and updateDesignElement writes the name and description back. The
 * source and destination labels act as links that select the linked message in the explorer.
 * Context-menu actions depend on the mapping's kind; they run MessageMappingConverter and then
 * refresh the explorer tree. The one-to-one conversion first checks that each side holds exactly
 * one complete, non-repeating message section.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageMappingConverter;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.HyperLinkLabelBase;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Implements UI for MessageMapping
 */
public class MessageMappingUI extends DesignElementUI {

    /**
     * Bound to the Name property in jbInit. Its text is trimmed both when it is loaded and when it
     * is saved.
     */
    JLabel transNameLabel = new JLabel("Name");
    JTextField transNameTextField = new JTextFieldExt(35);

    /**
     * Display-only. It stays disabled, including after setReadOnly.
     */
    JTextField mappingTypeTextField = new JTextFieldExt(25);

    DescriptionUI jDescriptionTextArea = new DescriptionUI();

    /**
     * Set by setDesignElement. Every listener, action and conversion reads it, so none of them may
     * run before an element has been set.
     */
    MessageMapping messageMapping;

    private HyperLinkLabel sourceMessageLabel = new HyperLinkLabel();
    private HyperLinkLabel destMessageLabel = new HyperLinkLabel();

    /**
     * Creates a MessageMapping UI.
     */
    public MessageMappingUI() {
        // A failure while building the layout is logged at debug level and swallowed, so the panel
        // is still created, though it may be only partly built.
        try {
            SwingUtils.setViewPanelProperties(this);
            jbInit();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }

    }

    private void jbInit() throws Exception {
        mappingTypeTextField.setEnabled(false);
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);

        double HG = 12;
        double VG = 10;

        // Components are placed with "column, row" strings that index these arrays. Rows 1, 3 and
        // 7 hold the details panel, the input/output panel and the description. Rows 5 and 6 stay
        // empty, and the fill row 7 gives the description any leftover height.
        double[][] tableLayoutInfo = {
                { HG, TableLayout.FILL, HG }, // cols
                { HG, // 0
                        TableLayout.PREFERRED, // 1
                        VG, // 2
                        TableLayout.PREFERRED, // 3
                        VG, // 4
                        TableLayout.PREFERRED, // 5
                        2, // 6
                        TableLayout.FILL, // 7
                        HG, // 8
                }, };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);

        JPanel mappingDetailPanel = createMappingDetailsPanel();
        mappingDetailPanel.setOpaque(false);
        add(mappingDetailPanel, "1, 1");
        // message panel
        JPanel inputOutputPanel = createInputOutputPanel();
        inputOutputPanel.setOpaque(false);
        add(inputOutputPanel, "1, 3");

        add(jDescriptionTextArea, "1, 7");

        sourceMessageLabel.setHyperLinkMouseOverColor(HyperLinkLabelBase.MOUSE_OVER_COLOR);
        sourceMessageLabel.setShowLinkAlways(true);
        // The cast assumes the source message is a design element. The link is only enabled in
        // setDesignElement when that message is non-null.
        sourceMessageLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getContext().getExplorer().select((IDesignElement) messageMapping.getSourceMessage());
            }
        });
        destMessageLabel.setHyperLinkMouseOverColor(HyperLinkLabelBase.MOUSE_OVER_COLOR);
        destMessageLabel.setShowLinkAlways(true);
        destMessageLabel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getContext().getExplorer().select((IDesignElement) messageMapping.getDestinationMessage());
            }
        });

        // Register the name UI component.
        bindNameProperty(transNameTextField, "Name");

        // Edits to the name and description mark the element as changed, which fits
        // supportsChangeDetection returning true.
        addModificationListener(transNameTextField);

        addModificationListener(jDescriptionTextArea);
    }

    private JPanel createMappingDetailsPanel() {
        JPanel mappingDetailsPanel = new JPanel();

        double HG = 5;
        double VG = 15;

        // Uses the same grid as the input/output panel: labels in column 1 and fields in column 3,
        // on rows 1 and 3.
        double[][] tableLayoutInfo = {
                { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, // cols
                { HG, // 0
                        TableLayout.PREFERRED, // 1
                        VG, // 2
                        TableLayout.PREFERRED, // 3
                        HG, // 4
                }, };
        mappingDetailsPanel.setLayout(new TableLayout(tableLayoutInfo));

        mappingDetailsPanel.add(transNameLabel, "1, 1");
        mappingDetailsPanel.add(transNameTextField, "3, 1");
        mappingDetailsPanel.add(new JLabel("Mapping Type"), "1, 3");
        mappingDetailsPanel.add(mappingTypeTextField, "3, 3");
        mappingDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("Mapping Details"), new EmptyBorder(5, 5, 5, 5)));
        return mappingDetailsPanel;
    }

    private JPanel createInputOutputPanel() {
        JPanel inputOutputPanel = new JPanel();

        double HG = 5;
        double VG = 15;

        double[][] tableLayoutInfo = {
                { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, // cols
                { HG, // 0
                        TableLayout.PREFERRED, // 1
                        VG, // 2
                        TableLayout.PREFERRED, // 3
                        HG, // 4
                }, };
        inputOutputPanel.setLayout(new TableLayout(tableLayoutInfo));

        inputOutputPanel.add(new JLabel("Source Message:"), "1, 1");
        inputOutputPanel.add(sourceMessageLabel, "3, 1");
        inputOutputPanel.add(new JLabel("Destination Message:"), "1, 3");
        inputOutputPanel.add(destMessageLabel, "3, 3");
        inputOutputPanel.setBorder(new CompoundBorder(new TitledBorder("Input/Output"), new EmptyBorder(5, 5, 5, 5)));
        return inputOutputPanel;
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        // The cast means this UI accepts only MessageMapping elements. Any other type fails with a
        // ClassCastException.
        messageMapping = (MessageMapping) designElement;
        transNameTextField.setText(messageMapping.getRuleName().trim());
        jDescriptionTextArea.setText(messageMapping.getDescription());
        MessageStructure sourceElement = messageMapping.getSourceElement();
        // When a side has no element, its label text and link state are left untouched. When it
        // has one, the link is enabled only if an actual message is behind it.
        if (sourceElement != null) {
            sourceMessageLabel.setText(sourceElement.getMessageName());
            sourceMessageLabel.setHyperLink(sourceElement.getMessage() != null);
        }
        MessageStructure destinationElement = messageMapping.getDestinationElement();
        if (destinationElement != null) {
            destMessageLabel.setText(destinationElement.getMessageName());
            destMessageLabel.setHyperLink(destinationElement.getMessage() != null);
        }
        mappingTypeTextField.setText(messageMapping.getMappingTypeString());
        // Reapplies the current read-only state so the freshly loaded fields match it.
        setReadOnly(isReadOnly());
    }

    /**
     * Only the description and the trimmed name are written back. The mapping type and messages
     * are changed only through the conversion actions. Always reports success.
     */
    public boolean updateDesignElement() {
        messageMapping.setDescription(jDescriptionTextArea.getText());
        messageMapping.setRuleName(transNameTextField.getText().trim());
        return true;
    }

    void jVersionButton_actionPerformed(ActionEvent e) {
        VersionInfoPanel versionInfoPanel = new VersionInfoPanel(messageMapping, ((CartridgeDesignUIContext) getContext()).getCartridgeDesigner());
        versionInfoPanel.showDialog(getFrame(), "Version Info " + messageMapping.getName());
    }

    /**
     * Builds the conversion actions and adds them to the superclass menu, but only when the panel
     * is editable. Each block overwrites the result of the one before it, so if several of the
     * kind checks are true, the last match wins. The order is one-to-one, then many-to-one, then
     * many-to-many. The null entries are passed along inside the four-slot group. When no kind
     * matches, or the panel is read-only, the superclass actions are returned unchanged.
     */
    public Action[] getContextMenuActions() {
        ExtendedAction one2OneAction = new ExtendedAction("Convert to one-to-one mapping", EmptyIcon.DEFAULT, (char) 0) {
            {
                setHelpId("Converting Many-Many Mapping to One-One Mapping");
            }

            public void actionPerformed(ActionEvent e) {
                convertToSingleSourceMapping();
            }
        };
        ExtendedAction many2ManyAction = new ExtendedAction("Convert to many-to-many mapping", EmptyIcon.DEFAULT, (char) 0) {
            {
                setHelpId("Converting One-to-One Mapping to Many-to-Many Mapping");
            }

            public void actionPerformed(ActionEvent e) {
                convertToMany2ManyMapping();
            }
        };
        ExtendedAction toFunctionAction = new ExtendedAction("Convert to function", EmptyIcon.DEFAULT, (char) 0) {
            {
                setHelpId("Convert to function");
            }

            public void actionPerformed(ActionEvent e) {
                convertToFunction();
            }
        };
        Action[] actions = null;
        if (!isReadOnly()) {
            if (messageMapping.isMany2ManyMapping()) {
                actions = (Action[]) ArrayUtils.add(new Action[] { null, toFunctionAction, one2OneAction, null }, super.getContextMenuActions());
            }
            // A many-to-one mapping is offered both directions, one-to-one and many-to-many, in
            // addition to the function conversion.
            if (messageMapping.isMany2OneMapping()) {
                actions = (Action[]) ArrayUtils.add(new Action[] { null, toFunctionAction, one2OneAction, many2ManyAction },
                        super.getContextMenuActions());
            }

            if (messageMapping.isOne2OneMapping()) {
                actions = (Action[]) ArrayUtils.add(new Action[] { null, toFunctionAction, many2ManyAction, null }, super.getContextMenuActions());
            }

        }
        if (actions == null) {
            actions = super.getContextMenuActions();
        }
        return actions;
    }

    public void setReadOnly(boolean readOnly) {
        SwingUtils.setEditable(this, readOnly);
        // Forces the mapping-type field disabled again, whatever setEditable did to the child
        // components.
        mappingTypeTextField.setEnabled(false);
    }

    public InputStream getFindXML() {
        // The resource name is resolved relative to this class's package.
        // Class.getResourceAsStream returns null when the file is absent.
        return MessageMappingUI.class.getResourceAsStream(MESSAGE_MAPPING_SEARCH_XML);
    }

    public static final String MESSAGE_MAPPING_SEARCH_XML = "MessageMappingSearch.xml";

    public boolean find(FindProperties propertiesMap) {
        if (SearchHelper.find(this, propertiesMap)) {
            return true;
        }
        return false;
    }

    /**
     * Accepts only a NestedDataFormat with exactly one field, and that field must be a
     * non-repeating NestedDataSection with no original section name, meaning a whole message. Any
     * other case shows an error dialog and returns false. For example, a format with fields
     * [Order, Customer] has a count of 2, so it skips the inner block and gets the "more than one
     * (or zero)" message. A plain MessageStructure that is not a NestedDataFormat gets that same
     * message.
     */
    boolean checkCanConvertMultiSource(MessageStructure sourceElement) {
        if (sourceElement instanceof NestedDataFormat) {
            NestedDataFormat nestedDataFormat = (NestedDataFormat) sourceElement;
            if (nestedDataFormat.getFieldCount() == 1) {
                DataField field = nestedDataFormat.getField(0);
                if (!(field instanceof NestedDataSection)) {
                    DetailMessagePane.showDetailErrorMessage(getFrame(), "The many-to-many mapping uses scalar input/output parameter. "
                            + "This cannot be converted to one-to-one mapping.", "Mutiple Source/Destination Parameters");
                    return false;
                }
                NestedDataSection sec = (NestedDataSection) field;
                if (sec.getOriginalMessageSectionName() != null) {
                    DetailMessagePane.showDetailErrorMessage(getFrame(), "The many-to-many mapping uses a section as input/output parameter. "
                            + "This cannot be converted to one-to-one mapping; only complete messages are support in one-to-one mapping.",
                            "Mutiple Source/Destination Parameters");
                    return false;
                }
                if (sec.isRepeating()) {
                    DetailMessagePane.showDetailErrorMessage(getFrame(),
                            "The many-to-many mapping uses a repeating section as input/output parameter. "
                                    + "This cannot be converted to one-to-one mapping.", "Mutiple Source/Destination Parameters");
                    return false;
                }
                return true;
            }
        }
        DetailMessagePane.showDetailErrorMessage(getFrame(), "The many-to-many mapping uses more than one (or zero) input/output parameter. "
                + "This cannot be converted to one-to-one mapping.\n\n" + "Delete all parameters that are not used and retain just "
                + "one source/destination element.", "Mutiple Source/Destination Parameters");
        return false;
    }

    void convertToSingleSourceMapping() {
        MessageStructure sourceElement = messageMapping.getSourceElement();
        if (!checkCanConvertMultiSource(sourceElement))
            return;
        // If the destination is also a NestedDataFormat, it must pass the same check, and then
        // both sides are converted. Otherwise only the multi-source side is converted. A failed
        // check returns before any converter runs, so the mapping is left unchanged.
        if (messageMapping.getDestinationElement() instanceof NestedDataFormat) {
            if (!checkCanConvertMultiSource(messageMapping.getDestinationElement()))
                return;
            MessageMappingConverter.convertMany2ManyToOne2OneMapping(messageMapping);
        } else {
            MessageMappingConverter.convertMultiSourceToOne2OneMapping(messageMapping);
        }
        DesignUIContext uiContext = getContext();
        // Refreshes the mapping's explorer node so the tree shows its new structure.
        uiContext.getExplorer().updateNode(messageMapping, true);
    }

    void convertToMany2ManyMapping() {
        // No precondition check is done here. The menu only offers this action for one-to-one and
        // many-to-one mappings.
        MessageMappingConverter.convertToMany2ManyMapping(messageMapping, true);
        DesignUIContext uiContext = getContext();
        uiContext.getExplorer().updateNode(messageMapping, true);
    }

    void convertToFunction() {
        try {
            // The converter returns the new function definition. Both the mapping's node and the
            // function's parent node are refreshed, and then the new function is selected. A
            // DesignerException skips all of these explorer updates and is reported in a detail
            // error dialog.
            FormulaFunctionDef functionDef = MessageMappingConverter.convertToFunction(messageMapping);
            DesignUIContext uiContext = getContext();
            IExplorerWindow explorer = uiContext.getExplorer();
            explorer.updateNode(messageMapping, true);
            explorer.updateNode(functionDef.getParent(), true);
            explorer.select(functionDef);
        } catch (DesignerException e) {
            DetailMessagePane.showDetailErrorMessage(this, "Error converting mapping to function. " + e.getMessage(), "Conversion Error", e);
        }

    }
}
