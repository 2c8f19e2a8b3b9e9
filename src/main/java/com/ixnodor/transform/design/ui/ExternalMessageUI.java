/*
 * Edits an ExternalMessage in a form. The constructor builds the format, standard and description
 * panels, wires the version button and registers change listeners. setDesignElement copies the
 * message's values into the fields and applies the read-only state, and updateDesignElement writes
 * the edited text back. The standardPanel built during layout is kept so setReadOnly can switch
 * its editability by whether the message's fields format is standard. Static helpers find the
 * IMessageCatalog for a message's standard and drive catalog dialogs that either load a chosen
 * format into a MessageFormat or export one to the library, asking before overwriting a matching
 * entry.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ExternalMessageUI extends DesignElementUI
{
    protected JLabel jFormatLabel = new JLabel("External Format");
    /**
     * Shows the message's standard; it is disabled in initUI and again on every setReadOnly call,
     * so it stays display-only whatever the read-only state.
     */
    private JTextField jFormatTypeTextField = new JTextFieldExt(25);
    private JLabel jTransformationLabel = new JLabel("Name");
    private JTextField jRuleTextField = new JTextFieldExt(35);
    protected JLabel versionLabel = new JLabel("Version");
    protected JTextField versionTextField = new JTextFieldExt(12);

    protected JLabel standardNameLabel = new JLabel("Name");
    protected JTextField standardNameTextField = new JTextFieldExt(35);
    
    protected JLabel standardVersionLabel = new JLabel("Version");
    protected JTextField standardVersionTextField = new JTextFieldExt(12);

    protected JLabel standardDetailedNameLabel = new JLabel("Detailed Name");
    protected JTextField standardDetailedNameTextField = new JTextFieldExt(35);
    
    protected JLabel standardGroupLabel = new JLabel("Standard Group");
    protected JTextField standardGroupTextField = new JTextFieldExt(35);

    protected JLabel descriptionLabel = new JLabel("Description");
    protected DescriptionUI descriptionTextArea = new DescriptionUI();

    protected JButton jVersionButton = new JButton("Version Info ...");

    /**
     * Right-aligned row with 15-pixel horizontal gaps that holds the version button; it is placed
     * in the last content row of the main layout.
     */
    protected JPanel panelButton = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 0));

    /**
     * Element being edited; set by setDesignElement and read by updateDesignElement, setReadOnly
     * and the version dialog, so those need setDesignElement to have run first.
     */
    protected ExternalMessage externalMessage;

    /**
     * Created in layoutComponents and kept so setReadOnly can switch the standard fields'
     * editability as one group.
     */
    private JPanel standardPanel;

    public ExternalMessageUI()
    {
        // Any failure while building the UI is only logged at debug level, which leaves a partly
        // built panel instead of failing construction.
        try
        {
            initUI();
            SwingUtils.setViewPanelProperties(this);
            panelButton.setOpaque(false);
        }
        catch(Exception ex)
        {
            log.debug("Stack Trace : " + ex.getMessage(),ex);
        }
    }

    private void initUI() throws Exception
    {
        SwingUtils.associateWithLabel(jTransformationLabel, jRuleTextField, "Name");
        SwingUtils.associateWithLabel(versionLabel, versionTextField, "Version");
        SwingUtils.associateWithLabel(descriptionLabel, descriptionTextArea, "Description");

        SwingUtils.associateWithLabel(standardNameLabel, standardNameTextField, "Standard Name");
        SwingUtils.associateWithLabel(standardVersionLabel, standardVersionTextField, "Standard Version");
        SwingUtils.associateWithLabel(standardDetailedNameLabel, standardDetailedNameTextField, "Standard Detailed Name");

        standardNameTextField.setToolTipText("Applicable to formats based on a standard");
        versionTextField.setToolTipText("Customized version of this message");
        standardVersionTextField.setToolTipText("Standard version of this message");
        jFormatTypeTextField.setEnabled(false);

        descriptionTextArea.setMargin(new Insets(2,2,2,2));
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);

        panelButton.add(jVersionButton);

        jVersionButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jVersionButton_actionPerformed(e);
            }
        });

        // Layout runs after the version button is in panelButton and before the listeners are
        // added, so every component exists when it is placed.
        layoutComponents();

        bindNameProperty(jRuleTextField, "RuleName");
        // Every editable field, standardGroupTextField included, is registered for modification
        // tracking; the format type field is not, since it is kept disabled.
        addModificationListener(jRuleTextField);
        addModificationListener(versionTextField);
        addModificationListener(standardNameTextField);
        addModificationListener(standardVersionTextField);
        addModificationListener(standardDetailedNameTextField);
        addModificationListener(standardGroupTextField);
        addModificationListener(descriptionTextArea);
    }

    public void focusComponent()
    {
        jRuleTextField.requestFocus();
    }

    protected boolean isEditing()
    {
        return false;
    }

    JPanel createFormatPane() 
    {
        JPanel propertiesPane = new JPanel();
        
        // A label column and a field column are separated by a 10-pixel gap, with a filling column
        // after the fields; rows 1, 3 and 5 hold the format, name and version pairs with 10-pixel
        // gaps between them.
        final int VG = 10;
        double[][] tableLayoutInfo = 
        {
            {0, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 
                TableLayout.FILL, 0}
            ,
            {0, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 
                VG, TableLayout.PREFERRED, 0}
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        propertiesPane.setLayout(tableLayout);
        propertiesPane.add(this.jFormatLabel, "1, 1");
        propertiesPane.add(this.jFormatTypeTextField, "3, 1");
        propertiesPane.add(this.jTransformationLabel, "1, 3");
        propertiesPane.add(this.jRuleTextField, "3, 3");
        propertiesPane.add(this.versionLabel, "1, 5");
        propertiesPane.add(this.versionTextField, "3, 5, l, c");
        
        propertiesPane.setBorder(new CompoundBorder(
                new TitledBorder("Format Details"), new EmptyBorder(5, 5, 5, 5)));
        
        return propertiesPane;
    }

    /**
     * The grid comes from createStandardPaneLayoutInfo so subclasses can change it; the fields are
     * placed in rows 1, 3, 5 and 7, so an overriding grid needs at least those rows.
     */
    protected JPanel createStandardPane() 
    {
        JPanel standardPane = new JPanel();

        double[][] tableLayoutInfo = createStandardPaneLayoutInfo();
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        standardPane.setLayout(tableLayout);

        standardPane.add(this.standardNameLabel, "1, 1");
        standardPane.add(this.standardNameTextField, "3, 1");
        standardPane.add(this.standardVersionLabel, "1, 3");
        standardPane.add(this.standardVersionTextField, "3, 3");
        standardPane.add(this.standardDetailedNameLabel, "1, 5");
        standardPane.add(this.standardDetailedNameTextField, "3, 5, l, c");
        standardPane.add(this.standardGroupLabel, "1, 7");
        standardPane.add(this.standardGroupTextField, "3, 7, l, c");

        standardPane.setBorder(new CompoundBorder(
                new TitledBorder("Standard Details"), new EmptyBorder(5, 5, 5, 5)));

        return standardPane;
    }

    protected double[][] createStandardPaneLayoutInfo() 
    {
        // Uses the same column scheme as the format pane, with five preferred rows at indexes 1,
        // 3, 5, 7 and 9 separated by 10-pixel gaps.
        final double VG = 10;
        double[][] tableLayoutInfo = 
        {
            {0, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 
                TableLayout.FILL, 0}
            ,
            {0, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 
                VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 
                    VG, TableLayout.PREFERRED, 0}
        };
        return tableLayoutInfo;
    }

    /**
     * Final, so subclasses customise the layout through createFormatPane, createStandardPane and
     * createStandardPaneLayoutInfo instead; it also assigns standardPanel, which setReadOnly
     * depends on.
     */
    protected final void layoutComponents() 
    {
        JPanel formatPanel = createFormatPane();
        formatPanel.setOpaque(false);
        standardPanel = createStandardPane();
        standardPanel.setOpaque(false);
        
        // Single column with 12-pixel margins: the format pane goes in row 1, the standard pane in
        // row 3, the description in row 7, which takes all leftover height, and the button row in
        // row 9.
        double[][] tableLayoutInfo = 
        {
            {12, TableLayout.FILL, 12}
            ,
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 
                        10, TableLayout.PREFERRED, 2,
             TableLayout.FILL, 10, TableLayout.PREFERRED, 12}
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        
        this.add(formatPanel, "1, 1");
        this.add(standardPanel, "1, 3");
        this.add(descriptionTextArea, "1, 7, 1, 7");
        this.add(panelButton, "1, 9, 1, 9");
    }

    protected boolean supportsChangeDetection() 
    {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) 
    {
        // The cast requires an ExternalMessage; any other element type throws ClassCastException.
        this.externalMessage = (ExternalMessage)designElement;
        jFormatTypeTextField.setText(externalMessage.getStandard());
        // The rule name is trimmed when shown and trimmed again when saved in updateDesignElement.
        jRuleTextField.setText(externalMessage.getRuleName().trim());
        versionTextField.setText(externalMessage.getVersion().toString());
        standardNameTextField.setText(externalMessage.getStandardName());
        // Collapsing the selection to offset 0 after setText puts the caret at the start, so long
        // values show their beginning.
        standardNameTextField.select(0, 0);
        standardVersionTextField.setText(externalMessage.getStandardVersion());
        standardVersionTextField.select(0, 0);
        String standardVersionQualifier = externalMessage.getStandardReleaseQualifier();
        // The else branch resets the tooltip so a release qualifier from a previously shown
        // message does not carry over; for example, a qualifier of A gives the tooltip Release -
        // A.
        if (StringUtils.isNotEmpty(standardVersionQualifier))
        {
            standardVersionTextField.setToolTipText("Release - " + standardVersionQualifier);
        }
        else
        {
            standardVersionTextField.setToolTipText("Standard version of this message");
        }
        standardDetailedNameTextField.setText(externalMessage.getStandardDetailedName());
        standardDetailedNameTextField.select(0, 0);
        standardGroupTextField.setText(externalMessage.getStandardGroup());
        descriptionTextArea.setText(externalMessage.getDescription());
        descriptionTextArea.select(0, 0);
        updateUIWithTasks();
        // Read-only state is applied last, after the fields are filled, because it also decides
        // from the new message's fields format whether the standard panel is editable.
        setReadOnly(isReadOnly());
    }

    /**
     * Copies every field back, the standard fields included even when their panel is not editable;
     * the version text is parsed by the Version constructor. Always returns true.
     */
    public boolean updateDesignElement() 
    {
        externalMessage.setDescription(descriptionTextArea.getText());
        externalMessage.setRuleName(jRuleTextField.getText().trim());
        externalMessage.setVersion(new Version(versionTextField.getText()));
        externalMessage.setStandardName(standardNameTextField.getText());
        externalMessage.setStandardVersion(standardVersionTextField.getText());
        externalMessage.setStandardDetailedName(standardDetailedNameTextField.getText());
        externalMessage.setStandardGroup(standardGroupTextField.getText());
        return true;
    }

    /**
     * Requires the message to be a CompoundDesignElement and the context to be a
     * CartridgeDesignUIContext, since both are cast; the dialog title appends the message name.
     */
    void jVersionButton_actionPerformed(ActionEvent e) 
    {
        VersionInfoPanel versionInfoPanel = 
            new VersionInfoPanel(
                    (CompoundDesignElement)this.externalMessage, 
                    ((CartridgeDesignUIContext)getContext()).getCartridgeDesigner());
        
        versionInfoPanel.showDialog(getFrame(), 
                "Version Info "+this.externalMessage.getName());
    }

    public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";
    
    /**
     * Loads the search definition from this class's package; getResourceAsStream gives null if the
     * resource is absent.
     */
    public InputStream getFindXML() 
    {
        return ExternalMessageUI.class.getResourceAsStream(FORMAT_SEARCH_XML);
    }

    public boolean find(FindProperties propertiesMap) 
    {
        if(SearchHelper.find(this, propertiesMap))
        {
            return true;
        }
        return false;
    }

    /**
     * Only a null location is handled here: the UI for the named property is selected and true is
     * returned; any non-null location returns false.
     */
    public boolean selectLocation(Object location, String property) 
    {
        if(location == null)
        {
            this.selectPropertyUI(property);
            return true;
        }
        return false;
    }
    
    /**
     * The whole panel's editability is set first, then the version button is re-enabled and the
     * format field re-disabled so the general pass cannot change them; when not read-only, the
     * standard panel is then made editable only for standard messages.
     */
    public void setReadOnly(boolean readOnly)
    {
        SwingUtils.setEditable(this, readOnly);
        
        jVersionButton.setEnabled(true);
        jFormatTypeTextField.setEnabled(false);

        if (!readOnly)
        {
            boolean standard = externalMessage.getFieldsFormat().isStandardMessage();
            SwingUtils.setEditable(standardPanel, standard);
        }
    }
    
    public Icon getIcon(IDesignElement elm)
    {
        ExternalMessage em = (ExternalMessage)elm;
        // Batch-mode messages get the input image; all others fall back to the inherited icon.
        if (em.isBatchMode())
        {
            ImageIcon image = ImageUtils.getImage("/images/input.gif", this);
            return image;
        }
        return super.getIcon(elm);
    }

    /*********************** Import StandardMessage ***********************/
    public static final String EXPORT_TO_LIBRARY = "Export to Library";
    
    /**
     * Finds the catalog registered for the message's standard through the cartridge designer; the
     * context must be a CartridgeSerializationContext or the cast throws.
     */
    public static IMessageCatalog getMessageCatalog(IMessage message, SerializationContext cxt)
    {
        String standard = message.getStandard();
        CartridgeSerializationContext ccxt = (CartridgeSerializationContext) cxt;
        IMessageCatalog messageCatalog = ccxt.getCartridgeDesigner().getMessageCatalog(standard);
        return messageCatalog;
    }

    /**
     * Lists every message in the catalog, lets the user pick one and loads it into the given
     * format. Returns true whenever the dialog is confirmed, even if nothing was selected or
     * loading failed, and false only when it is cancelled.
     */
    public boolean initializeMessageFormat(MessageFormat reutersMessageFormat, SerializationContext cxt, Frame frame)
    {
        IMessageCatalog messageCatalog = getMessageCatalog(reutersMessageFormat, cxt);
        
        List formats = messageCatalog.getMessageInfos();
        MessageCatalogPanel dlg = new MessageCatalogPanel(formats, cxt.getDesigner());
        dlg.setVersionSupported(messageCatalog.isVersionSupported(), messageCatalog.isGroupSupported());
        String standardName = messageCatalog.getName();
        dlg.setHelpId("Creating a "+ standardName + " Message");
        
        if (dlg.showDialog(frame, "New "+standardName+" Message"))
        {
            MessageFormatInfo formatInfo = dlg.getSelectedFormat();
            if (formatInfo != null)
            {
                try
                {
                    messageCatalog.loadMessage(reutersMessageFormat, formatInfo, cxt);
                }
                catch (Exception e)
                {
                    // An exception without a message gets a generic text naming the standard;
                    // every error is logged at warn level and not rethrown.
                    if (e.getMessage() == null)
                    {
                        DetailMessagePane.showMessageDialog(frame, "Error importing "+ standardName + " message format.", "Import Error",
                                JOptionPane.ERROR_MESSAGE, null);
                    }
                    else
                    {
                        DetailMessagePane.showMessageDialog(frame, e.getMessage(), "Import Error",
                                JOptionPane.ERROR_MESSAGE, null);
                    }
                    log.warn("Import error", e);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * The dialog receives the format's current info along with the catalog list; on confirmation,
     * duplicates are checked before the format is changed.
     */
    public void exportMessageFormat(MessageFormat reutersMessageFormat, SerializationContext cxt, Frame frame)
    {
        IMessageCatalog messageCatalog = getMessageCatalog(reutersMessageFormat, cxt);
        List formatInfos = messageCatalog.getMessageInfos();
        MessageCatalogPanel dlg = new MessageCatalogPanel(formatInfos, reutersMessageFormat.getMessageFormatInfo(), cxt.getDesigner());
        dlg.setVersionSupported(messageCatalog.isVersionSupported(), messageCatalog.isGroupSupported());
        String standardName = messageCatalog.getName();
        dlg.setHelpId("Creating a "+ standardName + " Message");
        if (dlg.showDialog(frame, ExternalMessageUI.EXPORT_TO_LIBRARY))
        {
            MessageFormatInfo formatInfo = dlg.getSelectedFormat();
            String formatName = formatInfo.getStandardName();
            boolean messageExists = checkMessageExists(formatInfo, formatInfos, messageCatalog, frame);
            // A true result means the user declined, so the export is abandoned before the
            // format's standard name is changed.
            if (messageExists) return;

            // The standard name is set on the format before exporting and is not reverted if
            // exportFormat throws.
            reutersMessageFormat.setStandardName(formatName);
            try
            {
                messageCatalog.exportFormat(reutersMessageFormat, cxt);
            }
            catch (Exception e)
            {
                // Reported as for imports: a generic text when the exception has no message,
                // otherwise that message, followed by a warn log.
                if (e.getMessage() == null)
                {
                    DetailMessagePane.showMessageDialog(frame, "Error exporting Reuters message format.", "Export Error",
                            JOptionPane.ERROR_MESSAGE, null);
                }
                else
                {
                    DetailMessagePane.showMessageDialog(frame, e.getMessage(), "Export Error",
                            JOptionPane.ERROR_MESSAGE, null);
                }
                log.warn("Export error", e);
            }
        }
    }

    /**
     * Returns true when the export should stop. A null or empty match array returns false without
     * asking. If a match lies in the local designer configuration, the user is asked whether to
     * overwrite; otherwise the user is warned that the shared copy would hide the local one.
     * Answering No or closing the dialog returns true, and Yes returns false.
     */
    protected static boolean checkMessageExists(MessageFormatInfo formatInfo, List messageInfos, IMessageCatalog messageCatalog, Frame frame) 
    {
        String formatName = formatInfo.getStandardName();
        MessageFormatInfo[] matchingMessages = 
            messageCatalog.getMatchingMessages(formatInfo,  messageInfos);
        if (matchingMessages != null)
        {
            if (matchingMessages.length > 0)
            {
                if (hasLocalMessages(matchingMessages))
                {
                    int response = JOptionPane.showConfirmDialog(frame,
                            "The message " + formatName + " already exists. Would you like to overwrite it?",
                            "Message Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (response == JOptionPane.NO_OPTION) {
                        return true;
                    }
                    if (response == JOptionPane.CLOSED_OPTION) {
                        return true;
                    }
                }
                else
                {
                    int response = JOptionPane.showConfirmDialog(frame,
                            "The message " + formatName + " exists in the shared message library. Message exported to the local library would not be visible. \n" +
                            "Would you still want to export the message to local message library?",
                            "Message Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (response == JOptionPane.NO_OPTION) {
                        return true;
                    }
                    if (response == JOptionPane.CLOSED_OPTION) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as one matching message's file lies under the designer configuration
     * directory from HomeUtils, and false when none do, including for an empty array.
     */
    private static boolean hasLocalMessages(MessageFormatInfo[] matchingMessages)
    {
        String config = HomeUtils.getConfig("designer");
        for (int i = 0; i < matchingMessages.length; i++) 
        {
            MessageFormatInfo matchingMessage = matchingMessages[i];
            String messageFileName = matchingMessage.getMessageFileName();
            if (IOUtil.isAncestorPath(config, messageFileName))
            {
                return true;
            }
        }
        return false;
    }
}
