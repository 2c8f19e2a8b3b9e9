/*
 * Dialog page that shows the XML parser and serializer switches held by the DTDOptions of an
 * XMLFieldsFormat as check boxes. The constructor builds the MigLayout form and then loads each
 * box from the current options. save writes every box back into that same DTDOptions object, so
 * the options stay unchanged until save is called. Ticking the external entities box asks the user
 * to confirm, and setReadOnly disables all six boxes.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class XMLValidationPanel extends BannerDialogPanel
{
    /**
     * Each box maps to one boolean on DTDOptions, so a new box needs a line in the constructor, in
     * save and in setReadOnly.
     */
    JCheckBox validate = new JCheckBox( "Validate" );
    JCheckBox validateWithSchema = new JCheckBox( "Validate with schema" );
    JCheckBox namespaceAware = new JCheckBox( "Namespace aware" );
    JCheckBox ignoreUnrecognizedTopLevelElement = new JCheckBox("Ignore unrecognized top level tags");
    JCheckBox removeDefaultTypeInfo = new JCheckBox("Ignore default xsi:type");
    JCheckBox enableExternalEntities = new JCheckBox( "Enable External Entities" );

    XMLFieldsFormat fieldsFormat;

    public XMLValidationPanel( XMLFieldsFormat fieldsFormat )
    {
        this.fieldsFormat = fieldsFormat;
        add( createSeparator( "Parsing Options" ), "1,1" );
        setLayout( new MigLayout( "fillx, ins 12") );
        addSeparator(this, "Parsing Options");
        // In MigLayout, "span, wrap" puts each box alone on its own row and "gap para" indents it
        // by a paragraph gap. "wrap para" on the last parsing box leaves a paragraph gap before
        // the serializer section.
        add( validate , "gap para, span, wrap");
        add( validateWithSchema, "gap para, span, wrap" );
        add( namespaceAware, "gap para, span, wrap" );
        add( ignoreUnrecognizedTopLevelElement, "gap para, span, wrap" );
        add(enableExternalEntities, "gap para, span, wrap para");
        
        addSeparator(this, "Serializer Options");
        add(removeDefaultTypeInfo, "gap para, span, wrap");
                
        setBanner( ImageUtils.getImage( "/images/xml.gif", this ), "Parser/Serializer Options",
            "Specify validation and other XML Parser/Serializer options." );
        setBorder( new EmptyBorder( 10, 10, 10, 10 ) );

        // Boxes are filled from the stored options. setSelected fires no action events, and the
        // listener is only added after this, so loading an already enabled external entities flag
        // shows no warning.
        DTDOptions dtdOptions = fieldsFormat.getDTDOptions();
        validate.setSelected( dtdOptions.isValidate() );
        validateWithSchema.setSelected( dtdOptions.isValidateWithSchema() );
        namespaceAware.setSelected( dtdOptions.isNamespaceAware() );
        ignoreUnrecognizedTopLevelElement.setSelected( dtdOptions.isIgnoreUnrecognizedTopLevelElement() );
        removeDefaultTypeInfo.setSelected( dtdOptions.isRemoveDefaultTypeInfo() );
        enableExternalEntities.setSelected( dtdOptions.isEnableExternalEntities() );

        enableExternalEntities.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The warning appears only when a click turns the box on; turning it off asks
                    // nothing.
                    if ( enableExternalEntities.isSelected() ) 
                    {   
                        showExternalEntityWarning();    
                    }    
                }
            });
    	}

    private void showExternalEntityWarning()
    {
        String message = "Allowing External Entities will cause security vulnerability." + 
                "\nWould you like to proceed?";
        int answer = JOptionPane.showConfirmDialog( this, message, "Warning", 
                JOptionPane.YES_NO_OPTION);
        // Only an explicit No answer clears the box again; any other result, including closing the
        // dialog, leaves it ticked.
        if ( answer == JOptionPane.NO_OPTION )
        {
            enableExternalEntities.setSelected( false );
        }
    }
    
    public boolean save()
    {
        // Values go into the DTDOptions instance held by fieldsFormat, so anything sharing that
        // format sees them. The method reports success in every case.
        DTDOptions dtdOptions = fieldsFormat.getDTDOptions();
        dtdOptions.setValidate( validate.isSelected() );
        dtdOptions.setValidateWithSchema( validateWithSchema.isSelected() );
        dtdOptions.setNamespaceAware( namespaceAware.isSelected() );
        dtdOptions.setIgnoreUnrecognizedTopLevelElement( ignoreUnrecognizedTopLevelElement.isSelected() );
        dtdOptions.setRemoveDefaultTypeInfo( removeDefaultTypeInfo.isSelected() );
        dtdOptions.setEnableExternalEntities( enableExternalEntities.isSelected() );
        return true;
    }

    /**
     * No combination of boxes is rejected.
     */
    public boolean  checkValid() throws IllegalStateException
    {
        return true;
    }

    public void setReadOnly( boolean readOnly )
    {
        super.setReadOnly( readOnly );

        validate.setEnabled( !readOnly  );
        validateWithSchema.setEnabled( !readOnly );
        namespaceAware.setEnabled( !readOnly );
        ignoreUnrecognizedTopLevelElement.setEnabled(!readOnly );
        removeDefaultTypeInfo.setEnabled(!readOnly );
        enableExternalEntities.setEnabled( !readOnly );
    }

    public String getDisplayName()
    {
        return "XML Parser/Serializer Options";
    }
}
