/*
 * Provides the "General" property tab for a link between flow elements: a note and a choice
 * between direct and elbow edges. setLink loads both from the link and updateLink writes them
 * back, storing an empty note as null. save and checkValid always return true, so this panel never
 * blocks saving.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.EdgeType;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class GeneralLinkPanel extends LinkPanel
{                          
    static Log log = LogFactory.getLog ("com.ixnodor.transform.design.ui.conductor;");
    
    JLabel labelLabel = new JLabel ("Note");
    JTextField labelTextField = new JTextField (25);
    /**
     * The ButtonGroup built in initUI keeps exactly one of these radios selected; Direct is
     * selected at first.
     */
    JRadioButton directEdgeLinkRadio = new JRadioButton ("Direct", true);
    JRadioButton elbowEdgeLinkRadio = new JRadioButton ("Elbow");
    Link link = null;
    
    public GeneralLinkPanel ()
    {
        // If initUI throws, the opacity and help id steps after it are skipped and the error is
        // only logged at debug level.
        try
        {
            initUI ();
            directEdgeLinkRadio.setOpaque (false);
            elbowEdgeLinkRadio.setOpaque (false);
            setHelpId ("Link Representations");
        } catch (Exception ex)
        {
            log.debug ("Stack Trace : " + ex.getMessage (), ex);
        }
    }
    void initUI ()
    {
        // Uses the same grid as the flow element panel. Only rows 1, 3 and 5 (note caption, note
        // text and edge-type box) are filled; the remaining rows just hold space.
        double size[][] =
            { { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 }, {
            // Rows
            12, // top gap
            TableLayout.PREFERRED, // label
            2, TableLayout.PREFERRED, // label text
            10, TableLayout.PREFERRED, // edge type options
            2, TableLayout.PREFERRED, // unused
            10, TableLayout.PREFERRED, // unused
            2, TableLayout.FILL, // unused space
            12 } // bottom gap
            };
        setLayout (new TableLayout (size));
        add (labelLabel, "1, 1");
        add (labelTextField, "1, 3");
        ButtonGroup linkTypeButtonGroup = new ButtonGroup ();
        JPanel linkTypePanel = new JPanel ();
        linkTypeButtonGroup.add (directEdgeLinkRadio);
        linkTypeButtonGroup.add (elbowEdgeLinkRadio);
        linkTypePanel.setLayout (new BoxLayout (linkTypePanel, BoxLayout.Y_AXIS));
        linkTypePanel.add (directEdgeLinkRadio);
        linkTypePanel.add (Box.createVerticalStrut (5));
        linkTypePanel.add (elbowEdgeLinkRadio);
        linkTypePanel.setBorder (new TitledBorder ("Edge Type"));
        add (linkTypePanel, "1, 5");
    }
    
    public String getDisplayName ()
    {
        return "General";
    }
    
    public void setLink (Link link)
    {
        this.link = link;
        labelTextField.setText (link.getLinkComment ().getComment ());
        // Any edge type other than DIRECT selects the Elbow radio.
        if (link.getEdgeType () == EdgeType.DIRECT)
            directEdgeLinkRadio.setSelected (true);
        else
            elbowEdgeLinkRadio.setSelected (true);
    }
    
    public boolean updateLink ()
    {
        String text = labelTextField.getText ();
        // Only a zero-length note becomes null: "" is stored as null, while a single space is kept
        // as is.
        if (text != null && text.length()==0)
            text = null;
        link.getLinkComment ().setComment (text);
        // Stays DIRECT unless Elbow is selected, so the two radios map onto exactly two edge
        // types.
        EdgeType edgeType = EdgeType.DIRECT;
        if (elbowEdgeLinkRadio.isSelected ())
            edgeType = EdgeType.ELBOW;
        link.setEdgeType (edgeType);
        return true;
    }
    
    public Icon getIcon ()
    {
        return null;
    }
    
    public String getHeading ()
    {
        return "General";
    }
    
    public String getDescription1 ()
    {
        return "Specify the note for the link";
    }
    
    public String getDescription2 ()
    {
        return null;
    }

    /**
     * Always returns true.
     */
    public boolean save ()
    {
        return true;
    }

    /**
     * Always returns true and never throws, even though the signature declares
     * IllegalStateException.
     */
    public boolean checkValid () throws IllegalStateException
    {
        return true;
    }
}
