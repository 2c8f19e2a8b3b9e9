/*
 * Shows the property editor of one design element at a time, below a file bar and an optional
 * heading, and keeps that editor's listeners and heading in step with the selection.
 * setDesignElement is the central path: it writes back the current editor's edits, detaches it,
 * asks the UI manager for the editor of the new element, attaches the panel's location-selection
 * listeners and a modification listener that refreshes the heading, and lays the editor out under
 * the heading. A null element brings back a grey placeholder. The UI manager, designer and
 * application must be set before elements are shown or cleared, and the element-switching methods
 * expect the Swing event thread.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IDesignElementWindow;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.HeadingBar;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * ElementPropertiesPanel is a {@link IDesignElementWindow} used for displaying
 * a designelement's properties.
 */
public class ElementPropertiesPanel extends JPanel implements IDesignElementWindow {
    protected static Log log = LogFactory.getLog( "com.ixnodor.transform.design.ui" );
    /**
     * Raw list of ElementLocationSelectionListener objects; every entry is registered on the
     * current child and again on each new child, so listeners are kept here rather than only on
     * one editor.
     */
    List locationListeners = new ArrayList();
    /**
     * Editor currently shown, or null when no element is set; all listener bookkeeping follows
     * this field.
     */
    DesignElementUI child;
    /**
     * Grey placeholder shown while no element is set; it is null while an element is displayed,
     * and that null test decides whether the heading still has to be installed.
     */
    JPanel imageLabelPanel;
    JPanel headingPanel = new JPanel();
    HeadingBar heading = new HeadingBar( "Element Properties", SwingUtilities.HORIZONTAL );
    JPanel parentPanel = null;
    DesignElementUIManager uiManager;
    DesignerUI designer;
    /**
     * True after an element has been shown, reset to false once updateDesignElement has pushed the
     * editor's edits back.
     */
    boolean elementSet = false;
    private static final Insets shadowInsets = new Insets( 4, 4, 4, 4 );
    private static final Insets noInsets = new Insets( 0, 0, 0, 0 );
    /**
     * Always holds one of the two shared constants, which lets isShadowVisible compare by
     * reference.
     */
    Insets insets = shadowInsets;

    private Icon lockIcon = ImageUtils.getImage( "/images/lock.gif", this );
    private Icon excludedIcon = ImageUtils.getImage( "/images/excludedbadge.gif", this );
    ExtendedAction showHideHeadingBarWindowAction = new ShowHideHeadingBarWindowAction( this );
    /**
     * Registered on each child as it is added, so the heading title and icon are recomputed
     * whenever the shown element reports a modification.
     */
    private ElementModificationListener modificationListenerForTitle = new ElementModificationListener() {
        public void elementModified() {
            updateHeading();
        }
    };
    final OpenFileBar openFileBar = new OpenFileBar();
    private IApplication app;

    public ElementPropertiesPanel() {
        setName( "ElementPane" );
        setLayout( new BorderLayout( 0, 0 ) );
        parentPanel = new JPanel();
        setBackground( Color.black );
        createImageLabelPanel();
        JPanel topPanel = new JPanel();
        topPanel.setLayout( new BorderLayout( 0, 0 ) );
        topPanel.add( openFileBar, BorderLayout.NORTH );
        topPanel.add( parentPanel, BorderLayout.CENTER );
        parentPanel.setLayout( new BorderLayout( 0, 0 ) );
        add( topPanel );
        // Until the first element arrives the placeholder fills the centre; setDesignElement swaps
        // it for the heading panel.
        parentPanel.add( imageLabelPanel );
        setPreferredSize( new Dimension( 100, 300 ) );
        setMinimumSize( new Dimension( 100, 100 ) );
    }

    private void createImageLabelPanel() {
        imageLabelPanel = new JPanel();
        imageLabelPanel.setBackground( new java.awt.Color( 128, 128, 128 ) );
    }

    /**
     * @see com.ixnodor.transform.design.app.ext.IDesignElementWindow#setDesignElementUIManager(DesignElementUIManager)
     */
    public void setDesignElementUIManager( DesignElementUIManager uiManager ) {
        this.uiManager = uiManager;
    }

    public void setDesigner( DesignerUI designer ) {
        this.designer = designer;
    }

    public void setApplication( IApplication app ) {
        this.app = app;
        // The bar is initialised with whatever designer is set now, so setDesigner must be called
        // before this.
        this.openFileBar.init( this.designer, app );
    }

    ExtendedAction getShowHeadingAction() {
        return this.showHideHeadingBarWindowAction;
    }

    /**
     * Can set the fileBar visible or not.
     *
     * @param visible boolean visible or not.
     */
    public void setFileBarVisible( boolean visible ) {
        this.openFileBar.setVisible( visible );
    }

    /**
     * Returns the OpenFileBar.
     *
     * @return the OpenFileBar.
     */
    public OpenFileBar getOpenFileBar() {
        return this.openFileBar;
    }

    /**
     * Sets the heading visible or not.
     *
     * @param visible to make it visible.
     */
    public void setHeadingVisible( boolean visible ) {
        headingPanel.setVisible( visible );
        // Shadow insets follow the heading: showing the heading also turns on the 4-pixel margin.
        setShadowVisible( visible );
        validate();
    }

    /**
     * @return true when heading visible.
     */
    public boolean isHeadingVisible() {
        return headingPanel.isVisible();
    }

    /**
     * @return true when shadowing visible.
     */
    public boolean isShadowVisible() {
        if( insets == shadowInsets )
            return true;
        else
            return false;
    }

    /**
     * Sets the shadowing visible or not.
     * 
     * @param visible to make it visible.
     */
    public void setShadowVisible( boolean visible ) {
        insets = ( visible ? shadowInsets : noInsets );
        if( visible )
            setBorder( null );

        // getParent must not be null here, so shadow and heading visibility can only be toggled
        // once the panel is inside a container.
        getParent().validate();
    }

    public Insets getInsets() {
        // The 4-pixel shadow margin applies only while an editor is shown; in the empty
        // placeholder state the normal border insets are used.
        if( isShadowVisible() && child != null )
            return insets;
        else
            return super.getInsets();
    }

	/**
	 * Stops the current editing of element properties and sets the current
	 * element again with the given context.
	 * @param cxt to stop the editing.
	 */
	public void stopEditing(DesignUIContext cxt) {
		if( child != null ) {
			// The element is captured first because it is set again below, after the edits are
			// flushed.
			IDesignElement elm = child.getDesignElement();
			updateDesignElement();
			// update is false because the edits were just written back; passing true would update
			// the child a second time before replacing it.
			setDesignElement( elm, cxt, false );
			checkUIThread("stopEditing");
		}
	}
    
    void checkUIThread( String cxt ) {
        // Only logs, with a fresh exception to record the stack trace; the caller still proceeds
        // on the wrong thread.
        if(!SwingUtilities.isEventDispatchThread() )
            log.error( new StringBuffer( "Calling " ).append( cxt ).append(" for non-ui thread ").append( Thread.currentThread() ).toString(),
                    new Exception() );
    }
    
    public void updateDesignElement() {
        checkUIThread("updateDesignElement");
        if( child != null ){
            child.updateDesignElement();
			elementSet = false;
		}	
    }
	
    /**
     * @see com.ixnodor.transform.design.app.ext.IDesignElementWindow#setDesignElement(IDesignElement,DesignUIContext)
     */
    public void setDesignElement( IDesignElement elm, DesignUIContext cxt ) {
        // Defaults to writing back the old editor's edits before switching.
        setDesignElement( elm, cxt, true );
    }

    public void setDesignElement( IDesignElement elm, DesignUIContext cxt, boolean update ) {
        // optimizeSet false means the new editor is always given the element, even when it already
        // holds it.
        setDesignElement( elm, cxt, update, false );
    }
	
    public void setDesignElement( IDesignElement elm, DesignUIContext cxt, boolean update, boolean optimizeSet ) {
        checkUIThread("setDesignElement");
        // Actions from the previous element are cleared on every switch, including a switch to
        // null, so setActions must be called again to show any.
        heading.removeAllActions();
        // First non-null element after construction or after a clear: the placeholder is replaced
        // by the heading panel at the top.
        if( imageLabelPanel != null && elm != null ) {
            parentPanel.remove( imageLabelPanel );
            imageLabelPanel = null;
            headingPanel.setLayout( new GridLayout( 1, 1 ) );
            headingPanel.add( heading );
            parentPanel.add( headingPanel, BorderLayout.NORTH );
        }
        if( child != null ) {
            try {
                // Edits are written back only when requested and when the editor has a context; a
                // failure is logged and signalled with a beep so the switch still completes.
                if( update && child.getContext() != null )
                    child.updateDesignElement();
            }
            catch( Throwable e ) {
                log.error( "Unexpected exception while updating component.", e );
                Toolkit.getDefaultToolkit().beep();
            }
            // Listeners are detached before the reference is dropped, so the old editor no longer
            // notifies this panel's listeners or refreshes the heading.
            parentPanel.remove( child );
            childRemoved( child );
            child = null;
        }
        if( elm != null ) {
            // uiManager must already be set at this point.
            child = uiManager.getDesignElementUI( elm );
            childAdded( child );
            // The border follows heading visibility at the moment of the switch; toggling the
            // heading later does not change it.
            if( isHeadingVisible() )
                child.setBorder( BorderFactory.createLineBorder( UIManager.getColor( "Line.color" ) ) );
            else
                child.setBorder( null );
            parentPanel.add( child, BorderLayout.CENTER );
            // With optimizeSet true, an editor that already holds this exact element instance is
            // not given it again; stopEditing passes false, so it always resets the element.
            if( optimizeSet==false || child.getDesignElement() != elm )
                child.setDesignElement( elm, cxt );
            elementSet = true;
            // The heading reads the child's title, so it is refreshed after the child has received
            // the element.
            updateHeading();
            child.validate();
            child.repaint();
            HelpManager.setHelpIdString( child, child.getHelpID() );
        }
        else {
            // Clearing also drops the heading panel; the fresh placeholder makes the next non-null
            // element reinstall the heading.
            parentPanel.removeAll();
            createImageLabelPanel();
            parentPanel.add( imageLabelPanel );
            // Requires setApplication to have been called; the window registered as Properties is
            // cast to PropertiesWindow, and its pane is emptied as well.
            PropertiesWindow propertiesWindow = (PropertiesWindow) app.getMainWindow().getWindow( "Properties" );
            if( propertiesWindow != null )
                propertiesWindow.setPropertyPane( null );
        }
        repaint();
        validate();
    }

    private void updateHeading() {
        // Requires a non-null child; it is reached from setDesignElement after a child is set and
        // from the modification listener registered on that child.
        IDesignElement element = child.getDesignElement();
        Icon icon = getIcon( child, element );
        String suffix = "";
        String title = child.getDescriptiveTitle() + suffix;
        heading.setHeading( title, icon );
    }

    private Icon getIcon( IDesignElementUI elmUI, IDesignElement elm ) {
        // The editor's icon comes first, then the designer's. A read-only element gets the lock
        // badge, otherwise an excluded one gets the excluded badge, so read-only wins when both
        // hold. No badge is drawn when there is no base icon.
        Icon icon = elmUI.getIcon( elm );
        if( icon == null && designer != null )
            icon = designer.getIcon( elm );
        if( elm.isReadOnly() && icon != null )
            return ExplorerPanel.createLockedIcon( icon, lockIcon );
        else if( elm.isExcluded() && icon != null )
            return ExplorerPanel.createLockedIcon( icon, excludedIcon );
        else
            return icon;
    }

    /**
     * Removes all listeners for the given child.
     *
     * @param child the DesignElementUI of the designElement.
     */
    private void childRemoved( DesignElementUI child ) {
        removeListeners( child );
    }

    /**
     * Adds all listeners for the given child.
     *
     * @param child the DesignElementUI of the designElement.
     */
    private void childAdded( DesignElementUI child ) {
        addListeners( child );
    }

    /**
     * @return the child.
     */
    public IDesignElementUI getDesignElementUI() {
        return child;
    }

    /**
     * Sets the list of actions for this panel.
     *
     * @param actions the actions.
     */
    public void setActions( List actions ) {
        heading.addActions( actions );
    }

    /**
     * To install the listener into this panel.
     *
     * @param matchListener the listener to install.
     */
    public void addElementLocationSelectionListener( ElementLocationSelectionListener matchListener ) {
        // The child's listeners are all removed and re-added around the list change, so the shown
        // editor gets the updated list.
        if( this.child != null )
            removeSelectionListeners( this.child );
        this.locationListeners.add( matchListener );
        if( this.child != null )
            addSelectionListeners( this.child );
    }

    /**
     * To remove the listener from this panel.
     *
     * @param matchListener the listener to remove.
     */
    public void removeElementLocationSelectionListener( ElementLocationSelectionListener matchListener ) {
        if( child != null )
            removeSelectionListeners( child );
        // If the listener was added twice, List.remove drops only the first matching entry.
        this.locationListeners.remove( matchListener );
        if( child != null )
            addSelectionListeners( child );
    }

    /**
     * Adds all Listeners to the given {@link DesignElementUI} child.
     *
     * @param child the child {@link DesignElementUI}.
     */
    private void addListeners( DesignElementUI child ) {
        if( child != null ) {
            addSelectionListeners( child );
            addModificationListener( child );
        }
    }

    /**
     * Adds the modification listener to the given {@link DesignElementUI} child.
     *
     * @param child the child {@link DesignElementUI}
     */
    private void addModificationListener( DesignElementUI child ) {
        child.addElementModificationListener( modificationListenerForTitle );
    }

    /**
     * Removes the modification listener from the given {@link DesignElementUI} child.
     *
     * @param child the child {@link DesignElementUI}.
     */
    private void removeModificationListener( DesignElementUI child ) {
        child.removeElementModificationListener( modificationListenerForTitle );
    }

    /**
     * Adds the selection listeners to the given {@link DesignElementUI} child.
     *
     * @param child the child {@link DesignElementUI}.
     */
    private void addSelectionListeners( DesignElementUI child ) {
        for( int i = 0; i < this.locationListeners.size(); i++ ) {
            ElementLocationSelectionListener listener = (ElementLocationSelectionListener) this.locationListeners.get( i );
            child.addElementLocationSelectionListener( listener );
        }
    }

    /**
     * Removes all listeners installed for this panel from the given {@link DesignElementUI}
     *
     * @param child the child {@link DesignElementUI}.
     */
    private void removeListeners( DesignElementUI child ) {
        if( child != null ) {
            removeSelectionListeners( child );
            removeModificationListener( child );
        }
    }

    /**
     * Removes the selection Listeners from child.
     *
     * @param child the DesignElementUI .
     */
    private void removeSelectionListeners( DesignElementUI child ) {
        for( int i = 0; i < this.locationListeners.size(); i++ ) {
            ElementLocationSelectionListener listener = (ElementLocationSelectionListener) this.locationListeners.get( i );
            child.removeElementLocationSelectionListener( listener );
        }
    }

    public Dimension getPreferredSize() {
        // Fixed at 200 by 300 whatever size the constructor set, and the minimum size returns the
        // same value.
        return new Dimension( 200, 300 );
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    /**
     * Panel that paints a repeating two-colour gradient behind a centred icon.
     */
    static class GradientPanel extends JPanel {
        Icon icon;
        Color gradientStart;
        Color gradientEnd;
        final ElementPropertiesPanel panel;

        GradientPanel( ElementPropertiesPanel panel, Icon icon ) {
            this.panel = panel;
            gradientStart = new Color( 140, 140, 210 );
            gradientEnd = new Color( 200, 200, 235 );
            this.icon = icon;
        }

        public void paint( Graphics g ) {
            Dimension dim = getSize();
            Color gs = gradientStart;
            Color ge = gradientEnd;
            Graphics2D g2 = (Graphics2D) g;
            int gWidth = (int) dim.getWidth();
            int gHeight = (int) dim.getHeight();
            // Cyclic gradient along the vector from (0,0) to (50,5), so the two colours repeat
            // across the panel instead of spanning it once.
            GradientPaint gp = new GradientPaint( 0, 0, gs, 50, 5, ge, true );
            g2.setPaint( gp );
            g2.fill( new Rectangle( 0, 0, gWidth, gHeight ) );
            int width = icon.getIconWidth();
            int height = icon.getIconHeight();
            // Centred: on a 100 by 40 panel a 16 by 16 icon is drawn at (42, 12); icon must not be
            // null.
            icon.paintIcon( this, g, (gWidth - width) / 2, (gHeight - height) / 2 );
        }
    }

    /**
     * Toggles the visibility of the design heading bar.
     */
    private void onToggleHeadingBar() {
        boolean visible = isHeadingVisible();
        boolean newVisible = !visible;
        setHeadingVisible( newVisible );
        // Keeps the toggle action's selected state equal to the actual heading visibility.
        showHideHeadingBarWindowAction.setSelected( isHeadingVisible() );
    }

    static class ShowHideHeadingBarWindowAction extends ExtendedAction {
        final ElementPropertiesPanel panel;

        ShowHideHeadingBarWindowAction( ElementPropertiesPanel panel ) {
            super( "Element Heading", null );
            this.panel = panel;
            setDescription( "Show or hide element heading" );
            setHelpId( "Element Heading" );
        }

        public void actionPerformed( ActionEvent e ) {
            this.panel.onToggleHeadingBar();
            setSelected( this.panel.isHeadingVisible() );
        }
    }
}
